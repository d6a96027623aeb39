/*
 * Drives the short-video tab from end to end. A helper signs in one user, posts a video as that
 * user through the server, then signs in a second user and hosts VideoFragment in a bare
 * FragmentActivity until the author's handle shows in the feed. Each test then works the feed's
 * like and comment controls and reaches the comment sheet as the application's latest popup
 * window, polling with GameTestKit.await for the shown text. The second test also measures and
 * lays out the sheet on each poll, so its list makes rows before their texts are searched.
 */
package com.evrinia.yueliao.module_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.funtion.game.GameDataResult;
import com.evrinia.yueliao.module_im.ImTestKit;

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
        // The post is new, so a single click on the like button is expected to raise the feed's
        // counter to exactly 1.
        FragmentActivity host = videoOfAnotherUserInTheFeed();
        assertTrue(GameTestKit.texts(host).contains("第一条视频"));

        host.findViewById(R.id.praiseView).performClick();
        GameTestKit.await(host, () -> "1".equals(text(host, R.id.tv_praise_num)), "the like");

        Thread.sleep(1000);
        host.findViewById(R.id.rl_comment).performClick();
        // The comment sheet is a PopupWindow rather than a view of host, so it is found through
        // the application's shadow; this needs the click to have shown it before this line runs.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The sheet's own count label reads "暂无评论" while the video has no comments and "1条评论"
        // after one is sent, so the same label marks both the loaded sheet and the sent comment.
        GameTestKit.await(host, () -> "暂无评论".equals(((TextView) popup.getContentView().findViewById(R.id.tv_comment_num)).getText().toString()),
                "the comment sheet");
        ((EditText) popup.getContentView().findViewById(R.id.edt_comment)).setText("好看");
        popup.getContentView().findViewById(R.id.iv_send).performClick();
        GameTestKit.await(host, () -> "1条评论".equals(((TextView) popup.getContentView().findViewById(R.id.tv_comment_num)).getText().toString()),
                "the comment");
        // Rows reach the list's adapter after the count label changes, so there is a separate wait
        // for the list.
        RecyclerView comments = popup.getContentView().findViewById(R.id.recyclerview);
        GameTestKit.await(host, () -> comments.getAdapter().getItemCount() > 0, "the comment in the list");
        // This tv_comment_num is looked up in host, so it is the feed's counter, which shows only
        // the number, not the sheet's label.
        assertEquals("1", text(host, R.id.tv_comment_num));
    }

    @Test
    public void deletingOneOfTwoCommentsKeepsTheOther() throws Exception {
        FragmentActivity host = videoOfAnotherUserInTheFeed();

        // Two comments on the video; the viewer then deletes the first.
        Thread.sleep(1000);
        host.findViewById(R.id.rl_comment).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View sheet = popup.getContentView();
        RecyclerView comments = sheet.findViewById(R.id.recyclerview);
        GameTestKit.await(host, () -> comments.getAdapter().getItemCount() > 0, "the empty comment list");
        // Each pass sends one comment and waits for the label to read (i + 1)条评论, e.g. "2条评论"
        // after the second; counted is a fresh local so the lambda can capture it.
        String[] sent = {"好看", "不错"};
        for (int i = 0; i < sent.length; i++) {
            ((EditText) sheet.findViewById(R.id.edt_comment)).setText(sent[i]);
            sheet.findViewById(R.id.iv_send).performClick();
            // The count, not the text, which the input box shows too.
            String counted = (i + 1) + "条评论";
            // laidOut runs on every poll, so rows added since the last layout are made before
            // texts are read.
            GameTestKit.await(host, () -> GameTestKit.texts(laidOut(sheet)).contains(counted), "the comment " + sent[i]);
        }
        // A long click on the row showing "好看" opens a second popup, so the latest popup is now
        // that menu, not the sheet.
        ImTestKit.textView(comments, "好看").performLongClick();
        Thread.sleep(1000);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_delete).performClick();
        TextView count = sheet.findViewById(R.id.tv_comment_num);
        // Deleting one of the two comments takes the label from "2条评论" down to "1条评论".
        GameTestKit.await(host, () -> "1条评论".equals(count.getText().toString()), "the comment deleted");
        // The other comment still shows (textView fails when no row shows it).
        ImTestKit.textView(comments, "不错");
    }

    /** The comment sheet measured and laid out as on a 1080 x 1920 screen, so its list makes its rows. */
    /** The author posts a video; the viewer signs in and opens the short-video tab until it shows. */
    private static FragmentActivity videoOfAnotherUserInTheFeed() throws Exception {
        TestApp.start();
        GameTestKit.routerOnThisApp();
        TestApp.signIn("作者");
        // The author's token is kept before the viewer signs in, because otherUserCall then posts
        // under that token, not as the signed-in user.
        String authorToken = GameTestKit.selfToken();
        // A picture this machine's server serves, as the video's cover and its file.
        GameDataResult games = GameTestKit.first(BaseHttpManager.loadGameData(1, 200, "")).getData();
        String url = games.getResultList().get(0).getGames().get(0).getGameSurfacePlotUrl();
        // The call's parameters follow the token as name and value pairs; the same URL is given as
        // the video and as its image.
        GameTestKit.otherUserCall("msg/add/url", authorToken, "type", "4", "text", "第一条视频",
                "videos", "[\"" + url + "\"]", "images", "[\"" + url + "\"]");
        TestApp.signIn("观众");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist before the wait polls them.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VideoFragment()).commitNow();
        GameTestKit.await(host, () -> GameTestKit.texts(host).contains("@作者"), "the video");
        return host;
    }

    private static View laidOut(View sheet) {
        // Exact 1080 x 1920 specs followed by layout make the sheet's list size its rows; the same
        // view is returned so the call can feed texts directly.
        sheet.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        sheet.layout(0, 0, 1080, 1920);
        return sheet;
    }

    private static String text(FragmentActivity host, int id) {
        // A ClassCastException follows if the id names a view that is not a TextView, and a
        // NullPointerException if no view has the id.
        return ((TextView) host.findViewById(id)).getText().toString();
    }
}
