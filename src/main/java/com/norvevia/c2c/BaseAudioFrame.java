package com.norvevia.c2c;

/**
 * A BaseAudioFrame object stands for an Audio frame data structure.<br>
 * BaseAudioFrame implements by {@link Serializable}, it can be converted to ByteStream.
 *
 */
final public class BaseAudioFrame implements MediaFrame {
    private static final long serialVersionUID = -3575091570450722823L;
    
	private int line = -1;
    private byte[] data = null;
    private int length = -1;
    private PayloadType payloadType = PayloadType.UNKNOWN;
    private int payloadTypeCode = -1;
    private int timestamp = -1;
    private int frameId = -1;

    private BaseAudioFrame(byte[] data, int length, int timestamp, int frameId) {
        line = -1;
        this.data = data;
        this.length = length;
        this.timestamp = timestamp;
        this.frameId = frameId;
    }

    public BaseAudioFrame(byte[] data, int length, int payloadTypeCode, int timestamp, int frameId) {
        this(data, length, timestamp, frameId);
        setPayloadType(payloadTypeCode);
    }

    public BaseAudioFrame(byte[] data, int length, PayloadType payloadType, int timestamp, int frameId) {
        this(data, length, timestamp, frameId);
        setPayloadType(payloadType);
    }
    /**
     * Constructs an BaseAudioFrame with the specified values.
     * @param line   An int value, the line id.
     */
    private BaseAudioFrame(int line, byte[] data, int length, int timestamp, int frameId) {
        this(data, length, timestamp, frameId);
        this.line = line;
    }
    public BaseAudioFrame(int line, byte[] data, int length, int payloadTypeCode, int timestamp, int frameId) {
        this(data, length, timestamp, frameId);
        setLine(line);
        setPayloadType(payloadTypeCode);
    }

    public BaseAudioFrame(int line, byte[] data, int length, PayloadType payloadType, int timestamp, int frameId) {
        this(line, data, length, timestamp, frameId);
        setPayloadType(payloadType);
    }

    public void setPayloadType(int payloadTypeCode) {
        this.payloadTypeCode = payloadTypeCode;
        
        for (PayloadType type : PayloadType.values()) {
            if (type.getCode() == payloadTypeCode) {
                payloadType = type;
            }
        }
    }

    public void setPayloadType(PayloadType payloadType) {
        this.payloadType = payloadType;
        this.payloadTypeCode = payloadType.getCode();
    }
    
    public int getLine() {
        return line;
    }
    
    /**
     * To call this method to get a PayloadType object of BaseAudioFrame
     * @return PayloadType	The audio frame PayloadType
     */
    public PayloadType getPayloadType() {
        return payloadType;
    }

    /**
     * To call this method to get the raw data from the BaseAudioFrame.
     * @return byte[]    The BaseAudioFrame bytes.
     * @see BaseAudioFrame#getLength()
     */
    public byte[] getData() {
        return data;
    }

    /**
     * To call this method to get length of BaseAudioFrame.
     * @return int  The length of BaseAudioFrame.
     * @see BaseAudioFrame#getData()
     */
    public int getLength() {
        return length;
    }
    
    /**
     * To call this method to get timestamp of BaseAudioFrame.
     * @return int  The timestamp of BaseAudioFrame.
     * @see BaseAudioFrame#getData()
     */
    public int getTimestamp() {
        return timestamp;
    }

    /**
     * To call this method to get frameId of BaseAudioFrame.
     * @return int  The frameId of BaseAudioFrame.
     * @see BaseAudioFrame#getData()
     */
    public int getFrameId() {
        return frameId;
    }

    /**
     * To call this method to set the line id.
     * @param line   An int value, the line id
     * @see BaseAudioFrame#getLine()
     */
    public void setLine(int line) {
    	this.line = line;
    }

    public String toString() {
        String info;
        info  = "line=" + line;
        info += "\ndata=" + data;
        info += "\npayloadType=" + payloadType;
        info += "\ntimestamp=" + timestamp;
        info += "\nframeId=" + frameId;
        return info;
    }

    @Override
    public int getPayloadTypeCode() {
        return payloadTypeCode;
    }
}
