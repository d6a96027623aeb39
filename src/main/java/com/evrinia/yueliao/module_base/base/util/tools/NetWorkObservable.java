/*
 * Tracks whether the device is online and tells registered observers when that changes. The
 * constructor reads the starting state and registers a CONNECTIVITY_ACTION receiver on the
 * application context. Each broadcast re-reads the state; only a state that differs from
 * mNetworkActive is stored and passed to every observer. isNetworkActive returns the last stored
 * state, not a fresh query.
 */
package com.evrinia.yueliao.module_base.base.util.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络连接监控：监听系统的网络变化广播，记录当前是否联网并通知注册的观察者。
 */
public class NetWorkObservable {

    /**
     * Guarded by its own monitor; registration, removal and the copy made in notifyObservers all
     * lock it.
     */
    private final List<NetWorkObserver> mObservers = new ArrayList<>();
    private boolean mNetworkActive;

    public NetWorkObservable(Context context) {
        Context appContext = context.getApplicationContext();
        mNetworkActive = NetWorkUtil.isConnected(appContext);
        // Registered for the life of the process; ModuleBase keeps the only instance.
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    return;
                }
                boolean active = NetWorkUtil.isConnected(context);
                // Observers hear only real changes, not repeated broadcasts of the same state.
                if (active != mNetworkActive) {
                    mNetworkActive = active;
                    notifyObservers(active);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isNetworkActive() {
        return mNetworkActive;
    }

    public void registerObserver(NetWorkObserver observer) {
        synchronized (mObservers) {
            // Null and an observer already in the list are ignored, so each observer hears a
            // change once.
            if (observer != null && !mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    public void unregisterObserver(NetWorkObserver observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    private void notifyObservers(boolean active) {
        List<NetWorkObserver> observers;
        synchronized (mObservers) {
            // Callbacks run over a copy taken under the lock. An observer may register or
            // unregister during its callback without disturbing the loop, and the lock is not held
            // while callbacks run.
            observers = new ArrayList<>(mObservers);
        }
        for (NetWorkObserver observer : observers) {
            observer.onNetWorkChanged(active);
        }
    }

    /**
     * 网络变化观察者
     */
    public interface NetWorkObserver {
        void onNetWorkChanged(boolean isConnected);
    }
}
