/*
 * Binds each AllCircle to a list row: it sets the title and subscription count, loads the circle
 * image through Glide with rounded corners, and reports taps on the container view as child
 * clicks. The constructor passes only a layout id, so the adapter has no rows until data is
 * supplied, and the stored context is used only by Glide.
 */
package com.evrinia.yueliao.module_dynamic.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_dynamic.R;
import com.evrinia.yueliao.module_dynamic.circle.entity.AllCircle;

public class CircleAdapter extends BaseQuickAdapter<AllCircle, BaseViewHolder> {
    private Context context;

    public CircleAdapter(int layoutResId, Context context) {
        super(layoutResId);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, AllCircle item) {
        // Taps on the container reach the adapter's item-child click listener, not the plain item
        // click listener.
        helper.addOnClickListener(new int[]{R.id.container});
        helper.setText(R.id.tv_circle_title, item.getCircleName());
        helper.setText(R.id.tv_focus_num, item.getSubscriptionNum());
        ImageView imageView = helper.getView(R.id.circle_image);
        // RoundedCorners takes a radius in pixels, so each bitmap gets 10-pixel corners before it
        // is drawn into the view.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(10));
        Glide
                .with(context)
                .load(item.getCircleImg())
                .apply(requestOptions)
                .into(imageView);

    }
}
