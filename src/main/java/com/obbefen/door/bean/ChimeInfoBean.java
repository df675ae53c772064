/*
 * Holds one chime's MAC bytes, name and status byte as mutable fields.
 */
package com.obbefen.door.bean;

/**
 * One chime of a door's chime list (answers 2577, 2579, 2581).
 */
public class ChimeInfoBean {
    private byte[] mMac;
    private String mName;
    private byte mStatus;

    /**
     * Returns the stored array itself, so any change a caller makes to it shows in this bean.
     */
    public byte[] getMac() {
        return mMac;
    }

    public void setMac(byte[] mac) {
        mMac = mac;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public byte getStatus() {
        return mStatus;
    }

    public void setStatus(byte status) {
        mStatus = status;
    }
}
