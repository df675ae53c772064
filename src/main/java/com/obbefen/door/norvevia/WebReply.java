package com.obbefen.door.norvevia;

/**
 * A web call's reply: its state, the state's text and the whole reply as JSON text, which the
 * callers parse again for their own keys.
 */
class WebReply {
    private int mState;
    private String mStateMessage;
    private String mData;

    WebReply(int state, String stateMessage, String data) {
        mState = state;
        mStateMessage = stateMessage;
        mData = data;
    }

    public int getState() {
        return mState;
    }

    public String getStateMessage() {
        return mStateMessage;
    }

    public String getData() {
        return mData;
    }
}
