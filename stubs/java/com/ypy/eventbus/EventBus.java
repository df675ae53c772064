package com.ypy.eventbus;

/**
 * Stand-in for the app's event bus library (com.ypy.eventbus): an adapter that hands every call
 * on to de.greenrobot's EventBus 2.4.0, which finds subscribers by their onEvent* method names.
 */
public class EventBus {
    private static EventBus mDefault;
    private final de.greenrobot.event.EventBus mBus;

    private EventBus(de.greenrobot.event.EventBus bus) {
        mBus = bus;
    }

    public static synchronized EventBus getDefault() {
        if (mDefault == null) {
            mDefault = new EventBus(de.greenrobot.event.EventBus.getDefault());
        }
        return mDefault;
    }

    public void register(Object subscriber) {
        mBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        mBus.unregister(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return mBus.isRegistered(subscriber);
    }

    public void post(Object event) {
        mBus.post(event);
    }
}
