/*
 * ORMLite data access for DynamicMessage rows, scoped per user. Reads, inserts, updates and the
 * mark-all-read call look up the logged-in user's id through LoginUserHelper and filter on or
 * stamp toUserId with it, while the two delete methods take the user id from the caller. A lazily
 * created singleton holds one Dao obtained from SQLiteHelper, and resetDao drops it so the next
 * getInstance builds a fresh one. SQL errors are caught and printed, so callers get an empty list
 * or null rather than an exception. List queries return rows newest first by timeSend.
 */
package com.sk.weichat.yuewansdk.db.dao;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.message.DynamicMessage;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.util.log.LogUtils;
import com.sk.weichat.yuewansdk.db.helper.SQLiteHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DynamicMessageDao {
    /**
     * Volatile so a thread reading it outside the lock in getInstance sees a fully constructed
     * instance.
     */
    private static volatile DynamicMessageDao instance;
    private Dao<DynamicMessage, Integer> dao;

    private DynamicMessageDao() {
        try {
            SQLiteHelper mHelper = SQLiteHelper.getDatabaseHelper();
            dao = mHelper.getDao(DynamicMessage.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking: the unsynchronised read is the fast path, and the second read inside
     * the lock stops two threads that both saw null from each building an instance. The monitor is
     * RedPacketNoticeDao.class, so this lock is shared with any code that synchronises on that
     * class.
     */
    public static DynamicMessageDao getInstance() {
        DynamicMessageDao result = instance;
        if (result == null) {
            synchronized (RedPacketNoticeDao.class) {
                result = instance;
                if (result == null) {
                    result = new DynamicMessageDao();
                    instance = result;
                }
            }
        }
        return result;
    }

    /**
     * Clears the cached singleton so the next getInstance builds a new DAO from SQLiteHelper.
     */
    public static final void resetDao() {
        instance = null;
    }

    /**
     * 新增一条消息
     */
    public void insert(DynamicMessage message) {
        try {
            String userId = LoginUserHelper.getSelf(MyApplication.getInstance()).getUserId();
            String objectId = message.getObjectId();
            // A non-empty objectId is passed to JSONObject.c, and the value returned by x("msgId")
            // becomes the dynamic id that getDynamicIdMessage filters on. A null or empty objectId
            // leaves the dynamic id as it was.
            if (!TextUtils.isEmpty(objectId)){
                JSONObject js = JSONObject.c(objectId);
                message.setDynamicId(js.x("msgId"));
            }
            // The row is stamped with the current user's id, overwriting any toUserId the caller
            // set.
            message.setToUserId(userId);

            // createOrUpdate inserts a new row or updates the one with the same id, so inserting
            // the same message twice leaves one row.
            dao.createOrUpdate(message);
        } catch (SQLException e) {
            LogUtils.info("czl", "insert 动态消息 error:" + e.getSQLState());
            e.printStackTrace();
        }
    }

    /**
     * 根据消息ID查询
     */
    public DynamicMessage getDynamicMessage(String messageId) {
        try {
            QueryBuilder<DynamicMessage, Integer> queryBuilder = dao.queryBuilder();
            Where<DynamicMessage, Integer> where = queryBuilder.where();
            String userId = LoginUserHelper.getSelf(MyApplication.getInstance()).getUserId();
            where.eq("toUserId", userId).and().eq("messageId", messageId);
            PreparedQuery<DynamicMessage> prepare = queryBuilder.prepare();
            // Returns the first match, or null when nothing matches; an SQL error also ends in the
            // null below.
            return dao.queryForFirst(prepare);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 查询所有数据
    public List<DynamicMessage> queryAll(){
        List<DynamicMessage> mArrayLst = new ArrayList<>();
        try {
            // 获取当前用户ID
            String userId = LoginUserHelper.getSelf(MyApplication.getInstance()).getUserId();
            // Passing false to orderBy sorts timeSend descending, so the newest message comes
            // first.
            List<DynamicMessage> ots = dao.queryBuilder().orderBy("timeSend", false).where()
                    .eq("toUserId", userId).query();
            if (ots != null) {
                mArrayLst.addAll(ots);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return mArrayLst;
    }

    /**
     * Restamps toUserId with the current user, then updates the row by its id. Any exception, not
     * only SQLException, is caught and logged.
     */
    public void update(DynamicMessage message) {
        try {
            // 获取当前用户ID
            String userId = LoginUserHelper.getSelf(MyApplication.getInstance()).getUserId();
            message.setToUserId(userId);
            dao.update(message);
        } catch (Exception e) {
            LogUtils.info("czl","查询所有动态通知消息 Exception:" + e.getMessage());
        }

    }

    // 删除一条消息记录
    public void removeDynamicMessage(String toUserId, String messageId) {
        try {
            DeleteBuilder<DynamicMessage, Integer> deleteBuilder = dao.deleteBuilder();
            Where<DynamicMessage, Integer> where = deleteBuilder.where();
            where.eq("toUserId", toUserId).and().eq("messageId", messageId);

            PreparedDelete<DynamicMessage> prepare = deleteBuilder.prepare();

            dao.delete(prepare);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 删除所有动态消息
    public void removeAllDynamicMessage(String toUserId) {
        try {
            DeleteBuilder<DynamicMessage, Integer> deleteBuilder = dao.deleteBuilder();
            Where<DynamicMessage, Integer> where = deleteBuilder.where();
            where.eq("toUserId", toUserId);

            PreparedDelete<DynamicMessage> prepare = deleteBuilder.prepare();

            dao.delete(prepare);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询未读消息
     */
    public List<DynamicMessage> queryUnRead() {
        List<DynamicMessage> mArrayLst = new ArrayList<>();
        try {
            // 获取当前用户ID
            String userId = LoginUserHelper.getSelf(MyApplication.getInstance()).getUserId();
            // isRead is compared with 0 here and with 1 in queryAllRead, so rows holding any other
            // value appear in neither list.
            List<DynamicMessage> ots = dao.queryBuilder().orderBy("timeSend", false).where().eq("isRead", 0).and().eq("toUserId", userId).query();
            if (ots != null) {
                mArrayLst.addAll(ots);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return mArrayLst;
    }

    /**
     * 查询已读消息
     */
    public List<DynamicMessage> queryAllRead() {
        List<DynamicMessage> mArrayLst = new ArrayList<>();
        try {
            // 获取当前用户ID
            String userId = LoginUserHelper.getSelf(MyApplication.getInstance()).getUserId();
            List<DynamicMessage> ots = dao.queryBuilder().orderBy("timeSend", false).where().eq("isRead", 1).and().eq("toUserId", userId).query();
            if (ots != null) {
                mArrayLst.addAll(ots);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return mArrayLst;
    }

    /**
     * 根据动态id查询消息
     */
    public List<DynamicMessage> getDynamicIdMessage(String objectId) {
        List<DynamicMessage> mArrayLst = new ArrayList<>();
        try {
            // 获取当前用户ID
            String userId = LoginUserHelper.getSelf(MyApplication.getInstance()).getUserId();
            // The objectId argument is matched against the dynamicId column, which insert filled
            // from the parsed objectId, not against an objectId column.
            List<DynamicMessage> ots = dao.queryBuilder().orderBy("timeSend", false).where().eq("dynamicId", objectId).and().eq("toUserId", userId).query();
            if (ots != null) {
                mArrayLst.addAll(ots);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return mArrayLst;
    }

    /**
     * 设置所有动态消息为已读
     */
    public void updateAllDynamicMessageRead() {
        // 获取当前用户ID
        String userId = LoginUserHelper.getSelf(MyApplication.getInstance()).getUserId();
        // A single UPDATE sets isRead to 1 for the current user's unread rows. Rows that are
        // already read fail the where clause, so repeated calls change nothing more.
        UpdateBuilder<DynamicMessage, Integer> updateBuilder = dao.updateBuilder();
        try {
            updateBuilder.updateColumnValue("isRead", 1);

            Where<DynamicMessage, Integer> where = updateBuilder.where();
            where.eq("toUserId", userId).and().eq("isRead", 0);

            dao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
