/*
 * Shows the cloud recording plan of one door, picked by the "door_id" extra, and lets the user
 * choose four recording lengths that are sent to the device. onCreate starts RequestMyPlanTask,
 * which shows a progress dialog, arms a ten-second timeout and queries the plan service. The
 * service callback fills myPlanMap, and ProcessHandler then runs updateCloudServerData to set
 * curMyPlanStatus. A device reply reaching onEvent carries the current lengths. The handler uses
 * it to close the progress dialog, show the plan rows for the status and enable the settings when
 * a plan or trial is active. Each confirmed choice sends all four lengths together.
 */
package com.bribevel.doorbell.ui.v7;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.door.BuildConfig;
import com.obbefen.door.bean.ReceivedC2CEvent;
import com.obbefen.door.cloud.DataInitManager;
import com.obbefen.door.cloud.InputDataSaver;
import com.obbefen.door.cloud.SPGetOwnerDeviceGroupPrivilegesPlans;
import com.obbefen.door.data.Door;
import com.obbefen.door.data.LocalUserInfo;
import com.obbefen.door.norvevia.SpServiceInfo;
import com.obbefen.door.message.PPDataParse;
import com.obbefen.door.message.ReceivedMessageType;
import com.obbefen.door.model.MyPrivilagePlanData;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;
import com.obbefen.door.model.TcSendCommand;
import com.bribevel.doorbell.AppApplication;
import com.bribevel.doorbell.R;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own result listener for the plan query, since doRequestMyPlan passes this to
 * SPGetOwnerDeviceGroupPrivilegesPlans and the answer comes back through
 * onSPGetOwnerDeviceGroupPrivilegesPlansResult. It is also the click listener for the setting rows
 * and the plan row.
 */
