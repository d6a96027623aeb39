package com.evrinia.yueliao.module_base.base.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evrinia.yueliao.module_base.R;

/**
 * Bottom sheet of a previewed image with "save image" and "cancel". Both buttons go to the one
 * click listener, which tells them apart by id (R.id.save_image, R.id.cancel).
 */
public class SaveWindow extends Dialog {

    private final View.OnClickListener mItemsOnClick;

    public SaveWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context, R.style.BottomDialog);
        mItemsOnClick = itemsOnClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_image);
        findViewById(R.id.save_image).setOnClickListener(mItemsOnClick);
        findViewById(R.id.cancel).setOnClickListener(mItemsOnClick);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }
}
