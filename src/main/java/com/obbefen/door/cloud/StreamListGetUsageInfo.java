/*
 * Requests usage information for one camera through StreamList.getUsageInfo and passes the
 * UsageInfo built by WebAPIHelper to an observer. The request sends the viewer fields, the parsed
 * c2c token and the camera account and domain. The raw reply is printed to standard output before
 * conversion. Unlike the two stream list requests, a failure here returns null, so postResult logs
 * the error text and the observer hears nothing.
 */
package com.obbefen.door.cloud;

import android.util.Log;

import com.norvevia.web.StreamList;
import com.obbefen.door.norvevia.UsageInfo;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;

/**
 * 取得用戶空間容量
 */
public class StreamListGetUsageInfo extends CloudPresenter {
	
	public interface StreamListGetUsageInfoResult {
		
		public abstract void onStreamListGetUsageInfoResult(UsageInfo _usageInfo);
	}

	/**
	 * Cleared by removeObserber. postResult checks it, so results that arrive after removal are
	 * dropped.
	 */
	private StreamListGetUsageInfoResult mObserber;
	
	public StreamListGetUsageInfo(StreamListGetUsageInfoResult _observer) {
		mObserber = _observer;
	}
	
	public void removeObserber() {
		mObserber = null;
	}
	
	private static final String TAG = "StreamListGetUsageInfo";

	@Override
	protected Object excute(InputDataSaver _data) {
		try {
			StreamList streamList = DataInitManager.getStreamListHandle();
			JSONObject param = new JSONObject();
			param.put("viewer_domain", _data.getUserDomain());
			param.put("viewer_account", _data.getUserAccount());
			param.put("viewer_branch", _data.getViewerBranch());
			// Invalid token text throws here and ends in the null path.
			JSONObject c2c_token = new JSONObject(_data.getC2CToken());
			param.put("c2c_token", c2c_token);
			param.put("cam_account", _data.getCamAccount());
			param.put("cam_domain", _data.getCamDomain());
			JSONObject result = streamList.getUsageInfo(param);
			// A null reply makes toString throw, and the catch turns that into a null result.
			System.out.println(">>>>>>>>>>>>>>>>" + result.toString());
			return WebAPIHelper.constructUsageInfoFromJson(result);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void postResult(Object _resultData, String _errorMessage) {
		if (null != _resultData) {
			UsageInfo usageInfo = (UsageInfo) _resultData;
			if (null != mObserber) {
				mObserber.onStreamListGetUsageInfoResult(usageInfo);
			}
		} else {
			Log.i(TAG, "StreamListGetUsageInfo failed: " + _errorMessage);
		}
	}
	
}
