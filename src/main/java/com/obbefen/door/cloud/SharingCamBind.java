/*
 * Binds a camera through EacSharing.bindCamera and reports the parsed SharingInfo to an observer.
 * The request carries the camera's own login account and password along with the user and group
 * identifiers. If excute fails, the error is printed and null is returned, which ends in a log
 * line in postResult.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.EacSharing;
import com.obbefen.door.norvevia.SharingInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

public class SharingCamBind extends CloudPresenter {

    public interface SharingCamBindResult {
        public abstract void onSharingCamBindResult(SharingInfo _sharingInfo);
    }
    /**
     * A null observer means a successful bind is silently ignored.
     */
    private SharingCamBindResult mObserver;

    public SharingCamBind(SharingCamBindResult _observer) {
        mObserver = _observer;
    }

    private static final String TAG = "SharingCamBind";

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
            // The camera's login credentials travel in the same JSON object as the user fields.
            // Among the sharing requests in this package, only binding sends them.
            param.put("CamLoginAccount", data.getCamLoginAccount());
            param.put("CamLoginPassword", data.getCamLoginPassword());
            JSONObject result = eacSharing.bindCamera(param);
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
                mObserver.onSharingCamBindResult(sharingInfo);
            }
        } else {
            Log.i(TAG, "SharingCamBind failed: " + errorMessage);
        }
    }
}
