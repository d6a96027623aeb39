package com.evrinia.yueliao.module_base.base.db;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signed-in user's database: each user id gets a database of its own when it is rebuilt at login. */
@RunWith(RobolectricTestRunner.class)
public class UserDatabaseTest {

    @Test
    public void eachUserKeepsItsOwnFriendsAcrossRebuilds() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteHelper.rebuildDatabase(context, "10001");
        Friend friend = new Friend();
        friend.setUserId("20002");
        friend.setNickName("小明");
        friend.setStatus(2);
        assertTrue(FriendDao.getInstance().createOrUpdateFriend(friend));

        // Another user signs in: the first user's friend is not theirs.
        SQLiteHelper.rebuildDatabase(context, "10003");
        assertNull(FriendDao.getInstance().getFriend("20002"));

        // The first user signs in again and finds the friend kept.
        SQLiteHelper.rebuildDatabase(context, "10001");
        assertNotNull(FriendDao.getInstance().getFriend("20002"));
    }
}
