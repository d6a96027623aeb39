/*
 * Binds an Activity to XmppService and relays app foreground and background changes. startService
 * builds one ServiceConnection and binds with BIND_AUTO_CREATE. Once connected, it takes the
 * service from the binder, passes it the status listener and starts it as a foreground service.
 * stopService releases the service and unbinds. The notify methods send in-process broadcasts
 * using the action constants.
 */
package com.evrinia.yueliao.module_im.xmpp2.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_im.xmpp2.XmppService;
import com.evrinia.yueliao.module_im.xmpp2.listener.IOnXmppConnectStatusChangeListener;

/**
 * xmpp服务的绑定与前后台通知管理
 */


public class XmppServiceManager {


    private XmppService mXmppService;
    private boolean mIsBind;
    private ServiceConnection mServiceConnection;

    public static final String ACTION_BACKGROUD = "background";
    public static final String ACTION_FOREGROUND = "Foreground";
    public static final String ACTION_RELEASE = "ReleaseXmpp";

    /**
     * The holder class is initialized on first use of getInstance, which gives a single, lazily
     * created instance.
     */
    private static class SingleHolder {
        private static XmppServiceManager instance = new XmppServiceManager();
    }

    public static XmppServiceManager getInstance() {
        return SingleHolder.instance;
    }

    private XmppServiceManager() {

    }

    /**
     * The connection is built only when none exists, so it keeps the Activity and listener of the
     * call that created it. Later calls reuse those captured values.
     */
    public void startService(final Activity activity, IOnXmppConnectStatusChangeListener listener) {
        initXmppServiceConnetction(activity, listener);
        mIsBind = activity.bindService(new Intent(activity, XmppService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        startShare();
    }

    private void startShare() {

    }

    private void initXmppServiceConnetction(final Activity activity, final IOnXmppConnectStatusChangeListener listener) {
        if (mServiceConnection == null) {
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {

                    LogUtil.i("xmppservice1=======onServiceConnected");

                    XmppService.XmppServiceBinder xmppServiceBinder = (XmppService.XmppServiceBinder) binder;
                    mXmppService = xmppServiceBinder.getService();
                    mXmppService.onServiceConnected(listener);

                    Intent intent = new Intent(activity, XmppService.class);
                    // Starting the bound service as well lets it run beyond the binding.
                    // ActivityCompat calls startForegroundService on Android 8 and later, and
                    // startService before that.
                    ActivityCompat.startForegroundService(activity, intent);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    LogUtil.i("xmppservice1=====onServiceDisconnected");
                    // Clearing the connection makes the next startService build a fresh one.
                    mServiceConnection = null;
                    mXmppService.onServiceDisconnected();
                }
            };
        }
    }

    /**
     * Does nothing until a connection has delivered the service. mXmppService is kept after
     * unbinding.
     */
    public void stopService(Activity activity, IOnXmppConnectStatusChangeListener listener) {
        LogUtil.i("xmppservice1=======stopService");
        if (mXmppService != null) {
            mXmppService.release(listener);
            if (mServiceConnection != null && mIsBind) {
                activity.unbindService(mServiceConnection);
                mServiceConnection = null;
            }
        }
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered within this app process.
     */
    public static void notifyForeground(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_FOREGROUND);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void notifyBackground(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BACKGROUD);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
