/*
 * Sends a cancel-sharing request through EacSharing.cancelSharedCameraBySharedUser with only the
 * user fields and the camera account. The parsed SharingInfo is passed to an observer. As in the
 * other sharing requests, a Throwable in excute yields null, and postResult then logs the error
 * text.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.EacSharing;
import com.obbefen.door.norvevia.SharingInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

public class SharingCamCancelByShareUser extends CloudPresenter {

    public interface SharingCamCancelResult {
        public abstract void onSharingCamCancelResult(SharingInfo sharingInfo);
    }
    private SharingCamCancelResult mObserver;

    public SharingCamCancelByShareUser(SharingCamCancelResult observer) {
        mObserver = observer;
    }

    /**
     * The tag is kept to 23 characters, the longest tag android.util.Log accepts before API level
     * 26. The full class name would exceed that limit.
     */
    private static final String TAG = "SharingCamCancel...User";

    @Override
    protected Object excute(InputDataSaver data) {
        try {
            EacSharing eacSharing = DataInitManager.getSharingHandle();
            JSONObject param = new JSONObject();
            param.put("Domain", data.getUserDomain());
            param.put("Account", data.getUserAccount());
            param.put("Branch", data.getViewerBranch());
            // No DeviceGroupId or ShareAccount is sent. The camera account and the user fields
            // alone identify the share.
            param.put("CamAccount", data.getCamAccount());
            JSONObject result = eacSharing.cancelSharedCameraBySharedUser(param);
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
