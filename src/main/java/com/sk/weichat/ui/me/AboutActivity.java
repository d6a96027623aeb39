/*
 * Shows the installed version, a share action and links to the privacy policy and user agreement,
 * and drives an in-app update. onCreate asks VersionPresenter for the server's version info.
 * onVersionInfo keeps that info only when its version code is higher than the installed one, and
 * then buildUpdate configures updateManager and a custom dialog from it. Download callbacks set
 * the downloading flag and the progress label: those built in buildUpdate, and one passed to
 * VersionService.a when it is non-null. onClick uses the flag to refuse a second download.
 */
package com.sk.weichat.ui.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenliu.versionchecklib.core.b_2;
import com.allenliu.versionchecklib.v2.b.e;
import com.allenliu.versionchecklib.v2.ui.UIActivity;
import com.allenliu.versionchecklib.v2.ui.VersionService;
import com.sk.weichat.R;
import com.sk.weichat.bean.VersionInfo;
import com.sk.weichat.mvp.contract.VersionCallback;
import com.sk.weichat.mvp.presenter.VersionPresenter;
import com.sk.weichat.ui.WebAgreementActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.PermissionUtil;
import com.sk.weichat.util.AppInstallUtil;
import com.sk.weichat.util.DeviceUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.CustomVersionDialog;
import com.sk.weichat.view.ShareDialog;

import java.io.File;

/**
 * 关于
 *
 */

public class AboutActivity extends BaseActivity implements View.OnClickListener, VersionCallback {

    /**
     * Created only in buildUpdate, so it stays null unless the server reported a newer version.
     */
    private com.allenliu.versionchecklib.v2.a.a_2 updateManager;
    private TextView downloadProgressText;
    private Button updateButton;
    /**
     * True while progress callbacks report a download; it blocks the update button from starting
     * another one.
     */
    private boolean downloading = false;
    private VersionPresenter presenter;
    private TextView privacyPolicyText;
    private TextView userAgreementText;
    /**
     * Starts as an empty VersionInfo and is replaced only by a newer server version in
     * onVersionInfo.
     */
    private VersionInfo versionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        getSupportActionBar().hide();

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleLabel = (TextView) findViewById(R.id.tv_title_center);
        titleLabel.setText("关于悦玩");

