package com.obbefen.door.norvevia;

/** Reply of an account or device-group call. */
public class EACInfo extends WebReply {

    EACInfo(int state, String stateMessage, String data) {
        super(state, stateMessage, data);
    }
}
