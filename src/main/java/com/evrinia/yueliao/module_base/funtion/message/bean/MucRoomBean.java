/*
 * Holds a group as plain Serializable data with getters and setters and no logic, checks or
 * copies. The nested Notice and question types, and the member beans it holds, are Serializable
 * too, so the whole object graph can go through Java serialization as long as the lists set into
 * it are serializable lists. Fields never set stay null for objects and 0 for numbers, so a 0 in
 * isLook, s or a permission flag looks the same as a value that never arrived.
 */
package com.evrinia.yueliao.module_base.funtion.message.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A group as the server describes it: id (used by HTTP) and jid (XMPP), name, owner nickname and id,
 * description, remark, sizes, isLook (1 public group), join rules (isNeedVerify, addRoomStatus "0"
 * no one, "1" anyone, "2" owner approves, "3" question, "4" question with answer), member
 * permissions, whole-group mute time, record timeout, avatar urls, s (-1 when the group is gone),
 * how the user joined (source "1" to "5"), the notices, the join questions, the signed-in user's
 * member record and all members.
 */
public class MucRoomBean implements Serializable {

    private String id;
    private String jid;
    private String name;
    /**
     * Together with userId this names the group's owner, not the signed-in user, whose own record
     * is in member.
     */
    private String nickName;
    private String desc;
    private String remark;
    private String userId;
    /**
     * No code here derives userSize from members, so the count and the list's size can differ.
     */
    private int userSize;
    private int maxUserSize;
    private int isLook;
    private int isNeedVerify;
    /**
     * A String, unlike the int flags around it, so compare with "2".equals(value) and not ==; it
     * is null when never set.
     */
    private String addRoomStatus;
    private int allowInviteFriend;
    private int showRead;
    private int allowSendCard;
    private int allowConference;
    private int allowSpeakCourse;
    private int allowUploadFile;
    /**
     * The whole-group mute time; MucRoomMembereBean keeps its own talkTime, so muting the group
     * and muting one member are stored in separate fields.
     */
    private long talkTime;
    private long chatRecordTimeOut;
    private String oGroupHeads;
    private String tGroupHeads;
    /**
     * An int, so an unset value reads 0 and not -1; only an explicit -1 marks the group as gone.
     */
    private int s;
    private String source;
    /**
     * Kept apart from notices: setting one does not change the other, so lastNotice need not be an
     * entry of the list.
     */
    private Notice lastNotice;
    private List<Notice> notices;
    /**
     * Two types with the same two fields. Which one is filled says whose answer the answer field
     * holds, so read the field that matches the join rule.
     */
    private RoomQuestionDTO roomQuestionDTO;
    private RoomQuestionDTOByMe roomQuestionDTOByMe;
    /**
     * A separate reference from the entries in members; editing it changes an entry in the list
     * only if the same instance was set in both.
     */
    private MucRoomMembereBean member;
    private List<MucRoomMembereBean> members;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getUserSize() {
        return userSize;
    }

    public void setUserSize(int userSize) {
        this.userSize = userSize;
    }

    public int getMaxUserSize() {
        return maxUserSize;
    }

    public void setMaxUserSize(int maxUserSize) {
        this.maxUserSize = maxUserSize;
    }

    public int getIsLook() {
        return isLook;
    }

    public void setIsLook(int isLook) {
        this.isLook = isLook;
    }

    public int getIsNeedVerify() {
        return isNeedVerify;
    }

    public void setIsNeedVerify(int isNeedVerify) {
        this.isNeedVerify = isNeedVerify;
    }

    public String getAddRoomStatus() {
        return addRoomStatus;
    }

    public void setAddRoomStatus(String addRoomStatus) {
        this.addRoomStatus = addRoomStatus;
    }

    public int getAllowInviteFriend() {
        return allowInviteFriend;
    }

    public void setAllowInviteFriend(int allowInviteFriend) {
        this.allowInviteFriend = allowInviteFriend;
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

    public int getAllowConference() {
        return allowConference;
    }

    public void setAllowConference(int allowConference) {
        this.allowConference = allowConference;
    }

    public int getAllowSpeakCourse() {
        return allowSpeakCourse;
    }

    public void setAllowSpeakCourse(int allowSpeakCourse) {
        this.allowSpeakCourse = allowSpeakCourse;
    }

    public int getAllowUploadFile() {
        return allowUploadFile;
    }

    public void setAllowUploadFile(int allowUploadFile) {
        this.allowUploadFile = allowUploadFile;
    }

    public long getTalkTime() {
        return talkTime;
    }

    public void setTalkTime(long talkTime) {
        this.talkTime = talkTime;
    }

    public long getChatRecordTimeOut() {
        return chatRecordTimeOut;
    }

    public void setChatRecordTimeOut(long chatRecordTimeOut) {
        this.chatRecordTimeOut = chatRecordTimeOut;
    }

    /**
     * The lowercase letter after "get" makes the bean property name match the field, oGroupHeads.
     * A getter named getOGroupHeads would instead expose a property named OGroupHeads to JavaBeans
     * tools.
     */
    public String getoGroupHeads() {
        return oGroupHeads;
    }

    public void setoGroupHeads(String oGroupHeads) {
        this.oGroupHeads = oGroupHeads;
    }

    public String gettGroupHeads() {
        return tGroupHeads;
    }

    public void settGroupHeads(String tGroupHeads) {
        this.tGroupHeads = tGroupHeads;
    }

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Notice getLastNotice() {
        return lastNotice;
    }

    public void setLastNotice(Notice lastNotice) {
        this.lastNotice = lastNotice;
    }

    public List<Notice> getNotices() {
        return notices;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getNotices.
     */
    public void setNotices(List<Notice> notices) {
        this.notices = notices;
    }

    public RoomQuestionDTO getRoomQuestionDTO() {
        return roomQuestionDTO;
    }

    public void setRoomQuestionDTO(RoomQuestionDTO roomQuestionDTO) {
        this.roomQuestionDTO = roomQuestionDTO;
    }

    public RoomQuestionDTOByMe getRoomQuestionDTOByMe() {
        return roomQuestionDTOByMe;
    }

    public void setRoomQuestionDTOByMe(RoomQuestionDTOByMe roomQuestionDTOByMe) {
        this.roomQuestionDTOByMe = roomQuestionDTOByMe;
    }

    public MucRoomMembereBean getMember() {
        return member;
    }

    public void setMember(MucRoomMembereBean member) {
        this.member = member;
    }

    public List<MucRoomMembereBean> getMembers() {
        return members;
    }

    public void setMembers(List<MucRoomMembereBean> members) {
        this.members = members;
    }

    /**
     * A group notice: its id, who posted it, its text and when, in seconds.
     */
    public static class Notice implements Serializable {

        private String id;
        private String userId;
        private String nickname;
        private String text;
        /**
         * Seconds, so new Date(time * 1000L) gives the Java date; passing time straight to a
         * millisecond API lands a few weeks after January 1970.
         */
        private long time;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

    }
    /**
     * The join question with the answer the owner set.
     */
    public static class RoomQuestionDTO implements Serializable {

        private String question;
        private String answer;

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        /**
         * The answer the owner expects, which an applicant's reply is compared against.
         */
        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

    }
    /**
     * The join question the owner set without an answer to check, with the answer given.
     */
    public static class RoomQuestionDTOByMe implements Serializable {

        private String question;
        private String answer;

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        /**
         * The answer the user gave; no owner answer is stored in this type.
         */
        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

    }
}
