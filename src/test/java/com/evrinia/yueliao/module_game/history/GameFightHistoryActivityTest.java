/*
 * Opens the battle history screen through its router path, turning the started Intent into an
 * activity with Robolectric, and checks what it lists. For the filled case a rival signs in first
 * and sends a matching request for the placeholder game under its own token, then the player's own
 * battleMatching call for the same game must return result code 1, which leaves a fight between
 * the two. The screen should then show the rival's name and the game's name and hide the empty
 * tip. The empty case signs in a new user and waits for the tip with no record row made.
 */
package com.evrinia.yueliao.module_game.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_game.GameTestKit;
import com.evrinia.yueliao.module_game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Battle history (G8): opened by its route, it lists the signed-in user's fights; none shows the empty tip. */
@RunWith(RobolectricTestRunner.class)
public class GameFightHistoryActivityTest {

    /** Opens the screen the way the "mine" tab does, through its route. */
    private GameFightHistoryActivity openByRoute() {
        ARouter.getInstance().build("/game/GameFightHistoryActivity").navigation();
        TestApp.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, "the screen to open");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Checking the started component catches a route that resolves to some other screen before
        // the activity is built from the intent.
        assertEquals(GameFightHistoryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GameFightHistoryActivity.class, intent).setup().get();
    }

    @Test
    public void historyListsTheFightsWithTheOpponent() throws Exception {
        TestApp.start();
        GameTestKit.routerOnThisApp();
        TestApp.signIn("老对手");
        // The rival's token is saved before the player signs in, because otherUserCall then acts
        // for the rival.
        String rivalToken = GameTestKit.selfToken();
        TestApp.signIn("玩家");
        String gameId = GameTestKit.placeholderGameId();
        GameTestKit.otherUserCall("game/battle/matching", rivalToken, "gameId", gameId, "sendTime", "1");
        assertEquals(1, GameTestKit.first(BaseHttpManager.battleMatching(gameId, 2)).getResultCode());

        GameFightHistoryActivity activity = openByRoute();
        // The record row's views exist only once the list has made a row, so a non-null opponent
        // name view means the history has loaded.
        GameTestKit.await(activity, () -> activity.findViewById(R.id.tv_opponent_name) != null, "the fight record");
        assertEquals("老对手", ((TextView) activity.findViewById(R.id.tv_opponent_name)).getText().toString());
        assertEquals("占位游戏", ((TextView) activity.findViewById(R.id.tv_game_name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.linear_empty_tips).getVisibility());
    }

    @Test
    public void noFightsShowsTheEmptyTip() {
        TestApp.start();
        GameTestKit.routerOnThisApp();
        TestApp.signIn("新玩家");
        GameFightHistoryActivity activity = openByRoute();
        GameTestKit.await(activity, () -> activity.findViewById(R.id.linear_empty_tips).getVisibility() == View.VISIBLE,
                "the empty tip");
        // No row was made, so the opponent name view is absent from the screen.
        assertNull(activity.findViewById(R.id.tv_opponent_name));
    }
}
