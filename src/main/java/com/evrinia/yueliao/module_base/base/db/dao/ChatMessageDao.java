/*
 * Stores, deduplicates, queries, updates and deletes ChatMessage rows through one ORMLite Dao,
 * held by a lazily created singleton that resetDao clears. Incoming messages are checked against
 * existing rows by packetId before they are inserted, and single-message saves also push a preview
 * text into the session table through SessionDao; convertContent builds that text from the message
 * type. Batch work runs on one thread connection with a savepoint: it is committed on success and
 * rolled back by endBatchConnection otherwise. Most column updates are keyed by packetId, while
 * upload and download updates use the _id primary key. Except in queryBehindMessages, SQL failures
 * are caught and printed, and methods then fall back to false, null, zero or a partly filled or
 * empty list.
 */
package com.evrinia.yueliao.module_base.base.db.dao;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.GsonUtils;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.bean.GameInviteBean;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.MsgRoomTask;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.file.XfileUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.funtion.message.ChatMessageHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every public method works on the shared MessageDao field. Rows are matched mostly by packetId;
 * the integer _id primary key is used for upload and download updates and as a tie-breaker when
 * ordering by timeSend.
 */
public class ChatMessageDao {
    /**
     * The single shared instance. It is null until the first getInstance call, and again after
     * resetDao.
     */
    private static ChatMessageDao instance;
    private static final String TAG = ChatMessageDao.class.getSimpleName();
    /**
     * Dao for the ChatMessage table with Integer ids. It stays null when the constructor's getDao
     * call throws, and later calls then dereference null.
     */
    public Dao<ChatMessage, Integer> MessageDao;

    /**
     * Synchronized, so concurrent first calls create only one instance. Each call logs the calling
     * thread and the current time, even when the instance already exists.
     */
    public static synchronized ChatMessageDao getInstance() {
        LogUtil.i("ChatMessageDao=======" + "ChatMessageDao getInstance()" + Thread.currentThread() + " 时间：" + System.currentTimeMillis());
        if (instance == null) {
            if (instance == null) {
                instance = new ChatMessageDao();
                LogUtil.i("ChatMessageDao=======" + "ChatMessageDao getInstance()得到" + Thread.currentThread() + " 时间：" + System.currentTimeMillis());
            }
        }
        return instance;
    }

    /**
     * Only clears the static reference. The next getInstance call builds a new instance that
     * fetches its Dao from SQLiteHelper again, while callers still holding the old reference keep
     * using the old Dao.
     */
    public static final void resetDao() {
        instance = null;
    }


