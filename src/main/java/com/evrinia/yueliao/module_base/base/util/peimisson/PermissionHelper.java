/*
 * Requests permissions through AndPermission, acting as its own Rationale so a confirm/cancel
 * dialog explains the request. A grant is rechecked with StrictChecker, and a failed recheck or an
 * always-denied permission sends the user to the settings screen through PermissionSetting. The
 * callbacks record the outcome in isGrant, which RequestPermisson returns.
 */
package com.evrinia.yueliao.module_base.base.util.peimisson;

import android.content.Context;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.funtion.other.permission.Action;
import com.evrinia.yueliao.module_base.funtion.other.permission.AndPermission;
import com.evrinia.yueliao.module_base.funtion.other.permission.Permission;
import com.evrinia.yueliao.module_base.funtion.other.permission.PermissionSetting;
import com.evrinia.yueliao.module_base.funtion.other.permission.Rationale;
import com.evrinia.yueliao.module_base.funtion.other.permission.RequestExecutor;
import com.evrinia.yueliao.module_base.funtion.other.permission.checker.StrictChecker;

import java.util.List;

/**
 * desc: application permission helper
 */

public class PermissionHelper implements Rationale {

    private PermissionSetting mSetting;
    /**
     * Never reset when a request starts, so it carries over from earlier calls on the same
     * instance.
     */
    private boolean isGrant = false;

    /**
     * request permission,return permission is granted ?
     *
     * @param context     tip : must be Activity Context if you want show dialog
     * @param permissions what you want request
     * @return is granted
     */
    public boolean RequestPermisson(final Context context, String... permissions) {
        // Recreated for each request and bound to this context, so both callbacks open settings
        // from the caller's context.
        mSetting = new PermissionSetting(context);
        AndPermission.with(context).permission(permissions)
                .rationale(this)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        //授权成功的
                        if (new StrictChecker().hasPermission(context, permissions)) {
                            isGrant = true;
                        } else {
                            mSetting.showSetting(permissions);
                        }
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        //授权失败的
                        isGrant = false;
                        // Only permanently denied permissions lead to the settings screen. An
                        // ordinary denial just leaves isGrant false.
                        if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                            isGrant = false;
                            mSetting.showSetting(permissions);
                        }
                    }
                })
                .start();
        // This is isGrant as it stands when start() returns, so it reflects this request only if a
        // callback has already run by then.
        return isGrant;
    }

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        // Show PermissionRationale
        List<String> permissionNames = Permission.transformText(context, permissions);
        // The readable permission names, one per line, are inserted into the rationale string
        // resource.
        String message = context.getString(R.string.message_permission_rationale, TextUtils.join("\n", permissionNames));
        SelectionFrameDialog dialog = new SelectionFrameDialog(context);
        // The dialog's cancel button calls executor.cancel() and its confirm button calls
        // executor.execute(), so the user's choice decides what happens to the pending request.
        dialog.setSomething(context.getString(R.string.dialog_title), message, new SelectionFrameDialog.OnSelectionFrameClickListener() {
            @Override
            public void cancelClick() {
                executor.cancel();
            }

            @Override
            public void confirmClick() {
                executor.execute();
            }
        });
        dialog.show();
    }
}
