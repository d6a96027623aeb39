/*
 * Holds one dynamic-message record that ORMLite maps to table columns through its @DatabaseField
 * fields, and that Android can pass between components as a Parcelable. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, and CREATOR hands that constructor
 * to the framework, so the two methods must always change together. The isViewAllText flag and the
 * nested dynamicMessage have no column. Only the nested message travels in the parcel. compareTo
 * treats every pair of instances as equal.
 */
package com.evrinia.yueliao.module_base.base.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

/**
 * 动态消息实体
 */
public class DynamicMessage implements Parcelable, Comparable<DynamicMessage> {

    public DynamicMessage() {
    }

    /**
     * Flag values 0 and 1. A new instance's isRead starts at 0, the same value as unRead, because
     * int fields default to zero.
     */
    public final static int unRead = 0;//未读标记
    public final static int read = 1;//已读标记

    /**
     * The database assigns this key on insert, so an object built with the no-argument constructor
     * carries 0 until it is saved.
     */
    @DatabaseField(generatedId = true)
    private int _id;//主键
    /**
     * String columns marked with an empty defaultValue declare that column default only. The Java
     * field itself still starts as null until it is set or loaded.
     */
    @DatabaseField(defaultValue = "")
    private String fromUserName;
    @DatabaseField
    private int msgType;
    @DatabaseField
    private int fileSize;
    @DatabaseField(defaultValue = "")
    private String fromUserId;
    @DatabaseField
    private long timeSend;
    @DatabaseField(defaultValue = "")
    private String messageId;
    @DatabaseField(defaultValue = "")
    private String toUserName;
    @DatabaseField
    private int type;
    @DatabaseField(defaultValue = "")
    private String toUserId;
    @DatabaseField(defaultValue = "")
    private String content;
    @DatabaseField(defaultValue = "")
    private String objectId;
    @DatabaseField(defaultValue = "")
    private String dynamicId;
    /**
     * Stored as an int rather than a boolean, like the flag columns below it. Nothing in this
     * class limits it to the read and unRead values.
     */
    @DatabaseField
    private int isRead;
    @DatabaseField
    private int isDeleteComment; // 是否做了删除某条评论回复操作
    @DatabaseField
    private int isDeleteCommentContent; // 是否做了删除某条评论回复内容操作
    @DatabaseField
    private int isDynamicDelete;//    是否删除动态
    @DatabaseField
    private int isDynamicVisible;//    是否屏蔽动态(是否折叠)
    private boolean isViewAllText;//是否查看全文
    /**
     * A nested instance of the same class. writeToParcel writes it with writeParcelable, which
     * calls into the nested object's own writeToParcel, and it may be null.
     */
    private DynamicMessage dynamicMessage;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public long getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(long timeSend) {
        this.timeSend = timeSend;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getIsDeleteComment() {
        return isDeleteComment;
    }

    public void setIsDeleteComment(int isDeleteComment) {
        this.isDeleteComment = isDeleteComment;
    }

    public int getIsDeleteCommentContent() {
        return isDeleteCommentContent;
    }

    public void setIsDeleteCommentContent(int isDeleteCommentContent) {
        this.isDeleteCommentContent = isDeleteCommentContent;
    }

    public int getIsDynamicDelete() {
        return isDynamicDelete;
    }

    public void setIsDynamicDelete(int isDynamicDelete) {
        this.isDynamicDelete = isDynamicDelete;
    }

    public int getIsDynamicVisible() {
        return isDynamicVisible;
    }

    public void setIsDynamicVisible(int isDynamicVisible) {
        this.isDynamicVisible = isDynamicVisible;
    }

    public boolean isViewAllText() {
        return isViewAllText;
    }

    public void setViewAllText(boolean viewAllText) {
        isViewAllText = viewAllText;
    }

    /**
     * Builds a debug string from every stored field plus the nested message. String concatenation
     * calls the nested message's toString, so a chain of nested messages is printed recursively.
     */
    @Override
    public String toString() {
        return "RedPacketNoticeBean{" +
                "_id=" + _id +
                ", fromUserName='" + fromUserName + '\'' +
                ", msgType=" + msgType +
                ", fileSize=" + fileSize +
                ", fromUserId='" + fromUserId + '\'' +
                ", timeSend=" + timeSend +
                ", messageId='" + messageId + '\'' +
                ", toUserName='" + toUserName + '\'' +
                ", type=" + type +
                ", toUserId='" + toUserId + '\'' +
                ", content='" + content + '\'' +
                ", objectId='" + objectId + '\'' +
                ", dynamicId='" + dynamicId + '\'' +
                ", isRead='" + isRead + '\'' +
                ", isDeleteComment='" + isDeleteComment + '\'' +
                ", isDeleteCommentContent='" + isDeleteCommentContent + '\'' +
                ", isDynamicDelete='" + isDynamicDelete + '\'' +
                ", isDynamicDelete='" + isDynamicVisible + '\'' +
                ", redPacketNoticeInfoBean=" + dynamicMessage +
                '}';
    }

    /**
     * Returns 0 for every pair, so all instances compare equal. A stable sort such as
     * Collections.sort therefore leaves a list in its existing order.
     */
    @Override
    public int compareTo(DynamicMessage dynamicMessage) {
        return 0;
    }


    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one for one. Adding,
     * removing or reordering a write without the matching read shifts every later value. For
     * example, an extra writeInt placed before timeSend would leave timeSend and every field after
     * it reading the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id);
        dest.writeString(this.fromUserName);
        dest.writeInt(this.msgType);
        dest.writeInt(this.fileSize);
        dest.writeString(this.fromUserId);
        dest.writeLong(this.timeSend);
        dest.writeString(this.messageId);
        dest.writeString(this.toUserName);
        dest.writeInt(this.type);
        dest.writeString(this.toUserId);
        dest.writeString(this.content);
        dest.writeString(this.objectId);
        dest.writeString(this.dynamicId);
        dest.writeInt(this.isRead);
        dest.writeInt(this.isDeleteComment);
        dest.writeInt(this.isDeleteCommentContent);
        dest.writeInt(this.isDynamicDelete);
        dest.writeInt(this.isDynamicVisible);
        // Written last. The same flags are passed on so that the nested object's write sees them
        // too.
        dest.writeParcelable(this.dynamicMessage, flags);
    }

    /**
     * Mirror of writeToParcel: each read must have the same type and position as its write, and
     * the nested message is read last.
     */
    protected DynamicMessage(Parcel in) {
        this._id = in.readInt();
        this.fromUserName = in.readString();
        this.msgType = in.readInt();
        this.fileSize = in.readInt();
        this.fromUserId = in.readString();
        this.timeSend = in.readLong();
        this.messageId = in.readString();
        this.toUserName = in.readString();
        this.type = in.readInt();
        this.toUserId = in.readString();
        this.content = in.readString();
        this.objectId = in.readString();
        this.dynamicId = in.readString();
        this.isRead = in.readInt();
        this.isDeleteComment = in.readInt();
        this.isDeleteCommentContent = in.readInt();
        this.isDynamicDelete = in.readInt();
        this.isDynamicVisible = in.readInt();
        // Passes this class's loader so the nested Parcelable can be resolved to DynamicMessage. A
        // null that was written comes back as null.
        this.dynamicMessage = in.readParcelable(DynamicMessage.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a parcel and to
     * allocate arrays of them.
     */
    public static final Creator<DynamicMessage> CREATOR = new Creator<DynamicMessage>() {
        @Override
        public DynamicMessage createFromParcel(Parcel source) {
            return new DynamicMessage(source);
        }

        @Override
        public DynamicMessage[] newArray(int size) {
            return new DynamicMessage[size];
        }
    };
}
