package com.obbefen.door.message;

/**
 * What requests and answers have in common: the head and the body. RequestMessageType documents
 * the byte layout that both sides use.
 */
public class MessageType {
    public static final int HEAD_LENGTH = 16;

    static final byte BODY_NONE = 0;
    static final byte BODY_LINES = 1;
    static final byte BODY_BYTE = 2;
    static final byte BODY_RAW = 3;

    /**
     * The peer a type 3 message goes to and the login that peer accepts.
     */
    public static class C2CAccountInfo {
        public String peerId;
        public String loginAccount;
        public String loginPassword;
    }

    public static class MessageHead {
        short mEventType;
        byte mType;
        byte mDeviceType;
        byte[] mServerMac = new byte[6];
        byte[] mReservedData = new byte[3];
        byte mBodyForm;
        int mBodyLength;

        public byte[] getReservedData() {
            return mReservedData;
        }

        /** The sender's MAC, 6 bytes (a door or chime puts its own here). */
        public void setServerMac(byte[] mac) {
            System.arraycopy(mac, 0, mServerMac, 0, 6);
        }

        byte[] toBytes() {
            byte[] head = new byte[HEAD_LENGTH];
            head[0] = (byte) (mEventType >> 8);
            head[1] = (byte) mEventType;
            head[2] = mType;
            head[3] = mDeviceType;
            System.arraycopy(mServerMac, 0, head, 4, 6);
            System.arraycopy(mReservedData, 0, head, 10, 3);
            head[13] = mBodyForm;
            head[14] = (byte) (mBodyLength >> 8);
            head[15] = (byte) mBodyLength;
            return head;
        }

        void fromBytes(byte[] head) {
            mEventType = (short) (((head[0] & 0xFF) << 8) | (head[1] & 0xFF));
            mType = head[2];
            mDeviceType = head[3];
            System.arraycopy(head, 4, mServerMac, 0, 6);
            System.arraycopy(head, 10, mReservedData, 0, 3);
            mBodyForm = head[13];
            mBodyLength = ((head[14] & 0xFF) << 8) | (head[15] & 0xFF);
        }
    }

    protected MessageHead mHead = new MessageHead();
    protected byte[] mBody = new byte[0];

    public MessageHead getHead() {
        return mHead;
    }
}
