/*
 * Starts a forgotten-password request for the sign-up account in the user's domain, on a
 * background thread. The observer gets the response's state code and message; a failure is only
 * logged.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.EacSharing;
import com.obbefen.door.norvevia.EACInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

public class EACForgetPwdPresener extends CloudPresenter {
    private static final String TAG = "EACForgetPwdPresener";
    private OnDatachange mObserver;

    public EACForgetPwdPresener(OnDatachange object){
        this.mObserver = object;
    }

    @Override
    protected Object excute(InputDataSaver inputDataSaver){
        // Only the domain and sign-up account are sent. If the sharing handle is missing or the
        // request throws, the catch below turns that into a null result.
        try{
            EacSharing sharingHandle = DataInitManager.getSharingHandle();

            JSONObject reqJson = new JSONObject();
            reqJson.put("Domain", inputDataSaver.getUserDomain());
            reqJson.put("Account", inputDataSaver.getUserSignupAcc());

            JSONObject rspJson = sharingHandle.forgotPassword(reqJson);
            return WebAPIHelper.constructEACInfoFromJson(rspJson);

        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        return null;
    }

    @Override
    protected void postResult(Object obj, String msgStr){
        // Null means excute failed. The observer is skipped and the message is logged.
        if(null != obj) {
            EACInfo eacInfo = (EACInfo) obj;
            int state = eacInfo.getState();
            if(null != mObserver) {
                mObserver.onDataChange(state, eacInfo.getStateMessage());
            }
        } else {
            Log.i(TAG, "EACForgetPwdPresener failed: " + msgStr);
        }
    }

    public interface OnDatachange{
        void onDataChange(int errorCode, String errorMessage);
    }
}
