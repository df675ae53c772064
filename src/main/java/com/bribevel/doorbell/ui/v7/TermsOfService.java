/*
 * Shows the terms of service as a read-only page. It reuses the EULA layout, hides that layout's
 * button row and loads the eula.htm asset bundled with the app into the web view. The custom
 * action bar's back button simply finishes the activity.
 */
package com.bribevel.doorbell.ui.v7;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbefen.door.ui.ObservableWebView;
import com.bribevel.doorbell.R;

public class TermsOfService extends Activity {
    private ObservableWebView mEulaTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View mActionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
        getActionBar().setCustomView(mActionBarView, lp);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().getCustomView().findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) getActionBar().getCustomView().findViewById(android.R.id.title);
        Spannable titleText = new SpannableStringBuilder(getString(R.string.term_service));
        title.setText(titleText);

        setContentView(R.layout.eula_activity);
        // Clears the window background drawable, so only the layout's own views draw behind the
        // page.
        getWindow().setBackgroundDrawable(null);
        LinearLayout buttonLinlay = (LinearLayout) findViewById(R.id.button_linlay);
        // Hiding button_linlay leaves the page with no buttons of its own; the only way out is
        // back.
        buttonLinlay.setVisibility(View.GONE);
        mEulaTxt = (ObservableWebView) findViewById(R.id.eula_txt);
        mEulaTxt.loadUrl("file:///android_asset/eula.htm");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
