/*
 * Holds the fields of an invitation message with getters and setters only. Nothing is checked or
 * converted.
 */
package com.evrinia.yueliao.module_base.funtion.group;

/**
 * The JSON of an invitation message: the message id, the invited user, the invitation type, who
 * invited, and the group.
 */
public class InviteVerifyUserDetailsBean {

    /**
     * A String id, while type is an int that reads 0 when absent.
     */
    private String messageId;
    private String toUserId;
    private int type;
    /**
     * The inviter's id is a String here, as in InviteInfoBean.applicantId.
     */
    private String applicantId;
    private String roomId;
    private String roomJid;
    private String roomName;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getApplicantId() {
        return applicantId;
    }

    public void setApplicantId(String applicantId) {
        this.applicantId = applicantId;
    }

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

}
