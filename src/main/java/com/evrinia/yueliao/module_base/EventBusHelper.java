/*
 * Ties a lifecycle owner's EventBus registration to its lifecycle, registering the owner on
 * ON_CREATE and unregistering it on ON_DESTROY.
 */
package com.evrinia.yueliao.module_base;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import de.greenrobot.event.EventBus;

/**
 * describe: 使用 Lifecycle 优化 EventBus 注册
 */
public class EventBusHelper {

    private EventBusHelper() {
    }

    /**
     * 在 ON_CREATE 时注册，在 ON_DESTROY 时取消注册。
     */
    public static void register(final LifecycleOwner owner) {
        // addObserver brings a new observer up to the owner's current state, so calling this after
        // onCreate still runs the register step.
        owner.getLifecycle().addObserver(new LifecycleObserver() {

            @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
            void create() {
                EventBus.getDefault().register(owner);
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            void destroy() {
                EventBus.getDefault().unregister(owner);
            }
        });
    }
}
