/*
 * Shows the firmware versions of the chimes attached to every known ODP, and lets the user start a
 * chime update or fetch the change log. onCreate sends a chime-list query to each ODP from
 * ODPManager and starts a 20 second timeout. Replies arrive as EventBus events on the main thread,
 * where the ChimeVerListEvent handler rebuilds the flat row list shown through ChimeVerAdapter.
 * Every request shares one ProgressDialog and one Handler: initDlg shows the dialog and posts a
 * delayed timeout message, and each reply handler calls dismissDlg to remove that message before
 * it fires. Tapping a chime row opens ChimeOneVerInfo with the ODP peer id and the chime's index
 * within that ODP.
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
import android.text.TextUtils;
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

import com.obbefen.door.bean.ChimeVerAdapterBean;
import com.obbefen.door.bean.ChimeVerBean;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;
import com.obbefen.door.model.TcSendCommand;
import com.obbefen.door.model.TcSendEvent;
import com.bribevel.doorbell.R;
import com.bribevel.doorbell.presenter.ChimeVerAdapter;
import com.bribevel.doorbell.utils.Utils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChimeListVer extends Activity implements View.OnClickListener {
	private final static String TAG = "ChimeListVer";

	private Context mContext;
	private ListView mChimeList;
	/**
	 * Flat backing list for the adapter: for each ODP, one header row without a MAC, followed by
	 * one row per chime of that ODP. It is changed in place, so the adapter shows the changes
	 * after notifyDataSetChanged.
	 */
	private ArrayList<ChimeVerAdapterBean> mChimeListInfo;
	private ChimeVerAdapter mAdapter;

	private Button mCheckVersion;
	private Button mLogVersion;
	private LinearLayout buttonLayout;
	
	
	/**
	 * True between onResume and onStop, and false until the first onResume. Reply handlers still
	 * close the progress dialog when it is false, but they pop a result dialog only when it is
	 * true.
	 */
	private boolean isShow;
	
	
	private ProgressDialog proDialog;
	/**
	 * Message codes for the delayed timeout messages; each request type has its own code, so a
	 * reply removes only its own pending timeout.
	 */
	private final int GET_CHIMELIST_TIME_OUT = 1000;
	private final int GET_CHIMELOG_TIME_OUT = 1001;
	private final int GET_CHIMEUPDATE_TIME_OUT = 1002;

	private Handler mHandler;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before any request is sent so the replies to the queries below reach the
		// onEventMainThread handlers; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		mContext = this;
		setContentView(R.layout.chimelist_ver);
		
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		View v = getLayoutInflater().inflate(R.layout.actionbar, null);
		getActionBar().setCustomView(v, params);
		getActionBar().setDisplayShowCustomEnabled(true);
		TextView title = (TextView) getActionBar().getCustomView().findViewById(android.R.id.title);	
		title.setText(new SpannableStringBuilder(getString(R.string.chime_2)));
		ImageView back = (ImageView) getActionBar().getCustomView().findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		
		mChimeList = (ListView) findViewById(R.id.chimelist);		
		mCheckVersion = (Button)findViewById(R.id.button1);
		mCheckVersion.setOnClickListener(this);
		mLogVersion = (Button)findViewById(R.id.button2);
		mLogVersion.setOnClickListener(this);
		buttonLayout = (LinearLayout)findViewById(R.id.button_layout);
		
		
		int num = ODPManager.getmInstance().getODPNum();
		Log.d(TAG, "ODP number:" + num);
		
		mChimeListInfo = new ArrayList<ChimeVerAdapterBean>();		
		// The adapter holds this same list object, so later clear and add calls on mChimeListInfo
		// change what it shows.
		mAdapter = new ChimeVerAdapter(mContext, mChimeListInfo);
		mChimeList.setAdapter(mAdapter);
		
		List<ODPInfo> list = ODPManager.getmInstance().getAllODPList();
		
		// One list query per ODP; each answer arrives separately as a ChimeVerListEvent, and the
		// handler rebuilds the whole list from ODPManager every time.
		for (int i = 0; i < list.size(); i++) {
			ODPInfo odpInfo = list.get(i);			
			//查询chime的列表信息.
			TcSendCommand.sendGetChimeList(odpInfo.getAccInfo().getOdpAcc(), odpInfo.getAccInfo().getOdpLocalAcc(),  odpInfo.getAccInfo().getOdpLocalPwd());
			
		}
		
		if (mChimeList != null){
			mChimeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The row id is cast back to an index into mChimeListInfo, so the id the
					// adapter reports has to equal the row position.
					ChimeVerAdapterBean chimeBean = mChimeListInfo.get((int)id);
					if (chimeBean != null){						
						if (chimeBean.getMac() == null){
							// ODP header rows carry no MAC
							return;
							
						}else{
							Intent intent = new Intent(mContext, ChimeOneVerInfo.class);	
							// chime_id is the chime's position inside its own ODP's chime list, as
							// numbered when the rows are built; ChimeOneVerInfo uses it to index
							// that list again.
							intent.putExtra("chime_id",chimeBean.getChimeIndex());
							intent.putExtra("odp_id",chimeBean.getPeerId());	
							startActivity(intent);
						}					
					}
				}
			});
		}
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// All three timeouts are handled the same way: the shared progress dialog is
				// closed and a time-out toast is shown.
				switch (msg.what) {
				case GET_CHIMELIST_TIME_OUT:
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
		
		
        //当进入此界面的时候,将发送查询命令，如果20秒种内没有结果 则弹出超时提示框.
        if (num != 0){
        	// With no ODPs no query was sent, so no dialog or timeout is started.
        	initDlg(GET_CHIMELIST_TIME_OUT, 20);
        }		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isShow = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isShow = true;
	}


	/**
	 * Shows the shared progress dialog, creating it on first use, and schedules a timeout message
	 * with code type after diff seconds; for example, diff 20 posts it after 20 * 1000 = 20000 ms.
	 * Each call replaces the cancel listener, so cancelling the dialog removes only the timeout of
	 * the most recent request.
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
     * Informational dialog shown once an update request is acknowledged; its OK button only closes
     * it.
     */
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
     * Shows the change-log text inside the dialog_firmware_log layout; if that layout has no
     * name_one view, the dialog still opens without the text.
     */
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
	
    /**
     * The pending update timeout is always removed and the dialog closed, but the result dialog
     * appears only while the screen is visible.
     */
    public void onEventMainThread(TcSendEvent.ChimeUpdateACK msg) {
    	if (msg == null) return;
    	dismissDlg(GET_CHIMEUPDATE_TIME_OUT);
    	if (isShow == false){
    		return;
    	}
		popUpUpdatingDialog();
    }	

    /**
     * Same pattern for the change-log reply: the timeout is always cleared, and the text is shown
     * only while visible.
     */
    public void onEventMainThread(TcSendEvent.ChimeVerLogEvent msg) {
    	if (msg == null) return;
    	dismissDlg(GET_CHIMELOG_TIME_OUT);
    	if (isShow == false){
    		return;
    	}
    	popupChangeLogDialog(msg.getDescription());
    }	
    
	/**
	 * Rebuilds the screen from ODPManager's current data rather than from the event, which is only
	 * logged, so each reply redraws all ODPs.
	 */
	public void onEventMainThread(TcSendEvent.ChimeVerListEvent msg) {		
		if (msg == null) return;
	
		Log.d(TAG, "onEventMainThread peedId: " + msg.getOdpPeerId());
		
	
		//check version.
		List <ODPInfo> list = ODPManager.getmInstance().getAllODPList();
		// Shows the update buttons if any chime of any ODP reports version 2. The break leaves
		// only the inner loop, and nothing here hides the buttons again.
		for (int i = 0; i < list.size(); i ++){
			ODPInfo curODP = list.get(i);
			if (curODP == null) continue;
			if (curODP.getChimeVerBean() == null) continue;
			//itreate the all chimes.
			for (ChimeVerBean chime : curODP.getChimeVerBean()){
				if (chime.getVersion() == 2){
					displayUpdataButton("2");
					break;
				}
			}
			
		}
		
		//display the list.
		mChimeListInfo.clear();
		// Row layout example: ODP A with two chimes and ODP B with one give five rows: A header, A
		// chime 0, A chime 1, B header, B chime 0. The list is cleared first so repeated replies
		// don't duplicate rows.
		for (int i = 0; i < list.size(); i ++){
			ODPInfo curODP = list.get(i);
			// The header row gets only the peer id and name, with no MAC, which is what makes the
			// click listener ignore it.
			ChimeVerAdapterBean tempODPBean = new ChimeVerAdapterBean();
			tempODPBean.setPeerId(curODP.getAccInfo().getOdpAcc());
			tempODPBean.setName(curODP.getOdpName());
			mChimeListInfo.add(tempODPBean);
			
			//add the chime list info
			if (curODP.getChimeVerBean() != null) {
				// index restarts at 0 for each ODP and follows the order of getChimeVerBean, which
				// is the value ChimeOneVerInfo later passes to get(chimeId).
				int index = 0;
				for (ChimeVerBean chime : curODP.getChimeVerBean()){
					ChimeVerAdapterBean tempChimeBean = new ChimeVerAdapterBean();
					tempChimeBean.setChimeIndex(index);
					tempChimeBean.setPeerId(curODP.getAccInfo().getOdpAcc());
					tempChimeBean.setName(chime.getName());
					tempChimeBean.setMac(chime.getMac());
					tempChimeBean.setStatus(chime.getStatus());
					tempChimeBean.setVersion(chime.getVersion());
					mChimeListInfo.add(tempChimeBean);
					index ++;
				}
			}
			// Resizes the ListView to its content and refreshes it; this runs inside the outer
			// loop, once per ODP.
			Utils.setListViewHeightBasedOnChildren(mChimeList);
			mAdapter.notifyDataSetChanged();
		}


		// The list timeout is cleared only after every row has been drawn.
		dismissDlg(GET_CHIMELIST_TIME_OUT);
	}

    /**
     * Cancels the pending timeout with the given code so its toast never fires, then closes the
     * shared dialog whichever request it was shown for.
     */
    private void dismissDlg(int id){
		mHandler.removeMessages(id);
		if (proDialog != null) proDialog.dismiss();
    }
    
    /**
     * Only "2" (show) and "1" (hide) change the button layout; an empty or any other value leaves
     * it as it is.
     */
    private void displayUpdataButton(String ver){
    	if (TextUtils.isEmpty(ver) == false && ver.equalsIgnoreCase("2")){
    		buttonLayout.setVisibility(View.VISIBLE);
    	}else if (TextUtils.isEmpty(ver) == false && ver.equalsIgnoreCase("1")){
    		buttonLayout.setVisibility(View.GONE);
    	}
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// A null token removes every pending timeout, so none fires against a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		if (proDialog != null) proDialog.dismiss();
	}

	@Override
	public void onClick(View currentButton) {
		switch(currentButton.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.button1://update
    		// The update dialog is offered only when at least one ODP is known.
    		if (ODPManager.getmInstance().getODPNum() > 0){
    			popUpUpdateDialog();
    		}else{
    			Log.d(TAG, "the odp bean is null, ignore this command.");
    		}
            break;
		case R.id.button2://view the log info.
    		// The change log is requested from the first ODP in the list only, with a 15 second
    		// timeout.
    		ODPInfo odpInfo = ODPManager.getmInstance().getAllODPList().get(0);
    		if (odpInfo != null){
    			TcSendCommand.sendGetChimeVerLog(odpInfo.getAccInfo().getOdpAcc(), odpInfo.getAccInfo().getOdpLocalAcc(),  odpInfo.getAccInfo().getOdpLocalPwd());
    			initDlg(GET_CHIMELOG_TIME_OUT, 15);
    		}else{
    			Log.d(TAG, "the odp bean is null, ignore this command.");
    		}
    		break;
		}
	}
	
    /**
     * Confirmation dialog: the positive button sends an update command to each non-null ODP and
     * starts a 15 second timeout that ChimeUpdateACK ends; the negative button only closes it.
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
                    	List<ODPInfo> list = ODPManager.getmInstance().getAllODPList();      
                    	for (int i = 0; i < list.size(); i++) {

                    		ODPInfo odpInfo = list.get(i);
                    		if (odpInfo != null){
                    			String mac = "00:00:00:00:00:00";                       		
                    			TcSendCommand.sendChimeVerUpdate(odpInfo.getAccInfo().getOdpAcc(), odpInfo.getAccInfo().getOdpLocalAcc(),  odpInfo.getAccInfo().getOdpLocalPwd(), mac);
                    		}                      		
                    	}
                    	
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
}
