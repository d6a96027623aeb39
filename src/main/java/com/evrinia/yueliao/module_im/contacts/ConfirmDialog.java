/*
 * Shows a centered dialog with cancel and invite actions, reports the tap to one of two callbacks
 * passed to the constructor, then closes. onCreate sizes the window and wires both text views to
 * onClick; the dialog dismisses itself after either view is tapped.
 */
package com.evrinia.yueliao.module_im.contacts;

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

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private TextView mTvCancel;
    private TextView mTvInvite;
    private onCancleClickInterface mOnCancelClickInterface;
    private onInviteClickInterface mOnInviteClickInterface;

    public ConfirmDialog(Context context, onInviteClickInterface onInviteClickInterface, onCancleClickInterface onCancleClickInterface) {
        super(context, R.style.BottomDialog);
        mOnInviteClickInterface=onInviteClickInterface;
        mOnCancelClickInterface=onCancleClickInterface;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_eefused);
        // Touching outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is 80% of the screen; for example, a 1080 px screen gives (int) 864.0 = 864.
        // The cast drops any fraction.
        params.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.8);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        initView();

    }

    private void initView() {
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvInvite = findViewById(R.id.tv_invite);
        mTvCancel.setOnClickListener(this);
        mTvInvite.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // The callback runs before dismiss(). Both callbacks are called without a null check, so
        // the caller must pass non-null ones.
        if (view==mTvInvite){
            mOnInviteClickInterface.onInviteClick();
        }
        if (view==mTvCancel){
            mOnCancelClickInterface.onCancleClick();
        }
        dismiss();
    }


    public interface onCancleClickInterface {
        void onCancleClick();
    }

    public interface onInviteClickInterface {
        void onInviteClick();
    }
}
