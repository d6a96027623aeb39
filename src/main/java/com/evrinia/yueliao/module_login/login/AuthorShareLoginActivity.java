/*
 * Asks the signed-in user to approve the pending share-login request held in QuickLoginAuthority's
 * static fields. On approval it sends the key, the secret, a timestamp in seconds and an MD5
 * signature to the server. A non-empty code in the answer is appended as the "code" query
 * parameter to the request's url, which is then opened with ACTION_VIEW. Cancelling, going back
 * and a successful authorization all clear the shared request.
 */
package com.evrinia.yueliao.module_login.login;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.base.config.AppConstant;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.decode.Md5Util;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_login.R;

/**
 * 授权登录页：确认是否允许申请的应用（apiKey）使用当前账号登录。
 * 确认后由服务器生成授权码，带着授权码（参数 code）打开申请方给出的 url，回到该应用
 */
public class AuthorShareLoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is reset as soon as the page opens, whether or not a request is pending.
        AppConstant.IS_SHARE_L_COME = false;
        // Without a complete request (key, secret and url all set) there is nothing to approve, so
        // the page closes before any layout is set.
        if (!QuickLoginAuthority.hasRequest()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_author_share_login);
        getSupportActionBar().hide();

        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.authorize_title);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.btn_author_confirm).setOnClickListener(this);
        findViewById(R.id.tv_author_cancel).setOnClickListener(this);

        User self = CoreManager.getSelf(mContext);
        // With no current user, the name and avatar keep their layout defaults.
        if (self != null) {
            ((TextView) findViewById(R.id.tv_nick_name)).setText(self.getNickName());
            AvatarHelper.getInstance().displayPersonalAvatar(self.getUserId(), (ImageView) findViewById(R.id.iv_avatar), false);
        }
        ((TextView) findViewById(R.id.tv_author_tip)).setText(getString(R.string.authorize_tip, QuickLoginAuthority.sApiKey));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_author_confirm) {
            authorize();
        } else if (id == R.id.iv_title_left || id == R.id.tv_author_cancel) {
            QuickLoginAuthority.clearRequest();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        QuickLoginAuthority.clearRequest();
        super.onBackPressed();
    }

    @SuppressLint("CheckResult")
    private void authorize() {
        String apiKey = QuickLoginAuthority.sApiKey;
        String appSecret = QuickLoginAuthority.sAppSecret;
        // Seconds since the epoch. The same string is both signed and sent with the request.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // 签名：md5(apiKey + time + appSecret)
        String secret = Md5Util.toMD5(apiKey + time + appSecret);
        BaseHttpManager.verifyAuthShareLogin(apiKey, appSecret, secret, time)
                .doOnSubscribe(disposable -> showDefaultMessageProgressDialog())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (Result.checkSuccess(mContext, result)) {
                        // A successful answer without a code still counts as a failure. The
                        // request is kept, so the user can confirm again.
                        if (TextUtils.isEmpty(result.getData())) {
                            ToastUtil.showToast(mContext, R.string.authorize_failed);
                        } else {
                            backToApp(result.getData());
                        }
                    }
                }, throwable -> {
                    // Any error only closes the dialog and shows a network toast. The request
                    // stays for another try.
                    dismissProgressDialog();
                    ToastUtil.showNetError(mContext);
                });
    }

    /**
     * 带着授权码回到申请授权的应用
     */
    private void backToApp(String code) {
        Uri uri = Uri.parse(QuickLoginAuthority.sUrl).buildUpon()
                .appendQueryParameter("code", code)
                .build();
        // Cleared before launching, so the request is spent even when no app can open the url.
        QuickLoginAuthority.clearRequest();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Opens the target app in its own task rather than on top of this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(mContext, R.string.authorize_no_app);
        }
        finish();
    }
}
