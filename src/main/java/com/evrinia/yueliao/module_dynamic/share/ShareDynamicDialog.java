/*
 * Shows a bottom sheet of share targets for one dynamic post and routes each tap. The constructor
 * captures the host activity, the post and a callback. onCreate inflates the layout, pins the
 * window to the bottom at full width and wires all seven text views to the single onClick handler.
 * Friend sharing opens the in-app message screen, the "dynamic" choice goes to the callback, and
 * the four third-party targets go through shareToPlatform after a check that the client is
 * installed. The dialog closes after each tap unless a required client is missing.
 */
package com.evrinia.yueliao.module_dynamic.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.share.InstantMessageActivity;
import com.evrinia.yueliao.module_dynamic.R;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享动态
 */
public class ShareDynamicDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    /**
     * Called only for the tv_dynamic choice, and without a null check, so a caller whose layout
     * shows that button must pass a non-null listener.
     */
    private onItemClick listener;
    private DynamicBean dynamicBean;

    private TextView friendView;
    private TextView dynamicView;
    private TextView weixinView;
    private TextView weixinDynamicView;
    private TextView qqView;
    private TextView qqDynamicView;
    private TextView cancelView;

    /**
     * The activity is kept as its own field because it starts the message screen, shows toasts and
     * builds the share helper.
     */
    public ShareDynamicDialog(Activity context, DynamicBean dynamicBean, onItemClick listener) {
        super(context, R.style.BottomDialog);
        this.activity = context;
        this.dynamicBean = dynamicBean;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_dynamic);

        // Window attributes are changed after setContentView so the sheet spans the screen width,
        // sits at the bottom and is only as tall as its content.
        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);

        initViews();
    }

    private void initViews() {
        friendView = (TextView) findViewById(R.id.tv_friend);
        dynamicView = (TextView) findViewById(R.id.tv_dynamic);
        weixinView = (TextView) findViewById(R.id.tv_weixin);
        weixinDynamicView = (TextView) findViewById(R.id.tv_weixin_dynamic);
        qqView = (TextView) findViewById(R.id.tv_qq);
        qqDynamicView = (TextView) findViewById(R.id.tv_qq_dynamic);
        cancelView = (TextView) findViewById(R.id.tv_cancel);

        // Every target shares this dialog as its listener, and onClick tells them apart by view
        // id.
        friendView.setOnClickListener(this);
        dynamicView.setOnClickListener(this);
        weixinView.setOnClickListener(this);
        weixinDynamicView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        qqDynamicView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_friend:
                // 分享给好友
                activity.startActivity(new Intent(activity, InstantMessageActivity.class)
                        .putExtra("dynamicData", dynamicBean).putExtra("dynamicShare", true));
                break;
            case R.id.tv_dynamic:
                listener.onDynamicClick();
                break;
            case R.id.tv_weixin:
                // A WeChat API object is created on each tap only to ask whether the WeChat client
                // is installed. If it is not, a toast is shown and the early return skips
                // dismiss(), so the dialog stays open and another target can be picked.
                if (!WXAPIFactory.createWXAPI(ModuleBase.getContext(), "YOUR_WECHAT_APP_ID", false).isWXAppInstalled()) {
                    ToastUtil.showToast(activity, "请确认手机是否安装微信客户端");
                    return;
                } else {
                    // 微信
                    shareToPlatform(SHARE_MEDIA.WEIXIN);
                }
                break;
            case R.id.tv_weixin_dynamic:
                if (!WXAPIFactory.createWXAPI(ModuleBase.getContext(), "YOUR_WECHAT_APP_ID", false).isWXAppInstalled()) {
                    ToastUtil.showToast(activity, "请确认手机是否安装微信客户端");
                    return;
                } else {
                    // 微信朋友圈
                    shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                }
                break;
            case R.id.tv_qq:
                // QQ and Qzone follow the same pattern, but the check goes through AppUtil and the
                // toast text comes from a string resource; the return again keeps the dialog
                // showing.
                if (!AppUtil.isQQClientAvailable(ModuleBase.getContext())) {
                    ToastUtil.showToast(activity, ModuleBase.getContext().getResources().getString(R.string.tip_no_qq));
                    return;
                } else {
                    // qq
                    shareToPlatform(SHARE_MEDIA.QQ);
                }
                break;
            case R.id.tv_qq_dynamic:
                if (!AppUtil.isQQClientAvailable(ModuleBase.getContext())) {
                    ToastUtil.showToast(activity, ModuleBase.getContext().getResources().getString(R.string.tip_no_qq));
                    return;
                } else {
                    // qq空间
                    shareToPlatform(SHARE_MEDIA.QZONE);
                }
                break;
            default:
                break;
        }
        // Reached by friend, dynamic, each successful third-party share, cancel and any unknown
        // id, so all of these close the dialog.
        dismiss();
    }

    /**
     * 分享到第三方
     */
    private void shareToPlatform(SHARE_MEDIA share_media) {
        // A new helper is built for each share from the host activity, and it shares the post
        // given to the constructor.
        new DynamicShareHelper(activity).share(share_media, dynamicBean);
    }

    public interface onItemClick {
        void onDynamicClick();
    }
}
