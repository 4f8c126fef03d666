/*
 * Process-wide registry of open activities behind a lazily created singleton. Screens register
 * themselves with addActivity and are closed one at a time, by exact class, or all together.
 */
package com.syvonia.pdadevice.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 界面管理：记录打开的界面，按界面或类关闭，退出时关闭全部
 */
public class ActivityManager {

    private static ActivityManager instance;

    private final List<Activity> activities = new LinkedList<>();

    private ActivityManager() {
    }

    /**
     * synchronized so two threads calling it for the first time at once still get a single
     * instance.
     */
    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /** 记录界面 */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** 关闭指定界面 */
    public void finishActivity(Activity activity) {
        activities.remove(activity);
        activity.finish();
    }

    /** 关闭该类的所有界面 */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy because finishActivity removes entries from activities, which would
        // break a live iteration. getClass equality means subclasses of cls are not closed.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /** 关闭全部界面（不结束进程） */
    public void exit() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Cleared after finishing, so later addActivity calls start from an empty list.
        activities.clear();
    }
}
