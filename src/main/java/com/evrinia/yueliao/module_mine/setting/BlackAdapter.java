/*
 * Binds each blacklisted AttentionUser to a swipeable row showing the avatar, nickname and the
 * time the user was blocked. The delete button passes the row's current adapter position to the
 * removeBlackFriendListener supplied by the owning screen and closes the swipe menu. Tapping the
 * row or the avatar opens the user's personal center page through ARouter with the same three
 * extras.
 */
package com.evrinia.yueliao.module_mine.setting;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.funtion.other.slidelistview.SwipeMenuLayout;
import com.evrinia.yueliao.module_base.funtion.user.bean.AttentionUser;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;

import java.util.List;

public class BlackAdapter extends BaseQuickAdapter<AttentionUser, BaseViewHolder> {

    private removeBlackFriendListener mListener;
    /**
     * The owning screen implements this callback and does the removal itself; the adapter only
     * reports the position.
     */
    public interface removeBlackFriendListener{
        void removeBlackFriend(int pos);
    }

    public BlackAdapter(@Nullable List<AttentionUser> data, removeBlackFriendListener listener) {
        super(R.layout.item_black_friend, data);
        mListener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final AttentionUser item) {

        final SwipeMenuLayout swipemenulayout = helper.getView(R.id.swipemenulayout);
        ImageView avatar = helper.getView(R.id.avatar_img);
        TextView tv_nickName = helper.getView(R.id.nick_name_tv);
        TextView tv_birthday = helper.getView(R.id.tv_call_msg_time);
        TextView btn_del = helper.getView(R.id.delete_tv);
        RelativeLayout layout_black_friend_item = helper.getView(R.id.layout_black_friend_item);

        AvatarHelper.getInstance().displayPersonalAvatar(item.getUserId(), avatar, false);

        tv_nickName.setText(item.getNickname());

        // The stored block time is in seconds and is multiplied by 1000 to get milliseconds, so
        // 1,000 becomes 1,000,000; a value of 0 uses the current time instead.
        String time = TimeUtil.getFriendlyTimeDesc(mContext,  item.getFriends().getAddBlackTime() == 0 ?System.currentTimeMillis():item.getFriends().getAddBlackTime() * 1000L);
        // When TimeUtil gives no description, the time label is hidden.
        if (TextUtils.isEmpty(time)) {
            tv_birthday.setVisibility(View.GONE);
        } else {
            tv_birthday.setVisibility(View.VISIBLE);
            tv_birthday.setText("拉黑时间：" + time);
        }

        btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not at bind time, so it stays correct after
                // earlier rows have been removed.
                mListener.removeBlackFriend(helper.getAdapterPosition());
                swipemenulayout.quickClose();

            }
        });
        layout_black_friend_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the personal center route with the user's id and the fixed source extras
                // "16" and "6"; the avatar click below sends the same values.
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                        .withString("userId",item.getUserId())
                        .withString("KEY_FROM_ADD_NEW_TYPE","16")
                        .withString("KEY_FROM_ADD_TYPE","6")
                        .navigation();
            }
        });

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                        .withString("userId",item.getUserId())
                        .withString("KEY_FROM_ADD_NEW_TYPE","16")
                        .withString("KEY_FROM_ADD_TYPE","6")
                        .navigation();
            }
        });
    }
}
