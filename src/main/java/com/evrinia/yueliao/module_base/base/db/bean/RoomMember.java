/*
 * Maps one group member to a table row, so a user in several groups has one row per roomId.
 * Besides plain accessors, it derives the name to show and the invisible flag from the stored
 * fields.
 */
package com.evrinia.yueliao.module_base.base.db.bean;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 群成员实体，按roomId区分所在的群
 */
@DatabaseTable
public class RoomMember {
    @DatabaseField(generatedId = true)
    private int _id;// 主键
    @DatabaseField
    private String roomId;// 群id
    @DatabaseField
    private String userId;
    @DatabaseField
    private String userName;// 昵称
    @DatabaseField
    private String cardName;// 群名片
    /**
     * setRole stores any int; nothing here checks it against the listed roles.
     */
    @DatabaseField
    private int role;// 角色：1群主，2管理员，3普通成员，4隐身人
    @DatabaseField
    private int createTime;// 加入时间

    public RoomMember() {
    }

    /**
     * 显示的名字：有群名片时用群名片
     */
    public String getShowName() {
        // TextUtils.isEmpty treats null and "" alike, so an unset or blank card name falls back to
        // userName. For example, cardName "" with userName "Tom" gives "Tom". If both are unset,
        // the result is userName as stored, which may be null.
        return TextUtils.isEmpty(cardName) ? userName : cardName;
    }

    /**
     * 隐身人不能发言
     */
    public boolean isInvisible() {
        // Only role 4 counts. Roles 1, 2 and 3, and any other value, give false.
        return role == 4;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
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

}
