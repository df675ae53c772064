/*
 * Lets the user pick one of twelve quiet-time options for a doorbell chime and sends that choice
 * to the device, using one of two protocols chosen by the "protocal" intent extra. With protocol
 * 1, the current setting is first requested from the device. The reply arrives through EventBus in
 * onEvent, which passes it to Utils.updateODPFeature and posts a message to ProcessHandler so that
 * the radio buttons are set on the main thread. With protocol 2, the current setting and end time
 * come in the intent. Pressing Set sends the selection, shows a wait dialog and arms a 10 second
 * timeout; a success or failure acknowledgement in onEvent cancels that timeout before the handler
 * closes the dialog.
 */
package com.bribevel.doorbell.ui.v7;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.door.bean.ODPFeature;
import com.obbefen.door.bean.ReceivedC2CEvent;
import com.obbefen.door.model.ODPFeatureManager;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;
import com.obbefen.door.model.TcSendCommand;
import com.bribevel.doorbell.R;
import com.bribevel.doorbell.utils.Utils;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;

public class WifiChimeRingTimeActivity extends Activity implements android.view.View.OnClickListener {
    private static final String TAG = "WifiRingTimeActivity";

    /**
     * Handler message codes. They only need to be distinct.
     */
    private static final int DIALOG_TIME_OUT = 1000;
    private static final int SET_CHIME_QUIT_TIME = 2000;
    private static final int SET_CHIME_QUIT_TIME_OK = 3000;
    private static final int SET_CHIME_QUIT_TIME_FAILED = 4000;
    private static final int TIME_OUT_GET_ODP_FEATURE = 5000;
    private static final int TIME_OUT_SET_ODP_FEATURE = 6000;
    private static final int UPDATE_UI_FROM_ODP_DATA = 7000;
    private static final int SET_ODP_FEATURE_OK = 8000;
    private static final int SET_ODP_FEATURE_FAIL = 9000;

