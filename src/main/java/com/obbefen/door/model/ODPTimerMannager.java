package com.obbefen.door.model;

import com.obbefen.door.bean.ODPTimer;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps the doors' pending answer timers, so that an answer can cancel them.
 */
public class ODPTimerMannager {
    private static ODPTimerMannager mInstance;
    private final ArrayList<ODPTimer> mTimers = new ArrayList<ODPTimer>();

    public static synchronized ODPTimerMannager getInstance() {
        if (mInstance == null) {
            mInstance = new ODPTimerMannager();
        }
        return mInstance;
    }

    public synchronized void addODPTimer(ODPTimer timer) {
        mTimers.add(timer);
    }

    /**
     * Cancels and forgets every timer of that door.
     */
    public synchronized void removeODPTimer(String peerId) {
        Iterator<ODPTimer> it = mTimers.iterator();
        while (it.hasNext()) {
            ODPTimer timer = it.next();
            if (timer.getPeerId().equals(peerId)) {
                timer.cancel();
                it.remove();
            }
        }
    }
}
