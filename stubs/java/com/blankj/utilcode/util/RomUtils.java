// Stands in for AndroidUtilCode's RomUtils: the vendor check the program makes.
package com.blankj.utilcode.util;

import android.os.Build;

public final class RomUtils {

    private RomUtils() {
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "huawei".equalsIgnoreCase(Build.BRAND)
                || "honor".equalsIgnoreCase(Build.BRAND);
    }
}
