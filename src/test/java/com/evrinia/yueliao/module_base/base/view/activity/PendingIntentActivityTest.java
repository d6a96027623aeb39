package com.evrinia.yueliao.module_base.base.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.evrinia.yueliao.MainActivity;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.funtion.game.download.DownloadManager;
import com.evrinia.yueliao.module_game.GameTestKit;
import com.evrinia.yueliao.module_game.GameWebActivity;
import com.evrinia.yueliao.module_im.ImTestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Answering a game invitation from its notification (G7): joining tells the inviter and opens the game room. */
@RunWith(RobolectricTestRunner.class)
public class PendingIntentActivityTest {

    @Test
    public void joiningFromTheNotificationAcceptsTheInvitationAndOpensTheGame() throws Exception {
        TestApp.startProsody();
        GameTestKit.routerOnThisApp();
        String peerId = TestApp.signIn("乙").getUserId();
        ImTestKit.Peer peer = new ImTestKit.Peer(peerId, ImTestKit.token());
        String me = TestApp.signIn("甲").getUserId();
        String gameId = GameTestKit.placeholderGameId();
        // The game was installed before (its version kept in its folder), so it starts without a download.
        File dir = new File(DownloadManager.getGameFileDir(), gameId);
        dir.mkdirs();
        Files.write(new File(dir, "version.json").toPath(), "{\"version\":\"1.0.0\"}".getBytes(StandardCharsets.UTF_8));
        ActivityController<MainActivity> main = ImTestKit.openMain();

        // The friend invites the user; with the app in the background the invitation shows as a notification.
        String messageId = JSONObject.parseObject(peer.call("game/invite/join", "gameId", gameId, "toUserId", me))
                .getJSONObject("data").getString("messageId");
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ImTestKit.await(() -> !shadowOf(manager).getAllNotifications().isEmpty(), "the invitation's notification");
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.join).performClick();
        Intent join = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PendingIntentActivity.class.getName(), join.getComponent().getClassName());

        Robolectric.buildActivity(PendingIntentActivity.class, join).setup();
        ImTestKit.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, "the game room");
        assertEquals(GameWebActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(740, ChatMessageDao.getInstance().getSingleMessage(messageId).getType());
        assertEquals(me, peer.next(712).getFromUserId());
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        peer.close();
        ImTestKit.close(main);
    }
}
