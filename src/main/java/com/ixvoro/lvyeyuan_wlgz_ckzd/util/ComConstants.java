package com.ixvoro.lvyeyuan_wlgz_ckzd.util;

import com.ixvoro.lvyeyuan_wlgz_ckzd.Appli_Child;

/**
 * 一些公共的常量
 */
public class ComConstants {
    // The key follows the login name saved at the time of each call.
    public static String USERINFO() {
        return "USERINFO" + CommonMethod_Share.getFrShare(Appli_Child.getCont(), ComConstants.Login_Name);
    }

    //SharedPreferences
    public final static String SHARE_LOGIN_TAG = "SHARE_LOGIN_TAG9";
    public final static String HTTP_Name = "HTTP_Name";
    public final static String FWQ_IP = "FWQ_IP";
    public final static String HTTP_Name_Tag = "HTTP_Name_Tag";
    public final static String Network_Line = "Network_Line";
    public final static String Login_Name = "Login_Name";//登录名
    public final static String Login_Pwd = "Login_Pwd";//密码
}
