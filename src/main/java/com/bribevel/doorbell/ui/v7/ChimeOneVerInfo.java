/*
 * Shows the version details of one chime and lets the user request its update or its change log.
 * onCreate looks up the ODP by the odp_id extra and the chime by the chime_id index into that
 * ODP's chime list, sends a version query carrying the chime's MAC, and starts a 15 second
 * timeout. The ChimeVerAckEvent reply fills the detail fields, stores the MAC the chime reported
 * and decides whether the update buttons are shown. Requests share one ProgressDialog and one
 * Handler: initDlg shows the dialog and posts a delayed timeout message, and each reply handler
 * calls dismissDlg to remove it.
 */
package com.bribevel.doorbell.ui.v7;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.door.bean.ChimeVerBean;
import com.obbefen.door.message.DataConversion;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;
import com.obbefen.door.model.TcSendCommand;
import com.obbefen.door.model.TcSendEvent;
import com.bribevel.doorbell.R;
import com.bribevel.doorbell.utils.Utils;
import com.ypy.eventbus.EventBus;

public class ChimeOneVerInfo extends Activity implements View.OnClickListener {
	private final static String TAG = "ChimeOneVerInfo";

	private Context mContext;

	private ProgressDialog proDialog;
	private final int GET_CHIMEVER_TIME_OUT = 1000;
	private final int GET_CHIMELOG_TIME_OUT = 1001;
	private final int GET_CHIMEUPDATE_TIME_OUT = 1002;
	private Handler mHandler;

	
	/**
	 * The ODP and chime picked in the list screen; mODP is also the target of the update and
	 * change-log requests.
	 */
	private ChimeVerBean mChime;
	private ODPInfo mODP;
	private TextView odpVersion;
	private TextView odpIPText;
	private TextView odpConSSID;
	private TextView odpSSIDStrengthText;
	private TextView odpMacText;
	
	private Button mCheckVersion;
	private Button mLogVersion;
	private LinearLayout buttonLayout;
	
	/**
	 * MAC string taken from the chime's version reply; the update command sends this value, so it
	 * stays null until that reply arrives.
	 */
	private String chimeMac;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// A null token drops every pending timeout message, so no toast fires after the activity
		// is gone.
		mHandler.removeCallbacksAndMessages(null);
		if (proDialog != null) proDialog.dismiss();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		EventBus.getDefault().register(this);
		   
		//get the odpBean and chime bean.
		String odpPeerId = getIntent().getStringExtra("odp_id");
		// The ODP is found by the peer id stored in the tapped list row.
		mODP = ODPManager.getmInstance().getOneODP(odpPeerId);
		
		// chime_id defaults to 0 when absent; it is the chime's position inside this ODP's chime
		// list, as numbered by ChimeListVer.
		int chimeId = getIntent().getIntExtra("chime_id", 0);
		mChime = mODP.getChimeVerBean().get(chimeId);
		
		System.out.println("odpPeerId:"+odpPeerId+"   chimeId:"+chimeId);
	    System.out.println(mChime.getName());
	    
	    ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		View v = getLayoutInflater().inflate(R.layout.actionbar, null);
		getActionBar().setCustomView(v, params);
		getActionBar().setDisplayShowCustomEnabled(true);
		TextView title = (TextView) getActionBar().getCustomView().findViewById(android.R.id.title);
		// The action bar title shows the chime's own name instead of a fixed string.
		title.setText(new SpannableStringBuilder(mChime.getName()));
		ImageView back = (ImageView) getActionBar().getCustomView().findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		
	    
	    
	    
		setContentView(R.layout.chime_one_ver);
		
		mCheckVersion = (Button) findViewById(R.id.button1);
		mCheckVersion.setOnClickListener(this);
		mLogVersion = (Button) findViewById(R.id.button2);
		mLogVersion.setOnClickListener(this);
		buttonLayout = (LinearLayout)findViewById(R.id.button_layout);

