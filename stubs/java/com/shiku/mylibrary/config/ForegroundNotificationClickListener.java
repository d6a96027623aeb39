// Replacement for the keep-alive module's ForegroundNotificationClickListener: told when the
// keep-alive notification is tapped.
package com.shiku.mylibrary.config;

import android.content.Context;
import android.content.Intent;

public interface ForegroundNotificationClickListener {
    void foregroundNotificationClick(Context context, Intent intent);
}
