/*
 * Sets a camera's nickname through the EacSharing handle and hands the parsed reply to one
 * observer. excute builds a JSON object from the InputDataSaver fields, calls setCameraNickname
 * and turns the reply into a SharingInfo. postResult casts its argument back to SharingInfo and
 * forwards it. If excute throws, the Throwable is printed and null is returned, and postResult
 * then logs the error message instead of calling the observer.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.EacSharing;
import com.obbefen.door.norvevia.SharingInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

public class SetCameraNickName extends CloudPresenter {

    public interface SetCameraNickNameResult {
        public abstract void onSetCameraNickNameResult(SharingInfo _sharingInfo);
    }
    /**
     * May be null. In that case postResult drops a successful result without any log line.
     */
    private SetCameraNickNameResult mObserver;

    public SetCameraNickName(SetCameraNickNameResult _observer) {
        mObserver = _observer;
    }

    private static final String TAG = "SetCameraNickName";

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
            param.put("Nickname", data.getCameraNickName());
            JSONObject result = eacSharing.setCameraNickname(param);
            return WebAPIHelper.constructSharingInfoFromJson(result);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void postResult(Object resultData, String errorMessage) {
        if (null != resultData) {
            // The cast holds only while excute returns a SharingInfo. Any other type here would
            // throw ClassCastException.
            SharingInfo sharingInfo = (SharingInfo)resultData;
            if (null != mObserver) {
                mObserver.onSetCameraNickNameResult(sharingInfo);
            }
        } else {
            Log.i(TAG, "SetCameraNickName failed: " + errorMessage);
        }
    }
}
