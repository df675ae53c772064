/*
 * Requests a camera list from EacSharing.getSharingCameraList using only the user's domain,
 * account and branch. The parsed SharingInfo is passed to an observer. If excute catches a
 * Throwable it returns null, and postResult then logs the error message rather than notifying
 * anyone.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.EacSharing;
import com.obbefen.door.norvevia.SharingInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

public class SharedCamList extends CloudPresenter {

    public interface SharedCamListResult {
        public abstract void onSharedCamListResult(SharingInfo _sharingInfo);
    }
    private SharedCamListResult mObserver;

    public SharedCamList(SharedCamListResult _observer) {
        mObserver = _observer;
    }

    private static final String TAG = "SharedCamList";

    @Override
    protected Object excute(InputDataSaver data) {
        try {
            EacSharing eacSharing = DataInitManager.getSharingHandle();
            // Only three identifying fields are sent. No group or camera account goes into this
            // listing.
            JSONObject param = new JSONObject();
            param.put("Domain", data.getUserDomain());
            param.put("Account", data.getUserAccount());
            param.put("Branch", data.getViewerBranch());
            JSONObject result = eacSharing.getSharingCameraList(param);
            return WebAPIHelper.constructSharingInfoFromJson(result);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void postResult(Object resultData, String errorMessage) {
        // Null here is what excute returns after catching a Throwable. That case reaches only the
        // log, never the observer.
        if (null != resultData) {
            SharingInfo sharingInfo = (SharingInfo)resultData;
            if (null != mObserver) {
                mObserver.onSharedCamListResult(sharingInfo);
            }
        } else {
            Log.i(TAG, "SharedCamList failed: " + errorMessage);
        }
    }
}
