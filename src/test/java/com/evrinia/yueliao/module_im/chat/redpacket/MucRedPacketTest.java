/*
 * Robolectric tests drive the group red-packet send screen for a room whose owner 甲 has passed
 * real-name verification, then check what the payment outcome leaves behind. send fills a count
 * and a sum of 2, taps send and then the same-id button in the confirmation dialog, and the
 * payment answer decides the rest. Unpaid, a cancellation toast appears, the screen stays open and
 * the room's last message is not of type 28. Paid, the screen finishes with a message id, the
 * server marks the packet paid, and the test switches accounts to open it as the member 乙 and then
 * as the outsider 丙. Each account the test later returns to is created before 甲 signs in and
 * creates the room.
 */
package com.evrinia.yueliao.module_im.chat.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.redpacket.RedpacketDetailBean;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.groupchat.GroupTestKit;
import com.evrinia.yueliao.stubs.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Group red packets (I17, I18): paid through the Alipay stand-in, which answers unpaid unless a test says otherwise. */
@RunWith(RobolectricTestRunner.class)
public class MucRedPacketTest {

    /** 甲 (real-named) fills in and confirms a lucky packet of 2 yuan for two people in the room. */
    private static ActivityController<MucSendRedPacketActivity> send(MucRoomBean room) {
        // The room's jid goes in as toUserId; the unpaid test later looks up the last chat message
        // under that same jid.
        ActivityController<MucSendRedPacketActivity> screen = Robolectric.buildActivity(MucSendRedPacketActivity.class,
                new Intent().putExtra("roomId", room.getId()).putExtra("toUserId", room.getJid())).setup();
        ((EditText) screen.get().findViewById(R.id.edit_redpacket_number)).setText("2");
        ((EditText) screen.get().findViewById(R.id.edit_redpacket_sum)).setText("2");
        screen.get().findViewById(R.id.btn_send_redpacket).performClick();
        // The confirmation dialog reuses the id btn_send_redpacket, so this second click confirms
        // and starts the payment; without it nothing is paid or cancelled.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send_redpacket).performClick();
        return screen;
    }

    private static MucRoomBean realNamedOwnerWithRoom(String... members) {
        // Verifies whoever is signed in, which is 甲 at every call site, before the room exists;
        // the room's members are the user ids passed in.
        GroupTestKit.first(PayManager.getInstance().verifyRealNameAndIDCard("张三", "11010119900101123X"));
        return GroupTestKit.createRoom("红包群", members);
    }

    @Test
    public void anUnpaidPacketIsCancelledAndLeavesNoMessage() {
        TestApp.start();
        String b = TestApp.signIn("乙").getUserId();
        TestApp.signIn("甲");
        MucRoomBean room = realNamedOwnerWithRoom(b);
        ActivityController<MucSendRedPacketActivity> screen = send(room);
        GroupTestKit.await(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()), "the cancelled payment");
        ChatMessage last = ChatMessageDao.getInstance().getLastChatMessage(room.getJid());
        // Either the room has no message at all or its last one is not of type 28, so a cancelled
        // payment leaves nothing of that type behind.
        assertTrue(last == null || last.getType() != 28);
        // A cancelled payment keeps the send screen open rather than finishing it.
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void aCountChangedToZeroCannotBeSent() {
        TestApp.start();
        String b = TestApp.signIn("乙").getUserId();
        TestApp.signIn("甲");
        MucRoomBean room = realNamedOwnerWithRoom(b);
        // Built by hand instead of through send, because this test must stop before the send
        // button is tapped.
        ActivityController<MucSendRedPacketActivity> screen = Robolectric.buildActivity(MucSendRedPacketActivity.class,
                new Intent().putExtra("roomId", room.getId()).putExtra("toUserId", room.getJid())).setup();
        EditText number = screen.get().findViewById(R.id.edit_redpacket_number);
        number.setText("2");
        ((EditText) screen.get().findViewById(R.id.edit_redpacket_sum)).setText("2");
        // The button follows the fields as they change: enabled with a count of 2 and a sum of 2,
        // disabled as soon as the count becomes 0 while the sum stays 2.
        assertTrue(screen.get().findViewById(R.id.btn_send_redpacket).isEnabled());
        number.setText("0");
        assertFalse(screen.get().findViewById(R.id.btn_send_redpacket).isEnabled());
    }

    @Test
    public void aPaidPacketIsOpenedByAMemberAndRefusedToAStranger() {
        TestApp.start();
        // 丙 signs in before anyone else only so the account exists for later; it is never added to
        // the room.
        User stranger = TestApp.signIn("丙");
        String strangerPhone = stranger.getTelephone();
        User member = TestApp.signIn("乙");
        String memberId = member.getUserId();
        String memberPhone = member.getTelephone();
        TestApp.signIn("甲");
        MucRoomBean room = realNamedOwnerWithRoom(memberId);

        // The next payment is answered with "9000"; without this call the payment comes back
        // unpaid as in the first test.
        PayTask.answerNextPaymentForTest("9000");
        ActivityController<MucSendRedPacketActivity> screen = send(room);
        GroupTestKit.await(() -> screen.get().isFinishing(), "the paid packet");
        // A paid packet finishes the screen with result code 10 and the new message's id in the
        // extra messageId, which is how the stored message is found next.
        assertEquals(10, Shadows.shadowOf(screen.get()).getResultCode());
        String messageId = Shadows.shadowOf(screen.get()).getResultIntent().getStringExtra("messageId");
        ChatMessage sent = ChatMessageDao.getInstance().getSingleMessage(messageId);
        assertNotNull(sent);
        // markPaid is keyed by the message's objectId and must return true; the opening steps
        // below run against that server state.
        assertTrue(ApiServer.markPaid(sent.getObjectId()));

        // 乙 taps the packet: its state, then the open screen, then the share.
        TestApp.signIn(memberPhone, "乙");
        // A bare Activity serves as the context that the router and the open screen are started
        // from.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        ObjectResult<RedpacketDetailBean> state = GroupTestKit.first(PayManager.getInstance().checkRedPacketState(sent));
        // Before opening, the member sees status 0, and route starts RedPacketActivity for that
        // state.
        assertEquals(0, state.getData().getStatus());
        RedpacketRouter.route(chat, memberId, sent.getPacketId(), state.getData());
        ActivityController<RedPacketActivity> open = GroupTestKit.started(RedPacketActivity.class);
        open.get().findViewById(R.id.iv_get).performClick();
        // After iv_get is tapped, one of the screen's texts must begin with 已领取1个.
        GroupTestKit.await(() -> GroupTestKit.texts(open.get()).stream().anyMatch(t -> t.startsWith("已领取1个")),
                "the packet's details");

        // 丙 is in no such group: the server refuses and the screen says so.
        TestApp.signIn(strangerPhone, "丙");
        ObjectResult<RedpacketDetailBean> seen = GroupTestKit.first(PayManager.getInstance().checkRedPacketState(sent));
        // 丙 is sent straight to the open screen without the router, so the refusal has to come
        // from the server when iv_get is tapped.
        RedPacketActivity.startRedPacketActivity(chat, seen.getData(), sent.getPacketId());
        ActivityController<RedPacketActivity> refused = GroupTestKit.started(RedPacketActivity.class);
        refused.get().findViewById(R.id.iv_get).performClick();
        GroupTestKit.await(() -> "你不在该群中".equals(ShadowToast.getTextOfLatestToast()), "the refusal");
    }
}
