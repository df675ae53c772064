/*
 * Holds one row of the chime firmware list as mutable fields: the door's peer id, a name, a MAC, a
 * status, a version and the chime's index, each set and read through plain accessors.
 */
package com.obbefen.door.bean;

/**
 * A row of the chime firmware list: a door's header (no MAC) or one of its chimes.
 */
public class ChimeVerAdapterBean {
    private String mPeerId;
    private String mName;
    /**
     * A door's header row carries no MAC, so this field stays null there unless it is set.
     */
    private byte[] mMac;
    private byte mStatus;
    private int mVersion;
    private int mChimeIndex;

    public String getPeerId() { return mPeerId; }
    public void setPeerId(String peerId) { mPeerId = peerId; }
    public String getName() { return mName; }
    public void setName(String name) { mName = name; }
    public byte[] getMac() { return mMac; }
    public void setMac(byte[] mac) { mMac = mac; }
    public byte getStatus() { return mStatus; }
    public void setStatus(byte status) { mStatus = status; }
    public int getVersion() { return mVersion; }
    public void setVersion(int version) { mVersion = version; }
    public int getChimeIndex() { return mChimeIndex; }
    public void setChimeIndex(int index) { mChimeIndex = index; }
}
