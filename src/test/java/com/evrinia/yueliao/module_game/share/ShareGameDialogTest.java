/*
 * Covers both forms of the game page's "more" menu. The play helper opens GameWebActivity through
 * BaseHttpManager.toGameUrlWebActivity, builds the activity from the started intent and taps
 * "more", and each test reads the menu as the latest dialog: a ShareGameDialog in portrait, a
 * ShareGameRightDialog once the game is set to landscape. The share test sends the game through
 * the contact picker, checks the card the friend receives and passes the picker's result back so
 * the page reports the share to its script. The restart test checks the page closes and a new
 * start goes to the matching screen. The fields let tearDown close the friend's connection and
 * main screen even when an assertion fails.
 */
package com.evrinia.yueliao.module_game.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evrinia.yueliao.MainActivity;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.funtion.game.GameBean;
import com.evrinia.yueliao.module_base.funtion.share.InstantMessageActivity;
import com.evrinia.yueliao.module_game.GameTestKit;
import com.evrinia.yueliao.module_game.GameWebActivity;
import com.evrinia.yueliao.module_game.HomeFragment;
import com.evrinia.yueliao.module_game.MatchingActivity;
import com.evrinia.yueliao.module_game.R;
import com.evrinia.yueliao.module_im.ImTestKit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * G3: the "more" menu of a game page. In portrait (bottom sheet) it shares the game into a chat,
 * and the friend receives the game card; in landscape (side column) it restarts the game.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareGameDialogTest {

    /**
     * Set only by the share test, so tearDown checks both fields for null.
     */
    private ImTestKit.Peer peer;
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        if (peer != null) {
            peer.close();
        }
        if (main != null) {
            ImTestKit.close(main);
        }
    }

    /** The server's game, as a game whose page shows the "more" and "close" buttons (style 2). */
    private static GameBean gameWithMoreButton() {
        GameBean game = GameTestKit.first(BaseHttpManager.loadGameData(1, 200, "")).getData()
                .getResultList().get(0).getGames().get(0);
        game.setSuspensionBallStyle(2);
        return game;
    }

    /** The game page as the program opens a game it already has the details of. */
    private static GameWebActivity play(GameBean game) {
        BaseHttpManager.toGameUrlWebActivity(game, game.getGameId(), game.getGameSurfacePlotUrl(),
                BaseHttpManager.getGameUrl(game.getGameId()), game.getCircleId(), game.getIsCompeteGame(),
                game.getShikuRoomId(), "");
        // There is no wait here, so the page's start must already be recorded when this line runs;
        // reading it takes it off the queue.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GameWebActivity page = Robolectric.buildActivity(GameWebActivity.class, intent).setup().get();
        // Tapping "more" shows the menu dialog that each test then reads with
        // ShadowDialog.getLatestDialog.
        page.findViewById(R.id.more).performClick();
        return page;
    }

    @Test
    public void portraitMenuSharesTheGameToAFriend() throws Exception {
        TestApp.startProsody();
        GameTestKit.routerOnThisApp();
        String peerId = TestApp.signIn("乙").getUserId();
        peer = new ImTestKit.Peer(peerId, ImTestKit.token());
        String me = TestApp.signIn("甲").getUserId();
        main = ImTestKit.openMain();
        // The friend's message makes a recent conversation, which is what lets the contact picker
        // list that friend.
        peer.send(ImTestKit.message(1, peerId, "乙", me, "有好玩的吗"));
        ImTestKit.await(() -> ImTestKit.texts(main.get()).contains("有好玩的吗"), "the friend's message");

        GameWebActivity page = play(gameWithMoreButton());
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof ShareGameDialog);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_share_game).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.tv_restart_game).getVisibility());
        menu.findViewById(R.id.tv_share_game).performClick();

        // The share item starts the contact picker from the page, so the intent is read from the
        // page's shadow.
        Intent pickIntent = shadowOf(page).getNextStartedActivity();
        InstantMessageActivity pick = Robolectric.buildActivity(InstantMessageActivity.class, pickIntent).setup().get();
        RecyclerView recent = pick.findViewById(com.evrinia.yueliao.module_base.R.id.lv_recently_message);
        // The recent list is given an exact 480 x 1600 size and laid out so its rows exist before
        // a row is looked up by name.
        recent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recent.layout(0, 0, 480, 1600);
        ImTestKit.inRow(pick, "乙", com.evrinia.yueliao.module_base.R.id.rt_recently_contacts).performClick();
        // Choosing the contact shows a confirmation dialog whose send button sends the game card.
        ShadowDialog.getLatestDialog().findViewById(com.evrinia.yueliao.module_base.R.id.btn_send).performClick();

        ChatMessage card = peer.next(11000);
        assertEquals(me, card.getFromUserId());
        assertTrue(card.getContent(), card.getContent().contains("占位游戏"));
        assertTrue(pick.isFinishing());
        // Robolectric does not deliver the picker's result by itself, so its result code and
        // intent are handed back to the page, which then loads onAndroidShare('1') into its web
        // view.
        shadowOf(page).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("javascript:onAndroidShare('1')", shadowOf(webView(page.findViewById(R.id.x5_webView))).getLastLoadedUrl());
    }

    @Test
    public void landscapeMenuRestartsTheGame() {
        TestApp.start();
        GameTestKit.routerOnThisApp();
        TestApp.signIn("玩家");
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A HomeFragment is hosted before the page opens so the game list exists to start the game
        // again after the restart.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commitNow();
        GameBean game = gameWithMoreButton();
        // Landscape selects the side-column menu, and the restart flag makes its restart item
        // usable.
        game.setIsLandscape(1);
        game.setIsRestart(1);

        GameWebActivity page = play(game);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof ShareGameRightDialog);
        menu.findViewById(R.id.tv_restart_game).performClick();
        assertTrue(page.isFinishing());

        // The game list starts the game again: a game for two looks for an opponent first.
        Intent[] again = {null};
        // Started intents are drained until one targets MatchingActivity; the array holds the last
        // one because a lambda cannot assign a local variable.
        TestApp.await(() -> (again[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && again[0].getComponent().getClassName().equals(MatchingActivity.class.getName()), "the game to start again");
        assertEquals(game.getGameId(), again[0].getStringExtra("gameId"));
    }

    /** The platform web view that the game page shows its pages in. */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // Only direct children are searched, so a platform WebView nested deeper is not found.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (((ViewGroup) view).getChildAt(i) instanceof WebView) {
                return (WebView) ((ViewGroup) view).getChildAt(i);
            }
        }
        throw new AssertionError("no web view");
    }
}
