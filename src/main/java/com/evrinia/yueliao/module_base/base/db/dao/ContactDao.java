/*
 * Reads and writes registered phone contacts through an OrmLite Dao taken from SQLiteHelper. Each
 * row belongs to a userId and names a toUserId. createContact adds one pair unless it already
 * exists, and refreshContact replaces all of one user's rows inside a single transaction.
 */
package com.evrinia.yueliao.module_base.base.db.dao;

import com.evrinia.yueliao.module_base.base.db.bean.Contact;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.List;

/**
 * 手机通讯录中已注册的联系人
 */
public class ContactDao {
    private static volatile ContactDao instance;
    private Dao<Contact, Integer> dao;

    private ContactDao() {
        try {
            // If getDao throws, the error is only printed and dao stays null for this instance,
            // until resetDao lets a new instance be built.
            dao = SQLiteHelper.getDatabaseHelper().getDao(Contact.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static ContactDao getInstance() {
        // Double-checked locking on a volatile field; copying it into a local keeps the common
        // path to a single volatile read.
        ContactDao result = instance;
        if (result == null) {
            synchronized (ContactDao.class) {
                result = instance;
                if (result == null) {
                    result = new ContactDao();
                    instance = result;
                }
            }
        }
        return result;
    }

    /**
     * The next getInstance call builds a new instance, which fetches the Dao from SQLiteHelper
     * again.
     */
    public static final void resetDao() {
        instance = null;
    }

    /**
     * 保存一个联系人；已有时不再保存，返回false
     */
    public boolean createContact(Contact contact) {
        try {
            // The userId and toUserId pair is the duplicate test; SelectArg passes both ids as
            // bound arguments.
            Contact old = dao.queryBuilder().where().eq("userId", new SelectArg(contact.getUserId())).and()
                    .eq("toUserId", new SelectArg(contact.getToUserId())).queryForFirst();
            if (old != null) {
                return false;
            }
            // create returns the number of rows inserted, so true means a row was written. A
            // thrown SQLException also gives false.
            return dao.create(contact) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 用服务器的通讯录替换该用户的所有联系人
     */
    public void refreshContact(String userId, List<Contact> contacts) {
        DatabaseConnection conn = null;
        Savepoint savepoint = null;
        boolean committed = false;
        try {
            conn = dao.startThreadConnection();
            // The delete and all inserts run on one thread connection under one savepoint. If any
            // step throws, committed stays false and the finally block rolls back, leaving the old
            // contacts in place.
            savepoint = conn.setSavePoint(null);
            DeleteBuilder<Contact, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("userId", new SelectArg(userId));
            deleteBuilder.delete();
            // A null list only clears this user's contacts.
            if (contacts != null) {
                for (Contact contact : contacts) {
                    // Each given Contact is changed in place to carry userId before it is
                    // inserted.
                    contact.setUserId(userId);
                    dao.create(contact);
                }
            }
            conn.commit(savepoint);
            committed = true;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    if (savepoint != null && !committed) {
                        conn.rollback(savepoint);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    // The thread connection is released whether the commit succeeded or not.
                    dao.endThreadConnection(conn);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
