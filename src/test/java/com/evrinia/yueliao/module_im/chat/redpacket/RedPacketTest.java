/*
 * Two Robolectric tests walk 甲 through sending a one-to-one red packet of 2 yuan to 乙. send first
 * sets 甲's account up on the server, then follows 乙 from 乙's profile, adds 乙 from the chat banner
 * and opens the red-packet screen from the chat's 红包 tool, so it must run while 甲 is signed in and
 * after 乙's account exists. Unpaid, a cancellation toast appears, the screen stays open and no
 * type-28 message ends the chat. Paid, the type-28 message is stored and marked paid on the
 * server, 乙 opens it for 2.00, and routing the same packet again leads to its details page
 * instead.
 */
package com.evrinia.yueliao.module_im.chat.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.funtion.redpacket.RedpacketDetailBean;
import com.evrinia.yueliao.module_im.ImTestKit;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.groupchat.GroupTestKit;
import com.evrinia.yueliao.module_im.chat.singlechat.ChatActivity;
import com.evrinia.yueliao.module_mine.MineTestKit;
import com.evrinia.yueliao.module_mine.personal.PersonalCenterActivity;
import com.evrinia.yueliao.stubs.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One-to-one red packets (I17, I18): paid through the Alipay stand-in, which answers unpaid unless a test says otherwise. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

    /**
     * 甲 (real-named, with a bound Alipay account) follows 乙 on 乙's profile, adds 乙 from the banner
     * of their chat and taps 红包 there; on the red-packet screen it opens, 甲 fills in 2 yuan and confirms.
     */
    private static ActivityController<SendRedPacketActivity> send(String friendId) throws Exception {
        // Real-name verification and the Alipay binding are done through direct calls with 甲's
        // current token, before any screen opens.
        GroupTestKit.first(PayManager.getInstance().verifyRealNameAndIDCard("张三", "11010119900101123X"));
        TestApp.call("alipay/bind", GroupTestKit.token(), "aliUserId", "2088000000000001");
        MineTestKit.routerOnThisApp();
        PersonalCenterActivity profile = MineTestKit.open(PersonalCenterActivity.class, new Intent().putExtra("userId", friendId));
        // The follow control is tapped only once it is shown, since it may not be when the profile
        // first opens.
        GroupTestKit.await(() -> profile.findViewById(R.id.layout_center_attention).isShown(), "the profile");
        profile.findViewById(R.id.layout_center_attention).performClick();
        // Following must leave a local Friend record for 乙; the chat opened next works with that
        // friend through getFriend.
        GroupTestKit.await(() -> FriendDao.getInstance().getFriend(friendId) != null, "the followed user kept here");

        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userId", friendId)).setup();
        chat.get().findViewById(R.id.layout_chat_attention_btn).performClick();
        // The banner tap counts as done once the chat's friend reaches statusFriend 3; only then
        // is the tool panel used.
        GroupTestKit.await(() -> chat.get().getFriend().getStatusFriend() == 3, "the friend to be added");
        // Clears launches queued by the profile and the chat, so the wait below can only be met by
        // the screen the 红包 tool starts.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ImTestKit.tool(chat.get(), "红包");
        GroupTestKit.await(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null,
                "the red-packet screen");
        ActivityController<SendRedPacketActivity> screen = GroupTestKit.started(SendRedPacketActivity.class);
        ((EditText) screen.get().findViewById(R.id.edit_redpacket_sum)).setText("2");
        screen.get().findViewById(R.id.btn_send_redpacket).performClick();
        // As on the group screen, the dialog's button shares the id btn_send_redpacket, and this
        // click starts the payment.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send_redpacket).performClick();
        return screen;
    }

    @Test
    public void anUnpaidPacketIsCancelledAndItsMessageDeleted() throws Exception {
        TestApp.start();
        String b = TestApp.signIn("乙").getUserId();
        TestApp.signIn("甲");
        ActivityController<SendRedPacketActivity> screen = send(b);
        GroupTestKit.await(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()), "the cancelled payment");
        ChatMessage last = ChatMessageDao.getInstance().getLastChatMessage(b);
        // The friend's chat must have no messages at all or end with a message that is not of type
        // 28.
        assertTrue(last == null || last.getType() != 28);
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void aPaidPacketIsOpenedByTheFriendWhoThenSeesItsDetails() throws Exception {
        TestApp.start();
        User friend = TestApp.signIn("乙");
        String b = friend.getUserId();
        String phone = friend.getTelephone();
        // 甲's id is kept to compare later with the user id the opened packet's state reports.
        String a = TestApp.signIn("甲").getUserId();

        PayTask.answerNextPaymentForTest("9000");
        ActivityController<SendRedPacketActivity> screen = send(b);
        GroupTestKit.await(() -> screen.get().isFinishing(), "the paid packet");
        // Result code 10 and the messageId extra are how a paid packet hands its chat message back
        // to the caller.
        assertEquals(10, Shadows.shadowOf(screen.get()).getResultCode());
        String messageId = Shadows.shadowOf(screen.get()).getResultIntent().getStringExtra("messageId");
        ChatMessage sent = ChatMessageDao.getInstance().getSingleMessage(messageId);
        assertNotNull(sent);
        // Type 28 is the type the unpaid test requires to be absent from the chat.
        assertEquals(28, sent.getType());
        assertTrue(ApiServer.markPaid(sent.getObjectId()));

        // 乙 taps the packet in the chat: its state, the open screen, the share.
        TestApp.signIn(phone, "乙");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        RedpacketDetailBean state = GroupTestKit.first(PayManager.getInstance().checkRedPacketState(sent)).getData();
        // Before opening, 乙 sees status 0, and route starts RedPacketActivity for that state.
        assertEquals(0, state.getStatus());
        RedpacketRouter.route(chat, b, sent.getPacketId(), state);
        ActivityController<RedPacketActivity> open = GroupTestKit.started(RedPacketActivity.class);
        open.get().findViewById(R.id.iv_get).performClick();
        // The open screen shows 乙's share as 2.00, the full sum 甲 sent.
        GroupTestKit.await(() -> "2.00".equals(((TextView) open.get().findViewById(R.id.tv_money)).getText().toString()),
                "the share on the open screen");

        // Tapped again, the opened packet shows its details page.
        RedpacketDetailBean opened = GroupTestKit.first(PayManager.getInstance().checkRedPacketState(sent)).getData();
        // After opening, the same packet reports status 1, and route now starts
        // PersonalRedPacketDetailsActivity instead of the open screen.
        assertEquals(1, opened.getStatus());
        RedpacketRouter.route(chat, b, sent.getPacketId(), opened);
        ActivityController<PersonalRedPacketDetailsActivity> details = GroupTestKit.started(PersonalRedPacketDetailsActivity.class);
        // The details show the sender's name followed by 的红包, and the same 2.00.
        assertEquals("甲 的红包", ((TextView) details.get().findViewById(R.id.tv_name)).getText().toString());
        assertEquals("2.00", ((TextView) details.get().findViewById(R.id.tv_money)).getText().toString());
        // After the details screen is taken, no further launch may be pending on chat.
        assertNull(Shadows.shadowOf(chat).getNextStartedActivity());
        // The state's user id is compared as a string with 甲's id kept at sign-in.
        assertEquals(a, String.valueOf(opened.getUserId()));
    }
}
