/*
 * Holds one chat message as an ORMLite row and also serves as the JSON message body: the String
 * constructor parses a body with Gson into a temporary object and pulls it in through copyFrom,
 * and toJsonString writes it back. The same data moves between Android components through the
 * Parcelable pair writeToParcel and the Parcel constructor, which must keep one field order.
 * Fields without @DatabaseField, such as extra and the address strings, are not table columns;
 * they travel only in the JSON body and, for most of them, in parcels. clone(boolean) reuses
 * copyFrom to make a copy meant to be stored as a new row. The nested Other class models the JSON
 * kept in the other column.
 */
package com.evrinia.yueliao.module_base.base.db.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 聊天消息实体。单聊和群聊的消息都存在这一张表中，按sessionId区分会话；
 * 它也是xmpp消息体（json）的格式。
 */
@DatabaseTable
public class ChatMessage implements Parcelable, Cloneable {

    /**
     * The database assigns this key when the row is inserted; clone(boolean) resets it to 0 so the
     * copy does not carry the original row's key.
     */
    @DatabaseField(generatedId = true)
    private int _id;// 主键
    @DatabaseField
    private String packetId;// 消息id
    @DatabaseField
    private String sessionId;// 所属会话：好友的userId或群的jid
    // 动态通知的通知id和动态id：不入库，随消息体转给 DynamicMessage
    private String messageId;
    private String dynamicId;
    @DatabaseField
    private int type;// 消息类型
    /**
     * The empty-string default survives a JSON body that omits content, because Gson builds the
     * object through the no-arg constructor before filling in the fields it finds.
     */
    @DatabaseField
    private String content = "";
    @DatabaseField
    private String fromUserId;
    @DatabaseField
    private String fromUserName = "";
    @DatabaseField
    private String toUserId;
    @DatabaseField
    private String toUserName = "";
    @DatabaseField
    private long timeSend;// 发送时间（毫秒）
    @DatabaseField
    private String objectId;
    @DatabaseField
    private String other;// 附加信息（json），见Other
    @DatabaseField
    private String filePath;
    @DatabaseField
    private int fileSize;// 文件大小；红包、回执消息借用它存状态
    @DatabaseField
    private int timeLen;// 语音、视频时长
    @DatabaseField
    private String location_x;
    @DatabaseField
    private String location_y;
    @DatabaseField
    private boolean isMySend;// 是否是自己发的
    @DatabaseField
    private boolean isGroup;// 是否是群消息
    @DatabaseField
    private boolean isUpload;// 文件是否已上传
    @DatabaseField
    private boolean isDownload;// 文件是否已下载
    @DatabaseField
    private int uploadSchedule;// 上传进度
    @DatabaseField
    private int messageState;// 发送状态
    @DatabaseField
    private boolean sendRead;// 是否已发送已读回执
    @DatabaseField
    private int readPersons;// 群消息已读人数
    @DatabaseField
    private long readTime;
    @DatabaseField
    private int isReadDel;// 是否阅后即焚，1是
    @DatabaseField
    private long deleteTime;// 过期时间，-1和0表示不过期
    @DatabaseField
    private int isExpired;
    @DatabaseField
    private int isEncrypt;// content是否加密，1是
    @DatabaseField
    private int msgType;
    @DatabaseField
    private int reSendCount;// 剩余重发次数
    @DatabaseField
    private String roomJid;
    @DatabaseField
    private String roomName = "";
    @DatabaseField
    private int replyStatus;
    @DatabaseField
    private String preMessageId;
    @DatabaseField
    private int role;// 发送者在群中的角色

    /**
     * Not a table column, yet it is written into the JSON body by toJsonString and into parcels,
     * so a received body or parcel can carry it.
     */
    private MessageExtra extra;// 图片、视频的地址，存在MessageExtra表中，按packetId关联
    private String fromId;// xmpp发送方地址
    private String toId;// xmpp接收方地址
    private String from;// 群消息的发送方地址

    /**
     * 多选状态，只在界面上使用
     */
    public transient boolean isMoreSelected;

    /**
     * ORMLite needs a no-arg constructor to create objects for rows it reads, and clone(boolean)
     * starts from one as well.
     */
    public ChatMessage() {
    }

    /**
     * 由消息体json生成
     */
    public ChatMessage(String json) {
        // A constructor cannot replace this, so the body is parsed into a separate object whose
        // fields are then copied in.
        ChatMessage message = null;
        try {
            message = new Gson().fromJson(json, ChatMessage.class);
        } catch (Exception e) {
            // On malformed JSON the exception is only printed and the object keeps its defaults:
            // type 0, empty content and names, null ids. validate() then returns false because
            // type is 0.
            e.printStackTrace();
        }
        if (message != null) {
            copyFrom(message);
        }
    }

