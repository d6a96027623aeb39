/*
 * Records files that are being uploaded in an ORMLite table with Integer keys, reached through a
 * lazily created single instance. createUploadingFile adds a row and deleteUploadingFile removes
 * rows by userId and msgId. Both print and swallow any SQLException.
 */
package com.evrinia.yueliao.module_base.base.db.dao;

import com.evrinia.yueliao.module_base.base.db.bean.UploadingFile;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

/**
 * 正在上传的文件
 */
public class UploadingFileDao {
    private static volatile UploadingFileDao instance;
    private Dao<UploadingFile, Integer> dao;

    private UploadingFileDao() {
        try {
            dao = SQLiteHelper.getDatabaseHelper().getDao(UploadingFile.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static UploadingFileDao getInstance() {
        // Double-checked locking on the volatile field, so concurrent first calls still produce
        // one instance.
        UploadingFileDao result = instance;
        if (result == null) {
            synchronized (UploadingFileDao.class) {
                result = instance;
                if (result == null) {
                    result = new UploadingFileDao();
                    instance = result;
                }
            }
        }
        return result;
    }

    public static final void resetDao() {
        // The next getInstance builds a new instance, fetching the Dao again from the helper.
        instance = null;
    }

    public void createUploadingFile(UploadingFile file) {
        try {
            // Uses create rather than createOrUpdate, so it never merges with a stored row; a
            // clash surfaces as an SQLException that is only printed.
            dao.create(file);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteUploadingFile(String userId, String msgId) {
        try {
            DeleteBuilder<UploadingFile, Integer> deleteBuilder = dao.deleteBuilder();
            // Both conditions must match, and every matching row of that user and message is
            // deleted, however many there are.
            deleteBuilder.where().eq("userId", new SelectArg(userId)).and()
                    .eq("msgId", new SelectArg(msgId));
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
