/*
 * Sets a view's background to the color resolved by the inherited getColor(theme). Unlike the
 * drawable setter, resId is ignored and the background becomes a flat color.
 */
package com.evrinia.yueliao.module_base.base.util.skin.setter;

import android.content.res.Resources;
import android.view.View;

/**
 * 设置View的Background
 *
 */

public class ViewBackgroundColorSetter extends ViewSetter {

    public ViewBackgroundColorSetter(View view, int attrResId) {
        super(view, attrResId);
    }

    public ViewBackgroundColorSetter(int viewId, int attrResId) {
        super(viewId, attrResId);
    }

    @Override
    public void setValue(Resources.Theme theme, int resId) {
        if (mView != null) {
            int color = getColor(theme);
            mView.setBackgroundColor(color);
        }
    }
}
