package com.evrinia.yueliao.module_im.chat.gameresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.evrinia.yueliao.MainActivity;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.dialog.DownloadPresenter;
import com.evrinia.yueliao.module_base.funtion.game.download.DownloadManager;
import com.evrinia.yueliao.module_game.GameTestKit;
import com.evrinia.yueliao.module_game.GameWebActivity;
import com.evrinia.yueliao.module_game.MatchingActivity;
import com.evrinia.yueliao.module_im.ImTestKit;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.singlechat.ChatActivity;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A finished game brings the players into their chat with the result over it (G6), a random opponent's
 * too: the winner sees the score and a rematch button; an opponent who is ready again can be joined, one
 * who left cannot.
 */
@RunWith(RobolectricTestRunner.class)
public class GameResultTest {

    private ImTestKit.Peer peer;
    private String me;
    private String gameId;
    private ActivityController<MainActivity> main;
    private ActivityController<ChatActivity> chat;
    private ActivityController<MatchingActivity> matching;

    /**
     * The opponent invited the user, the user joined and won: the game page tells the game screen
     * the result, which marks the invitation as won and opens the chat with the result over it.
     */
    private View afterAWin() throws Exception {
        TestApp.startProsody();
        String peerId = TestApp.signIn("乙").getUserId();
        peer = new ImTestKit.Peer(peerId, ImTestKit.token());
        signInWithTheGameInstalled();
        peer.send(ImTestKit.message(1, peerId, "乙", me, "来一局"));
        ImTestKit.await(() -> ImTestKit.texts(main.get()).contains("来一局"), "the opponent's message");
        JSONObject invited = JSONObject.parseObject(peer.call("game/invite/join", "gameId", gameId, "toUserId", me))
                .getJSONObject("data");
        String invitation = invited.getString("messageId");
        ImTestKit.await(() -> ChatMessageDao.getInstance().getSingleMessage(invitation) != null, "the invitation");

        String roomId = JSONObject.parseObject(invited.getString("objectId")).getString("roomId");
        // The invitation's own notice screen is left alone; the game starts as an accepted invitation starts it.
        DownloadPresenter.startGame(main.get(), null, gameId, roomId, invitation);
        View result = wonAgainst(peerId);
        ChatMessage won = ChatMessageDao.getInstance().getSingleMessage(invitation);
        assertEquals(11001, won.getType());
        assertEquals("[胜利]占位游戏", won.getContent());
        return result;
    }

