/*
 * LitePal entity holding one offline flow registration: the user and account it belongs to, an
 * FItemID/FName entry, the codes as one string with their count, two type fields and a time
 * string. LitePalSupport maps the class to a table and stores each private field as a column;
 * saving and querying happen elsewhere.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.LitePalModel;

import org.litepal.crud.LitePalSupport;

/**
 * 本地保存的离线流向登记（上传失败时保存）
 */
public class CodeModel extends LitePalSupport {

    /**
     * Filled in by LitePal when the row is saved; there is no setter.
     */
    private long id;
    private String UserID;
    private String UserName;
    private String AccountID;
    private String AccountName;
    private int FItemID;
    private String FName;
    /**
     * All codes are kept in one string column; CodeNumber is stored beside it and is not derived
     * from it here.
     */
    private String CodeList;
    private int CodeNumber;
    private String WLMType;
    private String FHType;
    /**
     * Kept as text, not as a date type, so whatever format the caller writes is stored as given.
     */
    private String UpdateTime;

    public long getId() {
        return id;
    }

    /**
     * UserID and AccountName have setters only, so they are written for storage but never read
     * through this class.
     */
    public void setUserID(String UserID) {
        this.UserID = UserID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public String getAccountID() {
        return AccountID;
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

    public String getCodeList() {
        return CodeList;
    }

    public void setCodeList(String CodeList) {
        this.CodeList = CodeList;
    }

    public int getCodeNumber() {
        return CodeNumber;
    }

    public void setCodeNumber(int CodeNumber) {
        this.CodeNumber = CodeNumber;
    }

    public String getWLMType() {
        return WLMType;
    }

    public void setWLMType(String WLMType) {
        this.WLMType = WLMType;
    }

    public String getFHType() {
        return FHType;
    }

    public void setFHType(String FHType) {
        this.FHType = FHType;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(String UpdateTime) {
        this.UpdateTime = UpdateTime;
    }
}
