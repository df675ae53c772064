package com.obbefen.door.bean;

import java.util.Timer;

/**
 * A timer that belongs to one door, so that ODPTimerMannager can cancel that door's timers.
 */
public class ODPTimer extends Timer {
    private final String mPeerId;

    public ODPTimer(String peerId) {
        super(true);
        mPeerId = peerId;
    }

    public String getPeerId() {
        return mPeerId;
    }
}
