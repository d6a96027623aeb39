/*
 * Drives the group owner's management screens against the running server and checks the result
 * both on the server and on a member's screens. Each test signs 乙 in first only to learn the user
 * id (and the phone for a later sign-in), then signs 甲 in, so 甲 creates the group and owns it.
 * Every later step acts as whoever signed in last, so the order of sign-ins matters. Clicks go
 * through Robolectric, and GroupTestKit.await runs the main looper until room() reads the changed
 * group back from the server.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import static com.evrinia.yueliao.module_im.chat.groupchat.GroupTestKit.roleOf;
import static com.evrinia.yueliao.module_im.chat.groupchat.GroupTestKit.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomMembereBean;
import com.evrinia.yueliao.module_im.R;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Managing a group (I29, I30, I33): muting everyone or one member, announcements, managers. */
@RunWith(RobolectricTestRunner.class)
public class GroupManageTest {

    /**
     * setup() takes the group information screen through create, start and resume for the room's
     * JID, as a group rather than a one-to-one chat.
     */
    private static ActivityController<GroupInfoActivity> info(String jid) {
        return Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent().putExtra("userId", jid).putExtra("isGroupChat", true)).setup();
    }

    /** The owner's group management screen, opened from the group information as the owner does. */
    private static ActivityController<GroupManagerActivity> manage(String jid) {
        ActivityController<GroupInfoActivity> info = info(jid);
        // The manage row is shown only after the screen has loaded, so the click waits for it;
        // await fails the test after 60 s if the row never appears.
        GroupTestKit.await(() -> info.get().findViewById(R.id.rl_group_manage).isShown(), "the owner's manage entry");
        info.get().findViewById(R.id.rl_group_manage).performClick();
        // started() takes the intent the click recorded and fails unless that intent targets
        // GroupManagerActivity.
        return GroupTestKit.started(GroupManagerActivity.class);
    }

    @Test
    public void whenTheOwnerMutesEveryoneAMemberCannotWrite() {
        TestApp.start();
        // Only 乙's phone and id are kept; signing 甲 in afterwards makes 甲 the creator, and so the
        // owner, of the group.
        User b = TestApp.signIn("乙");
        String phone = b.getTelephone();
        String bId = b.getUserId();
        TestApp.signIn("甲");
        MucRoomBean created = GroupTestKit.createRoom("茶话会", bId);
        ActivityController<GroupManagerActivity> manage = manage(created.getJid());
        ((SwitchButton) manage.get().findViewById(R.id.sb_banned)).toggle(false);
        // Talk times are in seconds, so a room-wide mute shows up as a talk time later than the
        // current second.
        GroupTestKit.await(() -> room(created.getId()).getTalkTime() > System.currentTimeMillis() / 1000, "the mute on the server");

        // 乙 signs back in with the stored phone, and syncRooms puts the group into 乙's database
        // before the chat opens.
        TestApp.signIn(phone, "乙");
        GroupTestKit.syncRooms();
        ActivityController<MucChatActivity> chat = Robolectric.buildActivity(MucChatActivity.class,
                new Intent().putExtra("userId", created.getJid()).putExtra("nickName", "茶话会").putExtra("isGroupChat", true)).setup();
        EditText edit = chat.get().findViewById(R.id.chat_edit);
        // The input closes asynchronously, so the test waits for that and then checks that the
        // hint is the everyone-muted text.
        GroupTestKit.await(() -> !edit.isEnabled(), "the input to close");
        assertEquals(chat.get().getString(R.string.hint_all_ban), edit.getHint().toString());
        chat.pause().stop().destroy();
    }

    @Test
    public void theOwnerPublishesAnAnnouncementThatAMemberMayNot() {
        TestApp.start();
        User b = TestApp.signIn("乙");
        String phone = b.getTelephone();
        String bId = b.getUserId();
        TestApp.signIn("甲");
        MucRoomBean created = GroupTestKit.createRoom("茶话会", bId);
        ActivityController<GroupInfoActivity> info = info(created.getJid());
        // The manage row serves only as a sign that the owner's information screen has loaded; the
        // click then goes to the announcement row.
        GroupTestKit.await(() -> info.get().findViewById(R.id.rl_group_manage).isShown(), "the owner's group info");
        info.get().findViewById(R.id.rl_group_notice).performClick();
        ActivityController<NoticeListActivity> notices = GroupTestKit.started(NoticeListActivity.class);
        // Robolectric records the editor's start without launching it, so the editor is built from
        // that same recorded intent.
        notices.get().findViewById(R.id.iv_title_right).performClick();
        ShadowActivity shadow = Shadows.shadowOf(notices.get());
        Intent edit = shadow.getNextStartedActivity();
        ActivityController<RoomChangeContentActivity> change = Robolectric.buildActivity(RoomChangeContentActivity.class, edit).setup();
        ((EditText) change.get().findViewById(R.id.edit_input_content)).setText("周五开会");
        change.get().findViewById(R.id.tv_title_right).performClick();
        // Robolectric does not deliver an activity result by itself, so the editor's result code
        // and data are handed back to the notice list.
        shadow.receiveResult(edit, Shadows.shadowOf(change.get()).getResultCode(), Shadows.shadowOf(change.get()).getResultIntent());
        GroupTestKit.await(() -> GroupTestKit.texts(notices.get()).contains("周五开会"), "the announcement in the list");
        // The announcement must appear both in the list and in the group's notices as the server
        // returns them.
        assertTrue(room(created.getId()).getNotices().stream().anyMatch(n -> "周五开会".equals(n.getText())));

        // A plain member is told that only the owner and managers publish.
        TestApp.signIn(phone, "乙");
        // The member's list is opened directly with role 3, a plain member in roleOf's numbering,
        // not through the group information screen.
        ActivityController<NoticeListActivity> theirs = Robolectric.buildActivity(NoticeListActivity.class,
                new Intent().putExtra("mRole", 3).putExtra("mRoomId", created.getId())).setup();
        theirs.get().findViewById(R.id.iv_title_right).performClick();
        // For a member no editor is started; a toast with the cannot-publish text appears instead.
        assertNull(Shadows.shadowOf(theirs.get()).getNextStartedActivity());
        assertEquals(theirs.get().getString(R.string.tip_cannot_public_bulletin), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOwnerMakesAMemberAManagerAndBack() {
        TestApp.start();
        String b = TestApp.signIn("乙").getUserId();
        TestApp.signIn("甲");
        MucRoomBean created = GroupTestKit.createRoom("茶话会", b);
        ActivityController<GroupManagerActivity> manage = manage(created.getJid());
        // The set-manager row must be visible to the owner before the test taps it.
        assertTrue(manage.get().findViewById(R.id.set_manager_rl).isShown());
        manage.get().findViewById(R.id.set_manager_rl).performClick();
        ActivityController<SetManagerActivity> managers = GroupTestKit.started(SetManagerActivity.class);
        GroupTestKit.clickRow(managers.get(), "乙");
        // The role changes to 2 on the server first, and the second wait checks that the phone's
        // own member table follows.
        GroupTestKit.await(() -> roleOf(room(created.getId()), b) == 2, "乙 to be a manager");
        GroupTestKit.await(() -> com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao.getInstance().getRoomMember(created.getId())
                .stream().anyMatch(m -> b.equals(m.getUserId()) && m.getRole() == 2), "乙 a manager on this phone");
        managers.get().finish();
        manage.get().findViewById(R.id.set_manager_rl).performClick();
        ActivityController<SetManagerActivity> again = GroupTestKit.started(SetManagerActivity.class);
        // A second tap on the same row makes 乙 a plain member again (role 3), so the row works as
        // a toggle.
        GroupTestKit.clickRow(again.get(), "乙");
        GroupTestKit.await(() -> roleOf(room(created.getId()), b) == 3, "乙 to be a member again");
    }

    /**
     * Scans the group's members for the user's talk time. It returns -1 when the user is absent,
     * which no wait in this class accepts, so a missing member ends in await's 60 s timeout.
     */
    private static long talkTimeOf(MucRoomBean room, String userId) {
        for (MucRoomMembereBean m : room.getMembers()) {
            if (m.getUserId().equals(userId)) {
                return m.getTalkTime();
            }
        }
        return -1;
    }

    @Test
    public void theOwnerMutesOneMemberForHalfAnHourThenLiftsIt() {
        TestApp.start();
        String b = TestApp.signIn("乙").getUserId();
        TestApp.signIn("甲");
        MucRoomBean created = GroupTestKit.createRoom("茶话会", b);
        ActivityController<GroupManagerActivity> manage = manage(created.getJid());
        manage.get().findViewById(R.id.banned_voice_rl).performClick();
        ActivityController<GroupMembersListActivity> members = GroupTestKit.started(GroupMembersListActivity.class);
        GroupTestKit.await(() -> GroupTestKit.texts(members.get()).contains("乙"), "the members");

        // inRow finds the row view inside the innermost row that shows "乙"; tapping it opens the
        // mute dialog.
        GroupTestKit.inRow(members.get(), "乙", R.id.layout_row_sort).performClick();
        // now is taken before the choice so that the lower bound holds. The upper bound allows 60
        // s for the round trip: with now = 1000 the talk time must fall in [2800, 2860].
        long now = System.currentTimeMillis() / 1000;
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_banned_2).performClick();
        GroupTestKit.await(() -> talkTimeOf(room(created.getId()), b) >= now + 30 * 60, "乙 muted on the server");
        assertTrue(talkTimeOf(room(created.getId()), b) <= now + 31 * 60);

        GroupTestKit.inRow(members.get(), "乙", R.id.layout_row_sort).performClick();
        // The first option lifts the mute, which the server records as a talk time of 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_banned_1).performClick();
        GroupTestKit.await(() -> talkTimeOf(room(created.getId()), b) == 0, "the mute lifted on the server");
    }
}
