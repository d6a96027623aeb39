/*
 * Android service that ties the XMPP connection's lifetime to the XmppManager singleton. onCreate
 * initialises the chat helpers and XmppManager from the CoreManager config and registers
 * XmppServiceBroadcastReceiver for three local actions. Bound clients then call onServiceConnected
 * to register a status listener and connect. Unbinding stops the service, and onDestroy
 * unregisters the receiver and releases XmppManager. The notification manager and builder are
 * static, so they are created once per process and reused by later service instances.
 */
package com.evrinia.yueliao.module_im.xmpp2;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_im.xmpp2.listener.IOnXmppConnectStatusChangeListener;
import com.evrinia.yueliao.module_im.xmpp2.manager.XmppManager;
import com.evrinia.yueliao.module_im.xmpp2.utils.XChatHelper;
import com.evrinia.yueliao.module_im.xmpp2.utils.XMultiChatHelper;

public class XmppService extends Service {

    private static final String TAG = "Xmpp2Service";

    private XmppServiceBinder mBinder;

    private XmppServiceBroadcastReceiver mReceiver;

    /**
     * Static and created lazily by createNotificationBuilder, so both outlive a single service
     * instance within the process.
     */
    private static NotificationManager mNotificationManager;

    private static NotificationCompat.Builder mBuilder;

    public XmppService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("XmppService onCreate");
        // getInstance is called only to create the two helper singletons before the connection is
        // set up.
        XChatHelper.getInstance();
        XMultiChatHelper.getInstance();
        XmppManager.getInstance().init(this, CoreManager.getConfig(XmppService.this).XMPPDomain,
                CoreManager.getConfig(XmppService.this).XMPPHost,
                CoreManager.getConfig(XmppService.this).mXMPPPort, CoreManager.getConfig(XmppService.this).xmppPingTime);

        IntentFilter filter = new IntentFilter();
        // These action strings must match the cases handled in
        // XmppServiceBroadcastReceiver.onReceive.
        filter.addAction("ReleaseXmpp");
        filter.addAction("Foreground");
        filter.addAction("background");
        mReceiver = new XmppServiceBroadcastReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createNotificationBuilder();
        // Enters the foreground with notification id 1 and leaves it at once, which removes the
        // notification again.
        startForeground(1, mBuilder.build());
        stopForeground(true);
        return Service.START_STICKY; // 服务被提前终止，重新创建服务并调用onStartCommand()方法。
    }

    private void createNotificationBuilder() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) ModuleBase.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (mBuilder == null) {
            // From Android 8.0 the builder takes a notification channel id, and older versions use
            // the context-only constructor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new NotificationCompat.Builder(ModuleBase.getContext(), "8099");
            } else {
                mBuilder = new NotificationCompat.Builder(ModuleBase.getContext());
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // One binder is created lazily and reused for every bind.
        if (mBinder == null) {
            mBinder = new XmppServiceBinder();
        }
        return mBinder;
    }

    @Override
    public void onDestroy() {
        LogUtil.i("xmppService onDestrory");
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
        XmppManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stopping on unbind ties the service's life to its bound clients; stopSelf leads to
        // onDestroy, which releases the connection.
        stopSelf();
        return super.onUnbind(intent);
    }

    public void onServiceConnected(IOnXmppConnectStatusChangeListener xmppConnectStatusChangeListener) {
        // The listener is added before connect, so status changes raised while connecting reach
        // it.
        XmppManager.getInstance().addOnXmppConnectStatusChangeListener(xmppConnectStatusChangeListener);
        XmppManager.getInstance().connect();
    }

    public void onServiceDisconnected() {
        XmppManager.getInstance().release();
    }

    public void release(IOnXmppConnectStatusChangeListener xmppConnectStatusChangeListener) {
        // Release runs while the listener is still registered; the listener is removed only
        // afterwards.
        XmppManager.getInstance().release();
        XmppManager.getInstance().removeOnXmppConnectStatusChangeListener(xmppConnectStatusChangeListener);
    }


    public class XmppServiceBinder extends Binder {
        public XmppService getService() {
            return XmppService.this;
        }
    }

}