    /**
     * A shallow field-by-field copy: strings and the extra object are shared by reference, and
     * isMoreSelected is not copied. Any new field must be added here as well as to writeToParcel
     * and the Parcel constructor.
     */
    private void copyFrom(ChatMessage message) {
        _id = message._id;
        packetId = message.packetId;
        sessionId = message.sessionId;
        messageId = message.messageId;
        dynamicId = message.dynamicId;
        type = message.type;
        content = message.content;
        fromUserId = message.fromUserId;
        fromUserName = message.fromUserName;
        toUserId = message.toUserId;
        toUserName = message.toUserName;
        timeSend = message.timeSend;
        objectId = message.objectId;
        other = message.other;
        filePath = message.filePath;
        fileSize = message.fileSize;
        timeLen = message.timeLen;
        location_x = message.location_x;
        location_y = message.location_y;
        isMySend = message.isMySend;
        isGroup = message.isGroup;
        isUpload = message.isUpload;
        isDownload = message.isDownload;
        uploadSchedule = message.uploadSchedule;
        messageState = message.messageState;
        sendRead = message.sendRead;
        readPersons = message.readPersons;
        readTime = message.readTime;
        isReadDel = message.isReadDel;
        deleteTime = message.deleteTime;
        isExpired = message.isExpired;
        isEncrypt = message.isEncrypt;
        msgType = message.msgType;
        reSendCount = message.reSendCount;
        roomJid = message.roomJid;
        roomName = message.roomName;
        replyStatus = message.replyStatus;
        preMessageId = message.preMessageId;
        role = message.role;
        extra = message.extra;
        fromId = message.fromId;
        toId = message.toId;
        from = message.from;
    }

