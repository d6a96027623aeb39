/*
 * Checks that, for a signed-in user, the data download screen runs to completion and closes on its
 * own, leaving the user's update flag set in UserSP.
 */
package com.evrinia.yueliao.module_login.data;

import static com.evrinia.yueliao.module_login.LoginScreens.clearStarted;
import static com.evrinia.yueliao.module_login.LoginScreens.open;
import static org.junit.Assert.assertTrue;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.util.sp.UserSP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L8: downloading the user's own data after login. */
@RunWith(RobolectricTestRunner.class)
public class DataDownloadActivityTest {

    @Before
    public void setUp() {
        TestApp.start();
        clearStarted();
    }

    @Test
    public void downloadCompletesMarksTheUserUpdatedAndCloses() {
        TestApp.signIn("下载数据的用户");
        // The flag is cleared first so that the assertion below can pass only if the download set
        // it.
        UserSP.getInstance(RuntimeEnvironment.getApplication()).setUpdate(false);

        DataDownloadActivity download = open(DataDownloadActivity.class);
        TestApp.await(download::isFinishing, "the download to finish");
        assertTrue(UserSP.getInstance(RuntimeEnvironment.getApplication()).isUpdate(false));
    }
}
