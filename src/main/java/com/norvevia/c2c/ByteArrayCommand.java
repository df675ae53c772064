package com.norvevia.c2c;

/**
 * A byte command: its RTP/protocol command type (0x80 message, 0x81 ack, 0x82 error, 0x83
 * timeout), data type, bytes and length.
 */
public class ByteArrayCommand extends C2CCommand {
    private final int type;
    private final int dataType;
    private final byte[] data;
    private final int size;

    public ByteArrayCommand(int type, int dataType, byte[] data, int size) {
        this.type = type;
        this.dataType = dataType;
        this.data = data;
        this.size = size;
    }

    public int getDataType() {
        return dataType;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return size;
    }

    @Override
    public int getCommandStructure() {
        return 2;
    }
}
