/*
 * Tests how the group owner handles joining notices. A join application is sent through
 * ROOM_APPLY_JOIN, reaches the owner's notice list (GroupMessageActivity) and is accepted in
 * JoinGroupApplyActivity. The notice list is cleared and then receives a new notice. An invitation
 * notice (message type 916) is sent over chat and appears as a tip in MucChatActivity; the tip
 * opens InviteVerifyOldActivity, which brings the invitee in. An invitation the server no longer
 * holds leaves its group name inert. Membership is always checked on the server through isMember.
 * In each test that connects the chat, the connection is made after the rooms exist and is closed
 * in a finally block.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupMessageDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_im.ImTestKit;
import com.evrinia.yueliao.module_im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;

/**
 * Handling group applications and invitations as the owner (I37): the notice arrives over chat and
 * the owner agrees, in the group notices or, for a notice that names the group by its address only,
 * from the tip it leaves in the group chat.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupApplicationTest {

    /**
     * A role of 0 counts as not in the group; any other role counts as a member.
     */
    private static boolean isMember(String roomId, String userId) {
        return GroupTestKit.roleOf(GroupTestKit.room(roomId), userId) != 0;
    }

    @Test
    public void anApplicationReachesTheOwnerWhoLetsTheApplicantIn() {
        TestApp.startProsody();
        String c = TestApp.signIn("丙").getUserId();
        String cToken = GroupTestKit.token();
        String a = TestApp.signIn("甲").getUserId();
        // A group that asks for verification (addRoomStatus 2).
        MucRoomBean room = GroupTestKit.first(BaseHttpManager.createGroupChat("棋友会", "", 0, 0, 1, 1, 1)).getData();
        // The owner's local room list is synced before connecting, so the incoming notice can be
        // matched to the group.
        GroupTestKit.syncRooms();
        // connect returns a host activity for the live chat connection, and the finally block
        // disconnects it.
        ActivityController<Activity> host = GroupTestKit.connect();
        try {
            // 丙, on its own phone, applies to join.
            applyToJoin(cToken, room, "我也下棋");

            // The first wait checks the owner's local notice table, and only then is the notices
            // screen opened.
            GroupTestKit.await(() -> !GroupMessageDao.getInstance().getAllGroupMsg(a).isEmpty(), "the notice in the owner's database");
            ActivityController<GroupMessageActivity> notices = Robolectric.buildActivity(GroupMessageActivity.class).setup();
            // The row is looked up again after the wait because the list fills in asynchronously.
            GroupTestKit.await(() -> notices.get().findViewById(R.id.layout_group_message_item) != null, "the notice row");
            notices.get().findViewById(R.id.layout_group_message_item).performClick();
            ActivityController<JoinGroupApplyActivity> apply = GroupTestKit.started(JoinGroupApplyActivity.class);
            GroupTestKit.await(() -> GroupTestKit.texts(apply.get()).contains("我也下棋"), "the application's details");
            // tv_sure accepts the application.
            apply.get().findViewById(R.id.tv_sure).performClick();
            // The server is polled until 丙 holds a role in the room.
            GroupTestKit.await(() -> isMember(room.getId(), c), "丙 in the group");
        } finally {
            GroupTestKit.disconnect(host);
        }
    }

    /** The applicant, on its own phone, applies to join a group that asks for verification. */
    private static void applyToJoin(String token, MucRoomBean room, String reason) {
        // The applicant's own token is used here, so the request comes from 丙 while 甲 stays signed
        // in.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("roomId", room.getId());
        params.put("reason", reason);
        // The same text is sent both as the reason and as the answer.
        params.put("answer", reason);
        // addRoomStatus "2" is sent with the application, matching the verification group it
        // applies to.
        params.put("addRoomStatus", "2");
        // onError leaves the reference null, so a failed request ends in the wait timing out.
        AtomicReference<ObjectResult<String>> sent = new AtomicReference<>();
        HttpUtil.post().url(CoreManager.getConfig().ROOM_APPLY_JOIN).params(params).build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        sent.set(result);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
        GroupTestKit.await(() -> sent.get() != null, "the application");
        // Result code 1 is required; otherwise no notice would follow and the later waits would
        // only time out.
        assertEquals(1, sent.get().getResultCode());
    }

    @Test
    public void aNoticeAfterClearingAllCanBeClearedAgain() {
        TestApp.startProsody();
        TestApp.signIn("丙");
        String cToken = GroupTestKit.token();
        String a = TestApp.signIn("甲").getUserId();
        // Two groups are created, so the notice after the clear names a different group and cannot
        // be mistaken for the cleared row.
        MucRoomBean chess = GroupTestKit.first(BaseHttpManager.createGroupChat("棋友会", "", 0, 0, 1, 1, 1)).getData();
        MucRoomBean books = GroupTestKit.first(BaseHttpManager.createGroupChat("书友会", "", 0, 0, 1, 1, 1)).getData();
        GroupTestKit.syncRooms();
        ActivityController<Activity> host = GroupTestKit.connect();
        try {
            applyToJoin(cToken, chess, "我也想加入");
            GroupTestKit.await(() -> !GroupMessageDao.getInstance().getAllGroupMsg(a).isEmpty(), "the notice in the owner's database");
            ActivityController<GroupMessageActivity> notices = Robolectric.buildActivity(GroupMessageActivity.class).setup();
            GroupTestKit.await(() -> GroupTestKit.texts(notices.get()).contains("申请加入 棋友会"), "the notice row");
            // The title's right button asks to clear every notice, and the dialog's confirm
            // carries the clear out.
            notices.get().findViewById(R.id.iv_title_right).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            GroupTestKit.await(() -> !GroupTestKit.texts(notices.get()).contains("申请加入 棋友会"), "the notices cleared");

            // The next notice comes into the open list, which can be cleared again.
            applyToJoin(cToken, books, "我也想加入");
            GroupTestKit.await(() -> GroupTestKit.texts(notices.get()).contains("申请加入 书友会"), "the new notice row");
            // Once a new notice arrives, the clear button is visible again, so the list can be
            // cleared a second time.
            assertEquals(View.VISIBLE, notices.get().findViewById(R.id.iv_title_right).getVisibility());
            notices.pause().stop().destroy();
        } finally {
            GroupTestKit.disconnect(host);
        }
    }

    @Test
    public void anInvitationTipInTheGroupChatLetsTheOwnerBringTheInviteeIn() throws Exception {
        TestApp.startProsody();
        String c = TestApp.signIn("丙").getUserId();
        String b = TestApp.signIn("乙").getUserId();
        // 乙 gets its own chat connection to send the invitation notice as itself.
        ImTestKit.Peer peer = new ImTestKit.Peer(b, GroupTestKit.token());
        String a = TestApp.signIn("甲").getUserId();
        // The room is created with 乙 as a member, so 乙 can ask to invite someone.
        MucRoomBean room = GroupTestKit.createRoom("棋友会", b);
        ActivityController<Activity> host = GroupTestKit.connect();
        try {
            // 乙 asks to bring 丙 in; the notice names the group by its address only.
            ChatMessage notice = ImTestKit.message(916, b, "乙", a, "一起下棋");
            // The notice's payload lists 丙 as the one invited and gives the group by roomJid
            // alone, with no room id or name.
            notice.setObjectId("{\"isInvite\":\"0\",\"userIds\":\"" + c + "\",\"userNames\":\"丙\",\"roomJid\":\""
                    + room.getJid() + "\",\"reason\":\"一起下棋\"}");
            peer.send(notice);
            // The wait uses the notice's packet id to find it in 甲's stored messages.
            GroupTestKit.await(() -> ChatMessageDao.getInstance().getSingleMessage(notice.getPacketId()) != null,
                    "the tip in the group's messages");
            ActivityController<MucChatActivity> chat = Robolectric.buildActivity(MucChatActivity.class,
                    new Intent().putExtra("userId", room.getJid()).putExtra("nickName", "棋友会").putExtra("isGroupChat", true)).setup();
            // With a single id in userIds, the tip counts one friend: "1位".
            String tip = "乙想邀请1位朋友加入群聊，请群主确认";
            GroupTestKit.await(() -> GroupTestKit.texts(chat.get()).contains(tip), "the tip in the group chat");
            // Tapping the tip's text view opens the verification screen.
            ImTestKit.textView(chat.get().getWindow().getDecorView(), tip).performClick();
            ActivityController<InviteVerifyOldActivity> verify = GroupTestKit.started(InviteVerifyOldActivity.class);
            // The screen shows the inviter, the invitee, and the reason in quotes.
            assertTrue(GroupTestKit.texts(verify.get()).containsAll(java.util.Arrays.asList("乙", "丙", "\"一起下棋\"")));
            verify.get().findViewById(R.id.sure_tv).performClick();
            GroupTestKit.await(() -> isMember(room.getId(), c), "丙 in the group");
            // After the invitee is brought in, the stored tip is marked as downloaded, which is
            // how the test detects that it was confirmed.
            GroupTestKit.await(() -> ChatMessageDao.getInstance().getSingleMessage(notice.getPacketId()).isDownload(),
                    "the tip marked confirmed");
            chat.pause().stop().destroy();
        } finally {
            peer.close();
            GroupTestKit.disconnect(host);
        }
    }

    @Test
    public void theGroupNameOfAnInvitationThatNoLongerLoadsDoesNothing() {
        // Only a sign-in is needed here; the chat server is not started.
        TestApp.signIn("甲");
        // A notice whose invitation the server no longer holds.
        ActivityController<InviteVerifyActivity> verify = Robolectric.buildActivity(InviteVerifyActivity.class,
                new Intent().putExtra("VERIFY_MESSAGE_PACKET", "gone-" + System.nanoTime())).setup();
        // The screen reports the missing invitation with a toast.
        GroupTestKit.await(() -> "该消息已失效".equals(ShadowToast.getTextOfLatestToast()), "the server's answer");
        verify.get().findViewById(R.id.invite_room_name).performClick();
        // Tapping the group name of the missing invitation starts no screen.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        verify.pause().stop().destroy();
    }
}