		odpVersion = (TextView) findViewById(R.id.odp_version);
		odpIPText = (TextView) findViewById(R.id.odp_ip);
		odpConSSID = (TextView) findViewById(R.id.odp_ssid);
		odpSSIDStrengthText = (TextView) findViewById(R.id.odp_ssid_strenth);
		odpMacText = (TextView) findViewById(R.id.odp_mac);
 
		
		mCheckVersion = (Button)findViewById(R.id.button1);
		mCheckVersion.setOnClickListener(this);
		mLogVersion = (Button)findViewById(R.id.button2);
		mLogVersion.setOnClickListener(this);
		
		
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// All three timeout codes are handled alike: the progress dialog is closed and a
				// time-out toast is shown.
				switch (msg.what) {
				case GET_CHIMEVER_TIME_OUT:
				case GET_CHIMELOG_TIME_OUT:
				case GET_CHIMEUPDATE_TIME_OUT:
					if (proDialog != null) {
						proDialog.dismiss();
					}
					Toast.makeText(mContext, getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
				
			}			
		};
		
		//查询该chime的版本信息.			
		String str = DataConversion.binaryArray2mac(mChime.getMac());
		String mac = Utils.Stringinsert(str, ':');
		System.out.println("mac : " + mac);
		TcSendCommand.sendGetChimeVersion(mODP.getAccInfo().getOdpAcc(), mODP.getAccInfo().getOdpLocalAcc(),  mODP.getAccInfo().getOdpLocalPwd(), mac);
	    //当进入此界面的时候,将发送查询命令，如果15秒种内没有结果 则弹出超时提示框.
	    initDlg(GET_CHIMEVER_TIME_OUT, 15);
		
	}

	/**
	 * Same shared-dialog timeout as in the list screen: diff 15 posts the message after 15 * 1000
	 * = 15000 ms. Cancelling the dialog removes only the timeout of the latest request type,
	 * because each call replaces the listener.
	 */
	private void initDlg(final int type, int diff) {
	    if (proDialog==null){
	    	proDialog = ProgressDialog.show(this,getString(R.string.nortek_operation_connecting),getString(R.string.nortek_operation_process));
	    }else{
			proDialog.show();
	    }	
	    
		proDialog.setCancelable(true);
		proDialog.setCanceledOnTouchOutside(false);
		proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {								
				if (mHandler != null) mHandler.removeMessages(type);
			}
		});
		//fetch timeout
		mHandler.sendEmptyMessageDelayed(type, diff*1000);
	}

    /**
     * Removes the given timeout before it can fire, then closes the dialog.
     */
    private void dismissDlg(int id){
		mHandler.removeMessages(id);
		if (proDialog != null) proDialog.dismiss();
    }
	
    
    protected void popupChangeLogDialog(String content){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater =LayoutInflater.from(this);
        final View textEntryView = inflater.inflate(R.layout.dialog_firmware_log, null);
        builder.setTitle(R.string.nortek_firmware_6);
        builder.setView(textEntryView);
        
        TextView nameTextView = (TextView) textEntryView.findViewById(R.id.name_one);
        if (nameTextView != null) nameTextView.setText(content);
        
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ok),   //ok
                new DialogInterface.OnClickListener() {
                    @Override
					public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    } 
    


    protected void popUpUpdatingDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.nortek_firmware_11));
        builder.setMessage(R.string.nortek_firmware_10);
        builder.setCancelable(true);

        builder.setPositiveButton(getString(R.string.ok),   //ok
                new DialogInterface.OnClickListener() {
                    @Override
					public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    
	/**
	 * There is no visibility flag here, so the acknowledgement dialog is shown whenever the event
	 * arrives between onCreate and onDestroy.
	 */
	public void onEventMainThread(TcSendEvent.ChimeUpdateACK msg){
    	if (msg == null) return;
    	dismissDlg(GET_CHIMEUPDATE_TIME_OUT);
    	popUpUpdatingDialog();		
	}
    
	/**
	 * Clears the log timeout and shows the returned description in the change-log dialog.
	 */
	public void onEventMainThread(TcSendEvent.ChimeVerLogEvent msg){
    	if (msg == null) return;
    	dismissDlg(GET_CHIMELOG_TIME_OUT);
    	popupChangeLogDialog(msg.getDescription());		
	}
	
	public void onEventMainThread(TcSendEvent.ChimeVerAckEvent msg){
    	if (msg == null) return;
    	
    	
    	// Any exception while filling the fields is only printed, so the button visibility and the
    	// timeout removal below still run.
    	try {
			odpVersion.setText(msg.getChimeVersion()); 		
			odpIPText.setText(msg.getChimeIP());
			odpConSSID.setText(msg.getChimeSSID());
			// Kept so popUpUpdateDialog addresses the chime by the MAC it reported in this reply;
			// only the displayed copy is changed by Utils.ConverUper.
			chimeMac = msg.getChimeMac();
			odpMacText.setText(Utils.ConverUper(chimeMac));
			odpSSIDStrengthText.setText(msg.getWifiSignal());		
							
		} catch (Exception e1) {					
			e1.printStackTrace();			
		}  
	    
	    //show or hide the update buttons by the reported update version
	    String updata_version = msg.getUpdateVersion();
		// "2" shows the update buttons, "1" hides them, and any other or empty value leaves them
		// unchanged.
		if (TextUtils.isEmpty(updata_version) == false && updata_version.equalsIgnoreCase("2")){
			buttonLayout.setVisibility(View.VISIBLE);
		}else if (TextUtils.isEmpty(updata_version) == false && updata_version.equalsIgnoreCase("1")){
			buttonLayout.setVisibility(View.GONE);
		}
		dismissDlg(GET_CHIMEVER_TIME_OUT);
    }
	
    /**
     * Confirmation dialog: the positive button sends one update command through mODP with chimeMac
     * and starts a 15 second timeout that ChimeUpdateACK ends; the negative button only closes it.
     */
    protected void popUpUpdateDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.nortek_firmware_1));
        builder.setMessage(R.string.nortek_firmware_2);
        builder.setCancelable(true);
        


        builder.setPositiveButton(getString(R.string.nortek_firmware_4),   
                new DialogInterface.OnClickListener() {
                    @Override
					public void onClick(DialogInterface dialog, int which) {              

		                      //发送命令                    
		                     TcSendCommand.sendChimeVerUpdate(mODP.getAccInfo().getOdpAcc(), 
		                    		 mODP.getAccInfo().getOdpLocalAcc(),  mODP.getAccInfo().getOdpLocalPwd(), 
		                    		 chimeMac);
	                   	
	                    	//display the timer.
	                    	 initDlg(GET_CHIMEUPDATE_TIME_OUT, 15);

                    }
                });
        builder.setNegativeButton(getString(R.string.nortek_firmware_3),  
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int whichButton) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
      }

	@Override
	public void onClick(View currentButton) {
		switch(currentButton.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.button1://update
    		// Both buttons act only when the ODP lookup in onCreate found an ODP.
    		if (mODP != null){
    			popUpUpdateDialog();
    		}else{
    			Log.d(TAG, "the odp bean is null, ignore this command.");
    		}
            break;
		case R.id.button2://view the log info.
    		if (mODP != null){
    			 ODPInfo odpInfo = mODP;
    			 if (odpInfo != null){
    				 // The change log is requested from this chime's ODP, with a 15 second
    				 // timeout.
    				 TcSendCommand.sendGetChimeVerLog(odpInfo.getAccInfo().getOdpAcc(), 
    						 odpInfo.getAccInfo().getOdpLocalAcc(),  odpInfo.getAccInfo().getOdpLocalPwd());
    	            initDlg(GET_CHIMELOG_TIME_OUT, 15);
    			 }
    		}else{
    			Log.d(TAG, "the odp bean is null, ignore this command.");
    		}
    		break;
		}
		
	}
	
    /**
     * Maps a numeric signal string to a labelled band: below 0 gives "No Signal", 0 to 54 "Bad",
     * 55 to 69 "Poor", 70 to 84 "Fair", and 85 and above "Good". For example, "72" gives "Fair
     * (72)". Null or empty input returns an empty string.
     */
    protected CharSequence getStrengthStr(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // Integer.valueOf throws NumberFormatException for text that is not a whole number, such
        // as "72dBm".
        int strength = Integer.valueOf(str);
        String label = "";
        if (strength < 0) {
            label = "No Signal";
        } else if (strength >= 0 && strength < 55) {
            label = "Bad (" + strength + ")";
        } else if (strength >= 55 && strength < 70) {
            label = "Poor (" + strength + ")";
        } else if (strength >= 70 && strength < 85) {
            label = "Fair (" + strength + ")";
        } else if (strength >= 85) {
            label = "Good (" + strength + ")";
        } else {
            label = str;
        }
        return label;
    }
}
