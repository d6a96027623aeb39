package com.evrinia.yueliao.module_base.base.util.skin.setter;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

/**
 * 按主题属性设置一个控件的外观。The view is given directly or by id; an id is looked up in the
 * activity each time the theme is applied.
 */
public abstract class ViewSetter {

    protected View mView;
    protected int mViewId;
    /**
     * 主题中的属性，例如 R.attr.chat_tv_title
     */
    protected int mAttrResId;

    public ViewSetter(View targetView, int attrResId) {
        mView = targetView;
        mViewId = targetView != null ? targetView.getId() : View.NO_ID;
        mAttrResId = attrResId;
    }

    public ViewSetter(int viewId, int attrResId) {
        mViewId = viewId;
        mAttrResId = attrResId;
    }

    /**
     * 用主题 resId 中 mAttrResId 的值设置控件
     */
    public abstract void setValue(Resources.Theme theme, int resId);

    /**
     * 先在 activity 中找到控件（按 id 给出时），再设置
     */
    public void setValue(Activity activity, Resources.Theme theme, int resId) {
        if (mViewId != View.NO_ID && mViewId != 0) {
            View view = activity.findViewById(mViewId);
            if (view != null) {
                mView = view;
            }
        }
        setValue(theme, resId);
    }

    /**
     * 当前主题中 mAttrResId 的颜色
     */
    protected int getColor(Resources.Theme theme) {
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(mAttrResId, typedValue, true);
        return typedValue.data;
    }
}
