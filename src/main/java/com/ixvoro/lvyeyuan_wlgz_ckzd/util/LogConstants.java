/*
 * Logs text to Logcat at info level through one shared instance. Logd joins its arguments, appends
 * any pending exception trace, indents JSON-style brackets and commas, then writes the result in
 * slices of at most 3000 characters. The tag from setLogTag and the exception from
 * setExceptionString each apply to the next Logd call only and are cleared after it; when logging
 * is off, Logd returns before either is used. The switch is static and turned off when the
 * instance is first created, so nothing is written until setShowLog(true) runs after getInstance.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Singleton logger. ShowLog true means logs are written; false, set in the constructor,
 * suppresses them.
 */
public class LogConstants {
    private static final String MY_LOG_TAG = "mylog";
    private static LogConstants logConstants;
    private String slog_tag = "";
    private StackTraceElement[] sElements;
    private Exception Exceptionstring = null;

    private static boolean ShowLog;

    private LogConstants() {
        setShowLog(false);
    }

    public static LogConstants getInstance() {
        /** 使用单例模式 创建本类实例 */
        if (logConstants == null) {
            // The lock is taken only while the instance is still missing, and the second check
            // stops two threads from both creating one.
            synchronized (LogConstants.class) {
                if (logConstants == null) {
                    logConstants = new LogConstants();
                }
            }
        }
        return logConstants;
    }

    /**
     * 获取 Log 开关
     *
     * @return 如果ShowLog为true，输出LOG。如果ShowLog为false，不输出LOG。
     */
    public static boolean isShowLog() {
        return ShowLog;
    }

    /**
     * 设置 Log 开关
     *
     * @param showLog boolean 传入值， 如果ShowLog为true，输出LOG。如果ShowLog为false，不输出LOG。
     */
    public void setShowLog(boolean showLog) {
        ShowLog = showLog;
    }

    public LogConstants setLogTag(String log_tag) {
        slog_tag = log_tag;
        return logConstants;
    }

    public void Logd(String... slog) {
        if (!ShowLog)
            return;

        // Example: Logd("a", "b") gives a----b.
        String str = TextUtils.join("----", slog);
        str = str + getExceptionString();
        str = format(str);

        // Slicing keeps each Logcat entry within its size limit; a 7000-character message is
        // written as 3000, 3000 and 1000.
        do {
            String strimt = "";
            if (str.length() > 3000)
                strimt = str.substring(0, 3000);
            else
                strimt = str.substring(0, str.length());

            if (!TextUtils.isEmpty(slog_tag))
                Log.i(slog_tag, strimt);
            else
                Log.i(MY_LOG_TAG, strimt);
            str = str.replace(strimt, "");
        } while (str.length() > 0);

        slog_tag = "";
    }

    private String format(String jsonStr) {
        // These remove the literal text \r\n and every backslash, so escaped quotes become plain
        // quotes before indenting.
        jsonStr = jsonStr.replace("\\r\\n", "");
        jsonStr = jsonStr.replace("\\", "");
        int level = 0;
        // 已插入的字符数，用于换算在结果中的插入位置
        int offset = 0;
        StringBuilder jsonForMatStr = new StringBuilder(jsonStr);
        if (jsonStr == null || jsonStr.equals(""))
            return "";
        for (int index = 0; index < jsonStr.length(); index++) {
            char c = jsonStr.charAt(index);

            // Quotes are not tracked, so brackets and commas inside string values also break
            // lines.
            switch (c) {
                case '{':
                case '[':
                    level += 4;
                    // offset counts the characters already inserted, because positions come from
                    // the original string; each insert adds a newline plus level spaces, which is
                    // level + 1 characters. Example: {a:1} becomes {, newline, four spaces, a:1,
                    // newline, }.
                    jsonForMatStr.insert(index + offset + 1,
                            "\n" + generateBlank(level));
                    offset += level + 1;
                    break;
                case '}':
                case ']':
                    level -= 4;
                    jsonForMatStr.insert(index + offset,
                            "\n" + generateBlank(level));
                    offset += level + 1;
                    break;
                case ',':
                    jsonForMatStr.insert(index + offset + 1, "\n"
                            + generateBlank(level));
                    offset += level + 1;
                    break;
                default:
                    break;
            }
        }
        return jsonForMatStr.toString();
    }

    private String generateBlank(int level) {
        StringBuilder blank = new StringBuilder();
        for (int i = 0; i < level; i++) {
            blank.append(" ");
        }
        return blank.toString();
    }

    public LogConstants setExceptionString(Exception exceptionString) {
        Exceptionstring = exceptionString;
        return this;
    }

    public String getExceptionString() {
        if (Exceptionstring == null)
            return "";

        String strS = "";
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            Exceptionstring.printStackTrace(pw);
            strS = "---异常信息：" + sw.toString();
        } catch (Exception e) {
            strS = "---获取异常信息失败";
        }
        Exceptionstring = null;
        return strS;
    }

}
