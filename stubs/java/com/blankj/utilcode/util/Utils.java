// Stands in for AndroidUtilCode's internal app holder: finds the Application and keeps the stack
// of live activities that ActivityUtils reads.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class is package-private and has no init(Application): the app is found through
 * ActivityThread on first use, while AndroidUtilCode's Utils is public and can also be given the
 * app through init.
 */
final class Utils {

    private static Application sApp;
    /** Live activities, oldest first; the last one is the top. */
    private static final LinkedList<Activity> ACTIVITIES = new LinkedList<>();

    private Utils() {
    }

    static synchronized Application getApp() {
        if (sApp == null) {
            try {
                Class<?> at = Class.forName("android.app.ActivityThread");
                Method m = at.getMethod("currentApplication");
                sApp = (Application) m.invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("no application", e);
            }
            if (sApp == null) {
                throw new IllegalStateException("no application");
            }
            for (Activity a : runningActivities()) {
                ACTIVITIES.add(a);
            }
            sApp.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    moveToTop(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    moveToTop(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    moveToTop(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                // This is empty, so nothing tracks whether the app is in the foreground, while
                // AndroidUtilCode counts started activities in onActivityStarted and
                // onActivityStopped to report foreground and background changes.
                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    synchronized (Utils.class) {
                        ACTIVITIES.remove(activity);
                    }
                }
            });
        }
        return sApp;
    }

    private static synchronized void moveToTop(Activity activity) {
        ACTIVITIES.remove(activity);
        ACTIVITIES.addLast(activity);
    }

    /** The live activities, oldest first. */
    static synchronized List<Activity> getActivityList() {
        getApp();
        List<Activity> list = new ArrayList<>(ACTIVITIES);
        if (list.isEmpty()) {
            list.addAll(runningActivities());
        }
        return list;
    }

    /** Activities that the process already had before the callbacks were registered. */
    private static List<Activity> runningActivities() {
        List<Activity> list = new ArrayList<>();
        try {
            Class<?> at = Class.forName("android.app.ActivityThread");
            Object thread = at.getMethod("currentActivityThread").invoke(null);
            Field f = at.getDeclaredField("mActivities");
            f.setAccessible(true);
            Object records = f.get(thread);
            if (!(records instanceof Map)) {
                return list;
            }
            for (Object record : ((Map<?, ?>) records).values()) {
                Field af = record.getClass().getDeclaredField("activity");
                af.setAccessible(true);
                Activity a = (Activity) af.get(record);
                if (a != null && !a.isFinishing()) {
                    list.add(a);
                }
            }
        } catch (Throwable ignored) {
            // not reachable on this platform: the list stays as tracked
        }
        return list;
    }
}
