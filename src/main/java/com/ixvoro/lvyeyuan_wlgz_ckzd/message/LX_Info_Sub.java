package com.ixvoro.lvyeyuan_wlgz_ckzd.message;

public class LX_Info_Sub {
    /// <summary>
    /// 物流码
    /// </summary>
    public String WLM = "";
}
