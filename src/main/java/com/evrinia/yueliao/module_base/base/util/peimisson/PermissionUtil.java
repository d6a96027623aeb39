/*
 * Wraps runtime permission checks around ContextCompat and ActivityCompat. A screen asks for
 * permissions with requestPermissions. When the system answers, the activity's own
 * onRequestPermissionsResult passes the arrays to this class's onRequestPermissionsResult, which
 * splits them into granted and denied lists for the callbacks. When a denial can no longer be
 * asked again, the screen can open the app's settings page and get control back through
 * onActivityResult with the given request code.
 */
package com.evrinia.yueliao.module_base.base.util.peimisson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限工具类
 */
public class PermissionUtil {

    /**
     * 是否已获得全部权限
     */
    public static boolean checkSelfPermissions(Context context, String... permissions) {
        // An empty permission list counts as all granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 请求还没有获得的权限。已全部获得时不再请求并返回 true；否则发起请求并返回 false，
     * 结果经 onRequestPermissionsResult 交给界面。
     */
    public static boolean requestPermissions(Activity activity, int requestCode, String... permissions) {
        // Only permissions that are still missing are requested, so the system dialog never asks
        // for one that is already granted.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        return false;
    }

    /**
     * 被拒绝的权限中是否有不会再弹出请求框的（用户选择了不再询问），此时只能去设置中打开
     */
    public static boolean deniedRequestPermissionsAgain(Activity activity, String... permissions) {
        for (String permission : permissions) {
            // shouldShowRequestPermissionRationale is also false before a permission has ever been
            // requested. So a true result here only means "don't ask again" after at least one
            // request has been denied.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 打开本应用的系统设置页
     */
    public static void startApplicationDetailsSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI carries this app's package name, which the settings screen uses to
        // open this app's details.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 把系统的请求结果分为获得的与被拒绝的，分别交给 callbacks
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  OnRequestPermissionsResultCallbacks callbacks) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Stopping at the shorter array keeps the indexes paired. A cancelled request arrives with
        // empty arrays, and no callback runs.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (callbacks == null) {
            return;
        }
        // Both callbacks can run for one result, with the granted one first. For example, CAMERA
        // granted and RECORD_AUDIO denied give onPermissionsGranted(code, [CAMERA], false) and
        // then onPermissionsDenied(code, [RECORD_AUDIO], false).
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(requestCode, denied, granted.isEmpty());
        }
    }

    public interface OnRequestPermissionsResultCallbacks {
        /**
         * @param isAllGranted 请求的权限是否全部获得
         */
        void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted);

        /**
         * @param isAllDenied 请求的权限是否全部被拒绝
         */
        void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllDenied);
    }
}
