/*
 * Presenter for a user-search screen that follows, unfollows, unblocks and adds friends through
 * BaseHttpManager's Rx calls. It copies each server answer into the local FriendDao rows, the
 * in-memory User's AttentionUser status and the view's adapter. Every call except getOtherUserInfo
 * shows the view's progress dialog on subscribe and hides it again on both result and error.
 * Adding a friend may first go through removeBlacklist, whose callback then runs addFriendNet, and
 * a successful add fetches the other user's profile with getOtherUserInfo. A new follow may also
 * send and store a text greeting through doSayHello.
 */
package com.evrinia.yueliao.module_im.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.funtion.user.bean.AttentionUser;
import com.evrinia.yueliao.module_base.funtion.user.utils.FriendUtil;
import com.evrinia.yueliao.module_im.search.user.SearchContract;
import com.evrinia.yueliao.module_im.xmpp2.utils.XChatHelper;

import de.greenrobot.event.EventBus;


import java.util.UUID;

/**
 * Holds no request state of its own; every callback works on the User, Friend or id passed into
 * the method that started it.
 */
public class AttentionPresenter {

    //activity
    private Activity mActivity;
    //view
    private SearchContract.AttentionView mAttentionView;

    /**
     * @param activitty        用于获取Self和其他的数据
     * @param attentionView
     */
    public AttentionPresenter(Activity activitty, SearchContract.AttentionView attentionView) {
        // Both references are read later inside Rx callbacks for toasts, the progress dialog, the
        // adapter and the cached self user.
        this.mActivity = activitty;
        this.mAttentionView = attentionView;
    }

