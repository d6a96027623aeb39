/*
 * Holds a whole message body as text, keyed by the logged-in user and the message id, in an
 * ORMLite table with a generated row id. No column is unique, so the same messageId can be stored
 * more than once unless the writer checks first.
 */
package com.evrinia.yueliao.module_base.base.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 暂存的离线消息
 */
@DatabaseTable
public class OfflineMessage {
    @DatabaseField(generatedId = true)
    private int _id;// 主键
    @DatabaseField
    private String messageId;// 消息id
    @DatabaseField
    private String ownerId;// 当前登录用户
    @DatabaseField
    private String content;// 消息体

    public OfflineMessage() {
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
