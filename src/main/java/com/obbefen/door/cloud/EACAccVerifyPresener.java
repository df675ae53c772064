/*
 * Sends a sign-up verification request (domain, sign-up account and password, and random code)
 * through the EAC sharing handle on a background thread. The observer receives the response's
 * state code and message. A failed request is only logged.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.EacSharing;
import com.obbefen.door.norvevia.EACInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

public class EACAccVerifyPresener extends CloudPresenter {
    private static final String TAG = "EACAccVerifyPresener";
    private OnVerifyDatachange mObserver;

    public EACAccVerifyPresener(OnVerifyDatachange object){
        this.mObserver = object;
    }

    @Override
    protected Object excute(InputDataSaver inputDataSaver){
        // If initializeSharingHandle has not run, sharingHandle is null and the call below throws.
        // The catch turns that into a null result.
        try{
            EacSharing sharingHandle = DataInitManager.getSharingHandle();

            JSONObject reqJson = new JSONObject();
            reqJson.put("Domain", inputDataSaver.getUserDomain());
            reqJson.put("Account", inputDataSaver.getUserSignupAcc());
            reqJson.put("Password", inputDataSaver.getUserSignupPwd());
            reqJson.put("Randcode", inputDataSaver.getRandCode());

            JSONObject rspJson = sharingHandle.signUpVerify(reqJson);
            return WebAPIHelper.constructEACInfoFromJson(rspJson);
        } catch (Throwable throwable){
            throwable.printStackTrace();
        }
        return null;
    }

    @Override
    protected void postResult(Object object, String str){
        // A null result means the request failed, and the observer is not called in that case.
        // Otherwise it gets the state from the parsed response.
        if(null != object){
            EACInfo eacInfo = (EACInfo) object;
            int state = eacInfo.getState();
            if(null != mObserver){
                mObserver.onVerifyDatachange(state, eacInfo.getStateMessage());
            }
        } else {
            Log.i(TAG, "EAC ACC Verify failed: " + str);
        }
    }

    public interface OnVerifyDatachange{
        void onVerifyDatachange(int errorCode, String errorMessage);
    }

    public void removeObserver(OnVerifyDatachange onVerifyDatachange){
        mObserver = onVerifyDatachange;
    }


}
