package com.ixvoro.lvyeyuan_wlgz_ckzd.message;

public class AccountInfo {
    /// <summary>
    /// 户主ID
    /// </summary>
    public String AccountID;
    /// <summary>
    /// 户主名称
    /// </summary>
    public String AccountName;
}
