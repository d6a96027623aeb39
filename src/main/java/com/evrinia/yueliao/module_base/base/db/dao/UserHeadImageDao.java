/*
 * Stores one full-size and one thumbnail avatar URL per user or group id in the UserHeadImage
 * table of the current user's database. It uses a lazily built singleton whose Dao is bound to the
 * database SQLiteHelper has open at construction, so resetDao drops it after a database switch and
 * the next getInstance rebinds. Saving replaces the whole row for an id. Reading gives null for an
 * empty id, a missing row or a query error.
 */
package com.evrinia.yueliao.module_base.base.db.dao;

import android.text.TextUtils;

import com.evrinia.yueliao.module_base.base.db.bean.UserHeadImage;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 用户和群的头像地址
 */
public class UserHeadImageDao {
    private static volatile UserHeadImageDao instance;
    private Dao<UserHeadImage, String> dao;

    private UserHeadImageDao() {
        try {
            dao = SQLiteHelper.getDatabaseHelper().getDao(UserHeadImage.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static UserHeadImageDao getInstance() {
        UserHeadImageDao result = instance;
        // Double-checked locking: the lock-free read of the volatile field handles the usual case,
        // and the second read inside the lock stops two racing threads from each building an
        // instance.
        if (result == null) {
            synchronized (UserHeadImageDao.class) {
                result = instance;
                if (result == null) {
                    result = new UserHeadImageDao();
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
     * 保存头像地址，已有时覆盖
     */
    public void saveUserAvatar(String userId, String headImgUrl, String tHeadImgUrl) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        UserHeadImage image = new UserHeadImage();
        image.setUserId(userId);
        image.setHeadImgUrl(headImgUrl);
        image.settHeadImgUrl(tHeadImgUrl);
        try {
            // createOrUpdate keys on userId, so saving again for the same id overwrites both
            // stored URLs with the values given.
            dao.createOrUpdate(image);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存的头像地址，isThumb为true时取缩略图；没有时返回null
     */
    public String getUserAvatar(String userId, boolean isThumb) {
        UserHeadImage image = getUserHeadImage(userId);
        if (image == null) {
            return null;
        }
        return isThumb ? image.gettHeadImgUrl() : image.getHeadImgUrl();
    }

    /**
     * 保存的缩略图地址，没有时返回null
     */
    public String gettUserAvatar(String userId) {
        return getUserAvatar(userId, true);
    }

    private UserHeadImage getUserHeadImage(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        try {
            return dao.queryForId(userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
