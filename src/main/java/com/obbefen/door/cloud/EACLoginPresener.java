/*
 * Logs in to EAC with the domain, viewer branch, account and password, on a background thread, and
 * passes the parsed EACInfo to the observer. If the raw response carries State 408, the first
 * entry of BranchList is saved in the InputDataSaver as the replaced branch before the reply is
 * parsed, so later code can read it from there.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.EacSharing;
import com.obbefen.door.norvevia.EACInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EACLoginPresener extends CloudPresenter {
    private String TAG = "EACLoginPresener";

    private EACLoginResult observer;

    @Override
    protected Object excute(InputDataSaver inputDataSaver) {
        Object obj = null;
        try {
            EacSharing sharingHandle = DataInitManager.getSharingHandle();

            JSONObject reqJson = new JSONObject();
            reqJson.put("Domain", inputDataSaver.getUserDomain());
            reqJson.put("Branch", inputDataSaver.getViewerBranch());
            reqJson.put("Account", inputDataSaver.getUserAccount());
            reqJson.put("Password", inputDataSaver.getUserPassword());

            Log.i(TAG, "EAC login start:" + inputDataSaver.getUserDomain() + "\n" +
            inputDataSaver.getViewerBranch() + "\n" +  inputDataSaver.getUserAccount());
            JSONObject rspJson = sharingHandle.login(reqJson);
            Log.i(TAG, "EAC login result:" + rspJson.toString());
            // State is read straight from the raw JSON. If it is missing, getInt throws, the catch
            // keeps obj null, and the observer is not called.
            int state = rspJson.getInt("State");
            // Only 200 and 408 get extra handling here; every other state is still parsed and
            // passed on.
            if (state == 200) {
                Log.i(TAG, "EAC login successfully.");
            } else if (state == 408) {
                loginReachedDeviceLimit(inputDataSaver, rspJson);
            }

            obj = WebAPIHelper.constructEACInfoFromJson(rspJson);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return obj;
    }

    @Override
    protected void postResult(Object obj, String msg) {
        if(null != obj) {
            EACInfo eacInfo = (EACInfo) obj;
            if(null != observer) {
                observer.onEACLoginResult(eacInfo);
            }
        } else {
            Log.i(TAG, "EAC Signup failed: " + msg);
        }
    }

    public void setObserver(EACLoginResult e) {
        this.observer = e;
    }

    public void removeObserver() {
        this.observer = null;
    }

    /**
     * Only index 0 of BranchList is used. If the list is empty or missing, this throws a
     * JSONException, which goes back to excute; obj stays null and the login result is not
     * reported.
     */
    private void loginReachedDeviceLimit(InputDataSaver inputDataSaver, JSONObject rspJson) throws JSONException{
        JSONArray list = rspJson.getJSONArray("BranchList");
        JSONObject obj = (JSONObject)list.get(0);
        inputDataSaver.setReplacedBranch(obj.getString("Branch"));
    }

    public interface EACLoginResult{
        void onEACLoginResult(EACInfo rspInfo);
    }
}
