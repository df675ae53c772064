/*
 * Sends a password change for the sign-up account (domain, random code and new password) through
 * the EAC sharing handle, on a background thread. If it succeeds, it moves the new password into
 * the saver's current password. The observer receives the state code and message.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.EacSharing;
import com.obbefen.door.norvevia.EACInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

public class EACModPwdPresener extends CloudPresenter {
    private static final String TAG = "EACModPwdPresener";
    private OnModifyDatachange mObserver;

    public EACModPwdPresener(OnModifyDatachange object){
        this.mObserver = object;
    }

    @Override
    protected Object excute(InputDataSaver inputDataSaver){
        try{
            EacSharing sharingHandle = DataInitManager.getSharingHandle();

            JSONObject reqJson = new JSONObject();
            reqJson.put("Domain", inputDataSaver.getUserDomain());
            reqJson.put("Account", inputDataSaver.getUserSignupAcc());
            reqJson.put("Randcode", inputDataSaver.getRandCode());
            reqJson.put("Password", inputDataSaver.getUserNewPassword());

            JSONObject rspJson = sharingHandle.changePassword(reqJson);
            // On State 200 the new password becomes the current one before the new-password field
            // is cleared. Doing it in the other order would store an empty password. This changes
            // the saver that was passed in. Any other state leaves both fields as they are.
            if (rspJson.getInt("State") == 200) {
                inputDataSaver.setUserPassword(inputDataSaver.getUserNewPassword());
                inputDataSaver.setUserNewPassword("");
            }
            return WebAPIHelper.constructEACInfoFromJson(rspJson);
        } catch (Throwable throwable){
            throwable.printStackTrace();
        }
        return null;
    }

    @Override
    protected void postResult(Object obj, String msgStr){
        // A null result means the request threw; only the message is logged and the observer is
        // not told.
        if(null != obj) {
            EACInfo eacInfo = (EACInfo) obj;
            int state = eacInfo.getState();
            if(null != mObserver) {
                mObserver.onModifyDataChange(state, eacInfo.getStateMessage());
            }
        } else {
            Log.i(TAG, "EACModPwdPresener failed: " + msgStr);
        }
    }

    public interface OnModifyDatachange{
        void onModifyDataChange(int errorCode, String errorMessage);
    }
}
