// Stands in for CheckVersionLib's VersionService: runs the current update mission. It asks the
// user first (UIActivity) unless the mission downloads silently, downloads the APK with a progress
// notification (reusing a saved APK of the same version unless told to download again), reports
// to the mission's download listener, and installs the APK (after asking, for silent missions).
package com.allenliu.versionchecklib.v2.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.allenliu.versionchecklib.core.DownloadManager;
import com.allenliu.versionchecklib.utils.AppUtils;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.NotificationBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class VersionService extends Service {

    /** The mission being run, or null when there is none. */
    public static DownloadBuilder builder;

    private static final String CHANNEL_ID = "version_service_id";
    private static final int NOTIFICATION_ID = 1;

    /** Screens that follow the download (the downloading dialog). */
    interface DownloadObserver {
        void onProgress(int progress);

        void onFinished(boolean success);
    }

    private static final List<DownloadObserver> OBSERVERS = new ArrayList<>();
    private static VersionService sRunning;

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean downloading;
    private File downloadedFile;

    static void addObserver(DownloadObserver observer) {
        OBSERVERS.add(observer);
    }

    static void removeObserver(DownloadObserver observer) {
        OBSERVERS.remove(observer);
    }

    /** Called by the dialog when the user agrees: downloads, or installs a finished download. */
    static void onUserConfirmed(Context context) {
        VersionService service = sRunning;
        if (service == null || builder == null) {
            return;
        }
        if (service.downloadedFile != null) {
            service.install(service.downloadedFile);
        } else {
            service.startDownload();
        }
    }

    /** Called by the dialog when the user declines: the mission ends. */
    static void onUserCanceled() {
        VersionService service = sRunning;
        builder = null;
        if (service != null) {
            service.stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sRunning = this;
        if (builder == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        downloadedFile = null;
        if (builder.isSilentDownload()) {
            startDownload();
        } else {
            showDialog(false);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (sRunning == this) {
            sRunning = null;
        }
        super.onDestroy();
    }

    private void showDialog(boolean downloadingMode) {
        Intent intent = new Intent(this, UIActivity.class);
        intent.putExtra(UIActivity.EXTRA_DOWNLOADING, downloadingMode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private File targetFile() {
        String name = builder.getApkName() != null ? builder.getApkName() : getPackageName();
        int id = getResources().getIdentifier("versionchecklib_download_apkname", "string", getPackageName());
        String fileName = id != 0 ? getString(id, name) : name + ".apk";
        return new File(builder.getDownloadAPKPath() + fileName);
    }

    private void startDownload() {
        if (downloading || builder == null) {
            return;
        }
        final DownloadBuilder mission = builder;
        final File target = targetFile();
        if (!mission.isForceRedownload()
                && DownloadManager.checkAPKIsExists(this, target.getPath(), mission.getNewestVersionCode())) {
            onDownloaded(mission, target);
            return;
        }
        downloading = true;
        if (mission.isShowDownloadingDialog() && !mission.isSilentDownload()) {
            showDialog(true);
        }
        final String url = mission.getVersionBundle() == null ? null : mission.getVersionBundle().getDownloadUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                File temp = new File(target.getPath() + ".tmp");
                try {
                    if (target.getParentFile() != null) {
                        target.getParentFile().mkdirs();
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    int code = conn.getResponseCode();
                    if (code / 100 == 2) {
                        long total = conn.getContentLength();
                        InputStream in = conn.getInputStream();
                        OutputStream out = new FileOutputStream(temp);
                        try {
                            byte[] buf = new byte[8192];
                            long done = 0;
                            int last = -1;
                            int n;
                            while ((n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                                done += n;
                                if (total > 0) {
                                    int progress = (int) (done * 100 / total);
                                    if (progress != last) {
                                        last = progress;
                                        postProgress(mission, progress);
                                    }
                                }
                            }
                        } finally {
                            in.close();
                            out.close();
                        }
                        target.delete();
                        ok = temp.renameTo(target);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    ok = false;
                }
                if (!ok) {
                    temp.delete();
                }
                final boolean success = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        downloading = false;
                        if (success) {
                            onDownloaded(mission, target);
                        } else {
                            onDownloadFailed(mission);
                        }
                    }
                });
            }
        }, "version-download").start();
    }

    private void postProgress(final DownloadBuilder mission, final int progress) {
        main.post(new Runnable() {
            @Override
            public void run() {
                notifyProgress(mission, progress);
                if (mission.getApkDownloadListener() != null) {
                    mission.getApkDownloadListener().onDownloading(progress);
                }
                for (DownloadObserver o : new ArrayList<>(OBSERVERS)) {
                    o.onProgress(progress);
                }
            }
        });
    }

    private void onDownloaded(DownloadBuilder mission, File file) {
        cancelNotification();
        for (DownloadObserver o : new ArrayList<>(OBSERVERS)) {
            o.onFinished(true);
        }
        if (mission.getApkDownloadListener() != null) {
            mission.getApkDownloadListener().onDownloadSuccess(file);
        }
        downloadedFile = file;
        if (mission.isSilentDownload()) {
            showDialog(false);
        } else {
            install(file);
        }
    }

    private void onDownloadFailed(DownloadBuilder mission) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(NOTIFICATION_ID, notification(mission, "下载失败", -1));
        }
        for (DownloadObserver o : new ArrayList<>(OBSERVERS)) {
            o.onFinished(false);
        }
        if (mission.getApkDownloadListener() != null) {
            mission.getApkDownloadListener().onDownloadFail();
        }
        // When a download fails, this stub only posts a "下载失败" notification and ends the mission;
        // CheckVersionLib can also show a download-failed dialog that lets the user retry.
        builder = null;
        stopSelf();
    }

    private void install(File file) {
        DownloadBuilder mission = builder;
        AppUtils.installApk(this, file, mission == null ? null : mission.getCustomInstallListener());
        builder = null;
        stopSelf();
    }

    private void notifyProgress(DownloadBuilder mission, int progress) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        NotificationBuilder nb = mission.getNotificationBuilder();
        String format = nb == null || nb.getContentText() == null ? "%d%%" : nb.getContentText();
        nm.notify(NOTIFICATION_ID, notification(mission, String.format(format, progress), progress));
    }

    private void cancelNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(NOTIFICATION_ID);
        }
    }

    private boolean ringtonePlayed;

    private Notification notification(DownloadBuilder mission, String text, int progress) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationBuilder nb = mission.getNotificationBuilder();
        NotificationCompat.Builder b = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(nb != null && nb.getIcon() != 0 ? nb.getIcon() : android.R.drawable.stat_sys_download)
                .setContentTitle(nb != null && nb.getContentTitle() != null ? nb.getContentTitle() : "版本更新")
                .setContentText(text)
                .setOnlyAlertOnce(true);
        if (nb != null && nb.getTicker() != null) {
            b.setTicker(nb.getTicker());
        }
        if (progress >= 0) {
            b.setProgress(100, progress, false);
        }
        if (nb != null && nb.isRingtone() && !ringtonePlayed) {
            ringtonePlayed = true;
            b.setDefaults(Notification.DEFAULT_SOUND);
        }
        return b.build();
    }
}
