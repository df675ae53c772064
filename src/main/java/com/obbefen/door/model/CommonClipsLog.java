/*
 * Holds one entry of a door's event log as plain fields with getters and setters. It carries the
 * session id, the camera's account, domain and name, an event code, its time as a long, a message,
 * a thumbnail URL and a video status.
 */
package com.obbefen.door.model;

/**
 * One event of a door's event log (call, motion, PIR).
 */
public class CommonClipsLog {
    private String mSessionId;
    private String mCamAccount;
    private String mCamDomain;
    private String mCamName;
    private int mEvent;
    private long mEventTime;
    private String mMessage;
    private String mThumbUrl;
    private int mVideoStatus;

    /**
     * The accessors use underscore names such as getCam_account and setEvent_time while the fields
     * are camel case, so callers must use these names.
     */
    public String getSession_id() { return mSessionId; }
    public void setSession_id(String id) { mSessionId = id; }
    public String getCam_account() { return mCamAccount; }
    public void setCam_account(String account) { mCamAccount = account; }
    public String getCam_domain() { return mCamDomain; }
    public void setCam_domain(String domain) { mCamDomain = domain; }
    public String getCam_name() { return mCamName; }
    public void setCam_name(String name) { mCamName = name; }
    public int getEvent() { return mEvent; }
    public void setEvent(int event) { mEvent = event; }
    public long getEvent_time() { return mEventTime; }
    public void setEvent_time(long time) { mEventTime = time; }
    public String getMessage() { return mMessage; }
    public void setMessage(String message) { mMessage = message; }
    public String getThumb_url() { return mThumbUrl; }
    public void setThumb_url(String url) { mThumbUrl = url; }
    /**
     * Video status has only a setter, so this class never hands it back out.
     */
    public void setVideo_status(int status) { mVideoStatus = status; }
}
