/*
 * Shows a centered confirm/cancel dialog. One of the two setSomething overloads stores the title,
 * description and button labels, and they are copied into the views once, when onCreate runs
 * initViews. initViews then sizes the window and calls bindListeners, which wires both buttons to
 * dismiss the dialog before forwarding to the listener. The setters therefore have to be called
 * before the dialog is first shown, because text set later never reaches the views. A new listener
 * is still picked up, because the click handlers read the field at click time.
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
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;

public class SelectionFrameDialog extends Dialog {
    private String title;
    private String describe;

    private String cancelText;
    private String confirmText;

    private TextView titleView;
    private TextView describeView;
    private TextView cancelView;
    private TextView confirmView;

    private OnSelectionFrameClickListener listener;

    public SelectionFrameDialog(Context context) {
        super(context, R.style.BottomDialog);
    }

    /**
     * Leaves cancelText and confirmText as they were, so on a fresh dialog the buttons keep the
     * layout's own labels.
     */
    public void setSomething(String title, String describe, OnSelectionFrameClickListener listener) {
        this.title = title;
        this.describe = describe;
        this.listener = listener;
    }

    public void setSomething(String title, String describe, String cancelText, String confirmText, OnSelectionFrameClickListener listener) {
        this.title = title;
        this.describe = describe;

        this.cancelText = cancelText;
        this.confirmText = confirmText;

        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selection_frame);
        // A touch outside closes the dialog without calling cancelClick. Only the cancel button
        // reaches the listener.
        setCanceledOnTouchOutside(true);

        initViews();
    }

    private void initViews() {
        titleView = findViewById(R.id.title);
        describeView = findViewById(R.id.describe);
        cancelView = findViewById(R.id.cancel);
        confirmView = findViewById(R.id.confirm);

        // Null or empty strings are skipped, so the layout's default text stays in place instead
        // of being cleared.
        if (!TextUtils.isEmpty(title))
            titleView.setText(title);
        if (!TextUtils.isEmpty(describe))
            describeView.setText(describe);
        if (!TextUtils.isEmpty(cancelText))
            cancelView.setText(cancelText);
        if (!TextUtils.isEmpty(confirmText))
            confirmView.setText(confirmText);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Ninety percent of the screen width, truncated to an int; a 1080-pixel-wide screen gives
        // 972.
        lp.width = (int) ((double) ScreenUtil.getScreenWidth(getContext()) * 0.9);
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        bindListeners();
    }

    private void bindListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal happens before the callback, so the listener runs with the dialog
                // already closed.
                dismiss();
                if (listener != null) {
                    listener.cancelClick();
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm closes the dialog too, even when no listener is set.
                dismiss();
                if (listener != null) {
                    listener.confirmClick();
                }
            }
        });

    }

    public interface OnSelectionFrameClickListener {
        void cancelClick();

        void confirmClick();
    }
}
