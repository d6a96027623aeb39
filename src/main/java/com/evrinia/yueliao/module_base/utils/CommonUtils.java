/*
 * Static helpers for click debouncing, lenient string parsing, manifest meta-data lookup and
 * notch-screen detection, all reading the application context from ModuleBase. Notch detection
 * chains four vendor-specific probes that use reflection or a system feature flag, and any probe
 * failure counts as no notch.
 */
package com.evrinia.yueliao.module_base.utils;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evrinia.yueliao.module_base.ModuleBase;

import java.lang.reflect.Method;

@SuppressLint("PrivateApi")
public class CommonUtils {

  /**
   * oTime is the last accepted click time in milliseconds; doubleClickTime is the rejection window
   * in milliseconds.
   */
  public static long oTime = 0, doubleClickTime = 200;

  public synchronized static boolean isDoubleClick() {
    long nTime = System.currentTimeMillis();
    // A rejected click leaves oTime unchanged, so the window runs from the last accepted click:
    // clicks at t, t+150 and t+250 ms give false, true, false.
    if (Math.abs(nTime - oTime) < doubleClickTime) {
      return true;
    }
    oTime = nTime;
    return false;
  }

  public static boolean isJsonStr(String content) {
    try {
      // Only JSONException is caught, and a null parse result also yields false.
      return JSONObject.parseObject(content) != null;
    } catch (JSONException e) {
      return false;
    }
  }

  public static int str2Int(String content) {
    try {
      // Null, malformed or out-of-range input yields 0, indistinguishable from a real "0".
      return Integer.parseInt(content);
    } catch (Exception e) {
      return 0;
    }
  }

  public static long str2Long(String content) {
    try {
      return Long.parseLong(content);
    } catch (Exception e) {
      return 0;
    }
  }

  public static String getAppMetaDataInfo(String key) {
    try {
      ApplicationInfo info = ModuleBase.getContext().getPackageManager().getApplicationInfo(ModuleBase.getContext().getPackageName(), PackageManager.GET_META_DATA);
      // metaData is null when the manifest declares none; the exception is swallowed and ""
      // returned.
      String value = info.metaData.getString(key);
      if (!TextUtils.isEmpty(value)) {
        // Quotes are stripped, so a value stored as "abc" with quotes returns abc.
        return value.replace("\"", "");
      }
      return "";
    } catch (Exception e) {
    }
    return "";
  }


  /**
   * ====判断刘海屏
   **/
  public static boolean isNotch() {
    // Short-circuits, so later probes run only after earlier ones return false.
    boolean isNotch = isNotch_VIVO() || isNotch_OPPO() || isNotch_HUAWEI() || isNotch_XIAOMI();
    return isNotch;
  }

  private static boolean isNotch_VIVO() {
    boolean isNotchPoint = false;
    try {
      ClassLoader classLoader = ModuleBase.getContext().getClassLoader();
      Class<?> FtFeature = classLoader.loadClass("android.util.FtFeature");
      Method method = FtFeature.getMethod("isFeatureSupport", int.class);
      isNotchPoint = (boolean) method.invoke(FtFeature, 0x00000020);//0x00000020是否有凹口屏
    } catch (Throwable ignore) {
    }
    return isNotchPoint;
  }

  private static boolean isNotch_OPPO() {
    try {
      return ModuleBase.getContext().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    } catch (Throwable ignore) {
    }
    return false;
  }

  /**
   * 判断华为是否有刘海屏
   *
   * @return 是否有刘海屏
   */
  public static boolean isNotch_HUAWEI() {
    boolean ret = false;
    try {
      ClassLoader classLoader = ModuleBase.getContext().getClassLoader();
      Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
      Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
      ret = (boolean) get.invoke(HwNotchSizeUtil);
    } catch (Throwable e) {
    }
    return ret;
  }

  public static boolean isNotch_XIAOMI() {
    boolean ret = false;
    try {
      ClassLoader classLoader = ModuleBase.getContext().getClassLoader();
      Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
      Method getInt = SystemProperties.getMethod("getInt", String.class, int.class);
      // The null receiver invokes the static getInt; only a value of exactly 1 counts, and 0 is
      // the default when unset.
      ret = (int) getInt.invoke(null, "ro.miui.notch", 0) == 1;
    } catch (Throwable e) {
    }
    return ret;
  }

}
