package standin.doorbell;

import com.obbefen.door.message.DataConversion;
import com.obbefen.door.message.PPDataParse;
import com.obbefen.door.message.ReceivedMessageType;
import com.obbefen.door.message.RequestMessageType;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One door of the doorbell stand-in: what it keeps (settings, quiet time, recording, free trial,
 * firmware, its accounts and chimes, the password reset) and how it answers each request id that
 * the app sends, C2C or over its local Wi-Fi.
 */
public class DoorState {
    /** This stand-in's door pairs up to this many chimes. */
    static final int MAX_CHIMES = 4;
    /** And knows up to this many app accounts (answer 1026 has four slots). */
    static final int MAX_ACCOUNTS = 4;

    final String peerId;
    final String localAccount;
    final String localPassword;
    final byte[] mac;
    String name;
    String systemPassword;
    int liveStatus = 1;
    final LinkedHashMap<String, String> features = new LinkedHashMap<String, String>();
    final LinkedHashMap<String, String> quietTimes = new LinkedHashMap<String, String>();
    final LinkedHashMap<String, String> recording = new LinkedHashMap<String, String>();
    boolean cloudExpired;
    boolean freeTrial;
    boolean trialUsed;
    String version = "1.0.0";
    String newVersion;
    String newVersionDate = "";
    String newVersionNotes = "";
    /** C2C accounts and their state (1 online); the admin's is the first. */
    final LinkedHashMap<String, String> accounts = new LinkedHashMap<String, String>();
    String admin;
    final ArrayList<Chime> chimes = new ArrayList<Chime>();
    String pairingResult = "";
    String resetCode;
    boolean resetCodeAccepted;
    /** Kept once the cloud has taken the door's attach with it (or when the door has no cloud). */
    volatile String token;
    String deviceGroupId;
    /** The cloud this door reaches; null: none (the free trial then starts here only). */
    DoorbellStandIn.CloudLink cloud;
    private final HashMap<Short, ReceivedMessageType> mReceived = new HashMap<Short, ReceivedMessageType>();

    DoorState(String peerId, String localAccount, String localPassword, String name, String mac12,
              String systemPassword, String owner) {
        this.peerId = peerId;
        this.localAccount = localAccount;
        this.localPassword = localPassword;
        this.name = name;
        this.mac = macBytes(mac12);
        this.systemPassword = systemPassword;
        this.resetCode = String.valueOf(1000 + (Math.abs(peerId.hashCode()) % 9000));
        String[] keys = { "RX_gain", "TX_gain", "V_Resolution", "V_FrameRate", "V_Brightness",
                "V_Contras", "V_Hue", "V_Saturation", "V_Sharpness", "V_Flip", "V_Mirror",
                "V_Motion Detection", "V_PIR", "V_AEtargetY", "Time_Zone", "V_MotionSensitivity",
                "Quitetime_item", "DST_enable", "Ring_time" };
        String[] values = { "5", "5", "720", "15", "50", "50", "50", "50", "50", "0", "0", "1", "1",
                "128", "0", "3", "0", "0", "10" };
        for (int i = 0; i < keys.length; i++) {
            features.put(keys[i], values[i]);
        }
        features.put("SSID", "HomeWiFi");
        features.put("SSID_PSWD", "home-password");
        for (int n = 1; n <= 5; n++) {
            quietTimes.put("Enable_time" + n, "0");
            quietTimes.put("Start_hour" + n, "22");
            quietTimes.put("Start_minute" + n, "0");
            quietTimes.put("End_hour" + n, "7");
            quietTimes.put("End_minute" + n, "0");
        }
        // The lengths are the app's choice indexes: door 4 (20 s), motion 1 (while motion lasts),
        // pre-event 1 (5 s), post-event 1 (5 s).
        recording.put("Expired_time", "0");
        recording.put("Call_record_len", "4");
        recording.put("Motion_record_len", "1");
        recording.put("Record_pre_len", "1");
        recording.put("Post_event_len", "1");
        if (owner != null) {
            admin = owner;
            accounts.put(owner, "1");
        }
    }

