package com.evrinia.yueliao.module_base.base.view.define;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The vertical box that holds an input screen's content above the soft keyboard.
 */
public class ChatLinearLayout extends LinearLayout {

    public ChatLinearLayout(Context context) {
        super(context);
    }

    public ChatLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
