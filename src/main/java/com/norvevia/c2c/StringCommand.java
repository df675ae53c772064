/*
 * Holds a string command and an optional tag, both fixed at construction, plus a command type that
 * can be set later, and reports command structure 1.
 */
package com.norvevia.c2c;

/**
 * A string command, with a tag when it travels over RTP.
 */
public class StringCommand extends C2CCommand {
    private final String tag;
    private final String command;
    private int commandType;

    public StringCommand(String tag, String command) {
        this.tag = tag;
        this.command = command;
    }

    /**
     * A command built this way has a null tag.
     */
    public StringCommand(String command) {
        this(null, command);
    }

    public void setComandType(int type) {
        commandType = type;
    }

    public String getTag() {
        return tag;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public int getCommandStructure() {
        return 1;
    }
}
