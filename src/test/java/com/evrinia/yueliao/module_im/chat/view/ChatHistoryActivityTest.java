/*
 * Runs the merged-record history screen end to end. A simulated peer sends the signed-in user a
 * plain text and then a merged record. The test opens the chat from the conversation list, taps
 * the record by its title and checks what the history screen lists. The record helper builds each
 * record from serialized messages with the title in objectId, so records can be nested inside one
 * another. Each test closes its activities in the reverse of the order they opened, then closes
 * the peer and the main screen.
 */
package com.evrinia.yueliao.module_im.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.evrinia.yueliao.MainActivity;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.funtion.video.view.ChatVideoPreviewActivity;
import com.evrinia.yueliao.module_im.ImTestKit;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.singlechat.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** A merged chat record (type 85) that a friend forwarded, opened from the chat, and a record nested in it (I13). */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryActivityTest {

    @Test
    public void aForwardedRecordOpensWithItsMessagesAndItsNestedRecord() throws Exception {
        TestApp.startProsody();
        // The peer's token is read while 乙 is still signed in. Signing in as 甲 afterwards makes 甲
        // the app's user, so this order of calls must be kept.
        String peerId = TestApp.signIn("乙").getUserId();
        ImTestKit.Peer peer = new ImTestKit.Peer(peerId, ImTestKit.token());
        String me = TestApp.signIn("甲").getUserId();
        ActivityController<MainActivity> main = ImTestKit.openMain();

        // The friend forwards, merged, a chat of theirs that itself holds a merged record.
        ChatMessage earlier = record(peerId, me, "更早的聊天记录", ImTestKit.message(1, peerId, "乙", "3", "第一句"));
        ChatMessage voice = ImTestKit.message(3, "3", "丙", peerId, "http://voice/clip.amr");
        ChatMessage record = record(peerId, me, "乙和丙的聊天记录",
                ImTestKit.message(1, peerId, "乙", "3", "明天见"), voice, earlier);
        // A plain text goes first so that a conversation row for the peer appears in the main
        // list. The record is sent only after the chat is open.
        peer.send(ImTestKit.message(1, peerId, "乙", me, "看看这个"));
        ImTestKit.await(() -> ImTestKit.texts(main.get()).contains("看看这个"), "the friend's conversation");
        ImTestKit.inRow(main.get(), "看看这个", R.id.item_friend_warp).performClick();
        ActivityController<ChatActivity> chat = ImTestKit.started(ChatActivity.class);
        peer.send(record);
        ImTestKit.await(() -> ImTestKit.texts(chat.get()).contains("乙和丙的聊天记录"), "the record in the chat");

        // The record's bubble in the chat shows its objectId, so it is found and tapped by that
        // title.
        ImTestKit.tap(chat.get().getWindow().getDecorView(), "乙和丙的聊天记录");
        ActivityController<ChatHistoryActivity> history = ImTestKit.started(ChatHistoryActivity.class);
        List<String> shown = ImTestKit.texts(history.get());
        // The voice message is expected to show the msg_voice label rather than its address. The
        // nested record is expected to show its own title.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("乙和丙的聊天记录", "明天见",
                history.get().getString(com.evrinia.yueliao.module_base.R.string.msg_voice), "更早的聊天记录")));

        ListView list = history.get().findViewById(com.evrinia.yueliao.module_base.R.id.chat_history_lv);
        // Position 2 is the nested record, given the order in which the record was built.
        // getChildAt(2) needs that row to be laid out.
        list.performItemClick(list.getChildAt(2), 2, 2);
        ActivityController<ChatHistoryActivity> nested = ImTestKit.started(ChatHistoryActivity.class);
        assertTrue(ImTestKit.texts(nested.get()).toString(), ImTestKit.texts(nested.get()).contains("第一句"));

        nested.pause().stop().destroy();
        history.pause().stop().destroy();
        chat.pause().stop().destroy();
        peer.close();
        ImTestKit.close(main);
    }

    @Test
    public void aVideoInTheRecordOpensFromItsAddress() throws Exception {
        TestApp.startProsody();
        String peerId = TestApp.signIn("乙").getUserId();
        ImTestKit.Peer peer = new ImTestKit.Peer(peerId, ImTestKit.token());
        String me = TestApp.signIn("甲").getUserId();
        ActivityController<MainActivity> main = ImTestKit.openMain();

        // The friend forwards, merged, a chat of theirs with a video they received (not on this phone).
        String address = "http://127.0.0.1/upload/clip.mp4";
        ChatMessage record = record(peerId, me, "乙的视频记录", ImTestKit.message(6, "3", "丙", peerId, address));
        peer.send(ImTestKit.message(1, peerId, "乙", me, "看看这个"));
        ImTestKit.await(() -> ImTestKit.texts(main.get()).contains("看看这个"), "the friend's conversation");
        ImTestKit.inRow(main.get(), "看看这个", R.id.item_friend_warp).performClick();
        ActivityController<ChatActivity> chat = ImTestKit.started(ChatActivity.class);
        peer.send(record);
        ImTestKit.await(() -> ImTestKit.texts(chat.get()).contains("乙的视频记录"), "the record in the chat");

        ImTestKit.tap(chat.get().getWindow().getDecorView(), "乙的视频记录");
        ActivityController<ChatHistoryActivity> history = ImTestKit.started(ChatHistoryActivity.class);
        history.get().findViewById(com.evrinia.yueliao.module_base.R.id.content_jvc).performClick();
        // The shadow returns the intent the history screen started, without launching it.
        Intent preview = shadowOf(history.get()).getNextStartedActivity();
        assertEquals(ChatVideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview must receive the record's remote address unchanged, because the video is not
        // stored on this phone.
        assertEquals(address, preview.getStringExtra("video_file_path"));

        history.pause().stop().destroy();
        chat.pause().stop().destroy();
        peer.close();
        ImTestKit.close(main);
    }

    /** A merged record as the program's forward makes one: the messages' JSON in a list, the title as objectId. */
    private static ChatMessage record(String from, String to, String title, ChatMessage... messages) {
        // Each message is serialized on its own, and then the array of those strings is serialized
        // again. A record with two messages therefore has a body like ["{…}","{…}"], which is a
        // JSON array of JSON strings.
        String[] bodies = new String[messages.length];
        for (int i = 0; i < messages.length; i++) {
            bodies[i] = messages[i].toJsonString();
        }
        // The sender name is always "乙", whatever from is.
        ChatMessage m = ImTestKit.message(85, from, "乙", to, JSON.toJSONString(bodies));
        // objectId carries the title that the chat bubble and the history screen show.
        m.setObjectId(title);
        return m;
    }
}
