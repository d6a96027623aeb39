// Replacement for the keep-alive module's LocalService: the foreground service that keeps the
// process alive, showing the notification given to KeepLive.startWork(). A tap on the notification
// comes back here and is handed to the notification's click listener.
package com.shiku.mylibrary.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.shiku.mylibrary.KeepLive;
import com.shiku.mylibrary.config.ForegroundNotification;
import com.shiku.mylibrary.config.ForegroundNotificationClickListener;
import com.shiku.mylibrary.config.KeepLiveService;

public class LocalService extends Service {
    private static final String CHANNEL_ID = "keep_live";
    private static final int NOTIFICATION_ID = 13691;
    private static final String ACTION_CLICK = "com.shiku.mylibrary.NOTIFICATION_CLICK";

    private boolean working;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CLICK.equals(intent.getAction())) {
            ForegroundNotification notification = KeepLive.getForegroundNotification();
            ForegroundNotificationClickListener listener =
                    notification == null ? null : notification.getForegroundNotificationClickListener();
            if (listener != null) {
                listener.foregroundNotificationClick(this, intent);
            }
            return START_STICKY;
        }
        startForeground(NOTIFICATION_ID, buildNotification());
        if (!working) {
            working = true;
            KeepLiveService keepLiveService = KeepLive.getKeepLiveService();
            if (keepLiveService != null) {
                keepLiveService.onWorking();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        if (working) {
            working = false;
            KeepLiveService keepLiveService = KeepLive.getKeepLiveService();
            if (keepLiveService != null) {
                keepLiveService.onStop();
            }
        }
    }

    private Notification buildNotification() {
        ForegroundNotification config = KeepLive.getForegroundNotification();
        String title = config == null ? "" : config.getTitle();
        String text = config == null ? "" : config.getDescription();
        int icon = config == null || config.getIconRes() == 0 ? getApplicationInfo().icon : config.getIconRes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        title.isEmpty() ? CHANNEL_ID : title,
                        NotificationManager.IMPORTANCE_LOW));
            }
        }
        Intent click = new Intent(this, LocalService.class).setAction(ACTION_CLICK);
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent pending = PendingIntent.getService(this, 0, click, flags | PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(icon)
                .setContentIntent(pending)
                .setOngoing(true)
                .build();
    }
}
