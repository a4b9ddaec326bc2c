/*
 * Collects the form fields for one server call: the operation path, a name-value map preloaded
 * with a sign hash of a fixed string, and an optional URL.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.http;

import android.text.TextUtils;

import com.ixvoro.lvyeyuan_wlgz_ckzd.util.MD5Util;

import java.util.HashMap;
import java.util.Map;

public class MessageRequest {
	public String operate;
	public Map<String, String> list;
	public String url="";

	public MessageRequest(String operate) {
		this.operate = operate;
		list = new HashMap<>();
		list.put("sign", MD5Util.MD5("YOUR_SIGN_KEY"));
	}

	/**
	 * Null or empty names and values become empty strings, and a repeated name overwrites the
	 * earlier value, sign included.
	 */
	public void add(String name, String operate) {
		if (TextUtils.isEmpty(name)) {
			name = "";
		}
		if (TextUtils.isEmpty(operate)) {
			operate = "";
		}
		list.put(name, operate);
	}

	public void addurl(String url) {
		this.url=url;
	}
}
