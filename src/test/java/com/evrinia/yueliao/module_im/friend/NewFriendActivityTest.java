/*
 * Tests the new-friend notices screen. Other users send requests to the signed-in user through the
 * add/friend/by/identify call, and the test then opens NewFriendActivity. Every wait pauses and
 * resumes the screen on each poll, and relies on that resume to reload the notices. The three
 * tests cover opening a request's page with its note, clearing the notices and then receiving a
 * new request, and the look of a pending request listed after an accepted one. The finally blocks
 * close the main screen, and the peer where one was made, even when an assertion fails.
 */
package com.evrinia.yueliao.module_im.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.evrinia.yueliao.MainActivity;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_im.ImTestKit;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_mine.personal.identify.AddFriendApplyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** New-friend notices (I25): a request with a note is listed and opens its request page. */
@RunWith(RobolectricTestRunner.class)
public class NewFriendActivityTest {

    @Test
    public void aRequestOpensItsPageWithTheNote() throws Exception {
        TestApp.startProsody();
        // The suffix lies between 0 and 99999 and changes between runs, so the name is unlikely to
        // match a user or notice left by another test.
        String peerName = "戊" + System.nanoTime() % 100000;
        String peerId = TestApp.signIn(peerName).getUserId();
        ImTestKit.Peer peer = new ImTestKit.Peer(peerId, ImTestKit.token());
        String me = TestApp.signIn("己").getUserId();
        ActivityController<MainActivity> main = ImTestKit.openMain();
        try {
            // peer.call sends the request as the peer, with the note "我是老同学", to the signed-in
            // user.
            peer.call("add/friend/by/identify", "toUserId", me, "text", "我是老同学", "fromAddType", "6");
            ActivityController<NewFriendActivity> notices = Robolectric.buildActivity(NewFriendActivity.class).setup();
            ImTestKit.await(() -> {
                // The screen is resumed on every poll so that it reloads its notices, which the
                // test relies on to see the new request.
                notices.pause().resume();
                return ImTestKit.texts(notices.get()).contains(peerName)
                        && ImTestKit.texts(notices.get()).contains("我是老同学");
            }, "the request with its note");
            // A pending request shows "同意" on its handle button.
            assertEquals("同意", ((android.widget.TextView) ImTestKit.inRow(notices.get(), peerName, R.id.handle_tv)).getText().toString());

            // Intents recorded earlier are cleared so that getNextStartedActivity returns the one
            // started by this click.
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            ImTestKit.inRow(notices.get(), peerName, R.id.layout_new_friend_item).performClick();
            Intent page = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(AddFriendApplyActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(peerId, page.getStringExtra("userId"));
            // The request page receives the requester's id as userId and the note as title.
            assertEquals("我是老同学", page.getStringExtra("title"));
            notices.pause().stop().destroy();
        } finally {
            peer.close();
            ImTestKit.close(main);
        }
    }

    @Test
    public void aRequestAfterClearingCanBeClearedAgain() throws Exception {
        TestApp.startProsody();
        String firstName = "庚" + System.nanoTime() % 100000;
        String secondName = "辛" + System.nanoTime() % 100000;
        TestApp.signIn(firstName);
        // Each token is read right after its own sign-in, so each request below is sent as its own
        // user.
        String firstToken = ImTestKit.token();
        TestApp.signIn(secondName);
        String secondToken = ImTestKit.token();
        String me = TestApp.signIn("壬").getUserId();
        ActivityController<MainActivity> main = ImTestKit.openMain();
        try {
            ImTestKit.call("add/friend/by/identify", firstToken, "toUserId", me, "text", "你好", "fromAddType", "6");
            ActivityController<NewFriendActivity> notices = Robolectric.buildActivity(NewFriendActivity.class).setup();
            ImTestKit.await(() -> {
                notices.pause().resume();
                return ImTestKit.texts(notices.get()).contains(firstName);
            }, "the first request");
            // Tapping the title-bar icon and confirming the dialog clears the notices. The icon is
            // then expected to be hidden.
            notices.get().findViewById(R.id.iv_title_right).performClick();
            ImTestKit.dialog().findViewById(R.id.confirm).performClick();
            assertEquals(View.GONE, notices.get().findViewById(R.id.iv_title_right).getVisibility());

            ImTestKit.call("add/friend/by/identify", secondToken, "toUserId", me, "text", "你好", "fromAddType", "6");
            ImTestKit.await(() -> {
                notices.pause().resume();
                return ImTestKit.texts(notices.get()).contains(secondName);
            }, "the second request");
            // The new request must bring the clear icon back, so the user can clear the notices
            // again.
            assertEquals(View.VISIBLE, notices.get().findViewById(R.id.iv_title_right).getVisibility());
            notices.pause().stop().destroy();
        } finally {
            ImTestKit.close(main);
        }
    }

    @Test
    public void aRequestShownWhereAnAcceptedOneWasCanStillBeAccepted() throws Exception {
        TestApp.startProsody();
        String firstName = "癸" + System.nanoTime() % 100000;
        String secondName = "子" + System.nanoTime() % 100000;
        TestApp.signIn(firstName);
        String firstToken = ImTestKit.token();
        TestApp.signIn(secondName);
        String secondToken = ImTestKit.token();
        String me = TestApp.signIn("丑").getUserId();
        ActivityController<MainActivity> main = ImTestKit.openMain();
        try {
            ImTestKit.call("add/friend/by/identify", firstToken, "toUserId", me, "text", "你好", "fromAddType", "6");
            ActivityController<NewFriendActivity> notices = Robolectric.buildActivity(NewFriendActivity.class).setup();
            ImTestKit.await(() -> {
                notices.pause().resume();
                return ImTestKit.texts(notices.get()).contains(firstName);
            }, "the first request");
            ImTestKit.inRow(notices.get(), firstName, R.id.handle_tv).performClick();
            // The wait lasts until the first request's button reads "已同意", which shows the accept
            // went through.
            ImTestKit.await(() -> "已同意".equals(((TextView) ImTestKit.inRow(notices.get(), firstName, R.id.handle_tv)).getText().toString()),
                    "the first request accepted");

            ImTestKit.call("add/friend/by/identify", secondToken, "toUserId", me, "text", "你好", "fromAddType", "6");
            ImTestKit.await(() -> {
                notices.pause().resume();
                return ImTestKit.texts(notices.get()).contains(secondName);
            }, "the second request");
            // The second request is expected in pending style: "同意", white text, and a background
            // that is not a plain ColorDrawable, so it does not keep the accepted request's look.
            TextView accept = (TextView) ImTestKit.inRow(notices.get(), secondName, R.id.handle_tv);
            assertEquals("同意", accept.getText().toString());
            assertEquals(Color.WHITE, accept.getCurrentTextColor());
            assertFalse(accept.getBackground() instanceof ColorDrawable);
            notices.pause().stop().destroy();
        } finally {
            ImTestKit.close(main);
        }
    }
}
