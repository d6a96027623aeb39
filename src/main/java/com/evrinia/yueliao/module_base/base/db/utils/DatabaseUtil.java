/*
 * Rebuilds a SQLite table whose ORMLite entity schema has changed. upgradeTable renames the old
 * table to a temporary name, creates the new table from the entity class, copies the columns both
 * tables share and drops the temporary table, all inside one transaction. extractTableName and
 * getColumnNames feed that path. The remaining helpers query sqlite_master directly to list tables
 * by name prefix or to check that a table exists, and another helper drops a table.
 */
package com.evrinia.yueliao.module_base.base.db.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.misc.JavaxPersistence;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数据库表升级或者字段更新
 */

public class DatabaseUtil {

    public static final String TAG = "DatabaseUtil.java";
    public static final String TABLE_PREFIX_CHAT_MESSAGE = "msg_";
    public static final String TABLE_PREFIX_MEMBER = "member_";

    /*(1)表中新增一个字段 email：
    alter table tb add email VARCHAR(50);
    (2)表中删除一个字段：
    SQLite不支持直接删除字段
    同时注意，更新表结构，注意不能影响不要更新的数据
    解决办法：
    1.第一步，备份表数据；数据插入新表tb_new
    insert into tb_new (column1,column2) select column1,column2 from tb;
    2.删除老表
    drop table tb;
    3.重命名新表tb_new
    alter table tb_new rename to tb;*/

    public enum OPERATION_TYPE {
        /**
         * upgradeTable accepts only ADD and DELETE and throws IllegalArgumentException for ALTER.
         */
        ADD, DELETE, ALTER
    }


