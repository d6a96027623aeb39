/*
 * Keeps one OrmLite open helper at a time, pointed at a per-user SQLite file named prefix plus
 * userId plus ".db", and the DAO singletons take their Daos from it. The helper is built lazily
 * from the saved userId. rebuildDatabase replaces it by closing the old one and clearing every DAO
 * singleton, so each one fetches a Dao from the new helper on next use. Tables are created in
 * onCreate and again in onUpgrade, each only if it does not yet exist.
 */
package com.evrinia.yueliao.module_base.base.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Contact;
import com.evrinia.yueliao.module_base.base.db.bean.DynamicMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.GroupMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Label;
import com.evrinia.yueliao.module_base.base.db.bean.MessageExtra;
import com.evrinia.yueliao.module_base.base.db.bean.MsgRoomTask;
import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.base.db.bean.OfflineMessage;
import com.evrinia.yueliao.module_base.base.db.bean.RedPacketNoticeBean;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.bean.UploadingFile;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.bean.UserAvatar;
import com.evrinia.yueliao.module_base.base.db.bean.UserHeadImage;
import com.evrinia.yueliao.module_base.base.db.bean.VideoFile;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.ContactDao;
import com.evrinia.yueliao.module_base.base.db.dao.DynamicMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.LabelDao;
import com.evrinia.yueliao.module_base.base.db.dao.MessageExtraDao;
import com.evrinia.yueliao.module_base.base.db.dao.MsgRoamTaskDao;
import com.evrinia.yueliao.module_base.base.db.dao.NewFriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.RedPacketNoticeDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.db.dao.UploadingFileDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserAvatarDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.db.dao.VideoFileDao;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.UserSP;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 当前登录用户的数据库。每个用户一个数据库文件，登录或切换账号时按userId重建。
 */
public class SQLiteHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME_PREFIX = "yueliao_";
    /**
     * Raising this makes existing files go through onUpgrade, which only adds missing tables and
     * does not change columns of existing ones.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * 本库中的所有表
     */
    private static final Class<?>[] TABLES = {
            User.class, Friend.class, Session.class, ChatMessage.class, MessageExtra.class,
            Group.class, RoomMember.class, GroupMessage.class, NewFriendMessage.class, Label.class,
            Contact.class, DynamicMessage.class, RedPacketNoticeBean.class, OfflineMessage.class,
            MsgRoomTask.class, UploadingFile.class, VideoFile.class, UserAvatar.class, UserHeadImage.class
    };

    /**
     * Read and replaced only inside the three synchronized static methods, which share the class
     * lock.
     */
    private static SQLiteHelper sHelper;

    private SQLiteHelper(Context context, String userId) {
        // Each user id gets its own file, e.g. user 10001 opens yueliao_10001.db; the null cursor
        // factory selects the default.
        super(context, DATABASE_NAME_PREFIX + userId + ".db", null, DATABASE_VERSION);
    }

    /**
     * 当前用户的数据库；还没有重建过时，打开上次登录用户的数据库
     */
    public static synchronized SQLiteHelper getDatabaseHelper() {
        if (sHelper == null) {
            Context context = ModuleBase.getContext();
            // The application context keeps this long-lived helper from holding an activity; the
            // userId saved at the last login picks the file.
            sHelper = new SQLiteHelper(context.getApplicationContext(), UserSP.getInstance(context).getUserId(""));
        }
        return sHelper;
    }

    /**
     * 根据用户Id重建数据库：关闭之前用户的数据库，打开该用户的数据库，各Dao随之重新获取
     */
    public static synchronized void rebuildDatabase(Context context, String userId) {
        LogUtil.i("SQLiteHelper=======rebuildDatabase()" + userId);
        if (sHelper != null) {
            // The previous user's connection is released before the reference is replaced.
            sHelper.close();
        }
        sHelper = new SQLiteHelper(context.getApplicationContext(), userId);
        // This must come after the assignment: a DAO fetches its Dao from getDatabaseHelper when
        // built, so clearing the DAOs after sHelper changes makes the next getInstance bind to the
        // new file.
        resetDaos();
    }

    /**
     * 删除该用户的数据库（不是当前打开的库时）
     */
    public static synchronized boolean deleteDatabase(Context context, String userId) {
        // The && short-circuits: if the name matches the open helper's file, nothing is deleted
        // and false is returned; otherwise the result is whether Android deleted the file.
        return (sHelper == null || !(DATABASE_NAME_PREFIX + userId + ".db").equals(sHelper.getDatabaseName()))
                && context.getApplicationContext().deleteDatabase(DATABASE_NAME_PREFIX + userId + ".db");
    }

    /**
     * Every DAO singleton that caches a Dao from this helper has to be listed here, or it would
     * keep using the previous user's database after a switch.
     */
    private static void resetDaos() {
        UserDao.resetDao();
        FriendDao.resetDao();
        SessionDao.resetDao();
        ChatMessageDao.resetDao();
        MessageExtraDao.resetDao();
        GroupDao.resetDao();
        RoomMemberDao.resetDao();
        GroupMessageDao.resetDao();
        NewFriendDao.resetDao();
        LabelDao.resetDao();
        ContactDao.resetDao();
        DynamicMessageDao.resetDao();
        RedPacketNoticeDao.resetDao();
        MsgRoamTaskDao.resetDao();
        UploadingFileDao.resetDao();
        VideoFileDao.resetDao();
        UserAvatarDao.resetDao();
        UserHeadImageDao.resetDao();
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        for (Class<?> table : TABLES) {
            try {
                // Each table is attempted separately, so a failure on one is logged and the rest
                // are still created.
                TableUtils.createTableIfNotExists(connectionSource, table);
            } catch (SQLException e) {
                LogUtil.e("创建表失败：" + table.getSimpleName(), e);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Upgrades reuse onCreate, which only creates missing tables, so existing rows are kept.
        onCreate(database, connectionSource);
    }
}
