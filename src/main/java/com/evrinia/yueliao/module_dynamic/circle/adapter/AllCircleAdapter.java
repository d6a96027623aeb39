/*
 * Binds one AllCircle per row: the name, the subscription and update counts, a cover image loaded
 * with Glide and given 14px rounded corners, and a subscribe button whose background follows the
 * order flag. Taps on the subscribe button go out as item-child clicks to whatever
 * OnItemChildClickListener the owner sets. Taps on the details area go to the
 * OnItemSelectListener.
 */
package com.evrinia.yueliao.module_dynamic.circle.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_dynamic.R;
import com.evrinia.yueliao.module_dynamic.circle.entity.AllCircle;

public class AllCircleAdapter extends BaseQuickAdapter<AllCircle, BaseViewHolder> {

    /**
     * Written on every details tap; it only carries the position on to the listener.
     */
    private int currentPosition;
    private OnItemSelectListener mSelectListener;
    private RelativeLayout load_details;
    private Context context;

    /**
     * Receives taps on a row's details area, with the row's position and item.
     */
    public interface OnItemSelectListener {
        void onItemSelect(int position, AllCircle allCircle);
    }

    public void setOnItemSelectListener(OnItemSelectListener select) {
        mSelectListener = select;
    }

    public AllCircleAdapter(int layoutResId, Context mContext) {
        super(layoutResId);
        this.context = mContext;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final AllCircle item) {
        helper.setText(R.id.cricle_title, item.getCircleName());
        helper.setText(R.id.cricle_subscribe, item.getSubscriptionNum());
        helper.setText(R.id.cricle_post, item.getUpdateNum());
        load_details = (RelativeLayout) helper.getView(R.id.load_details);
        ImageView circleImage = (ImageView) helper.getView(R.id.cricle_image);
        TextView subscribe = (TextView) helper.getView(R.id.subscribe);
        RequestOptions mRequestOptions = RequestOptions.bitmapTransform(new RoundedCorners(14));
        com.bumptech.glide.Glide.with(context).load(item.getCircleImg())
                .apply(mRequestOptions).into(circleImage);
        // Order "0" gives the btn_focus_purple background and any other value gives
        // btn_focused_purple; order must not be null.
        if (item.getOrder().equals("0")) {
            subscribe.setBackground(context.getResources().getDrawable(R.drawable.btn_focus_purple));
        } else {
            subscribe.setBackground(context.getResources().getDrawable(R.drawable.btn_focused_purple));
        }
        helper.addOnClickListener(new int[]{R.id.subscribe});
        load_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens rather than at bind time, so it
                // matches the row's current place. mSelectListener must be set before any tap.
                currentPosition = helper.getLayoutPosition();
                mSelectListener.onItemSelect(currentPosition, item);
            }
        });
    }
}
