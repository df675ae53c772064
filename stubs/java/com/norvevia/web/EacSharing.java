/*
 * A singleton account and sharing client. Each operation posts its JSON request through
 * WebRequest.post to the host and port set by init, tagged appName/company. A login reply with
 * state 200 keeps Domain, Account, Branch and LoginToken. getTokenInfo copies those and adds
 * DeviceGroupId, or returns a login-token error if no login has succeeded yet.
 */
package com.norvevia.web;

import com.norvevia.web.data.BWSData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the vendor's account and sharing web client (not to be had): a singleton whose
 * operations post their request to the sharing host given to init (see WebRequest). It keeps the
 * identity and login token of the last successful login, which getTokenInfo sends for the device
 * group's token.
 */
public class EacSharing {
    private static final String TAG = "EacSharing";
    private static EacSharing mInstance;

    private String mAppName;
    private String mCompany;
    private String mHost;
    private String mPort;
    private boolean mDebugOn;
    private JSONObject mLogin;

    public static synchronized EacSharing getInstance() {
        if (mInstance == null) {
            mInstance = new EacSharing();
        }
        return mInstance;
    }

    public void setDebugOn(boolean on) {
        mDebugOn = on;
    }

    public void init(String appName, String company, String host, String port) {
        mAppName = appName;
        mCompany = company;
        mHost = host;
        mPort = port;
    }

    private JSONObject call(String operation, JSONObject request) {
        return WebRequest.post(TAG, mDebugOn, mAppName + "/" + mCompany, mHost, mPort, operation, request);
    }

    public JSONObject login(JSONObject request) throws JSONException {
        JSONObject reply = call("login", request);
        if (BWSData.getState(reply) == 200) {
            JSONObject login = new JSONObject();
            login.put("Domain", request.optString("Domain"));
            login.put("Account", request.optString("Account"));
            login.put("Branch", request.optString("Branch"));
            login.put("LoginToken", reply.optString("LoginToken"));
            mLogin = login;
        }
        return reply;
    }

    public JSONObject getTokenInfo(String deviceGroupId) throws JSONException {
        if (mLogin == null) {
            return WebRequest.error(BWSData.ERROR_LOGIN_TOKEN, "Not logged in.");
        }
        JSONObject request = new JSONObject(mLogin.toString());
        request.put("DeviceGroupId", deviceGroupId);
        return call("getTokenInfo", request);
    }

    public JSONObject signUp(JSONObject request) {
        return call("signUp", request);
    }

    public JSONObject signUpVerify(JSONObject request) {
        return call("signUpVerify", request);
    }

    public JSONObject forgotPassword(JSONObject request) {
        return call("forgotPassword", request);
    }

    public JSONObject forgotPasswordVerification(JSONObject request) {
        return call("forgotPasswordVerification", request);
    }

    public JSONObject changePassword(JSONObject request) {
        return call("changePassword", request);
    }

    public JSONObject changeUserPassword(JSONObject request) {
        return call("changeUserPassword", request);
    }

    public JSONObject createDeviceGroup(JSONObject request) {
        return call("createDeviceGroup", request);
    }

    public JSONObject getDeviceGroupList(JSONObject request) {
        return call("getDeviceGroupList", request);
    }

    public JSONObject removeDeviceGroup(JSONObject request) {
        return call("removeDeviceGroup", request);
    }

    public JSONObject getCamList(JSONObject request) {
        return call("getCamList", request);
    }

    public JSONObject getSharingCameraList(JSONObject request) {
        return call("getSharingCameraList", request);
    }

    public JSONObject bindCamera(JSONObject request) {
        return call("bindCamera", request);
    }

    public JSONObject unbindCamera(JSONObject request) {
        return call("unbindCamera", request);
    }

    public JSONObject setCameraNickname(JSONObject request) {
        return call("setCameraNickname", request);
    }

    public JSONObject shareCameraInvitation(JSONObject request) {
        return call("shareCameraInvitation", request);
    }

    public JSONObject cancelSharedCameraByAdmin(JSONObject request) {
        return call("cancelSharedCameraByAdmin", request);
    }

    public JSONObject cancelSharedCameraBySharedUser(JSONObject request) {
        return call("cancelSharedCameraBySharedUser", request);
    }

    public JSONObject getTheSharedUserListOfTheCamera(JSONObject request) {
        return call("getTheSharedUserListOfTheCamera", request);
    }

    public JSONObject replaceCameraAdminAccountWithSharedUser(JSONObject request) {
        return call("replaceCameraAdminAccountWithSharedUser", request);
    }

    public JSONObject verifyReplaceCameraAdminAccountWithSharedUser(JSONObject request) {
        return call("verifyReplaceCameraAdminAccountWithSharedUser", request);
    }
}
