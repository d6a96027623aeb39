package com.evrinia.yueliao.module_mine.setting.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_mine.MineTestKit;
import com.google.gson.JsonObject;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** Privacy settings (M16) and the ways to be added as a friend (M17). */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingActivityTest {

    private static JsonObject serverSettings() throws Exception {
        return MineTestKit.call("user/get/privacy/setting", MineTestKit.selfToken()).getAsJsonObject("data");
    }

    @Test
    public void loadsTheServersSettingsAndSendsASwitchedOne() throws Exception {
        TestApp.signIn("隐私用户");
        PrivacySettingActivity screen = MineTestKit.open(PrivacySettingActivity.class);
        SwitchButton lastLogin = screen.findViewById(R.id.mSbLoginTime);
        TestApp.await(() -> "永久".equals(((TextView) screen.findViewById(R.id.msg_sync_days_tv)).getText().toString()),
                "the settings from the server");
        assertTrue("the server shows the last login time by default", lastLogin.isChecked());
        assertEquals("所有人", ((TextView) screen.findViewById(R.id.allow_message_tv)).getText().toString());

        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        lastLogin.toggle(false);
        TestApp.await(() -> {
            try {
                return serverSettings().get("showLastLoginTime").getAsInt() == -1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, "the last login time hidden (-1) on the server");
    }

    @Test
    public void verificationChosenAsTheWayToBeAddedIsSentOnLeaving() throws Exception {
        TestApp.signIn("验证用户");
        AddTypeActivity screen = MineTestKit.open(AddTypeActivity.class);
        MineTestKit.click(screen, R.id.layout_privacy_addtype_code);
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.iv_sel2).getVisibility());

        MineTestKit.click(screen, R.id.iv_title_left);
        TestApp.await(screen::isFinishing, "the screen to close after saving");
        JsonObject me = MineTestKit.call("user/get/url", MineTestKit.selfToken()).getAsJsonObject("data");
        assertEquals(2, me.get("addFriendStatus").getAsInt());
    }
}
