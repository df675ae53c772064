/*
 * Shows one door's call log or motion log as a list, loaded page by page from a cloud event
 * service, and opens a picture or a video for a tapped entry. onCreate reads the door id and log
 * type from the intent and starts StartGetStreamListTask, which asks for the last six months of
 * events. The answer comes back through onStreamGetEventListResult to showStreamList,
 * parseCommonData and updateData, which fill mList; MyAdapter shares that list. Pull gestures set
 * the static curOperator and request more pages, while curPage, total and totalPage track paging.
 * A static Handler does the UI work: error toasts, refresh completion, the firmware badge and the
 * logout flow started from the right-hand drawer menu.
 */
package com.bribevel.doorbell.ui.v7;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.TextViewCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.door.BuildConfig;
import com.obbefen.door.cloud.DataInitManager;
import com.obbefen.door.cloud.InputDataSaver;
import com.obbefen.door.cloud.StreamGetEventList;
import com.obbefen.door.cloud.StreamGetEventVideoList;
import com.obbefen.door.data.LocalUserInfo;
import com.obbefen.door.norvevia.StreamListInfo;
import com.obbefen.door.model.BindODP;
import com.obbefen.door.model.CommonClipsLog;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;
import com.obbefen.door.model.SystemConfigManager;
import com.obbefen.door.model.TcSendEvent;
import com.obbefen.door.model.VideoInfo;
import com.obbefen.door.ui.ObbefenDrawerLayout;
import com.bribevel.doorbell.AppApplication;
import com.bribevel.doorbell.R;
import com.bribevel.doorbell.utils.ChooseTipsDialog;
import com.bribevel.doorbell.utils.ImageLoaderCache;
import com.bribevel.doorbell.utils.LogUtils;
import com.bribevel.doorbell.utils.Utils;
import com.ypy.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for list item taps, the ChooseTipsDialog choice (through onClick), the event list and
 * video list answers, and the header and footer pull gestures of PullToRefreshView.
 */