    // ---- what tests and the start command read and set ----

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSystemPassword() { return systemPassword; }
    public String getResetCode() { return resetCode; }
    public void setResetCode(String code) { resetCode = code; }
    public String getFeature(String key) { return features.get(key); }
    public void setFeature(String key, String value) { features.put(key, value); }
    public String getRecording(String key) { return recording.get(key); }
    public void setRecording(String key, String value) { recording.put(key, value); }
    public String getVersion() { return version; }
    public String getToken() { return token; }
    public String getDeviceGroupId() { return deviceGroupId; }
    public void setLiveStatus(int status) { liveStatus = status; }
    public void setCloudExpired(boolean expired) { cloudExpired = expired; }
    public void setAccountState(String c2cAccount, String state) { accounts.put(c2cAccount, state); }
    public Map<String, String> getAccounts() { return accounts; }
    public ArrayList<Chime> getChimes() { return chimes; }

    /** A firmware the door can be updated to (1539, 1541, 1543 and the 2050 flags show it). */
    public void offerFirmware(String version, String date, String notes) {
        newVersion = version;
        newVersionDate = date;
        newVersionNotes = notes;
    }

    public Chime addChime(String mac12, String name) {
        Chime chime = new Chime(mac12, false);
        chime.name = name;
        chimes.add(chime);
        return chime;
    }

    /** The last message with this id that the door received, waiting up to timeoutMs for one. */
    public synchronized ReceivedMessageType awaitReceived(int id, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!mReceived.containsKey((short) id) && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return mReceived.get((short) id);
    }

    synchronized void received(ReceivedMessageType msg) {
        mReceived.put(msg.getEventType(), msg);
        notifyAll();
    }

    // ---- answers ----

