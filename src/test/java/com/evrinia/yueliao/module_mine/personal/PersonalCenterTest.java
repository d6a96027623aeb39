/*
 * Checks another user's profile screen against the live server: a stranger's name and relation,
 * the last-seen line following that user's privacy setting, following and unfollowing, and setting
 * a remark before deleting a friend. Server state is read back through the `friends/list` query in
 * `listed`, and waits that can throw go through `awaitServer`. Tests that route to other screens
 * call `MineTestKit.routerOnThisApp` first. Local state is read from `FriendDao`, which some tests
 * fill by hand before opening a screen.
 */
package com.evrinia.yueliao.module_mine.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_mine.MineTestKit;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another user's profile (M2), following (M4) and managing a contact (M7). */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

    /** The users of the signed-in user's FRIENDS_LIST for the given status filter. */
    private static boolean listed(String status, String statusFriend, String userId) throws Exception {
        // Only the first page of up to 50 entries is fetched, so a user past the fiftieth would
        // not be found; an empty filter string is sent as it is.
        JsonObject answer = MineTestKit.call("friends/list", MineTestKit.selfToken(), "pageIndex", "0", "pageSize", "50",
                "status", status, "statusFriend", statusFriend);
        JsonArray data = answer.getAsJsonArray("data");
        // The check is a linear scan by exact user id; an empty `data` array gives false.
        for (JsonElement e : data) {
            if (userId.equals(e.getAsJsonObject().get("userId").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps a check that can throw a checked exception so it can run inside `TestApp.await`. Any
     * exception becomes an `AssertionError`, so a failing server call fails the test instead of
     * being read as false.
     */
    private static void awaitServer(java.util.concurrent.Callable<Boolean> check, String what) {
        TestApp.await(() -> {
            try {
                return check.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, what);
    }

    private static PersonalCenterActivity openProfile(String userId) {
        // The intent carries only the `userId` extra; the activity class is passed to
        // `MineTestKit.open` separately.
        return MineTestKit.open(PersonalCenterActivity.class, new Intent().putExtra("userId", userId));
    }

    @Test
    public void strangersProfileShowsNameAndRelation() {
        MineTestKit.Other other = MineTestKit.other("陌生的她");
        TestApp.signIn("看资料的人");
        PersonalCenterActivity screen = openProfile(other.userId);
        TextView name = screen.findViewById(R.id.tv_center_name);
        // The name is filled in only after the profile arrives from the server, so the test waits
        // for it before checking the relation.
        TestApp.await(() -> "陌生的她".equals(name.getText().toString()), "the profile from the server");
        // "陌生人" is the relation text for a stranger, and for one the add-friend row must be
        // visible.
        assertEquals("陌生人", ((TextView) screen.findViewById(R.id.tv_center_relation)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_center_add_friend).getVisibility());
    }

    @Test
    public void lastSeenLineShowsAgainWhenTheOtherUserAllowsIt() throws Exception {
        MineTestKit.Other other = MineTestKit.other("藏起时间的人");
        // The other user first hides the last login time, so the screen should start with the line
        // invisible.
        other.call("user/set/privacy/setting", "showLastLoginTime", "0", "allowQueryLoc", "1");
        TestApp.signIn("看资料的人");
        // The activity is built through a Robolectric controller rather than `MineTestKit.open` so
        // that the same instance can later be paused and resumed.
        org.robolectric.android.controller.ActivityController<PersonalCenterActivity> controller = org.robolectric.Robolectric
                .buildActivity(PersonalCenterActivity.class, new Intent(ModuleBase.getContext(), PersonalCenterActivity.class)
                        .putExtra("userId", other.userId)).setup();
        TextView line = controller.get().findViewById(R.id.tv_center_anonymity);
        TestApp.await(() -> "藏起时间的人".equals(((TextView) controller.get().findViewById(R.id.tv_center_name)).getText().toString()),
                "the profile");
        // INVISIBLE, not GONE, is the state expected while the time is hidden.
        assertEquals(View.INVISIBLE, line.getVisibility());

        other.call("user/set/privacy/setting", "showLastLoginTime", "1");
        // After the other user allows the time, only a pause and resume is done; the test relies
        // on the screen fetching the profile again when resumed.
        controller.pause().resume();
        TestApp.await(() -> line.getVisibility() == View.VISIBLE, "the last-seen line after the user allows it");
    }

    @Test
    public void followFromTheProfileAndUnfollowFromItsMoreScreen() throws Exception {
        MineTestKit.routerOnThisApp();
        MineTestKit.Other star = MineTestKit.other("被关注的人");
        TestApp.signIn("粉丝");
        PersonalCenterActivity screen = openProfile(star.userId);
        TestApp.await(() -> "被关注的人".equals(((TextView) screen.findViewById(R.id.tv_center_name)).getText().toString()),
                "the profile");
        MineTestKit.click(screen, R.id.layout_center_attention);
        // Status filter "1" with an empty friend filter is the list in which the followed user
        // must show up.
        awaitServer(() -> listed("1", "", star.userId), "the follow on the server");

        // The local `Friend` row may be written after the server answers, so both its existence
        // and its status 1 are waited for.
        TestApp.await(() -> FriendDao.getInstance().getFriend(star.userId) != null
                && FriendDao.getInstance().getFriend(star.userId).getStatus() == 1, "the follow kept here");
        PersonalCenterMoreActivity more = MineTestKit.open(PersonalCenterMoreActivity.class, new Intent().putExtra("userId", star.userId));
        assertEquals(View.VISIBLE, more.findViewById(R.id.layout_more_attention).getVisibility());
        MineTestKit.click(more, R.id.layout_more_attention);
        // Unfollowing asks for confirmation, and the change reaches the server only after the
        // dialog is confirmed.
        MineTestKit.confirmLatestDialog();
        awaitServer(() -> !listed("1", "", star.userId), "the unfollow on the server");
    }

    @Test
    public void remarkAndDeleteAFriend() throws Exception {
        MineTestKit.routerOnThisApp();
        MineTestKit.Other pal = MineTestKit.other("老朋友");
        TestApp.signIn("我");
        // The friend is added through the server directly, and result code 1 is what these tests
        // check as a success.
        assertEquals(1, MineTestKit.call("friends/add", MineTestKit.selfToken(), "toUserId", pal.userId)
                .get("resultCode").getAsInt());
        // The local row is written by hand with status 2 and `statusFriend` 3, so the remark and
        // profile screens read an existing friend from `FriendDao`.
        Friend friend = new Friend();
        friend.setUserId(pal.userId);
        friend.setNickName(pal.nickName);
        friend.setStatus(2);
        friend.setStatusFriend(3);
        FriendDao.getInstance().createOrUpdateFriend(friend);

        SetRemarkActivity remark = MineTestKit.open(SetRemarkActivity.class, new Intent().putExtra("userId", pal.userId));
        assertEquals("老朋友", ((TextView) remark.findViewById(R.id.tv_remark_nickname)).getText().toString());
        ((EditText) remark.findViewById(R.id.department_edit)).setText("阿福");
        ((EditText) remark.findViewById(R.id.etDescribe)).setText("大学室友");
        MineTestKit.click(remark, R.id.tv_title_right);
        TestApp.await(remark::isFinishing, "the remark to be saved");
        assertEquals("阿福", FriendDao.getInstance().getFriend(pal.userId).getRemarkName());
        JsonObject seen = MineTestKit.call("user/get/url", MineTestKit.selfToken(), "userId", pal.userId).getAsJsonObject("data");
        assertEquals("阿福", seen.getAsJsonObject("friends").get("remarkName").getAsString());

        PersonalCenterActivity profile = openProfile(pal.userId);
        // "好友" is the friend relation text, and the more screen is only opened once the profile
        // shows it.
        TestApp.await(() -> "好友".equals(((TextView) profile.findViewById(R.id.tv_center_relation)).getText().toString()),
                "the friend's profile");
        MineTestKit.click(profile, R.id.iv_title_right);
        PersonalCenterMoreActivity more = MineTestKit.open(PersonalCenterMoreActivity.class, MineTestKit.nextStarted(profile));
        assertEquals(View.VISIBLE, more.findViewById(R.id.layout_more_delete).getVisibility());
        MineTestKit.click(more, R.id.layout_more_delete);
        // The removed friend must be gone from both `statusFriend` filters, "3" and "2", on the
        // server.
        awaitServer(() -> !listed("", "3", pal.userId) && !listed("", "2", pal.userId), "the friend removed on the server");
        // Locally the same row stays, but its `statusFriend` must drop to 0.
        TestApp.await(() -> FriendDao.getInstance().getFriend(pal.userId).getStatusFriend() == 0, "the friend removed here");
    }
}
