/*
 * Shows the license text from the app's assets in a web view and keeps the login screen behind it.
 * Accept starts UserLoginUI and closes this screen; decline only closes it.
 */
package com.bribevel.doorbell.ui.v7;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bribevel.doorbell.R;
import com.obbefen.door.ui.ObservableWebView;

import butterknife.ButterKnife;

public class EulaActivity extends Activity {
    Button accept;
    Button decline;
    ObservableWebView mEulaTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(R.string.eula_title);
        setContentView(R.layout.eula_activity);
        // Binds after setContentView, so the views it looks up already exist in the layout.
        ButterKnife.bind(this);
        mEulaTxt.loadUrl("file:///android_asset/eula.htm");
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EulaActivity.this, UserLoginUI.class));
                // Finishing after starting the login screen keeps the agreement off the back
                // stack.
                finish();
            }
        });
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
