/*
 * Reads and writes strings in the same preference file as CommonClass.setToShare. Values are
 * DES-encoded on write and decoded on read. Login info is JSON stored under the key from
 * ComConstants.USERINFO(), which depends on the saved login name.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LoginInfo;

public class CommonMethod_Share {

	/**
	 * 取出sharefrences节点里面的数据
	 */
	public static String getFrShare(Context con, String key) {
		SharedPreferences shareFiles = con.getSharedPreferences(
				ComConstants.SHARE_LOGIN_TAG, 0);
		String temp_name = shareFiles.getString(key, "");
		try {
			if (temp_name != null && !temp_name.equals("")) {
				temp_name = DESUtil.decode(temp_name);
			} else {
				temp_name = "";
			}
		} catch (Exception e) {
			// A value that cannot be decoded comes back as "", never as the raw stored text.
			temp_name = "";
			e.printStackTrace();
		}
		return temp_name;
	}

	/**
	 * 保存到sharefrences节点
	 */
	public static boolean setToShare(Context con, String name, String value) {
		SharedPreferences shareFiles = con.getSharedPreferences(
				ComConstants.SHARE_LOGIN_TAG, 0);
		try {
			if (value != null && !value.equals("")) {
				value = DESUtil.encode(value);
			} else {
				value = "";
			}
		} catch (Exception e) {
			value = "";
			e.printStackTrace();

		}
		return shareFiles.edit().putString(name, value).commit();
	}

	/**
	 * 获取用户信息
	 */
	public static LoginInfo getLoginInfo(Context con) {
		LoginInfo loginInfo = GsonUtil.GsonToBean(getFrShare(con, ComConstants.USERINFO()), LoginInfo.class);
		// A missing or unparsable record yields an empty LoginInfo, so callers never get null.
		if (loginInfo == null) loginInfo = new LoginInfo();
		return loginInfo;
	}


}
