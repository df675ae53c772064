package com.bribevel.doorbell.ui.v7;

import android.os.Bundle;

import com.bribevel.doorbell.R;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;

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
        setHubTitle(getString(R.string.about_devices));
    }

    @Override
    protected void addRows() {
        ODPInfo door = ODPManager.getmInstance().getOneODP(mDoorId);
        if (door == null) {
            return;
        }
        addRow(getString(R.string.about_door_name) + ": " + door.getOdpName(), null);
        addRow(getString(R.string.about_door_version) + ": " + orEmpty(door.getVersionInfo()), null);
        addRow(getString(R.string.about_door_mac) + ": " + orEmpty(door.getOdpMac()), null);
        addRow(getString(R.string.about_door_status) + ": "
                + DoorPhoneList.statusText(this, door.getOdpLiveStatus()), null);
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }
}
