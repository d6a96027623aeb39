/*
 * Keeps a static map from name to activity, so later steps of a flow can finish screens opened
 * earlier, either one by name or all at once.
 */
package com.evrinia.yueliao.module_base.base.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按名称记录需要在流程结束时关闭的界面（登录流程）
 */
public class DestroyActivityUtil {

    /**
     * Holds strong references to the activities until one of the destroy methods removes them.
     */
    private static final Map<String, Activity> destoryMap = new HashMap<>();

    /**
     * 记录界面，同名的旧记录被替换
     */
    public static void addDestoryActivityToMap(Activity activity, String activityName) {
        destoryMap.put(activityName, activity);
    }

    /**
     * 关闭并移除指定名称的界面，没有该名称时什么也不做
     */
    public static void destoryActivity(String activityName) {
        Activity activity = destoryMap.remove(activityName);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 登录完成：关闭并移除所有记录的界面
     */
    public static void destroyLoginActivity() {
        // Copies and then clears before finishing, so calls made during finish cannot change the
        // map being iterated.
        List<Activity> activities = new ArrayList<>(destoryMap.values());
        destoryMap.clear();
        for (Activity activity : activities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