    /**
     * The answer to a request from the app whose C2C account is appAccount (null over the local
     * Wi-Fi), or null for a message that gets none.
     */
    synchronized RequestMessageType answer(ReceivedMessageType req, String appAccount) {
        received(req);
        HashMap<String, String> in = PPDataParse.parsePPDataStrArray(req.getPayloadStr());
        int id = req.getEventType();
        switch (id) {
            case 515: return addAccount(in);
            case 520: return changeAccount(in);
            case 1025: return lines(1026, accountLines());
            case 1027: {
                boolean ok = systemPassword.equals(in.get("ODP_system_password"))
                        && accounts.remove(in.get("SMP_account")) != null;
                return data(1028, ok ? 1 : 2);
            }
            case 1281: return lines(1282, entries(features));
            case 1283:
                features.putAll(only(in, features));
                return data(1284, 1);
            case 1285: return lines(1286, entries(quietTimes));
            case 1287:
                quietTimes.putAll(only(in, quietTimes));
                return data(1288, 1);
            case 1289: return lines(1296, entries(recording));
            case 1297:
                recording.putAll(only(in, recording));
                return data(1298, 1);
            case 1299: {
                if (trialUsed || (cloud != null && !cloud.startFreeTrial(peerId))) {
                    return data(1300, 0);
                }
                trialUsed = true;
                freeTrial = true;
                recording.put("Expired_time", String.valueOf(System.currentTimeMillis() / 1000 + 30 * 24 * 3600));
                return data(1300, 1);
            }
            case 1301: return lines(1302, "Quitetime_item=" + features.get("Quitetime_item"));
            case 1303: {
                String item = in.get("Quitetime_item");
                if (item == null || !item.matches("[0-9]|1[01]")) {
                    return data(1304, 2);
                }
                features.put("Quitetime_item", item);
                return data(1304, 1);
            }
            case 1537: return lines(1538, "ODP_version=" + version);
            case 1539: return data(1540, newVersion != null ? 2 : 1);
            case 1541: {
                if (newVersion == null) {
                    return data(1542, 6);
                }
                version = newVersion;
                newVersion = null;
                return data(1542, 1);
            }
            case 1543: return bytes(1544, changeLog(newVersion != null ? newVersion : version,
                    newVersionDate, newVersionNotes));
            case 1797: return data(1798, 1);
            case 1799: return lines(1800, "SYSLOG=0", "SYSLOG_server=", "SYSLOG_port=514");
            case 1801: return data(1802, 1);
            case 2049: return bytes(2050, status(appAccount));
            case 2576: return bytes(2577, chimeList(null));
            case 2578: return renameChime(req.getPayloadByteArray());
            case 2580: return removeChime(in);
            case 2584: return lines(2571, "PARING_RESULT=" + pairingResult);
            case 2586: return bytes(2587, chimeVersions());
            case 2588: return chimeInfo(in.get("CHIMEBOX_MAC"));
            case 2590: return bytes(2591, changeLog(chimeNewVersion(), newVersionDate, newVersionNotes));
            case 2592: return updateChimes(in.get("CHIMEBOX_MAC"));
            case 775: return lines(776, "TIME_NOW=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            case 777:
                resetCodeAccepted = resetCode.equals(in.get("Reset_code"));
                return data(778, resetCodeAccepted ? 1 : 2);
            case 779: {
                String pwd = in.get("New_password");
                if (!resetCodeAccepted || pwd == null) {
                    return data(780, 2);
                }
                systemPassword = pwd;
                resetCodeAccepted = false;
                return data(780, 1);
            }
            case 523: {
                String groupToken = in.get("Token_info");
                if (groupToken != null && (cloud == null || cloud.attach(peerId, groupToken))) {
                    token = groupToken;
                }
                return null;
            }
            case 525: deviceGroupId = in.get("DeviceGroupID"); return null;
            default: return null;
        }
    }

    private RequestMessageType addAccount(HashMap<String, String> in) {
        String other = in.get("Other_login_account");
        if (!systemPassword.equals(in.get("ODP_system_password")) || other == null
                || (!accounts.containsKey(other) && accounts.size() >= MAX_ACCOUNTS)) {
            return lines(516, "ADD_other_result=0");
        }
        accounts.put(other, "1");
        ArrayList<String> out = new ArrayList<String>(Arrays.asList("ADD_other_result=1",
                "ODP_login_account=" + peerId, "ODP_local_account=" + localAccount,
                "ODP_local_password=" + localPassword, "Other_login_account=" + other));
        if (admin != null) {
            out.add("Record_state=" + (cloudExpired ? 0 : 1));
            out.add("Admin_account=" + admin);
        }
        return lines(516, out.toArray(new String[out.size()]));
    }

    /** 520: 1 the account became admin, 2 it was shared the door, 4 its share was removed. */
    private RequestMessageType changeAccount(HashMap<String, String> in) {
        String type = in.get("Added_type");
        String account = in.get("Added_account");
        if ("1".equals(type)) {
            admin = account;
            accounts.put(account, "1");
        } else if ("2".equals(type) && accounts.size() < MAX_ACCOUNTS) {
            accounts.put(account, "1");
        } else if ("4".equals(type)) {
            accounts.remove(account);
        }
        return lines(521, "Added_result=1", "Added_account=" + account);
    }

    /** 1029: the admin's account, which follows the account list (1026). */
    synchronized RequestMessageType adminInfo() {
        return lines(1029, "Admin_account=" + (admin == null ? "" : admin));
    }

    private String[] accountLines() {
        ArrayList<String> out = new ArrayList<String>();
        out.add("Get_SMP_result=1");
        int n = 0;
        for (Map.Entry<String, String> e : accounts.entrySet()) {
            n++;
            out.add("SMP_account" + n + "=" + e.getKey());
            out.add("SMP_account_state" + n + "=" + e.getValue());
        }
        return out.toArray(new String[out.size()]);
    }

    /**
     * 2050: [live status][name length][name][flags]; flags bits 0-1 door firmware (2 new), 2-3
     * chime firmware (2 new), 4-5 the asking app's account (1 admin, 2 shared), 6 cloud expired,
     * 7 free trial.
     */
    byte[] status(String appAccount) {
        byte[] nameBytes = DataConversion.StringToUTF8Byte(name);
        int flags = (newVersion != null ? 2 : 1) | ((chimeNewVersion() != null ? 2 : 1) << 2);
        if (appAccount != null && appAccount.equalsIgnoreCase(admin)) {
            flags |= 1 << 4;
        } else if (appAccount != null && accounts.containsKey(appAccount)) {
            flags |= 2 << 4;
        }
        flags |= (cloudExpired ? 1 << 6 : 0) | (freeTrial ? 1 << 7 : 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(liveStatus);
        out.write(nameBytes.length);
        out.write(nameBytes, 0, nameBytes.length);
        out.write(flags);
        return out.toByteArray();
    }

    private String chimeNewVersion() {
        for (Chime c : chimes) {
            if (c.newVersion != null) {
                return c.newVersion;
            }
        }
        return null;
    }

    /** 2577: [count]{MAC 6, name length, name, status}; a leading result byte if given. */
    private byte[] chimeList(Integer result) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (result != null) {
            out.write(result);
        }
        out.write(chimes.size());
        for (Chime c : chimes) {
            byte[] nameBytes = DataConversion.StringToUTF8Byte(c.name);
            out.write(c.mac, 0, 6);
            out.write(nameBytes.length);
            out.write(nameBytes, 0, nameBytes.length);
            out.write(1);
        }
        return out.toByteArray();
    }

    /** 2587: [count]{MAC 6, name length, name, status, version flag (2 new firmware)}. */
    private byte[] chimeVersions() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(chimes.size());
        for (Chime c : chimes) {
            byte[] nameBytes = DataConversion.StringToUTF8Byte(c.name);
            out.write(c.mac, 0, 6);
            out.write(nameBytes.length);
            out.write(nameBytes, 0, nameBytes.length);
            out.write(1);
            out.write(c.newVersion != null ? 2 : 1);
        }
        return out.toByteArray();
    }