    private TextView quit_time_title;
    private ProgressDialog proDialog;
    private RadioButton ringtimeChOne;
    private RadioButton ringtimeChTwo;
    private RadioButton ringtimeChThree;
    private RadioButton ringtimeChFour;
    private RadioButton ringtimeChFive;
    private RadioButton ringtimeChSix;
    private RadioButton ringtimeChSeven;
    private RadioButton ringtimeChEight;
    private RadioButton ringtimeChNine;
    private RadioButton ringtimeChTen;
    private RadioButton ringtimeChEleven;
    private RadioButton ringtimeChTwelve;
    /**
     * The twelve buttons in display order. An array position is the option value sent to and read
     * from the device, while choiceItem takes that position plus one.
     */
    private RadioButton[] radioButtons;
    private Button btnCancel;
    private Button btnSet;
    private ODPInfo doorInfo;
    /**
     * Static, so each onCreate replaces it; the handler cases and onEvent always post to and clear
     * the instance made by the latest onCreate.
     */
    private static ProcessHandler mHandler;
    /**
     * A value of 1 or 2 picks a path; any other value leaves every option unchecked and makes Set
     * send nothing.
     */
    private int protocal;
    /**
     * For protocol 1, its quiet time is read to select a button and is rewritten before each set
     * request.
     */
    private ODPFeature feature;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!EventBus.getDefault().isRegistered(WifiChimeRingTimeActivity.this)) {
            EventBus.getDefault().register(WifiChimeRingTimeActivity.this);
        }

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        View actionBar = getLayoutInflater().inflate(R.layout.actionbar, null);
        getActionBar().setCustomView(actionBar, params);
        getActionBar().setDisplayShowCustomEnabled(true);

        ImageView back = (ImageView) getActionBar().getCustomView().findViewById(R.id.btn_back);
        back.setOnClickListener(this);

        TextView titleNameTextView = (TextView) getActionBar().getCustomView().findViewById(android.R.id.title);
        SpannableStringBuilder builder= new SpannableStringBuilder(getResources().getString(R.string.quiet_hour));
        titleNameTextView.setText(builder);


        setContentView(R.layout.wifi_chime_dnd);
        getWindow().setBackgroundDrawable(null);


        quit_time_title = (TextView) findViewById(R.id.quit_time_title);
        ringtimeChOne = (RadioButton)findViewById(R.id.ringtime_check_one);
        ringtimeChTwo = (RadioButton)findViewById(R.id.ringtime_check_two);
        ringtimeChThree = (RadioButton)findViewById(R.id.ringtime_check_three);
        ringtimeChFour = (RadioButton)findViewById(R.id.ringtime_check_four);
        ringtimeChFive = (RadioButton)findViewById(R.id.ringtime_check_five);
        ringtimeChSix = (RadioButton)findViewById(R.id.ringtime_check_six);
        ringtimeChSeven = (RadioButton)findViewById(R.id.ringtime_check_seven);
        ringtimeChEight = (RadioButton)findViewById(R.id.ringtime_check_eight);
        ringtimeChNine = (RadioButton)findViewById(R.id.ringtime_check_nine);
        ringtimeChTen = (RadioButton)findViewById(R.id.ringtime_check_ten);
        ringtimeChEleven = (RadioButton)findViewById(R.id.ringtime_check_eleven);
        ringtimeChTwelve = (RadioButton)findViewById(R.id.ringtime_check_twelve);

        radioButtons = new RadioButton[] {ringtimeChOne, ringtimeChTwo, ringtimeChThree, ringtimeChFour,
                                          ringtimeChFive, ringtimeChSix, ringtimeChSeven, ringtimeChEight,
                                          ringtimeChNine, ringtimeChTen, ringtimeChEleven, ringtimeChTwelve};

        // doorInfo is dereferenced for the account strings in the protocol 1 request and on every
        // Set, so this id must resolve to a device.
        int odpId = getIntent().getIntExtra("doorId", 0);
        doorInfo = ODPManager.getmInstance().getOneODP(odpId);
        feature = ODPFeatureManager.getInstance().getODPFeature();
        // Created on the main thread, so its messages are handled on the main looper; later posts
        // from onClick and onEvent all go through it.
        mHandler = new ProcessHandler(WifiChimeRingTimeActivity.this);

        protocal = getIntent().getIntExtra("protocal", 0);

        if(protocal == 1) {

            quit_time_title.setVisibility(View.INVISIBLE);
            String odpacc = doorInfo.getAccInfo().getOdpAcc();
            String acc = doorInfo.getAccInfo().getOdpLocalAcc();
            String pwd = doorInfo.getAccInfo().getOdpLocalPwd();
            // Asks the device for its feature set; the reply is handled by the 1282 branch of
            // onEvent.
            TcSendCommand.sendODPRequestFeature(odpacc, acc, pwd);

            if(proDialog == null) {
                proDialog = ProgressDialog.show(WifiChimeRingTimeActivity.this, getString(R.string.nortek_operation_connecting), getString(R.string.nortek_operation_process));
            } else {
                proDialog.show();
            }
            // Unlike the set dialog, this one can be closed with Back, though the timeout message
            // below stays queued.
            proDialog.setCancelable(true);
            proDialog.setCanceledOnTouchOutside(false);

            // If no feature reply arrives within 10 seconds, the handler closes the dialog and
            // shows a timeout toast; the 1282 branch removes this message.
            mHandler.sendEmptyMessageDelayed(TIME_OUT_GET_ODP_FEATURE, 10 * 1000);

        } else if (protocal == 2) {

            quit_time_title.setVisibility(View.VISIBLE);
            // Quitetime_item is zero-based, hence the plus one: a value of 3 checks
            // radioButtons[3], the fourth option.
            int quietTime = getIntent().getIntExtra("Quitetime_item", 0);
            int endTime = getIntent().getIntExtra("Quitetime_endTime", 0);
            choiceItem(1 + quietTime);

            // -1 and -2 are marker end times for off and always on; any other value is shown as a
            // number between the two title strings.
            if(endTime == -1) {
                quit_time_title.setText(getResources().getString(R.string.wifi_chime_quite_time_off));
            } else if (endTime == -2) {
                quit_time_title.setText(getResources().getString(R.string.wifi_chime_quite_time_always_on));
            } else {
                quit_time_title.setText(getResources().getString(R.string.wifi_chime_quite_time_title1) + " " +
                        endTime + " " + getResources().getString(R.string.wifi_chime_quite_time_title2));
            }

        }
        initCommonListener();
    }

    private void initCommonListener() {
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnSet = (Button) findViewById(R.id.btn_set);
        btnCancel.setOnClickListener(this);
        btnSet.setOnClickListener(this);

        // When a button becomes checked, choiceItem unchecks the rest. Those fire this kind of
        // listener with isChecked false and are ignored, and re-checking the already checked
        // button fires nothing, so the calls do not loop.
        ringtimeChOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                choiceItem(1);
            }
        });
        ringtimeChTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                choiceItem(2);
            }
        });
        ringtimeChThree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                choiceItem(3);
            }
        });
        ringtimeChFour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                choiceItem(4);
            }
        });
        ringtimeChFive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                choiceItem(5);
            }
        });
        ringtimeChSix.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                choiceItem(6);
            }
        });
        ringtimeChSeven.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                choiceItem(7);
            }
        });
        ringtimeChEight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                choiceItem(8);
            }
        });
        ringtimeChNine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                choiceItem(9);
            }
        });
        ringtimeChTen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                choiceItem(10);
            }
        });
        ringtimeChEleven.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                choiceItem(11);
            }
        });
        ringtimeChTwelve.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                choiceItem(12);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Delayed handler messages and the wait dialog go with the screen.
        EventBus.getDefault().unregister(WifiChimeRingTimeActivity.this);
        mHandler.removeCallbacksAndMessages(null);
        dimissProcessDialog();
    }

    /**
     * Rewrites the title after a protocol 2 set succeeds, using the checked position: 0 means off,
     * 11 means always on, and 1 to 10 become minutes. For example, position 3 gives the title1
     * text, then 60, then the title2 text.
     */
    private void refreshDNDText() {

        int index = getChoiceItem();
        if (index == 0) {
            quit_time_title.setText(getResources().getString(R.string.wifi_chime_quite_time_off));
        } else if (index == 11) {
            quit_time_title.setText(getResources().getString(R.string.wifi_chime_quite_time_always_on));
        } else {
            quit_time_title.setText(getResources().getString(R.string.wifi_chime_quite_time_title1) + " " +
                    getMinitues(index) + " " + getResources().getString(R.string.wifi_chime_quite_time_title2));
        }
    }

    /**
     * Shown through the SET_CHIME_QUIT_TIME message after Set. It cannot be cancelled, so only an
     * acknowledgement, a timeout or onDestroy closes it. If the protocol 1 connecting dialog
     * already exists, it is shown again with its original texts.
     */
    private void popUpProcessDialg() {

        if(proDialog == null) {
            proDialog = ProgressDialog.show(WifiChimeRingTimeActivity.this, getString(R.string.operation_process), getString(R.string.obbefen_precess_content));
        } else {
            proDialog.show();
        }

        proDialog.setCancelable(false);
    }

    /**
     * The null check covers protocol 2 screens that close before any dialog was made.
     */
    private void dimissProcessDialog() {
        if (proDialog != null)
            proDialog.dismiss();
    }

    @Override
    public void onClick(View v) {

        // Cancel and the action bar back arrow both close the screen without sending anything.
        switch (v.getId()) {
            case R.id.btn_cancel:
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_set:
                String odpacc = doorInfo.getAccInfo().getOdpAcc();
                String acc = doorInfo.getAccInfo().getOdpLocalAcc();
                String pwd = doorInfo.getAccInfo().getOdpLocalPwd();
                if(protocal == 1) {
                    // The zero-based position is stored as a string, for example "4" when the
                    // fifth button is checked, and then the whole feature object is sent.
                    feature.setQuitetime(String.valueOf(getChoiceItem()));
                    TcSendCommand.sendODPSetFeature(odpacc, acc, pwd, feature);
                    // The timeout is armed before the dialog message is posted. The 1284 branch of
                    // onEvent removes it when the device answers 0x01 or 0x02.
                    mHandler.sendEmptyMessageDelayed(TIME_OUT_SET_ODP_FEATURE, 10 * 1000);
                    mHandler.sendEmptyMessage(SET_CHIME_QUIT_TIME);
                } else if(protocal == 2) {
                    // Only the quiet-time value is sent here; event 1304 acknowledges it, and the
                    // DIALOG_TIME_OUT message guards it.
                    TcSendCommand.sendSetODPQuitTime(odpacc, acc, pwd, String.valueOf(getChoiceItem()));
                    mHandler.sendEmptyMessageDelayed(DIALOG_TIME_OUT, 10 * 1000);
                    mHandler.sendEmptyMessage(SET_CHIME_QUIT_TIME);
                }
                break;
        }

    }

    /**
     * Takes a one-based option number and checks exactly that button while unchecking the others;
     * 0, or any value above 12, leaves all twelve unchecked.
     */
    public void choiceItem(int index) {
        for (int i = 0; i < radioButtons.length; i++) {
            if (i + 1 == index) {
                radioButtons[i].setChecked(true);
            } else {
                radioButtons[i].setChecked(false);
            }
        }
    }


    /**
     * Returns the zero-based position of the first checked button, or 0 when none is checked, so
     * "none" and "first option" give the same value.
     */
    public int getChoiceItem() {
        for (int i = 0; i < radioButtons.length; i++) {
            if (radioButtons[i].isChecked()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Holds the screen only through a WeakReference, so a pending delayed timeout does not keep a
     * finished activity alive; messages handled after the activity has been collected are dropped.
     */
    private static class ProcessHandler extends Handler {
        private WeakReference<WifiChimeRingTimeActivity> mRef;

        public ProcessHandler(WifiChimeRingTimeActivity ac) {
            mRef = new WeakReference<>(ac);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WifiChimeRingTimeActivity mActivity = mRef.get();
            if(mActivity == null)
                return;
            switch (msg.what) {
                case TIME_OUT_GET_ODP_FEATURE:
                    mActivity.dimissProcessDialog();
                    Toast.makeText(mActivity, mActivity.getString(R.string.request_time_out2), Toast.LENGTH_SHORT).show();
                    break;
                case UPDATE_UI_FROM_ODP_DATA: {

                    // The stored value is zero-based, so 0 checks the first button.
                    // Integer.valueOf throws NumberFormatException if the stored quiet time is not
                    // a decimal integer.
                    int position = Integer.valueOf(mActivity.feature.getQuitetime());
                    mActivity.choiceItem(position + 1);

                    break;
                }

                case TIME_OUT_SET_ODP_FEATURE:
                    // Clearing it here means a timeout and an ack cannot both report.
                    mHandler.removeMessages(TIME_OUT_SET_ODP_FEATURE);
                    if (mActivity.proDialog != null) {
                        mActivity.proDialog.dismiss();
                    }
                    Toast.makeText(mActivity, mActivity.getString(R.string.request_fail2), Toast.LENGTH_SHORT).show();
                    break;
                case SET_ODP_FEATURE_FAIL:
                    mHandler.removeMessages(TIME_OUT_SET_ODP_FEATURE);
                    if (mActivity.proDialog != null) {
                        mActivity.proDialog.dismiss();
                    }
                    Toast.makeText(mActivity, mActivity.getString(R.string.request_fail2), Toast.LENGTH_SHORT).show();
                    break;
                // Success only closes the dialog, because the quiet-time title stays hidden for
                // protocol 1.
                case SET_ODP_FEATURE_OK: {
                    mHandler.removeMessages(TIME_OUT_SET_ODP_FEATURE);
                    if (mActivity.proDialog != null) {
                        mActivity.proDialog.dismiss();
                    }
                    break;
                }
                // Protocol 2 timeout, sent ten seconds after Set when no 1304 reply came; it shows
                // the same toast as an explicit failure.
                case DIALOG_TIME_OUT:
                    mActivity.dimissProcessDialog();
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.ntut_tip_12), Toast.LENGTH_SHORT).show();
                    break;
                case SET_CHIME_QUIT_TIME:
                    mActivity.popUpProcessDialg();
                    break;
                // Only this path refreshes the title, so a protocol 2 selection appears as current
                // only after the device accepts it.
                case SET_CHIME_QUIT_TIME_OK:
                    mActivity.dimissProcessDialog();
                    mActivity.refreshDNDText();
                    break;
                case SET_CHIME_QUIT_TIME_FAILED:
                    mActivity.dimissProcessDialog();
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.ntut_tip_12), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Called by EventBus for each received event; the set acknowledgements are handed to mHandler
     * so that dialogs and toasts are handled on the main thread. Event types other than the three
     * below are ignored.
     */
    public void onEvent(ReceivedC2CEvent event) {

        // 1304: quiet time set ack, 1282: feature read ack, 1284: feature set ack
        if (event.getMsg().getEventType() == 1304) {
            System.out.println("SMP_SET_ODP_QUITETIME_INFO_ACK...");
            // 0x01 reports success and 0x02 failure. Any other status cancels nothing, so the 10
            // second DIALOG_TIME_OUT still fires.
            byte statu = event.getMsg().getPayloadByte();
            if (statu == 0x01) {
                mHandler.removeMessages(DIALOG_TIME_OUT);
                mHandler.sendEmptyMessage(SET_CHIME_QUIT_TIME_OK);

            } else if (statu == 0x02) {
                mHandler.removeMessages(DIALOG_TIME_OUT);
                mHandler.sendEmptyMessage(SET_CHIME_QUIT_TIME_FAILED);
            }
        } else if(event.getMsg().getEventType() == 1282) {
            // This branch dismisses the dialog directly, before the payload check. As a result, a
            // null payload closes the dialog but leaves TIME_OUT_GET_ODP_FEATURE pending, and its
            // toast still appears later.
            dimissProcessDialog();
            String mac = event.getMsg().getServerMac();
            doorInfo.setOdpMac(mac);
            String[] params = event.getMsg().getPayloadStr();
            if(params == null) {
                Log.d(TAG, "get odp feature null.... return");
                return;
            }
            for(String s : params) {
                System.out.print(s);
            }
            // The UPDATE_UI_FROM_ODP_DATA message below then reads the quiet time back from
            // feature to pick the button.
            Utils.updateODPFeature(params);
            mHandler.removeMessages(TIME_OUT_GET_ODP_FEATURE);
            mHandler.sendEmptyMessage(UPDATE_UI_FROM_ODP_DATA);
        } else if(event.getMsg().getEventType() == 1284) {
            // Same status rule as the 1304 branch: any value other than 0x01 or 0x02 leaves
            // TIME_OUT_SET_ODP_FEATURE queued.
            byte status = event.getMsg().getPayloadByte();
            if(status == 0x01) {
                mHandler.removeMessages(TIME_OUT_SET_ODP_FEATURE);
                mHandler.sendEmptyMessage(SET_ODP_FEATURE_OK);
            } else if (status == 0x02) {
                mHandler.removeMessages(TIME_OUT_SET_ODP_FEATURE);
                mHandler.sendEmptyMessage(SET_ODP_FEATURE_FAIL);
            }
        }

    }

    /**
     * Maps positions 1 to 10 to minute strings, for example 4 gives "120". Any other value,
     * including 0 and 11, which refreshDNDText handles itself, falls back to "15".
     */
    private String getMinitues(int j) {
        String str = "15";
        switch (j) {
            case 1:
                str = "15";
                break;
            case 2:
                str = "30";
                break;
            case 3:
                str = "60";
                break;
            case 4:
                str = "120";
                break;
            case 5:
                str = "180";
                break;
            case 6:
                str = "240";
                break;
            case 7:
                str = "300";
                break;
            case 8:
                str = "360";
                break;
            case 9:
                str = "420";
                break;
            case 10:
                str = "480";
                break;
        }
        return str;
    }
}
