/*
 * Runs a game invitation over a live chat between the app's user and a second connection acting as
 * the friend. The friend is signed in first to get a token for that connection, the app's user is
 * signed in second, and a message from the friend puts the conversation in the main screen's list,
 * from which the chat is opened, the friend added and the game sheet's first game tapped. The
 * friend's connection must then receive a type 11000 message from the user naming the game, and
 * the locally stored copy with the same packet id must have that type. A second test checks the
 * invitation's remaining time on its own.
 */
package com.evrinia.yueliao.module_game.bottom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.evrinia.yueliao.MainActivity;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.funtion.game.download.DownloadManager;
import com.evrinia.yueliao.module_game.GameTestKit;
import com.evrinia.yueliao.module_im.ImTestKit;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.singlechat.ChatActivity;
import com.evrinia.yueliao.module_im.chat.singlechat.presenter.GameInvitePresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Inviting a friend to a game from the chat's game sheet (G5); the friend gets the invitation. */
@RunWith(RobolectricTestRunner.class)
public class GameBottomFragmentTest {

    @Test
    public void aGameChosenInTheChatSheetInvitesTheFriend() throws Exception {
        TestApp.startProsody();
        GameTestKit.routerOnThisApp();
        // ImTestKit.token() is read right after this sign-in, so the peer connection uses the
        // friend's token; signing in the second user then makes that user the app's own.
        String peerId = TestApp.signIn("乙").getUserId();
        ImTestKit.Peer peer = new ImTestKit.Peer(peerId, ImTestKit.token());
        String me = TestApp.signIn("甲").getUserId();
        String gameId = GameTestKit.placeholderGameId();
        // The game was installed before (its version kept in its folder), so it starts without a download.
        File dir = new File(DownloadManager.getGameFileDir(), gameId);
        // mkdirs returns false if the folder already exists, so this assertion needs a fresh game
        // folder for each run.
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "version.json").toPath(), "{\"version\":\"1.0.0\"}".getBytes(StandardCharsets.UTF_8));

        // The friend wrote first; the user opens the chat from the conversation list and adds the friend.
        ActivityController<MainActivity> main = ImTestKit.openMain();
        peer.send(ImTestKit.message(1, peerId, "乙", me, "你好"));
        ImTestKit.await(() -> ImTestKit.texts(main.get()).contains("你好"), "the friend's message");
        ImTestKit.inRow(main.get(), "你好", R.id.item_friend_warp).performClick();
        ActivityController<ChatActivity> chat = ImTestKit.started(ChatActivity.class);
        chat.get().findViewById(R.id.layout_chat_attention_btn).performClick();
        ImTestKit.await(() -> chat.get().getFriend().getStatusFriend() == 3, "the friend to be added");

        chat.get().findViewById(R.id.img_game).performClick();
        // Both the dialog's view and the pager's first page are made after the click, so the wait
        // checks the sheet and its grid together.
        ImTestKit.await(() -> sheet(chat.get()) != null && grid(sheet(chat.get())) != null, "the game sheet");
        GridView grid = grid(sheet(chat.get()));
        // The item view is built from the adapter at position 0 and clicked at position 0, which
        // picks the first game on the first page.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ImTestKit.await(() -> sheet(chat.get()) == null, "the sheet to close");

        // Blocks on the friend's connection until a message of type 11000 arrives.
        ChatMessage invitation = peer.next(11000);
        assertEquals(me, invitation.getFromUserId());
        assertEquals(gameId, JSONObject.parseObject(invitation.getObjectId()).getString("gameId"));
        // The sender's copy is looked up by the packet id the friend received, tying the stored
        // message to the sent one.
        ChatMessage mine = ChatMessageDao.getInstance().getSingleMessage(invitation.getPacketId());
        assertEquals(11000, mine.getType());
        // The chat screen is taken down through pause, stop and destroy before the connection and
        // main screen close.
        chat.pause().stop().destroy();
        peer.close();
        ImTestKit.close(main);
    }

    @Test
    public void anInvitationSentTenSecondsAgoHasTheRestOfItsTimeLeft() {
        ChatMessage invitation = new ChatMessage();
        invitation.setObjectId("{\"expiration\":30}");
        // With 30 seconds allowed and the send time 10000 ms in the past, about 20 seconds remain;
        // 19 is also accepted because the clock moves on before the remaining time is computed,
        // which can drop the whole-second result by one.
        invitation.setTimeSend(TimeUtil.sk_time_current_time() - 10000);
        int left = GameInvitePresenter.getInviteFailureTime(invitation);
        assertTrue(String.valueOf(left), left == 20 || left == 19);
    }

    private static DialogFragment sheet(ChatActivity chat) {
        // The sheet is found by its fragment tag and is null while it is not shown, which the wait
        // at the sheet's close relies on.
        return (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("bottomDialog");
    }

    private static GridView grid(DialogFragment sheet) {
        // The view is null before the dialog has made it, so null is returned and the caller keeps
        // waiting.
        if (sheet.getView() == null) {
            return null;
        }
        android.support.v4.view.ViewPager pager = sheet.getView().findViewById(com.evrinia.yueliao.module_game.R.id.view_pager);
        return pager.getChildCount() > 0 ? (GridView) pager.getChildAt(0) : null;
    }
}
