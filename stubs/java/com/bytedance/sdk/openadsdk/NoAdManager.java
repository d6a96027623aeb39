// Part of the Bytedance/Pangle stand-in: the ad manager that TTAdSdk.init() makes. No ad network
// can be reached here, so every load reports "no ad" (code 20001) to its listener.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

class NoAdManager implements TTAdManager {
    static final int CODE_NO_AD = 20001;
    static final String MESSAGE_NO_AD = "no ad available";
    static final int CODE_BAD_SLOT = 40006;
    static final String MESSAGE_BAD_SLOT = "ad slot has no code id";

    private final TTAdConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    NoAdManager(TTAdConfig config) {
        this.config = config;
    }

    @Override
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            @Override
            public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
                loadSplashAd(adSlot, listener);
            }

            @Override
            public void loadSplashAd(AdSlot adSlot, SplashAdListener listener) {
                final int code = errorCode(adSlot);
                mainHandler.post(() -> listener.onError(code, message(code)));
            }

            @Override
            public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
                final int code = errorCode(adSlot);
                mainHandler.post(() -> listener.onError(code, message(code)));
            }
        };
    }

    /** No ad means no permission is needed for one. */
    @Override
    public void requestPermissionIfNecessary(Context context) {
    }

    private static int errorCode(AdSlot adSlot) {
        return adSlot == null || TextUtils.isEmpty(adSlot.getCodeId()) ? CODE_BAD_SLOT : CODE_NO_AD;
    }

    private static String message(int code) {
        return code == CODE_NO_AD ? MESSAGE_NO_AD : MESSAGE_BAD_SLOT;
    }
}
