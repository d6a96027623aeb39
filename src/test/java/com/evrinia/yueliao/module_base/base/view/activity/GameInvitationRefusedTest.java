/*
 * Checks that refusing a game invitation from its in-app banner closes the banner, turns the
 * stored invitation message into type 711 and sends the inviter a 711 message from the invited
 * user. Two accounts sign in in turn: the first becomes a live peer with its own connection, and
 * the second is the app's user with the main screen open. The process list is faked to show the
 * app in front before the peer sends the invitation through the server. The test then watches the
 * started activities for the banner, builds it and taps refuse.
 */
package com.evrinia.yueliao.module_base.base.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrinia.yueliao.MainActivity;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_game.GameTestKit;
import com.evrinia.yueliao.module_im.ImTestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** A game invitation while the app is in front: refusing it from its banner tells the inviter (G7). */
@RunWith(RobolectricTestRunner.class)
public class GameInvitationRefusedTest {

    @Test
    public void refusingFromTheBannerTellsTheInviterAndClosesIt() throws Exception {
        TestApp.startProsody();
        GameTestKit.routerOnThisApp();
        String peerId = TestApp.signIn("邀请人").getUserId();
        // The peer's token is taken while the inviter is still signed in; the next sign-in makes
        // the invited user the app's current user.
        ImTestKit.Peer peer = new ImTestKit.Peer(peerId, ImTestKit.token());
        String me = TestApp.signIn("受邀人").getUserId();
        ActivityController<MainActivity> main = ImTestKit.openMain();
        // The app is in front, as while the user looks at the main screen.
        Context app = RuntimeEnvironment.getApplication();
        // Registers one running process with this app's name and pid at foreground importance, so
        // code that reads the running processes finds the app in front.
        ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(front));

        // The peer calls the invite endpoint for the placeholder game and the invited user; the id
        // of the stored message comes back under data.messageId and is used to look the message up
        // afterwards.
        String messageId = JSONObject.parseObject(peer.call("game/invite/join",
                        "gameId", GameTestKit.placeholderGameId(), "toUserId", me))
                .getJSONObject("data").getString("messageId");
        AtomicReference<Intent> banner = new AtomicReference<>();
        // The banner may be started from the main activity or from the application, so each poll
        // reads the activity's shadow first and falls back to the application's; intents for other
        // activities are consumed and dropped.
        ImTestKit.await(() -> {
            Intent next = shadowOf(main.get()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null
                    && MyNotificationActivity.class.getName().equals(next.getComponent().getClassName())) {
                // Once caught, the banner's intent stays in the reference, so later polls end the
                // wait even though they read no further intents.
                banner.set(next);
            }
            return banner.get() != null;
        }, "the invitation's banner");

        // The banner is built from its captured intent by hand, since Robolectric does not launch
        // started activities.
        MyNotificationActivity shown = Robolectric.buildActivity(MyNotificationActivity.class, banner.get()).setup().get();
        assertEquals("邀请人", ((TextView) shown.findViewById(R.id.name)).getText().toString());
        shown.findViewById(R.id.refused).performClick();
        ImTestKit.await(shown::isFinishing, "the banner to close");
        // After the refusal, the stored invitation has type 711 and the peer receives a 711
        // message whose sender is the invited user.
        assertEquals(711, ChatMessageDao.getInstance().getSingleMessage(messageId).getType());
        assertEquals(me, peer.next(711).getFromUserId());
        peer.close();
        ImTestKit.close(main);
    }
}
