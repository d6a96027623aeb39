/*
 * Binds a Friend to a selectable contact row: a display name, an avatar, a check image drawn from
 * isCheck, and a mergerStatus view shown for every friend except one fixed nickname. The check
 * state is only read here, so the caller has to change it on the Friend and refresh the row. Taps
 * on mergerStatus go to the host as child clicks.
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

public class FriendAdapter extends BaseQuickAdapter<Friend, BaseViewHolder> {
    private Context context;
    private CircleImageView user_image;
    private TextView user_name;

    public FriendAdapter(int layoutResId, Context context) {
        super(layoutResId);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final Friend item) {
        // setGone with false makes the view GONE, so an exact match on this nickname hides
        // mergerStatus and every other friend shows it.
        if (item.getNickName().equals("悦玩团队-本地环境")) {
            helper.setGone(R.id.mergerStatus, false);
        } else {
            helper.setGone(R.id.mergerStatus, true);
        }
        user_name = helper.getView(R.id.user_name);
        // TextUtils.isEmpty treats null and "" alike, so either one shows the nickname alone; a
        // remark "Ann" with nickname "Bob" shows as "Ann(Bob)".
        if (TextUtils.isEmpty(item.getRemarkName())) {
            user_name.setText(item.getNickName());
        } else {
            user_name.setText(item.getRemarkName() + "(" + item.getNickName() + ")");
        }
        user_image = helper.getView(R.id.user_image);
        ImageView check_box = helper.getView(R.id.check_box);
        // Both branches set a drawable because a recycled row still holds the previous item's
        // background.
        if (item.isCheck()) {
            check_box.setBackground(context.getResources().getDrawable(R.drawable.group_checked));
        } else {
            check_box.setBackground(context.getResources().getDrawable(R.drawable.group_check_no));
        }
        com.bumptech.glide.Glide.with(context).load(item.getHeadImgUrl()).error(R.drawable.pic_error).into(user_image);
        helper.addOnClickListener(R.id.mergerStatus);
    }
}
