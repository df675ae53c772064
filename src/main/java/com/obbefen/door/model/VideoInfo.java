/*
 * Holds a cloud video's URL and time, which can be read back, plus an event and a runtime that can
 * only be set, all as strings.
 */
package com.obbefen.door.model;

/**
 * A cloud video of an event.
 */
public class VideoInfo {
    private String mVideoUrl;
    private String mVideoTime;
    private String mEvent;
    private String mRuntime;

    public String getVideo_url() { return mVideoUrl; }
    public void setVideo_url(String url) { mVideoUrl = url; }
    public String getVideo_time() { return mVideoTime; }
    public void setVideo_time(String time) { mVideoTime = time; }
    public void setEvent(String event) { mEvent = event; }
    public void setRuntime(String runtime) { mRuntime = runtime; }
}
