/*
 * Shows a centered confirm/cancel dialog, optionally with the cancel button hidden. setContent or
 * setContentWithButtons stores the texts, and they are copied into the views when onCreate runs
 * initViews. initViews also sizes the window and calls bindListeners. Cancel uses a plain click
 * listener, while confirm clicks go through an RxJava subscription whose first Consumer dismisses
 * and calls onConfirm. Both paths dismiss first and then call the listener if one is set. The
 * setters must be called before the dialog is first shown, since the views are filled only once.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.util.ScreenUtil;

import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class SelectionFrame extends Dialog {
    private String title;
    private String describe;

    private String cancelText;
    private String confirmText;

    private TextView titleView;
    private TextView describeView;
    private TextView cancelView;
    private TextView confirmView;

    private CheckBox applyAgainCheck;

    private OnSelectionActionListener listener;

    private boolean singleButton = false;

    public SelectionFrame(Context context) {
        super(context, R.style.BottomDialog);
    }

    /**
     * With singleButton true, initViews hides the cancel button and swaps confirm's background to
     * shape_corner_bottom.
     */
    public SelectionFrame(Context context, boolean singleButton) {
        super(context, R.style.BottomDialog);
        this.singleButton = singleButton;
    }

    public void setContent(String title, String describe, OnSelectionActionListener listener) {
        this.title = title;
        this.describe = describe;
        this.listener = listener;
    }

    /**
     * Null or empty texts are skipped in initViews, so the layout's default labels stay.
     */
    public void setContentWithButtons(String title, String describe, String cancelText, String confirmText, OnSelectionActionListener listener) {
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

        initViews();
    }

    private void initViews() {
        titleView = findViewById(R.id.title);
        describeView = findViewById(R.id.describe);
        cancelView = findViewById(R.id.cancel);
        confirmView = findViewById(R.id.confirm);
        applyAgainCheck = findViewById(R.id.check_apply_again);

        if (!TextUtils.isEmpty(title))
            titleView.setText(title);
        if (!TextUtils.isEmpty(describe))
            describeView.setText(describe);
        if (!TextUtils.isEmpty(cancelText))
            cancelView.setText(cancelText);
        if (!TextUtils.isEmpty(confirmText))
            confirmView.setText(confirmText);

        // GONE rather than INVISIBLE, so the cancel button also gives up its space in the layout.
        if (singleButton) {
            cancelView.setVisibility(View.GONE);
            confirmView.setBackgroundResource(R.drawable.shape_corner_bottom);
        }

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Eighty percent of the screen width, truncated to an int; a 1080-pixel screen gives 864.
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
        // Confirm clicks are limited to one per 3 seconds
        com.jakewharton.rxbinding2.a.o.d(confirmView).m(3, TimeUnit.SECONDS).a(AndroidSchedulers.mainThread()).b(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                // The second Consumer receives a Throwable. Casting it and passing it to the empty
                // onError means a failure reaches neither the dialog nor the listener.
                onError((Throwable) o);
            }

            // Errors are ignored
            public void onError(Throwable e) throws Exception {

            }
        });
    }

    public interface OnSelectionActionListener {
        void onConfirm();

        void onCancel();
    }
}
