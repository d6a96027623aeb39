/*
 * Keeps a friend-request notice exchanged with another user as an ORMLite row. Incoming notices
 * are built from a ChatMessage: the sender becomes the other party, and the message's other JSON
 * supplies the verification text, voice, questions, answers and room. Outgoing notices come from
 * createWillSendMessage, which makes the recipient the other party and stamps a fresh packet id
 * and send time. toJsonString turns a row back into a message body that carries only the header
 * fields. ownerId is set only on the outgoing path.
 */
package com.evrinia.yueliao.module_base.base.db.bean;

import android.text.TextUtils;

import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

/**
 * 新的朋友：与某个用户之间最新的好友通知，一个用户一行
 */
@DatabaseTable
public class NewFriendMessage {
    @DatabaseField(generatedId = true)
    private int _id;// 主键
    @DatabaseField
    private String ownerId;// 当前登录用户
    /**
     * Both builders set this to the other party: the sender for a received notice, the recipient
     * for one built to send.
     */
    @DatabaseField
    private String userId;// 对方的userId
    @DatabaseField
    private String nickName;// 对方的昵称
    @DatabaseField
    private int type;
    @DatabaseField
    private String content;
    @DatabaseField
    private String fromUserId;
    @DatabaseField
    private String fromUserName;
    @DatabaseField
    private String toUserId;
    @DatabaseField
    private String toUserName;
    @DatabaseField
    private long timeSend;
    @DatabaseField
    private String packetId;
    @DatabaseField
    private int state;// 通知状态
    @DatabaseField
    private boolean isRead;
    @DatabaseField
    private boolean isMySend;
    @DatabaseField(defaultValue = "0")
    private int unRead;// 未读标记，大于0为未读
    @DatabaseField
    private String text;// 验证信息
    @DatabaseField
    private String title;
    @DatabaseField
    private String voice;// 语音验证的地址
    @DatabaseField
    private int voiceSize;
    @DatabaseField
    private int size;
    @DatabaseField
    private int addFriendStatus;// 对方的加好友方式
    @DatabaseField
    private int fromAddTypeNew;// 来源
    @DatabaseField
    private String question1;
    @DatabaseField
    private String question2;
    @DatabaseField
    private String question3;
    @DatabaseField
    private String answer1;
    @DatabaseField
    private String answer2;
    @DatabaseField
    private String answer3;
    @DatabaseField
    private String roomId;
    @DatabaseField
    private String roomName;

    /**
     * No-argument constructor that ORMLite uses to rebuild rows.
     */
    public NewFriendMessage() {
    }

    /**
     * 由收到的好友通知消息生成；验证信息在消息的other字段中
     */
    public NewFriendMessage(ChatMessage message) {
        // Copies the header fields straight from the message; ownerId, state, isRead, isMySend and
        // unRead keep their defaults of null, false and 0 until set.
        type = message.getType();
        content = message.getContent();
        fromUserId = message.getFromUserId();
        fromUserName = message.getFromUserName();
        toUserId = message.getToUserId();
        toUserName = message.getToUserName();
        timeSend = message.getTimeSend();
        packetId = message.getPacketId();
        // For a received notice the other party is the sender, so userId and nickName copy the
        // from fields; the outgoing builder fills them from the recipient instead.
        userId = message.getFromUserId();
        nickName = message.getFromUserName();
        // Stays null when other is null or empty, because the check below skips parsing, or when
        // Gson throws on malformed JSON; every verification field then keeps its Java default,
        // null or 0.
        ChatMessage.Other other = null;
        if (!TextUtils.isEmpty(message.getOther())) {
            try {
                other = new Gson().fromJson(message.getOther(), ChatMessage.Other.class);
            } catch (Exception e) {
                // The failure is only printed; construction finishes with the header fields filled
                // and the verification fields empty.
                e.printStackTrace();
            }
        }
        if (other != null) {
            text = other.getText();
            title = other.getTitle();
            voice = other.getVoice();
            voiceSize = other.getVoiceSize();
            size = other.getSize();
            addFriendStatus = other.getAddFriendStatus();
            fromAddTypeNew = other.getFromAddTypeNew();
            question1 = other.getQuestion1();
            question2 = other.getQuestion2();
            question3 = other.getQuestion3();
            answer1 = other.getAnswer1();
            answer2 = other.getAnswer2();
            answer3 = other.getAnswer3();
            roomId = other.getRoomId();
            roomName = other.getRoomName();
        }
    }

    /**
     * 接收方的userId（数字）
     */
    public int getTouserId() {
        try {
            // Integer.parseInt throws NumberFormatException for null as well, so null, "", "abc"
            // and a value past the int range such as "3000000000" all return 0, while "10005"
            // returns 10005; 0 therefore also means the id could not be read.
            return Integer.parseInt(toUserId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 生成一条要发给对方的好友消息
     */
    public static NewFriendMessage createWillSendMessage(User self, int type, String content, Friend friend) {
        // Passes the friend's nickname rather than getShowName, so a locally set remark name does
        // not go into the message; friend must not be null.
        return createWillSendMessage(self, type, content, friend.getUserId(), friend.getNickName());
    }

    public static NewFriendMessage createWillSendMessage(User self, int type, String content, String toUserId, String toNickName) {
        NewFriendMessage message = new NewFriendMessage();
        message.setType(type);
        message.setContent(content);
        // ownerId and fromUserId both come from self, while userId and toUserId are the recipient,
        // so the row is filed under the other party in the same way as a received one.
        message.setOwnerId(self.getUserId());
        message.setUserId(toUserId);
        message.setNickName(toNickName);
        message.setFromUserId(self.getUserId());
        message.setFromUserName(self.getNickName());
        message.setToUserId(toUserId);
        message.setToUserName(toNickName);
        message.setTimeSend(TimeUtil.sk_time_current_time());
        // A random UUID with its four hyphens removed leaves 32 hex characters, giving each
        // outgoing notice its own packet id.
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        // Marked as the current user's own and already read when it is created.
        message.setMySend(true);
        message.setRead(true);
        return message;
    }

    /**
     * 转成消息体json
     */
    public String toJsonString() {
        // Builds a new ChatMessage from only these eight header fields; the verification details,
        // state and room fields of this row are not copied, and the JSON text comes from
        // ChatMessage.toJsonString.
        ChatMessage message = new ChatMessage();
        message.setType(type);
        message.setContent(content);
        message.setFromUserId(fromUserId);
        message.setFromUserName(fromUserName);
        message.setToUserId(toUserId);
        message.setToUserName(toUserName);
        message.setTimeSend(timeSend);
        message.setPacketId(packetId);
        return message.toJsonString();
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isMySend() {
        return isMySend;
    }

    public void setMySend(boolean isMySend) {
        this.isMySend = isMySend;
    }

    public int getUnRead() {
        return unRead;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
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

}
