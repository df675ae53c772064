package com.obbefen.door.bean;

/**
 * A cloud account change to report to a door with 520 (op type 1 admin replaced, 2 share added,
 * 4 share removed), retried until the door acknowledges it with 521.
 */
public class CloudAccOpResult {
    private String mOpAccResult;
    private String mOpDBCAcc;
    private int mOpType;
    private int mRetryTimes;
    private boolean mRecivedAck;

    public String getOpAccResult() { return mOpAccResult; }
    public void setOpAccResult(String acc) { mOpAccResult = acc; }
    public String getOpDBCAcc() { return mOpDBCAcc; }
    public void setOpDBCAcc(String acc) { mOpDBCAcc = acc; }
    public int getOpType() { return mOpType; }
    public void setOpType(int type) { mOpType = type; }
    public int getRetryTimes() { return mRetryTimes; }
    public void setRetryTimes(int times) { mRetryTimes = times; }
    public boolean isRecivedAck() { return mRecivedAck; }
    public void setRecivedAck(boolean ack) { mRecivedAck = ack; }
}
