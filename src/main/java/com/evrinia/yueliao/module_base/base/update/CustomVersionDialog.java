/*
 * Builds a version-update dialog in the given theme whose whole content is the given layout, set
 * once when the dialog is constructed.
 */
package com.evrinia.yueliao.module_base.base.update;

import android.app.Dialog;
import android.content.Context;

/**
 * 版本更新对话框，内容为给定的布局
 */
public class CustomVersionDialog extends Dialog {

    public CustomVersionDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        setContentView(layoutResId);
    }
}
