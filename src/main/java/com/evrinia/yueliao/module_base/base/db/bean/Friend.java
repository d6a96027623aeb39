/*
 * Holds one friend or other known account as an ORMLite row with a generated key and a unique
 * userId, plus profile fields, relationship codes, per-chat settings such as do-not-disturb and
 * burn-after-reading, a chat draft and a pin time. It implements Serializable so whole objects can
 * be passed or kept with Java serialization. Two boolean fields that are not database columns
 * carry list-selection state for the UI. getShowName is the one derived value, and it picks the
 * remark name over the nickname.
 */
package com.evrinia.yueliao.module_base.base.db.bean;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 好友（联系人）实体，一个userId一行
 */
@DatabaseTable
public class Friend implements Serializable {
    @DatabaseField(generatedId = true)
    private int _id;// 主键
    /**
     * Declared unique, so the database constraint rejects a second row with the same userId
     * instead of adding a duplicate.
     */
    @DatabaseField(unique = true)
    private String userId;// 好友的userId
    @DatabaseField
    private String nickName;// 昵称
    @DatabaseField
    private String remarkName;// 备注名
    @DatabaseField
    private String describe;// 描述
    @DatabaseField
    private String headImgUrl;
    @DatabaseField
    private String account;
    @DatabaseField
    private long birthday;
    @DatabaseField
    private int sex;
    @DatabaseField
    private int countryId;
    @DatabaseField
    private int provinceId;
    @DatabaseField
    private int cityId;
    @DatabaseField
    private int areaId;
    /**
     * Stored as an int, while birthday and the later time fields are longs.
     */
    @DatabaseField
    private int createTime;
    /**
     * Declared with a database default of 0, like the flag columns below that carry the same
     * annotation; the inline list gives 0 as the stranger state.
     */
    @DatabaseField(defaultValue = "0")
    private int status;// 关系状态：-1拉黑，0陌生人，1关注，2好友，5粉丝，8系统号
    @DatabaseField(defaultValue = "0")
    private int statusFriend;// 好友关系：1、2单向，3互为好友
    @DatabaseField(defaultValue = "0")
    private int isBeBlack;// 是否被对方拉黑
    @DatabaseField(defaultValue = "0")
    private int replyStatus;// 回复动态的权限状态
    @DatabaseField(defaultValue = "0")
    private int onlyAllowAttentionSendMsg;// 是否只允许关注的人发消息
    @DatabaseField(defaultValue = "0")
    private int screenShotNotice;// 截屏通知
    @DatabaseField(defaultValue = "0")
    private int isReadDestroy;// 阅后即焚
    @DatabaseField(defaultValue = "0")
    private int offlineNoPushMsg;// 消息免打扰
    @DatabaseField(defaultValue = "0")
    private long chatRecordTimeOut;// 消息保留天数
    @DatabaseField(defaultValue = "0")
    private int attentionTag;
    @DatabaseField(defaultValue = "0")
    private int roomFlag;// 是否是群，1是
    /**
     * When no draft has been saved, draftContent is null and draftTime keeps the Java default 0 in
     * a new object.
     */
    @DatabaseField
    private String draftContent;// 草稿内容
    @DatabaseField
    private long draftTime;// 草稿时间
    @DatabaseField(defaultValue = "0")
    private long topTime;// 置顶时间
    @DatabaseField(defaultValue = "0")
    private long downloadTime;// 聊天记录下载时间
    private boolean check;// 选择状态，只在界面上使用
    /**
     * Works like check: it is absent from the table but kept when the object is serialized.
     */
    private boolean selected;// 选择状态，只在界面上使用

    /**
     * ORMLite builds each row it reads through this no-argument constructor before it fills the
     * fields.
     */
    public Friend() {
    }

    /**
     * 显示的名字：有备注名时用备注名
     */
    public String getShowName() {
        // TextUtils.isEmpty treats null and "" the same, so remarkName "" with nickName "Amy"
        // gives "Amy", and remarkName "Mom" wins over any nickname; if the remark name is empty,
        // the nickname is returned even if it is null.
        return TextUtils.isEmpty(remarkName) ? nickName : remarkName;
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

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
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

    public int getIsBeBlack() {
        return isBeBlack;
    }

    public void setIsBeBlack(int isBeBlack) {
        this.isBeBlack = isBeBlack;
    }

    public int getReplyStatus() {
        return replyStatus;
    }

    public void setReplyStatus(int replyStatus) {
        this.replyStatus = replyStatus;
    }

    public int getOnlyAllowAttentionSendMsg() {
        return onlyAllowAttentionSendMsg;
    }

    public void setOnlyAllowAttentionSendMsg(int onlyAllowAttentionSendMsg) {
        this.onlyAllowAttentionSendMsg = onlyAllowAttentionSendMsg;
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

    public int getAttentionTag() {
        return attentionTag;
    }

    public void setAttentionTag(int attentionTag) {
        this.attentionTag = attentionTag;
    }

    public int getRoomFlag() {
        return roomFlag;
    }

    public void setRoomFlag(int roomFlag) {
        this.roomFlag = roomFlag;
    }

    public String getDraftContent() {
        return draftContent;
    }

    public void setDraftContent(String draftContent) {
        this.draftContent = draftContent;
    }

    public long getDraftTime() {
        return draftTime;
    }

    public void setDraftTime(long draftTime) {
        this.draftTime = draftTime;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