    /** The user (甲) signs in with the game installed (its version kept in its folder), so it starts without a download. */
    private void signInWithTheGameInstalled() throws Exception {
        GameTestKit.routerOnThisApp();
        me = TestApp.signIn("甲").getUserId();
        gameId = GameTestKit.placeholderGameId();
        File dir = new File(DownloadManager.getGameFileDir(), gameId);
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "version.json").toPath(), "{\"version\":\"1.0.0\"}".getBytes(StandardCharsets.UTF_8));
        main = ImTestKit.openMain();
    }

    /** The game page, started next, reports a win over the opponent: the chat with them opens with the result over it. */
    private View wonAgainst(String opponent) throws Exception {
        GameWebActivity game = ImTestKit.startedFrom(next(GameWebActivity.class), GameWebActivity.class).get();
        Object bridge = Shadows.shadowOf(webView(game.findViewById(com.evrinia.yueliao.module_game.R.id.x5_webView)))
                .getJavascriptInterface("android");
        bridge.getClass().getMethod("jsSendGameResultWithNoOpr", String.class)
                .invoke(bridge, "{\"" + me + "\":1,\"" + opponent + "\":0}");

        chat = ImTestKit.startedFrom(next(ChatActivity.class), ChatActivity.class);
        assertEquals(opponent, chat.getIntent().getStringExtra("userId"));
        View result = ImTestKit.dialog();
        assertTrue(ImTestKit.texts(result).toString(), ImTestKit.texts(result).containsAll(
                java.util.Arrays.asList("1 : 0", "甲", "再赢一局")));
        return result;
    }

    /** The next screen of that kind that the program starts (others started before it are passed over). */
    private static Intent next(Class<?> type) {
        Intent[] found = {null};
        ImTestKit.await(() -> {
            Intent i;
            while (found[0] == null && (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, type.getSimpleName() + " to start");
        return found[0];
    }

    /** The platform web view that the game screen shows its pages in. */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (((ViewGroup) view).getChildAt(i) instanceof WebView) {
                return (WebView) ((ViewGroup) view).getChildAt(i);
            }
        }
        throw new AssertionError("no web view");
    }

    /** A random opponent (快速匹配) is no contact: the result looks them up on the server and opens their chat. */
    @Test
    public void aRandomMatchsResultOpensTheChatWithTheOpponent() throws Exception {
        TestApp.startProsody();
        String opponent = TestApp.signIn("丙").getUserId();
        String opponentToken = ImTestKit.token();
        signInWithTheGameInstalled();
        // The opponent is already waiting for a match in the same game.
        ImTestKit.call("game/battle/matching", opponentToken, "gameId", gameId, "sendTime", "1");
        ARouter.getInstance().build("/game/MatchingActivity").withString("url", "").withString("gameName", "占位游戏")
                .withString("gameId", gameId).withString("gameImgUrl", "").navigation();
        matching = ImTestKit.startedFrom(next(MatchingActivity.class), MatchingActivity.class);
        matching.get().findViewById(com.evrinia.yueliao.module_game.R.id.fast_matching).performClick();
        wonAgainst(opponent);
    }

    @Test
    public void theWinnerJoinsTheOpponentsRematch() throws Exception {
        View result = afterAWin();
        JSONObject invited = JSONObject.parseObject(peer.call("game/invite/join", "gameId", gameId, "toUserId", me));
        assertEquals(1, invited.getIntValue("resultCode"));
        TextView button = result.findViewById(R.id.tv_btn_game);
        ImTestKit.await(() -> "对方已准备,马上再战".equals(button.getText().toString()), "the opponent to be ready");

        button.performClick();
        ChatMessage agreed = peer.next(712);
        assertEquals(me, agreed.getFromUserId());
        ImTestKit.await(() -> !result.isShown(), "the result to close");
        String roomId = JSONObject.parseObject(invited.getJSONObject("data").getString("objectId")).getString("roomId");
        Intent game = next(GameWebActivity.class);
        assertTrue(game.getStringExtra("url"), game.getStringExtra("url").contains(roomId));
    }

    @Test
    public void theWinnersRematchReachesTheOpponentAndOnceTheyLeaveANewOneIsSought() throws Exception {
        View result = afterAWin();
        TextView button = result.findViewById(R.id.tv_btn_game);
        button.performClick();
        ChatMessage invitation = peer.next(11000);
        assertEquals(gameId, JSONObject.parseObject(invitation.getObjectId()).getString("gameId"));
        ImTestKit.await(() -> "等待对方准备".equals(button.getText().toString()), "the wait for the opponent");

        ChatMessage left = ImTestKit.message(12001, peer.userId, "乙", me, "");
        peer.send(left);
        ImTestKit.await(() -> "对方已离开".equals(button.getText().toString()), "the opponent to have left");
        // With the opponent gone, the other button looks for a new opponent in the same game.
        ImTestKit.tap(result, "换个对手");
        Intent matching = next(com.evrinia.yueliao.module_game.MatchingActivity.class);
        assertEquals(gameId, matching.getStringExtra("gameId"));
        assertTrue(matching.getBooleanExtra("isAutoMatching", false));
    }

    @Test
    public void changingTheGameTellsTheOpponentAndClosesTheResult() throws Exception {
        View result = afterAWin();
        ImTestKit.tap(result, "换个游戏");
        ChatMessage change = peer.next(12011);
        assertEquals(me, change.getFromUserId());
        ImTestKit.await(() -> !result.isShown(), "the result to close");
    }

    @Test
    public void theOpponentChangingTheGameClosesTheResultForGood() throws Exception {
        afterAWin();
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        peer.send(ImTestKit.message(12011, peer.userId, "乙", me, ""));
        ImTestKit.await(() -> !shown.isShowing(), "the result to close");
        // Once closed, the result no longer hears the chat's game messages.
        assertFalse(EventBus.getDefault().isRegistered(shown));
    }

    @After
    public void close() {
        if (chat != null) {
            chat.pause().stop().destroy();
        }
        if (matching != null) {
            matching.pause().stop().destroy();
        }
        if (peer != null) {
            peer.close();
        }
        if (main != null) {
            ImTestKit.close(main);
        }
    }
}
