/*
 * A Robolectric test of the usage-record upload: a restart through TestApp leaves records in the
 * local database and starts MyIntentService. The test finds that start, runs the service itself,
 * waits until the local records are gone and then reads what the API server stub received. It
 * reaches the stub's list of received uploads by reflection and copies it while holding the stub's
 * lock object.
 */
package com.evrinia.yueliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evrinia.yueliao.module_base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A7: the usage records kept on the phone are uploaded at the start and then deleted. */
@RunWith(RobolectricTestRunner.class)
public class MyIntentServiceTest {

    /**
     * Signs in, restarts the app, runs the upload service and checks both the local deletion and
     * the server's copy.
     */
    @Test
    public void theStartUploadsTheRecordsAndDeletesThemOnceTheServerHasThem() {
        String userId = TestApp.signIn().getUserId();

        // The launcher records the permissions the user allows; the main screen starts the upload.
        ActivityController<MainActivity> main = TestApp.restart();
        try {
            // Records have to exist before the upload, or their deletion later would prove
            // nothing.
            assertFalse(BaseApplication.getDao().queryAllPersonData().isEmpty());
            List<Intent> uploads = new ArrayList<>();
            Intent started;
            // Drains every service started so far and keeps only the starts aimed at
            // MyIntentService.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (started.getComponent() != null && MyIntentService.class.getName().equals(started.getComponent().getClassName())) {
                    uploads.add(started);
                }
            }
            // Exactly one upload start is expected.
            assertEquals(1, uploads.size());
            // Android runs the service it was asked to start.
            Robolectric.buildService(MyIntentService.class, uploads.get(0)).create().startCommand(0, 1);

            // The local records are deleted only after the upload, so an empty table means the
            // upload has finished.
            TestApp.await(() -> BaseApplication.getDao().queryAllPersonData().isEmpty(), "the upload");
            List<?> received = uploadsOnServer();
            // The failure message shows everything received. At least one upload must belong to
            // this user and have an actionList that contains the permission event.
            assertTrue(received.toString(), received.stream().anyMatch(upload -> userId.equals(((Map<?, ?>) upload).get("userId"))
                    && String.valueOf(((Map<?, ?>) upload).get("actionList")).contains("Event_OpenMessageNotificationSwitch_Authorization")));
        } finally {
            // Destroys the restarted main screen even when an assertion fails.
            main.pause().stop().destroy();
        }
    }

    /** The usage uploads the API server replacement recorded. */
    private static List<?> uploadsOnServer() {
        try {
            // The stub's static STATISTICS field is private, hence setAccessible; get(null) reads
            // it because it is static.
            Field uploads = Class.forName("com.evrinia.yueliao.stubs.server.AppApi").getDeclaredField("STATISTICS");
            uploads.setAccessible(true);
            Field lock = Class.forName("com.evrinia.yueliao.stubs.server.Db").getDeclaredField("LOCK");
            lock.setAccessible(true);
            // Copies the list while holding the stub's Db.LOCK, so the copy is a snapshot and is
            // not read while the stub may be adding to it.
            synchronized (lock.get(null)) {
                return new ArrayList<>((List<?>) uploads.get(null));
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing stub field fails the test instead of being ignored.
            throw new AssertionError(e);
        }
    }
}
