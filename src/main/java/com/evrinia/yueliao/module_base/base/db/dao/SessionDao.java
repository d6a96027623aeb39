/*
 * Stores the recent-conversation list in an ORMLite table keyed by sessionId, with one row per
 * friend or group. getSessionId maps incoming chat messages to a session. createNewSession and the
 * updateContent overloads then write the summary, last message id and send time, creating the row
 * when it is absent. Single-column changes share updateColumnValue, while unread totals, the hello
 * list and content search build on getAllSessionMsgList and getSession. Every database error is
 * printed and replaced by null, 0, an empty list or no change.
 */
package com.evrinia.yueliao.module_base.base.db.dao;

import android.text.TextUtils;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 最近会话表：一个好友或一个群一行，按sessionId查找
 */
public class SessionDao {
    private static volatile SessionDao instance;
    private Dao<Session, String> sessionDao;

    private SessionDao() {
        try {
            sessionDao = SQLiteHelper.getDatabaseHelper().getDao(Session.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static SessionDao getInstance() {
        // Double-checked locking: a single volatile read on the fast path and a second check under
        // the class lock before constructing.
        SessionDao result = instance;
        if (result == null) {
            synchronized (SessionDao.class) {
                result = instance;
                if (result == null) {
                    result = new SessionDao();
                    instance = result;
                }
            }
        }
        return result;
    }

    public static final void resetDao() {
        // The next getInstance builds a new instance and fetches the Dao again from the helper.
        instance = null;
    }

    /**
     * 消息所属的会话：群消息是群的jid，单聊消息是对方的userId
     */
    private static String getSessionId(ChatMessage message) {
        // An id already set on the message takes priority over the derived one.
        if (!TextUtils.isEmpty(message.getSessionId())) {
            return message.getSessionId();
        }
        if (message.isGroup()) {
            // For a group message the recipient is the group, so toUserId is the session.
            return message.getToUserId();
        }
        String selfId = CoreManager.getSelf(ModuleBase.getContext()).getUserId();
        // For a one-to-one chat the session is the other party: with self A, a message from A to B
        // and one from B to A both map to B.
        return TextUtils.equals(message.getFromUserId(), selfId) ? message.getToUserId() : message.getFromUserId();
    }

    public Session getSession(String sessionId) {
        // An empty id returns null before any query, so callers may pass an unset id.
        if (TextUtils.isEmpty(sessionId)) {
            return null;
        }
        try {
            return sessionDao.queryForId(sessionId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 由一条消息新建会话（已存在时覆盖）
     */
    public void createNewSession(ChatMessage message, String content) {
        // An existing row is reused, so its replyStatus, topTime and unread count survive and only
        // the fields set below change.
        Session session = getSession(getSessionId(message));
        if (session == null) {
            session = new Session();
            session.setSessionId(getSessionId(message));
            // A stranger's first hello marks its user before the session exists: the new session takes that reply state.
            Friend friend = message.isGroup() ? null : FriendDao.getInstance().getFriend(session.getSessionId());
            session.setReplyStatus(friend == null ? 0 : friend.getReplyStatus());
        }
        // Type 1 marks a group and 0 a one-to-one chat; getHelloMsgList filters on this value.
        session.setSessionType(message.isGroup() ? 1 : 0);
        session.setContent(content);
        session.setLastMessageId(message.getPacketId());
        session.setSendTime(message.getTimeSend());
        try {
            // createOrUpdate inserts or overwrites by sessionId, which covers both a new row and a
            // reused one.
            sessionDao.createOrUpdate(session);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用一条消息更新会话的摘要，会话不存在时新建
     */
    public void updateContent(ChatMessage message, String content) {
        Session session = getSession(getSessionId(message));
        if (session == null) {
            // A missing session falls back to createNewSession, which also sets the type and the
            // reply state.
            createNewSession(message, content);
            return;
        }
        session.setContent(content);
        session.setLastMessageId(message.getPacketId());
        session.setSendTime(message.getTimeSend());
        try {
            // The row is known to exist, so a plain update is used, and sessionType keeps its
            // stored value.
            sessionDao.update(session);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 只更新会话的摘要
     */
    public void updateContent(String sessionId, String content) {
        // Changes only content; lastMessageId and sendTime, which drive the ordering, stay as they
        // were.
        updateColumnValue(sessionId, "content", content);
    }

    /**
     * 更新会话的摘要、最后一条消息和时间，会话不存在时新建
     */
    public void updateContent(int sessionType, String sessionId, String content, String lastMessageId, long sendTime) {
        // Nothing is written for an empty id, which would otherwise become a row key.
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        Session session = getSession(sessionId);
        if (session == null) {
            session = new Session();
            session.setSessionId(sessionId);
        }
        // Unlike the ChatMessage overload, a new row created here takes no replyStatus from the
        // friend table.
        session.setSessionType(sessionType);
        session.setContent(content);
        session.setLastMessageId(lastMessageId);
        session.setSendTime(sendTime);
        try {
            sessionDao.createOrUpdate(session);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateLastMessageId(String sessionId, String lastMessageId) {
        updateColumnValue(sessionId, "lastMessageId", lastMessageId);
    }

    /**
     * 对方消息的回复状态：1待回复（打招呼），2已回复
     */
    public void updateReplyStatus(String sessionId, int replyStatus) {
        updateColumnValue(sessionId, "replyStatus", replyStatus);
    }

    /**
     * 置顶时间，0表示取消置顶
     */
    public void updateTopTime(String sessionId, long topTime) {
        updateColumnValue(sessionId, "topTime", topTime);
    }

    public void updateUnReadCount(String sessionId, int unReadCount) {
        updateColumnValue(sessionId, "unReadCount", unReadCount);
    }

    public void resetUnReadCount(String sessionId) {
        updateColumnValue(sessionId, "unReadCount", 0);
    }

    /**
     * 会话未读数加1
     */
    public void addSessionUnReadNum(String sessionId) {
        Session session = getSession(sessionId);
        if (session != null) {
            // Reads the count, then writes it back plus one, so a stored 3 becomes 4; a missing
            // session is left alone and is not created.
            updateColumnValue(sessionId, "unReadCount", session.getUnReadCount() + 1);
        }
    }

    /**
     * 某个会话的未读数
     */
    public int getSessionUnReadNumTotal(String sessionId) {
        Session session = getSession(sessionId);
        // A missing session counts as 0.
        return session == null ? 0 : session.getUnReadCount();
    }

    /**
     * 所有会话的未读数之和
     */
    public int getAllUnReadNumTotal() {
        int total = 0;
        // Sums over every row, so sessions with 2, 0 and 5 unread give 7.
        for (Session session : getAllSessionMsgList()) {
            total += session.getUnReadCount();
        }
        return total;
    }

    /**
     * 清除所有会话的未读数
     */
    public void resetAllUnReadCount() {
        UpdateBuilder<Session, String> updateBuilder = sessionDao.updateBuilder();
        try {
            // No where clause, so one statement sets unReadCount to 0 in every row.
            updateBuilder.updateColumnValue("unReadCount", 0);
            sessionDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 所有会话，置顶的在前，其余按最后消息时间倒序
     */
    public List<Session> getAllSessionMsgList() {
        List<Session> sessions = new ArrayList<>();
        try {
            // topTime descending comes first, so a session pinned at 100 with sendTime 10 sorts
            // above an unpinned one (topTime 0) with sendTime 500; equal topTime values fall back
            // to sendTime descending.
            sessions = sessionDao.queryBuilder()
                    .orderBy("topTime", false)
                    .orderBy("sendTime", false)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sessions;
    }

    /**
     * 除待回复的打招呼消息外的会话，排序同getAllSessionMsgList
     */
    public List<Session> getSessionMsgList() {
        List<Session> sessions = new ArrayList<>();
        try {
            QueryBuilder<Session, String> queryBuilder = sessionDao.queryBuilder()
                    .orderBy("topTime", false)
                    .orderBy("sendTime", false);
            // ne drops only rows whose replyStatus is 1, the pending hellos, while rows with 0 or
            // 2 stay.
            queryBuilder.where().ne("replyStatus", new SelectArg(1));
            sessions = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sessions;
    }

    /**
     * 私信未回复消息：对方发来、还没有回复的单聊会话
     */
    public List<Session> getHelloMsgList() {
        List<Session> sessions = new ArrayList<>();
        try {
            QueryBuilder<Session, String> queryBuilder = sessionDao.queryBuilder()
                    .orderBy("sendTime", false);
            // Both conditions are needed: type 0 keeps groups out, and replyStatus 1 keeps only
            // the unanswered sessions.
            queryBuilder.where().eq("sessionType", new SelectArg(0))
                    .and().eq("replyStatus", new SelectArg(1));
            sessions = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sessions;
    }

    /**
     * 聊天记录中有文字消息包含该内容的会话
     */
    public List<Session> getAllSessionByContent(String content) {
        List<Session> sessions = new ArrayList<>();
        // Empty search text returns no sessions instead of matching all of them.
        if (TextUtils.isEmpty(content)) {
            return sessions;
        }
        for (Session session : getAllSessionMsgList()) {
            // Runs one ChatMessageDao query per session, so the cost grows with the number of
            // sessions; matches keep the pinned-then-time order of the source list.
            List<ChatMessage> messages = ChatMessageDao.getInstance().queryChatMessageByContent(session.getSessionId(), content, true);
            if (messages != null && messages.size() > 0) {
                sessions.add(session);
            }
        }
        return sessions;
    }

    public void deleteSession(Session session) {
        if (session != null) {
            // Delegates to the id overload, which skips empty ids.
            deleteSession(session.getSessionId());
        }
    }

    public void deleteSession(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        try {
            sessionDao.deleteById(sessionId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllSession() {
        try {
            // A delete builder with no where clause removes every session row.
            sessionDao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void updateColumnValue(String sessionId, String columnName, Object value) {
        LogUtil.i("SessionDao=======" + "SessionDao:updateColumnValue()" + columnName);
        UpdateBuilder<Session, String> updateBuilder = sessionDao.updateBuilder();
        try {
            // The value is bound as an argument, and the where clause targets the one row with
            // this sessionId.
            updateBuilder.updateColumnValue(columnName, new SelectArg(value));
            updateBuilder.where().eq("sessionId", new SelectArg(sessionId));
            sessionDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
