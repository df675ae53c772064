package com.obbefen.door.data;

import com.bribevel.doorbell.AppApplication;

/**
 * The signed-in user, as the login stored with APPSharePre.saveC2CLoginParams gives it: the
 * account (e-mail), its password, the C2C server and the display name.
 */
public class LocalUserInfo {
    /**
     * The local login that a door uses to reach this app. It is the same for every app: the add
     * account flow gives these values to a door for any other user's app.
     */
    private static final String LOCAL_ACCOUNT = "f51fbc14597f1e133f1a5d5c9bffdb2009872e66";
    private static final String LOCAL_PASSWORD = "53388331ae609ebc8b5ef164b169bd4d51c6cb2b";

    private static LocalUserInfo mInstance;

    public static synchronized LocalUserInfo getInstance() {
        if (mInstance == null) {
            mInstance = new LocalUserInfo();
        }
        return mInstance;
    }

    private String[] login() {
        return APPSharePre.readC2CLoginParams(AppApplication.getInstance());
    }

    public String getC2cAccount() {
        return login()[0];
    }

    public String getC2cPassword() {
        return login()[1];
    }

    public String getC2cServer() {
        return login()[2];
    }

    public String getLocalName() {
        return login()[3];
    }

    public String getLocalAccount() {
        return LOCAL_ACCOUNT;
    }

    public String getLocalPwd() {
        return LOCAL_PASSWORD;
    }
}
