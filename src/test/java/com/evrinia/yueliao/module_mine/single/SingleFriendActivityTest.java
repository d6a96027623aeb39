package com.evrinia.yueliao.module_mine.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evrinia.yueliao.TestApp;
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
        assertEquals(1, MineTestKit.call("friends/add", MineTestKit.selfToken(), "toUserId", pal.userId).get("resultCode").getAsInt());
        assertEquals(1, MineTestKit.call("friends/add", MineTestKit.selfToken(), "toUserId", gone.userId).get("resultCode").getAsInt());
        assertEquals(1, MineTestKit.call("friends/delete", MineTestKit.selfToken(), "toUserId", gone.userId).get("resultCode").getAsInt());

        SingleFriendActivity screen = MineTestKit.open(SingleFriendActivity.class);
        TestApp.await(() -> MineTestKit.texts(screen).contains("删掉的好友"), "the deleted friend on the one-way list");
        assertFalse(MineTestKit.texts(screen).contains("互相的好友"));
    }
}
