package com.evrinia.yueliao.module_im.chat.singlechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evrinia.yueliao.MainActivity;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_im.ImTestKit;
import com.evrinia.yueliao.module_im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** One-to-one chat (I5..I15): what one user sends reaches the other user's client over XMPP, and back. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void aMessageFromAnotherUserIsListedAndAnsweredFromItsChat() throws Exception {
        TestApp.startProsody();
        String peerId = TestApp.signIn("乙").getUserId();
        ImTestKit.Peer peer = new ImTestKit.Peer(peerId, ImTestKit.token());
        String me = TestApp.signIn("甲").getUserId();
        ActivityController<MainActivity> main = ImTestKit.openMain();
        try {
            ChatMessage hello = ImTestKit.message(1, peerId, "乙", me, "你好");
            peer.send(hello);
            ImTestKit.await(() -> ImTestKit.texts(main.get()).contains("你好"), "the message in the conversation list");
            System.out.println("TEXTS " + ImTestKit.texts(main.get()));
            ImTestKit.inRow(main.get(), "你好", R.id.item_friend_warp).performClick();

            ActivityController<ChatActivity> chat = ImTestKit.started(ChatActivity.class);
            assertTrue(ImTestKit.texts(chat.get()).contains("你好"));
            // Chatting needs a friend: the banner of a stranger's chat adds one.
            chat.get().findViewById(R.id.layout_chat_attention_btn).performClick();
            ImTestKit.await(() -> chat.get().getFriend().getStatusFriend() == 3, "the friend to be added");
            EditText edit = chat.get().findViewById(R.id.chat_edit);
            edit.setText("收到了");
            chat.get().findViewById(R.id.img_msg_send).performClick();

            ChatMessage got = peer.next();
            assertEquals(1, got.getType());
            assertEquals("收到了", got.getContent());
            assertEquals(me, got.getFromUserId());
            ImTestKit.await(() -> ChatMessageDao.getInstance().getSingleMessage(got.getPacketId()).getMessageState() == 1,
                    "the server to take the message");
            chat.pause().stop().destroy();
        } finally {
            peer.close();
            ImTestKit.close(main);
        }
    }
}
