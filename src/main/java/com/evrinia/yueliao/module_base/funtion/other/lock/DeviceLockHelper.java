package com.evrinia.yueliao.module_base.funtion.other.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.util.decode.Md5Util;

/**
 * Keeps the device lock password (as its MD5) and the count of wrong entries since the last
 * unlock.
 */
public class DeviceLockHelper {

    private static final String SP_NAME = "device_lock";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_INPUT_ERROR_TIME = "input_error_time";

    private static SharedPreferences sp() {
        return ModuleBase.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void setPassword(String password) {
        sp().edit().putString(KEY_PASSWORD, Md5Util.toMD5(password)).putInt(KEY_INPUT_ERROR_TIME, 0).apply();
    }

    /**
     * True when a password is set and password matches it.
     */
    public static boolean checkPassword(String password) {
        String saved = sp().getString(KEY_PASSWORD, null);
        return !TextUtils.isEmpty(saved) && saved.equals(Md5Util.toMD5(password));
    }

    /**
     * Turns the device lock off, as on logging out.
     */
    public static void clearPassword() {
        sp().edit().remove(KEY_PASSWORD).remove(KEY_INPUT_ERROR_TIME).apply();
    }

    /**
     * Starts counting wrong entries afresh.
     */
    public static void unlock() {
        sp().edit().putInt(KEY_INPUT_ERROR_TIME, 0).apply();
    }

    public static int getInputErrorTime() {
        return sp().getInt(KEY_INPUT_ERROR_TIME, 0);
    }

    public static void inputErrorTimeIncreate() {
        sp().edit().putInt(KEY_INPUT_ERROR_TIME, getInputErrorTime() + 1).apply();
    }
}
