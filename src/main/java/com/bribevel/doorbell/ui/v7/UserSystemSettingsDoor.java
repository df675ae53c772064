package com.bribevel.doorbell.ui.v7;

import android.os.Bundle;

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
    }
}
