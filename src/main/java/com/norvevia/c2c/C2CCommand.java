package com.norvevia.c2c;

/**
 * A command's structure: 1 = string, 2 = byte array.
 */
public abstract class C2CCommand {

    public abstract int getCommandStructure();
}
