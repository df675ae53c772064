/*
 * Shows the chime boxes attached to one door unit and lets the user refresh the list, rename a
 * chime or delete one. Each request is sent through TcSendCommand, shows the shared progress
 * dialog and posts a timeout message TIME_OUT ms ahead. The matching acknowledgement arrives in
 * onEvent as a ReceivedC2CEvent and is forwarded to ProcessHander. The handler removes the pending
 * timeout, closes the dialog and re-parses the payload into mChimeListInfo, the list the adapter
 * displays. Row actions reach deleteChime and renameChime through the same handler as
 * MSG_ITEM_DELETE and MSG_ITEM_RENAME, with the row index in arg1.
 */
package com.bribevel.doorbell.ui.v7;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.door.bean.ChimeInfoBean;
import com.obbefen.door.bean.ReceivedC2CEvent;
import com.obbefen.door.message.DataConversion;
import com.obbefen.door.message.ReceivedMessageType;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;
import com.obbefen.door.model.TcSendCommand;
import com.obbefen.door.ui.EventBusActivity;
import com.bribevel.doorbell.R;
import com.bribevel.doorbell.presenter.ChimeListAdapter;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChimeBoxList extends EventBusActivity implements View.OnClickListener {

	/**
	 * Handler codes fall into three groups: the 1000s carry a row index in arg1 and open a dialog,
	 * the 2000s carry a received message in obj, and the 3000s fire when no acknowledgement came
	 * within TIME_OUT.
	 */
	public static final int MSG_ITEM_DELETE = 1000;
	public static final int MSG_ITEM_RENAME = 1001;
	public static final int RECEIVE_CHIME_LIST_ACK = 2000;
	public static final int RECEIVE_SET_NAME_ACK = 2001;
	public static final int RECEIVE_DEL_CHIME_ACK = 2002;
	public static final int RECEIVE_CHIME_LIST_ACK_TIMEOUT = 3000;
	public static final int RECEIVE_SET_NAME_ACK_TIMEOUT = 3001;
	public static final int RECEIVE_DEL_CHIME_ACK_TIMEOUT = 3002;
	
	private Context mContext;
	private ListView mChimeList;
	private ChimeListAdapter mAdapter;
	private TextView mTipsText;
	private Button mRefreshButton;
	
	/**
	 * The adapter is given this same instance, and the parser clears and refills it in place.
	 * Reassigning the field would leave the adapter showing the old list.
	 */
	private ArrayList<ChimeInfoBean> mChimeListInfo;

	// operation process
	private ProgressDialog proDialog;
	/**
	 * Looked up once from the door_id extra; every command on this screen goes to this unit.
	 */
	private ODPInfo doorInfo;
	private int odpId;
	private ProcessHander mHandler;
	/**
	 * Milliseconds a request waits for its acknowledgement before the matching timeout message
	 * fires.
	 */
	public final int TIME_OUT = 5000; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = ChimeBoxList.this;
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionBarView = getLayoutInflater()
				.inflate(R.layout.actionbar, null);
		getActionBar().setCustomView(actionBarView, lp);
		getActionBar().setDisplayShowCustomEnabled(true);
		TextView titleTV = (TextView) getActionBar().getCustomView()
				.findViewById(android.R.id.title);
		titleTV.setText(getString(R.string.chime_list_title));

		ImageView btnBack = (ImageView) getActionBar().getCustomView()
				.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		// A missing extra gives id 0, and that id is what gets looked up.
		odpId = getIntent().getIntExtra("door_id", 0);
		doorInfo = ODPManager.getmInstance().getOneODP(odpId);
		
		setContentView(R.layout.chime_box_list);
		mChimeList = (ListView) findViewById(R.id.chime_list);
		mTipsText = (TextView) findViewById(R.id.tv_tips_text);
		mTipsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTipsText.getPaint().setStrokeWidth(2);
		mTipsText.getPaint().setAntiAlias(true);

		// The handler has to exist before the adapter, because the adapter is handed it to post
		// row actions back.
		mHandler = new ProcessHander(ChimeBoxList.this);
		mChimeListInfo = new ArrayList<ChimeInfoBean>();
		mAdapter = new ChimeListAdapter(ChimeBoxList.this, mChimeListInfo, mHandler);
		mChimeList.setAdapter(mAdapter);
		mRefreshButton = (Button) findViewById(R.id.chimelist_refresh);
		mRefreshButton.setOnClickListener(this);
		
		// Initial list request. The timeout posted below is removed when the list acknowledgement
		// is handled.
		TcSendCommand.sendODPGetChimeList(doorInfo);
		showProcessDialog(getString(R.string.ntut_tip_11), getString(R.string.nortek_operation_process));
		mHandler.sendEmptyMessageDelayed(RECEIVE_CHIME_LIST_ACK_TIMEOUT, TIME_OUT);
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every queued timeout and acknowledgement so none is handled after the activity is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.chimelist_refresh:
			// Each tap sends another request and queues another timeout. A single acknowledgement
			// clears all of them, because removeMessages removes every message with that code.
			TcSendCommand.sendODPGetChimeList(doorInfo);
			showProcessDialog(getString(R.string.ntut_tip_11), getString(R.string.nortek_operation_process));
			mHandler.sendEmptyMessageDelayed(RECEIVE_CHIME_LIST_ACK_TIMEOUT, TIME_OUT);
			break;
		}
	}

	private void dismissProDialog(){
		if(proDialog != null){
			proDialog.dismiss();
		}
	}
	
	/**
	 * Reuses one dialog for all operations. The back key can cancel it, but a touch outside
	 * cannot.
	 */
	private void showProcessDialog(String title, String message){
		if(proDialog == null){
			proDialog = ProgressDialog.show(ChimeBoxList.this, title,message);
		}else{
			proDialog.show();
		}
		
		proDialog.setCancelable(true);
		proDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Asks for confirmation and a password before deleting. A blank field only shows a toast, and
	 * AlertDialog still closes on the button press, so nothing is sent.
	 */
	public void deleteChime(int position){
		final ChimeInfoBean one = mChimeListInfo.get(position);
		if(one == null){
			Log.e("tst", "delChime " + position +"  is null....");
			return;
		}
		
		AlertDialog.Builder build = new AlertDialog.Builder(ChimeBoxList.this);
		LayoutInflater factory = LayoutInflater.from(ChimeBoxList.this);
		final View textEntryView = factory.inflate(
				R.layout.chime_del_dlg, null);
		TextView text = (TextView) textEntryView.findViewById(R.id.edit_name);
		text.setText(getString(R.string.chime_remove_content) + " '" + one.getName() + "'");
		build.setTitle(R.string.chime_remove_title);
		build.setView(textEntryView);
		build.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText pwd = (EditText) textEntryView
									.findViewById(R.id.edit);
						// The trimmed text is only tested for emptiness; the untrimmed text is
						// what gets sent as the password.
						String strPwd = pwd.getEditableText().toString().trim();
						if (TextUtils.isEmpty(strPwd)) {
							Toast.makeText(mContext,
									R.string.nortek_pwd_not_null,
									Toast.LENGTH_SHORT).show();
							return;
						}
						// If no delete acknowledgement is handled within TIME_OUT, this message
						// closes the dialog and shows the time-out toast.
						mHandler.sendEmptyMessageDelayed(RECEIVE_DEL_CHIME_ACK_TIMEOUT, TIME_OUT);
						showProcessDialog(getString(R.string.ntut_tip_11), getString(R.string.nortek_operation_process));
						TcSendCommand.sendDelChime(doorInfo, one.getMac(), pwd.getText().toString());
					}
				});
		build.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		build.create().show();
	}

	/**
	 * Opens a name dialog for one row. The entered name goes out through sendChimeSetName, and the
	 * list is rebuilt from the set-name acknowledgement.
	 */
	public void renameChime(int position){
		final ChimeInfoBean one = mChimeListInfo.get(position);
		if(one == null){
			Log.e("tst", "renameChime " + position +"  is null....");
			return;
		}
		AlertDialog.Builder build = new AlertDialog.Builder(ChimeBoxList.this);
		LayoutInflater factory = LayoutInflater.from(ChimeBoxList.this);
		final View textEntryView = factory.inflate(
				R.layout.dialog_one_eidit_name, null);
		TextView text = (TextView) textEntryView.findViewById(R.id.edit_name);
		text.setText(R.string.door_name);
		
		EditText editText = (EditText) textEntryView.findViewById(R.id.edit);
		// Returning "" drops the whole insertion; returning null accepts it. The source is
		// measured on its own, then as the text it leaves, the part it replaces left out. If the
		// field holds 10 three-byte characters (30 bytes), one more gives 33 and is refused. ASCII
		// names stop at 31 characters under the LengthFilter, before reaching 32 bytes.
		editText.setFilters(new InputFilter[] {new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				System.out.println("source: " + source + " start: " + start + " end: " + end + " dest: " + dest.toString() + " dstart: " + dstart + " dend: " + dend);
				// reject input that makes the name longer than 32 bytes in UTF-8
				try {
					
					String str = source.toString();
					
					if(str != null){
						byte[] bytes = str.getBytes("UTF-8");
						if(bytes != null && bytes.length > 32)
							return "";
					}
					
					String content = dest.subSequence(0, dstart) + str.substring(start, end) + dest.subSequence(dend, dest.length());
					
					if(content != null){
						byte[] bytes = content.getBytes("UTF-8");
						if(bytes != null){
							System.out.println("Text Content Length: " + bytes.length);
							if(bytes.length > 32)
								return "";
						}
					}
						
				} catch (UnsupportedEncodingException e) {
				}
				return null;
			}
			
		},new InputFilter.LengthFilter(31)});
		
		// The title shows the chime's current name so the user can see which row is being renamed.
		build.setTitle("Rename "+one.getName());
		build.setView(textEntryView);
		build.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText nameEdit = (EditText) textEntryView
									.findViewById(R.id.edit);
						String name = nameEdit.getEditableText().toString().trim();
						if (TextUtils.isEmpty(name)) {
							Toast.makeText(mContext,
									R.string.nortek_name_not_null,
									Toast.LENGTH_SHORT).show();
							return;
						}
						mHandler.sendEmptyMessageDelayed(RECEIVE_SET_NAME_ACK_TIMEOUT, TIME_OUT);
						showProcessDialog(getString(R.string.ntut_tip_11), getString(R.string.nortek_operation_process));
						// As in delete, only the trimmed name is checked for emptiness; the raw
						// field text is what is sent.
						TcSendCommand.sendChimeSetName(doorInfo, one, nameEdit.getText().toString());
					}
				});
		build.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});		
		build.create().show();
	}
	
	/**
	 * Does no UI work itself. It wraps each recognised acknowledgement in a handler message, so
	 * dialogs, toasts and list updates run on the main thread where the handler was created. Other
	 * event types are ignored.
	 */
	public void onEvent(ReceivedC2CEvent event) {
		ReceivedMessageType data = event.getMsg();
		Message msg;
		// 2577: chime list ack, 2579: set name ack, 2581: delete chime ack
		if(data != null && data.getEventType() == 2577){
			msg = mHandler.obtainMessage();
			msg.what = RECEIVE_CHIME_LIST_ACK;
			msg.obj = data;
			mHandler.sendMessage(msg);
		}else if(data != null && data.getEventType() == 2579){
			msg = mHandler.obtainMessage();
			msg.what = RECEIVE_SET_NAME_ACK;
			msg.obj = data;
			mHandler.sendMessage(msg);
		}else if(data != null && data.getEventType() == 2581){
			// Before passing on the delete acknowledgement, clears the stored chime version bean
			// on the entry looked up through this door's account value.
			ODPManager.getmInstance().getOneODP(doorInfo.getAccInfo().getOdpAcc()).setChimeVerBean(null);
			msg = mHandler.obtainMessage();
			msg.what = RECEIVE_DEL_CHIME_ACK;
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Holds the activity only weakly, so queued timeout messages do not keep a finished activity
	 * in memory.
	 */
	private static class ProcessHander extends Handler {
		private WeakReference<ChimeBoxList> mRef;

		public ProcessHander(ChimeBoxList activity) {
			mRef = new WeakReference<ChimeBoxList>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final ChimeBoxList activity = mRef.get();
			switch (msg.what) {
			case MSG_ITEM_DELETE:
				activity.deleteChime(msg.arg1);
				break;
			case MSG_ITEM_RENAME:
				activity.renameChime(msg.arg1);
				break;
			case RECEIVE_CHIME_LIST_ACK:
				ReceivedMessageType rData = (ReceivedMessageType) msg.obj;
				activity.dismissProDialog();
				// Cancels the timeout for this request kind. Every message with that code is
				// removed, not only the oldest one.
				this.removeMessages(RECEIVE_CHIME_LIST_ACK_TIMEOUT);
				try {
					byte[] data = rData.getPayloadByteArray();
					DataConversion.printHexString("Get SMP_GET_ODP_CHIMEBOX_LIST_ACK... data:", data);
					// A list acknowledgement starts its entry count at byte 0.
					transformDataToBeanAndUpdataList(data, activity, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case RECEIVE_SET_NAME_ACK:
				ReceivedMessageType rData2 = (ReceivedMessageType) msg.obj;
				activity.dismissProDialog();
				this.removeMessages(RECEIVE_SET_NAME_ACK_TIMEOUT);
				try {
					byte[] data2 = rData2.getPayloadByteArray();
					DataConversion.printHexString("Get SMP_SET_CHIMEBOX_NAME_ACK... data:", data2);
					// The set-name acknowledgement is parsed with the same layout from byte 0, so
					// its payload replaces the whole displayed list.
					transformDataToBeanAndUpdataList(data2, activity, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case RECEIVE_DEL_CHIME_ACK:

				activity.dismissProDialog();
				this.removeMessages(RECEIVE_DEL_CHIME_ACK_TIMEOUT);
				ReceivedMessageType rData3 = (ReceivedMessageType) msg.obj;
				try {
					byte[] data3 = rData3.getPayloadByteArray();
					DataConversion.printHexString("Get SMP_TO_ODP_DEL_CHIMEBOX_ACK... data:", data3);
					// Byte 0 is a status: only 0x01 shows success, and any other value shows the
					// failure message. The list is then parsed starting at byte 1.
					if(data3[0] == 0x01)
						Toast.makeText(activity, activity.getString(R.string.remove_ok), Toast.LENGTH_SHORT).show();
					else if(data3[0] == 0x2)
						Toast.makeText(activity, activity.getString(R.string.request_remove_fail), Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(activity, activity.getString(R.string.request_remove_fail), Toast.LENGTH_SHORT).show();
					transformDataToBeanAndUpdataList(data3, activity, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The timeout cases only close the dialog and show a toast; the displayed list is left
			// unchanged.
			case RECEIVE_CHIME_LIST_ACK_TIMEOUT:
				activity.dismissProDialog();
				Toast.makeText(activity, activity.getString(R.string.operation_time_out), Toast.LENGTH_SHORT).show();
				break;
			case RECEIVE_SET_NAME_ACK_TIMEOUT:
				activity.dismissProDialog();
				Toast.makeText(activity, activity.getString(R.string.operation_time_out), Toast.LENGTH_SHORT).show();
				break;
			case RECEIVE_DEL_CHIME_ACK_TIMEOUT:
				activity.dismissProDialog();
				Toast.makeText(activity, activity.getString(R.string.operation_time_out), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		
		/**
		 * Payload layout from index: one unsigned count byte (0 to 255), then for each entry a
		 * 6-byte MAC, one name-length byte, the UTF-8 name and one status byte. Example with index
		 * 0 and 12 bytes [1, six MAC bytes, 3, three name bytes, s]: size 1, MAC from bytes 1 to
		 * 6, nameLen 3 at byte 7, name from bytes 8 to 10, status at byte 11, and i ends at 12.
		 */
		private void transformDataToBeanAndUpdataList(byte[] data, ChimeBoxList activity, int index){
			// At least the count byte must exist at index; otherwise the current list is kept
			// untouched.
			if(data == null || data.length <= index){
				Log.d("ChimeBoxList", "chime list data null or size is 0...");
				return;
			}
			int size = data[index] & 0xFF;
			// The list is cleared before parsing, so a truncated payload leaves only the entries
			// read before the cut. The adapter is still notified afterwards.
			activity.mChimeListInfo.clear();
			int i = 1 + index;
			for (int j = 0; j < size; j++) {
				byte[] mac = new byte[6];
				// The extra 1 reserves the name-length byte that follows the MAC.
				if (i + mac.length + 1 > data.length) {
					Log.d("ChimeBoxList", "chime list data truncated...");
					break;
				}
				System.arraycopy(data, i, mac, 0, mac.length);
				i += mac.length;
				DataConversion.printHexString("chime mac: ", mac);
				int nameLen = data[i] & 0xFF;
				i++;
				// The extra 1 reserves the status byte that follows the name.
				if (i + nameLen + 1 > data.length) {
					Log.d("ChimeBoxList", "chime list data truncated...");
					break;
				}

				byte[] name = new byte[nameLen];
				System.arraycopy(data, i, name, 0, name.length);
				String chimeName = DataConversion.UTF8ByteToString(name, name.length);
				i += nameLen;
				byte status = data[i];
				i++;
				ChimeInfoBean info = new ChimeInfoBean();
				info.setMac(mac);
				info.setName(chimeName);
				Log.d("tst", " chime name :" + chimeName);
				info.setStatus(status);
				activity.mChimeListInfo.add(info);
			}
			activity.mAdapter.notifyDataSetChanged();
		}
	}
}
