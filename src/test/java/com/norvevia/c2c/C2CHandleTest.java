/*
 * Tests C2CHandle through its native layer with DoorPeer, a small UDP peer on the loopback port
 * from DOORBELL_C2C_PORT, or 18090. mListener turns handle events into "event subEvent line"
 * strings, and the protocol callback turns answers into arrays; both are queued so tests can poll
 * them with a timeout. DoorPeer answers register datagrams by checking the password, echoes each
 * command datagram's body back as an acknowledgement, and queues every datagram it receives. The
 * listener and callback are set on the singleton in setUp. tearDown removes them and closes the
 * socket, which ends DoorPeer's thread and frees the port for the next test.
 */
package com.norvevia.c2c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** C2CHandle over the native stand-in, with a tiny doorbell peer on its UDP port. */
@RunWith(RobolectricTestRunner.class)
public class C2CHandleTest {
    private static final String ACCOUNT = "ann$mail.example@sip.example";
    /**
     * The only password DoorPeer accepts in a register datagram.
     */
    private static final String PASSWORD = "secret";
    private static final String PEER = "door-1";

    private DoorPeer mDoor;
    private final BlockingQueue<String> mEvents = new LinkedBlockingQueue<String>();
    private final BlockingQueue<Object[]> mProtocol = new LinkedBlockingQueue<Object[]>();
    /**
     * Formats each event as its name, the sub-event's name or '-', and the line, e.g.
     * "C2C_REGISTER_DONE - -1"; tests compare these strings exactly.
     */
    private final C2CListener mListener = new C2CListener() {
        @Override
        protected void receiveMessage(C2CEvent event) {
            mEvents.add(event.name() + " " + (event.hasSubEvent() ? event.getSubEvent().name() : "-")
                    + " " + event.getLine());
        }
    };

    @Before
    public void setUp() throws Exception {
        mDoor = new DoorPeer();
        C2CHandle.getInstance().addListener(mListener);
        C2CHandle.getInstance().setProtocolMessageCallback(new C2CHandle.ProtocolMessageCallback() {
            @Override
            public Object receiveProtocolMessage(int lineId, int eventCode, int subCode, Bundle parameters) {
                // Keeps only the event code, peerId and msg bytes; the callback returns null to
                // the handle.
                mProtocol.add(new Object[]{eventCode, parameters.getString("peerId"), parameters.getByteArray("msg")});
                return null;
            }
        });
    }

    @After
    public void tearDown() {
        C2CHandle.getInstance().removeListener(mListener);
        C2CHandle.getInstance().setProtocolMessageCallback(null);
        // Closing the socket makes the blocked receive throw, which ends DoorPeer's loop.
        mDoor.mSocket.close();
    }

    @Test
    public void registrationReachesTheListener() throws Exception {
        assertEquals(0, C2CHandle.getInstance().startRegisterProcess("sip.example", ACCOUNT, PASSWORD));

        // Both register events arrive with line -1.
        assertEquals("C2C_REGISTERING - -1", next());
        assertEquals("C2C_REGISTER_DONE - -1", next());
        assertTrue(C2CHandle.getInstance().isRegistrationDone());
        // The register datagram is 'R' followed by the NUL-ended account and password.
        String[] sent = mDoor.parts(mDoor.mFrames.poll(5, TimeUnit.SECONDS));
        assertEquals("R", sent[0]);
        assertEquals(ACCOUNT, sent[1]);
        assertEquals(PASSWORD, sent[2]);
    }

    @Test
    public void aRefusedOrUnansweredRegistrationFailsWithItsSubEvent() throws Exception {
        C2CHandle.getInstance().startRegisterProcess("sip.example", ACCOUNT, "wrong");
        assertEquals("C2C_REGISTERING - -1", next());
        assertEquals("C2C_REGISTER_FAIL C2C_UNAUTHORIZED -1", next());
        assertFalse(C2CHandle.getInstance().isRegistrationDone());

        // An account starting with "silent" gets no reply from DoorPeer; no event arrives within
        // 2.5 s, and then C2C_SRV_NO_RESP comes as the failure's sub-event.
        C2CHandle.getInstance().startRegisterProcess("sip.example", "silent@sip.example", PASSWORD);
        assertEquals("C2C_REGISTERING - -1", next());
        assertNull(mEvents.poll(2500, TimeUnit.MILLISECONDS));
        assertEquals("C2C_REGISTER_FAIL C2C_SRV_NO_RESP -1", next());
    }

