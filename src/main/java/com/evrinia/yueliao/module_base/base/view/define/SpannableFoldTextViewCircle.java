/*
 * Subclass of SpannableFoldTextView that adds no behaviour of its own: each of its three
 * constructors hands its arguments straight to the matching superclass constructor, so folding
 * works exactly as the parent defines it.
 */
package com.evrinia.yueliao.module_base.base.view.define;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Folding text of a circle's description.
 */
public class SpannableFoldTextViewCircle extends SpannableFoldTextView {

    public SpannableFoldTextViewCircle(Context context) {
        super(context);
    }

    public SpannableFoldTextViewCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpannableFoldTextViewCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
