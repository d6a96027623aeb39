// Stands in for Bytedance/Pangle's TTAdSdk: the ad SDK's entry point. No ad is ever served here.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager adManager;

    public static synchronized TTAdManager init(Context context, TTAdConfig config) {
        if (adManager == null) {
            adManager = new NoAdManager(config);
        }
        return adManager;
    }

    /** The manager made by init(), or null before it. */
    public static synchronized TTAdManager getAdManager() {
        return adManager;
    }
}
