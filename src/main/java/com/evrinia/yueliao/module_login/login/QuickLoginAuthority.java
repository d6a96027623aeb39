/*
 * Receives a share-login request and stores its apiKey, appSecret and url in package-level static
 * fields. It then routes onward without showing a screen of its own. When
 * UserInfoUtil.isTouristJumpLogin returns true, only IS_SHARE_Q_COME is set here. Otherwise
 * AuthorShareLoginActivity is started, and it reads and clears the same fields.
 */
package com.evrinia.yueliao.module_login.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.LoginHelper;
import com.evrinia.yueliao.module_base.base.config.AppConstant;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;

/**
 * 快速登录授权入口：其它应用通过链接（apiKey、appSecret、url）请求使用本应用的账号登录。
 * 请求一直保存到授权完成或取消；未登录（游客）时先去登录，并记下 IS_SHARE_Q_COME，
 * 登录后数据下载完成时 DataDownloadActivity 再打开本页；已登录时进入授权页 AuthorShareLoginActivity
 */
public class QuickLoginAuthority extends BaseActivity {

    /**
     * 待授权的请求
     */
    static String sApiKey;
    static String sAppSecret;
    static String sUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        // An intent without apiKey leaves the stored request untouched, so a later reopening
        // reuses it. An intent with apiKey replaces all three fields, even when its secret or url
        // is null.
        Intent intent = getIntent();
        // 从链接进入时带有请求；登录后再次打开时没有，用保存的请求
        if (!TextUtils.isEmpty(intent.getStringExtra("apiKey"))) {
            sApiKey = intent.getStringExtra("apiKey");
            sAppSecret = intent.getStringExtra("appSecret");
            sUrl = intent.getStringExtra("url");
        }
        AppConstant.IS_SHARE_Q_COME = false;
        if (!hasRequest()) {
            finish();
            return;
        }

        // 从链接直接进入时还没有准备当前用户
        if (CoreManager.getSelf(this) == null) {
            // Only done when no current user is loaded yet, so a user who is already prepared is
            // left as is.
            LoginHelper.prepareUser(this);
        }
        if (UserInfoUtil.isTouristJumpLogin(this)) {
            // 去登录，数据下载完成后回到这里
            AppConstant.IS_SHARE_Q_COME = true;
        } else {
            startActivity(new Intent(this, AuthorShareLoginActivity.class));
        }
        // The activity always finishes at once. It only stores state and starts the next screen.
        finish();
    }

    /**
     * True only when key, secret and url are all non-empty. A request missing any of them counts
     * as none.
     */
    static boolean hasRequest() {
        return !TextUtils.isEmpty(sApiKey) && !TextUtils.isEmpty(sAppSecret) && !TextUtils.isEmpty(sUrl);
    }

    /**
     * 授权完成或取消后清除请求
     */
    static void clearRequest() {
        sApiKey = null;
        sAppSecret = null;
        sUrl = null;
    }
}