    /**
     * 修改表结构(如添加、删除字段)
     *
     * @param db         SQLiteDatabase 数据库
     * @param source     ConnectionSource 数据库连接
     * @param clazz      Class
     * @param <T>
     * @param type        操作类型(添加、删除)
     */
    public static <T> void upgradeTable(SQLiteDatabase db, ConnectionSource source,
                                        Class<T> clazz, OPERATION_TYPE type) {
        // The name is resolved before the transaction starts, so the failure message at the end
        // can include it.
        String tbname = extractTableName(clazz);
        // The rename, create, copy and drop steps share this transaction. If any step throws,
        // setTransactionSuccessful is skipped and endTransaction rolls all of them back, so the
        // original table survives.
        db.beginTransaction();
        try {
            //1 将表名改为临时表名
            String tempTb = tbname + "_temp";
            String alterSql = "ALTER TABLE " + tbname + " RENAME TO " + tempTb;
            db.execSQL(alterSql);
            //2 创建新结构的表
            try {
                // Only the first generated statement is run on db. The fallback createTable goes
                // through the ConnectionSource instead.
                db.execSQL(TableUtils.getCreateTableStatements(source, clazz).get(0));
            } catch (Exception e) {
                e.printStackTrace();
                TableUtils.createTable(source, clazz);
            }
            //3 根据调用方法的传递的参数type进行不同的操作
            String columnsCDD;//用要更新结构的表（新表）有的字段作为判定条件
            // ADD copies the old table's columns, which must all still exist in the new table, and
            // new columns get their defaults. DELETE copies the new table's columns, which must
            // all exist in the old one.
            if (type == OPERATION_TYPE.ADD) {
                //----------   新增字段 -------------新表结构里新增的字段，从临时表中获取数据，新增字段用默认值
                //如果是新增字段，INSERT INTO TABLENAME (字段) SELECT 字段 FROM TABLENAME_TEMP为新表增加数据;
                //获得临时表字段(确定临时表中有的字段，用于复制的字段)
                columnsCDD = Arrays.toString(getColumnNames(db, tempTb)).replace("[", "").replace("]", "");
            } else if (type == OPERATION_TYPE.DELETE) {
                //----------   删除字段 -------------
                //如果是删除字段，INSERT INTO TABLENAME (字段) SELECT 字段 FROM TABLENAME_TEMP 从临时表中获取数据(删除字段的值);
                //获得新表字段(确定新表中有的字段，用于复制的字段)
                columnsCDD = Arrays.toString(getColumnNames(db, tbname)).replace("[", "").replace("]", "");
            } else {
                throw new IllegalArgumentException("OPERATION_TYPE error");
            }
            //4 将临时表中的数据复制到新表中;
            db.execSQL("INSERT INTO " + tbname + " (" + columnsCDD + ")  SELECT " + columnsCDD + " FROM " + tempTb);
            //5 清除临时表
            db.execSQL("DROP TABLE IF EXISTS " + tempTb);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Wraps every failure, including the IllegalArgumentException for ALTER, in an
            // unchecked exception that is thrown after the rollback.
            throw new RuntimeException("upgradeTable failed for " + tbname, e);
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Order of choice is a non-empty DatabaseTable.tableName, then the JavaxPersistence entity
     * name, then the lowercased simple class name (class ChatMessage gives "chatmessage").
     */
    private static <T> String extractTableName(Class<T> clazz) {
        DatabaseTable databaseTable = clazz.getAnnotation(DatabaseTable.class);
        String tbName = "";
        if (databaseTable != null && databaseTable.tableName() != null
                && databaseTable.tableName().length() > 0) {
            tbName = databaseTable.tableName();
        } else {
            String entityName = JavaxPersistence.getEntityName(clazz);
            if (entityName == null) {
                tbName = clazz.getSimpleName().toLowerCase();
            } else {
                tbName = entityName;
            }
        }
        return tbName;
    }

    /**
     * @param tableName 查询表中的所有字段
     * @return 返回表中所有字段的名字
     */
    private static String[] getColumnNames(SQLiteDatabase db, String tableName) {
        String[] columnNames = null;
        Cursor cursor = null;
        try {

            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (null != cursor) {
                int columnIndex = cursor.getColumnIndex("name");
                // Returns null if the result has no "name" field.
                if (columnIndex == -1)
                    return null;

                int index = 0;
                // The array is sized from the row count, so each row fills one slot in table
                // order.
                columnNames = new String[cursor.getCount()];
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    columnNames[index] = cursor.getString(columnIndex);
                    index++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor)
                cursor.close();
        }
        // Also null when the query threw.
        return columnNames;
    }


    /**
     * 查询包含该前缀的表
     */
    public static List<String> getAllPrefixTables(SQLiteDatabase db, String prefix) {
        List<String> messageTables = null;
        Cursor cursor = null;
        try {
            // The prefix is bound as a parameter with % appended, so the query matches every table
            // whose name starts with it.
            cursor = db.rawQuery("select name from Sqlite_master where type ='table' and name like ?", new String[]{prefix + "%"});
            if (null != cursor) {
                messageTables = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String tabName = cursor.getString(0);
                    if (!TextUtils.isEmpty(tabName))
                        messageTables.add(tabName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On error the method returns null rather than a partial list. An empty list means no
            // table matched.
            messageTables = null;
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return messageTables;
    }

    /**
     * 删除表
     */
    public static void dropTable(SQLiteDatabase db, String tabName) {
        // Any exception from the statement, such as a missing table, is caught, so the call always
        // returns normally.
        String sql = "drop table " + tabName;
        try {
            db.execSQL(sql);
        } catch (Exception e) {

        }
    }


    /**
     * 检查数据库中是否存在某个表
     *
     * @param db
     * @param tableName 表名
     * @return
     */
    public static boolean isTableExist(SQLiteDatabase db, String tableName) {
        // A blank or whitespace-only name returns false without querying.
        if (TextUtils.isEmpty(tableName.trim())) {
            return false;
        }

        Cursor cursor = null;
        try {
            // count(*) always yields one row. A value above 0 means a table with exactly the
            // trimmed name exists.
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor)
                cursor.close();
        }

        // Also reached when the query throws.
        return false;
    }

    public static <T> void alterColumnTimeStempToLong(SQLiteDatabase db, ConnectionSource connectionSource, Class<T> message, String columnName) {
    }


}
