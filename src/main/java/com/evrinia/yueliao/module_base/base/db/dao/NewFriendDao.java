/*
 * Keeps new-friend notifications in an ORMLite table with Integer _id keys, aiming at one row per
 * ownerId and userId pair. createOrUpdateNewFriend keeps the pair to one row by reusing the stored
 * _id before saving, and getNewFriendById is the lookup that both it and getNewFriendUnRead rely
 * on. Column changes go through two helpers: updateColumnValue filters by userId alone, and
 * updateOwnerColumnValue filters by ownerId alone, so read marks reach every notification of an
 * owner. ascensionNewFriend passes the notification to FriendDao to update the friend table.
 * Failures are printed and swallowed.
 */
package com.evrinia.yueliao.module_base.base.db.dao;

import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友：与每个用户之间最新的好友通知，按ownerId和userId一人一行
 */
public class NewFriendDao {
    private static volatile NewFriendDao instance;
    private Dao<NewFriendMessage, Integer> newFriendDao;

    private NewFriendDao() {
        try {
            newFriendDao = SQLiteHelper.getDatabaseHelper().getDao(NewFriendMessage.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static NewFriendDao getInstance() {
        // Same double-checked locking as the other DAOs: the local avoids repeated volatile reads,
        // and the second check under the lock prevents a second construction.
        NewFriendDao result = instance;
        if (result == null) {
            synchronized (NewFriendDao.class) {
                result = instance;
                if (result == null) {
                    result = new NewFriendDao();
                    instance = result;
                }
            }
        }
        return result;
    }

    public static final void resetDao() {
        // Clears the cached instance; the next getInstance rebuilds it with a fresh Dao from the
        // helper.
        instance = null;
    }

    /**
     * 保存通知；该用户已有通知时替换它
     */
    public void createOrUpdateNewFriend(NewFriendMessage message) {
        try {
            // Looks up any stored row for the same ownerId and userId pair.
            NewFriendMessage old = getNewFriendById(message.getOwnerId(), message.getUserId());
            if (old != null) {
                // Copying the stored _id makes createOrUpdate overwrite that row: a stored _id of
                // 7 means the new message replaces row 7 instead of adding a second row for the
                // pair.
                message.set_id(old.get_id());
            }
            // With no earlier row, the message's own _id decides the outcome, and createOrUpdate
            // inserts when no row has that id.
            newFriendDao.createOrUpdate(message);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按新的朋友通知更新好友表中该用户的关系状态
     */
    public void ascensionNewFriend(NewFriendMessage message, int friendStatus) {
        // Only delegates to FriendDao; nothing in this table changes.
        FriendDao.getInstance().createOrUpdateFriendByNewFriend(message, friendStatus);
    }

    public NewFriendMessage getNewFriendById(String ownerId, String userId) {
        try {
            // Returns the first row for the pair, or null when none exists or the query fails.
            return newFriendDao.queryBuilder().where()
                    .eq("ownerId", new SelectArg(ownerId)).and()
                    .eq("userId", new SelectArg(userId))
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 当前用户的所有通知，最新的在前
     */
    public List<NewFriendMessage> getAllNewFriendMsg(String ownerId) {
        // Empty by default, so an error returns an empty list and not null.
        List<NewFriendMessage> messages = new ArrayList<>();
        try {
            // Sorting by timeSend descending puts the newest notification first.
            messages = newFriendDao.queryBuilder()
                    .orderBy("timeSend", false)
                    .where().eq("ownerId", new SelectArg(ownerId))
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messages;
    }

    public void changeNewFriendState(String userId, int state) {
        // The filter is userId only, so the state changes in every row with that userId, whatever
        // its ownerId.
        updateColumnValue(userId, "state", state);
    }

    public void updateNewFriendContent(String userId, String content) {
        updateColumnValue(userId, "content", content);
    }

    public int getNewFriendUnRead(String ownerId, String userId) {
        NewFriendMessage message = getNewFriendById(ownerId, userId);
        // A missing row counts as 0 unread.
        return message == null ? 0 : message.getUnRead();
    }

    public void markNewFriendUnRead(String ownerId, String userId) {
        UpdateBuilder<NewFriendMessage, Integer> updateBuilder = newFriendDao.updateBuilder();
        try {
            // Sets the flag to 1 for the given pair alone, unlike the helpers below, which each
            // match on a single column.
            updateBuilder.updateColumnValue("unRead", new SelectArg(1));
            updateBuilder.where().eq("ownerId", new SelectArg(ownerId)).and()
                    .eq("userId", new SelectArg(userId));
            newFriendDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 所有通知设为已读
     */
    public void markNewFriendRead(String ownerId) {
        // Every row of the owner gets isRead set to true through updateOwnerColumnValue.
        updateOwnerColumnValue(ownerId, "isRead", true);
    }

    /**
     * 清除所有通知的未读标记
     */
    public void resetAllNewFriendUnRead(String ownerId) {
        updateOwnerColumnValue(ownerId, "unRead", 0);
    }

    public void removeNewFriendMsg(String ownerId, String userId) {
        try {
            DeleteBuilder<NewFriendMessage, Integer> deleteBuilder = newFriendDao.deleteBuilder();
            deleteBuilder.where().eq("ownerId", new SelectArg(ownerId)).and()
                    .eq("userId", new SelectArg(userId));
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void removeAllNewFriendMsg(String ownerId) {
        try {
            DeleteBuilder<NewFriendMessage, Integer> deleteBuilder = newFriendDao.deleteBuilder();
            // There is no userId condition, so all of the owner's notifications are deleted.
            deleteBuilder.where().eq("ownerId", new SelectArg(ownerId));
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void updateColumnValue(String userId, String columnName, Object value) {
        UpdateBuilder<NewFriendMessage, Integer> updateBuilder = newFriendDao.updateBuilder();
        try {
            // The value is bound through SelectArg, and the where clause holds only the userId
            // condition.
            updateBuilder.updateColumnValue(columnName, new SelectArg(value));
            updateBuilder.where().eq("userId", new SelectArg(userId));
            newFriendDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void updateOwnerColumnValue(String ownerId, String columnName, Object value) {
        UpdateBuilder<NewFriendMessage, Integer> updateBuilder = newFriendDao.updateBuilder();
        try {
            updateBuilder.updateColumnValue(columnName, new SelectArg(value));
            // A single ownerId condition, so the update reaches every row of that owner.
            Where<NewFriendMessage, Integer> where = updateBuilder.where();
            where.eq("ownerId", new SelectArg(ownerId));
            newFriendDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
