package com.evrinia.yueliao.module_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

/** Random matching (G4): asking for an opponent, and which match notice the screen takes. */
@RunWith(RobolectricTestRunner.class)
public class MatchingActivityTest {

    /** Opens the matching screen the way a tapped compete game does, through its route. */
    static MatchingActivity openMatching(String gameId) {
        ARouter.getInstance().build("/game/MatchingActivity")
                .withString("url", "")
                .withString("gameName", "占位游戏")
                .withString("gameId", gameId)
                .withString("gameImgUrl", "")
                .navigation();
        TestApp.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null,
                "the matching screen");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MatchingActivity.class, intent).setup().get();
    }

    /** The 701 notice as the chat connection hands it on: the opponent in objectId. */
    private static ChatMessage matchNotice(long sendTime, String userId, String nickname) {
        ChatMessage m = new ChatMessage();
        m.setType(701);
        m.setObjectId("{\"sendTime\":" + sendTime + ",\"status\":1,\"userId\":" + userId + ",\"nickname\":\"" + nickname
                + "\",\"sex\":1,\"birthday\":946684800,\"headImgUrl\":\"\",\"roomId\":\"room42\",\"isNpc\":0}");
        return m;
    }

    @Test
    public void onlyTheMatchForTheLatestRequestIsTaken() throws Exception {
        TestApp.start();
        GameTestKit.routerOnThisApp();
        TestApp.signIn("玩家");
        MatchingActivity activity = openMatching(GameTestKit.placeholderGameId());
        assertEquals("占位游戏", ((TextView) activity.findViewById(R.id.name)).getText().toString());

        activity.findViewById(R.id.fast_matching).performClick();
        GameTestKit.await(activity, () -> activity.getState() == 2, "the request to be accepted");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_running).getVisibility());
        assertTrue(activity.sendTime > 0);

        // A notice for an earlier request (another send time) leaves the screen matching.
        EventBus.getDefault().post(new EventMessageObj.EventGameMatchingInfo(matchNotice(activity.sendTime - 1, "10001", "旧对手")));
        GameTestKit.await(activity, () -> true, "the notice");
        assertEquals(2, activity.getState());
        assertEquals(View.GONE, activity.findViewById(R.id.rival_name).getVisibility());

        // The notice for this request shows the opponent.
        EventBus.getDefault().post(new EventMessageObj.EventGameMatchingInfo(matchNotice(activity.sendTime, "10002", "新对手")));
        GameTestKit.await(activity, () -> activity.getState() == 3, "the opponent");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_end).getVisibility());
        assertEquals("新对手", ((TextView) activity.findViewById(R.id.rival_name)).getText().toString());

        // Leaving takes the request back from the server, and the screen closes.
        activity.cancelBattleMatching();
        GameTestKit.await(activity, activity::isFinishing, "the screen to close");
    }
}
