/*
 * Builds one plain-text ACTION_SEND intent from a post and pins it to a single client package
 * chosen by the target media. The text is the author's nickname and the post body. If nothing in
 * that package can take the intent, the error message is shown as a toast.
 */
package com.evrinia.yueliao.module_dynamic.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享动态到第三方（微信、微信朋友圈、QQ、QQ空间）
 * The post's author and text are handed to the platform's own client as plain text; the dialog
 * checks that the client is installed before calling share.
 */
public class DynamicShareHelper {
    private static final String PACKAGE_WEIXIN = "com.tencent.mm";
    private static final String PACKAGE_QQ = "com.tencent.mobileqq";

    private Activity activity;

    public DynamicShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void share(SHARE_MEDIA shareMedia, DynamicBean dynamicBean) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getShareText(dynamicBean));
        // Any media other than the two WeChat values, QQ and QZONE included, is sent to the QQ
        // package.
        if (shareMedia == SHARE_MEDIA.WEIXIN || shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
            intent.setPackage(PACKAGE_WEIXIN);
        } else {
            intent.setPackage(PACKAGE_QQ);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(activity, e.getMessage());
        }
    }

    /**
     * For nickname "Ann" and text "hi" the result is "Ann: hi". Without a nickname it is just
     * "hi". With a null body and no nickname it is an empty string.
     */
    private String getShareText(DynamicBean dynamicBean) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(dynamicBean.getNickName())) {
            text.append(dynamicBean.getNickName()).append(": ");
        }
        if (dynamicBean.getBody() != null && !TextUtils.isEmpty(dynamicBean.getBody().getText())) {
            text.append(dynamicBean.getBody().getText());
        }
        return text.toString();
    }
}
