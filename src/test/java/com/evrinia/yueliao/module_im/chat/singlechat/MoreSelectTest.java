/*
 * Exercises the chat's multi-select bar with an added friend. send types a text, presses send and
 * returns the peer's received copy, so each message has a packet id. select scrolls to the top,
 * long-presses one message, picks multi-select from the popup and ticks a second message's box.
 * The test runs four bar actions in order: it forwards two selected messages as one merged record,
 * opens that record, collects the pair (which only ends the selection), and deletes the pair. The
 * merged record stays after the delete.
 */
package com.evrinia.yueliao.module_im.chat.singlechat;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.funtion.share.InstantMessageActivity;
import com.evrinia.yueliao.module_im.ImTestKit;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.view.ChatHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The chat's multi-select bar (I12, I13): forward selected messages merged, open the record, collect, delete them. */
@RunWith(RobolectricTestRunner.class)
public class MoreSelectTest {

    private static ChatMessage send(ChatScene s, String text) {
        ((EditText) s.activity().findViewById(R.id.chat_edit)).setText(text);
        s.activity().findViewById(R.id.img_msg_send).performClick();
        // The peer's copy carries the packet id later used to check the local store.
        return s.peer.next(1);
    }

    /** Long-press one message, "multi-select", then tick the other. */
    private static void select(ChatActivity chat, String first, String second) {
        RecyclerView list = chat.findViewById(R.id.chat_content_view);
        // Later messages can push the first ones out of view; scrolling to position 0 brings their
        // rows back so longPress and inRow can find them by text.
        list.scrollToPosition(0);
        ImTestKit.await(() -> ImTestKit.texts(list).contains(first), "the first messages in sight");
        ImTestKit.longPress(list, first);
        ImTestKit.popup().findViewById(R.id.item_chat_more_select).performClick();
        // The bar's view is null-checked because it may not exist until multi-select starts.
        ImTestKit.await(() -> chat.findViewById(R.id.more_select_forward_iv) != null
                && chat.findViewById(R.id.more_select_forward_iv).isShown(), "the multi-select bar");
        // chat_msc in the second message's row is its selection box; the long-pressed message is
        // already the first selection.
        ImTestKit.inRow(chat, second, R.id.chat_msc).performClick();
    }

    @Test
    public void selectedMessagesAreForwardedMergedThenDeleted() throws Exception {
        try (ChatScene s = new ChatScene(false)) {
            ChatActivity chat = s.activity();
            View list = chat.findViewById(R.id.chat_content_view);
            ChatMessage first = send(s, "第一句");
            ChatMessage second = send(s, "第二句");
            // A chat record goes only to someone who has replied.
            s.peer.send(ImTestKit.message(1, s.peer.userId, "乙", s.me, "好的"));
            // Forwarding waits until the reply is counted in the local friend record as reply
            // status 2.
            ImTestKit.await(() -> FriendDao.getInstance().getFriend(s.peer.userId).getReplyStatus() == 2, "the reply to count");

            select(chat, "第一句", "第二句");
            chat.findViewById(R.id.more_select_forward_iv).performClick();
            // A confirm dialog comes before the forward screen starts.
            ImTestKit.dialog().findViewById(R.id.confirm).performClick();
            ActivityController<InstantMessageActivity> forward = ImTestKit.started(InstantMessageActivity.class);
            // The friend is chosen from the recent-contacts row that shows their name.
            ImTestKit.inRow(forward.get(), "乙", R.id.rt_recently_contacts).performClick();
            ImTestKit.dialog().findViewById(R.id.btn_send).performClick();
            // The merged forward arrives at the peer as one message whose content holds both
            // texts.
            ChatMessage merged = s.peer.next(85);
            assertTrue(merged.getContent(), merged.getContent().contains("第一句") && merged.getContent().contains("第二句"));
            forward.pause().stop().destroy();

            // The record's title in the chat is the chat_history_place_holder format filled with
            // the friend's then the user's name.
            String title = chat.getString(R.string.chat_history_place_holder, "乙", "甲");
            ImTestKit.await(() -> ImTestKit.texts(list).contains(title), "the merged record in the chat");
            ImTestKit.tap(list, title);
            ActivityController<ChatHistoryActivity> record = ImTestKit.started(ChatHistoryActivity.class);
            ImTestKit.await(() -> ImTestKit.texts(record.get()).contains("第一句")
                    && ImTestKit.texts(record.get()).contains("第二句"), "the record's messages");
            record.pause().stop().destroy();

            // 收藏 ends the selection and keeps the messages.
            select(chat, "第一句", "第二句");
            chat.findViewById(R.id.more_select_collection_iv).performClick();
            ImTestKit.await(() -> !chat.findViewById(R.id.more_select_forward_iv).isShown()
                    && !ImTestKit.inRow(chat, "第一句", R.id.chat_msc).isShown(), "the multi-select bar and boxes to close");
            assertTrue(ImTestKit.texts(list).contains("第一句") && ImTestKit.texts(list).contains("第二句"));

            select(chat, "第一句", "第二句");
            chat.findViewById(R.id.more_select_delete_iv).performClick();
            ImTestKit.await(() -> !ImTestKit.texts(list).contains("第一句") && !ImTestKit.texts(list).contains("第二句"),
                    "the messages to go");
            // The delete removes the messages from the local store, not only from the list.
            assertNull(ChatMessageDao.getInstance().getSingleMessage(first.getPacketId()));
            assertNull(ChatMessageDao.getInstance().getSingleMessage(second.getPacketId()));
            // The merged record is a message of its own, so deleting the two originals leaves it
            // in the chat.
            assertTrue(ImTestKit.texts(list).contains(title));
        }
    }
}
