/*
 * Pairs a date string with the list of chat messages grouped under it. It holds data only and has
 * no logic; the list stays null until it is set.
 */
package com.evrinia.yueliao.module_base.funtion.message.bean;

import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;

import java.util.List;

public class ChatMessageBean {

    private String dateEntity;

    private List<ChatMessage> mChatMessage;

    public String getDateEntity() {
        return dateEntity;
    }

    public void setDateEntity(String dateEntity) {
        this.dateEntity = dateEntity;
    }

    public List<ChatMessage> getmChatMessage() {
        return mChatMessage;
    }

    public void setmChatMessage(List<ChatMessage> mChatMessage) {
        this.mChatMessage = mChatMessage;
    }
}
