/*
 * Main settings screen: it links to the cache, general, privacy, safety, notification and about
 * screens and runs the account exit flow. onCreate registers a broadcast receiver and an EventBus
 * subscriber, and onDestroy unregisters both; the receiver closes the screen or shows a tip
 * depending on the action, and the logout event closes it. Exit goes through exitAccount, which
 * checks for an active voice call and whether the account has a password before showing
 * confirmation dialogs, and the final confirm hands logout to BaseHttpManager.
 */
package com.evrinia.yueliao.module_mine.setting;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DeviceInfoUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.util.tools.UiUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.base.webview.WebViewUtil;
import com.evrinia.yueliao.module_base.funtion.message.CallChatUtil;
import com.evrinia.yueliao.module_mine.setting.privacy.PrivacySettingActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class SettingActivity extends BaseActivity implements View.OnClickListener {


    private TextView mCacheTv;
    private TextView mTvVersion;

    /**
     * Created in the constructor so the instance exists before onCreate registers it; the same
     * instance must later be passed to unregisterReceiver in onDestroy.
     */
    private SettingBroadcastReceiver mMyBroadcastReceiver;

    public SettingActivity() {
        mMyBroadcastReceiver = new SettingBroadcastReceiver();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initActionBar();
        initView();

        IntentFilter intentFilter = new IntentFilter();
        // The receiver reacts only to these two actions: the multi-notify broadcast closes this
        // screen and the no-executable-intent one shows a tip dialog.
        intentFilter.addAction("com.evrinia.yueliao.module_baseSEND_MULTI_NOTIFY");
        intentFilter.addAction("com.evrinia.yueliao.module_baseNO_EXECUTABLE_INTENT");
        registerReceiver(mMyBroadcastReceiver, intentFilter);
        // Lets EventLogout close this screen when a logout event is posted; it is paired with
        // unregister in onDestroy, otherwise the bus keeps a reference to the destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        if (!UiUtil.isNormalClick(v)) {
            // 防止重复点击
            return;
        }

        int id = v.getId();
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.layout_setting_clear_cache) {
            Intent intent = new Intent(this, CacheActivity.class);
            startActivity(intent);
        } else if (id == R.id.layout_setting_general) {
            Intent mintent = new Intent(this, SettingGeneralActivity.class);
            startActivity(mintent);
        } else if (id == R.id.layout_setting_private) {// 隐私设置
            startActivity(new Intent(mContext, PrivacySettingActivity.class));
        } else if (id == R.id.layout_setting_safety) {
            startActivity(new Intent(mContext, SettingSafetyActivity.class));
        } else if (id == R.id.layout_message_notification) {
            startActivity(new Intent(mContext, MessageNotificationActivity.class));
        } else if (id == R.id.layout_setting_about_us) {
            startActivity(new Intent(mContext, AboutActivity.class));
        } else if (id == R.id.layout_setting_exit) {
            exitAccount();
        }

    }

    @Override
    protected void onDestroy() {
        if (mMyBroadcastReceiver != null) {
            unregisterReceiver(mMyBroadcastReceiver);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * 监听用户退出登入
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventLogout(EventMessageObj.EventLoginOut eventLogin) {
        // Delivered on the main thread, so finishing here is allowed even when the event is posted
        // from a background thread.
        finish();
    }


    private void initActionBar() {
        // The platform action bar is hidden because the layout supplies its own title bar with
        // back icon and centred title; the status area is painted white to match.
        getSupportActionBar().hide();
        findViewById(R.id.mergerStatus).setBackgroundColor(ContextCompat.getColor(this, R.color.white));

        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText(getString(R.string.setting));
    }


    private void initView() {
        mCacheTv = (TextView) findViewById(R.id.cache_tv);

        mTvVersion = (TextView) findViewById(R.id.tv_setting_version);
        // Shows the installed app's version name as read by DeviceInfoUtil.
        String name = DeviceInfoUtil.getVersionName(mContext);
        mTvVersion.setText(name);


        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.layout_setting_clear_cache).setOnClickListener(this);
        findViewById(R.id.layout_setting_general).setOnClickListener(this);
        findViewById(R.id.layout_setting_private).setOnClickListener(this);    // 隐私设置
        findViewById(R.id.layout_setting_safety).setOnClickListener(this);
        findViewById(R.id.layout_setting_about_us).setOnClickListener(this);
        findViewById(R.id.layout_setting_exit).setOnClickListener(this);
        findViewById(R.id.layout_message_notification).setOnClickListener(this);
    }


    // 退出账号
    private void exitAccount() {
        // While a voice call is active the exit is refused with a toast; otherwise the web view
        // cache is cleared before any dialog appears, so it is cleared even if the user then
        // cancels. An account whose getHavePassword() is 0 is first offered a password setup,
        // others go straight to the exit confirmation.
        if (CallChatUtil.isVoiceOpen()) {
            // 通话中不允许退出
            ToastUtil.showToast(mContext, R.string.tips_voice_error);
            return;
        }
        // 打开的浏览器会话全部清除
        WebViewUtil.clearCache();
        if (CoreManager.getSelf(mContext).getHavePassword() == 0) {
            showSetPasswordDialog();
        } else {
            showExitDialog();
        }
    }


    private void showSetPasswordDialog() {
        SelectionFrameDialog dialog = new SelectionFrameDialog(this);
        dialog.setSomething(getString(R.string.dialog_title), getString(R.string.sure_set_password),
                "暂不设置", "确定", new SelectionFrameDialog.OnSelectionFrameClickListener() {
                    @Override
                    public void cancelClick() {
                        showExitDialog();
                    }

                    @Override
                    public void confirmClick() {
                        // 跳转到设置密码的界面
                        ARouter.getInstance().build("/login/SetPasswordActivity")
                                .withInt("from", 2).navigation();
                    }
                });
        dialog.show();
    }


    private void showExitDialog() {
        SelectionFrameDialog dialog = new SelectionFrameDialog(this);
        dialog.setSomething(getString(R.string.dialog_title), getString(R.string.sure_exit_account),
                new SelectionFrameDialog.OnSelectionFrameClickListener() {
                    @Override
                    public void cancelClick() {
                    }

                    @Override
                    public void confirmClick() {
                        // Only confirming calls logout; cancelClick takes no action.
                        logout();
                    }
                });
        dialog.show();
    }


    @SuppressLint("CheckResult")
    private void logout() {
        // This method does not finish the activity itself; the screen closes if an EventLoginOut
        // is posted and reaches EventLogout.
        BaseHttpManager.getInstance(this).loginOut();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    private class SettingBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored; the two compared strings are the same ones
            // registered in onCreate.
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("com.evrinia.yueliao.module_baseSEND_MULTI_NOTIFY")) {
                    finish();
                } else if (action.equals("com.evrinia.yueliao.module_baseNO_EXECUTABLE_INTENT")) {
                    DialogUtil.tip(SettingActivity.this, getString(R.string.no_executable_intent));
                }
            }
        }
    }


}
