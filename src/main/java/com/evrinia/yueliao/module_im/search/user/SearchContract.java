/*
 * Groups five view interfaces for the search screens. Each one exposes the data lists, adapters,
 * layouts and visibility switches that a caller needs to fill and show results without touching
 * widgets directly. LocalSearchView covers local results for sessions, group chats and friends.
 * SearchUserView, AttentionView and SearchRoomsView cover remote user, follow and room screens,
 * and SearchUserAndRoomView covers a combined user-and-room "more" screen.
 */
package com.evrinia.yueliao.module_im.search.user;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.funtion.contact.SearchContactAdapter;
import com.evrinia.yueliao.module_base.funtion.group.SearchUserAndRoomBean;
import com.evrinia.yueliao.module_im.search.group.SearchGroupRecodeAdapter;
import com.evrinia.yueliao.module_im.search.group.SearchRoomAdapter;
import com.evrinia.yueliao.module_im.search.record.SearchRecordAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

public interface SearchContract {

    //本地搜索 用户
    public interface LocalSearchView {

        /**
         * The session, group and friend lists come paired with their adapters, so a caller fills a
         * list and then refreshes the matching adapter.
         */
        List<Session> getSessionRecordList();

        List<Group> getRoomsChatList();

        List<Friend> getFriendList();

        SearchRecordAdapter getSearchSessionRecodeAdapter();

        SearchGroupRecodeAdapter getRoomsChatAdapter();

        SearchContactAdapter getSearchContactAdapter();

        /**
         * Current text of the search field, used as the query.
         */
        String getSearchEditContext();

        /**
         * Each visible... method takes a boolean and switches one result section or its "more"
         * link.
         */
        void visibleChatRecordLayout(boolean isVisible);

        void visibleMoreChatRecordText(boolean isVisible);

        void visibleGroupChatLayout(boolean isVisible);

        void visibleMoreGroupChatText(boolean isVisible);

        void visibleFriendsLayout(boolean isVisible);

        void visibleFriendsText(boolean isVisible);

        void finishActivity();
    }

    //远程搜索 用户
    public interface SearchUserView {

        void isVisibleLayoutSearchEmpty(boolean isVisible);

        void isVisibleScreenOutLayout(boolean isVisible);

        /**
         * Same User bean type that SearchUserAndRoomView returns, written here with its full name.
         */
        List<com.evrinia.yueliao.module_base.base.db.bean.User> getFriendList();

        /**
         * The refresh layout is exposed so the caller can control its loading state.
         */
        SmartRefreshLayout getReRefreshLayout();

        SearchFriendAdapter getSearchFriendAdapter();

        void showDefaultMessageProgressDialog(boolean isShow);

        Activity getActivity();
    }

    //远程关注 用户
    public interface AttentionView {
        void showDefaultMessageProgressDialog(boolean isShow);

        SearchFriendAdapter getSearchFriendAdapter();
    }

    //远程搜索 房间
    public interface SearchRoomsView {
        SmartRefreshLayout getReRefreshLayout();

        List<SearchUserAndRoomBean.RoomsBean> getRoomList();

        SearchRoomAdapter getSearchRoomAdapter();

        /**
         * Unlike LocalSearchView, this view hands out the raw layouts, and the caller sets their
         * visibility itself.
         */
        RelativeLayout getLayoutSearchRoom();

        LinearLayout getLayoutSearchEmpty();

        LinearLayout getLayoutTip();

        Activity getActivity();
    }

    //更多界面
    public interface SearchUserAndRoomView {
        List<User> getUserList();

        List<SearchUserAndRoomBean.RoomsBean> getRoomsList();

        SearchFriendAdapter getSearchFriendAdapter();

        SearchRoomAdapter getSearchRoomAdapter();

        String getEditSearchConent();

        void showToastMsg(String msg);

        void showDefaulteMessageProgressDialog(boolean isShow);

        void showLayoutEmpty(boolean showLayoutEmpty);

        void showUserLayout(boolean showLayout);

        void showRoomLayout(boolean showLayout);

        void finishActivity();

        /**
         * Switches the "more" entry for the user results; showMoreQueryGroup does the same for
         * rooms.
         */
        void showMoreQueryUser(boolean isShow);

        void showMoreQueryGroup(boolean isShow);
    }
}
