/*
 * Holds a public group's info page data as plain fields, with a nested NoticeBean for its notice
 * and a list of members. It implements Serializable, so Java serialization also writes the notice
 * and every member.
 */
package com.evrinia.yueliao.module_base.funtion.group;

import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomMembereBean;
import java.io.Serializable;
import java.util.List;

/**
 * A public group as its info page shows it: ids, name, owner, description, sizes, isLook (0 shows
 * the owner's avatar), join and member rules, mute time, avatar urls, notice and members.
 */
public class OpenGroupInfoBean implements Serializable {

    /**
     * id and jid are two identifiers of the group, kept side by side.
     */
    private String id;
    private String jid;
    private String name;
    private String nickname;
    private String desc;
    /**
     * The owner's id is an int here, whereas SearchUserAndRoomBean.RoomsBean keeps it as a String.
     */
    private int userId;
    private int userSize;
    private int maxUserSize;
    /**
     * Like the int flags below, this reads 0 when never set. For isLook, 0 is the value that shows
     * the owner's avatar.
     */
    private int isLook;
    /**
     * Each of these rule flags is a primitive int with no range check, so any number set is kept
     * as given.
     */
    private int isNeedVerify;
    private int showRead;
    private int allowSendCard;
    private int allowConference;
    private int allowSpeakCourse;
    private int allowUploadFile;
    /**
     * A long, so an unset mute time reads 0.
     */
    private long talkTime;
    /**
     * Two avatar urls whose accessors keep the field's lower-case first letter, such as
     * getoGroupHeads.
     */
    private String oGroupHeads;
    private String tGroupHeads;
    /**
     * Null when no notice was set; check it before reading the text.
     */
    private NoticeBean notice;
    /**
     * Serializing this bean writes each member too, so MucRoomMembereBean must be serializable or
     * NotSerializableException is thrown.
     */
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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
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

    public String getoGroupHeads() {
        return oGroupHeads;
    }

    public void setoGroupHeads(String oGroupHeads) {
        this.oGroupHeads = oGroupHeads;
    }

    /**
     * gettGroupHeads and getTGroupHeads both return the same field, and settGroupHeads is the only
     * setter.
     */
    public String gettGroupHeads() {
        return tGroupHeads;
    }

    public String getTGroupHeads() {
        return tGroupHeads;
    }

    public void settGroupHeads(String tGroupHeads) {
        this.tGroupHeads = tGroupHeads;
    }

    public NoticeBean getNotice() {
        return notice;
    }

    public void setNotice(NoticeBean notice) {
        this.notice = notice;
    }

    public List<MucRoomMembereBean> getMembers() {
        return members;
    }

    public void setMembers(List<MucRoomMembereBean> members) {
        this.members = members;
    }

    /**
     * The group notice.
     */
    public static class NoticeBean implements Serializable {

        /**
         * The notice text, the only field of the notice.
         */
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

    }
}
