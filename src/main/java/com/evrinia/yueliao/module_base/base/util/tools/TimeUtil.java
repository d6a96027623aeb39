/*
 * Keeps a clock offset to the server and formats times with it. responseTime stores the gap
 * between a server timestamp and the local clock. sk_time_current_time, now and getCurrentTime add
 * that gap, so they follow the server after a response and equal the local clock before one.
 * getFriendlyTimeDesc measures against this corrected time and uses isSameData for its today and
 * yesterday checks.
 */
package com.evrinia.yueliao.module_base.base.util.tools;

import android.content.Context;

import com.evrinia.yueliao.module_base.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类。Times are in milliseconds unless a method says otherwise.
 */
public class TimeUtil {

    /**
     * 服务器时间与本地时间的差值（毫秒），由 responseTime 校准
     */
    private static long sTimeDifference = 0;

    /**
     * 用服务器返回的当前时间（毫秒）校准本地时间
     */
    public static void responseTime(long serverCurrentTime) {
        if (serverCurrentTime > 0) {
            // A value of zero or less is ignored and keeps the previous offset. A server time of
            // 1000500 against a local clock of 1000000 stores 500, so later readings run 500 ms
            // ahead of the local clock.
            sTimeDifference = serverCurrentTime - System.currentTimeMillis();
        }
    }

    /**
     * 校准后的当前时间（毫秒）
     */
    public static long sk_time_current_time() {
        return System.currentTimeMillis() + sTimeDifference;
    }

    /**
     * 当前时间（毫秒），与 sk_time_current_time 相同
     */
    public static long now() {
        return sk_time_current_time();
    }

    public static long getCurrentTime() {
        return sk_time_current_time();
    }

    /**
     * 例如 "2020-01-31 08:05:09"
     */
    public static String f_long_2_str(long time) {
        // A new formatter is made on each call, so no SimpleDateFormat is shared between threads;
        // the default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    /**
     * 例如 "2020-01-31"
     */
    public static String sk_time_s_long_2_str(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    /**
     * 两个时间是否在同一天
     */
    public static boolean isSameData(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Year and day of year are compared in the default time zone, so 23:59 and 00:01 of the
        // next day differ.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 给定时间（秒）所在那一天 0 点的时间（秒）
     */
    public static long getSpecialBeginTime(long seconds) {
        Calendar calendar = Calendar.getInstance();
        // In UTC, an input of 90061 s (one day, one hour, one minute and one second) gives 86400.
        calendar.setTimeInMillis(seconds * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000L;
    }

    /**
     * 友好的时间描述：一分钟内 "刚刚"，一小时内 "x分钟前"，今天 "HH:mm"，昨天 "昨天 HH:mm"，
     * 今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd"。
     */
    public static String getFriendlyTimeDesc(Context context, long time) {
        long now = sk_time_current_time();
        long diff = now - time;
        // A time in the future makes diff negative, skips both relative forms and is handled by
        // the calendar checks below. A time 90 s ago gives diff 90000, which divides down to 1
        // minute.
        if (diff >= 0 && diff < 60 * 1000L) {
            return context.getString(R.string.time_just_now);
        }
        if (diff >= 0 && diff < 60 * 60 * 1000L) {
            return context.getString(R.string.time_minutes_ago, (int) (diff / (60 * 1000L)));
        }
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        if (isSameData(time, now)) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
        }
        Calendar yesterday = (Calendar) today.clone();
        // Calendar.add crosses month and year ends, so on the first day of a year "yesterday" is
        // the last day of the previous year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameData(time, yesterday.getTimeInMillis())) {
            return context.getString(R.string.time_yesterday) + " "
                    + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
        }
        if (target.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }
}
