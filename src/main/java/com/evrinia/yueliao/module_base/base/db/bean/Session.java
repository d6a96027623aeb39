/*
 * Maps one row of the recent conversation list. The row is keyed by the caller-supplied sessionId
 * rather than a generated id, so writing a session for the same friend or group addresses the same
 * row. The class only stores values; unread count, pin time and reply state are set from outside
 * and are not checked here.
 */
package com.evrinia.yueliao.module_base.base.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 最近会话：一个好友或一个群一行
 */
@DatabaseTable
public class Session {
    /**
     * Friend user ids and group jids share this one key column, so only sessionType tells a
     * one-to-one chat from a group chat.
     */
    @DatabaseField(id = true)
    private String sessionId;// 好友的userId或群的jid
    @DatabaseField(defaultValue = "0")
    private int sessionType;// 0单聊，1群聊
    @DatabaseField
    private String content;// 最后一条消息的摘要或草稿
    @DatabaseField
    private String lastMessageId;// 最后一条消息的packetId
    @DatabaseField(defaultValue = "0")
    private long sendTime;// 最后一条消息的时间
    @DatabaseField(defaultValue = "0")
    private long topTime;// 置顶时间，0表示不置顶
    @DatabaseField(defaultValue = "0")
    private int unReadCount;// 未读消息数
    /**
     * The column default 0 is neither listed state, so a new session has no reply status until 1
     * or 2 is set.
     */
    @DatabaseField(defaultValue = "0")
    private int replyStatus;// 对方消息的回复状态：1待回复（打招呼），2已回复

    /**
     * OrmLite needs this no-argument constructor to build objects from rows.
     */
    public Session() {
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(String lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getReplyStatus() {
        return replyStatus;
    }

    public void setReplyStatus(int replyStatus) {
        this.replyStatus = replyStatus;
    }

}