public class CommonClipsLogsActivity extends Activity implements AdapterView.OnItemClickListener, ChooseTipsDialog.TipsDialogListener,
		StreamGetEventList.StreamGetEventListResult, StreamGetEventVideoList.StreamGetEventVideoListResult,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{

	private static final String TAG = "CommonClipsLogsActivity";
	
	private ListView listView;
	private MyAdapter mAdapter;
	private List<CommonClipsLog> mList;
	private ChooseTipsDialog tipsDialog;
	private ListView mLvRightMenu;
	private ObbefenDrawerLayout mDrawerLayout = null;

	private String odpId;
	private ODPInfo doorInfo;
	private String logType;
	private StreamGetEventList mStreamGetEventList;
	private StreamGetEventVideoList mStreamGetEventVideoList;
	
	private StartGetStreamListTask requestStreamListTask;
	private StartGetStreamVideoListTask requestVideoStreamListTask;
	private ProgressDialog proDialog;
	private TextView mTvclipsLogTips;
	private RelativeLayout rl_pull_refreshView;
	private TextView txtTitle;
	
	/**
	 * The "logType" intent extra picks the log: "1" keeps call events and "2" keeps motion events.
	 * With any other value the title gets no text and parseCommonData keeps no entries.
	 */
	private final String CALL_LOG_EVENT = "1";
	private final String MOTION_LOG_EVENT = "2";
	
	// events
	private static final int CVR_DP_EVT_MISSED_CALL = 6;
	/**
	 * Each event kind has a code with video and a NO_VIDEO code. parseCommonData keeps NO_VIDEO
	 * entries whatever their video_status, and onItemClick sets the dialog's video item
	 * differently for them.
	 */
	private static final int CVR_DP_EVT_MISSED_CALL_NO_VIDEO = 10;
	private static final int CVR_DP_EVT_ANSWERED = 5;
	private static final int CVR_DP_EVT_ANSWERED_NO_VIDEO = 11;
	private static final int CVR_DP_EVT_MOTION_ALARM = 2;
	private static final int CVR_DP_EVT_MOTION_ALARM_NO_VIDEO = 12;
	private static final int CVR_DP_EVT_PIR_ALARM = 4;
	private static final int CVR_DP_EVT_PIR_ALARM_NO_VIDEO = 13;
	
	/**
	 * Static so that the static MenuItemAdapter can post POP_UP_SURE_LOG_OUT to it. Each onCreate
	 * replaces it, and it is created on the UI thread, so every message it handles runs there.
	 */
	private static Handler mHandler;
	private static final int GET_STREAMLIST_ERROR = 2001;
	private static final int GET_STREAMVIDEOLIST_ERROR = 2002;
	private static final int REFRESH_FOOTVIEW_DONE_MSG = 2003;
	private static final int REFRESH_HEADVIEW_DONE_MSG = 2004;
	
	/** 刷新状态-失败  */
	private static final int REQUEST_FAILED_STATUS = 0;
	/** 刷新状态-成功  */
	private static final int REQUEST_SUCCESS_STATUS = 1;
	/** 下拉刷新初始化  */
	private static  int DEFAULT_OPERATOR = 0;
	/** 下拉刷新状态  */
	private static  int DOWN_PULL_REFRESH = 2;
	/** 上拉加载状态  */
	private static  int UP_PULL_LOAD = 1;
	/** 刷新状态  */
	private static int curOperator;
	
	/**
	 * Events asked for per page. onHeaderRefresh reuses it as a multiplier so one request covers
	 * every page already loaded.
	 */
	private static final int pageSize = 100;
	/**
	 * Stays -1 until the first answer with state 200. showStreamList treats -1 as "first answer":
	 * it closes the progress dialog, turns on both pull gestures and records the counts, which
	 * later answers do not change.
	 */
	private int total = -1;
	private int totalPage = -1;
	/**
	 * Number of pages merged into mList so far. updateData raises it, and when it reaches
	 * totalPage loading more is turned off.
	 */
	private int curPage = 0;
	private PullToRefreshView refreshView;
	private Context mContext;

	/**
	 * What codes 1000 to 1004 tell mHandler to do for the logout confirmation, request, result and
	 * timeout.
	 */
	private static final int START_LOG_OUT = 1000;
	private static final int LOG_OUT_DONE = 1001;
	private static final int LOG_OUT_ERROR = 1002;
	private static final int POP_UP_SURE_LOG_OUT = 1003;
	private static final int LOG_OUT_TIME_OUT = 1004;
	private SystemConfigManager.C2CLogoutResult logoutResultListen;
	
	/**
	 * Tells mHandler to show or hide the update badge in the action bar from ODPManager's update
	 * flag.
	 */
	private static final int UPDATE_FIRMWARE_STATUS = 2000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		// The custom action bar view holds the title, the back button, the update badge and the
		// drawer menu button. The code below looks up each of them by id.
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		LayoutInflater inflator = this.getLayoutInflater();
		View customActionbarView = inflator.inflate(R.layout.actionbar_v7, null);

		getActionBar().setCustomView(customActionbarView, layout);
		getActionBar().setDisplayShowCustomEnabled(true);
		
		txtTitle = (TextView) getActionBar().getCustomView().findViewById(android.R.id.title);
		ImageView back = (ImageView) getActionBar().getCustomView().findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Final so that mHandler's UPDATE_FIRMWARE_STATUS case can toggle it later.
		final ImageView imageSignUpdate = (ImageView) getActionBar().getCustomView().findViewById(R.id.btn_txt);
		if(ODPManager.getmInstance().getUpdateFlag()){
			imageSignUpdate.setVisibility(View.VISIBLE);
		}
		
		ImageView menu = (ImageView) getActionBar().getCustomView().findViewById(R.id.btn_menu);
		menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (mDrawerLayout != null) {
					if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
						mDrawerLayout.closeDrawers();
					} else {
						mDrawerLayout.openDrawer(Gravity.RIGHT);
					}
				}
			}
		});
		menu.setVisibility(View.VISIBLE);
		
		setContentView(R.layout.common_clips_logs);
		// Removes the window background, so only the content layout draws behind the list.
		getWindow().setBackgroundDrawable(null);
		
		// The "doorId" extra is used to look up doorInfo, and requestStreamListData takes the
		// account from the text before its first "@". When no door is found, parseCommonData keeps
		// the camera name from the answer.
		odpId = getIntent().getStringExtra("doorId");
		doorInfo = ODPManager.getmInstance().getOneODP(odpId);
		logType = getIntent().getStringExtra("logType");
		SpannableStringBuilder sstr = null;
		// The title comes from the log type; sstr stays null for an unknown type.
		if(CALL_LOG_EVENT.equals(logType)){
			sstr = new SpannableStringBuilder(getResources()
					.getString(R.string.select_log));
		} else if(MOTION_LOG_EVENT.equals(logType)) {
			sstr = new SpannableStringBuilder(getResources()
					.getString(R.string.detect_log));
		}
		txtTitle.setText(sstr);
		
		mDrawerLayout = (ObbefenDrawerLayout) findViewById(R.id.drawer_layout);
		mLvRightMenu = (ListView) findViewById(R.id.right_drawer);
		// add user header view
		setUpDrawer();
		// mList has to exist before the task starts. The list answer reaches showStreamList
		// through runOnUiThread, and that cannot run before this onCreate returns on the UI
		// thread, so the views found below are ready by then.
		mList = new ArrayList<CommonClipsLog>();
		requestStreamListTask = new StartGetStreamListTask();
		requestStreamListTask.execute();

		tipsDialog = new ChooseTipsDialog(this);
		tipsDialog.setTipsDialogOnClickListener(this);
		
		mTvclipsLogTips = (TextView) findViewById(R.id.no_clips_log_tip);
		rl_pull_refreshView = (RelativeLayout) findViewById(R.id.rl_pull_refreshView);
		listView = (ListView) findViewById(R.id.list);
		mAdapter = new MyAdapter(mList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh);
		// Both gestures stay off until showStreamList gets a first answer with state 200, so no
		// page request can overlap the initial one.
		refreshView.setEnablePullTorefresh(false);
		refreshView.setEnablePullLoadMoreDataStatus(false);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		// curOperator is static and may still hold a gesture from an earlier instance of this
		// activity.
		curOperator = DEFAULT_OPERATOR;
		// Called with the logout result. It drops the pending 10-second timeout first, so a late
		// timeout toast cannot follow a result. A result of 1 means done; any other value is an
		// error. mHandler is assigned further down, but this only runs after START_LOG_OUT, by
		// which time mHandler exists.
		logoutResultListen = new SystemConfigManager.C2CLogoutResult(){
			@Override
			public void onC2CLogoutResult(int result) {
				mHandler.removeMessages(LOG_OUT_TIME_OUT);
				if(result == 1) {
					mHandler.sendEmptyMessage(LOG_OUT_DONE);
				} else {
					mHandler.sendEmptyMessage(LOG_OUT_ERROR);
				}
			}
		};
		// Registered here and removed again in onDestroy.
		SystemConfigManager.getInstance().addC2CLogoutResult(logoutResultListen);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);	
				switch(msg.what){
				case UPDATE_FIRMWARE_STATUS:
					if(ODPManager.getmInstance().getUpdateFlag()){
						imageSignUpdate.setVisibility(View.VISIBLE);
					} else {
						imageSignUpdate.setVisibility(View.INVISIBLE);
					}
					break;
				case START_LOG_OUT:
					// A negative return means the request could not start, so the error is shown
					// at once with no progress dialog. Otherwise LOG_OUT_TIME_OUT is queued for 10
					// * 1000 = 10000 ms, and the result listener removes it.
					if (SystemConfigManager.getInstance().startC2CLogout() < 0) {
						mHandler.sendEmptyMessage(LOG_OUT_ERROR);
					} else {
						proDialog = ProgressDialog.show(mContext, mContext.getString(R.string.ntut_tip_11), getString(R.string.obbefen_precess_content));
						proDialog.setCancelable(true);
						proDialog.setCanceledOnTouchOutside(false);
						mHandler.sendEmptyMessageDelayed(LOG_OUT_TIME_OUT, 10 * 1000);
					}
					break;
				case LOG_OUT_DONE:
					if(null != proDialog) {
						proDialog.dismiss();
					}
					// A completed logout closes this screen.
					CommonClipsLogsActivity.this.finish();
					break;
				case LOG_OUT_ERROR:
					if(null != proDialog) {
						proDialog.dismiss();
					}
					Toast.makeText(mContext, mContext.getString(R.string.log_out_error), Toast.LENGTH_SHORT).show();
					break;
				case LOG_OUT_TIME_OUT:
					if(null != proDialog) {
						proDialog.dismiss();
					}
					Toast.makeText(mContext, mContext.getString(R.string.ntut_tip_12), Toast.LENGTH_SHORT).show();
					break;
				case POP_UP_SURE_LOG_OUT:
					popupTipDialog();
					break;
				case GET_STREAMLIST_ERROR:
					// onCancelled closes the initial progress dialog and clears
					// requestStreamListTask. The refresh header or footer of the active gesture is
					// also closed.
					if(requestStreamListTask != null) {
						requestStreamListTask.onCancelled();
					}
					if(curOperator == UP_PULL_LOAD) {
						refreshView.onFooterRefreshComplete();
					} else if(curOperator == DOWN_PULL_REFRESH) {
						refreshView.onHeaderRefreshComplete();
					}
					// For state 404 getListFormatMsg returns one of three strings.
					// event_fail_msg_9 only shows a toast, while function_42 or function_43
					// replaces the list with that text. Every other state shows its message as a
					// toast.
					if (msg.arg1 == 404) {
						String eventMsg = (String) msg.obj;
						if (mContext.getString(R.string.event_fail_msg_9).equals(eventMsg)){
							Toast.makeText(CommonClipsLogsActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
							break;
						}
						if (getString(R.string.function_42).equals(eventMsg)) {
							rl_pull_refreshView.setVisibility(View.INVISIBLE);
							mTvclipsLogTips.setVisibility(View.VISIBLE);
							mTvclipsLogTips.setText(getResources().getString(R.string.function_42));
						} else if (getString(R.string.function_43).equals(eventMsg)) {
							rl_pull_refreshView.setVisibility(View.INVISIBLE);
							mTvclipsLogTips.setVisibility(View.VISIBLE);
							mTvclipsLogTips.setText(getResources().getString(R.string.function_43));
						}
					} else {
						Toast.makeText(CommonClipsLogsActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					}
					break;
				case GET_STREAMVIDEOLIST_ERROR:
					// Closes the video progress dialog, then shows the message from
					// getVideoFormatMsg.
					if(requestVideoStreamListTask != null) {
						requestVideoStreamListTask.onCancelled();
					}
					Toast.makeText(CommonClipsLogsActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case REFRESH_FOOTVIEW_DONE_MSG:
					refreshView.onFooterRefreshComplete();
					break;
				case REFRESH_HEADVIEW_DONE_MSG:
					refreshView.onHeaderRefreshComplete();
					break;
				}
			}
		};
		EventBus.getDefault().register(this);
	}
	
	/**
	 * Runs on the AsyncTask's background thread. It fills the InputDataSaver from DataInitManager
	 * with the door account, a six-month time window, page 1 and pageSize, then sends the request;
	 * later page requests reuse the account and start time set here. The result only says whether
	 * the request was sent: the answer arrives later through onStreamGetEventListResult.
	 */
	private int requestStreamListData() {
		InputDataSaver data = DataInitManager.getmInputData();
		if (!TextUtils.isEmpty(data.getC2CToken())) {
			String curTime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
			int year = Integer.parseInt(curTime.split("-")[0]);
			int month = Integer.parseInt(curTime.split("-")[1]);
			int tmpMonth = 0;
			// Goes back six months and wraps across the year. Month 3 gives month 9 of the
			// previous year, and month 8 gives month 2 of the same year. Day, hour, minute and
			// second are copied from the current time.
			if (month < 6) {
				tmpMonth = 6 + month;
				year -= 1;
			} else {
				tmpMonth = month - 6;
			}
			
			String preTime = "";
			if (tmpMonth < 10) {
				preTime = year + "-0" + tmpMonth + "-" + curTime.split("-")[2]
						+ "-" + curTime.split("-")[3]+"-"+curTime.split("-")[4]+"-"+curTime.split("-")[5];
			} else {
				preTime = year + "-" + tmpMonth + "-" + curTime.split("-")[2]
						+ "-" + curTime.split("-")[3]+"-"+curTime.split("-")[4]+"-"+curTime.split("-")[5];
			}
			
			data.setCamDomain(BuildConfig.USER_DOMAIN);
			// Without an "@" in the id, the whole id is used as the account.
			data.setCamAccount(odpId.split("@")[0]);
			data.setStartTime(calculateTime(preTime));
			data.setEndTime(calculateTime(curTime));
			data.setLimit(pageSize);
			data.setPage(1);
			mStreamGetEventList = new StreamGetEventList(this);
			mStreamGetEventList.doExcute(data);
		} else {
			Log.d(TAG, "C2CToken is null...");
			// The toast is posted to the UI thread because this method runs off it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(CommonClipsLogsActivity.this, 
						getResources().getString(R.string.c2c_token_failed_tips), Toast.LENGTH_SHORT).show();
				}
			});
			return REQUEST_FAILED_STATUS;
		}
		return REQUEST_SUCCESS_STATUS;
	}
	
	private int requestStreamVideoListData() {
		// The tag is the list position that onItemClick stored in the dialog, and it indexes mList
		// directly. An empty session id fails before any request is made, and onPostExecute then
		// shows the no-video toast.
		int index = tipsDialog.getTag();
		String session_id = mList.get(index).getSession_id();
		Log.d(TAG, "show video,index: " + tipsDialog.getTag() +
				" session id: " + session_id);
		if ("".equals(session_id)) {
			return REQUEST_FAILED_STATUS;
		}
		mStreamGetEventVideoList = new StreamGetEventVideoList(this);
		InputDataSaver data = DataInitManager.getmInputData();
		data.setSessionId(session_id);
		data.setCamAccount(mList.get(index).getCam_account());
		data.setCamDomain(mList.get(index).getCam_domain());
		data.setEventTime(mList.get(index).getEvent_time());
		mStreamGetEventVideoList.doExcute(data);
		
		return REQUEST_SUCCESS_STATUS;
	}
	
	/**
	 * Called on the UI thread by the pull gestures. Only the end time (now), page and limit
	 * change, so the account, domain and start time set by requestStreamListData stay in force.
	 * The answer goes through the same onStreamGetEventListResult path as the first page.
	 */
	private void getPageStreamListFromServer(int page, int limit) {
		String curTime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
		InputDataSaver data = DataInitManager.getmInputData();
		data.setEndTime(calculateTime(curTime));
		data.setPage(page);
		data.setLimit(limit);
		mStreamGetEventList = new StreamGetEventList(this);
		mStreamGetEventList.doExcute(data);
	}
	
	/**
	 * Expects six dash-separated numbers, year first. The month is reduced by one because Calendar
	 * months start at 0. The result is seconds since the epoch, reckoned in the device's default
	 * time zone. The millisecond field keeps the current value, and the division by 1000 drops it.
	 */
	private long calculateTime(String time) {
		Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
		int year = Integer.parseInt(time.split("-")[0]);
		int month = Integer.parseInt(time.split("-")[1]);
		int day = Integer.parseInt(time.split("-")[2]);
		int hour = Integer.parseInt(time.split("-")[3]);
		int minute = Integer.parseInt(time.split("-")[4]);
		int second = Integer.parseInt(time.split("-")[5]);
		calendar.set(Calendar.YEAR,year);
		calendar.set(Calendar.MONTH,month - 1);
		calendar.set(Calendar.DAY_OF_MONTH,day);
		calendar.set(Calendar.HOUR_OF_DAY,hour);
		calendar.set(Calendar.MINUTE,minute);
		calendar.set(Calendar.SECOND,second);
		return calendar.getTimeInMillis() / 1000;
	}
	
	/**
	 * Shown by POP_UP_SURE_LOG_OUT. "Yes" posts START_LOG_OUT, and "No" only closes the dialog.
	 */
	protected void popupTipDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.system_logout);
		builder.setMessage(R.string.sure_to_delete_logout);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mHandler.sendEmptyMessage(START_LOG_OUT);
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.create().show();
	}

	/**
	 * The answer comes on the presenter's worker thread, and may come before onCreate has made the
	 * views and the handler it uses: it is handled on the UI thread.
	 */
	@Override
	public void onStreamGetEventListResult(final StreamListInfo info) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showStreamList(info);
			}
		});
	}

	/**
	 * Runs on the UI thread. The active gesture's header or footer is closed first, through
	 * mHandler, before the answer is checked, so it closes on success and on failure alike.
	 */
	private void showStreamList(StreamListInfo info) {
		if(curOperator == UP_PULL_LOAD) {
			refreshFootViewComplete();
		} else if(curOperator == DOWN_PULL_REFRESH) {
			refreshHeadViewComplete();
		}
		if (info.getState() == 200) {
			if(total == -1) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(requestStreamListTask != null) {
							requestStreamListTask.onCancelled();
						}
						refreshView.setEnablePullTorefresh(true);
						refreshView.setEnablePullLoadMoreDataStatus(true);
					}
				});
				// Recorded only on the first successful answer. updateData compares mList.size()
				// with total and curPage with totalPage.
				total = info.getEventCount();
				totalPage = info.getPageCount();
				System.out.println("total: " + total + 
						" totalPage: " + totalPage +
						" curPage: " + curPage + 
						" pageSize: " + pageSize);
			}
			try {
				// A JSON error is only logged: the list stays as it is, and the refresh view has
				// already been closed above.
				List<CommonClipsLog> list = parseCommonData(info.getData());
				// A further page without entries of this log's type leaves the list as it is.
				if (list.size() == 0 && curOperator != UP_PULL_LOAD) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							rl_pull_refreshView.setVisibility(View.INVISIBLE);
							mTvclipsLogTips.setVisibility(View.VISIBLE);
							if (CALL_LOG_EVENT.equals(logType)) {
								mTvclipsLogTips.setText(getResources().getString(
								R.string.function_42));
							} else if (MOTION_LOG_EVENT.equals(logType)) {
								mTvclipsLogTips.setText(getResources().getString(
								R.string.function_43));
							}
						}
					});
				} else {
					updateData(list);
				}
			} catch (JSONException e) {
				Log.d(TAG, "JSON Exception: " + e.getMessage());
			}
		} else {
			Log.d(TAG, "Exception state: " + info.getState());
			int state = info.getState();
			// The state goes in arg1 so the handler can give 404 its own display rules.
			String msg = getListFormatMsg(state);
			Message message = Message.obtain();
			message.what = GET_STREAMLIST_ERROR;
			message.arg1 = state;
			message.obj = msg;
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * Maps a failed video answer state to a message; any other state, 200 included, gets
	 * event_fail_msg_5. The no-URL branch of onStreamGetEventVideoListResult passes state 200 and
	 * so shows that default.
	 */
	private String getVideoFormatMsg(int state) {
		String msg = "";
		switch(state) {
		case 403:
			msg = mContext.getString(R.string.event_fail_msg_1);
			break;
		case 404:
			msg = mContext.getString(R.string.event_fail_msg_7);
			break;
		case 405:
			msg = mContext.getString(R.string.event_fail_msg_3);
			break;
		case 406:
			msg = mContext.getString(R.string.event_fail_msg_4);
			break;
		default:
			msg = mContext.getString(R.string.event_fail_msg_5);
			break;
		}
		return msg;
	}
	
	private String getListFormatMsg(int state) {
		String msg = "";
		switch (state) {
		case 403:
			msg = mContext.getString(R.string.event_fail_msg_8);
			break;
		case 404:
			// For 404 the message depends on how the user relates to this door. The key tmpAcc
			// comes from Utils.getPreString applied to the door's account. It is looked up in the
			// shared list, and compared without case against the user's own admin list.
			Map<String, String> sharedDbcs = SystemConfigManager.getInstance().getmSharedDbcList();
			String tmpAcc = Utils.getPreString(doorInfo.getAccInfo().getOdpAcc());
			Log.d(TAG, "tmpAcc:"+tmpAcc);
			String camAdminAcc = sharedDbcs.get(tmpAcc);
			ArrayList<BindODP> ownDbcList = SystemConfigManager.getInstance().getmAdminDbcList();
			boolean isAdminAcc = false;
			for (BindODP adminDbc : ownDbcList) {
				if (adminDbc.getCamAcc().equalsIgnoreCase(tmpAcc)) {
					isAdminAcc = true;
					break;
				}
			}
			// Neither shared nor owned: if getEacLoginState() returns 1, event_fail_msg_9 is
			// returned and shown only as a toast. Otherwise, as in the shared or owned branch, the
			// log type's empty-list text is returned and replaces the list.
			if (null == camAdminAcc && !isAdminAcc) {
				if (SystemConfigManager.getInstance().getEacLoginState() == 1) {
					System.out.println("odpAcc: "+doorInfo.getAccInfo().getOdpAcc() + ",camAdminAcc is null...");
					msg = mContext.getString(R.string.event_fail_msg_9);
				} else {
					System.out.println("eac login failed,camAdminAcc is null...");
					if(CALL_LOG_EVENT.equals(logType)) {
						msg = mContext.getString(R.string.function_42);
					} else if(MOTION_LOG_EVENT.equals(logType)) {
						msg = mContext.getString(R.string.function_43);
					}
				}
			} else {
				System.out.println("camAdminAcc: " + camAdminAcc);
				if(CALL_LOG_EVENT.equals(logType)) {
					msg = mContext.getString(R.string.function_42);
				} else if(MOTION_LOG_EVENT.equals(logType)) {
					msg = mContext.getString(R.string.function_43);
				}
			}
			break;
		// States 405 and 406 share one message; any state not listed gets event_fail_msg_10.
		case 405:
			msg = mContext.getString(R.string.event_fail_msg_9);
			break;
		case 406:
			msg = mContext.getString(R.string.event_fail_msg_9);
			break;
		default:
			msg = mContext.getString(R.string.event_fail_msg_10);
			break;
		}
		return msg;
	}

	@Override
	public void onStreamGetEventVideoListResult(StreamListInfo info) {
		if (info.getState() == 200) {
			// parseVideoData returns an empty VideoInfo on any JSON error, so a bad answer leads
			// to the else branch below.
			String videoUrl = parseVideoData(info.getData()).getVideo_url();
			if (videoUrl != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Closes the "loading video" progress dialog on the UI thread.
						if(requestVideoStreamListTask != null) {
							requestVideoStreamListTask.onCancelled();
						}
					}
				});
				// The MIME type is looked up from the URL's file extension. An unknown extension
				// gives a null type, and the intent then carries only the URL.
				MimeTypeMap map = MimeTypeMap.getSingleton();
				String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.parse(videoUrl).toString());
				String type = map.getMimeTypeFromExtension(ext);

				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri data = Uri.parse(videoUrl);
					intent.setDataAndType(data, type);
					Log.d(TAG, Uri.parse(videoUrl).toString());
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					// When no installed app can play the video, the error is only logged.
					Log.d(TAG, "Play Video Error Message: " + ex.getMessage());
				}
			} else {
				// A list that could not be read leaves no URL: a failed request too.
				mHandler.sendMessage(Message.obtain(mHandler, GET_STREAMVIDEOLIST_ERROR,
						getVideoFormatMsg(info.getState())));
			}
		} else {
			Log.d(TAG, "state: " + info.getState());
			int state = info.getState();
			String msg = getVideoFormatMsg(state);
			Message message = Message.obtain();
			message.what = GET_STREAMVIDEOLIST_ERROR;
			message.obj = msg;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * 获取数据后更新Adapter
	 */
	protected void updateData(final List<CommonClipsLog> dataList) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A pull-down asks for page 1 with a limit covering every loaded page, so its
				// answer replaces mList entirely. curPage only moves from 0 to 1 here.
				if(curOperator == DOWN_PULL_REFRESH) { //下啦刷新操作
					if(mList.size() > 0) {
						mList.clear();
					}
					mList.addAll(dataList);
					if (curPage == 0 && null != dataList) {
						curPage++;
					}
				} else { //上拉加载操作
					if(curPage == 0 && mList.size() > 0) {
						mList.clear();
					}
					if(mList.size() < total) {
						mList.addAll(dataList);
						curPage++;
					} 
					if(curPage == totalPage){
						refreshView.setEnablePullLoadMoreDataStatus(false);
					}
				}
				// mList is the same object MyAdapter holds, so the list must be changed in place
				// and not replaced for this notification to show the change.
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/***
	 * update the head view status
	 */
	private void refreshHeadViewComplete() {
		// Sent through mHandler, so the header closes after the current answer has been handled.
		Message message = Message.obtain();
		message.what = REFRESH_HEADVIEW_DONE_MSG;
		mHandler.sendMessage(message);
	}
	/***
	 * update the foot view status
	 */
	private void refreshFootViewComplete() {
		Message message = Message.obtain();
		message.what = REFRESH_FOOTVIEW_DONE_MSG;
		mHandler.sendMessage(message);
	}

	/*
	 * Parses the "list" array of events, keeping only the events that match the current log type.
	 */
	private List<CommonClipsLog> parseCommonData(String data) throws JSONException {
		// Only a missing "list" array, or a missing "message" on an answered call, throws out of
		// this method, and showStreamList then drops the whole page. Any other missing key leaves
		// its default: -1 for event and video_status, 0 for event_time, "" for text.
		JSONObject jsonObj = new JSONObject(data);
		JSONArray jsonArray = jsonObj.getJSONArray("list");
		List<CommonClipsLog> list = new ArrayList<CommonClipsLog>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.getJSONObject(i);
			int event = -1;
			long event_time = 0;
			String cam_account = "";
			String cam_domain = "";
			String cam_name = "";
			int video_status = -1;
			try {
				event = item.getInt("event");
			} catch(JSONException e) {
				
			}
			try {
				event_time = item.getLong("event_time");
			} catch(JSONException e) {
				
			}
			try {
				cam_account = item.getString("cam_account");
			} catch(JSONException e) {
				
			}
			try {
				cam_domain = item.getString("cam_domain");
			} catch(JSONException e) {
				
			}
			try {
				cam_name = item.getString("cam_name");
				// The door's own name replaces the answer's camera name, but only when the answer
				// has a cam_name key at all.
				if(doorInfo != null) {
					cam_name = doorInfo.getOdpName();
				}
			} catch(JSONException e) {
				
			}
			
			try {
				video_status = item.getInt("video_status");
			} catch(Exception e) {
				Log.d(TAG, "Exception,No video status...");
			}
			String session_id = "";
			String thumb_url = "";
			try {
				session_id = item.getString("session_id");	
			} catch (JSONException e) {
				Log.d(TAG, "Exception,No session id...");
			}
			try {
				thumb_url = item.getString("thumb_url");
				// Backslashes are removed and the text between the first two double quotes is
				// kept: [\"abc\"] becomes ["abc"], then abc. Without two quotes the stripped text
				// stays.
				thumb_url = thumb_url.replace("\\", "").trim();
				int start_index = thumb_url.indexOf("\"");
				int end_index = thumb_url.indexOf("\"",start_index+1);
				thumb_url = thumb_url.substring(start_index+1, end_index);
				System.out.println("===============> thumb_url: " + thumb_url);
			} catch (Exception e) {
				Log.d(TAG, "Exception,No thumb url...");
			}
			
			Log.e(TAG, "session id:" + session_id + " event:" + event + " video_status:" + video_status);
			
			CommonClipsLog log = new CommonClipsLog();
			
			if(CALL_LOG_EVENT.equals(logType)) {
				if(event == CVR_DP_EVT_MISSED_CALL
						|| event == CVR_DP_EVT_ANSWERED
						|| event == CVR_DP_EVT_MISSED_CALL_NO_VIDEO
						|| event == CVR_DP_EVT_ANSWERED_NO_VIDEO) {
					// Answered calls show their message with the last "$" changed to "@", so
					// "a$b$c" becomes "a$b@c". Without a "$", lastIndexOf gives -1, setCharAt
					// throws, and the message is kept unchanged.
					if (event == CVR_DP_EVT_ANSWERED || event == CVR_DP_EVT_ANSWERED_NO_VIDEO) {
						String message = item.getString("message");
						StringBuffer sb = new StringBuffer(message);
						try{
							sb.setCharAt(message.lastIndexOf("$"), '@');
						} catch (Exception e) {
							e.printStackTrace();
							Log.d(TAG, "error message:" + message);
						}
						log.setMessage(sb.toString());
					}
					log.setSession_id(session_id);
					log.setEvent(event);
					log.setEvent_time(event_time);
					log.setCam_account(cam_account);
					log.setCam_domain(cam_domain);
					log.setThumb_url(thumb_url);
					log.setCam_name(cam_name);
					log.setVideo_status(video_status);
					// An entry with video is kept only when video_status is 2; NO_VIDEO entries
					// are kept whatever their status.
					if(event == CVR_DP_EVT_MISSED_CALL_NO_VIDEO
							|| event == CVR_DP_EVT_ANSWERED_NO_VIDEO) {
						list.add(log);
					} else if(video_status == 2){
						list.add(log);
					}
				}
			} else if(MOTION_LOG_EVENT.equals(logType)) {
				// Motion and PIR alarms follow the same rule as calls, but carry no message.
				if(event == CVR_DP_EVT_MOTION_ALARM
						|| event == CVR_DP_EVT_PIR_ALARM
						|| event == CVR_DP_EVT_MOTION_ALARM_NO_VIDEO
						|| event == CVR_DP_EVT_PIR_ALARM_NO_VIDEO) {
					log.setSession_id(session_id);
					log.setEvent(event);
					log.setEvent_time(event_time);
					log.setCam_account(cam_account);
					log.setCam_domain(cam_domain);
					log.setThumb_url(thumb_url);
					log.setCam_name(cam_name);
					log.setVideo_status(video_status);
					if(event == CVR_DP_EVT_MOTION_ALARM_NO_VIDEO
							|| event == CVR_DP_EVT_PIR_ALARM_NO_VIDEO) {
						list.add(log);
					} else if(video_status == 2){
						list.add(log);
					}
				}
			}
		}
		
		return list;
	}

	/*
	 * Reads the first entry of the "list" array into a VideoInfo.
	 */
	private VideoInfo parseVideoData(String data) {
		VideoInfo info = new VideoInfo();
		try {
			// Any JSON error, including an empty "list" array, leaves the fields from the failing
			// key onward unset, and the VideoInfo is returned anyway.
			JSONObject jsonObj = new JSONObject(data);
			JSONArray jsonArray = jsonObj.getJSONArray("list");
			JSONObject item = jsonArray.getJSONObject(0);

			String video_url = item.getString("video_url");
			String video_time = item.getString("video_time");
			String runtime = item.getString("runtime");
			String event = item.getString("event");

			System.out.println("===============> video_url: " + video_url);
			info.setVideo_url(video_url);
			info.setVideo_time(video_time);
			info.setRuntime(runtime);
			info.setEvent(event);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Fills the right-hand drawer with six fixed entries. Clicks are handled per row view by
	 * position, so the user header that setUpDrawer adds to the ListView does not shift the
	 * positions. When the update flag is set, the "about devices" entry becomes TYPE_ICON and gets
	 * a red marker.
	 */
	private static class MenuItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private final int mIconSize;
		private List<LvMenuItem> mItems;

		@SuppressLint("ResourceAsColor")
		public MenuItemAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;

			// Icons are drawn 65 by 65 pixels, shifted 20 pixels right through setBounds in
			// getView.
			mIconSize = 65;

			// create the data source
			LvMenuItem about_devices = new LvMenuItem(
					R.drawable.menu_about_device,
					AppApplication.getInstance().getString(R.string.about_devices));
			if (ODPManager.getmInstance().getUpdateFlag()) {
				about_devices.setType(LvMenuItem.TYPE_ICON);
			}
			mItems = new ArrayList<LvMenuItem>(Arrays.asList(

					new LvMenuItem(R.drawable.menu_system_settings,
							AppApplication.getInstance().getString(R.string.system_settings)),
							new LvMenuItem(R.drawable.menu_account_management,
							AppApplication.getInstance().getString(R.string.account_management)), 
							about_devices, 
							new LvMenuItem(R.drawable.where_to_buy,
							AppApplication.getInstance().getString(R.string.nortek_where_to_buy)),
							new LvMenuItem(R.drawable.feedback,
							AppApplication.getInstance().getString(R.string.nortek_feedback)), 
					new LvMenuItem(R.drawable.menu_system_logout,
							AppApplication.getInstance().getString(R.string.system_logout))
							
			));
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int i) {
			return mItems.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public int getItemViewType(int i) {
			return mItems.get(i).getType();
		}

		@Override
		public int getViewTypeCount() {
			// Must stay above the largest type returned by getItemViewType; the four TYPE_
			// constants run from 0 to 3.
			return 4;
		}

		@Override
		public View getView(final int itemIndex, View view, ViewGroup parent) {
			
			LvMenuItem item = mItems.get(itemIndex);

			switch (item.getType()) {
			case LvMenuItem.TYPE_NORMAL:
				if (view == null) {
					view = mInflater.inflate(R.layout.design_drawer_item, parent,
							false);
				}
				TextView itemText = ((TextView) view);
				itemText.setText(item.name);

				Drawable target = mContext.getResources().getDrawable(item.icon);

				// Set the icon color...
				setIconColor(target);

				if (null != target) {
					target.setBounds(20, 0, mIconSize + 20, mIconSize);

					TextViewCompat.setCompoundDrawablesRelative(itemText, target, null,
							null, null);
				}

				break;

			case LvMenuItem.TYPE_NO_ICON:
				if (view == null) {
					view = mInflater.inflate(R.layout.design_drawer_item_subheader,
							parent, false);
				}

				((TextView) view).setText(item.name);
				break;

			case LvMenuItem.TYPE_SEPARATOR:
				if (view == null) {
					view = mInflater.inflate(R.layout.design_drawer_item_separator,
							parent, false);
				}
				// fall through
			case LvMenuItem.TYPE_ICON:
				if (view == null) {
					view = mInflater.inflate(R.layout.design_drawer_item, parent,
							false);
				}
				itemText = ((TextView) view);
				itemText.setText(item.name);

				target = mContext.getResources().getDrawable(item.icon);
				Drawable red_point = mContext.getResources().getDrawable(
						R.drawable.menu_about_device_red);
				if (null != target) {
					target.setBounds(20, 0, mIconSize + 20, mIconSize);
					// The red marker goes in the end slot with a left offset of -100, so it is
					// drawn 100 pixels before that slot.
					red_point.setBounds(-100, 0, mIconSize - 100, mIconSize);
					TextViewCompat.setCompoundDrawablesRelative(itemText, target, null,
							red_point, null);
				}
				break;
			}

			// set the listener
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cases follow the order of mItems in the constructor, so adding or
					// reordering entries means changing these cases too. Case 5 only asks mHandler
					// for the confirmation dialog.
					switch (itemIndex) {
					case 0:
						mContext.startActivity(new Intent(mContext, UserSystemSettings.class));
						break;
					case 1:
						mContext.startActivity(new Intent(mContext, UserAccountManager.class));
						break;
					case 2:
						mContext.startActivity(new Intent(mContext, UserAboutDevice.class));
						break;
					case 3:
						Uri uri = Uri.parse(BuildConfig.nortekUri );
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						mContext.startActivity(it); 
						break;
					case 4:
						//feed back
						LogUtils.SendLogFileToEmail(mContext);
						break;
					case 5:
						//sign out
						mHandler.sendEmptyMessage(POP_UP_SURE_LOG_OUT);
						break;
					default:
						break;
					}
				}
			});

			return view;
		}

		public void setIconColor(Drawable drawable) {
			int color = mContext.getResources().getColor(R.color.gray);
			drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		}
	}

	/**
	 * The constructor derives the type: icon 0 with an empty name gives a separator, icon 0 alone
	 * gives a sub-header, and anything else gives a normal entry. TYPE_ICON is only set through
	 * setType.
	 */
	private static class LvMenuItem {

		private static final int NO_ICON = 0;
		public static final int TYPE_NORMAL = 0;
		public static final int TYPE_NO_ICON = 1;
		public static final int TYPE_SEPARATOR = 2;
		public static final int TYPE_ICON = 3;
		int icon;
		String name;
		

		int type;

		public LvMenuItem(int icon, String name) {

			this.icon = icon;
			this.name = name;


			if (icon == NO_ICON && TextUtils.isEmpty(name)) {
				type = TYPE_SEPARATOR;
			} else if (icon == NO_ICON) {
				type = TYPE_NO_ICON;
			} else {
				type = TYPE_NORMAL;
			}

			if (type != TYPE_SEPARATOR) {
				// Every entry except a separator needs a name, otherwise the constructor throws
				// IllegalArgumentException.
				if (TextUtils.isEmpty(name)) {
					throw new IllegalArgumentException(
							"you need set a name for a non-SEPARATOR item");
				}
			}

			LogUtils.LOGD(this,  "" + type);
		}

		public LvMenuItem(String name) {
			this(NO_ICON, name);
		}

		public LvMenuItem() {
			// Icon 0 with a null name gives a separator.
			this(null);
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new adapter is built on each resume, so the red marker on "about devices" follows the
		// current update flag.
		mLvRightMenu.setAdapter(new MenuItemAdapter(this));
		mHandler.sendEmptyMessage(UPDATE_FIRMWARE_STATUS);
	}

	@Override
	protected void onDestroy() {
		// Detaches from both request objects and resets the static curOperator for the next
		// instance. It also undoes the EventBus and logout registrations made in onCreate.
		super.onDestroy();
		if(mStreamGetEventList != null) {
			mStreamGetEventList.removeObserver();
		}
		if (mStreamGetEventVideoList != null) {
			mStreamGetEventVideoList.removeObserber();
		}
		if(mList.size() > 0) {
			mList.clear();
			mList = null;
		}
		curOperator = DEFAULT_OPERATOR;
		EventBus.getDefault().unregister(this);
		SystemConfigManager.getInstance().removeC2CLogoutResult(logoutResultListen);
	}
	
	/**
	 * The header is added before onResume sets the adapter. It is looked up through mLvRightMenu
	 * because it is now one of its child views.
	 */
	private void setUpDrawer() {

		LayoutInflater inflater = LayoutInflater.from(this);

		mLvRightMenu.addHeaderView(inflater.inflate(R.layout.header_just_username,
				mLvRightMenu, false));

		TextView userNameView = (TextView) mLvRightMenu.findViewById(R.id.id_username);
		TextView showNameView = (TextView) mLvRightMenu.findViewById(R.id.id_showname);
		if (null != userNameView) {
			userNameView.setText(LocalUserInfo.getInstance().getC2cAccount());
		}
		
		if (null != showNameView) {
			showNameView.setText(LocalUserInfo.getInstance().getLocalName());
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list view has no header, so position indexes mList directly. With no cloud recording
		// (0) the thumbnail opens at once; with cloud recording (1) the dialog offers picture or
		// video; other values do nothing.
		int is_cloud = doorInfo.getIsCloudRecording(); 
		if (is_cloud == 0) {
			String thumb_url = mList.get(position).getThumb_url();
			Intent intent = new Intent(this, PreviewPicActivity.class);
			intent.putExtra("thumbUrl", thumb_url);
			startActivity(intent);
		} else if (is_cloud == 1){
			int event = mList.get(position).getEvent();
			if (event == CVR_DP_EVT_MISSED_CALL_NO_VIDEO
					|| event == CVR_DP_EVT_ANSWERED_NO_VIDEO
					|| event == CVR_DP_EVT_MOTION_ALARM_NO_VIDEO
					|| event == CVR_DP_EVT_PIR_ALARM_NO_VIDEO) {
				tipsDialog.setDisableVideoItem(false);
			} else {
				tipsDialog.setDisableVideoItem(true);
			}
			// The tag carries the position to onClick and to requestStreamVideoListData, which
			// runs on a background thread.
			tipsDialog.setTag(position);
			tipsDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Called by ChooseTipsDialog. An empty thumbnail URL shows a toast instead of the preview.
		// The dialog closes either way, and the video task closes it again in onPostExecute.
		if (v.getId() == R.id.tv_pic_tips) {
			int index = tipsDialog.getTag();
			Log.d(TAG, "show picture,index: " + index);
			
			String thumb_url = mList.get(index).getThumb_url();
			if (!"".equals(thumb_url)) {
				Intent intent = new Intent(this, PreviewPicActivity.class);
				intent.putExtra("thumbUrl", thumb_url);
				startActivity(intent);
			} else {
				Toast.makeText(this, getResources().getString(R.string.no_thumb_url_tips), Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.tv_video_tips) {
			requestVideoStreamListTask = new StartGetStreamVideoListTask(this);
			requestVideoStreamListTask.execute();
		}
		tipsDialog.dismiss();
	}
	
	/**
	 * Holds the same list object as the activity, so updateData's in-place changes show after
	 * notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter{

		private List<CommonClipsLog> mList;
		
		public MyAdapter(List<CommonClipsLog> list){
			mList = list;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup viewGroup) {
			ViewHolder holder;
			if (converView == null){
				holder = new ViewHolder();
				converView = LayoutInflater.from(CommonClipsLogsActivity.this).inflate(R.layout.common_clips_logs_item, null);
				holder.thumbImage = (ImageView) converView.findViewById(R.id.iv_thumb);
				holder.flagImage = (ImageView) converView.findViewById(R.id.iv_flag);
				holder.tv_event_time = (TextView) converView.findViewById(R.id.tv_event_time);
				holder.tv_door_name = (TextView) converView.findViewById(R.id.tv_cam_name);
				converView.setTag(holder);
			} else {
				holder = (ViewHolder) converView.getTag();
			}
			// The background is set on every bind because a reused row keeps the color of its last
			// position.
			if (position % 2 == 0) {
				converView.setBackgroundColor(Color.parseColor("#4EB3BF"));
			} else {
				converView.setBackgroundColor(getResources().getColor(R.color.bg_color));
			}
			
			CommonClipsLog log = (CommonClipsLog) getItem(position);
			if ("".equals(log.getThumb_url())) {
				holder.thumbImage.setImageResource(R.drawable.default_ic);
			} else {
				ImageLoaderCache.getInstance().loader(log.getThumb_url(), holder.thumbImage, R.drawable.default_ic);
			}
			// parseCommonData keeps only the eight event codes, so one of these branches sets the
			// flag and text of every row.
			if (log.getEvent() == CVR_DP_EVT_ANSWERED || log.getEvent() == CVR_DP_EVT_ANSWERED_NO_VIDEO) {
				holder.flagImage.setImageResource(R.drawable.all_account_status_online);
				holder.tv_door_name.setText(log.getMessage());
			} else if (log.getEvent() == CVR_DP_EVT_MISSED_CALL
					|| log.getEvent() == CVR_DP_EVT_MISSED_CALL_NO_VIDEO) {
				holder.flagImage.setImageResource(R.drawable.all_account_status_offline);
				holder.tv_door_name.setText(getResources().getString(R.string.no_answer_call_text));
			}else if (log.getEvent() == CVR_DP_EVT_MOTION_ALARM
					|| log.getEvent() == CVR_DP_EVT_MOTION_ALARM_NO_VIDEO) {
				holder.flagImage.setImageResource(R.drawable.motion_flag);
				holder.tv_door_name.setText(log.getCam_name());
			} else if (log.getEvent() == CVR_DP_EVT_PIR_ALARM
					|| log.getEvent() == CVR_DP_EVT_PIR_ALARM_NO_VIDEO) {
				holder.flagImage.setImageResource(R.drawable.pir_flag);
				holder.tv_door_name.setText(log.getCam_name());
			}
			// event_time is in seconds; appending "000" turns it into milliseconds, so 12 becomes
			// 12000.
			long time = Long.parseLong(String.valueOf(log.getEvent_time())+"000");
			holder.tv_event_time.setText(formatEventTime(time));
			
			return converView;
		}
		
	}
	
	static class ViewHolder {
		private ImageView thumbImage;
		private ImageView flagImage;
		private TextView tv_event_time;
		private TextView tv_door_name;
	}
	
	/**
	 * 12-hour English format with AM/PM, in the device's default time zone.
	 */
	private String formatEventTime(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", 
				Locale.ENGLISH);
		Date curDate = new Date(time);
		return formatter.format(curDate);
	}

	/**
	 * Receives every object posted on the default EventBus and acts only on firmware update
	 * events. Going through mHandler moves the badge change onto the UI thread.
	 */
	public void onEvent(Object event) {
		if(event instanceof TcSendEvent.UpdateFirmwareEvent) {
			mHandler.sendEmptyMessage(UPDATE_FIRMWARE_STATUS);
		}
	}
	
	/**
	 * 开始下载任务  
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Asks for page 1 with a limit covering every loaded page: curPage 0 gives 100 and curPage
		// 3 gives 300. updateData then replaces mList with the answer.
		curOperator = DOWN_PULL_REFRESH;
		if(curPage == 0) {
			getPageStreamListFromServer(1, (curPage + 1) * pageSize);
		} else {
			getPageStreamListFromServer(1, curPage * pageSize);
		}
	}

	/**
	 * 开始下载任务  
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Set before the request so showStreamList and updateData handle the answer as an append
		// and close the footer.
		curOperator = UP_PULL_LOAD;
		if(totalPage == -1) {
			System.out.println("onFooterRefresh,Not initial,mList is null...");
		}
		// Asks for the page after curPage. Once curPage equals totalPage nothing is requested.
		if(curPage >= 0 && curPage != totalPage) {
			System.out.println("onFooterRefresh getPageStreamListFromServer...");
			getPageStreamListFromServer(curPage + 1, pageSize);
		} else if(curPage == totalPage) {
			System.out.println("onFooterRefresh has load all...");
		}
	}
	
	/**
	 * The progress dialog is shown on the UI thread and the request is sent from the background
	 * thread. onPostExecute only handles a request that could not be sent. Otherwise the dialog
	 * stays up until showStreamList's first answer or GET_STREAMLIST_ERROR calls onCancelled
	 * directly.
	 */
	class StartGetStreamListTask extends AsyncTask<Void, Void, Integer> implements DialogInterface.OnCancelListener{
		private ProgressDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = new ProgressDialog(CommonClipsLogsActivity.this);
			mProgress.setTitle(null);
			mProgress.setMessage(getString(R.string.ntut_tip_11));
			mProgress.setOnCancelListener(this);
			mProgress.setCancelable(true);
			mProgress.setCanceledOnTouchOutside(false);
			mProgress.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return requestStreamListData();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(result == REQUEST_FAILED_STATUS) {
				onCancelled();
			}
		}

		@Override
		protected void onCancelled() {
			mProgress.dismiss();
			// Cleared so the answer and error paths find no task left to close.
			requestStreamListTask = null;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Backing out of the dialog cancels the task, and AsyncTask then calls onCancelled,
			// which closes the dialog.
			cancel(true);
		}
	}
	
	/**
	 * Like StartGetStreamListTask, but its progress dialog cannot be cancelled. The video answer
	 * or GET_STREAMVIDEOLIST_ERROR closes it through onCancelled.
	 */
	class StartGetStreamVideoListTask extends AsyncTask<Void, Void, Integer> implements DialogInterface.OnCancelListener{
		private Context mContext;
		private ProgressDialog mProgress;

		public StartGetStreamVideoListTask(Context context){
			mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			mProgress = new ProgressDialog(CommonClipsLogsActivity.this);
			mProgress.setTitle(null);
			mProgress.setMessage(getString(R.string.loading_video_tips));
			mProgress.setOnCancelListener(this);
			mProgress.setCancelable(false);
			mProgress.show();
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			return requestStreamVideoListData();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (tipsDialog != null) {
				tipsDialog.dismiss();
			}
			// A failed status here means the entry has no session id, so no request was sent.
			if(result == REQUEST_FAILED_STATUS) {
				onCancelled();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.no_video_tips), Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onCancelled() {
			mProgress.dismiss();
			requestVideoStreamListTask = null;
		}
		@Override
		public void onCancel(DialogInterface dialog) {
			cancel(true);
		}
	}
}
