/*
 * Binds each GameItem to a row with its name, its introduction and a circle-cropped cover image
 * loaded through Glide from the surface-plot URL. A check mark's background follows the item's
 * check flag, and taps on the refresh_layout view are reported to the adapter's item-child click
 * listener.
 */
package com.evrinia.yueliao.module_dynamic.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.imageloader_lib.util.JImageLoader;
import com.evrinia.yueliao.module_base.funtion.game.GameItem;
import com.evrinia.yueliao.module_dynamic.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class ShowAllGameAdapter extends BaseQuickAdapter<GameItem, BaseViewHolder> {

    private Context context;
    public ShowAllGameAdapter(int layoutResId, Context c) {
        super(layoutResId);
        this.context = c;
    }

    @Override
    protected void convert(BaseViewHolder helper, GameItem item) {
        new JImageLoader(mContext);
        helper.setText(R.id.game_title, item.getGameName());
        RoundedImageView gameProfile = helper.getView(R.id.game_image);
        // CircleCrop cuts the bitmap to a circle before it reaches the RoundedImageView.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new CircleCrop());
        Glide.with(context)
                .load(item.getGameSurfacePlotUrl())
                .apply(requestOptions)
                .into(gameProfile);
        helper.setText(R.id.game_dec, item.getGameIntroduce());
        ImageView imgCheck = helper.getView(R.id.check_img);
        // Both branches set the background because rows are recycled: without the else, an
        // unchecked item could keep the checked drawable from the row that used the view before.
        if(item.isCheck()) {
            imgCheck.setBackground(context.getResources().getDrawable(R.drawable.icon_circle_checked));
        } else {
            imgCheck.setBackground(context.getResources().getDrawable(R.drawable.cricle_check_no));
        }
        helper.addOnClickListener(new int[]{R.id.refresh_layout});
    }
}
