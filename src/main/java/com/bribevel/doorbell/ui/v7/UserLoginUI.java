package com.bribevel.doorbell.ui.v7;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bribevel.doorbell.R;

import butterknife.ButterKnife;

public class UserLoginUI extends Activity {
    TextView mForgotPwd;
    Button mLogin;
    Button mCreateAccount;
    EditText mWebAcc;
    EditText mWebPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(R.string.log_in);
        setContentView(R.layout.user_login);
        ButterKnife.bind(this);
    }
}
