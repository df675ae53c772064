/*
 * Shows the cloud recording plan for one doorbell and offers to buy a plan in a browser. onCreate
 * reads the door id, plan status, plan text and title from the launching intent, plus an expiry
 * time for status 4. It uses them to fill the status, plan and description texts and the button.
 * Tapping the button opens the purchase URI and sets isClickBuy. The next onResume then replaces
 * this screen with CloudRecordingActivity for the same door id.
 */
package com.bribevel.doorbell.ui.v7;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbefen.door.BuildConfig;
import com.bribevel.doorbell.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyPlanSubscribeActivity extends Activity implements View.OnClickListener {

    private Button btn_cloud_recording_plan;
    private TextView tv_cloud_status, tv_cloud_plan,tv_description;
    private String odpId;
    /**
     * Set when the purchase page is opened; onResume reads it and then clears it, so the switch to
     * cloud recording happens at most once per tap.
     */
    private boolean isClickBuy;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);
        View actionbar = getLayoutInflater().inflate(R.layout.actionbar, null);
        getActionBar().setCustomView(actionbar, lp);
        getActionBar().setDisplayShowCustomEnabled(true);
        ((ImageView) getActionBar().getCustomView().findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) getActionBar().getCustomView().findViewById(android.R.id.title)).setText(getResources().getString(R.string.myplan_text));
        setContentView(R.layout.my_plan_subscrible);
        getWindow().setBackgroundDrawable(null);
        tv_cloud_status = (TextView) findViewById(R.id.cloud_status);
        btn_cloud_recording_plan = (Button) findViewById(R.id.cloud_recording_plan_btn);
        btn_cloud_recording_plan.setOnClickListener(this);
        tv_cloud_plan = (TextView) findViewById(R.id.cloud_plan_status);
        tv_description = (TextView)findViewById(R.id.description);
        odpId = getIntent().getStringExtra("door_id");

        // Statuses 0 and 2 show the no-plan text and the first button label, 1 shows the plan
        // title, and 4 shows the free-trial state. A missing extra defaults to 0, and any other
        // value leaves the status and button as the layout defines them.
        int curPlanStatus = getIntent().getIntExtra("curMyPlanStatus", 0);
        String curPlanNum = getIntent().getStringExtra("door_plan");
        String curPlanTitle = getIntent().getStringExtra("door_plan_title");


        tv_cloud_plan.setText(curPlanNum);
        if (curPlanStatus == 0) {
            tv_cloud_status.setText(getResources().getString(R.string.myplan_for_status1));
            btn_cloud_recording_plan.setText(getResources().getString(R.string.myplan_for_recording1));
        } else if (curPlanStatus == 1) {
            tv_cloud_status.setText(curPlanTitle);
            btn_cloud_recording_plan.setText(getResources().getString(R.string.myplan_for_recording2));
        } else if (curPlanStatus == 2) {
            tv_cloud_status.setText(getResources().getString(R.string.myplan_for_status1));
            btn_cloud_recording_plan.setText(getResources().getString(R.string.myplan_for_recording1));
        } else if (curPlanStatus == 4){

            // Expiry time arrives in seconds
            long lTime = getIntent().getLongExtra("door_plan_expire_time", 0);
            if(lTime > 0){
                // For example, 86400 seconds becomes 86,400,000 ms, which formats as Jan 02, 1970
                // in UTC. The default locale and time zone decide the actual output.
                SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
                Date date = new Date(lTime * 1000);
                String strDate = format.format(date);
                // The date replaces only that exact literal text; if the resource text lacks it,
                // the message shows unchanged.
                String msg = getString(R.string.mypland_for_free).replace("March 31, 2018", strDate);
                tv_description.setText(msg);
            }
            else{
                tv_description.setText(R.string.mypland_for_free);
            }

            tv_cloud_status.setText(getResources().getString(R.string.free_trial));
            // Trial users get no buy button, so this path never sets isClickBuy.
            btn_cloud_recording_plan.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the purchase page opens the cloud recording screen
        if(isClickBuy){
            Intent myPlanMainIntent = new Intent(MyPlanSubscribeActivity.this,
                    CloudRecordingActivity.class);
            myPlanMainIntent.putExtra("door_id", odpId);
            // If CloudRecordingActivity is already in the task, the activities above it are
            // cleared instead of a second copy being stacked on top.
            myPlanMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            MyPlanSubscribeActivity.this.startActivity(myPlanMainIntent);
            finish();
        }
        isClickBuy = false;
    }

    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.cloud_recording_plan_btn) {

            // The purchase URI comes from the build configuration and opens in whichever app
            // handles ACTION_VIEW.
            Uri uri = Uri.parse(BuildConfig.nortekMyPlanBuyUri);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

            isClickBuy = true;
        }
    }
}
