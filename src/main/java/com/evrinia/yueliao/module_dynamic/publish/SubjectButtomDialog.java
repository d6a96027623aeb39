/*
 * Bottom sheet dialog that, on each show, sizes its sheet to the screen height minus 154 pixels
 * and opens it fully expanded. The other overrides only forward to the superclass.
 */
package com.evrinia.yueliao.module_dynamic.publish;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrinia.yueliao.module_dynamic.R;

public class SubjectButtomDialog extends BottomSheetDialog {
    /**
     * Kept from the constructor so show() can read the display metrics.
     */
    private Context context;

    public SubjectButtomDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public SubjectButtomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public SubjectButtomDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void show() {
        // Called before the lookup so the dialog has been created when design_bottom_sheet is
        // searched for.
        super.show();
        //使BottomSheetDialog初始高度为屏幕高度减154并展开
        FrameLayout bottomSheet = (FrameLayout) findViewById(R.id.design_bottom_sheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        int HEIGHT = context.getResources().getDisplayMetrics().heightPixels;
        // Raw pixels, not scaled by density: on a 1920-pixel-tall screen the sheet becomes 1766
        // pixels tall.
        layoutParams.height = HEIGHT - 154;
        bottomSheet.setLayoutParams(layoutParams);
        // 3: expanded state
        BottomSheetBehavior.from(bottomSheet).setState(3);
    }


}
