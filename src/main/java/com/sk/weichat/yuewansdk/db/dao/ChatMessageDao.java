/*
 * Stores and reads chat messages in one ORMLite table through a single shared Dao, and keeps the
 * session table's preview text in step when messages are saved. Saves reject messages whose type
 * is not visible in chat or whose packetId is already in the table; new messages then update the
 * session preview through convertContent. Most reads and updates match rows by packetId rather
 * than the numeric id. Rows of type 26 are read records whose content holds the packetId of the
 * message that was read, and most history queries leave them out. Batch work runs on one thread
 * connection under a savepoint that releaseThreadConnection rolls back on failure.
 */
package com.sk.weichat.yuewansdk.db.dao;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.MsgRoamTask;
import com.sk.weichat.bean.Session;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.helper.ChatMessageBuilder;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.mucfile.MessageVisibilityUtils;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.yuewansdk.db.helper.InternationalizationHelper;
import com.sk.weichat.yuewansdk.db.helper.SQLiteHelper;
import com.sk.weichat.yuewansdk.manager.YuewanSDK;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 聊天表 数据库请求操作类 管理一个表
 */
public class ChatMessageDao {

    private static final String TAG = "ChatMessageDao";
    /**
     * Shared by every method. It stays null if the constructor's getDao call fails.
     */
    public Dao<ChatMessage, Integer> MessageDao = null;// 数据库操作类
    private static ChatMessageDao instance = null;

    /**
     * Synchronized, so concurrent first calls still build only one instance. Every call is logged,
     * including calls that return the existing instance.
     */
    public static synchronized ChatMessageDao getInstance() {
        LogUtils.info(TAG, "ChatMessageDao getInstance()" + Thread.currentThread() + " 时间：" + System
                .currentTimeMillis());
        if (instance == null) {
            if (instance == null) {
                instance = new ChatMessageDao();
                LogUtils.info(TAG,
                              "ChatMessageDao getInstance()" + "得到" + Thread.currentThread() + " 时间：" + System
                                      .currentTimeMillis());
            }
        }
        return instance;
    }

    /**
     * Drops the cached instance, so the next getInstance builds a new one and asks SQLiteHelper
     * for the Dao again.
     */
    public final static void resetDao() {
        instance = null;
    }

