/*
 * Shows a centred confirmation dialog with a title, a description, cancel and confirm buttons, and
 * a checkbox that is always made visible. Callers set the texts and the click listener through one
 * of the setSomething overloads before the dialog is first shown, because onCreate applies the
 * texts only once, in initView. Empty or null texts keep the layout's defaults. Each button
 * dismisses the dialog and then calls the listener, and confirm passes 1 when the checkbox is
 * ticked and 0 otherwise.
 */
package com.evrinia.yueliao.module_base.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;

public class DeleteMemberDialog extends Dialog {

    /**
     * Callback for the two buttons; confirmClick receives the checkbox state as 1 or 0.
     */
    public interface OnSelectionFrameClickListener {
        void cancelClick();

        void confirmClick(int select);
    }

    private String mTitleString;

    private TextView mTitle;

    private String mDescribeString;

    private TextView mDescribe;

    private String mCancelString;

    private TextView mCancel;

    private String mConfirmString;

    private TextView mConfirm;


    private CheckBox check_apply_again;

    public DeleteMemberDialog(Context context) {
        super(context, R.style.BottomDialog);
    }

    /**
     * Leaves the button texts as they are, so the layout's defaults show unless the other overload
     * set them earlier.
     */
    public void setSomething(String titleString, String describeString, OnSelectionFrameClickListener onSelectionFrameClickListener) {
        this.mTitleString = titleString;
        this.mDescribeString = describeString;
        this.mOnSelectionFrameClickListener = onSelectionFrameClickListener;
    }

    public void setSomething(String titleString, String describeString, String cancelString, String confirmString, OnSelectionFrameClickListener onSelectionFrameClickListener) {
        this.mTitleString = titleString;
        this.mDescribeString = describeString;
        this.mCancelString = cancelString;
        this.mConfirmString = confirmString;
        this.mOnSelectionFrameClickListener = onSelectionFrameClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView needs the content view set first, since it looks up its views in this layout.
        setContentView(R.layout.selection_frame);
        initView();
    }

    private void initView() {
        mTitle = findViewById(R.id.title);
        mDescribe = findViewById(R.id.describe);
        mCancel = findViewById(R.id.cancel);
        mConfirm = findViewById(R.id.confirm);

        check_apply_again = (CheckBox) findViewById(R.id.check_apply_again);
        check_apply_again.setVisibility(View.VISIBLE);

        // Each text is applied only when non-empty, so an unset field leaves whatever the layout
        // already shows.
        if (!TextUtils.isEmpty(mTitleString)) {
            mTitle.setText(mTitleString);
        }
        if (!TextUtils.isEmpty(mDescribeString)) {
            mDescribe.setText(mDescribeString);
        }
        if (!TextUtils.isEmpty(mCancelString)) {
            mCancel.setText(mCancelString);
        }
        if (!TextUtils.isEmpty(mConfirmString)) {
            mConfirm.setText(mConfirmString);
        }

        Window window = getWindow();

        // With a 1080-pixel screen the width becomes 0.8 * 1080 = 864; any fractional result is
        // truncated by the int cast.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 80% of the screen width, centered
        layoutParams.width = (int) (0.8 * ScreenUtil.getScreenWidth(getContext()));
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        initEvent();
    }

    /**
     * Read when a button is clicked, not when the views are built, so a listener passed in after
     * showing still takes effect.
     */
    private OnSelectionFrameClickListener mOnSelectionFrameClickListener;

    private void initEvent() {
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnSelectionFrameClickListener != null) {
                    mOnSelectionFrameClickListener.cancelClick();
                }
            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs; with a null listener the click
                // only dismisses.
                dismiss();
                if (mOnSelectionFrameClickListener != null) {
                    // The checkbox state is read at click time, so the value passed reflects the
                    // user's last toggle.
                    if (check_apply_again.isChecked()) {
                        mOnSelectionFrameClickListener.confirmClick(1);
                    } else {
                        mOnSelectionFrameClickListener.confirmClick(0);
                    }

                }
            }
        });
    }

}
