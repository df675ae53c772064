/*
 * Activity whose onCreate only calls the superclass, so it sets no content view.
 */
package com.bribevel.doorbell.ui.v7;

import android.app.Activity;
import android.os.Bundle;

public class MotionDetectionPicActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
