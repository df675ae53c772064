/*
 * Shows a door device's cloud event log for the last 180 days in all, call and motion tabs, with
 * an optional one-day date filter, and lets the user view a thumbnail, play or download a clip, or
 * use a side menu. StartGetStreamListTask waits for login, pages come back through
 * onStreamGetEventListResult, parseCommonData appends each page to the per-tab caches in
 * jsonCache, and showStreamList rebuilds mList, the list the adapter draws. The static curOperator
 * tells showStreamList whether an answer is the first load, a refresh restarting at page 1, or
 * page curPage + 1. Errors, usage counts, firmware flags and logout travel through the static
 * mHandler.
 */
package com.bribevel.doorbell.ui.v7;

import android.annotation.SuppressLint;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.TextViewCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.door.BuildConfig;
import com.obbefen.door.cloud.DataInitManager;
import com.obbefen.door.cloud.InputDataSaver;
import com.obbefen.door.cloud.StreamGetEventList;
import com.obbefen.door.cloud.StreamGetEventVideoList;
import com.obbefen.door.cloud.StreamListGetUsageInfo;
import com.obbefen.door.data.LocalUserInfo;
import com.obbefen.door.norvevia.StreamListInfo;
import com.obbefen.door.norvevia.UsageInfo;
import com.obbefen.door.model.BindODP;
import com.obbefen.door.model.CommonClipsLog;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;
import com.obbefen.door.model.SystemConfigManager;
import com.obbefen.door.model.TcSendEvent;
import com.obbefen.door.model.VideoInfo;
import com.obbefen.door.ui.ObbefenDrawerLayout;
import com.bribevel.doorbell.AppApplication;
import com.bribevel.doorbell.AppUtils;
import com.bribevel.doorbell.R;
import com.bribevel.doorbell.utils.ChooseTipsDialog;
import com.bribevel.doorbell.utils.DateTimePickDialogUtil;
import com.bribevel.doorbell.utils.DateTimePickDialogUtil.DatePickerDialogListener;
import com.bribevel.doorbell.utils.ImageLoaderCache;
import com.bribevel.doorbell.utils.LogUtils;
import com.bribevel.doorbell.utils.Utils;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the listener for the tips dialog, the three server result callbacks and
 * both pull directions, so each arrives as a method here. The SimpleDateFormat lint check is
 * silenced for the whole class; the date patterns built in onCreate, requestStreamListData and the
 * two refresh handlers use the default locale.
 */
