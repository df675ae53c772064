package com.obbefen.door.bean;

/**
 * A door's C2C peer id and the local login that the door accepts.
 */
public class ODPAccount {
    private String mOdpAcc;
    private String mOdpPwd;
    private String mOdpLocalAcc;
    private String mOdpLocalPwd;

    public ODPAccount(String odpAcc, String odpPwd, String localAcc, String localPwd) {
        mOdpAcc = odpAcc;
        mOdpPwd = odpPwd;
        mOdpLocalAcc = localAcc;
        mOdpLocalPwd = localPwd;
    }

    public String getOdpAcc() {
        return mOdpAcc;
    }

    public String getOdpLocalAcc() {
        return mOdpLocalAcc;
    }

    public String getOdpLocalPwd() {
        return mOdpLocalPwd;
    }
}
