/*
 * Binds AccountStatusBean rows and runs one remove request against the door named by the launching
 * Intent. removeAccount checks the own account and the cached password first. It then registers
 * this adapter on EventBus, arms a give-up Runnable and a timeout message for 15 seconds, and
 * sends the request. onEvent takes the first 1028 answer, cancels the give-up Runnable,
 * unregisters and reports to the screen. The pending account in mRemoving is shared by the click
 * path, the give-up Runnable and onEvent.
 */
package com.bribevel.doorbell.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribevel.doorbell.R;
import com.bribevel.doorbell.ui.v7.ChangeAdminResetCode;
import com.bribevel.doorbell.utils.Utils;
import com.obbefen.door.bean.AccountStatusBean;
import com.obbefen.door.bean.ODPAccount;
import com.obbefen.door.bean.ReceivedC2CEvent;
import com.obbefen.door.data.LocalUserInfo;
import com.obbefen.door.message.ReceivedMessageType;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;
import com.obbefen.door.model.TcSendCommand;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * The rows of a door's account list (AllAccountShowShare, whose "door_id" int names the door):
 * each account with its status and a remove button. Removing sends 1027 to the door, whose 1028
 * answer byte is 1 when the account is gone, and reports to the screen's Handler: 2002 removed,
 * 2003 refused, 1001 no answer in time. The own account gives 3000, and without the door's system
 * password the screen is first asked for it (4000). For the door's admin, a tap on another
 * account's row opens ChangeAdminResetCode to hand the admin role to that account.
 */
public class AccountListAdapterShare extends BaseAdapter {
    private static final String TAG = "AccountListAdapterShare";

    private static final int TIME_OUT_REMOVE_ACC = 1001;
    private static final int REMOVE_SMP_OK = 2002;
    private static final int REMOVE_SMP_FAIL = 2003;
    private static final int CAN_NOT_DELETE_SELF = 3000;
    private static final int USER_INPUT_ODP_PWD = 4000;
    /**
     * Sent together with 2002 after a successful removal.
     */
    private static final int UPDATE_ADD_IMAGE = 6000;
    /**
     * Milliseconds, used for both the give-up Runnable and the 1001 message: 15 seconds.
     */
    private static final int REMOVE_TIME_OUT = 15000;

    private final Activity mActivity;
    private final Handler mHandler;
    private final ArrayList<AccountStatusBean> mList;
    private final int mDoorId;
    /** The account whose 1027 waits for its answer. */
    private AccountStatusBean mRemoving;

    /**
     * Runs when no 1028 has come within REMOVE_TIME_OUT. It drops the pending account and stops
     * listening, so an answer that comes later is not delivered here.
     */
    private final Runnable mRemoveGiveUp = new Runnable() {
        @Override
        public void run() {
            mRemoving = null;
            EventBus.getDefault().unregister(AccountListAdapterShare.this);
        }
    };

