package standin.doorbell;

import com.obbefen.door.BuildConfig;
import com.obbefen.door.message.DataConversion;
import com.obbefen.door.message.PPDataParse;
import com.obbefen.door.message.ReceivedMessageType;
import com.obbefen.door.message.RequestMessageType;

import java.io.ByteArrayOutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Stand-in for the doorbells and their Wi-Fi chimes (devices), started in-process by the tests and
 * the start command, with per-door state (DoorState). Frames are read and built with the app's own
 * ReceivedMessageType and RequestMessageType.
 * <ul>
 * <li>UDP BuildConfig.DOORBELL_HOST : DOORBELL_C2C_PORT is the C2C network as the native C2C
 * stand-in reaches it. 'R' account\0password\0 registers (answered 'R' + 0, or 2 when the login
 * checker refuses); 'M' peerId\0account\0password\0 + data type + frame is a message to a peer,
 * answered 'A' peerId\0 + frame. What a door sends unasked (push) goes as 'U' peerId\0 + frame.
 * Everything goes to the address of the last datagram received.</li>
 * <li>UDP DOORBELL_LAN_PORT is the local Wi-Fi: bare frames of types 1 and 2 to the chime in
 * set-up mode (2561, 2565, 2584) and to the door whose Wi-Fi the phone is on (the password reset,
 * 775, 777, 779), answered to their sender.</li>
 * </ul>
 */
public class DoorbellStandIn {
    /** Decides whether a C2C account may register (the cloud's accounts). */
    public interface LoginChecker {
        boolean accept(String account, String password);
    }

    /** The cloud as a door (its C2C peer id) reaches it. */
    public interface CloudLink {
        /** The door attaches itself to the device group of the token that the app gave it (523). */
        boolean attach(String peerId, String token);

        /** The door starts its free trial of cloud recording (on the app's 1299). */
        boolean startFreeTrial(String peerId);
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static DoorbellStandIn sRunning;

    private final DatagramSocket mC2CSocket;
    private final DatagramSocket mLanSocket;
    private volatile LoginChecker mChecker;
    private final LinkedHashMap<String, DoorState> mDoors = new LinkedHashMap<String, DoorState>();
    private SocketAddress mApp;
    private String mAppAccount;
    private Chime mSetupChime;
    private Chime mPairingChime;
    private String mLocalDoor;
    private CloudLink mCloud;

    private DoorbellStandIn(LoginChecker checker, DatagramSocket c2c, DatagramSocket lan) {
        mChecker = checker;
        mC2CSocket = c2c;
        mLanSocket = lan;
        listen(mC2CSocket, true);
        listen(mLanSocket, false);
    }

    /**
     * Starts the stand-in, or returns the one already running. While another run on this machine
     * holds its ports, it waits up to two minutes for them. A checker given replaces the running
     * one's; null keeps it.
     */
    public static synchronized DoorbellStandIn start(LoginChecker checker) throws Exception {
        InetAddress host = InetAddress.getByName(BuildConfig.DOORBELL_HOST);
        for (int tries = 240; sRunning == null; tries--) {
            DatagramSocket c2c = null;
            try {
                c2c = new DatagramSocket(BuildConfig.DOORBELL_C2C_PORT, host);
                sRunning = new DoorbellStandIn(checker, c2c,
                        new DatagramSocket(BuildConfig.DOORBELL_LAN_PORT, host));
            } catch (BindException e) {
                if (c2c != null) {
                    c2c.close();
                }
                if (tries == 0) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        if (checker != null) {
            sRunning.mChecker = checker;
        }
        return sRunning;
    }

    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mC2CSocket.close();
            sRunning.mLanSocket.close();
            sRunning = null;
        }
    }

    /**
     * A door with its C2C peer id, the local login it accepts, its name, MAC (12 hex digits), its
     * system password and its owner's C2C account (its admin, or null). Replaces one of that id.
     */
    public synchronized DoorState addDoor(String peerId, String localAccount, String localPassword,
                                          String name, String mac, String systemPassword, String owner) {
        DoorState door = new DoorState(peerId, localAccount, localPassword, name, mac, systemPassword, owner);
        door.cloud = mCloud;
        mDoors.put(peerId, door);
        if (mLocalDoor == null) {
            mLocalDoor = peerId;
        }
        System.out.println("doorbell stand-in: door " + peerId + " '" + name + "', reset code " + door.resetCode);
        return door;
    }

    public synchronized DoorState door(String peerId) {
        return mDoors.get(peerId);
    }

    /** The cloud that the doors reach (every door, also later ones); null: none. */
    public synchronized void setCloudLink(CloudLink cloud) {
        mCloud = cloud;
        for (DoorState door : mDoors.values()) {
            door.cloud = cloud;
        }
    }

    /** The door whose own Wi-Fi the phone is on (the first door added until this is called). */
    public synchronized void setLocalDoor(String peerId) {
        mLocalDoor = peerId;
    }

    /** A chime in set-up mode on the local Wi-Fi, answering the search until it is paired. */
    public synchronized Chime setupChime(String mac, boolean encrypted) {
        mSetupChime = new Chime(mac, encrypted);
        return mSetupChime;
    }

    /** Sends a door's message unasked: key=value lines, or none. */
    public void push(String peerId, int id, String... lines) throws Exception {
        DoorState door = door(peerId);
        sendC2C('U', peerId, door.lines(id, lines.length == 0 ? null : lines));
    }

    /** Sends the door's status (2050) unasked, as the app's registered account would get it. */
    public void pushStatus(String peerId) throws Exception {
        DoorState door = door(peerId);
        sendC2C('U', peerId, door.bytes(2050, door.status(mAppAccount)));
    }

