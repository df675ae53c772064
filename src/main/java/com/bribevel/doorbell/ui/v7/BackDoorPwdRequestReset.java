/*
 * Activity that keeps asking a door unit for its current time, then lets the user email that time
 * and the unit's MAC address. onCreate sends the first time request at once, repeats it every 2
 * seconds through ProcessHandler and arms a 15-second timeout. Between onStart and onStop,
 * EventBus events reach onEvent, which passes acknowledgements to processTimeAck; that method
 * posts a success or failure message back to the handler. The handler stops the request loop and
 * the timeout, dismisses the progress dialog, and then either restyles and enables the request
 * button or shows a failure dialog. The time and mac fields stay null until an acknowledgement has
 * been parsed.
 */
package com.bribevel.doorbell.ui.v7;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class BackDoorPwdRequestReset extends Activity implements View.OnClickListener {

    private Context mContext;
    private Button requestResetCodeBtn;
    private ProgressDialog proDialog;

    /**
     * Message codes handled by ProcessHandler: 256 repeats the time request, 257 is the 15-second
     * timeout, 258 is a successful reply, and 259 is a failed reply whose reason travels in arg1.
     */
    private static final int SEND_ODP_MSG_TIME = 256;
    private static final int SEND_ODP_MSG_TIME_OUT = 257;
    private static final int SMP_GET_ODP_TIME_ACK = 258;
    private static final int SMP_GET_ODP_TIME_ACK_FAIL_REASON = 259;
    private ProcessHandler mHandler;
    private ODPInfo doorInfo;
    /**
     * Comes from the "door_id" intent extra and is 0 when the extra is absent.
     */
    private int odpId;

    /**
     * Written by processTimeAck from the TIME_NOW payload entry and read by sendTimeAndMacEmail.
     */
    private String time;
    /**
     * Server MAC from the last acknowledgement; when it is not empty, it is passed through
     * Utils.Stringinsert with ':' before being stored.
     */
    private String mac;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = getLayoutInflater().inflate(R.layout.actionbar, null);
        getActionBar().setCustomView(view, layout);
        getActionBar().setDisplayShowCustomEnabled(true);
        ImageView backBtn = (ImageView) getActionBar().getCustomView().findViewById(R.id.btn_back);
        backBtn.setOnClickListener(this);
        TextView title = (TextView) getActionBar().getCustomView().findViewById(android.R.id.title);
        SpannableStringBuilder titleText = new SpannableStringBuilder(getString(R.string.forget_password));
        title.setText(titleText);
        setContentView(R.layout.backdoor_pwd_request_reset);
        mContext = this;
        requestResetCodeBtn = (Button) findViewById(R.id.request_reset_backdoor_pwd);
        requestResetCodeBtn.setOnClickListener(this);


        // 傳入的odp初始化
        odpId = getIntent().getIntExtra("door_id", 0);
        // Looked up once here and passed to every repeated time request.
        doorInfo = ODPManager.getmInstance().getOneODP(odpId);

        mHandler = new ProcessHandler(this);
        // Requests go out at about 0, 2, 4 … 14 seconds, which is roughly eight tries, unless a
        // reply arrives first.
        mHandler.sendEmptyMessage(SEND_ODP_MSG_TIME);
        mHandler.sendEmptyMessageDelayed(SEND_ODP_MSG_TIME_OUT, 15 * 1000);
        if (proDialog == null) {
            proDialog = ProgressDialog.show(mContext, getString(R.string.operation_process), getString(R.string.obbefen_precess_content));
        } else {
            proDialog.show();
        }
        // Cancelling hides only the dialog; the request loop and the timeout keep running until a
        // reply or the timeout removes them.
        proDialog.setCancelable(true);
        proDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events arrive only while the activity is started; a reply posted while it is stopped is
        // not seen, and the timeout then fires.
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
        // Clears the self-rescheduling request loop and any pending timeout, so nothing runs after
        // the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Receives every object posted on the default bus; only messages with event type 776 are
     * parsed, whether they come through the client path or the AP path.
     */
    public void onEvent(Object event) {
        if (event instanceof ReceivedC2CEvent) {
            System.out.println("Client Mode Backdoor Password...");
            ReceivedMessageType msg = ((ReceivedC2CEvent) event).getMsg();
            if (null != msg) {
                if (msg.getEventType() == 776) {
                    processTimeAck(msg);
                }
            }
        } else if (event instanceof ReceivedODPEvent) {
            System.out.println("AP Mode Backdoor Password...");
            ReceivedMessageType msg = ((ReceivedODPEvent) event).getMsg();
            if (null != msg) {
                if (msg.getEventType() == 776) {
                    processTimeAck(msg);
                }
            }
            // This toast appears for every ReceivedODPEvent, whatever its type; runOnUiThread is
            // used because onEvent runs on the thread that posted the event.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, mContext.getString(R.string.obbefen_switch_wifi_tips), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void processTimeAck(ReceivedMessageType msg) {

        String[] strArray = msg.getPayloadStr();
        for (String data : strArray) {
            System.out.print(data);
        }
        // Turns the payload strings into a key/value map read by the branches below.
        HashMap<String, String> dataMap = PPDataParse.parsePPDataStrArray(strArray);
        time = dataMap.get("TIME_NOW");
        mac = msg.getServerMac();
        if (!TextUtils.isEmpty(mac)) {
            mac = Utils.Stringinsert(mac, ':');
        }
        if (dataMap != null && dataMap.size() == 1) {
            // TIME回不帶成功與否相關訊息, 代表成功
            mHandler.sendEmptyMessage(SMP_GET_ODP_TIME_ACK);
        } else {
            // Example: {TIME_NOW, RESULT_VAL="0", FAIL_REASON="200"} has size 3, takes this
            // branch, and posts message 259 with arg1 = 200.
            String succStatus = dataMap.get("RESULT_VAL");
            String failReson = dataMap.get("FAIL_REASON");
            if ("1".equalsIgnoreCase(succStatus)) {
                mHandler.sendEmptyMessage(SMP_GET_ODP_TIME_ACK);
            } else {
                Message msgSet = mHandler.obtainMessage();
                msgSet.what = SMP_GET_ODP_TIME_ACK_FAIL_REASON;
                // Stays 1 when FAIL_REASON is missing or not numeric, because Integer.parseInt
                // throws NumberFormatException for null as well; showFailDlg then shows its
                // specific message for reason 1.
                int reson = 1;
                try {
                    reson = Integer.parseInt(failReson);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                msgSet.arg1 = reson;
                // Routed through the handler so that dialog and button changes run on the main
                // thread.
                mHandler.sendMessage(msgSet);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.request_reset_backdoor_pwd:
                sendTimeAndMacEmail();
                break;
            default:
                break;
        }
    }

    //    寄信功能
    private void sendTimeAndMacEmail() {
        // The local send time is used in both the subject line and the last line of the body.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@mailbox.example"});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name) + "-Request Reset Code-" + str);
        String emialtx = getResources().getString(R.string.obbefen_doorbell_description) + " <br></br><br></br>";
        String timeLabel = getResources().getString(R.string.obbefen_doorbell_time) + ":";
        String macLabel = getResources().getString(R.string.obbefen_doorbell_mac) + ":";
        // The body is HTML; time and mac hold the values from the most recent acknowledgement.
        intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emialtx + timeLabel + time + "<br></br>" +
                macLabel + mac + "<br></br><br></br><br></br>" + str));
        // A chooser is shown so the user can pick which app sends the message.
        mContext.startActivity(Intent.createChooser(intent, getResources().getString(R.string.obbefen_send_email_tips)));
    }

    private void disMissDlg() {
        if (proDialog != null) {
            proDialog.dismiss();
        }
    }

    public void updateButton() {
        if (requestResetCodeBtn != null) {
            requestResetCodeBtn.setBackgroundResource(R.drawable.button_shape_style_pnp_1);
            requestResetCodeBtn.setEnabled(true);
            requestResetCodeBtn.setClickable(true);
        }
    }

    /**
     * Static and holding only a weak reference, so delayed messages do not keep the activity
     * alive; messages are dropped once the activity has been collected.
     */
    private static class ProcessHandler extends Handler {

        private WeakReference<BackDoorPwdRequestReset> mReference;

        public ProcessHandler(BackDoorPwdRequestReset activity) {
            mReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BackDoorPwdRequestReset theActivity = mReference.get();
            if (theActivity == null) {
                return;
            }
            switch (msg.what) {
                case SEND_ODP_MSG_TIME:
                    // 每2秒向门铃请求一次时间
                    PwdResetPresenter.getInstance().sendGetODPTime(theActivity.doorInfo, theActivity.getSMPAccDomain());
                    // Reschedules itself, so the loop ends only through the timeout, an
                    // acknowledgement, or onDestroy.
                    sendEmptyMessageDelayed(SEND_ODP_MSG_TIME, 2000);
                    break;
                case SEND_ODP_MSG_TIME_OUT:
                    // 超时仍然没有收到反馈，提示REQ TIME OUT
                    removeMessages(SEND_ODP_MSG_TIME);
                    // A timeout leaves the request button unchanged.
                    theActivity.disMissDlg();
                    Toast.makeText(theActivity.mContext, theActivity.mContext.getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                    break;
                case SMP_GET_ODP_TIME_ACK:
                    // The timeout is removed as well, so a timeout toast cannot appear after a
                    // reply has been handled.
                    removeMessages(SEND_ODP_MSG_TIME_OUT);
                    removeMessages(SEND_ODP_MSG_TIME);
                    theActivity.updateButton();
                    theActivity.disMissDlg();
                    break;
                case SMP_GET_ODP_TIME_ACK_FAIL_REASON:
                    removeMessages(SEND_ODP_MSG_TIME_OUT);
                    removeMessages(SEND_ODP_MSG_TIME);
                    int reason = msg.arg1;
                    theActivity.disMissDlg();
                    theActivity.showFailDlg(reason);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 取得当前这个装置的Domain部份
     */

    private String getSMPAccDomain() {
        // Builds the domain argument for each time request from the stored account and the default
        // registration server string.
        String c2cacc = LocalUserInfo.getInstance().getC2cAccount();
        return AppUtils.processWebLoginAccount(c2cacc, getString(R.string.def_reg_srv));
    }

    // 显示请求失败提示
    private void showFailDlg(int reason) {
        // The reason is appended in hex. For example, reason 200 appends "(0xc8)".
        String msg = getString(R.string.request_back_door_fail_msg_default) + "(0x" + Integer.toHexString(reason) + ")";
        // Reason 1, including an unparseable or missing reason, replaces the generic text, so no
        // hex code is shown in that case.
        if (reason == 1) {
            msg = getString(R.string.request_back_door_fail_msg_1);
        }
        // The dialog cannot be cancelled, so it stays until OK is pressed; the OK handler only
        // closes it.
        new AlertDialog.Builder(mContext).setMessage(msg).setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setCancelable(false).show();
    }
}
