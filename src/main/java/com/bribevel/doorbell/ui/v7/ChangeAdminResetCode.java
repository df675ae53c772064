/*
 * Lets the user enter the 4-character code that confirms making the account from the "replace_acc"
 * extra the admin of the door named by "odp_peer_id", or ask for the code again. Each button press
 * starts an AsyncTask whose background step fills an InputDataSaver and hands it to a cloud
 * request, with this activity registered as the result listener. The matching callback shows a
 * toast on the UI thread and then closes the progress dialog through the running task's
 * onCancelled. A verify result with state 200 updates the local door record, queues the outcome
 * for the door and returns to AllAccountShowShare.
 */
package com.bribevel.doorbell.ui.v7;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.door.BuildConfig;
import com.obbefen.door.bean.CloudAccOpResult;
import com.obbefen.door.cloud.InputDataSaver;
import com.obbefen.door.cloud.ReplaceAdminAccount;
import com.obbefen.door.cloud.ReplaceAdminAccountVerify;
import com.obbefen.door.data.LocalUserInfo;
import com.obbefen.door.norvevia.SharingInfo;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;
import com.obbefen.door.model.SystemConfigManager;
import com.bribevel.doorbell.AppApplication;
import com.bribevel.doorbell.R;
import com.bribevel.doorbell.utils.Utils;

