/*
 * Checks the random code for a forgotten-password request, using the domain and sign-up account,
 * on a background thread. The observer receives the state code and message from the response.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.EacSharing;
import com.obbefen.door.norvevia.EACInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

public class EACForgetPwdVerifyPre extends CloudPresenter {
    private static final String TAG = "EACForgetPwdVerifyPre";
    private OnVerifyDatachange mObserver;

    public EACForgetPwdVerifyPre(OnVerifyDatachange object){
        this.mObserver = object;
    }

    @Override
    protected Object excute(InputDataSaver inputDataSaver){
        // The random code must already be stored in the saver. Any failure, including a missing
        // sharing handle, ends in a null result.
        try{
            EacSharing sharingHandle = DataInitManager.getSharingHandle();

            JSONObject reqJson = new JSONObject();
            reqJson.put("Domain", inputDataSaver.getUserDomain());
            reqJson.put("Account", inputDataSaver.getUserSignupAcc());
            reqJson.put("Randcode", inputDataSaver.getRandCode());

            JSONObject rspJson = sharingHandle.forgotPasswordVerification(reqJson);
            return WebAPIHelper.constructEACInfoFromJson(rspJson);

        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        return null;
    }

    @Override
    protected void postResult(Object obj, String msgStr){
        // Only a parsed response reaches the observer; a null result is only logged with the
        // message from CloudPresenter.
        if(null != obj) {
            EACInfo eacInfo = (EACInfo) obj;
            int state = eacInfo.getState();
            if(null != mObserver) {
                mObserver.onVerifyDataChange(state, eacInfo.getStateMessage());
            }
        } else {
            Log.i(TAG, "EACForgetPwdVerifyPre failed: " + msgStr);
        }
    }

    public interface OnVerifyDatachange{
        void onVerifyDataChange(int errorCode, String errorMessage);
    }
}
