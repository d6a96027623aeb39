/*
 * Reads chat-history roaming tasks from an ORMLite table with Integer keys through a lazily built
 * single instance. Its only query picks, for one ownerId and userId pair, the task with the
 * greatest endTime. Errors are printed and become null.
 */
package com.evrinia.yueliao.module_base.base.db.dao;

import com.evrinia.yueliao.module_base.base.db.bean.MsgRoomTask;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

/**
 * 聊天记录漫游任务
 */
public class MsgRoamTaskDao {
    private static volatile MsgRoamTaskDao instance;
    private Dao<MsgRoomTask, Integer> dao;

    private MsgRoamTaskDao() {
        try {
            dao = SQLiteHelper.getDatabaseHelper().getDao(MsgRoomTask.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static MsgRoamTaskDao getInstance() {
        // Double-checked locking on the volatile field: the second read under the lock stops two
        // threads from both constructing an instance.
        MsgRoamTaskDao result = instance;
        if (result == null) {
            synchronized (MsgRoamTaskDao.class) {
                result = instance;
                if (result == null) {
                    result = new MsgRoamTaskDao();
                    instance = result;
                }
            }
        }
        return result;
    }

    public static final void resetDao() {
        // The next getInstance builds a fresh instance with a newly fetched Dao.
        instance = null;
    }

    /**
     * 该会话最近的一个漫游任务，没有时返回null
     */
    public MsgRoomTask getFriendLastMsgRoamTask(String ownerId, String userId) {
        try {
            // Sorting by endTime descending before queryForFirst means that, of tasks ending at
            // 100 and 200, the one ending at 200 is returned.
            return dao.queryBuilder()
                    .orderBy("endTime", false)
                    .where().eq("ownerId", new SelectArg(ownerId)).and()
                    .eq("userId", new SelectArg(userId))
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
