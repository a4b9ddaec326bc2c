package com.ixvoro.lvyeyuan_wlgz_ckzd.message;

/**
 * 旺点信息
 */
public class WangdianInfo {
    public String Key = "";    //验证码Key
    public String JsonData = "";   //旺点信息 JSON数据
    public String CheckCode = "";   //验证码
}
