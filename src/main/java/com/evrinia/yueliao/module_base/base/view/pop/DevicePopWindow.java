/*
 * Builds a wrap-content popup from the pop_window_device layout with a transparent background,
 * outside touch and focus enabled, and the pop_add animation. Callers show it themselves through
 * the inherited PopupWindow methods.
 */
package com.evrinia.yueliao.module_base.base.view.pop;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evrinia.yueliao.module_base.BaseApplication;
import com.evrinia.yueliao.module_base.R;

public class DevicePopWindow extends PopupWindow {
    public DevicePopWindow() {
        super(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        // The layout is inflated with the application context and no parent, so its root layout_
        // attributes have no container to apply to.
        View contentView = LayoutInflater.from(BaseApplication.getContext()).inflate(R.layout.pop_window_device, null);
        this.setContentView(contentView);
        this.setAnimationStyle(R.style.pop_add);
    }
}
