package com.bribevel.doorbell.ui.v7;

import android.os.Bundle;

/**
 * About one door. Extra "door_id" (int): the door's position in ODPManager's list. It shows the
 * door's name, firmware version, MAC and status.
 */
public class UserAboutDeviceDoor extends HubActivity {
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
