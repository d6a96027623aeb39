/*
 * Shows the about screen: the version string, a share button, the privacy policy and user
 * agreement links, and an update button driven by a server version check. onCreate asks
 * VersionPresenter for version info. The getVersionInfo callback either hides the button or, when
 * the server's version code is higher than the local one, stores the result in mVersionInfo and
 * calls initUpdata to build the DownloadBuilder. Clicking update then installs an already
 * downloaded APK or starts a download through that builder. isDown, set by the download listeners,
 * stops a second start, and the listener attached in onCreate is detached in onDestroy.
 */
package com.evrinia.yueliao.module_mine.setting;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenliu.versionchecklib.utils.AppUtils;
import com.allenliu.versionchecklib.core.DownloadManager;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.ui.UIActivity;
import com.allenliu.versionchecklib.v2.ui.VersionService;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.bean.VersionInfo;
import com.evrinia.yueliao.module_base.base.config.AppConstant;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.mvp.contract.VersionContract;
import com.evrinia.yueliao.module_base.base.mvp.presenter.VersionPresenter;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.update.AppUpdateUtil;
import com.evrinia.yueliao.module_base.base.update.CustomVersionDialog;
import com.evrinia.yueliao.module_base.base.util.peimisson.PermissionHelper;
import com.evrinia.yueliao.module_base.base.util.sp.SharedPreferenceUtil;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DeviceInfoUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.webview.WebAgreementActivity;
import com.evrinia.yueliao.module_base.funtion.other.permission.Permission;

