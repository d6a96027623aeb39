/*
 * A Toolbar whose top padding grows by the status bar height, so its background runs up under a
 * transparent status bar while its content starts below it.
 */
package com.evrinia.yueliao.module_base.base.util.toolbar;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;

/**
 * 与状态栏合为一体的 Toolbar：顶部多出状态栏的高度，
 * so its background also fills the area under a transparent status bar.
 */
public class MergerStatus extends Toolbar {

    public MergerStatus(Context context) {
        this(context, null);
    }

    public MergerStatus(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.toolbarStyle);
    }

    public MergerStatus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The height is added to any top padding set from XML or a style. For example, 8 px of
        // padding and a 63 px status bar give 71 px.
        setPadding(getPaddingLeft(), getPaddingTop() + ScreenUtil.getStatusHeight(context),
                getPaddingRight(), getPaddingBottom());
    }
}
