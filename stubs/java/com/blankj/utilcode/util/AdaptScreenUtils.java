// Stands in for AndroidUtilCode's AdaptScreenUtils: scales the pt unit so that the design width
// (or height) in pt fills the screen.
package com.blankj.utilcode.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AdaptScreenUtils {

    private AdaptScreenUtils() {
    }

    /** After this, designWidth pt span the screen width. */
    public static Resources adaptWidth(Resources resources, int designWidth) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        dm.xdpi = (dm.widthPixels * 72f) / designWidth;
        return resources;
    }

    /** After this, designHeight pt span the screen height. */
    public static Resources adaptHeight(Resources resources, int designHeight) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        dm.xdpi = (dm.heightPixels * 72f) / designHeight;
        return resources;
    }
}
