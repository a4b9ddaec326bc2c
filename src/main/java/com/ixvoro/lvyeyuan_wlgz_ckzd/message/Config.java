package com.ixvoro.lvyeyuan_wlgz_ckzd.message;

public class Config {
    /// <summary>
    /// 键
    /// </summary>
    public String ConfigKey = "";

    /// <summary>
    ///值
    /// </summary>
    public String ConfigValue = "";
}
