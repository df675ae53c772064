/*
 * Defines the event types the app posts on EventBus and a factory that creates them by name. Each
 * subclass is an inner class, so createSubEvent builds it through a lazily created private outer
 * instance. Subscribers tell events apart by class, and callers cast the factory's result to the
 * subclass they asked for.
 */
package com.obbefen.door.model;

public class TcSendEvent {

    private TcSendEvent() {

    }

    /**
     * Only hosts the inner subclasses; it is created on the first createSubEvent call and reused
     * after that.
     */
    private static TcSendEvent mInstatnce;

    private static TcSendEvent getInstance() {
        if (mInstatnce == null) {
            mInstatnce = new TcSendEvent();
        }
        return mInstatnce;
    }

    /**
     * Names are matched ignoring case, and each call returns a new event object. Any other name,
     * including the empty string, returns null, which the caller then receives instead of an
     * event. ODPManager, for example, asks for "UpdateFirmwareEvent" and casts the result to that
     * class.
     */
    public static TcSendEvent createSubEvent(String eventName) {
        TcSendEvent event = null;
        if (eventName.equalsIgnoreCase("ChimeBoxPnPSucEvent")) {
            event = getInstance().new ChimeBoxPnPSucEvent();
        } else if (eventName.equalsIgnoreCase("DoorPhoneListCloseDrawerEvent")) {
            event = getInstance().new DoorPhoneListCloseDrawerEvent();
        } else if (eventName.equalsIgnoreCase("PNPSuccessEvent")) {
            event = getInstance().new PNPSuccessEvent();
        } else if (eventName.equalsIgnoreCase("UpdateFirmwareEvent")) {
            event = getInstance().new UpdateFirmwareEvent();
        } else if (eventName.equalsIgnoreCase("ChimeVerListEvent")) {
            event = getInstance().new ChimeVerListEvent();
        } else if (eventName.equalsIgnoreCase("ChimeVerAckEvent")) {
            event = getInstance().new ChimeVerAckEvent();
        } else if (eventName.equalsIgnoreCase("ChimeVerLogEvent")) {
            event = getInstance().new ChimeVerLogEvent();
        } else if (eventName.equalsIgnoreCase("ChimeUpdateACK")) {
            event = getInstance().new ChimeUpdateACK();
        } else if (eventName.equalsIgnoreCase("ODBStatusUpEvent")) {
            event = getInstance().new ODBStatusUpEvent();
        } else {
            if (eventName.equalsIgnoreCase("")) {
            }
        }
        return event;
    }

    /**
     * Holds chime details as strings that are filled in by setters after creation; each field
     * stays null until it is set.
     */
    public class ChimeVerAckEvent extends TcSendEvent {
        private String chimeVersion;
        private String chimeIP;
        private String chimeMac;
        private String chimeSSID;
        private String wifiSignal;
        private String updateVersion;

        public String getChimeVersion() {
            return chimeVersion;
        }

        public String getChimeIP() {
            return chimeIP;
        }

        public String getChimeMac() {
            return chimeMac;
        }

        public String getChimeSSID() {
            return chimeSSID;
        }

        public String getWifiSignal() {
            return wifiSignal;
        }

        public String getUpdateVersion() {
            return updateVersion;
        }

        public void setChimeVersion(String chimeVersion) {
            this.chimeVersion = chimeVersion;
        }

        public void setChimeIP(String chimeIP) {
            this.chimeIP = chimeIP;
        }

        public void setChimeMac(String chimeMac) {
            this.chimeMac = chimeMac;
        }

        public void setChimeSSID(String chimeSSID) {
            this.chimeSSID = chimeSSID;
        }

        public void setWifiSignal(String wifiSignal) {
            this.wifiSignal = wifiSignal;
        }

        public void setUpdateVersion(String updateVersion) {
            this.updateVersion = updateVersion;
        }
    }

    /**
     * Holds one version log record; push and policy stay 0 and the strings stay null until set.
     */
    public class ChimeVerLogEvent extends TcSendEvent {
        private String version;
        private String date;
        private String description;
        private byte push;
        private byte policy;

        public String getVersion() {
            return version;
        }

        public String getDate() {
            return date;
        }

        public String getDescription() {
            return description;
        }

        public byte getPush() {
            return push;
        }

        public byte getPolicy() {
            return policy;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setPush(byte push) {
            this.push = push;
        }

        public void setPolicy(byte policy) {
            this.policy = policy;
        }
    }

    /**
     * Carries one byte of data, which is 0 until setData is called.
     */
    public class ChimeUpdateACK extends TcSendEvent {
        private byte data;

        public byte getData() {
            return data;
        }

        public void setData(byte data) {
            this.data = data;
        }
    }

    public class UpdateFirmwareEvent extends TcSendEvent {
        /**
         * ODPManager sets this to 0 for no new firmware, 1 for the doorbell only, 2 for the chime
         * only and 3 for both; a new event reads 0 until then.
         */
        private int deviceType;

        public int getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }
    }

    /**
     * Carries only a peer id, which is null until set.
     */
    public class ChimeVerListEvent extends TcSendEvent {

        private String odpPeerId;

        public String getOdpPeerId() {
            return odpPeerId;
        }

        public void setOdpPeerId(String odpPeerId) {
            this.odpPeerId = odpPeerId;
        }

    }

    /**
     * Carries no data, so posting an instance of this class is the whole signal, as with the two
     * classes below.
     */
    public class PNPSuccessEvent extends TcSendEvent {

    }

    public class DoorPhoneListCloseDrawerEvent extends TcSendEvent {

    }

    public class ChimeBoxPnPSucEvent extends TcSendEvent {

    }

    /**
     * ODPManager.updateODPStatu posts this when an entry's live status changes.
     */
    public class ODBStatusUpEvent extends TcSendEvent {

    }
}
