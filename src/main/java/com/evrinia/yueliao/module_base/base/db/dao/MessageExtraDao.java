/*
 * Wraps an ORMLite Dao for MessageExtra rows in one lazily created shared instance, offering
 * lookup by packet id and insert-or-update; SQL errors are printed and swallowed.
 */
package com.evrinia.yueliao.module_base.base.db.dao;

import com.evrinia.yueliao.module_base.base.db.bean.MessageExtra;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class MessageExtraDao {

    private SQLiteHelper mHelper = SQLiteHelper.getDatabaseHelper();
    public Dao<MessageExtra, Integer> msgExtraDao = null;


    private MessageExtraDao() {
        try {
            msgExtraDao = mHelper.getDao(MessageExtra.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    static class SingleHolder{
        private static MessageExtraDao instance = new MessageExtraDao();
    }
    private static volatile MessageExtraDao instance = null;

    /**
     * reset
     */
    public static final void resetDao() {
        // The next getInstance call then builds a fresh instance, which fetches the Dao from the
        // helper again.
        instance = null;
    }

    public static MessageExtraDao getInstance() {
        MessageExtraDao result = instance;
        if (result == null) {
            // The volatile field is read into a local and checked again under the class lock, so
            // concurrent first callers create only one instance.
            synchronized (MessageExtraDao.class) {
                result = instance;
                if (result == null) {
                    result = new MessageExtraDao();
                    instance = result;
                }
            }
        }
        return result;
    }

    public MessageExtra queryByPacketId(String packetId) {
        QueryBuilder<MessageExtra, Integer> builder = msgExtraDao.queryBuilder();
        MessageExtra messageExtra = null;
        try {
            // Returns the first row whose _packetId column equals the argument, or null when none
            // matches or the query throws.
            messageExtra = builder.where().eq("_packetId", packetId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messageExtra;
    }

    public void insertMessageExtra(MessageExtra bean) {
        try {
            // Updates the row whose id matches the bean's, otherwise inserts it.
            msgExtraDao.createOrUpdate(bean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
