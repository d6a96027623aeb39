/*
 * Stores and reads offline messages through one ORMLite Dao held in the static field msgDao, which
 * the private constructor fills from the shared SQLiteHelper. Callers get the object from
 * getInstance and then use the query, insert and delete methods, which all go through msgDao.
 * resetDao clears the instance, so the next getInstance builds a new one and reassigns msgDao.
 * Each method catches the database error and logs it, so a failure shows up as an empty list, a
 * null result or no change rather than as a thrown exception.
 */
package com.evrinia.yueliao.module_base.base.db.dao;

import com.evrinia.yueliao.module_base.base.db.bean.OfflineMessage;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

/**
 * 离线消息表
 */

public class OfflineMessageDao {
    private SQLiteHelper mHelper;
    /**
     * Static, so it is shared by every instance and each constructor run overwrites it; a failed
     * getDao leaves it unchanged, which is null on the first run.
     */
    public static Dao<OfflineMessage, Integer> msgDao;

    private OfflineMessageDao() {
        mHelper = SQLiteHelper.getDatabaseHelper();
        try {
            msgDao = (Dao<OfflineMessage, Integer>) mHelper.getDao(OfflineMessage.class);
        } catch (java.sql.SQLException e) {
            LogUtil.e("e:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The instance is built when SingleHolder is first loaded, which happens on the first call
     * here, and built again on the first call after resetDao.
     */
    public static final OfflineMessageDao getInstance() {
        // Locks on the class so this and resetDao cannot interleave; SingleHolder's static
        // initializer already builds an instance on first access, so this null check only matters
        // after resetDao.
        synchronized (OfflineMessageDao.class) {
            if (OfflineMessageDao.SingleHolder.instance == null) {
                OfflineMessageDao.SingleHolder.instance = new OfflineMessageDao();
            }
            return OfflineMessageDao.SingleHolder.instance;
        }
    }

    public static final void resetDao() {
        synchronized (OfflineMessageDao.class) {
            OfflineMessageDao.SingleHolder.instance = null;
        }
    }

    static class SingleHolder {
        private static OfflineMessageDao instance = new OfflineMessageDao();
    }

    // 调用查询
    public final List<OfflineMessage> queryAllOffilineMsg() {
        // Copying into a fresh list means a query error returns an empty list rather than null.
        List<OfflineMessage> list = new ArrayList();
        try {
            List<OfflineMessage> result = msgDao.queryForAll();
            list.addAll(result);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e("queryAllOffilineMsg SQLException e:" + e.getMessage());
        }
        return list;
    }

    // 插入一条新的离线消息
    public final void insertOfflineMsg(OfflineMessage msg) {
        try {
            // createOrUpdate inserts the row when its id is not stored yet and updates it
            // otherwise, so inserting the same message twice leaves one row.
            msgDao.createOrUpdate(msg);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e("insertOfflineMsg SQLException e:" + e.getMessage());
        }
    }

    // 插入一组新的离线消息
    public final void insertOfflineMsgList(List<OfflineMessage> list) {
        DatabaseConnection conn = null;
        Savepoint savePoint = null;
        try {
            // startThreadConnection binds a connection to this thread so the createOrUpdate calls
            // below run on it, and the savepoint groups them into one unit that is committed once;
            // an empty list commits nothing.
            conn = msgDao.startThreadConnection();
            savePoint = conn.setSavePoint(null);
            for (OfflineMessage offlinemsg : list) {
                msgDao.createOrUpdate(offlinemsg);
            }
            conn.commit(savePoint);
            // Cleared after commit so the rollback below only runs for a savepoint that was never
            // committed.
            savePoint = null;
        } catch (Exception e) {
            LogUtil.e("insertOfflineMsgList SQLException e:" + e.getMessage());
            e.printStackTrace();
            // If startThreadConnection or setSavePoint threw, one of these is null and there is
            // nothing to roll back.
            if (conn != null && savePoint != null) {
                try {
                    conn.rollback(savePoint);
                } catch (Exception re) {
                    re.printStackTrace();
                }
            }
        } finally {
            if (conn != null) {
                try {
                    // Runs on success and failure alike, so the thread connection is always
                    // released once obtained.
                    msgDao.endThreadConnection(conn);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据离线消息id查询离线消息
     * @param messageid 消息id
     * @return 离线消息
     */
    public OfflineMessage queryByMsdID(String messageid) {
        try {
            // Returns the first row whose messageId matches, or null when none does or the query
            // fails.
            return msgDao.queryBuilder().where().eq("messageId", messageid).queryForFirst();
        } catch (SQLException e) {
            LogUtil.e("queryByMsdID SQLException e:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    // 根据id删除一条get到的离线消息
    public void deleteOfflineMsg(long id) {
        try {
            // Cast to int because the Dao's id type is Integer; a long beyond int range wraps,
            // e.g. 2147483648L becomes -2147483648.
            msgDao.deleteById((int)id);
        } catch (SQLException e) {
            LogUtil.e("deleteOfflineMsg SQLException e:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 根据离线消息的消息id删除消息
     * @param messageId
     */
    public void deleteOfflineMsg(String messageId) {
        try {
            // Looks the row up by messageId first, then deletes that object by its stored id.
            OfflineMessage offlineMessage = queryByMsdID(messageId);
            msgDao.delete(offlineMessage);
            LogUtil.i("删除一条临时数据 deleteOfflineMsg:" + messageId);
        } catch (SQLException e) {
            LogUtil.e("deleteOfflineMsg SQLException e:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 根据owner_id查询
     * @param ownerId
     */
    public List<OfflineMessage> queryByUserID(String ownerId) {
        try {
            // Returns all rows for the owner in no set order; on error this method returns null,
            // not an empty list.
            return msgDao.queryBuilder().where().eq("ownerId", ownerId).query();
        } catch (SQLException e) {
            LogUtil.e("queryByUserID SQLException e:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

}
