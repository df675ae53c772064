package com.obbefen.door.norvevia;

/** Reply of a service-plan call. */
public class SpServiceInfo extends WebReply {

    SpServiceInfo(int state, String stateMessage, String data) {
        super(state, stateMessage, data);
    }
}
