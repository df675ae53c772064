package com.obbefen.door.model;

/**
 * A door bound to this user in the cloud: its cloud account and device group.
 */
public class BindODP {
    private final String mCamAcc;
    private final String mDgid;

    public BindODP(String camAcc, String dgid) {
        mCamAcc = camAcc;
        mDgid = dgid;
    }

    public String getCamAcc() {
        return mCamAcc;
    }

    public String getDgid() {
        return mDgid;
    }
}
