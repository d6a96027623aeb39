/*
 * Holds one group invitation or join request as plain fields with getters and setters. The users
 * it concerns are a list of the nested UserListBean. Nothing here checks or converts a value; each
 * getter returns what was last set, or the field's default.
 */
package com.evrinia.yueliao.module_base.funtion.group;

import java.util.List;

/**
 * An invitation to a group or a request to join it: the group, its member count, status (0
 * waiting), who asked and why, the join question and answer, who handled it, and the users
 * concerned.
 */
public class InviteInfoBean {

    /**
     * Two identifiers for the same group are kept side by side, and neither is derived from the
     * other here.
     */
    private String roomId;
    private String roomJid;
    private String roomName;
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int userIdNumber;
    /**
     * Because the field is a primitive int, an unset status reads 0, the same value the class
     * comment gives for a waiting request.
     */
    private int status;
    /**
     * The id of the one who asked is a String, while operator below is an int, so comparing the
     * two needs a conversion.
     */
    private String applicantId;
    private String nickname;
    private String reason;
    private String question;
    /**
     * A String, unlike the int status, so it must be compared as text.
     */
    private String addRoomStatus;
    private String roomQuestion;
    private String roomAnswer;
    /**
     * An int id of whoever handled the request; it reads 0 when unset.
     */
    private int operator;
    private String operatorName;
    /**
     * Null until set. The getter returns this same list, so changes made through it change this
     * bean.
     */
    private List<UserListBean> userList;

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

    public int getUserIdNumber() {
        return userIdNumber;
    }

    public void setUserIdNumber(int userIdNumber) {
        this.userIdNumber = userIdNumber;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getApplicantId() {
        return applicantId;
    }

    public void setApplicantId(String applicantId) {
        this.applicantId = applicantId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAddRoomStatus() {
        return addRoomStatus;
    }

    public void setAddRoomStatus(String addRoomStatus) {
        this.addRoomStatus = addRoomStatus;
    }

    public String getRoomQuestion() {
        return roomQuestion;
    }

    public void setRoomQuestion(String roomQuestion) {
        this.roomQuestion = roomQuestion;
    }

    public String getRoomAnswer() {
        return roomAnswer;
    }

    public void setRoomAnswer(String roomAnswer) {
        this.roomAnswer = roomAnswer;
    }

    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public List<UserListBean> getUserList() {
        return userList;
    }

    public void setUserList(List<UserListBean> userList) {
        this.userList = userList;
    }

    /**
     * A user named in an invitation or join request, with the avatar urls and the alert text given
     * for them (several alerts separated by ";").
     */
    public static class UserListBean {

        private String userId;
        private String nickname;
        private String headImgUrl;
        /**
         * A second avatar url kept next to headImgUrl. Its accessors keep the field's lower-case
         * first letter: gettHeadImgUrl and settHeadImgUrl.
         */
        private String tHeadImgUrl;
        /**
         * Split the text on ";" to get each alert; "a;b" gives two alerts.
         */
        private String alertMsg;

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

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public void setHeadImgUrl(String headImgUrl) {
            this.headImgUrl = headImgUrl;
        }

        public String gettHeadImgUrl() {
            return tHeadImgUrl;
        }

        public void settHeadImgUrl(String tHeadImgUrl) {
            this.tHeadImgUrl = tHeadImgUrl;
        }

        public String getAlertMsg() {
            return alertMsg;
        }

        public void setAlertMsg(String alertMsg) {
            this.alertMsg = alertMsg;
        }

    }
}
