package com.evrinia.yueliao.module_base.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The logged-in user's database: rebuilt per user at login, its tables, and a friend saved and read. */
@RunWith(RobolectricTestRunner.class)
public class UserDatabaseTest {

    @Test
    public void rebuildOpensTheUsersDatabaseWhereFriendDaoSavesAndReadsAFriend() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteHelper.rebuildDatabase(context, "10001");

        Friend friend = new Friend();
        friend.setUserId("20002");
        friend.setNickName("小明");
        friend.setStatus(2);
        assertTrue(FriendDao.getInstance().createOrUpdateFriend(friend));
        FriendDao.getInstance().updateRemarkName("20002", "同学");

        Friend stored = FriendDao.getInstance().getFriend("20002");
        assertNotNull(stored);
        assertEquals("小明", stored.getNickName());
        assertEquals("同学", stored.getShowName());
        assertEquals(1, FriendDao.getInstance().getAllFriends().size());

        assertTrue(context.getDatabasePath("yueliao_10001.db").exists());
        SQLiteDatabase db = SQLiteHelper.getDatabaseHelper().getReadableDatabase();
        for (String table : new String[]{"user", "friend", "session", "chatmessage", "group", "roommember", "newfriendmessage"}) {
            try (Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name=?", new String[]{table})) {
                assertEquals(table, 1, c.getCount());
            }
        }

        // Another user gets a database of its own.
        SQLiteHelper.rebuildDatabase(context, "10003");
        assertNull(FriendDao.getInstance().getFriend("20002"));
        assertTrue(context.getDatabasePath("yueliao_10003.db").exists());
    }
}
