package com.evrinia.yueliao.module_mine.single;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_mine.MineTestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * M19: the one-way friends screen asks the server for those who keep the user as a friend without
 * being kept back. A mutual friend is not one of them, so the screen shows its empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleFriendActivityTest {

    @Test
    public void mutualFriendIsNotListedAsOneWay() throws Exception {
        MineTestKit.Other pal = MineTestKit.other("互相的好友");
        TestApp.signIn("查单向好友的人");
        assertEquals(1, MineTestKit.call("friends/add", MineTestKit.selfToken(), "toUserId", pal.userId).get("resultCode").getAsInt());

        SingleFriendActivity screen = MineTestKit.open(SingleFriendActivity.class);
        TestApp.await(() -> screen.findViewById(R.id.show_nothing).getVisibility() == View.VISIBLE, "the empty one-way list");
        assertEquals(View.GONE, screen.findViewById(R.id.tv_all_choose).getVisibility());
    }
}