    /**
     * Reads must follow exactly the order in which writeToParcel wrote the values; a single
     * mismatch shifts every later field onto the wrong type or slot. messageId, dynamicId and
     * isMoreSelected are not part of the parcel.
     */
    protected ChatMessage(Parcel in) {
        _id = in.readInt();
        packetId = in.readString();
        sessionId = in.readString();
        type = in.readInt();
        content = in.readString();
        fromUserId = in.readString();
        fromUserName = in.readString();
        toUserId = in.readString();
        toUserName = in.readString();
        timeSend = in.readLong();
        objectId = in.readString();
        other = in.readString();
        filePath = in.readString();
        fileSize = in.readInt();
        timeLen = in.readInt();
        location_x = in.readString();
        location_y = in.readString();
        // Booleans were written as one byte, 1 or 0, so any non-zero byte reads back as true.
        isMySend = in.readByte() != 0;
        isGroup = in.readByte() != 0;
        isUpload = in.readByte() != 0;
        isDownload = in.readByte() != 0;
        uploadSchedule = in.readInt();
        messageState = in.readInt();
        sendRead = in.readByte() != 0;
        readPersons = in.readInt();
        readTime = in.readLong();
        isReadDel = in.readInt();
        deleteTime = in.readLong();
        isExpired = in.readInt();
        isEncrypt = in.readInt();
        msgType = in.readInt();
        reSendCount = in.readInt();
        roomJid = in.readString();
        roomName = in.readString();
        replyStatus = in.readInt();
        preMessageId = in.readString();
        role = in.readInt();
        // The MessageExtra class loader lets the nested parcelable be rebuilt; a null extra that
        // was written reads back as null.
        extra = in.readParcelable(MessageExtra.class.getClassLoader());
        fromId = in.readString();
        toId = in.readString();
        from = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeString(packetId);
        dest.writeString(sessionId);
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeString(fromUserId);
        dest.writeString(fromUserName);
        dest.writeString(toUserId);
        dest.writeString(toUserName);
        dest.writeLong(timeSend);
        dest.writeString(objectId);
        dest.writeString(other);
        dest.writeString(filePath);
        dest.writeInt(fileSize);
        dest.writeInt(timeLen);
        dest.writeString(location_x);
        dest.writeString(location_y);
        dest.writeByte((byte) (isMySend ? 1 : 0));
        dest.writeByte((byte) (isGroup ? 1 : 0));
        dest.writeByte((byte) (isUpload ? 1 : 0));
        dest.writeByte((byte) (isDownload ? 1 : 0));
        dest.writeInt(uploadSchedule);
        dest.writeInt(messageState);
        dest.writeByte((byte) (sendRead ? 1 : 0));
        dest.writeInt(readPersons);
        dest.writeLong(readTime);
        dest.writeInt(isReadDel);
        dest.writeLong(deleteTime);
        dest.writeInt(isExpired);
        dest.writeInt(isEncrypt);
        dest.writeInt(msgType);
        dest.writeInt(reSendCount);
        dest.writeString(roomJid);
        dest.writeString(roomName);
        dest.writeInt(replyStatus);
        dest.writeString(preMessageId);
        dest.writeInt(role);
        dest.writeParcelable(extra, flags);
        dest.writeString(fromId);
        dest.writeString(toId);
        dest.writeString(from);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The Parcelable framework calls createFromParcel to rebuild a message and newArray to size
     * typed arrays.
     */
    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    @Override
    public ChatMessage clone() throws CloneNotSupportedException {
        return (ChatMessage) super.clone();
    }

    /**
     * 复制一条消息（作为新的一行），并设置是否是群消息
     */
    public ChatMessage clone(boolean isGroup) {
        // Builds through copyFrom rather than Object.clone, so there is no
        // CloneNotSupportedException to handle, and the new object starts with isMoreSelected
        // false.
        ChatMessage message = new ChatMessage();
        message.copyFrom(this);
        // Zeroing the key keeps the copy from pointing at the source row.
        message.set_id(0);
        message.setGroup(isGroup);
        return message;
    }

    /**
     * 转成消息体json
     */
    public String toJsonString() {
        // Gson writes every non-transient field, including local state such as _id, filePath and
        // isUpload, but leaves out isMoreSelected; null fields are omitted under Gson's default
        // settings.
        return new Gson().toJson(this);
    }

    /**
     * 把objectId中的json解析成指定的对象，解析不了时返回null
     */
    public <T> T getObjectIdObject(Class<T> clazz) {
        // objectId holds JSON; a null or empty value returns null without calling the parser.
        if (TextUtils.isEmpty(objectId)) {
            return null;
        }
        try {
            // This part is parsed with fastjson rather than Gson; any parse or mapping failure is
            // printed and turned into null.
            return JSON.parseObject(objectId, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 校验收到的消息：必须有类型、发送者和消息id
     */
    public boolean validate() {
        // All three must be present: a message with type 3, fromUserId "10001" and an empty
        // packetId fails. So does any object left at its defaults by a failed JSON parse.
        return type != 0 && !TextUtils.isEmpty(fromUserId) && !TextUtils.isEmpty(packetId);
    }

    /**
     * 会话列表中显示的消息摘要
     */
    public static String getSimpleContent(Context context, ChatMessage message, String content) {
        // The summary text comes entirely from ChatMessageDao.convertContent, given the message
        // and the caller's content.
        return ChatMessageDao.convertContent(message, content);
    }

    /**
     * Only the exact value 1 counts, so 0 and any other number read as false.
     */
    public boolean getIsReadDel() {
        return isReadDel == 1;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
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

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public long getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(long timeSend) {
        this.timeSend = timeSend;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getTimeLen() {
        return timeLen;
    }

    public void setTimeLen(int timeLen) {
        this.timeLen = timeLen;
    }

    public String getLocation_x() {
        return location_x;
    }

    public void setLocation_x(String location_x) {
        this.location_x = location_x;
    }

    public String getLocation_y() {
        return location_y;
    }

    public void setLocation_y(String location_y) {
        this.location_y = location_y;
    }

    public boolean isMySend() {
        return isMySend;
    }

    /**
     * The setter drops the is prefix; the matching getter is isMySend().
     */
    public void setMySend(boolean isMySend) {
        this.isMySend = isMySend;
    }

    public boolean isGroup() {
        return isGroup;
    }

    /**
     * clone(boolean) sets the group flag on the copy through this setter.
     */
    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public int getUploadSchedule() {
        return uploadSchedule;
    }

    public void setUploadSchedule(int uploadSchedule) {
        this.uploadSchedule = uploadSchedule;
    }

    public int getMessageState() {
        return messageState;
    }

    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }

    public boolean isSendRead() {
        return sendRead;
    }

    public void setSendRead(boolean sendRead) {
        this.sendRead = sendRead;
    }

    public int getReadPersons() {
        return readPersons;
    }

    public void setReadPersons(int readPersons) {
        this.readPersons = readPersons;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    /**
     * Takes the raw int while getIsReadDel() reports a boolean, so storing 2 makes the getter
     * return false.
     */
    public void setIsReadDel(int isReadDel) {
        this.isReadDel = isReadDel;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public int getIsExpired() {
        return isExpired;
    }

    public void setIsExpired(int isExpired) {
        this.isExpired = isExpired;
    }

    public int getIsEncrypt() {
        return isEncrypt;
    }

    public void setIsEncrypt(int isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getReSendCount() {
        return reSendCount;
    }

    public void setReSendCount(int reSendCount) {
        this.reSendCount = reSendCount;
    }

    public String getRoomJid() {
        return roomJid;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getReplyStatus() {
        return replyStatus;
    }

    public void setReplyStatus(int replyStatus) {
        this.replyStatus = replyStatus;
    }

    public String getPreMessageId() {
        return preMessageId;
    }

    public void setPreMessageId(String preMessageId) {
        this.preMessageId = preMessageId;
    }

    /**
     * messageId is set here and travels through copyFrom and toJsonString; it is neither a table
     * column nor part of a parcel.
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Like messageId, dynamicId exists only in the object and its JSON body, never in a column or
     * a parcel.
     */
    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Returns the shared instance itself, so changes made through it show up in every copy made by
     * copyFrom or clone.
     */
    public MessageExtra getExtra() {
        return extra;
    }

    public void setExtra(MessageExtra extra) {
        this.extra = extra;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * The flag stays with this one object: Gson skips it as transient, parcels omit it, and
     * copyFrom does not copy it, so every parsed, unparceled or cloned message starts as false.
     */
    public boolean isMoreSelected() {
        return isMoreSelected;
    }

    public void setMoreSelected(boolean moreSelected) {
        isMoreSelected = moreSelected;
    }

    /**
     * other字段中的附加信息：群通知的群信息，好友通知的验证信息
     */
    public static class Other {

        /**
         * The field names here are the keys expected in the JSON kept in the other column.
         */
        private String roomId;
        private String roomJid;
        private String roomName;
        private String userIds;
        private String userNames;
        /**
         * Stored as int flags, so the JSON must hold numbers for these keys rather than booleans.
         */
        private int isAgree;
        private int isAttritionNotice;
        private int showRead;
        private int allowSendCard;
        private String text;
        private String title;
        private String voice;
        private int voiceSize;
        private int size;
        private int addFriendStatus;
        private int fromAddTypeNew;
        /**
         * Three question and answer pairs are kept as six numbered fields, matching keys question1
         * to question3 and answer1 to answer3, rather than as a list.
         */
        private String question1;
        private String question2;
        private String question3;
        private String answer1;
        private String answer2;
        private String answer3;

        public String getRoomId() {
            return roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public String getRoomJid() {
            return roomJid;
        }

        public void setRoomJid(String roomJid) {
            this.roomJid = roomJid;
        }

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public String getUserIds() {
            return userIds;
        }

        public void setUserIds(String userIds) {
            this.userIds = userIds;
        }

        public String getUserNames() {
            return userNames;
        }

        public void setUserNames(String userNames) {
            this.userNames = userNames;
        }

        public int getIsAgree() {
            return isAgree;
        }

        public void setIsAgree(int isAgree) {
            this.isAgree = isAgree;
        }

        public int getIsAttritionNotice() {
            return isAttritionNotice;
        }

        public void setIsAttritionNotice(int isAttritionNotice) {
            this.isAttritionNotice = isAttritionNotice;
        }

        public int getShowRead() {
            return showRead;
        }

        public void setShowRead(int showRead) {
            this.showRead = showRead;
        }

        public int getAllowSendCard() {
            return allowSendCard;
        }

        public void setAllowSendCard(int allowSendCard) {
            this.allowSendCard = allowSendCard;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getVoice() {
            return voice;
        }

        public void setVoice(String voice) {
            this.voice = voice;
        }

        public int getVoiceSize() {
            return voiceSize;
        }

        public void setVoiceSize(int voiceSize) {
            this.voiceSize = voiceSize;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public int getAddFriendStatus() {
            return addFriendStatus;
        }

        public void setAddFriendStatus(int addFriendStatus) {
            this.addFriendStatus = addFriendStatus;
        }

        public int getFromAddTypeNew() {
            return fromAddTypeNew;
        }

        public void setFromAddTypeNew(int fromAddTypeNew) {
            this.fromAddTypeNew = fromAddTypeNew;
        }

        public String getQuestion1() {
            return question1;
        }

        public void setQuestion1(String question1) {
            this.question1 = question1;
        }

        public String getQuestion2() {
            return question2;
        }

        public void setQuestion2(String question2) {
            this.question2 = question2;
        }

        public String getQuestion3() {
            return question3;
        }

        public void setQuestion3(String question3) {
            this.question3 = question3;
        }

        public String getAnswer1() {
            return answer1;
        }

        public void setAnswer1(String answer1) {
            this.answer1 = answer1;
        }

        public String getAnswer2() {
            return answer2;
        }

        public void setAnswer2(String answer2) {
            this.answer2 = answer2;
        }

        public String getAnswer3() {
            return answer3;
        }

        public void setAnswer3(String answer3) {
            this.answer3 = answer3;
        }

    }
}
