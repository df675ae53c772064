package com.norvevia.c2c;

/**
 * The alert that C2CHandle delivers with C2C_RECV_ALERT: the line, the provider and the account.
 */
public class NotificationPacket {
    private final int line;
    private final String provider;
    private final String account;

    public NotificationPacket(int line, String provider, String account) {
        this.line = line;
        this.provider = provider;
        this.account = account;
    }
}
