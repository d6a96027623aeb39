/*
 * Builds friendships on the server with the signed-in user's token, then opens the one-way friends
 * screen and reads its rows. The first test adds two friends, deletes one, and waits until only
 * the deleted one is listed. The second creates two one-way friends, uses multi-select to remove
 * one, and checks that the remaining row stays in checkbox mode.
 */
package com.evrinia.yueliao.module_mine.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_mine.MineTestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * M19: the one-way friends screen asks the server for those who keep the user as a friend without
 * being kept back. A friend the user deleted still keeps the user, so it is listed; a mutual friend
 * is not.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleFriendActivityTest {

    @Test
    public void aDeletedFriendIsListedAsOneWayAndAMutualOneIsNot() throws Exception {
        MineTestKit.Other pal = MineTestKit.other("互相的好友");
        MineTestKit.Other gone = MineTestKit.other("删掉的好友");
        TestApp.signIn("查单向好友的人");
        // Each server call must report resultCode 1, so the setup is known to have succeeded
        // before the screen opens.
        assertEquals(1, MineTestKit.call("friends/add", MineTestKit.selfToken(), "toUserId", pal.userId).get("resultCode").getAsInt());
        assertEquals(1, MineTestKit.call("friends/add", MineTestKit.selfToken(), "toUserId", gone.userId).get("resultCode").getAsInt());
        assertEquals(1, MineTestKit.call("friends/delete", MineTestKit.selfToken(), "toUserId", gone.userId).get("resultCode").getAsInt());

        SingleFriendActivity screen = MineTestKit.open(SingleFriendActivity.class);
        TestApp.await(() -> MineTestKit.texts(screen).contains("删掉的好友"), "the deleted friend on the one-way list");
        // Checked after the wait, so the list has loaded by then and the mutual friend must not be
        // among its texts.
        assertFalse(MineTestKit.texts(screen).contains("互相的好友"));
    }

    /**
     * Looks up a row by its name label among the RecyclerView's current children. It returns null
     * when no bound child has that name, which covers both a removed row and a list not yet
     * loaded; rows that are not attached children are not searched.
     */
    private static View row(SingleFriendActivity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.ec_single_friend);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void afterARemovalInMultiSelectTheRowsKeepTheirCheckboxes() throws Exception {
        MineTestKit.Other first = MineTestKit.other("先解除的好友");
        MineTestKit.Other second = MineTestKit.other("留下的好友");
        TestApp.signIn("多选解除的人");
        // Adding and then deleting each friend leaves both of them still keeping the user, which
        // makes both one-way.
        for (MineTestKit.Other o : new MineTestKit.Other[] {first, second}) {
            assertEquals(1, MineTestKit.call("friends/add", MineTestKit.selfToken(), "toUserId", o.userId).get("resultCode").getAsInt());
            assertEquals(1, MineTestKit.call("friends/delete", MineTestKit.selfToken(), "toUserId", o.userId).get("resultCode").getAsInt());
        }

        SingleFriendActivity screen = MineTestKit.open(SingleFriendActivity.class);
        TestApp.await(() -> row(screen, "先解除的好友") != null && row(screen, "留下的好友") != null, "both one-way friends");
        // Select-all is tapped, then the first row's details area, and the removal that follows
        // must take only that row off the list.
        MineTestKit.click(screen, R.id.tv_all_choose);
        row(screen, "先解除的好友").findViewById(R.id.rl_details).performClick();
        MineTestKit.click(screen, R.id.tv_remove);
        // Waits until the first row is gone while the second row is still listed.
        TestApp.await(() -> row(screen, "先解除的好友") == null && row(screen, "留下的好友") != null, "the list without the removed friend");

        // The delete bar stays visible after the removal, so the screen is still in multi-select
        // mode.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_show_delete).getVisibility());
        View kept = row(screen, "留下的好友");
        // The kept row must still show its checkbox area and not the single-row remove control.
        assertEquals(View.VISIBLE, kept.findViewById(R.id.ll_choose_item).getVisibility());
        assertEquals(View.GONE, kept.findViewById(R.id.ll_remove).getVisibility());
    }
}
