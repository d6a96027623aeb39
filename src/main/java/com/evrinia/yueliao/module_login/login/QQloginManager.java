/*
 * Wraps QQ sign-in through the Umeng social SDK. init registers the QQ app credentials, and
 * authlogin asks Umeng for QQ platform info with a private listener. The host activity must
 * forward its onActivityResult to onActivityResultData so that Umeng can finish the flow. The
 * listener turns Umeng's callbacks into the two-method AuthQQLoginListener: it passes the openid
 * and the full data map on success, and one localized failure message for both errors and
 * cancellations.
 */
package com.evrinia.yueliao.module_login.login;

import android.app.Activity;
import android.content.Intent;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Function:QQ登录管理
 */
public class QQloginManager {

    private AuthQQLoginListener mAuthQQLoginListener;
    private BaseUiListener mTencentUiListener;

    /**
     * Each call builds a new object, so the listener fields set by authlogin exist only on the
     * instance it was called on.
     */
    public static QQloginManager getInstance() {
        return new QQloginManager();
    }

    /**
     * 初始化 qq 各项配置
     */
    public void init() {

        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    /**
     * QQ登录授权
     * @param activity 上下文
     * @param listener 回调
     */
    public void authlogin(Activity activity,AuthQQLoginListener listener){
        mAuthQQLoginListener = listener;
        mTencentUiListener = new BaseUiListener();
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.QQ, mTencentUiListener);
    }

    public void onActivityResultData(Activity activity,int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(activity).onActivityResult( requestCode, resultCode, data);
    }

    private class BaseUiListener implements UMAuthListener {

        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtil.e("授权开始=========onStart授权开始: ");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // If Umeng's map has no openid entry, the openId passed on is null.
            String openId = data.get("openid"); // 友盟返回的qq openId
            mAuthQQLoginListener.onComplete(openId,data);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            LogUtil.e("onError: 授权失败" );
            mAuthQQLoginListener.onFailed(ModuleBase.getContext().getResources().getString(R.string.login_failed));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            LogUtil.e("onError: 授权取消" );
            // A cancellation is reported with the same message as an error, so callers cannot tell
            // the two apart.
            mAuthQQLoginListener.onFailed(ModuleBase.getContext().getResources().getString(R.string.login_failed));
        }
    }

    public interface AuthQQLoginListener{

        void onComplete(String openId,Map<String, String> data);

        void onFailed(String msg);

    }
}