    /** Sends the door's live status (2051) unasked. */
    public void pushLiveStatus(String peerId) throws Exception {
        DoorState door = door(peerId);
        sendC2C('U', peerId, door.data(2051, door.liveStatus));
    }

    private void listen(final DatagramSocket socket, final boolean c2c) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[65536];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                        if (c2c) {
                            onC2C(data, packet.getSocketAddress());
                        } else {
                            onLan(data, packet.getSocketAddress());
                        }
                    } catch (Exception e) {
                        if (!socket.isClosed()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, c2c ? "doorbell-stand-in-c2c" : "doorbell-stand-in-lan");
        t.setDaemon(true);
        t.start();
    }

    private void onC2C(byte[] data, SocketAddress from) throws Exception {
        synchronized (this) {
            mApp = from;
        }
        int[] at = { 1 };
        if (data[0] == 'R') {
            String account = field(data, at);
            String password = field(data, at);
            boolean ok = mChecker != null && mChecker.accept(account, password);
            if (ok) {
                synchronized (this) {
                    mAppAccount = account;
                }
            }
            send(mC2CSocket, new byte[] { 'R', (byte) (ok ? 0 : 2) }, from);
        } else if (data[0] == 'M') {
            String peerId = field(data, at);
            field(data, at);
            field(data, at);
            ReceivedMessageType req = new ReceivedMessageType(Arrays.copyOfRange(data, at[0] + 1, data.length));
            DoorState door = door(peerId);
            RequestMessageType answer;
            if (door != null) {
                answer = door.answer(req, mAppAccount);
            } else if (req.getEventType() == 517) {
                // Another user's app, told that it was given a door.
                answer = new RequestMessageType();
                answer.updateMessage((short) 518, new String[] { "ADD_result=1" });
            } else {
                return;
            }
            if (answer != null) {
                sendC2C('A', peerId, answer);
            }
            if (door != null && req.getEventType() == 1025) {
                // The account list is followed by the admin's account.
                sendC2C('A', peerId, door.adminInfo());
            }
        }
    }

    private void onLan(byte[] data, SocketAddress from) throws Exception {
        ReceivedMessageType req = new ReceivedMessageType(data);
        HashMap<String, String> in = PPDataParse.parsePPDataStrArray(req.getPayloadStr());
        RequestMessageType answer = null;
        synchronized (this) {
            Chime chime = mSetupChime;
            switch (req.getEventType()) {
                case 2561:
                    if (chime != null) {
                        answer = chimeAnswer(chime, 2562, "SEARCH_ACK=1");
                    }
                    break;
                case 2565:
                    if (chime != null) {
                        pair(chime, in);
                        answer = chimeAnswer(chime, 2566);
                    }
                    break;
                case 2584:
                    if (mPairingChime != null) {
                        answer = chimeAnswer(mPairingChime, 2571, "PARING_RESULT=" + mPairingChime.pairingResult);
                    }
                    break;
                default:
                    DoorState door = mDoors.get(mLocalDoor);
                    if (door != null) {
                        answer = door.answer(req, null);
                    }
            }
        }
        if (answer != null) {
            answer.setType(2);
            send(mLanSocket, answer.getByteArrayFromMessage(), from);
        }
    }

    /**
     * 2565: the chime joins the given Wi-Fi and pairs with the door of ODP_MAC_ADDRES: 1 paired,
     * 2 the door's chime list is full, 3 no such door or not the door's Wi-Fi.
     */
    private void pair(Chime chime, HashMap<String, String> in) {
        DoorState door = null;
        for (DoorState d : mDoors.values()) {
            if (DataConversion.binaryArrayToMac(d.mac).equalsIgnoreCase(in.get("ODP_MAC_ADDRES"))) {
                door = d;
            }
        }
        mPairingChime = chime;
        if (door == null || !door.features.get("SSID").equals(in.get("SSID"))
                || !door.features.get("SSID_PSWD").equals(in.get("SSID_PSWD"))) {
            chime.pairingResult = "3";
        } else if (door.chimes.size() >= DoorState.MAX_CHIMES) {
            chime.pairingResult = "2";
        } else {
            chime.pairingResult = "1";
            chime.ssid = in.get("SSID");
            if (in.get("ChimeBOX_name") != null) {
                chime.name = in.get("ChimeBOX_name");
            }
            door.chimes.add(chime);
            mSetupChime = null;
        }
        if (door != null) {
            door.pairingResult = chime.pairingResult;
        }
    }

    private static RequestMessageType chimeAnswer(Chime chime, int id, String... lines) {
        RequestMessageType msg = new RequestMessageType();
        msg.updateMessage((short) id, lines.length == 0 ? null : lines, chime.encrypted ? 1 : 0);
        msg.getHead().setServerMac(chime.mac);
        return msg;
    }

    private void sendC2C(char kind, String peerId, RequestMessageType msg) throws Exception {
        SocketAddress app;
        synchronized (this) {
            app = mApp;
        }
        if (app == null) {
            return;
        }
        msg.setType(3);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(kind);
        byte[] peer = peerId.getBytes(UTF8);
        out.write(peer, 0, peer.length);
        out.write(0);
        byte[] frame = msg.getByteArrayFromMessage();
        out.write(frame, 0, frame.length);
        send(mC2CSocket, out.toByteArray(), app);
    }

    private static void send(DatagramSocket socket, byte[] data, SocketAddress to) throws Exception {
        socket.send(new DatagramPacket(data, data.length, to));
    }

    /** The 0-terminated text at at[0]; at[0] moves past its 0. */
    private static String field(byte[] data, int[] at) {
        int start = at[0];
        int end = start;
        while (data[end] != 0) {
            end++;
        }
        at[0] = end + 1;
        return new String(data, start, end - start, UTF8);
    }
}
