/*
 * Holds one group-chat record in two forms. ORMLite maps each @DatabaseField to a column of the
 * @DatabaseTable, with jId as the caller-supplied primary key, and the same fields travel through
 * Android Parcels. writeToParcel and the Parcel constructor walk the fields in one shared order,
 * so a field added to one must be added at the same position in the other. The nullable Long
 * createTime is framed with a presence byte; every other field is a primitive or a String written
 * directly. The remaining methods are getters and setters that store values without checks.
 */
package com.evrinia.yueliao.module_base.base.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 群聊实体
 */
@DatabaseTable
public class Group implements Parcelable {
    /*******************************
     ************ 群组     **********
     ****************************/

    @DatabaseField(id = true)
    private String jId;// 群Jid
    @DatabaseField
    private String roomId;// 组ID
    @DatabaseField
    private String roomName;// 组名字
    @DatabaseField
    private String createUserId;// 创建群的用户ID
    /**
     * Boxed as Long rather than long so the field can hold null. This is why the parcel code
     * writes a presence byte before the value.
     */
    @DatabaseField
    private Long createTime;// 创建群的时间
    @DatabaseField
    private String describe;// 群描述
    @DatabaseField
    private String notice;// 群公告
    /**
     * Fields with defaultValue "0" declare a zero column default. In Java they also start at 0,
     * because primitive fields default to zero.
     */
    @DatabaseField(defaultValue = "0")
    private long noticeTime;// 群公告 时间
    @DatabaseField
    private String roomMyNickName;// 该用户在该群里的昵称
    @DatabaseField(defaultValue = "0")
    private long topTime;// 本群是否置顶
    @DatabaseField(defaultValue = "0")
    private int offlineNoPushMsg;// 是否消息免打扰
    @DatabaseField(defaultValue = "0")
    private int shieldGroup;// 是否屏蔽群
    @DatabaseField(defaultValue = "0")
    private long chatRecordTimeOut;// 消息保留时间
    @DatabaseField
    private long roomTalkTime;
    @DatabaseField(defaultValue = "0")
    private int status;// 群组状态
    /**
     * The column default is 1, but a Group built with new Group() holds 0 here until setRoomType
     * is called or a row is loaded, because the Java field has no initializer.
     */
    @DatabaseField(defaultValue = "1")
    private int roomType;// 群类型
    @DatabaseField(defaultValue = "0")
    private int groupMemberNum;// 群成员数
    /**
     * These display and permission settings are ints, not booleans, and the code here does not
     * limit them to 0 and 1.
     */
    @DatabaseField(defaultValue = "0")
    private int showRead;//是否显示群已读
    @DatabaseField(defaultValue = "0")
    private int joinGroup;//	是否开启群成员互相添加好友
    @DatabaseField(defaultValue = "0")
    private int staffReductionNotice;
    @DatabaseField(defaultValue = "0")
    private int showMember;//    是否显示群成员
    @DatabaseField(defaultValue = "0")
    private int allowSendCard;//    是否允许普通成员发送名片
    @DatabaseField(defaultValue = "0")
    private int allowInviteFriend;//        是否允许群成员邀请朋友加入
    @DatabaseField(defaultValue = "0")
    private int allowUploadFile;//        是否允许上传文件
    @DatabaseField(defaultValue = "0")
    private int isAtMe;//是否@我
    /**
     * The draft text and its time are both persisted and parcelled, so a draft survives a database
     * round trip and a hand-off through a Parcel.
     */
    @DatabaseField
    private String draftContent;//草稿内容
    @DatabaseField
    private long draftTime;//草稿时间
    @DatabaseField
    private String headImg;
    @DatabaseField
    private String roomTypeStr;//群类型描述

    /**
     * ORMLite needs a no-argument constructor to create objects for the rows it reads.
     */
    public Group() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Each read consumes the bytes of
     * the matching write, so a mismatch in type or position corrupts every field that follows.
     */
    protected Group(Parcel in) {
        jId = in.readString();
        roomId = in.readString();
        roomName = in.readString();
        createUserId = in.readString();
        // A presence byte of 0 means createTime was null when written; any other byte means a long
        // follows. Example: for createTime 5 the parcel holds byte 1 and then long 5, and the else
        // branch reads the long.
        if (in.readByte() == 0) {
            createTime = null;
        } else {
            createTime = in.readLong();
        }
        describe = in.readString();
        notice = in.readString();
        noticeTime = in.readLong();
        roomMyNickName = in.readString();
        topTime = in.readLong();
        offlineNoPushMsg = in.readInt();
        shieldGroup = in.readInt();
        chatRecordTimeOut = in.readLong();
        roomTalkTime = in.readLong();
        status = in.readInt();
        roomType = in.readInt();
        groupMemberNum = in.readInt();
        showRead = in.readInt();
        joinGroup = in.readInt();
        staffReductionNotice = in.readInt();
        showMember = in.readInt();
        allowSendCard = in.readInt();
        allowInviteFriend = in.readInt();
        allowUploadFile = in.readInt();
        isAtMe = in.readInt();
        draftContent = in.readString();
        draftTime = in.readLong();
        headImg = in.readString();
        roomTypeStr = in.readString();
    }

