/*
 * Fetches the device group list for the user's account and viewer branch through the EAC sharing
 * handle, on a background thread. The parsed EACInfo is passed to the observer set with
 * setObserver.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.EacSharing;
import com.obbefen.door.norvevia.EACInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

public class EACGetDeviceGroupList extends CloudPresenter {
    private String TAG = "EACGetDeviceGroupList";

    private EACGetDeviceGroupListOb observer;

    @Override
    protected Object excute(InputDataSaver inputDataSaver) {
        Object obj = null;
        // The logged account is the login account, not the sign-up account. A null response makes
        // toString throw, and that leaves obj null.
        try {
            EacSharing sharingHandle = DataInitManager.getSharingHandle();

            JSONObject reqJson = new JSONObject();
            reqJson.put("Domain", inputDataSaver.getUserDomain());
            reqJson.put("Account", inputDataSaver.getUserAccount());
            reqJson.put("Branch", inputDataSaver.getViewerBranch());

            JSONObject rspJson = sharingHandle.getDeviceGroupList(reqJson);
            Log.i(TAG, "EACGetDeviceGroupList result:" + rspJson.toString());
            obj = WebAPIHelper.constructEACInfoFromJson(rspJson);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return obj;
    }

    @Override
    protected void postResult(Object obj, String msg) {
        // With no observer set, a good result is dropped; a null result is only logged.
        if(null != obj) {
            EACInfo eacInfo = (EACInfo) obj;
            if(null != observer) {
                observer.onGetDeviceGroupListResult(eacInfo);
            }
        } else {
            Log.i(TAG, "EAC Signup failed: " + msg);
        }
    }

    public void setObserver(EACGetDeviceGroupListOb e) {
        this.observer = e;
    }

    public void removeObserver() {
        this.observer = null;
    }

    public interface EACGetDeviceGroupListOb {
        void onGetDeviceGroupListResult (EACInfo info);
    }
}
