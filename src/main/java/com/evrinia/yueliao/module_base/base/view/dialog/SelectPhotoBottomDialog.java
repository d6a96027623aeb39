/*
 * Bottom-anchored, full-width dialog whose three text buttons each forward one click to the
 * listener given at construction. The dialog never dismisses itself, so the listener decides when
 * to close it.
 */
package com.evrinia.yueliao.module_base.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evrinia.yueliao.module_base.R;

/**
 * Bottom sheet with "choose from album", "take a photo" and "cancel". Each button only tells the
 * listener; the listener closes the dialog.
 */
public class SelectPhotoBottomDialog extends Dialog {

    public interface OnBottomDialogClickListener {
        void onClickPhoto();

        void onClickcamera();

        void onClickCancle();
    }

    private final OnBottomDialogClickListener mListener;

    /**
     * The listener may be null; each click handler checks it, and with null the buttons do nothing
     * and the dialog stays open.
     */
    public SelectPhotoBottomDialog(Context context, OnBottomDialogClickListener listener) {
        super(context, R.style.BottomDialog);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before the findViewById calls below, or they would find no
        // views.
        setContentView(R.layout.dialog_select_photo_bottom);
        findViewById(R.id.tv_select_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickPhoto();
                }
            }
        });
        findViewById(R.id.tv_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickcamera();
                }
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickCancle();
                }
            }
        });
        // Window attributes are changed after setContentView so the sheet spans the screen width
        // and sits at the bottom edge; without this the BottomDialog style alone decides size and
        // place.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }
}
