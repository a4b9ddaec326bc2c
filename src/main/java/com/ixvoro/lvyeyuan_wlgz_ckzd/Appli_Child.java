/*
 * Sets up app-wide services when the process starts, namely logging, crash handling, the LitePal
 * database and the HTTP client, plus a remote SQLite inspection service in debuggable builds, and
 * keeps static references to the application.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import cn.finalteam.okhttpfinal.OkHttpFinal;
import cn.finalteam.okhttpfinal.OkHttpFinalConfiguration;

import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CrashHandler;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.LogConstants;

import org.litepal.LitePal;

import pl.com.salsoft.sqlitestudioremote.SQLiteStudioService;

public class Appli_Child extends Application {


    public boolean isIScan = false;

    /**
     * Both static fields stay null until onCreate runs.
     */
    private static Context mContext;
    private static Appli_Child instance;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        instance = this;
        LogConstants.getInstance().setShowLog(true);
        CrashHandler.getInstance().init(this);
        // LitePal is initialized here, before any component can query its models.
        LitePal.initialize(this);
        // Reads FLAG_DEBUGGABLE, so only debuggable builds start the SQLiteStudio remote service.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            SQLiteStudioService.instance().start(this);
        }
        //网络框架的初始化
        OkHttpFinalConfiguration.Builder builder = new OkHttpFinalConfiguration.Builder();
        //todo 正式发布 取消调试模式
        builder.setDebug(true);
        //初始化操作
        OkHttpFinal.getInstance().init(builder.build());
    }

    public static Appli_Child getInstance() {
        return instance;
    }

    public static Context getCont(){
        return mContext;
    }
}
