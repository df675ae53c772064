/*
 * Connects PPEventProcess, the C2C receiver and the logout callback to one Handler that this
 * screen owns. onCreate installs the event processor and the logout listener, and onDestroy
 * removes both. On each resume HubActivity rebuilds the rows first; this screen then registers
 * waiting doors for push and asks every door for its status. Status answers update ODPManager and
 * rebuild the rows, while alerts and messages become dialogs that name the door by its peer id.
 * Adding a door takes a free Door slot, adds it to ODPManager, saves it and probes it at once.
 */
package com.bribevel.doorbell.ui.v7;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bribevel.doorbell.R;
import com.bribevel.doorbell.utils.PPEventProcess;
import com.obbefen.door.bean.ReceivedC2CEvent;
import com.obbefen.door.data.Door;
import com.obbefen.door.message.C2CMessageReceiver;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;
import com.obbefen.door.model.SystemConfigManager;
import com.obbefen.door.model.TcSendCommand;

import java.util.ArrayList;

/**
 * The home after login: the doors of ODPManager with their status, each opening its event log
 * ("doorId" the door account), and an action that adds a door
 * (two at most, kept in Door slots 0 and 1). It hosts PPEventProcess, whose Handler messages update
 * the doors' status and show the doors' alerts, registers the doors for push, and goes back to the
 * login screen when the drawer's logout succeeds.
 */
public class DoorPhoneList extends HubActivity {
    private static final String TAG = "DoorPhoneList";
    // PPEventProcess's Handler messages.
    private static final int MOTION_LOG = 1000;
    private static final int PIR_LOG = 2000;
    private static final int DISPLAY_MSG = 2001;
    private static final int ALERT_ODP_FIRMWARE_UPDATE = 4000;
    /**
     * 5001 and 5002 are handled the same way: both carry a ReceivedC2CEvent in obj.
     */
    private static final int UPDATE_ODP_RECIVE_ACK = 5001;
    private static final int UPDATE_ODP_RECIVE_INFO = 5002;
    /**
     * mLogoutResult sends this, so the switch to the login screen happens inside handleMessage.
     */
    private static final int LOG_OUT_DONE = 6000;

    private PPEventProcess mPPEventProcess;

