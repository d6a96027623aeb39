package com.evrinia.yueliao.module_base.base.util.tools;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 界面相关工具类
 */
public class UiUtil {

    /**
     * 同一个控件两次点击的最小间隔
     */
    private static final long MIN_CLICK_INTERVAL = 500;

    private static final Map<View, Long> sLastClickTimes = new WeakHashMap<>();

    /**
     * 防止连续点击：距离该控件上一次被接受的点击不足 500ms 时返回 false。
     * Each view keeps its own time, so a tap on another view is never rejected.
     */
    public static boolean isNormalClick(View view) {
        long now = System.currentTimeMillis();
        Long last = sLastClickTimes.get(view);
        if (last != null && now - last < MIN_CLICK_INTERVAL) {
            return false;
        }
        sLastClickTimes.put(view, now);
        return true;
    }
}
