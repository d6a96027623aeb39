/*
 * Fetches the latest version info, saves it to preferences, and shows the update dialog when its
 * version code is above the installed one and the activity is not finishing. The dialog's confirm
 * button opens appUrl with an ACTION_VIEW intent. appStatus 0 allows dismissal; any other value
 * hides cancel and keeps the dialog open after confirm.
 */
package com.evrinia.yueliao.module_base.base.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.bean.VersionInfo;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SharedPreferenceUtil;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import java.io.File;

/**
 * 检查版本更新：服务器的版本号比本地新时弹出更新对话框，确认后打开安装包下载地址
 */
public class AppUpdateUtil {
    /**
     * 安装包下载保存的目录
     */
    public static final String DOWNAPK_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "YueLiao" + File.separator + "apk" + File.separator;

    /**
     * The Disposable is not kept, so the request is not cancelled with the activity; the
     * isFinishing check below is what stops the dialog from showing on a closing activity.
     */
    @SuppressLint("CheckResult")
    public void checkVersionUpdate(final Activity activity) {
        BaseHttpManager.getVersionInfo().subscribe(result -> {
            if (result.getResultCode() != Result.CODE_SUCCESS || result.getData() == null) {
                return;
            }
            VersionInfo info = result.getData();
            // The info is saved before the comparison, so the latest server data is stored even
            // when no update is needed.
            SharedPreferenceUtil.saveVersionInfo(activity, info);
            // Integer version codes are compared, not the displayed version string.
            if (info.getAppVersionCode() > AppUtil.getLocalVersionCode(activity) && !activity.isFinishing()) {
                showUpdateDialog(activity, info);
            }
        }, throwable -> LogUtil.e("检查版本更新失败:" + throwable.getMessage()));
    }

    private void showUpdateDialog(final Activity activity, final VersionInfo info) {
        final CustomVersionDialog dialog = new CustomVersionDialog(activity, R.style.alert_dialog, R.layout.dialog_update_version);
        TextView version = dialog.findViewById(R.id.tv_version_code);
        version.setText("V" + info.getAppVersion());
        TextView msg = dialog.findViewById(R.id.tv_msg);
        // Html.fromHtml(...).toString() keeps only the text of the markup, and a null explanation
        // shows as empty text.
        msg.setText(info.getAppExplain() == null ? "" : Html.fromHtml(info.getAppExplain()).toString());
        View cancel = dialog.findViewById(R.id.versionchecklib_version_dialog_cancel);
        // 强制更新（appStatus 1）时不能取消
        boolean canCancel = info.getAppStatus() == 0;
        // Only appStatus 0 shows the cancel button, so any other status, not only 1, forces the
        // update.
        cancel.setVisibility(canCancel ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(v -> dialog.dismiss());
        // With setCancelable(false), the back key and outside touches also cannot close the
        // dialog.
        dialog.setCancelable(canCancel);
        dialog.findViewById(R.id.versionchecklib_version_dialog_commit).setOnClickListener(v -> {
            // A failure such as ActivityNotFoundException for the intent or a bad URL is caught
            // and logged, so the click does not crash the activity.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getAppUrl())));
            } catch (Exception e) {
                LogUtil.e("打开下载地址失败:" + e.getMessage());
            }
            // In forced mode the dialog stays open after confirm, so the user cannot return to the
            // app without updating.
            if (canCancel) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
