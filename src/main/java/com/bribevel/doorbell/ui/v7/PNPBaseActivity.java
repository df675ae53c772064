package com.bribevel.doorbell.ui.v7;

import com.obbefen.door.ui.EventBusActivity;

/**
 * Base of the chime pairing (PnP) screens: registered on the bus from onCreate to onDestroy, so a
 * screen under the pairing screens still hears that the pairing ended.
 */
public class PNPBaseActivity extends EventBusActivity {
}
