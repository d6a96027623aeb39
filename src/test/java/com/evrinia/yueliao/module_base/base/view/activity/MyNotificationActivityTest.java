/*
 * Checks that joining a game invitation from its banner stores the invitation as type 740, sends
 * the inviter a 712 message from the invited user and opens the game room of the invitation.
 * Before the main screen opens, the game's folder is seeded with a version file, so no download
 * runs. The peer and the main screen are kept in fields, so the @After method can close whichever
 * of them the test got to create, even when an assertion fails midway.
 */
package com.evrinia.yueliao.module_base.base.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrinia.yueliao.MainActivity;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.funtion.game.download.DownloadManager;
import com.evrinia.yueliao.module_game.GameTestKit;
import com.evrinia.yueliao.module_game.GameWebActivity;
import com.evrinia.yueliao.module_im.ImTestKit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Answering a game invitation from its banner (G7): joining tells the inviter and opens the game room. */
@RunWith(RobolectricTestRunner.class)
public class MyNotificationActivityTest {

    /**
     * Stays null until the test connects it, so close() skips it when the test stopped earlier.
     */
    private ImTestKit.Peer peer;
    private ActivityController<MainActivity> main;

    @After
    public void close() {
        if (peer != null) {
            peer.close();
        }
        if (main != null) {
            ImTestKit.close(main);
        }
    }

    @Test
    public void joiningFromTheBannerAcceptsTheInvitationAndOpensTheGame() throws Exception {
        TestApp.startProsody();
        GameTestKit.routerOnThisApp();
        String peerId = TestApp.signIn("乙").getUserId();
        // The peer is made while the inviter is signed in; signing in again afterwards makes the
        // invited user the app's user.
        peer = new ImTestKit.Peer(peerId, ImTestKit.token());
        String me = TestApp.signIn("甲").getUserId();
        String gameId = GameTestKit.placeholderGameId();
        // The game was installed before (its version kept in its folder), so it starts without a download.
        File dir = new File(DownloadManager.getGameFileDir(), gameId);
        // Creates the game's folder under the game download directory and writes version 1.0.0
        // into its version.json.
        dir.mkdirs();
        Files.write(new File(dir, "version.json").toPath(), "{\"version\":\"1.0.0\"}".getBytes(StandardCharsets.UTF_8));
        main = ImTestKit.openMain();

        // The friend invites the user; with the app in the foreground the invitation shows as a banner.
        JSONObject invitation = JSONObject.parseObject(peer.call("game/invite/join", "gameId", gameId, "toUserId", me))
                .getJSONObject("data");
        String messageId = invitation.getString("messageId");
        // objectId holds a JSON string of its own, parsed a second time to read roomId.
        String roomId = JSONObject.parseObject(invitation.getString("objectId")).getString("roomId");
        // Waits with peek so the intent stays queued, then takes it; the banner must be the very
        // next activity the application started.
        ImTestKit.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, "the banner");
        Intent banner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyNotificationActivity.class.getName(), banner.getComponent().getClassName());
        // Robolectric does not launch the started banner, so it is built from its intent.
        MyNotificationActivity activity = Robolectric.buildActivity(MyNotificationActivity.class, banner).setup().get();
        assertEquals("邀请你玩占位游戏", ((TextView) activity.findViewById(R.id.content)).getText().toString());

        activity.findViewById(R.id.join).performClick();
        // The game room is likewise awaited with peek and then taken as the next started activity.
        ImTestKit.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, "the game room");
        // The game opens in the room of the invitation, where the inviter plays.
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameWebActivity.class.getName(), room.getComponent().getClassName());
        // The url extra of the game screen must contain the invitation's room id.
        assertTrue(room.getStringExtra("url").contains(roomId));
        // Joining turns the stored invitation into type 740 and sends the peer a 712 message,
        // unlike the 711 that refusing produces in GameInvitationRefusedTest.
        assertEquals(740, ChatMessageDao.getInstance().getSingleMessage(messageId).getType());
        assertEquals(me, peer.next(712).getFromUserId());
    }
}
