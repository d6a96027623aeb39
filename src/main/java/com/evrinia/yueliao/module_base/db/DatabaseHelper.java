/*
 * SQLiteOpenHelper for the statistics database: the first open runs onCreate, which makes
 * data_statistcal_tb with an autoincrement indexNum key and eight text event columns, the table
 * UtilDao writes and reads.
 */
package com.evrinia.yueliao.module_base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "data_statistcal.db"; // 数据库名称
    public static final int DATABASE_VERSION = 1; // 数据库版本

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The name and version arguments are ignored. DATABASE_NAME and version 1 are always used,
        // so the empty onUpgrade is not reached.
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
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
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