    public AccountListAdapterShare(Activity activity, Handler handler, ArrayList<AccountStatusBean> list) {
        mActivity = activity;
        mHandler = handler;
        mList = list;
        // A missing extra gives 0.
        mDoorId = activity.getIntent().getIntExtra("door_id", 0);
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.account_list_item, parent, false);
        }
        // Both click listeners capture this account. Rows are recycled, so the listeners are set
        // again on every bind and act on the account the row shows now.
        final AccountStatusBean account = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_account)).setText(account.getShowEmail());
        ImageView status = (ImageView) convertView.findViewById(R.id.status);
        // The same icons as the admin row: 1 and 2 online, 3 alert, else none.
        if (account.getStatus() == 1 || account.getStatus() == 2) {
            status.setVisibility(View.VISIBLE);
            status.setImageResource(R.drawable.all_account_status_online);
        } else if (account.getStatus() == 3) {
            status.setVisibility(View.VISIBLE);
            status.setImageResource(R.drawable.alert);
        } else {
            status.setVisibility(View.INVISIBLE);
        }
        convertView.findViewById(R.id.account_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAccount(account);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ODPInfo door = ODPManager.getmInstance().getOneODP(mDoorId);
                // The tap does something only when the user's state on this door is 1 (the admin,
                // per the class note) and the tapped row is another account; otherwise it does
                // nothing.
                if (door != null && door.getOdpSmpAccState() == 1 && !isSelf(account)) {
                    Intent intent = new Intent(mActivity, ChangeAdminResetCode.class);
                    intent.putExtra("odp_peer_id", door.getAccInfo().getOdpAcc());
                    intent.putExtra("replace_acc", account.getShowEmail());
                    mActivity.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    private boolean isSelf(AccountStatusBean account) {
        String own = LocalUserInfo.getInstance().getC2cAccount();
        // Compares the logged-in C2C account with the shown email, ignoring case; a null own
        // account never matches.
        return own != null && own.equalsIgnoreCase(account.getShowEmail());
    }

    private void removeAccount(AccountStatusBean account) {
        // The checks come before any EventBus registration or timer, so an early return leaves
        // nothing armed.
        if (isSelf(account)) {
            mHandler.sendEmptyMessage(CAN_NOT_DELETE_SELF);
            return;
        }
        if (TextUtils.isEmpty(Utils.ODP_System_Pwd)) {
            mHandler.sendEmptyMessage(USER_INPUT_ODP_PWD);
            return;
        }
        ODPInfo door = ODPManager.getmInstance().getOneODP(mDoorId);
        // An unknown door id drops the request without telling the screen.
        if (door == null) {
            return;
        }
        mRemoving = account;
        // Guarded so that a second remove while one is pending keeps the existing registration
        // instead of registering again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Cancelling first means a repeated remove restarts the give-up window instead of leaving
        // the older one to fire early.
        mHandler.removeCallbacks(mRemoveGiveUp);
        mHandler.postDelayed(mRemoveGiveUp, REMOVE_TIME_OUT);
        // The screen learns of the timeout from this message; the Runnable above does the
        // adapter's own cleanup.
        mHandler.sendEmptyMessageDelayed(TIME_OUT_REMOVE_ACC, REMOVE_TIME_OUT);
        ODPAccount acc = door.getAccInfo();
        // The door is addressed with its stored account credentials. The account to drop is named
        // by geteMail, while the row shows getShowEmail.
        TcSendCommand.sendODPRemoveOneSMPAccount(acc.getOdpAcc(), acc.getOdpLocalAcc(), acc.getOdpLocalPwd(),
                account.geteMail(), Utils.ODP_System_Pwd);
    }

    /** The door's answer to 1027; it arrives on the C2C receiver's thread. */
    public void onEvent(ReceivedC2CEvent event) {
        ReceivedMessageType msg = event.getMsg();
        // Any other C2C event is ignored and keeps the subscription, so unrelated traffic does not
        // end the wait.
        if (msg == null || msg.getEventType() != 1028) {
            return;
        }
        // The first 1028 ends the wait whether it reports success or failure.
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacks(mRemoveGiveUp);
        // onEvent runs on the receiver's thread, so the pending account is read and cleared here,
        // and the list change is posted through the Handler.
        final AccountStatusBean removed = mRemoving;
        mRemoving = null;
        byte result = msg.getPayloadByte();
        Log.d(TAG, "remove account ack:" + result);
        // Example: answer byte 1 with a pending account removes that row; byte 1 with no pending
        // account, or any other byte, takes the failure branch.
        if (result == 1 && removed != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // ArrayList.remove(Object) drops the first element equal to the pending
                    // account.
                    mList.remove(removed);
                    notifyDataSetChanged();
                }
            });
            mHandler.sendEmptyMessage(REMOVE_SMP_OK);
            mHandler.sendEmptyMessage(UPDATE_ADD_IMAGE);
        } else {
            // A refused password is asked for again on the next remove.
            Utils.ODP_System_Pwd = "";
            mHandler.sendEmptyMessage(REMOVE_SMP_FAIL);
        }
    }
}