    /**
     * The order of writes here is the parcel layout. headImg is written after draftTime even
     * though its getter appears earlier in the class, and the constructor follows this write
     * order, not the getter order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jId);
        dest.writeString(roomId);
        dest.writeString(roomName);
        dest.writeString(createUserId);
        // The byte comes first so the reader can tell null from a value, because writeLong cannot
        // carry null. Unboxing a null createTime into writeLong would throw a
        // NullPointerException.
        if (createTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(createTime);
        }
        dest.writeString(describe);
        dest.writeString(notice);
        dest.writeLong(noticeTime);
        dest.writeString(roomMyNickName);
        dest.writeLong(topTime);
        dest.writeInt(offlineNoPushMsg);
        dest.writeInt(shieldGroup);
        dest.writeLong(chatRecordTimeOut);
        dest.writeLong(roomTalkTime);
        dest.writeInt(status);
        dest.writeInt(roomType);
        dest.writeInt(groupMemberNum);
        dest.writeInt(showRead);
        dest.writeInt(joinGroup);
        dest.writeInt(staffReductionNotice);
        dest.writeInt(showMember);
        dest.writeInt(allowSendCard);
        dest.writeInt(allowInviteFriend);
        dest.writeInt(allowUploadFile);
        dest.writeInt(isAtMe);
        dest.writeString(draftContent);
        dest.writeLong(draftTime);
        dest.writeString(headImg);
        dest.writeString(roomTypeStr);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android reads this static field to rebuild a Group from a parcel and to allocate Group
     * arrays.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    /**
     * jId is the id ORMLite uses to address this object's row, so changing it changes which row
     * id-based operations act on.
     */
    public String getjId() {
        return jId;
    }

    public void setjId(String jId) {
        this.jId = jId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    /**
     * Can return null, unlike the primitive getters, which return 0 when unset.
     */
    public Long getCreateTime() {
        return createTime;
    }

    /**
     * Accepts null. writeToParcel then records only the 0 presence byte and no long.
     */
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public long getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(long noticeTime) {
        this.noticeTime = noticeTime;
    }

    public String getRoomMyNickName() {
        return roomMyNickName;
    }

    public void setRoomMyNickName(String roomMyNickName) {
        this.roomMyNickName = roomMyNickName;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public int getOfflineNoPushMsg() {
        return offlineNoPushMsg;
    }

    public void setOfflineNoPushMsg(int offlineNoPushMsg) {
        this.offlineNoPushMsg = offlineNoPushMsg;
    }

    public int getShieldGroup() {
        return shieldGroup;
    }

    public void setShieldGroup(int shieldGroup) {
        this.shieldGroup = shieldGroup;
    }

    public long getChatRecordTimeOut() {
        return chatRecordTimeOut;
    }

    public void setChatRecordTimeOut(long chatRecordTimeOut) {
        this.chatRecordTimeOut = chatRecordTimeOut;
    }

    public long getRoomTalkTime() {
        return roomTalkTime;
    }

    public void setRoomTalkTime(long roomTalkTime) {
        this.roomTalkTime = roomTalkTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public int getGroupMemberNum() {
        return groupMemberNum;
    }

    public void setGroupMemberNum(int groupMemberNum) {
        this.groupMemberNum = groupMemberNum;
    }

    public int getShowRead() {
        return showRead;
    }

    public void setShowRead(int showRead) {
        this.showRead = showRead;
    }

    public int getJoinGroup() {
        return joinGroup;
    }

    public void setJoinGroup(int joinGroup) {
        this.joinGroup = joinGroup;
    }

    public int getStaffReductionNotice() {
        return staffReductionNotice;
    }

    public void setStaffReductionNotice(int staffReductionNotice) {
        this.staffReductionNotice = staffReductionNotice;
    }

    public int getShowMember() {
        return showMember;
    }

    public void setShowMember(int showMember) {
        this.showMember = showMember;
    }

    public int getAllowSendCard() {
        return allowSendCard;
    }

    public void setAllowSendCard(int allowSendCard) {
        this.allowSendCard = allowSendCard;
    }

    public int getAllowInviteFriend() {
        return allowInviteFriend;
    }

    public void setAllowInviteFriend(int allowInviteFriend) {
        this.allowInviteFriend = allowInviteFriend;
    }

    public int getAllowUploadFile() {
        return allowUploadFile;
    }

    public void setAllowUploadFile(int allowUploadFile) {
        this.allowUploadFile = allowUploadFile;
    }

    public int getIsAtMe() {
        return isAtMe;
    }

    public void setIsAtMe(int isAtMe) {
        this.isAtMe = isAtMe;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getDraftContent() {
        return draftContent;
    }

    public void setDraftContent(String draftContent) {
        this.draftContent = draftContent;
    }

    public long getDraftTime() {
        return draftTime;
    }

    public void setDraftTime(long draftTime) {
        this.draftTime = draftTime;
    }

    public String getRoomTypeStr() {
        return roomTypeStr;
    }

    /**
     * Stored as given. Nothing here keeps roomTypeStr in step with roomType.
     */
    public void setRoomTypeStr(String roomTypeStr) {
        this.roomTypeStr = roomTypeStr;
    }
}
