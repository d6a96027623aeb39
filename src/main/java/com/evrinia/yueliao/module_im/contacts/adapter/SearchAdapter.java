/*
 * Shows search results as selectable Friend rows: a name built from remark and nickname, an avatar
 * loaded through Glide with a pic_error fallback, and a check image that mirrors isCheck. It does
 * not set mergerStatus visibility, but it still registers that view for child clicks, which the
 * host receives.
 */
package com.evrinia.yueliao.module_im.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.view.define.CircleImageView;
import com.evrinia.yueliao.module_im.R;

public class SearchAdapter extends BaseQuickAdapter<Friend, BaseViewHolder> {
    private Context context;
    private CircleImageView user_image;
    private TextView user_name;

    public SearchAdapter(int layoutResId, Context context) {
        super(layoutResId);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final Friend item) {
        helper.setText(R.id.user_name, item.getShowName());
        user_name = helper.getView(R.id.user_name);
        // The text set from getShowName is replaced here: an empty remark gives the nickname,
        // otherwise the row shows for example "Ann(Bob)".
        if (TextUtils.isEmpty(item.getRemarkName())) {
            user_name.setText(item.getNickName());
        } else {
            user_name.setText(item.getRemarkName() + "(" + item.getNickName() + ")");
        }
        user_image = helper.getView(R.id.user_image);
        ImageView check_box = helper.getView(R.id.check_box);
        if (item.isCheck()) {
            check_box.setBackground(context.getResources().getDrawable(R.drawable.group_checked));
        } else {
            check_box.setBackground(context.getResources().getDrawable(R.drawable.group_check_no));
        }
        // Glide fills the image view asynchronously, and error applies only when that load fails.
        com.bumptech.glide.Glide.with(context).load(item.getHeadImgUrl()).error(R.drawable.pic_error).into(user_image);
        helper.addOnClickListener(R.id.mergerStatus);
    }
}
