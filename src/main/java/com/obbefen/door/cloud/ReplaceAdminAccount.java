/*
 * Asks the sharing service to make a shared user the admin of a camera. excute fills domain,
 * account, branch, device group, camera account and share account from the shared InputDataSaver.
 * It then calls the replace request and returns a SharingInfo, or null if anything throws.
 * postResult forwards that value to the listener whether or not it is null, logging the null case
 * first. The request fields match those of ReplaceAdminAccountVerify except its Randcode.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.EacSharing;
import com.obbefen.door.norvevia.SharingInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

public class ReplaceAdminAccount extends CloudPresenter {

    private static final String TAG = "ReplaceAdminAccount";
    private ReplaceAdminAccountResult mObserver;

    public interface ReplaceAdminAccountResult {
        void onReplaceAdminAccount(SharingInfo info);
    }

    public ReplaceAdminAccount(ReplaceAdminAccountResult listener) {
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
            jsIn.put("Account", input.getUserAccount());
            jsIn.put("Branch", input.getViewerBranch());
            jsIn.put("DeviceGroupId", input.getGroupId());
            jsIn.put("CamAccount", input.getCamAccount());
            jsIn.put("ShareAccount", input.getShareUserAccount());

            objRet = sharing.replaceCameraAdminAccountWithSharedUser(jsIn);

            return WebAPIHelper.constructSharingInfoFromJson(objRet);

        } catch (Throwable throwable) {

            throwable.printStackTrace();
            return null;
        }
    }

    @Override
    protected void postResult(Object result, String msg) {

        // A failed request reaches the listener as null, so that its screen can close its dialog.
        if (result == null)
            Log.i(TAG, "ReplaceAdminAccount failed: " + msg);
        // Casting null to SharingInfo succeeds, so the listener has to accept a null argument.
        if (mObserver != null)
            mObserver.onReplaceAdminAccount((SharingInfo) result);
    }
}