    private ChatMessageDao() {
        try {
            // On SQLException the error is only printed, and MessageDao keeps its null value.
            MessageDao = SQLiteHelper.getDatabaseHelper().getDao(ChatMessage.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Releases the shared ORMLite open helper through OpenHelperManager when this object is
        // collected.
        OpenHelperManager.releaseHelper();
    }

    //保存单条新消息//拦截重复的消息
    public boolean saveNewSingleChatMessage(String sessionId, ChatMessage message) {
        // Returns true only when a new row was inserted. It returns false for a null message, a
        // type hidden from chat, an existing packetId, or a SQL or null-pointer failure.
        LogUtils.info(TAG, "ChatMessageDao:saveNewSingleChatMessage()");
        try {
            if (message == null) {
                return false;
            }
            int type = message.getType();
            // 不满足条件的消息不允许显示，直接丢弃
            if (MessageVisibilityUtils.isNotChatVisibility(type)) {
                LogUtils.info("ormlite", "isNotChatVisibility");
                return false;
            }
            // 1、先去消息表中查询，是否有该记录，有的话直接跳过
            List<ChatMessage> list = MessageDao.queryForEq("packetId", message.getPacketId());
            LogUtils.info("ormlite", message.getPacketId());
            if (list != null && list.size() > 0) {
                // 重复消息
                LogUtils.info("ormlite", "重复消息");
                return false;
            }

            // 群聊消息优先使用群内备注名，其次使用好友备注名
            if (type != 26 && type != 10) {
                if (message.isGroup()) {
                    String reName = RoomMemberDao.getInstance()
                            .getRoomRemarkName(sessionId, message.getFromUserId());
                    if (!TextUtils.isEmpty(reName)) {
                        message.setFromUserName(reName);
                    } else {
                        Friend friend = YuewanSDK.getDBDao(FriendDao.class).getFriend(message.getFromUserId());
                        if (friend != null && !TextUtils.isEmpty(friend.getRemarkName())) {
                            message.setFromUserName(friend.getRemarkName());
                        }
                    }
                }
            }

            // The sessionId is set from the argument just before the insert, so it replaces
            // whatever the caller put on the message.
            message.setSessionId(sessionId);
            MessageDao.create(message);

            // The extra row is created after the message row and is linked by the message's
            // packetId. If this step fails, the message row is already stored and the method
            // returns false.
            if (message.getExtra() != null) {
                message.getExtra().set_packetId(message.getPacketId());
                MessageExtraDao.getInstance().msgExtraDao.create(message.getExtra());
            }
            LogUtils.info("ormlite", "存表成功");
            LogUtils.info("ormlite", "更新好友表部分字段");
            // 更新会话表对应的字段信息
            if (message.getType() != 26) {
                String content =  convertContent(message, message.getContent());
                YuewanSDK.getDBDao(SessionDao.class).updateContent(message,content);
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 过滤掉重复消息，返回过滤后的消息，一次性操作，不影响数据库
     */
    public List<ChatMessage> filterReMessageList(List<ChatMessage> messages) {
        // Returns the input messages whose packetId is not yet in the table, in input order. No
        // rows are written.
        LogUtils.info(TAG, "ChatMessageDao:filterReMessageList()");
        List<ChatMessage> list = new ArrayList<>();
        DatabaseConnection conn = null;
        Savepoint savepoint = null;
        try {
            // Every lookup runs on one thread connection under a savepoint, and the savepoint is
            // committed only after the loop finishes.
            conn = MessageDao.startThreadConnection();
            savepoint = conn.setSavePoint(null);
            // Each message is checked only against the table. Two inputs that share a packetId
            // both pass when the table holds neither of them.
            for (ChatMessage msg : messages) {
                List<ChatMessage> result = MessageDao
                        .queryForEq("packetId", msg.getPacketId());
                if (result == null || result.size() <= 0) {
                    list.add(msg);
                } else {
                    LogUtils.info(TAG, " filterReMessageList() 重复消息");
                }
            }
            conn.commit(savepoint);
            MessageDao.endThreadConnection(conn);
        } catch (Exception e) {
            // On failure the savepoint is rolled back and the connection ended. The messages
            // accepted before the failure are still returned.
            e.printStackTrace();
            releaseThreadConnection(conn, savepoint);
        }

        return list;
    }

    /**
     * 批量保存消息
     * @param messageList
     */
    public void saveNewSingleChatMessageList(List<ChatMessage> messageList) {
        // Inserts every message as given. Unlike the single-message save, it does no visibility
        // check, duplicate check, name lookup or session update.
        LogUtils.info(TAG, "ChatMessageDao:saveNewSingleChatMessageList()");
        DatabaseConnection conn = null;
        Savepoint savepoint = null;
        try {
            LogUtils.info("saveChatMessage",
                          "批量保存...开始....." + Thread.currentThread() + "时间：" + System.currentTimeMillis());
            conn = MessageDao.startThreadConnection();
            // All inserts share one savepoint. A failure on any message rolls back the whole
            // batch, so none of the list stays stored.
            savepoint = conn.setSavePoint(null);
            for (ChatMessage msg : messageList) {
                MessageDao.create(msg);
            }
            conn.commit(savepoint);
            MessageDao.endThreadConnection(conn);
            LogUtils.info("saveChatMessage",
                          "批量保存...结束....." + Thread.currentThread() + "时间：" + System.currentTimeMillis());

        } catch (Exception e) {
            e.printStackTrace();
            releaseThreadConnection(conn, savepoint);
        }

    }


    // 保存单条漫游消息
    public boolean saveRoamingChatMessage(String sessionId, ChatMessage message) {
        // Roaming messages are stored without touching the session table or the extra table.
        LogUtils.info(TAG, "ChatMessageDao:saveRoamingChatMessage()");
        message.setSessionId(sessionId);

        // Defaults and extras are filled in before the visibility check, so the type tested is the
        // one after fillDefaults.
        ChatMessageBuilder.fillDefaults(message);// 填充默认值
        ChatMessageBuilder.fillExtras(message);

        LogUtils.info("ormlite", "开始存消息");
        int type = message.getType();
        // 不满足条件的消息不允许显示，直接丢弃
        if (MessageVisibilityUtils.isNotChatVisibility(type)) {
            LogUtils.info("ormlite", "isNotChatVisibility");
            return false;
        }
        try {
            // 先去消息表中查询，是否有该记录，有的话直接跳过
            List<ChatMessage> list = MessageDao.queryForEq("packetId", message.getPacketId());
            LogUtils.info("ormlite", message.getPacketId());
            // As in the other save paths, a packetId already present anywhere in the table makes
            // this call return false without writing.
            if (list != null && list.size() > 0) {
                // 重复消息
                LogUtils.info("ormlite", "重复消息");
                return false;
            }

            MessageDao.create(message);
            LogUtils.info("ormlite", "存表成功");
            LogUtils.info("ormlite", "更新好友表部分字段");
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return false;
    }

    //保存自己发送的消息，并更新或创建会话
    public boolean saveNewSingleAnswerMessage(String ownerId, String sessionId, ChatMessage message) {
        // The visibility check and the duplicate check happen before any session work, so rejected
        // messages leave the session table unchanged.
        LogUtils.info(TAG, "ChatMessageDao:saveNewSingleAnswerMessage()");
        int type = message.getType();

        // 不满足条件的消息不允许显示，直接丢弃
        if (MessageVisibilityUtils.isNotChatVisibility(type)) {
            return false;
        }
        try {
            // 先去消息表中查询，是否有该记录，有的话直接跳过
            List<ChatMessage> list = MessageDao.queryForEq("packetId", message.getPacketId());
            if (list != null && list.size() > 0) {
                return false;
            }

            // The session row is written before the message row, so a failure in create leaves the
            // session change in place. An existing session gets convertContent's label, while a
            // new session gets the message's raw content.
            Session session = YuewanSDK.getDBDao(SessionDao.class).getSession(sessionId);
            // 更新会话表对应的字段信息
            if (session != null) {
                String content = convertContent(message, message.getContent());
                YuewanSDK.getDBDao(SessionDao.class).updateContent(message, content);
            } else {
                YuewanSDK.getDBDao(SessionDao.class).createNewSession(message, message.getContent());
            }
            // The sessionId is only set here, after the session update, so SessionDao sees the
            // message with whatever sessionId it had on entry.
            message.setSessionId(sessionId);
            MessageDao.create(message);

            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    //删除所有聊天消息
    public boolean deleteAllMessage() {
        // The builder deletes every row whose sessionId column is not equal to 8.
        LogUtils.info(TAG, "ChatMessageDao:deleteAllMessage()");
        try {
            DeleteBuilder<ChatMessage, Integer> deleteBuilder = MessageDao.deleteBuilder();
            deleteBuilder.where().ne("sessionId", 8);
            MessageDao.delete(deleteBuilder.prepare());
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    //删除单条聊天消息
    public boolean deleteSingleChatMessage(ChatMessage message) {
        LogUtils.info(TAG, "ChatMessageDao:deleteSingleChatMessage()");
        try {
            // Removes every row with this packetId, including any type 26 rows that share it.
            // Returns false when no row matched or the query failed.
            List<ChatMessage> list = MessageDao.queryForEq("packetId", message.getPacketId());
            if (list != null && list.size() > 0) {
                MessageDao.delete(list);
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    //删除单条聊天消息
    public boolean deleteSingleChatMessage(String packId) {
        LogUtils.info(TAG, "ChatMessageDao:deleteSingleChatMessage()");
        try {
            // Same as the message overload, but takes the packetId directly, so no ChatMessage
            // object is needed.
            List<ChatMessage> list = MessageDao.queryForEq("packetId", packId);
            if (list != null && list.size() > 0) {
                MessageDao.delete(list);
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean deleteOutTimeChatMessage(String sessionId) {
        // Removes rows of this session whose deleteTime is set and already past. The values -1 and
        // 0 are excluded, so such rows never expire. For example, with getTime() at 1000 a row
        // with deleteTime 900 is deleted, while rows with 1200 or 0 stay.
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        try {
            Where<ChatMessage, Integer> wh = queryBuilder.where();
            wh.eq("sessionId", sessionId).and().ne("deleteTime", -1).and().ne("deleteTime", 0).and()
                    .lt("deleteTime", TimeUtils.getTime());
            List<ChatMessage> list = MessageDao.query(queryBuilder.prepare());
            LogUtils.info("deleteTime", TimeUtils.getTime() + "");
            if (list != null && list.size() > 0) {
                LogUtils.info("deleteTime", list.size() + "");
                MessageDao.delete(list);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    //删除阅读时消息
    public boolean deleteReadDestroyChatMessage(String sessionId) {
        LogUtils.info(TAG, "ChatMessageDao:deleteReadDestroyChatMessage()");
        // Deletes only this session's burn-after-reading messages that this user sent. Received
        // ones are left in place.
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        try {
            Where<ChatMessage, Integer> wh = queryBuilder.where();
            wh.eq("isReadDel", 1).and().eq("sessionId", sessionId).and().eq("isMySend", true);
            List<ChatMessage> list = MessageDao.query(queryBuilder.prepare());
            if (list != null && list.size() > 0) {
                MessageDao.delete(list);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 消息自动已读 或回执
    public void updateMessageRead(String pacId, boolean isRead) {
        LogUtils.info(TAG, "ChatMessageDao:updateMessageRead()");
        // Builds a single UPDATE keyed on packetId. When nothing matches, no error is raised and
        // no row changes.
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            updateBuilder.updateColumnValue("sendRead", isRead);
            // Marking a message as read also sets messageState to 1. Passing false clears sendRead
            // but leaves messageState untouched.
            if (isRead) {
                // 已读时同时更新消息发送状态
                updateBuilder.updateColumnValue("messageState", 1);
            }
            Where<ChatMessage, Integer> where = updateBuilder.where();
            where.eq("packetId", pacId);
            MessageDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            LogUtils.info("xuan", "更新已读失败:" + pacId);
            e.printStackTrace();
        }
    }

    //更新发送时间
    public void updateTimeSend(String pacId, Long timeSend) {
        LogUtils.info(TAG, "ChatMessageDao:updateTimeSend()");
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            // Changes only timeSend. Queries that order by timeSend will then place the message at
            // its new time.
            updateBuilder.updateColumnValue("timeSend", timeSend);
            Where<ChatMessage, Integer> where = updateBuilder.where();
            where.eq("packetId", pacId);
            MessageDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            LogUtils.info("xuan", "更新已读失败:" + pacId);
            e.printStackTrace();
        }
    }

    //更新已读人数
    public void updateMulMessageRead(ChatMessage message) {
        LogUtils.info(TAG, "ChatMessageDao:updateMulMessageRead()");
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            // Copies the read count and the read time from the given object onto the stored row
            // with the same packetId.
            updateBuilder.updateColumnValue("readPersons", message.getReadPersons());
            updateBuilder.updateColumnValue("readTime", message.getReadTime());
            Where<ChatMessage, Integer> where = updateBuilder.where();
            where.eq("packetId", message.getPacketId());
            MessageDao.update(updateBuilder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 获取已读人数
    public int getMessageReadNum(ChatMessage message) {
        // Returns 0 when no non-type-26 row has this packetId. Otherwise it returns the stored
        // readPersons value, not the value on the argument.
        LogUtils.info(TAG, "ChatMessageDao:getMessageReadNum()");
        ChatMessage msg = getSingleMessage(message.getPacketId());
        if (msg == null) {
            return 0;
        }
        return msg.getReadPersons();
    }

    // 更新已读或销毁
    public boolean updateReadMessage(String PacketId) {
        // 阅后即焚的消息直接删除
        ChatMessage message = getSingleMessage(PacketId);
        if (message != null && message.getIsReadDel()) {
            getInstance().deleteSingleChatMessage(PacketId);
            return true;
        }
        return false;
    }

    // 更新抖一抖的消息为已读
    public void updateMessageShakeState(String packetId) {
        LogUtils.info(TAG, "ChatMessageDao:updateMessageShakeState()");
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            // The isDownload column doubles as the handled flag for shake messages.
            updateBuilder.updateColumnValue("isDownload", true);
            Where<ChatMessage, Integer> where = updateBuilder.where();
            where.eq("packetId", packetId);
            MessageDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    // 更新撤回(单聊)
    public void updateMessageBack(String packetId, String userName) {
        LogUtils.info(TAG, "ChatMessageDao:updateMessageBack()");
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            // Only runs when a non-type-26 row with this packetId exists. It then rewrites the
            // content to the user name plus the localized withdraw text and turns the row into a
            // type 10 tip.
            ChatMessage message = getSingleMessage(packetId);
            if (message != null) {
                updateBuilder.updateColumnValue("content",
                        userName + " " + InternationalizationHelper.getString("JX_OtherWithdraw"));
                updateBuilder.updateColumnValue("type", 10);
                Where<ChatMessage, Integer> where = updateBuilder.where();
                where.eq("packetId", packetId);
                MessageDao.update(updateBuilder.prepare());
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 更新撤回（群聊）
    public void updateMuMessageBack(String packetId, String content) {
        LogUtils.info(TAG, "ChatMessageDao:updateMuMessageBack():" + content);
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            // Same as the one-to-one withdraw, except that the caller supplies the complete
            // replacement content. The update count is logged.
            ChatMessage message = getSingleMessage(packetId);
            if (message != null) {
                updateBuilder.updateColumnValue("content", content);
                updateBuilder.updateColumnValue("type", 10);
                Where<ChatMessage, Integer> where = updateBuilder.where();
                where.eq("packetId", packetId);
                int ret = MessageDao.update(updateBuilder.prepare());
                LogUtils.info("lzs", "count :" + ret);
            } else {
                LogUtils.info(TAG, "ChatMessageDao:updateMuMessageBack() message is null");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //更新回执状态
    public boolean updateChatMessageReceiptStatus(String packetId) {
        LogUtils.info(TAG, "ChatMessageDao:updateChatMessageReceiptStatus()");

        try {
            UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
            // Writes 2 into the fileSize column when the message exists. Returns true even when no
            // message matched, and false only on SQLException.
            ChatMessage message = getSingleMessage(packetId);
            if (message != null) {
                updateBuilder.updateColumnValue("fileSize", 2);
                Where<ChatMessage, Integer> where = updateBuilder.where();
                where.eq("packetId", packetId);
                MessageDao.update(updateBuilder.prepare());
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;

    }

    // 更新红包消息的状态值
    public boolean updateChatRedPacketMessageRStatus(String packetId, int maxReceive) {
        LogUtils.info(TAG, "ChatMessageDao:updateChatRedPacketMessageRStatus()");
        try {
            UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
            // Stores maxReceive in the fileSize column. As with the receipt status, a missing
            // message still returns true.
            ChatMessage msg = getSingleMessage(packetId);
            if (msg != null) {
                updateBuilder.updateColumnValue("fileSize", maxReceive);
                Where<ChatMessage, Integer> where = updateBuilder.where();
                where.eq("packetId", packetId);
                MessageDao.update(updateBuilder.prepare());
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    //更新消息发送状态
    public void updateMessageSendState(String packetId, int messageState) {
        LogUtils.info(TAG, "ChatMessageDao:updateMessageSendState()");
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            // Sets the state for every row with this packetId. A SQL failure is logged, and the
            // caller is not told.
            updateBuilder.updateColumnValue("messageState", messageState);
            Where<ChatMessage, Integer> where = updateBuilder.where();
            where.eq("packetId", packetId);
            MessageDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            LogUtils.error("msg", "updateMessageSendState SQLException");
            e.printStackTrace();
        }
    }

    //更新文件上传进度
    public void updateMessageUploadSchedule(int id, int progress) {
        LogUtils.info(TAG, "ChatMessageDao:updateMessageUploadSchedule()");
        // Matched by the numeric primary key, not by packetId, so the caller needs the stored
        // row's id.
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            updateBuilder.updateColumnValue("uploadSchedule", progress);
            updateBuilder.where().idEq(id);
            MessageDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //更新文件上传状态
    public void updateMessageUploadState(int id, boolean isUpload, String filePath) {
        LogUtils.info(TAG, "ChatMessageDao:updateMessageUploadState()");
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            // Sets the upload flag and replaces the content with the file path in one statement
            // keyed on the primary key.
            updateBuilder.updateColumnValue("isUpload", isUpload);
            updateBuilder.updateColumnValue("content", filePath);
            updateBuilder.where().idEq(id);
            MessageDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //更新文件下载状态
    public void updateMessageDownloadState(int id, boolean isDownload, String filePath) {
        LogUtils.info(TAG, "ChatMessageDao:updateMessageDownloadState()");
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            // Unlike the upload variant, the path goes to filePath and content is left unchanged.
            updateBuilder.updateColumnValue("isDownload", isDownload);
            updateBuilder.updateColumnValue("filePath", filePath);
            updateBuilder.where().idEq(id);
            MessageDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //群组验证信息状态
    public void updateGroupVerifyMessageStatus(String packetId, boolean isVerify) {
        LogUtils.info(TAG, "ChatMessageDao:updateGroupVerifyMessageStatus()");
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            // The verify result is stored in the isDownload column, which is shared with the shake
            // and download states.
            updateBuilder.updateColumnValue("isDownload", isVerify);
            updateBuilder.where().eq("packetId", packetId);
            MessageDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    //更新聊天信息
    public void updateMessageContent(String packetId, String message) {
        LogUtils.info(TAG, "ChatMessageDao:updateMessageContent()");
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            // Replaces content on every row with this packetId, including any type 26 rows that
            // share it.
            updateBuilder.updateColumnValue("content", message);
            updateBuilder.where().eq("packetId", packetId);
            MessageDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据起始时间戳，获取num条消息(ChatContentType单聊)
     */
    public List<ChatMessage> getSingleChatMessages(String sessionId, long timeSend, int num) {
        LogUtils.info(TAG, "ChatMessageDao:getSingleChatMessages()");
        // Returns one page of history, newest first, strictly older than timeSend. To page
        // backwards, pass the timeSend of the oldest message already shown. On SQLException an
        // empty list is returned.
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        try {
            Where<ChatMessage, Integer> where = queryBuilder.where();
            where.eq("sessionId", sessionId).and().ne("type", 26).and()
                    .lt("timeSend", timeSend);
            queryBuilder.orderBy("timeSend", false);
            // The _id ordering breaks ties between messages with the same timeSend, so repeated
            // paging yields a stable order.
            queryBuilder.orderBy("_id", false);
            queryBuilder.limit((long) num);
            queryBuilder.offset((long) 0);
            messages = MessageDao.query(queryBuilder.prepare());

            // 去除packetId重复的消息
            Map<String, ChatMessage> messageMap = new LinkedHashMap<>();
            if (messages != null && messages.size() > 0) {
                for (int i = 0; i < messages.size(); i++) {
                    messageMap.put(messages.get(i).getPacketId(), messages.get(i));
                }
                if (messageMap.size() < messages.size()) {
                    for (int i = 0; i < messages.size() - 1; i++) {
                        // j runs downward, so removing index j does not shift any entry still to
                        // be compared.
                        for (int j = messages.size() - 1; j > i; j--) {
                            if (messages.get(j).getPacketId().equals(messages.get(i).getPacketId())) {
                                messages.remove(j);

                            }
                        }
                    }

                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messages;
    }


    /**
     * 大于某个时间戳的消息
     */
    public List<ChatMessage> searchMessagesByTime(String sessionId, long timeSend) {
        LogUtils.info(TAG, "ChatMessageDao:searchMessagesByTime()");
        // Returns every non-read-record message of the session at or after timeSend, newest first.
        // There is no limit, so large sessions return their whole tail.
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        try {
            Where<ChatMessage, Integer> where = queryBuilder.where();
            where.eq("sessionId", sessionId).and().ne("type", 26).and().ge("timeSend", timeSend);
            queryBuilder.orderBy("timeSend", false);
            messages = MessageDao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * 获取最新的消息(ChatContentType单聊)
     */
    public List<ChatMessage> getNewChatMessages(String userId, String toUserId, double time, int num) {
        LogUtils.info(TAG, "ChatMessageDao:getNewChatMessages()");
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        // 获取最后一次漫游任务，存在时只查询其结束时间之后的消息
        MsgRoamTask msgList =MsgRoamTaskDao.getInstance().getFriendLastMsgRoamTask(userId, toUserId);
        List<ChatMessage> messages = new ArrayList<ChatMessage>();

        try {
            if (msgList == null) {
                Where<ChatMessage, Integer> where = queryBuilder.where();
                where.eq("sessionId", toUserId).and().ne("type", 26).and().ne("isExpired", 1).and()
                        .lt("timeSend", time);
                queryBuilder.orderBy("timeSend", false);
                queryBuilder.orderBy("_id", false);
                queryBuilder.limit((long) num);
                queryBuilder.offset((long) 0);
            } else {
                Where<ChatMessage, Integer> where = queryBuilder.where();
                where.eq("sessionId", toUserId).and().ne("type", 26).and().ne("isExpired", 1).and().ge("timeSend", msgList.getEndTime()).and()
                        .lt("timeSend", time);
                queryBuilder.orderBy("timeSend", false);
                queryBuilder.orderBy("_id", false);
                queryBuilder.limit((long) num);
                queryBuilder.offset((long) 0);
            }
            messages = MessageDao.query(queryBuilder.prepare());
            Map<String, ChatMessage> messageMap = new LinkedHashMap<>();
            // An empty or null result is returned at once, before the deduplication and expiry
            // passes.
            if (messages == null || messages.size() <= 0) {
                return messages;
            }
            for (int i = 0; i < messages.size(); i++) {
                messageMap.put(messages.get(i).getPacketId(), messages.get(i));
            }
            // Same packetId deduplication as getSingleChatMessages: the first, newest, copy is
            // kept.
            if (messageMap.size() < messages.size()) {
                for (int i = 0; i < messages.size() - 1; i++) {
                    for (int j = messages.size() - 1; j > i; j--) {
                        if (messages.get(j).getPacketId().equals(messages.get(i).getPacketId())) {
                            messages.remove(j);

                        }
                    }
                }

            }
            // 移除已过期的消息
            for (int i = messages.size() - 1; i >= 0; i--) {
                long deleteTime = TimeUtils.getTime();
                if (messages.get(i).getDeleteTime() > 0 && messages.get(i).getDeleteTime() < deleteTime) {
                    messages.remove(messages.get(i));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.error(TAG, "getNewChatMessages SQLException:" + e.getMessage());
        }

        return messages;
    }

    public List<ChatMessage> getAllVerifyMessage(String fromUserId, String toUserId) {
        LogUtils.info(TAG, "ChatMessageDao:getAllVerifyMessage()");
        // Returns the type 10 rows in session fromUserId that were sent by toUserId. The result is
        // null on SQLException, not an empty list.
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        List<ChatMessage> messages = null;
        try {
            Where<ChatMessage, Integer> where = queryBuilder.where();
            where.eq("sessionId", fromUserId).and().eq("type", 10).and().eq("fromUserId", toUserId);
            messages = MessageDao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messages;
    }

    //更新地理位置
    public void updateMessageLocationXY(String packetId, String longitude,
                                        String latitude) {
        LogUtils.info(TAG, "ChatMessageDao:updateMessageLocationXY()");
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            // The longitude goes to location_x and the latitude to location_y.
            updateBuilder.updateColumnValue("location_x", longitude);
            updateBuilder.updateColumnValue("location_y", latitude);
            Where<ChatMessage, Integer> where = updateBuilder.where();
            where.eq("packetId", packetId);
            MessageDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    //消息是否有重复
    public boolean hasSameMessage(String packetId) {
        LogUtils.info(TAG, "ChatMessageDao:hasSameMessage()");
        // True when any row has this packetId, whatever its type. A query failure reports false.
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        List<ChatMessage> list = null;
        boolean has = false;
        try {
            Where<ChatMessage, Integer> where = queryBuilder.where();
            where.eq("packetId", packetId);
            list = MessageDao.query(queryBuilder.prepare());
            if (list != null && list.size() > 0) {
                has = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return has;
    }

    /**
     * The argument is matched against packetId, and type 26 rows are skipped. An empty or null
     * argument returns null without querying.
     */
    public ChatMessage getSingleMessage(String sessionId) {
        LogUtils.info(TAG, "ChatMessageDao:getSingleMessage()");
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        ChatMessage message = null;
        try {
            if (!TextUtils.isEmpty(sessionId)) {
                Where<ChatMessage, Integer> where = queryBuilder.where();
                where.eq("packetId", sessionId).and().ne("type", 26);
                message = MessageDao.queryForFirst(queryBuilder.prepare());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return message;
    }

    //删除单个会话的消息
    public void deleteSingleSessionMessage(String sessionId) {
        LogUtils.info(TAG, "ChatMessageDao:deleteSingleSessionMessage()");
        try {
            // Deletes every row of the session, including read records and tips.
            List<ChatMessage> list = MessageDao.queryForEq("sessionId", sessionId);
            if (list != null && list.size() > 0) {
                MessageDao.delete(list);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateFromUserName(String sessionId, String fromUserId, String fromUserName) {
        LogUtils.info(TAG, "ChatMessageDao:updateFromUserName()");
        // Renames one sender across all rows of one session. Rows of other sessions keep their
        // stored name.
        UpdateBuilder<ChatMessage, Integer> updateBuilder = MessageDao.updateBuilder();
        try {
            Where<ChatMessage, Integer> where = updateBuilder.where();
            where.eq("sessionId", sessionId).and().eq("fromUserId", fromUserId);
            updateBuilder.updateColumnValue("fromUserName", fromUserName);
            MessageDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取最后一条聊天内容
     */

    public  ChatMessage getLastChatMessage(String sessionId) {
        // Returns the newest non-read-record row by timeSend, or null when the session has none or
        // the query fails.
        LogUtils.info(TAG, "ChatMessageDao:getLastChatMessage()");
        try {
            QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
            Where<ChatMessage, Integer> where = queryBuilder.where();
            where.eq("sessionId", sessionId).and().ne("type", 26);
            queryBuilder.orderBy("timeSend", false);
            return MessageDao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取最后一条聊天内容，忽略提示消息
     */

    public  ChatMessage getLastChatMessageIgoneTips(String sessionId) {
        LogUtils.info(TAG, "ChatMessageDao:getLastChatMessageIgoneTips()");
        try {
            QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
            Where<ChatMessage, Integer> where = queryBuilder.where();
            where.eq("sessionId", sessionId).and().ne("type", 26).and().ne("type", 10);
            queryBuilder.orderBy("timeSend", false);
            return MessageDao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public  ChatMessage getTipChatMessage(String objectId) {
        // Finds the newest row whose objectId equals the argument. The tips added after a message
        // store that message's packetId in objectId, so this locates such a tip.
        LogUtils.info(TAG, "ChatMessageDao:getTipChatMessage()");
        try {
            QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
            Where<ChatMessage, Integer> where = queryBuilder.where();
            where.eq("objectId", objectId);
            queryBuilder.orderBy("timeSend", false);
            return MessageDao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 搜索聊天内容(单聊)
     *
     * @param toUserId
     * @param key
     */
    public  ChatMessage getSingerChatMessageContent(String toUserId, String key) {
        // Returns the first row, in no set order, whose content contains key. SelectArg binds the
        // pattern as a parameter, so the text is not spliced into the SQL. A key holding % or _
        // still acts as a LIKE wildcard.
        LogUtils.info(TAG, "ChatMessageDao:getSingerChatMessageContent()");
        try {
            QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
            Where<ChatMessage, Integer> where = queryBuilder.where();
            where.eq("sessionId", toUserId).and().ne("type", 26).and()
                    .like("content", new SelectArg("%" + key + "%"));
            return MessageDao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 检测是否重复
     */
    public  boolean checkMulRepeatRead(String friendUserId, String userId, String packetId) {
        // True when a read record already exists in this session for packetId from userId, so a
        // second read record can be skipped.
        LogUtils.info(TAG, "ChatMessageDao:checkMulRepeatRead()");

        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        List<ChatMessage> list = null;
        try {
            Where<ChatMessage, Integer> where = queryBuilder.where();
            where.eq("sessionId", friendUserId).and().eq("type", 26).and().eq("content", packetId).and()
                    .eq("fromUserId", userId);
            list = queryBuilder.query();
            if (list != null && list.size() > 0) {
                return true;

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * 根据群消息查阅的人数
     *
     * @param packetId
     */

    public  int queryFriendsByReadNum(String packetId) {
        LogUtils.info(TAG, "ChatMessageDao:queryFriendsByReadNum()");

        // Counts the distinct readers of packetId across all sessions. Extra read records from the
        // same fromUserId are deleted from the table and removed from the list, so repeated calls
        // find no duplicates.
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        List<ChatMessage> list = null;
        try {
            Where<ChatMessage, Integer> where = queryBuilder.where();
            where.eq("type", 26).and().eq("content", packetId);
            queryBuilder.orderBy("timeSend", false);
            list = queryBuilder.query();
            Map<String, ChatMessage> messageMap = new LinkedHashMap<>();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    messageMap.put(list.get(i).getFromUserId(), list.get(i));
                }
                if (messageMap.size() < list.size()) {
                    // 同一个人的重复记录从数据库和列表中删除
                    for (int i = 0; i < list.size() - 1; i++) {
                        // The newest record of each reader is kept, because the list is ordered by
                        // timeSend descending and later indices are the ones removed. A failed
                        // delete is only printed, and the entry still leaves the list.
                        for (int j = list.size() - 1; j > i; j--) {
                            if (list.get(j).getFromUserId().equals(list.get(i).getFromUserId())) {

                                try {
                                    MessageDao.delete(list.get(j));
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                list.remove(j);

                            }
                        }
                    }

                }
            }
            // If the query returns null, this throws NullPointerException, which is not caught
            // here.
            return list.size();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 根据群消息查阅的人
     *
     * @param packetId
     */

    public  List<ChatMessage> queryMulFriendsByReadList(String sessionId, String packetId, int page) {
        LogUtils.info(TAG, "ChatMessageDao:queryMulFriendsByReadList()");

        // Returns all readers up to and including page, not just that page. page 0 fetches 10 rows
        // and page 2 fetches 30. Duplicates are cut from the table as in queryFriendsByReadNum, so
        // fewer than the limit may come back.
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        List<ChatMessage> list = null;
        try {
            Where<ChatMessage, Integer> where = queryBuilder.where();
            where.eq("sessionId", sessionId).and().eq("type", 26).and().eq("content", packetId);
            queryBuilder.orderBy("timeSend", false);
            queryBuilder.limit((long) ((page + 1) * 10));
            list = queryBuilder.query();
            Map<String, ChatMessage> messageMap = new LinkedHashMap<>();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    messageMap.put(list.get(i).getFromUserId(), list.get(i));
                }
                if (messageMap.size() < list.size()) {
                    for (int i = 0; i < list.size() - 1; i++) {
                        for (int j = list.size() - 1; j > i; j--) {
                            if (list.get(j).getFromUserId().equals(list.get(i).getFromUserId())) {

                                try {
                                    MessageDao.delete(list.get(j));
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                list.remove(j);

                            }
                        }
                    }

                }
            }
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 搜索所有的聊天内容 type=1
     *
     * @param key
     */
    public List<ChatMessage> queryAllChatMessageByContent(String key) {

        // Runs one content search per session and joins the results in session order, oldest first
        // within each session.
        List<ChatMessage> listAll = new ArrayList<>();
        // Uses the sessions reported by SessionDao, so messages in a session that has no session
        // row are not searched.
        List<Session> sessions = YuewanSDK.getDBDao(SessionDao.class).getAllSessionMsgList();
        for (int i = 0; i < sessions.size(); i++) {
            List<ChatMessage> list = queryChatMessageByContent(sessions.get(i).getSessionId(), key, true);
            if (list != null && list.size() > 0) {
                listAll.addAll(list);
            }
        }
        return listAll;
    }

    /**
     * 搜索聊天内容(type=1)
     *
     * @param toUserId
     * @param key
     */
    public  List<ChatMessage> queryChatMessageByContent(String toUserId, String key, boolean isUp) {
        LogUtils.info(TAG, "ChatMessageDao:queryChatMessageByContent()");
        // Matches type 1 messages whose content contains key. isUp true sorts oldest first and
        // false newest first. Returns null on SQLException.
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        List<ChatMessage> list = null;
        try {
            Where<ChatMessage, Integer> where = queryBuilder.where();
            where.eq("sessionId", toUserId).and().eq("type", "1").and()
                    .like("content", new SelectArg("%" + key + "%"));
            queryBuilder.orderBy("timeSend", isUp);
            list = queryBuilder.query();
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 获取内容匹配的聊天消息数
     *
     * @param toUserId
     * @param key
     * @return
     */
    public  int getContentNum(String toUserId, String key, boolean isUp) {
        // Loads the full match list only to count it. A failed query counts as 0.
        LogUtils.info(TAG, "ChatMessageDao:getContentNum()");
        List<ChatMessage> list = null;
        list = queryChatMessageByContent(toUserId, key, isUp);
        return list == null ? 0 : list.size();
    }

    /**
     * Used after a failed batch. It rolls back to the savepoint and then ends the thread
     * connection, each step in its own try so the connection is ended even when the rollback
     * fails. A null conn means the connection was never started, so nothing is done.
     */
    private void releaseThreadConnection(DatabaseConnection conn, Savepoint savepoint) {
        if (conn == null) {
            return;
        }
        try {
            conn.rollback(savepoint);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            MessageDao.endThreadConnection(conn);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据类型搜索消息记录
     *
     * @param sessionId
     * @param type
     * @return
     */
    public  List<ChatMessage> queryChatMessageByType(String sessionId, int type) {
        LogUtils.info(TAG, "ChatMessageDao:queryChatMessageByType()");
        // Burn-after-reading rows are excluded. On SQLException an empty list is returned.
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        List<ChatMessage> list = new ArrayList<>();
        try {
            Where<ChatMessage, Integer> where = queryBuilder.where();
            where.eq("sessionId", sessionId).and().eq("type", type).and().ne("isReadDel", 1);
            list = MessageDao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 查询后续聊天信息
     */
    @Nullable
    public  List<ChatMessage> queryBehindMessages(String sessionId, ChatMessage message) throws Exception {
        // Throws SQL errors to the caller instead of printing them. Returns null when the anchor
        // packetId is not an unexpired, non-read-record message of this session.
        LogUtils.info(TAG, "ChatMessageDao:queryBehindMessages()");
        QueryBuilder<ChatMessage, Integer> queryBuilder = MessageDao.queryBuilder();
        Where<ChatMessage, Integer> where = queryBuilder.where();
        ChatMessage first = where.ne("type", 26).and().eq("sessionId", sessionId).and().ne("isExpired", 1).and().eq("packetId", message.getPacketId()).queryForFirst();
        if (first == null) {
            return null;
        }

        // Returns the anchor and every later message, oldest first. Because the bound is timeSend
        // at or after the anchor's, other messages with the same timestamp are included even when
        // their _id sorts before the anchor.
        List<ChatMessage> messages = MessageDao.queryBuilder().orderBy("timeSend", true)
                .orderBy("_id", true)
                .where()
                .ne("type", 26).and().eq("sessionId", sessionId).and().ne("isExpired", 1).and()
                .ge("timeSend", first.getTimeSend())
                .query();
        return messages;
    }


    //添加一条提示消息
    public boolean addUnReplayInMsgTable(String inUserId, String toUserId, String text) {
        // The result is always true, even when saveNewSingleChatMessage rejects or fails to store
        // the tip.
        LogUtils.info(TAG, "ChatMessageDao:addUnReplayInMsgTable()");
        // 新建一条消息，赋默认值
        ChatMessage message = new ChatMessage();
        message.setType(10);
        message.setFromUserId(inUserId);
        message.setContent(text);
        message.setMySend(false);
        // A random UUID without dashes gives a 32-character hex packetId, so the duplicate check
        // does not block the tip.
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtils.getTime());
        message.setMessageState(3);
        // Going through saveNewSingleChatMessage applies the visibility check and updates the
        // preview of session toUserId.
        getInstance().saveNewSingleChatMessage(toUserId, message);
        return true;
    }

    // 在某条消息之后添加一条提示消息
    public  boolean addUnReplayInMsgTable(ChatMessage oldMessage, String text) {
        LogUtils.info(TAG, "ChatMessageDao:addUnReplayInMsgTable()");
        ChatMessage message = new ChatMessage();
        message.setType(10);
        // The sender is the logged-in user, so getLoginUser must return a user here or this line
        // throws.
        message.setFromUserId(LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId());
        message.setContent(text);
        message.setMySend(false);
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        // One unit after the old message's timeSend, so time-ordered queries place the tip
        // directly after it. objectId links the tip back to the message for getTipChatMessage.
        message.setTimeSend(oldMessage.getTimeSend() + 1);
        message.setObjectId(oldMessage.getPacketId());
        message.setMessageState(3);
        // The tip is stored under the old message's toUserId as the session id.
        getInstance().saveNewSingleChatMessage(oldMessage.getToUserId(), message);
        return true;
    }

    /**
     * 添加好友同意后，本地插入消息
     *
     * @param mLoginUserId  自己的ID
     * @param mFriendUserId 好友的ID
     * @return
     */
    public  boolean addNewFriendInMsgTable(String mLoginUserId, String mFriendUserId) {
        // Stores a localized start-chat tip in the friend's session with messageState 1, whereas
        // the other tip helpers use 3. Returns true whatever the save result.
        LogUtils.info(TAG, "ChatMessageDao:addNewFriendInMsgTable()");
        ChatMessage message = new ChatMessage();
        message.setType(10);
        message.setFromUserId(mFriendUserId);
        message.setContent(InternationalizationHelper.getString("JXMsgViewController_StartChat"));
        message.setMySend(false);
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtils.getTime());
        message.setMessageState(1);
        getInstance().saveNewSingleChatMessage(mFriendUserId, message);
        return true;
    }

    /**
     * 状态转换器。user_chat_message表中content字段统一转换为对应格式的字符or 字符串，便于在消息列表显示
     * @param message
     * @param content
     * @return
     */
    public static String convertContent(ChatMessage message, String content) {
        // Needs the application context to be initialised, since every label comes from its string
        // resources.
        Context ctx = MyApplication.getContext();
        switch (message.getType()) {
            // Type 2 returns at once. Other listed types replace content and break. Any type not
            // listed returns the given content unchanged.
            case 2:
                return ctx.getString(R.string.msg_picture);
            case 3:
                content =ctx.getString(R.string.msg_voice);
                break;
            case 4:
                content = ctx.getString(R.string.msg_location);
                break;
            case 5:
                content = ctx.getString(R.string.msg_animation);
                break;
            case 6:
                content =ctx.getString(R.string.msg_video);
                break;
            case 82:
            case 87:
                content =ctx.getString(R.string.msg_link);
                break;
            case 8:
                content = ctx.getString(R.string.msg_card);
                break;
            case 9:
                content = ctx.getString(R.string.msg_file);
                break;
            case 84:
                content = ctx.getString(R.string.msg_shake);
                break;
            case 80:
            case 81:
                content = ctx.getString(R.string.msg_image_text);
                break;
            case 29:
                content = ctx.getString(R.string.tip_transfer_money);
                break;
            case 88:
                // Joins the transfer label and the receive confirmation text with no separator.
                content=ctx.getString(R.string.tip_transfer_money) + ctx.getString(R.string.transfer_friend_sure_save);
                break;
            case 89:
                content =      ctx.getString(R.string.transfer_back);
                break;
            case 85:
                content = ctx.getString(R.string.msg_chat_history);
                break;
            case 301: // 赞了我的动态
                content = ctx.getString(R.string.notification_praise_me_life_circle);
                break;
            case 302: // 评论了我的动态
                content = ctx.getString(R.string.notification_comment_me_life_circle);
                break;
            case 304: // 提到我的，说我的
                content = ctx.getString(R.string.notification_at_me_life_circle);
                break;
            case 11012:// 语音电话
                content = ctx.getString(R.string.tips_voice_call);
                break;
            case 100:// 语音邀请
                content = ctx.getString(R.string.suffix_invite_you_voice);
                break;
            case 110:// 视频邀请
                content = ctx.getString(R.string.suffix_invite_you_video);
                break;
            case 11000:// 游戏邀请
                // Parses the message's own content, not the content argument, as JSON and inserts
                // its title field. Content that is not a JSON object makes this throw.
                content = "邀请你玩"+ JSONObject.parseObject(message.getContent()).getString("title")+"游戏";
                break;
            case 500:
                content = ctx.getString(R.string.apply_to_add_me_as_a_friend);
                break;
            case 936: //邀请加入群聊
                content = "邀请你加入群聊";
                break;
            default:
                break;
        }

        return content;
    }
    /**
     * createOrUpdate inserts the row when its id is not found and otherwise overwrites every
     * column of that row.
     */
    public  void update(ChatMessage event) {
        LogUtils.info(TAG, "ChatMessageDao:update()");

        try {
            MessageDao.createOrUpdate(event);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 5 for content types below 100 and 0 otherwise. For example, 9 gives 5 and 100 gives
     * 0.
     */
    public static int fillReCount(int contentType) {
        if (contentType < 100) {
            return 5;
        } else {
            return 0;
        }
    }

    /**
     * True only for types below 100 other than 83. For example, 82 passes, while 83 and 100 do
     * not.
     */
    public boolean roamingMessageFilter(int type) {
        return type < 100 && type
                != 83;
    }

}
