/*
 * Shows a device MAC and the device's current time as a tip, fetched from the door device whose id
 * arrives in the "door_id" extra, and then lets the user go on to PinPwd. onCreate starts a poll:
 * the handler sends a time request through PwdResetPresenter and re-sends it every two seconds,
 * while a fifteen-second timeout message waits behind a progress dialog. Replies come through
 * EventBus between onStart and onStop. onEvent hands event type 776 to processTimeAck, which
 * stores time and mac in fields and posts an ack or failure message. The ack and failure cases
 * stop both the poll and the timeout, then either fill the tip and enable Next or show an error
 * dialog.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.door.BuildConfig;
import com.obbefen.door.bean.ReceivedC2CEvent;
import com.obbefen.door.bean.ReceivedODPEvent;
import com.obbefen.door.data.LocalUserInfo;
import com.obbefen.door.message.PPDataParse;
import com.obbefen.door.message.ReceivedMessageType;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;
import com.bribevel.doorbell.AppUtils;
import com.bribevel.doorbell.R;
import com.bribevel.doorbell.presenter.PwdResetPresenter;
import com.bribevel.doorbell.utils.Utils;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/*
 RECV_ODP_TIME_ACK              = 0x0308,
 */
public class SystemRenewPwdTip extends Activity implements View.OnClickListener {
    private Context mContext;
    private TextView mChatNow;
    private int odpId;
    private ODPInfo doorInfo;
    private ProgressDialog proDialog;
    /**
     * Handler message codes: 900 sends one time request and schedules the next, and 1000 ends the
     * poll after fifteen seconds.
     */
    private static final int SEND_ODP_MSG_TIME = 900;
    private static final int SEND_ODP_MSG_TIME_OUT = 1000;

    /**
     * Codes posted by processTimeAck. The failure message carries the device's reason code in
     * arg1.
     */
    private static final int SMP_GET_ODP_TIME_ACK = 2000;
    private static final int SMP_GET_ODP_TIME_ACK_FAIL_REASON = 2001;

    private TextView mMac;
    private TextView mTime;
    private Button mNextButton;
    /**
     * Created in onCreate, so its messages run on the main looper. processTimeAck posts through it
     * to move UI work there from whatever thread delivered the event.
     */
    private ProcessHandler mHandler;

    /**
     * Written by processTimeAck before it posts the ack, then read by the handler's ack case when
     * it calls updateTip.
     */
    private String time;
    private String mac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated actionbar layout fills the bar and supplies the back button and the title
        // view used below.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View mActionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
        getActionBar().setCustomView(mActionBarView, lp);
        getActionBar().setDisplayShowCustomEnabled(true);
        ImageView imgBack = (ImageView) getActionBar().getCustomView().findViewById(R.id.btn_back);
        imgBack.setOnClickListener(this);
        TextView title = (TextView) getActionBar().getCustomView().findViewById(android.R.id.title);
        Spannable titleText = new SpannableStringBuilder(getString(R.string.forget_password));
        title.setText(titleText);

