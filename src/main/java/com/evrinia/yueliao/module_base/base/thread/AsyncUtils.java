/*
 * Runs work on a shared cached thread pool and returns to the main thread through one main-looper
 * Handler. doAsync wraps the caller in an AsyncContext that holds only a weak reference, so the
 * task's later uiThread or postDelayed steps are dropped once the caller is collected.
 * runOnUiThread and forceAsync choose their path by testing whether the current thread is the main
 * looper's thread. Callback exceptions are rethrown as RuntimeException by the private apply
 * helper.
 */
package com.evrinia.yueliao.module_base.base.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrinia.yueliao.module_base.base.util.log.LogUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 后台执行任务，再切回主线程处理结果。任务拿到的 AsyncContext 只弱引用调用方，
 * 调用方（如已销毁的界面）被回收后，uiThread/postDelayed 里的操作不再执行。
 */
public class AsyncUtils {
    /**
     * The cached pool creates threads on demand and reuses idle ones, so concurrent doAsync tasks
     * are not queued behind each other.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private AsyncUtils() {
    }

    public interface Function<T> {
        void apply(T t) throws Exception;
    }

    public static class AsyncContext<T> {
        private final WeakReference<T> weakRef;

        AsyncContext(T receiver) {
            weakRef = new WeakReference<>(receiver);
        }

        /**
         * 在主线程执行，调用方已被回收时不执行并返回 false
         */
        public boolean uiThread(Function<T> f) {
            // The strong reference is taken once here and captured by the posted lambda, so the
            // receiver stays reachable until that posted run finishes.
            final T ref = weakRef.get();
            if (ref == null) {
                return false;
            }
            // On the main thread the function runs before true is returned; from any other thread
            // it is only queued, so true means scheduled, not done.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                apply(f, ref);
            } else {
                sMainHandler.post(() -> apply(f, ref));
            }
            return true;
        }

        /**
         * 延迟 delayMillis 毫秒后在主线程执行，届时调用方已被回收则不执行
         */
        public void postDelayed(Function<T> f, long delayMillis) {
            // Unlike uiThread, the weak reference is read when the delayed run fires, so a
            // receiver collected during the delay is skipped.
            sMainHandler.postDelayed(() -> {
                T ref = weakRef.get();
                if (ref != null) {
                    apply(f, ref);
                }
            }, delayMillis);
        }
    }

    /**
     * 后台执行任务，任务中的异常只记入日志
     */
    public static <T> Future<?> doAsync(T receiver, Function<AsyncContext<T>> task) {
        return doAsync(receiver, null, task);
    }

    /**
     * 后台执行任务，任务中的异常交给 exceptionHandler（在后台线程上调用）
     */
    public static <T> Future<?> doAsync(T receiver, Function<Throwable> exceptionHandler, Function<AsyncContext<T>> task) {
        final AsyncContext<T> context = new AsyncContext<>(receiver);
        return sExecutor.submit(() -> {
            try {
                task.apply(context);
            } catch (Throwable t) {
                // Catching Throwable also covers Errors. The failure is logged before it is handed
                // to the handler, and a failing handler is only logged, so nothing escapes the
                // pool thread and the returned Future completes normally even when the task fails.
                LogUtil.e("AsyncUtils===后台任务异常", t);
                if (exceptionHandler != null) {
                    try {
                        exceptionHandler.apply(t);
                    } catch (Throwable e) {
                        LogUtil.e("AsyncUtils===异常处理失败", e);
                    }
                }
            }
        });
    }

    /**
     * 在主线程执行
     */
    public static <T extends Context> void runOnUiThread(T context, Function<T> f) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            apply(f, context);
        } else {
            sMainHandler.post(() -> apply(f, context));
        }
    }

    /**
     * 在后台线程执行并等待结果（用于不能在主线程做的操作，如域名解析）
     */
    public static <T> T forceAsync(Callable<T> callable) {
        try {
            // On the main thread the callable goes to the pool and the caller blocks on get until
            // it ends; elsewhere it runs inline. ExecutionException is unwrapped so that the
            // callable's own exception becomes the cause.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return sExecutor.submit(callable).get();
            }
            return callable.call();
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Every Exception, runtime ones included, is wrapped in a new RuntimeException, and inside a
     * posted run that throw happens on the main thread.
     */
    private static <T> void apply(Function<T> f, T t) {
        try {
            f.apply(t);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
