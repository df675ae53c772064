/*
 * Lets the local user grant or revoke a doorbell's sharing for each cloud account that the
 * doorbell reports. onCreate sends an account-status request for the doorbell named by the
 * "door_id" extra, then shows a progress dialog with a 15-second timeout. The reply arrives as a
 * ReceivedC2CEvent: its payload rebuilds the account rows, and then the sharing-user list is
 * downloaded and merged in as privilege flags. Tapping a row starts an invite or a cancel request,
 * chosen by that row's flag, and the matching result callback flips the flag, refreshes the list
 * and queues a result report for the doorbell. The rows list is shared by reference with the
 * adapter, and curClickPosition ties each tap to its later callback.
 */
package com.bribevel.doorbell.ui.v7;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.door.BuildConfig;
import com.obbefen.door.bean.AccountStatusBean;
import com.obbefen.door.bean.CloudAccOpResult;
import com.obbefen.door.bean.ODPAccount;
import com.obbefen.door.bean.ReceivedC2CEvent;
import com.obbefen.door.cloud.InputDataSaver;
import com.obbefen.door.cloud.SharingCamCancelByAdmin;
import com.obbefen.door.cloud.SharingCamInvite;
import com.obbefen.door.cloud.SharingUserListDownload;
import com.obbefen.door.data.LocalUserInfo;
import com.obbefen.door.norvevia.SharingInfo;
import com.obbefen.door.message.PPDataParse;
import com.obbefen.door.message.ReceivedMessageType;
import com.obbefen.door.model.AccountPrivilege;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;
import com.obbefen.door.model.ShareUserBean;
import com.obbefen.door.model.SystemConfigManager;
import com.obbefen.door.model.TcSendCommand;
import com.bribevel.doorbell.AppApplication;
import com.bribevel.doorbell.R;
import com.bribevel.doorbell.utils.Utils;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 权限管理选项界面
 * 
 *
 */
public class CloudManagementActivity extends Activity implements SharingUserListDownload.SharingUserListDownloadResult, SharingCamInvite.SharingCamInviteResult,SharingCamCancelByAdmin.SharingCamCancelResult,AdapterView.OnItemClickListener{

	private static final String TAG = CloudManagementActivity.class.getSimpleName();
	/**
	 * Message codes for ProcessHandler, also passed to dismissDialogAndToast to pick which toast
	 * to show.
	 */
	private static final int GET_SMP_ACC_OK = 1;
	private static final int GET_SMP_ACC_FAIL = 2;
	private static final int TIME_OUT_GET_ACC = 3;
	private ListView mLvAccount;
	/**
	 * The same list instance the adapter reads, so rows added or cleared here appear after
	 * notifyDataSetChanged.
	 */
	private List<AccountPrivilege> mList;
	private MyAdapter mAdapter;
	private Context mContext;
	private String odpId;
	private ODPInfo doorInfo;
	private ProgressDialog proDialog;
	private ProcessHandler mHandler;
	/**
	 * Row index of the last tap, read by the invite and cancel callbacks; it is -1 until a row is
	 * tapped, and while it stays -1 those callbacks skip flipping a flag and sending a report.
	 */
	private int curClickPosition = -1;
	private TextView txtTitle;

	/** 分享用户账号任务 */
	private CamInviteTask camInviteTask;
	/** 取消分享用户账号任务 */
	private CamCancelInviteTask camCancelInviteTask;

	/** 邀请分享用户  */
	private SharingCamInvite sharingCamInvite;
	/** 取消邀请用户  */
	private SharingCamCancelByAdmin sharingCamCancelByAdmin;
	/** 获取用户分享列表 */
	private SharingUserListDownload sharingUserListDownload;

