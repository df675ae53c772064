/*
 * Walks the user through adding a chime box over Wi-Fi. onResume asks the door for its features,
 * and the 1282 reply starts a handler loop that sends a chime search every second. The first 2562
 * ack stops the loop, records the chime's MAC and encryption bit, enables Next, and may show a
 * confirmation dialog. Next opens ChimeBoxName with the door id and chime MAC, and a
 * ChimeBoxPnPSucEvent closes this screen. Events arrive through the onEvent methods of
 * EventBusActivity, while UI changes go through the handler.
 */
package com.bribevel.doorbell.ui.v7;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbefen.door.bean.ReceivedC2CEvent;
import com.obbefen.door.bean.ReceivedODPEvent;
import com.obbefen.door.message.MessageDataDefine;
import com.obbefen.door.message.PPDataParse;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;
import com.obbefen.door.model.TcSendCommand;
import com.obbefen.door.model.TcSendEvent;
import com.obbefen.door.ui.EventBusActivity;
import com.bribevel.doorbell.AppApplication;
import com.bribevel.doorbell.R;
import com.bribevel.doorbell.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ChimeBoxAdd extends EventBusActivity implements View.OnClickListener {
    /**
     * Handler codes: one for a step of the repeating search, one for a received search ack.
     */
    private static final int SEND_SEARCH_ODP = 1000;
    private static final int SMP_SEARCH_WIFI_CHIMEBOX_ACK = 2000;
    private TextView mNext;
    private Context mContext;
    private LinearLayout mChooseWiFI;
    private TextView mChooseWiFi;
    private TextView mNetworkState;
    private TextView mNetworkName;
    private ProcessHandler mHandler;
    /**
     * Filled from the sender of the 2562 ack and passed to ChimeBoxName.
     */
    private String chimeBoxMac;
    private ODPInfo doorInfo;
    /**
     * Read from the "door_id" extra, defaulting to 0, and passed on unchanged to ChimeBoxName.
     */
    private int odpId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the static MessageDataDefine.deviceType to 1; being static, the value stays set
        // after this screen closes.
        MessageDataDefine.deviceType = 1;
        this.mContext = this;
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View mActionBarView = this.getLayoutInflater().inflate(R.layout.actionbar, null);
        this.getActionBar().setCustomView(mActionBarView, params);
        this.getActionBar().setDisplayShowCustomEnabled(true);
        TextView mActionBartitle = (TextView) this.getActionBar().getCustomView().findViewById(android.R.id.title);
        mActionBartitle.setText(new SpannableStringBuilder(getString(R.string.chime_setup)));
        ImageView mBack = (ImageView) this.getActionBar().getCustomView().findViewById(R.id.btn_back);
        mBack.setOnClickListener(this);

        this.odpId = this.getIntent().getIntExtra("door_id", 0);
        this.doorInfo = ODPManager.getmInstance().getOneODP(this.odpId);

        this.setContentView(R.layout.activity_add_chime_box);
        this.getWindow().setBackgroundDrawable(null);

        this.mChooseWiFI = findViewById(R.id.choose_wifi);
        mChooseWiFI.setOnClickListener(this);
        this.mNext = findViewById(R.id.next);
        mNext.setOnClickListener(this);
        // Next starts disabled; only updateNextButton turns it on.
        mNext.setEnabled(false);
        mNext.setClickable(false);
        mChooseWiFi = findViewById(R.id.choose_wifi_manual);
        mChooseWiFi.setOnClickListener(this);
        mNetworkState = findViewById(R.id.textView3);
        mNetworkName = findViewById(R.id.textView2);

        mHandler = new ProcessHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen becomes visible it asks the door for its features (1281); polling
        // starts on their answer and stops in onPause or on the first ack.
        TcSendCommand.sendODPRequestFeature(doorInfo.getAccInfo().getOdpAcc(),
                doorInfo.getAccInfo().getOdpLocalAcc(), doorInfo.getAccInfo().getOdpLocalPwd());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the search loop while hidden; the next onResume asks for features again, and the
        // 1282 reply restarts the loop.
        mHandler.removeMessages(SEND_SEARCH_ODP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending message so no delayed search is sent after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * True only after updateNextButton has run, which lets the handler react to the first ack
     * alone.
     */
    public boolean isEnable() {
        return this.mNext != null && this.mNext.isEnabled() && mNext.isClickable();
    }

    public void updateNextButton() {
        this.mNext.setBackgroundResource(R.drawable.button_shape_style_pnp_1);
        this.mNext.setEnabled(true);
        this.mNext.setClickable(true);
        if (mNetworkState != null) {
            this.mNetworkState.setText(R.string.obbefen_odp_connected);
        }
        if (mNetworkName != null) {
            this.mNetworkName.setText(this.getConnectedWiFiName(this));
        }
    }

    /**
     * Returns the SSID of the current connection, or null when WifiManager reports no connection
     * info.
     */
    private String getConnectedWiFiName(Context mContext) {
        WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
        String ssid = null;
        if (mWifiInfo != null) {
            ssid = mWifiInfo.getSSID();
        }
        // Strip the surrounding quotes of the SSID
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.choose_wifi:
                // Both Wi-Fi rows open the system Wi-Fi settings so the phone can join the
                // network.
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                break;
            case R.id.choose_wifi_manual:
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                break;
            case R.id.next:
                this.startActivity((new Intent(this, ChimeBoxName.class))
                        .putExtra("door_id", this.odpId)
                        .putExtra("CHIME_MAC", chimeBoxMac));
                break;
        }
    }

    /**
     * Setup finishing elsewhere closes this screen too.
     */
    public void onEvent(TcSendEvent.ChimeBoxPnPSucEvent event) {
        this.finish();
    }

    /**
     * 1282: the door's features (its Wi-Fi for the chime) and, as its sender, the MAC to search
     * with.
     */
    public void onEvent(ReceivedC2CEvent event) {
        if (event.getMsg().getEventType() == 1282) {
            // The sender MAC is stored as the door's MAC, and the search loop later sends it as
            // the search target.
            doorInfo.setOdpMac(event.getMsg().getServerMac());
            if (event.getMsg().getPayloadStr() != null) {
                Utils.updateODPFeature(event.getMsg().getPayloadStr());
            }
            // Starts the search loop; each later 1282 adds one more message to the queue.
            mHandler.sendEmptyMessage(SEND_SEARCH_ODP);
        }
    }

    public void onEvent(ReceivedODPEvent odpEvent) {
        int event = odpEvent.getMsg().getEventType();
        if (event == 2562) {
            String[] parse = odpEvent.getMsg().getPayloadStr();
            String searchAck = "";
            if (parse != null && parse.length > 0) {
                // Stays "" when the payload is null or empty.
                searchAck = PPDataParse.parsePPDataStrArray(parse, (short) event).get("SEARCH_ACK");
            }
            this.chimeBoxMac = odpEvent.getMsg().getServerMac();
            byte data = odpEvent.getMsg().getHead().getReservedData()[2];
            // Only the low bit of the third reserved header byte counts: 0x05 gives 1 and 0x04
            // gives 0. The result is stored for this chime MAC in the app-wide map.
            int encryptionMode = data & 0x01;
            HashMap<String, Integer> mEncryptMap = AppApplication.getPnpEncryptMap();
            mEncryptMap.put(this.chimeBoxMac, encryptionMode);
            AppApplication.setPnpEncryptMap(mEncryptMap);

            // The ack is passed to the handler so the button and dialog changes run on the thread
            // that created it, the main thread in onCreate.
            Message msg = mHandler.obtainMessage();
            System.out.printf(" ==========++ " + searchAck);
            msg.obj = searchAck;
            msg.what = SMP_SEARCH_WIFI_CHIMEBOX_ACK;
            mHandler.sendMessage(msg);
        }
    }

    private void popupSureDlg() {
        // The warning text puts the door's name between the two pnp_attention strings.
        String alert = this.getString(R.string.pnp_attention_1) + this.doorInfo.getOdpName();
        alert = alert + this.getString(R.string.pnp_attention_2);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setTitle(R.string.warning_title);
        builder.setMessage(alert);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // OK acts as a press of Next, while Cancel closes the screen.
                ChimeBoxAdd.this.onClick(findViewById(R.id.next));
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Holds the activity only through a WeakReference, so queued delayed messages do not keep it
     * reachable.
     */
    private static class ProcessHandler extends Handler {
        private WeakReference<ChimeBoxAdd> mRefActivity;

        public ProcessHandler(ChimeBoxAdd activity) {
            this.mRefActivity = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // dispatchMessage is overridden instead of handleMessage; the super call runs first,
            // then the switch acts on every message.
            super.dispatchMessage(msg);
            ChimeBoxAdd mActivity = this.mRefActivity.get();
            switch (msg.what) {

                case SEND_SEARCH_ODP:
                    // Repeat the chime box search every second until it answers
                    this.sendEmptyMessageDelayed(SEND_SEARCH_ODP, 1000);
                    // The door MAC gets ':' inserted by Utils.Stringinsert before it is sent as
                    // the search target.
                    String mMac = Utils.Stringinsert(mActivity.doorInfo.getOdpMac(), ':');
                    TcSendCommand.sendSearchChime(mMac);
                    break;
                case SMP_SEARCH_WIFI_CHIMEBOX_ACK:
                    // The first ack ends the search loop.
                    this.removeMessages(SEND_SEARCH_ODP);
                    if (!mActivity.isEnable()) {
                        mActivity.updateNextButton();
                        String mPnPFlag = (String) msg.obj;
                        // A SEARCH_ACK of "1" (any case) also asks for confirmation; any other
                        // value, including "", only enables Next.
                        if (mPnPFlag != null && mPnPFlag.equalsIgnoreCase("1")) {
                            mActivity.popupSureDlg();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }
}
