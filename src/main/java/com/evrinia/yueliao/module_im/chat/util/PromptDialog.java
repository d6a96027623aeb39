/*
 * Confirm/cancel dialog built from show_dialog_cancel_layout with the CustomDialog style. Each
 * button forwards its tap to an optional OnClickBottomListener and does not dismiss the dialog
 * itself, so the listener decides what happens next. The listener field is read at tap time, so it
 * can be set before or after show.
 */
package com.evrinia.yueliao.module_im.chat.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrinia.yueliao.module_im.R;

public class PromptDialog extends Dialog {

    private TextView submit;
    private TextView cancel;
    public OnClickBottomListener onClickBottomListener;
    private TextView tv_one;
    private TextView tv_two;

    public interface OnClickBottomListener {

        void onContinueClick();

        void onCancelClick();
    }

    /**
     * Returns this so the listener can be set in the same expression that creates the dialog.
     */
    public PromptDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public PromptDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_dialog_cancel_layout);
        //点击对话框外部不取消对话框
        setCanceledOnTouchOutside(false);
        // initView must run before initEvent, because the click listeners are attached to the
        // views it looks up.
        initView();
        initEvent();
    }

    private void initEvent() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing and the dialog stays open.
                if (onClickBottomListener != null) {
                    onClickBottomListener.onContinueClick();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onCancelClick();
                }
            }
        });

    }

    @Override
    public void show() {
        // Only delegates; views and listeners are set up in onCreate when the dialog is first
        // shown.
        super.show();
    }

    /**
     * 初始化确定和取消按钮
     */
    private void initView() {
        submit = (TextView) findViewById(R.id.submit);
        cancel = (TextView) findViewById(R.id.cancel);
    }


}
