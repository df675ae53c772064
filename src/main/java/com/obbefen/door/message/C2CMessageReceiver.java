package com.obbefen.door.message;

import android.os.Bundle;
import android.util.Log;

import com.bribevel.doorbell.utils.PPEventProcess;
import com.norvevia.c2c.C2CHandle;
import com.obbefen.door.bean.ReceivedC2CEvent;
import com.ypy.eventbus.EventBus;

/**
 * Receives what the doors send over C2C (an answer, 41, or a message sent unasked, 39; Bundle
 * "peerId" and "msg"): posts each as a ReceivedC2CEvent on the bus and hands it to the door list's
 * PPEventProcess, which handles the ids it knows. The app creates one at its start and registers
 * it with SystemConfigManager.addProtocolMessageCallback.
 */
public class C2CMessageReceiver implements C2CHandle.ProtocolMessageCallback {
    private static final String TAG = "C2CMessageReceiver";
    private static PPEventProcess mEventProcess;

    /** The door list sets its PPEventProcess here (null when it closes). */
    public static void setEventProcess(PPEventProcess process) {
        mEventProcess = process;
    }

    @Override
    public Object receiveProtocolMessage(int lineId, int eventCode, int subCode, Bundle parameters) {
        if (eventCode != C2C_BYTE_ACK && eventCode != C2C_BYTE_MESSAGE) {
            return null;
        }
        ReceivedMessageType msg;
        try {
            msg = new ReceivedMessageType(parameters.getByteArray("msg"));
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "not a message frame from " + parameters.getString("peerId"));
            return null;
        }
        ReceivedC2CEvent event = new ReceivedC2CEvent(parameters.getString("peerId"), msg);
        EventBus.getDefault().post(event);
        PPEventProcess process = mEventProcess;
        if (process != null) {
            process.processServerPPEvent(event);
        }
        return null;
    }
}
