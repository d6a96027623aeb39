/*
 * Keeps the local table of Friend rows in step with the server and answers the friend queries the
 * rest of the module needs, through one ORMLite Dao held by a lazily created singleton. Rows are
 * looked up by the userId column, never by the Integer id. Writes take two paths: createOrUpdate
 * stores a whole Friend object, and updateColumnValue changes one column on every row with a given
 * userId. Server User records become Friend rows through the same field mapping, repeated in
 * addUserList and both getFrindList overloads; saveFriendList then stores the list built by the
 * batch overload on one thread connection. The only shared state is the helper and Dao set in the
 * constructor, and resetDao drops the instance so that the next getInstance rebuilds both.
 */
package com.evrinia.yueliao.module_base.base.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;
import com.evrinia.yueliao.module_base.base.db.interfaces.OnCompleteListener2;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

/**
 * 好友相关
 */
public class FriendDao {
    /**
     * Comes from SQLiteHelper.getDatabaseHelper() in the constructor and is handed back through
     * OpenHelperManager.releaseHelper() in finalize.
     */
    private SQLiteHelper mHelper;
    /**
     * Set only in the constructor. getDao's SQLException is printed and swallowed there, so this
     * field stays null if the Dao could not be obtained.
     */
    private Dao<Friend, Integer> friendDao;

    /**
     * volatile so that the double-checked locking in getInstance lets other threads see a fully
     * built FriendDao, not one still being set up.
     */
    private static volatile FriendDao instance = null;

