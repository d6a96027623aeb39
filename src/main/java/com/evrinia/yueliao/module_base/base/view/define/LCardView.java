/*
 * Adds nothing to CardView: each constructor passes its arguments straight to the matching
 * CardView constructor, so it is styled and behaves exactly like one.
 */
package com.evrinia.yueliao.module_base.base.view.define;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

/**
 * Rounded card container with a shadow.
 */
public class LCardView extends CardView {

    public LCardView(Context context) {
        super(context);
    }

    public LCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
