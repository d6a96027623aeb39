package com.evrinia.yueliao.module_game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.funtion.game.GameBean;
import com.evrinia.yueliao.module_base.funtion.game.download.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;

/** Playing an H5 game (G3): the game's local page opens in the game screen, which signs the player in for the game. */
@RunWith(RobolectricTestRunner.class)
public class GameWebActivityTest {

    private GameBean game;
    private GameWebActivity activity;

    /** The player signs in and opens the first game, as the game list opens one that needs no opponent; its local page loads. */
    private ShadowWebView openTheFirstGame() {
        TestApp.start();
        GameTestKit.routerOnThisApp();
        TestApp.signIn("玩家");
        game = GameTestKit.first(BaseHttpManager.loadGameData(1, 200, "")).getData()
                .getResultList().get(0).getGames().get(0);
        BaseHttpManager.toGameWebActivity(game.getGameId(), game.getGameSurfacePlotUrl(), "", game.getCircleId(),
                game.getIsCompeteGame(), game.getShikuRoomId());
        TestApp.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, "the game screen");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(GameWebActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(systemWebView(activity.findViewById(R.id.x5_webView)));
        String page = "file:///" + DownloadManager.getGameFileDir() + File.separator + game.getGameId() + "/index.html";
        GameTestKit.await(activity, () -> page.equals(web.getLastLoadedUrl()), "the game page");
        return web;
    }

    @Test
    public void theGamePageOpensAndGetsASignInCode() throws Exception {
        ShadowWebView web = openTheFirstGame();

        // The page asks for a sign-in code through the bridge; the answer is handed back to it.
        Object bridge = web.getJavascriptInterface("android");
        Method requestCode = bridge.getClass().getMethod("androidRequestCode", String.class, String.class);
        requestCode.invoke(bridge, game.getAppId(), "");
        GameTestKit.await(activity, () -> web.getLastLoadedUrl().startsWith("javascript:androidReceiveCode('"), "the code");
        String code = web.getLastLoadedUrl().substring("javascript:androidReceiveCode('".length()).replace("')", "");
        assertTrue(code.length() > 8);
    }

    @Test
    public void aSignInLinkKeepsTheWholeCallbackAddress() throws Exception {
        ShadowWebView web = openTheFirstGame();
        android.webkit.WebView system = systemWebView(activity.findViewById(R.id.x5_webView));

        // The game's page opens the sign-in link, its callback address carrying a query of its own.
        String callback = "http://127.0.0.1/back?from=game&lang=zh";
        String link = "http://127.0.0.1/websiteAuthorh/index.html?webAppName=" + URLEncoder.encode("游戏", "UTF-8")
                + "&appId=" + game.getAppId() + "&callbackUrl=" + URLEncoder.encode(callback, "UTF-8") + "&state=s1";
        web.getWebViewClient().shouldOverrideUrlLoading(system, link);
        GameTestKit.await(activity, () -> web.getLastLoadedUrl() != null && web.getLastLoadedUrl().startsWith("http://127.0.0.1/back"),
                "the callback page");
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith(callback + "&code="));
    }

    @Test
    public void aLinkToAnotherSiteStaysOutOfTheGameScreen() throws Exception {
        ShadowWebView web = openTheFirstGame();
        android.webkit.WebView system = systemWebView(activity.findViewById(R.id.x5_webView));
        String folder = "file:///" + DownloadManager.getGameFileDir() + File.separator + game.getGameId();

        // A link to another site does not open in the game screen; a page of the game's own does.
        web.getWebViewClient().shouldOverrideUrlLoading(system, "http://127.0.0.1/news.html");
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().equals(folder + "/index.html"));
        web.getWebViewClient().shouldOverrideUrlLoading(system, folder + "/rules.html");
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().equals(folder + "/rules.html"));
    }

    /** The platform web view that the game screen's web view shows its pages in. */
    private static android.webkit.WebView systemWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof android.webkit.WebView) {
                return (android.webkit.WebView) group.getChildAt(i);
            }
        }
        throw new AssertionError("no web view");
    }
}
