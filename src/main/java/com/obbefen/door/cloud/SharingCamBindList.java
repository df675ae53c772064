/*
 * Asks EacSharing.getCamList for a camera list keyed only by the user's domain, account and
 * branch. WebAPIHelper converts the reply into a SharingInfo, which is passed to an observer. When
 * excute catches a Throwable it returns null, and postResult logs the error message instead.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.EacSharing;
import com.obbefen.door.norvevia.SharingInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

public class SharingCamBindList extends CloudPresenter {

    public interface SharingCamBindListResult {
        public abstract void onSharingCamBindListResult(SharingInfo _sharingInfo);
    }
    /**
     * Set once in the constructor and never cleared in this class, so the callback target stays
     * fixed for the object's life.
     */
    private SharingCamBindListResult mObserver;

    public SharingCamBindList(SharingCamBindListResult _observer) {
        mObserver = _observer;
    }

    private static final String TAG = "SharingCamBindList";

    @Override
    protected Object excute(InputDataSaver data) {
        try {
            EacSharing eacSharing = DataInitManager.getSharingHandle();
            JSONObject param = new JSONObject();
            param.put("Domain", data.getUserDomain());
            param.put("Account", data.getUserAccount());
            param.put("Branch", data.getViewerBranch());
            // This calls getCamList, not the getSharingCameraList call that SharedCamList makes,
            // though both send the same three parameters.
            JSONObject result = eacSharing.getCamList(param);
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
                mObserver.onSharingCamBindListResult(sharingInfo);
            }
        } else {
            Log.i(TAG, "SharingCamBindList failed: " + errorMessage);
        }
    }
}
