/*
 * Remembers, for each userId, when that user's avatar was last marked as updated, stored as a
 * millisecond timestamp in text form. saveUpdateTime writes the current time and getUpdateTime
 * reads it back. When there is nothing to return, getUpdateTime gives an empty string.
 */
package com.evrinia.yueliao.module_base.base.db.dao;

import android.text.TextUtils;

import com.evrinia.yueliao.module_base.base.db.bean.UserAvatar;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 头像的更新时间
 */
public class UserAvatarDao {
    private static volatile UserAvatarDao instance;
    private Dao<UserAvatar, String> dao;

    private UserAvatarDao() {
        try {
            dao = SQLiteHelper.getDatabaseHelper().getDao(UserAvatar.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static UserAvatarDao getInstance() {
        UserAvatarDao result = instance;
        if (result == null) {
            synchronized (UserAvatarDao.class) {
                result = instance;
                if (result == null) {
                    result = new UserAvatarDao();
                    instance = result;
                }
            }
        }
        return result;
    }

    public static final void resetDao() {
        instance = null;
    }

    /**
     * 记下头像的更新时间（当前时间）
     */
    public void saveUpdateTime(String userId) {
        // Empty ids are ignored, because userId is the row key.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        UserAvatar avatar = new UserAvatar();
        avatar.setUserId(userId);
        // Milliseconds since the epoch as decimal text; with userId as the key, createOrUpdate
        // replaces the previous time.
        avatar.setTime(String.valueOf(System.currentTimeMillis()));
        try {
            dao.createOrUpdate(avatar);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 头像的更新时间，没有记录时为空字符串
     */
    public String getUpdateTime(String userId) {
        if (TextUtils.isEmpty(userId)) {
            // An empty id, a missing row, a null time and a query error all return the same empty
            // string.
            return "";
        }
        try {
            UserAvatar avatar = dao.queryForId(userId);
            if (avatar != null && avatar.getTime() != null) {
                return avatar.getTime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return "";
    }
}
