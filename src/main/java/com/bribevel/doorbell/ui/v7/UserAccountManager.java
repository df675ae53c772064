package com.bribevel.doorbell.ui.v7;

import android.os.Bundle;

import com.bribevel.doorbell.R;

/**
 * Account management: the user's password, and per door its accounts and its sharing.
 */
public class UserAccountManager extends HubActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHubTitle(getString(R.string.account_management));
    }

    @Override
    protected void addRows() {
    }
}
