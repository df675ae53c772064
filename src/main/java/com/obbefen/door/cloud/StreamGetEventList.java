/*
 * Requests a page of camera events within a time range through the StreamList handle and passes
 * the parsed StreamListInfo to an observer. excute builds a JSON object from the viewer fields,
 * the parsed c2c token, start and end time, limit, page and camera identifiers, then converts the
 * reply with WebAPIHelper. Unlike the sharing requests, a failure here returns a StreamListInfo
 * with state 5000 rather than null. The observer is therefore still called and must check the
 * state.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.StreamList;
import com.obbefen.door.norvevia.StreamListInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

public class StreamGetEventList extends CloudPresenter {

    public interface StreamGetEventListResult {
        public abstract void onStreamGetEventListResult(StreamListInfo _streamListInfo);
    }
    private StreamGetEventListResult mObserver;

    public StreamGetEventList(StreamGetEventListResult _observer) {
        mObserver = _observer;
    }

    /**
     * After this call a late result is dropped, because postResult checks for null before calling
     * back and logs nothing in that case.
     */
    public void removeObserver() {
        mObserver = null;
    }

    private static final String TAG = "StreamGetEventList";

    @Override
    protected Object excute(InputDataSaver data) {
        try {
            StreamList streamListHandle = DataInitManager.getStreamListHandle();
            JSONObject param = new JSONObject();
            param.put("viewer_domain", data.getUserDomain());
            param.put("viewer_account", data.getUserAccount());
            param.put("viewer_branch", data.getViewerBranch());
            // The token text is parsed into a JSONObject. Invalid text throws here and leads to
            // the state 5000 result.
            JSONObject c2c_token = new JSONObject(data.getC2CToken());
            param.put("c2c_token", c2c_token);
            param.put("start_time", data.getStartTime());
            param.put("end_time", data.getEndTime());
            // Limit and page are sent exactly as the getters return them. No range check is made
            // here.
            param.put("limit", data.getLimit());
            param.put("page", data.getPage());
            param.put("cam_account", data.getCamAccount());
            param.put("cam_domain", data.getCamDomain());
            JSONObject result = streamListHandle.getEventList(param);
            return WebAPIHelper.constructStreamListInfoFromJson(result);
        } catch (Throwable e) {
            e.printStackTrace();
            StreamListInfo streamListInfo = new StreamListInfo();
            streamListInfo.setState(5000);
            return streamListInfo;
        }

    }

    @Override
    protected void postResult(Object resultData, String errorMessage) {
        if (null != resultData) {
            StreamListInfo streamListInfo = (StreamListInfo)resultData;
            if (null != mObserver) {
                mObserver.onStreamGetEventListResult(streamListInfo);
            }
        } else {
            Log.i(TAG, "StreamGetEventList failed: " + errorMessage);
        }
    }
}
