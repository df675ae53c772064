/*
 * Registers a new account on the sharing service. excute sends domain, signup account and
 * password, user name and phone from the shared InputDataSaver, and converts the reply to an
 * EACInfo, returning null on any Exception. postResult gives the listener the state and message.
 * For a null result it gives -1 with a fixed message instead, so the listener hears of failures
 * too.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.EacSharing;
import com.obbefen.door.norvevia.EACInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

public class EACSignupPresener extends CloudPresenter {

    private static final String TAG = "EACSignupPresener";
    private OnDatachange mObserver;

    public interface OnDatachange {
        void onDataChange(int errorCode, String errorMessage);
    }

    public EACSignupPresener(OnDatachange listener) {
        mObserver = listener;
    }


    @Override
    protected Object excute(InputDataSaver input) {
        try {
            EacSharing eac = DataInitManager.getSharingHandle();
            // set necessary conditions
            JSONObject jsIn = new JSONObject();
            jsIn.put("Domain", input.getUserDomain());
            jsIn.put("Account", input.getUserSignupAcc());
            jsIn.put("Password", input.getUserSignupPwd());
            jsIn.put("Username", input.getUserName());
            jsIn.put("Phone", input.getUserPhone());

            return WebAPIHelper.constructEACInfoFromJson(eac.signUp(jsIn));

        } catch (Exception throwable) {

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
                mObserver.onDataChange(iResultState, sMessage);
        }
        else {
            Log.i(TAG, "EACSignupPresener failed: " + msg);
            if (mObserver != null) {
                mObserver.onDataChange(-1, "Signup exception!");
            }
        }
    }
}
