/*
 * Keeps a list of live activities in creation order by registering lifecycle callbacks the first
 * time the singleton is built, and finishes them all on exit. Activities created before the first
 * getInstance call are never recorded.
 */
package com.evrinia.yueliao.module_base.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.evrinia.yueliao.module_base.ModuleBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，退出时全部关闭。创建时向 Application 注册界面生命周期回调，所以要在应用启动时取一次实例。
 */
public class ActivityStack {

    private static ActivityStack instance;

    /**
     * Added in onActivityCreated and removed in onActivityDestroyed, so it holds each activity
     * from creation until destruction, including stopped ones.
     */
    private final List<Activity> activities = new ArrayList<>();

    private ActivityStack(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /**
     * Built lazily under the class lock from ModuleBase.getContext, so ModuleBase must be
     * initialised before the first call.
     */
    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack(ModuleBase.getContext());
        }
        return instance;
    }

    /**
     * 关闭所有界面
     */
    public void exit() {
        // Loops over a copy so entries removed by onActivityDestroyed cannot disturb the
        // iteration; activities already finishing are skipped.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
