/*
 * Checks the blacklist screen against the server. A user blocked through the server must appear in
 * the list, and the delete button on that row must take the user off the server's blacklist. With
 * nobody blocked, the screen must show its empty notice in place of the list.
 */
package com.evrinia.yueliao.module_mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_mine.MineTestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** M18: the blacklist lists the blocked user, taking one off it reaches the server; an empty one says so. */
@RunWith(RobolectricTestRunner.class)
public class BlackActivityTest {

    private static boolean blocked(String userId) throws Exception {
        // The whole response is searched as text for the id wrapped in quotes, so "42" matches
        // "\"42\"" but not "\"420\""; the match may sit in any quoted field.
        return MineTestKit.call("friends/black/list", MineTestKit.selfToken()).toString().contains("\"" + userId + "\"");
    }

    @Test
    public void listsTheBlockedUserAndRemovesIt() throws Exception {
        MineTestKit.Other pest = MineTestKit.other("被拉黑的人");
        TestApp.signIn("拉黑的人");
        // The block is made through the server before the screen opens, so the list comes from its
        // first load.
        MineTestKit.call("friends/blacklist/add", MineTestKit.selfToken(), "toUserId", pest.userId);

        BlackActivity screen = MineTestKit.open(BlackActivity.class);
        RecyclerView list = screen.findViewById(R.id.pull_refresh_list);
        TestApp.await(() -> MineTestKit.texts(list).contains("被拉黑的人"), "the blocked user in the list");

        // The blocked user is the only entry, so the delete button sits in the row at position 0.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_tv).performClick();
        TestApp.await(() -> {
            try {
                return !blocked(pest.userId);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, "the user off the server's blacklist");
        assertFalse(blocked(pest.userId));
    }

    @Test
    public void emptyBlacklistShowsItsNotice() {
        TestApp.signIn("没有拉黑的人");
        BlackActivity screen = MineTestKit.open(BlackActivity.class);
        TestApp.await(() -> screen.findViewById(R.id.ll_black_empty).getVisibility() == View.VISIBLE, "the empty notice");
        // Once the empty notice shows, the list container must be GONE, not just empty.
        assertEquals(View.GONE, screen.findViewById(R.id.fl_black_content).getVisibility());
    }
}
