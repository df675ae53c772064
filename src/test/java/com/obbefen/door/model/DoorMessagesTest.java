/*
 * Sends door requests through TcSendCommand to doors registered with a DoorbellStandIn started
 * once for the class, and checks the answers that reach the EventBus and how ODPManager and stored
 * Door records change. Each test registers one door at index 0 in both sDoorbell and ODPManager,
 * saves it as a Door, and subscribes an Events collector. Events keeps every bus event in a queue,
 * and its lookups consume that queue in order. Some answers are handed back by hand to ODPManager
 * or Utils to check the state they update.
 */
package com.obbefen.door.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bribevel.doorbell.utils.PPEventProcess;
import com.bribevel.doorbell.utils.Utils;
import com.obbefen.door.bean.ODPFeature;
import com.obbefen.door.bean.ReceivedC2CEvent;
import com.obbefen.door.bean.ReceivedODPEvent;
import com.obbefen.door.cloud.DataInitManager;
import com.obbefen.door.data.Door;
import com.obbefen.door.message.C2CMessageReceiver;
import com.obbefen.door.message.PPDataParse;
import com.obbefen.door.message.ReceivedMessageType;
import com.ypy.eventbus.EventBus;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.doorbell.DoorState;
import standin.doorbell.DoorbellStandIn;

