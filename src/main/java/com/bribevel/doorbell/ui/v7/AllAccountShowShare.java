/*
 * Shows the accounts that share one door device and lets the user add another account to it.
 * onCreate builds the screen and starts a background thread that waits up to about ten seconds for
 * the door's admin in the shared DBC list and then asks for the account list. Replies arrive as
 * EventBus events in onEvent, which fills mAccountListInfo and posts UI work to the list view or
 * to ProcessHandler. ProcessHandler dismisses the progress dialog, shows toasts, and toggles the
 * admin header and the add icon. Adding an account takes two exchanges: a 515 request to the door,
 * then, on a successful 516 reply, a 517 request to the new account, which is finished by a 518
 * reply. Each pending request has a delayed timeout message that the matching reply removes.
 */
package com.bribevel.doorbell.ui.v7;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.door.bean.AccountStatusBean;
import com.obbefen.door.bean.ReceivedC2CEvent;
import com.obbefen.door.data.LocalUserInfo;
import com.obbefen.door.message.MessageQueueManager;
import com.obbefen.door.message.MessageType;
import com.obbefen.door.message.PPDataParse;
import com.obbefen.door.message.ReceivedMessageType;
import com.obbefen.door.message.RequestMessageType;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;
import com.obbefen.door.model.SystemConfigManager;
import com.obbefen.door.model.TcSendCommand;
import com.bribevel.doorbell.AppUtils;
import com.bribevel.doorbell.R;
import com.bribevel.doorbell.presenter.AccountListAdapterShare;
import com.bribevel.doorbell.utils.Utils;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registered on EventBus from onCreate until onDestroy, so onEvent only receives events while the
 * screen exists.
 */
