package com.obbefen.door.model;

import com.obbefen.door.bean.ChimeVerBean;
import com.obbefen.door.bean.ODPAccount;
import com.obbefen.door.bean.ODPFeature;
import com.obbefen.door.bean.ODPSmpAccInfo;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * One door as the app knows it: its account, what its status messages last said, and its place in
 * the stored list.
 */
public class ODPInfo {
    private ODPAccount mAccInfo;
    private ODPFeature mFeature;
    private int mOdpIndex;
    /** 2 offline or no answer in time, 4 not asked yet, else the door's own status byte. */
    private int mOdpLiveStatus;
    private String mOdpName;
    /** 1 when this user is the door's cloud admin (the door is bound to the account). */
    private int mOdpSmpAccState;
    private String mDGID;
    private String mAppAccState;
    private HashSet<ODPSmpAccInfo> mDBCSmpAccList = new HashSet<ODPSmpAccInfo>();
    /** How many more times the door's account list may be checked against the cloud's. */
    private int mTryCount = 3;
    private int mOdpGCMRegStatus;
    private boolean mHasUpdateFirmware;
    private boolean mChimeNewFirmware;
    private byte mIsFreeTrial;
    private byte mIsCloudExpire;
    private int mIsCloudRecording;
    /** The free trial's end ("MMM dd, yyyy"), once Cloud recording has learnt it; else "". */
    private String mFreeTrialEnd = "";
    private String mVersionInfo;
    private String mOdpMac;
    private ArrayList<ChimeVerBean> mChimeVerBean;

    public ODPAccount getAccInfo() { return mAccInfo; }
    public void setAccInfo(ODPAccount accInfo) { mAccInfo = accInfo; }
    public void setmFeature(ODPFeature feature) { mFeature = feature; }
    public int getOdpIndex() { return mOdpIndex; }
    public void setOdpIndex(int index) { mOdpIndex = index; }
    public int getOdpLiveStatus() { return mOdpLiveStatus; }
    public void setOdpLiveStatus(int status) { mOdpLiveStatus = status; }
    public String getOdpName() { return mOdpName; }
    public void setOdpName(String name) { mOdpName = name; }
    public int getOdpSmpAccState() { return mOdpSmpAccState; }
    public void setOdpSmpAccState(int state) { mOdpSmpAccState = state; }
    public String getmDGID() { return mDGID; }
    public void setmDGID(String dgid) { mDGID = dgid; }
    public String getmAppAccState() { return mAppAccState; }
    public void setmAppAccState(String state) { mAppAccState = state; }
    public HashSet<ODPSmpAccInfo> getmDBCSmpAccList() { return mDBCSmpAccList; }
    public void setmDBCSmpAccList(HashSet<ODPSmpAccInfo> list) { mDBCSmpAccList = list; }
    public int getTryCount() { return mTryCount; }
    public void setTryCount(int count) { mTryCount = count; }
    public int getOdpGCMRegStatus() { return mOdpGCMRegStatus; }
    public void setOdpGCMRegStatus(int status) { mOdpGCMRegStatus = status; }
    public boolean isHasUpdateFirmware() { return mHasUpdateFirmware; }
    public void setHasUpdateFirmware(boolean has) { mHasUpdateFirmware = has; }
    public boolean isChimeNewFirmware() { return mChimeNewFirmware; }
    public void setChimeNewFirmware(boolean has) { mChimeNewFirmware = has; }
    public byte getIsFreeTrial() { return mIsFreeTrial; }
    public void setIsFreeTrial(byte flag) { mIsFreeTrial = flag; }
    public void setIsCloudExpire(byte flag) { mIsCloudExpire = flag; }
    public int getIsCloudRecording() { return mIsCloudRecording; }
    public void setIsCloudRecording(int flag) { mIsCloudRecording = flag; }
    public String getFreeTrialEnd() { return mFreeTrialEnd; }
    public void setFreeTrialEnd(String end) { mFreeTrialEnd = end; }
    public String getVersionInfo() { return mVersionInfo; }
    public void setVersionInfo(String version) { mVersionInfo = version; }
    public String getOdpMac() { return mOdpMac; }
    public void setOdpMac(String mac) { mOdpMac = mac; }
    public ArrayList<ChimeVerBean> getChimeVerBean() { return mChimeVerBean; }
    public void setChimeVerBean(ArrayList<ChimeVerBean> list) { mChimeVerBean = list; }
}
