/*
 * Converts dp to pixels and formats the great-circle distance between the device's position and a
 * User.Loc as metres or kilometres. getDistance uses the haversine formula with an Earth radius of
 * 6378137 m.
 */
package com.evrinia.yueliao.module_base.base.util.tools;

import android.content.Context;

import com.evrinia.yueliao.module_base.base.db.bean.User;

import java.util.Locale;

/**
 * 尺寸与距离显示工具类
 */
public class DisplayUtil {

    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 gives 27.5
        // + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 当前位置到对方位置的距离描述：不足 1 公里显示 "xxxm"，否则显示 "x.xkm"。
     * 对方没有位置，或者本机没有定位（经纬度都为 0）时返回 ""。
     */
    public static String getDistanceInfo(double latitude, double longitude, User.Loc loc) {
        if (loc == null || (loc.getLat() == 0 && loc.getLng() == 0) || (latitude == 0 && longitude == 0)) {
            return "";
        }
        double distance = getDistance(latitude, longitude, loc.getLat(), loc.getLng());
        if (distance < 1000) {
            // The cast truncates, so 999.9 m shows as "999m". 1234 m falls through to the next
            // line and shows as "1.2km", with the decimal separator of the default locale.
            return (int) distance + "m";
        }
        return String.format(Locale.getDefault(), "%.1fkm", distance / 1000);
    }

    /**
     * 两点间的球面距离（米）
     */
    private static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }
}
