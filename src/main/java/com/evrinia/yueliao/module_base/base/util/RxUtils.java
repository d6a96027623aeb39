/*
 * Wraps RxJava timers so that a delayed action, a one-shot signal and a countdown each deliver
 * their results on the Android main thread. OnIntervalObserver lets a countdown caller implement
 * only the tick and finish callbacks.
 */
package com.evrinia.yueliao.module_base.base.util;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * RxJava 定时工具。Every callback runs on the main thread.
 */
public class RxUtils {

    /**
     * 延时 milliseconds 毫秒后执行一次
     */
    public static Disposable timer(long milliseconds, Runnable runnable) {
        // The returned Disposable is the only handle that can cancel the delayed run. An error is
        // printed rather than passed to the caller.
        return Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> runnable.run(), Throwable::printStackTrace);
    }

    /**
     * 延时 milliseconds 毫秒后发出 0 并结束
     */
    public static void timer(long milliseconds, Observer<Long> observer) {
        // No Disposable is returned here. The observer receives it in onSubscribe and must keep it
        // if it needs to cancel.
        Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 倒计时：每个 unit 发出一次剩余数，从 count 数到 0，然后结束；
     * 例如 count 为 3 时依次发出 3、2、1、0，共用时 3 个 unit。
     */
    public static void interval(long count, TimeUnit unit, Observer<Long> observer) {
        // An initial delay of 0 makes the first value arrive at once. take(count + 1) stops after
        // the value 0, and the map turns the rising tick number into the remaining count.
        Observable.interval(0, 1, unit)
                .take(count + 1)
                .map(aLong -> count - aLong)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 只关心每次倒计时与结束的观察者
     */
    public abstract static class OnIntervalObserver implements Observer<Long> {

        /**
         * Left empty, so a subclass that needs to cancel the countdown must override this and keep
         * the Disposable.
         */
        @Override
        public void onSubscribe(Disposable d) {
        }

        /**
         * Errors are ignored here unless a subclass overrides this method.
         */
        @Override
        public void onError(Throwable e) {
        }

        @Override
        public abstract void onNext(Long value);

        @Override
        public abstract void onComplete();
    }
}
