/*
 * Reports whether every permission in a list is usable. Each one is first checked against the
 * runtime grant and then, on Android M and later, against the app operation the system maps to it.
 * The list check stops at the first permission that fails.
 */
package com.evrinia.yueliao.module_base.funtion.other.permission.checker;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.v4.content.ContextCompat;

import java.util.List;

/**
 * Checks permissions the strict way: a permission counts only when it is granted and, where the
 * system keeps an app operation for it, that operation is allowed too.
 */
public class StrictChecker {

    /**
     * An empty list gives true.
     */
    public boolean hasPermission(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    private boolean hasPermission(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // Before M, permissionToOp is not available, so the grant alone decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        String op = AppOpsManager.permissionToOp(permission);
        // A permission with no app operation has nothing more to check.
        if (op == null) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return true;
        }
        int mode = appOps.checkOpNoThrow(op, Process.myUid(), context.getPackageName());
        // MODE_DEFAULT counts as allowed as well. MODE_IGNORED or MODE_ERRORED makes the
        // permission count as missing even when it is granted.
        return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_DEFAULT;
    }
}
