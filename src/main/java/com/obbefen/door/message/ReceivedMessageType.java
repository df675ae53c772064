package com.obbefen.door.message;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * A message from a door or chime, read from a frame laid out as RequestMessageType describes.
 */
public class ReceivedMessageType extends MessageType {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * @throws IllegalArgumentException when the frame is shorter than its head says
     */
    public ReceivedMessageType(byte[] frame) {
        if (frame == null || frame.length < HEAD_LENGTH) {
            throw new IllegalArgumentException("frame shorter than a message head");
        }
        mHead.fromBytes(frame);
        int length = mHead.mBodyLength;
        if (length == 0) {
            length = frame.length - HEAD_LENGTH;
        }
        if (HEAD_LENGTH + length > frame.length) {
            throw new IllegalArgumentException("frame shorter than its body length");
        }
        mBody = new byte[length];
        System.arraycopy(frame, HEAD_LENGTH, mBody, 0, length);
    }

    public short getEventType() {
        return mHead.mEventType;
    }

    /**
     * The key=value lines of the body, or null when the body holds none.
     */
    public String[] getPayloadStr() {
        if (mHead.mBodyForm != BODY_LINES || mBody.length == 0) {
            return null;
        }
        ArrayList<String> lines = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i <= mBody.length; i++) {
            if (i == mBody.length || mBody[i] == 0) {
                if (i > start) {
                    lines.add(new String(mBody, start, i - start, UTF8));
                }
                start = i + 1;
            }
        }
        return lines.toArray(new String[lines.size()]);
    }

    /**
     * The first body byte, 0 when the body is empty.
     */
    public byte getPayloadByte() {
        return mBody.length > 0 ? mBody[0] : 0;
    }

    /**
     * The body as it came, or null when there is none.
     */
    public byte[] getPayloadByteArray() {
        return mBody.length > 0 ? mBody : null;
    }

    /**
     * The sender's MAC as 12 upper-case hex digits without separators.
     */
    public String getServerMac() {
        return DataConversion.binaryArray2mac(mHead.mServerMac);
    }
}
