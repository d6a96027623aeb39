// Stands in for CheckVersionLib's DownloadBuilder: the settings of one update mission (what to
// download, where, how to ask and tell the user) and the call that starts it.
package com.allenliu.versionchecklib.v2.builder;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.allenliu.versionchecklib.callback.APKDownloadListener;
import com.allenliu.versionchecklib.v2.callback.CustomInstallListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.ui.VersionService;

public class DownloadBuilder {

    private final UIData versionBundle;
    private Integer newestVersionCode;
    private String downloadAPKPath = Environment.getExternalStorageDirectory() + "/AllenVersionPath/";
    /**
     * Nothing in this stub sets apkName, so it stays null and the APK file is named after the
     * package; CheckVersionLib's DownloadBuilder has setApkName to choose the name.
     */
    private String apkName;
    private boolean silentDownload;
    private boolean showDownloadingDialog = true;
    private boolean forceRedownload;
    private NotificationBuilder notificationBuilder = NotificationBuilder.create();
    private CustomVersionDialogListener customVersionDialogListener;
    private ForceUpdateListener forceUpdateListener;
    private APKDownloadListener apkDownloadListener;
    private CustomInstallListener customInstallListener;

    public DownloadBuilder(UIData versionBundle) {
        this.versionBundle = versionBundle;
    }

    public DownloadBuilder setNewestVersionCode(Integer newestVersionCode) {
        this.newestVersionCode = newestVersionCode;
        return this;
    }

    /** The folder (ending in a separator) that the APK is saved in. */
    public DownloadBuilder setDownloadAPKPath(String downloadAPKPath) {
        this.downloadAPKPath = downloadAPKPath;
        return this;
    }

    /** true: download first, then ask the user to install; false: ask, then download. */
    public DownloadBuilder setSilentDownload(boolean silentDownload) {
        this.silentDownload = silentDownload;
        return this;
    }

    public DownloadBuilder setShowDownloadingDialog(boolean showDownloadingDialog) {
        this.showDownloadingDialog = showDownloadingDialog;
        return this;
    }

    /** true: download again even when the same version's APK is already there. */
    public DownloadBuilder setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
        return this;
    }

    public DownloadBuilder setNotificationBuilder(NotificationBuilder notificationBuilder) {
        this.notificationBuilder = notificationBuilder;
        return this;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) {
        this.customVersionDialogListener = listener;
        return this;
    }

    public DownloadBuilder setForceUpdateListener(ForceUpdateListener listener) {
        this.forceUpdateListener = listener;
        return this;
    }

    public DownloadBuilder setApkDownloadListener(APKDownloadListener listener) {
        this.apkDownloadListener = listener;
        return this;
    }

    /** Starts the mission in VersionService. */
    public void executeMission(Context context) {
        VersionService.builder = this;
        context.startService(new Intent(context, VersionService.class));
    }

    public boolean isSilentDownload() {
        return silentDownload;
    }

    public String getDownloadAPKPath() {
        return downloadAPKPath;
    }

    public boolean isForceRedownload() {
        return forceRedownload;
    }

    public CustomInstallListener getCustomInstallListener() {
        return customInstallListener;
    }

    /** The APK's name (without ".apk"); null means the package name. */
    public String getApkName() {
        return apkName;
    }

    public UIData getVersionBundle() {
        return versionBundle;
    }

    public Integer getNewestVersionCode() {
        return newestVersionCode;
    }

    public boolean isShowDownloadingDialog() {
        return showDownloadingDialog;
    }

    public NotificationBuilder getNotificationBuilder() {
        return notificationBuilder;
    }

    public CustomVersionDialogListener getCustomVersionDialogListener() {
        return customVersionDialogListener;
    }

    public ForceUpdateListener getForceUpdateListener() {
        return forceUpdateListener;
    }

    public APKDownloadListener getApkDownloadListener() {
        return apkDownloadListener;
    }
}