        ImageView shareImage = findViewById(R.id.iv_title_right);
        shareImage.setImageResource(R.drawable.share);
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog dialog = new ShareDialog(AboutActivity.this);
                dialog.showAtLocation(findViewById(R.id.about), Gravity.BOTTOM, 0, 0);
            }
        });

        TextView versionLabel = findViewById(R.id.version_tv);
        // The installed version name is shown with a leading v.
        versionLabel.setText("v" + DeviceUtil.getVersionName(context));

        updateButton = (Button) findViewById(R.id.btn_update);
        updateButton.setOnClickListener(this);
        downloadProgressText = (TextView) findViewById(R.id.tv_download_progress);

        privacyPolicyText = findViewById(R.id.tv_privacy_policy);
        userAgreementText = findViewById(R.id.tv_user_agreement);
        privacyPolicyText.setOnClickListener(this);
        userAgreementText.setOnClickListener(this);

        TextView companyText = (TextView) findViewById(R.id.company_tv);
        TextView copyrightText = (TextView) findViewById(R.id.copy_right_tv);

        presenter = new VersionPresenter(coreManager, this);
        versionInfo = new VersionInfo();
        // The reply arrives in onVersionInfo, which decides whether the update button is shown.
        presenter.loadVersionInfo();

        // When VersionService.a is non-null, downloading starts true and the callback passed to it
        // keeps the flag and the label in step; otherwise the flag is false.
        if (VersionService.a != null) {
            downloading = true;
            VersionService.a.a(new com.allenliu.versionchecklib.a.a_2() {
                @Override
                public void a(int progress) {
                    downloading = true;
                    downloadProgressText.setVisibility(View.VISIBLE);
                    // Progress appears as a percentage, e.g. 正在下载45% for a value of 45.
                    downloadProgressText.setText("正在下载" + progress + "%");
                }

                @Override
                public void a(File file) {
                    // Both the file callback and the no-argument callback end the download state
                    // and hide the label.
                    downloading = false;
                    downloadProgressText.setVisibility(View.GONE);
                }

                @Override
                public void a() {
                    downloading = false;
                    downloadProgressText.setVisibility(View.GONE);
                }
            });
        } else {
            downloading = false;
        }
    }

    private void buildUpdate() {
        com.allenliu.versionchecklib.v2.a.d builder = com.allenliu.versionchecklib.v2.a.d.a();
        builder.b("发现新版本");
        // The download URL and the explanation come from the server's version info. The
        // explanation is HTML, so Html.fromHtml turns it into plain text.
        builder.a(versionInfo.getAppUrl());
        builder.c(Html.fromHtml(versionInfo.getAppExplain()).toString());

        updateManager = com.allenliu.versionchecklib.v2.a_2.a().a(builder);
        updateManager.a(Integer.valueOf(versionInfo.getAppVersionCode()));
        updateManager.b(false);
        updateManager.d(true);
        updateManager.a(buildUiConfig());
        // Dialog creation is delegated to createUpdateDialog, which receives the library's context
        // and the builder.
        updateManager.a((com.allenliu.versionchecklib.v2.b.d) (context, dialogInfo) -> createUpdateDialog(context, dialogInfo));
        // Status 1 adds c(true) and a callback that finishes this activity; every other status
        // skips both.
        if (versionInfo.getAppStatus() == 1) {
            //强制升级
            updateManager.c(true);
            updateManager.a(new e() {
                @Override
                public void a() {
                    AboutActivity.this.finish();
                }
            });
        }
        // The same progress handling as the callback in onCreate, so either path updates the flag
        // and the label.
        updateManager.a(new com.allenliu.versionchecklib.a.a_2() {
            @Override
            public void a(int progress) {
                downloading = true;
                downloadProgressText.setVisibility(View.VISIBLE);
                downloadProgressText.setText("正在下载" + progress + "%");
            }

            @Override
            public void a(File file) {
                downloading = false;
                downloadProgressText.setVisibility(View.GONE);
            }

            @Override
            public void a() {
                downloading = false;
                downloadProgressText.setVisibility(View.GONE);
            }
        });
        // Called again with the status test, so it receives true for status 1 and false otherwise.
        updateManager.c(versionInfo.getAppStatus() == 1);
    }

    /**
     * The parameter named versionInfo is the library builder and shadows the field. The message
     * text comes from the parameter, while the version label and the status use this.versionInfo.
     */
    private Dialog createUpdateDialog(Context context, com.allenliu.versionchecklib.v2.a.d versionInfo) {
        Dialog dialog;
        dialog = new CustomVersionDialog(context, R.style.alert_dialog, R.layout.dialog_update_version);

        //config window
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Window window = dialog.getWindow();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The dialog takes 80% of the display width, e.g. 864 px on a 1080 px display.
        attributes.width = (int) (display.getWidth() * 0.8);
        window.setAttributes(attributes);

        //config view
        TextView version = (TextView) dialog.findViewById(R.id.tv_version_code);
        version.setText("V" + this.versionInfo.getAppVersion());
        TextView msg = (TextView) dialog.findViewById(R.id.tv_msg);
        msg.setText(versionInfo.d());

        //config close button
        ImageView cancel = (ImageView) dialog.findViewById(R.id.versionchecklib_version_dialog_cancel);
        // Only status 0 shows the close icon; status 1 and every other value hide it.
        if (this.versionInfo.getAppStatus() == 0) {
            //普通升级
            cancel.setVisibility(View.VISIBLE);
        } else {
            cancel.setVisibility(View.GONE);
        }

        return dialog;
    }

    @Override
    public void onClick(View view) {
        if (view == updateButton) {
            // Nothing further happens unless checkPermission reports the storage permission.
            if (new PermissionUtil().checkPermission(AboutActivity.this, com.sk.weichat.permission.constant.PermissionType.STORAGE)) {
                if (!downloading) {
                    String apkPath = getApkPath();
                    // installApk runs and no new download starts when two things hold: b_2.a
                    // accepts the expected APK path and the server version code, and
                    // updateManager.f() is false.
                    if (b_2.a(getApplicationContext(), apkPath, Integer.valueOf(versionInfo.getAppVersionCode()))
                            && !updateManager.f()) {
                        com.allenliu.versionchecklib.b.a_2.a("using cache");
                        installApk();
                        return;
                    }
                    updateManager.a(AboutActivity.this);
                } else {
                    ToastUtil.showToast(AboutActivity.this, "正在下载，请稍后...");
                }

            }
        } else if (view == privacyPolicyText) {
            // Both links open WebAgreementActivity with a fixed title and a URL taken from the
            // server config.
            openWebPage("悦玩隐私政策", coreManager.getConfig().privacyUrl);
        } else if (view == userAgreementText) {
            openWebPage("悦玩用户协议", coreManager.getConfig().userAgreementUrl);
        }
    }

    private com.allenliu.versionchecklib.v2.a.b_2 buildUiConfig() {
        // The format string %d%% renders progress as, e.g., 45%.
        com.allenliu.versionchecklib.v2.a.b_2 uiConfig = com.allenliu.versionchecklib.v2.a.b_2.a()
                .a(true)
                .a(R.mipmap.icon)
                .b("custom_ticker")
                .a("版本更新")
                .c("%d%%");
        return uiConfig;
    }

    private String getApkPath() {
        // The path is updateManager.e() followed by the formatted APK-name resource. That resource
        // is filled with updateManager.s(), or with this app's package name when s() is null.
        return updateManager.e() + getString(R.string.versionchecklib_download_apkname, updateManager.s() != null ? updateManager.s() : getPackageName());
    }

    private void installApk() {
        com.allenliu.versionchecklib.v2.ui.a_2 updateDialog = new com.allenliu.versionchecklib.v2.ui.a_2(getApplicationContext(), updateManager);
        com.allenliu.versionchecklib.b.b_2.a(101);
        String path = getApkPath();
        // When updateManager.d() is true, UIActivity is opened. Otherwise the APK file and
        // updateManager.o() go to c.a, and b() is called on the a_2 instance built above.
        if (updateManager.d()) {
            openUpdateUi();
        } else {
            com.allenliu.versionchecklib.b.c.a(getApplicationContext(), new File(path), updateManager.o());
            updateDialog.b();
        }


    }


    private void openUpdateUi() {
        // Does nothing if buildUpdate never ran.
        if (updateManager != null) {
            Intent intent = new Intent(AboutActivity.this, UIActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        if (VersionService.a != null) {
            VersionService.a.a((com.allenliu.versionchecklib.a.a_2) null);
        }
        super.onDestroy();
    }

    private void openWebPage(String title, String url) {
        Intent intent = new Intent(this, WebAgreementActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }


    @Override
    public void onVersionInfo(VersionInfo versionInfo) {
        // Only a strictly higher server version code shows the button. For example, 120 against an
        // installed 118 shows 更新版本(...) and builds the update, while 118 against 118 hides the
        // button.
        if (versionInfo.getAppVersionCode() > AppInstallUtil.getVersionCode(context)) {
            // The field is replaced only here, so an equal or older reply leaves the empty
            // placeholder in place.
            this.versionInfo = versionInfo;
            updateButton.setVisibility(View.VISIBLE);
            updateButton.setText("更新版本(" + versionInfo.getAppVersion() + ")");
            buildUpdate();
        } else {
            updateButton.setVisibility(View.GONE);
        }
    }
}
