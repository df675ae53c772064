/*
 * Removes a device group on the sharing service. excute builds the request from the shared
 * InputDataSaver, records the group ID in mDGID, logs the raw reply and returns it as an EACInfo,
 * or null if anything throws. postResult passes the EACInfo and the recorded ID to the observer
 * set through setObserver; a null result is only logged.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.EacSharing;
import com.obbefen.door.norvevia.EACInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

public class EACRemoveDeviceGroup extends CloudPresenter{
    private EACRemoveDeviceGroupOb observer;
    /**
     * Group ID of the latest request, kept so the observer learns which group a result belongs to;
     * each excute call overwrites it.
     */
    private String mDGID;
    private String TAG = "EACRemoveDeviceGroup";

    public interface EACRemoveDeviceGroupOb {
        void onRemoveDeviceGroupResult(EACInfo info, String deviceGroupID);
    }

    public void setObserver(EACRemoveDeviceGroupOb ob) {
        observer = ob;
    }
    /**
     * After this, results are dropped without notice, since postResult checks for a null observer.
     */
    public void removeObserver() {
        observer = null;
    }

    @Override
    protected Object excute(InputDataSaver input) {
        try {
            EacSharing sharing = DataInitManager.getSharingHandle();
            JSONObject o = new JSONObject();
            o.put("Domain", input.getUserDomain());
            o.put("Account", input.getUserAccount());
            o.put("Branch", input.getViewerBranch());
            o.put("DeviceGroupId", input.getGroupId());
            mDGID = input.getGroupId();

            JSONObject result = sharing.removeDeviceGroup(o);
            Log.i(TAG, "EACRemoveDeviceGroup result:" + result.toString());
            return WebAPIHelper.constructEACInfoFromJson(result);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }

    }

    @Override
    protected void postResult(Object result, String msg) {
        if (result != null) {
            EACInfo info = (EACInfo) result;
            if (observer != null) observer.onRemoveDeviceGroupResult(info, mDGID);
        } else
            Log.i(TAG, "EAC Signup failed: " + msg);
    }
}
