/*
 * Robolectric tests that open a post's detail screen as the signed-in user, drive it by tapping
 * its views, then poll the stub server until the change shows there. Each test makes its own
 * accounts: DynamicTestKit.other gives another user who posts or comments over the API,
 * TestApp.signIn switches the app's user, and DynamicTestKit.self, taken after that, returns the
 * signed-in user's handle and token. The helpers open the page, wait for views in its window, find
 * a comment's row or the more-actions sheet, and read comments and likes back as a given user.
 * Waits go through TestApp.await with a description of what is awaited, since page loads and
 * server calls finish after the tap returns.
 */
package com.evrinia.yueliao.module_dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_dynamic.detail.DetailsActivity;
import com.evrinia.yueliao.module_dynamic.view.SelectDynamicScopeActivity;
import com.evrinia.yueliao.module_dynamic.view.SheetDialogFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * A post's page (D8) and what is done on it: like (D9), comment (D10), reply (D11), like a comment
 * (D12), delete an own comment (D13), delete an own post (D14), who may see it (D15), collect (D16), report (D17),
 * follow the author (D19).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp") // a tall screen: the post and its comments at once, without scrolling
public class PostPageTest {

    /**
     * The post reaches the page as the "DynamicBean" extra, built by DynamicTestKit.bean from the
     * message id alone.
     */
    private static DetailsActivity openPost(String messageId) throws Exception {
        DetailsActivity page = DynamicTestKit.open(DetailsActivity.class,
                new Intent().putExtra("DynamicBean", DynamicTestKit.bean(messageId)));
        return page;
    }

    /**
     * Searches start from the decor view so they cover the whole window, not only the content
     * layout.
     */
    private static View root(DetailsActivity page) {
        return page.getWindow().getDecorView();
    }

    /**
     * Polls until DynamicTestKit.find sees the view, then looks it up once more to return it,
     * because the awaited lambda only yields a boolean. Callers pass null text for buttons, where
     * the id alone is matched.
     */
    private static View awaitView(DetailsActivity page, int id, String text, String what) {
        TestApp.await(() -> DynamicTestKit.find(root(page), id, text) != null, what);
        return DynamicTestKit.find(root(page), id, text);
    }

    /**
     * Returns the "data" array of the server's comment list as seen with that token; tests match
     * it through toString().contains, so the text may appear anywhere in the JSON.
     */
    private static JsonArray comments(String token, String messageId) {
        return DynamicTestKit.call("msg/comment/list", token, "messageId", messageId).getAsJsonArray("data");
    }

    @Test
    public void postPageShowsCommentsAndTheReaderLikesAndComments() throws Exception {
        DynamicTestKit.Other author = DynamicTestKit.other("作者甲");
        String post = author.post("今天天气不错");
        DynamicTestKit.Other commenter = DynamicTestKit.other("评论者");
        commenter.call("msg/comment/add", "messageId", post, "body", "确实不错");
        // Other users are made before signing in, and self() is taken after it, so reader carries
        // the signed-in reader's token.
        TestApp.signIn("读者甲");
        DynamicTestKit.Other reader = DynamicTestKit.self();

        DetailsActivity page = openPost(post);
        // Waiting for the other user's comment first means the page has loaded before anything is
        // tapped.
        awaitView(page, R.id.tv_comment, "确实不错", "the comment on the page");

        DynamicTestKit.tap(awaitView(page, R.id.view_great, null, "the like button"));
        // like() reads isPraise as seen by the reader, so 1 means this reader's like was stored.
        TestApp.await(() -> like(reader, post) == 1, "the like on the server");

        ((EditText) page.findViewById(R.id.edt_comment)).setText("我也觉得");
        DynamicTestKit.tap(page.findViewById(R.id.iv_send));
        TestApp.await(() -> comments(reader.token, post).toString().contains("我也觉得"), "the comment on the server");
        // The new comment must show both on the server and on the page, so an update to only one
        // side fails here.
        awaitView(page, R.id.tv_comment, "我也觉得", "the new comment on the page");
    }

    /** The row of the page's comment with that text (its replies are listed in it). */
    private static View commentRow(DetailsActivity page, String text) {
        // The parent of the comment's text view; the reply check below looks for the reply's text
        // inside this view, so replies must be laid out under the same parent.
        return (View) DynamicTestKit.find(root(page), R.id.tv_comment, text).getParent();
    }

    /**
     * Reads the post's isPraise flag through DynamicTestKit.postOf with that user's token, so the
     * value is per viewer.
     */
    private static int like(DynamicTestKit.Other who, String post) {
        return DynamicTestKit.postOf(who.token, post).getAsJsonObject("data").get("isPraise").getAsInt();
    }

