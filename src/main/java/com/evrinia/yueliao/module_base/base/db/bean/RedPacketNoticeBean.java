/*
 * Maps one red packet refund notice to an OrmLite table row. It only holds values: the setters
 * store what they get with no checks, and OrmLite fills and reads the fields through the column
 * annotations. Rows are told apart by the generated _id, not by packetId, and nothing here makes
 * packetId unique, so saving the same notice twice gives two rows.
 */
package com.evrinia.yueliao.module_base.base.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 红包退款通知，由通知消息的消息体生成
 */
@DatabaseTable
public class RedPacketNoticeBean {
    /**
     * Assigned by the database on insert; this class has no getter or setter for it.
     */
    @DatabaseField(generatedId = true)
    private int _id;// 主键
    @DatabaseField
    private String packetId;// 消息id
    @DatabaseField
    private int type;
    @DatabaseField
    private String content;
    @DatabaseField
    private String fromUserId;
    @DatabaseField
    private String fromUserName;
    @DatabaseField
    private String toUserId;// 接收通知的用户
    @DatabaseField
    private String objectId;// 退款信息（json）
    @DatabaseField
    private long timeSend;
    /**
     * The column default of 0 is applied when the table is created. A new Java object also starts
     * at 0, so a fresh notice counts as unread until setIsRead(1) is called.
     */
    @DatabaseField(defaultValue = "0")
    private int isRead;// 0未读，1已读

    /**
     * OrmLite needs this no-argument constructor to build objects from rows.
     */
    public RedPacketNoticeBean() {
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public long getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(long timeSend) {
        this.timeSend = timeSend;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

}
