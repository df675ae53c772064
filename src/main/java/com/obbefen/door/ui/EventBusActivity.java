package com.obbefen.door.ui;

import android.app.Activity;
import android.os.Bundle;

import com.ypy.eventbus.EventBus;

/**
 * Base of the screens that take events from the bus. It is registered from onCreate to onDestroy,
 * so a screen keeps its events while another screen is above it.
 */
public class EventBusActivity extends Activity {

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
