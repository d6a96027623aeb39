/*
 * Tests group chat end to end against a local XMPP server started by TestApp.startProsody. 甲 uses
 * the real MucChatActivity over the connection from GroupTestKit.connect, while 乙 is a separate
 * Smack client (GroupTestKit.Peer) that sends groupchat stanzas to the room's address and collects
 * those it receives. 乙, and 丙 where used, sign in before 甲, so 甲 creates and owns each group. A
 * Peer must be built right after its user's sign-in, because token() reads the access token of
 * whoever signed in last. Each test releases its chat, peer and connection in finally, so a
 * failure leaves nothing open for the next test.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/**
 * Group chat (I27, I9): messages, and contact cards picked from the chat's tools, go to the group's
 * address and the server's relay brings them to every member.
 */
@RunWith(RobolectricTestRunner.class)
public class MucChatActivityTest {

    @Test
    public void aMemberMessageReachesTheOtherMemberAndTheAnswerComesBack() throws Exception {
        TestApp.startProsody();
        String b = TestApp.signIn("乙").getUserId();
        // The Peer is built while 乙 is still the signed-in user, so it logs in with 乙's token.
        GroupTestKit.Peer peer = new GroupTestKit.Peer(b, GroupTestKit.token());
        String a = TestApp.signIn("甲").getUserId();
        MucRoomBean room = GroupTestKit.createRoom("茶话会", b);
        ActivityController<Activity> host = GroupTestKit.connect();
        ActivityController<MucChatActivity> chat = Robolectric.buildActivity(MucChatActivity.class,
                new Intent().putExtra("userId", room.getJid()).putExtra("nickName", "茶话会").putExtra("isGroupChat", true)).setup();
        try {
            // 乙 writes to the group; the relay brings it into 甲's database and open chat.
            ChatMessage hello = new ChatMessage();
            // Type 1 is also the type peer.next(1) waits for later.
            hello.setType(1);
            hello.setFromUserId(b);
            hello.setFromUserName("乙");
            hello.setToUserId(room.getJid());
            hello.setContent("大家好");
            // The UUID without dashes (32 hex characters) serves as the stanza id and as the key
            // that finds the message in 甲's database.
            hello.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
            hello.setTimeSend(TimeUtil.sk_time_current_time());
            peer.sendToRoom(hello);
            // The first wait checks that the message was stored; the second checks that the open
            // chat shows it.
            GroupTestKit.await(() -> ChatMessageDao.getInstance().getSingleMessage(hello.getPacketId()) != null,
                    "the group message in 甲's database");
            GroupTestKit.await(() -> GroupTestKit.texts(chat.get()).contains("大家好"), "the message in the group chat");

            // 甲 answers in the group chat; 乙 gets it from the group.
            ((EditText) chat.get().findViewById(R.id.chat_edit)).setText("欢迎");
            chat.get().findViewById(R.id.img_msg_send).performClick();
            // next(1) skips any received messages of other types until one of type 1 arrives.
            ChatMessage got = peer.next(1);
            assertEquals("欢迎", got.getContent());
            assertEquals(a, got.getFromUserId());
            assertEquals(room.getJid(), got.getToUserId());
            // The relayed copy carries the same packet id as 甲's own stored message.
            ChatMessage mine = ChatMessageDao.getInstance().getSingleMessage(got.getPacketId());
            assertNotNull(mine);
            // The state of the stored message becomes 1 only once the server has taken it.
            GroupTestKit.await(() -> ChatMessageDao.getInstance().getSingleMessage(got.getPacketId()).getMessageState() == 1,
                    "the server to take the message");
            GroupTestKit.await(() -> GroupTestKit.texts(chat.get()).contains("欢迎"), "the answer in the group chat");
        } finally {
            chat.pause().stop().destroy();
            peer.close();
            GroupTestKit.disconnect(host);
        }
    }

