/*
 * Checks whether a string is made only of the ASCII digits 0 to 9.
 */
package com.evrinia.yueliao.module_base.base.util;

import android.text.TextUtils;

/**
 * 正则校验工具类
 */
public class RegexUtil {

    /**
     * 是否全部由数字组成
     */
    public static boolean checkDigit(String str) {
        // Null or empty input gives false, so a blank field never passes as a number.
        return !TextUtils.isEmpty(str) && str.matches("^[0-9]+$");
    }
}
