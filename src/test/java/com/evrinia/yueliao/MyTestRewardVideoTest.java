package com.evrinia.yueliao;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A11: the rewarded video on the ad stand-in, which has no ad to give. */
@RunWith(RobolectricTestRunner.class)
public class MyTestRewardVideoTest {

    @Test
    public void withNoAdTheUserIsToldOfTheFailure() {
        // The server is started so the splash screen can open.
        TestApp.startServer();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Asks for the rewarded video from the open splash screen.
        MyTest.start(activity);
        // Runs the queued main-looper work that shows the failure toast.
        ShadowLooper.shadowMainLooper().idle();

        // The toast must match the base module's net_exception string exactly.
        assertEquals(RuntimeEnvironment.getApplication().getString(com.evrinia.yueliao.module_base.R.string.net_exception),
                ShadowToast.getTextOfLatestToast());
    }
}
