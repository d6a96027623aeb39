/*
 * Two static helpers: one builds and shows a time picker of the given type and hands the picked
 * time straight to the caller's listener, and one formats a Date as year-month-day text.
 */
package com.evrinia.yueliao.module_base.base.util;

import android.app.Activity;

import com.evrinia.yueliao.module_base.funtion.other.PickerView.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间选择器工具类
 */
public class PickerViewUtil {

    /**
     * 显示时间选择器，选中的时间交给 listener
     */
    public static void TimePickerViewShow(Activity activity, TimePickerView.Type type, TimePickerView.OnTimeSelectListener listener) {
        new TimePickerView.Builder(activity, listener)
                .setType(type)
                .build()
                .show();
    }

    /**
     * 例如 "2020-01-31"
     */
    public static String getYesMonthDayTime(Date date) {
        // A new SimpleDateFormat is built on each call, so calls from different threads never
        // share one formatter.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }
}