/**
 * Requests to a door and its answers, over C2C and the local Wi-Fi, against the doorbell stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorMessagesTest {
    private static final String PEER = "door7@c2c.example";
    private static final String MAC = "A0B1C2D3E4F5";
    private static DoorbellStandIn sDoorbell;

    private DoorState mDoor;
    private ODPInfo mInfo;
    private final Events mEvents = new Events();

    /** What the bus delivers. */
    public static class Events {
        /**
         * onEvent takes every posted object of any type, so answers and status events share this
         * queue.
         */
        final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();

        public void onEvent(Object event) {
            queue.add(event);
        }

        /** The next ReceivedC2CEvent or ReceivedODPEvent message with this id. */
        ReceivedMessageType message(int id) throws InterruptedException {
            // The deadline covers the whole search, not each poll. Every event taken before the
            // match is dropped, including one a later lookup might want, so lookups must follow
            // the order events arrive; events of other kinds give null and are skipped. After 10 s
            // without a match it throws AssertionError.
            long end = System.currentTimeMillis() + 10000;
            Object e;
            while ((e = queue.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                ReceivedMessageType msg = e instanceof ReceivedC2CEvent ? ((ReceivedC2CEvent) e).getMsg()
                        : e instanceof ReceivedODPEvent ? ((ReceivedODPEvent) e).getMsg() : null;
                if (msg != null && msg.getEventType() == id) {
                    return msg;
                }
            }
            throw new AssertionError("no message " + id);
        }

        <T> T next(Class<T> type) throws InterruptedException {
            // Same 10-second deadline and consuming search as message, matching on class instead
            // of message id.
            long end = System.currentTimeMillis() + 10000;
            Object e;
            while ((e = queue.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                if (type.isInstance(e)) {
                    return type.cast(e);
                }
            }
            throw new AssertionError("no " + type.getSimpleName());
        }
    }

    @BeforeClass
    public static void startDoorbell() throws Exception {
        // Started once and shared by all tests; addDoor registers a door on it for each test.
        sDoorbell = DoorbellStandIn.start(null);
    }

    @AfterClass
    public static void stopDoorbell() {
        DoorbellStandIn.stop();
    }

    @Before
    public void addDoor() {
        mDoor = sDoorbell.addDoor(PEER, "local", "local-pwd", "Door", MAC, "sys-pwd", null);
        // ODPManager keeps its list across tests, so it is cleared before door 0 is added.
        ODPManager.getmInstance().getAllODPList().clear();
        mInfo = ODPManager.getmInstance().addODPToList(0, PEER, "local", "local-pwd", "Door");
        // Saved too, so tests reading stored doors find door 0.
        Door.save(context(), new Door(0, PEER, "local", "local-pwd", "Door"));
        EventBus.getDefault().register(mEvents);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(mEvents);
        // Clears the event process set by the token test so it does not keep acting in later
        // tests.
        C2CMessageReceiver.setEventProcess(null);
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void featureRequestIsAnsweredAndFillsTheFeatures() throws Exception {
        // The feature set here is expected in the answer; updateODPFeature then copies the lines
        // into ODPFeatureManager's feature, along with the door's SSID and its password.
        mDoor.setFeature("Quitetime_item", "7");
        TcSendCommand.sendODPRequestFeature(PEER, "local", "local-pwd");
        ReceivedMessageType answer = mEvents.message(1282);
        assertEquals(MAC, answer.getServerMac());

        Utils.updateODPFeature(answer.getPayloadStr());
        ODPFeature feature = ODPFeatureManager.getInstance().getODPFeature();
        assertEquals("7", feature.getQuitetime());
        assertEquals(mDoor.getFeature("SSID"), feature.getODPSSID());
        assertEquals(mDoor.getFeature("SSID_PSWD"), feature.getODPSSIDPwd());
    }

    @Test
    public void accountStatusIsAnsweredAndThePasswordStaysOutOfTheLog() throws Exception {
        TcSendCommand.sendODPRequestSMPAccountStatus(PEER, "local", "local-pwd");
        HashMap<String, String> answer = PPDataParse.parsePPDataStrArray(mEvents.message(1026).getPayloadStr());
        assertEquals("1", answer.get("Get_SMP_result"));
        // Writes the password's bytes as upper-case hex, each after a space (a byte 0x0A gives "
        // 0A"), and no captured log message may contain that sequence.
        StringBuilder hex = new StringBuilder();
        for (byte b : "local-pwd".getBytes("UTF-8")) {
            hex.append(String.format(" %02X", b));
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(hex));
        }
    }

    @Test
    public void localChimeSearchIsAnsweredOnTheBus() throws Exception {
        sDoorbell.setupChime("0C0D0E0F1011", true);
        // The search is sent with the MAC in colon form; the answer carries the chime's MAC bare
        // and has bit 0 of the third reserved byte set.
        TcSendCommand.sendSearchChime(Utils.Stringinsert(MAC, ':'));
        ReceivedMessageType answer = mEvents.message(2562);
        assertEquals("1", PPDataParse.parsePPDataStrArray(answer.getPayloadStr(), (short) 2562).get("SEARCH_ACK"));
        assertEquals("0C0D0E0F1011", answer.getServerMac());
        assertEquals(1, answer.getHead().getReservedData()[2] & 0x01);
    }

    @Test
    public void doorRequestsForTokenAndGroupAreAnsweredOnlyWithSomethingToGive() throws Exception {
        // With PPEventProcess installed but no EAC token or group id, pushes 522 and 524 are
        // expected to get no 523 or 525; the second wait is 1 ms because the first already waited
        // 1.5 s.
        C2CMessageReceiver.setEventProcess(new PPEventProcess(context(), new Handler(Looper.getMainLooper())));
        DataInitManager.getInstance().InitInputDataSaver();
        DataInitManager.getmInputData().setEacToken("");
        sDoorbell.push(PEER, 522);
        sDoorbell.push(PEER, 524);
        assertNull(mDoor.awaitReceived(523, 1500));
        assertNull(mDoor.awaitReceived(525, 1));

        // Once a token, timestamp and group id exist, the same pushes are answered: Token_info,
        // Timestamp as decimal text, RequestResult 1 and DeviceGroupID.
        DataInitManager.getmInputData().setEacToken("token-1");
        DataInitManager.getmInputData().setEacTimestamp(1700000000L);
        mInfo.setmDGID("group-1");
        sDoorbell.push(PEER, 522);
        sDoorbell.push(PEER, 524);
        HashMap<String, String> token = PPDataParse.parsePPDataStrArray(mDoor.awaitReceived(523, 5000).getPayloadStr());
        assertEquals("token-1", token.get("Token_info"));
        assertEquals("1700000000", token.get("Timestamp"));
        HashMap<String, String> group = PPDataParse.parsePPDataStrArray(mDoor.awaitReceived(525, 5000).getPayloadStr());
        assertEquals("1", group.get("RequestResult"));
        assertEquals("group-1", group.get("DeviceGroupID"));
    }

    @Test
    public void statusMessagesUpdateTheDoor() throws Exception {
        mDoor.setName("Front Door");
        mDoor.offerFirmware("1.1.0", "2026-12-01", "Fixes");
        // The status answer is taken from the bus and handed to updateODPStatu by hand. It should
        // rename the door in memory and storage, set live status 1, flag the offered firmware and
        // post UpdateFirmwareEvent with device type 1, then ODBStatusUpEvent, read in that order.
        sDoorbell.pushStatus(PEER);
        ODPManager.getmInstance().updateODPStatu(new ReceivedC2CEvent(PEER, mEvents.message(2050)));
        assertEquals("Front Door", mInfo.getOdpName());
        assertEquals("Front Door", Door.read(context(), 0).getODPName());
        assertEquals(1, mInfo.getOdpLiveStatus());
        assertTrue(mInfo.isHasUpdateFirmware());
        assertEquals(1, mEvents.next(TcSendEvent.UpdateFirmwareEvent.class).getDeviceType());
        assertNotNull(mEvents.next(TcSendEvent.ODBStatusUpEvent.class));

        // A live-status push updates the live status, here to 3, and posts another
        // ODBStatusUpEvent.
        mDoor.setLiveStatus(3);
        sDoorbell.pushLiveStatus(PEER);
        ODPManager.getmInstance().updateODPStatu(new ReceivedC2CEvent(PEER, mEvents.message(2051)));
        assertEquals(3, mInfo.getOdpLiveStatus());
        assertNotNull(mEvents.next(TcSendEvent.ODBStatusUpEvent.class));
    }

    @Test
    public void storedDoorsAreLoaded() {
        // Cleared again so initiaODPInfo builds the list from storage alone: door 0 from addDoor
        // and door 1 saved here.
        ODPManager.getmInstance().getAllODPList().clear();
        Door.save(context(), new Door(1, "door8@c2c.example", "acc8", "pwd8", ""));
        ODPManager.getmInstance().initiaODPInfo(context());
        assertEquals(2, ODPManager.getmInstance().getODPNum());
        assertEquals("Door", ODPManager.getmInstance().getOneODP(PEER).getOdpName());
        ODPInfo second = ODPManager.getmInstance().getOneODP("door8@c2c.example");
        // Door 1 was saved with an empty name and loads as Doorbell 1, with its password and live
        // status 4.
        assertEquals("Doorbell 1", second.getOdpName());
        assertEquals("pwd8", second.getAccInfo().getOdpLocalPwd());
        assertEquals(4, second.getOdpLiveStatus());
    }
}
