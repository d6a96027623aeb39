/*
 * Builds a full-width pop-up that lists group members for an @ mention and reports the choice
 * through the SendMember callback. Tapping a member row or the everyone header first dismisses the
 * pop-up and then calls the matching callback method. The list adapter works directly on the
 * caller's memberList, so row positions index straight into that list. The everyone header is
 * shown only when the caller passes role 1 or 2.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_im.R;

import java.util.List;

/**
 * 群聊输入@时选择要@的群成员；群主和管理员还可以@全体成员
 */
public class SelectRoomMemberPopupWindow extends PopupWindow {

    /**
     * Each callback method runs only after the pop-up has already been dismissed.
     */
    public interface SendMember {
        void sendAtContent(RoomMember member);

        /**
         * Receives the localized at-everyone label string rather than a member.
         */
        void sendEveryOne(String name);
    }

    public SelectRoomMemberPopupWindow(Activity activity, SendMember sendMember, List<RoomMember> memberList, int role) {
        super(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popu_select_room_member, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a transparent background, so a tap outside closes
        // the window while it still takes key input.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        View everyOne = contentView.findViewById(R.id.ll_everyone_head);
        // Only roles 1 and 2 see the everyone entry; any other value, such as 3, sets it to GONE
        // so it also takes no space.
        everyOne.setVisibility(role == 1 || role == 2 ? View.VISIBLE : View.GONE);
        everyOne.setOnClickListener(v -> {
            dismiss();
            sendMember.sendEveryOne(activity.getString(R.string.at_everyone));
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());

        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        BaseQuickAdapter<RoomMember, BaseViewHolder> adapter = new BaseQuickAdapter<RoomMember, BaseViewHolder>(R.layout.row_sort_friend, memberList) {
            @Override
            protected void convert(BaseViewHolder helper, RoomMember item) {
                // The shared row layout has a category header, which is hidden because members are
                // not grouped here.
                helper.getView(R.id.catagory_title).setVisibility(View.GONE);
                AvatarHelper.getInstance().displayPersonalAvatar(item.getUserId(), (ImageView) helper.getView(R.id.avatar_img), false);
                helper.setText(R.id.nick_name_tv, item.getShowName());
            }
        };
        adapter.setOnItemClickListener((a, view, position) -> {
            dismiss();
            // The position indexes the same memberList the adapter shows, so that list must not
            // change while the pop-up is open.
            sendMember.sendAtContent(memberList.get(position));
        });
        recyclerView.setAdapter(adapter);
    }
}
