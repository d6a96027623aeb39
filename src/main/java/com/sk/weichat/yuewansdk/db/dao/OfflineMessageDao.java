/*
 * Stores and reads OfflineMessage rows through an ORMLite Dao taken from the shared SQLiteHelper.
 * One instance lives in a holder class and is created on first use, or again after resetDao. Each
 * construction fetches the Dao again and writes it to the static msgDao field, which every method
 * uses. Inserts use createOrUpdate, lookups match the messageId or ownerId column, and deletes go
 * by integer key or by messageId. Each SQLException is printed and logged, never thrown, so
 * callers see a failure only as an empty list, a null result or nothing at all.
 */
package com.sk.weichat.yuewansdk.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.sk.weichat.bean.OfflineMessage;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.yuewansdk.db.helper.SQLiteHelper;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

public class OfflineMessageDao {
    private static String TAG = "OfflineMessageDao";
    private SQLiteHelper mHelper;
    /**
     * Static and public, so every instance shares it and each construction overwrites it. If
     * getDao throws, it keeps its previous value, which is null the first time.
     */
    public static Dao<OfflineMessage, Integer> msgDao;

    private OfflineMessageDao() {
        mHelper = SQLiteHelper.getDatabaseHelper();
        try {
            msgDao = mHelper.getDao(OfflineMessage.class);
        } catch (SQLException e) {
            LogUtils.error(TAG, "e:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The JVM runs this initializer on the first access to instance, so the first instance is
     * built lazily without a lock. The lock in getInstance is needed only to rebuild after
     * resetDao.
     */
    static class InstanceHolder {
        private static OfflineMessageDao instance = new OfflineMessageDao();
    }

    public static final OfflineMessageDao getInstance() {
        // resetDao() clears the instance, so it is created again when needed
        if (InstanceHolder.instance == null) {
            synchronized (OfflineMessageDao.class) {
                if (InstanceHolder.instance == null) {
                    InstanceHolder.instance = new OfflineMessageDao();
                }
            }
        }
        return InstanceHolder.instance;
    }

    public static final void resetDao() {
        InstanceHolder.instance = null;
    }


    public final List<OfflineMessage> queryAllOffilineMsg() {
        List<OfflineMessage> msgList = new ArrayList<>();
        try {
            // Results are copied into the list made above, so a failing query yields an empty list
            // rather than null.
            List<OfflineMessage> temp = msgDao.queryForAll();
            msgList.addAll(temp);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.error(TAG, "queryAllOffilineMsg SQLException e:" + e.getMessage());
        }
        return msgList;
    }

    public final void insertOfflineMsg(OfflineMessage msg) {
        try {
            // createOrUpdate overwrites the row whose id matches msg and creates a new row
            // otherwise.
            msgDao.createOrUpdate(msg);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.error(TAG, "insertOfflineMsg SQLException e:" + e.getMessage());
        }
    }

    /**
     * All rows are written on one thread connection under a single savepoint, and commit runs only
     * after every row succeeds. If one throws, the savepoint is rolled back and the error is logged.
     * The thread connection is always ended.
     */
    public final void insertOfflineMsgList(List<OfflineMessage> list) {
        DatabaseConnection conn = null;
        Savepoint savepoint = null;
        try {
            // Starting a thread connection makes the createOrUpdate calls below run on this
            // connection, which is what places them under the savepoint.
            conn = msgDao.startThreadConnection();
            savepoint = conn.setSavePoint(null);
            for (OfflineMessage msg : list) {
                msgDao.createOrUpdate(msg);
            }
            conn.commit(savepoint);
        } catch (Exception e) {
            LogUtils.error(TAG, "insertOfflineMsgList SQLException e:" + e.getMessage());
            e.printStackTrace();
            if (conn != null && savepoint != null) {
                try {
                    conn.rollback(savepoint);
                } catch (SQLException re) {
                    re.printStackTrace();
                }
            }
        } finally {
            if (conn != null) {
                try {
                    msgDao.endThreadConnection(conn);
                } catch (SQLException ee) {
                    ee.printStackTrace();
                }
            }
        }
    }


    public OfflineMessage queryByMsdID(String msgId) {
        OfflineMessage msg = null;
        try {
            QueryBuilder<OfflineMessage, Integer> queryBuilder = msgDao.queryBuilder();
            queryBuilder.where().eq("messageId", msgId);
            // Null when no row has this messageId; when several rows match, only the first one
            // returned is used.
            msg = (OfflineMessage) queryBuilder.queryForFirst();
        } catch (SQLException e) {

            LogUtils.error(TAG, "queryByMsdID SQLException e:" + e.getMessage());
            e.printStackTrace();
        }
        return msg;
    }

    public void deleteOfflineMsg(long id) {
        try {
            // The key type is Integer, so the long is narrowed and only its low 32 bits remain,
            // e.g. 4294967301L becomes 5.
            msgDao.deleteById((int) id);
        } catch (SQLException e) {
            LogUtils.error(TAG, "deleteOfflineMsg SQLException e:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void deleteOfflineMsg(String messageId) {
        try {
            OfflineMessage msg = queryByMsdID(messageId);
            msgDao.delete(msg);
            LogUtils.info("zq", "删除一条临时数据" + " deleteOfflineMsg:" + messageId);
        } catch (SQLException e) {
            LogUtils.error(TAG, "deleteOfflineMsg SQLException e:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public List<OfflineMessage> queryByUserID(String currentUserId) {
        // Stays null if the query throws, unlike queryAllOffilineMsg; no matching rows gives an
        // empty list instead.
        List<OfflineMessage> msg = null;
        try {
            QueryBuilder<OfflineMessage, Integer> queryBuilder = msgDao.queryBuilder();
            queryBuilder.where().eq("ownerId", currentUserId);
            msg = queryBuilder.query();
        } catch (SQLException e) {
            LogUtils.error(TAG, "queryByUserID SQLException e:" + e.getMessage());
            e.printStackTrace();
        }
        return msg;
    }
}
