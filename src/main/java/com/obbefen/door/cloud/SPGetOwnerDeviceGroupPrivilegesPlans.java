/*
 * Fetches the privilege plans of the owner's device groups from the service-privilege endpoint.
 * excute sends domain, account and branch together with the stored sp token parsed as a JSON
 * object. It returns the reply as a SpServiceInfo, or null if anything throws. postResult hands a
 * non-null result to the listener; a null result is only logged and the listener is not called.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.ServicePrivilege;
import com.obbefen.door.norvevia.SpServiceInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

public class SPGetOwnerDeviceGroupPrivilegesPlans extends CloudPresenter {

    private static final String TAG = "SPGetPrivilegesPlans";
    private SPGetOwnerDeviceGroupPrivilegesPlansResult mObserver;

    public interface SPGetOwnerDeviceGroupPrivilegesPlansResult {
        void onSPGetOwnerDeviceGroupPrivilegesPlansResult(SpServiceInfo info);
    }

    public SPGetOwnerDeviceGroupPrivilegesPlans(SPGetOwnerDeviceGroupPrivilegesPlansResult listener) {
        mObserver = listener;
    }

    @Override
    protected Object excute(InputDataSaver input) {
        try {

            ServicePrivilege sp = DataInitManager.getServicePrivilege();
            JSONObject objRet;

            // set necessary conditions
            JSONObject jsIn = new JSONObject();
            jsIn.put("Domain", input.getUserDomain());
            jsIn.put("Account", input.getUserAccount());
            jsIn.put("Branch", input.getViewerBranch());
            // Token text that is not a JSON object makes the JSONObject constructor throw
            // JSONException, which the catch turns into a null result.
            jsIn.put("C2CToken", new JSONObject(input.getSpToken()));
            objRet = sp.getOwnerDeviceGroupPrivilegePlans(jsIn);

            return WebAPIHelper.constructSpServiceInfoFromJson(objRet);

        } catch (Throwable throwable) {

            throwable.printStackTrace();
            return null;
        }
    }

    @Override
    protected void postResult(Object result, String msg) {

        if (result != null) {
            SpServiceInfo info = (SpServiceInfo) result;

            if (mObserver != null)
                mObserver.onSPGetOwnerDeviceGroupPrivilegesPlansResult(info);
        } else
            Log.i(TAG, "SPGetOwnerDeviceGroupPrivilegesPlans failed: " + msg);
    }
}
