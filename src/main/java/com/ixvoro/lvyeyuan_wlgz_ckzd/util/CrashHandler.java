/*
 * Replaces the process-wide handler for uncaught exceptions. On a crash it shows a long, centred
 * Toast and builds a text report of the app version, Build fields and full stack trace. It writes
 * that report to a log file on external storage, waits four seconds, then passes the exception to
 * the handler that was installed before. init must run once with a Context before any crash,
 * because both the report and the Toast read mContext; the earlier handler is kept in the static
 * mDefaultHandler for the final hand-off.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class CrashHandler implements UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";

    private static ExecutorService FULL_TASK_EXECUTOR;

    // CrashHandler实例
    private static CrashHandler instance;
    // 程序的Context对象
    private Context mContext;
    // 系统默认的UncaughtException处理类
    private static UncaughtExceptionHandler mDefaultHandler;
    // 用来存储设备信息,和异常信息
    private Map<String, String> infos = new HashMap<String, String>();
    private Handler hader = null;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        // The earlier default is read before this handler replaces it, so the final hand-off goes
        // to that handler and not back to this one.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The Toast runs on a new thread with its own Looper because the crashing thread cannot
        // process messages any more; Looper.loop() keeps that thread alive while the Toast is
        // shown.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                StringBuffer toast = new StringBuffer();
                toast.append("由于发生了一个未知错误，应用即将关闭，我们对此引起的不便表示抱歉！");
                toast.append("\n");
                toast.append("您可以联系技术人员，将错误信息发送给我们，帮助我们尽快解决该问题，谢谢！");

                Toast mToast = Toast.makeText(mContext, toast.toString(),
                        Toast.LENGTH_LONG);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.show();
                Looper.loop();
            }
        }.start();
        // 收集设备参数信息
        String str = collectDeviceInfo(ex);
        // 保存日志文件
        saveCatchInfoFile(str);
        try {
            // The pause leaves the LENGTH_LONG Toast on screen; the earlier handler then normally
            // ends the process, and an interrupt here skips that hand-off.
            Thread.sleep(4000);
            mDefaultHandler.uncaughtException(thread, ex);
        } catch (InterruptedException e) {
        }
    }

    /**
     * 收集设备参数信息
     *
     * @param ex
     */
    public String collectDeviceInfo(Throwable ex) {
        // Sections come in a fixed order, each under a dashed header: app version and time, then
        // Build fields, then stack traces.
        StringBuffer mBuffer = new StringBuffer();
        try {
            mBuffer.append("-------APPInfo-------\n");
            PackageManager mPackageManager = mContext.getPackageManager();
            PackageInfo mPackageInfo = null;
            // A failed lookup leaves mPackageInfo null, so the APPInfo section keeps only its
            // header and gets no time line.
            try {
                mPackageInfo = mPackageManager.getPackageInfo(
                        mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mPackageInfo != null) {
                String versionName = mPackageInfo.versionName == null ? "null"
                        : mPackageInfo.versionName;
                String versionCode = mPackageInfo.versionCode + "";
                mBuffer.append("versionName=" + versionName + "\n");
                mBuffer.append("versionCode=" + versionCode + "\n");
                mBuffer.append("time=" + CommonClass.getTime() + "\n");
            }
        } catch (Exception e) {
        }

        mBuffer.append("--------PhoneInfo--------" + "\n");
        // get(null) works only for static fields; a field that throws, including one that holds
        // null, is skipped silently.
        Field[] mFields = Build.class.getDeclaredFields();
        for (Field field : mFields) {
            try {
                field.setAccessible(true);
                mBuffer.append(field.getName() + "="
                        + field.get(null).toString() + "\n");

            } catch (Exception e) {
            }
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Each cause is printed again on its own after the top-level trace, which already lists
        // the causes.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();

        mBuffer.append("--------LogInfo--------" + "\n");
        mBuffer.append(result);

        return mBuffer.toString();
    }

    /**
     * Writes the report to Zzhbkj_files/BugLog under external storage, named from
     * CommonClass.getTimeStamp(). Returns the full path even when storage is not mounted and
     * nothing was written. Returns "" if any step throws.
     */
    private String saveCatchInfoFile(String ex) {
        try {
            // Two crashes with the same time stamp share one file name, and FileOutputStream then
            // replaces the earlier report.
            String fileName = "catch_" + CommonClass.getTimeStamp() + ".log";
            String dirname = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + "Zzhbkj_files" + File.separator + "BugLog";
            File dir = new File(dirname);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            fileName = dirname + "/" + fileName;
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File file = new File(fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(ex.getBytes());
                fos.close();
            }
            return fileName;
        } catch (Exception e) {
        }
        return "";
    }

}
