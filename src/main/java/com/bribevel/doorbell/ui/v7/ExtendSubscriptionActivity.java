/*
 * Shows the extend-subscription screen under a custom action bar whose back arrow closes the
 * activity. onCreate inflates the action bar layout and installs it as the custom view. It then
 * sends back-arrow clicks to this activity's onClick, sets the title and sets the content layout.
 * The start, stop and destroy overrides only call the superclass.
 */
package com.bribevel.doorbell.ui.v7;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribevel.doorbell.R;

public class ExtendSubscriptionActivity extends Activity implements View.OnClickListener{



    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);
        View actionbar = getLayoutInflater().inflate(R.layout.actionbar,null);
        // getActionBar() is dereferenced directly, so the activity's theme must provide an action
        // bar.
        getActionBar().setCustomView(actionbar, lp);
        getActionBar().setDisplayShowCustomEnabled(true);
        ((ImageView) getActionBar().getCustomView().findViewById(R.id.btn_back))
                .setOnClickListener(this);
        ((TextView) getActionBar().getCustomView().findViewById(android.R.id.title)).setText(new SpannableStringBuilder(getString(R.string.extend_subscription)));
        setContentView(R.layout.extend_subscription);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled; clicks from any other view match no case and do nothing.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
