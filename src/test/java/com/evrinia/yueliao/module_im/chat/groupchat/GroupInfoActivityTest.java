/*
 * Drives the group info screen under Robolectric against the test servers, checking what it shows
 * and what it changes. Each test signs several users in, and the user signed in last creates the
 * group through GroupTestKit and drives the screens. The test opens GroupInfoActivity for the
 * group's jid and then follows the screens each click starts. Results are checked in three places:
 * the visible texts, the server's room read with room(), and the local database through GroupDao,
 * RoomMemberDao or ChatMessageDao. Loading is asynchronous, so each step waits on a condition
 * before the next click. Tests that need messaging start Prosody and open a Peer, which they close
 * in finally.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import static com.evrinia.yueliao.module_im.chat.groupchat.GroupTestKit.roleOf;
import static com.evrinia.yueliao.module_im.chat.groupchat.GroupTestKit.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_im.ImTestKit;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.search.SearchChatHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Group information and members (I29), and leaving, dissolving and handing over a group (I33). */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoActivityTest {

    /**
     * Opens the info screen the way a group chat does: the group's jid goes under "userId" and the
     * group flag is set. setup() runs create, start and resume, so the views exist before any
     * click.
     */
    private static ActivityController<GroupInfoActivity> open(String jid) {
        return Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent().putExtra("userId", jid).putExtra("isGroupChat", true)).setup();
    }

    @Test
    public void theInfoShowsTheGroupAndItsMembersAndARenameReachesTheServer() {
        // 乙 and 丙 are signed in here to get their user ids; 甲, signed in last, creates and owns
        // the group.
        TestApp.start();
        String b = TestApp.signIn("乙").getUserId();
        String c = TestApp.signIn("丙").getUserId();
        TestApp.signIn("甲");
        // Three people in all, so the screen should read 共3人.
        MucRoomBean created = GroupTestKit.createRoom("茶话会", b, c);
        ActivityController<GroupInfoActivity> info = open(created.getJid());
        // Waits for the server's copy of the group. The dissolve button's text also shows that the
        // screen treats 甲 as the owner.
        GroupTestKit.await(() -> GroupTestKit.texts(info.get()).containsAll(java.util.Arrays.asList("共3人", "茶话会", "解散群聊")),
                "the group from the server, with the owner's dissolve button");

        info.get().findViewById(R.id.rl_group_members).performClick();
        // Picks up the members screen that the click launched, as its own controller, while the
        // info screen stays open.
        ActivityController<GroupMembersListActivity> members = GroupTestKit.started(GroupMembersListActivity.class);
        GroupTestKit.await(() -> GroupTestKit.texts(members.get()).containsAll(java.util.Arrays.asList("甲", "乙", "丙")),
                "the members");

        // The rename runs by hand: the started intent is taken from the shadow and built as its
        // own activity, then given the new name and confirmed.
        info.get().findViewById(R.id.rl_group_name).performClick();
        ShadowActivity shadow = Shadows.shadowOf(info.get());
        Intent edit = shadow.getNextStartedActivity();
        ActivityController<RoomChangeContentActivity> change = Robolectric.buildActivity(RoomChangeContentActivity.class, edit).setup();
        ((EditText) change.get().findViewById(R.id.edit_input_content)).setText("读书会");
        change.get().findViewById(R.id.tv_title_right).performClick();
        // receiveResult hands the rename screen's result code and intent back to the info screen,
        // as the platform would through onActivityResult.
        shadow.receiveResult(edit, Shadows.shadowOf(change.get()).getResultCode(), Shadows.shadowOf(change.get()).getResultIntent());
        // The new name is checked in the order it spreads: first the server, then the local
        // database, then the info screen's texts.
        GroupTestKit.await(() -> "读书会".equals(room(created.getId()).getName()), "the new name on the server");
        GroupTestKit.await(() -> "读书会".equals(GroupDao.getInstance().getGroup(created.getJid()).getRoomName()),
                "the new name in the database");
        GroupTestKit.await(() -> GroupTestKit.texts(info.get()).contains("读书会"), "the new name shown");
    }

    @Test
    public void theOwnerHandsTheGroupOverThenLeavesIt() {
        TestApp.start();
        String b = TestApp.signIn("乙").getUserId();
        // 甲 signs in last, so 甲 creates and owns the two-person group.
        String a = TestApp.signIn("甲").getUserId();
        MucRoomBean created = GroupTestKit.createRoom("茶话会", b);
        ActivityController<GroupInfoActivity> info = open(created.getJid());
        // Waits until the manage row is actually shown before clicking it.
        GroupTestKit.await(() -> info.get().findViewById(R.id.rl_group_manage).isShown(), "the owner's manage entry");

        info.get().findViewById(R.id.rl_group_manage).performClick();
        ActivityController<GroupManagerActivity> manage = GroupTestKit.started(GroupManagerActivity.class);
        manage.get().findViewById(R.id.transfer_group_rl).performClick();
        ActivityController<GroupTransferActivity> transfer = GroupTestKit.started(GroupTransferActivity.class);
        GroupTestKit.clickRow(transfer.get(), "乙");
        // Picking 乙 raises a confirmation dialog, which is confirmed through the latest dialog's
        // confirm view.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The transfer screen finishing marks the hand-over as done, and only then is the server's
        // room read.
        GroupTestKit.await(() -> transfer.get().isFinishing(), "the hand-over");
        MucRoomBean after = room(created.getId());
        // Roles come from the server's room: after the hand-over the test expects role 1 for 乙 and
        // role 3 for 甲.
        assertEquals(1, roleOf(after, b));
        assertEquals(3, roleOf(after, a));

        // No longer the owner, 甲 can only leave.
        ActivityController<GroupInfoActivity> again = open(created.getJid());
        // A fresh info screen loads the roles anew, so its button must now carry the leave text.
        GroupTestKit.await(() -> GroupTestKit.texts(again.get()).contains("退出群聊"), "the leave button");
        again.get().findViewById(R.id.btn_exit_group).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        GroupTestKit.await(() -> again.get().isFinishing(), "leaving");
        // Once the leave goes through, 甲's role on the server is expected to be 0.
        assertEquals(0, roleOf(room(created.getId()), a));
    }

    @Test
    public void theOwnerDissolvesTheGroup() {
        TestApp.start();
        String b = TestApp.signIn("乙").getUserId();
        TestApp.signIn("甲");
        MucRoomBean created = GroupTestKit.createRoom("茶话会", b);
        ActivityController<GroupInfoActivity> info = open(created.getJid());
        // The count 共2人 shows that the server's copy of the group has loaded.
        GroupTestKit.await(() -> GroupTestKit.texts(info.get()).contains("共2人"), "the group from the server");
        // the download of the group's members, which stores the group again, ends first
        com.evrinia.yueliao.TestYLApplication.settle();
        info.get().findViewById(R.id.btn_exit_group).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        GroupTestKit.await(() -> info.get().isFinishing(), "the dissolution");
        // After the dissolution, loading the members is expected to return result code 0. The
        // server's result message is the assertion message, so a failure shows what the server
        // said.
        ObjectResult<MucRoomBean> gone = GroupTestKit.first(BaseHttpManager.loadRoomMembers(created.getId()));
        assertEquals(gone.getResultMsg(), 0, gone.getResultCode());
        // The local copy of the group is removed asynchronously, so the test waits for it to
        // disappear.
        GroupTestKit.await(() -> GroupDao.getInstance().getGroup(created.getJid()) == null, "the group gone from the database");
    }

    @Test
    public void theOwnerRemovesAMemberWhoIsToldAndAPlainMemberHasNoSuchEntry() throws Exception {
        // Prosody is started because the removed member has to receive a message over XMPP.
        TestApp.startProsody();
        String c = TestApp.signIn("丙").getUserId();
        // 丙's peer is opened right after 丙 signs in, with the token read while 丙 is the current
        // user.
        GroupTestKit.Peer peer = new GroupTestKit.Peer(c, GroupTestKit.token());
        User b = TestApp.signIn("乙");
        // 乙's phone is kept so that 乙 can sign in again later in the test.
        String phone = b.getTelephone();
        String bId = b.getUserId();
        String d = TestApp.signIn("丁").getUserId();
        // 甲 owns a group of four: 乙, 丙, 丁 and 甲.
        TestApp.signIn("甲");
        try {
            // With fewer than four people the list removes no one.
            MucRoomBean created = GroupTestKit.createRoom("茶话会", bId, c, d);
            ActivityController<GroupInfoActivity> info = open(created.getJid());
            GroupTestKit.await(() -> info.get().findViewById(R.id.rl_delete_member).isShown(), "the owner's remove entry");
            info.get().findViewById(R.id.rl_delete_member).performClick();
            ActivityController<GroupMembersListActivity> members = GroupTestKit.started(GroupMembersListActivity.class);
            GroupTestKit.await(() -> GroupTestKit.texts(members.get()).contains("丙"), "the members");
            // 丙's row is clicked through its layout_row_sort view, which raises a confirmation
            // dialog.
            GroupTestKit.inRow(members.get(), "丙", R.id.layout_row_sort).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            GroupTestKit.await(() -> !GroupTestKit.texts(members.get()).contains("丙"), "丙 gone from the list");
            // The removal is checked on the server (role 0) and in the local member table as well
            // as in the list.
            assertEquals(0, roleOf(room(created.getId()), c));
            assertTrue(RoomMemberDao.getInstance().getRoomMember(created.getId()).stream().noneMatch(m -> c.equals(m.getUserId())));
            // 丙's peer is expected to receive a message of type 904, addressed to 丙 and carrying
            // the group's jid as its objectId.
            ChatMessage notice = peer.next(904);
            assertEquals(c, notice.getToUserId());
            assertEquals(created.getJid(), notice.getObjectId());

            // 乙 signs in again with the saved phone and becomes the current user. The rooms are
            // then synced, so the group is local before the screen opens.
            TestApp.signIn(phone, "乙");
            GroupTestKit.syncRooms();
            ActivityController<GroupInfoActivity> theirs = open(created.getJid());
            GroupTestKit.await(() -> GroupTestKit.texts(theirs.get()).contains("共3人"), "the group as 乙 sees it");
            // Settling lets pending loads finish. A hidden remove entry then means 乙 lacks the
            // right, not that the roles are still loading.
            com.evrinia.yueliao.TestYLApplication.settle();
            assertFalse(theirs.get().findViewById(R.id.rl_delete_member).isShown());
        } finally {
            // The peer is closed even when an assertion fails, so it does not outlive the test.
            peer.close();
        }
    }

    @Test
    public void theHistorySearchNamesEachMemberWhoWrote() throws Exception {
        TestApp.startProsody();
        String b = TestApp.signIn("乙").getUserId();
        // 乙's peer sends the room message; 甲 stays the current user and receives it.
        GroupTestKit.Peer peer = new GroupTestKit.Peer(b, GroupTestKit.token());
        TestApp.signIn("甲");
        MucRoomBean created = GroupTestKit.createRoom("茶话会", b);
        // connect() gives 甲 a live connection, so room messages reach 甲's database. disconnect in
        // finally ends that connection.
        ActivityController<Activity> host = GroupTestKit.connect();
        try {
            ChatMessage hello = ImTestKit.message(1, b, "乙", created.getJid(), "大家早上好");
            peer.sendToRoom(hello);
            // Waits for the message to arrive in 甲's database, found by its packet id, before
            // searching for it.
            GroupTestKit.await(() -> ChatMessageDao.getInstance().getSingleMessage(hello.getPacketId()) != null,
                    "the group message in 甲's database");
            ActivityController<GroupInfoActivity> info = open(created.getJid());
            info.get().findViewById(R.id.rl_chat_history_search).performClick();
            ActivityController<SearchChatHistoryActivity> search = GroupTestKit.started(SearchChatHistoryActivity.class);
            ((EditText) search.get().findViewById(R.id.search_edit)).setText("早上好");
            View found = search.get().findViewById(R.id.chat_history_lv);
            // The search is expected to find the message by the part of its text that was typed.
            GroupTestKit.await(() -> ImTestKit.texts(found).contains("大家早上好"), "the message found");
            // The hit should name the sender 乙 rather than the group 茶话会. The found texts become
            // the failure message.
            assertTrue(ImTestKit.texts(found).toString(), ImTestKit.texts(found).contains("乙"));
            assertFalse(ImTestKit.texts(found).contains("茶话会"));
        } finally {
            peer.close();
            GroupTestKit.disconnect(host);
        }
    }
}
