/*
 * Checks that a friend who reaches local data through the contact download, not through a chat's
 * banner, is treated as a friend when the user writes to them. The test signs in the friend and
 * keeps an XMPP peer for them, signs in the user, adds the friend on the server and runs the
 * download screen until it finishes. It then opens the main screen and a chat by user id. It
 * checks three things: no add-friend banner shows, typed text reaches the peer, and the red-packet
 * tool leads to the real-name screen.
 */
package com.evrinia.yueliao.module_im.chat.singlechat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.evrinia.yueliao.MainActivity;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.funtion.pay.auth.identify.IdentifyAuthenticationActivity;
import com.evrinia.yueliao.module_im.ImTestKit;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_login.LoginScreens;
import com.evrinia.yueliao.module_login.data.DataDownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** I27: a friend that the contact download stored is written to from the chat as a friend. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedFriendChatTest {

    @Test
    public void aDownloadedFriendGetsTextsNoBannerAndRedPackets() throws Exception {
        TestApp.startProsody();
        String friendId = TestApp.signIn("乙").getUserId();
        ImTestKit.Peer peer = new ImTestKit.Peer(friendId, ImTestKit.token());
        TestApp.signIn("甲");
        // The friendship exists on the server before the download runs, so the download is what
        // brings it into the local data the chat reads.
        TestApp.call("friends/add", ImTestKit.token(), "toUserId", friendId);
        DataDownloadActivity download = LoginScreens.open(DataDownloadActivity.class);
        // The download screen finishes itself when it is done; waiting on isFinishing keeps the
        // chat from opening before the contacts are stored.
        TestApp.await(download::isFinishing, "the contact download");
        ActivityController<MainActivity> main = ImTestKit.openMain();

        // The chat is built directly with the userId extra rather than from the conversation list,
        // since the friend has sent nothing that would put a row there.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userId", friendId)).setup();
        // An await is used because the banner's visibility may be decided after setup returns.
        ImTestKit.await(() -> !chat.get().findViewById(R.id.layout_chat_attention).isShown(), "no add-friend banner");
        ((EditText) chat.get().findViewById(R.id.chat_edit)).setText("好久不见");
        chat.get().findViewById(R.id.img_msg_send).performClick();
        assertEquals("好久不见", peer.next(1).getContent());

        // Clearing the queue first makes the next started activity peeked below the one the
        // red-packet tool starts, not one left over from the download or main screen.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ImTestKit.tool(chat.get(), "红包");
        ImTestKit.await(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null,
                "the real-name screen");
        assertEquals(IdentifyAuthenticationActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());
        // The chat is torn down before the peer and the main screen, the same order as
        // ChatScene.close.
        chat.pause().stop().destroy();
        peer.close();
        ImTestKit.close(main);
    }
}
