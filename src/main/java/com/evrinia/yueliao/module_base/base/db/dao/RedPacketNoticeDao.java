/*
 * Keeps red-packet notices for the signed-in user in one ORMLite table. Every read, insert and
 * update scopes rows to the current user's id, fetched from CoreManager.getSelf on each call:
 * writes stamp it into toUserId and queries filter on it. The instance is a lazily built
 * singleton, and resetDao drops it so the next getInstance builds a fresh Dao.
 */
package com.evrinia.yueliao.module_base.base.db.dao;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.bean.RedPacketNoticeBean;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 红包通知的dao
 */
public class RedPacketNoticeDao {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile RedPacketNoticeDao instance;
    private Dao<RedPacketNoticeBean, Integer> dao;

    private RedPacketNoticeDao() {
        try {
            SQLiteHelper helper = SQLiteHelper.getDatabaseHelper();
            dao = (Dao<RedPacketNoticeBean, Integer>) helper.getDao(RedPacketNoticeBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static RedPacketNoticeDao getInstance() {
        // Reading the volatile field once into a local keeps the common, already-built path to a
        // single volatile read.
        RedPacketNoticeDao result = instance;
        if (result == null) {
            synchronized (RedPacketNoticeDao.class) {
                result = instance;
                if (result == null) {
                    result = new RedPacketNoticeDao();
                    instance = result;
                }
            }
        }
        return result;
    }

    public static final void resetDao() {
        instance = null;
    }

    public void insert(RedPacketNoticeBean newFriend) {
        try {
            // Overwrites any toUserId the bean carried with the current user's id, which is what
            // queryAll and queryUnRead later filter on.
            newFriend.setToUserId(CoreManager.getSelf(ModuleBase.getContext()).getUserId());
            dao.createOrUpdate(newFriend);
        } catch (SQLException e) {
            LogUtil.e("insert 红包消息 error:" + e.getSQLState());
            e.printStackTrace();
        }
    }

    public List<RedPacketNoticeBean> queryAll() {
        List<RedPacketNoticeBean> newFriends = new ArrayList<>();
        try {
            String userId = CoreManager.getSelf(ModuleBase.getContext()).getUserId();
            // Passing false orders by timeSend descending, so the newest notice comes first.
            List<RedPacketNoticeBean> result = dao.queryBuilder().orderBy("timeSend", false).where().eq("toUserId", userId).query();
            if (result != null) {
                newFriends.addAll(result);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return newFriends;
    }

    public void update(RedPacketNoticeBean packetNoticeBean) {
        try {
            packetNoticeBean.setToUserId(CoreManager.getSelf(ModuleBase.getContext()).getUserId());
            // update matches the row by its id; the catch takes any Exception, including one
            // raised while fetching the current user.
            dao.update(packetNoticeBean);
        } catch (Exception e) {
            LogUtil.e("查询所有未读红包通知 Exception:" + e.getMessage());
        }
    }

    public List<RedPacketNoticeBean> queryUnRead() {
        List<RedPacketNoticeBean> newFriends = new ArrayList<>();
        try {
            String userId = CoreManager.getSelf(ModuleBase.getContext()).getUserId();
            List<RedPacketNoticeBean> result = dao.queryBuilder().orderBy("timeSend", false).where()
                    .eq("isRead", 0).and().eq("toUserId", userId).query();
            if (result != null) {
                newFriends.addAll(result);
            }
        } catch (SQLException e) {
            LogUtil.e("查询所有未读红包通知 SQLException:" + e.getErrorCode());
            e.printStackTrace();
        }
        return newFriends;
    }

    public void updateAllRePacketRead() {
        String userId = CoreManager.getSelf(ModuleBase.getContext()).getUserId();
        UpdateBuilder<RedPacketNoticeBean, Integer> builder = dao.updateBuilder();
        try {
            // One UPDATE statement sets isRead to 1 on every unread row of the current user,
            // instead of loading and saving each bean.
            builder.updateColumnValue("isRead", 1);
            builder.where().eq("toUserId", userId).and().eq("isRead", 0);
            dao.update(builder.prepare());
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }
}
