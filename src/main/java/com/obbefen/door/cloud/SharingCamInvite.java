/*
 * Sends a camera sharing invitation through EacSharing.shareCameraInvitation and passes the parsed
 * SharingInfo to an observer. The invitation covers one camera in a device group and goes to the
 * account from getShareUserAccount. A Throwable in excute is printed and turns into null, and
 * postResult logs that case with the error message and skips the observer.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.EacSharing;
import com.obbefen.door.norvevia.SharingInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

public class SharingCamInvite extends CloudPresenter {

    public interface SharingCamInviteResult {
        public abstract void onSharingCamInviteResult(SharingInfo _sharingInfo);
    }
    private SharingCamInviteResult mObserver;

    public SharingCamInvite(SharingCamInviteResult _observer) {
        mObserver = _observer;
    }

    private static final String TAG = "SharingCamInvite";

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
            // The invited account goes under the ShareAccount key, the same key
            // SharingCamCancelByAdmin uses to name the account whose share is cancelled.
            param.put("ShareAccount", data.getShareUserAccount());
            JSONObject result = eacSharing.shareCameraInvitation(param);
            return WebAPIHelper.constructSharingInfoFromJson(result);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void postResult(Object resultData, String errorMessage) {
        // The cast assumes excute produced the value returned by
        // WebAPIHelper.constructSharingInfoFromJson.
        if (null != resultData) {
            SharingInfo sharingInfo = (SharingInfo)resultData;
            if (null != mObserver) {
                mObserver.onSharingCamInviteResult(sharingInfo);
            }
        } else {
            Log.i(TAG, "SharingCamInvite failed: " + errorMessage);
        }
    }
}