public class CloudRecordingActivity extends Activity implements View.OnClickListener,
        SPGetOwnerDeviceGroupPrivilegesPlans.SPGetOwnerDeviceGroupPrivilegesPlansResult{

    private final static String TAG = CloudRecordingActivity.class.getSimpleName();

    /**
     * Plan states held in curMyPlanStatus. ACTIVE and ACTIVE_FREE_TRIAL are the only two that
     * enable the recording settings and set the door's cloud recording flag to 1.
     */
    private final static int NO_ACTIVE = 0;
    private final static int ACTIVE = 1;
    private final static int EXPIRED = 2;
    private final static int ACTIVE_FREE_TRIAL = 4;

    /**
     * Message codes for ProcessHandler. UPDATE_CLOUD_PARAMETERS carries the device's recording
     * lengths and QUERY_TIME_OUT fires when no reply came in time. UPDATE_CLOUD_SERVER_DATA and
     * PARAMETER_MIS_MATCH both rerun updateCloudServerData.
     */
    private final static int UPDATE_CLOUD_PARAMETERS = 1000;
    private final static int QUERY_TIME_OUT = 2000;
    private static final int UPDATE_CLOUD_SERVER_DATA = 4000;
    private static final int PARAMETER_MIS_MATCH = 3000;
    /**
     * Delay in milliseconds before QUERY_TIME_OUT is delivered, so the plan query has ten seconds
     * to get a device reply.
     */
    private final static int TIME_OUT = 10000;

    /**
     * Created in onCreate on the main thread, so every message it handles is processed on the main
     * thread, including those sent from the service callback or from onEvent.
     */
    private ProcessHandler mHandler;
    private LinearLayout ll_expire_date;
    private LinearLayout ll_auto_renewal;
    private LinearLayout ll_door_button;
    private LinearLayout ll_motion_dectection;
    private LinearLayout ll_pre_event_time;
    private LinearLayout ll_post_event_time;
    private LinearLayout ll_my_plan;

    /**
     * Value labels of the rows. mCallLenShow, mMotionShow, mPreShow and mPostShow show entries
     * from DialogItems rows 0 to 3.
     */
    private TextView mExpireShow;
    private TextView mAutoRenew;
    private TextView mCallLenShow;
    private TextView mMotionShow;
    private TextView mPreShow;
    private TextView mPostShow;

    /**
     * Title labels of three setting rows; enableEventTimeSettings turns them gray or black
     * together with their values.
     */
    private TextView mCallLenName;
    private TextView mMotionName;
    private TextView mPreName;

    private TextView tv_my_plan;
    private View my_plan_view;
    private View my_plan_view2;
    private TextView tv_record_trigger_event;
    private TextView tv_record_length;

    /**
     * Bound to the same view id as mPostShow. checkUpdatePostTime colors it together with its
     * title when the post-event row is toggled.
     */
    private TextView mPostEventTimeTxt;
    private TextView mPostEventTimeTitle;

    /**
     * Current settings, held as decimal strings of indexes into DialogItems rows 0 to 3. They
     * preselect the choice dialogs and are sent together in every set command. The defaults stand
     * until a device reply overwrites them; for example, callRecordTime "4" selects the fifth
     * door-press entry.
     */
    String callRecordTime = "4";
    String motionRecordTime = "1";
    String recordPreTime = "1";
    String recordPostTime = "1";
    String expirteTime;

    /**
     * Door record looked up by odpId in onCreate. Its group id selects the plan in myPlanMap, and
     * its account fields address every device command.
     */
    private ODPInfo doorInfo;
    private String odpId;

    private RequestMyPlanTask requestPlanTask;
    /**
     * Plans from the service, keyed by DeviceGroupId; a later entry with the same id replaces the
     * earlier one. The service callback fills it, and the handler, the click handler and the plan
     * text helpers read it.
     */
    private Map<String, MyPrivilagePlanData> myPlanMap = new HashMap<String, MyPrivilagePlanData>();

    /**
     * Starts as NO_ACTIVE and is recomputed by updateCloudServerData. The timeout path and the
     * service error paths reset it to NO_ACTIVE.
     */
    private int curMyPlanStatus = NO_ACTIVE;
    /**
     * mExpiredTime is the plan end in seconds since the epoch; it is multiplied by 1000 before
     * being compared with System.currentTimeMillis. mCurTime is the millisecond clock at the
     * moment the plan was found active, and jumpActiveInterface turns the difference between the
     * two into days and hours.
     */
    private long mExpiredTime = 0, mCurTime = 0;
    /**
     * Set only by processTimeOut. Once it is set, a late device reply no longer changes the plan
     * rows or the settings, and nothing in this class clears it again.
     */
    private boolean isTimeOut = false;
    private Context mContext;
    private TextView txtTitle;

    /**
     * Labels for the four choice rows: 0 door press, 1 motion, 2 pre-event and 3 post-event. A
     * setting's stored index is its position in its row. As a static final field it is filled once
     * when the class loads, so the labels keep the language in use at that moment.
     */
    private final static String[][] DialogItems = {
            { AppApplication.getInstance().getString(R.string.cr_off),
                    AppApplication.getInstance().getString(R.string.cr_5s),
                    AppApplication.getInstance().getString(R.string.cr_10s),
                    AppApplication.getInstance().getString(R.string.cr_15s),
                    AppApplication.getInstance().getString(R.string.cr_20s),
                    AppApplication.getInstance().getString(R.string.cr_25s),
                    AppApplication.getInstance().getString(R.string.cr_30s)},
            { AppApplication.getInstance().getString(R.string.cr_off),
                    AppApplication.getInstance().getString(R.string.cr_motion),
                    AppApplication.getInstance().getString(R.string.cr_5s),
                    AppApplication.getInstance().getString(R.string.cr_10s),
                    AppApplication.getInstance().getString(R.string.cr_15s),
                    AppApplication.getInstance().getString(R.string.cr_20s),
                    AppApplication.getInstance().getString(R.string.cr_25s),
                    AppApplication.getInstance().getString(R.string.cr_30s) },
            { AppApplication.getInstance().getString(R.string.cr_0s),
                    AppApplication.getInstance().getString(R.string.cr_5s),
                    AppApplication.getInstance().getString(R.string.cr_10s) },
            { AppApplication.getInstance().getString(R.string.cr_0s),
                    AppApplication.getInstance().getString(R.string.cr_5s),
                    AppApplication.getInstance().getString(R.string.cr_10s) }};

    /**
     * Selection shared by the open choice dialog. It is set to the stored value when the dialog
     * opens, updated on each tap and read by the OK button; cancelling leaves the stored settings
     * untouched.
     */
    private int index = 0;

    /**
     * Integer copies of the four stored strings, used to trim the choice lists. updateIndexFromDBC
     * and the OK button keep them in step with the strings.
     */
    private int doorPressTime;
    private int eventTime;
    private int preTime;
    private int postTime;


    /**
     * Enables the post-event row only when motion recording is chosen, which is motion index 1.
     * Otherwise the row is disabled and both its value and its title turn gray.
     */
    private void checkUpdatePostTime(boolean hasChoseMotionTime){
        if(hasChoseMotionTime) {
            ll_post_event_time.setEnabled(true);
            ll_post_event_time.setClickable(true);
            if(mPostEventTimeTxt != null) {
                mPostEventTimeTxt.setTextColor(getResources().getColor(R.color.black));
                mPostEventTimeTitle.setTextColor(getResources().getColor(R.color.black));
            }
        } else {
            ll_post_event_time.setEnabled(false);
            ll_post_event_time.setClickable(false);
            if(mPostEventTimeTxt != null) {
                mPostEventTimeTxt.setTextColor(getResources().getColor(R.color.gray));
                mPostEventTimeTitle.setTextColor(getResources().getColor(R.color.gray));
            }
        }
    }

    /**
     * Parses the four strings into the index fields. Each must be a decimal integer, because
     * Integer.valueOf throws NumberFormatException on null or other text; the bad field and those
     * after it then keep their old values. Always returns 1.
     */
    private int updateIndexFromDBC(String doorPressDBC, String eventDBC, String preTimeBDC, String postTimeDBC){
        doorPressTime   = Integer.valueOf(doorPressDBC);
        eventTime       = Integer.valueOf(eventDBC);
        preTime         = Integer.valueOf(preTimeBDC);
        postTime        = Integer.valueOf(postTimeDBC);
        return 1;
    }

    /**
     * Writes the label for each index into its value view. An index that is not below its row's
     * length is skipped, so the old text stays; for example, motionIndex 8 is past row 1's eight
     * entries and leaves mMotionShow unchanged.
     */
    private int updateAllEventShowTxt(int pressTime, int motionIndex, int preIndex, int postIndex){

        if(mCallLenShow != null)
            if(DialogItems[0].length > pressTime)
                mCallLenShow.setText(DialogItems[0][pressTime]);

        if(null != mMotionShow)
            if(DialogItems[1].length > motionIndex)
                mMotionShow.setText(DialogItems[1][motionIndex]);

        if(null != mPreShow)
            if(DialogItems[2].length > preIndex)
                mPreShow.setText(DialogItems[2][preIndex]);

        if(null != mPostShow)
            if(DialogItems[3].length > postIndex)
                mPostShow.setText(DialogItems[3][postIndex]);

        // Any motion choice other than 1 grays out the post-event row. The handler calls this
        // after enableEventTimeSettings, so this step overrides that call's enabling of the row;
        // index 1 leaves the row as it was.
        if(motionIndex != 1){
            checkUpdatePostTime(false);
        }
        return 1;
    }

    /**
     * Sets clickable, enabled and black or gray text on each setting row that exists. Unlike
     * updateSettings it also colors the row titles, except on the post-event row, where only
     * mPostShow changes. Always returns 1.
     */
    private int enableEventTimeSettings(boolean isEnabled){

        if(null != ll_door_button){
            if(isEnabled){
                ll_door_button.setClickable(true);
                ll_door_button.setEnabled(true);
                if(mCallLenShow != null) {
                    mCallLenShow.setTextColor(getResources().getColor(R.color.black));
                    mCallLenName.setTextColor(getResources().getColor(R.color.black));
                }
            } else {
                ll_door_button.setClickable(false);
                ll_door_button.setEnabled(false);
                if(mCallLenShow != null) {
                    mCallLenShow.setTextColor(getResources().getColor(R.color.gray));
                    mCallLenName.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        }

        if(null != ll_motion_dectection){
            if(isEnabled){
                ll_motion_dectection.setClickable(true);
                ll_motion_dectection.setEnabled(true);
                if(mMotionShow != null) {
                    mMotionShow.setTextColor(getResources().getColor(R.color.black));
                    mMotionName.setTextColor(getResources().getColor(R.color.black));
                }
            } else {
                ll_motion_dectection.setClickable(false);
                ll_motion_dectection.setEnabled(false);
                if(mMotionShow != null) {
                    mMotionShow.setTextColor(getResources().getColor(R.color.gray));
                    mMotionName.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        }

        if(null != ll_pre_event_time){
            if(isEnabled){
                ll_pre_event_time.setClickable(true);
                ll_pre_event_time.setEnabled(true);
                if(mPreShow != null) {
                    mPreShow.setTextColor(getResources().getColor(R.color.black));
                    mPreName.setTextColor(getResources().getColor(R.color.black));
                }
            } else {
                ll_pre_event_time.setClickable(false);
                ll_pre_event_time.setEnabled(false);
                if(mPreShow != null) {
                    mPreShow.setTextColor(getResources().getColor(R.color.gray));
                    mPreName.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        }

        if(null != ll_post_event_time){
            if(isEnabled){
                ll_post_event_time.setClickable(true);
                ll_post_event_time.setEnabled(true);
                if(mPostShow != null)
                    mPostShow.setTextColor(getResources().getColor(R.color.black));
            } else {
                ll_post_event_time.setClickable(false);
                ll_post_event_time.setEnabled(false);
                if(mPostShow != null)
                    mPostShow.setTextColor(getResources().getColor(R.color.gray));
            }
        }
        return 1;
    }

    /**
     * Builds the pre-event choices from row 2 and drops entries from the end as the door-press and
     * motion indexes grow, so each kept entry stays at its row-2 index. Traced: pressTime 4 with
     * eventIndex 5 keeps all three entries; pressTime 5 with eventIndex 3 keeps two; pressTime 6
     * keeps only the first.
     */
    private String[] getPreEventItems(int pressTime, int eventIndex){
        List<String> listMB = new ArrayList<String>(Arrays.asList(DialogItems[2]));

        if(pressTime <= 4 && eventIndex <= 5)
            return DialogItems[2];
        else {

            // Reached when pressTime is 5 or eventIndex is 6, with neither above those values.
            // Only the last entry is removed, leaving two.
            if(pressTime < 6 && eventIndex < 7){
                if(pressTime < 5 && eventIndex < 6)
                    return null;
                listMB.remove(2);
                return listMB.toArray(new String[listMB.size()]);
            }
            // Covers pressTime 6 or more, or eventIndex 7 or more. Removing index 2 before index 1
            // keeps both removals on the intended entries, so only the first entry remains.
            listMB.remove(2);
            listMB.remove(1);
            return listMB.toArray(new String[listMB.size()]);
        }
    }

    /**
     * Builds the door-press choices (row 0) or motion choices (row 1). A pre-event index of 1 or 2
     * removes the one or two longest entries, so kept positions still match row indexes; for
     * example, preTimeIndex 2 on row 0 leaves entries 0 to 4. Any other pre-event index returns
     * null.
     */
    private String[] getDoorPressAndMotionItems(int preTimeIndex, DIALOG_ITEM type){
        if(type == DIALOG_ITEM.mDoorPress){
            List<String> listMB = new ArrayList<String>(Arrays.asList(DialogItems[0]));

            if(preTimeIndex == 0)
                return listMB.toArray(new String[listMB.size()]);
            else if(preTimeIndex == 1) {
                listMB.remove(6);
                return listMB.toArray(new String[listMB.size()]);
            } else if(preTimeIndex == 2) {
                // Index 6 is removed before index 5 so that the second removal still points at the
                // intended entry after the list shrinks.
                listMB.remove(6);
                listMB.remove(5);
                return listMB.toArray(new String[listMB.size()]);
            }
        } else {
            List<String> listMB = new ArrayList<String>(Arrays.asList(DialogItems[1]));

            if(preTimeIndex == 0)
                return listMB.toArray(new String[listMB.size()]);
            else if(preTimeIndex == 1){
                listMB.remove(7);
                return listMB.toArray(new String[listMB.size()]);
            } else if(preTimeIndex == 2) {
                // Same order as for row 0: the last index goes first, leaving entries 0 to 5 of
                // the motion row.
                listMB.remove(7);
                listMB.remove(6);
                return listMB.toArray(new String[listMB.size()]);
            }
        }

        return null;
    }

    /**
     * The view fields must be bound before updateSettings(false) runs, and mHandler must exist
     * before requestPlanTask.execute(), because onPreExecute posts to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Registers for ReceivedC2CEvent delivery to onEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View customActionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);

        getActionBar().setCustomView(customActionBarView, layoutParams);
        getActionBar().setDisplayShowCustomEnabled(true);

        ImageView btnBack = (ImageView) getActionBar().getCustomView().findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This local variable shadows the txtTitle field, so the field itself is never assigned.
        TextView txtTitle = (TextView) getActionBar().getCustomView().findViewById(android.R.id.title);

        txtTitle.setText(getResources().getString(R.string.function_19));
        setContentView(R.layout.cloud_recording);
        getWindow().setBackgroundDrawable(null);

        ll_expire_date = (LinearLayout) findViewById(R.id.ll_expire_date);
        ll_auto_renewal = (LinearLayout) findViewById(R.id.ll_auto_renewal);
        ll_door_button = (LinearLayout) findViewById(R.id.ll_door_button);
        ll_motion_dectection = (LinearLayout) findViewById(R.id.ll_motion_dectection);
        ll_pre_event_time = (LinearLayout) findViewById(R.id.ll_pre_event_time);
        ll_post_event_time = (LinearLayout) findViewById(R.id.ll_post_event_time);
        ll_my_plan = (LinearLayout) findViewById(R.id.ll_my_plan);
        my_plan_view = findViewById(R.id.ll_my_plan_view1);
        my_plan_view2 = findViewById(R.id.ll_my_plan_view2);
        tv_my_plan = (TextView) findViewById(R.id.tv_my_plan);

        // ll_auto_renewal gets no listener. ll_expire_date has one, but onClick takes no action
        // for it.
        ll_expire_date.setOnClickListener(this);
        ll_door_button.setOnClickListener(this);
        ll_motion_dectection.setOnClickListener(this);
        ll_pre_event_time.setOnClickListener(this);
        ll_post_event_time.setOnClickListener(this);
        ll_my_plan.setOnClickListener(this);

        mPostEventTimeTxt   = (TextView) findViewById(R.id.tv_post_event_time);
        mPostEventTimeTitle   = (TextView) findViewById(R.id.post_title_txt);

        tv_record_trigger_event = (TextView) findViewById(R.id.record_trigger_event);
        tv_record_length = (TextView) findViewById(R.id.record_length);

        // Underlines two labels by changing flags directly on their Paint. setFlags replaces every
        // existing paint flag, which is why antialiasing is switched on again afterwards.
        Paint record_trigger_event_paint = tv_record_trigger_event.getPaint();
        Paint record_length_paint = tv_record_length.getPaint();
        record_trigger_event_paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        record_trigger_event_paint.setAntiAlias(true);//抗锯齿
        record_trigger_event_paint.setStrokeWidth(10.0f);
        record_trigger_event_paint.setColor(getResources().getColor(R.color.black));
        record_length_paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        record_length_paint.setAntiAlias(true);//抗锯齿
        record_length_paint.setStrokeWidth(10.0f);
        record_length_paint.setColor(getResources().getColor(R.color.black));

        mAutoRenew = (TextView) findViewById(R.id.tv_auto_renewal);
        mExpireShow = (TextView) findViewById(R.id.tv_expire_date);
        mCallLenShow = (TextView) findViewById(R.id.tv_doorbell_status);
        mMotionShow = (TextView) findViewById(R.id.tv_motion_time);
        mPreShow = (TextView) findViewById(R.id.tv_pre_event_time);

        mCallLenName = (TextView) findViewById(R.id.tv_doorbell_name);
        mMotionName = (TextView) findViewById(R.id.tv_motion_name);
        mPreName = (TextView) findViewById(R.id.tv_pre_event_name);

        mPostShow = (TextView) findViewById(R.id.tv_post_event_time);

        // Every setting row starts disabled and gray until a device reply arrives while a plan or
        // trial is active.
        updateSettings(false);

        Intent intent = getIntent();
        // The door id selects the door record here and, through its group id, the plan. doorInfo
        // is dereferenced later without a check, so the id must name a known door.
        odpId = intent.getStringExtra("door_id");


        doorInfo = ODPManager.getmInstance().getOneODP(odpId);

        // Must be created before the task below, because onPreExecute posts the timeout to this
        // handler.
        mHandler = new ProcessHandler(this);

        // execute() runs onPreExecute synchronously on this thread, showing the progress dialog
        // before onCreate returns.
        requestPlanTask = new RequestMyPlanTask();
        requestPlanTask.execute();

    }

    /**
     * State 200 parses the "Data" array into myPlanMap and hands off to the handler. State 462
     * marks the door as having no plan. Any other state, or a null reply, grays out the plan row,
     * and a non-null reply also shows its message. UI work goes through runOnUiThread or mHandler,
     * so it runs on the main thread whichever thread calls this.
     */
    @Override
    public void onSPGetOwnerDeviceGroupPrivilegesPlansResult(final SpServiceInfo spServiceInfo) {

        if (null != spServiceInfo) {

            System.out.println("onSPGetOwnerDeviceGroupPrivilegesPlansResult: " + spServiceInfo.getData());

            if (spServiceInfo.getState() == 200) {
                try {

                    // Each plan object needs all seven keys readable by getString. A missing key
                    // throws, the catch logs it, and UPDATE_CLOUD_SERVER_DATA is not sent, so the
                    // progress dialog stays until the timeout; entries parsed before the failure
                    // remain in the map.
                    JSONObject json = new JSONObject(spServiceInfo.getData());
                    JSONArray jsonArray = json.getJSONArray("Data");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject obj = jsonArray.getJSONObject(i);
                        MyPrivilagePlanData plan = new MyPrivilagePlanData();

                        String productId = obj.getString("ProductId");
                        String deviceGroupId = obj.getString("DeviceGroupId");
                        String expires = obj.getString("Expires");
                        String opened = obj.getString("Opened");
                        String active = obj.getString("Active");
                        String description = obj.getString("Description");
                        String autoRenewal = obj.getString("AutoRenewal");

                        plan.setProductId(productId);
                        plan.setDeviceGroupId(deviceGroupId);
                        plan.setExpires(expires);
                        plan.setOpened(opened);
                        plan.setActive(active);
                        plan.setDescription(description);
                        plan.setAutoRenewal(autoRenewal);

                        // Keyed by device group so that the door's getmDGID() finds its plan; a
                        // repeated group id overwrites the earlier entry.
                        myPlanMap.put(deviceGroupId, plan);
                    }

                    // The timeout stays pending here. It is removed only when a device reply
                    // reaches processReceiveInfo.
                    mHandler.sendEmptyMessage(UPDATE_CLOUD_SERVER_DATA);

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }

            } else if (spServiceInfo.getState() == 462) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removing the timeout and dismissing the dialog here keeps the timeout
                        // toast from following this result.
                        curMyPlanStatus = NO_ACTIVE;
                        mHandler.removeMessages(QUERY_TIME_OUT);
                        if (requestPlanTask != null)
                            requestPlanTask.onCancelled();

                        // Hides the expiry, renewal and plan detail rows and disables the plan
                        // row, so no subscription screen opens for this door.
                        ll_expire_date.setVisibility(View.GONE);
                        ll_auto_renewal.setVisibility(View.GONE);
                        my_plan_view.setVisibility(View.GONE);
                        my_plan_view2.setVisibility(View.GONE);
                        tv_my_plan.setText(getString(R.string.not_actived_text));
                        ll_my_plan.setEnabled(false);
                    }
                });

            } else {

                // Any other service state: the status drops to NO_ACTIVE and the plan row is
                // grayed and disabled before the service's own message is shown.
                mHandler.removeMessages(QUERY_TIME_OUT);
                curMyPlanStatus = NO_ACTIVE;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestPlanTask != null)
                            requestPlanTask.onCancelled();

                        ll_my_plan.setEnabled(false);
                        ll_my_plan.setClickable(false);
                        tv_my_plan.setTextColor(getResources().getColor(R.color.gray));

                        Toast.makeText(CloudRecordingActivity.this,
                                spServiceInfo.getStateMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            // A null reply is treated like a failed state but shows no message.
            mHandler.removeMessages(QUERY_TIME_OUT);
            curMyPlanStatus = NO_ACTIVE;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (requestPlanTask != null)
                        requestPlanTask.onCancelled();

                    ll_my_plan.setEnabled(false);
                    ll_my_plan.setClickable(false);
                    tv_my_plan.setTextColor(getResources().getColor(R.color.gray));
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Unregisters from EventBus so no further device replies reach this instance, removes the
     * pending timeout and dismisses the progress dialog through onCancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mHandler.removeMessages(QUERY_TIME_OUT);
        if (requestPlanTask != null)
            requestPlanTask.onCancelled();
    }

    /**
     * Disabled rows are also set non-clickable, so taps on them do not arrive here.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The expiry row has a listener but no action.
            case R.id.ll_expire_date:

                break;
            case R.id.ll_door_button:
                popupDoorBtnSetting();
                break;
            case R.id.ll_motion_dectection:
                popupMotionDectionSetting();
                break;
            case R.id.ll_pre_event_time:
                popupPreEventSetting();
                break;
            case R.id.ll_post_event_time:
                popupPostEventSetting();
                break;
            case R.id.ll_my_plan:
                MyPrivilagePlanData plan = myPlanMap.get(doorInfo.getmDGID());
                Intent i = new Intent(CloudRecordingActivity.this, MyPlanSubscribeActivity.class);
                // mExpiredTime stays 0 unless updateCloudServerData found an active plan or trial.
                i.putExtra("curMyPlanStatus", curMyPlanStatus);
                i.putExtra("door_id", odpId);
                i.putExtra("door_plan", getDoorPlan());
                i.putExtra("door_plan_title", getPlanTitle());
                i.putExtra("door_plan_expire_time", mExpiredTime);
                startActivity(i);
                break;
        }

    }

    /**
     * Returns the first comma-separated field of the door's plan description, untrimmed, or an
     * empty string when the door's group has no plan. Example: "P1, A, B" gives "P1".
     */
    private String getPlanTitle(){
        MyPrivilagePlanData plan = myPlanMap.get(doorInfo.getmDGID());
        if (plan == null)
            return "";
        return plan.getDescription().split(",")[0];
    }

    /**
     * Numbers the description fields after the first, trimmed, one per line. Example: "P1, A, B"
     * gives "1. A\n2. B\n". A single-field or empty description, or a missing plan, gives an empty
     * string.
     */
    private String getDoorPlan(){
        MyPrivilagePlanData plan = myPlanMap.get(doorInfo.getmDGID());
        String planDesc = "";
        if (plan != null) {
            String description = plan.getDescription();
            if (!TextUtils.isEmpty(description)) {
                try {
                    String[] s = description.split(",");
                    if (s.length > 1) {
                        String[] planArray = new String[s.length];
                        for (int i = 0; i < s.length; i++) {
                            planArray[i] = s[i].trim();
                        }

                        for (int i = 1; i < planArray.length; i++) {
                            planDesc = planDesc + i + ". " + planArray[i] + "\n";
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        return planDesc;
    }

    /**
     * Shows description fields 1 to 3 in a numbered dialog. With fewer than four fields the
     * out-of-range read throws and the catch logs it; fields already copied keep their text and
     * the rest stay empty, so "P1" alone shows three empty items.
     */
    private void popupMyPlanDialog() {
        String[] planStr = new String[3];
        planStr[0] = "";
        planStr[1] = "";
        planStr[2] = "";

        MyPrivilagePlanData plan = myPlanMap.get(doorInfo.getmDGID());
        if (plan != null) {
            String description = plan.getDescription();
            if (!TextUtils.isEmpty(description)) {
                try {
                    String[] s = description.split(",");
                    planStr[0] = s[1].trim();
                    planStr[1] = s[2].trim();
                    planStr[2] = s[3].trim();

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getResources().getString(R.string.myplan_text));
        builder.setMessage("1." + planStr[0] + "\n" + "2." + planStr[1] + "\n" + "3." + planStr[2]);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * Each row's popup opens the same choice dialog with its own DIALOG_ITEM.
     */
    private void popupPreEventSetting() {
        showChooseDialog(DIALOG_ITEM.preEventTime);
    }

    private void popupPostEventSetting() {
        showChooseDialog(DIALOG_ITEM.postEventTime);
    }

    private void popupDoorBtnSetting() {
        showChooseDialog(DIALOG_ITEM.mDoorPress);
    }

    private void popupMotionDectionSetting() {
        showChooseDialog(DIALOG_ITEM.mMotionDetec);
    }

    /**
     * Identifies which setting a choice dialog edits; its order matches DialogItems rows 0 to 3.
     */
    enum DIALOG_ITEM{
        mDoorPress,
        mMotionDetec,
        preEventTime,
        postEventTime,
    }

    /**
     * Lists are trimmed by the other settings: door press and motion depend on preTime, and
     * pre-event depends on doorPressTime and eventTime, so a longer pre-event time removes the
     * longest door-press and motion entries and the reverse. Post-event always offers all of row
     * 2. On OK the label, stored string and integer index are updated, then all four strings go to
     * the device.
     */
    private void showChooseDialog(final DIALOG_ITEM whichOne) {
        String mTitle = "";
        String[] tempItems = null;

        switch (whichOne) {
            case mDoorPress:
                tempItems = getDoorPressAndMotionItems(preTime, DIALOG_ITEM.mDoorPress);
                mTitle = mContext.getString(R.string.function_27);
                break;
            case mMotionDetec:
                tempItems = getDoorPressAndMotionItems(preTime, DIALOG_ITEM.mMotionDetec);
                mTitle = mContext.getString(R.string.function_28);
                break;
            case preEventTime:
                tempItems = getPreEventItems(doorPressTime, eventTime);
                mTitle = mContext.getString(R.string.function_29);
                break;
            case postEventTime:
                // Row 2 is used for post-event; its labels are the same as those of row 3.
                tempItems = DialogItems[2];
                mTitle = mContext.getString(R.string.function_30);
                break;
        }

        // Preselects the stored index parsed from the setting's string. This is also the value OK
        // applies if the user taps no item.
        index = getShowWhichIndex(whichOne);

        new AlertDialog.Builder(this)
                .setTitle(mTitle)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(tempItems, index, new DialogInterface.OnClickListener() {

                    // Only records the tap; nothing is applied or sent until OK.
                    public void onClick(DialogInterface dialog, int which) {
                        index = which;
                    }
                })
                .setNegativeButton(mContext.getString(R.string.cancel), null)
                .setPositiveButton(
                        mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (whichOne) {
                                    case mDoorPress:
                                        updateCRTxt(DIALOG_ITEM.mDoorPress, index);
                                        callRecordTime = String.valueOf(index);
                                        doorPressTime = index;
                                        break;
                                    case mMotionDetec:
                                        // Choosing index 1 re-enables the post-event row, and any
                                        // other choice disables it again.
                                        updateCRTxt(DIALOG_ITEM.mMotionDetec, index);
                                        motionRecordTime = String.valueOf(index);
                                        eventTime = index;
                                        if(index == 1)//motion is enabled...
                                            checkUpdatePostTime(true);
                                        else
                                            checkUpdatePostTime(false);
                                        break;
                                    case preEventTime:
                                        updateCRTxt(DIALOG_ITEM.preEventTime, index);
                                        preTime = index;
                                        recordPreTime = String.valueOf(index);
                                        break;
                                    case postEventTime:
                                        updateCRTxt(DIALOG_ITEM.postEventTime, index);
                                        postTime = index;
                                        recordPostTime = String.valueOf(index);
                                        break;
                                    default:
                                        break;
                                }

                                // Sends all four current strings in one command, using the door's
                                // account, local account and local password, so unchanged settings
                                // are sent again as well.
                                TcSendCommand.sendCommandSetCRInfo(doorInfo.getAccInfo().getOdpAcc(), doorInfo.getAccInfo().getOdpLocalAcc(),
                                        doorInfo.getAccInfo().getOdpLocalPwd(), callRecordTime, motionRecordTime, recordPreTime, recordPostTime);

                                dialog.dismiss();
                            }
                        }).show();

    }

    /**
     * Shows label i of the setting's row, with post-event reading row 2, whose entries match row
     * 3. i stays inside the row because the trimmed lists keep each entry at its row index.
     */
    private void updateCRTxt(DIALOG_ITEM whichOne, int i){

        switch (whichOne){
            case mDoorPress:
                mCallLenShow.setText(DialogItems[0][i]);
                break;
            case mMotionDetec:
                mMotionShow.setText(DialogItems[1][i]);
                break;
            case preEventTime:
                mPreShow.setText(DialogItems[2][i]);
                break;
            case postEventTime:
                mPostShow.setText(DialogItems[2][i]);
                break;
            default:
                break;
        }
    }

    /**
     * Turns the stored string for the setting into the dialog's preselected position. The strings
     * must be decimal integers for Integer.valueOf to succeed.
     */
    private int getShowWhichIndex(DIALOG_ITEM whichOne){
        int index = 0;

        switch (whichOne) {
            case mDoorPress:
                index = Integer.valueOf(callRecordTime);
                break;
            case mMotionDetec:
                index = Integer.valueOf(motionRecordTime);
                break;
            case preEventTime:
                index = Integer.valueOf(recordPreTime);
                break;
            case postEventTime:
                index = Integer.valueOf(recordPostTime);
                break;
            default:
                break;
        }
        return index;
    }


    /**
     * A 1296 reply stops the timeout and forwards its payload strings to the handler as
     * UPDATE_CLOUD_PARAMETERS, so parsing and UI work run on the main thread. A 1298 reply is only
     * logged, and other types or a null message are ignored.
     */
    public void onEvent(ReceivedC2CEvent event) {
        ReceivedMessageType msg = event.getMsg();
        // 1296: get recording info ack, 1298: set recording info ack
        if (msg != null && msg.getEventType() == 1296) {
            mHandler.removeMessages(QUERY_TIME_OUT);
            String[] strInfo = msg.getPayloadStr();

            for (String s : strInfo) {
                Log.d(TAG, "SMP_GET_RECORDING_INFO_ACK:" + s);
            }

            Message message = mHandler.obtainMessage();
            message.obj = strInfo;
            message.what = UPDATE_CLOUD_PARAMETERS;

            mHandler.sendMessage(message);

        } else if (msg != null && msg.getEventType() == 1298) {

            byte payload = msg.getPayloadByte();

            Log.d(TAG, "SMP_SET_RECORDING_INFO_ACK:" + payload);
        }
    }

    /**
     * Static, with a weak reference, so pending messages such as the ten-second timeout do not
     * hold the activity; once the activity has been collected, messages are ignored.
     * dispatchMessage calls super first, so any message callback or handleMessage runs before the
     * switch.
     */
    private static class ProcessHandler extends Handler {

        private WeakReference<CloudRecordingActivity> mRefActivity;

        public ProcessHandler(CloudRecordingActivity activity) {
            mRefActivity = new WeakReference<CloudRecordingActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            final CloudRecordingActivity activity = mRefActivity.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case UPDATE_CLOUD_PARAMETERS:

                    // Stops the timeout and closes the progress dialog before anything else. If
                    // the timeout has already fired, the reply is dropped at this point.
                    activity.processReceiveInfo();
                    if (activity.isTimeOut) {
                        Log.i(TAG, "has Timeout,not change UI...");
                        return;
                    }

                    // The status used here is whatever updateCloudServerData last set. A reply
                    // handled before that still sees NO_ACTIVE, which changes no plan row and
                    // leaves the settings disabled.
                    if (activity.curMyPlanStatus == ACTIVE) {
                        activity.my_plan_view.setVisibility(View.VISIBLE);
                        activity.my_plan_view2.setVisibility(View.VISIBLE);
                        activity.ll_expire_date.setVisibility(View.VISIBLE);
                        activity.ll_auto_renewal.setVisibility(View.VISIBLE);

                        String groupId = activity.doorInfo.getmDGID();
                        MyPrivilagePlanData tmpPlan = activity.myPlanMap.get(groupId);

                        activity.jumpActiveInterface(activity.mExpiredTime, activity.mCurTime, tmpPlan, activity.curMyPlanStatus);
                    //free trial plan
                    }else if(activity.curMyPlanStatus ==ACTIVE_FREE_TRIAL){
                        // Free trial: handled like an active plan, except that the auto-renewal
                        // row's visibility is not touched.
                        activity.my_plan_view.setVisibility(View.VISIBLE);
                        activity.my_plan_view2.setVisibility(View.VISIBLE);
                        activity.ll_expire_date.setVisibility(View.VISIBLE);

                        String groupId = activity.doorInfo.getmDGID();
                        MyPrivilagePlanData tmpPlan = activity.myPlanMap.get(groupId);

                        activity.jumpActiveInterface(activity.mExpiredTime, activity.mCurTime, tmpPlan, activity.curMyPlanStatus);

                    }else if (activity.curMyPlanStatus == EXPIRED) {
                        // Expired: hides the plan details but keeps the plan row enabled, so
                        // tapping it still opens MyPlanSubscribeActivity.
                        activity.ll_expire_date.setVisibility(View.GONE);
                        activity.ll_auto_renewal.setVisibility(View.GONE);
                        activity.my_plan_view.setVisibility(View.GONE);
                        activity.my_plan_view2.setVisibility(View.GONE);
                        activity.tv_my_plan.setText(activity.getString(R.string.not_actived_text));
                        activity.ll_my_plan.setEnabled(true);
                    }

                    // All five payload keys should be present. A missing key gives null, and
                    // updateIndexFromDBC then throws, leaving the rest of this case undone.
                    HashMap<String, String> dataMaps = PPDataParse.parsePPDataStrArray((String[])msg.obj);
                    activity.expirteTime = dataMaps.get("Expired_time");
                    activity.callRecordTime = dataMaps.get("Call_record_len");
                    activity.motionRecordTime = dataMaps.get("Motion_record_len");
                    activity.recordPreTime = dataMaps.get("Record_pre_len");
                    activity.recordPostTime = dataMaps.get("Post_event_len");

                    activity.updateIndexFromDBC(activity.callRecordTime, activity.motionRecordTime, activity.recordPreTime, activity.recordPostTime);

                    // Rows are enabled before updateAllEventShowTxt, which may gray the post-event
                    // row again when motion is not index 1.
                    if (activity.curMyPlanStatus == ACTIVE || activity.curMyPlanStatus == ACTIVE_FREE_TRIAL) {
                        activity.updateSettings(true);
                        activity.enableEventTimeSettings(true);
                    }

                    activity.updateAllEventShowTxt(activity.doorPressTime, activity.eventTime, activity.preTime, activity.postTime);

                    break;
                // No reply within TIME_OUT: the status drops to NO_ACTIVE before processTimeOut
                // grays out the screen.
                case QUERY_TIME_OUT:
                    activity.curMyPlanStatus = NO_ACTIVE;
                    activity.processTimeOut();
                    break;

                // Both codes recompute the plan status; PARAMETER_MIS_MATCH also shows a long
                // toast first.
                case UPDATE_CLOUD_SERVER_DATA:
                case PARAMETER_MIS_MATCH:

                    if (PARAMETER_MIS_MATCH == msg.what) {
                        Toast.makeText(activity.mContext, R.string.cr_parameters_mismatch, Toast.LENGTH_LONG).show();
                    }
                    activity.updateCloudServerData();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Inner task that uses the activity's fields. doInBackground only starts the service request,
     * and onPostExecute does nothing. The dialog therefore stays up until a device reply, a
     * service failure, the timeout, onDestroy or the user cancels it.
     */
    class RequestMyPlanTask extends AsyncTask<Void, Void, Void>
            implements DialogInterface.OnCancelListener {

        private ProgressDialog mProgress;

        public RequestMyPlanTask() {
        }

        @Override
        protected void onPreExecute() {

            // The timeout is armed before the request starts, so a request that never answers
            // still ends in processTimeOut after TIME_OUT milliseconds.
            mHandler.sendEmptyMessageDelayed(QUERY_TIME_OUT, TIME_OUT);

            mProgress = new ProgressDialog(mContext);
            mProgress.setTitle(getString(R.string.ntut_tip_11));
            // Pressing back cancels the dialog and, through onCancel, the task. The pending
            // timeout message is not removed by this.
            mProgress.setOnCancelListener(this);
            mProgress.setCancelable(true);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            doRequestMyPlan();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }

        /**
         * The activity calls this directly to close out the query, and AsyncTask calls it after
         * cancel(true). It dismisses the dialog and clears requestPlanTask, so later callers skip
         * it.
         */
        @Override
        protected void onCancelled() {
            mProgress.dismiss();
            requestPlanTask = null;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            cancel(true);
        }

    }

    /**
     * Runs on the main thread from the handler and does nothing when this door's group has no
     * plan. A trial, recognized when the first description field contains
     * BuildConfig.MODULE_CR_PLAN, takes its end from the parentheses in that field. Other plans
     * use Expires, where "-1" means NO_ACTIVE. End values are seconds since the epoch. Each branch
     * that completes sends the expire-time query and stores the door's cloud recording flag.
     */
    private void updateCloudServerData() {

        if (myPlanMap.size() > 0) {

            String groupId = doorInfo.getmDGID();
            System.out.println("updateCloudServerData groupID: " + groupId);
            MyPrivilagePlanData tmpData = myPlanMap.get(groupId);

            if (tmpData != null) {

                String endtime = tmpData.getExpires();

                // A null description makes split throw, so s stays null. The trial check is then
                // skipped, and the Expires value decides the status.
                String[] s = null;
                try {
                    s = tmpData.getDescription().split(",");
                    Log.d(TAG, "plan description====> " + s.toString());
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }

                if (s != null && s[0] != null && s[0].contains(BuildConfig.MODULE_CR_PLAN)) {
                    //free trial plan
                    try {
                        // Replaces the plan's Expires with the value from the parentheses, so
                        // later reads of this plan see the trial end. A first field ending in
                        // "(100)" gives "100". With no parentheses the value becomes "-1", which
                        // parses to a time in the past and gives EXPIRED.
                        String tmpExpiredTime = getTmpExpireTime(s[0]);
                        tmpData.setExpires(tmpExpiredTime);
                        long expiredTime = Long.parseLong(tmpData.getExpires());
                        long curTime = System.currentTimeMillis();
                        System.out.println("expiredTime: " + expiredTime + " curTime: " + curTime);

                        //过期时间0，说明没有free trial 这个plan，改成2，走plan free trial expired的逻辑
                        if (expiredTime * 1000 > curTime) {
                            curMyPlanStatus = ACTIVE_FREE_TRIAL;
                            mExpiredTime = expiredTime;
                            mCurTime = curTime;
                            // SimpleDateFormat built without a locale formats the trial end with
                            // the default locale and time zone.
                            doorInfo.setFreeTrialEnd(new SimpleDateFormat("MMM dd, yyyy")
                                    .format(new Date(expiredTime * 1000)));
                            TcSendCommand.sendCommandQueryExpireTime(doorInfo.getAccInfo().getOdpAcc(),
                                    doorInfo.getAccInfo().getOdpLocalAcc(), doorInfo.getAccInfo().getOdpLocalPwd());
                        } else {
                            curMyPlanStatus = EXPIRED;
                            TcSendCommand.sendCommandQueryExpireTime(doorInfo.getAccInfo().getOdpAcc(),
                                    doorInfo.getAccInfo().getOdpLocalAcc(), doorInfo.getAccInfo().getOdpLocalPwd());
                        }
                    } catch (Exception e) {
                        // A non-numeric value lands here. curMyPlanStatus keeps its earlier value
                        // and no query is sent, but the flag below is still written from that
                        // earlier status.
                        e.printStackTrace();
                    }

                } else if (!"-1".equals(endtime)) {

                    try {
                        long expiredTime = Long.parseLong(tmpData.getExpires());
                        long curTime = System.currentTimeMillis();
                        System.out.println("expiredTime: " + expiredTime + " curTime: " + curTime);

                        // Example: Expires "2000" becomes 2,000,000 ms, long before the current
                        // clock, so the plan is EXPIRED.
                        if (expiredTime * 1000 > curTime) {
                            curMyPlanStatus = ACTIVE;
                            mExpiredTime = expiredTime;
                            mCurTime = curTime;
                            TcSendCommand.sendCommandQueryExpireTime(doorInfo.getAccInfo().getOdpAcc(),
                                    doorInfo.getAccInfo().getOdpLocalAcc(), doorInfo.getAccInfo().getOdpLocalPwd());
                        } else {
                            curMyPlanStatus = EXPIRED;
                            TcSendCommand.sendCommandQueryExpireTime(doorInfo.getAccInfo().getOdpAcc(),
                                    doorInfo.getAccInfo().getOdpLocalAcc(), doorInfo.getAccInfo().getOdpLocalPwd());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    //如果 endTime 是 -1，说明从未订阅过cloud recording plan
                    curMyPlanStatus = NO_ACTIVE;
                    TcSendCommand.sendCommandQueryExpireTime(doorInfo.getAccInfo().getOdpAcc(),
                            doorInfo.getAccInfo().getOdpLocalAcc(), doorInfo.getAccInfo().getOdpLocalPwd());


                    // These rows are changed directly because this method already runs on the main
                    // thread.
                    ll_expire_date.setVisibility(View.GONE);
                    ll_auto_renewal.setVisibility(View.GONE);
                    my_plan_view.setVisibility(View.GONE);
                    my_plan_view2.setVisibility(View.GONE);
                    tv_my_plan.setText(getString(R.string.not_actived_text));
                }

                // The logs offer a door's cloud videos while its plan or trial is active.
                int cloudRecording = curMyPlanStatus == ACTIVE || curMyPlanStatus == ACTIVE_FREE_TRIAL ? 1 : 0;
                // The flag is written both to the in-memory door info and to the stored Door
                // record, which is read by its index and saved back.
                doorInfo.setIsCloudRecording(cloudRecording);
                Door door = Door.read(this, doorInfo.getOdpIndex());
                door.setIsCloudRecording(cloudRecording);
                Door.save(this, door);
            }

        }

    }

    // Returns the text between the first "(" and ")", or "-1" if there is none
    private String getTmpExpireTime(String s){
        // Traced: "T(100)" has "(" at 1 and ")" at 5, giving "100". When both are missing, -1 is
        // not less than -1, so "-1" is returned. When only ")" exists, first is -1 and the
        // substring starts at index 0.
        if(TextUtils.isEmpty(s))
            return "-1";
        int first = s.indexOf("(");
        int second = s.indexOf(")");
        if(first<second)
            return s.substring(first+1,second);
        return "-1";
    }

    /**
     * Days and hours come from the millisecond gap between expiry and now. A gap of 90,000,000 ms
     * gives day 1 and hour 25 % 24 = 1, and a gap of 1,800,000 ms gives day 0 with hour 0 raised
     * to 1. tmpPlan must not be null.
     */
    private void jumpActiveInterface(long expiredTime, long curTime, MyPrivilagePlanData tmpPlan, int curPlanStatus) {

        long day = (expiredTime * 1000 - curTime) / 86400000;
        long hh = (expiredTime * 1000 - curTime) / 3600000 % 24;
        if (hh == 0)
            hh = 1;

        String strDay = String.valueOf(day);
        String strHour = String.valueOf(hh);

        mExpireShow.setText(strDay + " " + getResources().getString(R.string.myplan_days) + " "
                + strHour + " " + getResources().getString(R.string.myplan_hours));

        // "1", ignoring case, shows on; any other value shows off, and null leaves the label
        // unchanged.
        String autoRenewal = tmpPlan.getAutoRenewal();
        if (autoRenewal != null) {
            if (autoRenewal.equalsIgnoreCase("1")) {
                mAutoRenew.setText(R.string.on);
            } else {
                mAutoRenew.setText(R.string.off);
            }
        }

        // A trial shows the free trial text; otherwise the first description field is shown, and a
        // failure is only logged.
        if(curPlanStatus == ACTIVE_FREE_TRIAL)
            tv_my_plan.setText(getString(R.string.free_trial));
        else {
            try {
                String description = tmpPlan.getDescription();
                String[] s = description.split(",");
                tv_my_plan.setText(s[0]);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Shared first step for a device reply: stops the timeout and closes the progress dialog if
     * the task is still held.
     */
    private void processReceiveInfo() {

        mHandler.removeMessages(QUERY_TIME_OUT);
        if (requestPlanTask != null) {

            requestPlanTask.onCancelled();
        }
    }

    /**
     * Closes the progress dialog and marks the timeout, so later replies are dropped. It then
     * clears the expiry text, grays the setting texts, disables the plan row and shows a long
     * toast. Only colors change on the setting rows; they keep the enabled state they already had.
     */
    private void processTimeOut(){
        if(requestPlanTask != null){
            requestPlanTask.onCancelled();
        }

        this.isTimeOut = true;

        mExpireShow.setText("");
        if(mPostEventTimeTxt != null) {
            mPostEventTimeTxt.setTextColor(getResources().getColor(R.color.gray));
            mPostEventTimeTitle.setTextColor(getResources().getColor(R.color.gray));
        }
        if(null != mCallLenShow)
            mCallLenShow.setTextColor(getResources().getColor(R.color.gray));
        if(null != mMotionShow)
            mMotionShow.setTextColor(getResources().getColor(R.color.gray));
        if(null != mPreShow)
            mPreShow.setTextColor(getResources().getColor(R.color.gray));

        ll_my_plan.setEnabled(false);
        ll_my_plan.setClickable(false);
        tv_my_plan.setTextColor(getResources().getColor(R.color.gray));

        Toast.makeText(mContext, getString(R.string.ntut_tip_12), Toast.LENGTH_LONG).show();
    }

    /**
     * Enables or disables all four rows together and colors their value texts, leaving the door,
     * motion and pre-event titles to enableEventTimeSettings. It is called with false in onCreate
     * and with true when a device reply arrives while a plan or trial is active.
     */
    private void updateSettings(boolean enabled){

        ll_door_button.setEnabled(enabled);
        ll_door_button.setClickable(enabled);
        ll_motion_dectection.setEnabled(enabled);
        ll_motion_dectection.setClickable(enabled);
        ll_pre_event_time.setEnabled(enabled);
        ll_pre_event_time.setClickable(enabled);
        ll_post_event_time.setEnabled(enabled);
        ll_post_event_time.setClickable(enabled);

        if(enabled) {
            if(mPostEventTimeTxt != null) {
                mPostEventTimeTxt.setTextColor(getResources().getColor(R.color.black));
                mPostEventTimeTitle.setTextColor(getResources().getColor(R.color.black));
            }
            if(null != mCallLenShow)
                mCallLenShow.setTextColor(getResources().getColor(R.color.black));
            if(null != mMotionShow)
                mMotionShow.setTextColor(getResources().getColor(R.color.black));
            if(null != mPreShow)
                mPreShow.setTextColor(getResources().getColor(R.color.black));
        } else {
            if(mPostEventTimeTxt != null) {
                mPostEventTimeTxt.setTextColor(getResources().getColor(R.color.gray));
                mPostEventTimeTitle.setTextColor(getResources().getColor(R.color.gray));
            }
            if(null != mCallLenShow)
                mCallLenShow.setTextColor(getResources().getColor(R.color.gray));
            if(null != mMotionShow)
                mMotionShow.setTextColor(getResources().getColor(R.color.gray));
            if(null != mPreShow)
                mPreShow.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    /**
     * Runs on the task's worker thread. It fills the input object from DataInitManager with the
     * build's user domain, the local user's account and an empty viewer branch, then starts the
     * query with this activity as the result listener.
     */
    private void doRequestMyPlan() {

        SPGetOwnerDeviceGroupPrivilegesPlans spGetOwnerPlan = new SPGetOwnerDeviceGroupPrivilegesPlans(this);

        InputDataSaver myInput = DataInitManager.getmInputData();
        myInput.setUserDomain(BuildConfig.USER_DOMAIN);
        myInput.setUserAccount(LocalUserInfo.getInstance().getC2cAccount());
        myInput.setViewerBranch("");

        spGetOwnerPlan.doExcute(myInput);
    }



}
