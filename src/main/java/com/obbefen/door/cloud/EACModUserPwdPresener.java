/*
 * Changes the signed-in user's password on the sharing service. excute reads domain, account,
 * branch and new password from the shared InputDataSaver and sends them through the sharing
 * handle. On a 200 State it moves the new password into the stored one, then returns an EACInfo,
 * or null if any step throws. postResult passes that EACInfo's state and message to the listener,
 * and only logs when given null.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.EacSharing;
import com.obbefen.door.norvevia.EACInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

public class EACModUserPwdPresener extends CloudPresenter {

    private static final String TAG = "EACModUserPwdPresener";
    private OnModifyDatachange mObserver;

    public interface OnModifyDatachange {
        void onModifyDataChange(int errorCode, String errorMessage);
    }

    public EACModUserPwdPresener(OnModifyDatachange listener) {
        mObserver = listener;
    }


    @Override
    protected Object excute(InputDataSaver input) {
        try {

            EacSharing sharing = DataInitManager.getSharingHandle();
            JSONObject objRet;

            // set necessary conditions
            JSONObject jsIn = new JSONObject();
            jsIn.put("Domain", input.getUserDomain());
            jsIn.put("Account", input.getUserSignupAcc());
            jsIn.put("Branch", input.getViewerBranch());
            jsIn.put("Password", input.getUserNewPassword());

            // Account is taken from the signup account field, not the login account, so the caller
            // has to fill that field before this request runs.
            objRet = sharing.changeUserPassword(jsIn);

            // getInt throws if State is missing or not numeric, which lands in the catch and
            // yields null; any other State leaves both password fields untouched.
            if(objRet.getInt("State") == 200) {
                input.setUserPassword(input.getUserNewPassword());
                input.setUserNewPassword("");
            }

            return WebAPIHelper.constructEACInfoFromJson(objRet);

        } catch (Throwable throwable) {

            throwable.printStackTrace();
            return null;
        }
    }

    @Override
    protected void postResult(Object result, String msg) {

        int iResultState;
        String sMessage;

        if (result != null) {
            EACInfo eacInfo = (EACInfo) result;
            iResultState = eacInfo.getState();
            sMessage = eacInfo.getStateMessage();

            if (mObserver != null)
                mObserver.onModifyDataChange(iResultState, sMessage);
        } else
            Log.i(TAG, "EACModUserPwdPresener failed: " + msg);
    }
}
