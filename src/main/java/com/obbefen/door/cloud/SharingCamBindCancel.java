/*
 * Cancels a camera binding through EacSharing.unbindCamera and delivers the parsed SharingInfo to
 * an observer. The binding is identified by user domain, account, branch, device group and camera
 * account. Any Throwable in excute, including one from JSONObject.put, is printed and produces
 * null. postResult then writes a log line and does not call the observer.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.EacSharing;
import com.obbefen.door.norvevia.SharingInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

public class SharingCamBindCancel extends CloudPresenter {

    public interface SharingCamBindCancelResult {
        public abstract void onSharingCamBindCancelResult(SharingInfo _sharingInfo);
    }
    private SharingCamBindCancelResult mObserver;

    public SharingCamBindCancel(SharingCamBindCancelResult _observer) {
        mObserver = _observer;
    }

    private static final String TAG = "SharingCamBindCancel";

    @Override
    protected Object excute(InputDataSaver data) {
        try {
            EacSharing eacSharing = DataInitManager.getSharingHandle();
            JSONObject param = new JSONObject();
            param.put("Domain", data.getUserDomain());
            param.put("Account", data.getUserAccount());
            param.put("Branch", data.getViewerBranch());
            // The group and camera account pick the binding. Unlike bindCamera, no camera login
            // account or password is sent.
            param.put("DeviceGroupId", data.getGroupId());
            param.put("CamAccount", data.getCamAccount());
            JSONObject result = eacSharing.unbindCamera(param);
            return WebAPIHelper.constructSharingInfoFromJson(result);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void postResult(Object resultData, String errorMessage) {
        // A callback happens only when the result is non-null and an observer is registered.
        if (null != resultData) {
            SharingInfo sharingInfo = (SharingInfo)resultData;
            if (null != mObserver) {
                mObserver.onSharingCamBindCancelResult(sharingInfo);
            }
        } else {
            Log.i(TAG, "SharingCamBind failed: " + errorMessage);
        }
    }
}
