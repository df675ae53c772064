package com.bribevel.doorbell.ui.v7;

import android.content.Intent;
import android.os.Bundle;

import com.bribevel.doorbell.R;

/**
 * About devices: the firmware lists of the doorbells and the chimes, and the terms of service.
 */
public class UserAboutDevice extends HubActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHubTitle(getString(R.string.about_devices));
    }

    @Override
    protected void addRows() {
        addRow(getString(R.string.obbefen_doors), new Intent(this, DBCListVer.class));
        addRow(getString(R.string.chime_2), new Intent(this, ChimeListVer.class));
        addRow(getString(R.string.term_service), new Intent(this, TermsOfService.class));
    }
}
