package com.obbefen.door.norvevia;

/**
 * Reply of a usage call: its state and how many video downloads the viewer has left for the
 * camera.
 */
public class UsageInfo {
    private int mState;
    private int mDownloadRemainCount;

    UsageInfo(int state, int downloadRemainCount) {
        mState = state;
        mDownloadRemainCount = downloadRemainCount;
    }

    public int getState() {
        return mState;
    }

    public int getDownloadRemainCount() {
        return mDownloadRemainCount;
    }
}
