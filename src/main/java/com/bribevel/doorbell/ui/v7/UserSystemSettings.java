/*
 * Builds the hub's rows from ODPManager's door list, one row per door named by getOdpName. Each
 * row opens UserSystemSettingsDoor with the door's list position as the int extra "door_id".
 */
package com.bribevel.doorbell.ui.v7;

import android.content.Intent;
import android.os.Bundle;

import com.bribevel.doorbell.R;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;

import java.util.ArrayList;

/**
 * System settings: one row per door, each opening that door's settings.
 */
public class UserSystemSettings extends HubActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHubTitle(getString(R.string.system_settings));
    }

    @Override
    protected void addRows() {
        ArrayList<ODPInfo> doors = ODPManager.getmInstance().getAllODPList();
        for (int i = 0; i < doors.size(); i++) {
            // The extra is the loop index i, which UserSystemSettingsDoor passes back to
            // getOneODP, so it names the right door only while the manager's list keeps this
            // order.
            addRow(doors.get(i).getOdpName(), new Intent(this, UserSystemSettingsDoor.class).putExtra("door_id", i));
        }
    }
}
