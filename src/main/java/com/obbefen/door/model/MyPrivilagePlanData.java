/*
 * Carries one cloud-recording plan of a device group as seven strings, so any date or flag among
 * them, such as expiry, opened, active or auto-renewal, is parsed by the caller.
 */
package com.obbefen.door.model;

/**
 * A cloud-recording plan of a device group.
 */
public class MyPrivilagePlanData {
    private String mProductId;
    private String mDeviceGroupId;
    private String mExpires;
    private String mOpened;
    private String mActive;
    private String mDescription;
    private String mAutoRenewal;

    /**
     * Product id, group id, opened and active have only setters; expires, description and
     * auto-renewal can also be read back.
     */
    public void setProductId(String id) { mProductId = id; }
    public void setDeviceGroupId(String id) { mDeviceGroupId = id; }
    public String getExpires() { return mExpires; }
    public void setExpires(String expires) { mExpires = expires; }
    public void setOpened(String opened) { mOpened = opened; }
    public void setActive(String active) { mActive = active; }
    public String getDescription() { return mDescription; }
    public void setDescription(String description) { mDescription = description; }
    public String getAutoRenewal() { return mAutoRenewal; }
    public void setAutoRenewal(String autoRenewal) { mAutoRenewal = autoRenewal; }
}
