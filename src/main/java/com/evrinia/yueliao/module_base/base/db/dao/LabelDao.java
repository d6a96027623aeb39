/*
 * Stores friend labels per user in an ORMLite table with String keys, where each label is matched
 * by userId and groupId. Callers reach the single instance through getInstance. Every method
 * catches SQLException, prints it and returns an empty list, null or nothing instead of throwing.
 * refreshLabel replaces a user's whole label set under one savepoint. The update methods route
 * through updateColumnValue to change one column of one label. resetDao drops the instance so the
 * next getInstance fetches the Dao again.
 */
package com.evrinia.yueliao.module_base.base.db.dao;

import com.evrinia.yueliao.module_base.base.db.bean.Label;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

/**
 * 好友标签
 */
public class LabelDao {
    /**
     * Volatile, so a thread that reads a non-null instance outside the lock sees a fully built
     * object.
     */
    private static volatile LabelDao instance;
    private Dao<Label, String> dao;

    private LabelDao() {
        try {
            dao = SQLiteHelper.getDatabaseHelper().getDao(Label.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static LabelDao getInstance() {
        // Copying the volatile field into a local means the common path, once the instance exists,
        // does one volatile read and takes no lock.
        LabelDao result = instance;
        if (result == null) {
            synchronized (LabelDao.class) {
                // Checked again under the lock because another thread may have built the instance
                // between the first check and entering the block.
                result = instance;
                if (result == null) {
                    result = new LabelDao();
                    instance = result;
                }
            }
        }
        return result;
    }

    public static final void resetDao() {
        // Not locked; the next getInstance call builds a new object and asks
        // SQLiteHelper.getDatabaseHelper() for the Dao again.
        instance = null;
    }

    public List<Label> getAllLabels(String userId) {
        // Starts as an empty list, so a failed query returns an empty list rather than null.
        List<Label> labels = new ArrayList<>();
        try {
            // SelectArg binds userId as a statement argument instead of writing it into the SQL
            // text.
            labels = dao.queryBuilder().where().eq("userId", new SelectArg(userId)).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return labels;
    }

    public Label getLabel(String userId, String groupId) {
        try {
            // queryForFirst gives null when no label matches the pair, and the same null comes
            // back after an SQLException.
            return dao.queryBuilder().where().eq("userId", new SelectArg(userId)).and()
                    .eq("groupId", new SelectArg(groupId)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void createLabel(Label label) {
        try {
            dao.createOrUpdate(label);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用服务器的标签列表替换该用户的所有标签
     */
    public void refreshLabel(String userId, List<Label> labels) {
        DatabaseConnection conn = null;
        Savepoint savepoint = null;
        try {
            // A thread connection makes the delete and every insert below run on one connection,
            // so the savepoint covers all of them.
            conn = dao.startThreadConnection();
            savepoint = conn.setSavePoint(null);
            DeleteBuilder<Label, String> deleteBuilder = dao.deleteBuilder();
            // Removes all of the user's labels first: with 5 stored rows and 3 from the server,
            // the 5 go and the 3 are inserted, leaving exactly 3.
            deleteBuilder.where().eq("userId", new SelectArg(userId));
            deleteBuilder.delete();
            // A null list still commits the delete, which leaves the user with no labels.
            if (labels != null) {
                for (Label label : labels) {
                    // Setting userId puts each inserted row under the userId filter that the
                    // delete and the queries use.
                    label.setUserId(userId);
                    dao.createOrUpdate(label);
                }
            }
            conn.commit(savepoint);
        } catch (SQLException e) {
            e.printStackTrace();
            // Rollback runs only once the savepoint exists; a failure in startThreadConnection or
            // setSavePoint leaves nothing to undo.
            if (conn != null && savepoint != null) {
                try {
                    conn.rollback(savepoint);
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        } finally {
            if (conn != null) {
                try {
                    // Releasing the connection in finally returns it on both the commit path and
                    // the rollback path.
                    dao.endThreadConnection(conn);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void updateLabelName(String userId, String groupId, String groupName) {
        updateColumnValue(userId, groupId, "groupName", groupName);
    }

    public void updateLabelUserIdList(String userId, String groupId, String userIdList) {
        updateColumnValue(userId, groupId, "userIdList", userIdList);
    }

    public void deleteLabel(String userId, String groupId) {
        try {
            DeleteBuilder<Label, String> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("userId", new SelectArg(userId)).and()
                    .eq("groupId", new SelectArg(groupId));
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void updateColumnValue(String userId, String groupId, String columnName, Object value) {
        UpdateBuilder<Label, String> updateBuilder = dao.updateBuilder();
        try {
            // The new value is also bound as an argument, and the where clause narrows the update
            // to one group of one user.
            updateBuilder.updateColumnValue(columnName, new SelectArg(value));
            updateBuilder.where().eq("userId", new SelectArg(userId)).and()
                    .eq("groupId", new SelectArg(groupId));
            dao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
