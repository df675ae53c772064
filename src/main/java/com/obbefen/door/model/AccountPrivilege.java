package com.obbefen.door.model;

import com.obbefen.door.bean.AccountStatusBean;

/**
 * A door account and whether it has the cloud-recording privilege.
 */
public class AccountPrivilege {
    private AccountStatusBean mAccountInfo;
    private boolean mPrivilege;

    public AccountStatusBean getAccountInfo() { return mAccountInfo; }
    public void setAccountInfo(AccountStatusBean info) { mAccountInfo = info; }
    public boolean isPrivilege() { return mPrivilege; }
    public void setPrivilege(boolean privilege) { mPrivilege = privilege; }
}
