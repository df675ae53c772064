/*
 * Requests a camera's shared-user list through EacSharing.getTheSharedUserListOfTheCamera and
 * delivers the parsed SharingInfo to an observer. The request is keyed by the user fields, the
 * device group and the camera account. The request JSON is written to the info log before the
 * call. A Throwable in excute becomes null, which postResult logs instead of notifying.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.EacSharing;
import com.obbefen.door.norvevia.SharingInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

public class SharingUserListDownload extends CloudPresenter {

    public interface SharingUserListDownloadResult {
        public abstract void onSharingUserListDownloadResult(SharingInfo _sharingInfo);

    }

    /**
     * Null is allowed. A result then arrives and is discarded, with nothing logged.
     */
    private SharingUserListDownloadResult mObserver;

    public SharingUserListDownload(SharingUserListDownloadResult _observer) {
        mObserver = _observer;
    }

    private static final String TAG = "SharingUserListDownload";

    @Override
    protected Object excute(InputDataSaver data) {
        try {
            EacSharing eacSharing = DataInitManager.getSharingHandle();
            JSONObject param = new JSONObject();
            param.put("Domain", data.getUserDomain());
            param.put("Account", data.getUserAccount());
            param.put("Branch", data.getViewerBranch());
            param.put("DeviceGroupId", data.getGroupId());
            // The group and camera account pick the single camera whose list is requested.
            param.put("CamAccount", data.getCamAccount());
            Log.i(TAG, "=============" + param.toString());
            JSONObject result = eacSharing.getTheSharedUserListOfTheCamera(param);
            return WebAPIHelper.constructSharingInfoFromJson(result);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void postResult(Object resultData, String errorMessage) {
        if (null != resultData) {
            SharingInfo sharingInfo = (SharingInfo) resultData;
            if (null != mObserver) {
                mObserver.onSharingUserListDownloadResult(sharingInfo);
            }
        } else {
            Log.i(TAG, "SharingUserListDownload failed: " + errorMessage);
        }
    }
}
