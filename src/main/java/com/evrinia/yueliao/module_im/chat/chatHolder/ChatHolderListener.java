package com.evrinia.yueliao.module_im.chat.chatHolder;

import android.view.View;

import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;

/**
 * 聊天列表中每一条消息的点击、长按等事件，由列表统一处理
 */
public interface ChatHolderListener {
    /**
     * 头像点击
     */
    void onItemAvatarClick(AChatHolderInterface holder, ChatMessage message);

    /**
     * 消息内容以外的子控件点击（如重发、再来一局）
     */
    void onItemClick(View view, AChatHolderInterface holder, ChatMessage message);

    /**
     * 消息内容长按
     */
    void onItemLongClick(View view, AChatHolderInterface holder, ChatMessage message);

    /**
     * 多选状态下选中或取消选中
     */
    void onItemMoreSelected(AChatHolderInterface holder, ChatMessage message, boolean selected);
}
