/*
 * Centred dialog that shows one tip string and a confirm button. The tip can be set before or
 * after the dialog is created: it is stored in a field and copied into the view once onCreate has
 * found it. A click on confirm closes the dialog first and only then calls the listener.
 */
package com.evrinia.yueliao.module_base.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;

/**
 * Centred dialog with one tip and one confirm button. The button closes the dialog, then tells
 * the listener set with the tip, if any.
 */
public class TipDialog extends Dialog {

    public interface ConfirmOnClickListener {
        void confirm();
    }

    private String mTipString;
    private TextView mTipView;
    private ConfirmOnClickListener mConfirmOnClickListener;

    public TipDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    /**
     * Before onCreate mTipView is still null, so only the field is set; onCreate then shows it.
     */
    public void setTip(String tip) {
        mTipString = tip;
        if (mTipView != null) {
            mTipView.setText(tip);
        }
    }

    public void setmConfirmOnClickListener(String tip, ConfirmOnClickListener confirmOnClickListener) {
        setTip(tip);
        mConfirmOnClickListener = confirmOnClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tip_dialog);
        mTipView = findViewById(R.id.tip_tv);
        // Applies a tip given before creation; a null tip leaves the text empty.
        mTipView.setText(mTipString);
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first lets the listener open another dialog without this one still on
                // screen.
                dismiss();
                if (mConfirmOnClickListener != null) {
                    mConfirmOnClickListener.confirm();
                }
            }
        });
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 80% of the screen, cut to an int, for example 1080 px gives 864 px.
        params.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.8);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }
}