@SuppressLint("SimpleDateFormat")
public class EventLogActivity extends Activity implements
        AdapterView.OnItemClickListener,
        ChooseTipsDialog.TipsDialogListener,
        StreamGetEventList.StreamGetEventListResult,
        StreamGetEventVideoList.StreamGetEventVideoListResult,
        StreamListGetUsageInfo.StreamListGetUsageInfoResult,
        PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    private static final String TAG = "EventLogActivity";

    /**
     * logType holds one of these three strings, and Integer.parseInt turns them into 0, 1 and 2,
     * the same numbers as the FILTER_ constants; that is how updateFilterLogUI gets
     * Integer.parseInt(logType). logType is only ever assigned these constants, so the ==
     * comparisons in the date handlers match them by reference.
     */
    private static final String CALL_LOG_EVENT = "1";
    private static final String MOTION_LOG_EVENT = "2";
    private static final String ALL_LOG_EVENT = "0";
    /**
     * Return codes of requestStreamListData and requestStreamVideoListData; the tasks'
     * onPostExecute treats REQUEST_FAILED_STATUS as the signal to end the progress dialog.
     */
    private static final int REQUEST_SUCCESS_STATUS = 1;
    private static final int REQUEST_FAILED_STATUS = 0;
    private static final int FILTER_ALL_LOG_EVENT = 0;
    private static final int FILTER_CALL_LOG_EVENT = 1;
    private static final int FILTER_MOTION_LOG_EVENT = 2;
    /**
     * Entries asked for in every list request; pageCount from the answer bounds how far
     * onFooterRefresh pages.
     */
    private static final int pageSize = 100;
    /**
     * Static, so it outlives the activity instance; onCreate and onDestroy reset it to
     * DEFAULT_OPERATOR. showStreamList and refreshUIAdapter branch on it to decide whether an
     * answer replaces mList, rebuilds it from the cache or is appended, and which spinner to end.
     */
    private static int curOperator;
    private static final int DEFAULT_OPERATOR = 0;
    private static final int UP_PULL_LOAD = 1;
    private static final int DOWN_PULL_REFRESH = 2;
    /**
     * Message codes for mHandler; its handleMessage switch is the only place that reads them.
     */
    private static final int GET_STREAMLIST_ERROR = 2001;
    private static final int GET_STREAMVIDEOLIST_ERROR = 2002;
    private static final int UPDATE_FIRMWARE_STATUS = 2000;
    private static final int GET_USAGEINFO_SUCCEED = 2003;
    private static final int GET_USAGEINFO_FAILED = 2004;
    private static final int NO_MORE_LOG = 2005;
    /**
     * Logout runs in this order: POP_UP_SURE_LOG_OUT opens the confirmation, its yes button posts
     * START_LOG_OUT, which arms LOG_OUT_TIME_OUT, and the logout listener removes that timeout and
     * posts LOG_OUT_DONE or LOG_OUT_ERROR.
     */
    private static final int START_LOG_OUT = 1000;
    private static final int LOG_OUT_DONE = 1001;
    private static final int LOG_OUT_ERROR = 1002;
    private static final int POP_UP_SURE_LOG_OUT = 1003;
    private static final int LOG_OUT_TIME_OUT = 1004;
    /**
     * Number of one-second sleeps the list and usage tasks spend waiting for a token and login
     * state, so each waits about 15 seconds at most before going on.
     */
    private static final int MAX_WAIT_TIMES = 15;
    /**
     * Event codes from the server. The call group is 5, 6, 10 and 11 and the motion group 2, 4, 12
     * and 13; parseCommonData sorts entries by these groups, and getView and onItemClick choose
     * icons and dialog options from them. An entry with any other code is parsed but never kept.
     */
    private static final int CVR_DP_EVT_MISSED_CALL = 6;
    private static final int CVR_DP_EVT_ANSWERED = 5;
    private static final int CVR_DP_EVT_MOTION_ALARM = 2;
    private static final int CVR_DP_EVT_PIR_ALARM = 4;
    private static final int CVR_DP_EVT_MISSED_CALL_NO_VIDEO = 10;
    private static final int CVR_DP_EVT_ANSWERED_NO_VIDEO = 11;
    private static final int CVR_DP_EVT_MOTION_ALARM_NO_VIDEO = 12;
    private static final int CVR_DP_EVT_PIR_ALARM_NO_VIDEO = 13;
    /**
     * Values for curClickEvent and for the type of StartGetStreamVideoListTask; getVideoFormatMsg
     * and onStreamGetEventVideoListResult compare curClickEvent against them to choose between
     * play and download.
     */
    private static int PlayVideoEvent = 1;
    private static int DownloadVideoEvent = 2;
    /**
     * Right-hand drawer; the menu button checks it for null before toggling.
     */
    private ObbefenDrawerLayout mDrawerLayout = null;
    /**
     * Task handles. The list and usage tasks' wait loops test their own field on each pass and
     * stop waiting once it is null.
     */
    private StartGetStreamListTask requestStreamListTask;
    private StartGetStreamVideoListTask requestVideoStreamListTask;
    private StartGetUsageInfoTask usageInfoTask;
    private TextView txtTitle,
            tv_all_log,
            tv_call_logs,
            tv_motion_logs,
            tv_remain_times_download,
            tv_log_date,
            mTvclipsLogTips;
    /**
     * When checked, the list shown for any tab is narrowed to the one day written in tv_log_date.
     */
    private CheckBox check_box_date;
    private ListView mLvRightMenu,
            listView;
    private PullToRefreshView refreshView;
    // 全部/呼叫/运动记录首次加载没有记录时为true，用于显示无记录提示
    private boolean[] isShowClipsLogTips = {false, false, false};
    /**
     * Observers for the three server requests; each request makes a new one and replaces the
     * field, so onDestroy detaches only the most recent of each.
     */
    private StreamGetEventList mStreamGetEventList;
    private StreamGetEventVideoList mStreamGetEventVideoList;
    private StreamListGetUsageInfo mUsageInfo;
    private ChooseTipsDialog tipsDialog;
    private Context mContext;
    /**
     * Static so the static MenuItemAdapter and the logout listener can post to it. Each onCreate
     * replaces it with a handler bound to the thread running onCreate, and its cases touch views,
     * so messages must be posted after onCreate has set it.
     */
    private static Handler mHandler;
    /**
     * The current tab, one of the three *_LOG_EVENT strings, and the key into jsonCache.
     */
    private String logType;
    /**
     * Pages answered so far; a refresh answer resets it to 0 and showStreamList adds one per
     * answered page. Example: after the first page curPage is 1, so the next pull-up asks for page
     * 2.
     */
    private int curPage = 0;
    /**
     * Page count from the last successful list answer; 0 until then.
     */
    private int pageCount;
    /**
     * Logging counters: curItemNumber adds each page's entries for the current tab,
     * curTotalItemNumber each page's call plus motion entries.
     */
    private int curItemNumber = 0;
    private int curTotalItemNumber = 0;
    /**
     * MyAdapter is given this same mList object, so every change to mList is followed by
     * notifyDataSetChanged on the UI thread.
     */
    private MyAdapter mAdapter;
    private List<CommonClipsLog> mList;
    /**
     * Entries kept by parseCommonData, summed across pages; onHeaderRefresh resets it.
     */
    private int showItemCount = 0;
    /**
     * Maps each *_LOG_EVENT key to its accumulated list. The values are the very objects held in
     * totalCallLogList, totalMotionLogList and totalAllEventLogList, so a change through either
     * name shows in the other.
     */
    private Map<String, List<CommonClipsLog>> jsonCache;
    private List<CommonClipsLog> totalCallLogList;
    private List<CommonClipsLog> totalMotionLogList;
    private List<CommonClipsLog> totalAllEventLogList;
    /**
     * Date-filtered views of the three caches, created on first use and cleared and refilled on
     * every filter pass.
     */
    private List<CommonClipsLog> filterAllEventLogList;
    private List<CommonClipsLog> filterCallLogList;
    private List<CommonClipsLog> filterMotionLogList;
    /**
     * Picker for tv_log_date; its listener refilters all three caches for the chosen day.
     */
    private DateTimePickDialogUtil datePickDialog;
    /**
     * odpId comes from the intent's doorId extra and selects doorInfo once; parseCommonData,
     * getListFormatMsg, the download path, onItemClick and the usage task all read doorInfo.
     */
    private String odpId;
    private ODPInfo doorInfo;
    private int downloadRemainCount = 0; //剩余下载次数
    private int curClickEvent = 0; //0,初始值,1播放视频,2下载视频
    /**
     * Logout progress; the done, error and timeout cases dismiss it.
     */
    private ProgressDialog proDialog;

    /**
     * Kept in a field so onDestroy can pass the same object to removeC2CLogoutResult.
     */
    private SystemConfigManager.C2CLogoutResult logoutResultListen;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // The custom action bar view fills the bar and is centred; the title, back button, update
        // marker and menu button are then looked up inside it.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View customActionBarView = getLayoutInflater().inflate(R.layout.actionbar_v7, null);
        getActionBar().setCustomView(customActionBarView, params);
        getActionBar().setDisplayShowCustomEnabled(true);

        txtTitle = ((TextView) getActionBar().getCustomView().findViewById(android.R.id.title));

        ImageView imageBack = (ImageView) getActionBar().getCustomView().findViewById(R.id.btn_back);
        imageBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EventLogActivity.this.finish();
            }
        });
        // Final so the UPDATE_FIRMWARE_STATUS case of mHandler can capture it; that case later
        // shows or hides it from ODPManager's update flag.
        final ImageView imageSignUpdate = (ImageView) getActionBar().getCustomView().findViewById(R.id.btn_txt);
        if (ODPManager.getmInstance().getUpdateFlag()) {
            imageSignUpdate.setVisibility(View.VISIBLE);
        }
        ImageView imageMenu = (ImageView) getActionBar().getCustomView().findViewById(R.id.btn_menu);
        // The menu button toggles the right drawer: a click closes it when open and opens it
        // otherwise.
        imageMenu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDrawerLayout != null) {
                    if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        mDrawerLayout.closeDrawers();
                    } else {
                        mDrawerLayout.openDrawer(Gravity.RIGHT);
                    }
                }
            }
        });
        imageMenu.setVisibility(View.VISIBLE);

        // The content layout is set after the action bar setup and before any findViewById on it.
        setContentView(R.layout.event_log_activity);
        getWindow().setBackgroundDrawable(null);
        // getPageStreamListFromServer later calls split on odpId, so the extra has to be present
        // for any list request.
        odpId = getIntent().getStringExtra("doorId");
        doorInfo = ODPManager.getmInstance().getOneODP(odpId);

        SpannableStringBuilder ssb = new SpannableStringBuilder(getResources().getString(R.string.function_44));
        txtTitle.setText(ssb);

        mDrawerLayout = (ObbefenDrawerLayout) findViewById(R.id.drawer_layout);
        mLvRightMenu = (ListView) findViewById(R.id.right_drawer);
        // The drawer header is added now; the drawer's adapter is only set in onResume.
        setUpDrawer();

        tv_all_log = (TextView) findViewById(R.id.tv_all_log);
        tv_call_logs = (TextView) findViewById(R.id.tv_call_logs);
        tv_motion_logs = (TextView) findViewById(R.id.tv_motion_logs);
        tv_remain_times_download = (TextView) findViewById(R.id.tv_remain_times_download);
        tv_log_date = (TextView) findViewById(R.id.tv_log_date);
        check_box_date = (CheckBox) findViewById(R.id.check_box_date);
        datePickDialog = new DateTimePickDialogUtil(EventLogActivity.this, "");
        // The date view starts on today in the EEEE,MMMd,yyyy pattern. Every filter passes this
        // text back into AppUtils.dateToStamp, so anything written into tv_log_date has to stay in
        // a form dateToStamp accepts.
        Date nowDate = new Date();
        SimpleDateFormat dateformat = new SimpleDateFormat("EEEE,MMMd,yyyy");
        String date_show = dateformat.format(nowDate);
        tv_log_date.setText(date_show);

        // The first load starts on the all tab: the task shows its progress, waits for login on a
        // worker thread and requests page 1. With curOperator at DEFAULT_OPERATOR, showStreamList
        // appends that answer to mList.
        logType = ALL_LOG_EVENT;
        requestStreamListTask = new StartGetStreamListTask();
        requestStreamListTask.execute();

        // 查看图片或视频的弹出框
        tipsDialog = new ChooseTipsDialog(EventLogActivity.this);
        // The dialog's picture, play and download choices come back to onClick of this activity;
        // onItemClick stores the row they refer to with setTag.
        tipsDialog.setTipsDialogOnClickListener(this);
        mTvclipsLogTips = (TextView) findViewById(R.id.no_clips_log_tip);

        listView = (ListView) findViewById(R.id.list);
        // mList starts empty and is handed to the adapter as the same object.
        mList = new ArrayList<CommonClipsLog>();
        mAdapter = new MyAdapter(mList);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(this);

        refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh);
        refreshView.setEnablePullTorefresh(true);
        // 收到StreamEventList接口的结果后再启用 "Pull to load more"
        refreshView.setEnablePullLoadMoreDataStatus(false);
        // Header pulls call onHeaderRefresh and footer pulls onFooterRefresh.
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        curOperator = DEFAULT_OPERATOR;
        // The three accumulated lists are created once and registered under their keys;
        // parseCommonData appends to these same objects and a refresh answer clears them in place.
        jsonCache = new HashMap<String, List<CommonClipsLog>>();
        totalCallLogList = new ArrayList<CommonClipsLog>();
        totalMotionLogList = new ArrayList<CommonClipsLog>();
        totalAllEventLogList = new ArrayList<CommonClipsLog>();
        jsonCache.put(CALL_LOG_EVENT, totalCallLogList);
        jsonCache.put(MOTION_LOG_EVENT, totalMotionLogList);
        jsonCache.put(ALL_LOG_EVENT, totalAllEventLogList);

        tv_all_log.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tab handler follows the same steps: set logType, highlight the chosen tab,
                // then either show the no-entries tip when the cache is empty and its flag is set,
                // or show the cache, narrowed to one day when the date box is checked.
                logType = ALL_LOG_EVENT;
                tv_all_log.setBackgroundColor(getResources().getColor(R.color.btn_bg_color));
                tv_call_logs.setBackgroundColor(getResources().getColor(R.color.gray));
                tv_motion_logs.setBackgroundColor(getResources().getColor(R.color.gray));
                // The tip replaces the list only when the cache is empty and this tab was marked;
                // an empty cache without the flag falls through and shows an empty list with the
                // tip set by updateFilterLogUI.
                if (jsonCache.get(logType).size() == 0 && isShowClipsLogTips[FILTER_ALL_LOG_EVENT]) {
                    mTvclipsLogTips.setVisibility(View.VISIBLE);
                    mTvclipsLogTips.setText(getResources().getString(R.string.function_46));
                    mList.clear();
                    mAdapter.notifyDataSetChanged();

                } else {
                    listView.setVisibility(View.VISIBLE);
                    mTvclipsLogTips.setVisibility(View.INVISIBLE);

                    List<CommonClipsLog> tmpList = null;
                    if (!check_box_date.isChecked()) {
                        tmpList = jsonCache.get(logType);
                        if (tmpList != null) {
                            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>> AllEventLogList size: " + tmpList.size());
                        }

                    } else {
                        String date = tv_log_date.getText().toString().trim();

                        // dateToStamp's result is divided by 1000, so it is taken as milliseconds,
                        // and one day is added for the window's end. Example: a stamp of
                        // 1000000000000 gives 1000000000, end 1000086400, and entries whose
                        // event_time lies from 1000000000 to 1000086400 inclusive are kept. A
                        // parse failure leaves 0.
                        long dateTimeStamp = 0;
                        if (!TextUtils.isEmpty(date)) {
                            try {
                                String dateStamp = AppUtils.dateToStamp(date);
                                dateTimeStamp = Long.parseLong(dateStamp) / 1000;
                                dateTimeStamp += 24 * 3600;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // A 0 stamp, from empty or unreadable text, shows an empty list rather
                        // than the whole cache.
                        if (dateTimeStamp == 0) {
                            tmpList = new ArrayList<CommonClipsLog>();
                        } else {
                            if (filterAllEventLogList == null) {
                                filterAllEventLogList = new ArrayList<CommonClipsLog>();
                            }
                            filterAllEventLogList.clear();

                            for (int i = 0; i < jsonCache.get(logType).size(); i++) {
                                CommonClipsLog callLog = jsonCache.get(logType).get(i);
                                long eventTime = callLog.getEvent_time();
                                if (eventTime <= dateTimeStamp && eventTime >= dateTimeStamp - 24 * 3600) {
                                    filterAllEventLogList.add(callLog);
                                }
                            }
                            tmpList = filterAllEventLogList;
                        }
                    }
                    // mList is cleared before the tip is updated and refilled after;
                    // updateFilterLogUI only toggles the tip from tmpList's size and never touches
                    // mList.
                    mList.clear();
                    updateFilterLogUI(tmpList, FILTER_ALL_LOG_EVENT);
                    mList.addAll(tmpList);
                    mAdapter.notifyDataSetChanged();

                }
            }
        });

        tv_call_logs.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same steps as the all tab, with the call cache, filterCallLogList and the call
                // tip text.
                logType = CALL_LOG_EVENT;
                tv_all_log.setBackgroundColor(getResources().getColor(R.color.gray));
                tv_call_logs.setBackgroundColor(getResources().getColor(R.color.btn_bg_color));
                tv_motion_logs.setBackgroundColor(getResources().getColor(R.color.gray));
                // 该类型日志为空且需要提示时，直接显示提示
                if (jsonCache.get(logType).size() == 0 && isShowClipsLogTips[FILTER_CALL_LOG_EVENT]) {
                    mTvclipsLogTips.setVisibility(View.VISIBLE);
                    mTvclipsLogTips.setText(getResources().getString(R.string.function_42));
                    mList.clear();
                    mAdapter.notifyDataSetChanged();

                } else {
                    listView.setVisibility(View.VISIBLE);
                    mTvclipsLogTips.setVisibility(View.INVISIBLE);

                    List<CommonClipsLog> tmpList = null;

                    if (!check_box_date.isChecked()) {
                        tmpList = jsonCache.get(logType);
                        if (tmpList != null) {
                            System.out.println(">>>>>>>>>>>>>>>>> CallLogList size: " + tmpList.size());
                        }

                    } else {
                        String date = tv_log_date.getText().toString().trim();
                        long dateTimeStamp = 0;
                        if (!TextUtils.isEmpty(date)) {
                            try {
                                String dateStamp = AppUtils.dateToStamp(date);
                                dateTimeStamp = Long.parseLong(dateStamp) / 1000;
                                dateTimeStamp += 24 * 3600;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (dateTimeStamp == 0) {
                            tmpList = new ArrayList<CommonClipsLog>();
                        } else {
                            if (filterCallLogList == null) {
                                filterCallLogList = new ArrayList<CommonClipsLog>();
                            }
                            filterCallLogList.clear();

                            for (int i = 0; i < jsonCache.get(logType).size(); i++) {
                                CommonClipsLog callLog = jsonCache.get(logType).get(i);
                                long eventTime = callLog.getEvent_time();
                                if (eventTime <= dateTimeStamp && eventTime >= dateTimeStamp - 24 * 3600) {
                                    filterCallLogList.add(callLog);
                                }
                            }
                            tmpList = filterCallLogList;
                        }
                    }
                    mList.clear();
                    updateFilterLogUI(tmpList, FILTER_CALL_LOG_EVENT);
                    mList.addAll(tmpList);
                    mAdapter.notifyDataSetChanged();

                }
            }
        });

        tv_motion_logs.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same steps as the all tab, with the motion cache, filterMotionLogList and the
                // motion tip text.
                logType = MOTION_LOG_EVENT;
                tv_all_log.setBackgroundColor(getResources().getColor(R.color.gray));
                tv_motion_logs.setBackgroundColor(getResources().getColor(R.color.btn_bg_color));
                tv_call_logs.setBackgroundColor(getResources().getColor(R.color.gray));

                if (jsonCache.get(logType).size() == 0 && isShowClipsLogTips[FILTER_MOTION_LOG_EVENT]) {
                    mTvclipsLogTips.setVisibility(View.VISIBLE);
                    mTvclipsLogTips.setText(getResources().getString(R.string.function_43));
                    mList.clear();
                    mAdapter.notifyDataSetChanged();

                } else {
                    listView.setVisibility(View.VISIBLE);
                    mTvclipsLogTips.setVisibility(View.INVISIBLE);

                    List<CommonClipsLog> tmpList = null;

                    if (!check_box_date.isChecked()) {
                        tmpList = jsonCache.get(logType);
                        if (tmpList != null) {
                            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>> MotionLogList size: " + tmpList.size());
                        }

                    } else {
                        String date = tv_log_date.getText().toString().trim();
                        long dateTimeStamp = 0;
                        if (!TextUtils.isEmpty(date)) {
                            try {
                                String dateStamp = AppUtils.dateToStamp(date);
                                dateTimeStamp = Long.parseLong(dateStamp) / 1000;
                                dateTimeStamp += 24 * 3600;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (dateTimeStamp == 0) {
                            tmpList = new ArrayList<CommonClipsLog>();
                        } else {

                            if (filterMotionLogList == null) {
                                filterMotionLogList = new ArrayList<CommonClipsLog>();
                            }

                            filterMotionLogList.clear();
                            for (int i = 0; i < jsonCache.get(logType).size(); i++) {
                                CommonClipsLog callLog = jsonCache.get(logType).get(i);
                                long eventTime = callLog.getEvent_time();
                                if (eventTime <= dateTimeStamp && eventTime >= dateTimeStamp - 24 * 3600) {
                                    filterMotionLogList.add(callLog);
                                }
                            }
                            tmpList = filterMotionLogList;
                        }
                    }
                    mList.clear();
                    updateFilterLogUI(tmpList, FILTER_MOTION_LOG_EVENT);
                    mList.addAll(tmpList);
                    mAdapter.notifyDataSetChanged();

                }
            }
        });


        // log filter
        check_box_date.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // Checking enables the date view and filters only the current tab; a date text
                // that yields no stamp leaves the list as it was.
                if (arg1) {
                    tv_log_date.setClickable(true);
                    tv_log_date.setEnabled(true);
                    tv_log_date.setBackgroundColor(getResources().getColor(R.color.btn_bg_color));

                    String date = tv_log_date.getText().toString().trim();
                    long dateTimeStamp = 0;
                    if (!TextUtils.isEmpty(date)) {
                        try {
                            String dateStamp = AppUtils.dateToStamp(date);
                            dateTimeStamp = Long.parseLong(dateStamp) / 1000;
                            dateTimeStamp += 24 * 3600;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // With a 0 stamp nothing is refiltered and the adapter is not notified.
                    if (dateTimeStamp != 0) {
                        if (logType == ALL_LOG_EVENT) {
                            if (filterAllEventLogList == null) {
                                filterAllEventLogList = new ArrayList<CommonClipsLog>();
                            }
                            filterAllEventLogList.clear();

                            for (int i = 0; i < jsonCache.get(ALL_LOG_EVENT).size(); i++) {
                                CommonClipsLog callLog = jsonCache.get(ALL_LOG_EVENT).get(i);
                                long eventTime = callLog.getEvent_time();
                                if (eventTime <= dateTimeStamp && eventTime >= dateTimeStamp - 24 * 3600) {
                                    filterAllEventLogList.add(callLog);
                                }
                            }
                            mList.clear();
                            updateFilterLogUI(filterAllEventLogList, FILTER_ALL_LOG_EVENT);
                            mList.addAll(filterAllEventLogList);

                        } else if (logType == CALL_LOG_EVENT) {
                            if (filterCallLogList == null) {
                                filterCallLogList = new ArrayList<CommonClipsLog>();
                            }
                            filterCallLogList.clear();
                            for (int i = 0; i < jsonCache.get(CALL_LOG_EVENT).size(); i++) {
                                CommonClipsLog callLog = jsonCache.get(CALL_LOG_EVENT).get(i);
                                long eventTime = callLog.getEvent_time();
                                if (eventTime <= dateTimeStamp && eventTime >= dateTimeStamp - 24 * 3600) {
                                    filterCallLogList.add(callLog);
                                }
                            }
                            mList.clear();
                            updateFilterLogUI(filterCallLogList, FILTER_CALL_LOG_EVENT);
                            mList.addAll(filterCallLogList);

                        } else if (logType == MOTION_LOG_EVENT) {
                            if (filterMotionLogList == null) {
                                filterMotionLogList = new ArrayList<CommonClipsLog>();
                            }
                            filterMotionLogList.clear();
                            for (int i = 0; i < jsonCache.get(MOTION_LOG_EVENT).size(); i++) {
                                CommonClipsLog callLog = jsonCache.get(MOTION_LOG_EVENT).get(i);
                                long eventTime = callLog.getEvent_time();
                                if (eventTime <= dateTimeStamp && eventTime >= dateTimeStamp - 24 * 3600) {
                                    filterMotionLogList.add(callLog);
                                }
                            }
                            mList.clear();
                            updateFilterLogUI(filterMotionLogList, FILTER_MOTION_LOG_EVENT);
                            mList.addAll(filterMotionLogList);

                        }
                        mAdapter.notifyDataSetChanged();
                    }

                } else {
                    // Unchecking restores the whole cache for the current tab and greys out the
                    // date view; Integer.parseInt maps logType's 0, 1 or 2 onto the matching
                    // FILTER_ index.
                    List<CommonClipsLog> list = jsonCache.get(logType);

                    mList.clear();
                    mList.addAll(list);
                    updateFilterLogUI(list, Integer.parseInt(logType));
                    mAdapter.notifyDataSetChanged();

                    tv_log_date.setClickable(false);
                    tv_log_date.setEnabled(false);
                    tv_log_date.setBackgroundColor(getResources().getColor(R.color.gray));

                }
            }
        });

        datePickDialog.setDatePickerDialogOnClickListener(new DatePickerDialogListener() {

            @Override
            public void onDateTimeChange(String dateTime) {

                // Runs when the picker delivers a date string: it becomes a one-day window in
                // seconds exactly as in the tab handlers, and any failure leaves 0.
                long dateTimeStamp = 0;
                try {
                    String date = AppUtils.dateToStamp(dateTime);
                    dateTimeStamp = Long.parseLong(date) / 1000;
                    dateTimeStamp += 24 * 3600;
                } catch (Exception e) {
                }

                System.out.println(">>>>>>>>>>>>dateTimeStamp: " + dateTimeStamp);
                if (dateTimeStamp == 0) {
                    // 无效的日期时间，直接返回
                    return;
                }

                // All three filtered lists are rebuilt here, though only the current tab's is
                // copied into mList; a later tab switch rebuilds its own list again from the
                // cache.
                List<CommonClipsLog> allList = jsonCache.get(ALL_LOG_EVENT);

                if (filterAllEventLogList == null) {
                    filterAllEventLogList = new ArrayList<CommonClipsLog>();
                }
                filterAllEventLogList.clear();

                for (int i = 0; i < allList.size(); i++) {
                    CommonClipsLog callLog = allList.get(i);
                    long eventTime = callLog.getEvent_time();
                    if (eventTime <= dateTimeStamp && eventTime >= dateTimeStamp - 24 * 3600) {
                        filterAllEventLogList.add(callLog);
                    }
                }

                List<CommonClipsLog> callList = jsonCache.get(CALL_LOG_EVENT);

                if (filterCallLogList == null) {
                    filterCallLogList = new ArrayList<CommonClipsLog>();
                }
                filterCallLogList.clear();

                for (int i = 0; i < callList.size(); i++) {
                    CommonClipsLog callLog = callList.get(i);
                    long eventTime = callLog.getEvent_time();
                    if (eventTime <= dateTimeStamp && eventTime >= dateTimeStamp - 24 * 3600) {
                        filterCallLogList.add(callLog);
                    }
                }

                List<CommonClipsLog> motionList = jsonCache.get(MOTION_LOG_EVENT);

                if (filterMotionLogList == null) {
                    filterMotionLogList = new ArrayList<CommonClipsLog>();
                }
                filterMotionLogList.clear();

                for (int i = 0; i < motionList.size(); i++) {
                    CommonClipsLog callLog = motionList.get(i);
                    long eventTime = callLog.getEvent_time();
                    if (eventTime <= dateTimeStamp && eventTime >= dateTimeStamp - 24 * 3600) {
                        filterMotionLogList.add(callLog);
                    }
                }

                if (logType == ALL_LOG_EVENT) {
                    mList.clear();
                    mList.addAll(filterAllEventLogList);
                    updateFilterLogUI(filterAllEventLogList, FILTER_ALL_LOG_EVENT);
                } else if (logType == CALL_LOG_EVENT) {
                    mList.clear();
                    mList.addAll(filterCallLogList);
                    updateFilterLogUI(filterCallLogList, FILTER_CALL_LOG_EVENT);
                } else if (logType == MOTION_LOG_EVENT) {
                    mList.clear();
                    mList.addAll(filterMotionLogList);
                    updateFilterLogUI(filterMotionLogList, FILTER_MOTION_LOG_EVENT);
                }

                mAdapter.notifyDataSetChanged();
            }

        });

        tv_log_date.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_log_date.getText().toString().trim();
                // The picker is handed the date view itself; the chosen date reaches the filters
                // through onDateTimeChange.
                datePickDialog.dateTimePicKDialog(tv_log_date);
            }
        });

        // The pending timeout is removed first, so once a result is in LOG_OUT_TIME_OUT no longer
        // fires; result code 1 counts as success and any other value as an error.
        logoutResultListen = new SystemConfigManager.C2CLogoutResult() {
            @Override
            public void onC2CLogoutResult(int ResultCode) {
                EventLogActivity.mHandler.removeMessages(LOG_OUT_TIME_OUT);
                if (ResultCode == 1) {
                    EventLogActivity.mHandler.sendEmptyMessage(LOG_OUT_DONE);
                } else {
                    EventLogActivity.mHandler.sendEmptyMessage(LOG_OUT_ERROR);
                }
            }
        };
        // Registered for the life of the activity; onDestroy removes the same listener.
        SystemConfigManager.getInstance().addC2CLogoutResult(logoutResultListen);

        // Created on the thread running onCreate, so handleMessage runs there and may touch views;
        // server callbacks, the logout listener, EventBus and the menu adapter all reach the views
        // through it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Sent by onResume and by onEvent when a firmware update event arrives.
                    case UPDATE_FIRMWARE_STATUS:
                        // 如果有升级固件，则显示这个图标
                        if (ODPManager.getmInstance().getUpdateFlag()) {
                            imageSignUpdate.setVisibility(View.VISIBLE);
                        } else {
                            imageSignUpdate.setVisibility(View.INVISIBLE);
                        }
                        break;
                    // arg1 carries the server status and obj the text from getListFormatMsg.
                    // Calling the task's onCancelled directly only dismisses its progress and ends
                    // the usage task's wait; the AsyncTask itself is not cancelled.
                    case GET_STREAMLIST_ERROR:

                        if (requestStreamListTask != null) {
                            requestStreamListTask.onCancelled();
                        }

                        int statusCode = msg.arg1;
                        // For 404, getListFormatMsg returns either the event_fail_msg_9 or the
                        // function_46 string, and the branch is picked by comparing the text. The
                        // first clears all three tip flags, shows the list, enables loading more
                        // and shows a toast; the second marks all three tabs empty, shows the tip
                        // for the current tab and disables loading more.
                        if (statusCode != 404) {
                            Toast.makeText(EventLogActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        } else {
                            if (mContext.getString(R.string.event_fail_msg_9).equals(msg.obj)) {
                                isShowClipsLogTips[FILTER_ALL_LOG_EVENT] = false;
                                isShowClipsLogTips[FILTER_CALL_LOG_EVENT] = false;
                                isShowClipsLogTips[FILTER_MOTION_LOG_EVENT] = false;
                                listView.setVisibility(View.VISIBLE);
                                mTvclipsLogTips.setVisibility(View.INVISIBLE);
                                refreshView.setEnablePullLoadMoreDataStatus(true);
                                Toast.makeText(EventLogActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();

                            } else if (mContext.getString(R.string.function_46).equals(msg.obj)) {
                                isShowClipsLogTips[FILTER_ALL_LOG_EVENT] = true;
                                isShowClipsLogTips[FILTER_CALL_LOG_EVENT] = true;
                                isShowClipsLogTips[FILTER_MOTION_LOG_EVENT] = true;
                                mTvclipsLogTips.setVisibility(View.VISIBLE);
                                if (CALL_LOG_EVENT.equals(logType)) {
                                    mTvclipsLogTips.setText(getResources().getString(R.string.function_42));
                                } else if (MOTION_LOG_EVENT.equals(logType)) {
                                    mTvclipsLogTips.setText(getResources().getString(R.string.function_43));
                                } else if (ALL_LOG_EVENT.equals(logType)) {
                                    mTvclipsLogTips.setText(getResources().getString(R.string.function_46));
                                }
                                refreshView.setEnablePullLoadMoreDataStatus(false);
                            }
                        }
                        break;
                    // onCancelled dismisses the video progress and clears
                    // requestVideoStreamListTask before the getVideoFormatMsg text is shown.
                    case GET_STREAMVIDEOLIST_ERROR:
                        if (requestVideoStreamListTask != null) {
                            requestVideoStreamListTask.onCancelled();
                        }
                        Toast.makeText(EventLogActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;

                    // arg1 holds the remaining download count. 0 shows the function_51 string;
                    // otherwise the count sits between function_47 and function_48 with a space on
                    // each side, e.g. 3 gives the function_47 text, " 3 ", then the function_48
                    // text.
                    case GET_USAGEINFO_SUCCEED:
                        if (usageInfoTask != null) {
                            usageInfoTask.onCancelled();
                        }
                        int remainTimes = msg.arg1;
                        if (remainTimes == 0) {
                            tv_remain_times_download.setText(getResources().getString(R.string.function_51));
                        } else {
                            tv_remain_times_download.setText(getResources().getString(R.string.function_47)
                                    + " " + remainTimes + " "
                                    + getResources().getString(R.string.function_48));
                        }
                        break;
                    case GET_USAGEINFO_FAILED:
                        if (usageInfoTask != null) {
                            usageInfoTask.onCancelled();
                        }
                        String usageFailedFmt = getResources().getString(R.string.ntut_tip_14);
                        Toast.makeText(EventLogActivity.this, usageFailedFmt, Toast.LENGTH_SHORT).show();
                        break;
                    // Posted by onFooterRefresh once curPage has reached pageCount.
                    case NO_MORE_LOG:
                        String msgFmt = getString(R.string.function_52);
                        Toast.makeText(EventLogActivity.this, msgFmt, Toast.LENGTH_SHORT).show();
                        break;

                    // A negative return from startC2CLogout is an immediate error. Otherwise a
                    // cancelable progress dialog is shown and LOG_OUT_TIME_OUT is scheduled 10 *
                    // 1000 ms later, which the logout listener removes when a result arrives.
                    case START_LOG_OUT: {
                        int resultOut = SystemConfigManager.getInstance().startC2CLogout();
                        if (resultOut < 0) {
                            EventLogActivity.mHandler.sendEmptyMessage(LOG_OUT_ERROR);
                        } else {
                            proDialog = ProgressDialog.show(mContext, mContext.getString(R.string.ntut_tip_11),
                                    getString(R.string.obbefen_precess_content));
                            proDialog.setCancelable(true);
                            proDialog.setCanceledOnTouchOutside(false);
                            EventLogActivity.mHandler.sendEmptyMessageDelayed(LOG_OUT_TIME_OUT, 10 * 1000);
                        }
                    }
                    break;
                    case LOG_OUT_DONE: {
                        if (proDialog != null) {
                            proDialog.dismiss();
                        }
                        EventLogActivity.this.finish();
                    }
                    break;
                    case LOG_OUT_ERROR: {
                        if (proDialog != null) {
                            proDialog.dismiss();
                        }
                        Toast.makeText(mContext, mContext.getString(R.string.log_out_error), Toast.LENGTH_SHORT).show();
                    }
                    break;
                    // The timeout only dismisses the progress and shows a toast; it sends nothing
                    // to SystemConfigManager.
                    case LOG_OUT_TIME_OUT: {
                        if (proDialog != null) {
                            proDialog.dismiss();
                        }
                        Toast.makeText(mContext, mContext.getString(R.string.ntut_tip_12), Toast.LENGTH_SHORT).show();
                    }
                    break;
                    case POP_UP_SURE_LOG_OUT: {
                        popupTipDialog();
                    }
                    break;
                    default:
                        break;
                }
            }
        };
        // Registers onEvent for EventBus delivery; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Toggles only the empty tip, never the list: a non-empty list hides it, while null or empty
     * shows it with the text for type (0 all, 1 call, 2 motion); any other type shows the tip with
     * its previous text. runOnUiThread runs the change at once on the UI thread and posts it from
     * any other.
     */
    private void updateFilterLogUI(final List<CommonClipsLog> tmpList, final int type) {
        if (tmpList != null && tmpList.size() > 0) {
            // 有数据
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTvclipsLogTips.setVisibility(View.INVISIBLE);
                }
            });

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTvclipsLogTips.setVisibility(View.VISIBLE);
                    if (type == FILTER_ALL_LOG_EVENT) {
                        mTvclipsLogTips.setText(getResources().getString(R.string.function_46));
                    } else if (type == FILTER_CALL_LOG_EVENT) {
                        mTvclipsLogTips.setText(getResources().getString(R.string.function_42));
                    } else if (type == FILTER_MOTION_LOG_EVENT) {
                        mTvclipsLogTips.setText(getResources().getString(R.string.function_43));
                    }
                }
            });
        }
    }

    /**
     * Runs on the list task's worker thread. With a token it builds the request window and asks
     * for page 1, returning success although the answer only comes later through
     * onStreamGetEventListResult; without a token it shows a toast on the UI thread and returns
     * failure, which makes onPostExecute end the progress.
     */
    private int requestStreamListData() {
        String token = DataInitManager.getmInputData().getC2CToken();

        if (!TextUtils.isEmpty(token)) {
            Date nowDate = new Date();
            // 例如 Friday,Nov28,2014
            SimpleDateFormat dateformat = new SimpleDateFormat("EEEE,MMMd,yyyy");
            String date = dateformat.format(nowDate);
            String dateStamp;
            long endTime = 0;
            try {
                dateStamp = AppUtils.dateToStamp(date);
                // The date string carries only the day, not the time of day; dividing by 1000
                // gives seconds and adding 86400 puts endTime one day later. startTime lies 6 * 30
                // days, 15552000 seconds, earlier; for endTime 1000086400 that is 984534400.
                endTime = Long.parseLong(dateStamp) / 1000;
                endTime += 24 * 3600;

                long startTime = endTime - 6 * 30 * 24 * 3600; // 最近180天

                System.out.println("startTime: " + startTime
                        + " endTime: " + endTime);

                getPageStreamListFromServer(1, pageSize, startTime, endTime);
            } catch (Exception e) {
                e.printStackTrace();
                return REQUEST_FAILED_STATUS;
            }

            return REQUEST_SUCCESS_STATUS;
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // TOKEN was null, need to login to get TOKEN from the server
                    Toast.makeText(EventLogActivity.this,
                            getResources().getString(R.string.event_fail_msg_10),
                            Toast.LENGTH_SHORT).show();
                }
            });
            return REQUEST_FAILED_STATUS;
        }
    }

    /**
     * Runs on the video task's worker thread. The row index is the tips dialog tag set in
     * onItemClick and indexes mList as it is now. The entry's session, account, domain and time go
     * into the shared input data and a new StreamGetEventVideoList is started, whose answer comes
     * to onStreamGetEventVideoListResult.
     */
    private int requestStreamVideoListData() {
        // 按选中的日志条目请求播放或下载视频
        int index = tipsDialog.getTag();
        String sessionId = mList.get(index).getSession_id();
        Log.d(TAG, "show video,index: " + tipsDialog.getTag() + " session id: " + sessionId);

        // A missing session_id field keeps parseCommonData's default empty string, so such rows
        // fail here and the task shows the no-video toast.
        if ("".equals(sessionId)) {
            return REQUEST_FAILED_STATUS;
        }

        mStreamGetEventVideoList = new StreamGetEventVideoList(this);
        InputDataSaver saver = DataInitManager.getmInputData();
        saver.setSessionId(sessionId);
        saver.setCamAccount(mList.get(index).getCam_account());
        saver.setCamDomain(mList.get(index).getCam_domain());
        saver.setEventTime(mList.get(index).getEvent_time());
        mStreamGetEventVideoList.doExcute(saver);
        return REQUEST_SUCCESS_STATUS;
    }

    /**
     * Asks before logging out; yes posts START_LOG_OUT to mHandler and no only closes the dialog.
     */
    protected void popupTipDialog() {
        AlertDialog.Builder tipDialog = new AlertDialog.Builder(mContext);

        tipDialog.setTitle(R.string.system_logout);
        tipDialog.setMessage(R.string.sure_to_delete_logout);
        tipDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventLogActivity.mHandler.sendEmptyMessage(START_LOG_OUT);
            }
        });
        tipDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        tipDialog.create().show();
    }

    /**
     * The answer comes on the presenter's worker thread, and may come before onCreate has made the
     * views and caches it fills: it is handled on the UI thread, which also alone changes the list
     * behind the adapter.
     */
    @Override
    public void onStreamGetEventListResult(final StreamListInfo listInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showStreamList(listInfo);
            }
        });
    }

    /**
     * Handles one list answer on the UI thread. Status 200 goes through parseCommonData, which
     * appends the page to the caches and returns this page's entries for the current tab, and
     * curOperator then picks how mList is rebuilt; any other status becomes text through
     * getListFormatMsg and is posted as GET_STREAMLIST_ERROR.
     */
    private void showStreamList(StreamListInfo listInfo) {

        System.out.println("state: " + listInfo.getState()
                + " data: " + listInfo.getData());

        // 处理Stream List接口的返回结果

        if (listInfo.getState() == 200) {
            // A successful answer ends the list task's progress dialog.
            if (requestStreamListTask != null) {
                requestStreamListTask.onCancelled();
            }
            pageCount = listInfo.getPageCount();
            // A refresh answer restarts counting from page 0 and empties the three caches in place
            // before parsing, so parseCommonData appends page 1 to empty lists instead of after
            // the old entries.
            if (curOperator == DOWN_PULL_REFRESH) {
                curPage = 0;
                curItemNumber = 0;
                curTotalItemNumber = 0;
                // 清空原有的日志内容
                List<CommonClipsLog> callLogList = jsonCache.get(CALL_LOG_EVENT);
                if (callLogList.size() > 0) {
                    callLogList.clear();
                }
                List<CommonClipsLog> motionLogList = jsonCache.get(MOTION_LOG_EVENT);
                if (motionLogList.size() > 0) {
                    motionLogList.clear();
                }
                List<CommonClipsLog> allLogList = jsonCache.get(ALL_LOG_EVENT);
                if (allLogList.size() > 0) {
                    allLogList.clear();
                }
            }
            try {
                // list holds only this page's entries for the current tab; the page's entries for
                // the other tabs are already in jsonCache when this returns.
                List<CommonClipsLog> list = parseCommonData(listInfo.getData());
                // when refresh, if there is item return, need show pull_refresh btn..
                if (list.size() > 0 && curPage == 0) {
                    // On the first page, entries for this tab clear its tip flag and enable
                    // loading more.
                    if (ALL_LOG_EVENT.equals(logType)) {
                        isShowClipsLogTips[FILTER_ALL_LOG_EVENT] = false;
                    } else if (CALL_LOG_EVENT.equals(logType)) {
                        isShowClipsLogTips[FILTER_CALL_LOG_EVENT] = false;
                    } else if (MOTION_LOG_EVENT.equals(logType)) {
                        isShowClipsLogTips[FILTER_MOTION_LOG_EVENT] = false;
                    }
                    refreshView.setEnablePullLoadMoreDataStatus(true);
                }
                // when refresh, if there is no item return
                if (list.size() == 0 && curPage == 0) {
                    // An empty first page still counts as answered: curPage becomes 1, so a
                    // pull-up asks for page 2. mList is emptied only when this answer is a
                    // refresh, and the tip for the current tab is shown and flagged.
                    if (curOperator == DOWN_PULL_REFRESH) {
                        mList.clear();
                    }
                    curPage++;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTvclipsLogTips.setVisibility(View.VISIBLE);
                            if (ALL_LOG_EVENT.equals(logType)) {
                                isShowClipsLogTips[FILTER_ALL_LOG_EVENT] = true;
                                mTvclipsLogTips.setText(getResources().getString(R.string.function_46));
                            } else if (CALL_LOG_EVENT.equals(logType)) {
                                isShowClipsLogTips[FILTER_CALL_LOG_EVENT] = true;
                                mTvclipsLogTips.setText(getResources().getString(R.string.function_42));
                            } else if (MOTION_LOG_EVENT.equals(logType)) {
                                isShowClipsLogTips[FILTER_MOTION_LOG_EVENT] = true;
                                mTvclipsLogTips.setText(getResources().getString(R.string.function_43));
                            }
                        }
                    });
                    refreshUIAdapter();
                } else {
                    // else return items which have thumbnail
                    // curPage counts the pages answered, whether or not they held entries for
                    // this tab. onFooterRefresh asks for page curPage + 1 and stops once curPage
                    // reaches pageCount.
                    curPage++;
                    curItemNumber += list.size();
                    Log.i(TAG, "curTotalItemNumber= " + curTotalItemNumber + " curItemNumber=" + curItemNumber + " curPage=" + curPage);
                    refreshView.setEnablePullLoadMoreDataStatus(true);

                    // A refresh replaces mList with this page, narrowed to the chosen day when the
                    // date box is checked. list is the page's own list, not the cache, so
                    // narrowing it in place leaves jsonCache whole. A stamp that fails to parse
                    // here ends in the outer catch after the caches were already updated.
                    if (curOperator == DOWN_PULL_REFRESH) {
                        if (check_box_date.isChecked()) {
                            String date = tv_log_date.getText().toString().trim();
                            if (!TextUtils.isEmpty(date)) {
                                long dateTimeStamp = 0;
                                String dateStamp = AppUtils.dateToStamp(date);
                                dateTimeStamp = Long.parseLong(dateStamp) / 1000;
                                dateTimeStamp += 24 * 3600;
                                List<CommonClipsLog> filterEventLogList = new ArrayList<CommonClipsLog>();
                                for (int i = 0; i < list.size(); i++) {
                                    CommonClipsLog callLog = list.get(i);
                                    if (callLog.getEvent_time() <= dateTimeStamp && callLog.getEvent_time() >= dateTimeStamp - 24 * 3600) {
                                        filterEventLogList.add(callLog);
                                    }
                                }
                                list.clear();
                                list.addAll(filterEventLogList);
                            }
                        }
                        mList.clear();
                        mList.addAll(list);
                        updateFilterLogUI(list, Integer.parseInt(logType));

                        refreshUIAdapter();
                    } else if (curOperator == UP_PULL_LOAD) {
                        // A pull-up rebuilds mList from the whole tab cache, which parseCommonData
                        // has just extended, rather than appending the page. With the date box
                        // checked it shows only that day, and with an empty date or empty cache
                        // mList is left unchanged.
                        List<CommonClipsLog> tabList = jsonCache.get(logType);
                        if (check_box_date.isChecked()) {
                            String date = tv_log_date.getText().toString().trim();
                            if (!TextUtils.isEmpty(date) && tabList.size() > 0) {
                                long dateTimeStamp = 0;
                                String dateStamp = AppUtils.dateToStamp(date);
                                dateTimeStamp = Long.parseLong(dateStamp) / 1000;
                                dateTimeStamp += 24 * 3600;
                                List<CommonClipsLog> filterEventLogList = new ArrayList<CommonClipsLog>();
                                for (int i = 0; i < tabList.size(); i++) {
                                    CommonClipsLog callLog = tabList.get(i);
                                    if (callLog.getEvent_time() <= dateTimeStamp && callLog.getEvent_time() >= dateTimeStamp - 24 * 3600) {
                                        filterEventLogList.add(callLog);
                                    }
                                }
                                mList.clear();
                                mList.addAll(filterEventLogList);
                                refreshUIAdapter();
                            }
                        } else {
                            mList.clear();
                            mList.addAll(tabList);
                            refreshUIAdapter();
                        }

                    } else {
                        // 默认加载
                        mList.addAll(list);
                        refreshUIAdapter();
                    }
                }
            } catch (Exception e) {
                // A JSON error from parseCommonData is thrown before its merge step, so the caches
                // hold what they held before this page (a refresh has emptied them above), and
                // mList is not touched.
                Log.d(TAG, "Exception: " + e.getMessage());
                return;
            }
        } else {
            Log.d(TAG, "Exception state: " + listInfo.getState());
            // The status travels in arg1 and the text in obj; refreshUIAdapter still ends the pull
            // spinner or redraws the list.
            int statusCode = listInfo.getState();
            String failedMsg = getListFormatMsg(statusCode);
            Message msgHandler = Message.obtain();
            msgHandler.what = GET_STREAMLIST_ERROR;
            msgHandler.arg1 = statusCode;
            msgHandler.obj = failedMsg;
            mHandler.sendMessage(msgHandler);
            refreshUIAdapter();
            return;
        }

    }

    /**
     * Status 200 stores the count in downloadRemainCount, which onClick checks before any play or
     * download, and posts it for display; any other status posts GET_USAGEINFO_FAILED. The field
     * starts at 0, so video choices are refused until a first success.
     */
    @Override
    public void onStreamListGetUsageInfoResult(UsageInfo usageInfo) {
        System.out.println("onStreamListGetUsageInfoResult state: " + usageInfo.getState()
                + " remaing_count: " + usageInfo.getDownloadRemainCount());
        if (usageInfo.getState() == 200) {
            // 处理Stream Get Usage Info接口的返回结果
            Message msgHandler = Message.obtain();
            msgHandler.what = GET_USAGEINFO_SUCCEED;
            msgHandler.arg1 = usageInfo.getDownloadRemainCount();
            downloadRemainCount = usageInfo.getDownloadRemainCount();
            mHandler.sendMessage(msgHandler);
        } else {
            // 请求失败
            mHandler.sendEmptyMessage(GET_USAGEINFO_FAILED);
        }

    }

    /**
     * Ends whichever pull is in progress, as curOperator says, and redraws the list; in the
     * default state it only redraws. Each path runs through runOnUiThread.
     */
    private void refreshUIAdapter() {
        if (curOperator == UP_PULL_LOAD) {
            refreshFootViewComplete();
        } else if (curOperator == DOWN_PULL_REFRESH) {
            refreshHeadViewComplete();
        } else if (curOperator == DEFAULT_OPERATOR) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }

            });
        }
    }

    /**
     * Maps a video request status to text, using the download variant when curClickEvent is
     * DownloadVideoEvent. 404 gives event_fail_msg_6 either way, and any status outside 403 to 406
     * gives event_fail_msg_5 or _51. A 200 answer without a URL is also passed here and lands in
     * the default case.
     */
    private String getVideoFormatMsg(int statusCode) {
        String failedMsg;
        switch (statusCode) {
            case 403: {
                failedMsg = (curClickEvent == DownloadVideoEvent) ? mContext.getString(R.string.event_fail_msg_11) :
                        mContext.getString(R.string.event_fail_msg_1);
            }
            break;
            case 404: {
                failedMsg = (curClickEvent == DownloadVideoEvent) ? mContext.getString(R.string.event_fail_msg_6)
                        : mContext.getString(R.string.event_fail_msg_6);
            }
            break;
            case 405: {
                failedMsg = (curClickEvent == DownloadVideoEvent) ? mContext.getString(R.string.event_fail_msg_31) :
                        mContext.getString(R.string.event_fail_msg_3);
            }
            break;
            case 406: {
                failedMsg = (curClickEvent == DownloadVideoEvent) ? mContext.getString(R.string.event_fail_msg_41)
                        : mContext.getString(R.string.event_fail_msg_4);
            }
            break;

            default:
                failedMsg = (curClickEvent == DownloadVideoEvent) ? mContext.getString(R.string.event_fail_msg_51)
                        : mContext.getString(R.string.event_fail_msg_5);
                break;
        }

        return failedMsg;
    }

    /**
     * Maps a list request status to the text shown or compared in the GET_STREAMLIST_ERROR case.
     * 405 and 406 share event_fail_msg_9, and any status not listed gives event_fail_msg_10.
     */
    private String getListFormatMsg(int statusCode) {
        String failedMsg;
        switch (statusCode) {
            case 500: {
                failedMsg = mContext.getString(R.string.function_46);
            }
            break;
            case 403: {
                failedMsg = mContext.getString(R.string.event_fail_msg_8);
            }
            break;
            case 404: {
                // 检查该设备是否已被设置了拥有者帐号或已绑定管理员
                Map<?, ?> bindMap = SystemConfigManager.getInstance().getmSharedDbcList();
                // The device account goes through Utils.getPreString, and the same key is looked
                // up in the shared-account map and compared, ignoring case, with each admin
                // entry's camera account.
                String tmpAcc = Utils.getPreString(doorInfo.getAccInfo().getOdpAcc());
                Log.d(TAG, "tmpAcc:" + tmpAcc);
                String userAccount = (String) bindMap.get(tmpAcc);

                boolean isBindAlready = false;

                ArrayList<BindODP> adminList = SystemConfigManager.getInstance().getmAdminDbcList();

                Iterator<BindODP> iter = adminList.iterator();

                while (iter.hasNext()) {
                    BindODP adminDbc = iter.next();
                    if (adminDbc.getCamAcc().equalsIgnoreCase(tmpAcc)) {
                        isBindAlready = true;
                        break;
                    }
                }

                // Only when neither lookup finds the device does the login state decide: state 1
                // gives event_fail_msg_9 and any other state function_46. A device found in either
                // place gives function_46.
                if (userAccount == null && !isBindAlready) {
                    int eacState = SystemConfigManager.getInstance().getEacLoginState();
                    if (eacState == 1) {
                        // this means that this camera not set camera owner yet.
                        System.out.println("odpAcc: " + doorInfo.getAccInfo().getOdpAcc() + ",camAdminAcc is null...");
                        failedMsg = mContext.getString(R.string.event_fail_msg_9);
                    } else {
                        // this means that EAC login failed.
                        System.out.println("eac login failed,camAdminAcc is null...");
                        failedMsg = mContext.getString(R.string.function_46);
                    }
                } else {
                    // 已设置拥有者帐号，只是log列表为空
                    System.out.println("camAdminAcc: " + userAccount);
                    failedMsg = mContext.getString(R.string.function_46);
                }
            }
            break;
            case 405: {
                failedMsg = mContext.getString(R.string.event_fail_msg_9);
            }
            break;
            case 406: {
                failedMsg = mContext.getString(R.string.event_fail_msg_9);
            }
            break;
            case 407: {
                failedMsg = mContext.getString(R.string.event_fail_msg_12);
            }
            break;
            default:
                failedMsg = mContext.getString(R.string.event_fail_msg_10);
                break;
        }

        return failedMsg;
    }

    /**
     * Plays the video through an ACTION_VIEW intent or hands it to the download manager, as
     * curClickEvent says; a missing URL or non-200 status posts GET_STREAMVIDEOLIST_ERROR with
     * text from getVideoFormatMsg.
     */
    @Override
    public void onStreamGetEventVideoListResult(StreamListInfo streamInfo) {
        if (streamInfo.getState() == 200) {
            VideoInfo video_info = parseVideoData(streamInfo.getData());
            String video_url = video_info.getVideo_url();
            // Only a non-null URL is acted on. A failed parse in parseVideoData leaves the fields
            // unset, which is told as a failed request.
            if (video_url != null) {

                // runOnUiThread keeps the dialog dismissal on the UI thread whichever thread
                // delivers this result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestVideoStreamListTask != null) {
                            requestVideoStreamListTask.onCancelled();
                        }
                    }
                });
                if (curClickEvent == PlayVideoEvent) {
                    // The MIME type is guessed from the URL's extension so a player can be
                    // matched; an unknown extension leaves type null and the intent then carries
                    // only the URI. If no app can handle it, the error is only logged.
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    String ext = MimeTypeMap.getFileExtensionFromUrl(video_url);
                    String type = mime.getMimeTypeFromExtension(ext);
                    Uri uri = Uri.parse(video_url);
                    String localUrl = uri.toString();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(localUrl), type);
                        Log.d(TAG, Uri.parse(localUrl).toString());
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.d(TAG, "Play Video Error Message: " + e.getMessage());
                    }
                } else if (curClickEvent == DownloadVideoEvent) {
                    // 使用系统的下载管理器下载视频
                    downloadCloudVideo(video_info);
                }

            } else {
                mHandler.sendMessage(Message.obtain(mHandler, GET_STREAMVIDEOLIST_ERROR,
                        getVideoFormatMsg(streamInfo.getState())));
            }
        } else {
            Log.d(TAG, "state: " + streamInfo.getState());
            // 业务服务器接口访问错误，将错误代号解析成相应的文字描述提示
            String videoFailedMsg = getVideoFormatMsg(streamInfo.getState());
            Message msgHandler = Message.obtain();
            msgHandler.what = GET_STREAMVIDEOLIST_ERROR;
            msgHandler.obj = videoFailedMsg;
            mHandler.sendMessage(msgHandler);
        }
    }

    /**
     * video_time is a seconds string; appending 000 gives milliseconds for formatEventTimeM, e.g.
     * 1000000000 becomes 1000000000000, and the formatted time becomes the file name. A
     * non-numeric video_time makes Long.parseLong throw NumberFormatException.
     */
    public void downloadCloudVideo(VideoInfo video_info) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(video_info.getVideo_url()));
        String videoTime = formatEventTimeM(Long.parseLong(video_info.getVideo_time() + "000"));
        request.setTitle("Downloading");
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.parse(video_info.getVideo_url()).toString());
        String type = mime.getMimeTypeFromExtension(ext);
        request.setMimeType(type);

        // allowScanningByMediaScanner and setNotificationVisibility exist from API 11 on, hence
        // the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        String subPath;
        String odpAcc = doorInfo.getAccInfo().getOdpAcc();
        // The account is cut at its first '@', so abc@x gives abc; if the split throws, the whole
        // account string is used.
        try {
            odpAcc = Utils.splitString(odpAcc, "@")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The file lands at Cloud2Me/<account>/<subfolder>/<formatted time>.mp4 inside the public
        // downloads directory (the download manager takes only the standard directories).
        subPath = odpAcc + File.separator + "Cloud2Me Downloads/" + videoTime + ".mp4";
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                "Cloud2Me" + File.separator + subPath);

        // enqueue hands the request to the system download manager and returns without waiting for
        // the transfer.
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    /**
     * Parses one page of the list answer and sorts its entries by event group. Each field is read
     * in its own try, so a missing field keeps its default (event -1, time 0, empty strings,
     * video_status -1) instead of failing the page. Kept entries go to the call or motion list and
     * to the all list; the three page lists are then appended to the caches, and the page list for
     * the current tab is returned.
     */
    private List<CommonClipsLog> parseCommonData(String eventLog) throws JSONException {
        List<CommonClipsLog> result = null;
        JSONObject jsonRoot = new JSONObject(eventLog);
        JSONArray jsonArr = jsonRoot.getJSONArray("list");
        int size = jsonArr.length();
        List<CommonClipsLog> callLogList = new ArrayList<CommonClipsLog>();
        List<CommonClipsLog> motionLogList = new ArrayList<CommonClipsLog>();
        List<CommonClipsLog> allEventLogList = new ArrayList<CommonClipsLog>();

        for (int i = 0; i < size; i++) {
            JSONObject jsonObj = jsonArr.getJSONObject(i);
            int event = -1;
            long event_time = 0l;
            String cam_account = "";
            String cam_domain = "";
            String cam_name = "";
            int video_status = -1;
            String thumb_url = "";
            String session_id = "";//if there is no session id
            try {
                event = jsonObj.getInt("event");
            } catch (Exception e) {
            }
            try {
                event_time = jsonObj.getLong("event_time");
            } catch (Exception e) {
            }
            try {
                cam_account = jsonObj.getString("cam_account");
            } catch (Exception e) {
            }
            try {
                cam_domain = jsonObj.getString("cam_domain");
            } catch (Exception e) {
            }
            // The device name from doorInfo replaces the server's cam_name, but only when cam_name
            // was present; a missing one stays empty.
            try {
                cam_name = jsonObj.getString("cam_name");

                if (doorInfo != null) {
                    cam_name = doorInfo.getOdpName();
                }
            } catch (Exception e) {
            }
            try {
                video_status = jsonObj.getInt("video_status");
            } catch (Exception e) {
                Log.d(TAG, "Exception,No video status...");
            }
            Log.d(TAG, "evnet video status:" + video_status);

            try {
                session_id = jsonObj.getString("session_id");
            } catch (Exception e) {
                Log.d(TAG, "Exception,No session id...");
            }

            try {
                thumb_url = jsonObj.getString("thumb_url");
                thumb_url = thumb_url.replace("\\", "").trim();
                // 取第一对引号之间的内容
                int start = thumb_url.indexOf("\"") + 1;
                // Backslashes are stripped and the text between the first pair of double quotes is
                // kept. For example [\"a.jpg\"] becomes ["a.jpg"], start is 2 and end is 7,
                // giving a.jpg. With no quote, substring(0, -1) throws and thumb_url keeps the
                // stripped, trimmed text.
                int end = thumb_url.indexOf("\"", start);
                thumb_url = thumb_url.substring(start, end);
                System.out.println("===============> thumb_url: " + thumb_url);
            } catch (Exception e) {
                Log.d(TAG, "Exception,No thumb url...");
            }

            Log.e(TAG, "session id:" + session_id + " event:" + event + " video_status:" + video_status + "time:" + event_time);
            // One CommonClipsLog per JSON entry; it is filled only for call or motion codes and
            // kept only when it passes the thumbnail check.
            CommonClipsLog log = new CommonClipsLog();
            // 如果事件类型是通话类别
            if (event == CVR_DP_EVT_ANSWERED || event == CVR_DP_EVT_MISSED_CALL
                    || event == CVR_DP_EVT_MISSED_CALL_NO_VIDEO || event == CVR_DP_EVT_ANSWERED_NO_VIDEO) {
                // The message field is read outside a try, so an answered-call entry without it
                // throws JSONException out of parseCommonData and the caller drops the whole page.
                if (event == CVR_DP_EVT_ANSWERED || event == CVR_DP_EVT_ANSWERED_NO_VIDEO) {
                    // 已接来电的呼叫号码，将最后一个$替换为@
                    String tmpCallNo = jsonObj.getString("message");
                    StringBuffer buf = new StringBuffer(tmpCallNo);
                    try {
                        // lastIndexOf gives -1 when there is no '$', and setCharAt then throws, so
                        // the message is kept as it came. Example: a$b$c becomes a$b@c.
                        buf.setCharAt(tmpCallNo.lastIndexOf("$"), '@');
                    } catch (Exception e) {
                        e.printStackTrace();
                        // 号码中没有$字符
                        Log.d(TAG, "error message:" + tmpCallNo);
                    }
                    log.setMessage(buf.toString());
                }

                log.setSession_id(session_id);
                log.setEvent(event);
                log.setEvent_time(event_time);
                log.setCam_account(cam_account);
                log.setCam_domain(cam_domain);
                log.setThumb_url(thumb_url);
                log.setCam_name(cam_name);
                log.setVideo_status(video_status);
                // An entry is kept only with a non-empty thumbnail and either a NO_VIDEO code or
                // video_status 2. Example: a code 6 entry with video_status -1 is dropped, while a
                // code 10 entry with a thumbnail is kept whatever its video_status.
                if (!TextUtils.isEmpty(thumb_url) && (event == CVR_DP_EVT_MISSED_CALL_NO_VIDEO
                        || event == CVR_DP_EVT_ANSWERED_NO_VIDEO || video_status == 2)) {
                    // don't show clip log item which there is no thumbnail URL.
                    callLogList.add(log); // 呼叫记录
                    allEventLogList.add(log); // 全部记录
                    showItemCount++;
                }
            }
            // 如果事件类型是Motion Detection运动检测类别
            if (event == CVR_DP_EVT_MOTION_ALARM || event == CVR_DP_EVT_PIR_ALARM
                    || event == CVR_DP_EVT_MOTION_ALARM_NO_VIDEO || event == CVR_DP_EVT_PIR_ALARM_NO_VIDEO) {
                log.setSession_id(session_id);
                log.setEvent(event);
                log.setEvent_time(event_time);
                log.setCam_account(cam_account);
                log.setCam_domain(cam_domain);
                log.setThumb_url(thumb_url);
                log.setCam_name(cam_name);
                log.setVideo_status(video_status);
                if (!TextUtils.isEmpty(thumb_url) && (event == CVR_DP_EVT_MOTION_ALARM_NO_VIDEO
                        || event == CVR_DP_EVT_PIR_ALARM_NO_VIDEO || video_status == 2)) {
                    // don't show clip log item which there is no thumbnail URL.
                    motionLogList.add(log); // motion detection list
                    allEventLogList.add(log); // 全部记录
                    showItemCount++;
                }
            }
        }
        // On the first page an empty category marks its tab for the no-entries tip; later pages
        // never set these flags.
        if (callLogList.size() == 0 && (curPage == 0)) {
            isShowClipsLogTips[FILTER_CALL_LOG_EVENT] = true;
        }

        if (motionLogList.size() == 0 && (curPage == 0)) {
            isShowClipsLogTips[FILTER_MOTION_LOG_EVENT] = true;
        }

        if (allEventLogList.size() == 0 && (curPage == 0)) {
            isShowClipsLogTips[FILTER_ALL_LOG_EVENT] = true;
        }

        curTotalItemNumber += callLogList.size() + motionLogList.size();
        Log.i(TAG, "curTotalItemNumber: " + curTotalItemNumber
                + " callLogList size: " + callLogList.size()
                + " motionLogList size: " + motionLogList.size());

        // jsonCache's value is totalCallLogList itself, so it is copied before totalCallLogList is
        // cleared; without the copy the clear would wipe the entries being kept. The net effect is
        // that the page's call entries are appended after the cached ones.
        List<CommonClipsLog> tmpCallLogList = new ArrayList<CommonClipsLog>();
        tmpCallLogList.addAll(jsonCache.get(CALL_LOG_EVENT));

        Log.i(TAG, "tmpCallLogList size: " + tmpCallLogList.size());
        // 把本页结果追加到已缓存的记录之后
        totalCallLogList.clear();
        if (tmpCallLogList.size() > 0) {
            totalCallLogList.addAll(tmpCallLogList);
        }
        totalCallLogList.addAll(callLogList);
        jsonCache.put(CALL_LOG_EVENT, totalCallLogList);

        // The motion and all caches get the same copy, clear and append as the call cache.
        List<CommonClipsLog> tmpMotionLogList = new ArrayList<CommonClipsLog>();
        tmpMotionLogList.addAll(jsonCache.get(MOTION_LOG_EVENT));

        Log.i(TAG, "tmpMotionLogList size: " + tmpMotionLogList.size());
        totalMotionLogList.clear();
        if (tmpMotionLogList.size() > 0) {
            totalMotionLogList.addAll(tmpMotionLogList);
        }
        totalMotionLogList.addAll(motionLogList);
        jsonCache.put(MOTION_LOG_EVENT, totalMotionLogList);

        List<CommonClipsLog> tmpAllEventLogList = new ArrayList<CommonClipsLog>();
        tmpAllEventLogList.addAll(jsonCache.get(ALL_LOG_EVENT));

        Log.i(TAG, "tmpAllEventLogList size: " + tmpAllEventLogList.size());

        totalAllEventLogList.clear();
        if (tmpAllEventLogList.size() > 0) {
            totalAllEventLogList.addAll(tmpAllEventLogList);
        }
        totalAllEventLogList.addAll(allEventLogList);
        jsonCache.put(ALL_LOG_EVENT, totalAllEventLogList);

        // The return value is this page's list for the current tab, not the accumulated cache; an
        // unknown logType gives an empty list.
        if (ALL_LOG_EVENT.equals(logType)) {
            result = allEventLogList;
        } else if (CALL_LOG_EVENT.equals(logType)) {
            result = callLogList;
        } else if (MOTION_LOG_EVENT.equals(logType)) {
            result = motionLogList;
        } else {
            result = new ArrayList<CommonClipsLog>();
        }
        return result;
    }

    /**
     * Reads the first element of the list array. The setters run only after all four reads
     * succeed, so a JSON error anywhere, an empty array included, returns a VideoInfo with no
     * field set and a null video_url.
     */
    private VideoInfo parseVideoData(String videoInfo) {
        VideoInfo video = new VideoInfo();
        try {
            JSONObject jsonRoot = new JSONObject(videoInfo);
            JSONArray jsonArr = jsonRoot.getJSONArray("list");
            JSONObject jsonObj = jsonArr.getJSONObject(0);
            String video_url = jsonObj.getString("video_url");
            String video_time = jsonObj.getString("video_time");
            String runtime = jsonObj.getString("runtime");
            String event = jsonObj.getString("event");
            System.out.println("===============> video_url: " + video_url);
            video.setVideo_url(video_url);
            video.setVideo_time(video_time);
            video.setRuntime(runtime);
            video.setEvent(event);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return video;
    }

    /**
     * Formats milliseconds as month/day/year with a 12-hour clock and AM/PM marker in English, in
     * the device's default time zone.
     */
    private String formatEventTime(long eventTimeLong) {
        Date date = new Date(eventTimeLong);
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);
        return sdf.format(date);
    }

    /**
     * Works like formatEventTime but with dashes for the slashes and colons, which shared storage
     * refuses in a file name. Its output is used as the downloaded file name.
     */
    private String formatEventTimeM(long eventTimeLong) {
        Date date = new Date(eventTimeLong);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy hh-mm-ss a", Locale.ENGLISH);
        return sdf.format(date);
    }

    /**
     * Draws rows from the activity's mList, passed in by onCreate as the same object, so the
     * activity's edits show after notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {
        private List<CommonClipsLog> mList;

        public MyAdapter(List<CommonClipsLog> mList) {
            this.mList = mList;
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
        public View getView(int position, View view, ViewGroup arg2) {
            ViewHolder holder;
            // Rows are recycled: a new view is inflated only when none is passed in, and its child
            // views are kept in a ViewHolder set as the view's tag.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(EventLogActivity.this).inflate(R.layout.common_clips_logs_item, null);
                holder.thumbImage = (ImageView) view.findViewById(R.id.iv_thumb);
                holder.flagImage = (ImageView) view.findViewById(R.id.iv_flag);
                holder.tv_event_time = (TextView) view.findViewById(R.id.tv_event_time);
                holder.tv_door_name = (TextView) view.findViewById(R.id.tv_cam_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Odd positions get a fixed colour and even ones the bg_color resource; both are set
            // every time because a recycled row keeps its old background.
            if (position % 2 == 1) {
                view.setBackgroundColor(Color.parseColor("#4EB3BF"));
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.bg_color));
            }
            CommonClipsLog clogs = (CommonClipsLog) getItem(position);
            // An empty thumb_url shows the default icon; otherwise ImageLoaderCache loads the URL
            // into the view, with the default icon passed along.
            if ("".equals(clogs.getThumb_url())) {
                holder.thumbImage.setImageResource(R.drawable.default_ic);
            } else {
                ImageLoaderCache.getInstance().loader(clogs.getThumb_url(), holder.thumbImage,
                        R.drawable.default_ic);
            }

            // The flag icon and text follow the event group: answered calls show the rewritten
            // caller message, missed calls a fixed string, and both motion groups the device name.
            if (clogs.getEvent() == CVR_DP_EVT_ANSWERED ||
                    clogs.getEvent() == CVR_DP_EVT_ANSWERED_NO_VIDEO) {
                holder.flagImage.setImageResource(R.drawable.all_account_status_online);
                holder.tv_door_name.setText(clogs.getMessage());
            } else if (clogs.getEvent() == CVR_DP_EVT_MISSED_CALL ||
                    clogs.getEvent() == CVR_DP_EVT_MISSED_CALL_NO_VIDEO) {
                holder.flagImage.setImageResource(R.drawable.all_account_status_offline);
                holder.tv_door_name.setText(getResources().getString(R.string.no_answer_call_text));
            } else if (clogs.getEvent() == CVR_DP_EVT_MOTION_ALARM ||
                    clogs.getEvent() == CVR_DP_EVT_MOTION_ALARM_NO_VIDEO) {
                holder.flagImage.setImageResource(R.drawable.motion_flag);
                holder.tv_door_name.setText(clogs.getCam_name());
            } else if (clogs.getEvent() == CVR_DP_EVT_PIR_ALARM ||
                    clogs.getEvent() == CVR_DP_EVT_PIR_ALARM_NO_VIDEO) {
                holder.flagImage.setImageResource(R.drawable.pir_flag);
                holder.tv_door_name.setText(clogs.getCam_name());
            }
            // event_time is in seconds; appending 000 gives milliseconds, e.g. 1500000000 becomes
            // 1500000000000.
            long event_time = Long.parseLong(clogs.getEvent_time() + "" + "000");
            holder.tv_event_time.setText(formatEventTime(event_time));

            return view;
        }
    }

    /**
     * Child views of one row, stored in the row's tag.
     */
    static class ViewHolder {
        private ImageView thumbImage;
        private ImageView flagImage;
        private TextView tv_event_time;
        private TextView tv_door_name;
    }

    /**
     * Every resume starts a new usage task so the remaining count is fetched again, rebuilds the
     * drawer adapter so the about-device item follows the current update flag, and refreshes the
     * action bar marker.
     */
    @Override
    protected void onResume() {
        super.onResume();

        usageInfoTask = new StartGetUsageInfoTask();
        usageInfoTask.execute();

        mLvRightMenu.setAdapter(new MenuItemAdapter(this));

        mHandler.sendEmptyMessage(UPDATE_FIRMWARE_STATUS);
    }

    /**
     * Detaches the observers of the latest requests, clears the usage task field, empties mList
     * and unregisters from EventBus and the logout listener. curOperator is static, so it is reset
     * here to keep the next instance from starting in a pull mode.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mStreamGetEventList != null) {
            mStreamGetEventList.removeObserver();
        }
        if (mStreamGetEventVideoList != null) {
            mStreamGetEventVideoList.removeObserber();
        }
        if (mUsageInfo != null) {
            mUsageInfo.removeObserber();
        }
        if (usageInfoTask != null) {
            usageInfoTask.onCancelled();
        }
        if (mList.size() > 0) {
            mList.clear();
            mList = null;
        }
        curOperator = DEFAULT_OPERATOR;
        EventBus.getDefault().unregister(this);
        SystemConfigManager.getInstance().removeC2CLogoutResult(logoutResultListen);
    }

    /**
     * setup right_drawer
     */
    private void setUpDrawer() {
        // The header is added before onResume sets the adapter, as ListView requires on older
        // platform versions; its name views are found through the list and filled from
        // LocalUserInfo when present.
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        mLvRightMenu.addHeaderView(
                mLayoutInflater.inflate(R.layout.header_just_username, mLvRightMenu, false));

        TextView tvCloudId = (TextView) mLvRightMenu.findViewById(R.id.id_username);
        TextView tvUserShowName = (TextView) mLvRightMenu.findViewById(R.id.id_showname);
        if (tvCloudId != null) {
            tvCloudId.setText(LocalUserInfo.getInstance().getC2cAccount());
        }
        if (tvUserShowName != null) {
            tvUserShowName.setText(LocalUserInfo.getInstance().getLocalName());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        //如果是支持录像功能的，弹出对话框(播放视频,下载视频,播放图片)
        //如果是不支持录像功能的，只能查看图片
        // A value of 1 opens the play/download/picture dialog and 0 opens the thumbnail directly.
        // Any other value does nothing.
        if (doorInfo.getIsCloudRecording() == 1) {
            // NO_VIDEO codes pass false to both setters and every other code passes true.
            int event = mList.get(position).getEvent();
            if (event == CVR_DP_EVT_MISSED_CALL_NO_VIDEO || event == CVR_DP_EVT_ANSWERED_NO_VIDEO ||
                    event == CVR_DP_EVT_MOTION_ALARM_NO_VIDEO || event == CVR_DP_EVT_PIR_ALARM_NO_VIDEO) {
                tipsDialog.setDisableVideoItem(false);
                tipsDialog.setDisableDownloadVideo(false);
            } else {
                tipsDialog.setDisableVideoItem(true);
                tipsDialog.setDisableDownloadVideo(true);
            }
            // The position is stored on the dialog; onClick and requestStreamVideoListData read it
            // back to index mList.
            tipsDialog.setTag(position);
            tipsDialog.show();
        } else if (doorInfo.getIsCloudRecording() == 0) {
            String thumb_url = mList.get(position).getThumb_url();
            Intent intent = new Intent(EventLogActivity.this, PreviewPicActivity.class);
            intent.putExtra("thumbUrl", thumb_url);
            EventLogActivity.this.startActivity(intent);
        }
    }

    /**
     * Handles the three choices of the tips dialog, all for the row stored in its tag. Play and
     * download are refused while downloadRemainCount is 0, and download asks for confirmation
     * first. The dialog is dismissed whichever view was clicked.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_pic_tips) {
            int index = tipsDialog.getTag();
            Log.i(TAG, "show picture,index: " + index);
            String thumb_url = mList.get(index).getThumb_url();
            if (!"".equals(thumb_url)) {
                Intent intent = new Intent(EventLogActivity.this, PreviewPicActivity.class);
                intent.putExtra("thumbUrl", thumb_url);
                EventLogActivity.this.startActivity(intent);
            } else {
                Toast.makeText(EventLogActivity.this,
                        getResources().getString(R.string.no_thumb_url_tips),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.tv_video_tips) {
            if (downloadRemainCount == 0) {
                Toast.makeText(EventLogActivity.this,
                        getResources().getString(R.string.function_49),
                        Toast.LENGTH_SHORT).show();
            } else {
                curClickEvent = PlayVideoEvent;
                // curClickEvent is set before the task starts because the result callback and
                // getVideoFormatMsg read it, not the task's type.
                requestVideoStreamListTask = new StartGetStreamVideoListTask(this, PlayVideoEvent);
                requestVideoStreamListTask.execute();
            }
        } else if (v.getId() == R.id.tv_video_store) {
            int index = tipsDialog.getTag();
            Log.i(TAG, "download video,index: " + index);

            if (downloadRemainCount == 0) {
                Toast.makeText(EventLogActivity.this,
                        getResources().getString(R.string.function_50),
                        Toast.LENGTH_SHORT).show();
            } else {
                // if user chose yes button, then start download
                new AlertDialog.Builder(EventLogActivity.this)
                        .setMessage(getString(R.string.sure_to_download_video))
                        .setPositiveButton(getString(R.string.yes),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        curClickEvent = DownloadVideoEvent;
                                        requestVideoStreamListTask = new StartGetStreamVideoListTask(EventLogActivity.this, DownloadVideoEvent);
                                        requestVideoStreamListTask.execute();
                                    }
                                }).setNegativeButton(getString(R.string.no), null).show();
            }
        }

        tipsDialog.dismiss();
    }

    /**
     * EventBus delivers posted objects here; only UpdateFirmwareEvent is acted on, and the view
     * change goes through mHandler so it runs on the thread that created it.
     */
    public void onEvent(Object o) {
        if (o instanceof TcSendEvent.UpdateFirmwareEvent) {
            mHandler.sendEmptyMessage(UPDATE_FIRMWARE_STATUS);
        }
    }

    /**
     * Static, so it reaches the activity only through the context passed in and the static
     * mHandler. The six items are fixed in order, and the click switch in getView relies on that
     * order: position 0 opens system settings and 5 starts the logout dialog, so reordering the
     * list means changing the switch too.
     */
    private static class MenuItemAdapter extends BaseAdapter {
        private final int mIconSize;
        private LayoutInflater mInflater;
        private List<LvMenuItem> mItems;
        private Context mContext;

        public MenuItemAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
            // Icon edge in pixels for the drawable bounds set in getView.
            mIconSize = 65;
            LvMenuItem aboutDeviceItem = new LvMenuItem(R.drawable.menu_about_device,
                    AppApplication.getInstance().getString(R.string.about_devices));
            // With an update pending the about-device item switches to TYPE_ICON, which getView
            // draws with an extra marker.
            if (ODPManager.getmInstance().getUpdateFlag()) {
                aboutDeviceItem.setType(LvMenuItem.TYPE_ICON);
            }
            mItems = new ArrayList<LvMenuItem>(Arrays.asList(
                    new LvMenuItem(R.drawable.menu_system_settings,
                            AppApplication.getInstance().getString(R.string.system_settings)),
                    new LvMenuItem(R.drawable.menu_account_management,
                            AppApplication.getInstance().getString(R.string.account_management)),
                    aboutDeviceItem,
                    new LvMenuItem(R.drawable.where_to_buy,
                            AppApplication.getInstance().getString(R.string.nortek_where_to_buy)),
                    new LvMenuItem(R.drawable.feedback,
                            AppApplication.getInstance().getString(R.string.nortek_feedback)),
                    new LvMenuItem(R.drawable.menu_system_logout,
                            AppApplication.getInstance().getString(R.string.system_logout))
            ));
        }

        public int getCount() {
            return mItems.size();
        }

        /**
         * Four matches the four LvMenuItem type constants 0 to 3, since getItemViewType must
         * return a value below this count.
         */
        @Override
        public int getViewTypeCount() {
            return 4;
        }

        public Object getItem(int position) {
            return mItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public int getItemViewType(int position) {
            return mItems.get(position).type;
        }

        @Override
        public View getView(final int itemIndex, View convertView, ViewGroup parent) {
            LvMenuItem item = mItems.get(itemIndex);

            switch (item.type) {
                case LvMenuItem.TYPE_NORMAL: {
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.design_drawer_item, parent, false);
                    }
                    TextView tv = (TextView) convertView;
                    tv.setText(item.name);

                    Drawable iconDrawable = mContext.getResources().getDrawable(item.icon);
                    setIconColor(iconDrawable);

                    if (iconDrawable != null) {
                        // Bounds run from x 20 to 85 (mIconSize + 20) and y 0 to 65, shifting the
                        // icon 20 pixels right.
                        iconDrawable.setBounds(
                                20, 0,
                                mIconSize + 20, mIconSize
                        );
                        TextViewCompat.setCompoundDrawablesRelative(
                                tv,
                                iconDrawable,
                                null,
                                null,
                                null
                        );
                    }
                }
                break;
                case LvMenuItem.TYPE_NO_ICON: {
                    // It's just the subtitle

                    if (convertView == null) {
                        convertView = mInflater.inflate(
                                R.layout.design_drawer_item_subheader, parent, false);
                    }
                    TextView tv = (TextView) convertView;
                    tv.setText(item.name);

                }
                break;
                case LvMenuItem.TYPE_SEPARATOR: {
                    // It's just the separator

                    if (convertView == null) {
                        convertView = mInflater.inflate(
                                R.layout.design_drawer_item_separator, parent, false);
                    }

                }
                case LvMenuItem.TYPE_ICON: {
                    if (convertView == null) {
                        convertView = mInflater.inflate(
                                R.layout.design_drawer_item, parent, false);
                    }
                    TextView tv = (TextView) convertView;
                    tv.setText(item.name);

                    Drawable iconDrawable = mContext.getResources().getDrawable(item.icon);
                    Drawable tipIcon = mContext.getResources().getDrawable(R.drawable.menu_about_device_red);
                    if (iconDrawable != null) {
                        iconDrawable.setBounds(
                                20, 0,
                                mIconSize + 20, mIconSize
                        );
                        // The marker's bounds span x -100 to -35, so it is drawn shifted left from
                        // the end slot it is placed in.
                        tipIcon.setBounds(
                                -100, 0,
                                mIconSize - 100, mIconSize
                        );
                        TextViewCompat.setCompoundDrawablesRelative(
                                tv,
                                iconDrawable,
                                null,
                                tipIcon,
                                null
                        );
                    }
                }
                break;
            }

            // A new listener capturing the position is set on each getView call; cases 3 and 4
            // open the BuildConfig URI in a viewer and send the log file through LogUtils.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (itemIndex) {
                        case 0: {
                            Intent intentSystemSettings = new Intent(mContext, UserSystemSettings.class);
                            mContext.startActivity(intentSystemSettings);
                        }
                        break;
                        case 1: {
                            Intent intentAccount = new Intent(mContext, UserAccountManager.class);
                            mContext.startActivity(intentAccount);
                        }
                        break;
                        case 2: {
                            Intent intentAboutDevice = new Intent(mContext, UserAboutDevice.class);
                            mContext.startActivity(intentAboutDevice);
                        }
                        break;
                        case 3: {
                            String strUri = BuildConfig.nortekUri;
                            Uri uri = Uri.parse(strUri);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            mContext.startActivity(intent);
                        }
                        break;
                        case 4: {
                            LogUtils.SendLogFileToEmail(mContext);
                        }
                        break;
                        case 5: {
                            mHandler.sendEmptyMessage(POP_UP_SURE_LOG_OUT);
                        }
                        break;
                    }
                }
            });
            return convertView;
        }

        /**
         * The icon is multiplied with the gray colour.
         */
        public void setIconColor(Drawable icon) {
            int color = mContext.getResources().getColor(R.color.gray);
            icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * The type comes from the arguments: icon 0 with an empty name is a separator, icon 0 with a
     * name TYPE_NO_ICON, and any other icon TYPE_NORMAL; a non-separator without a name throws.
     * The no-argument constructor passes null and then 0, so it yields a separator. setType may
     * override the derived type, as the about-device item does.
     */
    private static class LvMenuItem {
        public static final int TYPE_NORMAL = 0;
        public static final int TYPE_NO_ICON = 1;
        public static final int TYPE_SEPARATOR = 2;
        public static final int TYPE_ICON = 3;
        private static final int NO_ICON = 0;

        String name;
        int icon;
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

            if (type != TYPE_SEPARATOR && TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("you need set a name for a non-SEPARATOR item");
            }

            LogUtils.LOGD(this, "" + type);
        }

        public LvMenuItem(String name) {
            this(NO_ICON, name);
        }

        public LvMenuItem() {
            this(null);
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Marks the pull as a refresh and asks for page 1 over the same window requestStreamListData
     * uses; showStreamList then clears the caches and replaces mList. If the date conversion
     * throws, nothing is requested.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        curOperator = DOWN_PULL_REFRESH;
        showItemCount = 0;

        Date nowDate = new Date();
        // 例如 Friday,Nov28,2014
        SimpleDateFormat dateformat = new SimpleDateFormat("EEEE,MMMd,yyyy");
        String date = dateformat.format(nowDate);

        String dateStamp;
        try {
            dateStamp = AppUtils.dateToStamp(date);
            long endTime = Long.parseLong(dateStamp) / 1000;
            endTime += 24 * 3600;
            long startTime = endTime - 6 * 30 * 24 * 3600; // 最近180天
            getPageStreamListFromServer(1, pageSize, startTime, endTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops with a toast once curPage reaches pageCount; e.g. with pageCount 3, curPage 1 asks for
     * page 2 and curPage 3 stops. pageCount is 0 before the first answer, so a pull-up that early
     * stops as well.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        Log.d("tst", "curPage :" + curPage + " pageCount:" + pageCount);
        if (curPage >= pageCount) {
            mHandler.sendEmptyMessage(NO_MORE_LOG);
            refreshFootViewComplete();
            return;
        }
        curOperator = UP_PULL_LOAD;
        Date nowDate = new Date();
        // 例如 Friday,Nov28,2014
        SimpleDateFormat dateformat = new SimpleDateFormat("EEEE,MMMd,yyyy");
        String date = dateformat.format(nowDate);

        String dateStamp;
        try {
            dateStamp = AppUtils.dateToStamp(date);
            long endTime = Long.parseLong(dateStamp) / 1000;
            endTime += 24 * 3600;
            long startTime = endTime - 6 * 30 * 24 * 3600; // 最近180天
            getPageStreamListFromServer(curPage + 1, pageSize, startTime, endTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both completion helpers end their spinner and redraw the list through runOnUiThread, which
     * runs at once on the UI thread.
     */
    private void refreshHeadViewComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshView.onHeaderRefreshComplete();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void refreshFootViewComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshView.onFooterRefreshComplete();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Retrieve the log list from the server.
     *
     * @param page  [in] 页数
     * @param limit [in] 每页的条目数
     */
    private void getPageStreamListFromServer(int page, int limit, long startTime, long endTime) {
        Log.d(TAG, ">>>>>>>>>>> page: " + page);
        // The request parameters go into the shared input data from DataInitManager, the same
        // object the video and usage requests fill, and a fresh StreamGetEventList is started with
        // it. The camera account is odpId before its first '@', e.g. abc@x gives abc; an id
        // without '@' is used whole.
        InputDataSaver saver = DataInitManager.getmInputData();
        saver.setCamDomain(BuildConfig.USER_DOMAIN);
        saver.setCamAccount(odpId.split("@")[0]);
        saver.setStartTime(startTime);
        saver.setEndTime(endTime);
        saver.setLimit(limit);
        saver.setPage(page);
        mStreamGetEventList = new StreamGetEventList(EventLogActivity.this);
        mStreamGetEventList.doExcute(saver);
    }

    /**
     * Wraps the first list request: a cancelable progress dialog, then on a worker thread a wait
     * for a token and login state 1, then requestStreamListData. On success the dialog stays up
     * until showStreamList or the error case calls onCancelled.
     */
    class StartGetStreamListTask extends AsyncTask<Void, Void, Integer> implements
            DialogInterface.OnCancelListener {
        private ProgressDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = new ProgressDialog(EventLogActivity.this);
            mProgress.setTitle(null);
            mProgress.setMessage(getString(R.string.ntut_tip_110));
            mProgress.setOnCancelListener(this);
            mProgress.setCancelable(true);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // 等待C2CToken和EAC登录就绪后再从网络端获取log list
            int i = 0;
            InputDataSaver inputData = DataInitManager.getmInputData();
            System.out.println(">>>>>>>>>>>>> C2CToken: " + inputData.getC2CToken()
                    + " eacLogin: " + SystemConfigManager.getInstance().getEacLoginState());
            // Polls once a second until both a token and login state 1 are present, 15 tries pass
            // or requestStreamListTask becomes null; it then calls requestStreamListData even if
            // still not ready, and that call fails only when the token is missing.
            while ((TextUtils.isEmpty(inputData.getC2CToken())
                    || SystemConfigManager.getInstance().getEacLoginState() != 1)
                    && i < MAX_WAIT_TIMES
                    && requestStreamListTask != null) {
                if (TextUtils.isEmpty(inputData.getC2CToken())) {
                    Log.d(TAG, "C2CToken is null... wait for c2c token ..." + i);
                }
                if (SystemConfigManager.getInstance().getEacLoginState() != 1) {
                    Log.d(TAG, "EAC login failed... wait for eac login ..." + i);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i += 1;
            }
            return requestStreamListData();
        }

        @Override
        protected void onPostExecute(Integer result) {

            // A failure ends the progress now; on success it stays until the answer arrives.
            if (result == REQUEST_FAILED_STATUS) {
                onCancelled();
            }

        }

        /**
         * Also called directly as teardown from several places; it dismisses the progress and,
         * through usageInfoTask.onCancelled, clears the usage task field, which ends that task's
         * wait loop.
         */
        @Override
        protected void onCancelled() {
            if (mProgress != null) {
                mProgress.dismiss();
            }
            // The usage task clears its field once its result is in.
            if (usageInfoTask != null) {
                usageInfoTask.onCancelled();
            }
        }

        /**
         * Backing out of the progress dialog cancels the task with interruption; AsyncTask then
         * runs onCancelled instead of onPostExecute.
         */
        @Override
        public void onCancel(DialogInterface arg0) {
            cancel(true);

        }
    }

    /**
     * Runs one play or download request; type only picks the progress text, while the result
     * handling follows curClickEvent. The user cannot cancel the dialog, so it ends through
     * onCancelled from the result callback, the error case or a failed request.
     */
    class StartGetStreamVideoListTask extends AsyncTask<Void, Void, Integer> implements
            DialogInterface.OnCancelListener {

        private Context mContext;

        private ProgressDialog mProgress;

        private int type = 1;

        public StartGetStreamVideoListTask(Context context, int type) {
            this.mContext = context;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            mProgress = new ProgressDialog(EventLogActivity.this);
            mProgress.setTitle(null);
            String progressMsg = getString(R.string.loading_video_tips);
            if (type == PlayVideoEvent) {
                progressMsg = getString(R.string.loading_video_tips);
            } else if (type == DownloadVideoEvent) {
                progressMsg = getString(R.string.downloading_video_tips);
            }
            mProgress.setMessage(progressMsg);
            mProgress.setOnCancelListener(this);
            mProgress.setCancelable(false);
            mProgress.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return requestStreamVideoListData();
        }

        /**
         * The tips dialog is closed here too. A failure, such as an empty session id, also shows
         * the no-video toast.
         */
        @Override
        protected void onPostExecute(Integer result) {
            if (tipsDialog != null) {
                tipsDialog.dismiss();
            }
            if (result == REQUEST_FAILED_STATUS) {
                onCancelled();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.no_video_tips),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            if (mProgress != null) {
                mProgress.dismiss();
            }
            // Clearing the field lets the success and error paths skip a task that has already
            // ended.
            requestVideoStreamListTask = null;
        }

        @Override
        public void onCancel(DialogInterface arg0) {
            cancel(true);
        }
    }

    /**
     * Fetches the remaining download count. It waits like the list task, gives up if no token
     * arrived, then fills the shared input data with the user and device accounts and starts
     * StreamListGetUsageInfo, whose answer comes to onStreamListGetUsageInfoResult.
     */
    class StartGetUsageInfoTask extends AsyncTask<Void, Void, Integer> {


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int i = 0;
            InputDataSaver inputData = DataInitManager.getmInputData();
            while ((TextUtils.isEmpty(inputData.getC2CToken())
                    || SystemConfigManager.getInstance().getEacLoginState() != 1)
                    && i < MAX_WAIT_TIMES
                    && usageInfoTask != null) {

                if (TextUtils.isEmpty(inputData.getC2CToken())) {
                    Log.d(TAG, ">>> StartGetUsageInfoTask C2CToken is null... wait for c2c token ..." + i);
                }
                if (SystemConfigManager.getInstance().getEacLoginState() != 1) {
                    Log.d(TAG, ">>> StartGetUsageInfoTask EAC login failed... wait for eac login ..." + i);
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i += 1;
            }
            // After the wait a missing token ends the task; a login state other than 1 does not.
            if (TextUtils.isEmpty(inputData.getC2CToken())) {
                return REQUEST_FAILED_STATUS;
            }

            inputData.setUserDomain(BuildConfig.USER_DOMAIN);

            String userAccount = LocalUserInfo.getInstance().getC2cAccount();
            inputData.setUserAccount(userAccount);
            inputData.setViewerBranch("");
            // The device account is reduced with Utils.getPreString, the same form
            // getListFormatMsg uses for its lookups.
            inputData.setCamAccount(Utils.getPreString(doorInfo.getAccInfo().getOdpAcc()));
            inputData.setCamDomain(BuildConfig.USER_DOMAIN);
            mUsageInfo = new StreamListGetUsageInfo(EventLogActivity.this);
            mUsageInfo.doExcute(inputData);
            return REQUEST_SUCCESS_STATUS;
        }

        @Override
        protected void onPostExecute(Integer result) {
        }

        @Override
        protected void onCancelled() {
            // Clearing the field also stops a running wait loop in doInBackground, which checks it
            // on each pass.
            usageInfoTask = null;
        }
    }
}
