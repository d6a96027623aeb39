// Stands in for CheckVersionLib's UIActivity: the update dialog of the current mission (the app's
// own dialog when it gives one, with its commit and cancel views), or, while downloading, a
// progress dialog.
package com.allenliu.versionchecklib.v2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.allenliu.versionchecklib.utils.AllenEventBusUtil;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;

public class UIActivity extends Activity implements AllenEventBusUtil.Receiver, VersionService.DownloadObserver {

    static final String EXTRA_DOWNLOADING = "downloading";

    private Dialog mDialog;
    private ProgressDialog mProgressDialog;
    private boolean mAnswered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DownloadBuilder builder = VersionService.builder;
        if (builder == null) {
            finish();
            return;
        }
        AllenEventBusUtil.register(this);
        if (getIntent().getBooleanExtra(EXTRA_DOWNLOADING, false)) {
            // In the library, download progress has its own screen, DownloadingActivity; this stub
            // instead shows it in UIActivity when the intent carries the downloading extra.
            showDownloading();
        } else {
            showVersionDialog(builder);
        }
    }

    private void showVersionDialog(DownloadBuilder builder) {
        UIData data = builder.getVersionBundle();
        if (builder.getCustomVersionDialogListener() != null) {
            mDialog = builder.getCustomVersionDialogListener().getCustomVersionDialog(this, data);
            bindClick(mDialog, "versionchecklib_version_dialog_commit", true);
            bindClick(mDialog, "versionchecklib_version_dialog_cancel", false);
        } else {
            mDialog = new AlertDialog.Builder(this)
                    .setTitle(data == null ? null : data.getTitle())
                    .setMessage(data == null ? null : data.getContent())
                    .setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            commit();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancel();
                        }
                    })
                    .create();
        }
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel();
            }
        });
        mDialog.show();
    }

    /** The view with this id name (an id of the app's resources) commits or cancels. */
    private void bindClick(Dialog dialog, String idName, final boolean commit) {
        int id = getResources().getIdentifier(idName, "id", getPackageName());
        View view = id == 0 ? null : dialog.findViewById(id);
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commit) {
                    commit();
                } else {
                    cancel();
                }
            }
        });
    }

    private void commit() {
        if (mAnswered) {
            return;
        }
        mAnswered = true;
        dismiss();
        VersionService.onUserConfirmed(this);
        finish();
    }

    private void cancel() {
        if (mAnswered) {
            return;
        }
        mAnswered = true;
        dismiss();
        DownloadBuilder builder = VersionService.builder;
        if (builder != null && builder.getForceUpdateListener() != null) {
            builder.getForceUpdateListener().onShouldForceUpdate();
        }
        VersionService.onUserCanceled();
        finish();
    }

    private void showDownloading() {
        mAnswered = true;
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setMessage("正在下载...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        VersionService.addObserver(this);
    }

    @Override
    public void onProgress(int progress) {
        if (mProgressDialog != null) {
            mProgressDialog.setProgress(progress);
        }
    }

    @Override
    public void onFinished(boolean success) {
        dismiss();
        finish();
    }

    @Override
    public void onEvent(int eventType) {
        if (eventType == AllenEventBusUtil.CLOSE_UI) {
            mAnswered = true;
            dismiss();
            finish();
        }
    }

    private void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        AllenEventBusUtil.unregister(this);
        VersionService.removeObserver(this);
        dismiss();
        super.onDestroy();
    }
}