public class AllAccountShowShare extends Activity implements
		android.view.View.OnClickListener {
	private final String TAG = "AllAccountShowShare";

	/**
	 * Account shown in the admin header. It comes from the shared DBC list in onCreate, may be
	 * overwritten by the query thread, or is set from a 1029 event when still empty. Empty means
	 * no admin is known yet.
	 */
	private String admin;
	/**
	 * Message codes (what values) for the list and remove timeouts, not delays.
	 */
	private static final int TIME_OUT_GET_ACC = 1000;
	private static final int TIME_OUT_REMOVE_ACC = 1001;

	private ImageView addAccount;
	AccountListAdapterShare adapter;

	private ArrayList<AccountStatusBean> mAccountListInfo;
	private ListView mAccountList;
	private ImageView mAdminStatus;
	private LinearLayout mCloudAdminLin;
	private TextView mAdminTxt;

	private static final int MESSAGE_ADD_ACCOUNT_TIMEOUT = 0;
	private static final int MESSAGE_ADD_ACCOUNT_OTHER_OK = 5000;
	private static final int CAN_NOT_DELETE_SELF = 3000;

	private static final int GET_SMP_ACC_OK = 2000;
	private static final int GET_SMP_ACC_FAIL = 2001;
	private static final int REMOVE_SMP_OK = 2002;
	private static final int REMOVE_SMP_FAIL = 2003;
	/**
	 * Delay in milliseconds, used both for the add-account timeout and for the first list-request
	 * timeout in onCreate.
	 */
	private static final int ADD_ACCOUNT_TIMEOUT = 25000;
	private static final int USER_INPUT_ODP_PWD = 4000;

	private static final int UPDATE_ADD_IMAGE = 6000;// for update add icon
	private static final int UPDATE_ADMIN_INFO = 6001;
	
	/**
	 * One progress dialog field is reused by every request; whichever reply or timeout is handled
	 * first dismisses it.
	 */
	private ProgressDialog proDialog;

	private int odpId;
	private ODPInfo doorInfo;
	private Context mContext;

	private String doorAcc;
	private String doorLocalAcc;
	private String doorLocalPwd;

	/**
	 * These two flags are set once the 1029 admin event and a successful 1026 list event have
	 * arrived. Together with admin, they decide when GET_SMP_ACC_OK is sent.
	 */
	private boolean getAdminFromDBC;
	private boolean getSMPlistFromDBC;

	private ProcessHandler mHandler;
	private queryAccListAndWaitAdmin mQueryThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Falls back to 0 when the extra is absent; doorInfo is used right away below, so the id
		// must name a known door.
		odpId = getIntent().getIntExtra("door_id", 0);
		doorInfo = ODPManager.getmInstance().getOneODP(odpId);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View mTitleView = getLayoutInflater().inflate(R.layout.actionbar, null);
		getActionBar().setCustomView(mTitleView, params);
		getActionBar().setDisplayShowCustomEnabled(true);
		TextView title = (TextView) (getActionBar().getCustomView()
				.findViewById(android.R.id.title));
		title.setText(doorInfo.getOdpName() + " "
				+ getString(R.string.accounts_text));
		ImageView mBack = (ImageView) getActionBar().getCustomView()
				.findViewById(R.id.btn_back);
		mBack.setOnClickListener(this);

		// Created on the main thread, so its messages run on the UI thread. It must exist before
		// the adapter gets it and before EventBus registration can deliver events that use it.
		mHandler = new ProcessHandler(this);
		EventBus.getDefault().register(this);

		setContentView(R.layout.all_account_show_share);
		getWindow().setBackgroundDrawable(null);
		mCloudAdminLin = ((LinearLayout) findViewById(R.id.cloud_admin_lin));
		mAdminTxt = ((TextView) findViewById(R.id.admin_acc));
		mAdminStatus = ((ImageView) findViewById(R.id.status));

		mAccountListInfo = new ArrayList<AccountStatusBean>();
		mAccountList = (ListView) findViewById(R.id.account_list);
		adapter = new AccountListAdapterShare(this, mHandler,
				mAccountListInfo);
		mAccountList.setAdapter(adapter);

		addAccount = (ImageView) findViewById(R.id.account_add);
		addAccount.setOnClickListener(this);

		doorAcc = doorInfo.getAccInfo().getOdpAcc();
		doorLocalAcc = doorInfo.getAccInfo()
				.getOdpLocalAcc();
		doorLocalPwd = doorInfo.getAccInfo()
				.getOdpLocalPwd();
		// Looked up by the prefix of the door account; empty or null here leaves the query thread
		// to keep polling for it.
		admin = SystemConfigManager.getInstance().getmSharedDbcList()
				.get(Utils.getPreString(doorAcc));
		Log.d(TAG, "get the DBC admin is :" + admin);
		/*
		 * Wait for the admin and query the sub account list in a background
		 * thread. When the EventBus receiver gets the admin and the sub account
		 * list, it sends messages to the handler, which updates the view.
		 */
		mQueryThread = new queryAccListAndWaitAdmin();
		mQueryThread.start();

		if (proDialog == null) {
			proDialog = ProgressDialog.show(
					AllAccountShowShare.this,
					getString(R.string.nortek_operation_connecting),
					getString(R.string.nortek_operation_process));
		} else {
			proDialog.show();
		}
		proDialog.setCancelable(true);
		proDialog.setCanceledOnTouchOutside(false);
		// The dialog is cancelable, so backing out of it ends the thread's admin wait early. The
		// thread still sends the list request afterwards.
		proDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mQueryThread.cancel();
			}});
		// GET_SMP_ACC_OK and GET_SMP_ACC_FAIL remove this message; if neither arrives within 25 s,
		// a timeout toast is shown.
		mHandler.sendEmptyMessageDelayed(TIME_OUT_GET_ACC, ADD_ACCOUNT_TIMEOUT);
	}

	/**
	 * Runs when ProcessHandler gets USER_INPUT_ODP_PWD. It asks for the door's system password and
	 * then repeats the account-status request with a 15 s timeout.
	 */
	protected void popupInputODPPwd() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View textEntryView = LayoutInflater.from(AllAccountShowShare.this)
				.inflate(R.layout.dialog_one_eidit, null);
		((TextView) textEntryView.findViewById(R.id.edit_name)).setVisibility(View.GONE);
		builder.setTitle(R.string.odp_input_pwd);
		builder.setView(textEntryView);
		// add button
		builder.setPositiveButton("OK",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						EditText emailContent = (EditText) textEntryView
								.findViewById(R.id.edit);
						// Kept in a static field on Utils; the request sent on the next line does
						// not take it as an argument.
						Utils.ODP_System_Pwd = emailContent
								.getEditableText().toString();
						TcSendCommand.sendODPRequestSMPAccountStatus(doorAcc, doorLocalAcc, doorLocalPwd);
						if (proDialog == null) {
							proDialog = ProgressDialog.show(mContext,
									getString(R.string.operation_process),
									getString(R.string.obbefen_precess_content));
						} else {
							proDialog.show();
						}
						proDialog.setCancelable(true);
						proDialog.setCanceledOnTouchOutside(false);
						mHandler.sendEmptyMessageDelayed(TIME_OUT_GET_ACC, 15000);
					}
				});
		builder.setNegativeButton("Cancel",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops further events, and clearing every queued message keeps pending
		// timeouts from toasting after the screen is gone.
		EventBus.getDefault().unregister(this);
		mHandler.removeCallbacksAndMessages(null);
		if (proDialog != null) {
			proDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.account_add:
			popupAddDialog(
					getResources().getString(R.string.add_new_account),
					getResources().getString(R.string.new_account_email),
					getString(R.string.pnp_tip_11));
			break;
		}
	}

	/**
	 * Account typed in the add dialog. The 516 and 518 handlers read it later, so it must hold the
	 * account of the request in flight.
	 */
	private String otherSMPAccount = "";

	/**
	 * Collects an account and the door's system password, then sends the first add request (515)
	 * to the door and arms a 25 s MESSAGE_ADD_ACCOUNT_TIMEOUT.
	 */
	private void popupAddDialog(String title, String hintEmail,
			String hintPass) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.account_add_dlg, null);
		textEntryView.findViewById(R.id.lin_three).setVisibility(View.GONE);
		TextView nameOne = (TextView) textEntryView.findViewById(R.id.name_one);
		EditText accOne = (EditText) textEntryView.findViewById(R.id.edit_one);
		accOne.setInputType(0x00000030);
		nameOne.setText(hintEmail);
		((TextView) textEntryView.findViewById(R.id.name_two)).setText(hintPass);

		builder.setTitle(title);
		builder.setView(textEntryView);
		// add button
		builder.setPositiveButton(
				"OK",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText accUser = (EditText) textEntryView
								.findViewById(R.id.edit_one);
						EditText accPass = (EditText) textEntryView
								.findViewById(R.id.edit_two);

						// Lowercased before use, so the stored account and both requests carry the
						// lower-case form.
						String loginAccount = accUser.getText().toString()
								.toLowerCase();
						String odpLoginPassword = accPass.getText().toString();
						
						// Stored before the input is checked, so starting a second add replaces
						// the account that the replies to the first one will use.
						otherSMPAccount = loginAccount;
						// Both fields must be non-empty; otherwise only a failure toast is shown
						// and nothing is sent.
						if (!TextUtils.isEmpty(loginAccount)
								&& !TextUtils.isEmpty(odpLoginPassword)) {
							//request message type
							RequestMessageType request0203 = new RequestMessageType();

							//request message type contents
							String odpAccount = doorInfo
									.getAccInfo().getOdpAcc();
							String odpLoginAccount = doorInfo
									.getAccInfo().getOdpLocalAcc();
							String odpLocalPassword = doorInfo
									.getAccInfo().getOdpLocalPwd();
							if(odpLoginPassword.equalsIgnoreCase("doorLocalPwd")){
								Toast.makeText(mContext, R.string.password_mis_match, Toast.LENGTH_LONG).show();;
								return;
							}
							// The typed account is combined with the def_reg_domain string by
							// AppUtils.processWebLoginAccount before it goes into the request.
							String otherAccount = AppUtils.processWebLoginAccount(loginAccount,getString(R.string.def_reg_domain));
							String OtherLocalAcc = "f51fbc14597f1e133f1a5d5c9bffdb2009872e66";
							String OtherOriginPassword = "1234";
							String OtherLocalPass = "53e13cfbe60b6c108988d668549bde16a4f9180c";

							// The request is addressed to the door itself and carries the door's
							// own login and local credentials from doorInfo.
							MessageType.C2CAccountInfo doorAccountInfo = new MessageType.C2CAccountInfo();
							doorAccountInfo.peerId = odpAccount;
							doorAccountInfo.loginAccount = odpLoginAccount;
							doorAccountInfo.loginPassword = odpLocalPassword;

							request0203.setType(3);
							request0203.setPeerAccountInfo(doorAccountInfo);

							// Type 515 with key=value lines; the password typed in the dialog
							// travels as ODP_system_password.
							request0203.updateMessage((short) 515,
									new String[] {
										"Other_login_account=" + otherAccount,
										"Other_login_password=" + OtherOriginPassword,
										"Other_local_account=" + OtherLocalAcc,
										"Other_local_password="	+ OtherLocalPass,
										"ODP_system_password=" + odpLoginPassword } );
							//add into queue and start thread to processor it
							MessageQueueManager.getInstance().addMessage(request0203);
							
							// A new dialog replaces the field; the 516 failure path, the 518 reply
							// or the 25 s timeout dismisses it.
							proDialog = ProgressDialog.show(
									AllAccountShowShare.this,
									getString(R.string.obbefen_process_add_title),
									getString(R.string.obbefen_precess_content));
							proDialog.setCancelable(true);
							proDialog.setCanceledOnTouchOutside(false);
							mHandler.sendEmptyMessageDelayed(
									MESSAGE_ADD_ACCOUNT_TIMEOUT,
									ADD_ACCOUNT_TIMEOUT);
						} else {
							Toast.makeText(
									AllAccountShowShare.this,
									getString(R.string.add_account_failed)
											+ ":"
											+ getString(R.string.add_account_failed_reason_input_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		builder.setNegativeButton("Cancel",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	/**
	 * Dispatches on the event type. View work is handed to mAccountList.post or mHandler so that
	 * it runs on the UI thread, whichever thread EventBus delivers on.
	 */
	public void onEvent(ReceivedC2CEvent event) {
		ReceivedMessageType msgType = event.getMsg();

		// add other account
		if (msgType != null
				&& msgType.getEventType() == 516) {
			String payload[] = msgType.getPayloadStr();
			for (String line : payload) {
				System.out.print(line);
			}
			
			HashMap<String, String> params = PPDataParse.parsePPDataStrArray(
					payload, (short) 516);
			// Only ADD_other_result equal to "1" goes on to the second request; any other value
			// ends the add with a failure toast.
			if (params.get("ADD_other_result").equals("1")) {
				String odpLoginAccount = params.get("ODP_login_account");
				String odpLocalAccount = params.get("ODP_local_account");
				String odpLocalPassword = params.get("ODP_local_password");
				String OtherLoginAccount = params.get("Other_login_account");
				String RecordState ="";
				String AdminAccount = "";

				// A payload longer than five lines also carries Record_state and Admin_account.
				// Exactly five lines selects the six-field 517 below; any other length sends the
				// eight-field form, with both extras left empty when the payload is shorter than
				// six lines.
				if(payload.length > 5){
					RecordState = params.get("Record_state");
					AdminAccount = params.get("Admin_account");
				}
				// The current user's own account, converted with def_reg_srv, goes into the 517
				// request as the MIDSMP fields.
				String c2cAccount = LocalUserInfo.getInstance().getC2cAccount();
				String regServer = getString(R.string.def_reg_srv);
				c2cAccount =  AppUtils.processWebLoginAccount(c2cAccount,regServer);
				String userLocalAcc = LocalUserInfo.getInstance().getLocalAccount();
				String userLocalPass = LocalUserInfo.getInstance().getLocalPwd();

				// Request message 0x0205
				RequestMessageType request0205 = new RequestMessageType();

				// The second request is addressed to the newly added account as its peer, not to
				// the door.
				MessageType.C2CAccountInfo otherAccountInfo = new MessageType.C2CAccountInfo();
				otherAccountInfo.peerId = AppUtils.processWebLoginAccount(otherSMPAccount,regServer);
				Log.d(TAG, "sendd 0x0205, other peer id:" + otherAccountInfo.peerId);
				otherAccountInfo.loginAccount = "f51fbc14597f1e133f1a5d5c9bffdb2009872e66"; //locacc for other 
				otherAccountInfo.loginPassword = "53e13cfbe60b6c108988d668549bde16a4f9180c";//locpass for other

				request0205.setType(3);
				request0205.setPeerAccountInfo(otherAccountInfo);

				if(payload.length == 5){
					request0205.updateMessage(
							(short) 517, new String[] {
							"ODP_login_account=" + odpLoginAccount,
							"ODP_local_account=" + odpLocalAccount,
							"ODP_local_password=" + odpLocalPassword,
							"MIDSMP_login_account=" + c2cAccount,
							"MIDSMP_local_account=" + userLocalAcc,
							"MIDSMP_local_password=" + userLocalPass });
				}else{
					request0205.updateMessage(
							(short) 517, new String[] {
							"ODP_login_account=" + odpLoginAccount,
							"ODP_local_account=" + odpLocalAccount,
							"ODP_local_password=" + odpLocalPassword,
							"MIDSMP_login_account=" + c2cAccount,
							"MIDSMP_local_account=" + userLocalAcc,
							"MIDSMP_local_password=" + userLocalPass,
							"Record_state=" + RecordState,
							"Admin_account="  + AdminAccount});
				}

				// The add timeout stays armed until the 518 reply arrives.
				MessageQueueManager.getInstance().addMessage(request0205);

			} else {
				// Failure ends the whole add: the dialog closes, the timeout is cancelled, and the
				// toast is posted through the handler.
				if (proDialog != null) {
					proDialog.dismiss();
				}
				mHandler.removeMessages(MESSAGE_ADD_ACCOUNT_TIMEOUT);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AllAccountShowShare.this,
								getString(R.string.add_account_failed),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		} else if (msgType != null
				&& msgType.getEventType() == 518) {
			String payload[] = msgType.getPayloadStr();
			for (String line : payload) {
				System.out.print(line);
			}

			// The 518 event completes the add, so the dialog and the timeout are cleared before
			// the success toast.
			if (proDialog != null) {
				proDialog.dismiss();
			}
			mHandler.removeMessages(MESSAGE_ADD_ACCOUNT_TIMEOUT);
			// MESSAGE_ADD_ACCOUNT_OTHER_OK is queued before the row is added below, so its icon
			// refresh counts the old list. UPDATE_ADD_IMAGE is queued after the post and sees the
			// new row.
			mHandler.sendEmptyMessage(MESSAGE_ADD_ACCOUNT_OTHER_OK);

			final AccountStatusBean accountStatusBean = new AccountStatusBean();
			String regServer = getString(R.string.def_reg_srv);
			accountStatusBean.setShowEmail(otherSMPAccount);
			accountStatusBean.seteMail(AppUtils.processWebLoginAccount(otherSMPAccount, regServer));
			// The new row is added locally with status 1 rather than being fetched again from the
			// door.
			accountStatusBean.setStatus(1);
			mAccountList.post(new Runnable() {
				@Override
				public void run() {
					mAccountListInfo.add(accountStatusBean);
					adapter.notifyDataSetChanged();
				}
			});

			mHandler.sendEmptyMessage(UPDATE_ADD_IMAGE);
		}
		/*
		 * get the list's data and show them but waiting for getting the admin
		 * at first
		 */
		else if (msgType != null
				&& msgType.getEventType() == 1026) {
			String[] payload = event.getMsg().getPayloadStr();
			HashMap<String, String> smpInfo = PPDataParse.parsePPDataStrArray(
					payload, (short) 1026);

			for (String line : payload) {
				System.out.print(line);
				System.out.println();
			}

			// A result other than "1" reports failure and returns before getSMPlistFromDBC is set,
			// so a later 1029 event will not send GET_SMP_ACC_OK.
			if (!smpInfo.get("Get_SMP_result").equalsIgnoreCase("1")) {
				mHandler.sendEmptyMessage(GET_SMP_ACC_FAIL);
				Log.d(TAG, "Request all smp account failed......");
				return;
			}
			getSMPlistFromDBC = true;
			// With an admin already known, the list alone is enough. With none known, this waits
			// for the 1029 event: for example, the list comes first and the admin is empty, so
			// nothing is sent here and the 1029 branch sends it.
			if ((getAdminFromDBC && getSMPlistFromDBC) || !TextUtils.isEmpty(admin)) {
				mHandler.sendEmptyMessage(GET_SMP_ACC_OK);
			}
			// A payload of only the result line has no slots to show; the OK above has still been
			// sent.
			if (payload.length > 1) {
				processAllSmpAccount(smpInfo);
				// Queued after the posted rebuild, so the icon refresh counts the new rows.
				mHandler.sendEmptyMessage(UPDATE_ADD_IMAGE);
			} else {
				Log.d(TAG, "Request all smp account number < 0......");
			}
		}// for getting admin info
		else if (msgType != null
				&& msgType.getEventType() == 1029) {

			String[] payload = event.getMsg().getPayloadStr();
			HashMap<String, String> smpInfo = PPDataParse.parsePPDataStrArray(
					payload, (short) 1029);

			for (String line : payload) {
				System.out.println(line);
			}

			System.out.println("ODP_RECORDING_ADMIN_ACCOUNT_INFO admin:"
					+ admin);
			// With an admin already known, a list that came first has sent GET_SMP_ACC_OK.
			boolean listShown = getSMPlistFromDBC && !TextUtils.isEmpty(admin);
			// An admin from the cloud list, or one already set by the query thread, wins over the
			// door's own value.
			if (!TextUtils.isEmpty(admin)) {
				Log.i(TAG, "Has got the Admin from the cloud, ignore the DBC admin info.");
			} else if (!TextUtils.isEmpty(smpInfo.get("Admin_account"))) {
				// The cloud gave none (the user's own door): the door's admin, with its status
				// from the account list. A list that comes later shows the admin itself.
				admin = Utils.processOrignalLoginAccount(smpInfo.get("Admin_account"));
				mAccountList.post(new Runnable() {
					@Override
					public void run() {
						// 3 is the default status, which shows the alert icon when no row matches
						// the admin. Rows are compared ignoring case.
						int status = 3;
						for (AccountStatusBean account : mAccountListInfo) {
							if (admin.equalsIgnoreCase(account.getShowEmail())) {
								status = account.getStatus();
							}
						}
						updateAdminInfo(admin, status);
					}
				});
			}
			getAdminFromDBC = true;
			// listShown stops a second OK. For example, with the admin known and the list first,
			// 1026 has already sent OK and listShown is true here; with no admin and the list
			// first, listShown is false, so this sends it.
			if (getAdminFromDBC && getSMPlistFromDBC && !listShown) {
				mHandler.sendEmptyMessage(GET_SMP_ACC_OK);
			}
		}
	}
	
	/**
	 * Rebuilds the whole list on the UI thread from up to four slots, and sends UPDATE_ADMIN_INFO
	 * once for the admin, with its row status or with 3 when no row matches.
	 */
	private void processAllSmpAccount(final HashMap<String, String> value) {
		mAccountList.post(new Runnable() {
			@Override
			public void run() {
				mAccountListInfo.clear();
				boolean isAdminOnList = false;
				// Reads SMP_account1 to SMP_account4 with the matching SMP_account_stateN. Empty
				// slots are skipped, so the list holds between zero and four rows.
				for (int i = 1; i <= 4; i++) {
					String status;
					String account = value.get("SMP_account" + i);
					if (!TextUtils.isEmpty(account)){// the account is not empty
						status = value.get("SMP_account_state" + i);
						AccountStatusBean accountStatusBean = new AccountStatusBean();
						// The raw account is kept as eMail, and the converted form is shown and
						// compared with admin.
						accountStatusBean.seteMail(account);
						account = Utils.processOrignalLoginAccount(account);
						accountStatusBean.setShowEmail(account);
						// Each present account needs a numeric state in its slot, since it is
						// parsed as an int.
						accountStatusBean.setStatus(Integer.parseInt(status));
						//For setted admin
						if (!TextUtils.isEmpty(admin) && account.equalsIgnoreCase(admin)) {
							System.out.println("2===="+admin);
							Message msg = mHandler.obtainMessage();
							msg.what = UPDATE_ADMIN_INFO;
							msg.arg1 = accountStatusBean.getStatus(); //status
							msg.obj = admin; //email address
							isAdminOnList = true;
							mHandler.sendMessage(msg);
						}
						mAccountListInfo.add(accountStatusBean);
					}
				}
				/**
				 * After all managed sub accounts are shown on the list, show the
				 * admin's info even if the admin is not on the list.
				 */
				if(!TextUtils.isEmpty(admin) && !isAdminOnList){
					Message msg = mHandler.obtainMessage();
					msg.what = UPDATE_ADMIN_INFO;
					msg.arg1 = 3; //status : undefined
					msg.obj = admin; //email address
					mHandler.sendMessage(msg);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Holds the activity through a weak reference, so delayed timeout messages do not keep a
	 * finished screen alive. Messages that arrive after it is collected are dropped.
	 */
	private static class ProcessHandler extends Handler {
		private WeakReference<AllAccountShowShare> mHostActivity;

		public ProcessHandler(AllAccountShowShare activity) {
			mHostActivity = new WeakReference<AllAccountShowShare>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AllAccountShowShare activity = mHostActivity.get();
			if (activity == null) {
				return;
			} 
			switch (msg.what) {
			case MESSAGE_ADD_ACCOUNT_TIMEOUT:// 0
				activity.dismissDialogAndToast(MESSAGE_ADD_ACCOUNT_TIMEOUT);
				break;
			case GET_SMP_ACC_OK: { // 2000
				// Cancels the pending list timeout (armed with 25 s or 15 s) so that its toast
				// does not follow a reply.
				removeMessages(TIME_OUT_GET_ACC);
				activity.dismissDialogAndToast(GET_SMP_ACC_OK);
				activity.showAccData();
				break;
			}
			case GET_SMP_ACC_FAIL: { // 2001
				removeMessages(TIME_OUT_GET_ACC);
				activity.dismissDialogAndToast(GET_SMP_ACC_FAIL);
				break;
			}
			case REMOVE_SMP_OK: // 2002
				removeMessages(TIME_OUT_REMOVE_ACC);
				activity.dismissDialogAndToast(REMOVE_SMP_OK);
				break;
			case REMOVE_SMP_FAIL: // 2003
				removeMessages(TIME_OUT_REMOVE_ACC);
				activity.dismissDialogAndToast(REMOVE_SMP_FAIL);
				break;
			case UPDATE_ADD_IMAGE: // 6000
				// The add icon shows only when both the adapter and the list hold fewer than four
				// entries: three rows leave it visible, four hide it, matching the four account
				// slots.
				if ((activity.adapter == null || activity.adapter
						.getCount() < 4)
						&& (activity.mAccountListInfo == null || activity.mAccountListInfo
								.size() < 4)) {
					if (activity.addAccount != null) {
						activity.addAccount.setVisibility(View.VISIBLE);
					}
				} else {
					if (activity.addAccount != null) {
						activity.addAccount.setVisibility(View.INVISIBLE);
					}
				}
				break;
				
			case UPDATE_ADMIN_INFO: // 6001
				System.out.println(" ==== UPDATE_ADMIN_INFO");
				activity.updateAdminInfo((String) msg.obj,msg.arg1);
				break;
			// Drops the add timeout again and refreshes the add icon from the counts at the moment
			// it runs.
			case MESSAGE_ADD_ACCOUNT_OTHER_OK:// 5000
				removeMessages(MESSAGE_ADD_ACCOUNT_TIMEOUT);// 0
				Toast.makeText(activity,
						activity.getString(R.string.add_account_ok),
						Toast.LENGTH_SHORT).show();
				// refresh the add icon as well
				if ((activity.adapter == null || activity.adapter
						.getCount() < 4)
						&& (activity.mAccountListInfo == null || activity.mAccountListInfo
								.size() < 4)) {
					if (activity.addAccount != null) {
						activity.addAccount.setVisibility(View.VISIBLE);
					}
				} else {
					if (activity.addAccount != null) {
						activity.addAccount.setVisibility(View.INVISIBLE);
					}
				}
				break;
				
			case CAN_NOT_DELETE_SELF:  //3000
				Toast.makeText(activity,
						activity.getString(R.string.can_not_delete_self),
						Toast.LENGTH_SHORT).show();
				break;
				
			// Opens the door-password dialog; this handler is also handed to the adapter.
			case USER_INPUT_ODP_PWD:
				activity.popupInputODPPwd();
				break;
			case TIME_OUT_GET_ACC:
				activity.dismissDialogAndToast(TIME_OUT_GET_ACC);
				break;
			case TIME_OUT_REMOVE_ACC:
				activity.dismissDialogAndToast(TIME_OUT_REMOVE_ACC);
				break;
			default:{
				break;
			}
		}
		super.handleMessage(msg);
		}
	}

	/**
	 * Every code first dismisses the shared dialog and then shows its toast. Any exception, such
	 * as a dismiss on a window that is already gone, is printed and swallowed.
	 */
	private void dismissDialogAndToast(int msg) {
		try {
			if (proDialog != null) {
				proDialog.dismiss();
			}
			switch (msg) {
			case MESSAGE_ADD_ACCOUNT_TIMEOUT:
				Toast.makeText(mContext,
						mContext.getString(R.string.add_account_failed),
						Toast.LENGTH_SHORT).show();
				break;
			case GET_SMP_ACC_OK: { // 2000
				Toast.makeText(
						mContext,
						mContext.getString(R.string.request_ok),
						Toast.LENGTH_SHORT).show();
				break;
			}
			case GET_SMP_ACC_FAIL: { // 2001
				Toast.makeText(
						mContext,
						mContext.getString(R.string.request_fail),
						Toast.LENGTH_SHORT).show();
				break;
			}
			case REMOVE_SMP_OK: // 2002
				Toast.makeText(
						mContext,
						mContext.getString(R.string.remove_ok),
						Toast.LENGTH_SHORT).show();
				break;
			case REMOVE_SMP_FAIL: // 2003
				Toast.makeText(
						mContext,
						mContext.getString(R.string.request_remove_fail),
						Toast.LENGTH_SHORT).show();
				break;
			case TIME_OUT_REMOVE_ACC: // 1001
				Toast.makeText(mContext,mContext.getString(R.string.operation_time_out),Toast.LENGTH_SHORT).show();
				break;
				
			case TIME_OUT_GET_ACC: // 1000
				Toast.makeText(
						mContext,
						mContext.getString(R.string.request_time_out),
						Toast.LENGTH_SHORT).show();
				break;
				
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The account list and the admin header are made visible here, and only here, after
	 * GET_SMP_ACC_OK.
	 */
	private void showAccData() {
		mAccountList.setVisibility(View.VISIBLE);
		mCloudAdminLin.setVisibility(View.VISIBLE);
	}

	/**
	 * The admin parameter shadows the field. Status 1 or 2 shows the online icon, 3 shows the
	 * alert icon, and any other value hides the icon while still setting the text.
	 */
	private void updateAdminInfo(String admin, int status) {
		System.out.println("======== updateAdminInfo");
		if (mAdminTxt != null) {
			mAdminTxt.setText(admin);
		}
		if (mAdminStatus != null) {
			System.out.println("updateAdminInfo:"+admin +" status:" +status);
			if (1 == status) {
				mAdminStatus.setVisibility(View.VISIBLE);
				mAdminStatus.setImageResource(R.drawable.all_account_status_online);
			} else if (2 == status) {
				mAdminStatus.setVisibility(View.VISIBLE);
				mAdminStatus.setImageResource(R.drawable.all_account_status_online);
			} else if (3 == status) {
				mAdminStatus.setVisibility(View.VISIBLE);
				mAdminStatus.setImageResource(R.drawable.alert);
			} else {
				mAdminStatus.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Polls for the admin up to ten times, one second apart, so the list request can start about
	 * ten seconds late, still within the 25 s timeout. It stops early when an admin is found or
	 * cancel is called, and always sends the list request afterwards.
	 */
	class queryAccListAndWaitAdmin extends Thread{
		private boolean flag ;
		@Override
		public void run() {
			super.run();
			//wait for a while for getting the admin info ;
			HashMap<String, String> admins = SystemConfigManager.getInstance().getmSharedDbcList();
			String tempDoorAcc = "";
			int count = 0;
			while (!flag && (count < 10)) {
				tempDoorAcc = Utils.getPreString(doorAcc);//query the admin
				// Each pass writes the shared admin field, so an empty lookup also clears any
				// value set in onCreate until one is found.
				admin = admins.get(tempDoorAcc);
				if(TextUtils.isEmpty(admin)){
					Log.d(TAG, "wait for getting administrator ... " + count);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					count++;
				}else{
					flag = true;
				}
			}
			Log.d(TAG, "Admin is :" + admin);
			//query the sub users
			TcSendCommand.sendODPRequestSMPAccountStatus(doorAcc, doorLocalAcc,
					doorLocalPwd);
		}
		/**
		 * Only ends the wait loop; it does not interrupt a sleep in progress or stop the request
		 * that follows.
		 */
		public void cancel(){
			flag = true;
		}
	}
}