	/**
	 * 关闭进度对话框并提示请求结果
	 * @param type	请求结果类型
	 */
	private void dismissDialogAndToast(int type){
		// Exceptions from dismissing or toasting are printed and dropped, so a failure here does
		// not propagate into the handler.
		try {
			if(proDialog!=null){
				proDialog.dismiss();
			}
			// An unknown type only dismisses the dialog and shows no toast.
			switch(type){
			case GET_SMP_ACC_OK:
				Toast.makeText(mContext, mContext.getString(R.string.request_ok),Toast.LENGTH_SHORT).show();
				break;
			case GET_SMP_ACC_FAIL:
				Toast.makeText(mContext, mContext.getString(R.string.request_fail),Toast.LENGTH_SHORT).show();
				break;
			case TIME_OUT_GET_ACC:
				Toast.makeText(mContext, mContext.getString(R.string.request_time_out),Toast.LENGTH_SHORT).show();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = CloudManagementActivity.this;
	
		//设置Title
		ActionBar.LayoutParams params=new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View view = getLayoutInflater().inflate(R.layout.actionbar, null);  
		getActionBar().setCustomView(view, params);  
		getActionBar().setDisplayShowCustomEnabled(true);
		
		ImageView button=(ImageView)getActionBar().getCustomView().findViewById(R.id.btn_back);  
		button.setOnClickListener(new View.OnClickListener() {  
		   public void onClick(View v) {
				CloudManagementActivity.this.finish();
		   }  
		 });
		
		txtTitle = (TextView)getActionBar().getCustomView().findViewById(android.R.id.title);
		txtTitle.setText(getResources().getString(R.string.function_31));
		
		mHandler = new ProcessHandler(CloudManagementActivity.this);
		// Registered before the request below is sent, so the reply event can reach onEvent.
		EventBus.getDefault().register(this);
		setContentView(R.layout.cloud_management);
		getWindow().setBackgroundDrawable(null);
		odpId = getIntent().getStringExtra("door_id");
		// Looked up once from the extra; every later request uses this doorInfo's account and
		// group ID.
		doorInfo = ODPManager.getmInstance().getOneODP(odpId);
		ODPAccount odb_account = doorInfo.getAccInfo();
		//初始化参数
		mList = new ArrayList<AccountPrivilege>();
		mLvAccount = (ListView)findViewById(R.id.all_cloud_account);
		mAdapter = new MyAdapter(mList);
		mLvAccount.setAdapter(mAdapter);
		mLvAccount.setOnItemClickListener(this);
		
		//获取云账号
		TcSendCommand.sendODPRequestSMPAccountStatus(odb_account.getOdpAcc(),odb_account.getOdpLocalAcc(),odb_account.getOdpLocalPwd());
		if(proDialog==null){
			proDialog = ProgressDialog.show(CloudManagementActivity.this, getString(R.string.nortek_operation_connecting),getString(R.string.nortek_operation_process));
		}else{
			proDialog.show();
		}
		// Back dismisses the dialog, but the timeout message stays queued and still toasts after
		// 15 seconds unless an OK or FAIL message removes it first.
		proDialog.setCancelable(true);
		proDialog.setCanceledOnTouchOutside(false);
		// 15*1000 ms is 15 s; ProcessHandler removes this message when GET_SMP_ACC_OK or
		// GET_SMP_ACC_FAIL is handled first.
		mHandler.sendEmptyMessageDelayed(TIME_OUT_GET_ACC, 15*1000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The displayed email of the row is the account sent to the sharing service.
		String account = mList.get(position).getAccountInfo().getShowEmail();
		curClickPosition = position;
		// 检测没有权限的
		if (!mList.get(position).isPrivilege()) {
			camInviteTask = new CamInviteTask(account);
			camInviteTask.execute();
		}else{
			camCancelInviteTask = new CamCancelInviteTask(account);
			camCancelInviteTask.execute();
		}
	}
	@Override
	public void onSharingUserListDownloadResult(final SharingInfo info) {
		System.out.println("onSharingUserListDownloadResult State: "+info.getState()+" "+info.getStateMessage());
		// Only state 200 counts as success; any other state is a failure, and its state message is
		// toasted.
		if (info.getState()==200) {
			System.out.println("onSharingUserListDownloadResult Success,data= "+info.getData());
			// 已获取到用户账号分享列表信息
			mHandler.sendEmptyMessage(GET_SMP_ACC_OK);
			try {
				List<ShareUserBean> shareList = parseData(info.getData());
				// Flags are only set to true here, never cleared. Example: with rows a@x and b@x,
				// local account a@x and UserList [{"Account":"b@x"}], both rows end up marked, a@x
				// as the current user and b@x from the list.
				for(AccountPrivilege data : mList){
					String s = data.getAccountInfo().getShowEmail();

					// 自动把当前用户打勾选中
					if(LocalUserInfo.getInstance().getC2cAccount().equals(s)){
						data.setPrivilege(true);
					}else {
						for (ShareUserBean data2 : shareList) {
							if(s.equals(data2.getShared_account())){
								data.setPrivilege(true);
							}
						}
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, "Error Message: "+e.getMessage());
			}
		}else{
			System.out.println("onSharingUserListDownloadResult Failed...");
			mHandler.sendEmptyMessage(GET_SMP_ACC_FAIL);
			// 获取用户分享列表信息失败后提示信息
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, info.getStateMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}

		// Runs on both the success and failure paths, posted to the list's thread so the adapter
		// learns of any changed flags there.
		mLvAccount.post(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onSharingCamInviteResult(final SharingInfo info) {
		System.out.println("onSharingCamInviteResult State: "+info.getState()+" "+info.getStateMessage());
		if (info.getState()==200) {
			System.out.println("onSharingCamInviteResult Success...");
			// Without a tapped row nothing is toggled or reported, but the dialog is still closed
			// below.
			if (curClickPosition>=0) {
				//  修改标志位
				AccountPrivilege data = mList.get(curClickPosition);
				// Flipped rather than set, so on success an unprivileged row becomes privileged;
				// this relies on onItemClick having chosen an invite for that row.
				data.setPrivilege(!data.isPrivilege());
				// Report queued for the doorbell, starting unacknowledged with a retry count of 5
				// and carrying the shared account converted with the default C2C server plus the
				// doorbell account.
				CloudAccOpResult res = new CloudAccOpResult();
				// 当前正在增加新用户
				res.setRecivedAck(false);
				//重新请求次数
				res.setRetryTimes(5);
				//通知执行结果
				res.setOpAccResult(Utils.toC2CAccount(AppApplication.getInstance().getString(R.string.defaultC2CServer),data.getAccountInfo().getShowEmail()));
				//门铃账号
				res.setOpDBCAcc(doorInfo.getAccInfo().getOdpAcc());
				Log.d("tst","=== " + data.getAccountInfo().getShowEmail());
				//操作类型：添加用户
				res.setOpType(2);
				SystemConfigManager.getInstance().startSendResultToDBC(res);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (camInviteTask != null) {
						// Called directly because the task's onPostExecute does nothing; this is
						// what dismisses its progress dialog and clears camInviteTask.
						camInviteTask.onCancelled();
					}
					mAdapter.notifyDataSetChanged();
				}
			});
		}else{
			System.out.println("onSharingCamInviteResult Failed...");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (camInviteTask != null) {
						camInviteTask.onCancelled();
					}
					Toast.makeText(mContext, getResources().getString(R.string.sharing_doorbell_failed_tips), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onSharingCamCancelResult(final SharingInfo info) {
		System.out.println("onSharingCamCancelResult State: "+info.getState()+" "+info.getStateMessage());
		if (info.getState()==200) {
			System.out.println("onSharingCamCancelResult Success...");
			if (curClickPosition>=0) {
				//  修改标志位
				AccountPrivilege allStatus = mList.get(curClickPosition);
				// Same flow as the invite callback but with op type 4 instead of 2, so a
				// privileged row becomes unprivileged.
				allStatus.setPrivilege(!allStatus.isPrivilege());
				CloudAccOpResult res = new CloudAccOpResult();
				res.setRecivedAck(false);
				//重新请求次数
				res.setRetryTimes(5);
				//通知执行结果
				res.setOpAccResult(Utils.toC2CAccount(AppApplication.getInstance().getString(R.string.defaultC2CServer),allStatus.getAccountInfo().getShowEmail()));
				//门铃账号
				res.setOpDBCAcc(doorInfo.getAccInfo().getOdpAcc());
				Log.d("tst", "=== " + allStatus.getAccountInfo().getShowEmail());
				//操作类型：移除用户
				res.setOpType(4);
				SystemConfigManager.getInstance().startSendResultToDBC(res);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (camCancelInviteTask != null) {
						// Closes the cancel task's dialog, which back cannot dismiss; without this
						// call it would stay on screen.
						camCancelInviteTask.onCancelled();
					}
					mAdapter.notifyDataSetChanged();
				}
			});
		}else{
			System.out.println("onSharingCamCancelResult Failed...");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (camCancelInviteTask != null) {
						camCancelInviteTask.onCancelled();
					}
					Toast.makeText(mContext, getResources().getString(R.string.cancel_sharing_doorbell_failed_tips), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * A missing "UserList" array or malformed JSON throws JSONException to the caller. An entry
	 * without "Account" still produces a bean, with an empty account.
	 */
	private List<ShareUserBean> parseData(String data) throws JSONException {
		// Example: {"UserList":[{"Account":"b@x"},{}]} gives two beans, with accounts "b@x" and
		// "".
		JSONObject resultObj = new JSONObject(data);
		JSONArray userListArr = resultObj.getJSONArray("UserList"); 
		List<ShareUserBean> users = new ArrayList<ShareUserBean>();
	    for(int i=0;i<userListArr.length();i++){
	    	JSONObject shareUser = userListArr.getJSONObject(i);
	    	String shareAccount="";
			try {
				shareAccount = shareUser.getString("Account");
			} catch (JSONException e) {
				// 缺少账号时使用空字符串
			}
	    	
	    	ShareUserBean shareBean = new ShareUserBean();
	    	shareBean.setShared_account(shareAccount);
	    	users.add(shareBean);
		}
	    return users;
	}
	
	public void onEvent(ReceivedC2CEvent event) {
		ReceivedMessageType rcvMsg = event.getMsg();
		if (rcvMsg == null) {
			return;
		}
		// Only event type 1026, the reply to the account-status request, is handled; other events
		// are ignored.
		if (rcvMsg.getEventType() == 1026) {
			final String [] strData = event.getMsg().getPayloadStr();
			for( String data: strData){
				System.out.print(data);
				System.out.println();
			}
			// The same payload is parsed again in processAllSmpAccount to read the per-account
			// keys.
			HashMap<String, String> map = PPDataParse.parsePPDataStrArray(strData, (short) 1026); 
			String retCode = map.get("Get_SMP_result");
	
			// Any result other than "1", compared case-insensitively, ends the wait with the
			// failure toast.
			if(retCode.equalsIgnoreCase("1")){
				int count = (strData.length - 1) /2;	
				if(count<0){
					Log.d(TAG,"Request all smp account number < 0......");
					mHandler.sendEmptyMessage(GET_SMP_ACC_FAIL);
					return;
				}
				// The account rows must be rebuilt before the sharing list is downloaded, since
				// the download result marks rows in mList. Both run on the list's thread, which
				// alone changes the adapter's rows.
				mLvAccount.post(new Runnable() {
					@Override
					public void run() {
						processAllSmpAccount(strData);
						mAdapter.notifyDataSetChanged();
						// 下载用户列表
						downloadSharingUserList();
					}
				});
			} else{
				mHandler.sendEmptyMessage(GET_SMP_ACC_FAIL);
				Log.d(TAG,"Request all smp account failed......");
			}	
		}
	}

	/**
	 * 处理Cloud账户信息
	 * @param strData
	 */
	private void processAllSmpAccount(String[] strData) {
		 // Rows are rebuilt from scratch, so flags from an earlier reply are lost until the
		 // sharing list is merged again.
		 mList.clear();
		 HashMap<String, String> map = PPDataParse.parsePPDataStrArray(strData, (short) 1026); 
		//解析账号
		 for(int index=1; index<=4; index++){
			 String smp_account = map.get("SMP_account" + index);
             if (TextUtils.isEmpty(smp_account)){
            	 continue;
             }
             String smp_account_stats = map.get("SMP_account_state" + index);
             AccountPrivilege allStatus = new AccountPrivilege();
             AccountStatusBean accStats = new AccountStatusBean();
             accStats.seteMail(smp_account);
             accStats.setShowEmail(Utils.processOrignalLoginAccount(smp_account));
             // The state string must parse as an integer; otherwise parseInt throws.
             accStats.setStatus(Integer.parseInt(smp_account_stats));
             // The local user's row becomes the admin row only when the doorbell's account state
             // is 1; that row starts privileged, and the adapter hides its icon.
             int adminState = doorInfo.getOdpSmpAccState();
             //系统主账号的权限控制
             if((adminState == 1)&&(LocalUserInfo.getInstance().getC2cAccount().equals(accStats.getShowEmail()))){
            	 accStats.setAdmin(true);
            	 allStatus.setPrivilege(true);
             }else{
            	 accStats.setAdmin(false);
             }
             allStatus.setAccountInfo(accStats);
             mList.add(allStatus);
		 }
	}

	/***
	 * 添加门铃权限的分享用户
	 * @param userAccount
	 */
	private void inviteShareUser(String userAccount) {
		// A fresh SharingCamInvite is built on every call, with this activity as listener, so the
		// result arrives in onSharingCamInviteResult.
		sharingCamInvite = new SharingCamInvite(this);
		InputDataSaver data = new InputDataSaver();
		data.setShareUserDomain(BuildConfig.USER_DOMAIN); //共享角色域
		data.setUserAccount(LocalUserInfo.getInstance().getC2cAccount()); //用户的帐号
		data.setUserDomain(BuildConfig.USER_DOMAIN); //用户域
		data.setViewerBranch(""); //用于分销的分支代码
		data.setGroupId(doorInfo.getmDGID()); //分组ID号
		data.setCamAccount(Utils.getPreString(doorInfo.getAccInfo().getOdpAcc())); //门铃帐号
		data.setShareUserAccount(userAccount); //共享角色帐号
		
		// Runs from CamInviteTask.doInBackground, so the request starts on a worker thread.
		sharingCamInvite.doExcute(data);
	}

	/***
	 * 取消分享用户的门铃权限
	 * @param userAccount 被释放权限的用户帐号
	 * @param doorInfo 门铃信息
	 */
	private void inviteCancelShareUserByAdmin(String userAccount,ODPInfo doorInfo) {
		// The result goes to onSharingCamCancelResult; unlike the invite request, no share-user
		// domain is set.
		sharingCamCancelByAdmin = new SharingCamCancelByAdmin(this);
		InputDataSaver data = new InputDataSaver();
		data.setCamAccount(Utils.getPreString(doorInfo.getAccInfo().getOdpAcc())); //门铃帐号
		data.setUserAccount(LocalUserInfo.getInstance().getC2cAccount()); //用户的帐号
		data.setUserDomain(BuildConfig.USER_DOMAIN); //用户域
		data.setViewerBranch(""); //用于分销的分支代码
		data.setGroupId(doorInfo.getmDGID()); //分组ID号
		data.setShareUserAccount(userAccount); //要取消的共享角色帐号
		
		sharingCamCancelByAdmin.doExcute(data);
	}

	/***
	 * 获取门铃的分享用户帐号列表
	 */
	private void downloadSharingUserList(){
		// The request names no share-user account; its result arrives in
		// onSharingUserListDownloadResult, which merges it into the existing rows.
		sharingUserListDownload = new SharingUserListDownload(this);
		InputDataSaver data = new InputDataSaver();
		data.setUserDomain(BuildConfig.USER_DOMAIN); //用户域
		data.setUserAccount(LocalUserInfo.getInstance().getC2cAccount());//用户的帐号
		data.setGroupId(doorInfo.getmDGID()); //分组ID号
		data.setCamAccount(Utils.getPreString(doorInfo.getAccInfo().getOdpAcc())); //门铃帐号
		
		sharingUserListDownload.doExcute(data);
	}
	
	/**
	 * Item Adapter
	 * 
	 *
	 */
	 class MyAdapter extends BaseAdapter {

		 /**
		  * Holds the activity's own list rather than a copy, so notifyDataSetChanged is the only
		  * update the adapter needs.
		  */
		 private List<AccountPrivilege> mList;

		 public MyAdapter(List<AccountPrivilege> list) {
			 this.mList = list;
		 }

		 @Override
		 public int getCount() {
			 return mList.size();
		 }

		 @Override
		 public Object getItem(int position) {
			 return mList.get(position);
		 }

		 @Override
		 public long getItemId(int position) {
			 return position;
		 }

		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {

			 ViewHolder holder;
			 // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
			 // when a new row is inflated.
			 if (convertView == null) {
				 holder = new ViewHolder();
				 convertView = LayoutInflater.from(mContext).inflate(
						 R.layout.cloud_management_item, null);
				 holder.tv_account = (TextView) convertView
						 .findViewById(R.id.tv_account);
				 holder.iv_privilege = (ImageView) convertView
						 .findViewById(R.id.iv_account_privilege);
				 convertView.setTag(holder);
			 } else {
				 holder = (ViewHolder) convertView.getTag();
			 }

			 AccountStatusBean status = mList.get(position)
					 .getAccountInfo();
			 // 设置用户名称
			 if (null != status) {
				 holder.tv_account.setText(status.getShowEmail());
			 }
			 AccountPrivilege data = (AccountPrivilege) getItem(position);
			 // 权限
			 if (data.isPrivilege()) {
				 if(status.isAdmin()){
					 holder.iv_privilege.setVisibility(View.INVISIBLE);
				 } else {
					 holder.iv_privilege.setVisibility(View.VISIBLE);
					 holder.iv_privilege.setImageDrawable(getResources().getDrawable(R.drawable.cloud_icon));
				 }
			 } else {// 没有权限  
				 holder.iv_privilege.setVisibility(View.VISIBLE);
				 holder.iv_privilege.setImageDrawable(getResources().getDrawable(R.drawable.cloud_gray));
			 }
			 
			return convertView;
		 }
	 }

	 static class ViewHolder {
		 private TextView tv_account;
		 private ImageView iv_privilege;
	 }
	 
	 private static class ProcessHandler extends Handler{
	        /**
	         * The weak reference lets the activity be collected while delayed messages such as the
	         * timeout are still queued.
	         */
	        private WeakReference<CloudManagementActivity> mHostActivity;
	   	 	public ProcessHandler(CloudManagementActivity activity){
	       		mHostActivity = new WeakReference<CloudManagementActivity>(activity);
	   	    }
	       	@Override
			public void handleMessage(Message msg) {
	       		System.out.println("Handler... process");
	       		CloudManagementActivity tempActivity = mHostActivity.get();
	       		// 界面已被回收
	       		if (tempActivity == null) {
	       			return;
	       		}
	       		switch(msg.what){
	       		case GET_SMP_ACC_OK:
	       			// The result arrived in time, so the pending timeout toast is dropped.
	       			removeMessages(TIME_OUT_GET_ACC);
	       			tempActivity.dismissDialogAndToast(GET_SMP_ACC_OK);
	       			break;
	       		case GET_SMP_ACC_FAIL:
	    			removeMessages(TIME_OUT_GET_ACC);
	    			tempActivity.dismissDialogAndToast(GET_SMP_ACC_FAIL);
	       			break;
	       		// The timeout does not block later results: an OK or FAIL message arriving
	       		// afterwards shows its own toast as well.
	       		case TIME_OUT_GET_ACC:
	       			tempActivity.dismissDialogAndToast(TIME_OUT_GET_ACC);
	       			break;
	       		}
				super.handleMessage(msg);
			}
	   }
	 
	 /**
	  * Shows a cancelable progress dialog and sends the invite off the UI thread;
	  * onSharingCamInviteResult closes the dialog by calling onCancelled.
	  */
	 class CamInviteTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnCancelListener {
	    	private ProgressDialog mProgress;
	    	private String userAccount;
	    	
			public CamInviteTask(String userAccount) {
	    		this.userAccount = userAccount;
			}

			@Override
		    protected void onPreExecute() {
		        mProgress = new ProgressDialog(mContext);
		        mProgress.setTitle(null);
		        mProgress.setMessage(getString(R.string.sharing_dialog_tips));
		        mProgress.setOnCancelListener(this);
		        mProgress.setCancelable(true);
				mProgress.setCanceledOnTouchOutside(false);
		        mProgress.show();
		    }
			
			@Override
			protected Void doInBackground(Void... params) {
				inviteShareUser(userAccount);
				return null;
			}
			
			@Override
			protected void onCancelled() {
				mProgress.dismiss();
				camInviteTask = null;
			}
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancels the task when back dismisses the dialog; if the task has not finished,
				// AsyncTask later runs onCancelled on the UI thread, which clears camInviteTask.
				cancel(true);
			}
			
			@Override
			protected void onPostExecute(Void result) {
				
			}
	 }
	 
	 /**
	  * Same flow as CamInviteTask but for revoking a share; its dialog cannot be dismissed with
	  * back, so only onSharingCamCancelResult closes it.
	  */
	 class CamCancelInviteTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnCancelListener {
		 private ProgressDialog mProgress;
		 private String userAccount;

		 public CamCancelInviteTask(String userAccount) {
			 this.userAccount = userAccount;
		 }

		 @Override
		 protected void onPreExecute() {
			 mProgress = new ProgressDialog(mContext);
			 mProgress.setTitle(null);
			 mProgress.setMessage(getString(R.string.cancel_sharing_dialog_tips));
			 mProgress.setOnCancelListener(this);
			 // Because of this, neither back nor an outside touch triggers onCancel below.
			 mProgress.setCancelable(false);
			 mProgress.show();
		 }

		 @Override
		 protected Void doInBackground(Void... params) {
			 inviteCancelShareUserByAdmin(userAccount,doorInfo);
			 return null;
		 }

		 @Override
		 protected void onCancelled() {
			 mProgress.dismiss();
			 camCancelInviteTask = null;
		 }

		 @Override
		 public void onCancel(DialogInterface dialog) {
			 cancel(true);
		 }

		 @Override
		 protected void onPostExecute(Void result) {

		 }
	 }
	 
	 @Override
	protected void onResume() {
		super.onResume();
	}
	 
	 @Override
	    protected void onDestroy() {
		 EventBus.getDefault().unregister(this);
		 // Drops the pending timeout and any queued result messages, so none reach a destroyed
		 // activity.
		 mHandler.removeCallbacksAndMessages(null);
		 // Dismissed here so the dialog window does not outlive the activity.
		 if(proDialog!=null){
			 proDialog.dismiss();
		 }
	    	super.onDestroy();
	 }
}
