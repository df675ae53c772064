/*
 * A hub screen whose first row opens a change-password dialog and whose other rows, two per door
 * in ODPManager's list, open that door's accounts and sharing screens. The dialog checks that both
 * fields match, puts the user's account and the new password into the shared InputDataSaver and
 * runs EACModUserPwdPresener. The presenter's answer is posted to mHandler and handled on the UI
 * thread. On state 200 the saved C2C login is rewritten with the saver's user password and a toast
 * confirms; any other state shows the returned text.
 */
package com.bribevel.doorbell.ui.v7;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bribevel.doorbell.R;
import com.obbefen.door.cloud.DataInitManager;
import com.obbefen.door.cloud.EACModUserPwdPresener;
import com.obbefen.door.cloud.InputDataSaver;
import com.obbefen.door.data.APPSharePre;
import com.obbefen.door.data.LocalUserInfo;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;

import java.util.ArrayList;

/**
 * Account management: the user's password, and per door its accounts and its sharing.
 */
public class UserAccountManager extends HubActivity {
    /**
     * The what of the password-change result message; the handler ignores every other what.
     */
    private static final int CHANGE_PWD_RESULT = 1;

    // EACModUserPwdPresener answers on its worker thread: state in arg1, its text in obj.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != CHANGE_PWD_RESULT) {
                return;
            }
            // 200 is the only state taken as success; any other state shows the presenter's text
            // inside the failure string.
            if (msg.arg1 == 200) {
                // The saved login is where LocalUserInfo reads the password.
                LocalUserInfo user = LocalUserInfo.getInstance();
                // Account, server and local name are kept from LocalUserInfo; only the password
                // comes from the saver.
                APPSharePre.saveC2CLoginParams(UserAccountManager.this, user.getC2cAccount(),
                        DataInitManager.getmInputData().getUserPassword(), user.getC2cServer(), user.getLocalName());
                Toast.makeText(UserAccountManager.this, R.string.password_changed, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(UserAccountManager.this, getString(R.string.cloud_request_failed, msg.obj),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHubTitle(getString(R.string.account_management));
    }

    @Override
    protected void addRows() {
        addRow(getString(R.string.account_change_password), new Runnable() {
            @Override
            public void run() {
                showChangePasswordDialog();
            }
        });
        // Per door: its accounts ("door_id" its position) and its sharing ("door_id" its account).
        ArrayList<ODPInfo> doors = ODPManager.getmInstance().getAllODPList();
        // The loop index is the door's position in getAllODPList, which is what
        // AllAccountShowShare receives as door_id.
        for (int i = 0; i < doors.size(); i++) {
            ODPInfo door = doors.get(i);
            addRow(door.getOdpName() + " " + getString(R.string.accounts_text),
                    new Intent(this, AllAccountShowShare.class).putExtra("door_id", i));
            // Here door_id carries the door's account rather than its position, so the two target
            // screens read the same extra name differently.
            addRow(door.getOdpName() + " " + getString(R.string.function_31),
                    new Intent(this, CloudManagementActivity.class).putExtra("door_id", door.getAccInfo().getOdpAcc()));
        }
    }

    private void showChangePasswordDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_two_fields, null);
        final EditText password = (EditText) view.findViewById(R.id.field_one);
        final EditText confirm = (EditText) view.findViewById(R.id.field_two);
        password.setHint(R.string.new_password_hint);
        confirm.setHint(R.string.confirm_password_hint);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(this).setTitle(R.string.account_change_password).setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newPassword = password.getText().toString();
                        // A mismatch only shows a toast. The dialog still closes, so the user must
                        // open it again. Two empty fields count as a match and go on.
                        if (!newPassword.equals(confirm.getText().toString())) {
                            Toast.makeText(UserAccountManager.this, R.string.password_mismatch,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The presenter sends the sign-up account field as the account.
                        InputDataSaver saver = DataInitManager.getmInputData();
                        saver.setSignupAcc(LocalUserInfo.getInstance().getC2cAccount());
                        saver.setUserNewPassword(newPassword);
                        // doExcute starts the request; the callback may arrive on another thread,
                        // so it only posts a message.
                        new EACModUserPwdPresener(new EACModUserPwdPresener.OnModifyDatachange() {
                            @Override
                            public void onModifyDataChange(int state, String message) {
                                // The state goes in arg1 and the text in obj, which is where
                                // handleMessage reads them.
                                mHandler.obtainMessage(CHANGE_PWD_RESULT, state, 0, message).sendToTarget();
                            }
                        }).doExcute(saver);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
