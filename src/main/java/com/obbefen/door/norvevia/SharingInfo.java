package com.obbefen.door.norvevia;

/** Reply of a camera binding or sharing call. */
public class SharingInfo extends WebReply {

    SharingInfo(int state, String stateMessage, String data) {
        super(state, stateMessage, data);
    }
}