    /**
     * Private, so getInstance is the only place an instance is made; each new instance fetches the
     * helper and the Friend Dao again.
     */
    private FriendDao() {
        try {
            mHelper = SQLiteHelper.getDatabaseHelper();
            friendDao = mHelper.getDao(Friend.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static final FriendDao getInstance() {
        LogUtil.i("FriendDao=======" + "FriendDao:getInstance()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        // The first check skips the lock once an instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (FriendDao.class) {
                if (instance == null) {
                    instance = new FriendDao();
                }
            }
        }
        return instance;
    }

    public static final void resetDao() {
        LogUtil.i("FriendDao=======" + "FriendDao:resetDao()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        // Only the static reference is cleared. Callers that still hold the old object keep using
        // its Dao, and the next getInstance builds a fresh one.
        instance = null;
    }


    @Override
    protected void finalize() throws Throwable {
        // Runs only when the garbage collector reclaims this object, so when the helper is
        // released depends on collection, not on resetDao.
        super.finalize();
        //释放内存
        OpenHelperManager.releaseHelper();
    }

    //删除好友
    public void deleteFriend(String friendUserId) {
        LogUtil.i("FriendDao=======" + "FriendDao:deleteFriend()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        try {
            // Deletes every row whose userId equals the argument. If no row matches, nothing
            // changes and no error is raised; a SQLException is printed and swallowed.
            DeleteBuilder<Friend, Integer> deleteBuilder = friendDao.deleteBuilder();
            deleteBuilder.where().eq("userId", friendUserId);
            friendDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean createOrUpdateFriend(Friend friend) {
        LogUtil.i("FriendDao=======" + "FriendDao:createOrUpdateFriend()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        try {
            // ORMLite decides between insert and update by the object's id field, not by userId. A
            // Friend loaded from the table is updated, while one without a stored id is inserted
            // as a new row.
            Dao.CreateOrUpdateStatus status = friendDao.createOrUpdate(friend);
            // True when either status flag is set. On a SQLException, or when neither flag is set,
            // the method falls through and returns false.
            if (status.isCreated() || status.isUpdated()) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 新的朋友列表(未加好友)
     */
    public boolean createOrUpdateFriendByNewFriend(NewFriendMessage newFriendMessage, int status) {
        LogUtil.i("FriendDao=======" + "FriendDao:createOrUpdateFriendByNewFriend()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        try {
            // An existing row keeps all its fields and only its status changes. Only a new row
            // takes the user id and nickname from the message.
            Friend friend = getFriend(newFriendMessage.getUserId());
            // getFriend returns null both when no row exists and when its query failed, and both
            // cases lead to building a new Friend.
            if(friend==null) {
                friend = new Friend();
                friend.setUserId(newFriendMessage.getUserId());
                friend.setNickName(newFriendMessage.getNickName());
            }
            // The given status always overwrites the old one, whether the row was just loaded or
            // just built.
            friend.setStatus(status);
            // A row loaded by getFriend keeps its id, so this call updates it in place; a newly
            // built Friend is inserted instead.
            Dao.CreateOrUpdateStatus status2 = friendDao.createOrUpdate(friend);
            if (status2.isCreated() || status2.isUpdated()) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void createNewFriend(ChatMessage chatMessage) {
        LogUtil.i("FriendDao=======" + "FriendDao:createNewFriend()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        Friend friend = new Friend();
        // Chooses the other party of the message. If the sender is the current user from
        // CoreManager.getSelf, the friend is the recipient; otherwise it is the sender. For
        // example, self A sending to B stores B, while B sending to A also stores B.
        if (chatMessage.getFromUserId().equals(CoreManager.getSelf(ModuleBase.getContext()).getUserId())) {
            friend.setUserId(chatMessage.getToUserId());
        } else {
            friend.setUserId(chatMessage.getFromUserId());
        }
        friend.setNickName(chatMessage.getFromUserName());
        friend.setRemarkName(chatMessage.getFromUserName());
        // Status 0 lies outside every status set that getAllFriends, getFansFriends,
        // getAllAttentionFriends and getFriendListForGroup accept, and QuearyFriends excludes it
        // explicitly.
        friend.setStatus( 0);
        try {
            // create always inserts and does not check whether a row for this userId already
            // exists. A SQLException, including a constraint failure, is printed and swallowed.
            friendDao.create(friend);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }



    /**
     * For each non-null user, saves the avatar, loads any existing row by userId, overwrites its
     * fields from the server record, stores it with createOrUpdate and reports progress. The
     * listener's onCompleted fires once at the end, even for a null or empty list.
     */
    public void addUserList(List<User> userList, OnCompleteListener2 listener) {
        if (userList != null && userList.size() > 0) {

            // An index loop, so that progress can be reported as i + 1 out of the full size.
            // Skipped null entries and failed writes report nothing, so the counts seen by the
            // listener can jump, for example 1 of 3 and then 3 of 3.
            for (int i = 0; i < userList.size(); i++) {

                User user = userList.get(i);
                if (user != null) {
                    //保存头像
                    UserHeadImageDao.getInstance().saveUserAvatar(user.getUserId(), user.getHeadImgUrl(), user.gettHeadImgUrl());
                    String userId = user.getUserId();
                    Friend friend = null;
                    // ----- 根据"userId" 这个键查找当前好友是否存在------------------
                    QueryBuilder<Friend, Integer> queryBuilder = friendDao.queryBuilder();
                    try {
                        queryBuilder.where().eq("userId", userId);
                        friend = friendDao.queryForFirst(queryBuilder.prepare());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // ----- 如果不存在则创建,存在则修改------------------
                    if (friend == null) {
                        // Only rows not found get a new object. A row that was found keeps its id,
                        // so createOrUpdate updates it rather than adding a second row for the
                        // same userId.
                        friend = new Friend();
                    }
                    friend.setAccount(user.getAccount());
                    friend.setBirthday(user.getBirthday());
                    friend.setSex(user.getSex());
                    friend.setCountryId(user.getCountryId());
                    friend.setProvinceId(user.getProvinceId());
                    friend.setCityId(user.getCityId());
                    friend.setAreaId(user.getAreaId());
                    friend.setCreateTime(user.getCreateTime());
                    friend.setHeadImgUrl(user.getHeadImgUrl());

                    // getFriends() and getSettings() are called with no null check. A user whose
                    // record lacks them throws a NullPointerException that nothing here catches,
                    // which ends the loop before onCompleted.
                    friend.setReplyStatus(user.getFriends().getReplyStatus());//设置回复朋友圈、动态状态
                    friend.setOnlyAllowAttentionSendMsg(user.getSettings().getOnlyAllowAttentionSendMsg());

                    friend.setUserId(userId);
                    friend.setNickName(user.getNickName());
                    friend.setRemarkName(user.getFriends().getRemarkName());
                    // Order of precedence: toUserType 2 gives status 8, otherwise the server
                    // status is copied. A blacklist value of 1, checked afterwards, overrides
                    // either one with -1. For example, toUserType 2 with blacklist 1 ends as -1.
                    if (user.getFriends().getToUserType() == 2) {
                        friend.setStatus( 8);
                    } else {
                        friend.setStatus( user.getFriends().getStatus());
                    }
                    // Only ever raised to 1 here. A server value other than 1 leaves the stored
                    // isBeBlack of an existing row unchanged.
                    if (user.getFriends().getIsBeenBlack() == 1) {
                        friend.setIsBeBlack( 1);   // 被拉黑
                    }
                    if (user.getFriends().getBlacklist() == 1) {
                        friend.setStatus( -1); // 拉黑别人
                    }

                    friend.setScreenShotNotice(user.getFriends().getScreenShotNotice());   // 截屏通知
                    friend.setIsReadDestroy(user.getFriends().getIsReadDestroy());
                    friend.setOfflineNoPushMsg(user.getFriends().getOfflineNoPushMsg());
                    friend.setChatRecordTimeOut(user.getFriends().getChatRecordTimeOut());   // 消息过期时间
                    try {
                        // A failed write is printed and the loop moves on to the next user, so one
                        // bad record does not stop the rest.
                        friendDao.createOrUpdate(friend);
                        if (listener != null) {
                            // Called only after a successful write.
                            listener.onLoading(i + 1, userList.size());
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (listener != null) {
            // Fires whether the list was null, empty or only partly stored, so the caller cannot
            // tell those cases apart from this call alone.
            listener.onCompleted();
        }
    }


    /**
     * 查询离线不推送消息的所有好友
     */
    public List<Friend> getAllOfflineNoPushMsgFriends() {
        LogUtil.i("FriendDao=======" + "FriendDao:getAllOfflineNoPushMsgFriends()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        // Made before the try block, so a failed query returns an empty list, never null.
        List<Friend> friendList = new ArrayList<>();
        try {
            QueryBuilder<Friend, Integer> queryBuilder = friendDao.queryBuilder();
            Where<Friend, Integer> where = queryBuilder.where();
            where.eq("offlineNoPushMsg", 1);
            PreparedQuery<Friend> preparedQuery = where.prepare();
            // Returns every row whose offlineNoPushMsg column equals exactly 1.
            friendList = friendDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return friendList;
    }

    public List<Friend> getAllFriends() {
        LogUtil.i("FriendDao=======" + "FriendDao:getAllFriends()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        List<Friend> friendList = new ArrayList<>();
        try {
            QueryBuilder<Friend, Integer> queryBuilder = friendDao.queryBuilder();
            Where<Friend, Integer> where = queryBuilder.where();
            where.in("status", 2, 8);
            PreparedQuery<Friend> preparedQuery = where.prepare();
            friendList = friendDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return friendList;
    }

    public List<Friend> getFansFriends() {
        LogUtil.i("FriendDao=======" + "FriendDao:getFansFriends()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        List<Friend> friendList = new ArrayList<>();
        try {
            QueryBuilder<Friend, Integer> queryBuilder = friendDao.queryBuilder();
            Where<Friend, Integer> where = queryBuilder.where();
            where.in("status", 2, 8, 5);
            where.and()
                    .ne("userId", 10001)
                    .and()
                    .ne("userId", 1100);
            PreparedQuery<Friend> preparedQuery = where.prepare();
            friendList = friendDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return friendList;
    }

    public List<Friend> getAllAttentionFriends() {
        LogUtil.i("FriendDao=======" + "FriendDao:getAllAttentionFriends()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        List<Friend> friendList = new ArrayList<Friend>();
        try {
            QueryBuilder<Friend, Integer> queryBuilder = friendDao.queryBuilder();
            Where<Friend, Integer> where = queryBuilder.where();
            where.in("status", 2, 8, 1);
            where.and()
                    .ne("userId", 10001)
                    .and()
                    .ne("userId", 1100);
            PreparedQuery<Friend> preparedQuery = where.prepare();
            friendList = friendDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return friendList;
    }

    public String getRemarkName(String userId) {
        LogUtil.i("FriendDao=======" + "FriendDao:getRemarkName()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        QueryBuilder<Friend, Integer> queryBuilder = friendDao.queryBuilder();
        // Selects only the remarkName column, so the raw query returns string arrays instead of
        // Friend objects.
        queryBuilder.selectRaw("remarkName");
        try {
            queryBuilder.where().eq("userId", userId);
            GenericRawResults<String[]> results = friendDao.queryRaw(queryBuilder.prepareStatementString());
            if (results != null) {
                String[] firstResult = results.getFirstResult();
                if (firstResult != null && firstResult.length > 0) {
                    // The first column of the first matching row. A row whose remarkName is NULL
                    // gives null here, not the empty string.
                    return firstResult[0];
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached when no row matches or the query throws; either way the caller gets an empty
        // string.
        return "";
    }


    public List<Friend> QuearyFriends(String content) {
        LogUtil.i("FriendDao=======" + "FriendDao:QuearyFriends()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        List<Friend> friendList = new ArrayList<>();
        try {
            QueryBuilder<Friend, Integer> queryBuilder = friendDao.queryBuilder();
            Where<Friend, Integer> where = queryBuilder.where();
            where.or(
                    where.like("remarkName", "%" + content + "%").and().ne("status", 0).and()
                            .ne("status", 5)
                            .and()
                            .ne("status", -1).and().ne("isBeBlack", 1),
                    where.like("nickName", "%" + content + "%").and().ne("status", 0).and()
                            .ne("status", 5)
                            .and()
                            .ne("status", -1).and().ne("isBeBlack", 1),
                    where.like("account", content).and().ne("status", 0).and()
                            .ne("status", 5)
                            .and()
                            .ne("status", -1).and().ne("isBeBlack", 1));
            PreparedQuery<Friend> preparedQuery = where.prepare();
            friendList = friendDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return friendList;
    }

    public List<Friend> getFriendListForGroup() {
        LogUtil.i("FriendDao=======" + "FriendDao:getFriendListForGroup()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        List<Friend> friendList = new ArrayList<>();
        try {
            QueryBuilder<Friend, Integer> queryBuilder = friendDao.queryBuilder();
            Where<Friend, Integer> where = queryBuilder.where();
            where.in("status", 2);
            PreparedQuery<Friend> preparedQuery = where.prepare();
            friendList = friendDao.query(preparedQuery);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return friendList;
    }

    public List<Friend> getAllBlackList() {
        LogUtil.i("FriendDao=======" + "FriendDao:getAllBlackList()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        List<Friend> friendList = new ArrayList<>();
        try {
            QueryBuilder<Friend, Integer> queryBuilder = friendDao.queryBuilder();
            Where<Friend, Integer> where = queryBuilder.where();
            where.eq("status", -1);
            PreparedQuery<Friend> preparedQuery = where.prepare();
            friendList = friendDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return friendList;

    }

    public Friend getFriend(String toUserId) {
        LogUtil.i("FriendDao=======" + "FriendDao:getFriend()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        Friend friend = null;
        try {
            QueryBuilder<Friend, Integer> queryBuilder = friendDao.queryBuilder();
            Where<Friend, Integer> where = queryBuilder.where();
            where.eq("userId", toUserId);
            PreparedQuery<Friend> preparedQuery = where.prepare();
            // Returns the first row with this userId, or null when there is none or the query
            // fails. createOrUpdateFriendByNewFriend relies on null meaning there is no local row.
            friend = friendDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return friend;
    }


    /**
     * 查询是否设置过回复朋友圈权限
     */
    public Friend getReplyFriend(String toUserId) {
        LogUtil.i("FriendDao=======" + "FriendDao:getReplyFriend()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        Friend friend = null;
        try {
            QueryBuilder<Friend, Integer> queryBuilder = friendDao.queryBuilder();
            Where<Friend, Integer> where = queryBuilder.where();
            where.eq("userId", toUserId).and().eq("replyStatus", 2).and().ne("status", -1).and().ne("isBeBlack", 1);   //拉黑和被拉黑的联系人除外
            PreparedQuery<Friend> preparedQuery = where.prepare();
            friend = friendDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return friend;
    }


    public void updateFriendReadDestroy(String mFriendId, int isChatDestroy) {
        LogUtil.i("FriendDao=======" + "FriendDao:updateFriendReadDestroy()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        // Each update method below hands one column name and value to updateColumnValue, which
        // changes every row with that userId.
        updateColumnValue(mFriendId, "isReadDestroy", isChatDestroy);

    }

    public void updateFriendStatus(String mFriendId, int status) {
        LogUtil.i("FriendDao=======" + "FriendDao:updateFriendStatus()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        updateColumnValue(mFriendId, "status", status);
    }

    public void updateBeBlack(String mFriendId, int isBlackBlacked) {
        LogUtil.i("FriendDao=======" + "FriendDao:updateBeBlack()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        updateColumnValue(mFriendId, "isBeBlack", isBlackBlacked);

    }

    public void updateFriendAttentionTag(String mFriendId, int status) {
        LogUtil.i("FriendDao=======" + "FriendDao:updateFriendAttentionTag()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        updateColumnValue(mFriendId, "attentionTag", status);
    }

    public void updateHeadImgUrl(String mFriendId, String url) {
        LogUtil.i("FriendDao=======" + "FriendDao:updateHeadImgUrl()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        updateColumnValue(mFriendId, "headImgUrl", url);
    }

    public void updateNickName(String mFriendId, String nickName) {
        LogUtil.i("FriendDao=======" + "FriendDao:updateNickName()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        updateColumnValue(mFriendId, "nickName", nickName);

    }

    public void updateRemarkName(String mFriendId, String content) {
        LogUtil.i("FriendDao=======" + "FriendDao:updateRemarkName()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        updateColumnValue(mFriendId, "remarkName", content);
    }

    public void updateDraftContent(String mFriendId, String content, long time) {
        LogUtil.i("FriendDao=======" + "FriendDao:updateDraftContent()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        updateColumnValue(mFriendId, "draftContent", content);
        // Two separate UPDATE statements with no transaction around them. If the second one fails,
        // the new draftContent stays stored next to the old draftTime.
        updateColumnValue(mFriendId, "draftTime",time);
    }



    public void updateRemarkNameAndDescribe(String mFriendId, String content,String describe) {
        LogUtil.i("FriendDao=======" + "FriendDao:updateRemarkNameAndDescribe()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        updateColumnValue(mFriendId, "remarkName", content);
        // Two separate UPDATE statements, as in updateDraftContent, so remarkName can change while
        // describe does not.
        updateColumnValue(mFriendId, "describe", describe);
    }

    public void updateReplyStatus(String mFriendId, int status) {
        LogUtil.i("FriendDao=======" + "FriendDao:updateReplyStatus()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        updateColumnValue(mFriendId, "replyStatus", status);
    }

    public void updateTopTime(String mFriendId) {
        LogUtil.i("FriendDao=======" + "FriendDao:updateTopTime()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        // Stores the current time from TimeUtil. resetTopFriend writes 0 to the same column, so a
        // non-zero topTime means the friend was pinned.
        updateColumnValue(mFriendId, "topTime", TimeUtil.sk_time_current_time());   // 指定时间戳
    }

    public void resetTopFriend(String mFriendId) {
        // The only updater here that writes no log line.
        updateColumnValue(mFriendId, "topTime", 0);
    }

    public void updateOfflineNoPushMsgStatus(String mFriendId, int status) {
        LogUtil.i("FriendDao=======" + "FriendDao:updateOfflineNoPushMsgStatus()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        updateColumnValue(mFriendId, "offlineNoPushMsg", status);

    }

    public void updateDownloadTime(String mFriendId, long second) {
        LogUtil.i("FriendDao=======" + "FriendDao:updateDownloadTime()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        updateColumnValue(mFriendId, "downloadTime", second);
    }

    public void updateChatRecordTimeOut(String mFriendId, double day) {
        LogUtil.i("FriendDao=======" + "FriendDao:updateChatRecordTimeOut()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        // The double is written unchanged, so fractions of a day are kept in the column.
        updateColumnValue(mFriendId, "chatRecordTimeOut", day);
    }

    private void updateColumnValue(String mFriendId, String columnName, Object value) {
        LogUtil.i("FriendDao=======" + "FriendDao:updateColumnValue()"+ Thread.currentThread()+" 时间："+System.currentTimeMillis());
        UpdateBuilder<Friend, Integer> updateBuilder = friendDao.updateBuilder();
        try {
            // columnName must be the database column name, since ORMLite puts it into SET column =
            // value with value as its argument.
            updateBuilder.updateColumnValue(columnName, value);
            updateBuilder.where().eq("userId", mFriendId);
            // Affects every row whose userId matches, or none if the id is unknown. A SQLException
            // is printed and swallowed, so callers never learn whether a row changed.
            friendDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据用户信息生成好友信息
     */
    public Friend getFrindList(User user) {
        // ----- 开始添加好友信息-----------------------------
        {
            //保存头像
            UserHeadImageDao.getInstance().saveUserAvatar(user.getUserId(), user.getHeadImgUrl(), user.gettHeadImgUrl());
            // Reads the same fields as addUserList, but always starts from a new Friend and writes
            // nothing to the friend table. The avatar save above is its only database side effect.
            String userId = user.getUserId();
            // Carries no id read from the database, so saving it with createOrUpdate is settled by
            // ORMLite's id check, not by any existing row's userId.
            Friend friend = new Friend();

            friend.setAccount(user.getAccount());
            friend.setBirthday(user.getBirthday());
            friend.setSex(user.getSex());
            friend.setCountryId(user.getCountryId());
            friend.setProvinceId(user.getProvinceId());
            friend.setCityId(user.getCityId());
            friend.setAreaId(user.getAreaId());
            friend.setCreateTime(user.getCreateTime());
            friend.setHeadImgUrl(user.getHeadImgUrl());

            friend.setReplyStatus(user.getFriends().getReplyStatus());//设置回复朋友圈、动态状态
            friend.setOnlyAllowAttentionSendMsg(user.getSettings().getOnlyAllowAttentionSendMsg());

            friend.setUserId(userId);
            friend.setNickName(user.getNickName());
            friend.setRemarkName(user.getFriends().getRemarkName());
            // Same precedence as addUserList: 8 for toUserType 2, otherwise the server status, and
            // then -1 when blacklist is 1.
            if (user.getFriends().getToUserType() == 2) {
                friend.setStatus( 8);
            } else {
                friend.setStatus( user.getFriends().getStatus());
            }
            // isBeBlack stays at the Friend default unless the server flag is 1.
            if (user.getFriends().getIsBeenBlack() == 1) {
                friend.setIsBeBlack( 1);   // 被拉黑
            }
            if (user.getFriends().getBlacklist() == 1) {
                friend.setStatus( -1); // 拉黑别人
            }

            friend.setScreenShotNotice(user.getFriends().getScreenShotNotice());   // 截屏通知
            friend.setIsReadDestroy(user.getFriends().getIsReadDestroy());
            friend.setOfflineNoPushMsg(user.getFriends().getOfflineNoPushMsg());
            friend.setChatRecordTimeOut(user.getFriends().getChatRecordTimeOut());   // 消息过期时间

            // getFriends() and getSettings() are dereferenced without checks above, so a user
            // missing either throws before this return.
            return friend;
        }
        // ----- 结束添加好友信息-----------------------------
    }

    /**
     * 批量根据用户信息生成好友信息
     */

    public List<Friend> getFrindList(List<User> userList) {
        List<Friend> friendList = new ArrayList<Friend>();
        // A null or empty input gives an empty list, and null entries are skipped, so the result
        // can be shorter than the input.
        if (userList != null && userList.size() > 0) {
            for (int i = 0; i < userList.size(); i++) {

                // ----- 开始添加好友信息-----------------------------
                {
                    User user = userList.get(i);
                    if (user != null) {

                        //保存头像
                        UserHeadImageDao.getInstance().saveUserAvatar(user.getUserId(), user.getHeadImgUrl(), user.gettHeadImgUrl());
                        String userId = user.getUserId();
                        // A new object for each user, so the result never reuses rows already
                        // stored.
                        Friend friend = new Friend();

                        friend.setAccount(user.getAccount());
                        friend.setBirthday(user.getBirthday());
                        friend.setSex(user.getSex());
                        friend.setCountryId(user.getCountryId());
                        friend.setProvinceId(user.getProvinceId());
                        friend.setCityId(user.getCityId());
                        friend.setAreaId(user.getAreaId());
                        friend.setCreateTime(user.getCreateTime());
                        friend.setHeadImgUrl(user.getHeadImgUrl());

                        friend.setReplyStatus(user.getFriends().getReplyStatus());//设置回复朋友圈、动态状态
                        friend.setOnlyAllowAttentionSendMsg(user.getSettings().getOnlyAllowAttentionSendMsg());

                        friend.setUserId(userId);
                        friend.setNickName(user.getNickName());
                        friend.setRemarkName(user.getFriends().getRemarkName());
                        if (user.getFriends().getToUserType() == 2) {
                            friend.setStatus( 8);
                        } else {
                            friend.setStatus( user.getFriends().getStatus());
                        }
                        if (user.getFriends().getIsBeenBlack() == 1) {
                            friend.setIsBeBlack( 1);   // 被拉黑
                        }
                        if (user.getFriends().getBlacklist() == 1) {
                            friend.setStatus( -1); // 拉黑别人
                        }

                        friend.setScreenShotNotice(user.getFriends().getScreenShotNotice());   // 截屏通知
                        friend.setIsReadDestroy(user.getFriends().getIsReadDestroy());
                        friend.setOfflineNoPushMsg(user.getFriends().getOfflineNoPushMsg());
                        friend.setChatRecordTimeOut(user.getFriends().getChatRecordTimeOut());   // 消息过期时间
                        // 放入集合等待存储
                        friendList.add(friend);
                    }
                }
                // ----- 结束添加好友信息-----------------------------
            }
        }
        // Nothing has been written to the friend table at this point; the list is meant for
        // saveFriendList.
        return friendList;
    }

    /**
     * 批量处理好友信息
     *
     * 事务提交至数据库
     */
    public void saveFriendList(List<Friend> userList) {
        try {
            // Ties one database connection to this thread, so every createOrUpdate in the loop
            // below runs on it.
            DatabaseConnection conn = friendDao.startThreadConnection();
            //将自动提交设置为false.
            Savepoint savePoint = conn.setSavePoint(null);
            // userList must not be null: the resulting NullPointerException is not a SQLException
            // and escapes this method.
            for (Friend friend : userList) {
                try {
                    // Each row's failure is caught inside the loop, so the other rows are still
                    // written and the commit still runs.
                    friendDao.createOrUpdate(friend);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // Reached after the loop whatever happened to individual rows. A SQLException from
            // commit jumps to the outer catch.
            conn.commit(savePoint);
            // Hands the thread's connection back; every call to startThreadConnection needs one
            // call to this.
            friendDao.endThreadConnection(conn);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
