/*
 * Applies the color that the inherited getColor(theme) resolves as the TextView's text color.
 * Nothing happens when no view is bound, and resId is not used here.
 */
package com.evrinia.yueliao.module_base.base.util.skin.setter;

import android.content.res.Resources;
import android.widget.TextView;

/**
 * 设置TextView皮肤内容
 *
 */

public class TextColorSetter extends ViewSetter {

    public TextColorSetter(TextView view, int attrResId) {
        super(view, attrResId);
    }

    public TextColorSetter(int viewId, int attrResId) {
        super(viewId, attrResId);
    }

    @Override
    public void setValue(Resources.Theme theme, int resId) {
        if (mView == null) {
            return;
        }
        ((TextView) mView).setTextColor(getColor(theme));
    }
}
