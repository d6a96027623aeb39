/*
 * Runs the combined user-and-room search request and writes its results into the lists and
 * adapters owned by a SearchContract view. The constructor casts the view to Context, so the view
 * must be a Context such as an activity. start registers on EventBus so that a posted "cancle"
 * string finishes the view, and stop unregisters and disposes pending requests. The activity calls
 * start in onCreate and stop in onDestroy. Each search shows or hides the user, room and empty
 * sections, keeps at most three entries of each kind, and saves avatar URLs for every returned
 * user and room.
 */
package com.evrinia.yueliao.module_im.search.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.mvp.presenter.BasePresenter;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.funtion.group.SearchUserAndRoomBean;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class SearchUserAndRoomPresenter  implements BasePresenter {

    private SearchContract.SearchUserAndRoomView mSearchUserAndRoomView;
    private Context mContext;
    /**
     * Collects each search subscription so stop can dispose them all at once with clear(), which
     * also leaves the container usable for new adds.
     */
    private final CompositeDisposable mSearchDisposables = new CompositeDisposable();

    public SearchUserAndRoomPresenter(SearchContract.SearchUserAndRoomView mSearchUserAndRoomView) {
        this.mSearchUserAndRoomView = mSearchUserAndRoomView;
        // Throws ClassCastException if the view is not a Context; mContext is used for the network
        // error toast.
        this.mContext = (Context) mSearchUserAndRoomView;
    }

    @Override
    public void start() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void stop() {
        EventBus.getDefault().unregister(this);
        mSearchDisposables.clear();
    }


    /**
     * Called for every String posted on the default bus; only "cancle" has an effect.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String type){
        if (type.equals("cancle"))
            mSearchUserAndRoomView.finishActivity();
    }

    /**
     * The one-argument form always shows the progress dialog.
     */
    public void searchUserAndRoom(String content) {
        searchUserAndRoom(content,true);
    }

    @SuppressLint("CheckResult")
    public void searchUserAndRoom(final String content, boolean isShowProgress) {

        // Null or empty content returns before any request, so no dialog appears and both lists
        // stay as they are.
        if (TextUtils.isEmpty(content))
            return;

        // The dialog is shown on subscribe only when asked for, but it is hidden on every response
        // and on every error, whether or not it was shown.
        mSearchDisposables.add(BaseHttpManager.searchUserAndRoom(content).doOnSubscribe(disposable -> {
            if (isShowProgress)
                mSearchUserAndRoomView.showDefaulteMessageProgressDialog(true);
        }).subscribe(result -> {

            mSearchUserAndRoomView.showDefaulteMessageProgressDialog(false);
            // A non-success code or null data changes nothing but the dialog, so the lists keep
            // their previous contents.
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                if (result.getData() != null) {

                    // The empty layout appears only when both users and rooms come back empty.
                    if (result.getData().getUsers().size() == 0 && result.getData().getRooms().size() == 0) {
                        mSearchUserAndRoomView.showLayoutEmpty(true);
                    } else {
                        mSearchUserAndRoomView.showLayoutEmpty(false);
                    }

                    //搜索人
                    if (result.getData().getUsers().size() == 0) {
                        // userList is not cleared here, only its section hidden.
                        mSearchUserAndRoomView.showUserLayout(false);
                    } else {
                        List<User> userList = mSearchUserAndRoomView.getUserList();

                        mSearchUserAndRoomView.showUserLayout(true);
                        if (userList.size() > 0) {
                            userList.clear();
                        }
                        // Avatars are saved for every returned user, not only the three that are
                        // shown.
                        for (int i = 0; i < result.getData().getUsers().size(); i++) {
                            UserHeadImageDao.getInstance().saveUserAvatar(result.getData().getUsers().get(i).getUserId(),
                                    result.getData().getUsers().get(i).getHeadImgUrl(), result.getData().getUsers().get(i).gettHeadImgUrl());

                        }
                        // With five users, the first three are added and the "more" link appears;
                        // with three, all three are added and the link is hidden.
                        if (result.getData().getUsers().size() > 3) {
                            mSearchUserAndRoomView.showMoreQueryUser(true);
                            for (int i = 0; i < 3; i++) {
                                userList.add(result.getData().getUsers().get(i));
                            }
                        } else {
                            mSearchUserAndRoomView.showMoreQueryUser(false);
                            userList.addAll(result.getData().getUsers());
                        }
                        // The adapter is refreshed only after userList has been refilled, and it
                        // is given the searched text.
                        mSearchUserAndRoomView.getSearchFriendAdapter().setNotifyDataSetChanged(content);
                    }

                    //搜索群
                    if (result.getData().getRooms().size() == 0) {
                        mSearchUserAndRoomView.showRoomLayout(false);
                    } else {
                        List<SearchUserAndRoomBean.RoomsBean> roomList = mSearchUserAndRoomView.getRoomsList();
                        mSearchUserAndRoomView.showRoomLayout(true);
                        if (roomList.size() > 0) {
                            roomList.clear();
                        }
                        if (result.getData().getRooms().size() > 3) {
                            mSearchUserAndRoomView.showMoreQueryGroup(true);
                            for (int i = 0; i < 3; i++) {
                                roomList.add(result.getData().getRooms().get(i));
                            }
                        } else {
                            mSearchUserAndRoomView.showMoreQueryGroup(false);
                            roomList.addAll(result.getData().getRooms());
                        }
                        // Room avatars are keyed by the room's jid and saved for every returned
                        // room, not only the three that are shown.
                        for (int i = 0; i < result.getData().getRooms().size(); i++) {
                            UserHeadImageDao.getInstance().saveUserAvatar(result.getData().getRooms().get(i).getJid(),
                                    result.getData().getRooms().get(i).getoGroupHeads(), result.getData().getRooms().get(i).gettGroupHeads());
                        }
                        // The keyword is set before notifyDataSetChanged, so the redrawn rows use
                        // the new text.
                        mSearchUserAndRoomView.getSearchRoomAdapter().setKeyword(content);
                        mSearchUserAndRoomView.getSearchRoomAdapter().notifyDataSetChanged();
                    }
                }
            }

        }, throwable -> {
            // On failure the dialog is hidden and a network error toast is shown; the lists are
            // left untouched.
            mSearchUserAndRoomView.showDefaulteMessageProgressDialog(false);
            ToastUtil.showNetError(mContext);
        }));
    }

}
