package com.obbefen.door.norvevia;

/**
 * Reply of an event-list or event-video call: its state, the whole reply as JSON text (holding the
 * "list" of entries), and for event lists the number of pages and of events.
 */
public class StreamListInfo {
    private int mState;
    private String mData;
    private int mPageCount;
    private int mEventCount;

    public StreamListInfo() {
    }

    StreamListInfo(int state, String data, int pageCount, int eventCount) {
        mState = state;
        mData = data;
        mPageCount = pageCount;
        mEventCount = eventCount;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public String getData() {
        return mData;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public int getEventCount() {
        return mEventCount;
    }
}
