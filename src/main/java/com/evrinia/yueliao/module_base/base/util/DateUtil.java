/*
 * Date helpers: a whole-year age from a birth date or from a timestamp in seconds; the current
 * time and year-month strings in fixed patterns using the default locale; and a formatter that
 * turns a duration into a clock string.
 */
package com.evrinia.yueliao.module_base.base.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtil {

    private static final String YEAR_MONTH_PATTERN = "yyyy年MM月";

    /**
     * 根据出生日期计算周岁，出生日期在今天之后时返回 0
     */
    public static int getAge(Date birthDay) {
        if (birthDay == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDay);
        // A null or future birth date gives 0, never a negative age.
        if (birth.after(now)) {
            return 0;
        }
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // One year less while this year's birthday has not come yet.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            // Example: born in month 5 on day 20 and checked twenty years later in month 5 on day
            // 19 gives 20 - 1 = 19; on day 20 it stays 20.
            age--;
        }
        return age;
    }

    /**
     * @param birthday 出生日期（秒）
     */
    public static int getAge(long birthday) {
        // Seconds are scaled to milliseconds; for example 1000 becomes 1000000 ms.
        return getAge(new Date(birthday * 1000L));
    }

    /**
     * 当前时间戳（毫秒）的字符串
     */
    public static String getDataStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 当前时间，例如 "2020-01-31 08:05:09"
     */
    public static String getNowTime() {
        // A new formatter is made on each call, so callers on different threads never share one
        // SimpleDateFormat.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * 本月，格式与 getYearMonthString 相同，例如 "2020年01月"
     */
    public static String getTodayYearMonthTimes() {
        return new SimpleDateFormat(YEAR_MONTH_PATTERN, Locale.getDefault()).format(new Date());
    }

    /**
     * 时间（毫秒）所在的年月，例如 "2020年01月"
     */
    public static String getYearMonthString(long time) {
        return new SimpleDateFormat(YEAR_MONTH_PATTERN, Locale.getDefault()).format(new Date(time));
    }

    /**
     * 时长（毫秒）转为 "mm:ss"，一小时以上为 "h:mm:ss"
     */
    public static String stringForTime(long timeMs) {
        // Any sub-second remainder is dropped. Example: 3725000 ms is 3725 s, which gives 1:02:05,
        // while 65000 ms gives 01:05.
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }
}