import java.io.File;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener, VersionContract {

    private Button btn_update;
    private TextView tv_download_progress;
    private TextView tv_privacy_policy, tv_user_agreement;

    private VersionPresenter mVersionPresenter;
    /**
     * Starts as an empty VersionInfo and is replaced only when the server reports a newer version
     * code; initUpdata, the custom dialog and onClick all read it.
     */
    private VersionInfo mVersionInfo;

    /**
     * Null until initUpdata runs; onClick, getDownloadFilePath and install all dereference it, and
     * initUpdata runs in the same callback branch that makes the update button visible.
     */
    private DownloadBuilder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        
        // The layout's own title bar, whose left, center and right views are wired below, replaces
        // the action bar.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title_center);
        title.setText("关于悦玩");
        ImageView mIvRight = (ImageView) findViewById(R.id.iv_title_right);
        mIvRight.setImageResource(R.drawable.share);
        mIvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePopupWindow sharePopupWindow = new SharePopupWindow(AboutActivity.this);
                // The share popup is anchored to the bottom of the screen's root view.
                sharePopupWindow.showAtLocation((View) findViewById(R.id.about), Gravity.BOTTOM,0,0);
            }
        });

        TextView tvVersionName = (TextView) findViewById(R.id.version_tv);
        // Builds "v" plus the version name plus an optional meta-data suffix; for example, version
        // name 1.2.0 and meta-data value build7 give "v1.2.0(build7)", and without the meta-data
        // key the text is just "v1.2.0".
        tvVersionName.setText("v" + DeviceInfoUtil.getVersionName(mContext)
                + getAppMetaDataInfo(AppConstant.KEY_PACKAGE_TIME));

        btn_update = (Button) findViewById(R.id.btn_update);
        btn_update.setOnClickListener(this);
        tv_download_progress = (TextView) findViewById(R.id.tv_download_progress);
        tv_privacy_policy = (TextView) findViewById(R.id.tv_privacy_policy);
        tv_user_agreement = (TextView) findViewById(R.id.tv_user_agreement);
        tv_privacy_policy.setOnClickListener(this);
        tv_user_agreement.setOnClickListener(this);

        TextView companyTv = (TextView) findViewById(R.id.company_tv);
        TextView copyRightTv = (TextView) findViewById(R.id.copy_right_tv);

        mVersionPresenter = new VersionPresenter(this);
        mVersionInfo = new VersionInfo();
        // The result does not come back here; it arrives later through the getVersionInfo callback
        // below.
        mVersionPresenter.getVersionInfo();
        // When VersionService.builder is non-null, isDown starts true, so tapping update shows the
        // "downloading" toast instead of starting again. The listener attached here keeps isDown
        // and the progress text current on this screen.
        if (VersionService.builder != null) {
            isDown = true;

            // This listener goes on the shared static builder, so it can also receive progress
            // from a download started before this screen opened; it updates the view in the same
            // way as the listener in initUpdata.
            VersionService.builder.setApkDownloadListener(new com.allenliu.versionchecklib.callback.APKDownloadListener() {
                @Override
                public void onDownloading(int progress) {
                    isDown = true;
                    tv_download_progress.setVisibility(View.VISIBLE);
                    tv_download_progress.setText("正在下载" + progress + "%");
                }

                @Override
                public void onDownloadSuccess(File file) {
                    isDown = false;
                    tv_download_progress.setVisibility(View.GONE);
                }

                @Override
                public void onDownloadFail() {
                    isDown = false;
                    tv_download_progress.setVisibility(View.GONE);
                }
            });
        } else {
            isDown = false;
        }

    }

    /**
     * 初始化升级
     */
    private void initUpdata() {

        UIData info = UIData.create();
        info.setTitle("发现新版本");
        info.setDownloadUrl(mVersionInfo.getAppUrl());
        // Html.fromHtml turns the server's markup into plain text for the dialog body.
        info.setContent(Html.fromHtml(mVersionInfo.getAppExplain()).toString());

        // downloadOnly gives the library the update info directly, so the library makes no version
        // request of its own.
        builder = com.allenliu.versionchecklib.v2.AllenVersionChecker.getInstance()
                .downloadOnly(info);
        builder.setNewestVersionCode(Integer.valueOf(mVersionInfo.getAppVersionCode()));
        //自定义下载路径
        builder.setDownloadAPKPath(AppUpdateUtil.DOWNAPK_PATH);
        // A nonzero isCache turns on silent download, which also makes install() open the
        // library's version dialog instead of installing directly.
        builder.setSilentDownload(mVersionInfo.getIsCache() == 0 ? false : true);
        builder.setShowDownloadingDialog(true);

        builder.setNotificationBuilder(createCustomNotification());
        final AboutActivity activity = this;
        // The library calls this factory to get its update dialog; the dialog is sized to 80% of
        // the display width, so a 1080-pixel-wide display gives an 864-pixel dialog.
        builder.setCustomVersionDialogListener((com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener) (context, updateInfo) -> {
            CustomVersionDialog customVersionDialog = new CustomVersionDialog(context, R.style.alert_dialog, R.layout.dialog_update_version);

            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            Window dialogWindow = customVersionDialog.getWindow();
            Display d = activity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            p.width = (int) (d.getWidth() * 0.8);  //宽度设置为屏幕的0.8
            dialogWindow.setAttributes(p);

            TextView textView = customVersionDialog.findViewById(R.id.tv_version_code);
            textView.setText("V" + activity.mVersionInfo.getAppVersion());

            TextView textmsg = customVersionDialog.findViewById(R.id.tv_msg);
            textmsg.setText(updateInfo.getContent());

            ImageView iv_cancel = customVersionDialog.findViewById(R.id.versionchecklib_version_dialog_cancel);
            // App status 0 shows the cancel icon; any other status hides it so the dialog cannot
            // be dismissed that way.
            if (activity.mVersionInfo.getAppStatus() == 0) {
                iv_cancel.setVisibility(View.VISIBLE);
            } else {
                iv_cancel.setVisibility(View.GONE);
            }

            return customVersionDialog;
        });
        // Status 1 forces a fresh download and finishes this activity when the library reports a
        // forced update.
        if (mVersionInfo.getAppStatus() == 1) {
            builder.setForceRedownload(true);
            builder.setForceUpdateListener(new ForceUpdateListener() {
                @Override
                public void onShouldForceUpdate() {
                    finish();
                }
            });
        }
        // Keeps isDown and the progress text in step with downloads started from this screen:
        // isDown is true while progress arrives and false once the download succeeds or fails.
        builder.setApkDownloadListener(new com.allenliu.versionchecklib.callback.APKDownloadListener() {
            @Override
            public void onDownloading(int progress) {
                isDown = true;
                tv_download_progress.setVisibility(View.VISIBLE);
                tv_download_progress.setText("正在下载" + progress + "%");
            }

            @Override
            public void onDownloadSuccess(File file) {
                isDown = false;
                tv_download_progress.setVisibility(View.GONE);
            }

            @Override
            public void onDownloadFail() {
                isDown = false;
                tv_download_progress.setVisibility(View.GONE);
            }
        });
        // This runs last, so the force-redownload flag ends up true only for status 1; this is the
        // value onClick reads through isForceRedownload.
        builder.setForceRedownload(mVersionInfo.getAppStatus() == 1);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_update) {
            // Storage access is needed to read or write the APK; when RequestPermisson returns
            // false, the click does nothing further.
            if (!new PermissionHelper().RequestPermisson(this, Permission.Group.STORAGE)) {
                return;
            }
            if (!isDown) {
                // If DownloadManager.checkAPKIsExists accepts the file at the expected path for the server version code and
                // builder.isForceRedownload() is false, that file is installed and no download starts. The check
                // and install both use getDownloadFilePath, so they look at the same file.
                String downloadFilePath = getDownloadFilePath();
                if (DownloadManager.checkAPKIsExists(getApplicationContext(), downloadFilePath, Integer.valueOf(mVersionInfo.getAppVersionCode()))) {
                    if (!builder.isForceRedownload()) {
                        com.allenliu.versionchecklib.utils.ALog.e("using cache");
                        install();
                        return;
                    }
                }
                // Hands control to the library, which shows the custom dialog and downloads to the
                // path set in initUpdata.
                builder.executeMission(AboutActivity.this);
            } else {
                ToastUtil.showToast(this, "正在下载，请稍后...");
            }
        }else if (v == tv_privacy_policy) {
            goToWeb("悦玩隐私政策", CoreManager.getConfig().GET_POLICY);
        }else if (v == tv_user_agreement) {
            goToWeb("悦玩用户协议", CoreManager.getConfig().GET_USER_AGREEMENT);
        }

    }

    /**
     * True from onCreate when VersionService.builder already exists, or once any download reports
     * progress; it goes back to false on success or failure.
     */
    private boolean isDown = false;

    /**
     * 创建自定义的通知栏
     */
    private com.allenliu.versionchecklib.v2.builder.NotificationBuilder createCustomNotification() {
        // The content text "%d%%" is a String.format pattern in which %d takes the progress, so a
        // value of 45 would show as 45%.
        return com.allenliu.versionchecklib.v2.builder.NotificationBuilder.create()
                .setRingtone(true)
                .setIcon(R.mipmap.icon)
                .setTicker("custom_ticker")
                .setContentTitle("版本更新")
                .setContentText("%d%%");
    }

    private String getDownloadFilePath() {
        // Path is builder.getDownloadAPKPath() plus the apk name resource, formatted with builder.getApkName() or, when that
        // is null, the package name.
        return builder.getDownloadAPKPath() + getString(R.string.versionchecklib_download_apkname, builder.getApkName() != null ? builder.getApkName() : getPackageName());
    }
    /**
     * Posts event 101 through the library's event bus. A silent download opens the library's
     * version dialog; otherwise the APK at getDownloadFilePath is installed and BuilderHelper
     * applies the forced-update setting.
     */
    private void install() {
        com.allenliu.versionchecklib.v2.ui.BuilderHelper manager = new com.allenliu.versionchecklib.v2.ui.BuilderHelper(getApplicationContext(), builder);
        com.allenliu.versionchecklib.utils.AllenEventBusUtil.sendEventBus(101);
        String downloadFilePath = getDownloadFilePath();
        if (builder.isSilentDownload()) {
            showVersionDialog();
        } else {
            AppUtils.installApk(getApplicationContext(), new File(downloadFilePath), builder.getCustomInstallListener());
            manager.checkForceUpdate();
        }

    }
    /**
     * Starts the library's UIActivity in a new task, as required when startActivity is called with
     * FLAG_ACTIVITY_NEW_TASK; it does nothing while builder is null.
     */
    private void showVersionDialog() {
        if (builder != null) {
            Intent intent = new Intent(this, UIActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }
    @Override
    protected void onDestroy() {
        // Clearing the listener on the static builder keeps a download that is still running from
        // updating this destroyed screen's views.
        if (VersionService.builder != null) {
            VersionService.builder.setApkDownloadListener(null);
        }
        super.onDestroy();
    }
    /**
     * 跳转H5
     * @param url
     */
    private void goToWeb(String title,String url) {
        Intent intent = new Intent(this, WebAgreementActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }
    @Override
    public void getVersionInfo(ObjectResult<VersionInfo> mVersionResult) {
        // A null result, a non-success code or missing data hides the update button and leaves
        // builder unset.
        if (mVersionResult == null || mVersionResult.getResultCode() != Result.CODE_SUCCESS || mVersionResult.getData() == null) {
            btn_update.setVisibility(View.GONE);
        } else {
            // The server info is saved to preferences whether or not it is newer.
            SharedPreferenceUtil.saveVersionInfo(mContext, mVersionResult.getData());
            // Only a strictly higher code shows the button: server 12 against local 11 shows it,
            // and 12 against 12 hides it.
            if(mVersionResult.getData().getAppVersionCode() > AppUtil.getLocalVersionCode(mContext)) {
                mVersionInfo = mVersionResult.getData();
                btn_update.setVisibility(View.VISIBLE);
                btn_update.setText("更新版本(" + mVersionResult.getData().getAppVersion() + ")");
                initUpdata();
            }else{
                btn_update.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads a string from the application's manifest meta-data, strips double quotes and wraps it
     * in parentheses, so a value of "abc" in quotes becomes (abc). A missing or empty value,
     * missing meta-data or any exception gives an empty string.
     */
    public String getAppMetaDataInfo(String key) {
        try {
            PackageManager packageManager = ModuleBase.getContext().getPackageManager();
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(ModuleBase.getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                if (applicationInfo.metaData != null) {
                    String data = applicationInfo.metaData.getString(key);
                    if(!TextUtils.isEmpty(data)){
                        data = data.replace("\"","");
                        return "(" + data + ")";
                    }

                    return "";
                }
            }
        } catch (Exception e) {

        }
        return "";
    }
}