    @Test
    public void aReplyShowsUnderItsCommentAndLikingTheCommentReachesTheServer() throws Exception {
        DynamicTestKit.Other author = DynamicTestKit.other("作者乙");
        String post = author.post("一起讨论");
        // The add call answers with the new comment's id in "data", needed later to list its
        // replies and fetch its like count.
        String commentId = author.call("msg/comment/add", "messageId", post, "body", "先说一句")
                .get("data").getAsString();
        TestApp.signIn("回复者");
        DynamicTestKit.Other reader = DynamicTestKit.self();

        DetailsActivity page = openPost(post);
        View comment = awaitView(page, R.id.tv_comment, "先说一句", "the comment");
        // Tapping the comment aims the next send at it, so the text below goes out as a reply
        // rather than a new comment.
        DynamicTestKit.tap(comment);
        ((EditText) page.findViewById(R.id.edt_comment)).setText("同意");
        DynamicTestKit.tap(page.findViewById(R.id.iv_send));
        // The await only proves a single reply exists; the list is fetched again to read that
        // reply's fields.
        TestApp.await(() -> DynamicTestKit.call("msg/comment/reply/list", reader.token, "messageId", post,
                "commentId", commentId).getAsJsonArray("data").size() == 1, "the reply on the server");
        JsonObject reply = DynamicTestKit.call("msg/comment/reply/list", reader.token, "messageId", post,
                "commentId", commentId).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("同意", reply.get("body").getAsString());
        // The reply is addressed to the comment's author, who is also the post's author here.
        assertEquals(author.userId, reply.get("toUserId").getAsString());
        TestApp.await(() -> DynamicTestKit.texts(commentRow(page, "先说一句")).stream().anyMatch(t -> t.contains("同意")),
                "the reply under its comment");

        View row = commentRow(page, "先说一句");
        // The like button is searched inside the comment's row, since the page also has a
        // view_great for the post itself.
        DynamicTestKit.tap(DynamicTestKit.find(row, R.id.view_great, null));
        TestApp.await(() -> DynamicTestKit.call("msg/get/comment", reader.token, "commentId", commentId)
                .getAsJsonObject("data").get("praisesNumber").getAsInt() == 1, "the comment's like on the server");
    }

    @Test
    public void ownCommentCanBeDeletedButAnothersOnlyReported() throws Exception {
        DynamicTestKit.Other author = DynamicTestKit.other("作者丙");
        String post = author.post("说说看");
        author.call("msg/comment/add", "messageId", post, "body", "作者的话");
        TestApp.signIn("删评论者");
        DynamicTestKit.Other reader = DynamicTestKit.self();
        reader.call("msg/comment/add", "messageId", post, "body", "说错了");

        DetailsActivity page = openPost(post);
        View others = awaitView(page, R.id.tv_comment, "作者的话", "the author's comment");
        others.performLongClick();
        // The long press opens a popup window that Robolectric records on the application, so the
        // latest one is this comment's menu.
        PopupWindow menu = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(View.VISIBLE, menu.getContentView().findViewById(R.id.tv_report).getVisibility());
        assertFalse(menu.getContentView().findViewById(R.id.tv_delete).getVisibility() == View.VISIBLE);
        // Dismissed so this menu is gone before the next long press opens another.
        menu.dismiss();

        awaitView(page, R.id.tv_comment, "说错了", "the own comment").performLongClick();
        menu = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        DynamicTestKit.tap(menu.getContentView().findViewById(R.id.tv_delete));
        TestApp.await(() -> !comments(reader.token, post).toString().contains("说错了"), "the comment gone from the server");
        // The author's comment is still listed, so only the chosen comment was removed.
        assertTrue(comments(reader.token, post).toString().contains("作者的话"));
    }

    @Test
    public void ownPostIsDeletedFromItsMenuAfterConfirming() throws Exception {
        TestApp.signIn("删动态者");
        DynamicTestKit.Other me = DynamicTestKit.self();
        String post = me.post("发错了");

        DetailsActivity page = openPost(post);
        DynamicTestKit.tap(page.findViewById(R.id.iv_more_action));
        // dialog() finds the bottom sheet the more-actions tap added to the activity's fragments.
        SheetDialogFragment menu = (SheetDialogFragment) dialog(page);
        DynamicTestKit.tap(menu.getView().findViewById(R.id.tv_delete));
        DialogFragment confirm = null;
        // Keeps the last child fragment of the sheet, taken to be the confirmation dialog the
        // delete tap opened.
        for (Fragment f : menu.getChildFragmentManager().getFragments()) {
            confirm = (DialogFragment) f;
        }
        DynamicTestKit.tap(confirm.getView().findViewById(com.evrinia.yueliao.module_base.R.id.tv_alert_confirm));
        TestApp.await(page::isFinishing, "the page closing after the delete");
        // Once deleted, get/dynamic/visiable answers false for the post even to its own author.
        assertFalse(DynamicTestKit.call("get/dynamic/visiable", me.token, "messageId", post).get("data").getAsBoolean());
    }

