package com.norvevia.web;

import org.json.JSONObject;

/**
 * Stand-in for the vendor's event-list web client (not to be had): a singleton whose operations
 * post their request to the stream-list host given to init (see WebRequest).
 */
public class StreamList {
    private static final String TAG = "StreamList";
    private static StreamList mInstance;

    private String mAppName;
    private String mHost;
    private String mPort;
    private boolean mDebugOn;

    public static synchronized StreamList getInstance() {
        if (mInstance == null) {
            mInstance = new StreamList();
        }
        return mInstance;
    }

    public void setDebugOn(boolean on) {
        mDebugOn = on;
    }

    public void init(String appName, String host, String port) {
        mAppName = appName;
        mHost = host;
        mPort = port;
    }

    private JSONObject call(String operation, JSONObject request) {
        return WebRequest.post(TAG, mDebugOn, mAppName, mHost, mPort, operation, request);
    }

    public JSONObject getEventList(JSONObject request) {
        return call("getEventList", request);
    }

    public JSONObject getEventListVideo(JSONObject request) {
        return call("getEventListVideo", request);
    }

    public JSONObject getUsageInfo(JSONObject request) {
        return call("getUsageInfo", request);
    }
}
