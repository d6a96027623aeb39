/*
 * Builds a dialog that lists the refused permissions by their readable names, one per line, and
 * wires its buttons to a settings service. Confirm runs the service and cancel calls its cancel.
 * The dialog is shown at once, and nothing is returned to the caller about the user's choice.
 */
package com.evrinia.yueliao.module_base.funtion.other.permission;

import android.content.Context;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;

import java.util.List;

/**
 * Tells the user which permissions are still refused and offers the app's settings page.
 */
public class PermissionSetting {

    private final Context context;

    public PermissionSetting(Context context) {
        this.context = context;
    }

    public void showSetting(List<String> permissions) {
        // Duplicates collapse here, so the read and write storage permissions appear as one line
        // in the message.
        List<String> names = Permission.transformText(context, permissions);
        String message = context.getString(R.string.message_permission_always_failed, TextUtils.join("\n", names));
        // The service is obtained once, before the dialog exists. Both button callbacks then reach
        // it through this effectively final local.
        SettingService setting = AndPermission.permissionSetting(context);
        SelectionFrameDialog dialog = new SelectionFrameDialog(context);
        dialog.setSomething(context.getString(R.string.dialog_title), message, new SelectionFrameDialog.OnSelectionFrameClickListener() {
            @Override
            public void cancelClick() {
                setting.cancel();
            }

            @Override
            public void confirmClick() {
                setting.execute();
            }
        });
        dialog.show();
    }
}
