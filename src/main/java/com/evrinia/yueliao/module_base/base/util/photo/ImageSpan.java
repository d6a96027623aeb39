/*
 * Inline text span that draws a drawable resource sized 18 dp square through DisplayUtil.dip2px,
 * loading it from the context whenever getDrawable finds mDrawable null.
 */
package com.evrinia.yueliao.module_base.base.util.photo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DisplayUtil;

public class ImageSpan extends DynamicDrawableSpan {

    private Drawable mDrawable;
    private Context mContext;
    private int mResourceId;


    public ImageSpan(Context context, int resourceId) {
        mContext = context;
        mResourceId = resourceId;
    }

    @Override
    public Drawable getDrawable() {
        if (mDrawable != null) {
            return mDrawable;
        } else {
            Drawable d = null;
            try {
                d = mContext.getResources().getDrawable(mResourceId);

                d.setBounds(0, 0, DisplayUtil.dip2px(mContext, 18.0F), DisplayUtil.dip2px(mContext, 18.0F));
            } catch (Exception e) {
                // On any failure the log names the resource id and null is returned to
                // DynamicDrawableSpan.
                LogUtil.e("Unable to find resource: " + mResourceId);
            }
            return d;
        }
    }
}
