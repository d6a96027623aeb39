/*
 * Shows a centred dialog, 80% of the screen wide, with cancel and invite buttons. Tapping invite
 * runs the caller's callback first, and then either button dismisses the dialog.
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

public class InviteUserDialog extends Dialog implements View.OnClickListener {

    private TextView mTvCancel;
    private TextView mTvInvite;
    private onInviteClickInterface mOnInviteClickInterface;

    public InviteUserDialog(Context context, onInviteClickInterface onInviteClickInterface) {
        super(context, R.style.BottomDialog);
        mOnInviteClickInterface = onInviteClickInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invite_user);
        // Only the buttons close the dialog; taps outside it are ignored.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // For a 1080-pixel-wide screen this gives 864 pixels.
        attributes.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.8);
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
        initView();
    }

    private void initView() {
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvInvite = findViewById(R.id.tv_invite);

        mTvCancel.setOnClickListener(this);
        mTvInvite.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Compares view identity, so only the invite view fires the callback; cancel just falls
        // through to dismiss.
        if (v == mTvInvite) {
            mOnInviteClickInterface.onInviteClick();

        }
        dismiss();
    }

    /**
     * Callback supplied through the constructor and called once per invite tap.
     */
    public interface onInviteClickInterface {
        void onInviteClick();
    }
}
