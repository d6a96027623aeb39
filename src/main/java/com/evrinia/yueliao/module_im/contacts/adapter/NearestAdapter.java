/*
 * Renders recent contacts with the same row logic as a selectable friend list: a name built from
 * remark and nickname, an avatar loaded with Glide and a pic_error fallback, a check image that
 * follows isCheck, and mergerStatus hidden only for one fixed nickname. It keeps no selection
 * state of its own, and taps on mergerStatus reach the host as child clicks.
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

public class NearestAdapter extends BaseQuickAdapter<Friend, BaseViewHolder> {
    private Context context;
    private TextView user_name;
    private CircleImageView user_image;

    public NearestAdapter(int layoutResId, Context context) {
        super(layoutResId);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final Friend item) {
        // setGone(id, false) means GONE, so only the exact nickname match drops mergerStatus and
        // every other friend shows it.
        if (item.getNickName().equals("悦玩团队-本地环境")) {
            helper.setGone(R.id.mergerStatus, false);
        } else {
            helper.setGone(R.id.mergerStatus, true);
        }
        user_image = helper.getView(R.id.user_image);
        user_name = helper.getView(R.id.user_name);
        // A null or empty remark shows the nickname alone; a remark "Ann" with nickname "Bob"
        // gives "Ann(Bob)".
        if (TextUtils.isEmpty(item.getRemarkName())) {
            user_name.setText(item.getNickName());
        } else {
            user_name.setText(item.getRemarkName() + "(" + item.getNickName() + ")");
        }
        ImageView check_box = helper.getView(R.id.check_box);
        // The drawable is set on both branches because a recycled row keeps the previous item's
        // check background.
        if (item.isCheck()) {
            check_box.setBackground(context.getResources().getDrawable(R.drawable.group_checked));
        } else {
            check_box.setBackground(context.getResources().getDrawable(R.drawable.group_check_no));
        }
        com.bumptech.glide.Glide.with(context).load(item.getHeadImgUrl()).error(R.drawable.pic_error).into(user_image);
        helper.addOnClickListener(R.id.mergerStatus);
    }
}
