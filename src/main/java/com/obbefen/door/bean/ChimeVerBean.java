package com.obbefen.door.bean;

/**
 * One chime of the firmware list (answer 2587): its name, MAC, status and version flag
 * (2 = new firmware).
 */
public class ChimeVerBean {
    private final String mName;
    private final byte[] mMac;
    private final byte mStatus;
    private final int mVersion;

    public ChimeVerBean(String name, byte[] mac, byte status, int version) {
        mName = name;
        mMac = mac;
        mStatus = status;
        mVersion = version;
    }

    public String getName() {
        return mName;
    }

    public byte[] getMac() {
        return mMac;
    }

    public byte getStatus() {
        return mStatus;
    }

    public int getVersion() {
        return mVersion;
    }
}
