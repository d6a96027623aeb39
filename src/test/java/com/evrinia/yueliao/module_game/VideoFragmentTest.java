package com.evrinia.yueliao.module_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.funtion.game.GameDataResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The short-video tab (G9): another user's video in the feed, liked and commented on. */
@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    @Test
    public void aVideoInTheFeedIsLikedAndCommentedOn() throws Exception {
        TestApp.start();
        GameTestKit.routerOnThisApp();
        TestApp.signIn("作者");
        String authorToken = GameTestKit.selfToken();
        // A picture this machine's server serves, as the video's cover and its file.
        GameDataResult games = GameTestKit.first(BaseHttpManager.loadGameData(1, 200, "")).getData();
        String url = games.getResultList().get(0).getGames().get(0).getGameSurfacePlotUrl();
        GameTestKit.otherUserCall("msg/add/url", authorToken, "type", "4", "text", "第一条视频",
                "videos", "[\"" + url + "\"]", "images", "[\"" + url + "\"]");
        TestApp.signIn("观众");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VideoFragment()).commitNow();
        GameTestKit.await(host, () -> GameTestKit.texts(host).contains("@作者"), "the video");
        assertTrue(GameTestKit.texts(host).contains("第一条视频"));

        host.findViewById(R.id.praiseView).performClick();
        GameTestKit.await(host, () -> "1".equals(text(host, R.id.tv_praise_num)), "the like");

        Thread.sleep(1000);
        host.findViewById(R.id.rl_comment).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GameTestKit.await(host, () -> "暂无评论".equals(((TextView) popup.getContentView().findViewById(R.id.tv_comment_num)).getText().toString()),
                "the comment sheet");
        ((EditText) popup.getContentView().findViewById(R.id.edt_comment)).setText("好看");
        popup.getContentView().findViewById(R.id.iv_send).performClick();
        GameTestKit.await(host, () -> "1条评论".equals(((TextView) popup.getContentView().findViewById(R.id.tv_comment_num)).getText().toString()),
                "the comment");
        RecyclerView comments = popup.getContentView().findViewById(R.id.recyclerview);
        GameTestKit.await(host, () -> comments.getAdapter().getItemCount() > 0, "the comment in the list");
        assertEquals("1", text(host, R.id.tv_comment_num));
    }

    private static String text(FragmentActivity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }
}
