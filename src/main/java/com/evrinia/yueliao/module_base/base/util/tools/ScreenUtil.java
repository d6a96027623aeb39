/*
 * Static helpers for screen size, status bar height, dp conversion, system bar visibility and
 * collapsing the notification panel. Sizes come from the context's DisplayMetrics or the default
 * display, and no method keeps state.
 */
package com.evrinia.yueliao.module_base.base.util.tools;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 屏幕相关工具类
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕可用高度（不含导航栏）
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕真实高度（包含状态栏和导航栏），不受软键盘影响
     */
    public static int getRealScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            // Without a WindowManager this falls back to the DisplayMetrics height, which can be
            // smaller than the real display size.
            return getScreenHeight(context);
        }
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getRealSize reports the full display, including the areas under the system bars.
        display.getRealSize(size);
        return size.y;
    }

    /**
     * 状态栏高度
     */
    public static int getStatusHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such dimen exists, and the height is then reported as 0.
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * dp 转 px，四舍五入
     */
    public static int dp2px(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Same rounding as DisplayUtil.dip2px: 3dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * metrics.density + 0.5f);
    }

    /**
     * 状态栏与导航栏是否可见：[0] 为状态栏，[1] 为导航栏
     */
    public static boolean[] isSystemUiVisible(Window window) {
        boolean[] result = new boolean[]{false, false};
        if (window == null) {
            return result;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        WindowInsets insets = decorView.getRootWindowInsets();
        // A bar counts as visible when it is not hidden by the flags and takes up screen space.
        boolean hasTop = insets == null || insets.getSystemWindowInsetTop() > 0;
        boolean hasBottom = insets != null && (insets.getSystemWindowInsetBottom() > 0
                || insets.getSystemWindowInsetRight() > 0 || insets.getSystemWindowInsetLeft() > 0);
        result[0] = (flags & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && hasTop;
        result[1] = (flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 && hasBottom;
        return result;
    }

    /**
     * 收起通知栏
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object service = context.getSystemService("statusbar");
            if (service == null) {
                return;
            }
            // collapsePanels is looked up by reflection on the object behind the "statusbar"
            // service name. Any failure, such as a missing method or a refused call, is caught
            // below.
            Method collapse = service.getClass().getMethod("collapsePanels");
            collapse.invoke(service);
        } catch (Exception e) {
            // The panel stays as it is where the system refuses the call.
            e.printStackTrace();
        }
    }
}
