/*
 * Drives three privacy screens and reads the server's state back with MineTestKit.call and the
 * signed-in user's token. The first test waits for the privacy screen to show the loaded values,
 * flips the last-login switch, and polls the server until it records the hidden value. The second
 * picks verification as the add-friend mode and checks that leaving the screen saves it. The third
 * hosts MineFragment so the own profile with its question list is loaded, then picks a question,
 * answers it on the next screen, and checks both the server and the list row once the result is
 * delivered back.
 */
package com.evrinia.yueliao.module_mine.setting.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_mine.MineFragment;
import com.evrinia.yueliao.module_mine.MineTestKit;
import com.google.gson.JsonObject;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** Privacy settings (M16) and the ways to be added as a friend, with the owner's question (M17). */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingActivityTest {

    /**
     * Returns the "data" object of the current user's privacy settings from the server; callers
     * poll it because the switch change reaches the server later.
     */
    private static JsonObject serverSettings() throws Exception {
        return MineTestKit.call("user/get/privacy/setting", MineTestKit.selfToken()).getAsJsonObject("data");
    }

    @Test
    public void loadsTheServersSettingsAndSendsASwitchedOne() throws Exception {
        TestApp.signIn("隐私用户");
        PrivacySettingActivity screen = MineTestKit.open(PrivacySettingActivity.class);
        SwitchButton lastLogin = screen.findViewById(R.id.mSbLoginTime);
        // Waits until the sync-days label reads the permanent value, and only then checks the
        // switch and the message label against the server's defaults.
        TestApp.await(() -> "永久".equals(((TextView) screen.findViewById(R.id.msg_sync_days_tv)).getText().toString()),
                "the settings from the server");
        assertTrue("the server shows the last login time by default", lastLogin.isChecked());
        assertEquals("所有人", ((TextView) screen.findViewById(R.id.allow_message_tv)).getText().toString());

        // Advances the main looper by 300 ms, running any tasks posted within that time, before
        // the switch is toggled.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Flips the switch without animation; the server is then expected to store -1 for
        // showLastLoginTime.
        lastLogin.toggle(false);
        TestApp.await(() -> {
            try {
                return serverSettings().get("showLastLoginTime").getAsInt() == -1;
            } catch (Exception e) {
                // A lambda passed to await cannot throw checked exceptions, so a failed server
                // call is rethrown as an AssertionError.
                throw new AssertionError(e);
            }
        }, "the last login time hidden (-1) on the server");
    }

    @Test
    public void verificationChosenAsTheWayToBeAddedIsSentOnLeaving() throws Exception {
        TestApp.signIn("验证用户");
        AddTypeActivity screen = MineTestKit.open(AddTypeActivity.class);
        MineTestKit.click(screen, R.id.layout_privacy_addtype_code);
        // The second option's check mark shows as soon as the row is tapped, before anything is
        // saved.
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.iv_sel2).getVisibility());

        // Going back is what saves the choice, so the test waits for the screen to finish before
        // it reads the server.
        MineTestKit.click(screen, R.id.iv_title_left);
        TestApp.await(screen::isFinishing, "the screen to close after saving");
        JsonObject me = MineTestKit.call("user/get/url", MineTestKit.selfToken()).getAsJsonObject("data");
        // The server must now hold 2 for addFriendStatus, the value expected for the verification
        // row.
        assertEquals(2, me.get("addFriendStatus").getAsInt());
    }

    @Test
    public void chosenQuestionWithItsAnswerIsSetOnTheServer() throws Exception {
        TestApp.signIn("设问题的用户");
        // Settings are reached from the mine tab, which loads the own profile with the question choices.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its profile load starts before the wait
        // below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        // Waits until the cached self profile has its question list before the answer list screen
        // is opened.
        TestApp.await(() -> CoreManager.getSelf(host).getUserQuestionDTOListClient() != null, "the own profile");

        AddSetAnswerActivity list = MineTestKit.open(AddSetAnswerActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_select_answer);
        // A RecyclerView binds no rows until it is measured and laid out, and
        // findViewHolderForAdapterPosition would return null without these calls; 480 by 2000
        // pixels is enough to bind row 1.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        RecyclerView.ViewHolder birthday = rows.findViewHolderForAdapterPosition(1);
        assertEquals("我的生日是哪天？", ((TextView) birthday.itemView.findViewById(R.id.tv_title)).getText().toString());
        birthday.itemView.findViewById(R.id.layout_privacy_addtype_answer).performClick();
        Intent toAnswer = MineTestKit.nextStarted(list);

        SetAnswerActivity answer = MineTestKit.open(SetAnswerActivity.class, toAnswer);
        // The save button starts disabled while the answer is still empty.
        assertFalse(answer.findViewById(R.id.tv_title_right).isEnabled());
        ((EditText) answer.findViewById(R.id.edit_answer)).setText(" 五月一日 ");
        // The answer was typed with spaces around it; the list must later show it trimmed.
        MineTestKit.click(answer, R.id.tv_title_right);
        TestApp.await(answer::isFinishing, "the question to be set");

        JsonObject me = MineTestKit.call("user/get/url", MineTestKit.selfToken()).getAsJsonObject("data");
        // Once a question is set, addFriendStatus must be 3 and the chosen question must be first
        // in the user's list.
        assertEquals(3, me.get("addFriendStatus").getAsInt());
        assertEquals("我的生日是哪天？", me.getAsJsonArray("userQuestionDTOList").get(0).getAsJsonObject().get("question").getAsString());
        // Robolectric does not route results back by itself, so the answer screen's result intent
        // is handed to the list screen as the reply to the intent it started.
        shadowOf(list).receiveResult(toAnswer, Activity.RESULT_OK, shadowOf(answer).getResultIntent());
        // Laying out again rebinds the rows, so row 1 shows the answer it received.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        assertEquals("五月一日", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_answer))
                .getText().toString());
    }
}
