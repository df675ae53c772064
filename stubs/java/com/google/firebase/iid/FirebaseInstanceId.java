package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's push-token service, which needs Google's servers and is not served on
 * Maven Central. getToken() hands out this install's token: made once, then the same for the
 * process.
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId mInstance;
    private String mToken;

    public static synchronized FirebaseInstanceId getInstance() {
        if (mInstance == null) {
            mInstance = new FirebaseInstanceId();
        }
        return mInstance;
    }

    public synchronized String getToken() {
        if (mToken == null) {
            mToken = "fcm-" + UUID.randomUUID().toString().replace("-", "");
        }
        return mToken;
    }
}
