package com.obbefen.door.message;

/**
 * Values written into the head of every message built afterwards.
 */
public class MessageDataDefine {
    /** Head byte 3: 0 for the door, 1 once the chime set-up has begun (ChimeBoxAdd sets it). */
    public static int deviceType = 0;
}
