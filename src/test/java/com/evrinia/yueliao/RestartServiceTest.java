/*
 * A Robolectric test of the restart path: a broadcast with the test action starts RestartService,
 * and running that service finishes the open splash screen and starts the launcher again as a new
 * task.
 */
package com.evrinia.yueliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** A8: the restart request closes the open screens and opens the launcher screen again. */
@RunWith(RobolectricTestRunner.class)
public class RestartServiceTest {

    @Test
    public void restartBroadcastClosesTheScreensAndOpensTheLauncherAgain() {
        TestApp.startServer();
        SplashActivity open = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Drains the services started while the splash opened, so the next start read is the
        // receiver's.
        while (app.getNextStartedService() != null) {
            // services of the start so far
        }

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.evrinia.yueliao.module_base.action.broadcasttest.startActivity"));
        // Delivers the broadcast to its receiver on the main looper.
        ShadowLooper.shadowMainLooper().idle();
        Intent restart = app.getNextStartedService();
        assertNotNull("the receiver started nothing", restart);
        assertEquals(RestartService.class.getName(), restart.getComponent().getClassName());

        // Drains the screens started so far, so the launcher read below is the restart's.
        while (app.getNextStartedActivity() != null) {
            // screens of the start so far
        }
        // The test runs the service itself from the intent the receiver sent.
        Robolectric.buildService(RestartService.class, restart).create().startCommand(0, 1);
        // Advances the main looper 200 ms so that delayed restart work gets to run.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(200));

        Intent launcher = app.getNextStartedActivity();
        assertNotNull("nothing was opened", launcher);
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
        assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(open.isFinishing());
    }
}
