/*
 * Android service that owns the XMPP connection lifecycle. On creation it initialises the message
 * managers and configures the XmppConnectionManager singleton from the logged-in user's config,
 * then listens for local broadcasts that XmppServiceBroadcastReceiver turns into release and
 * foreground/background calls. Clients bind to reach the instance through LocalBinder and call
 * startXmpp, releaseXmpp or restartXmpp. The connection itself lives in the singleton, so these
 * methods only set the listener and drive connect, release and reconnect. Unbinding stops the
 * service, and destruction unregisters the receiver and releases the connection.
 */
package com.sk.weichat.xmpp2;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.sk.weichat.MyApplication;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.xmpp2.listener.XmppListener;
import com.sk.weichat.xmpp2.message.GroupMessageSender;
import com.sk.weichat.xmpp2.message.MessageManager;

public class XmppService extends Service {
    private static final String TAG = "Xmpp2Service";
    private LocalBinder localBinder;
    private XmppServiceBroadcastReceiver receiver;
    /**
     * Static, so the manager and builder are created once and reused by every later service
     * instance in the process.
     */
    private static NotificationManager notificationManager;
    private static NotificationCompat.Builder notificationBuilder;


    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.info(TAG, "XmppService onCreate");
        // The message managers and connection settings are set up here, before any bound client
        // can call startXmpp and reach connect.
        MessageManager.init();
        GroupMessageSender.init();
        XmppConnectionManager.getInstance().init(this, LoginUserHelper.getConfig(this).xmppHost, LoginUserHelper.getConfig(this).xmppDomain, LoginUserHelper.getConfig(this).xmppPort, LoginUserHelper.getConfig(this).xmppTimeout);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ReleaseXmpp");
        filter.addAction("Foreground");
        filter.addAction("background");
        receiver = new XmppServiceBroadcastReceiver(this);
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach the
        // receiver; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Must run before startForeground, which reads the static builder.
        initNotification();
        //开启前台服务
        startForeground(1, notificationBuilder.build());
        //关闭通知显示
        stopForeground(true);
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    private void initNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) MyApplication.getContext().getSystemService(NOTIFICATION_SERVICE);
        }
        if (notificationBuilder == null) {
            // From Android O a builder takes a channel id, so the channel-taking constructor is
            // used there and the plain one below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder = new NotificationCompat.Builder(MyApplication.getContext(), "8099");
            } else {
                notificationBuilder = new NotificationCompat.Builder(MyApplication.getContext());
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // One binder is created lazily and the same one is returned to every client.
        if (localBinder == null) {
            localBinder = new LocalBinder();
        }
        return localBinder;
    }

    @Override
    public void onDestroy() {
        LogUtils.info("lzs", "xmppService onDestrory");
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        XmppConnectionManager.getInstance().release();
        super.onDestroy();
    }

    public class LocalBinder extends Binder {

        public XmppService getService() {
            return XmppService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops the service once all clients have unbound, which leads to onDestroy and releases
        // the connection.
        stopSelf();
        return super.onUnbind(intent);
    }

    public void startXmpp(XmppListener listener) {
        XmppConnectionManager.getInstance().setListener(listener);
        XmppConnectionManager.getInstance().connect();
    }

    public void releaseXmpp() {
        XmppConnectionManager.getInstance().release();
    }

    public void restartXmpp(XmppListener listener) {
        // The current connection is released before reconnect is handed the new listener.
        XmppConnectionManager.getInstance().release();
        XmppConnectionManager.getInstance().reconnect(listener);
    }
}