        setContentView(R.layout.system_renew_pwd_tip);
        mContext = this;
        mChatNow = (TextView) this.findViewById(R.id.chat_now);
        mChatNow.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mChatNow.getPaint().setAntiAlias(true);
        mChatNow.setOnClickListener(this);
        // A missing extra gives id 0. Whatever getOneODP returns is kept in doorInfo and passed
        // as-is to each time request.
        odpId = getIntent().getIntExtra("door_id", 0);
        doorInfo = ODPManager.getmInstance().getOneODP(odpId);
        mMac = (TextView) findViewById(R.id.tip_mac);
        mTime = (TextView) findViewById(R.id.tip_time);
        mNextButton = (Button) findViewById(R.id.next_password);
        mNextButton.setOnClickListener(this);
        mHandler = new ProcessHandler(this);
        // The first request goes out at once and the timeout is armed. Because requests repeat
        // every 2000 ms, about eight go out (at 0, 2, … 14 s) before the timeout at 15 s stops
        // them.
        mHandler.sendEmptyMessage(SEND_ODP_MSG_TIME);
        mHandler.sendEmptyMessageDelayed(SEND_ODP_MSG_TIME_OUT, 15 * 1000);
        if (proDialog == null) {
            proDialog = ProgressDialog.show(mContext, getString(R.string.operation_process),
                    getString(R.string.obbefen_precess_content));
        } else {
            proDialog.show();
        }
        // Back can dismiss the dialog, but that only hides it; the poll and the timeout keep
        // running.
        proDialog.setCancelable(true);
        proDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Replies reach onEvent only while the activity is started. Handler messages keep running
        // after onStop, so a reply that arrives then is not seen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending poll and timeout messages, so nothing fires for a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Both event kinds wrap the same message type and are handled alike. Event type 776 is the
     * only one acted on, and every other type is ignored.
     */
    public void onEvent(Object obj) {
        if (obj instanceof ReceivedC2CEvent) {
            ReceivedMessageType msg = ((ReceivedC2CEvent) obj).getMsg();
            if (null != msg) {
                int eventTYPE = msg.getEventType();
                switch (eventTYPE) {
                    case 776:
                        processTimeAck(msg);
                        break;

                    default:
                        break;
                }
            }
        } else if (obj instanceof ReceivedODPEvent) {
            ReceivedMessageType msg = ((ReceivedODPEvent) obj).getMsg();
            if (null != msg) {
                int eventTYPE = msg.getEventType();
                switch (eventTYPE) {
                    case 776:
                        processTimeAck(msg);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private void processTimeAck(ReceivedMessageType msg) {
        String[] payload = msg.getPayloadStr();
        for (String s : payload) {
            System.out.print(s);
        }
        // The payload strings are parsed into a key/value map. TIME_NOW gives the time, and the
        // MAC comes from the message itself, passed with ':' to Utils.Stringinsert when it is not
        // empty.
        HashMap<String, String> datastr = PPDataParse.parsePPDataStrArray(payload);
        time = datastr.get("TIME_NOW");
        mac = msg.getServerMac();
        if (!TextUtils.isEmpty(mac)) {
            mac = Utils.Stringinsert(mac, ':');
        }
        // A map with exactly one entry is taken as a plain time reply and counts as success.
        // Otherwise RESULT_VAL "1" (case ignored) is success, and anything else is a failure.
        if (datastr != null && datastr.size() == 1) {
            mHandler.sendEmptyMessage(SMP_GET_ODP_TIME_ACK);
        } else {
            String resultValue = datastr.get("RESULT_VAL");
            String failedreason = datastr.get("FAIL_REASON");
            if ("1".equalsIgnoreCase(resultValue)) {
                mHandler.sendEmptyMessage(SMP_GET_ODP_TIME_ACK);
            } else {
                Message failmsg = mHandler.obtainMessage();
                failmsg.what = SMP_GET_ODP_TIME_ACK_FAIL_REASON;
                // Reason 1 stands when FAIL_REASON is missing or not a number, because
                // Integer.parseInt throws NumberFormatException for both. For example, null or "x"
                // leave 1, while "26" gives 26.
                int reason = 1;
                try {
                    reason = Integer.parseInt(failedreason);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                failmsg.arg1 = reason;
                mHandler.sendMessage(failmsg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.chat_now:
                // Opens the URI from BuildConfig in whichever app handles ACTION_VIEW for it.
                Uri uri = Uri.parse(BuildConfig.nortekCharRoomUri);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;

            case R.id.next_password:
                // Passes the same door id on and then finishes, so Back from PinPwd does not
                // return here.
                Intent nextIntent = new Intent(mContext, PinPwd.class);
                nextIntent.putExtra("door_id", odpId);
                startActivity(nextIntent);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Holds the activity weakly so that delayed messages do not keep a finished activity alive.
     * Every case is skipped once the activity has been collected.
     */
    private static class ProcessHandler extends Handler {
        private WeakReference<SystemRenewPwdTip> mReference;

        public ProcessHandler(SystemRenewPwdTip activity) {
            mReference = new WeakReference<SystemRenewPwdTip>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final SystemRenewPwdTip mActivity = mReference.get();
            if (mActivity != null) {
                switch (msg.what) {
                    case SEND_ODP_MSG_TIME: {
                        PwdResetPresenter.getInstance().sendGetODPTime(mActivity.doorInfo,
                                mActivity.getSMPAccDomain());
                        // Re-arms itself. This makes the request repeat every two seconds until
                        // the timeout or a reply removes it.
                        this.sendEmptyMessageDelayed(SEND_ODP_MSG_TIME, 2000);

                        break;
                    }
                    case SEND_ODP_MSG_TIME_OUT: {

                        // Only the poll is stopped. Next keeps its current state, the dialog is
                        // dismissed and a toast reports the timeout.
                        removeMessages(SEND_ODP_MSG_TIME);
                        mActivity.disMissDlg();
                        Toast.makeText(mActivity.mContext, mActivity.mContext.getString(R.string.request_time_out),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    case SMP_GET_ODP_TIME_ACK: {
                        // Both pending messages are removed, so neither a late request nor the
                        // timeout toast follows the success.
                        removeMessages(SEND_ODP_MSG_TIME_OUT);
                        removeMessages(SEND_ODP_MSG_TIME);
                        mActivity.updateTip(mActivity.mac, mActivity.time);
                        mActivity.updateButton(true);

                        mActivity.disMissDlg();
                        Toast.makeText(mActivity.mContext, mActivity.mContext.getString(R.string.request_ok),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case SMP_GET_ODP_TIME_ACK_FAIL_REASON: {
                        removeMessages(SEND_ODP_MSG_TIME_OUT);
                        removeMessages(SEND_ODP_MSG_TIME);
                        // arg1 was set by processTimeAck from FAIL_REASON and defaults to 1.
                        int errcode = msg.arg1;

                        mActivity.disMissDlg();
                        mActivity.showFailDlg(errcode);
                        break;
                    }

                }
            }
        }
    }

    private void updateTip(String mac, String time) {
        if (mTime != null)
            mTime.setText(time);
        if (mMac != null)
            mMac.setText(mac);

    }

    private void disMissDlg() {
        if (proDialog != null)
            proDialog.dismiss();
    }

    /**
     * Passes the locally stored C2C account and the def_reg_srv string to
     * AppUtils.processWebLoginAccount and returns its result. It is evaluated again for every
     * request in the poll.
     */
    private String getSMPAccDomain() {

        return AppUtils.processWebLoginAccount(LocalUserInfo.getInstance().getC2cAccount(),
                getString(R.string.def_reg_srv));
    }

    /**
     * Gives Next its active background and makes it enabled and clickable, so the user can move on
     * to PinPwd.
     */
    public void updateButton(boolean valid) {
        if (mNextButton != null) {
            mNextButton.setBackgroundResource(R.drawable.button_shape_style_pnp_1);
            mNextButton.setEnabled(true);
            mNextButton.setClickable(true);
        }

    }

    private void showFailDlg(int errcode) {
        // Unknown codes show the default text followed by the code in hex; for example, 26 becomes
        // "(0x1a)". Code 1 replaces this with its own message.
        String errmsg = getString(R.string.request_back_door_fail_msg_default) + "(0x" + Integer.toHexString(errcode)
                + ")";
        if (errcode == 0x01) {
            errmsg = getString(R.string.request_back_door_fail_msg_1);
        }
        // The dialog is not cancelable, so it closes only through OK, whose listener adds nothing
        // to the button's own dismiss.
        new AlertDialog.Builder(mContext).setMessage(errmsg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setCancelable(false).show();
    }
}
