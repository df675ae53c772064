/*
 * Checks a PIN typed by the user against a door device and, on success, moves on to the password
 * reset screen. Pressing OK shows a blocking progress dialog and starts a Handler loop that sends
 * the PIN check at once and again every 2 seconds, with a 15-second timeout queued beside it.
 * Replies arrive through EventBus and are turned into handler messages, so each state change runs
 * on the main thread inside ProcessHandler. An OK or fail reply stops both the resend loop and the
 * timeout and shows a result dialog, while the timeout stops the loop and shows a toast.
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
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.door.bean.ReceivedC2CEvent;
import com.obbefen.door.bean.ReceivedODPEvent;
import com.obbefen.door.data.LocalUserInfo;
import com.obbefen.door.message.ReceivedMessageType;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;
import com.bribevel.doorbell.AppUtils;
import com.bribevel.doorbell.R;
import com.bribevel.doorbell.presenter.PwdResetPresenter;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;

public class PinPwd extends Activity implements View.OnClickListener{
    private Context mContext;
    private String mPwd;
    /**
     * Taken from the "door_id" extra, 0 when absent; used to look up doorInfo and forwarded to the
     * reset screen on success.
     */
    private int odpId;

    private ODPInfo doorInfo;

    private static final int SEND_ODP_MSG_AUTH = 900;
    private static final int SEND_ODP_MSG_AUTH_OK = 901;
    private static final int SEND_ODP_MSG_AUTH_FAIL = 902;
    private static final int SEND_ODP_MSG_TIME_OUT = 1000;

    private Button mButton;
    private EditText editPwd;
    private ProgressDialog proDialog;
    private ProcessHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);

        View view = getLayoutInflater().inflate(R.layout.actionbar, null);

        getActionBar().setCustomView(view, params);
        getActionBar().setDisplayShowCustomEnabled(true);

        ImageView imgBtn = (ImageView) getActionBar()
                .getCustomView().findViewById(R.id.btn_back);
        imgBtn.setOnClickListener(this);
        TextView title = (TextView) getActionBar()
                .getCustomView().findViewById(android.R.id.title);

        SpannableStringBuilder ssb = new SpannableStringBuilder(
                getString(R.string.pin_code_hit));

        title.setText(ssb);

        setContentView(R.layout.system_pin_pwd);

        odpId = getIntent().getIntExtra("door_id", 0);
        // Looked up once here, and the same object is passed to every resend of the check.
        doorInfo = ODPManager.getmInstance().getOneODP(odpId);

        mButton = (Button) findViewById(R.id.pin_pwd_ok);
        mButton.setOnClickListener(this);
        editPwd = (EditText) findViewById(R.id.pin_pwd_input);
        // Created on the main thread, so all handler work, including the dialog calls, runs there.
        mHandler = new ProcessHandler(this);

    }

    @Override
    protected void onStart(){
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop(){
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Drops any pending resend or timeout so the loop cannot outlive the screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Declared with Object, so EventBus calls it for any posted event. Only C2C and ODP events
     * whose message has event type 778 reach processAuthAck, and both kinds are handled the same
     * way.
     */
    public void onEvent(Object event) {
        if(event instanceof ReceivedC2CEvent){
            ReceivedMessageType msg = ((ReceivedC2CEvent) event).getMsg();
            if(msg != null){
                if(msg.getEventType() == 778){
                    processAuthAck(msg);
                }
            }
        }else if(event instanceof  ReceivedODPEvent){
            ReceivedMessageType msg = ((ReceivedODPEvent) event).getMsg();
            if(msg != null) {
                if (msg.getEventType() == 778) {
                    processAuthAck(msg);
                }
            }
        }
    }

    /**
     * Reads the single payload byte: 0x01 leads to the OK path and 0x02 to the fail path. Any
     * other value is ignored, so the resend loop keeps going until the timeout.
     */
    private void processAuthAck(ReceivedMessageType msg){
        byte ret = msg.getPayloadByte();
        if(ret == 0x01){
            mHandler.sendEmptyMessage(SEND_ODP_MSG_AUTH_OK);
        }else if(ret == 0x02){
            mHandler.sendEmptyMessage(SEND_ODP_MSG_AUTH_FAIL);
        }
    }

    private void showDlg(){
        if(proDialog == null){
            proDialog = ProgressDialog.show(
                    mContext,
                    getString(R.string.operation_process),
                    getString(R.string.obbefen_precess_content));
        }else {
            proDialog.show();
        }
        // Set on every show so the user cannot dismiss the dialog with Back while the check runs;
        // only disMissDlg closes it.
        proDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.pin_pwd_ok:
                // Captured once per press, and every resend in the loop uses this value.
                mPwd = editPwd.getEditableText().toString();
                showDlg();
                mHandler.sendEmptyMessage(SEND_ODP_MSG_AUTH);
                // With a resend every 2 seconds, checks go out at 0, 2, 4 … 14 seconds, eight in
                // all, before the 15-second timeout removes the next one.
                mHandler.sendEmptyMessageDelayed(SEND_ODP_MSG_TIME_OUT, 15 * 1000);
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    private static class ProcessHandler extends Handler{
        /**
         * Weak so queued messages do not keep a finished activity alive; if it has been collected,
         * messages are dropped.
         */
        private WeakReference<PinPwd> mReference;
        public ProcessHandler(PinPwd mActivity){
            mReference = new WeakReference<PinPwd>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PinPwd mActivity = mReference.get();
            if(mActivity == null) return;
            switch (msg.what){
                case SEND_ODP_MSG_AUTH:
                    // resend the check every 2 seconds until an ack or the timeout arrives
                    PwdResetPresenter.getInstance().sendCheckODPPinCode(mActivity.doorInfo, mActivity.mPwd, mActivity.getSMPAccDomain());
                    sendEmptyMessageDelayed(SEND_ODP_MSG_AUTH, 2 * 1000);
                    break;
                case SEND_ODP_MSG_AUTH_OK:
                    mActivity.disMissDlg();
                    // Both pending messages are removed so no further check is sent and no timeout
                    // toast follows the result dialog.
                    removeMessages(SEND_ODP_MSG_TIME_OUT);
                    removeMessages(SEND_ODP_MSG_AUTH);
                    mActivity.showResultDlg(1);
                    break;
                case SEND_ODP_MSG_AUTH_FAIL:
                    mActivity.disMissDlg();
                    removeMessages(SEND_ODP_MSG_TIME_OUT);
                    removeMessages(SEND_ODP_MSG_AUTH);
                    mActivity.showResultDlg(2);
                    break;
                case SEND_ODP_MSG_TIME_OUT:
                    // The progress dialog is closed but no result dialog is shown, and the user
                    // can press OK again to restart the loop.
                    removeMessages(SEND_ODP_MSG_AUTH);
                    mActivity.disMissDlg();
                    Toast.makeText(mActivity.mContext, mActivity.mContext.getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    // type = 1 success, type = 2 failed
    public void showResultDlg(final int type){
        // Only the success dialog's button leaves this screen, passing the same door_id on to
        // SystemResetPwd. On failure the button just closes the dialog so the user can retry.
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (type){
                    case 1:
                        startActivity(new Intent(mContext, SystemResetPwd.class).putExtra("door_id", odpId));
                        finish();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // A type other than 1 or 2 gets a dialog with only the OK button and no message.
        if(type == 1) {
            builder.setMessage(R.string.reset_code_ok);
        }else if(type == 2){
            builder.setMessage(R.string.reset_code_fail);
        }

        builder.setPositiveButton(R.string.ok, okListener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void disMissDlg(){
        if(proDialog != null){
            proDialog.dismiss();
        }
    }

    private String getSMPAccDomain(){
        // Combines the stored C2C account with the default registration server string, and the
        // result is sent with each PIN check.
        return AppUtils.processWebLoginAccount(LocalUserInfo.getInstance().getC2cAccount(), getString(R.string.def_reg_srv));
    }
}
