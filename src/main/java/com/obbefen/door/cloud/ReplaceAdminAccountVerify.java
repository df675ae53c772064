/*
 * Confirms the shared-user admin replacement on the sharing service with a code. excute sends the
 * same domain, account, branch, device group, camera account and share account as
 * ReplaceAdminAccount, plus the stored rand code. It returns the reply as a SharingInfo, or null
 * when anything throws. postResult logs a null result and then hands the value, null or not, to
 * the listener.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.EacSharing;
import com.obbefen.door.norvevia.SharingInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

public class ReplaceAdminAccountVerify extends CloudPresenter {

    private static final String TAG = "Replace...Verify";
    private ReplaceAdminAccountVerifyResult mObserver;

    public interface ReplaceAdminAccountVerifyResult {
        void onReplaceAdminAccountVerify(SharingInfo info);
    }

    public ReplaceAdminAccountVerify(ReplaceAdminAccountVerifyResult listener) {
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
            // The code comes from setRandCode; setChangedDataField never copies it, so it has to
            // be set on the very instance given to excute.
            jsIn.put("Randcode", input.getRandCode());

            objRet = sharing.verifyReplaceCameraAdminAccountWithSharedUser(jsIn);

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
            Log.i(TAG, "ReplaceAdminAccountVerify failed: " + msg);
        // Null casts to SharingInfo without error, so the listener receives null when the request
        // fails.
        if (mObserver != null)
            mObserver.onReplaceAdminAccountVerify((SharingInfo) result);
    }
}