    @Test
    public void resetAllNotificationEndsInSetupDone() throws Exception {
        assertEquals(0, C2CHandle.getInstance().resetAllNotification());
        assertEquals("C2C_SETUP_DONE - -1", next());
    }

    @Test
    public void aSentFrameIsAnsweredThroughTheProtocolMessageCallback() throws Exception {
        byte[] frame = {3, 0, 1, 8, 0, 0, (byte) 0xff};
        // The command datagram is 'M', then NUL-ended peer, user and password, then the data-type
        // byte (39 here) and the frame bytes.
        C2CHandle.getInstance().sendCommandByProtocol(PEER, "admin", "1234", 39, frame, frame.length);

        String[] sent = mDoor.parts(mDoor.mFrames.poll(5, TimeUnit.SECONDS));
        assertEquals("M", sent[0]);
        assertEquals(PEER, sent[1]);
        assertEquals("admin", sent[2]);
        assertEquals("1234", sent[3]);
        assertEquals(39, mDoor.mLastDataType);
        assertArrayEquals(frame, mDoor.mLastBody);
        // DoorPeer echoes the body in an 'A' datagram, which the handle passes to the protocol
        // callback as C2C_BYTE_ACK with the peer and the same bytes.
        Object[] answer = mProtocol.poll(5, TimeUnit.SECONDS);
        assertEquals(C2CHandle.Message.C2C_BYTE_ACK, answer[0]);
        assertEquals(PEER, answer[1]);
        assertArrayEquals(frame, (byte[]) answer[2]);

        // A 'U' datagram the app did not ask for arrives as C2C_BYTE_MESSAGE.
        mDoor.send('U', PEER, new byte[]{9, 9});
        Object[] unasked = mProtocol.poll(5, TimeUnit.SECONDS);
        assertEquals(C2CHandle.Message.C2C_BYTE_MESSAGE, unasked[0]);
        assertArrayEquals(new byte[]{9, 9}, (byte[]) unasked[2]);

        // The string overload sends its text as UTF-8 bytes with the C2C_COMMAND_MESSAGE data
        // type; the é checks a multi-byte character.
        C2CHandle.getInstance().sendCommandByProtocol(PEER, "admin", "1234", "k=\u00e9;");
        mDoor.mFrames.poll(5, TimeUnit.SECONDS);
        assertEquals(C2CHandle.Message.C2C_COMMAND_MESSAGE, mDoor.mLastDataType);
        assertArrayEquals("k=\u00e9;".getBytes(StandardCharsets.UTF_8), mDoor.mLastBody);
        assertEquals(C2CHandle.Message.C2C_BYTE_ACK, mProtocol.poll(5, TimeUnit.SECONDS)[0]);
    }

    @Test
    public void aConnectionCarriesFramesUntilItIsTerminated() throws Exception {
        C2CHandle handle = C2CHandle.getInstance();
        // A connection returns a non-negative line and reports P2P mode on it; frames sent on that
        // line carry the peer and user it was opened with.
        int line = handle.startConnection(PEER, "admin", "1234");
        assertTrue(line >= 0);
        assertEquals("C2C_P2P_MODE - " + line, next());

        byte[] frame = {1, 2, 3};
        assertEquals(0, handle.sendCommandByProtocolViaConnection(line, 39, frame, frame.length));
        String[] sent = mDoor.parts(mDoor.mFrames.poll(5, TimeUnit.SECONDS));
        assertEquals(PEER, sent[1]);
        assertEquals("admin", sent[2]);
        assertArrayEquals(frame, mDoor.mLastBody);
        assertEquals(C2CHandle.Message.C2C_BYTE_ACK, mProtocol.poll(5, TimeUnit.SECONDS)[0]);

        assertEquals(0, handle.terminateConnection(line));
        // Once the line is terminated, sending on it returns -1.
        assertEquals(-1, handle.sendCommandByProtocolViaConnection(line, 39, frame, frame.length));
    }

