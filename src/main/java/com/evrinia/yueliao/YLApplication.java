/*
 * Process-wide startup: stores the instance, initialises each module with this context, sets up
 * image loading and the activity stack, counts started activities to tell the chat service when
 * the app enters or leaves the foreground, and registers routes directly from named route classes.
 * destory and destoryRestart share release; the first also finishes every recorded activity and
 * ends the process, the second leaves both to the caller.
 */
package com.evrinia.yueliao;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.module_base.BaseApplication;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.ActivityStack;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.photo.FrescoUtil;
import com.evrinia.yueliao.module_dynamic.ModuleDynamic;
import com.evrinia.yueliao.module_game.ModuleGame;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.xmpp2.manager.XmppServiceManager;
import com.evrinia.yueliao.module_login.ModuleLogin;
import com.evrinia.yueliao.module_mine.ModuleUser;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用入口：初始化各模块、路由与界面记录
 */
public class YLApplication extends BaseApplication {

    /**
     * 路由表由 arouter-compiler 生成：本应用（模块名 app）与 ARouter 自身（arouterapi）
     */
    private static final String[] ROUTE_ROOTS = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$app"
    };

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static YLApplication mInstance;

    // 已启动（可见）的界面数
    private int mActivityCount;

    public static YLApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the modules are initialised, so code they run that calls getInstance
        // already sees this object.
        mInstance = this;

        // 各模块上下文
        ModuleBase.init(this);
        ModuleIM.init(this);
        ModuleDynamic.init(this);
        ModuleGame.init(this);
        ModuleLogin.init(this);
        ModuleUser.init(this);

        // 图片加载
        FrescoUtil.init(this);

        // 记录打开的界面
        ActivityStack.getInstance();
        // ActivityStack.getInstance on the line above reads ModuleBase.getContext, so it must stay
        // after ModuleBase.init. The stack and this counter register separate lifecycle callbacks.
        registerActivityLifecycleCallbacks(new ActivityCountCallbacks());

        // Routing is set up last, after every module has its context.
        initRouter();
    }

    /**
     * 初始化路由，并登记生成的路由组（路由表不从安装包中扫描）
     */
    private void initRouter() {
        // Each root class fills the groups map with group name to group class; a root that cannot
        // be loaded is logged and skipped, so the rest still register. Roots load in array order,
        // so if both declare the same group name, the app root's class, loaded second, replaces
        // the earlier one.
        ARouter.init(this);
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        for (String root : ROUTE_ROOTS) {
            try {
                ((IRouteRoot) Class.forName(root).getConstructor().newInstance()).loadInto(groups);
            } catch (Exception e) {
                LogUtil.e("路由表加载失败:" + root + " " + e);
            }
        }
        for (Class<? extends IRouteGroup> group : groups.values()) {
            try {
                // Every collected group is instantiated and added; one failing group is logged
                // without stopping the others.
                ARouter.getInstance().addRouteGroup(group.getConstructor().newInstance());
            } catch (Exception e) {
                LogUtil.e("路由组登记失败:" + group.getName() + " " + e);
            }
        }
        // 拦截服务的路由在初始化时还没有登记，登记后重新取得它
        try {
            // afterInit is a static method inside the library's non-public launcher class, so it
            // is found by name, opened with setAccessible and invoked with a null target; any
            // failure is only logged.
            Method afterInit = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit");
            afterInit.setAccessible(true);
            afterInit.invoke(null);
        } catch (Exception e) {
            LogUtil.e("路由拦截服务初始化失败:" + e);
        }
    }

    /**
     * 退出应用
     */
    public void destory() {
        // Releases connections and caches first, then finishes every recorded activity, then kills
        // this process.
        release();
        ActivityStack.getInstance().exit();
        Process.killProcess(Process.myPid());
    }

    /**
     * 重启应用前释放资源（界面已由调用者关闭）
     */
    public void destoryRestart() {
        // Same release as destory but keeps the process running.
        release();
    }

    private void release() {
        BaseHttpManager.releaseXMPP();
        ModuleBase.recycleModuleBase();
        ModuleBase.releaseFastVolley();
    }

    /**
     * 统计已启动的界面，应用进入前台、后台时通知聊天连接
     */
    private class ActivityCountCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        /**
         * Counts starts and stops across all activities: only the change from 0 to 1 reports
         * foreground and only the change back to 0 reports background. Example: A starts (1,
         * foreground), B starts (2), A stops (1), B stops (0, background).
         */
        @Override
        public void onActivityStarted(Activity activity) {
            mActivityCount++;
            // The running count is mirrored into ModuleBase after each change.
            ModuleBase.setActivityCounts(mActivityCount);
            if (mActivityCount == 1) {
                XmppServiceManager.notifyForeground(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mActivityCount--;
            ModuleBase.setActivityCounts(mActivityCount);
            if (mActivityCount == 0) {
                XmppServiceManager.notifyBackground(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
