package com.ixvoro.lvyeyuan_wlgz_ckzd.util;

import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 根据文件扩展名取得 MIME 类型
 */
public class MIMEType {

    public static String getMIMEType(File file) {
        // The extension is lowercased before the MimeTypeMap lookup.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(CommonClass.getExtension(file.getName()).toLowerCase());
        return type == null ? "*/*" : type;
    }
}
