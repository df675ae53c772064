package com.norvevia.web;

import org.json.JSONObject;

/**
 * Stand-in for the vendor's service-plan web client (not to be had): a singleton whose operation
 * posts its request to the service-privilege host given to init (see WebRequest).
 */
public class ServicePrivilege {
    private static final String TAG = "ServicePrivilege";
    private static ServicePrivilege mInstance;

    private String mAppName;
    private String mHost;
    private String mPort;

    public static synchronized ServicePrivilege getInstance() {
        if (mInstance == null) {
            mInstance = new ServicePrivilege();
        }
        return mInstance;
    }

    public void init(String appName, String host, String port) {
        mAppName = appName;
        mHost = host;
        mPort = port;
    }

    public JSONObject getOwnerDeviceGroupPrivilegePlans(JSONObject request) {
        return WebRequest.post(TAG, false, mAppName, mHost, mPort, "getOwnerDeviceGroupPrivilegePlans", request);
    }
}