    /**
     * Created during construction on the main thread, so it uses the main Looper. Every case below
     * runs there, where dialogs and row rebuilds are allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_ODP_RECIVE_ACK:
                case UPDATE_ODP_RECIVE_INFO:
                    // ODPManager updates the door before refreshRows, so the rebuilt row shows the
                    // new status.
                    ODPManager.getmInstance().updateODPStatu((ReceivedC2CEvent) msg.obj);
                    refreshRows();
                    break;
                case ALERT_ODP_FIRMWARE_UPDATE:
                    showAlert(getString(R.string.app_name), getString(R.string.door_firmware_alert));
                    break;
                case MOTION_LOG: {
                    // title, motion flag, peer id
                    String[] log = (String[]) msg.obj;
                    // log[2] is the peer id used to look up the door's name; this case does not
                    // read log[1].
                    showAlert(log[0], getString(R.string.door_motion_alert, doorName(log[2])));
                }
                break;
                case PIR_LOG: {
                    String[] log = (String[]) msg.obj;
                    // Uses the same indices as MOTION_LOG: 0 for the title, 2 for the peer id.
                    showAlert(log[0], getString(R.string.door_pir_alert, doorName(log[2])));
                }
                break;
                case DISPLAY_MSG: {
                    // content, peer id
                    String[] content = (String[]) msg.obj;
                    showAlert(doorName(content[1]), content[0]);
                }
                break;
                case LOG_OUT_DONE: {
                    Intent intent = new Intent(DoorPhoneList.this, UserLoginUI.class);
                    // NEW_TASK with CLEAR_TASK removes every screen of the task, so back from the
                    // login screen cannot return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
                break;
                default:
                    break;
            }
        }
    };

    private SystemConfigManager.C2CLogoutResult mLogoutResult = new SystemConfigManager.C2CLogoutResult() {
        @Override
        public void onC2CLogoutResult(int result) {
            // Any result other than 1 is ignored and leaves the user on this screen.
            if (result == 1) {
                mHandler.sendEmptyMessage(LOG_OUT_DONE);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.door_phone_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHubTitle(getString(R.string.door_list_title));
        findViewById(R.id.add_door).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        mPPEventProcess = new PPEventProcess(this, mHandler);
        // The receiver holds one static processor. This screen's processor replaces any earlier
        // one and is cleared again in onDestroy.
        C2CMessageReceiver.setEventProcess(mPPEventProcess);
        SystemConfigManager.getInstance().addC2CLogoutResult(mLogoutResult);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a door still waiting for push registration is registered once a
        // token has been saved.
        ODPManager.getmInstance().checkODPRegisterGCM(this);
        // Each door answers with its status (2050); one that doesn't is shown offline.
        TcSendCommand.detectODPStatus();
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so the receiver stops handing events to this screen's
        // processor.
        C2CMessageReceiver.setEventProcess(null);
        SystemConfigManager.getInstance().removeC2CLogoutResult(mLogoutResult);
        super.onDestroy();
    }

    @Override
    protected void addRows() {
        // Rows follow ODPManager's order. Each label is the door's name with statusText of its
        // live status in brackets, and a tap opens that door's event log.
        ArrayList<ODPInfo> doors = ODPManager.getmInstance().getAllODPList();
        for (int i = 0; i < doors.size(); i++) {
            ODPInfo door = doors.get(i);
            addRow(door.getOdpName() + " (" + statusText(this, door.getOdpLiveStatus()) + ")",
                    new Intent(this, EventLogActivity.class).putExtra("doorId", door.getAccInfo().getOdpAcc()));
        }
    }

    /** A door's live status: 1 online, 2 offline (as the detect timeout sets it), else not known yet. */
    static String statusText(Context context, int liveStatus) {
        if (liveStatus == 1) {
            return context.getString(R.string.door_status_online);
        } else if (liveStatus == 2) {
            return context.getString(R.string.door_status_offline);
        }
        return context.getString(R.string.door_status_unknown);
    }

    private String doorName(String peerId) {
        return ODPManager.getmInstance().getOneODPName(peerId);
    }

    private void showAlert(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    private static String text(View parent, int id) {
        // trim() makes a field of only spaces read as empty, which addDoor rejects for the
        // account.
        return ((EditText) parent.findViewById(id)).getText().toString().trim();
    }

    private void showAddDialog() {
        // Inflated with a null parent because the AlertDialog supplies the container.
        final View view = getLayoutInflater().inflate(R.layout.door_add_dialog, null);
        new AlertDialog.Builder(this).setTitle(R.string.add_door).setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addDoor(text(view, R.id.door_acc_input), text(view, R.id.door_local_acc_input),
                                text(view, R.id.door_local_pwd_input), text(view, R.id.door_name_input));
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Stores the door in the first free slot; its slot is its index. */
    private void addDoor(String account, String localAccount, String localPassword, String name) {
        // Only the door account is required; the other three fields may be empty strings.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        int slot = -1;
        // Checks slot 0, then slot 1, and stops at the first saved Door with an empty id. Example:
        // slot 0 used and slot 1 empty gives 1; both used leaves -1.
        for (int i = 0; i < 2 && slot < 0; i++) {
            if (Door.read(this, i).getId().isEmpty()) {
                slot = i;
            }
        }
        if (slot < 0) {
            Toast.makeText(this, R.string.door_list_full, Toast.LENGTH_SHORT).show();
            return;
        }
        ODPInfo door = ODPManager.getmInstance().addODPToList(slot, account, localAccount, localPassword, name);
        // The saved Door takes its name from the door that ODPManager returns, not directly from
        // the dialog field.
        Door.save(this, new Door(slot, account, localAccount, localPassword, door.getOdpName()));
        // The new door answers with its status (2050), as on resume.
        TcSendCommand.sendODPDetectProtocol(account, localAccount, localPassword);
        // Registers the new door for push now instead of at the next resume.
        ODPManager.getmInstance().checkODPRegisterGCM(this);
        // The dialog does not trigger a resume, so the rows are rebuilt here to show the new door.
        refreshRows();
    }
}
