/*
 * Shows a centered confirm/cancel dialog built from the selection_long_frame layout, which closes
 * on a touch outside. setContent or setContentWithButtons stores the texts, and they are copied
 * into the views once, when onCreate runs initViews. initViews then sizes the window and calls
 * bindListeners. Each button dismisses the dialog and then calls its listener method. The setters
 * must therefore run before the dialog is first shown, while the listener can still be swapped
 * afterwards.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.util.ScreenUtil;

public class SelectionLongFrame extends Dialog {
    private String title;
    private String describe;

    private String cancelText;
    private String confirmText;

    private TextView titleView;
    private TextView describeView;
    private TextView cancelView;
    private TextView confirmView;

    private OnLongFrameActionListener listener;

    public SelectionLongFrame(Context context) {
        super(context, R.style.BottomDialog);
    }

    public void setContent(String title, String describe, OnLongFrameActionListener listener) {
        this.title = title;
        this.describe = describe;
        this.listener = listener;
    }

    /**
     * Unlike setContent, this also stores button labels; null or empty ones leave the layout's own
     * labels in place.
     */
    public void setContentWithButtons(String title, String describe, String cancelText, String confirmText, OnLongFrameActionListener listener) {
        this.title = title;
        this.describe = describe;

        this.cancelText = cancelText;
        this.confirmText = confirmText;

        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selection_long_frame);
        // A touch outside dismisses the dialog without calling onCancel; only the cancel button
        // notifies the listener.
        setCanceledOnTouchOutside(true);

        initViews();
    }

    private void initViews() {
        titleView = findViewById(R.id.title);
        describeView = findViewById(R.id.describe);
        cancelView = findViewById(R.id.cancel);
        confirmView = findViewById(R.id.confirm);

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
        // Eighty percent of the screen width, truncated to an int; a 720-pixel screen gives 576.
        lp.width = (int) ((double) ScreenUtil.getScreenWidth(getContext()) * 0.8);
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        bindListeners();
    }

    private void bindListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal comes before the callback, so onConfirm runs with the dialog already
                // closed; with no listener, the button only closes it.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public interface OnLongFrameActionListener {
        void onConfirm();

        void onCancel();
    }
}