    @Test
    public void theInitInfoPrintsNoPassword() {
        // toString must leave the password out.
        assertFalse(new C2CInitInfo("sip.example:5060", ACCOUNT, PASSWORD).toString().contains(PASSWORD));
    }

    @Test
    public void eachFiringCarriesOnlyItsOwnSubEventAndInfo() throws Exception {
        // A sub-event code of 0 gives no sub-event, printed as '-'.
        callBack("onMessage", 2, C2CEvent.C2C_CALL_TERMINATED.intValue(), C2CSubEvent.C2C_REMOTE_BUSY.code);
        assertEquals("C2C_CALL_TERMINATED C2C_REMOTE_BUSY 2", next());
        callBack("onMessage", 3, C2CEvent.C2C_CALL_TERMINATED.intValue(), 0);
        assertEquals("C2C_CALL_TERMINATED - 3", next());

        int outgoing = C2CEvent.C2C_OUTGOING_STATE.intValue();
        callBack("callback_C2CObject", 1, new C2CCallInfo(), outgoing, C2CSubEvent.C2C_PROCESSING.code);
        assertEquals("C2C_OUTGOING_STATE C2C_PROCESSING 1", next());
        // C2C_TIMEOUT is not kept as a sub-event of C2C_OUTGOING_STATE, unlike C2C_PROCESSING.
        callBack("callback_C2CObject", 1, new C2CCallInfo(), outgoing, C2CSubEvent.C2C_TIMEOUT.code);
        assertEquals("C2C_OUTGOING_STATE - 1", next());

        // hasResourceInfo follows the latest firing: true after one that carried a
        // C2CResourceInfo, false after a plain onMessage, so info does not carry over from one
        // firing to the next.
        callBack("callback_C2CObject", 4, new C2CResourceInfo(), 0, 0);
        assertEquals("C2C_RELEASE_DONE - 4", next());
        assertTrue(C2CEvent.C2C_RELEASE_DONE.hasResourceInfo());
        callBack("onMessage", 5, C2CEvent.C2C_RELEASE_DONE.intValue(), 0);
        assertEquals("C2C_RELEASE_DONE - 5", next());
        assertFalse(C2CEvent.C2C_RELEASE_DONE.hasResourceInfo());
    }

    @Test
    public void aVideoFrameCarriesItsPayloadCode() throws Exception {
        final BlockingQueue<BaseVideoFrame> frames = new LinkedBlockingQueue<BaseVideoFrame>();
        C2CListener video = new C2CListener() {
            @Override
            protected void receiveVideo(BaseVideoFrame frame) {
                frames.add(frame);
            }
        };
        C2CHandle.getInstance().addListener(video);
        try {
            // The payload code on the delivered frame must be the codec code passed in; the
            // listener is removed in finally so it cannot receive frames in later tests.
            callBack("onVideoStreamProcess", 2, new byte[]{1, 2}, 2, C2CHandle.H264, 40, 15,
                    BaseVideoFrame.FRAME_TYPE_I, 256);
        } finally {
            C2CHandle.getInstance().removeListener(video);
        }
        BaseVideoFrame frame = frames.poll();
        assertNotNull(frame);
        assertEquals(C2CHandle.H264, frame.getPayloadTypeCode());
    }

