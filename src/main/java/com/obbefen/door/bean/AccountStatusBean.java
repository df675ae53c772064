/*
 * Holds one account row as mutable fields: a stored e-mail string and one for display, an integer
 * status and an admin flag, each read and written through plain accessors.
 */
package com.obbefen.door.bean;

/**
 * One account of a door as the account screens show it.
 */
public class AccountStatusBean {
    private String mEMail;
    private String mShowEmail;
    private int mStatus;
    private boolean mAdmin;

    public String geteMail() { return mEMail; }
    public void seteMail(String mail) { mEMail = mail; }
    public String getShowEmail() { return mShowEmail; }
    public void setShowEmail(String mail) { mShowEmail = mail; }
    public int getStatus() { return mStatus; }
    public void setStatus(int status) { mStatus = status; }
    public boolean isAdmin() { return mAdmin; }
    public void setAdmin(boolean admin) { mAdmin = admin; }
}
