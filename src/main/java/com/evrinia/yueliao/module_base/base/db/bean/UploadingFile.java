/*
 * Records one upload still in progress as a table row holding the sender, the receiver and the
 * message packetId. Each row carries the logged-in user's id, so rows can be filtered by account.
 * Nothing here stops two rows with the same msgId.
 */
package com.evrinia.yueliao.module_base.base.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 正在上传的文件，上传结束后删除
 */
@DatabaseTable
public class UploadingFile {
    /**
     * Generated on insert, so it is the only column guaranteed to tell two rows apart.
     */
    @DatabaseField(generatedId = true)
    private int _id;// 主键
    @DatabaseField
    private String userId;// 当前登录用户
    @DatabaseField
    private String toUserId;
    @DatabaseField
    private String msgId;// 消息的packetId

    public UploadingFile() {
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

}
