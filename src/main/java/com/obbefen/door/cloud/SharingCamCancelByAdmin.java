/*
 * Withdraws a camera share through EacSharing.cancelSharedCameraByAdmin and passes the parsed
 * SharingInfo to an observer. The request names the device group, the camera account and a
 * ShareAccount. The full request JSON is written to the debug log before the call. Errors in
 * excute are printed and give null, which postResult logs.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.EacSharing;
import com.obbefen.door.norvevia.SharingInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

public class SharingCamCancelByAdmin extends CloudPresenter {

    /**
     * This interface is declared separately from the same-named interface in
     * SharingCamCancelByShareUser. An observer of both requests must implement two distinct types.
     */
    public interface SharingCamCancelResult {
        public abstract void onSharingCamCancelResult(SharingInfo sharingInfo);
    }
    private SharingCamCancelResult mObserver;

    public SharingCamCancelByAdmin(SharingCamCancelResult observer) {
        mObserver = observer;
    }

    private static final String TAG = "SharingCamCancelByAdmin";

    @Override
    protected Object excute(InputDataSaver data) {
        try {
            EacSharing eacSharing = DataInitManager.getSharingHandle();
            JSONObject param = new JSONObject();
            param.put("Domain", data.getUserDomain());
            param.put("Account", data.getUserAccount());
            param.put("Branch", data.getViewerBranch());
            param.put("DeviceGroupId", data.getGroupId());
            param.put("CamAccount", data.getCamAccount());
            // ShareAccount comes from getShareUserAccount, the same source SharingCamInvite uses
            // for its ShareAccount.
            param.put("ShareAccount", data.getShareUserAccount());
            Log.d("tst", "==== " + param.toString());
            JSONObject result = eacSharing.cancelSharedCameraByAdmin(param);
            return WebAPIHelper.constructSharingInfoFromJson(result);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void postResult(Object resultData, String errorMessage) {
        if (null != resultData) {
            SharingInfo sharingInfo = (SharingInfo)resultData;
            if (null != mObserver) {
                mObserver.onSharingCamCancelResult(sharingInfo);
            }
        } else {
            Log.i(TAG, "SharingCamCancelByShareUser failed: " + errorMessage);
        }
    }

}
