package com.norvevia.c2c;

/**
 * A BaseVideoFrame object stands for a Video frame data structure.<br>
 * BaseVideoFrame implements by {@link Serializable}, it can be converted to ByteStream.
 */
public final class BaseVideoFrame implements MediaFrame {
    private static final long serialVersionUID = 2708017079482370416L;
    public static final int FRAME_TYPE_I = 1;
    public static final int FRAME_TYPE_P = 0;
    public static final int FRAME_TYPE_IDR = 2;

    private int line = -1;
    private byte[] data = null;
    private int length = -1;
    private PayloadType payloadType = PayloadType.UNKNOWN;
    private int payloadTypeCode = -1;
    private int frameType = -1;
    private int timestamp = -1;
    private int frameId = -1;
    private int fps = -1;

    private BaseVideoFrame(int line, byte[] data, int length, int frameType, int timestamp, int frameId, int fps) {
        this.line = line;
        this.data = data;
        this.length = length;
        this.frameType = frameType;
        this.timestamp = timestamp;
        this.frameId = frameId;
        this.fps = fps;
    }

    public BaseVideoFrame(int line, byte[] data, int length, int frameType, PayloadType payloadType, int timestamp, int frameId, int fps) {
        this(line, data, length, frameType, timestamp, frameId, fps);
        this.payloadType = payloadType;
        if (payloadType != null) {
            this.payloadTypeCode = payloadType.getCode();
        }
    }

    public BaseVideoFrame(int line, byte[] data, int length, int frameType, int payloadTypeCode, int timestamp, int frameId, int fps) {
        this(line, data, length, frameType, timestamp, frameId, fps);
        this.payloadTypeCode = payloadTypeCode;
        for (PayloadType p : PayloadType.values()) {
            if (p.getCode() == payloadTypeCode) {
                payloadType = p;
            }
        }
    }

    /**
     * To call this method to get the line id.
     * @return int line id.
     * @see BaseVideoFrame#getData()
     */
    public int getLine() {
        return line;
    }

    public PayloadType getPayloadType() {
        return payloadType;
    }

    public int getPayloadTypeCode() {
        return payloadTypeCode;
    }

    /**
     * To call this method to get the raw data from the BaseVideoFrame.
     * @return byte[]    The BaseVideoFrame bytes.
     * @see BaseVideoFrame#getLength()
     */
    public byte[] getData() {
        return data;
    }

    /**
     * To call this method to get length of BaseVideoFrame.
     * @return int  The length of BaseVideoFrame.
     * @see BaseVideoFrame#getData()
     */
    public int getLength() {
        return length;
    }

    public int getFrameType() {
        return frameType;
    }

    /**
     * To call this method to get timestamp of BaseVideoFrame.
     * @return int  The timestamp of BaseVideoFrame.
     * @see BaseVideoFrame#getData()
     */
    public int getTimestamp() {
        return timestamp;
    }

    /**
     * To call this method to get frameId of BaseVideoFrame.
     * @return int  The frameId of BaseVideoFrame.
     * @see BaseVideoFrame#getData()
     */
    public int getFrameId() {
        return frameId;
    }

    /**
     * To call this method to get Frames Per Second.
     * @return int  The frames per second of BaseVideoFrame.
     * @see BaseVideoFrame#getData()
     */
    public int getFPS() {
        return fps;
    }
}
