/*
 * Tracks the connection type as none, Wi-Fi or mobile from connectivity broadcasts and turns
 * changes into listener callbacks. The constructor records the current type, and onNetChanged
 * compares each new type with the last. A drop to none fires the disconnect callbacks and marks
 * the disconnect, a Wi-Fi/mobile swap fires a switch callback, and any change to a connected type
 * fires onReNetConnected with that mark, which is then cleared. Repeated startWatch or stopWatch
 * calls do nothing.
 */
package com.evrinia.yueliao.module_im.xmpp2.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrinia.yueliao.module_base.base.util.log.LogUtil;

/**
 * 网络状态监听：网络断开、恢复以及wifi与移动网络之间的切换
 */
public class NetWatchdog {
    private static final String TAG = "NetWatchdog";

    /**
     * Any connected network that is not Wi-Fi, such as ethernet, is counted as mobile.
     */
    private static final int NET_NONE = 0;
    private static final int NET_WIFI = 1;
    private static final int NET_MOBILE = 2;

    private Context mContext;
    private NetChangeListener mNetChangeListener;
    private NetConnectedListener mNetConnectedListener;
    //上一次的网络类型
    private int mLastNetType;
    //是否曾经断开过网络
    private boolean mDisconnected;
    /**
     * Guards against registering or unregistering the receiver twice.
     */
    private boolean mWatching;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            onNetChanged(getNetType(context));
        }
    };

    public NetWatchdog(Context context) {
        mContext = context.getApplicationContext();
        // Seeded here, so a broadcast that repeats the current type fires no callback.
        mLastNetType = getNetType(mContext);
    }

    public void setNetChangeListener(NetChangeListener netChangeListener) {
        mNetChangeListener = netChangeListener;
    }

    public void setNetConnectedListener(NetConnectedListener netConnectedListener) {
        mNetConnectedListener = netConnectedListener;
    }

    /**
     * 开始监听网络变化
     */
    public void startWatch(Context context) {
        if (mWatching) {
            return;
        }
        mWatching = true;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application context; stopWatch unregisters on it too, so the pair
        // matches whatever context each is given.
        context.getApplicationContext().registerReceiver(mReceiver, filter);
    }

    /**
     * 停止监听网络变化
     */
    public void stopWatch(Context context) {
        if (!mWatching) {
            return;
        }
        mWatching = false;
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is only logged.
            context.getApplicationContext().unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG + "=====stopWatch:" + e.getMessage());
        }
    }

    private void onNetChanged(int netType) {
        // The old value is kept before overwriting, since every comparison below needs it.
        int lastNetType = mLastNetType;
        mLastNetType = netType;
        LogUtil.i(TAG + "=====onNetChanged  last:" + lastNetType + "  now:" + netType);
        if (netType == NET_NONE) {
            // Repeated broadcasts while offline (none to none) fire nothing.
            if (lastNetType == NET_NONE) {
                return;
            }
            mDisconnected = true;
            if (mNetChangeListener != null) {
                mNetChangeListener.onNetDisconnected();
            }
            if (mNetConnectedListener != null) {
                mNetConnectedListener.onNetUnConnected();
            }
            return;
        }
        // Example: Wi-Fi (1) to mobile (2) fires onWifiTo4G, then, since 1 differs from 2,
        // onReNetConnected(false) unless a disconnect came before.
        if (lastNetType == NET_WIFI && netType == NET_MOBILE) {
            if (mNetChangeListener != null) {
                mNetChangeListener.onWifiTo4G();
            }
        } else if (lastNetType == NET_MOBILE && netType == NET_WIFI) {
            if (mNetChangeListener != null) {
                mNetChangeListener.on4GToWifi();
            }
        }
        // Example: Wi-Fi, then none, then Wi-Fi: the drop sets mDisconnected, and the return to
        // Wi-Fi (0 to 1) fires onReNetConnected(true) and clears the flag.
        if (lastNetType != netType && mNetConnectedListener != null) {
            boolean isReconnect = mDisconnected;
            mDisconnected = false;
            mNetConnectedListener.onReNetConnected(isReconnect);
        }
    }

    private static int getNetType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // An active network that is not yet connected counts as none.
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NET_WIFI;
        }
        return NET_MOBILE;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        return manager.getActiveNetworkInfo();
    }

    /**
     * 当前是否有可用网络
     */
    public static boolean hasNet(Context context) {
        // Works whether or not the watchdog is watching, since it reads the current state
        // directly.
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 网络类型切换
     */
    public interface NetChangeListener {
        void onWifiTo4G();

        void on4GToWifi();

        void onNetDisconnected();
    }

    /**
     * 网络连接、断开
     */
    public interface NetConnectedListener {
        /**
         * @param isReconnect 之前是否断开过网络
         */
        void onReNetConnected(boolean isReconnect);

        void onNetUnConnected();
    }
}
