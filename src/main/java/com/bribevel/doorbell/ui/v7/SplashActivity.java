/*
 * Opening screen with two buttons: one opens the EULA screen, and the other hands the URI from
 * BuildConfig to whichever app handles ACTION_VIEW.
 */
package com.bribevel.doorbell.ui.v7;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bribevel.doorbell.R;
import com.obbefen.door.BuildConfig;

import butterknife.ButterKnife;

public class SplashActivity extends Activity {
    Button login;
    Button toBuy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        // ButterKnife.bind fills login and toBuy, which the listeners below need to be set.
        ButterKnife.bind(this);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, EulaActivity.class));
            }
        });
        toBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BuildConfig.nortekUri)));
            }
        });
    }
}
