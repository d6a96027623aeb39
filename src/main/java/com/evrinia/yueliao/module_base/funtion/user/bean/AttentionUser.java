/*
 * Holds one user relation record as plain fields, each with a getter and setter and no checks or
 * logic, so any value set is kept as given. Unset numeric fields read as 0 and object fields as
 * null. The friends field nests a second record of the same type, and that record can in turn
 * carry its own.
 */
package com.evrinia.yueliao.module_base.funtion.user.bean;

/**
 * A user seen from the signed-in user: remark name and description given to them, the follow relation
 * (status, statusFriend; toUserType 2 marks a public account), replyStatus (2: I refused them),
 * blacklist flags (blacklist: I blocked them, isBeenBlack: they blocked me), chat settings for that
 * friend (chatRecordTimeOut in days) and, in lists, the relation record in friends (with
 * addBlackTime in seconds).
 */
public class AttentionUser {

    /**
     * The id of the user this record describes; null until set, since nothing in this class
     * assigns it.
     */
    private String userId;
    private String nickname;
    private String remarkName;
    private String describe;
    /**
     * status and statusFriend are two separate ints. Each reads 0 when the answer leaves it out,
     * which cannot be told apart from a 0 that was actually sent.
     */
    private int status;
    private int statusFriend;
    private int toUserType;
    private int replyStatus;
    /**
     * blacklist and isBeenBlack are independent fields, so both may be set at once when each side
     * has blocked the other.
     */
    private int blacklist;
    private int isBeenBlack;
    /**
     * screenShotNotice, isReadDestroy and offlineNoPushMsg are stored as plain ints, and nothing
     * here limits them to particular values.
     */
    private int screenShotNotice;
    private int isReadDestroy;
    private int offlineNoPushMsg;
    /**
     * A long count of days. To compare it with a millisecond clock, multiply by 86,400,000, so 7
     * days is 604,800,000 ms.
     */
    private long chatRecordTimeOut;
    /**
     * Seconds, not milliseconds: a stored 90 stands for 90,000 ms when compared with a millisecond
     * clock.
     */
    private long addBlackTime;
    /**
     * Same type as the enclosing class, so one record can nest another. It stays null unless set,
     * so check it for null before reading through it.
     */
    private AttentionUser friends;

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

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatusFriend() {
        return statusFriend;
    }

    public void setStatusFriend(int statusFriend) {
        this.statusFriend = statusFriend;
    }

    public int getToUserType() {
        return toUserType;
    }

    public void setToUserType(int toUserType) {
        this.toUserType = toUserType;
    }

    public int getReplyStatus() {
        return replyStatus;
    }

    public void setReplyStatus(int replyStatus) {
        this.replyStatus = replyStatus;
    }

    public int getBlacklist() {
        return blacklist;
    }

    public void setBlacklist(int blacklist) {
        this.blacklist = blacklist;
    }

    public int getIsBeenBlack() {
        return isBeenBlack;
    }

    public void setIsBeenBlack(int isBeenBlack) {
        this.isBeenBlack = isBeenBlack;
    }

    public int getScreenShotNotice() {
        return screenShotNotice;
    }

    public void setScreenShotNotice(int screenShotNotice) {
        this.screenShotNotice = screenShotNotice;
    }

    public int getIsReadDestroy() {
        return isReadDestroy;
    }

    public void setIsReadDestroy(int isReadDestroy) {
        this.isReadDestroy = isReadDestroy;
    }

    public int getOfflineNoPushMsg() {
        return offlineNoPushMsg;
    }

    public void setOfflineNoPushMsg(int offlineNoPushMsg) {
        this.offlineNoPushMsg = offlineNoPushMsg;
    }

    public long getChatRecordTimeOut() {
        return chatRecordTimeOut;
    }

    public void setChatRecordTimeOut(long chatRecordTimeOut) {
        this.chatRecordTimeOut = chatRecordTimeOut;
    }

    public long getAddBlackTime() {
        return addBlackTime;
    }

    public void setAddBlackTime(long addBlackTime) {
        this.addBlackTime = addBlackTime;
    }

    /**
     * Returns the stored reference itself, so changes made through the returned object also show
     * in this record.
     */
    public AttentionUser getFriends() {
        return friends;
    }

    public void setFriends(AttentionUser friends) {
        this.friends = friends;
    }

}
