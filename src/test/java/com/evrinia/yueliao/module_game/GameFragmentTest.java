package com.evrinia.yueliao.module_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.funtion.game.download.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The home tab's game list (G1) and starting a game from it: download, check, unpack, open (G2);
 * a download that cannot be saved opens no game. (One test downloads: the downloader's service
 * binding does not outlive a test.)
 */
@RunWith(RobolectricTestRunner.class)
public class GameFragmentTest {

    private FragmentActivity openHomeTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commitNow();
        return host;
    }

    @Test
    public void gameTabListsTheGamesAndTheLastOpponents() throws Exception {
        TestApp.start();
        GameTestKit.routerOnThisApp();
        TestApp.signIn("对手");
        String rivalToken = GameTestKit.selfToken();
        TestApp.signIn("玩家");
        String gameId = GameTestKit.placeholderGameId();
        // A match between the two: the rival waits for the game, then the signed-in user asks for it.
        GameTestKit.otherUserCall("game/battle/matching", rivalToken, "gameId", gameId, "sendTime", "1");
        ObjectResult<Void> matched = GameTestKit.first(BaseHttpManager.battleMatching(gameId, 2));
        assertEquals(1, matched.getResultCode());

        FragmentActivity host = openHomeTab();
        GameTestKit.await(host, () -> GameTestKit.texts(host).contains("占位游戏"), "the game list");
        assertTrue(GameTestKit.texts(host).contains("玩家"));
        GameTestKit.await(host, () -> host.findViewById(R.id.img_game_fight_user2).getVisibility() == View.VISIBLE,
                "the last opponents");
        assertEquals(View.VISIBLE, host.findViewById(R.id.img_game_fight_user1).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.img_game_fight_user3).getVisibility());
    }

    @Test
    public void tappingAGameDownloadsAndUnpacksItThenOpensMatchingUnlessTheDownloadFails() throws Exception {
        TestApp.start();
        GameTestKit.routerOnThisApp();
        TestApp.signIn("玩家");
        String gameId = GameTestKit.placeholderGameId();
        Application app = RuntimeEnvironment.getApplication();
        GameTestKit.hostDownloadService();

        // While a plain file stands where the game's folder goes, the package cannot be written:
        // the download fails and no game opens.
        File dir = new File(DownloadManager.getGameFileDir(), gameId);
        assertTrue(dir.createNewFile());
        FragmentActivity host = openHomeTab();
        GameTestKit.await(host, () -> host.findViewById(R.id.iv_game) != null, "the game list");
        host.findViewById(R.id.iv_game).performClick();
        GameTestKit.await(host, () -> "游戏下载失败".equals(ShadowToast.getTextOfLatestToast()), "the failure toast");
        assertNull(shadowOf(app).getNextStartedActivity());

        assertTrue(dir.delete());
        // The user taps again a moment later: the downloader ends the failed task on its own thread,
        // and takes a second start of the same task before that as a duplicate.
        Thread.sleep(1000);
        host.findViewById(R.id.iv_game).performClick();
        GameTestKit.await(host, () -> shadowOf(app).peekNextStartedActivity() != null, "the game to open");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MatchingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(gameId, started.getStringExtra("gameId"));

        // The package was unpacked into the game's folder and its version kept beside it.
        String page = new String(Files.readAllBytes(new File(dir, "index.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(page.contains("占位游戏"));
        assertEquals("1.0.0", BaseHttpManager.getLocalVersion(new File(dir, "version.json").getPath()));

        // Started again, the kept version is current: no download, the game opens at once.
        File zip = new File(dir, gameId + ".zip");
        assertTrue(zip.delete());
        host.findViewById(R.id.iv_game).performClick();
        GameTestKit.await(host, () -> shadowOf(app).peekNextStartedActivity() != null, "the game to open again");
        assertEquals(MatchingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(zip.exists());
    }
}
