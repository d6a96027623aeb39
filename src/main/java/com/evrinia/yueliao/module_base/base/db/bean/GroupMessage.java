/*
 * Stores a group notice, such as a join request or an admin change, as an ORMLite row. The JSON
 * constructor parses the incoming body with Gson into a ChatMessage and copies its packet id,
 * sender, recipient, object id, room name and send time. It then tries to read a roomId out of
 * objectId. The constructor does not touch ownerId, userId, handler, handlerId, reason, opinion,
 * state, msgState, isGroup or isRead, so they stay null, 0 or false until set through the setters.
 */
package com.evrinia.yueliao.module_base.base.db.bean;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * 群通知消息（入群申请、管理员变更等）
 */
@DatabaseTable
public class GroupMessage {
    @DatabaseField(generatedId = true)
    private int _id;// 主键
    @DatabaseField
    private String ownerId;// 当前登录用户
    @DatabaseField
    private String packetId;
    /**
     * The JSON constructor does not fill this field; roomId is kept separately and comes from
     * objectId.
     */
    @DatabaseField
    private String userId;// 群jid
    @DatabaseField
    private String roomId;
    @DatabaseField
    private String roomName;
    @DatabaseField
    private String fromUserId;
    @DatabaseField
    private String fromUserName;
    @DatabaseField
    private String toUserId;
    @DatabaseField
    private String toUserName;
    @DatabaseField
    private String handler;// 处理人
    @DatabaseField
    private String handlerId;
    @DatabaseField
    private String objectId;
    @DatabaseField
    private String reason;
    @DatabaseField
    private String opinion;
    @DatabaseField
    private int state;
    @DatabaseField
    private int msgState;
    @DatabaseField
    private int isGroup;
    @DatabaseField
    private boolean isRead;
    @DatabaseField
    private long timeSend;

    /**
     * Used by ORMLite to rebuild rows; every field keeps its Java default.
     */
    public GroupMessage() {
    }

    /**
     * 由群通知消息的消息体（json）生成
     */
    public GroupMessage(String json) {
        // Stays null when the input is null or empty, since Gson's fromJson returns null then. It
        // also stays null when fromJson throws on malformed JSON, which is caught below. In either
        // case construction still succeeds and every field keeps its default.
        ChatMessage message = null;
        try {
            message = new Gson().fromJson(json, ChatMessage.class);
        } catch (Exception e) {
            // The failure is only printed, not rethrown, so a bad body cannot be told from an
            // empty one except by checking fields such as packetId.
            e.printStackTrace();
        }
        if (message != null) {
            packetId = message.getPacketId();
            fromUserId = message.getFromUserId();
            fromUserName = message.getFromUserName();
            toUserId = message.getToUserId();
            toUserName = message.getToUserName();
            objectId = message.getObjectId();
            roomName = message.getRoomName();
            timeSend = message.getTimeSend();
            // A verification for the group's owner or managers names its room in objectId.
            try {
                // optString with a null fallback gives null when the key is absent, so
                // {"roomId":"r1"} gives "r1" and {"other":1} gives null. A null or non-object
                // objectId makes the JSONObject constructor throw, and roomId stays null.
                roomId = new JSONObject(objectId).optString("roomId", null);
            } catch (Exception ignored) {
                // not a JSON object: a plain verification notice
            }
        }
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public String getHandlerId() {
        return handlerId;
    }

    public void setHandlerId(String handlerId) {
        this.handlerId = handlerId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getMsgState() {
        return msgState;
    }

    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }

    public int getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public long getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(long timeSend) {
        this.timeSend = timeSend;
    }

}
