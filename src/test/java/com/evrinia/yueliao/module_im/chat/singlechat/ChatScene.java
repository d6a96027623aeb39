package com.evrinia.yueliao.module_im.chat.singlechat;

import com.evrinia.yueliao.MainActivity;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_im.ImTestKit;
import com.evrinia.yueliao.module_im.R;

import org.robolectric.android.controller.ActivityController;

/**
 * A signed-in user (the program, on its main screen with the chat connection) and a friend (another
 * user with an own XMPP client), in the program's open chat with that friend: the friend wrote first,
 * the user opened the chat from the conversation list and added the friend from the chat's banner
 * (or left them a stranger).
 */
final class ChatScene implements AutoCloseable {

    final ImTestKit.Peer peer;
    final String me;
    final String myToken;
    final ActivityController<MainActivity> main;
    final ActivityController<ChatActivity> chat;

    /** @param stranger whether the one who wrote first stays a stranger (is not added from the banner) */
    ChatScene(boolean stranger) throws Exception {
        TestApp.startProsody();
        // The user signed up before and signs in again now: a sign-in brings the privacy settings
        // (typing notices on), which a fresh sign-up does not.
        String phone = String.valueOf(13700000000L + System.nanoTime() / 1000 % 100000000L);
        TestApp.signIn(phone, "甲");
        String peerId = TestApp.signIn("乙").getUserId();
        peer = new ImTestKit.Peer(peerId, ImTestKit.token());
        me = TestApp.signIn(phone, "甲").getUserId();
        myToken = ImTestKit.token();
        main = ImTestKit.openMain();
        peer.send(ImTestKit.message(1, peerId, "乙", me, "你好"));
        ImTestKit.await(() -> ImTestKit.texts(main.get()).contains("你好"), "the friend's message in the conversation list");
        ImTestKit.inRow(main.get(), "你好", R.id.item_friend_warp).performClick();
        chat = ImTestKit.started(ChatActivity.class);
        if (!stranger) {
            chat.get().findViewById(R.id.layout_chat_attention_btn).performClick();
            ImTestKit.await(() -> chat.get().getFriend().getStatusFriend() == 3
                    && chat.get().getFriend().getStatus() == 2, "the friend to be added");
        }
    }

    ChatActivity activity() {
        return chat.get();
    }

    @Override
    public void close() {
        chat.pause().stop().destroy();
        peer.close();
        ImTestKit.close(main);
    }
}
