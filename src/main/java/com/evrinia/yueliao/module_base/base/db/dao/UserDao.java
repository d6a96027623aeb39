/*
 * Holds the logged-in user's profile in an ORMLite table keyed by userId and offers a one-column
 * update for each editable field. updateByUser merges a server profile with the stored row before
 * saveUserLogin writes it. Every single-field setter goes through updateColumnValue, which reports
 * whether any row changed. deleteUser removes the row, and when nothing is removed it falls back
 * to SQLiteHelper.deleteDatabase for that userId. SQLException is printed and turned into false or
 * null.
 */
package com.evrinia.yueliao.module_base.base.db.dao;

import android.text.TextUtils;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

/**
 * 登录用户表，按userId一人一行
 */
public class UserDao {
    private static volatile UserDao instance;
    private Dao<User, String> userDao;

    private UserDao() {
        try {
            userDao = SQLiteHelper.getDatabaseHelper().getDao(User.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static UserDao getInstance() {
        // Local copy of the volatile field; the lock is taken only while no instance exists.
        UserDao result = instance;
        if (result == null) {
            synchronized (UserDao.class) {
                result = instance;
                if (result == null) {
                    result = new UserDao();
                    instance = result;
                }
            }
        }
        return result;
    }

    public static final void resetDao() {
        // The next getInstance builds a new instance with a Dao fetched from the helper at that
        // time.
        instance = null;
    }

    /**
     * 保存登录的用户
     */
    public boolean saveUserLogin(User user) {
        try {
            Dao.CreateOrUpdateStatus status = userDao.createOrUpdate(user);
            // createOrUpdate reports whether it inserted or updated, and either outcome counts as
            // success.
            return status.isCreated() || status.isUpdated();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public User getUserByUserId(String userId) {
        // An empty id returns null without a query.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        try {
            return userDao.queryForId(userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存从服务器取得的个人资料；服务器不返回的登录信息（令牌、手机号）沿用库中的
     */
    public boolean updateByUser(User user) {
        // Reads the stored row first so that login fields can be carried over.
        User old = getUserByUserId(user.getUserId());
        if (old != null) {
            // Only empty incoming values are replaced: a server profile with no password but a
            // telephone keeps the stored password and its own telephone.
            if (TextUtils.isEmpty(user.getPassword())) {
                user.setPassword(old.getPassword());
            }
            if (TextUtils.isEmpty(user.getTelephone())) {
                user.setTelephone(old.getTelephone());
            }
            if (TextUtils.isEmpty(user.getPhone())) {
                user.setPhone(old.getPhone());
            }
        }
        // Saved even when there is no stored row, in which case the object is written as given.
        return saveUserLogin(user);
    }

    /**
     * 删除登录用户；其他账号的行在它自己的库中（一人一库），删除的是那个库
     */
    public boolean deleteUser(User user) {
        try {
            // true only when a row with this id was deleted from this table.
            if (userDao.deleteById(user.getUserId()) > 0) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // With no row here, or after an SQLException, the result is whatever
        // SQLiteHelper.deleteDatabase returns for that userId.
        return SQLiteHelper.deleteDatabase(ModuleBase.getContext(), user.getUserId());
    }

    public boolean updateNickName(String userId, String nickName) {
        return updateColumnValue(userId, "nickName", nickName);
    }

    public boolean updateDescription(String userId, String description) {
        return updateColumnValue(userId, "description", description);
    }

    /**
     * 生日（秒）以字符串传入
     */
    public boolean updateBirthday(String userId, String birthday) {
        try {
            // A non-numeric or null string, such as "abc", throws NumberFormatException and yields
            // false without touching the row.
            return updateColumnValue(userId, "birthday", Long.parseLong(birthday));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean updateCountryId(String userId, int countryId) {
        return updateColumnValue(userId, "countryId", countryId);
    }

    public boolean updateProvinceId(String userId, int provinceId) {
        return updateColumnValue(userId, "provinceId", provinceId);
    }

    public boolean updateCityId(String userId, int cityId) {
        return updateColumnValue(userId, "cityId", cityId);
    }

    public boolean updateAreaId(String userId, int areaId) {
        return updateColumnValue(userId, "areaId", areaId);
    }

    public boolean updateHeadImage(String userId, String headImgUrl) {
        return updateColumnValue(userId, "headImgUrl", headImgUrl);
    }

    public boolean updateTelephone(String userId, String telephone) {
        return updateColumnValue(userId, "telephone", telephone);
    }

    public boolean updateHavePassword(String userId, int havePassword) {
        return updateColumnValue(userId, "havePassword", havePassword);
    }

    public boolean updateIsQQBand(String userId, int isQQBand) {
        return updateColumnValue(userId, "isQQBand", isQQBand);
    }

    public boolean updateQQNickName(String userId, String qqNickName) {
        return updateColumnValue(userId, "qqNickName", qqNickName);
    }

    public boolean updateisWXBand(String userId, int isWXBand) {
        return updateColumnValue(userId, "isWXBand", isWXBand);
    }

    public boolean updateWXNikeName(String userId, String wxNikeName) {
        return updateColumnValue(userId, "wxNikeName", wxNikeName);
    }

    private boolean updateColumnValue(String userId, String columnName, Object value) {
        UpdateBuilder<User, String> updateBuilder = userDao.updateBuilder();
        try {
            // The value is bound as an argument, so the String, int and long values from the
            // setters all pass through the same path.
            updateBuilder.updateColumnValue(columnName, new SelectArg(value));
            updateBuilder.where().eq("userId", new SelectArg(userId));
            // update returns a row count, so an unknown userId gives 0 and therefore false.
            return userDao.update(updateBuilder.prepare()) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
