/*
 * Maps one row of an ORMLite table that pairs the logged-in user, with their own id and number,
 * with a phone contact who has an account, holding that contact's id, name and number. It is a
 * plain holder; ORMLite builds the rows it reads through the no-argument constructor.
 */
package com.evrinia.yueliao.module_base.base.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 手机通讯录中已注册的联系人
 */
@DatabaseTable
public class Contact {
    /**
     * Filled in by the database on insert, so leave it 0 for new rows; no other column is unique,
     * so the same pair can be stored twice.
     */
    @DatabaseField(generatedId = true)
    private int _id;// 主键
    @DatabaseField
    private String userId;// 当前登录用户
    @DatabaseField
    private String telephone;
    @DatabaseField
    private String toUserId;// 联系人的userId
    @DatabaseField
    private String toUserName;
    @DatabaseField
    private String toTelephone;

    public Contact() {
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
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

    public String getToTelephone() {
        return toTelephone;
    }

    public void setToTelephone(String toTelephone) {
        this.toTelephone = toTelephone;
    }

}
