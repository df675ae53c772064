/*
 * Lets the user choose a new password for the door device whose id arrives in the "door_id" extra,
 * and sends it to that device. renewODPPwd checks the two fields locally, stores the password in
 * mPwd and starts a handler poll that calls PwdResetPresenter.sendResetODPPwd every two seconds.
 * The poll has a fifteen-second timeout and runs behind a progress dialog that cannot be
 * cancelled. Replies come through EventBus while the activity is started, and event type 780 goes
 * to processUpdatePwdAck, which maps the payload byte to the OK or FAIL handler message. Those
 * cases stop the poll and the timeout and show a result dialog. On success, its OK button moves to
 * a screen chosen by the presenter's reset mode.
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
import android.text.Spannable;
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
import com.obbefen.door.message.ReceivedMessageType;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;
import com.bribevel.doorbell.R;
import com.bribevel.doorbell.presenter.PwdResetPresenter;
import com.bribevel.doorbell.utils.Utils;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;

public class SystemResetPwd extends Activity implements View.OnClickListener {
    private Context mContext;
    private EditText mNewPwd;
    private EditText mConfirmPwd;
    private Button mButton;
    private TextView mTipTxt;
    private ProgressDialog proDialog;
    private int odpId;
    private ODPInfo doorInfo;
    /**
     * Handler codes: 900 sends the password and schedules a resend, 901 and 902 end the poll with
     * success or failure, and 1000 ends it on timeout.
     */
    private static final int SEND_ODP_MSG_PWD = 900;
    private static final int SEND_ODP_MSG_PWD_OK = 901;
    private static final int SEND_ODP_MSG_PWD_FAIL = 902;
    private static final int SEND_ODP_MSG_TIME_OUT = 1000;// 15000ms

    /**
     * Created in onCreate and bound to the main looper. processUpdatePwdAck posts through it so
     * that the dialogs are shown from there.
     */
    private ProcessHandler mHandler;

    /**
     * Set in renewODPPwd just before the poll starts, and read by each resend in the handler.
     */
    private String mPwd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View mActionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
        getActionBar().setCustomView(mActionBarView, lp);
        getActionBar().setDisplayShowCustomEnabled(true);
        ImageView imgBack = (ImageView) getActionBar().getCustomView().findViewById(R.id.btn_back);
        imgBack.setOnClickListener(this);
        TextView title = (TextView) getActionBar().getCustomView().findViewById(android.R.id.title);
        Spannable titleText = new SpannableStringBuilder(getString(R.string.change_pwd));
        title.setText(titleText);

        setContentView(R.layout.system_reset_pwd);
        odpId = getIntent().getIntExtra("door_id", 0);
        doorInfo = ODPManager.getmInstance().getOneODP(odpId);
        mContext = this;
        mTipTxt = (TextView) findViewById(R.id.system_reset_pwd_tip);
        // When no door record exists for the id, the tip falls back to a fixed device name in
        // place of getOdpName.
        if (doorInfo != null) {
            mTipTxt.setText(getString(R.string.odp_password_update_tip_1) + " " + doorInfo.getOdpName() + " "
                    + getString(R.string.odp_password_update_tip_2));
        } else {

            mTipTxt.setText(getString(R.string.odp_password_update_tip_1) + " " + "Doorbell Camera" + " "
                    + getString(R.string.odp_password_update_tip_2));
        }
        mButton = (Button) findViewById(R.id.activie_password);
        mButton.setOnClickListener(this);

        // The view door_phone_current_pwd feeds mNewPwd and door_phone_new_pwd feeds mConfirmPwd.
        // renewODPPwd applies the rules to the first and only compares the second with it.
        mNewPwd = (EditText) findViewById(R.id.door_phone_current_pwd);
        mConfirmPwd = (EditText) findViewById(R.id.door_phone_new_pwd);
        mHandler = new ProcessHandler(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending resend and timeout messages, so nothing fires for a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Acks reach onEvent only while the activity is started. The handler's resends continue
        // after onStop, but any reply that arrives then is missed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void showDlg() {
        if (proDialog == null) {
            proDialog = ProgressDialog.show(mContext, getString(R.string.operation_process),
                    getString(R.string.obbefen_precess_content));
        } else {
            proDialog.show();
        }
        // The dialog is not cancelable, so the user waits for a reply or the timeout before the
        // form can be used again.
        proDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.activie_password:
                renewODPPwd();
                break;
        }
    }

    private void renewODPPwd() {
        String pwd = mNewPwd.getText().toString();
        String xpwd = mConfirmPwd.getText().toString();
        // Each check shows its own toast and stops, so only the first broken rule is reported. For
        // example, "abc" stops at the length test (3 < 8) before any Utils check runs.
        if (pwd.isEmpty()) {
            Toast.makeText(SystemResetPwd.this, getString(R.string.password_3), Toast.LENGTH_SHORT).show();
        } else if (xpwd.isEmpty()) {
            Toast.makeText(SystemResetPwd.this, getString(R.string.password_4), Toast.LENGTH_SHORT).show();
        } else {
            if (pwd.length() < 8) {
                Toast.makeText(SystemResetPwd.this, this.getResources().getString(R.string.pnp_pwd_tip_6),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The content rules run on the new password only. The confirmation is checked only for
            // equality at the end.
            if (Utils.isDigit(pwd)) {

                Toast.makeText(SystemResetPwd.this, this.getResources().getString(R.string.pnp_pwd_tip_7),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (!Utils.isContainOneUpper(pwd)) {
                Toast.makeText(SystemResetPwd.this, this.getResources().getString(R.string.pnp_pwd_tip_8),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (!Utils.isContainOneLower(pwd)) {
                Toast.makeText(SystemResetPwd.this, this.getResources().getString(R.string.pnp_pwd_tip_9),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (Utils.isCharacter(pwd)) {
                Toast.makeText(SystemResetPwd.this, this.getResources().getString(R.string.pnp_pwd_tip_10),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // The first send goes out at once and the timeout is armed before the dialog shows.
            // With a resend every 2000 ms, about eight sends go out before the timeout at 15 s.
            if (pwd.equals(xpwd)) {
                mPwd = pwd;
                mHandler.sendEmptyMessage(SEND_ODP_MSG_PWD);
                mHandler.sendEmptyMessageDelayed(SEND_ODP_MSG_TIME_OUT, 15000);
                showDlg();
            } else {
                Toast.makeText(SystemResetPwd.this, getString(R.string.password_5), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Holds the activity weakly so that delayed resends do not keep a finished activity alive. All
     * cases are skipped once it has been collected.
     */
    private static class ProcessHandler extends Handler {
        private WeakReference<SystemResetPwd> mReference;

        public ProcessHandler(SystemResetPwd activity) {
            mReference = new WeakReference<SystemResetPwd>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final SystemResetPwd mActivity = mReference.get();
            if (mActivity != null) {
                switch (msg.what) {
                    case SEND_ODP_MSG_PWD: {
                        PwdResetPresenter.getInstance().sendResetODPPwd(mActivity.doorInfo, mActivity.mPwd);
                        // Re-arms itself, which makes the same password go out every two seconds
                        // until a reply or the timeout removes it.
                        this.sendEmptyMessageDelayed(SEND_ODP_MSG_PWD, 2000);
                        break;
                    }
                    case SEND_ODP_MSG_PWD_OK: {
                        mActivity.disMissDlg();
                        // Removing both pending messages here means no resend and no timeout toast
                        // follows the result dialog.
                        this.removeMessages(SEND_ODP_MSG_PWD);
                        this.removeMessages(SEND_ODP_MSG_TIME_OUT);
                        mActivity.showResultDlg(1);
                        break;
                    }

                    case SEND_ODP_MSG_PWD_FAIL: {
                        mActivity.disMissDlg();
                        this.removeMessages(SEND_ODP_MSG_PWD);
                        this.removeMessages(SEND_ODP_MSG_TIME_OUT);
                        mActivity.showResultDlg(2);
                        break;
                    }
                    // Only the resend is removed. No result dialog appears, and the form can be
                    // submitted again, which starts a new poll.
                    case SEND_ODP_MSG_TIME_OUT: {
                        this.removeMessages(SEND_ODP_MSG_PWD);
                        mActivity.disMissDlg();
                        Toast.makeText(mActivity.mContext, mActivity.mContext.getString(R.string.request_time_out),
                                Toast.LENGTH_SHORT).show();

                        break;
                    }
                }
            }
        }
    }

    private void disMissDlg() {
        if (proDialog != null)
            proDialog.dismiss();
    }

    /*
     * 780: acknowledgement of the password change
     */
    public void onEvent(Object obj) {
        if (obj instanceof ReceivedC2CEvent) {
            ReceivedMessageType msg = ((ReceivedC2CEvent) obj).getMsg();
            if (null != msg) {
                int eventTYPE = msg.getEventType();
                switch (eventTYPE) {
                    case 780: {
                        processUpdatePwdAck(msg);
                        break;
                    }
                }
            }
        } else if (obj instanceof ReceivedODPEvent) {
            ReceivedMessageType msg = ((ReceivedODPEvent) obj).getMsg();
            if (null != msg) {
                int eventTYPE = msg.getEventType();
                switch (eventTYPE) {
                    case 780: {
                        processUpdatePwdAck(msg);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Payload bytes other than 1 and 2 post nothing, so the poll goes on until another reply or
     * the timeout.
     */
    private void processUpdatePwdAck(ReceivedMessageType msg) {
        byte errorcode = msg.getPayloadByte();
        if (errorcode == 0x01) {
            mHandler.sendEmptyMessage(SEND_ODP_MSG_PWD_OK);
        } else if (errorcode == 0x02) {
            mHandler.sendEmptyMessage(SEND_ODP_MSG_PWD_FAIL);
        }
    }

    public void showResultDlg(final int type)
    {
        // type is 1 for success and 2 for failure, the only two values the handler passes.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (type == 1) {
            builder.setMessage(R.string.reset_pwd_ok);
        }
        else if(type == 2){
            builder.setMessage(R.string.reset_pwd_fail);
        }
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // On failure, OK only closes the dialog and leaves the form for another try.
                if (type == 1) {
                    // The next screen depends on the presenter's reset mode: MODE_CLIENT returns
                    // to UserSystemSettingsDoor, and any other mode opens
                    // DoorPhoneAPPasswordInput. CLEAR_TOP clears the activities above an existing
                    // instance of the target in the task.
                    if(PwdResetPresenter.getInstance().getPwdResetMode() == PwdResetPresenter.MODE_CLIENT)
                    {
                        Intent intent = new Intent(mContext, UserSystemSettingsDoor.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else
                    {
                        if(type == 1)
                        {
                            Intent intent = new Intent(mContext, DoorPhoneAPPasswordInput.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The confirmation text is passed on. It matched mPwd when the request
                            // was sent, because renewODPPwd proceeds only when both fields are
                            // equal.
                            intent.putExtra("RESET_PWD", mConfirmPwd.getText().toString());
                            startActivity(intent);
                        }
                        else{
                            finish();
                        }
                    }
                }
                
            }
        });
        builder.create().show();
    }
}
