/*
 * Every asynchronous result reaches the UI thread through mHandler. C2C registration outcomes come
 * from SystemConfigManager through mRegResult, which is registered in onCreate and removed in
 * onDestroy. Each cloud presenter posts its state and text as a message. Sign-up and password
 * reset are two-step chains that share one InputDataSaver: the first dialog calls initCloud and
 * stores the account, a 200 answer opens the code dialog, and that dialog adds the code to the
 * same saver. For a reset, a 200 from the code check then runs EACModPwdPresener with that saver,
 * and its answer refills the account field.
 */
package com.bribevel.doorbell.ui.v7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bribevel.doorbell.R;
import com.bribevel.doorbell.utils.Utils;
import com.norvevia.c2c.C2CEvent;
import com.obbefen.door.BuildConfig;
import com.obbefen.door.cloud.DataInitManager;
import com.obbefen.door.cloud.EACAccVerifyPresener;
import com.obbefen.door.cloud.EACForgetPwdPresener;
import com.obbefen.door.cloud.EACForgetPwdVerifyPre;
import com.obbefen.door.cloud.EACModPwdPresener;
import com.obbefen.door.cloud.EACSignupPresener;
import com.obbefen.door.cloud.InputDataSaver;
import com.obbefen.door.data.APPSharePre;
import com.obbefen.door.model.ODPManager;
import com.obbefen.door.model.SystemConfigManager;

import butterknife.ButterKnife;

/**
 * Sign-in. Login stores the user (APPSharePre, which LocalUserInfo reads), sets up the cloud
 * handles, loads the stored doors and starts the EAC and C2C logins; the C2C registration result
 * opens the door list or tells of the failure. Create account and forgot password run the cloud
 * presenters in dialogs, the code from the e-mail in a second dialog.
 */
public class UserLoginUI extends Activity {
    private static final String TAG = "UserLoginUI";
    /**
     * Message whats. The first two come from the C2C registration callback and carry no arguments;
     * the rest are presenter results with the state in arg1.
     */
    private static final int REGISTER_DONE = 1;
    private static final int REGISTER_FAIL = 2;
    private static final int SIGNUP_RESULT = 3;
    private static final int SIGNUP_VERIFY_RESULT = 4;
    private static final int FORGET_RESULT = 5;
    private static final int FORGET_VERIFY_RESULT = 6;
    private static final int NEW_PWD_RESULT = 7;

    TextView mForgotPwd;
    Button mLogin;
    Button mCreateAccount;
    EditText mWebAcc;
    EditText mWebPwd;
    private ProgressDialog mProgress;

    private SystemConfigManager.C2CRegResult mRegResult = new SystemConfigManager.C2CRegResult() {
        @Override
        public void onC2CRegResult(C2CEvent result) {
            // Other C2CEvent values are ignored, so the progress dialog stays up until one of
            // these two arrives.
            if (C2CEvent.C2C_REGISTER_DONE == result) {
                mHandler.sendEmptyMessage(REGISTER_DONE);
            } else if (C2CEvent.C2C_REGISTER_FAIL == result) {
                mHandler.sendEmptyMessage(REGISTER_FAIL);
            }
        }
    };

