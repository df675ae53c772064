package com.norvevia.c2c;

/**
 * The way a command travels: 1 = RTP, 2 = protocol, 3 = protocol via a connection.
 */
public abstract class C2CChannel {

    public abstract int getChannel();
}
