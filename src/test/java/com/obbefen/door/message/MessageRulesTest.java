/*
 * Checks the wire rules of the door message classes: a RequestMessageType is encoded to bytes,
 * parsed back by ReceivedMessageType, and its payload, head fields and length checks are compared.
 * It also covers line parsing in PPDataParse, MAC text conversions, the account string helpers of
 * Utils and ODPSmpAccInfo equality.
 */
package com.obbefen.door.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bribevel.doorbell.utils.Utils;
import com.obbefen.door.bean.ODPSmpAccInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

    @Test
    public void framesCarryIdLinesByteAndRawBodies() {
        RequestMessageType lines = new RequestMessageType();
        lines.setType(2);
        // The third argument sets bit 0 of the head's third reserved byte; every = after the first
        // in a line comes back unchanged.
        lines.updateMessage((short) 2565, new String[] { "SSID=a=b", "V_Motion Detection=1" }, 1);
        ReceivedMessageType got = new ReceivedMessageType(lines.getByteArrayFromMessage());
        assertEquals(2565, got.getEventType());
        assertArrayEquals(new String[] { "SSID=a=b", "V_Motion Detection=1" }, got.getPayloadStr());
        assertEquals(1, got.getHead().getReservedData()[2] & 0x01);

        RequestMessageType one = new RequestMessageType();
        // A single-byte body is read back by getPayloadByte, and no string payload is parsed from
        // it.
        one.updateMessageData((short) 2052, (byte) 3);
        got = new ReceivedMessageType(one.getByteArrayFromMessage());
        assertEquals(3, got.getPayloadByte());
        assertNull(got.getPayloadStr());

        RequestMessageType raw = new RequestMessageType();
        // The NoLength form carries raw bytes, zero included, back unchanged.
        raw.updateMessageDatasNoLength((short) 2578, new byte[] { 1, 2, 3, 0, 5 });
        got = new ReceivedMessageType(raw.getByteArrayFromMessage());
        assertArrayEquals(new byte[] { 1, 2, 3, 0, 5 }, got.getPayloadByteArray());

        RequestMessageType head = new RequestMessageType();
        head.updateMessage((short) 1281, null);
        // Encoding only the head gives a frame with no payload of either kind.
        got = new ReceivedMessageType(head.getByteArrayFromMessageHead());
        assertEquals(1281, got.getEventType());
        assertNull(got.getPayloadStr());
        assertNull(got.getPayloadByteArray());
    }

    @Test
    public void framesShorterThanTheirHeadOrBodyAreRefused() {
        byte[] frame = new RequestMessageType().getByteArrayFromMessageHead();
        // A head cut to 10 bytes and a full frame two bytes short of its body must both throw
        // IllegalArgumentException; fail() raises AssertionError, which this catch does not
        // swallow.
        for (byte[] bad : new byte[][] { Arrays.copyOf(frame, 10), truncatedBody() }) {
            try {
                new ReceivedMessageType(bad);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    private static byte[] truncatedBody() {
        RequestMessageType msg = new RequestMessageType();
        msg.updateMessage((short) 1026, new String[] { "Get_SMP_result=1" });
        byte[] full = msg.getByteArrayFromMessage();
        return Arrays.copyOf(full, full.length - 2);
    }

    @Test
    public void linesSplitAtTheFirstEqualsSign() {
        // Each line splits at its first =: SSID_PSWD=p=w gives p=w, Empty= an empty value, and
        // junk, having no =, is dropped, leaving 2 entries. The one-argument form returns an empty
        // map for null.
        HashMap<String, String> map = PPDataParse.parsePPDataStrArray(
                new String[] { "SSID_PSWD=p=w", "junk", "Empty=" }, (short) 2589);
        assertEquals("p=w", map.get("SSID_PSWD"));
        assertEquals("", map.get("Empty"));
        assertEquals(2, map.size());
        assertTrue(PPDataParse.parsePPDataStrArray(null).isEmpty());
    }

    @Test
    public void macTextForms() {
        byte[] mac = { 0x00, 0x1A, (byte) 0xBC, 0x0D, (byte) 0xEF, (byte) 0xFF };
        // binaryArrayToMac writes upper-case hex pairs joined by colons, binaryArray2mac the same
        // without them, and Stringinsert puts a colon after every two characters.
        assertEquals("00:1A:BC:0D:EF:FF", DataConversion.binaryArrayToMac(mac));
        assertEquals("001ABC0DEFFF", DataConversion.binaryArray2mac(mac));
        assertEquals("00:1A:BC:0D:EF:FF", Utils.Stringinsert("001ABC0DEFFF", ':'));

        RequestMessageType answer = new RequestMessageType();
        answer.updateMessage((short) 2562, new String[] { "SEARCH_ACK=1" });
        // A MAC set in the head comes back from getServerMac in the bare form.
        answer.getHead().setServerMac(mac);
        assertEquals("001ABC0DEFFF", new ReceivedMessageType(answer.getByteArrayFromMessage()).getServerMac());
    }

    @Test
    public void accountForms() {
        String c2c = Utils.toC2CAccount("c2c.example", "ann@mail.example");
        // toC2CAccount turns the mail's @ into $ and appends @ and the domain;
        // processOrignalLoginAccount reverses it, and getPreString keeps the text before @, or the
        // whole string when there is none.
        assertEquals("ann$mail.example@c2c.example", c2c);
        assertEquals("ann@mail.example", Utils.processOrignalLoginAccount(c2c));
        assertEquals("door42", Utils.getPreString("door42@c2c.example"));
        assertEquals("plain", Utils.getPreString("plain"));

        HashSet<ODPSmpAccInfo> list = new HashSet<ODPSmpAccInfo>();
        list.add(new ODPSmpAccInfo("ann@mail.example", "1"));
        assertTrue(list.contains(new ODPSmpAccInfo("ann@mail.example", "1")));
        // Set lookup matches only when both constructor values are equal.
        assertFalse(list.contains(new ODPSmpAccInfo("ann@mail.example", "0")));
    }
}
