// Stands in for ImmersionBar: a transparent status bar over the content, with a title bar padded
// below it, dark or light status bar icons, and views whose colour follows the bar alpha.
package com.gyf.immersionbar;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class ImmersionBar {

    /** One bar per activity, so that later calls change the settings made before. */
    private static final Map<Activity, ImmersionBar> BARS = new WeakHashMap<>();

    /** Title bars already moved below the status bar. */
    private static final Map<View, Boolean> FITTED = new WeakHashMap<>();

    private final Activity activity;
    private final Window window;
    private View titleBar;
    private boolean transparentStatusBar;
    private boolean transparentNavigationBar;
    private boolean navigationBarEnable = true;
    private boolean fullScreen;
    private boolean darkFont;
    private float barAlpha;
    private final Map<View, Integer> transformViews = new LinkedHashMap<>();

    private ImmersionBar(Activity activity) {
        this.activity = activity;
        this.window = activity.getWindow();
    }

    public static ImmersionBar with(Activity activity) {
        synchronized (BARS) {
            ImmersionBar bar = BARS.get(activity);
            if (bar == null) {
                bar = new ImmersionBar(activity);
                BARS.put(activity, bar);
            }
            return bar;
        }
    }

    /** The view is moved below the status bar (padding and height grow by its height). */
    public ImmersionBar titleBar(View view, boolean statusBarColorTransformEnable) {
        // statusBarColorTransformEnable is ignored in this stub; in ImmersionBar it decides
        // whether the status bar colour follows the transform colour.
        this.titleBar = view;
        return this;
    }

    public ImmersionBar transparentBar() {
        transparentStatusBar = true;
        transparentNavigationBar = true;
        return this;
    }

    public ImmersionBar navigationBarEnable(boolean enable) {
        navigationBarEnable = enable;
        return this;
    }

    /** true lets the content also run under the navigation bar. */
    public ImmersionBar fullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    /** The view's background becomes the given colour at the bar alpha. */
    public ImmersionBar addViewSupportTransformColor(View view, int colorRes) {
        transformViews.put(view, ContextCompat.getColor(activity, colorRes));
        return this;
    }

    public ImmersionBar barAlpha(float alpha) {
        this.barAlpha = Math.max(0f, Math.min(1f, alpha));
        return this;
    }

    public void init() {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (transparentStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (navigationBarEnable) {
            if (transparentNavigationBar) {
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
            if (fullScreen) {
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
        }
        // Dark status bar icons are set only from API 23 here; ImmersionBar also uses the MIUI and
        // Flyme dark-font calls on older versions.
        if (darkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        for (Map.Entry<View, Integer> e : transformViews.entrySet()) {
            int color = e.getValue();
            // barAlpha is applied only to the views added for colour transform; in ImmersionBar it
            // also blends the status and navigation bar colours.
            int alpha = Math.round(Color.alpha(color) * barAlpha);
            e.getKey().setBackgroundColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
        }
        if (titleBar != null && transparentStatusBar) {
            fitTitleBar(titleBar);
        }
    }

    private void fitTitleBar(View view) {
        synchronized (FITTED) {
            if (FITTED.containsKey(view)) {
                return;
            }
            FITTED.put(view, Boolean.TRUE);
        }
        int statusBarHeight = statusBarHeight(activity.getResources());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += statusBarHeight;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    private static int statusBarHeight(Resources res) {
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
