/*
 * Describes a command route over the C2C protocol: a line number and a peer id fixed at
 * construction, plus a login account and password, and reports channel 2 where RTPChannel reports
 * 1.
 */
package com.norvevia.c2c;

/**
 * A command over the C2C protocol to a peer (channel 2).
 */
public class ProtocolChannel extends C2CChannel {
    private final int line;
    private final String peerId;
    /**
     * These start as empty strings, so the getters return "" rather than null.
     */
    private String loginAccount = "";
    private String loginPassword = "";

    public ProtocolChannel(int line, String peerId) {
        this.line = line;
        this.peerId = peerId;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public int getLine() {
        return line;
    }

    @Override
    public int getChannel() {
        return 2;
    }
}
