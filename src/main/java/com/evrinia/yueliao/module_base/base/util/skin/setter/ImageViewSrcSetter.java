/*
 * Looks up the drawable resource that theme attribute mAttrResId points to within style resId,
 * then sets it as the view's image. Nothing happens when no view is bound.
 */
package com.evrinia.yueliao.module_base.base.util.skin.setter;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * 设置当前View的src
 *
 */

public class ImageViewSrcSetter extends ViewSetter {

    public ImageViewSrcSetter(View view, int attrResId) {
        super(view, attrResId);
    }

    @Override
    public void setValue(Resources.Theme theme, int resId) {
        if (mView != null) {
            int[] attrs = new int[]{mAttrResId};
            // Index 0 of the TypedArray is the single requested attribute. The array is recycled
            // only after the drawable is loaded, and the view is assumed to be an ImageView.
            TypedArray ta = theme.obtainStyledAttributes(resId, attrs);
            int drawableResId = ta.getResourceId(0, 0);
            Drawable drawable = mView.getResources().getDrawable(drawableResId);
            ta.recycle();
            ((ImageView)mView).setImageDrawable(drawable);
        }
    }
}
