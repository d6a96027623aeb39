package com.evrinia.yueliao.module_base.base.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * 应用共用的 Volley 请求队列，start 后开始处理请求，stop 停止
 */
public class FastVolley {
    private static final String CACHE_DIR = "volley";

    private final RequestQueue mRequestQueue;

    public FastVolley(Context context) {
        File cacheDir = new File(context.getCacheDir(), CACHE_DIR);
        mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
    }

    public void start() {
        mRequestQueue.start();
    }

    public void stop() {
        mRequestQueue.stop();
    }

    /**
     * 以默认设置加入请求队列，tag 为空时不设置
     */
    public void addDefaultRequest(Object tag, Request<?> request) {
        if (tag != null) {
            request.setTag(tag);
        }
        mRequestQueue.add(request);
    }
}
