package com.bribevel.doorbell.ui.v7;

import android.app.Activity;
import android.os.Bundle;

public class NightVersionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
