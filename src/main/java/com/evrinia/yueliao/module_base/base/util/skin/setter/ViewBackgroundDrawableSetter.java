/*
 * Resolves theme attribute mAttrResId within style resId to a drawable resource and sets it as the
 * view's background, replacing any existing background. Nothing happens when no view is bound.
 */
package com.evrinia.yueliao.module_base.base.util.skin.setter;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 设置background
 *
 */

public final class ViewBackgroundDrawableSetter extends ViewSetter {

    public ViewBackgroundDrawableSetter(View view, int attrResId) {
        super(view, attrResId);
    }

    public ViewBackgroundDrawableSetter(int viewId, int attrResId) {
        super(viewId, attrResId);
    }

    @Override
    public void setValue(Resources.Theme theme, int resId) {
        if (mView == null) {
            return;
        }

        int[] attrs = new int[]{mAttrResId};
        TypedArray ta = theme.obtainStyledAttributes(resId, attrs);
        // getResourceId returns 0 when the attribute is unset. The TypedArray is recycled after
        // the drawable is loaded and before it is applied.
        int drawableResId = ta.getResourceId(0, 0);
        Drawable drawable = mView.getResources().getDrawable(drawableResId);
        ta.recycle();
        mView.setBackground(drawable);
    }
}
