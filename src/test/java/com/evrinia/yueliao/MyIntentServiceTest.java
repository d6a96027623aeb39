package com.evrinia.yueliao;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evrinia.yueliao.module_base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A7: the usage records kept on the phone are uploaded and then deleted. */
@RunWith(RobolectricTestRunner.class)
public class MyIntentServiceTest {

    @Test
    public void task1UploadsTheRecordsAndDeletesThemOnceTheServerHasThem() {
        TestApp.signIn();
        BaseApplication.getDao().addData("data_statistcal_tb", "Event_OpenMessageNotificationSwitch_Authorization",
                "33", "", "0", "0", "0", "0");
        assertFalse(BaseApplication.getDao().queryAllPersonData().isEmpty());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyIntentService.class).putExtra("taskName", "task1");
        Robolectric.buildService(MyIntentService.class, intent).create().startCommand(0, 1);

        TestApp.await(() -> BaseApplication.getDao().queryAllPersonData().isEmpty(), "the upload");
        assertTrue(BaseApplication.getDao().queryAllPersonData().isEmpty());
    }
}
