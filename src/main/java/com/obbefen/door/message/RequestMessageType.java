package com.obbefen.door.message;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * A request to a door or chime, and the builder of every message frame (the door and chime
 * stand-in builds its answers with it too; ReceivedMessageType reads the same frames).
 *
 * Byte layout of a frame: a 16-byte head, then the body. Numbers are big-endian.
 * <pre>
 *  0-1   message id (requests are odd; the answer is id + 1, 1289 is answered by 1296)
 *  2     type: 1 local Wi-Fi search, 2 local Wi-Fi to a chime, 3 C2C to a peer
 *  3     device type (MessageDataDefine.deviceType when the message was built)
 *  4-9   sender MAC, 6 bytes (zero from the app; the door's or chime's own in an answer)
 *  10-12 reserved; byte 12 (reserved[2]) holds the flag of updateMessage(id, lines, flag):
 *        bit 0 = the chime's encryption mode (1 encrypted)
 *  13    body form: 0 none, 1 key=value lines, 2 one data byte, 3 raw bytes
 *  14-15 body length; 0 for a raw body given without a length (updateMessageDatasNoLength),
 *        which then runs to the end of the frame
 * </pre>
 * A body of lines is each "key=value" line in UTF-8 followed by a 0 byte.
 */
public class RequestMessageType extends MessageType {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private C2CAccountInfo mPeerAccountInfo;

    public void setType(int type) {
        mHead.mType = (byte) type;
    }

    public int getType() {
        return mHead.mType;
    }

    public void setPeerAccountInfo(C2CAccountInfo info) {
        mPeerAccountInfo = info;
    }

    public C2CAccountInfo getPeerAccountInfo() {
        return mPeerAccountInfo;
    }

    /**
     * A null line list gives a message of the head alone.
     */
    public void updateMessage(short id, String[] lines) {
        updateMessage(id, lines, 0);
    }

    public void updateMessage(short id, String[] lines, int flag) {
        mHead.mReservedData[2] = (byte) flag;
        if (lines == null) {
            setBody(id, BODY_NONE, new byte[0], 0);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String line : lines) {
            byte[] bytes = line.getBytes(UTF8);
            out.write(bytes, 0, bytes.length);
            out.write(0);
        }
        byte[] body = out.toByteArray();
        setBody(id, BODY_LINES, body, body.length);
    }

    public void updateMessageData(short id, byte data) {
        setBody(id, BODY_BYTE, new byte[] { data }, 1);
    }

    public void updateMessageDatasNoLength(short id, byte[] body) {
        setBody(id, BODY_RAW, body, 0);
    }

    private void setBody(short id, byte form, byte[] body, int length) {
        mHead.mEventType = id;
        mHead.mDeviceType = (byte) MessageDataDefine.deviceType;
        mHead.mBodyForm = form;
        mHead.mBodyLength = length;
        mBody = body;
    }

    public byte[] getByteArrayFromMessage() {
        byte[] head = mHead.toBytes();
        byte[] frame = new byte[head.length + mBody.length];
        System.arraycopy(head, 0, frame, 0, head.length);
        System.arraycopy(mBody, 0, frame, head.length, mBody.length);
        return frame;
    }

    public byte[] getByteArrayFromMessageHead() {
        return mHead.toBytes();
    }
}
