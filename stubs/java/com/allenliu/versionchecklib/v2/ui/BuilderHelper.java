// Stands in for CheckVersionLib's BuilderHelper: the forced-update check of a mission.
package com.allenliu.versionchecklib.v2.ui;

import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;

public class BuilderHelper {

    private final DownloadBuilder builder;

    public BuilderHelper(Context context, DownloadBuilder builder) {
        this.builder = builder;
    }

    /** Tells the force-update listener, if the mission has one, that the update is required. */
    public void checkForceUpdate() {
        if (builder != null && builder.getForceUpdateListener() != null) {
            builder.getForceUpdateListener().onShouldForceUpdate();
        }
    }
}
