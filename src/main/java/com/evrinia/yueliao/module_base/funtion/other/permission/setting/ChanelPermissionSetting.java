/*
 * A settings service that opens the system's app details page for the source's package, started
 * through the source so the right caller starts it. Cancel does nothing.
 */
package com.evrinia.yueliao.module_base.funtion.other.permission.setting;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.evrinia.yueliao.module_base.funtion.other.permission.SettingService;
import com.evrinia.yueliao.module_base.funtion.other.permission.source.Source;

/**
 * Opens the system's details page of this app, where its permissions are switched.
 */
public class ChanelPermissionSetting implements SettingService {

    private final Source source;

    public ChanelPermissionSetting(Source source) {
        this.source = source;
    }

    @Override
    public void execute() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The data Uri is package followed by the package name, which is how this settings action
        // picks the app to show.
        intent.setData(Uri.fromParts("package", source.getContext().getPackageName(), null));
        source.startActivity(intent);
    }

    /**
     * Nothing was started, so there is nothing to undo.
     */
    @Override
    public void cancel() {
    }
}