    // The presenters answer on their worker threads; their results come here as messages, with the
    // state in arg1 and the state's text in obj.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REGISTER_DONE:
                    // Success closes the progress, opens the door list and finishes this screen,
                    // so back does not return to sign-in.
                    dismissProgress();
                    startActivity(new Intent(UserLoginUI.this, DoorPhoneList.class));
                    finish();
                    return;
                case REGISTER_FAIL:
                    dismissProgress();
                    // On failure the progress closes and stopGetTokenAll is called, and the user
                    // stays on this screen to try again.
                    SystemConfigManager.getInstance().stopGetTokenAll();
                    Toast.makeText(UserLoginUI.this, R.string.login_failed, Toast.LENGTH_LONG).show();
                    return;
                default:
                    break;
            }
            // Each presenter result arrives here. Any state other than 200 ends its chain with a
            // toast of the returned text, so no next dialog opens and no next presenter runs.
            if (msg.arg1 != 200) {
                Log.d(TAG, "cloud request " + msg.what + " failed: " + msg.arg1);
                Toast.makeText(UserLoginUI.this, getString(R.string.cloud_request_failed, msg.obj),
                        Toast.LENGTH_LONG).show();
                return;
            }
            // This is the shared saver that the dialogs filled, so each step sees the account,
            // code and new password set in the earlier ones.
            InputDataSaver saver = DataInitManager.getmInputData();
            switch (msg.what) {
                // Sign-up was accepted, so the user is asked for the code sent by e-mail.
                case SIGNUP_RESULT:
                    showSignupCodeDialog();
                    break;
                case SIGNUP_VERIFY_RESULT:
                    // After verification the new account goes into the sign-in field; the password
                    // field is left as typed.
                    mWebAcc.setText(saver.getUserSignupAcc());
                    Toast.makeText(UserLoginUI.this, R.string.signup_ok, Toast.LENGTH_LONG).show();
                    break;
                case FORGET_RESULT:
                    showForgetCodeDialog();
                    break;
                case FORGET_VERIFY_RESULT:
                    // The code was accepted, so the new password already in the saver is sent. The
                    // answer comes back here as NEW_PWD_RESULT and passes through the same 200
                    // check.
                    new EACModPwdPresener(new EACModPwdPresener.OnModifyDatachange() {
                        @Override
                        public void onModifyDataChange(int state, String message) {
                            mHandler.obtainMessage(NEW_PWD_RESULT, state, 0, message).sendToTarget();
                        }
                    }).doExcute(saver);
                    break;
                case NEW_PWD_RESULT:
                    // The reset account goes into the sign-in field so the user can log in with
                    // the new password.
                    mWebAcc.setText(saver.getUserSignupAcc());
                    Toast.makeText(UserLoginUI.this, R.string.password_changed, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(R.string.log_in);
        setContentView(R.layout.user_login);
        // Fills the view fields that the listeners below use.
        ButterKnife.bind(this);
        // Registered before any login can start, so no registration result is missed.
        SystemConfigManager.getInstance().addC2CRegResult(mRegResult);
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        mCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignupDialog();
            }
        });
        mForgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgetDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removed first, so later registration results no longer post to this screen's handler.
        SystemConfigManager.getInstance().removeC2CRegResult(mRegResult);
        dismissProgress();
        super.onDestroy();
    }

    private void login() {
        // The account is trimmed and the password is used as typed; if either is empty, a hint is
        // shown and nothing is sent.
        String account = mWebAcc.getText().toString().trim();
        String password = mWebPwd.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.login_empty_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        // LocalUserInfo reads the user from the saved C2C login.
        APPSharePre.saveC2CLoginParams(this, account, password, BuildConfig.USER_DOMAIN,
                Utils.getPreString(account));
        // The web login is saved with the same domain, account and password, and an empty last
        // value.
        APPSharePre.saveWebLoginParams(this, BuildConfig.USER_DOMAIN, account, password, "");
        // initCloud must run after both saves, since it fills the saver from the stored settings
        // and user.
        InputDataSaver saver = initCloud();
        // An earlier user's tokens would be kept while unexpired.
        saver.setEacToken(null);
        saver.setSpToken(null);
        saver.setC2CToken(null);
        // initiaODPInfo appends, so a second login starts from an empty list.
        ODPManager.getmInstance().getAllODPList().clear();
        // Loads the stored doors into the list that was just emptied.
        ODPManager.getmInstance().initiaODPInfo(this);
        // Stays up until REGISTER_DONE, REGISTER_FAIL or onDestroy dismisses it.
        mProgress = ProgressDialog.show(this, null, getString(R.string.login_progress));
        // Starts both logins with the just-filled saver; the C2C outcome returns through
        // mRegResult.
        SystemConfigManager.getInstance().startEACAndC2CLogin(saver);
        SystemConfigManager.getInstance().startCheckC2CToken();
        SystemConfigManager.getInstance().startCheckSpToken();
    }

    /** Fills the shared InputDataSaver from the settings and the user, and inits the web handles. */
    private InputDataSaver initCloud() {
        DataInitManager manager = DataInitManager.getInstance();
        // Sign-up and reset also call this, so their chains start from a saver filled the same way
        // as for login.
        manager.InitInputDataSaver();
        InputDataSaver saver = DataInitManager.getmInputData();
        manager.initializeSharingHandle(this, saver);
        manager.initializeStreamListHandle(this, saver);
        manager.initializeSP(this, saver);
        return saver;
    }

    private void dismissProgress() {
        // mProgress is null after a dismissal, so a second call, from REGISTER_DONE and then
        // onDestroy for example, does nothing.
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /**
     * Finds a field in an inflated dialog layout and sets its hint and input type.
     */
    private EditText field(View parent, int id, int hint, int inputType) {
        EditText field = (EditText) parent.findViewById(id);
        field.setHint(hint);
        field.setInputType(inputType);
        return field;
    }

    private void showSignupDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_two_fields, null);
        final EditText mail = field(view, R.id.field_one, R.string.account_hint,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final EditText password = field(view, R.id.field_two, R.string.password_hint,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(this).setTitle(R.string.create_account).setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The account and password are set after initCloud fills the saver, so
                        // these are the values the presenter sends.
                        InputDataSaver saver = initCloud();
                        saver.setSignupAcc(mail.getText().toString().trim());
                        saver.setSignupPwd(password.getText().toString());
                        new EACSignupPresener(new EACSignupPresener.OnDatachange() {
                            @Override
                            public void onDataChange(int state, String message) {
                                // Only posts state and text, because the presenter may answer off
                                // the UI thread.
                                mHandler.obtainMessage(SIGNUP_RESULT, state, 0, message).sendToTarget();
                            }
                        }).doExcute(saver);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    private void showSignupCodeDialog() {
        final EditText code = new EditText(this);
        code.setHint(R.string.verify_code_hint);
        new AlertDialog.Builder(this).setTitle(R.string.create_account).setView(code)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // There is no initCloud here: the code joins the saver that still holds
                        // the sign-up account, and a new fill could replace it.
                        InputDataSaver saver = DataInitManager.getmInputData();
                        saver.setRandCode(code.getText().toString().trim());
                        new EACAccVerifyPresener(new EACAccVerifyPresener.OnVerifyDatachange() {
                            @Override
                            public void onVerifyDatachange(int state, String message) {
                                mHandler.obtainMessage(SIGNUP_VERIFY_RESULT, state, 0, message).sendToTarget();
                            }
                        }).doExcute(saver);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    private void showForgetDialog() {
        final EditText mail = new EditText(this);
        mail.setHint(R.string.account_hint);
        mail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Pre-filled with whatever is in the sign-in account field.
        mail.setText(mWebAcc.getText());
        new AlertDialog.Builder(this).setTitle(R.string.reset_password_title).setView(mail)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputDataSaver saver = initCloud();
                        // The request, the code check and the new password send the sign-up
                        // account.
                        saver.setSignupAcc(mail.getText().toString().trim());
                        // A 200 answer opens the code dialog through FORGET_RESULT.
                        new EACForgetPwdPresener(new EACForgetPwdPresener.OnDatachange() {
                            @Override
                            public void onDataChange(int state, String message) {
                                mHandler.obtainMessage(FORGET_RESULT, state, 0, message).sendToTarget();
                            }
                        }).doExcute(saver);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    private void showForgetCodeDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_two_fields, null);
        final EditText code = field(view, R.id.field_one, R.string.verify_code_hint, InputType.TYPE_CLASS_TEXT);
        final EditText password = field(view, R.id.field_two, R.string.new_password_hint,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(this).setTitle(R.string.reset_password_title).setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The code and the new password join the saver that holds the account. The
                        // new password waits there until the code check returns 200.
                        InputDataSaver saver = DataInitManager.getmInputData();
                        saver.setRandCode(code.getText().toString().trim());
                        saver.setUserNewPassword(password.getText().toString());
                        new EACForgetPwdVerifyPre(new EACForgetPwdVerifyPre.OnVerifyDatachange() {
                            @Override
                            public void onVerifyDataChange(int state, String message) {
                                // Answers come back as FORGET_VERIFY_RESULT, which runs the
                                // password change on success.
                                mHandler.obtainMessage(FORGET_VERIFY_RESULT, state, 0, message).sendToTarget();
                            }
                        }).doExcute(saver);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
