package com.bribevel.doorbell.ui.v7;

import android.content.Intent;
import android.os.Bundle;

import com.bribevel.doorbell.R;
import com.obbefen.door.model.ODPManager;

/**
 * One door's settings. Extra "door_id" (int): the door's position in ODPManager's list. The screen
 * is singleTop, so the CLEAR_TOP return from the password reset keeps this instance and its door.
 */
public class UserSystemSettingsDoor extends HubActivity {
    private int mDoorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mDoorId = getIntent().getIntExtra("door_id", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void addRows() {
        addRow(getString(R.string.door_phone_ap_password), doorIntent(DoorPhoneAPPasswordInput.class));
        addRow(getString(R.string.select_log), clipsLogIntent("1"));
        addRow(getString(R.string.detect_log), clipsLogIntent("2"));
    }

    /** Starts a screen that reads "door_id" as this door's int position. */
    private Intent doorIntent(Class<?> screen) {
        return new Intent(this, screen).putExtra("door_id", mDoorId);
    }

    /** Starts this door's clip log: "doorId" is the door account, "logType" "1" calls, "2" motion. */
    private Intent clipsLogIntent(String logType) {
        String doorAcc = ODPManager.getmInstance().getOneODP(mDoorId).getAccInfo().getOdpAcc();
        return new Intent(this, CommonClipsLogsActivity.class).putExtra("doorId", doorAcc)
                .putExtra("logType", logType);
    }
}
