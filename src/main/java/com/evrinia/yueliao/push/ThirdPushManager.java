/*
 * Chooses one vendor push channel for the device and initializes, enables or disables it.
 * initThirdPush, turnOnPush and turnOffPush walk the same ordered checks: EMUI, then Meizu, then
 * HeyTap push support, then vivo, then a fallback. The first match wins, so a device passing
 * several checks uses the earliest. The init fallback registers Xiaomi push, and only from the
 * process named after the package. The on and off fallbacks instead split into MIUI (Xiaomi
 * enable/disable) and a log-only branch. Huawei token retrieval and the Huawei and vivo toggles
 * run asynchronously and report only through logs or a broadcast.
 */
package com.evrinia.yueliao.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.heytap.mcssdk.PushManager;
import com.evrinia.yueliao.YLApplication;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DeviceInfoUtil;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessaging;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * 第三方推送通道
 */
public class ThirdPushManager {
    /**
     * Returns a new instance on every call; the class keeps no fields, so any instance behaves the
     * same.
     */
    public static ThirdPushManager getInstance() {
        return new ThirdPushManager();
    }

    public void initThirdPush() {

        if (DeviceInfoUtil.isEmuiRom()) {
            // 华为推送
            LogUtil.i("初始化推送: 华为推送，");
            getHwToken();
        } else if (DeviceInfoUtil.isMeizuRom()) {
            // 魅族推送
            LogUtil.i("初始化推送: 魅族推送，");
            MeizuPushMsgReceiver.init(ModuleBase.getContext());
        } else if (PushManager.isSupportPush(ModuleBase.getContext())) {
            // OPPO推送
            LogUtil.i("初始化推送: OPPO推送，");
            OppoPushMessageService.init(ModuleBase.getContext());
        } else if (DeviceInfoUtil.isVivoRom()) {
            // VIVO推送
            LogUtil.i("初始化推送: VIVO推送，");
            VivoPushMessageReceiver.init(YLApplication.getContext());
        } else {
            /**
             * 小米推送
             */
            LogUtil.i("初始化推送: 小米推送，");
            // Xiaomi registration happens only in the main process; shouldInit is false in any
            // other process of the app, so those processes skip it.
            if (shouldInit()) {
                MiPushClient.registerPush(ModuleBase.getContext(), "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
            }
        }
    }

    public void turnOnPush() {
        // Enabling proceeds only when there is no self status, or when its user status equals 6;
        // any other status returns without touching a channel. For example, status 3 leaves push
        // as it is.
        if (CoreManager.getSelfStatus(ModuleBase.getContext()) != null && CoreManager
                .getSelfStatus(ModuleBase.getContext()).getUserStatus() != 6) {
            return;
        }
        // The Meizu and final fallback branches below only log; no channel call is made for them.
        if (DeviceInfoUtil.isEmuiRom()) {
            // 华为推送
            LogUtil.i("开启华为推送");
            turnOnHwPush();
        } else if (DeviceInfoUtil.isMeizuRom()) {
            // 魅族推送
            LogUtil.i("开启魅族推送");
        } else if (PushManager.isSupportPush(ModuleBase.getContext())) {
            // OPPO推送
            LogUtil.i("开启oppo推送");
            PushManager.getInstance().resumePush();
        } else if (DeviceInfoUtil.isVivoRom()) {
            // VIVO推送
            LogUtil.i("开启vivo推送");
            turnOnVivoPush();
        } else if (DeviceInfoUtil.isMiuiRom()) {
            /**
             * 小米推送
             */
            LogUtil.i("开启小米推送");
            MiPushClient.enablePush(ModuleBase.getContext());
        } else {
            /**
             * 极光推送
             */
            LogUtil.i("开启极光推送");
        }
    }

    public void turnOffPush() {
        // Unlike turnOnPush, disabling has no user-status check and runs for any user.
        if (DeviceInfoUtil.isEmuiRom()) {
            // 华为推送
            LogUtil.i("关闭华为推送");
            turnOffHwPush();
        } else if (DeviceInfoUtil.isMeizuRom()) {
            // 魅族推送
            LogUtil.i("关闭魅族推送");
        } else if (PushManager.isSupportPush(ModuleBase.getContext())) {
            // OPPO推送
            LogUtil.i("关闭oppo推送");
            PushManager.getInstance().pausePush();
        } else if (DeviceInfoUtil.isVivoRom()) {
            // VIVO推送
            LogUtil.i("关闭vivo推送");
            turnOffVivoPush();
        } else if (DeviceInfoUtil.isMiuiRom()) {
            LogUtil.i("关闭小米推送");
            MiPushClient.disablePush(ModuleBase.getContext());
        } else {
            /**
             * 极光推送
             */
            LogUtil.i("初始化推送: 极光推送，");
        }
    }

    private void getHwToken() {
        // The token request runs on a new thread so the caller is not blocked; an empty token or
        // an exception ends it with at most a log line.
        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = "YOUR_HUAWEI_APP_ID";
                    String token = HmsInstanceId.getInstance(ModuleBase.getContext()).getToken(appId, "HCM");
                    if (!TextUtils.isEmpty(token)) {
                        LogUtil.i("getToken succeed." + token);
                        Intent intent = new Intent();
                        // The token leaves this class only as a broadcast with this action and a
                        // "token" extra; whatever registers for that action receives it.
                        intent.setAction("com.evrinia.yueliao.module_basehuawei_token");
                        intent.putExtra("token", token);
                        ModuleBase.getContext().sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    LogUtil.e("getToken failed.", e);
                }
            }
        }.start();
    }

    private boolean shouldInit() {
        // Finds the entry for this pid among the running processes and returns true only when its
        // name equals the package name, which is the default name of the app's main process.
        ActivityManager am = ((ActivityManager) ModuleBase.getContext().getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = ModuleBase.getContext().getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private void turnOnVivoPush() {
        // The vivo result arrives later in onStateChanged, where 0 means success and any other
        // state is logged as a failure.
        PushClient.getInstance(ModuleBase.getContext()).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                // 0代表成功
                if (state != 0) {
                    LogUtil.i("开启vivo推送失败：state=" + state);
                } else {
                    LogUtil.i("开启vivo推送成功");
                }
            }
        });
    }

    private void turnOffVivoPush() {
        PushClient.getInstance(ModuleBase.getContext()).turnOffPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                // 0代表成功
                if (state != 0) {
                    LogUtil.i("关闭vivo推送失败：state=" + state);
                } else {
                    LogUtil.i("关闭vivo推送成功");
                }
            }
        });
    }

    private void turnOffHwPush() {
        HmsMessaging.getInstance(ModuleBase.getContext()).turnOffPush().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Success and failure of the Huawei toggle are only logged; callers of turnOffPush
                // get no result.
                if (task.isSuccessful()) {
                    LogUtil.i("turnOffPush Complete");
                } else {
                    LogUtil.i("turnOffPush failed: ret=" + task.getException().getMessage());
                }
            }
        });
    }

    private void turnOnHwPush() {
        HmsMessaging.getInstance(ModuleBase.getContext()).turnOnPush().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    LogUtil.i("turnOnPush Complete");
                } else {
                    LogUtil.i("turnOnPush failed: ret=" + task.getException().getMessage());
                }
            }
        });
    }
}
