/*
 * Returns a TextView's text with leading and trailing whitespace removed, or "" when the view or
 * its text is null.
 */
package com.evrinia.yueliao.module_base.base.util.tools;

import android.widget.TextView;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 获取控件中去掉首尾空白的文字
     */
    public static String getViewContentTrim(TextView view) {
        if (view == null || view.getText() == null) {
            return "";
        }
        return view.getText().toString().trim();
    }
}
