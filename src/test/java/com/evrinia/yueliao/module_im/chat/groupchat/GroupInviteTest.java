/*
 * Tests inviting friends into a group from the info screen under Robolectric. 甲 befriends the
 * other users and syncs the friend list, creates a group with no other members, and waits on
 * GroupInfoActivity for the server's details. Only then does 甲 tap invite and work the contact
 * picker, TabSelectContactsActivity. The first test checks the server's member list after a pick.
 * The second checks that the picker's search narrows the friend list and widens it again as the
 * query gets shorter.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomMembereBean;
import com.evrinia.yueliao.module_im.ImTestKit;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.contacts.TabSelectContactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Inviting friends into a group (I28). */
@RunWith(RobolectricTestRunner.class)
public class GroupInviteTest {

    @Test
    public void theOwnerPicksAFriendWhoJoinsTheGroup() {
        TestApp.start();
        String b = TestApp.signIn("乙").getUserId();
        // 甲 signs in last, so 甲 creates and owns the group.
        TestApp.signIn("甲");
        // A new friend, as the program downloads its friends after signing in.
        GroupTestKit.befriend(b);
        GroupTestKit.syncFriends();
        // A group holding only 甲, so the count starts at 共1人.
        MucRoomBean created = GroupTestKit.createRoom("茶话会");
        ActivityController<GroupInfoActivity> info = Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent().putExtra("userId", created.getJid()).putExtra("isGroupChat", true)).setup();
        // The member count shows first from the phone; the maximum comes with the server's members.
        GroupTestKit.await(() -> GroupTestKit.texts(info.get()).contains("共1人")
                && ((TextView) info.get().findViewById(R.id.tv_group_max_member)).length() > 0, "the group from the server");
        info.get().findViewById(R.id.rl_invite_member).performClick();
        ActivityController<TabSelectContactsActivity> pick = GroupTestKit.started(TabSelectContactsActivity.class);
        GroupTestKit.await(() -> GroupTestKit.texts(pick.get()).contains("乙"), "the friends");
        // 乙 is ticked, and the title's right button confirms the pick.
        GroupTestKit.clickRow(pick.get(), "乙");
        pick.get().findViewById(R.id.btn_title_right).performClick();
        // The picker finishing marks the invitation as sent.
        GroupTestKit.await(() -> pick.get().isFinishing(), "the invitation");
        // Members are read straight from the server through loadRoomMembers rather than from the
        // local database.
        MucRoomBean room = GroupTestKit.first(BaseHttpManager.loadRoomMembers(created.getId())).getData();
        // Two members: 甲 and the invited 乙.
        assertEquals(2, room.getMembers().size());
        MucRoomMembereBean joined = room.getMembers().stream().filter(m -> m.getUserId().equals(b)).findFirst().get();
        // The invited 乙 is expected to hold role 3, the same value the hand-over test expects of
        // an owner who has stepped down.
        assertEquals(3, joined.getRole());
    }

    @Test
    public void aShorterSearchBringsBackTheFriendsItMatches() {
        TestApp.start();
        // Both names start with 乙, so the query 乙 matches both friends and the query 乙一 matches
        // one.
        String b = TestApp.signIn("乙一").getUserId();
        String c = TestApp.signIn("乙二").getUserId();
        TestApp.signIn("甲");
        GroupTestKit.befriend(b);
        GroupTestKit.befriend(c);
        GroupTestKit.syncFriends();
        MucRoomBean created = GroupTestKit.createRoom("读书会");
        ActivityController<GroupInfoActivity> info = Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent().putExtra("userId", created.getJid()).putExtra("isGroupChat", true)).setup();
        GroupTestKit.await(() -> ((TextView) info.get().findViewById(R.id.tv_group_max_member)).length() > 0, "the group from the server");
        info.get().findViewById(R.id.rl_invite_member).performClick();
        ActivityController<TabSelectContactsActivity> pick = GroupTestKit.started(TabSelectContactsActivity.class);
        ((ViewPager) pick.get().findViewById(R.id.view_pager)).setCurrentItem(1);
        android.view.View list = pick.get().findViewById(R.id.recy_contacts);
        GroupTestKit.await(() -> ImTestKit.texts(list).contains("乙二"), "the friends");

        EditText search = pick.get().findViewById(R.id.search_et);
        search.setText("乙一");
        // The full name 乙一 hides 乙二.
        GroupTestKit.await(() -> !ImTestKit.texts(list).contains("乙二"), "the narrowed list");
        // Shortening the query to 乙 must bring 乙二 back. So a shorter query is searched against all
        // friends, not within the narrowed list.
        search.setText("乙");
        GroupTestKit.await(() -> ImTestKit.texts(list).contains("乙二"), "both friends again");
        assertTrue(ImTestKit.texts(list).contains("乙一"));
    }
}
