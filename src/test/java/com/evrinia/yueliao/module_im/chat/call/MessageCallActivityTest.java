/*
 * Checks from end to end that a stranger's greeting shows up as the hello row in MainActivity's
 * conversation list and opens MessageCallActivity with the stranger's name loaded from the server.
 * It also checks that tapping the stranger there opens ChatActivity and clears that session's
 * unread count. The chat server is started and the stranger's peer connection is opened before 甲
 * signs in and the main screen opens, so the hello arrives at 甲's running app.
 */
package com.evrinia.yueliao.module_im.chat.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evrinia.yueliao.MainActivity;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_im.ImTestKit;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.singlechat.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Unreplied messages from strangers (I4): the conversation list's hello row opens them, one tap answers. */
@RunWith(RobolectricTestRunner.class)
public class MessageCallActivityTest {

    @Test
    public void aStrangersHelloIsListedWithTheServersProfileAndOpensTheChat() throws Exception {
        TestApp.startProsody();
        // A suffix of up to five digits from the clock gives this run's stranger a name unlikely
        // to match an earlier run, so the text lookups find this stranger only.
        String strangerName = "丙" + System.nanoTime() % 100000;
        String strangerId = TestApp.signIn(strangerName).getUserId();
        ImTestKit.Peer stranger = new ImTestKit.Peer(strangerId, ImTestKit.token());
        String me = TestApp.signIn("甲").getUserId();
        ActivityController<MainActivity> main = ImTestKit.openMain();
        try {
            // A hello as the profile's greeting builds it: a text of message type 11. The chat server
            // marks it as waiting for a reply, since the receiver has never written to the stranger.
            ChatMessage hello = ImTestKit.message(1, strangerId, strangerName, me, "交个朋友吧");
            hello.setMsgType(11);
            stranger.send(hello);
            String title = main.get().getString(R.string.message_call_title);
            // The wait matches the title string from resources, so it does not depend on a
            // hard-coded label.
            ImTestKit.await(() -> ImTestKit.texts(main.get()).contains(title), "the hello row in the conversation list");

            // Taps the layout_call_item inside the row that shows the title.
            ImTestKit.inRow(main.get(), title, R.id.layout_call_item).performClick();
            ActivityController<MessageCallActivity> call = ImTestKit.started(MessageCallActivity.class);
            ImTestKit.await(() -> ImTestKit.texts(call.get()).contains(strangerName), "the stranger's profile from the server");
            TextView heading = call.get().findViewById(R.id.tv_title_center);
            // The heading adds the count of unreplied hellos in parentheses, so the single hello
            // sent here gives the title followed by "(1)".
            assertEquals(title + "(1)", heading.getText().toString());
            assertTrue(ImTestKit.texts(call.get()).contains("交个朋友吧"));
            ImTestKit.inRow(call.get(), strangerName, R.id.layout_call_list_item).performClick();
            ActivityController<ChatActivity> chat = ImTestKit.started(ChatActivity.class);
            assertEquals(strangerId, chat.get().getFriend().getUserId());
            // Opening the chat from the hello screen sets the stranger's unread count to 0 in the
            // stored session.
            assertEquals(0, SessionDao.getInstance().getSession(strangerId).getUnReadCount());
            // This reads the same heading view of the hello screen. Once its only hello has been
            // opened, the count is gone and only the bare title remains.
            assertEquals(title, heading.getText().toString());
            // The chat and hello screens are torn down here, and the main screen is closed in the
            // finally block.
            chat.pause().stop().destroy();
            call.pause().stop().destroy();
        } finally {
            // The finally block closes the peer connection and the main screen even when a wait or
            // an assertion fails, so the next test starts without them.
            stranger.close();
            ImTestKit.close(main);
        }
    }
}
