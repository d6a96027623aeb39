/*
 * Binds AllCircle rows for a selectable circle list: the name, the subscription and update counts,
 * an image with 10px rounded corners, and a check icon chosen from the item's check flag.
 */
package com.evrinia.yueliao.module_dynamic.circle.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_dynamic.R;
import com.evrinia.yueliao.module_dynamic.circle.entity.AllCircle;

public class ShowAllCircleAdapter extends BaseQuickAdapter<AllCircle, BaseViewHolder> {

    private Context context;

    public ShowAllCircleAdapter(int layoutResId, Context mContext) {
        super(layoutResId);
        this.context = mContext;
    }

    @Override
    protected void convert(final BaseViewHolder helper, AllCircle item) {
        helper.setText(R.id.circle_title, item.getCircleName());
        ImageView circleImage = (ImageView) helper.getView(R.id.cricle_image);
        helper.setText(R.id.tv_focus_number, item.getSubscriptionNum());
        helper.setText(R.id.tv_update_number, item.getUpdateNum());
        RequestOptions mRequestOptions = RequestOptions.bitmapTransform(new RoundedCorners(10));
        com.bumptech.glide.Glide.with(context).load(item.getCircleImg())
                .apply(mRequestOptions).into(circleImage);
        ImageView check = (ImageView) helper.getView(R.id.check_img);
        // The icon is redrawn only when the row is bound again, so after changing check the owner
        // must notify the adapter.
        if (item.isCheck()) {
            check.setBackground(context.getResources().getDrawable(R.drawable.icon_circle_checked));
        } else {
            check.setBackground(context.getResources().getDrawable(R.drawable.cricle_check_no));
        }
        // Clicks on the view with id refresh_layout inside the row are reported through
        // BaseQuickAdapter's item-child click listener; this adapter sets no listener of its own.
        helper.addOnClickListener(new int[]{R.id.refresh_layout});
    }
}
