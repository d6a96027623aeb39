package com.evrinia.yueliao.module_dynamic.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.f;
import com.bumptech.glide.load.resource.bitmap.w;
import com.bumptech.glide.request.h;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.e_2;
import com.evrinia.yueliao.module_dynamic.R;
import com.evrinia.yueliao.module_dynamic.circle.entity.AllCircle;

/**
 * Binds one AllCircle per row: circle name, subscription count and circle image. The caller
 * supplies the row layout, so it must contain every view id used in convert.
 */
public class CircleAdapter extends BaseQuickAdapter<AllCircle, e_2> {
    private Context context;

    public CircleAdapter(int layoutResId, Context context) {
        super(layoutResId);
        this.context = context;
    }

    @Override
    protected void convert(e_2 helper, AllCircle item) {
        helper.a(new int[]{R.id.container});
        helper.a(R.id.tv_circle_title, item.getCircleName());
        helper.a(R.id.tv_focus_num, item.getSubscriptionNum());
        ImageView imageView = helper.b(R.id.circle_image);
        h requestOptions = h.bitmapTransform(new w(10));
        f
                .c(context)
                .load(item.getCircleImg())
                .apply(requestOptions)
                .into(imageView);

    }
}
