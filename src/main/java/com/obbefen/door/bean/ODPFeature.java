/*
 * Holds a door's settings as mutable fields, so they can be filled from one answer and sent back
 * as a whole. Most values are kept as text, exactly as the door gave them; only flip and mirror
 * are booleans.
 */
package com.obbefen.door.bean;

/**
 * A door's settings as its 1282 answer gives them (Utils.updateODPFeature fills it), sent back
 * whole with 1283. Values are kept as the door's text.
 */
public class ODPFeature {
    /**
     * Each text value starts as "0" rather than null, so a setting that the answer leaves out
     * still has a value when the whole object is sent back.
     */
    private String mSpeakerVol = "0";
    private String mMicroVol = "0";
    private String mResolution = "0";
    private String mFrameRate = "0";
    private String mBrightness = "0";
    private String mContrast = "0";
    private String mHue = "0";
    private String mSaturation = "0";
    private String mSharpness = "0";
    /**
     * Flip and mirror start false, the Java default for booleans.
     */
    private boolean mFlip;
    private boolean mMirror;
    private String mMotionDetec = "0";
    private String mPIR = "0";
    private String mTargetY = "0";
    private String mTimeZone = "0";
    private String mMotionSensitivity = "0";
    private String mQuitetime = "0";
    private String mDstEnable = "0";
    private String mRingTime = "0";
    /**
     * The Wi-Fi name and password start empty rather than "0".
     */
    private String mODPSSID = "";
    private String mODPSSIDPwd = "";

    /**
     * The accessors store and return text as given, with no parsing or range check. A caller must
     * therefore pass values in the door's own text form, for example "3" rather than the number 3.
     */
    public String getmSpeakerVol() { return mSpeakerVol; }
    public void setmSpeakerVol(String v) { mSpeakerVol = v; }
    public String getmMicroVol() { return mMicroVol; }
    public void setmMicroVol(String v) { mMicroVol = v; }
    public String getmResolution() { return mResolution; }
    public void setmResolution(String v) { mResolution = v; }
    public String getmFrameRate() { return mFrameRate; }
    public void setmFrameRate(String v) { mFrameRate = v; }
    public String getBrightness() { return mBrightness; }
    public void setBrightness(String v) { mBrightness = v; }
    public String getContrast() { return mContrast; }
    public void setContrast(String v) { mContrast = v; }
    public String getHue() { return mHue; }
    public void setHue(String v) { mHue = v; }
    public String getSaturation() { return mSaturation; }
    public void setSaturation(String v) { mSaturation = v; }
    public String getSharpness() { return mSharpness; }
    public void setSharpness(String v) { mSharpness = v; }
    public boolean isFlip() { return mFlip; }
    public void setFlip(boolean v) { mFlip = v; }
    public boolean isMirror() { return mMirror; }
    public void setMirror(boolean v) { mMirror = v; }
    public String getMotionDetec() { return mMotionDetec; }
    public void setMotionDetec(String v) { mMotionDetec = v; }
    public String getPIR() { return mPIR; }
    public void setPIR(String v) { mPIR = v; }
    public String getTargetY() { return mTargetY; }
    public void setTargetY(String v) { mTargetY = v; }
    public String getTimeZone() { return mTimeZone; }
    public void setTimeZone(String v) { mTimeZone = v; }
    public String getMotionSensitivity() { return mMotionSensitivity; }
    public void setMotionSensitivity(String v) { mMotionSensitivity = v; }
    public String getQuitetime() { return mQuitetime; }
    public void setQuitetime(String v) { mQuitetime = v; }
    public String getDstEnable() { return mDstEnable; }
    public void setDstEnable(String v) { mDstEnable = v; }
    public String getRingTime() { return mRingTime; }
    public void setRingTime(String v) { mRingTime = v; }
    public String getODPSSID() { return mODPSSID; }
    public void setODPSSID(String v) { mODPSSID = v; }
    public String getODPSSIDPwd() { return mODPSSIDPwd; }
    public void setODPSSIDPwd(String v) { mODPSSIDPwd = v; }
}
