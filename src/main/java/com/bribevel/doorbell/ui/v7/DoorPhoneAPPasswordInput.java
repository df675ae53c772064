package com.bribevel.doorbell.ui.v7;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bribevel.doorbell.R;
import com.bribevel.doorbell.presenter.PwdResetPresenter;
import com.bribevel.doorbell.utils.Utils;

/**
 * The door's system password, typed while the phone is on the door's own Wi-Fi; it is kept in
 * Utils.ODP_System_Pwd, where the screens read it. Extra "door_id" (int). The password reset flow
 * returns here with CLEAR_TOP and the new password in "RESET_PWD", which fills the field.
 */
public class DoorPhoneAPPasswordInput extends HubActivity {
    private int mDoorId;
    private EditText mPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.door_phone_ap_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mDoorId = getIntent().getIntExtra("door_id", 0);
        super.onCreate(savedInstanceState);
        setHubTitle(getString(R.string.door_phone_ap_password));
        mPassword = (EditText) findViewById(R.id.ap_pwd_input);
        mPassword.setText(Utils.ODP_System_Pwd);
        showResetPassword(getIntent());
        findViewById(R.id.ap_pwd_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.ODP_System_Pwd = mPassword.getText().toString();
                Toast.makeText(DoorPhoneAPPasswordInput.this, R.string.door_phone_ap_pwd_kept,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showResetPassword(intent);
    }

    private void showResetPassword(Intent intent) {
        String password = intent.getStringExtra("RESET_PWD");
        if (password != null) {
            mPassword.setText(password);
        }
    }

    @Override
    protected void addRows() {
        // Forgot the password: the reset flow in local mode, its requests over this Wi-Fi.
        addRow(getString(R.string.forget_password), new Runnable() {
            @Override
            public void run() {
                PwdResetPresenter.getInstance().setPwdResetMode(PwdResetPresenter.MODE_AP);
                startActivity(new Intent(DoorPhoneAPPasswordInput.this, SystemRenewPwdTip.class)
                        .putExtra("door_id", mDoorId));
            }
        });
    }
}
