/*
 * Static helpers that read device and app facts from Android: the ANDROID_ID setting, build model
 * and release, this package's version name and code, whether the audio mode shows a call or
 * ringing, and which maker built the phone. No method keeps state. All four maker checks go
 * through isManufacturer. Lookups that can fail return "", 0 or false instead of throwing.
 */
package com.evrinia.yueliao.module_base.base.util.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 设备信息工具类
 */
public class DeviceInfoUtil {

    /**
     * 设备唯一标识（ANDROID_ID）
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The secure setting can come back null, and callers then get "" instead of null.
        return id == null ? "" : id;
    }

    /**
     * 手机型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 系统版本，例如 "9"
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 手机是否正在通话（来电响铃或通话中）
     */
    public static boolean phoneIsInUse(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        int mode = audioManager.getMode();
        // MODE_IN_CALL covers a call in progress and MODE_RINGTONE an incoming call still ringing;
        // any other mode, such as MODE_IN_COMMUNICATION, gives false.
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_RINGTONE;
    }

    /**
     * 华为系统
     */
    public static boolean isEmuiRom() {
        return isManufacturer("huawei") || isManufacturer("honor");
    }

    /**
     * 小米系统
     */
    public static boolean isMiuiRom() {
        return isManufacturer("xiaomi");
    }

    public static boolean isVivoRom() {
        return isManufacturer("vivo");
    }

    public static boolean isMeizuRom() {
        return isManufacturer("meizu");
    }

    private static boolean isManufacturer(String name) {
        String manufacturer = Build.MANUFACTURER;
        // Lower-cases with Locale.ROOT so the match does not depend on the device language, and
        // uses contains, so a maker string of "HUAWEI" matches "huawei"; a null or empty maker
        // gives false.
        return !TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase(Locale.ROOT).contains(name);
    }
}
