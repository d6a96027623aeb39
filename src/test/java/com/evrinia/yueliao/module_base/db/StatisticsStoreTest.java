package com.evrinia.yueliao.module_base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evrinia.yueliao.module_base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job A7's store: the Application's start opens the statistics database and its table. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsStoreTest {

    @Test
    public void applicationStartCreatesTheStatisticsStore() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof BaseApplication);
        assertTrue(context.getDatabasePath(DatabaseHelper.DATABASE_NAME).exists());

        BaseApplication.getDao().addData("data_statistcal_tb", "Event_StayInApp", "36", "", "0", "1000", "61000", "60000");
        List<DataStatistics> rows = BaseApplication.getDao().queryAllPersonData();
        assertEquals(1, rows.size());
        assertEquals("Event_StayInApp", rows.get(0).getEventName());
        assertEquals("60000", rows.get(0).getTimeStay());
    }
}
