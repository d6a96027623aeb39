/*
 * Runs the local search for a view implementing SearchContract.LocalSearchView, filling three
 * preview sections (friends, chat sessions, group chats) from the local database and routing taps
 * on their rows. Each search method reads the query from the view, loads matches through a DAO and
 * copies at most three into a list object the view owns. It shows the view's "more" text when over
 * three matched, then notifies that section's adapter and toggles its layout. start and stop
 * register and unregister the presenter on EventBus. While registered, a posted "cancle" string
 * finishes the view.
 */
package com.evrinia.yueliao.module_im.search.record;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.mvp.presenter.BasePresenter;
import com.evrinia.yueliao.module_im.chat.groupchat.GroupInfoActivity;
import com.evrinia.yueliao.module_im.chat.groupchat.MucChatActivity;
import com.evrinia.yueliao.module_im.chat.singlechat.ChatActivity;
import com.evrinia.yueliao.module_im.search.user.SearchContract;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

/**
 * 本地数据搜索 Presenter
 */

public class SearchLocalPresenter implements BasePresenter {

    /**
     * Supplies the query text, the result lists, the adapters and the visibility toggles that
     * every search method works through.
     */
    private SearchContract.LocalSearchView mLocalSearchView;
    /**
     * The same object as the view, cast to Context to start activities, so the view must be a
     * Context or the constructor throws ClassCastException.
     */
    private Context mContext;

    public SearchLocalPresenter(SearchContract.LocalSearchView localSearchView) {
        mLocalSearchView = localSearchView;
        mContext = (Context) localSearchView;
    }

    @Override
    public void start() {
        // Calls to start should be paired with stop, so the presenter stops receiving events once
        // the view goes away.
        EventBus.getDefault().register(this); // 注册事件
    }

    @Override
    public void stop() {
        EventBus.getDefault().unregister(this); // 取消注册
    }

    /**
     * Delivered on the main thread, so finishActivity can touch the UI directly.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        // Only the exact string "cancle" reacts. Any other String event is ignored.
        if (message.equals("cancle")) {
            mLocalSearchView.finishActivity();
        }
    }

    /**
     * 模糊查询好友
     */
    public void searchContact() {
        // Friends are matched through FriendDao.getInstance(), while the other searches go through
        // BaseHttpManager.getDBDao.
        List<Friend> friendList = FriendDao.getInstance().QuearyFriends(mLocalSearchView.getSearchEditContext());
        List<Friend> mFriendList = mLocalSearchView.getFriendList();
        if (friendList != null && friendList.size() > 0) {
            // The "more" text depends on the full match count. For example, 5 friends show it and
            // keep 3 rows, while 3 friends hide it and keep all 3.
            if (friendList.size() > 3) {
                mLocalSearchView.visibleFriendsText(true);
            } else {
                mLocalSearchView.visibleFriendsText(false);
            }
            if (mFriendList.size() > 0) {
                mFriendList.clear();
            }
            // Keeps the first three friends in the order the DAO returned them and skips the rest.
            for (Friend f : friendList) {
                if (mFriendList.size() < 3) {
                    mFriendList.add(f);
                }
            }
            if (mFriendList.size() > 0) {
                mLocalSearchView.visibleFriendsLayout(true);
            } else {
                mLocalSearchView.visibleFriendsLayout(false);
            }
            mLocalSearchView.getSearchContactAdapter().notifyDataSetChanged();
        } else {
            // With no matches, the adapter is notified only if old rows were removed, and the
            // section is hidden.
            if (mFriendList.size() > 0) {
                mFriendList.clear();
                mLocalSearchView.getSearchContactAdapter().notifyDataSetChanged();
            }
            mLocalSearchView.visibleFriendsLayout(false);
        }
    }

    /**
     * 聊天记录
     */
    public void searchChatRecode() {
        // Same session query as SearchChatRecordActivity, but trimmed to a three-row preview, with
        // the "more" text marking that further sessions exist.
        List<Session> sessionList =
                BaseHttpManager.getDBDao(SessionDao.class)
                        .getAllSessionByContent(mLocalSearchView.getSearchEditContext());
        List<Session> mSessionRecordList = mLocalSearchView.getSessionRecordList();
        if (sessionList != null && sessionList.size() > 0) {
            if (sessionList.size() > 3) {
                mLocalSearchView.visibleMoreChatRecordText(true);
            } else {
                mLocalSearchView.visibleMoreChatRecordText(false);
            }

            if (mSessionRecordList.size() > 0) {
                mSessionRecordList.clear();
            }
            for (Session s : sessionList) {
                // Keeps the first three sessions in DAO order.
                if (mSessionRecordList.size() < 3) {
                    mSessionRecordList.add(s);
                }
            }

            mLocalSearchView.getSearchSessionRecodeAdapter().notifyDataSetChanged();
            mLocalSearchView.visibleChatRecordLayout(true);

        } else {
            // With no sessions, stale rows are cleared and notified only when present, and the
            // chat record section is hidden.
            if (mSessionRecordList.size() > 0) {
                mSessionRecordList.clear();
                mLocalSearchView.getSearchSessionRecodeAdapter().notifyDataSetChanged();
            }
            mLocalSearchView.visibleChatRecordLayout(false);
        }
    }

