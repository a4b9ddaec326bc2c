/*
 * Gathers static helpers used across the app. They cover local-time formatting, directory creation
 * under an "lyy" folder on external storage, camera and file-viewer intents with FileProvider
 * URIs, DES-encoded preference writes, a network check that alerts the user, and EditText helpers.
 * The logistics-code check works with getQRCode: both look only at the last 10 characters, and the
 * check uses the regex from the stored login info. InitIscan calls the check with messages turned
 * on and then forwards the trimmed code.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.widget.EditText;

import com.ixvoro.lvyeyuan_wlgz_ckzd.Appli_Child;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LoginInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 公共方法类
 */

public class CommonClass {

    /**
     * A new formatter is made on every call because SimpleDateFormat is not thread-safe; the
     * result always has 19 characters.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    @SuppressLint("SimpleDateFormat")
    public static String getTimeStamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    @SuppressLint("SimpleDateFormat")
    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * days may be negative: -1 gives yesterday, and Calendar carries the change across month and
     * year ends.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDayFromToday(int days) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        cal.add(Calendar.DATE, days);
        return formatter.format(cal.getTime());
    }

    /**
     * The result is in whole minutes, not days. For example, 10:00:00 to 11:30:30 on the same day
     * is 5,430,000 ms, giving 90, because the seconds are truncated. It is negative if end is
     * earlier, and 0 if either string fails to parse.
     */
    @SuppressLint("SimpleDateFormat")
    public static int getDaysBetween(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(format.parse(start));
            long f1 = cal.getTimeInMillis();
            cal.setTime(format.parse(end));
            long f2 = cal.getTimeInMillis();
            long time = f2 - f1;
            long minutes = time / (1000 * 60);//分钟
            return Integer.parseInt(String.valueOf(minutes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 存储根路径
     */
    public static String getPath() {
        // The path is returned even if mkdirs fails; callers learn of a missing folder only when
        // they write to it.
        String mFilePath = Environment.getExternalStorageDirectory()
                .getPath()
                + File.separator
                + "lyy";
        File dirFirstFile2 = new File(mFilePath);// 新建一级主目录
        if (!dirFirstFile2.exists()) {
            dirFirstFile2.mkdirs();
        }
        return mFilePath;
    }

    /**
     * Goes through getPath, so the root folder is created before the subfolder.
     */
    public static String getImagePath() {
        String mFilePath = getPath()
                + File.separator
                + "image";
        File dirFirstFile2 = new File(mFilePath);// 新建目录
        if (!dirFirstFile2.exists()) {
            dirFirstFile2.mkdirs();
        }
        return mFilePath;
    }

    /**
     * Apk 路径
     */
    public static String getApkPath() {
        String mFilePath = getPath()
                + File.separator
                + "apk";
        File dirFirstFile2 = new File(mFilePath);// 新建目录
        if (!dirFirstFile2.exists()) {
            dirFirstFile2.mkdirs();
        }
        return mFilePath;
    }

    /**
     * 调用摄像头拍摄一张图片
     */
    public static void cameraMethod(Activity mactivity, int REQUEST_CAMERA, String savePath) {
        // The preference keyed by the save path is first set to an empty string. The captured
        // photo is written to the URI from getUri, and the result comes back through
        // onActivityResult with REQUEST_CAMERA. Exceptions are only logged.
        try {
            setToShare(mactivity, savePath, "");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(mactivity, savePath));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            mactivity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Null or empty values are stored as "", and so is any value that fails DES encoding. commit
     * writes synchronously and returns whether the write succeeded.
     */
    public static boolean setToShare(Context con, String name,
                                     String value) {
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
     * 获取文件扩展名
     */
    @SuppressLint("DefaultLocale")
    public static String getExtension(String filename) {
        File temp = new File(filename);
        String name = temp.getName();
        // Only the last dot of the file name itself counts, not the folder part: "a.tar.gz" gives
        // "gz". Because i must be above 0, ".hidden" and "readme" both give "".
        int i = name.lastIndexOf(".");
        return i > 0 ? name.substring(i + 1) : "";
    }

    /**
     * 路径文件是否存在
     */
    public static boolean getIsExists(String filename) {
        boolean f = false;
        // Any exception while checking is treated as the file being absent.
        try {
            File f1 = new File(filename);
            f = f1.exists();
        } catch (Exception e) {
            f = false;
        }
        if (!f) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 打开文件
     */
    public static void openFile(String filestr, Context con) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity Context. Read permission
            // is granted to the matching apps before the chooser opens, and any failure shows an
            // alert instead.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String type = MIMEType.getMIMEType(new File(filestr));
            Uri imageUri = getUri(con, filestr);
            intent.setDataAndType(imageUri, type);
            grantUriPermission(con, imageUri, intent);
            con.startActivity(Intent.createChooser(intent, "请选择对应的软件打开该文件！").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
            ShowDialog.showAlert(con, "文件打开失败,请前往应用市场下载相关软件！");
        }
    }

    /**
     * 图片存储路径
     */
    public static String getTuPianPath() {
        String mFilePath = getPath() + File.separator + "tupian";
        File dirFirstFile2 = new File(mFilePath);// 新建目录
        if (!dirFirstFile2.exists()) {
            dirFirstFile2.mkdirs();
        }
        return mFilePath;
    }

    /**
     * 检查网络是否可用
     */
    public static boolean NetWorkStatus(Context context) {
        // The alert is a side effect of a false result. If an exception is thrown, false is
        // returned without an alert.
        boolean netstatus = false;
        try {
            ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cwjManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                netstatus = networkInfo.isAvailable();
            }
            if (!netstatus) {
                ShowDialog.showAlert(context, "温馨提示", "没有可用的网络,请进行网络设置");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return netstatus;
    }

    /**
     * 颜色
     */
    public static String getColorHtmlText(Context context, int color, String text) {
        // Expects a string resource in "#AARRGGBB" form: substring(3) drops the "#" and the alpha
        // pair, so "#FF336699" becomes "336699".
        String colorStr = context.getResources().getString(color);
        return "<font color='#" + colorStr.substring(3) + "'>" + text + "</font>";
    }

    /**
     * EditText取出值
     */
    public static String getEditText(EditText txt) {
        return txt.getText().toString().trim();
    }

    /**
     * 输入框提示
     */
    public static void getError(EditText txt, String error, int time) {
        // time is in seconds. new Handler() binds to the calling thread's Looper, so call this
        // from the UI thread.
        final EditText ed = txt;
        txt.requestFocus();
        ed.setError(Html.fromHtml("<font color=#000000>" + error + "</font>"));
        // time秒后隐藏.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                ed.setError(null);
            }

        }, time * 1000);
    }

    /**
     * From API 24 the authority is the package name plus ".provider", which must match a provider
     * declared for the app. If the URI call throws, null is returned.
     */
    public static Uri getUri(Context con, String path) {
        Uri photoURI = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoURI = FileProvider.getUriForFile(con, con.getPackageName()
                        + ".provider", new File(path));
            } else {
                photoURI = Uri.fromFile(new File(path));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoURI;
    }

    /**
     * intent 授权
     */
    public static void grantUriPermission(Context con, Uri uri, Intent intent) {
        // File URIs below API 24 need no grant. From API 24, every activity that can handle the
        // intent gets read and write access to the URI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;
        List<ResolveInfo> resInfoList = con.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            con.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * 物流码规则验证
     */
    public static boolean getQRCodeMatches(Context con, String codestr, boolean isshowmesage) {
        // Null or empty input fails. Longer input is cut to its last 10 characters, and
        // String.matches requires the whole remainder to fit CheckWLMRule. For example,
        // "XYZ0012345678" is tested as "0012345678".
        if (TextUtils.isEmpty(codestr)) {
            if (isshowmesage) {
                ShowDialog.showToast(con, "物流码不能为空");
            }
            return false;
        }
        if (codestr.length() > 10) {
            codestr = codestr.substring(codestr.length() - 10);
        }
        LoginInfo loginData = CommonMethod_Share.getLoginInfo(con);
        if (!codestr.matches(loginData.CheckWLMRule)) {
            if (isshowmesage) {
                ShowDialog.showToast(con, "物流码格式不正确！");
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 取出正确的物流码
     */
    public static String getQRCode(String codestr) {
        // Mirrors the trimming in getQRCodeMatches; at exactly 10 characters the substring is the
        // whole string, so >= and > give the same result.
        if (codestr.length() >= 10) {
            codestr = codestr.substring(codestr.length() - 10);
        }
        return codestr;
    }

    /**
     * dip转为PX
     */
    public static int dp2px(float dpValue) {
        final float scale = Appli_Child.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // plus 0.5 is 5.0, so the result is 5.
        return (int) (dpValue * scale + 0.5f);
    }

}
