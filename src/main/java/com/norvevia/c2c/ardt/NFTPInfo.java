package com.norvevia.c2c.ardt;

/**
 * A file transfer event's information, built by the native library and handed to NFTPListener.
 */
public class NFTPInfo {
}
