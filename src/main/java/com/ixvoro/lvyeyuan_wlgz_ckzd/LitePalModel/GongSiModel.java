/*
 * LitePal row for one branch company of a user, holding its account ID and name plus two values
 * tied to outlets: a WangDian update time and a check code. Only the ID, the account fields and
 * the check code can be read back here.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.LitePalModel;

import org.litepal.crud.LitePalSupport;

/**
 * 本地保存的分公司
 */
public class GongSiModel extends LitePalSupport {

    /**
     * Assigned by LitePal when the row is saved and read through getId.
     */
    private long id;
    private String UserID;
    private String AccountID;
    private String AccountName;
    private String UpdateTime;
    private String WangDianUpdateTime;
    /**
     * Can be read and written, unlike WangDianUpdateTime, which can only be set.
     */
    private String WangDianCheckCode;

    public long getId() {
        return id;
    }

    public void setUserID(String UserID) {
        this.UserID = UserID;
    }

    public String getAccountID() {
        return AccountID;
    }

    public void setAccountID(String AccountID) {
        this.AccountID = AccountID;
    }

    public String getAccountName() {
        return AccountName;
    }

    public void setAccountName(String AccountName) {
        this.AccountName = AccountName;
    }

    public void setUpdateTime(String UpdateTime) {
        this.UpdateTime = UpdateTime;
    }

    public void setWangDianUpdateTime(String WangDianUpdateTime) {
        this.WangDianUpdateTime = WangDianUpdateTime;
    }

    public String getWangDianCheckCode() {
        return WangDianCheckCode;
    }

    public void setWangDianCheckCode(String WangDianCheckCode) {
        this.WangDianCheckCode = WangDianCheckCode;
    }
}
