/*
 * Process-wide list of open screens, held by a singleton created on first use; screens add and
 * remove themselves, and popAllActivityExceptOne finishes all of them.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的页面栈
 */
public class ScreenManager {

    private static ScreenManager instance;
    private List<Activity> activityList = new ArrayList<>();

    private ScreenManager() {
    }

    public static ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityList.add(activity);
    }

    public void popActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭所有页面，退出程序
     */
    public void popAllActivityExceptOne() {
        // Iterates over a copy, so removals from activityList during finish can't raise
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        // Cleared at once rather than waiting for each onDestroy to remove its screen.
        activityList.clear();
    }
}