    private Chime chime(String macText) {
        for (Chime c : chimes) {
            if (macText != null && DataConversion.binaryArrayToMac(c.mac).equalsIgnoreCase(macText)) {
                return c;
            }
        }
        return null;
    }

    private RequestMessageType renameChime(byte[] body) {
        if (body != null && body.length >= 7 && body.length >= 7 + (body[6] & 0xFF)) {
            for (Chime c : chimes) {
                if (Arrays.equals(c.mac, Arrays.copyOf(body, 6))) {
                    c.name = DataConversion.UTF8ByteToString(Arrays.copyOfRange(body, 7, 7 + (body[6] & 0xFF)),
                            body[6] & 0xFF);
                }
            }
        }
        return bytes(2579, chimeList(null));
    }

    private RequestMessageType removeChime(HashMap<String, String> in) {
        Chime c = chime(in.get("CHIMEBOX_MAC"));
        boolean ok = c != null && systemPassword.equals(in.get("ODP_system_password"));
        if (ok) {
            chimes.remove(c);
        }
        return bytes(2581, chimeList(ok ? 1 : 2));
    }

    private RequestMessageType chimeInfo(String macText) {
        Chime c = chime(macText);
        if (c == null) {
            return lines(2589, "CHIMEBOX_MAC=" + macText);
        }
        return lines(2589, "CHIMEBOX_version=" + c.version, "CHIMEBOX_IP=" + c.ip(),
                "CHIMEBOX_MAC=" + DataConversion.binaryArrayToMac(c.mac).toLowerCase(),
                "SSID=" + c.ssid, "Wifi_signal=" + c.signal,
                "Update_version=" + (c.newVersion != null ? 2 : 1));
    }

    /** 2592: one chime by its MAC, or all of them for 00:00:00:00:00:00. */
    private RequestMessageType updateChimes(String macText) {
        boolean all = "00:00:00:00:00:00".equals(macText);
        int updated = 0;
        for (Chime c : chimes) {
            if (c.newVersion != null && (all || DataConversion.binaryArrayToMac(c.mac).equalsIgnoreCase(macText))) {
                c.version = c.newVersion;
                c.newVersion = null;
                updated++;
            }
        }
        return data(2593, updated > 0 ? 1 : 0);
    }

    /** 1544 and 2591: [length][version][length][date][length][notes][push][policy]. */
    private static byte[] changeLog(String version, String date, String notes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String s : new String[] { version == null ? "" : version, date, notes }) {
            byte[] b = DataConversion.StringToUTF8Byte(s);
            out.write(b.length);
            out.write(b, 0, b.length);
        }
        out.write(1);
        out.write(0);
        return out.toByteArray();
    }

    // ---- building answers ----

    RequestMessageType lines(int id, String... lines) {
        RequestMessageType msg = new RequestMessageType();
        msg.updateMessage((short) id, lines);
        msg.getHead().setServerMac(mac);
        return msg;
    }

    RequestMessageType data(int id, int value) {
        RequestMessageType msg = new RequestMessageType();
        msg.updateMessageData((short) id, (byte) value);
        msg.getHead().setServerMac(mac);
        return msg;
    }

    RequestMessageType bytes(int id, byte[] body) {
        RequestMessageType msg = new RequestMessageType();
        msg.updateMessageDatasNoLength((short) id, body);
        msg.getHead().setServerMac(mac);
        return msg;
    }

    private static String[] entries(Map<String, String> map) {
        ArrayList<String> out = new ArrayList<String>();
        for (Map.Entry<String, String> e : map.entrySet()) {
            out.add(e.getKey() + "=" + e.getValue());
        }
        return out.toArray(new String[out.size()]);
    }

    /** The values of in whose keys the target already has. */
    private static HashMap<String, String> only(HashMap<String, String> in, Map<String, String> target) {
        HashMap<String, String> out = new HashMap<String, String>();
        for (Map.Entry<String, String> e : in.entrySet()) {
            if (target.containsKey(e.getKey())) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    static byte[] macBytes(String text) {
        String hex = text.replace(":", "");
        byte[] mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return mac;
    }
}
