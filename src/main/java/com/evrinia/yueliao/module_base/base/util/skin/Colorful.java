/*
 * Switches an activity's theme at runtime and restyles chosen views to match. The Builder collects
 * one setter per view and theme attribute, and create fixes them into a Colorful. setTheme then
 * applies the new theme to the activity and runs every setter in the order it was added, each
 * reading its attribute from the new theme. Views that were not registered keep their current
 * look.
 */
package com.evrinia.yueliao.module_base.base.util.skin;

import android.app.Activity;
import android.content.res.Resources;

import com.evrinia.yueliao.module_base.base.util.skin.setter.ImageViewSrcSetter;
import com.evrinia.yueliao.module_base.base.util.skin.setter.TextColorSetter;
import com.evrinia.yueliao.module_base.base.util.skin.setter.ViewBackgroundColorSetter;
import com.evrinia.yueliao.module_base.base.util.skin.setter.ViewBackgroundDrawableSetter;
import com.evrinia.yueliao.module_base.base.util.skin.setter.ViewSetter;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面换肤：Builder 记下每个控件取哪一个主题属性，setTheme 切换 activity 的主题并按新主题
 * 重新设置这些控件。
 */
public class Colorful {

    private final Activity mActivity;
    private final List<ViewSetter> mSetters;

    private Colorful(Builder builder) {
        mActivity = builder.mActivity;
        // The list is copied, so setters added to the Builder after create do not reach this
        // instance.
        mSetters = new ArrayList<>(builder.mSetters);
    }

    /**
     * 切换到主题 themeId
     */
    public void setTheme(int themeId) {
        // The theme is set before getTheme so that the setters resolve attributes against the new
        // theme, not the old one.
        mActivity.setTheme(themeId);
        Resources.Theme theme = mActivity.getTheme();
        for (ViewSetter setter : mSetters) {
            setter.setValue(mActivity, theme, themeId);
        }
    }

    public static class Builder {

        private final Activity mActivity;
        private final List<ViewSetter> mSetters = new ArrayList<>();

        public Builder(Activity activity) {
            mActivity = activity;
        }

        /**
         * 文字颜色
         */
        public Builder textColor(int viewId, int attrId) {
            mSetters.add(new TextColorSetter(viewId, attrId));
            return this;
        }

        /**
         * 背景颜色
         */
        public Builder backgroundColor(int viewId, int attrId) {
            mSetters.add(new ViewBackgroundColorSetter(viewId, attrId));
            return this;
        }

        /**
         * 背景图片
         */
        public Builder backgroundDrawable(int viewId, int attrId) {
            mSetters.add(new ViewBackgroundDrawableSetter(viewId, attrId));
            return this;
        }

        /**
         * ImageView 显示的图片
         */
        public Builder imageViewbgDrawable(int viewId, int attrId) {
            // Unlike the other builder methods, this one looks the view up now, so it must be
            // called after the layout is set. The other setters are given only an id and find
            // their view each time setTheme runs.
            mSetters.add(new ImageViewSrcSetter(mActivity.findViewById(viewId), attrId));
            return this;
        }

        public Colorful create() {
            return new Colorful(this);
        }
    }
}
