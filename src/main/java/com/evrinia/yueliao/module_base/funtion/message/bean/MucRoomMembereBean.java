/*
 * Holds one group member as plain Serializable data with getters and setters and no checks, so it
 * can travel inside MucRoomBean's serialized graph. Numeric fields never set read 0, so role 0 is
 * neither owner nor manager.
 */
package com.evrinia.yueliao.module_base.funtion.message.bean;

import java.io.Serializable;

/**
 * A member of a group: id, nickname and the remark (group card) name, role (1 owner, 2 manager),
 * join time, avatar urls, the time until which the member is muted, and the member's own
 * no-push and shield flags.
 */
public class MucRoomMembereBean implements Serializable {

    private String userId;
    private String nickName;
    private String remarkName;
    private int role;
    /**
     * An int: it can hold seconds since 1970, but a millisecond time would overflow its range.
     */
    private int createTime;
    private String headImgUrl;
    private String tHeadImgUrl;
    /**
     * The member's own mute deadline, apart from the group-wide talkTime in MucRoomBean; compare
     * it with the current time in the same unit.
     */
    private long talkTime;
    private int offlineNoPushMsg;
    private int shieldMsg;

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

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    /**
     * As in MucRoomBean, the lowercase letter after "get" keeps the bean property name equal to
     * the field, tHeadImgUrl.
     */
    public String gettHeadImgUrl() {
        return tHeadImgUrl;
    }

    public void settHeadImgUrl(String tHeadImgUrl) {
        this.tHeadImgUrl = tHeadImgUrl;
    }

    public long getTalkTime() {
        return talkTime;
    }

    public void setTalkTime(long talkTime) {
        this.talkTime = talkTime;
    }

    public int getOfflineNoPushMsg() {
        return offlineNoPushMsg;
    }

    public void setOfflineNoPushMsg(int offlineNoPushMsg) {
        this.offlineNoPushMsg = offlineNoPushMsg;
    }

    public int getShieldMsg() {
        return shieldMsg;
    }

    public void setShieldMsg(int shieldMsg) {
        this.shieldMsg = shieldMsg;
    }

}
