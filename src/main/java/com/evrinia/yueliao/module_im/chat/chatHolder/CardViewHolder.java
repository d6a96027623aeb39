/*
 * Shows a contact card message: the name comes from content and the avatar from objectId, next to
 * the shared parts filled by the base class. Tapping the content opens a profile page through
 * ARouter with the card user's id and two fixed source values. The read label is allowed in
 * one-to-one chats.
 */
package com.evrinia.yueliao.module_im.chat.chatHolder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;

/**
 * 名片消息：content是昵称，objectId是名片用户的id，点击打开其主页
 */
class CardViewHolder extends AChatHolderInterface {
    private ImageView mIvCardHead;
    private TextView mTvCardName;

    public CardViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public int itemLayoutId(boolean isMe) {
        // My messages use the chat_from layout and other people's use chat_to, matching the
        // factory's FROM and TO naming.
        return isMe ? R.layout.chat_from_item_card : R.layout.chat_to_item_card;
    }

    @Override
    public void initView(View view) {
        // mRootView must be set here for the base class to wire content clicks and long clicks.
        mRootView = view.findViewById(R.id.chat_warp_view);
        mIvCardHead = view.findViewById(R.id.iv_card_head);
        mTvCardName = view.findViewById(R.id.tv_card_name);
    }

    @Override
    public void fillData(ChatMessage message) {
        mTvCardName.setText(message.getContent());
        AvatarHelper.getInstance().displayPersonalAvatar(message.getObjectId(), mIvCardHead, true);
    }

    @Override
    protected void onRootClick(View view) {
        // mdata is the message from the last bind. The two source values are the same fixed
        // strings for every card.
        ARouter.getInstance()
                .build("/dynamic/PersonalCenterActivityWithDy")
                .withString("userId", mdata.getObjectId())
                .withString("KEY_FROM_ADD_TYPE", "6")
                .withString("KEY_FROM_ADD_NEW_TYPE", "16")
                .navigation();
    }

    @Override
    public boolean enableSendRead() {
        return true;
    }
}
