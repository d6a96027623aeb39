package com.evrinia.yueliao.module_base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job A7's store: the statistics database and its table. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsStoreTest {

    @Test
    public void helperCreatesTheStatisticsTableUnderItsFixedName() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new DatabaseHelper(context, "other.db", null, 7).getWritableDatabase();
        assertTrue(context.getDatabasePath(DatabaseHelper.DATABASE_NAME).exists());
        assertEquals(1, db.getVersion());
        try (Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name=?",
                new String[]{"data_statistcal_tb"})) {
            assertEquals(1, c.getCount());
        }
    }
}
