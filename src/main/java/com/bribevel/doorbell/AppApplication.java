package com.bribevel.doorbell;

import android.app.Application;

import com.obbefen.door.message.C2CMessageReceiver;
import com.obbefen.door.model.SystemConfigManager;

import java.util.HashMap;

public class AppApplication extends Application {
    private static AppApplication mInstance;
    // Chime MAC (as the chime's answers give it) -> its encryption mode, 0 or 1.
    private static HashMap<String, Integer> mPnpEncryptMap = new HashMap<String, Integer>();
    // The one receiver of what the doors send over C2C.
    private static final C2CMessageReceiver mC2CReceiver = new C2CMessageReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // The doors' C2C messages reach the bus (and the door list's PPEventProcess) from the start.
        SystemConfigManager.getInstance().addProtocolMessageCallback(mC2CReceiver);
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
