// Stands in for Bytedance/Pangle's TTAdNative: loads splash and rewarded-video ads.
package com.bytedance.sdk.openadsdk;

/**
 * Only splash and rewarded-video loads are declared, fewer than the SDK's TTAdNative has.
 */
public interface TTAdNative {

    void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout);

    void loadSplashAd(AdSlot adSlot, SplashAdListener listener);

    void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener);

    interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }
}
