/*
 * Offers a cloud-recording free trial for one door device and reports the outcome. If the device
 * already has the trial, onCreate hides both buttons and shows the bound status with the expiry
 * passed in. Otherwise pressing subs_btn2 runs FreeTrialTask, which queues a 20-second timeout,
 * shows a cancelable progress dialog and sends the free-trial command off the main thread. A reply
 * event of type 1300 cancels the timeout, closes the dialog and hands the result byte to
 * ProcessHandler. ProcessHandler opens CloudRecordingActivity on 1 and shows a failure toast
 * otherwise, while the timeout closes the dialog and shows a toast.
 */
package com.bribevel.doorbell.ui.v7;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.door.bean.ReceivedC2CEvent;
import com.obbefen.door.data.Door;
import com.obbefen.door.message.ReceivedMessageType;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;
import com.obbefen.door.model.TcSendCommand;
import com.bribevel.doorbell.R;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;

public class SubscriptionActivity extends Activity implements View.OnClickListener {

	private static final String TAG = SubscriptionActivity.class.getSimpleName();
	private static final int UPDATE_CLOUD_PARAMETERS = 1000;
	private static final int QUERY_TIME_OUT = 1001;
	private static final int TIME_OUT = 20000;

	private Button subs_btn1, subs_btn2;
	private FreeTrialTask freetrialTask;
	private ODPInfo doorInfo;
	private String odpId,mExpireTime;
	private TextView mTxt1, mTxt2, mTxt3;
	private Context mContext;
	private ProcessHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		
		mContext = this;
		// Registered here and unregistered in onDestroy, so replies are received for the whole
		// life of the activity, even in the background.
		EventBus.getDefault().register(this);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);

		View view = getLayoutInflater().inflate(R.layout.actionbar, null);
		
			getActionBar().setCustomView(view, params);
	        getActionBar().setDisplayShowCustomEnabled(true);

		ImageView imgBtn = (ImageView) getActionBar().getCustomView().findViewById(
				R.id.btn_back);
		imgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) getActionBar().getCustomView()
				.findViewById(android.R.id.title);

		title.setText(getResources().getString(R.string.function_20));

		setContentView(R.layout.subscription_activity);
		getWindow().setBackgroundDrawable(null);
		
		subs_btn1 = (Button) findViewById(R.id.subs_btn1);
		subs_btn2 = (Button) findViewById(R.id.subs_btn2);
		subs_btn1.setOnClickListener(this);
		subs_btn2.setOnClickListener(this);

		odpId = getIntent().getStringExtra("door_id");
		// Uses the String door id; doorInfo must be found, as it is read just below and by
		// FreeTrialTask.
		doorInfo = ODPManager.getmInstance().getOneODP(odpId);
		mExpireTime = getIntent().getStringExtra("expire");
		
		// A value of 1 marks a device already on the trial, and the screen then shows only the
		// bound message and the "expire" extra.
		if(doorInfo.getIsFreeTrial()==1){
			subs_btn1.setVisibility(View.INVISIBLE);
			subs_btn2.setVisibility(View.INVISIBLE);
			
			mTxt1 = (TextView)findViewById(R.id.subs_tv1);
			mTxt1.setText(R.string.bind_ok);
			mTxt2 = (TextView)findViewById(R.id.subs_tv2);
			mTxt2.setText(getString(R.string.function_41)+mExpireTime);
			mTxt3 = (TextView)findViewById(R.id.subs_tv3);
			mTxt3.setVisibility(View.INVISIBLE);
		}
		
		mHandler = new ProcessHandler(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		// Runs for every click before the switch; subs_btn1 has no case of its own, so a click on
		// it only reaches this call.
		Door.read(this, odpId);

		switch (v.getId()) {

		case R.id.subs_btn2: {
			freetrialTask = new FreeTrialTask();
			freetrialTask.execute();
			break;
		}

		}
	}

	private static class ProcessHandler extends Handler {
		private WeakReference<SubscriptionActivity> mRefActivity;

		public ProcessHandler(SubscriptionActivity activity) {
			mRefActivity = new WeakReference<SubscriptionActivity>(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			SubscriptionActivity base = mRefActivity.get();
			if (base == null) {
				return;
			}

			switch (msg.what) {
			case UPDATE_CLOUD_PARAMETERS: {
				base.processFreeTrialResult(msg.arg1);
				break;
			}

			case QUERY_TIME_OUT: {
				base.porcessTimeOut();
				break;
			}
			default:
				break;
			}
		}
	}

	private void porcessTimeOut() {
		
		// The task may already be gone if the dialog was cancelled or a reply arrived. onCancelled
		// clears freetrialTask, so this runs at most once per task.
		if(freetrialTask!=null){
			freetrialTask.onCancelled();
		}
		
		Toast.makeText(mContext,
				getString(R.string.ntut_tip_12), Toast.LENGTH_LONG).show();
	}

	private void processFreeTrialResult(int flag) {

		// Flag is the reply's payload byte widened to int, so 0x01 gives 1 and opens the recording
		// screen with CLEAR_TOP. Any other value, including a negative byte, shows the failure
		// toast.
		if (flag == 1) {
			Toast.makeText(this, getResources().getString(R.string.bind_ok), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(SubscriptionActivity.this,
					CloudRecordingActivity.class);
			intent.putExtra("door_id", odpId);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else{
			Toast.makeText(mContext, R.string.free_trial_fail, Toast.LENGTH_LONG).show();
		}
	}

	public void onEvent(ReceivedC2CEvent event) {
		ReceivedMessageType msg = event.getMsg();
		if (msg == null) {
			return;
		}
		if (msg.getEventType() == 1300) {

			mHandler.removeMessages(QUERY_TIME_OUT);
			if(freetrialTask!=null){
				freetrialTask.onCancelled();
			}
			byte flag = msg.getPayloadByte();
			Log.d(TAG, "SMP_START_FREETRAIL_ACK:" + flag);

			// The result goes through the handler so the toast and screen change run on the main
			// thread, where mHandler was created, after the timeout is removed.
			Message message = mHandler.obtainMessage();
			message.what = UPDATE_CLOUD_PARAMETERS;
			message.arg1 = flag;
			mHandler.sendMessage(message);

		}
	}

	class FreeTrialTask extends AsyncTask<Void, Void, Void> implements
			DialogInterface.OnCancelListener {
		private ProgressDialog mProgress;

		@Override
		protected void onPreExecute() {
			// Queued before the command is sent; a type 1300 reply removes it, otherwise
			// porcessTimeOut runs after 20 seconds.
			mHandler.sendEmptyMessageDelayed(QUERY_TIME_OUT, TIME_OUT);

			mProgress = new ProgressDialog(SubscriptionActivity.this);
			mProgress.setTitle(getString(R.string.subscribing_title));
			mProgress.setMessage(getString(R.string.bind_dialog_tips));
			mProgress.setOnCancelListener(this);
			// Back cancels the dialog, which calls onCancel and so cancels the task; touching
			// outside does not.
			mProgress.setCancelable(true);
			mProgress.setCanceledOnTouchOutside(false);
			mProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

				// Sends the device's three account values, and the outcome comes back later as an
				// EventBus event, not as a return value.
				TcSendCommand
						.sendCommandFreeTrial(doorInfo.getAccInfo().getOdpAcc(),
								doorInfo.getAccInfo().getOdpLocalAcc(),
								doorInfo.getAccInfo().getOdpLocalPwd());
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			
		}

		@Override
		protected void onCancelled() {
			// Called directly by the timeout and reply paths as well as by AsyncTask after
			// cancel(true); nulling freetrialTask makes the later null checks skip it.
			mProgress.dismiss();
			freetrialTask = null;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			cancel(true);
		}

	}

}