    /**
     * 本地群聊
     */
    public void searchRoomsChatRecode() {
        // Matches groups by room name, using the same three-item cap and "more" rule as the other
        // sections.
        List<Group> groupsList =
                BaseHttpManager.getDBDao(GroupDao.class)
                        .getRoomsByRoomName(mLocalSearchView.getSearchEditContext());
        List<Group> rooms_chat_list = mLocalSearchView.getRoomsChatList();
        if (groupsList != null && groupsList.size() > 0) {

            if (groupsList.size() > 3) {
                mLocalSearchView.visibleMoreGroupChatText(true);
            } else {
                mLocalSearchView.visibleMoreGroupChatText(false);
            }

            if (rooms_chat_list.size() > 0) {
                rooms_chat_list.clear();
            }
            for (Group group : groupsList) {
                if (rooms_chat_list.size() < 3) {
                    rooms_chat_list.add(group);
                }
            }

            mLocalSearchView.getRoomsChatAdapter().notifyDataSetChanged();
            mLocalSearchView.visibleGroupChatLayout(true);
        } else {
            if (rooms_chat_list.size() > 0) {
                rooms_chat_list.clear();
                mLocalSearchView.getRoomsChatAdapter().notifyDataSetChanged();
            }
            mLocalSearchView.visibleGroupChatLayout(false);
        }
    }

    /**
     * Branches on which child view was tapped. The avatar opens a routed personal page with fixed
     * origin extras, and any other child opens a single chat with that friend.
     */
    public void onItemChildClickContact(View view, Friend friend) {
        Intent intent;
        if (view.getId() == R.id.img_search_avatar) {
            ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy").withString("KEY_FROM_ADD_TYPE","5")
                    .withString("KEY_FROM_ADD_NEW_TYPE", "2") .withString("userId",friend.getUserId()).navigation();
        } else {
            intent = new Intent(mContext, ChatActivity.class);
            intent.putExtra("userId", friend.getUserId());
            mContext.startActivity(intent);
        }
    }

    /**
     * Same routing as the row tap in SearchChatRecordActivity. More than one matching message
     * opens the list of matches, otherwise the chat opens positioned at the single match.
     */
    public void onItemChildClickSessionRecode(Session session) {
        Intent intent;
        int content_num =
                BaseHttpManager.getDBDao(ChatMessageDao.class)
                        .getContentNum(session.getSessionId(), mLocalSearchView.getSearchEditContext(),false);
        // The group flag passed on is true only for session type 1.
        if (content_num > 1) {  // 匹配的聊天记录不止一条时
            intent = new Intent(mContext, SearchMoreChatRecordActivity.class);
            intent.putExtra("userId", session.getSessionId());
            intent.putExtra("content", mLocalSearchView.getSearchEditContext());
            intent.putExtra("isGroupChat", session.getSessionType() == 1); // 0是单聊  1是群聊
        } else {
            // Send time and packetId of the single match let the chat screen locate that message.
            ChatMessage chatMessage =
                    BaseHttpManager.getDBDao(ChatMessageDao.class)
                            .getSingerChatMessageContent(session.getSessionId(), mLocalSearchView.getSearchEditContext());
            if (session.getSessionType() == 1) {
                intent = new Intent(mContext, MucChatActivity.class);
                intent.putExtra("jilu_id", chatMessage.getTimeSend());
                intent.putExtra("userId", session.getSessionId());
                intent.putExtra("isserch", true);
                intent.putExtra("packetId", chatMessage.getPacketId());
            } else {
                intent = new Intent(mContext, ChatActivity.class);
                intent.putExtra("userId", session.getSessionId());
                intent.putExtra("jilu_id", chatMessage.getTimeSend());
                intent.putExtra("isserch", true);
                intent.putExtra("packetId", chatMessage.getPacketId());
            }
        }
        mContext.startActivity(intent);
    }

    public void onItemChildClickRoomsChat(View view, Group group) {
        Intent intent;
        // The session is looked up before the branch but only used in the chat-opening branch.
        Session mSession = BaseHttpManager.getDBDao(SessionDao.class).getSession(group.getjId());
        // The avatar opens group info. Any other child opens the group chat with the room name as
        // "nickName".
        if (view.getId() == R.id.avatar_imgS) {
            intent = new Intent(mContext, GroupInfoActivity.class);
            intent.putExtra("userId", group.getjId());
            intent.putExtra("isGroupChat", true);
            mContext.startActivity(intent);
        } else {
            intent = new Intent(mContext, MucChatActivity.class);
            intent.putExtra("userId", group.getjId());
            intent.putExtra("nickName", group.getRoomName());
            intent.putExtra("isGroupChat", true);
            mContext.startActivity(intent);
            // The two AppBroadcast calls are sent only when a session row exists and shows unread
            // messages. A missing session or zero unread sends neither.
            if (mSession != null && mSession.getUnReadCount() > 0) {
                AppBroadcast.broadcastMsgNumReset(mContext);
                AppBroadcast.broadcastMsgUiUpdate(mContext);
            }
        }
    }

}
