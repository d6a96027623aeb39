/*
 * Each test has a post's author receive notices while another user is signed in, then signs the
 * author back in and restarts the program. The restart pulls the notices that came while the
 * author was away. The first test checks the count on the notices row and the listed notices, and
 * the second deletes one notice and checks both the store and the reopened list. The restarted
 * main activity is always destroyed in finally, so it does not outlive the test.
 */
package com.evrinia.yueliao.module_dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evrinia.yueliao.MainActivity;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.TestYLApplication;
import com.evrinia.yueliao.module_base.base.db.dao.DynamicMessageDao;
import com.evrinia.yueliao.module_dynamic.notification.NotificationsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** Like and comment notices on an own post (D21), as they reach a user who was away. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp") // a tall screen: every notice at once, without scrolling
public class NotificationsTest {

    @Test
    public void noticesThatCameWhileAwayAreListedAndCountedOnceAfterTheStart() {
        DynamicTestKit.Other author = DynamicTestKit.other("被通知者");
        String post = author.post("等人点赞");
        DynamicTestKit.Other fan = DynamicTestKit.other("点赞的人");
        // The fan acts with its own token while it is the signed-in user, so the author is away
        // when these notices are made.
        fan.call("msg/praise/add", "messageId", post);
        fan.call("msg/comment/add", "messageId", post, "body", "写得好");
        fan.call("msg/comment/add", "messageId", post, "body", "再顶一下");
        // The author signs in again by its stored phone, which Other keeps without the leading
        // area code.
        TestApp.signIn(author.phone, author.nickName);

        ActivityController<MainActivity> main = TestApp.restart();
        try {
            View root = main.get().getWindow().getDecorView();
            TestApp.await(() -> DynamicTestKit.find(root, R.id.layout_dynamic, null) != null, "the notices row");
            // what the start pulls has come in
            TestYLApplication.settle();
            // One like and two comments give 3. The num_tv inside layout_dynamic is read as text.
            TestApp.await(() -> "3".contentEquals(((TextView) DynamicTestKit.find(
                    DynamicTestKit.find(root, R.id.layout_dynamic, null), R.id.num_tv, null)).getText()), "the count of 3");

            NotificationsActivity page = DynamicTestKit.open(NotificationsActivity.class, new Intent());
            TestApp.await(() -> DynamicTestKit.texts(page.getWindow().getDecorView()).contains("再顶一下"), "the comment notices");
            List<String> shown = DynamicTestKit.texts(page.getWindow().getDecorView());
            // The fan's name appears once per notice, so it must show three times. The list of
            // shown texts is put in the failure message.
            assertEquals(shown.toString(), 3, shown.stream().filter("点赞的人"::equals).count());
        } finally {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void deletingOneNoticeLeavesTheOtherListedAndStored() {
        DynamicTestKit.Other author = DynamicTestKit.other("被通知者");
        String post = author.post("等人评论");
        DynamicTestKit.Other fan = DynamicTestKit.other("评论的人");
        fan.call("msg/comment/add", "messageId", post, "body", "第一条评论");
        fan.call("msg/comment/add", "messageId", post, "body", "第二条评论");
        TestApp.signIn(author.phone, author.nickName);

        ActivityController<MainActivity> main = TestApp.restart();
        try {
            // The two comment notices must be stored before the notices screen is opened, since
            // the screen lists what is stored.
            TestApp.await(() -> DynamicMessageDao.getInstance().queryAll().size() == 2, "the two notices");
            NotificationsActivity page = DynamicTestKit.open(NotificationsActivity.class, new Intent());
            View delete = DynamicTestKit.find(page.getWindow().getDecorView(), R.id.item_delete_dynamic, null);
            // The row is the delete button's grandparent, and the swipe is sent to it.
            View row = (View) delete.getParent().getParent();
            // The kept comment is the one not in the row being deleted. If the row holds the first
            // comment, the second is kept.
            String kept = DynamicTestKit.texts(row).contains("第一条评论") ? "第二条评论" : "第一条评论";
            // the row is swiped left to show its delete button, which is then tapped
            long now = SystemClock.uptimeMillis();
            // A leftward swipe from x=300 to x=60 (240 pixels) in 90 ms uncovers the delete button
            // before it is tapped.
            row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 20, 0));
            row.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, 200, 20, 0));
            row.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_MOVE, 60, 20, 0));
            row.dispatchTouchEvent(MotionEvent.obtain(now, now + 90, MotionEvent.ACTION_UP, 60, 20, 0));
            DynamicTestKit.tap(delete);

            // The stored notices must drop to one right after the tap.
            assertEquals(1, DynamicMessageDao.getInstance().queryAll().size());
            // opened again, the screen lists the notices as stored
            NotificationsActivity again = DynamicTestKit.open(NotificationsActivity.class, new Intent());
            assertTrue(DynamicTestKit.texts(again.getWindow().getDecorView()).contains(kept));
        } finally {
            main.pause().stop().destroy();
        }
    }
}
