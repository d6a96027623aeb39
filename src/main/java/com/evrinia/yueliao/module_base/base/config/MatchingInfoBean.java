/*
 * Holds one game match result, as carried in a match message, with one plain getter and setter per
 * field and no logic. Unset fields keep Java defaults: 0 for the numbers, null for the Strings.
 */
package com.evrinia.yueliao.module_base.base.config;

/**
 * 游戏匹配结果（匹配消息的 objectId）
 */
public class MatchingInfoBean {
    // 请求匹配时的发送时间，用来对应这次匹配
    private long sendTime;
    // 匹配状态
    private int status;
    // 对手的 userId
    private int userId;
    // 对手昵称
    private String nickname;
    // 对手性别
    private int sex;
    // 对手生日（秒）
    private long birthday;
    // 对手头像
    private String headImgUrl;
    // 游戏房间号
    private String roomId;
    // 1 表示对手是机器人
    private int isNpc;

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * An int here, while user ids elsewhere in this code are Strings, so comparing it to one needs
     * a conversion.
     */
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Seconds per the field note; multiply by 1000 for milliseconds, for example 1000 s becomes
     * 1000000 ms.
     */
    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Only 1 is described as a robot opponent; other values, including the default 0, are not.
     */
    public int getIsNpc() {
        return isNpc;
    }

    public void setIsNpc(int isNpc) {
        this.isNpc = isNpc;
    }
}
