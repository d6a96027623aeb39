package com.evrinia.yueliao.module_base.funtion.other.permission.source;

import android.content.Context;
import android.content.Intent;

/**
 * Whatever a request is made from: an activity, a fragment or just a context.
 */
public abstract class Source {

    public abstract Context getContext();

    public abstract void startActivity(Intent intent);

    /**
     * The activity that can ask the system for permissions, or null when there is none.
     */
    public abstract android.app.Activity getActivity();

    /**
     * True when the system suggests explaining permission before asking for it again, that is
     * when the user refused it without choosing "don't ask again".
     */
    public boolean isShowRationalePermission(String permission) {
        android.app.Activity activity = getActivity();
        if (activity == null || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return false;
        }
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
