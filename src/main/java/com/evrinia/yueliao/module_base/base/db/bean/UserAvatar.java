/*
 * Keeps one row per user or group id, with the avatar's change time stored as text. The id is the
 * caller-given primary key, so writing the same id again addresses the existing row.
 */
package com.evrinia.yueliao.module_base.base.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 头像的更新时间：头像更换后，更新时间改变，缓存的旧头像就不再使用
 */
@DatabaseTable
public class UserAvatar {
    @DatabaseField(id = true)
    private String userId;// 用户id或群id
    @DatabaseField
    private String time;// 更新时间

    /**
     * OrmLite needs this no-argument constructor to build objects from rows.
     */
    public UserAvatar() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
