// Stands in for StatusBarCompat (githang): light or dark status bar icons.
package com.githang.statusbar;

import android.os.Build;
import android.view.View;
import android.view.Window;

public final class StatusBarCompat {

    private StatusBarCompat() {
    }

    /** lightStatusBar true gives dark icons, for a light status bar background. */
    public static void setLightStatusBar(Window window, boolean lightStatusBar) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (lightStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
