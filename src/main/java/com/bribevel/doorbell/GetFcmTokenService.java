package com.bribevel.doorbell;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.obbefen.door.data.APPSharePre;
import com.obbefen.door.model.ODPManager;

/**
 * Fetches the push token on a worker thread and saves it (APPSharePre.saveGcmToken), where
 * ODPManager.registerODP reads it, then registers the doors still waiting for it.
 */
public class GetFcmTokenService extends Service {
    private static final String TAG = "GetFcmTokenService";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread() {
            @Override
            public void run() {
                String token = FirebaseInstanceId.getInstance().getToken();
                Log.d(TAG, "push token: " + token);
                if (!TextUtils.isEmpty(token)) {
                    APPSharePre.saveGcmToken(GetFcmTokenService.this, token);
                    // The doors left unregistered for want of a token are registered now.
                    ODPManager.getmInstance().checkODPRegisterGCM(GetFcmTokenService.this);
                }
                stopSelf(startId);
            }
        }.start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
