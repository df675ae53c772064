package com.bribevel.doorbell.presenter;

import android.util.Log;

import com.obbefen.door.message.MessageQueueManager;
import com.obbefen.door.message.MessageType;
import com.obbefen.door.message.RequestMessageType;
import com.obbefen.door.model.ODPInfo;

/**
 * Sends the three requests of the door-password reset: the door's time (775, answered by 776),
 * the check of the reset code (777, answered by 778) and the new system password (779, answered
 * by 780). In mode 1 (started from the door's settings) they go to the door over C2C; in any other
 * mode (started from the door's own Wi-Fi) they go over the local Wi-Fi. The starter sets the mode.
 */
public class PwdResetPresenter {
    private static final String TAG = "PwdResetPresenter";
    public static final int MODE_CLIENT = 1;
    public static final int MODE_AP = 2;

    private static PwdResetPresenter mInstance;
    private int mPwdResetMode = MODE_CLIENT;

    public static synchronized PwdResetPresenter getInstance() {
        if (mInstance == null) {
            mInstance = new PwdResetPresenter();
        }
        return mInstance;
    }

    public int getPwdResetMode() {
        return mPwdResetMode;
    }

    public void setPwdResetMode(int mode) {
        mPwdResetMode = mode;
    }

    public void sendGetODPTime(ODPInfo doorInfo, String smpAccDomain) {
        send(doorInfo, (short) 775, new String[] { "SMP_ID=" + smpAccDomain });
    }

    public void sendCheckODPPinCode(ODPInfo doorInfo, String code, String smpAccDomain) {
        send(doorInfo, (short) 777, new String[] { "SMP_ID=" + smpAccDomain, "Reset_code=" + code });
    }

    public void sendResetODPPwd(ODPInfo doorInfo, String newPwd) {
        send(doorInfo, (short) 779, new String[] { "New_password=" + newPwd });
    }

    private void send(ODPInfo doorInfo, short id, String[] fields) {
        RequestMessageType msg = new RequestMessageType();
        if (mPwdResetMode == MODE_CLIENT) {
            if (doorInfo == null) {
                Log.d(TAG, "request " + id + ": no door, not sent");
                return;
            }
            MessageType.C2CAccountInfo accountInfo = new MessageType.C2CAccountInfo();
            accountInfo.peerId = doorInfo.getAccInfo().getOdpAcc();
            accountInfo.loginAccount = doorInfo.getAccInfo().getOdpLocalAcc();
            accountInfo.loginPassword = doorInfo.getAccInfo().getOdpLocalPwd();
            msg.setType(3);
            msg.setPeerAccountInfo(accountInfo);
        } else {
            msg.setType(2);
        }
        msg.updateMessage(id, fields);
        MessageQueueManager.getInstance().addMessage(msg);
    }
}
