package com.bribevel.doorbell.ui.v7;

import android.os.Bundle;

import com.bribevel.doorbell.R;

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
    }
}
