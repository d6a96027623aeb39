/*
 * Tests who may see a post by driving the program's screens and then asking the server, with each
 * friend's own token, whether that friend sees it. Friends are made on the server and copied into
 * the local friend table. Each screen that another one starts is opened by hand from the intent it
 * was started with, and its result is handed back to the opener through Robolectric's
 * receiveResult. One test picks the allowed friend while publishing; the other hides an existing
 * post from one friend on its page.
 */
package com.evrinia.yueliao.module_dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_dynamic.detail.DetailsActivity;
import com.evrinia.yueliao.module_dynamic.publish.PublishActivity;
import com.evrinia.yueliao.module_dynamic.view.SeeCircleActivity;
import com.evrinia.yueliao.module_dynamic.view.SelectDynamicScopeActivity;
import com.evrinia.yueliao.module_dynamic.view.SheetDialogFragment;
import com.evrinia.yueliao.module_mine.contacts.SelectLableFriendActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Who may see a post, with friends picked one by one (SelectLableFriendActivity): chosen while
 * publishing (D6, SeeCircleActivity) and changed later on the post's page (D15).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class VisibilityTest {

    /** A friend on the server and in the local friend list, as the friend list keeps it. */
    private static void befriend(DynamicTestKit.Other friend) {
        // The friendship is requested with the signed-in user's token and must answer resultCode
        // 1; the row written next puts the same friend into the local friend table through
        // FriendDao.
        assertEquals(1, DynamicTestKit.self().call("friends/add", "toUserId", friend.userId).get("resultCode").getAsInt());
        Friend row = new Friend();
        row.setUserId(friend.userId);
        row.setNickName(friend.nickName);
        row.setStatus(2);
        FriendDao.getInstance().createOrUpdateFriend(row);
    }

    /** The next screen the activity starts (ARouter hands it on from its own thread). */
    private static Intent awaitStarted(Activity from) {
        // A one-element array carries the intent out of the lambda, because getNextStartedActivity
        // removes the intent it returns and a second call would not see it.
        Intent[] started = new Intent[1];
        TestApp.await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, "the next screen");
        return started[0];
    }

    private static void tapRow(Activity screen, int position) {
        RecyclerView rows = screen.findViewById(R.id.recyclerview);
        // A view holder for the position exists only once the list has laid out that row.
        TestApp.await(() -> rows.findViewHolderForAdapterPosition(position) != null, "the rows");
        DynamicTestKit.tap(rows.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Picks the friend with that name in the picker that the screen opened and hands the choice back. */
    private static void pickFriend(Activity screen, String name) {
        Intent pick = awaitStarted(screen);
        assertEquals(SelectLableFriendActivity.class.getName(), pick.getComponent().getClassName());
        SelectLableFriendActivity picker = DynamicTestKit.open(SelectLableFriendActivity.class, new Intent(pick));
        RecyclerView rows = picker.findViewById(R.id.recyclerview);
        TestApp.await(() -> DynamicTestKit.find(rows, R.id.tv_name, name) != null, "the friend in the picker");
        View row = DynamicTestKit.find(rows, R.id.tv_name, name);
        // Climbs from the name's text view up to the list's direct child, so the tap lands on the
        // row itself.
        while (row.getParent() != rows) {
            row = (View) row.getParent();
        }
        DynamicTestKit.tap(row);
        // The picker's title-right action confirms the choice and has to finish the picker.
        DynamicTestKit.tap(picker.findViewById(R.id.tv_title_right));
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent to the opening screen as if the picker had
        // returned; without this the screen never learns the choice.
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static boolean sees(DynamicTestKit.Other who, String post) {
        // Asked with the friend's own token, so the answer is that friend's view of the post.
        return who.call("get/dynamic/visiable", "messageId", post).get("data").getAsBoolean();
    }

    @Test
    public void publishingForOneChosenFriendShowsThePostToThatFriendOnly() {
        DynamicTestKit.routerOnThisApp();
        DynamicTestKit.Other chosen = DynamicTestKit.other("被选中的好友");
        DynamicTestKit.Other left = DynamicTestKit.other("没选中的好友");
        TestApp.signIn("挑人可见者");
        DynamicTestKit.Other me = DynamicTestKit.self();
        befriend(chosen);
        befriend(left);

        PublishActivity publish = DynamicTestKit.open(PublishActivity.class,
                new Intent().putExtra("public_type", "1").putExtra("flag", 0));
        DynamicTestKit.tap(publish.findViewById(R.id.ll_visible_status));
        Intent see = awaitStarted(publish);
        SeeCircleActivity scope = DynamicTestKit.open(SeeCircleActivity.class, new Intent(see));
        // The row at position 3 is chosen here; the post's visible value read back later is also
        // 3.
        tapRow(scope, 3); // 部分可见
        pickFriend(scope, chosen.nickName);
        DynamicTestKit.tap(scope.findViewById(R.id.tv_title_right));
        assertTrue(scope.isFinishing());
        // The scope screen's result goes back to the publish screen the same way the picker's went
        // back to the scope screen.
        shadowOf(publish).receiveResult(see, shadowOf(scope).getResultCode(), shadowOf(scope).getResultIntent());

        ((EditText) publish.findViewById(R.id.edit_text)).setText("只给一个人看");
        DynamicTestKit.tap(publish.findViewById(R.id.btn_title_right));
        // The server is only read once the publish screen has closed.
        TestApp.await(publish::isFinishing, "the publish screen closing");
        // Takes the first entry of the user's own post list; this user publishes nothing else in
        // the test.
        JsonObject post = me.call("myself/dynamic/list", "pageSize", "20").getAsJsonArray("data").get(0).getAsJsonObject();
        String id = post.get("messageId").getAsString();
        assertEquals(3, post.get("visible").getAsInt());
        assertTrue(sees(chosen, id));
        assertFalse(sees(left, id));
    }

    @Test
    public void hidingAnOwnPostFromAChosenFriendOnItsPage() {
        DynamicTestKit.routerOnThisApp();
        DynamicTestKit.Other hidden = DynamicTestKit.other("不让看的好友");
        DynamicTestKit.Other other = DynamicTestKit.other("照常看的好友");
        TestApp.signIn("改成不给谁看");
        DynamicTestKit.Other me = DynamicTestKit.self();
        befriend(hidden);
        befriend(other);
        String post = me.post("有人不能看");

        DetailsActivity page = DynamicTestKit.open(DetailsActivity.class,
                new Intent().putExtra("DynamicBean", DynamicTestKit.bean(post)));
        DynamicTestKit.tap(page.findViewById(R.id.iv_more_action));
        SheetDialogFragment menu = null;
        // Finds the SheetDialogFragment that the tap added among the page's fragments; if several
        // matched, the last would be used.
        for (android.support.v4.app.Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof SheetDialogFragment) {
                menu = (SheetDialogFragment) f;
            }
        }
        DynamicTestKit.tap(menu.getView().findViewById(R.id.tv_edit_scope));
        Intent edit = awaitStarted(page);
        SelectDynamicScopeActivity scope = DynamicTestKit.open(SelectDynamicScopeActivity.class, new Intent(edit));
        RecyclerView rows = scope.findViewById(R.id.recyclerview);
        // Waits for all five choices before tapping the row at position 4; the visible value
        // expected on the server afterwards is 4.
        TestApp.await(() -> rows.getAdapter().getItemCount() == 5, "the choices");
        tapRow(scope, 4); // 不给谁看
        // The friends entry is awaited because it appears in the list only after that row is
        // picked.
        TestApp.await(() -> DynamicTestKit.find(rows, R.id.select_from_user_list, null) != null, "the friends choice");
        DynamicTestKit.tap(DynamicTestKit.find(rows, R.id.select_from_user_list, null));
        pickFriend(scope, hidden.nickName);
        DynamicTestKit.tap(scope.findViewById(R.id.tv_title_right));
        assertTrue(scope.isFinishing());
        shadowOf(page).receiveResult(edit, shadowOf(scope).getResultCode(), shadowOf(scope).getResultIntent());

        // Polls the post on the server until its visible value is 4.
        TestApp.await(() -> DynamicTestKit.postOf(me.token, post).getAsJsonObject("data").get("visible").getAsInt() == 4,
                "the new scope on the server");
        assertFalse(sees(hidden, post));
        assertTrue(sees(other, post));
    }
}
