/*
 * Asks the StreamList handle for the video list of one event and hands the parsed StreamListInfo
 * to an observer. The event is identified by session id and event time, together with the camera
 * and viewer fields. Any Throwable in excute is printed and replaced by a StreamListInfo whose
 * state is 5000, so a failure there still reaches the observer as a result. removeObserber lets
 * the owner stop callbacks that arrive after it is called.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.StreamList;
import com.obbefen.door.norvevia.StreamListInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

public class StreamGetEventVideoList extends CloudPresenter {

    public interface StreamGetEventVideoListResult {
        public abstract void onStreamGetEventVideoListResult(StreamListInfo _streamListInfo);
    }
    private StreamGetEventVideoListResult mObserver;

    public StreamGetEventVideoList(StreamGetEventVideoListResult _observer) {
        mObserver = _observer;
    }

    public void removeObserber(){
        mObserver = null;
    }

    private static final String TAG = "StreamGetEventVideoList";

    /**
     * A failure returns state 5000, as StreamGetEventList does.
     */
    @Override
    protected Object excute(InputDataSaver data) {
        try {
            StreamList streamListHandle = DataInitManager.getStreamListHandle();
            JSONObject param = new JSONObject();
            param.put("viewer_domain", data.getUserDomain());
            param.put("viewer_account", data.getUserAccount());
            param.put("viewer_branch", data.getViewerBranch());
            // The token text must be a JSON object. Otherwise the request is never sent and state
            // 5000 is returned.
            JSONObject c2c_token = new JSONObject(data.getC2CToken());
            param.put("c2c_token", c2c_token);
            // Session id and event time take the place of the start and end time, limit and page
            // that StreamGetEventList sends.
            param.put("session_id", data.getSessionId());
            param.put("event_time", data.getEventTime());
            param.put("cam_account", data.getCamAccount());
            param.put("cam_domain", data.getCamDomain());
            JSONObject result = streamListHandle.getEventListVideo(param);
            return WebAPIHelper.constructStreamListInfoFromJson(result);
        } catch (Throwable e) {
            e.printStackTrace();
            StreamListInfo streamListInfo = new StreamListInfo();
            // State 5000 is the only value set. The other fields of the new StreamListInfo keep
            // whatever defaults its constructor gives them.
            streamListInfo.setState(5000);
            return streamListInfo;
        }
    }

    @Override
    protected void postResult(Object resultData, String errorMessage) {
        if (null != resultData) {
            StreamListInfo streamListInfo = (StreamListInfo)resultData;
            // With the observer removed, the result is dropped here without any log line.
            if (null != mObserver) {
                mObserver.onStreamGetEventVideoListResult(streamListInfo);
            }
        } else {
            Log.i(TAG, "StreamGetEventVideoList failed: " + errorMessage);
        }
    }
}
