/*
 * Wraps the ad SDK's TTAdNative loaders for two ad kinds: a splash ad whose outcome goes straight
 * to the caller's listener, and a rewarded game video whose many SDK callbacks are reduced to one
 * complete or error call. Each call creates a fresh TTAdNative from the activity, so no ad state
 * is kept between calls. The state of one rewarded video lives in its anonymous load listener.
 * That flow runs load, then cache, then show, then close or error.
 */
package com.evrinia.yueliao.module_base.base.util;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * 穿山甲广告：开屏广告与游戏中的激励视频
 */
public class AdUtils {

    private static final String SPLASH_CODE_ID = "YOUR_SPLASH_AD_CODE_ID";
    private static final String GAME_VIDEO_CODE_ID = "YOUR_GAME_VIDEO_AD_CODE_ID";
    /**
     * 开屏广告加载超时（毫秒）
     */
    private static final int SPLASH_TIME_OUT = 3000;

    /**
     * 加载开屏广告，结果交给 listener
     */
    public static void showSplashAd(Activity activity, TTAdNative.SplashAdListener listener) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(SPLASH_CODE_ID)
                .build();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        // The third argument is the load timeout, so loading gives up after SPLASH_TIME_OUT; the
        // outcome reaches only the caller's listener.
        adNative.loadSplashAd(adSlot, listener, SPLASH_TIME_OUT);
    }

    /**
     * 游戏激励视频的广告位
     */
    public static AdSlot getGameAdSlot() {
        // A new slot is built on each call, with only the code id set.
        return new AdSlot.Builder()
                .setCodeId(GAME_VIDEO_CODE_ID)
                .build();
    }

    /**
     * 加载并播放游戏激励视频：看完并通过奖励校验时 complete(true)，中途关闭或出错时
     * complete(false)，加载失败时 error
     */
    public static void showGameVideoAd(Activity activity, OnGameVideoAdListener listener) {
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        adNative.loadRewardVideoAd(getGameAdSlot(), new TTAdNative.RewardVideoAdListener() {

            // Kept from load until the cached callback shows it, then cleared so this listener
            // shows the ad at most once.
            private TTRewardVideoAd mRewardVideoAd;
            // Stays false until onRewardVerify reports a verified reward, so a close before
            // verification reports complete(false).
            private boolean mRewarded;
            // Makes complete fire once, even if both onVideoError and onAdClose arrive for the
            // same ad.
            private boolean mReported;

            @Override
            public void onError(int code, String message) {
                // A load failure reaches only error; only the message is passed on and the code is
                // dropped.
                listener.error(message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                mRewardVideoAd = ad;
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        // Example: a video watched to the end whose reward was verified gives
                        // complete(true); a close before any verification gives complete(false).
                        if (!mReported) {
                            mReported = true;
                            listener.complete(mRewarded);
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                        // A playback error counts as no reward, and mReported stops the later
                        // close from reporting a second time.
                        if (!mReported) {
                            mReported = true;
                            listener.complete(false);
                        }
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // Only records the verdict; the result is reported when the ad closes.
                        mRewarded = rewardVerify;
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                // The video is shown once it is fully cached.
                if (mRewardVideoAd != null && !activity.isFinishing()) {
                    // Runs only while the activity is not finishing; if it is, the ad is not shown
                    // and this flow makes no further listener call.
                    mRewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "game_reward");
                    mRewardVideoAd = null;
                }
            }
        });
    }

    /**
     * 游戏激励视频的结果
     */
    public interface OnGameVideoAdListener {
        /**
         * @param result 是否看完并获得奖励
         */
        void complete(boolean result);

        /**
         * Receives the SDK message when the rewarded video fails to load.
         */
        void error(String msg);
    }
}
