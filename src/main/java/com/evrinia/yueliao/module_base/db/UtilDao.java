/*
 * Data access for the event statistics table: the constructor opens a writable database through
 * DatabaseHelper, addData inserts one event row stamped with the time of the call, and
 * queryAllPersonData reads every row back as DataStatistics objects. delData, delTable,
 * createTable and getClose clear, drop and recreate the table and close the connection. Every
 * method swallows its exceptions, so failures show up only as missing rows or an empty list. The
 * single SQLiteDatabase is shared by all methods and should not be used after getClose.
 */
package com.evrinia.yueliao.module_base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrinia.yueliao.module_base.base.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UtilDao {

    private SQLiteDatabase db;
    private DatabaseHelper databaseHelper;

    // 构造函数
    public UtilDao(Context context) {
        this.databaseHelper = new DatabaseHelper(context, "data_statistcal.db", null, 1);
        // getWritableDatabase opens or creates the database file here, so onCreate runs the first
        // time and the table exists before any other method is called; constructing this object
        // does disk work on the calling thread.
        this.db = databaseHelper.getWritableDatabase();
    }

    /**
     * 插入数据
     *
     * @param tableName 插入的表名
     */
    public void addData(String tableName, String eventName, String eventType, String object, String objectOwnerUserId,
                        String timeIn, String timeOut, String timeStay) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("eventName", eventName);
            map.put("eventType", eventType);
            map.put("object", object);
            map.put("objectOwnerUserId", objectOwnerUserId);
            // operationTime is not a parameter: it is stamped from DateUtil.getDataStamp() at
            // insert time, so it records when addData ran, separate from the timeIn and timeOut
            // passed in.
            map.put("operationTime", DateUtil.getDataStamp());
            map.put("timeIn", timeIn);
            map.put("timeOut", timeOut);
            map.put("timeStay", timeStay);
            ContentValues cValue = new ContentValues();
            //调用Map集合
            for (Map.Entry<String, String> entrys : map.entrySet()) {
                cValue.put(entrys.getKey(), entrys.getValue());
            }
            //调用ContentValues
            db.insert(tableName, null, cValue);
            // The row id that insert returns is dropped, so callers cannot tell whether the row
            // was stored.
            map.clear();
            cValue.clear();
        } catch (Exception e) {

        }
    }

    /**
     * 查询所有数据
     */
    public List<DataStatistics> queryAllPersonData() {
        List<DataStatistics> personDataList = new ArrayList<DataStatistics>();
        try {
            Cursor cursor = db.query("data_statistcal_tb", null, null,
                    null, null, null, null, null);
            // An empty table skips the loop and yields an empty list; rows come back in the
            // query's default order, since no ORDER BY is given.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0, len = cursor.getCount(); i < len; i++) {
                    // Columns are looked up by name, so these strings must match the schema in
                    // DatabaseHelper.onCreate and createTable.
                    int indexNum = cursor.getInt(cursor.getColumnIndex("indexNum"));
                    String eventName = cursor.getString(cursor.getColumnIndex("eventName"));
                    String eventType = cursor.getString(cursor.getColumnIndex("eventType"));
                    String object = cursor.getString(cursor.getColumnIndex("object"));
                    String objectOwnerUserId = cursor.getString(cursor.getColumnIndex("objectOwnerUserId"));
                    String operationTime = cursor.getString(cursor.getColumnIndex("operationTime"));
                    String timeIn = cursor.getString(cursor.getColumnIndex("timeIn"));
                    String timeOut = cursor.getString(cursor.getColumnIndex("timeOut"));
                    String timeStay = cursor.getString(cursor.getColumnIndex("timeStay"));
                    DataStatistics personData = new DataStatistics();
                    personData.setIndexNum(indexNum);
                    personData.setEventName(eventName);
                    personData.setEventType(eventType);
                    personData.setObject(object);
                    personData.setObjectOwnerUserId(objectOwnerUserId);
                    personData.setOperationTime(operationTime);
                    personData.setTimeIn(timeIn);
                    personData.setTimeOut(timeOut);
                    personData.setTimeStay(timeStay);

                    personDataList.add(personData);
                    // 游标移到下一个
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {

        }

        // If the query or a row read throws, the list holds only the rows read before the failure;
        // a missing table, for example after delTable, gives an empty list.
        return personDataList;
    }

    /**
     * 删除所有数据
     *
     */
    public void delData() {
        try {
            // Removes the rows but keeps the table and, because indexNum is AUTOINCREMENT, its
            // counter: after rows 1 to 3 are deleted, the next insert gets indexNum 4.
            db.execSQL("delete from data_statistcal_tb");
        } catch (Exception e) {

        }
    }

    /**
     * 删除表
     *
     */
    public void delTable() {
        try {
            // With no IF EXISTS, a second call fails inside the empty catch; after dropping,
            // addData stores nothing and queryAllPersonData returns an empty list until
            // createTable runs.
            db.execSQL("DROP TABLE data_statistcal_tb");
        } catch (Exception e) {

        }
    }

    /**
     * 创建表
     *
     */
    public void createTable() {
        try {
            // Repeats the schema in DatabaseHelper.onCreate; a column change must be made in both
            // places or tables made by the two paths will differ.
            String personTable = "create table if not exists data_statistcal_tb(indexNum integer primary key autoincrement," +
                    "eventName VARCHAR," +
                    "eventType VARCHAR," +
                    "object VARCHAR," +
                    "objectOwnerUserId VARCHAR," +
                    "operationTime VARCHAR," +
                    "timeIn VARCHAR," +
                    "timeOut VARCHAR," +
                    "timeStay VARCHAR)";
            db.execSQL(personTable);
        } catch (Exception e) {

        }
    }

    /**
     * 关闭数据库
     *
     */
    public void getClose() {
        try {
            if (db != null) {
                // After closing, the other methods hit a closed database and their catches hide
                // the error, so this object should not be used again.
                db.close();
            }
        } catch (Exception e) {

        }
    }
}
