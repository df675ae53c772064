package com.obbefen.door.bean;

import com.obbefen.door.message.ReceivedMessageType;

/**
 * A message from a door over C2C, posted on the bus by the C2C receiver.
 */
public class ReceivedC2CEvent {
    private final String mPeerId;
    private final ReceivedMessageType mMsg;

    public ReceivedC2CEvent(String peerId, ReceivedMessageType msg) {
        mPeerId = peerId;
        mMsg = msg;
    }

    public String getPeerId() {
        return mPeerId;
    }

    public ReceivedMessageType getMsg() {
        return mMsg;
    }
}
