/*
 * Builds the message page's list and saves incoming message batches, reading and writing only
 * through the DAO singletons; it holds no data of its own. getRecentSessionList and
 * disposeMessageList wrap the work in RxJava Observables that run on the io scheduler and deliver
 * on the Android main thread. Nothing runs until those Observables are subscribed.
 * getFirstRecentSessionList does the same list-building synchronously on whatever thread calls it.
 */
package com.evrinia.yueliao.module_base.base.db;

import android.text.TextUtils;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.DynamicMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.GroupMessage;
import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.base.db.bean.RedPacketNoticeBean;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.DynamicMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.NewFriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.RedPacketNoticeDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.funtion.message.ChatMessageHelper;
import com.evrinia.yueliao.module_base.funtion.message.bean.MultipleItemBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 消息页的数据：最近会话列表，以及批量收到的消息的保存
 */
public class DataBaseManager {
    private static DataBaseManager instance;

    private DataBaseManager() {
    }

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner check stops two racing threads from each creating one.
     */
    public static DataBaseManager getInstance() {
        if (instance == null) {
            synchronized (DataBaseManager.class) {
                if (instance == null) {
                    instance = new DataBaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * 在后台读取最近会话列表，在主线程返回
     */
    public Observable<List<MultipleItemBean>> getRecentSessionList() {
        // Observable.create builds the list once per subscription, only when subscribed. An
        // exception thrown inside reaches subscribers through onError instead of onNext.
        return Observable.create((ObservableOnSubscribe<List<MultipleItemBean>>) emitter -> {
            emitter.onNext(getFirstRecentSessionList());
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 最近会话列表：聊天会话一个一项，私信未回复、新的朋友、群通知、钱包通知、动态通知有内容时各一项，
     * 置顶的在前，其余按时间倒序
     */
    public List<MultipleItemBean> getFirstRecentSessionList() {
        LogUtil.i("DataBaseManager=======getFirstRecentSessionList()" + System.currentTimeMillis());
        List<MultipleItemBean> items = new ArrayList<>();
        // The current user's id scopes the new-friend and group-notice queries further down.
        String loginUserId = CoreManager.getSelf(ModuleBase.getContext()).getUserId();

        for (Session session : SessionDao.getInstance().getSessionMsgList()) {
            MultipleItemBean item = new MultipleItemBean(MultipleItemBean.NORMAL_TYPE);
            item.setSession(session);
            item.setMsg_content(session.getContent() == null ? "" : session.getContent());
            item.setTime(session.getSendTime());
            item.setCount(session.getUnReadCount());
            item.setTopTime(session.getTopTime());
            // Session type 1 is looked up as a group, and every other value as a friend. If that
            // lookup returns null, the title and draft time are left unset.
            if (session.getSessionType() == 1) {
                Group group = GroupDao.getInstance().getGroup(session.getSessionId());
                item.setGroup(group);
                if (group != null) {
                    item.setMsg_title(group.getRoomName() == null ? "" : group.getRoomName());
                    item.setDraftTime(group.getDraftTime());
                }
            } else {
                Friend friend = FriendDao.getInstance().getFriend(session.getSessionId());
                item.setFriend(friend);
                if (friend != null) {
                    item.setMsg_title(friend.getShowName() == null ? "" : friend.getShowName());
                    item.setDraftTime(friend.getDraftTime());
                }
            }
            // Prefers the message id the session records as last. If no stored message matches
            // that id, falls back to the newest stored message for the session.
            ChatMessage lastMessage = ChatMessageDao.getInstance().getSingleMessage(session.getLastMessageId());
            if (lastMessage == null) {
                lastMessage = ChatMessageDao.getInstance().getLastChatMessage(session.getSessionId());
            }
            item.setLastChatMessage(lastMessage);
            item.setLastChatMessageIgoneTips(ChatMessageDao.getInstance().getLastChatMessageIgoneTips(session.getSessionId()));
            items.add(item);
        }

        // 私信未回复消息
        List<Session> helloSessions = SessionDao.getInstance().getHelloMsgList();
        // All hello sessions collapse into one CALL_TYPE item. Its count sums their unread counts,
        // for example 2 + 3 = 5. Its text and time come from the list's first element, so the
        // DAO's ordering decides what is shown.
        if (helloSessions.size() > 0) {
            MultipleItemBean item = new MultipleItemBean(MultipleItemBean.CALL_TYPE);
            int count = 0;
            for (Session session : helloSessions) {
                count += session.getUnReadCount();
            }
            item.setMsg_content(helloSessions.get(0).getContent() == null ? "" : helloSessions.get(0).getContent());
            item.setTime(helloSessions.get(0).getSendTime());
            item.setCount(count);
            items.add(item);
        }

        // 新的朋友
        List<NewFriendMessage> newFriends = NewFriendDao.getInstance().getAllNewFriendMsg(loginUserId);
        // The count is the number of entries with any unread, not a sum: entries with unread 1, 4
        // and 0 give 2.
        if (newFriends.size() > 0) {
            MultipleItemBean item = new MultipleItemBean(MultipleItemBean.RELATION_TYPE);
            int count = 0;
            for (NewFriendMessage newFriend : newFriends) {
                if (newFriend.getUnRead() > 0) {
                    count++;
                }
            }
            item.setMsg_content(ChatMessageHelper.getRelationNoticeContent(newFriends.get(0)));
            item.setTime(newFriends.get(0).getTimeSend());
            item.setCount(count);
            items.add(item);
        }

        // 群通知
        List<GroupMessage> groupMessages = GroupMessageDao.getInstance().getAllGroupMsg(loginUserId);
        // A null or empty result adds no item. The unread number comes from a separate DAO total,
        // not from this list.
        if (groupMessages != null && groupMessages.size() > 0) {
            MultipleItemBean item = new MultipleItemBean(MultipleItemBean.GROUP_TYPE);
            item.setMsg_content(ChatMessageHelper.getGroupMessageContent(groupMessages.get(0)));
            item.setTime(groupMessages.get(0).getTimeSend());
            item.setCount(GroupMessageDao.getInstance().getGroupMsgUnReadNumTotal(loginUserId));
            items.add(item);
        }

        // 钱包通知
        List<RedPacketNoticeBean> redPacketNotices = RedPacketNoticeDao.getInstance().queryAll();
        // This item gets a time and a count (the size of the unread list) but no message text.
        if (redPacketNotices.size() > 0) {
            MultipleItemBean item = new MultipleItemBean(MultipleItemBean.WALLET_TYPE);
            item.setTime(redPacketNotices.get(0).getTimeSend());
            item.setCount(RedPacketNoticeDao.getInstance().queryUnRead().size());
            items.add(item);
        }

        // 动态通知
        List<DynamicMessage> dynamicMessages = DynamicMessageDao.getInstance().queryAll();
        if (dynamicMessages.size() > 0) {
            MultipleItemBean item = new MultipleItemBean(MultipleItemBean.DYNAMIC_TYPE);
            item.setMsg_content(dynamicMessages.get(0).getContent() == null ? "" : dynamicMessages.get(0).getContent());
            item.setTime(dynamicMessages.get(0).getTimeSend());
            item.setCount(DynamicMessageDao.getInstance().queryUnRead().size());
            items.add(item);
        }

        // Relies on MultipleItemBean's natural ordering. Collections.sort is stable, so items that
        // compare equal keep the order they were appended in above.
        Collections.sort(items);
        return items;
    }

    /**
     * 保存批量收到的消息，并更新各会话的摘要和未读数（没有被界面处理的消息计入未读）
     */
    public Observable<Boolean> disposeMessageList(List<ChatMessage> messageList) {
        // Runs once per subscription. The input list is only read, and the emitted true means only
        // that all writes finished.
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            String loginUserId = CoreManager.getSelf(ModuleBase.getContext()).getUserId();
            List<ChatMessage> messages = new ArrayList<>();
            Map<String, ChatMessage> lastMessages = new LinkedHashMap<>();
            Map<String, Integer> unReadCounts = new LinkedHashMap<>();
            for (ChatMessage message : messageList) {
                // Null messages and messages without a session id are dropped entirely, not saved.
                if (message == null || TextUtils.isEmpty(message.getSessionId())) {
                    continue;
                }
                messages.add(message);
                // Type 26 messages are still saved, but they skip the summary and unread steps, so
                // they never become a session's last message or raise its count.
                if (message.getType() == 26) {
                    continue;
                }
                ChatMessage last = lastMessages.get(message.getSessionId());
                // Keeps the newest message per session. Because of <=, a later message in the list
                // with an equal time wins: two messages at time 100 leave the second.
                if (last == null || last.getTimeSend() <= message.getTimeSend()) {
                    lastMessages.put(message.getSessionId(), message);
                }
                // A message counts as unread only if isSendRead is false and its sender is not the
                // logged-in user, so the user's own messages never add to the count.
                if (!message.isSendRead() && !TextUtils.equals(message.getFromUserId(), loginUserId)) {
                    Integer count = unReadCounts.get(message.getSessionId());
                    // A null count marks this session's first unread message in the batch; the
                    // LinkedHashMap keeps sessions in first-seen order.
                    unReadCounts.put(message.getSessionId(), count == null ? 1 : count + 1);
                }
            }
            // All messages are saved in one call before any session changes, so the session
            // updates below describe messages already stored.
            ChatMessageDao.getInstance().saveNewSingleChatMessageList(messages);
            for (ChatMessage message : lastMessages.values()) {
                // Each session is updated once, with its newest message, using content converted
                // by convertContent.
                SessionDao.getInstance().updateContent(message, ChatMessageDao.convertContent(message, message.getContent()));
            }
            for (Map.Entry<String, Integer> entry : unReadCounts.entrySet()) {
                // Adds this batch's count to the stored total, for example stored 2 plus 3 new
                // sets 5.
                int count = SessionDao.getInstance().getSessionUnReadNumTotal(entry.getKey());
                SessionDao.getInstance().updateUnReadCount(entry.getKey(), count + entry.getValue());
            }
            // Reached only after every write; if a DAO call throws, the error reaches onError and
            // true is never emitted.
            emitter.onNext(true);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