    /**
     * Follows the user, then branches on the response type: 1 or 3 sets status 1 locally, 2 or 4
     * only refreshes and shows the server message, 5 shows a failure toast, and any other type
     * shows nothing. A non-success code or null data toasts the result message.
     */
    @SuppressLint("CheckResult")
    public void doAddAttention(User user) {
        // Gives the user a status-0 AttentionUser before the request, so the callback's later
        // reads of user.getFriends() start from an object rather than null.
        if (user.getFriends() == null) {
            AttentionUser attentionUser = new AttentionUser();
            attentionUser.setStatus(0);
            user.setFriends(attentionUser);
        }
        BaseHttpManager.doAddAttention(user.getUserId())
                .doOnSubscribe(disposable -> {
                    mAttentionView.showDefaultMessageProgressDialog(true);
                })
                .subscribe(result -> {
                    mAttentionView.showDefaultMessageProgressDialog(false);
                    if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                        // Runs for every type, including 5 and unknown types, before the type
                        // branch is chosen.
                        FriendUtil.updateFriendRelationship(CoreManager.getSelf(mActivity).getUserId(), user);
                        if (result.getData().getType() == 1 || result.getData().getType() == 3) {
                            // Because && binds tighter than ||, the greeting is sent when friends
                            // is null, or when replyStatus is not 2, isBeenBlack is not 1 and
                            // isFollowed is 0; for example replyStatus 2 sends nothing.
                            if (user.getFriends() == null || user.getFriends().getReplyStatus() != 2
                                    && user.getFriends().getIsBeenBlack() != 1 && result.getData().getIsFollowed() == 0) {
                                doSayHello(user, CoreManager.requireSelf(ModuleBase.getContext()).getNickName() + "关注了你");
                            }
                            // Both branches write friend status 1; they differ only in the beBlack
                            // value, 1 when isBeenBlack is 1 and 0 otherwise.
                            if (user.getFriends().getIsBeenBlack() == 1) {
                                BaseHttpManager.getDBDao(FriendDao.class).updateBeBlack(user.getUserId(), 1);
                                BaseHttpManager.getDBDao(FriendDao.class).updateFriendStatus(user.getUserId(), 1);
                            } else {
                                BaseHttpManager.getDBDao(FriendDao.class).updateBeBlack(user.getUserId(), 0);
                                BaseHttpManager.getDBDao(FriendDao.class).updateFriendStatus(user.getUserId(), 1);
                            }
                            //更新用户关注成功
                            user.getFriends().setStatus(1);
                            // The status set on the in-memory AttentionUser only reaches the
                            // screen once the adapter rebinds.
                            mAttentionView.getSearchFriendAdapter().notifyDataSetChanged();
                            //关注对方成功
                            ToastUtil.showToast(mActivity, "关注对方成功");
                        } else if (result.getData().getType() == 2 || result.getData().getType() == 4) {
                            if (user.getFriends() == null || user.getFriends().getReplyStatus() != 2
                                    && user.getFriends().getIsBeenBlack() != 1 && result.getData().getIsFollowed() == 0) {
                                doSayHello(user, CoreManager.requireSelf(ModuleBase.getContext()).getNickName() + "关注了你，你们已经是好友，可以互发语音");
                            }
                            mAttentionView.getSearchFriendAdapter().notifyDataSetChanged();
                            //已是互相关注
                            ToastUtil.showToast(mActivity, result.getResultMsg());
                        } else if (result.getData().getType() == 5) {
                            // 添加关注失败
                            ToastUtil.showToast(mActivity, R.string.add_attention_failed);
                        }
                    } else {
                        // Concatenating with "" passes the text "null" to makeText when the
                        // message is null.
                        Toast.makeText(mActivity, result.getResultMsg() + "", Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    mAttentionView.showDefaultMessageProgressDialog(false);
                    Toast.makeText(mActivity, R.string.tip_hello_failed, Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * 取消关注
     */
    @SuppressLint("CheckResult")
    private void cancelAttention(User user) {
        // Unfollows on the server. On success, a relationship with status 2 moves to status 5 with
        // a UI broadcast and no database write; any other case resets the friend row to status 0
        // and sets beBlack from isBeenBlack.
        BaseHttpManager.cancelAttention(user.getUserId())
                .doOnSubscribe(disposable -> {
                    mAttentionView.showDefaultMessageProgressDialog(true);
                })
                .subscribe(result -> {
                    mAttentionView.showDefaultMessageProgressDialog(false);
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        // 取消关注成功
                        ToastUtil.showToast(mActivity, result.getResultMsg());
                        if (user.getFriends() != null && user.getFriends().getStatus() == 2) {
                            AppBroadcast.broadcastUpdateUi(mActivity);
                            user.getFriends().setStatus(5);
                            mAttentionView.getSearchFriendAdapter().notifyDataSetChanged();
                        } else {
                            // A new AttentionUser is created only so the status below can be
                            // stored on it.
                            if (user.getFriends() == null) {
                                user.setFriends(new AttentionUser());
                            }
                            // The two DAO writes run in a different order in each branch, but both
                            // end with friend status 0; beBlack is 1 only when isBeenBlack is 1.
                            if (user.getFriends().getIsBeenBlack() == 1) {
                                BaseHttpManager.getDBDao(FriendDao.class).updateBeBlack(user.getUserId(), 1);
                                BaseHttpManager.getDBDao(FriendDao.class).updateFriendStatus(user.getUserId(), 0);
                            } else {
                                BaseHttpManager.getDBDao(FriendDao.class).updateFriendStatus(user.getUserId(), 0);
                                BaseHttpManager.getDBDao(FriendDao.class).updateBeBlack(user.getUserId(), 0);
                            }
                            user.getFriends().setStatus(0);
                            mAttentionView.getSearchFriendAdapter().notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.showToast(mActivity, result.getResultMsg());
                    }
                }, throwable -> {
                    // Errors only hide the dialog; no message is shown.
                    mAttentionView.showDefaultMessageProgressDialog(false);
                });
    }

    /**
     * 显示取消关注对话框
     */
    public void showCancelAttentionDialog(User user) {
        SelectionFrameDialog dialog = new SelectionFrameDialog(mActivity);
        dialog.setSomething(mActivity.getString(R.string.dialog_title), mActivity.getString(R.string.sure_cancel_attention),
                new SelectionFrameDialog.OnSelectionFrameClickListener() {

                    @Override
                    public void cancelClick() {

                    }

                    @Override
                    public void confirmClick() {
                        // Only the confirm button starts the request; the cancel handler above
                        // does nothing.
                        cancelAttention(user);
                    }
                });
        dialog.show();
    }

    /**
     * Gets exactly one call per removeBlacklist request: true on success, false on a failure code
     * or an error.
     */
    public interface BlackListCallback {
        void isSucessed(boolean sucessed);
    }

    /**
     * 移除黑名单
     *
     * @param userId 对方ID
     */
    @SuppressLint("CheckResult")
    public void removeBlacklist(String userId, Friend friend, BlackListCallback callback) {
        // On success it posts a 509 new-friend message on EventBus, built from the Friend row when
        // one is given or from the bare userId otherwise.
        BaseHttpManager.removeBlacklist(userId)
                .doOnSubscribe(disposable -> {
                    mAttentionView.showDefaultMessageProgressDialog(true);
                })
                .subscribe(result -> {
                    mAttentionView.showDefaultMessageProgressDialog(false);
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        NewFriendMessage newFriend = friend != null
                                ? NewFriendMessage.createWillSendMessage(CoreManager.requireSelf(ModuleBase.getContext()), 509, null, friend)
                                : NewFriendMessage.createWillSendMessage(CoreManager.requireSelf(ModuleBase.getContext()), 509, null, userId, null);
                        EventBus.getDefault().post(new EventMessageObj.EventSendNewFriend(newFriend));

                        // 成功后需要修改本地数据，status改为0，In_blacklist 改为0
                        if (friend != null) {
                            // The local row is reset only when a Friend was passed; with null,
                            // only the event and the callback reflect the change.
                            friend.setStatus(0);
                            friend.setIsBeBlack(0);
                            FriendDao.getInstance().createOrUpdateFriend(friend);
                        }
                        if (null != callback)
                            callback.isSucessed(true);
                    } else if (!TextUtils.isEmpty(result.getResultMsg())) {
                        // A failure code toasts the server message when it is non-empty, else the
                        // generic server-error string; the callback gets false either way.
                        if (null != callback)
                            callback.isSucessed(false);
                        ToastUtil.showToast(mActivity, result.getResultMsg());
                    } else {
                        if (null != callback)
                            callback.isSucessed(false);
                        ToastUtil.showToast(mActivity, R.string.tip_server_error);
                    }
                }, throwable -> {
                    if (null != callback)
                        callback.isSucessed(false);
                    mAttentionView.showDefaultMessageProgressDialog(false);
                    Toast.makeText(mActivity, R.string.tip_remove_black_failed, Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Checks the two limits on the cached self user, then adds directly when addFriendStatus is 1,
     * or opens the verification screen with from types "5" and "2".
     */
    public void addFriend(User user) {
        String mUserId = user.getUserId();
        User self = CoreManager.getSelf(mActivity);
        // Both limits are read from the cached self user: fansCount 2000 or more, or friendsCount
        // 50 or more, stops here with a toast.
        if (self.getFansCount() >= 2000) {
            ToastUtil.showToast(mActivity, "你添加的好友已达上限，请移除再添加");
            return;
        }
        if (self.getFriendsCount() >= 50) {
            ToastUtil.showToast(mActivity, "当天添加好友已达上限");
            return;
        }
        // With status 1 there are three outcomes: if the friend's blacklist flag is 1, it is
        // unblocked first and the add runs in the callback; if isBeenBlack is 1, only a
        // sent-and-waiting toast appears and no request is made; otherwise a finish-activity
        // broadcast goes out and the add runs at once.
        if (user.getAddFriendStatus() == 1) {
            if (user.getFriends() != null && user.getFriends().getBlacklist() == 1) {
                removeBlacklist(mUserId, BaseHttpManager.getDBDao(FriendDao.class).getFriend(user.getUserId()), new BlackListCallback() {
                    @Override
                    public void isSucessed(boolean sucessed) {
                        // The flag is not read, so the add runs for both true and false results.
                        addFriendNet(mUserId, "5", "2");
                    }
                });
            } else if (user.getFriends() != null && user.getFriends().getIsBeenBlack() == 1) {
                ToastUtil.showToast(mActivity, "发送成功，等待对方同意");

            } else {
                AppBroadcast.broadcastFinishActivity(mActivity);
                addFriendNet(mUserId, "5", "2");
            }
        } else {
            // 需要验证时跳转到验证界面
            ARouter.getInstance().build("/user/IdentifyActivity").withString("userid", mUserId)
                    .withString("fromAddType", "5")
                    .withString("fromAddTypeNew", "2")
                    .navigation();
        }
    }

    /**
     * 添加好友
     *
     * @param toUserId
     * @param type
     */
    @SuppressLint("CheckResult")
    public void addFriendNet(String toUserId, String type, String fromAddTypeNew) {
        // The Friend row is read before the request, so the statusFriend updates in the callback
        // change this copy taken at call time and write it back.
        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(toUserId);
        BaseHttpManager.addFriend(toUserId, type, "", "", fromAddTypeNew, "", 1, 0, null)
                .doOnSubscribe(disposable -> {
                    mAttentionView.showDefaultMessageProgressDialog(true);
                })
                .subscribe(result -> {
                    mAttentionView.showDefaultMessageProgressDialog(false);
                    // On success the copy gets statusFriend 4, the DAO sets friend status 2, and
                    // the row is read again so the chat screen opens only if a row exists at that
                    // point.
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        ToastUtil.showToast(mActivity, "添加好友成功");
                        getOtherUserInfo(toUserId);
                        if (friend != null) {
                            friend.setStatusFriend(4);
                            FriendDao.getInstance().createOrUpdateFriend(friend);
                        }
                        BaseHttpManager.getDBDao(FriendDao.class).updateFriendStatus(toUserId, 2);
                        Friend friend1 = BaseHttpManager.getDBDao(FriendDao.class).getFriend(toUserId);
                        if (friend1 != null)
                            ARouter.getInstance().build("/im/ChatActivity").withString("userId", friend1.getUserId()).navigation();
                        AppBroadcast.broadcastUpdateUi(mActivity);
                    } else if (result.getResultCode() == 104342) {
                        // Code 104342 shows a failure toast and sets statusFriend 10 on the copy,
                        // without touching friend status.
                        ToastUtil.showToast(mActivity, "添加好友失败已过期");
                        if (friend != null) {
                            friend.setStatusFriend(10);
                            FriendDao.getInstance().createOrUpdateFriend(friend);
                        }
                    } else if (result.getResultCode() == 104341) {
                        // Code 104341 is handled like success for the toast, profile fetch and
                        // statusFriend 4, but skips the status-2 write, chat navigation and
                        // broadcast.
                        ToastUtil.showToast(mActivity, "添加好友成功");
                        getOtherUserInfo(toUserId);
                        if (friend != null) {
                            friend.setStatusFriend(4);
                            FriendDao.getInstance().createOrUpdateFriend(friend);
                        }
                    } else if (!TextUtils.isEmpty(result.getResultMsg())) {
                        ToastUtil.showToast(mActivity, result.getResultMsg());
                    } else {
                        ToastUtil.showToast(mActivity, R.string.tip_server_error);
                    }
                }, throwable -> {
                    mAttentionView.showDefaultMessageProgressDialog(false);
                    Toast.makeText(mActivity, "添加好友失败", Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * 获取对方个人信息
     *
     * @param userId
     */
    @SuppressLint("CheckResult")
    public void getOtherUserInfo(String userId) {
        // Shows no progress dialog; Result.checkSuccess gates the handler, and null data returns
        // early.
        BaseHttpManager.getOtherUserInfo(userId)
                .subscribe(result -> {
                    if (Result.checkSuccess(mActivity, result)) {
                        User others = result.getData();
                        if (others == null)
                            return;
                        // The avatar is saved before the userType check, so accounts of type 2
                        // still get their avatar cached.
                        UserHeadImageDao.getInstance().saveUserAvatar(others.getUserId(), others.getHeadImgUrl(), others.gettHeadImgUrl());
                        if (others.getUserType() == 2) {// userType 为 2 的账号不参与好友关系计算
                            return;
                        }
                        // Broadcasts a UI update only when updateFriendRelationship returns true.
                        if (FriendUtil.updateFriendRelationship(CoreManager.requireSelf(ModuleBase.getContext()).getUserId(),
                                others)) {
                            AppBroadcast.broadcastUpdateUi(mActivity);
                        }
                    }
                }, throwable -> ToastUtil.showNetError(mActivity));
    }

    /*
     * 首次关注发送text类型打招呼消息
     */
    private void doSayHello(User user, String str) {
        // Builds an outgoing text message (type 1, msgType 11) marked as sent by us with state 1.
        // It sends the message through XChatHelper and then stores it in the single-chat table
        // under the receiver's id.
        ChatMessage message = new ChatMessage();
        message.setFromUserId(CoreManager.getSelf(mActivity).getUserId());
        message.setFromUserName(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
        message.setToUserId(user.getUserId());
        message.setContent(str);
        message.setType(1);
        message.setMsgType(11);
        message.setMySend(true);
        message.setMessageState(1);
        // A random UUID string is 36 characters; removing its four dashes leaves a 32-character
        // packet id.
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtil.sk_time_current_time());
        XChatHelper.getInstance().sendChatMessage(message);
        ChatMessageDao.getInstance().saveNewSingleChatMessage(user.getUserId(), message);
    }
}
