/*
 * Stores and reads group-chat messages in one ORMLite table, where most queries filter on ownerId
 * so each logged-in user's rows stay apart. One lazily created instance holds the Dao, fetched
 * once from SQLiteHelper in the constructor; resetDao drops it so the next getInstance fetches
 * again. Saves and lookups identify a message by ownerId plus packetId, reads order by timeSend
 * descending, and the column updates rewrite one field for the whole table, one packetId, or one
 * owner and room.
 */
package com.evrinia.yueliao.module_base.base.db.dao;

import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.evrinia.yueliao.module_base.base.db.bean.GroupMessage;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * Process-wide holder of the ORMLite Dao for GroupMessage rows, keyed by an Integer _id. SQL
 * failures are printed and the method's default value is returned.
 */
public class GroupMessageDao {
    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    private static volatile GroupMessageDao instance;
    /**
     * Public, so callers can also run their own queries on it outside these methods. It stays null
     * if getDao throws in the constructor.
     */
    public Dao<GroupMessage, Integer> groupMessageDao;

    private GroupMessageDao() {
        try {
            groupMessageDao = SQLiteHelper.getDatabaseHelper().getDao(GroupMessage.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static GroupMessageDao getInstance() {
        // Reading the volatile field once into a local means the common path, where the instance
        // already exists, costs a single volatile read.
        GroupMessageDao result = instance;
        if (result == null) {
            synchronized (GroupMessageDao.class) {
                // Read again under the lock because another thread may have built the instance
                // while this one waited; skipping this would create a second GroupMessageDao.
                result = instance;
                if (result == null) {
                    result = new GroupMessageDao();
                    // The field is written only after the constructor has finished, so no thread
                    // sees a half-built object.
                    instance = result;
                }
            }
        }
        return result;
    }

    /**
     * The next getInstance() call creates a new instance with a freshly fetched Dao.
     */
    public static final void resetDao() {
        // No lock is taken, so a thread that already holds the old instance keeps using it and its
        // Dao.
        instance = null;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Runs when the collector finalizes an instance, including one dropped by resetDao.
        OpenHelperManager.releaseHelper();
    }

    /**
     * Messages are identified by ownerId plus packetId. Copying the existing row's _id into the
     * argument makes createOrUpdate update that row instead of inserting a duplicate. This changes
     * the caller's object.
     */
    public boolean createOrUpdateGroupMsg(GroupMessage groupMessage) {
        boolean isSucceed = false;
        try {
            PreparedQuery<GroupMessage> preparedQuery = groupMessageDao.queryBuilder().where()
                    .eq("ownerId", groupMessage.getOwnerId()).and()
                    .eq("packetId", groupMessage.getPacketId()).prepare();
            // When no row matches, this is null and the argument's _id is left as the caller set
            // it, so createOrUpdate decides insert or update from that value.
            GroupMessage msg = groupMessageDao.queryForFirst(preparedQuery);
            if (msg != null) {
                groupMessage.set_id(msg.get_id());
            }
            CreateOrUpdateStatus createOrUpdateStatus = groupMessageDao.createOrUpdate(groupMessage);
            // Logged at error level under the tag "dev" on every save, whatever the outcome.
            Log.e("dev", "   isCreated:" + createOrUpdateStatus.isCreated() + "  isUpdated:" + createOrUpdateStatus.isUpdated());
            if (createOrUpdateStatus.isCreated() || createOrUpdateStatus.isUpdated()) {
                isSucceed = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isSucceed;
    }

    /**
     * Newest first by timeSend. Returns null, not an empty list, when the query fails.
     */
    public List<GroupMessage> getAllGroupMsg(String loginUserId) {
        List<GroupMessage> groupMessages = null;
        try {
            // false means descending, so the newest timeSend comes first in the returned list.
            PreparedQuery<GroupMessage> preparedQuery = groupMessageDao.queryBuilder()
                    .orderBy("timeSend", false)
                    .where()
                    .eq("ownerId", loginUserId).prepare();
            groupMessages = groupMessageDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return groupMessages;
    }

    public GroupMessage getGroupMessage(String loginUserId, String packetId) {
        GroupMessage groupMessage = null;
        try {
            Where<GroupMessage, Integer> where = groupMessageDao.queryBuilder().where()
                    .eq("ownerId", loginUserId).and()
                    .eq("packetId", packetId);
            PreparedQuery<GroupMessage> preparedQuery = where.prepare();
            // Null when this owner has no message with this packetId, or when the query fails.
            groupMessage = groupMessageDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return groupMessage;
    }

    /**
     * Descending timeSend order makes the first row the most recent message for this owner.
     * Returns null when there is none.
     */
    public GroupMessage getLastGroupMessage(String loginUserId) {
        QueryBuilder<GroupMessage, Integer> queryBuilder = groupMessageDao.queryBuilder();
        GroupMessage message = null;
        try {
            queryBuilder.orderBy("timeSend", false)
                    .where().eq("ownerId", loginUserId);
            // Only the first row of the ordered result is read, which is the largest timeSend for
            // this owner.
            message = groupMessageDao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Counts by loading every unread row for the owner. Returns 0 on failure.
     */
    public int getGroupMsgUnReadNumTotal(String loginUserId) {
        int totalUnReadCount = 0;
        try {
            Where<GroupMessage, Integer> where = groupMessageDao.queryBuilder().where()
                    .eq("ownerId", loginUserId).and()
                    .eq("isRead", false);
            PreparedQuery<GroupMessage> preparedQuery = where.prepare();
            List<GroupMessage> groupMessages = groupMessageDao.query(preparedQuery);
            // The count is the size of the loaded list; for example, three unread rows for the
            // owner give 3, and rows of other owners are never counted.
            totalUnReadCount = groupMessages == null ? 0 : groupMessages.size();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return totalUnReadCount;
    }

    public void removeGroupMsg(String loginUserId, String packetId) {
        try {
            DeleteBuilder<GroupMessage, Integer> deleteBuilder = groupMessageDao.deleteBuilder();
            deleteBuilder.where()
                    .eq("ownerId", loginUserId).and()
                    .eq("packetId", packetId);
            PreparedDelete<GroupMessage> preparedStmt = deleteBuilder.prepare();
            // Deletes every row matching both the owner and the packetId; when none match, nothing
            // changes and no error is raised.
            groupMessageDao.delete(preparedStmt);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除所有群聊消息
     */
    public void removeAllGroupMsg(String loginUserId) {
        try {
            DeleteBuilder<GroupMessage, Integer> deleteBuilder = groupMessageDao.deleteBuilder();
            deleteBuilder.where()
                    .eq("ownerId", loginUserId);
            PreparedDelete<GroupMessage> preparedStmt = deleteBuilder.prepare();
            // Removes this owner's messages from every room at once, and leaves other owners' rows
            // untouched.
            groupMessageDao.delete(preparedStmt);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 把所有消息的某字段设为该值
     */
    public void updateColumnValue(String columnName, Object columnValue) {
        UpdateBuilder<GroupMessage, Integer> updateBuilder = groupMessageDao.updateBuilder();
        try {
            updateBuilder.updateColumnValue(columnName, columnValue);
            PreparedUpdate<GroupMessage> preparedStmt = updateBuilder.prepare();
            // With no where clause, every row in the table gets the value, for all owners and
            // rooms.
            groupMessageDao.update(preparedStmt);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 把该消息的某字段设为该值
     */
    public void updateColumnValue(String packetId, String columnName, Object columnValue) {
        UpdateBuilder<GroupMessage, Integer> updateBuilder = groupMessageDao.updateBuilder();
        try {
            updateBuilder.updateColumnValue(columnName, columnValue);
            // Matches on packetId alone, so rows of different owners that share a packetId are all
            // updated, unlike removeGroupMsg, which also checks ownerId.
            updateBuilder.where().eq("packetId", packetId);
            PreparedUpdate<GroupMessage> preparedStmt = updateBuilder.prepare();
            groupMessageDao.update(preparedStmt);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更改isGroup状态
     */
    public void updateAllIsGroup(String ownerId, String roomId, int columnValue) {
        // Limited to one owner and one room, unlike the updateColumnValue overloads.
        UpdateBuilder<GroupMessage, Integer> updateBuilder = groupMessageDao.updateBuilder();
        try {
            // The int is written as given; this method does not check its range.
            updateBuilder.updateColumnValue("isGroup", columnValue);
            updateBuilder.where().eq("ownerId", ownerId).and().eq("roomId", roomId);
            PreparedUpdate<GroupMessage> preparedStmt = updateBuilder.prepare();
            groupMessageDao.update(preparedStmt);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
