/*
 * Tests a comment's replies sheet against the server: other users make the post, comment and
 * replies through direct requests, the signed-in user drives the sheet by taps, and results are
 * read back from the sheet's views and from the server. openReplies is the shared way in: it opens
 * the post's page, waits for the more-replies row, taps it and looks the sheet up by its fragment
 * tag.
 */
package com.evrinia.yueliao.module_dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_dynamic.detail.DetailsActivity;
import com.evrinia.yueliao.module_dynamic.detail.comment.MoreCommentFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Reading all replies of a comment in its sheet, and replying to one of them there (D11). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class RepliesTest {

    /**
     * Reads the replies from the server with the given user's token, so a test can confirm what
     * the sheet sent without relying on the sheet's own display.
     */
    private static JsonArray replies(String token, String post, String commentId) {
        return DynamicTestKit.call("msg/comment/reply/list", token, "messageId", post, "commentId", commentId)
                .getAsJsonArray("data");
    }

    /** The post's page, then its comment's more-replies row: the sheet with all replies. */
    private static MoreCommentFragment openReplies(String post) {
        DetailsActivity page = DynamicTestKit.open(DetailsActivity.class,
                new Intent().putExtra("DynamicBean", DynamicTestKit.bean(post)));
        View root = page.getWindow().getDecorView();
        // The row is looked up inside the condition each time because it may not exist yet, and
        // the tap below only happens once it is both there and shown.
        TestApp.await(() -> DynamicTestKit.find(root, R.id.tv_more, null) != null
                && DynamicTestKit.find(root, R.id.tv_more, null).getVisibility() == View.VISIBLE, "the more-replies row");
        DynamicTestKit.tap(DynamicTestKit.find(root, R.id.tv_more, null));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the sheet comes after the keyboard is down
        MoreCommentFragment sheet = (MoreCommentFragment) page.getSupportFragmentManager()
                .findFragmentByTag("MoreCommentBottomSheetDialogFragment");
        // A lookup by that tag that returns null means the tap opened no sheet.
        assertNotNull("the replies sheet should open", sheet);
        return sheet;
    }

    @Test
    public void moreRepliesOpenInASheetWhereAReplyCanBeAnswered() {
        DynamicTestKit.Other author = DynamicTestKit.other("楼主");
        String post = author.post("大家来聊");
        // The new comment's id comes back under "data"; each reply below names it as both
        // commentId and replyId and is addressed to the author, so all five answer the comment
        // itself.
        String commentId = author.call("msg/comment/add", "messageId", post, "body", "第一楼").get("data").getAsString();
        DynamicTestKit.Other replier = DynamicTestKit.other("跟帖人");
        for (int i = 1; i <= 5; i++) {
            replier.call("msg/comment/add", "messageId", post, "commentId", commentId, "replyId", commentId,
                    "toUserId", author.userId, "body", "回复" + i);
        }
        TestApp.signIn("看回复者");
        DynamicTestKit.Other reader = DynamicTestKit.self();

        MoreCommentFragment sheet = openReplies(post);
        View sheetRoot = sheet.getDialog().getWindow().getDecorView();
        // The title counts replies only, 5, while the list is awaited at 6 rows: the comment on
        // top plus its five replies.
        assertEquals("5条回复", ((TextView) DynamicTestKit.find(sheetRoot, R.id.tv_title, null)).getText().toString());
        RecyclerView list = (RecyclerView) DynamicTestKit.find(sheetRoot, R.id.recyclerview, null);
        TestApp.await(() -> list.getAdapter().getItemCount() == 6, "the comment and its five replies");
        TestApp.await(() -> DynamicTestKit.texts(sheetRoot).contains("回复5"), "the last reply shown");

        // Tapping the third reply makes it the one being answered, which is why the hint names the
        // replier rather than the post's author.
        View third = DynamicTestKit.find(sheetRoot, R.id.tv_comment, "回复3");
        DynamicTestKit.tap(third);
        EditText input = (EditText) DynamicTestKit.find(sheetRoot, R.id.edt_comment, null);
        assertEquals("回复 跟帖人", input.getHint().toString());
        input.setText("说得好");
        DynamicTestKit.tap(DynamicTestKit.find(sheetRoot, R.id.iv_send, null));
        // Polls the server until there are six replies: the five earlier ones plus the answer.
        TestApp.await(() -> replies(reader.token, post, commentId).size() == 6, "the answer on the server");
        JsonObject answer = null;
        // Picks the answer out by its text; if several matched, the last would win, but only one
        // such reply is sent.
        for (Object o : replies(reader.token, post, commentId)) {
            if ("说得好".equals(((JsonObject) o).get("body").getAsString())) {
                answer = (JsonObject) o;
            }
        }
        assertNotNull(answer);
        // A toUserId equal to the replier shows that tapping a reply decides whom the answer is
        // addressed to.
        assertEquals("the answer goes to the reply's author", replier.userId, answer.get("toUserId").getAsString());
        TestApp.await(() -> "6条回复".contentEquals(((TextView) DynamicTestKit.find(sheetRoot, R.id.tv_title, null)).getText()),
                "the count in the sheet");
        java.util.List<String> shown = DynamicTestKit.texts(sheetRoot);
        // The sheet shows an answer as "回复", the answered user's name and the body, joined by
        // spaces.
        assertTrue("the answer under the comment: " + shown, shown.contains("回复 跟帖人 说得好"));
        assertTrue("the earlier replies stay: " + shown, shown.contains("回复1") && shown.contains("回复5"));
    }

    @Test
    public void aSlightDragOnTheRepliesSheetLeavesItOpen() {
        DynamicTestKit.Other author = DynamicTestKit.other("拖动楼主");
        String post = author.post("拖一下");
        String commentId = author.call("msg/comment/add", "messageId", post, "body", "一楼").get("data").getAsString();
        for (int i = 1; i <= 4; i++) {
            author.call("msg/comment/add", "messageId", post, "commentId", commentId, "replyId", commentId,
                    "toUserId", author.userId, "body", "回复" + i);
        }
        TestApp.signIn("拖动者");

        MoreCommentFragment sheet = openReplies(post);

        // the finger moves the sheet down by 80 px and lets go: the sheet settles, and is not closed
        View bottomSheet = DynamicTestKit.find(sheet.getDialog().getWindow().getDecorView(),
                android.support.design.R.id.design_bottom_sheet, null);
        // The drag is sent to the sheet's parent, because in the design library a bottom sheet's
        // behavior gets its touches through the enclosing layout.
        View parent = (View) bottomSheet.getParent();
        float x = bottomSheet.getWidth() / 2f;
        float y = bottomSheet.getTop() + 20;
        long t = android.os.SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Eight moves of 10 px, 20 ms apart: 80 px down over 160 ms.
        for (int i = 1; i <= 8; i++) {
            parent.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * 10, 0));
        }
        // The finger lifts at the last point, 340 ms after the last move.
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + 80, 0));
        // Two seconds of main-looper time let the sheet settle before the check.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertTrue("the sheet stays open", sheet.isAdded() && sheet.getDialog().isShowing());
    }
}
