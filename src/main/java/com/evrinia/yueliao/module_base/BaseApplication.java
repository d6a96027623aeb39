/*
 * Sets up process-wide state when the app starts: a database helper whose table is created at
 * once, a static application context and an entry timestamp. A video caching proxy is built lazily
 * on first request. On terminate it writes the time spent in the app as one statistics row. The
 * static getters return null until onCreate has run.
 */
package com.evrinia.yueliao.module_base;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.danikula.videocache.HttpProxyCacheServer;
import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.db.UtilDao;

public class BaseApplication extends Application {

    private HttpProxyCacheServer proxy;

    private static UtilDao dao;
    private static Context context;

    private Long timeIn;
    private Long timeOut;
    private Long timeStay;

    public static HttpProxyCacheServer getProxy(Context context) {
        BaseApplication app = (BaseApplication) context.getApplicationContext();
        // Builds the proxy on first call and reuses it after that, so every caller shares one
        // cache server per process.
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        // 视频缓存上限 1GB
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024L * 1024 * 1024)
                .fileNameGenerator(new MyFileNameGenerator())
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The helper is stored statically and its table is created before anything can call
        // getDao.
        dao = new UtilDao(this);
        dao.createTable();

        context = getApplicationContext();

        //统计进入app
        timeIn = Long.parseLong(DateUtil.getDataStamp());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Closes the database helper when memory is low; the static field keeps the same instance.
        dao.getClose();
    }

    public static UtilDao getDao() {
        return dao;
    }

    public static Context getContext() {
        return context;
    }


    @Override
    public void onTerminate() {
        timeOut = Long.parseLong(DateUtil.getDataStamp());

        // 记录停留在app中的时间段
        if (!TextUtils.isEmpty(timeIn + "") && !TextUtils.isEmpty(timeOut + "")) {
            // Stay time is the difference between the exit and entry stamps from DateUtil, so both
            // use that method's unit.
            timeStay = timeOut - timeIn;

            // Writes one row to data_statistcal_tb holding the entry, exit and stay values as
            // strings.
            getDao().addData("data_statistcal_tb",
                    "Event_StayInApp",
                    "36",
                    "",
                    "0",
                    timeIn + "",
                    timeOut + "",
                    timeStay + ""
            );
        }

        super.onTerminate();

    }

}
