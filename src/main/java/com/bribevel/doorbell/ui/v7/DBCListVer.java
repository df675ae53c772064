/*
 * Lists the door units held by the ODPManager singleton and runs their firmware change-log request
 * and update command from two buttons. A button click sends a command through TcSendCommand, shows
 * the shared progress dialog and, for the change log, queues a timeout message. Replies arrive
 * through EventBus as ReceivedC2CEvent objects. onEvent decodes them and posts what-codes to
 * mHandler, which dismisses the progress dialog and shows toasts or dialogs on the main thread.
 * The activity registers with EventBus in onCreate and unregisters in onDestroy, where it also
 * clears queued messages; isShow, true from onResume until onStop, keeps reply dialogs from
 * opening while the screen is hidden.
 */
package com.bribevel.doorbell.ui.v7;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.door.bean.ReceivedC2CEvent;
import com.obbefen.door.message.DataConversion;
import com.obbefen.door.message.ReceivedMessageType;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;
import com.obbefen.door.model.TcSendCommand;
import com.bribevel.doorbell.R;
import com.bribevel.doorbell.presenter.AboutODPAdapter;
import com.bribevel.doorbell.utils.Utils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class DBCListVer extends Activity implements View.OnClickListener {
	private static final String TAG = "DBCListVer";
	private Context mContext;
	private ListView mDBCList;
	private AboutODPAdapter adapter;
	/**
	 * All what-codes below share the one switch in mHandler, so their values must stay distinct
	 * across groups.
	 */
	private static final int UPDATE_ODP_VERSION_TEXT = 5000;
	private static final int REQUEST_OK = 3000;
	private static final int CHECK_VERSION_TIME_OUT = 2000;
	private static final int GET_VERSION_TIME_OUT = 2001;
	private static final int UPDATE_VERSION_TIME_OUT = 4007;
	/**
	 * One progress dialog is shared by the change-log request and the update command: it is
	 * created on first use and reshown afterwards, so a cancel listener set for one request stays
	 * attached for later ones.
	 */
	private ProgressDialog proDialog;
	private Handler mHandler;
	/**
	 * Filled by onEvent from the change-log reply; of these, only strDescription is displayed, in
	 * popupChangeLogDialog.
	 */
	private String strVersion;
	private String strReleaseDate;
	private String strDescription;
	/**
	 * The last two bytes of the change-log reply, kept as raw signed bytes.
	 */
	private byte push,policy;
	private Button mLogVersion, mCheckVersion;
	/**
	 * Gates dialogs opened from handler messages so they are only built while the activity is
	 * between onResume and onStop.
	 */
	private boolean isShow;
	private LinearLayout buttonLayout;

	private static final int CHECK_RESULT_FAILED = 1000;
	private static final int CHECK_RESULT_SAME = 1001;
	private static final int CHECK_RESULT_HAS_NEW_VERSION = 1002;

	private static final int ODP_UPDATE_COMMAND_OK = 4001;
	private static final int ODP_UPDATE_BUSY = 4002;
	private static final int ODP_UPDATE_DOAWNLOAD_FAIL = 4003;
	private static final int ODP_UPDATE_START = 4004;
	private static final int ODP_UPDATE_FAIL = 4005;
	private static final int ODP_UPDATE_SUCCESS = 4006;

	private static final int UPDATE_ODP_SYS_LOG_CK = 6001;

	private static final int REQUEST_SYS_LOG_OK = 6000;
	private static final int REQUEST_FIRMWARE_LOG_OK = 6002;


	/**
	 * Each call reads the ODPManager singleton afresh, so the adapter gets the list as it stands
	 * when onCreate runs.
	 */
	public ArrayList<ODPInfo> getListData()
	{
		return ODPManager.getmInstance().getAllODPList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Lets EventBus deliver ReceivedC2CEvent objects to onEvent; undone in onDestroy.
		EventBus.getDefault().register(this);
		mContext = this;
		setContentView(R.layout.dbclist_ver);

		ActionBar.LayoutParams lp1 = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionbarTitle = getLayoutInflater().inflate(R.layout.actionbar, null);
		getActionBar().setCustomView(actionbarTitle, lp1);
		getActionBar().setDisplayShowCustomEnabled(true);
		TextView text = (TextView) getActionBar().getCustomView().findViewById(android.R.id.title);
		SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.obbefen_doors));
		text.setText(sb);
		// The back arrow in the custom action bar is routed to onClick, where btn_back finishes
		// the activity.
		ImageView iv = (ImageView) getActionBar().getCustomView().findViewById(R.id.btn_back);
		iv.setOnClickListener(this);

		mDBCList = (ListView)findViewById(R.id.dbclist);
		mCheckVersion = (Button)findViewById(R.id.button1);
		mCheckVersion.setOnClickListener(this);
		mLogVersion = (Button)findViewById(R.id.button2);
		mLogVersion.setOnClickListener(this);
		buttonLayout = (LinearLayout)findViewById(R.id.button_layout);

		Log.d(TAG, "ODP number:" + ODPManager.getmInstance().getODPNum());
		adapter = new AboutODPAdapter(this, getListData());
		mDBCList.setAdapter(adapter);
		Utils.setListViewHeightBasedOnChildren(mDBCList);

		if(mDBCList != null)
		{
			mDBCList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The row position, not a field of ODPInfo, is passed as the "door_id" extra.
					DBCListVer.this.startActivity(new Intent(DBCListVer.this.mContext,UserAboutDeviceDoor.class).putExtra("door_id", position));
				}
			});
		}

		// Built on the main thread in onCreate, so every case runs on the UI thread even when the
		// message was posted from onEvent.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case CHECK_RESULT_FAILED:
					Toast.makeText(mContext, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
					break;
				case CHECK_RESULT_SAME:

					// The same tip dialog is used for ODP_UPDATE_SUCCESS.
					popupTipDialog();

					break;
				case CHECK_RESULT_HAS_NEW_VERSION:
					// Reveals the button row, as onResume does when any ODP reports new firmware.
					buttonLayout.setVisibility(View.VISIBLE);

					break;
				case CHECK_VERSION_TIME_OUT:
					if(proDialog != null)
						proDialog.dismiss();
					Toast.makeText(mContext, getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();

					break;
				case GET_VERSION_TIME_OUT:
					if(proDialog != null)
						proDialog.dismiss();
					Toast.makeText(mContext, getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();

					break;
				case REQUEST_OK:
					// REQUEST_OK is posted ahead of each update result, so all pending timeouts
					// are cleared and a late timeout toast cannot follow a reply.
					mHandler.removeMessages(CHECK_VERSION_TIME_OUT);
					mHandler.removeMessages(GET_VERSION_TIME_OUT);
					mHandler.removeMessages(UPDATE_VERSION_TIME_OUT);
					if(proDialog != null)
						proDialog.dismiss();
					break;
				case UPDATE_VERSION_TIME_OUT:
					if(proDialog != null)
						proDialog.dismiss();
					Toast.makeText(mContext, getString(R.string.operation_time_out), Toast.LENGTH_SHORT).show();
					// no break: falls through
				case ODP_UPDATE_COMMAND_OK:
					// Nothing is shown when the activity is stopped; the message is simply
					// consumed.
					if(isShow)
					{
						Toast.makeText(mContext, getString(R.string.SEND_UPDATE_COMMAND_OK), Toast.LENGTH_LONG).show();
						popUpUpdatingDialog();
					}
					break;
				case ODP_UPDATE_BUSY:
					Toast.makeText(mContext, getString(R.string.SEND_UPDATE_COMMAND_BUSY), Toast.LENGTH_LONG).show();
					break;
				// Result codes 3 and 4, and the 5000 and 6000 codes, are accepted but have no
				// effect.
				case ODP_UPDATE_DOAWNLOAD_FAIL:
					break;
				case ODP_UPDATE_START:
					break;
				case ODP_UPDATE_FAIL:
					Toast.makeText(mContext, getString(R.string.ODP_UPDATE_FAIL), Toast.LENGTH_SHORT).show();
					break;
				case ODP_UPDATE_SUCCESS:
					popupTipDialog();
					break;
				case UPDATE_ODP_VERSION_TEXT:
					break;
				case REQUEST_SYS_LOG_OK:
					break;
				case REQUEST_FIRMWARE_LOG_OK:
					// Shows the description parsed in onEvent; when the screen is hidden, the
					// message is dropped.
					if(isShow)
					{
						if(proDialog != null)
							proDialog.dismiss();

						popupChangeLogDialog();
					}
					break;
				}
			}
		};
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Clearing the flag here stops the handler from opening dialogs over a stopped activity.
		isShow = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		isShow = true;
		ArrayList<ODPInfo> odpList = ODPManager.getmInstance().getAllODPList();
		// The row becomes visible at the first ODP with pending firmware and the loop stops;
		// otherwise each pass sets it GONE. An empty list leaves the visibility unchanged.
		for(ODPInfo info : odpList)
		{
			if(info.isHasUpdateFirmware())
			{
				buttonLayout.setVisibility(View.VISIBLE);
				break;
			}
			else
			{
				buttonLayout.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Drops queued timeouts and reply messages so none run after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.button1:

			// This only asks for confirmation; the update command is sent from the dialog's
			// positive button.
			popUpUpdateDialog();
			break;
		case R.id.button2:

			//Send command "Get change log".
			ODPInfo info = getOneUpdateODP();
			if(info == null)
			{
				Log.d(TAG, "click button2, odp info is null, so return.");
				return;
			}
			TcSendCommand.sendRequestODPUpdateLog(info.getAccInfo().getOdpAcc(),
					info.getAccInfo().getOdpLocalAcc(),info.getAccInfo().getOdpLocalPwd());
			if(proDialog == null)
				proDialog = ProgressDialog.show(this, getString(R.string.nortek_operation_connecting), getString(R.string.nortek_operation_process));
			else
				proDialog.show();
			proDialog.setCancelable(true);
			proDialog.setCanceledOnTouchOutside(false);
			// Cancelling removes only the change-log timeout, so no timeout toast appears after
			// the user gives up.
			proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if(mHandler != null)
						mHandler.removeMessages(GET_VERSION_TIME_OUT);
				}
			});
			// 15 * 1000 = 15000 ms; if no 1544 reply arrives by then, the handler dismisses the
			// dialog and shows the timeout toast. onEvent removes this message when the reply
			// comes.
			mHandler.sendEmptyMessageDelayed(GET_VERSION_TIME_OUT, 15 * 1000);
			break;
		}

	}

	/**
	 * EventBus calls this for each posted ReceivedC2CEvent. It only parses the event and posts
	 * what-codes, leaving all UI work to mHandler.
	 */
	public void onEvent(ReceivedC2CEvent event)
	{
		ReceivedMessageType msgType = event.getMsg();
		// 1544: change log ack
		if(msgType != null && msgType.getEventType() == 1544 )
		{
			mHandler.removeMessages(GET_VERSION_TIME_OUT);

			try{

				// The payload holds three length-prefixed UTF-8 fields followed by two single
				// bytes. For example, with [3,a,b,c,2,d,e,1,f,P,Q], the version is bytes 1–3 and
				// index moves to 4; the date length 2 covers bytes 5–6 and index reaches 7; the
				// description length 1 covers byte 8 and index reaches 9; push is then byte 9 and
				// policy is byte 10.
				byte data[] = event.getMsg().getPayloadByteArray();
				DataConversion.printHexString("Get SMP_TO_ODP_GET_VERSION_CHANGE_LOG_ACK... data:", data);
				// Masking with 0xff reads the length byte as unsigned, so each field can be 0–255
				// bytes long.
				int version_len =  data[0]&0xff;
				int index = 1;
				byte bytemp[] =   new byte[version_len];
				System.arraycopy(data, index, bytemp, 0, bytemp.length);

				strVersion = DataConversion.UTF8ByteToString(bytemp,bytemp.length);
				index+=version_len;

				int date_len =  data[index]&0xff;
				index++;
				bytemp =   new byte[date_len];
				System.arraycopy(data, index, bytemp, 0, bytemp.length);
				strReleaseDate = DataConversion.UTF8ByteToString(bytemp,bytemp.length);
				index+=date_len;

				int description_len =  data[index]&0xff;
				index++;
				bytemp =   new byte[description_len];
				System.arraycopy(data, index, bytemp, 0, bytemp.length);
				strDescription = DataConversion.UTF8ByteToString(bytemp,bytemp.length);
				index+=description_len;

				push = data[index];
				index+=1;
				policy = data[index];

			}catch(Exception e)
			{
				// A payload shorter than its length bytes claim throws here. Fields parsed before
				// the failure keep their new values, and later fields keep the values from the
				// previous reply.
				e.printStackTrace();
			}
			// Posted even after a parse failure, so the dialog still opens with whatever
			// strDescription holds.
			mHandler.sendEmptyMessage(REQUEST_FIRMWARE_LOG_OK);
		}
		// 1542: update command result
		else if(msgType != null && msgType.getEventType() == 1542)
		{
			// Handler messages run in the order they were posted, so the progress dialog is
			// dismissed and the timeouts cleared before the result below is shown.
			mHandler.sendEmptyMessage(REQUEST_OK);
			// Values outside 1–6 post nothing beyond REQUEST_OK.
			int resultCode = event.getMsg().getPayloadByte();
			switch(resultCode)
			{
			case 1:
				mHandler.sendEmptyMessage(ODP_UPDATE_COMMAND_OK);
				break;
			case 2:
				mHandler.sendEmptyMessage(ODP_UPDATE_BUSY);
				break;
			case 3:
				mHandler.sendEmptyMessage(ODP_UPDATE_DOAWNLOAD_FAIL);
				break;
			case 4:
				mHandler.sendEmptyMessage(ODP_UPDATE_START);
				break;
			case 5:
				mHandler.sendEmptyMessage(ODP_UPDATE_FAIL);
				break;
			case 6:
				mHandler.sendEmptyMessage(ODP_UPDATE_SUCCESS);
				break;
			}
		}
	}

	protected void popupChangeLogDialog()
	{


		AlertDialog.Builder builder = new AlertDialog.Builder(DBCListVer.this);
		LayoutInflater factory = LayoutInflater.from(DBCListVer.this);
		View v = factory.inflate(R.layout.dialog_firmware_log, null);

		builder.setTitle(R.string.nortek_firmware_6);
		builder.setView(v);
		TextView textView = (TextView)v.findViewById(R.id.name_one);
		// The description from the last change-log reply goes into name_one; the OK button only
		// closes the dialog.
		if(textView != null)
			textView.setText(strDescription);

		builder.setCancelable(true);

		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

	}
	/**
	 * Shared by CHECK_RESULT_SAME and ODP_UPDATE_SUCCESS.
	 */
	protected void popupTipDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.update_version_message_1));
		builder.setMessage(R.string.update_version_message_2);
		builder.setCancelable(true);

		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Opened from ODP_UPDATE_COMMAND_OK, and only while the activity is visible.
	 */
	protected void popUpUpdatingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.nortek_firmware_11));
		builder.setMessage(R.string.nortek_firmware_10);
		builder.setCancelable(true);

		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	protected void popUpUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.nortek_firmware_1));
		builder.setMessage(R.string.nortek_firmware_2);
		builder.setCancelable(true);

		builder.setPositiveButton(getString(R.string.nortek_firmware_4), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sends one update command to every ODP with pending firmware, each using its own
				// account and local credentials, then shows the shared progress dialog. The dialog
				// is dismissed by REQUEST_OK when a 1542 reply arrives.
				ArrayList<ODPInfo> odpList = ODPManager.getmInstance().getAllODPList();
				for(ODPInfo info : odpList)
				{
					if(info.isHasUpdateFirmware())
					{
						TcSendCommand.sendUpdateODP(info.getAccInfo().getOdpAcc(),info.getAccInfo().getOdpLocalAcc(),info.getAccInfo().getOdpLocalPwd());
					}
				}
	            if(proDialog == null)
	                proDialog = ProgressDialog.show(mContext,getString(R.string.version_check_title), getString(R.string.obbefen_precess_content));
	            else
	            	proDialog.show();
				proDialog.setCancelable(true);
				proDialog.setCanceledOnTouchOutside(false);
			}
		});

		// The negative button only closes the dialog; no command is sent.
		builder.setNegativeButton(getString(R.string.nortek_firmware_3), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Returns the first ODP in manager order whose firmware has an update, or null when none has
	 * one or the list is empty; the button2 click logs and returns on null.
	 */
	public ODPInfo getOneUpdateODP()
	{
		ArrayList<ODPInfo> odpList = ODPManager.getmInstance().getAllODPList();
		for(ODPInfo info : odpList)
		{
			if(info.isHasUpdateFirmware())
			{
				return info;
			}
		}
		return null;
	}
}
