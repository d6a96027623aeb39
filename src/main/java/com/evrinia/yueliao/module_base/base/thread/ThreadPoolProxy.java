/*
 * Holds one lazily created, process-wide fixed-size thread pool. Callers hand it Runnables through
 * execute, and the class has no shutdown path.
 */
package com.evrinia.yueliao.module_base.base.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 共用的线程池
 */
public class ThreadPoolProxy {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ThreadPoolProxy sInstance;
    private final ExecutorService mExecutor;

    private ThreadPoolProxy() {
        // The pool uses at least two threads, otherwise one per processor. Because core equals max
        // and the queue is unbounded, extra tasks wait in the queue instead of adding threads.
        int cores = Math.max(2, Runtime.getRuntime().availableProcessors());
        mExecutor = new ThreadPoolExecutor(cores, cores, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    public static ThreadPoolProxy getInstance() {
        if (sInstance == null) {
            synchronized (ThreadPoolProxy.class) {
                if (sInstance == null) {
                    sInstance = new ThreadPoolProxy();
                }
            }
        }
        return sInstance;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
