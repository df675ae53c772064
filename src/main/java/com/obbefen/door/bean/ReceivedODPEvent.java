package com.obbefen.door.bean;

import com.obbefen.door.message.ReceivedMessageType;

/**
 * An answer from a door or chime over the local Wi-Fi, posted on the bus by MessageQueueManager.
 */
public class ReceivedODPEvent {
    private final ReceivedMessageType mMsg;

    public ReceivedODPEvent(ReceivedMessageType msg) {
        mMsg = msg;
    }

    public ReceivedMessageType getMsg() {
        return mMsg;
    }
}