    /** Calls the handle's callback as the native library does. */
    private static void callBack(String name, Object... args) throws Exception {
        // Matches by name only and calls setAccessible, so callbacks that are not public can be
        // called just as the native side calls them.
        for (Method m : C2CHandle.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(C2CHandle.getInstance(), args);
            }
        }
    }

    private String next() throws InterruptedException {
        // Gives null after 5 s without an event, which then fails the caller's string comparison.
        return mEvents.poll(5, TimeUnit.SECONDS);
    }

    /** The doorbell's side of the pipe: accepts ACCOUNT with PASSWORD, echoes each frame as its answer. */
    static final class DoorPeer extends Thread {
        /**
         * Written and read on the peer thread, closed by tearDown on the test thread.
         */
        final DatagramSocket mSocket;
        final BlockingQueue<byte[]> mFrames = new LinkedBlockingQueue<byte[]>();
        /**
         * volatile because these are set on the peer thread and read on the test thread.
         */
        volatile int mLastDataType;
        volatile byte[] mLastBody;
        /**
         * The sender of the last datagram, which send() replies to; it stays null until the app
         * has sent something.
         */
        private volatile SocketAddress mApp;

        /** Binds the stand-in's port, waiting while another run on this machine holds it. */
        DoorPeer() throws Exception {
            String port = System.getenv("DOORBELL_C2C_PORT");
            InetSocketAddress at = new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    port == null ? 18090 : Integer.parseInt(port));
            DatagramSocket socket = null;
            // Up to 241 attempts, 500 ms apart (about two minutes), while another process holds
            // the port; the last BindException is rethrown.
            for (int tries = 240; socket == null; tries--) {
                try {
                    socket = new DatagramSocket(at);
                } catch (BindException e) {
                    if (tries == 0) {
                        throw e;
                    }
                    Thread.sleep(500);
                }
            }
            mSocket = socket;
            // As a daemon the thread cannot keep the JVM alive if its socket is never closed.
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            // 64 KiB holds any UDP payload; each datagram is copied to its received length because
            // buf is reused.
            byte[] buf = new byte[65536];
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    mSocket.receive(p);
                    mApp = p.getSocketAddress();
                    byte[] d = Arrays.copyOf(p.getData(), p.getLength());
                    String[] parts = parts(d);
                    // A register reply is 'R' plus one code byte: 0 when the password matches,
                    // C2C_UNAUTHORIZED otherwise; "silent" accounts get no reply at all.
                    if (d[0] == 'R' && !parts[1].startsWith("silent")) {
                        byte code = (byte) (PASSWORD.equals(parts[2]) ? 0 : C2CHandle.SubEvent.C2C_UNAUTHORIZED);
                        mSocket.send(new DatagramPacket(new byte[]{'R', code}, 2, mApp));
                    } else if (d[0] == 'M') {
                        // The data-type byte comes after 1 kind byte, the UTF-8 bytes of peer,
                        // user and password, and their 3 NULs; e.g. door-1, admin, 1234 gives 1 +
                        // 15 + 3 = 19.
                        int at = 1 + (parts[1] + parts[2] + parts[3]).getBytes(StandardCharsets.UTF_8).length + 3;
                        mLastDataType = d[at];
                        mLastBody = Arrays.copyOfRange(d, at + 1, d.length);
                        send('A', parts[1], mLastBody);
                    }
                    // Queued after the fields are set and any reply is sent, so a test that has
                    // taken a datagram from mFrames already sees mLastDataType and mLastBody for
                    // it.
                    mFrames.add(d);
                }
            } catch (IOException closed) {
                // the test is over
            }
        }

        void send(char kind, String peer, byte[] body) throws IOException {
            byte[] p = peer.getBytes(StandardCharsets.UTF_8);
            // Layout: the kind byte, the peer bytes, one zero byte left by the new array as the
            // peer's NUL, then the body at p.length + 2.
            byte[] d = new byte[p.length + 2 + body.length];
            d[0] = (byte) kind;
            System.arraycopy(p, 0, d, 1, p.length);
            System.arraycopy(body, 0, d, p.length + 2, body.length);
            mSocket.send(new DatagramPacket(d, d.length, mApp));
        }

        /** The kind, then the NUL-ended strings of a datagram. */
        String[] parts(byte[] d) {
            // split with -1 keeps trailing empty strings, so a string ended by NUL leaves an empty
            // last element instead of being dropped; bytes after the strings are decoded too, and
            // only the leading parts are meant to be read.
            String[] s = new String(d, 1, d.length - 1, StandardCharsets.UTF_8).split("\0", -1);
            String[] out = new String[s.length + 1];
            out[0] = String.valueOf((char) d[0]);
            System.arraycopy(s, 0, out, 1, s.length);
            return out;
        }
    }
}
