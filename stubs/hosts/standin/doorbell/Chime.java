package standin.doorbell;

/**
 * A Wi-Fi chime of the doorbell stand-in: in set-up mode on the local Wi-Fi until it is paired,
 * then one of its door's chimes.
 */
public class Chime {
    final byte[] mac;
    final boolean encrypted;
    String name = "Chime";
    String ssid = "";
    String version = "1.0.0";
    /** A newer firmware the chime can be updated to, or null. */
    String newVersion;
    int signal = 72;
    /** The result of its last pairing: 1 paired, 2 the door's chime list full, 3 failed. */
    String pairingResult = "";

    public Chime(String mac12, boolean encrypted) {
        this.mac = DoorState.macBytes(mac12);
        this.encrypted = encrypted;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public void offerFirmware(String version) {
        newVersion = version;
    }

    String ip() {
        return "192.168.1." + (100 + (mac[5] & 0x3F));
    }
}
