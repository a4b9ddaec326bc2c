/*
 * LitePal row for one outlet kept for offline selection, storing its FItemID and FName together
 * with the user and account it belongs to.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.LitePalModel;

import org.litepal.crud.LitePalSupport;

/**
 * 本地保存的网点（离线选择网点用）
 */
public class WangDianModel extends LitePalSupport {

    private long id;
    private String UserID;
    private String AccountID;
    private String AccountName;
    /**
     * FItemID and FName are the only fields that can be read back; the rest have setters only.
     */
    private int FItemID;
    private String FName;
    private String UpdateTime;

    public void setUserID(String UserID) {
        this.UserID = UserID;
    }

    public void setAccountID(String AccountID) {
        this.AccountID = AccountID;
    }

    public void setAccountName(String AccountName) {
        this.AccountName = AccountName;
    }

    public int getFItemID() {
        return FItemID;
    }

    public void setFItemID(int FItemID) {
        this.FItemID = FItemID;
    }

    public String getFName() {
        return FName;
    }

    public void setFName(String FName) {
        this.FName = FName;
    }

    public void setUpdateTime(String UpdateTime) {
        this.UpdateTime = UpdateTime;
    }
}