    @Test
    public void makingAnOwnPostPrivateHidesItFromOthers() throws Exception {
        DynamicTestKit.Other friend = DynamicTestKit.other("想看的人");
        TestApp.signIn("改可见者");
        DynamicTestKit.Other me = DynamicTestKit.self();
        String post = me.post("先公开后私密");

        DetailsActivity page = openPost(post);
        DynamicTestKit.tap(page.findViewById(R.id.iv_more_action));
        DynamicTestKit.tap(((SheetDialogFragment) dialog(page)).getView().findViewById(R.id.tv_edit_scope));
        // Robolectric only records the started activity, so the test opens the scope screen itself
        // from a copy of that intent and hands its result back to the page with receiveResult.
        Intent pick = Shadows.shadowOf(page).getNextStartedActivity();
        SelectDynamicScopeActivity scope = DynamicTestKit.open(SelectDynamicScopeActivity.class, new Intent(pick));
        android.support.v7.widget.RecyclerView rows = scope.findViewById(R.id.recyclerview);
        // Waits for all five scope choices and for row 2 to be bound before tapping it.
        TestApp.await(() -> rows.getAdapter().getItemCount() == 5 && rows.findViewHolderForAdapterPosition(2) != null,
                "the choices");
        DynamicTestKit.tap(rows.findViewHolderForAdapterPosition(2).itemView); // only me
        DynamicTestKit.tap(scope.findViewById(R.id.tv_title_right));
        assertTrue(scope.isFinishing());
        Shadows.shadowOf(page).receiveResult(pick, Shadows.shadowOf(scope).getResultCode(), Shadows.shadowOf(scope).getResultIntent());

        // On the server, "visible" becomes 2 after the "only me" row is picked.
        TestApp.await(() -> DynamicTestKit.postOf(me.token, post).getAsJsonObject("data").get("visible").getAsInt() == 2,
                "the new scope on the server");
        // The friend, asking with their own token, is told the post is not visible.
        assertFalse(friend.call("get/dynamic/visiable", "messageId", post).get("data").getAsBoolean());
    }

    @Test
    public void anothersPostOffersReportWhichOpensTheReportPageForThatPost() throws Exception {
        DynamicTestKit.routerOnThisApp();
        DynamicTestKit.Other author = DynamicTestKit.other("被举报者");
        String post = author.post("违规内容");
        TestApp.signIn("举报者");

        DetailsActivity page = openPost(post);
        DynamicTestKit.tap(page.findViewById(R.id.iv_more_action));
        SheetDialogFragment menu = (SheetDialogFragment) dialog(page);
        // On another user's post the sheet hides delete and scope editing.
        assertEquals(View.GONE, menu.getView().findViewById(R.id.tv_delete).getVisibility());
        assertEquals(View.GONE, menu.getView().findViewById(R.id.tv_edit_scope).getVisibility());
        DynamicTestKit.tap(menu.getView().findViewById(R.id.tv_report));

        // The report page is started through the application, not the detail activity, so the
        // started intent is read from the application's shadow.
        Intent report = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the report page should open", report);
        assertEquals("com.evrinia.yueliao.module_mine.report.ReportWebActivity", report.getComponent().getClassName());
        // The report page gets the post's id and its author's id as extras.
        assertEquals(post, report.getStringExtra("msgId"));
        assertEquals(author.userId, report.getStringExtra("toUserId"));
    }

    @Test
    public void collectingAndFollowingFromThePostPageReachTheServer() throws Exception {
        DynamicTestKit.Other author = DynamicTestKit.other("被关注作者");
        String post = author.post("值得收藏");
        TestApp.signIn("收藏者");
        DynamicTestKit.Other reader = DynamicTestKit.self();

        DetailsActivity page = openPost(post);
        DynamicTestKit.tap(awaitView(page, R.id.iv_collect, null, "the collect button"));
        TestApp.await(() -> DynamicTestKit.postOf(reader.token, post).getAsJsonObject("data").get("isCollect").getAsInt() == 1,
                "the collection on the server");

        DynamicTestKit.tap(awaitView(page, R.id.tv_attention, null, "the follow button"));
        // Any ifAttention value of at least 1 passes, not only exactly 1.
        TestApp.await(() -> DynamicTestKit.postOf(reader.token, post).getAsJsonObject("data").get("ifAttention").getAsInt() >= 1,
                "the follow on the server");
    }

    @Test
    public void followingBackAFanFromThePostPageGreetsThemAsAFriend() throws Exception {
        DynamicTestKit.Other author = DynamicTestKit.other("先关注的作者");
        String post = author.post("回关我吧");
        TestApp.signIn("回关者");
        // The author follows the reader before the page opens, so the reader's follow tap makes it
        // mutual.
        author.call("friends/attention/add", "toUserId", DynamicTestKit.self().userId);

        DetailsActivity page = openPost(post);
        DynamicTestKit.tap(awaitView(page, R.id.tv_attention, null, "the follow button"));
        // The greeting is read from the local chat store as the last message in the chat with the
        // author.
        TestApp.await(() -> {
            ChatMessage greeting = ChatMessageDao.getInstance().getLastChatMessage(author.userId);
            return greeting != null && greeting.getContent().contains("你们已经是好友");
        }, "the greeting to the new friend");
    }

    /**
     * Returns the first SheetDialogFragment among the activity's fragments; if none is there the
     * AssertionError fails the test with "no menu" instead of a null cast.
     */
    private static Fragment dialog(DetailsActivity page) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof SheetDialogFragment) {
                return f;
            }
        }
        throw new AssertionError("no menu");
    }
}
