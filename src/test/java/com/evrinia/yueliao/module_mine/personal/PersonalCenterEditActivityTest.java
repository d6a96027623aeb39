/*
 * Checks the nickname edit round trip across two screens. The profile edit screen starts the
 * nickname screen. The result of that screen is handed back by hand, and saving the profile must
 * then reach the server, the signed-in user held by `CoreManager` and the local user table. A
 * second case checks that a nickname made only of spaces is refused and the nickname screen stays
 * open.
 */
package com.evrinia.yueliao.module_mine.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.dao.UserDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_mine.MineTestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** M3: a new nickname typed on its own screen is saved with the profile, on the server and here. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterEditActivityTest {

    @Test
    public void newNicknameIsSaved() throws Exception {
        TestApp.signIn("旧名字");
        // The user id is read before anything changes, so the local user table can be queried by
        // it at the end.
        String me = CoreManager.getSelf(ModuleBase.getContext()).getUserId();
        PersonalCenterEditActivity edit = MineTestKit.open(PersonalCenterEditActivity.class);
        assertEquals("旧名字", ((TextView) edit.findViewById(R.id.tv_edit_nickname)).getText().toString());

        MineTestKit.click(edit, R.id.layout_edit_nickname);
        // The intent the edit screen asked to start is captured; the same intent is used both to
        // open the nickname screen and, below, as the request that result answers.
        Intent toNickname = MineTestKit.nextStarted(edit);
        SetNicknameActivity nickname = MineTestKit.open(SetNicknameActivity.class, toNickname);
        EditText field = nickname.findViewById(R.id.edit_nickname);
        // The typed value has an inner space; the expected "新名字" below shows that the space is
        // removed before the result comes back.
        field.setText("新 名字");
        MineTestKit.click(nickname, R.id.tv_title_right);
        assertEquals(Activity.RESULT_OK, shadowOf(nickname).getResultCode());
        // Robolectric does not deliver one activity's result to another, so the nickname screen's
        // result code and intent are passed into the edit screen by hand.
        shadowOf(edit).receiveResult(toNickname, Activity.RESULT_OK, shadowOf(nickname).getResultIntent());
        assertEquals("新名字", ((TextView) edit.findViewById(R.id.tv_edit_nickname)).getText().toString());

        // Saving is checked in three places: the server's profile, the cached self in
        // `CoreManager`, and the `UserDao` row for this user id.
        MineTestKit.click(edit, R.id.tv_title_right);
        TestApp.await(edit::isFinishing, "the profile to be saved");
        assertEquals("新名字", MineTestKit.call("user/get/url", MineTestKit.selfToken()).getAsJsonObject("data")
                .get("nickname").getAsString());
        assertEquals("新名字", CoreManager.getSelf(ModuleBase.getContext()).getNickName());
        assertEquals("新名字", UserDao.getInstance().getUserByUserId(me).getNickName());
    }

    @Test
    public void aNicknameOfOnlySpacesIsRefused() {
        TestApp.signIn("有名字的人");
        PersonalCenterEditActivity edit = MineTestKit.open(PersonalCenterEditActivity.class);
        MineTestKit.click(edit, R.id.layout_edit_nickname);
        SetNicknameActivity nickname = MineTestKit.open(SetNicknameActivity.class, MineTestKit.nextStarted(edit));
        ((EditText) nickname.findViewById(R.id.edit_nickname)).setText("   ");
        MineTestKit.click(nickname, R.id.tv_title_right);
        // The screen must stay open and show the empty-nickname string rather than send a result.
        assertFalse(nickname.isFinishing());
        assertEquals(nickname.getString(R.string.empty_nickname), ShadowToast.getTextOfLatestToast());
    }
}
