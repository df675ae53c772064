/*
 * Asks the EAC sharing service to create a device group for the user's account and viewer branch,
 * on a background thread. The observer receives the parsed EACInfo, and failures are only logged.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.EacSharing;
import com.obbefen.door.norvevia.EACInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

public class EACCreateDeviceGroupList extends CloudPresenter {
    private String TAG = "EACCreateDecGroupList";

    private EACCreateDeviceGroupListOb observer;

    @Override
    protected Object excute(InputDataSaver inputDataSaver) {
        Object obj = null;
        try {
            EacSharing sharingHandle = DataInitManager.getSharingHandle();

            JSONObject reqJson = new JSONObject();
            reqJson.put("Domain", inputDataSaver.getUserDomain());
            reqJson.put("Account", inputDataSaver.getUserAccount());
            reqJson.put("Branch", inputDataSaver.getViewerBranch());
            // Every request uses the fixed group name "hello".
            reqJson.put("DeviceGroupName", "hello");

            JSONObject rspJson = sharingHandle.createDeviceGroup(reqJson);
            // If the response is null, toString throws here, the catch leaves obj null, and
            // postResult only logs.
            Log.i(TAG, "EACCreateDeviceGroupList result:" + rspJson.toString());
            obj = WebAPIHelper.constructEACInfoFromJson(rspJson);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return obj;
    }

    @Override
    protected void postResult(Object obj, String msg) {
        // The observer is told only when parsing worked and an observer is set; removeObserver
        // stops later callbacks.
        if(null != obj) {
            EACInfo eacInfo = (EACInfo) obj;
            if(null != observer) {
                observer.onCreateDeviceGroupListResult(eacInfo);
            }
        } else {
            Log.i(TAG, "EAC create device group list failed: " + msg);
        }
    }

    public void setObserver(EACCreateDeviceGroupListOb e) {
        this.observer = e;
    }

    public void removeObserver() {
        this.observer = null;
    }

    public interface EACCreateDeviceGroupListOb {
        void onCreateDeviceGroupListResult (EACInfo info);
    }
}
