/*
 * Robolectric tests drive ChatActivity inside a ChatScene opened in try-with-resources, working
 * through its fields: me and myToken for the signed-in user, main and chat for the screens, and
 * peer for the friend, whose client's messages are read with next or straight from received. A
 * test acts on the chat screen, then checks what the friend received, mostly by message type and
 * content, and where needed what is stored on this phone or on the server. The existing history
 * holds the friend's 你好, which several tests look for. Extra screens a test starts are paused,
 * stopped and destroyed before the scene closes.
 */
package com.evrinia.yueliao.module_im.chat.singlechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.funtion.share.InstantMessageActivity;
import com.evrinia.yueliao.module_im.ImTestKit;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.search.SearchChatHistoryActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** One-to-one chat (I5..I15, I19, I21): what the user sends reaches the friend's own client over XMPP. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Types into the chat box and taps send, the path a user takes; callers then read the result
     * on the friend's side.
     */
    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_edit)).setText(text);
        chat.findViewById(R.id.img_msg_send).performClick();
    }

    /**
     * Writes the bytes to a file in the app's cache dir, and the picker results in these tests
     * point at such files.
     */
    private static File file(String name, byte[] content) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), content);
        return f;
    }

    /**
     * Produces a real PNG file, a 40 by 30 image of a single colour, so the picture path has
     * something that decodes; PNG compression ignores the quality value of 100.
     */
    private static File picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void textWithEmojiTypingNoticeAndQuotedReplyReachTheFriend() throws Exception {
        try (ChatScene s = new ChatScene(false)) {
            ChatActivity chat = s.activity();
            EditText edit = chat.findViewById(R.id.chat_edit);
            edit.setText("收到");
            // Typing alone, before any send, must already reach the friend as a type-201 message.
            assertEquals(201, s.peer.next(201).getType());

            chat.findViewById(R.id.emotion_btn).performClick();
            GridView faces = chat.findViewById(R.id.face_grid);
            // Taps the first face in the grid; the edit text growing beyond 收到 is the only sign
            // checked that the face was inserted.
            faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
            String withFace = edit.getText().toString();
            assertTrue(withFace.length() > "收到".length());
            chat.findViewById(R.id.img_msg_send).performClick();
            ChatMessage text = s.peer.next(1);
            assertEquals(withFace, text.getContent());
            assertEquals(s.me, text.getFromUserId());
            // The wait ends when the stored copy's message state turns 1, and fails if the
            // friend's client never confirms it.
            ImTestKit.await(() -> ChatMessageDao.getInstance().getSingleMessage(text.getPacketId()).getMessageState() == 1,
                    "the friend's client to confirm the message");

            // The face panel leaves the list little room: the friend's message is scrolled to.
            for (int i = 0; i < chat.getChatMessagesList().size(); i++) {
                // The loop has no break, so if several rows hold 你好 the list ends scrolled to the
                // last of them.
                if ("你好".equals(chat.getChatMessagesList().get(i).getContent())) {
                    ((android.support.v7.widget.RecyclerView) chat.findViewById(R.id.chat_content_view)).scrollToPosition(i);
                }
            }
            ImTestKit.await(() -> ImTestKit.texts(chat).contains("你好"), "the friend's message in the chat");
            ImTestKit.longPress(chat.findViewById(R.id.chat_content_view), "你好");
            // Choosing reply in the popup makes the next text go out as a quote of 你好.
            ImTestKit.popup().findViewById(R.id.item_chat_replay_tv).performClick();
            send(chat, "好的");
            // A quote arrives as type 94 with the new text as its content.
            ChatMessage quote = s.peer.next(94);
            assertEquals("好的", quote.getContent());
            // The quoted message travels in objectId in the same form as a message body, so the
            // ChatMessage constructor parses it back to one whose content is 你好.
            assertEquals("你好", new ChatMessage(quote.getObjectId()).getContent());
        }
    }

    @Test
    public void theChatWithAFriendWhoRemovedMeStillOpens() throws Exception {
        try (ChatScene s = new ChatScene(false)) {
            // The friend removes the signed-in user through the server with the friend's own
            // token; nothing is done on this phone.
            ImTestKit.call("friends/delete", s.peer.token, "toUserId", s.me);
            // Either outcome counts: the local Friend record gone, or kept with statusFriend 0.
            ImTestKit.await(() -> FriendDao.getInstance().getFriend(s.peer.userId) == null
                    || FriendDao.getInstance().getFriend(s.peer.userId).getStatusFriend() == 0, "the removal to arrive");
            // The chat is reopened from the friend's row on the main screen, as a user would after
            // the removal.
            ImTestKit.inRow(s.main.get(), "乙", R.id.item_friend_warp).performClick();
            ActivityController<ChatActivity> again = ImTestKit.started(ChatActivity.class);
            try {
                ImTestKit.await(() -> ImTestKit.texts(again.get()).contains("你好"), "the earlier message in the chat");
            } finally {
                // Destroyed even when the wait fails, so the second chat does not outlive the
                // scene.
                again.pause().stop().destroy();
            }
        }
    }

    @Test
    public void picturesVideosAndFilesAreUploadedThenSent() throws Exception {
        try (ChatScene s = new ChatScene(false)) {
            ChatActivity chat = s.activity();
            File picture = picture("photo.png");
            // Any bytes serve for the video file, since its frame comes from the shadow decoder
            // rather than from the file's content.
            File video = file("clip.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            // The phone's decoder gives the video's first frame.
            Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
            // Registers that frame at time 0 for the exact path the chat is handed below.
            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getAbsolutePath()), 0, frame);
            chat.findViewById(R.id.img_bottom_photo).performClick();
            // The photo button must launch MatisseActivity, the picker whose intent the result
            // below answers.
            Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MatisseActivity.class.getName(), picker.getComponent().getClassName());
            ArrayList<String> picked = new ArrayList<>();
            picked.add(picture.getAbsolutePath());
            picked.add(video.getAbsolutePath());
            // Answers the picker with two paths at once; the friend must then receive the picture
            // as type 2 and the video as type 6, each with content pointing at the upload server
            // rather than at a local path.
            shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, picked));
            ChatMessage image = s.peer.next(2);
            assertTrue(image.getContent(), image.getContent().startsWith("http://127.0.0.1"));
            ChatMessage clip = s.peer.next(6);
            assertTrue(clip.getContent(), clip.getContent().startsWith("http://127.0.0.1"));

            File doc = file("notes.txt", "会议纪要".getBytes("UTF-8"));
            // The 文件 tool starts a file chooser whose result is answered directly with the
            // document's path.
            ImTestKit.tool(chat, "文件");
            Intent files = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ArrayList<String> chosen = new ArrayList<>();
            chosen.add(doc.getAbsolutePath());
            shadowOf(chat).receiveResult(files, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("AddMucFileActivity2_SELECT_FILES", chosen));
            ChatMessage sentFile = s.peer.next(9);
            assertTrue(sentFile.getContent(), sentFile.getContent().startsWith("http://127.0.0.1"));
            // The file arrives as type 9, and its file size must equal the local length: 12 bytes
            // here, four characters of three UTF-8 bytes each.
            assertEquals(doc.length(), sentFile.getFileSize());
        }
    }

    @Test
    public void aGifFromTheFacePanelIsSent() throws Exception {
        try (ChatScene s = new ChatScene(false)) {
            ChatActivity chat = s.activity();
            chat.findViewById(R.id.emotion_btn).performClick();
            // Switches the panel to its GIF tab before reading the grid.
            chat.findViewById(R.id.tv_face_gif).performClick();
            GridView gifs = chat.findViewById(R.id.face_grid);
            // The adapter's item is the GIF's name as a string, later compared with the message
            // content.
            String name = (String) gifs.getAdapter().getItem(0);
            gifs.performItemClick(gifs.getAdapter().getView(0, null, gifs), 0, 0);
            // The chat's row for the GIF needs android-gif-drawable's native library, which the JVM
            // lacks: the friend's copy is awaited with the main thread still, before the row is drawn.
            ChatMessage gif;
            // Reads raw bodies from received and skips every message not of type 5 until the GIF
            // arrives; each poll waits up to 60 seconds.
            do {
                gif = new ChatMessage(s.peer.received.poll(60, TimeUnit.SECONDS).getBody());
            } while (gif.getType() != 5);
            assertEquals(name, gif.getContent());
        }
    }

    @Test
    public void leavingWithTheBackKeyTellsTheFriendOnce() throws Exception {
        try (ChatScene s = new ChatScene(false)) {
            ChatActivity chat = s.activity();
            // Down and then up are both dispatched, so the activity sees a complete back press and
            // finishes.
            chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(chat.isFinishing());
            // The first type-12001 message must arrive; the 2-second pause then gives any repeat
            // time to come, and received must then hold no further type-12001 message.
            s.peer.next(12001);
            Thread.sleep(2000);
            assertTrue(s.peer.received.stream().noneMatch(m -> new ChatMessage(m.getBody()).getType() == 12001));
        }
    }

    @Test
    public void aShakeIsSent() throws Exception {
        try (ChatScene s = new ChatScene(false)) {
            ImTestKit.tool(s.activity(), "抖一抖");
            // The 抖一抖 tool reaches the friend as a type-84 message.
            assertEquals(84, s.peer.next(84).getType());
        }
    }

    /**
     * Returns -1 while the message has no stored copy, so a wait for state 1 keeps waiting instead
     * of failing on a null row; otherwise the stored message state.
     */
    private static int state(ChatMessage sent) {
        ChatMessage stored = ChatMessageDao.getInstance().getSingleMessage(sent.getPacketId());
        return stored == null ? -1 : stored.getMessageState();
    }

    @Test
    public void aContactCardIsSent() throws Exception {
        try (ChatScene s = new ChatScene(false)) {
            ChatActivity chat = s.activity();
            ImTestKit.tool(chat, "名片");
            Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The card picker must be started with SendCard set to true.
            assertTrue(picker.getBooleanExtra("SendCard", false));
            Friend card = FriendDao.getInstance().getFriend(s.peer.userId);
            // The result hands back the friend's own record as the only card, so the card sent
            // describes the friend.
            shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("FriendCardList",
                    new ArrayList<>(Collections.singletonList(card))));
            // A card arrives as type 8 whose objectId is the carded user's id and whose content is
            // that user's nickname.
            ChatMessage sent = s.peer.next(8);
            assertEquals(s.peer.userId, sent.getObjectId());
            assertEquals(card.getNickName(), sent.getContent());
        }
    }

    @Test
    public void anOwnMessageIsRecalledAndAnotherDeletedAlsoFromTheServerHistory() throws Exception {
        try (ChatScene s = new ChatScene(false)) {
            ChatActivity chat = s.activity();
            View list = chat.findViewById(R.id.chat_content_view);
            send(chat, "第一句");
            ChatMessage first = s.peer.next(1);
            send(chat, "第二句");
            ChatMessage second = s.peer.next(1);
            // Both texts must be confirmed before the recall and the delete, so neither action
            // races the delivery.
            ImTestKit.await(() -> state(first) == 1 && state(second) == 1, "the messages to be delivered");

            ImTestKit.longPress(list, "第一句");
            ImTestKit.popup().findViewById(R.id.item_chat_back_tv).performClick();
            // The recall reaches the friend as a type-202 message whose content is the recalled
            // message's packet id, and the chat then shows the you_withdrew_a_message text.
            assertEquals(first.getPacketId(), s.peer.next(202).getContent());
            ImTestKit.await(() -> ImTestKit.texts(list).contains(chat.getString(R.string.you_withdrew_a_message)),
                    "the recall to show");

            ImTestKit.longPress(list, "第二句");
            ImTestKit.popup().findViewById(R.id.item_chat_del_tv).performClick();
            ImTestKit.await(() -> !ImTestKit.texts(list).contains("第二句"), "the message to go");
            // Deleting removes the row from the list and also the stored copy on this phone.
            assertNull(ChatMessageDao.getInstance().getSingleMessage(second.getPacketId()));

            // A one-element array carries the last server response out of the lambda for the final
            // assertion.
            String[] history = new String[1];
            ImTestKit.await(() -> {
                try {
                    history[0] = ImTestKit.call("get/chat/msg", s.myToken, "receiver", s.peer.userId, "pageSize", "20");
                } catch (Exception e) {
                    // The condition cannot throw checked exceptions, so a failed call is rethrown
                    // as an AssertionError.
                    throw new AssertionError(e);
                }
                // Waits until neither packet id appears as a messageId in the page of 20 history
                // entries the server returns for this friend.
                return !history[0].contains("\"messageId\":\"" + first.getPacketId())
                        && !history[0].contains("\"messageId\":\"" + second.getPacketId());
            }, "both gone from the server's history");
            // The rest of the history stays: the response still holds the friend's id and the
            // friend's 你好.
            assertTrue(history[0], history[0].contains(s.peer.userId) && history[0].contains("你好"));
        }
    }

    @Test
    public void historyMissingOnThisPhoneComesFromTheServer() throws Exception {
        try (ChatScene s = new ChatScene(false)) {
            Intent intent = s.activity().getIntent();
            // Clears this phone's copy of the conversation, then opens a fresh chat with the same
            // intent, whose list can only fill from the server.
            ChatMessageDao.getInstance().deleteSingleSessionMessage(s.peer.userId);
            ActivityController<ChatActivity> again = Robolectric.buildActivity(ChatActivity.class, intent).setup();
            try {
                View list = again.get().findViewById(R.id.chat_content_view);
                ImTestKit.await(() -> ImTestKit.texts(list).contains("你好"), "the history from the server");
            } finally {
                again.pause().stop().destroy();
            }
        }
    }

    @Test
    public void chatSettingsPinMuteClearAndBurnAfterReading() throws Exception {
        try (ChatScene s = new ChatScene(false)) {
            ChatActivity chat = s.activity();
            chat.findViewById(R.id.iv_title_right).performClick();
            ImTestKit.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null,
                    "the settings to open");
            ActivityController<PersonSettingActivity> settings = ImTestKit.started(PersonSettingActivity.class);
            PersonSettingActivity page = settings.get();

            // Each switch is checked where it is stored: the pin as the session's topTime above 0,
            // the mute as offlineNoPushMsg 1, burn-after-reading as isReadDestroy 1.
            ImTestKit.tapSwitch(page.findViewById(R.id.sb_top_chat));
            ImTestKit.await(() -> SessionDao.getInstance().getSession(s.peer.userId).getTopTime() > 0, "the pin");

            ImTestKit.tapSwitch(page.findViewById(R.id.sb_no_disturb));
            ImTestKit.await(() -> FriendDao.getInstance().getFriend(s.peer.userId).getOfflineNoPushMsg() == 1, "the mute");

            ImTestKit.tapSwitch(page.findViewById(R.id.sb_read_fire));
            ImTestKit.await(() -> FriendDao.getInstance().getFriend(s.peer.userId).getIsReadDestroy() == 1,
                    "burn-after-reading to be on");

            page.findViewById(R.id.chat_history_empty).performClick();
            // Clearing needs the dialog's confirmation; after it this phone holds no last message
            // for the friend.
            ImTestKit.dialog().findViewById(R.id.confirm).performClick();
            assertNull(ChatMessageDao.getInstance().getLastChatMessage(s.peer.userId));
            settings.pause().stop().destroy();

            // Back in the chat, what is sent now burns after reading.
            s.chat.pause().resume();
            ImTestKit.await(() -> !ImTestKit.texts(chat.findViewById(R.id.chat_content_view)).contains("你好"),
                    "the cleared history");
            send(chat, "看完就删");
            // The friend's copy of the new text carries isReadDel true.
            assertTrue(s.peer.next(1).getIsReadDel());
        }
    }

    @Test
    public void searchingInsideTheChatFindsItsMessages() throws Exception {
        try (ChatScene s = new ChatScene(false)) {
            s.activity().findViewById(R.id.iv_title_right).performClick();
            ImTestKit.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null,
                    "the settings to open");
            ActivityController<PersonSettingActivity> settings = ImTestKit.started(PersonSettingActivity.class);
            settings.get().findViewById(R.id.chat_history_search).performClick();
            ActivityController<SearchChatHistoryActivity> search = ImTestKit.started(SearchChatHistoryActivity.class);
            EditText box = search.get().findViewById(R.id.search_edit);
            // A term with no match must show the empty view first; 你 then has to find 你好 in the
            // results list.
            box.setText("没有这句");
            ImTestKit.await(() -> search.get().findViewById(R.id.empty).isShown(), "nothing to be found");
            box.setText("你");
            ImTestKit.await(() -> ImTestKit.texts(search.get().findViewById(R.id.chat_history_lv)).stream()
                    .anyMatch(t -> t.contains("你好")), "the message found");
            search.pause().stop().destroy();
            settings.pause().stop().destroy();
        }
    }

    @Test
    public void aPictureWaitsUntilAStrangerHasReplied() throws Exception {
        try (ChatScene s = new ChatScene(true)) {
            ChatActivity chat = s.activity();
            // The stranger asks to be friends: the chat may write to them, pictures wait for a reply.
            ImTestKit.call("add/friend/modify/type", s.myToken, "addFriendStatus", "2");
            s.peer.call("add/friend/by/identify", "toUserId", s.me, "text", "加个好友吧", "fromAddType", "6");
            ImTestKit.await(() -> chat.getFriend().getStatusFriend() == 6, "the stranger's request in the chat");
            chat.findViewById(R.id.img_bottom_photo).performClick();
            Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ArrayList<String> picked = new ArrayList<>(Collections.singletonList(picture("held.png").getAbsolutePath()));
            shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, picked));
            // The picture is refused with a tip shown in the chat, while the text sent next still
            // goes through.
            ImTestKit.await(() -> ImTestKit.texts(chat.findViewById(R.id.chat_content_view))
                    .contains("图片发送失败，对方回复后才能使用图片功能"), "the tip that the picture waits");
            send(chat, "收到了吗");
            assertEquals("收到了吗", s.peer.next(1).getContent());
            // No type-2 message, the type pictures arrive as in the upload test, may have reached
            // the stranger.
            assertTrue(s.peer.received.stream().noneMatch(m -> new ChatMessage(m.getBody()).getType() == 2));
        }
    }

    @Test
    public void aMessageIsForwardedToARecentChat() throws Exception {
        try (ChatScene s = new ChatScene(false)) {
            ImTestKit.longPress(s.activity().findViewById(R.id.chat_content_view), "你好");
            // Relay opens the forward screen listing recent chats; choosing 乙's row sends the
            // message back into the friend's own chat.
            ImTestKit.popup().findViewById(R.id.item_chat_relay_tv).performClick();
            ActivityController<InstantMessageActivity> forward = ImTestKit.started(InstantMessageActivity.class);
            ImTestKit.await(() -> ImTestKit.texts(forward.get().findViewById(R.id.lv_recently_message)).contains("乙"),
                    "the recent chats");
            ImTestKit.inRow(forward.get(), "乙", R.id.rt_recently_contacts).performClick();
            // Sending takes the confirmation dialog's btn_send; the forwarded copy arrives as type
            // 1 with the same text, from the signed-in user.
            ImTestKit.dialog().findViewById(R.id.btn_send).performClick();
            ChatMessage sent = s.peer.next(1);
            assertEquals("你好", sent.getContent());
            assertEquals(s.me, sent.getFromUserId());
            forward.pause().stop().destroy();
        }
    }
}
