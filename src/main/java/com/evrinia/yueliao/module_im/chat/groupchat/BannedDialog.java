/*
 * A bottom sheet offering seven option rows plus cancel. Each tap closes it, and for the seven
 * options it calls the listener's matching tvNClick, so the caller decides what each option does.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_im.R;

/**
 * 禁言时长选择：取消禁言、30分钟、1小时、1天、3天、7天、15天。点击后关闭并回调对应项
 */
public class BannedDialog extends Dialog implements View.OnClickListener {

    /**
     * There is one method per option row, in the same order as tv_banned_1 to tv_banned_7.
     */
    public interface OnBannedDialogClickListener {
        void tv1Click();

        void tv2Click();

        void tv3Click();

        void tv4Click();

        void tv5Click();

        void tv6Click();

        void tv7Click();
    }

    private final OnBannedDialogClickListener mListener;

    public BannedDialog(Context context, OnBannedDialogClickListener listener) {
        super(context, R.style.BottomDialog);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_banned);
        // Closing by touching outside calls no listener method.
        setCanceledOnTouchOutside(true);
        findViewById(R.id.tv_banned_1).setOnClickListener(this);
        findViewById(R.id.tv_banned_2).setOnClickListener(this);
        findViewById(R.id.tv_banned_3).setOnClickListener(this);
        findViewById(R.id.tv_banned_4).setOnClickListener(this);
        findViewById(R.id.tv_banned_5).setOnClickListener(this);
        findViewById(R.id.tv_banned_6).setOnClickListener(this);
        findViewById(R.id.tv_banned_7).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is stretched to the full screen width and pinned to the bottom, so it shows
        // as a sheet.
        params.width = ScreenUtil.getScreenWidth(getContext());
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        // Dismiss comes first, so the dialog closes on every tap, even with no listener. tv_cancel
        // matches no branch below and only closes it.
        dismiss();
        if (mListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_banned_1) {
            mListener.tv1Click();
        } else if (id == R.id.tv_banned_2) {
            mListener.tv2Click();
        } else if (id == R.id.tv_banned_3) {
            mListener.tv3Click();
        } else if (id == R.id.tv_banned_4) {
            mListener.tv4Click();
        } else if (id == R.id.tv_banned_5) {
            mListener.tv5Click();
        } else if (id == R.id.tv_banned_6) {
            mListener.tv6Click();
        } else if (id == R.id.tv_banned_7) {
            mListener.tv7Click();
        }
    }
}