    /**
     * Fetches the Dao from the database helper once per instance. A SQLException is only printed,
     * which leaves MessageDao null.
     */
    private ChatMessageDao() {
        try {
            MessageDao = ((Dao<ChatMessage, Integer>) SQLiteHelper.getDatabaseHelper().getDao(ChatMessage.class));
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the garbage collector reclaims an instance, and releases the helper held by
     * ORMLite's OpenHelperManager. It is not triggered by resetDao or by any explicit call.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        OpenHelperManager.releaseHelper();
    }

    /**
     * 此方法慎用，删除所有聊天消息
     */
    public boolean deleteAllMessage() {
        // Deletes, in a single DELETE statement, every row whose sessionId is not 8. SQL's <> also
        // leaves rows with a NULL sessionId in place. Returns true once the statement runs,
        // whatever the row count, and false only on SQLException.
        LogUtil.i("ChatMessageDao=======" + "ChatMessageDao:deleteAllMessage()");
        try {
            DeleteBuilder<ChatMessage, Integer> deleteBuilder = MessageDao.deleteBuilder();
            deleteBuilder.where().ne("sessionId", 8);
            MessageDao.delete(deleteBuilder.prepare());
            return true;
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 保存聊天消息
     *
     * @param message 保存单条消息时
     */
    public boolean saveNewSingleChatMessage(String sessionId, ChatMessage message) {
        // Steps in order: reject a null message, reject types that XfileUtil marks as not
        // chat-visible, reject a packetId that already exists, resolve the sender's display name
        // for group messages, stamp the sessionId, insert, store any extra, and refresh the
        // session preview. Duplicates and invisible types return false without writing anything.
        // Returns true once the insert and the steps after it finish.
        LogUtil.i("ChatMessageDao========" + "ChatMessageDao:saveNewSingleChatMessage()");
        boolean isSave;
        if (message == null) {
            return false;
        }
        if (XfileUtil.isNotChatVisibility(message.getType())) {
            LogUtil.i("isNotChatVisibility");
            return false;
        }
        List<ChatMessage> msgList;
        try {

            // queryForEq returns every row with this packetId. Any match, whatever its type or
            // session, makes the message a duplicate.
            msgList = MessageDao.queryForEq("packetId", message.getPacketId());
            LogUtil.i(message.getPacketId());
            if (msgList != null && msgList.size() > 0) {
                LogUtil.i("重复消息");
                return false;
            }
            // For every type except 26 and 10, group messages get their fromUserName replaced. The
            // room remark for this sender in sessionId wins; failing that, the sender's friend
            // remark is used; otherwise the incoming name stays. Example: no room remark and a
            // friend remark "X" give the name "X".
            if (message.getType() != 26) {
                if (message.getType() != 10 && message.isGroup()) {
                    String friendName = RoomMemberDao.getInstance().getRoomRemarkName(sessionId, message.getFromUserId());
                    if (!TextUtils.isEmpty(friendName)) {
                        message.setFromUserName(friendName);
                    } else {
                        Friend mFriendUser = BaseHttpManager.getDBDao(FriendDao.class).getFriend(message.getFromUserId());
                        if (mFriendUser != null && !TextUtils.isEmpty(mFriendUser.getRemarkName())) {
                            message.setFromUserName(mFriendUser.getRemarkName());
                        }
                    }
                }
            }
            // Set here so that it overrides whatever sessionId the message carried; the row is
            // filed under the caller's session.
            message.setSessionId(sessionId);
            MessageDao.create(message);
            // The extra is linked to the message by copying packetId into its _packetId just
            // before its own insert. If that insert throws, the message row is already saved while
            // this method returns false.
            if (message.getExtra() != null) {
                message.getExtra().set_packetId(message.getPacketId());
                MessageExtraDao.getInstance().msgExtraDao.create(message.getExtra());
            }
            isSave = true;
            LogUtil.i("存表成功");
            LogUtil.i("更新好友表部分字段");
            // Type 26 rows never touch the session table. For other types, the session preview
            // gets convertContent's text; for example, a type 2 message shows the msg_picture
            // string instead of its raw content.
            if (message.getType() != 26) {
                String content = convertContent(message, message.getContent());
                BaseHttpManager.getDBDao(SessionDao.class).updateContent(message, content);
            }
        } catch (java.sql.SQLException e) {
            isSave = false;
            e.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            isSave = false;
        }
        return isSave;
    }

    public List<ChatMessage> filterReMessageList(List<ChatMessage> messageList) {
        // Returns, in input order, the messages whose packetId is not yet stored, with all lookups
        // running on one thread connection. Two input entries that share an unstored packetId are
        // both kept, because only the table is checked. If a lookup throws, the list gathered so
        // far is returned.
        LogUtil.i("ChatMessageDao=======" + "ChatMessageDao:filterReMessageList()");
        List<ChatMessage> tempList = new ArrayList<>();
        DatabaseConnection conn = null;
        Savepoint point = null;
        boolean committed = false;
        try {
            conn = MessageDao.startThreadConnection();
            // setSavePoint(null) opens an unnamed savepoint on this connection. Both commit(point)
            // and endBatchConnection's rollback refer to it.
            point = conn.setSavePoint(null);
            // Nothing is written in this loop; the savepoint only wraps the reads on the shared
            // connection, so the commit changes no rows.
            for (ChatMessage message : messageList) {
                List<ChatMessage> msgList = MessageDao.queryForEq("packetId", message.getPacketId());
                if (msgList == null || msgList.size() <= 0) {
                    tempList.add(message);
                    continue;
                }
                LogUtil.i("ChatMessageDao====== filterReMessageList() 重复消息");
            }
            conn.commit(point);
            committed = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endBatchConnection(conn, point, committed);
        }
        return tempList;
    }

    /**
     * 批量保存聊天消息 聊天记录批量保存到本地
     */
    public void saveNewSingleChatMessageList(List<ChatMessage> list) {
        // Inserts the whole list in one transaction. Each create runs on the thread connection,
        // and a failure on any element rolls back to the savepoint, so none of the list is kept.
        // Unlike saveNewSingleChatMessage, it does no duplicate check, no sessionId stamping and
        // no session update, so each message must already carry its sessionId and a new packetId.
        LogUtil.i("ChatMessageDao=======" + "ChatMessageDao:saveNewSingleChatMessageList()");
        DatabaseConnection conn = null;
        Savepoint point = null;
        boolean committed = false;
        try {
            LogUtil.i("saveChatMessage=========批量保存...开始....." + Thread.currentThread() + "时间：" + System.currentTimeMillis());
            conn = MessageDao.startThreadConnection();
            point = conn.setSavePoint(null);
            for (ChatMessage message : list) {
                MessageDao.create(message);
            }
            // committed is set only after commit succeeds. An exception thrown by commit itself
            // therefore still leads to a rollback in endBatchConnection.
            conn.commit(point);
            committed = true;
            LogUtil.i("saveChatMessage========批量保存...结束....." + Thread.currentThread() + "时间：" + System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endBatchConnection(conn, point, committed);
        }
    }

    /**
     * Closes a batch started by filterReMessageList or saveNewSingleChatMessageList. A null conn
     * means startThreadConnection failed and there is nothing to release. Otherwise an uncommitted
     * savepoint is rolled back, and endThreadConnection still runs when the rollback throws,
     * because each step has its own catch.
     */
    private void endBatchConnection(DatabaseConnection conn, Savepoint point, boolean committed) {
        if (conn == null) {
            return;
        }
        if (!committed) {
            try {
                conn.rollback(point);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            MessageDao.endThreadConnection(conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存漫游聊天消息
     *
     * @param message 保存单条消息时
     */
    public boolean saveRoamingChatMessage(String sessionId, final ChatMessage message) {
        LogUtil.i("ChatMessageDao=========" + "ChatMessageDao:saveRoamingChatMessage()");
        boolean isSave;
        // The message must not be null: this call runs before the try block, so a null message
        // throws to the caller. Decryption and ChatMessageHelper's special-message handling happen
        // before the visibility check, so they run even for messages that are then skipped.
        message.setSessionId(sessionId);
        ChatMessageHelper.decryptDES(message);

        // 在这里，可以集中处理一些特殊消息
        ChatMessageHelper.handlerRoamingSpecialMessage(message);
        // 存表
        LogUtil.i("开始存消息");
        if (XfileUtil.isNotChatVisibility(message.getType())) {
            LogUtil.i("isNotChatVisibility");
            return false;
        }
        List<ChatMessage> msgList;
        try {
            // Uses the same packetId duplicate check as live messages. Only the bare row is
            // inserted here: no name resolution, no extra storage and no session update.
            msgList = MessageDao.queryForEq("packetId", message.getPacketId());
            LogUtil.i(message.getPacketId());
            if (msgList != null && msgList.size() > 0) {
                LogUtil.i("重复消息");
                return false;
            }

            MessageDao.create(message);
            isSave = true;
            LogUtil.i("存表成功");
            LogUtil.i("更新好友表部分字段");
        } catch (java.sql.SQLException e) {
            isSave = false;
            e.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            isSave = false;
        }
        return isSave;
    }

    /**
     * 保存单条新的消息，并更新或创建对应的会话
     */
    public boolean saveNewSingleAnswerMessage(String friendid, String sessionId, ChatMessage message) {
        // Looks up the session first. An existing session gets its preview refreshed with
        // convertContent's text; a missing one is created from the raw content. The session is
        // written before the message row, so a failing insert leaves the session already changed.
        boolean isSave = true;
        LogUtil.i("ChatMessageDao=========" + "ChatMessageDao:saveNewSingleAnswerMessage()");
        // Called outside the try block, so a null message throws here rather than returning false.
        if (XfileUtil.isNotChatVisibility(message.getType())) {
            return false;
        }
        List<ChatMessage> msgList;
        try {
            msgList = MessageDao.queryForEq("packetId", message.getPacketId());
            if (msgList != null && msgList.size() > 0) {
                isSave = false;
                return isSave;
            }

            Session session = BaseHttpManager.getDBDao(SessionDao.class).getSession(sessionId);
            if (session != null) {
                String content = convertContent(message, message.getContent());
                BaseHttpManager.getDBDao(SessionDao.class).updateContent(message, content);
            } else {
                BaseHttpManager.getDBDao(SessionDao.class).createNewSession(message, message.getContent());
            }
            message.setSessionId(sessionId);
            MessageDao.create(message);

            isSave = true;
        } catch (java.sql.SQLException e) {
            isSave = false;
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
            isSave = false;
        }
        return isSave;
    }


    /**
     * 删除某条单条聊天消息
     *
     * @param message 删除单条消息时
     */
    public boolean deleteSingleChatMessage(ChatMessage message) {
        // Deletes every row that carries this message's packetId, not only one. Returns true when
        // at least one existed, and false when none did or the query or delete threw.
        LogUtil.i("ChatMessageDao=========" + "ChatMessageDao:deleteSingleChatMessage()");
        boolean isDelete = false;
        List<ChatMessage> msgList;
        try {
            msgList = MessageDao.queryForEq("packetId", message.getPacketId());
            if (msgList != null && msgList.size() > 0) {
                MessageDao.delete(msgList);
                isDelete = true;
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return isDelete;
    }

    /**
     * 删除某条单条聊天消息
     *
     * @param packetID 根据ID信息删除单天消息
     */
    public boolean deleteSingleChatMessage(String packetID) {
        // Same behaviour as the ChatMessage overload, keyed by the raw packetId. updateReadMessage
        // calls this overload.
        LogUtil.i("ChatMessageDao=========" + "ChatMessageDao:deleteSingleChatMessage()");
        boolean isDelete = false;
        List<ChatMessage> msgList;
        try {
            msgList = MessageDao.queryForEq("packetId", packetID);
            if (msgList != null && msgList.size() > 0) {
                MessageDao.delete(msgList);
                isDelete = true;
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return isDelete;
    }

    /**
     * 删除某个会话中已过期的聊天消息
     *
     * @param sessionId
     */
    public boolean deleteOutTimeChatMessage(String sessionId) {
        // Selects rows of the session whose deleteTime is set (neither -1 nor 0) and earlier than
        // TimeUtil's current time, then deletes them. Always returns false, even when rows were
        // removed.
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        try {
            // Example: at current time 1000, rows with deleteTime -1, 0, 900 and 1200 are checked,
            // and only the 900 row is deleted.
            queryBuilder.where().eq("sessionId", sessionId).and().ne("deleteTime", -1).and().ne("deleteTime", 0).and().lt("deleteTime", TimeUtil.sk_time_current_time());
            List<ChatMessage> msgs = MessageDao.query(queryBuilder.prepare());
            LogUtil.i("deleteTime========" + TimeUtil.sk_time_current_time());
            if (msgs != null && msgs.size() > 0) {
                LogUtil.i("deleteTime========" + msgs.size());
                MessageDao.delete(msgs);
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除已读阅后即焚的聊天消息
     *
     * @param sessionId
     */
    public boolean deleteReadDestroyChatMessage(String sessionId) {
        // Deletes the caller's own sent messages in the session that have isReadDel equal to 1.
        // Always returns false.
        LogUtil.i("ChatMessageDao=======" + "ChatMessageDao:deleteReadDestroyChatMessage()");
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        try {
            queryBuilder.where().eq("isReadDel", 1).and().eq("sessionId", sessionId).and().eq("isMySend", true);
            List<ChatMessage> msgs = MessageDao.query(queryBuilder.prepare());
            if (msgs != null && msgs.size() > 0) {
                MessageDao.delete(msgs);
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * sendRead always takes the flag, but messageState is set to 1 only when the flag is true.
     * Passing false therefore clears sendRead and leaves messageState untouched. Applies to every
     * row with the packetId.
     */
    public void updateMessageRead(String packetId, boolean isReadCount) {
        LogUtil.i("ChatMessageDao=========" + "ChatMessageDao:updateMessageRead()");
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            updateBuilder.updateColumnValue("sendRead", isReadCount);
            if (isReadCount) {
                updateBuilder.updateColumnValue("messageState", 1);
            }
            updateBuilder.where().eq("packetId", packetId);
            MessageDao.update(updateBuilder.prepare());
        } catch (java.sql.SQLException e) {
            LogUtil.i("更新已读失败:" + packetId);
            e.printStackTrace();
        }

    }

    /**
     * 更新消息的发送时间
     */
    public void updateTimeSend(String packetId, Long timeSend) {
        // Rewrites timeSend for all rows with this packetId, which moves the message within every
        // timeSend-ordered query in this class.
        LogUtil.i("ChatMessageDao=========" + "ChatMessageDao:updateTimeSend()");
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            updateBuilder.updateColumnValue("timeSend", timeSend);
            updateBuilder.where().eq("packetId", packetId);
            MessageDao.update(updateBuilder.prepare());
        } catch (java.sql.SQLException e) {
            LogUtil.i("更新已读失败:" + packetId);
            e.printStackTrace();
        }
    }

    /**
     * 更新消息已读人数
     *
     * @param message
     */
    public void updateMulMessageRead(final ChatMessage message) {
        // Copies readPersons and readTime from the given object onto every stored row with its
        // packetId. Only these two columns are written.
        LogUtil.i("ChatMessageDao=======" + "ChatMessageDao:updateMulMessageRead()");
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            updateBuilder.updateColumnValue("readPersons", message.getReadPersons());
            updateBuilder.updateColumnValue("readTime", message.getReadTime());
            updateBuilder.where().eq("packetId", message.getPacketId());
            MessageDao.update(updateBuilder.prepare());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取多人已读消息 readPersons 人数
     *
     * @param message
     */
    public int getMessageReadNum(final ChatMessage message) {
        // Reads readPersons from the stored row rather than from the argument. Returns 0 when no
        // row is found, which includes rows of type 26, because getSingleMessage excludes them.
        LogUtil.i("ChatMessageDao========" + "ChatMessageDao:getMessageReadNum()");
        ChatMessage messages = getSingleMessage(message.getPacketId());
        if (messages == null) {
            return 0;
        }
        return messages.getReadPersons();
    }

    /**
     * 更新已读消息,如果是阅后即焚就删除
     *
     * @param packetId
     */
    public boolean updateReadMessage(String packetId) {
        // When the stored message has isReadDel set, it is deleted and true is returned. The
        // result of the delete is ignored, so true comes back even if deleteSingleChatMessage
        // removes nothing. Otherwise nothing changes and false is returned.
        ChatMessage message = getSingleMessage(packetId);
        if (message != null && message.getIsReadDel()) {
            getInstance().deleteSingleChatMessage(packetId);
            return true;
        }
        return false;
    }

    /**
     * 更新自定义的Shake动画下载完成标致
     */
    public void updateMessageShakeState(String packId) {
        // Sets isDownload to true for the packetId. updateGroupVerifyMessageStatus writes the same
        // column with a value chosen by the caller.
        LogUtil.i("ChatMessageDao======" + "ChatMessageDao:updateMessageShakeState()");
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            updateBuilder.updateColumnValue("isDownload", true);
            updateBuilder.where().eq("packetId", packId);
            MessageDao.update(updateBuilder.prepare());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateMessageBack(String packetId, String name) {
        LogUtil.i("ChatMessageDao========" + "ChatMessageDao:updateMessageBack()");
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            // The existence check goes through getSingleMessage, so a missing packetId or a type
            // 26 row is left untouched. Otherwise content becomes name, a space and the localized
            // JX_OtherWithdraw text, and type becomes 10. Example: name "X" gives "X " followed by
            // that text.
            ChatMessage msg = getSingleMessage(packetId);
            if (msg != null) {
                updateBuilder.updateColumnValue("content", name + " " + InternationalizationHelper.getString("JX_OtherWithdraw"));
                updateBuilder.updateColumnValue("type", 10);
                updateBuilder.where().eq("packetId", packetId);
                MessageDao.update(updateBuilder.prepare());
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更改消息撤回的状态
     *
     * @param packetId
     */
    public void updateMuMessageBack(String packetId, String txt) {
        LogUtil.i("ChatMessageDao=====" + "ChatMessageDao:updateMuMessageBack():" + txt);
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            // Same pattern as updateMessageBack, but txt is stored verbatim as the content. The
            // logged count is the number of rows updated for the packetId.
            ChatMessage msg = getSingleMessage(packetId);
            if (msg != null) {
                updateBuilder.updateColumnValue("content", txt);
                updateBuilder.updateColumnValue("type", 10);
                updateBuilder.where().eq("packetId", packetId);
                int count = MessageDao.update(updateBuilder.prepare());
                LogUtil.i("count :" + count);
            } else {
                LogUtil.i("ChatMessageDao:updateMuMessageBack() message is null");
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the value 2 into the fileSize column of the message's rows. Returns true both when
     * the rows are updated and when no non-26 row exists; false only on SQLException.
     */
    public boolean updateChatMessageReceiptStatus(String packetId) {
        LogUtil.i("ChatMessageDao=======" + "ChatMessageDao:updateChatMessageReceiptStatus()");
        try {
            UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
            ChatMessage msg = getSingleMessage(packetId);
            if (msg != null) {
                updateBuilder.updateColumnValue("fileSize", 2);
                updateBuilder.where().eq("packetId", packetId);
                MessageDao.update(updateBuilder.prepare());
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 更改红包的状态
     *
     * @param packetId
     * @param chatRedPacketStatus
     */
    public boolean updateChatRedPacketMessageRStatus(String packetId, int chatRedPacketStatus) {
        // Stores chatRedPacketStatus in the fileSize column, so for these messages fileSize holds
        // a status code. Uses the same return rule as updateChatMessageReceiptStatus.
        LogUtil.i("ChatMessageDao=======" + "ChatMessageDao:updateChatRedPacketMessageRStatus()");
        try {
            UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
            ChatMessage msg = getSingleMessage(packetId);
            if (msg != null) {
                updateBuilder.updateColumnValue("fileSize", chatRedPacketStatus);
                updateBuilder.where().eq("packetId", packetId);
                MessageDao.update(updateBuilder.prepare());
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Sets messageState for every row with this packetId, with no existence check. Matching no
     * rows is not an error.
     */
    public void updateMessageSendState(String packetId, int state) {
        LogUtil.i("ChatMessageDao=========" + "ChatMessageDao:updateMessageSendState()");
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            updateBuilder.updateColumnValue("messageState", state);
            updateBuilder.where().eq("packetId", packetId);
            MessageDao.update(updateBuilder.prepare());
        } catch (java.sql.SQLException e) {
            LogUtil.e("updateMessageSendState SQLException");
            e.printStackTrace();
        }
    }

    /**
     * 更新客户端所有自动上传的进度
     *
     * @param id
     * @param schedule
     */
    public void updateMessageUploadSchedule(int id, int schedule) {
        // Keyed by the integer _id primary key, not by packetId, so the caller needs the id of a
        // stored row. uploadSchedule is written as given, with no range check.
        LogUtil.i("ChatMessageDao======" + "ChatMessageDao:updateMessageUploadSchedule()");
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            updateBuilder.updateColumnValue("uploadSchedule", schedule);
            updateBuilder.where().idEq(id);
            MessageDao.update(updateBuilder.prepare());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新客户端所有自动上传后的状态
     *
     * @param id
     * @param mupload
     */
    public void updateMessageUploadState(int id, boolean mupload, String content) {
        // Also keyed by _id. Writes isUpload and replaces content in one statement, so both change
        // together.
        LogUtil.i("ChatMessageDao========" + "ChatMessageDao:updateMessageUploadState()");
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            updateBuilder.updateColumnValue("isUpload", mupload);
            updateBuilder.updateColumnValue("content", content);
            updateBuilder.where().idEq(id);
            MessageDao.update(updateBuilder.prepare());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新客户端下载后的状态
     *
     * @param id
     * @param mupload
     */
    public void updateMessageDownloadState(int id, boolean mupload, String path) {
        // Keyed by _id. Records isDownload and filePath in the same statement, so both reflect the
        // same download.
        LogUtil.i("ChatMessageDao========" + "ChatMessageDao:updateMessageDownloadState()");
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            updateBuilder.updateColumnValue("isDownload", mupload);
            updateBuilder.updateColumnValue("filePath", path);
            updateBuilder.where().idEq(id);
            MessageDao.update(updateBuilder.prepare());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新群认证消息是否已读状态
     *
     * @param packetId
     * @param isDownload
     */
    public void updateGroupVerifyMessageStatus(String packetId,
                                               boolean isDownload) {
        // Writes the same column as updateMessageShakeState, but with the given flag, matched by
        // packetId.
        LogUtil.i("ChatMessageDao======" + "ChatMessageDao:updateGroupVerifyMessageStatus()");
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            updateBuilder.updateColumnValue("isDownload", isDownload);
            updateBuilder.where().eq("packetId", packetId);
            MessageDao.update(updateBuilder.prepare());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新消息内容
     */
    public void updateMessageContent(String packetId, String content) {
        // Overwrites content for every row with the packetId; type and all other columns stay as
        // they are.
        LogUtil.i("ChatMessageDao======" + "ChatMessageDao:updateMessageContent()");
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            updateBuilder.updateColumnValue("content", content);
            updateBuilder.where().eq("packetId", packetId);
            MessageDao.update(updateBuilder.prepare());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取<b>单人</b>聊天记录
     *
     * @param sessionId <p>不拼接*</p>
     */
    public List<ChatMessage> getSingleChatMessages(String sessionId, long timeSend, int count) {
        // Pages backwards through a session: rows with timeSend strictly below the given value,
        // excluding type 26, newest first, at most count rows. Passing the timeSend of the oldest
        // loaded message fetches the next older page. Example: count 20 and timeSend 500 return up
        // to 20 rows with timeSend under 500. Because the bound is strict, a row sharing that
        // exact timeSend with the oldest loaded one is not returned.
        LogUtil.i("ChatMessageDao=======" + "ChatMessageDao:getSingleChatMessages()");
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        List<ChatMessage> list = new ArrayList<ChatMessage>();
        try {
            queryBuilder.where().eq("sessionId", sessionId)
                    .and().ne("type", 26)
                    .and().lt("timeSend", timeSend);
            queryBuilder.orderBy("timeSend", false);
            queryBuilder.orderBy("_id", false);//这里需要把id也进行倒序排序，因为有时候好几条的timeSend都完全相同
            queryBuilder.limit((long) count);

            // Offset 0 leaves paging driven entirely by the timeSend bound.
            queryBuilder.offset((long) 0);
            list = MessageDao.query(queryBuilder.prepare());
            return list;
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取<b>单人</b>聊天记录
     *
     * @param sessionId <p>不拼接*</p>
     */
    public List<ChatMessage> searchMessagesByTime(String sessionId, long timeSend) {
        // Returns every non-26 message at or after timeSend, newest first, with no limit. There is
        // no _id tie-break, so rows with equal timeSend come back in no fixed order.
        LogUtil.i("ChatMessageDao=======" + "ChatMessageDao:searchMessagesByTime()");
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        List<ChatMessage> list = new ArrayList<ChatMessage>();
        try {
            queryBuilder.where().eq("sessionId", sessionId)
                    .and().ne("type", 26)
                    .and().ge("timeSend", timeSend);
            queryBuilder.orderBy("timeSend", false);
            list = MessageDao.query(queryBuilder.prepare());
            return list;
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取新聊天消息记录
     *
     * @param sessionId <p>不拼接*</p>
     */
    public List<ChatMessage> getNewChatMessages(String userId, String sessionId, double timeSend, int count) {
        // Pages like getSingleChatMessages, but also skips rows with isExpired 1. When
        // MsgRoamTaskDao has a last roaming task for this user and session, the page is also
        // bounded below, inclusively, by that task's end time. Example: task end 300 and timeSend
        // 500 select rows with 300 <= timeSend < 500.
        LogUtil.i("ChatMessageDao=======" + "ChatMessageDao:getNewChatMessages()");
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        MsgRoomTask task = MsgRoamTaskDao.getInstance().getFriendLastMsgRoamTask(userId, sessionId);
        List<ChatMessage> list = new ArrayList<ChatMessage>();
        try {
            if (task == null) {
                queryBuilder.where().eq("sessionId", sessionId)
                        .and().ne("type", 26)
                        .and().ne("isExpired", 1)
                        .and().lt("timeSend", timeSend);
                queryBuilder.orderBy("timeSend", false);
                queryBuilder.orderBy("_id", false);//这里需要把id也进行倒序排序，因为有时候好几条的timeSend都完全相同
                queryBuilder.limit((long) count);
                queryBuilder.offset((long) 0);
            } else {
                queryBuilder.where().eq("sessionId", sessionId)
                        .and().ne("type", 26)
                        .and().ne("isExpired", 1)
                        .and().ge("timeSend", task.getEndTime())
                        .and().lt("timeSend", timeSend);
                queryBuilder.orderBy("timeSend", false);
                queryBuilder.orderBy("_id", false);//这里需要把id也进行倒序排序，因为有时候好几条的timeSend都完全相同
                queryBuilder.limit((long) count);
                queryBuilder.offset((long) 0);
            }
            list = MessageDao.query(queryBuilder.prepare());

            //作为防御,对list进行防守准备
            Map<String, ChatMessage> packetIdMap = new LinkedHashMap<>();
            // The map keyed by packetId only detects duplicates: its size is smaller than the
            // list's exactly when a packetId repeats. The nested loop then removes later copies
            // and keeps the first, which is the newest given the descending order. Example:
            // packetIds [a, b, a] give a map of size 2; at i=0, j=2 matches and index 2 is
            // removed, leaving [a, b].
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    packetIdMap.put(list.get(i).getPacketId(), list.get(i));
                }

                if (packetIdMap.size() < list.size()) {
                    // 如果ID的Map数据集的大小比list的小，证明内部有重复
                    for (int i = 0; i < list.size() - 1; i++) {
                        for (int j = list.size() - 1; j > i; j--) {
                            if (list.get(j).getPacketId().equals(list.get(i).getPacketId())) {
                                list.remove(j);// 删除重复要素
                            }
                        }
                    }
                }

            }
        } catch (java.sql.SQLException e) {
            // If the query throws, the empty list created above is what gets returned.
            e.printStackTrace();
            LogUtil.e("getNewChatMessages SQLException:" + e.getMessage());
        }
        return list;
    }

    /**
     * 获取全部群认证消息
     *
     * @param sessionId * 拼接
     * @param userId
     */
    public List<ChatMessage> getAllVerifyMessage(String sessionId, String userId) {
        // Returns the session's type 10 rows sent by userId, in no set order. Returns null rather
        // than an empty list when the query throws.
        LogUtil.i("ChatMessageDao=======" + "ChatMessageDao:getAllVerifyMessage()");
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        List<ChatMessage> list = null;
        try {
            queryBuilder.where().eq("sessionId", sessionId)
                    .and().eq("type", 10)
                    .and().eq("fromUserId", userId);
            list = MessageDao.query(queryBuilder.prepare());
            return list;
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 存储地理位置坐标 更新地理位置
     */
    public void updateMessageLocationXY(String packetId, String x, String y) {
        // Stores the coordinates as strings in location_x and location_y for every row with the
        // packetId.
        LogUtil.i("ChatMessageDao========" + "ChatMessageDao:updateMessageLocationXY()");
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            updateBuilder.updateColumnValue("location_x", x);
            updateBuilder.updateColumnValue("location_y", y);
            updateBuilder.where().eq("packetId", packetId);
            MessageDao.update(updateBuilder.prepare());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 检查该消息 是否已重复
     *
     * @param packet
     */
    public boolean hasSameMessage(String packet) {
        // Unlike getSingleMessage, this matches rows of any type, including 26, and treats any
        // count above zero as a repeat. Returns false when the query throws.
        LogUtil.i("ChatMessageDao=========" + "ChatMessageDao:hasSameMessage()");
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        boolean hasSame = false;
        try {
            List<ChatMessage> messages;
            queryBuilder.where().eq("packetId", packet);
            messages = MessageDao.query(queryBuilder.prepare());
            if (messages != null && messages.size() > 0)
                hasSame = true;
            else
                hasSame = false;
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return hasSame;
    }

    /**
     * 获取单条消息记录
     *
     * @param packetId <p>不拼接*</p>
     */
    public ChatMessage getSingleMessage(String packetId) {
        // A null or empty packetId returns null without a query. Otherwise returns the first row
        // with that packetId whose type is not 26. No order is set, so when several rows share the
        // packetId, the database decides which one comes back.
        LogUtil.i("ChatMessageDao========" + "ChatMessageDao:getSingleMessage()");
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        ChatMessage chatMessage = null;
        try {
            if (!TextUtils.isEmpty(packetId)) {
                queryBuilder.where().eq("packetId", packetId)
                        .and().ne("type", 26);
                chatMessage = MessageDao.queryForFirst(queryBuilder.prepare());
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return chatMessage;
    }

    /**
     * 删除某个会话的全部聊天消息
     */
    public void deleteSingleSessionMessage(String sessionId) {
        // Removes every row of the session, type 26 rows included; no type or time filter is
        // applied.
        LogUtil.i("ChatMessageDao========" + "ChatMessageDao:deleteSingleSessionMessage()");
        List<ChatMessage> list;
        try {
            list = MessageDao.queryForEq("sessionId", sessionId);
            if (list != null && list.size() > 0) {
                MessageDao.delete(list);
            }

        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新消息名称
     *
     * @param userId
     * @param message
     */
    public void updateFromUserName(String userId, String message, String messageName) {
        // The userId argument is matched against sessionId and the message argument against
        // fromUserId, so all of that sender's rows in that session get the new fromUserName.
        // Setting the where clause before the column value is fine, since UpdateBuilder combines
        // both at prepare().
        LogUtil.i("ChatMessageDao========" + "ChatMessageDao:updateFromUserName()");
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            updateBuilder.where().eq("sessionId", userId).and().eq("fromUserId", message);
            updateBuilder.updateColumnValue("fromUserName", messageName);
            MessageDao.update(updateBuilder.prepare());

        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取单个好友的最后一条消息
     *
     * @param sessionId 不拼接*
     */
    public ChatMessage getLastChatMessage(String sessionId) {
        // Returns the newest non-26 row of the session by timeSend, or null for an empty session
        // or on SQLException. The result is logged as Gson JSON, including when it is null.
        LogUtil.i("ChatMessageDao========" + "ChatMessageDao:getLastChatMessage()");
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        ChatMessage message = null;
        try {
            queryBuilder.where().eq("sessionId", sessionId).and()
                    .ne("type", 26);
            queryBuilder.orderBy("timeSend", false);
            message = MessageDao.queryForFirst(queryBuilder.prepare());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
            return null;
        }
        LogUtil.i("ChatMessageDao========" + "ChatMessageDao:getLastChatMessage():" + GsonUtils.toJson(message));
        return message;
    }

    /**
     * 获取最后一条消息
     */
    public ChatMessage getLastChatMessageIgoneTips(String sessionId) {
        // Like getLastChatMessage, but also skips type 10 rows, so a preview built from it ignores
        // those entries. Also returns null on error.
        LogUtil.i("ChatMessageDao=======" + "ChatMessageDao:getLastChatMessageIgoneTips()");
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        ChatMessage message = null;
        try {
            queryBuilder.where().eq("sessionId", sessionId).and()
                    .ne("type", 26)
                    .and().ne("type", 10);
            queryBuilder.orderBy("timeSend", false);
            message = MessageDao.queryForFirst(queryBuilder.prepare());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 通过ObjectId获取提示类Tip
     */
    public ChatMessage getTipChatMessage(String sessionId) {
        // Matches the objectId column, not sessionId, against the argument, and returns the newest
        // such row of any type. The second addUnReplayInMsgTable overload stores its anchoring
        // packetId in objectId, where this lookup can find it.
        LogUtil.i("ChatMessageDao=========" + "ChatMessageDao:getTipChatMessage()");
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        ChatMessage message = null;
        try {
            queryBuilder.where().eq("objectId", sessionId);
            queryBuilder.orderBy("timeSend", false);
            message = MessageDao.queryForFirst(queryBuilder.prepare());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 根据内容查询会话中的一条消息
     */
    public ChatMessage getSingerChatMessageContent(String jid, String content) {
        // The LIKE pattern is bound through SelectArg, so content is passed as a parameter rather
        // than pasted into the SQL text; a % or _ inside content still acts as a wildcard. Returns
        // the first match, with no ordering.
        LogUtil.i("ChatMessageDao======" + "ChatMessageDao:getSingerChatMessageContent()");
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        ChatMessage message = null;
        try {
            queryBuilder.where().eq("sessionId", jid)
                    .and().ne("type", 26)
                    .and().like("content", new SelectArg("%" + content + "%"));

            message = MessageDao.queryForFirst(queryBuilder.prepare());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 校验 多端已读 是否已存在
     */
    public boolean checkMulRepeatRead(String packetId, String fromUserId, String objectId) {

        // Checks whether a type 26 row already exists with sessionId equal to the packetId
        // argument, content equal to objectId and the given fromUserId. Any match means the read
        // record was stored before; false when there is none or the query throws.
        LogUtil.i("ChatMessageDao========" + "ChatMessageDao:checkMulRepeatRead()");
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        boolean isRepeat = false;
        List<ChatMessage> messages;
        try {
            queryBuilder.where().eq("sessionId", packetId).and()
                    .eq("type", 26)
                    .and().eq("content", objectId)
                    .and().eq("fromUserId", fromUserId);
            messages = queryBuilder.query();
            if (messages != null && messages.size() > 0) {
                isRepeat = true;
            } else {
                isRepeat = false;
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return isRepeat;

    }

    /**
     * 查询群阅读人数
     *
     * @param packetId
     */
    public int queryFriendsByReadNum(String packetId) {
        // Counts the distinct senders of type 26 rows whose content equals packetId, across all
        // sessions. Duplicate rows per sender are deleted from the table as well as from the list,
        // and the newest is kept because rows are ordered by timeSend descending. Example: senders
        // [u1, u2, u1] lose the older u1 row and the count is 2. If a delete throws, the row still
        // leaves the list, so the count stays distinct while the table keeps the copy.
        LogUtil.i("ChatMessageDao=======" + "ChatMessageDao:queryFriendsByReadNum()");
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        try {
            queryBuilder.where().eq("type", 26)
                    .and().eq("content", packetId);
            queryBuilder.orderBy("timeSend", false);
            List<ChatMessage> list = queryBuilder.query();
            Map<String, ChatMessage> packetIdMap = new LinkedHashMap<>();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    packetIdMap.put(list.get(i).getFromUserId(), list.get(i));
                }
                if (packetIdMap.size() < list.size()) {
                    // 如果ID的Map数据集的大小比list的小，证明内部有重复
                    for (int i = 0; i < list.size() - 1; i++) {
                        for (int j = list.size() - 1; j > i; j--) {
                            if (list.get(j).getFromUserId().equals(list.get(i).getFromUserId())) {
                                try {
                                    MessageDao.delete(list.get(j));
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                list.remove(j);// 删除重复要素
                            }
                        }
                    }
                }
            }
            return list.size();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 查询群阅读人数
     *
     * @param packetId
     * @param pageIndex
     */
    public List<ChatMessage> queryMulFriendsByReadList(String packetId, String objectId, int pageIndex) {
        // Deduplicates and deletes like queryFriendsByReadNum, but only within the session and
        // over at most (pageIndex + 1) * 10 rows, so each page includes all earlier pages.
        // pageIndex 0 gives up to 10 rows, pageIndex 2 up to 30. The limit applies before
        // deduplication, so fewer rows than the limit can come back. Returns null on SQLException.
        LogUtil.i("ChatMessageDao======" + "ChatMessageDao:queryMulFriendsByReadList()");
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        try {
            queryBuilder.where()
                    .eq("sessionId", packetId)
                    .and()
                    .eq("type", 26)
                    .and()
                    .eq("content", objectId);
            queryBuilder.orderBy("timeSend", false);
            queryBuilder.limit((long) ((pageIndex + 1) * 10));
            List<ChatMessage> list = queryBuilder.query();

            Map<String, ChatMessage> packetIdMap = new LinkedHashMap<>();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    packetIdMap.put(list.get(i).getFromUserId(), list.get(i));
                }

                if (packetIdMap.size() < list.size()) {
                    // 如果ID的Map数据集的大小比list的小，证明内部有重复
                    for (int i = 0; i < list.size() - 1; i++) {
                        for (int j = list.size() - 1; j > i; j--) {
                            if (list.get(j).getFromUserId().equals(list.get(i).getFromUserId())) {
                                try {
                                    MessageDao.delete(list.get(j));
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                list.remove(j);// 删除重复要素
                            }
                        }
                    }
                }
            }
            return list;
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询消息
     *
     * @param txt
     */
    public List<ChatMessage> queryAllChatMessageByContent(String txt) {
        // Runs queryChatMessageByContent for each session from SessionDao, oldest first, and
        // concatenates the hits grouped in the order of the session list. Sessions with no hits or
        // a failed query add nothing.
        List<ChatMessage> messages = new ArrayList<ChatMessage>();

        SessionDao sessionDao = BaseHttpManager.getDBDao(SessionDao.class);
        List<Session> sessions = sessionDao.getAllSessionMsgList();
        List<ChatMessage> mlist = null;
        for (int i = 0; i < sessions.size(); i++) {
            mlist = queryChatMessageByContent(sessions.get(i).getSessionId(), txt, true);
            if (mlist != null && mlist.size() > 0)
                messages.addAll(mlist);
        }
        return messages;
    }

    /**
     * 根据指定内容查询好友聊天记录的消息内容
     */
    public List<ChatMessage> queryChatMessageByContent(String sessionId, String txt, boolean greenChannel) {
        // Matches only rows of the session whose type equals "1" and whose content contains txt.
        // greenChannel picks the order: true gives oldest first, false newest first. Returns null
        // on SQLException.
        LogUtil.i("ChatMessageDao=======" + "ChatMessageDao:queryChatMessageByContent()");
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        List<ChatMessage> list = null;
        try {
            queryBuilder.where()
                    .eq("sessionId", sessionId)
                    .and().eq("type", "1")
                    .and().like("content", new SelectArg("%" + txt + "%"));
            queryBuilder.orderBy("timeSend", greenChannel);
            list = queryBuilder.query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取 json 查询中的好友消息个数
     */
    public int getContentNum(String jid, String content, boolean boo) {
        LogUtil.i("ChatMessageDao========" + "ChatMessageDao:getContentNum()");
        // Counts what queryChatMessageByContent returns, or 0 when it returns null.
        List<ChatMessage> list = queryChatMessageByContent(jid, content, boo);

        return list == null ? 0 : list.size();
    }

    /**
     * 查询会话中指定类型的消息（不含阅后即焚）
     *
     * @param jid
     */
    public List<ChatMessage> queryChatMessageByType(String jid, int type) {
        // Returns rows of the given type in the session, excluding those with isReadDel 1. Returns
        // an empty list on error.
        LogUtil.i("ChatMessageDao==========" + "ChatMessageDao:queryChatMessageByType()");
        List<ChatMessage> list = new ArrayList<ChatMessage>();
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        try {
            queryBuilder.where().eq("sessionId", jid).and()
                    .eq("type", type).and().ne("isReadDel", 1);
            list = MessageDao.query(queryBuilder.prepare());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Nullable
    public List<ChatMessage> queryBehindMessages(String sessionId, ChatMessage now) throws Exception {
        // Finds the anchor message by packetId in the session (not type 26, not expired) and
        // returns it together with every later row, oldest first with _id as tie-break. Returns
        // null when the anchor is missing; unlike the other methods, SQL errors propagate to the
        // caller. The bound is inclusive, so rows with the same timeSend as the anchor but a lower
        // _id are returned too.
        LogUtil.i("ChatMessageDao========" + "ChatMessageDao:queryBehindMessages()");
        ChatMessage lastMsg = MessageDao.queryBuilder().where()
                .ne("type", 26)
                .and().eq("sessionId", sessionId)
                .and().ne("isExpired", 1)
                .and().eq("packetId", now.getPacketId())
                .queryForFirst();
        if (lastMsg == null) {
            return null;
        }
        return MessageDao.queryBuilder()
                .orderBy("timeSend", true)
                .orderBy("_id", true)
                .where().ne("type", 26)
                .and().eq("sessionId", sessionId)
                .and().ne("isExpired", 1)
                .and().ge("timeSend", lastMsg.getTimeSend())
                .query();
    }


    /**
     * 添加一条本地提示消息
     */
    public boolean addUnReplayInMsgTable(String from, String userId, String toastContent) {
        LogUtil.i("ChatMessageDao==========" + "ChatMessageDao:addUnReplayInMsgTable()");

        // Builds a type 10 message from the given sender with messageState 3, the current time and
        // a 32-character hex packetId (a random UUID with its four dashes removed), then saves it
        // into session userId through saveNewSingleChatMessage. Always returns true, even when
        // that save is rejected or fails.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(10);
        chatMessage.setFromUserId(from);
        chatMessage.setContent(toastContent);
        chatMessage.setMySend(false);
        chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        chatMessage.setMessageState(3);

        ChatMessageDao.getInstance().saveNewSingleChatMessage(userId, chatMessage);

        return true;
    }

    /**
     * 在指定消息之后添加一条本地提示消息
     */
    public boolean addUnReplayInMsgTable(ChatMessage outMessage, String toastContent) {
        LogUtil.i("ChatMessageDao=========" + "ChatMessageDao:addUnReplayInMsgTable()");
        ChatMessage inMessage = new ChatMessage();
        inMessage.setType(10);
        // The tip is attributed to the current user, whose id is read from CoreManager.
        inMessage.setFromUserId(CoreManager.getSelf(ModuleBase.getContext()).getUserId());
        inMessage.setContent(toastContent);
        inMessage.setMySend(false);
        inMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        // One unit after outMessage's timeSend, so in timeSend order the tip sorts directly after
        // the message it refers to, unless another row already holds that exact time.
        inMessage.setTimeSend(outMessage.getTimeSend() + 1L);
        // objectId links the tip to outMessage's packetId; getTipChatMessage looks rows up by this
        // column.
        inMessage.setObjectId(outMessage.getPacketId());
        inMessage.setMessageState(3);

        // Saved into the session named by outMessage's toUserId. Returns true whatever the save
        // result.
        ChatMessageDao.getInstance().saveNewSingleChatMessage(outMessage.getToUserId(), inMessage);
        return true;
    }

    /**
     * 添加新好友后，在会话中添加一条默认的提示消息
     */
    public boolean addNewFriendInMsgTable(String currentSessionUserId, String friendUserId) {
        LogUtil.i("ChatMessageDao========" + "ChatMessageDao:addNewFriendInMsgTable()");
        // Built like the first addUnReplayInMsgTable overload, but with messageState 1 and the
        // localized JXMsgViewController_StartChat text, filed with the friend's id as sessionId.
        // Always returns true.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(10);
        chatMessage.setFromUserId(friendUserId);
        chatMessage.setContent(InternationalizationHelper.getString("JXMsgViewController_StartChat"));
        chatMessage.setMySend(false);
        chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        chatMessage.setMessageState(1);
        ChatMessageDao.getInstance().saveNewSingleChatMessage(friendUserId, chatMessage);
        return true;
    }

    /**
     * 根据消息类型，转化消息内容
     *
     * @param message
     */
    public static String convertContent(ChatMessage message, String content) {

        // Maps a message type to a localized preview string. Any type without a case returns the
        // content argument unchanged. Example: type 6 gives msg_video, while type 1, which has no
        // case, returns content as passed.
        Context context = ModuleBase.getContext();

        switch (message.getType()) {
            case 2:
                content = context.getString(R.string.msg_picture);
                break;
            case 3:
                content = context.getString(R.string.msg_voice);
                break;
            case 4:
                content = context.getString(R.string.msg_location);
                break;
            case 5:
                content = context.getString(R.string.msg_animation);
                break;
            case 6:
                content = context.getString(R.string.msg_video);
                break;
            case 8:
                content = context.getString(R.string.msg_card);
                break;
            case 9:
                content = context.getString(R.string.msg_file);
                break;
            case 29:
                content = context.getString(R.string.tip_transfer_money);
                break;
            case 80:
            case 81:
                content = context.getString(R.string.msg_image_text);
                break;
            case 82:
            case 87:
                content = context.getString(R.string.msg_link);
                break;
            case 84:
                content = context.getString(R.string.msg_shake);
                break;
            case 85:
                content = context.getString(R.string.msg_chat_history);
                break;
            case 88:
                // Joins the two strings with no separator between them.
                content = context.getString(R.string.tip_transfer_money)
                        + context.getString(R.string.transfer_friend_sure_save);
                break;
            case 89:
                content = context.getString(R.string.transfer_back);
                break;
            case 100:
                content = context.getString(R.string.suffix_invite_you_voice);
                break;
            case 110:
                content = context.getString(R.string.suffix_invite_you_video);
                break;
            case 301: {
                content = context.getString(R.string.notification_praise_me_life_circle);
                break;
            }
            case 302: {
                content = context.getString(R.string.notification_comment_me_life_circle);
                break;
            }
            case 304: {
                content = context.getString(R.string.notification_at_me_life_circle);
                break;
            }
            case 500:
                content = context.getString(R.string.apply_to_add_me_as_a_friend);
                break;
            case 936:
                content = "邀请你加入群聊";
                break;
            // When objectId is set, it is read as a GameInviteBean. If the string form of
            // isCompeteGame equals "1", the raw content is shown; otherwise the "title" field of
            // the objectId JSON is wrapped in a fixed Chinese invite phrase. Without objectId, the
            // title is read from content parsed as JSON. Example: an empty objectId and content
            // {"title":"Go"} yield the phrase with Go inside.
            case 11000: {
                if (!TextUtils.isEmpty(message.getObjectId())) {
                    GameInviteBean bean = message.getObjectIdObject(GameInviteBean.class);
                    if (bean != null && "1".equals(bean.getIsCompeteGame() + "")) {
                        content = message.getContent();
                    } else {
                        content = "邀请你玩" + JSONObject.parseObject(message.getObjectId()).getString("title") + "游戏";
                    }
                } else {
                    content = "邀请你玩" + JSONObject.parseObject(message.getContent()).getString("title") + "游戏";
                }
                break;
            }
            case 11012://普通语音通话消息
                content = context.getString(R.string.tips_voice_call);
                break;
        }

        return content;
    }


    /**
     * 更新
     *
     * @param message
     */
    public void update(ChatMessage message) {
        LogUtil.i("ChatMessageDao=========" + "ChatMessageDao:update()");
        try {
            // createOrUpdate inserts when no row has the object's id and otherwise updates the
            // whole row. Every column is therefore overwritten from the object, unlike the
            // single-column updates above.
            MessageDao.createOrUpdate(message);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
            LogUtil.i("ChatMessageDao=========" + "ChatMessageDao:update()---e.printStackTrace():" + e.getMessage());
        }
    }

    public void updateMessageTypeAndObjectId(String packetId, int type, String objectId) {
        LogUtil.i("ChatMessageDao=====" + "ChatMessageDao:updateMessageTypeAndObjectId():" + objectId);
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            // Sets objectId and type together, only when a non-26 row with the packetId exists,
            // and logs the number of rows updated.
            ChatMessage msg = getSingleMessage(packetId);
            if (msg != null) {
                updateBuilder.updateColumnValue("objectId", objectId);
                updateBuilder.updateColumnValue("type", type);
                updateBuilder.where().eq("packetId", packetId);
                int count = MessageDao.update(updateBuilder.prepare());
                LogUtil.i("count :" + count);
            } else {
                LogUtil.i("ChatMessageDao:updateMessageTypeAndObjectId() message is null");
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateMessageType(String packetId, int type) {
        LogUtil.i("ChatMessageDao=====" + "ChatMessageDao:updateMessageType():" + type);
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            // Changes only type, with the same existence check as updateMessageTypeAndObjectId.
            ChatMessage msg = getSingleMessage(packetId);
            if (msg != null) {
                updateBuilder.updateColumnValue("type", type);
                updateBuilder.where().eq("packetId", packetId);
                int count = MessageDao.update(updateBuilder.prepare());
                LogUtil.i("count :" + count);
            } else {
                LogUtil.i("ChatMessageDao:updateMessageType() message is null");
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    public static int fillReCount(int type) {
        // Returns 0 for types 100 and above and 5 below 100. Example: type 2 gives 5, type 110
        // gives 0.
        return type >= 100 ? 0 : 5;
    }

    public boolean roamingMessageFilter(int type) {
        // True for types below 100 except 83. Example: 82 gives true, 83 false, 100 false.
        return (type < 100 && type != 83);
    }

}