public class ChangeAdminResetCode extends Activity
        implements View.OnClickListener, ReplaceAdminAccount.ReplaceAdminAccountResult,
        ReplaceAdminAccountVerify.ReplaceAdminAccountVerifyResult {
    private static final String TAG = "ChangeAdminResetCode";

    private Button mActivate;
    private EditText mRandCodeInput;
    private Button mResendCode;
    private Context mContext;
    /**
     * Reference to the running resend task, so onReplaceAdminAccount can close its dialog; it is
     * set back to null in the task's onCancelled.
     */
    private ReplaceAdminTask mReplaceTask;
    /**
     * Reference to the running verify task, so onReplaceAdminAccountVerify can close its dialog;
     * it is set back to null in the task's onCancelled.
     */
    private ReplaceAdminVerifyTask mReplaceAdminVerifyTask;
    private String doorAcc;
    /**
     * Account to become admin; it is sent in both requests and stored in the shared list after a
     * successful verify.
     */
    private String mReplaceAcc;
    /**
     * Looked up once here; both requests read its group id and door account, and the success path
     * reads its index and account.
     */
    private ODPInfo doorInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        Intent intent = this.getIntent();
        this.doorAcc = intent.getStringExtra("odp_peer_id");
        this.mReplaceAcc = intent.getStringExtra("replace_acc");
        this.doorInfo = ODPManager.getmInstance().getOneODP(this.doorAcc);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View mActionBarView = this.getLayoutInflater().inflate(R.layout.actionbar, null);
        this.getActionBar().setCustomView(mActionBarView, params);
        this.getActionBar().setDisplayShowCustomEnabled(true);
        TextView mActionBartitle = (TextView) this.getActionBar().getCustomView().findViewById(android.R.id.title);
        mActionBartitle.setText(getString(R.string.cloud_rec_replce_admin));
        ImageView mBack = (ImageView) this.getActionBar().getCustomView().findViewById(R.id.btn_back);
        mBack.setOnClickListener(this);
        this.setContentView(R.layout.change_admin_resetcode_input);
        this.mActivate = (Button) this.findViewById(R.id.activie_password);
        this.mResendCode = (Button) this.findViewById(R.id.resend_code);
        this.mActivate.setOnClickListener(this);
        this.mResendCode.setOnClickListener(this);
        this.mRandCodeInput = (EditText) this.findViewById(R.id.door_phone_pwd_input);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activie_password:
                String inputCode = mRandCodeInput.getText().toString();
                // Only exactly four characters pass, so "123" or "12345" shows
                // replace_length_error and sends nothing.
                if (TextUtils.isEmpty(inputCode) || inputCode.length() != 4) {
                    Toast.makeText(mContext, getString(R.string.replace_length_error), Toast.LENGTH_LONG).show();
                } else {
                    // A new task is built on every press because an AsyncTask runs only once; the
                    // field lets the callback reach its dialog.
                    this.mReplaceAdminVerifyTask = new ReplaceAdminVerifyTask(mReplaceAcc, inputCode);
                    mReplaceAdminVerifyTask.execute();
                }
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.resend_code:
                // Resend builds a fresh task that repeats the replace request without a code.
                this.mReplaceTask = new ReplaceAdminTask(mReplaceAcc);
                mReplaceTask.execute();
                break;
        }
    }


    @Override
    public void onReplaceAdminAccountVerify(SharingInfo info) {
        if (info != null) {
            if (info.getState() == 200) {
                Log.d(TAG, "onReplaceAdminAccountVerify, replace admin ok.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, R.string.ntut_tip_13,
                                Toast.LENGTH_LONG).show();
                    }
                });

                // With the door known, its SMP account state is set to 0 and the door's
                // getPreString key is mapped to the new admin in the shared DBC list.
                if (this.doorInfo != null) {
                    this.doorInfo.setOdpSmpAccState(0);
                    SystemConfigManager.getInstance().
                            getmSharedDbcList().put(Utils.getPreString(this.doorAcc), this.mReplaceAcc);
                }
                mTellResultToDBC();
                // CLEAR_TOP reuses an AllAccountShowShare already in the back stack and drops the
                // screens above it, so Back does not return here.
                mContext.startActivity(new Intent(mContext, AllAccountShowShare.class)
                        .putExtra("door_id", doorInfo.getOdpIndex())
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            } else {
                int state = info.getState();
                Log.d(TAG, "error state:" + state);
                String errorShow;
                // State codes choose a local message (20018, 409, 500, and 606 or 628 sharing
                // one); any other code shows the server's own state message.
                switch (state) {
                    case 20018:
                        errorShow = getString(R.string.replace_code_error);
                        break;
                    case 409:
                        errorShow = getString(R.string.replace_auth_error);
                        break;
                    case 500:
                        errorShow = getString(R.string.replace_length_error);
                        break;
                    case 606:
                    case 628:
                        errorShow = getString(R.string.replace_network_error);
                        break;
                    default:
                        errorShow = info.getStateMessage();
                }
                final String finalErrorShow = errorShow;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, finalErrorShow,
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        // This runs for a null result, a success or an error alike, so the progress dialog closes
        // in every case.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mReplaceAdminVerifyTask != null) {
                    // The task's onCancelled is called directly to dismiss its dialog and clear
                    // the field; the task itself is not cancelled.
                    mReplaceAdminVerifyTask.onCancelled();
                }
            }
        });
    }


    /**
     * Builds the notice for the door: op type 1, ack not yet received, 5 retries. The result is
     * the new admin's C2C account on the default server and the target is the door's account.
     * SystemConfigManager takes over sending it.
     */
    private void mTellResultToDBC() {
        CloudAccOpResult mReult = new CloudAccOpResult();
        mReult.setRecivedAck(false);
        mReult.setRetryTimes(5);
        String adminC2cAcc = Utils.toC2CAccount(
                AppApplication.getInstance().getString(R.string.defaultC2CServer), this.mReplaceAcc);
        mReult.setOpAccResult(adminC2cAcc);
        mReult.setOpDBCAcc(this.doorInfo.getAccInfo().getOdpAcc());
        Log.d("tst", "=== " + adminC2cAcc);
        mReult.setOpType(1);
        SystemConfigManager.getInstance().startSendResultToDBC(mReult);
    }

    /**
     * Runs on the verify task's background thread. The request carries the user domain, the local
     * user's C2C account, an empty viewer branch, the door's group id, the getPreString form of
     * the door account, the new admin account and the code. Its answer arrives in
     * onReplaceAdminAccountVerify.
     */
    private void requestReplaceAdminVerify(String mShareAcc, String code) {
        ReplaceAdminAccountVerify replaceAdminVerify = new ReplaceAdminAccountVerify(this);
        InputDataSaver saver = new InputDataSaver();
        saver.setUserDomain(BuildConfig.USER_DOMAIN);
        saver.setUserAccount(LocalUserInfo.getInstance().getC2cAccount());
        saver.setViewerBranch("");
        saver.setGroupId(doorInfo.getmDGID());
        saver.setCamAccount(Utils.getPreString(doorInfo.getAccInfo().getOdpAcc()));
        saver.setShareUserAccount(mShareAcc);
        saver.setRandCode(code);
        replaceAdminVerify.doExcute(saver);
    }

    /**
     * Builds the same request as the verify step without a code; its answer arrives in
     * onReplaceAdminAccount.
     */
    private void requestReplaceAdmin(String mShareAcc) {
        ReplaceAdminAccount replaceAdmin = new ReplaceAdminAccount(this);
        InputDataSaver saver = new InputDataSaver();
        saver.setUserDomain(BuildConfig.USER_DOMAIN);
        saver.setUserAccount(LocalUserInfo.getInstance().getC2cAccount());
        saver.setViewerBranch("");
        saver.setGroupId(doorInfo.getmDGID());
        saver.setCamAccount(Utils.getPreString(doorInfo.getAccInfo().getOdpAcc()));
        saver.setShareUserAccount(mShareAcc);
        replaceAdmin.doExcute(saver);
    }

    @Override
    public void onReplaceAdminAccount(SharingInfo info) {
        if (info != null) {
            Log.d(TAG, "onReplaceAdminAccount, replace admin ok, please receive reset code.");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.ntut_tip_13,
                            Toast.LENGTH_LONG).show();
                }
            });
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mReplaceTask != null) {
                    mReplaceTask.onCancelled();
                }
            }
        });
    }

    /**
     * Shows a progress dialog, then sends the replace request off the main thread. The dialog
     * stays up until the callback or the user closes it.
     */
    class ReplaceAdminTask extends AsyncTask<Void, Void, Void>
            implements DialogInterface.OnCancelListener {
        private ProgressDialog mProgress;
        private String replaceAdmin;

        public ReplaceAdminTask(String adminAcc){
            this.replaceAdmin = adminAcc;
        }

        @Override
        protected void onPreExecute() {
            mProgress = new ProgressDialog(mContext);
            mProgress.setTitle(null);
            mProgress.setMessage(getString(R.string.ntut_tip_11));
            // The Back key cancels the dialog, which reaches onCancel and cancels the task; a
            // touch outside the dialog does not close it.
            mProgress.setOnCancelListener(this);
            mProgress.setCancelable(true);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            requestReplaceAdmin(replaceAdmin);
            return null;
        }

        /**
         * Left empty because the dialog is closed by the cloud callback, not when doInBackground
         * returns.
         */
        @Override
        protected void onPostExecute(Void aVoid) {

        }


        @Override
        protected void onCancelled() {
            mProgress.dismiss();
            mReplaceTask = null;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Passing true lets AsyncTask interrupt the background thread that is running the
            // request.
            cancel(true);
        }
    }

    /**
     * Works like ReplaceAdminTask but also carries the typed code, and its answer goes to
     * onReplaceAdminVerify.
     */
    class ReplaceAdminVerifyTask extends AsyncTask<Void, Void, Void>
            implements DialogInterface.OnCancelListener {
        private ProgressDialog mProgress;
        private String replaceAdmin;
        private String mVerifyCode;

        public ReplaceAdminVerifyTask(String adminAcc, String code){
            this.replaceAdmin = adminAcc;
            this.mVerifyCode = code;
        }

        @Override
        protected void onPreExecute() {
            mProgress = new ProgressDialog(mContext);
            mProgress.setTitle(null);
            mProgress.setMessage(getString(R.string.ntut_tip_11));
            mProgress.setOnCancelListener(this);
            mProgress.setCancelable(true);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            requestReplaceAdminVerify(replaceAdmin, mVerifyCode);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }

        @Override
        protected void onCancelled() {
            mProgress.dismiss();
            mReplaceAdminVerifyTask = null;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            cancel(true);
        }
    }
}
