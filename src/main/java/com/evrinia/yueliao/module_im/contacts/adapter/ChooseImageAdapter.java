/*
 * Shows each Friend as a round avatar alone, loaded with Glide, with the pic_error drawable shown
 * if the load fails.
 */
package com.evrinia.yueliao.module_im.contacts.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.view.define.CircleImageView;
import com.evrinia.yueliao.module_im.R;

public class ChooseImageAdapter extends BaseQuickAdapter<Friend, BaseViewHolder> {
    private Context context;
    /**
     * Overwritten on every bind, so it only points at the image of the most recently bound row.
     */
    private CircleImageView user_image;

    public ChooseImageAdapter(int layoutResId, Context context) {
        super(layoutResId);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final Friend item) {
        user_image = helper.getView(R.id.iv_image);
        com.bumptech.glide.Glide.with(context).load(item.getHeadImgUrl()).error(R.drawable.pic_error).into(user_image);
        // Makes the avatar a child-click target, so the host's item-child listener decides what a
        // tap does.
        helper.addOnClickListener(R.id.iv_image);
    }

}
