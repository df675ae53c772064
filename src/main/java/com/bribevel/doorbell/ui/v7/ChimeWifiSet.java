/*
 * Lets the user choose a WiFi network for a chime box, sends that network's SSID and password
 * through the doorbell, and follows the pairing reply to a success or failure dialog. onCreate
 * builds a list from WiFi scan results, with a fixed first row for the doorbell's own network and
 * a fixed last row for manual entry. A tap sends the credentials and posts SEND_WIFI_SSID_PWD to
 * the handler, which shows a progress dialog and arms a two-minute failure timeout. Pairing
 * replies arrive as EventBus events on two channels and become handler messages that cancel the
 * timeout and show the result. After success the user goes to system WiFi settings, and onResume
 * ends the flow when mState is SMP_CHANGE_TO_HOME_WIFI.
 */
package com.bribevel.doorbell.ui.v7;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbefen.door.bean.ReceivedC2CEvent;
import com.obbefen.door.bean.ReceivedODPEvent;
import com.obbefen.door.data.LocalUserInfo;
import com.obbefen.door.message.PPDataParse;
import com.obbefen.door.model.ODPFeatureManager;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;
import com.obbefen.door.model.TcSendCommand;
import com.obbefen.door.model.TcSendEvent;
import com.obbefen.door.ui.EventBusActivity;
import com.bribevel.doorbell.AppUtils;
import com.bribevel.doorbell.R;
import com.bribevel.doorbell.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChimeWifiSet extends EventBusActivity implements View.OnClickListener{
	private final String TAG = "ChimeWifiSet";
	
	/**
	 * State of the chime WiFi setup.
	 * when ODP sends SMP_SET_ODP_SSID_PWD_ACK, we change the state to RECEIVE_SSID_ACK
	 * when CHIMEBOX_TO_SMP_PAIRING_ACK is received, we change state to RECEIVE_CHIME_ODP_CONIFG_OK
	 * when the user is sent to the system WiFi settings to change to home WiFi, we change to SMP_CHANGE_TO_HOME_WIFI.
	 */
	private enum STATE {
		INIT,
		SEND_SSID_PWD,
		RECEIVE_SSID_ACK,
		RECEIVE_CHIME_ODP_CONIFG_OK,
		SMP_CHANGE_TO_HOME_WIFI;
	}
	/**
	 * Only onResume reads this state, and only to test for SMP_CHANGE_TO_HOME_WIFI; the other
	 * values are written as the flow moves on but no shown branch reads them.
	 */
	private STATE mState;
    public STATE getmState() {
		return mState;
	}

	public void setmState(STATE mState) {
		this.mState = mState;
	}

	private WifiManager mainWifi;
    private WifiReceiver receiverWifi;
    private WifiListAdapter listViewAdapter;
    /**
     * Each row is a map with "title" and "image" keys. Index 0 is always the doorbell's network
     * and the last index is always manual entry, and the item click listener relies on that
     * layout.
     */
    private List<Map<String,Object>>dataList;
    private ListView listView;
    
    
    private String smpAccount;
    private String smpAccountPwd;
    
    private SwipeRefreshLayout mSwipeRefreshLayout;
    
    ProgressDialog proDialog;
    
    private Handler mHandler;
    private static final int SEND_WIFI_SSID_PWD = 1000;
    private static final int SEND_WIFI_SSID_PWD_ACK = 1001;
    private static final int SEND_WIFI_SSID_PWD_FAIL = 1003;
    
    private static final int SEND_WIFI_SSID_PWD_SUCCESS = 1004;
    
    private static final int POLLING_REQUEST = 3000;
    
    private static final int WIFI_SCAN_TIMEOUT = 2000;
    
    private static final int START_ODP_SEARCH = 1005;
    
    /**
     * 2 * 60 * 1000 = 120000 ms, the wait after sending credentials before SEND_WIFI_SSID_PWD_FAIL
     * fires if no pairing result cancels it.
     */
    private static final int LOCAL_TIME_OUT = 2*60*1000;
    
    /**
     * Period in ms between rounds of ack requests while POLLING_REQUEST keeps rescheduling itself.
     */
    private static final int POLLING_REQUEST_TIME = 5000;
    private static final int REGISTER_NOTIFICATION_ODP = 6000;
    
    private String chimeBoxMac;
    private Context mContext; 
    
    private ODPInfo doorInfo;
    private int odpId;
    private String chimeName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.wifi_send_ssid);
    	mContext = this;
    	ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
	    		ActionBar.LayoutParams.MATCH_PARENT, 
	    		ActionBar.LayoutParams.MATCH_PARENT, 
	    		Gravity.CENTER);
	    View customNav = getLayoutInflater().inflate(R.layout.actionbar, null); // layout which contains the back button and title.
	    getActionBar().setCustomView(customNav, layoutParams); // apply the custom view
	    getActionBar().setDisplayShowCustomEnabled(true);
    	
    	// Defaults to 0 when the extra is missing; the id selects doorInfo and is passed back to
    	// ChimeBoxList after pairing succeeds.
    	odpId = getIntent().getIntExtra("door_id", 0);
    	chimeName = getIntent().getStringExtra("chime_name");
    	chimeBoxMac = getIntent().getStringExtra("CHIME_MAC");
    	// A missing chime name becomes "" so the send command always gets a string.
    	if (chimeName == null) {
    		Log.d(TAG, "the chime name is null...");
    		chimeName = "";
    	}
        doorInfo = ODPManager.getmInstance().getOneODP(odpId);
        
        TextView inputTip = (TextView) findViewById(R.id.textView1);
        inputTip.setText(R.string.obbefen_send_ssid_chime_tip);
        
        mainWifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        receiverWifi = new WifiReceiver();
        // Registered here and unregistered in onDestroy; each scan-results broadcast rebuilds the
        // list through WifiReceiver.
        registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // WiFi must be on for startScan and getScanResults to give networks to list.
        if(!mainWifi.isWifiEnabled()) {
             mainWifi.setWifiEnabled(true);
        }
        TextView titleView = (TextView) getActionBar().getCustomView().findViewById(android.R.id.title);
        titleView.setText(new SpannableStringBuilder(getString(R.string.nortek_pnp_network)));
        
        ImageView imageView = (ImageView) getActionBar().getCustomView().findViewById(R.id.btn_back);
        imageView.setOnClickListener(this);
        
        mSwipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });
        listView = (ListView) findViewById(R.id.wifi_list);
        // The first list uses whatever scan results the manager already holds; fresh ones arrive
        // later through the receiver.
        dataList = getWifiListData((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        listViewAdapter = new WifiListAdapter(this, dataList);
        listView.setAdapter(listViewAdapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView textView = ((TextView) view.findViewById(R.id.wifi_ssid));
				String title = mContext.getString(R.string.nortek_pnp_network_title);
				// With three distinct scanned networks the adapter has five rows: position 0 sends
				// the doorbell's saved SSID and password with no dialog, positions 1 to 3 open a
				// type 2 dialog using the row's SSID, and position 4 opens a type 1 dialog where
				// the user types the SSID too.
				if (position == 0) {
					// first entry: use the same WiFi as the doorbell
					String ssid = ODPFeatureManager.getInstance().getODPFeature().getODPSSID();
					String passwd = ODPFeatureManager.getInstance().getODPFeature().getODPSSIDPwd();
					
					TcSendCommand.sendChimeSSIDAndName(doorInfo, ssid, passwd, chimeName, chimeBoxMac);
					// The handler shows the progress dialog and arms the failure timeout once the
					// command is out.
					mHandler.sendEmptyMessage(SEND_WIFI_SSID_PWD);
					setmState(STATE.SEND_SSID_PWD);
				} else if (position < listViewAdapter.getCount() - 1) {
					popUpDialog(2, title, textView.getText().toString());
				} else {
					// last entry: other WiFi AP router
					popUpDialog(1, title, textView.getText().toString());
				}
			}
		});
        
        // Clicks and broadcasts are delivered on the main thread after onCreate returns, so
        // mHandler is set before any listener above can use it.
        mHandler = new ProcessHandler(this);
        smpAccount = LocalUserInfo.getInstance().getC2cAccount();
        smpAccountPwd = LocalUserInfo.getInstance().getC2cPassword();
        
        smpAccount = AppUtils.processWebLoginAccount(smpAccount, getString(R.string.def_reg_domain));
        setmState(STATE.INIT);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Reached when the user comes back from system WiFi settings; the state is reset to INIT
    	// so a later resume does not post the event or show the dialog again.
    	if (getmState() == STATE.SMP_CHANGE_TO_HOME_WIFI) {
    		EventBus.getDefault().post((TcSendEvent.ChimeBoxPnPSucEvent) TcSendEvent.createSubEvent("ChimeBoxPnPSucEvent"));
        	// pairSuccess shows its dialog only if proDialog was created earlier by
        	// showProcessDialog.
        	pairSuccess();
        	setmState(STATE.INIT);
    	}
    }
    
    protected void showProcessDialog() {
    	// Each send replaces proDialog with a new dialog. Back cancels it, but the pending timeout
    	// stays, so a failure dialog can still appear afterwards.
    	proDialog = ProgressDialog.show(this, 
    			getString(R.string.chime_connect_homewifi_tip), getString(R.string.chime_connect_homewifi));
        
        proDialog.setCancelable(true);
        proDialog.setCanceledOnTouchOutside(false);
	}
    protected void refreshContent() {
	       // WIFI_SCAN_TIMEOUT stops the refresh spinner after 5000 ms even if no results
	       // broadcast arrives.
	       mainWifi.startScan();
    	   mHandler.sendEmptyMessageDelayed(WIFI_SCAN_TIMEOUT, 5000);
	}

	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	unregisterReceiver(receiverWifi);

    	// Drops every pending message, including the failure timeout and polling, so the handler
    	// does no more work for this activity.
    	mHandler.removeCallbacksAndMessages(null);
    	setmState(STATE.INIT);
    }
    
    /**
     * Type 2 hides the dialogname view and takes the SSID from APName; type 1 reads the SSID from
     * the etUserName field.
     */
    protected void popUpDialog(int type, String title, String APName) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final View textEntryView = LayoutInflater.from(this).inflate(R.layout.ssid_dialog, null);
		if (type == 2) {
			(textEntryView.findViewById(R.id.dialogname)).setVisibility(View.GONE);
		}
		
		builder.setTitle(title);
		builder.setView(textEntryView);
		
		// Copies into final locals so the anonymous click listener below can read them.
		final int fType = type;
		final String fAPName = APName;
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText passwordEdit = (EditText) textEntryView.findViewById(R.id.etPassWord);
				EditText usernameEdit = (EditText) textEntryView.findViewById(R.id.etUserName);
				System.out.println("WiFiSendSSID..." + usernameEdit.getEditableText().toString());
				// In both branches the password comes from etPassWord; only the source of the SSID
				// differs.
				if (fType == 2)
					TcSendCommand.sendChimeSSIDAndName(doorInfo, fAPName, passwordEdit.getText().toString(), chimeName, chimeBoxMac);
				else 
					TcSendCommand.sendChimeSSIDAndName(doorInfo, usernameEdit.getEditableText().toString(), passwordEdit.getText().toString(), chimeName, chimeBoxMac);
				mHandler.sendEmptyMessage(SEND_WIFI_SSID_PWD);
				setmState(STATE.SEND_SSID_PWD);
			}
		});
		
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		builder.create().show();
    }

    /**
     * Each broadcast builds a new adapter instead of updating the old one, so row positions always
     * match the latest list, and it stops the swipe spinner.
     */
    class WifiReceiver extends BroadcastReceiver {
    	// Called when new WiFi scan results are available
    	public void onReceive(Context c, Intent intent) {
    		
    		dataList = getWifiListData(mainWifi);
    		listViewAdapter = new WifiListAdapter(mContext, dataList);
    		if (listView != null) {
    			listView.setAdapter(listViewAdapter);
    		}
    		if (mSwipeRefreshLayout != null) {
    			mSwipeRefreshLayout.setRefreshing(false);
    		}
    	}
    }
	/**
	 * Rows are keyed by SSID plus capabilities. Two access points named "Home" with the same
	 * capabilities string give one row, while an open "Home" and a WPA "Home" give two. Scan
	 * results with an empty SSID are skipped.
	 */
	private List<Map<String, Object>> getWifiListData(WifiManager manager) {
		List<ScanResult> tempWifiList = new ArrayList<ScanResult>();
		List<ScanResult> wifiList = manager.getScanResults();
		int length = wifiList.size();
		// avoid listing the same SSID and capabilities twice
		HashMap<String, Integer> seenNetworks = new HashMap<String, Integer>();
		String key;
		
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> map = new HashMap<String, Object>();
		String ssid = ODPFeatureManager.getInstance().getODPFeature().getODPSSID();
		
		// Turns a literal backslash-n in the string resource into a real line break, so the
		// doorbell's SSID shows on its own line.
		map.put("title", (mContext.getString(R.string.same_as_doorbell_wifi) + "\n" + ssid).replace("\\n", "\n"));
		map.put("image", R.drawable.wifi_signal_three);
		data.add(map);
		List<WifiConfiguration> confs = manager.getConfiguredNetworks();
		// An exception inside the loop is caught, so the list still ends with the manual-entry
		// row.
		try {
			for (int i = 0; i < length; ++i) {
				ScanResult result = wifiList.get(i);
				if (result.SSID.isEmpty())
					continue;
				key = result.SSID + " " + result.capabilities;
				LogUtils.LOGD("WifiScan", "ssid:" + result.SSID + "level:"
						+ result.level);
				LogUtils.LOGD("WifiScan", result.toString());
				if (!seenNetworks.containsKey(key)) {
					seenNetworks.put(key, i);
					tempWifiList.add(result);
					LogUtils.LOGD("tst", result.toString());
					map = new HashMap<String, Object>();
					// wifi_signal marks a saved network that has a key; wifi_signal_three is used
					// for open or unsaved networks.
					if (getOneAPAuth(confs, result.SSID)) {
						map.put("image", R.drawable.wifi_signal);
					} else {
						map.put("image", R.drawable.wifi_signal_three);
					}
					map.put("title", result.SSID);
					data.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        map = new HashMap<String, Object>();
        map.put("image", null);
        map.put("title", "Other WiFi AP Router");
        data.add(map);
		return data;
	}
	
	/**
	 * Returns true when a saved network with this SSID (compared case-insensitively) has a PSK,
	 * a WEP key, or key management other than NONE. Returns false when no saved network matches.
	 * A saved network's SSID is quoted ("\"Home\""), a scan result's is bare.
	 */
	private boolean getOneAPAuth(List<WifiConfiguration> confs, String ssid) {
		// The loop stops at the first matching saved network with a key. A matching open network
		// leaves result false and keeps scanning, so a later duplicate entry with a key can still
		// make it true.
		boolean result = false;
		for (int i = 0; i < confs.size(); i++) {
			WifiConfiguration conf = confs.get(i);
			LogUtils.LOGD("tst", conf.toString());
			if (("\"" + ssid + "\"").equalsIgnoreCase(conf.SSID)) {
				if (conf.preSharedKey != null) {
					//wpa
					result = true;
					break;
				}
				if (conf.wepKeys[0] != null) {
					//WEP
					result = true;
					break;
				}
				if (!conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
					// key management other than NONE
					result = true;
					break;
				} else {
					//OPEN
					result = false;
				}
			}
		}
		return result;
	}
	
	public int calculateSignalStength(int level) {
		// calculateSignalLevel with 5 levels returns 0 to 4, so the result runs from 1 to 5; the
		// strongest signal gives 4 + 1 = 5.
		return WifiManager.calculateSignalLevel(level, 5) + 1;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Holds the activity weakly so delayed messages, such as the two-minute timeout, do not keep
	 * it alive. Each message runs the normal dispatch first and is then handled by its what code.
	 */
	private static class ProcessHandler extends Handler {
    	private WeakReference<ChimeWifiSet> mRefActivity;
        public ProcessHandler(ChimeWifiSet activity) {
        	mRefActivity =new WeakReference<ChimeWifiSet>(activity);
        }
        
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			ChimeWifiSet activity = mRefActivity.get();
			switch (msg.what) {
			case SEND_WIFI_SSID_PWD:
			  	activity.showProcessDialog();
				// This timeout is cancelled on success, or replaced when a pairing result of 2 or
				// 3 arrives.
				sendEmptyMessageDelayed(SEND_WIFI_SSID_PWD_FAIL, LOCAL_TIME_OUT);
				break;

			case SEND_WIFI_SSID_PWD_FAIL:
				// arg1 == 2: the pnp device list is full
				if (msg.arg1 == 2) {
					activity.dismissDialogAndShowFull();
				} else {
					activity.dismissDialog();
				}
				// Polling stops once the flow has failed.
				removeMessages(POLLING_REQUEST);
				break;
				
			case SEND_WIFI_SSID_PWD_SUCCESS:
				removeMessages(SEND_WIFI_SSID_PWD_FAIL);
				removeMessages(POLLING_REQUEST);
				activity.ssidpwdSuccess();
				break;
				
			// Asks both the chime box and the doorbell for an ack and repeats every 5000 ms until
			// a success, failure or scan-timeout message removes it.
			case POLLING_REQUEST:
				TcSendCommand.sendAckRequest(activity.chimeBoxMac);
				TcSendCommand.sendAckRequestFromODP(activity.doorInfo);
               	sendEmptyMessageDelayed(POLLING_REQUEST, POLLING_REQUEST_TIME);
				break;
			case WIFI_SCAN_TIMEOUT:
				if (activity.mSwipeRefreshLayout != null) {
					activity.mSwipeRefreshLayout.setRefreshing(false);
				}
				removeMessages(POLLING_REQUEST);
				break;
			default:
				break;
			}
		}	
    }
	
	
	/**
	 * Shows the device-list-full message; the OK button goes to UserSystemSettings and closes this
	 * screen. Nothing happens if no progress dialog was ever shown.
	 */
	private void dismissDialogAndShowFull() {
		if (proDialog != null) {
			proDialog.dismiss();
			new AlertDialog.Builder(mContext).setTitle(R.string.pwd_fail_dialog_title)
			.setMessage(R.string.pwd_fail_dialog_msg_full)
			.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mContext,
								UserSystemSettings.class);
						startActivity(intent);
						finish();
					}
				})
			.setCancelable(false)
			.show();
		}
	}
	/**
	 * The same as the full-list path except for the message text.
	 */
	private void dismissDialog() {
		if (proDialog != null) {
			proDialog.dismiss();
			new AlertDialog.Builder(mContext).setTitle(R.string.pwd_fail_dialog_title)
			.setMessage(R.string.pwd_fail_dialog_msg)
			.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mContext,
								UserSystemSettings.class);
						startActivity(intent);
						finish();
					}
				})
			.setCancelable(false)
			.show();
		}
	}
	/**
	 * The OK button opens ChimeBoxList for the same doorbell id and closes this screen.
	 */
	private void pairSuccess() {
		if (proDialog != null) {
			proDialog.dismiss();
			new AlertDialog.Builder(mContext)
			.setMessage(R.string.chime_pair_ok)
			.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mContext,
								ChimeBoxList.class);
						intent.putExtra("door_id", odpId);
						startActivity(intent);
						finish();
					}
				})
			.setCancelable(false)
			.show();
		}
	}
	/**
	 * The state is set only when OK is tapped, so onResume ends the flow only after the user has
	 * actually been sent to WiFi settings.
	 */
	private void ssidpwdSuccess() {
		if (proDialog != null) {
			proDialog.dismiss();
			new AlertDialog.Builder(mContext).setTitle(R.string.chime_pair_ok)
			.setMessage(R.string.nortek_connect_home_wifi)
			.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// send the user to the system WiFi settings to switch back to home WiFi
						setmState(STATE.SMP_CHANGE_TO_HOME_WIFI);
						Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						startActivity(intent);
					}
				})
			.setCancelable(false)
			.show();
		}
	}
	/**
	 * Handles replies that arrive through the doorbell channel. The SSID ack starts polling, and
	 * the pairing ack is parsed into key/value params whose PARING_RESULT decides which handler
	 * message to post.
	 */
	public void onEvent(ReceivedODPEvent event) {
		// 2566: SMP_SET_ODP_SSID_PSWD_ACK, 2571: CHIMEBOX_TO_SMP_PAIRING_ACK
		if (event.getMsg().getEventType() == 2566) {
			System.out.println("ChimeWifiSet... get SMP_SET_ODP_SSID_PSWD_ACK.");
			setmState(STATE.RECEIVE_SSID_ACK);
			mHandler.sendEmptyMessage(POLLING_REQUEST);
		} else if (event.getMsg().getEventType() == 2571) {
			System.out.println("ChimeWifiSet... get p2p..." + "CHIMEBOX_TO_SMP_PAIRING_ACK.");
			setmState(STATE.RECEIVE_CHIME_ODP_CONIFG_OK);
			String[] msgStr = event.getMsg().getPayloadStr();
			int len = msgStr.length;
			for (int i = 0; i < len; i++) {
				Log.d("tst", "get CHIMEBOX_TO_SMP_PAIRING_ACK:" + msgStr[i]);
			}
			
			Map<String, String> params = PPDataParse.parsePPDataStrArray(msgStr, (short) 2571);
			// 1 -> chime pair success, 2 -> pnp device list full, 3 -> show failure if still waiting
			String paringResult = params.get("PARING_RESULT");
			if (!TextUtils.isEmpty(paringResult)) {
				if ("1".equals(paringResult)) {
					mHandler.sendEmptyMessage(SEND_WIFI_SSID_PWD_SUCCESS);
				} else if ("2".equals(paringResult)) {//pnp device is full.
	    			// drop the pending timeout and show the full dialog.
	    			mHandler.removeMessages(SEND_WIFI_SSID_PWD_FAIL);
	    			// arg1 = 2 makes the handler show the full-list dialog instead of the generic
	    			// failure one.
	    			Message message = mHandler.obtainMessage();
	    			message.what = SEND_WIFI_SSID_PWD_FAIL;
	    			message.arg1 = 2;
	    			mHandler.sendMessage(message);
				} else if ("3".equals(paringResult)) {
					// Result 3 acts only while the timeout is still pending and replaces it with
					// an immediate failure. If success or failure was already handled, it does
					// nothing.
					if (mHandler.hasMessages(SEND_WIFI_SSID_PWD_FAIL)) {
						mHandler.removeMessages(SEND_WIFI_SSID_PWD_FAIL);
						mHandler.sendEmptyMessage(SEND_WIFI_SSID_PWD_FAIL);
					}
				}
			}
		}
	}

	/**
	 * Handles the pairing ack in the same way when it arrives on the C2C channel. There is no
	 * SSID-ack case here, so polling starts only from the doorbell channel event.
	 */
	public void onEvent(ReceivedC2CEvent event) {
			// 2571: CHIMEBOX_TO_SMP_PAIRING_ACK
			if (event.getMsg().getEventType() == 2571) {
				System.out.println("ChimeWifiSet... get c2c...CHIMEBOX_TO_SMP_PAIRING_ACK.");
				setmState(STATE.RECEIVE_CHIME_ODP_CONIFG_OK);
				String[] msgStr = event.getMsg().getPayloadStr();
				int len = msgStr.length;
				for (int i = 0; i < len; i++) {
					Log.d("tst", "get CHIMEBOX_TO_SMP_PAIRING_ACK:" + msgStr[i]);
				}
				Map<String, String> params = PPDataParse.parsePPDataStrArray(msgStr, (short) 2571);
				// 1 -> chime pair success, 2 -> pnp device list full, 3 -> show failure if still waiting
				String paringResult = params.get("PARING_RESULT");
				if (!TextUtils.isEmpty(paringResult)) {
					if ("1".equals(paringResult)) {
						mHandler.sendEmptyMessage(SEND_WIFI_SSID_PWD_SUCCESS);
					} else if ("2".equals(paringResult)) {//pnp device is full.
		    			// drop the pending timeout and show the full dialog.
		    			mHandler.removeMessages(SEND_WIFI_SSID_PWD_FAIL);
		    			Message message = mHandler.obtainMessage();
		    			message.what = SEND_WIFI_SSID_PWD_FAIL;
		    			message.arg1 = 2;
		    			mHandler.sendMessage(message);
					} else if ("3".equals(paringResult)) {
						if (mHandler.hasMessages(SEND_WIFI_SSID_PWD_FAIL)) {
							mHandler.removeMessages(SEND_WIFI_SSID_PWD_FAIL);
							mHandler.sendEmptyMessage(SEND_WIFI_SSID_PWD_FAIL);
						}
					}
				}
			}
	}
	
	
}
