package com.bribevel.doorbell.ui.v7;

import android.app.Activity;
import android.os.Bundle;

import com.ypy.eventbus.EventBus;

/**
 * Base of the chime pairing (PnP) screens: registered on the bus from onCreate to onDestroy, so a
 * screen under the pairing screens still hears that the pairing ended.
 */
public class PNPBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