    @Test
    public void aDraftIsKeptAsTypedWhenTheChatOpensAgain() throws Exception {
        TestApp.startProsody();
        String b = TestApp.signIn("乙").getUserId();
        TestApp.signIn("甲");
        MucRoomBean room = GroupTestKit.createRoom("茶话会", b);
        ActivityController<Activity> host = GroupTestKit.connect();
        // The same intent is reused so that the second screen opens the same group.
        Intent open = new Intent().putExtra("userId", room.getJid()).putExtra("nickName", "茶话会").putExtra("isGroupChat", true);
        ActivityController<MucChatActivity> chat = Robolectric.buildActivity(MucChatActivity.class, open).setup();
        ((EditText) chat.get().findViewById(R.id.chat_edit)).setText("明天 见");
        // Leaving through the back arrow and then destroying the screen must keep the draft; the
        // reopened screen must restore it.
        chat.get().findViewById(R.id.iv_title_left).performClick();
        chat.pause().stop().destroy();
        ActivityController<MucChatActivity> again = Robolectric.buildActivity(MucChatActivity.class, open).setup();
        try {
            EditText edit = again.get().findViewById(R.id.chat_edit);
            // The draft is restored asynchronously, so the test waits for any text and then
            // compares it exactly, space included.
            GroupTestKit.await(() -> edit.getText().length() > 0, "the draft in the input");
            assertEquals("明天 见", edit.getText().toString());
        } finally {
            again.pause().stop().destroy();
            GroupTestKit.disconnect(host);
        }
    }

    @Test
    public void theGroupsHistoryComesFromTheServerWhenThePhoneHasNone() throws Exception {
        TestApp.startProsody();
        String b = TestApp.signIn("乙").getUserId();
        GroupTestKit.Peer peer = new GroupTestKit.Peer(b, GroupTestKit.token());
        TestApp.signIn("甲");
        MucRoomBean room = GroupTestKit.createRoom("茶话会", b);
        // connect() is never called here, so 甲's phone receives nothing live, and the chat can get
        // the message only from the server's history.
        try {
            // 乙 writes to the group while 甲's phone is not connected, so the phone keeps no copy.
            peer.sendToRoom(ImTestKit.message(1, b, "乙", room.getJid(), "早上好"));
            // Polls up to 50 messages of the group's history from time 0 to now until the server
            // has stored the message; only then is the chat opened.
            GroupTestKit.await(() -> !GroupTestKit.first(BaseHttpManager.getMucChatMessage(room.getJid(), 0,
                    System.currentTimeMillis(), 50)).getData().isEmpty(), "the message in the group's history");

            ActivityController<MucChatActivity> chat = Robolectric.buildActivity(MucChatActivity.class,
                    new Intent().putExtra("userId", room.getJid()).putExtra("nickName", "茶话会").putExtra("isGroupChat", true)).setup();
            GroupTestKit.await(() -> GroupTestKit.texts(chat.get()).contains("早上好"), "the group's history in the chat");
            chat.pause().stop().destroy();
        } finally {
            peer.close();
        }
    }

    @Test
    public void aContactCardReachesTheGroup() throws Exception {
        TestApp.startProsody();
        // 丙 signs in only to exist and to give an id; 甲 then befriends 丙 and syncs so that
        // FriendDao holds 丙 for the card.
        String c = TestApp.signIn("丙").getUserId();
        String b = TestApp.signIn("乙").getUserId();
        GroupTestKit.Peer peer = new GroupTestKit.Peer(b, GroupTestKit.token());
        TestApp.signIn("甲");
        GroupTestKit.befriend(c);
        GroupTestKit.syncFriends();
        MucRoomBean room = GroupTestKit.createRoom("茶话会", b);
        ActivityController<Activity> host = GroupTestKit.connect();
        ActivityController<MucChatActivity> chat = Robolectric.buildActivity(MucChatActivity.class,
                new Intent().putExtra("userId", room.getJid()).putExtra("nickName", "茶话会").putExtra("isGroupChat", true)).setup();
        try {
            ImTestKit.tool(chat.get(), "名片");
            Intent picker = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The card tool must start a picker flagged SendCard.
            assertTrue(picker.getBooleanExtra("SendCard", false));
            Friend card = FriendDao.getInstance().getFriend(c);
            // The picker's answer is simulated with RESULT_OK and a one-element list holding 丙.
            Shadows.shadowOf(chat.get()).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().putExtra("FriendCardList", new ArrayList<>(Collections.singletonList(card))));
            // Type 8 is the card; it carries 丙's id as objectId and 丙's name as content.
            ChatMessage got = peer.next(8);
            assertEquals(c, got.getObjectId());
            assertEquals("丙", got.getContent());
            assertEquals(room.getJid(), got.getToUserId());
        } finally {
            chat.pause().stop().destroy();
            peer.close();
            GroupTestKit.disconnect(host);
        }
    }
}
