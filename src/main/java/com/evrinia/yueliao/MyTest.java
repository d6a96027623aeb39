/*
 * Loads a rewarded video ad through the TTAdSdk ad SDK and shows it once the SDK reports the video
 * cached. start builds an ad loader on the application context. Its load callback keeps the ad in
 * the static mttRewardVideoAd field, so the cached callback can only show an ad if the load
 * callback ran first. After showing, the field is cleared, so each loaded ad is shown at most
 * once. Playback events are only logged or toasted; the reward result is reported but nothing is
 * granted here.
 */
package com.evrinia.yueliao;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.util.AdUtils;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;

public class MyTest {

    private static final String TAG = "DML";

    /**
     * Shared by the load and cached callbacks of every start call, so a later start can replace an
     * ad that has not been shown yet.
     */
    static TTRewardVideoAd mttRewardVideoAd;
    private static boolean mHasShowDownloadActive;

    /**
     * The activity is kept only for showRewardVideoAd; the SDK objects are built on the
     * application context from ModuleBase.
     */
    public static void start(final Activity activity) {
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        ttAdManager.requestPermissionIfNecessary(ModuleBase.getContext());
        TTAdNative mTTAdNative = ttAdManager.createAdNative(ModuleBase.getContext());

        mTTAdNative.loadRewardVideoAd(AdUtils.getGameAdSlot(), new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "Callback --> onError: " + code + ", " + String.valueOf(message));
                // Any load failure, whatever its code, reaches the user as a network error toast.
                ToastUtil.showErrorNet(ModuleBase.getContext());
            }

            @Override
            public void onRewardVideoCached() {
                Log.d(TAG, "Callback --> onRewardVideoCached");
                ToastUtil.showToast("Callback --> rewardVideoAd video cached");

                // Null here means onRewardVideoAdLoad has not stored an ad since the last show, so
                // only the fallback toast appears.
                if (mttRewardVideoAd != null) {
                    mttRewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                    mttRewardVideoAd = null;
                } else {
                    ToastUtil.showToast("请先加载广告");
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.d(TAG, "Callback --> onRewardVideoAdLoad");
                // The listener is attached before onRewardVideoCached shows the ad, so every
                // playback event of this ad reaches it.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "Callback --> rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "Callback --> rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "Callback --> rewardVideoAd close");
                        ToastUtil.showToast("rewardVideoAd close");
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "Callback --> rewardVideoAd complete");
                    }

                    @Override
                    public void onVideoError() {
                        Log.d(TAG, "Callback --> rewardVideoAd error");
                        ToastUtil.showToast("rewardVideoAd error");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardVerifyCount, String rewardName) {
                        // The verify flag, reward count and name go only to the log and a toast.
                        String logString = "verify:" + rewardVerify + " amount:" + rewardVerifyCount + " name:" + rewardName;
                        Log.e(TAG, "Callback --> " + logString);
                        ToastUtil.showToast(logString);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e(TAG, "Callback --> rewardVideoAd has onSkippedVideo");
                    }
                });
            }
        });
    }
}
