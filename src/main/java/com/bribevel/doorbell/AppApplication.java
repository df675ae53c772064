package com.bribevel.doorbell;

import android.app.Application;

import java.util.HashMap;

public class AppApplication extends Application {
    private static AppApplication mInstance;
    // Chime MAC (as the chime's answers give it) -> its encryption mode, 0 or 1.
    private static HashMap<String, Integer> mPnpEncryptMap = new HashMap<String, Integer>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static AppApplication getInstance() {
        return mInstance;
    }

    public static HashMap<String, Integer> getPnpEncryptMap() {
        return mPnpEncryptMap;
    }

    public static void setPnpEncryptMap(HashMap<String, Integer> map) {
        mPnpEncryptMap = map;
    }
}
