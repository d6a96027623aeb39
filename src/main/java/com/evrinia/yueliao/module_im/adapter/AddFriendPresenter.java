/*
 * Runs the add-friend flow: from a user id it fetches that user's profile, checks the current
 * user's limits, and then, depending on the add type and the target's settings, sends the add
 * request, first removes the target from the blacklist, or opens the identity verification screen.
 * A successful or accepted request updates the local Friend record's status, refreshes the
 * target's avatar and relationship from the server, and can open a chat. Outcomes reach the caller
 * through AddFriendCallback, and user-facing messages are shown as toasts. None of the RxJava
 * subscriptions keep their Disposable, so none of them can be cancelled from here.
 */
package com.evrinia.yueliao.module_im.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ToastUtils;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.FriendUtil;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.Disposable;

public class AddFriendPresenter {
    /**
     * 添加好友
     *@param  mActivity //mActivity
     * @param  type   1 identification
     * @param  userId //userId
     * @param isJump 是否跳转
     * @param callback
     */
    @SuppressLint("CheckResult")
    public void addFriend(Activity mActivity, int type, String userId, boolean isJump, AddFriendCallback callback) {
        // Application context, used only for Result.checkSuccess; the dialog itself is tied to
        // mActivity.
        Context mContext = ModuleBase.getContext();
        // The progress dialog opened here is dismissed in both the success handler and the error
        // handler below.
        DialogUtil.showDefaulteMessageProgressDialog(mActivity);
        BaseHttpManager.getOtherUserInfo(userId)
                .subscribe((ObjectResult<User> result) -> {
                    // When checkSuccess fails, the callback is not called here; only the dialog is
                    // dismissed.
                    if (Result.checkSuccess(mContext, result)) {
                        User otherData = result.getData();
                        if (otherData == null) {
                            ToastUtils.showShort("获取用户信息失败!");
                            callback.isSucessed(false);
                            return;
                        }
                        // Continues with the fetched profile through the User overload, which
                        // decides between a direct request, blacklist removal and verification.
                        addFriend(mActivity, type, otherData, isJump, callback);
                    }
                    Activity tempActivity = mActivity;
                    DialogUtil.dismissProgressDialog(tempActivity);
                }, (Throwable t) -> {
                    Activity tempActivity = mActivity;
                    DialogUtil.dismissProgressDialog(tempActivity);
                    ToastUtils.showShort(R.string.net_exception);
                    callback.isSucessed(false);
                });
    }

    /**
     * Checks two limits on the current user in order, fans count and then friends count, before
     * any request; after that, type 1 always sends a direct request, while other types branch on
     * the target's addFriendStatus and blacklist flags.
     */
    public void addFriend(Activity mActivity, int type, User mData, boolean isJump, AddFriendCallback callback) {
        String mUserId = mData.getUserId();
        // The current user is read from CoreManager and used without a null check, so a logged-in
        // user must exist.
        User self = CoreManager.getSelf(mActivity);
        // Both limits compare with >=, so any count of 2000 or more here, or 50 or more below,
        // stops the request.
        if (self.getFansCount() >= 2000) {
            ToastUtils.showShort("你添加的好友已达上限，请移除再添加");
            callback.isSucessed(false);
            return;
        }
        if (self.getFriendsCount() >= 50) {
            ToastUtils.showShort("当天添加好友已达上限");
            callback.isSucessed(false);
            return;
        }
        // Type 1 skips the target's addFriendStatus and blacklist checks entirely and sends source
        // codes "5" and "2".
        if (type == 1) {
            addFriendNet(mActivity, isJump, mUserId, "5", "2", callback);
        } else {
            // A status of 1 lets the request go out without verification, as the branch comments
            // below state; any other value opens the verification screen and calls no callback.
            if (mData.getAddFriendStatus() == 1) {
                if (mData.getFriends() != null && mData.getFriends().getBlacklist() == 1) {
                    // 我已将此人拉入黑名单，将其移出
                    Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mUserId);
                    // The add request is sent from the blacklist callback whatever its result,
                    // because isSucess is never checked.
                    removeBlacklist(mActivity, mUserId, friend, new AttentionPresenter.BlackListCallback() {
                        @Override
                        public void isSucessed(boolean isSucess) {
                            addFriendNet(mActivity, isJump, mUserId, "5", "2", callback);
                        }
                    });
                } else if (mData.getFriends() != null && mData.getFriends().getIsBeenBlack() == 1) {
                    // 我已被此人拉入黑名单，不能再去添加
                    ToastUtils.showShort("发送成功，等待对方同意");
                    // No request is sent on this branch, yet the caller receives true.
                    callback.isSucessed(true);
                } else {
                    // 免验证的添加
                    if (isJump) {
                        // With isJump the current screen is asked to close before the request goes
                        // out; the chat screen, if any, is opened later from addFriendNet.
                        AppBroadcast.broadcastFinishActivity(mActivity);
                    }
                    addFriendNet(mActivity, isJump, mUserId, "5", "2", callback);
                }
            } else {
                // 添加跳转至身份验证
                ARouter.getInstance().build("/user/IdentifyActivity")
                        .withString("userid", mUserId)
                        .withString("fromAddType", "5")
                        .withString("fromAddTypeNew", "2")
                        .navigation();
            }
        }
    }

    /**
     *  添加好友的网络请求
     */
    @SuppressLint("CheckResult")
    public void addFriendNet(Activity mActivity, boolean isJump, String mUserId, String fromAddType,
                             String fromAddTypeNew, AddFriendCallback callback) {
        // The local Friend is read before the request so the result handler can update it; it is
        // null when the target is not stored locally, and then no status is written.
        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mUserId);
        // Apart from the user id and the two source codes, every argument sent here is fixed.
        BaseHttpManager.addFriend(mUserId, fromAddType, "", "", fromAddTypeNew, "", 1, 0, null)
                .doOnSubscribe((Disposable d) -> {
                })
                .subscribe((ObjectResult<Void> result) -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        ToastUtils.showShort("添加好友成功");
                        // 成功，直接主动获取对方的详情，更新自己的好友关系
                        // db中保存对方的头像
                        getOtherUserInfo(mActivity, mUserId);
                        if (friend != null) {
                            // Status 3 is written both through createOrUpdateFriend and through
                            // updateFriendStatus on the same row.
                            friend.setStatusFriend(3);
                            FriendDao.getInstance().createOrUpdateFriend(friend);
                            // 更新朋友表单中的状态字段
                            BaseHttpManager.getDBDao(FriendDao.class).updateFriendStatus(mUserId, 3);
                        }
                        // Read again after the update, so a chat opens only when isJump is set and
                        // a Friend row exists for the target.
                        Friend tempFriend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mUserId);
                        if (tempFriend != null && isJump) {
                            ARouter.getInstance().build("/im/ChatActivity")
                                    .withString("userId", tempFriend.getUserId())
                                    .navigation();
                        }
                    } else if (result.getResultCode() == 104342) {
                        // This code marks the request as expired and stores status 10; no profile
                        // refresh happens and the caller receives false.
                        ToastUtils.showShort("添加好友失败已过期");
                        if (friend != null) {
                            friend.setStatusFriend(10);
                            FriendDao.getInstance().createOrUpdateFriend(friend);
                        }
                    } else if (result.getResultCode() == 104341) {
                        // This code is also treated as success, but stores status 4 and never
                        // opens a chat.
                        ToastUtils.showShort("添加好友成功");
                        // 成功，直接主动获取对方的详情，更新自己的好友关系
                        // db中保存对方的头像
                        getOtherUserInfo(mActivity, mUserId);
                        if (friend != null) {
                            friend.setStatusFriend(4);
                            FriendDao.getInstance().createOrUpdateFriend(friend);
                        }
                    } else {
                        // The server's own message is shown when it has one; otherwise a generic
                        // server-error text is used.
                        if (!TextUtils.isEmpty(result.getResultMsg())) {
                            ToastUtils.showShort(result.getResultMsg());
                        } else {
                            ToastUtils.showShort(R.string.tip_server_error);
                        }
                    }
                    // Reached for every response code, including unrecognised ones. Only codes 1
                    // and 104341 report success; the error path below reports failure.
                    callback.isSucessed(result.getResultCode() == Result.CODE_SUCCESS || result.getResultCode() == 104341);
                }, (Throwable throwable) -> {
                    ToastUtils.showShort("添加好友失败");
                    callback.isSucessed(false);
                });
    }

    /**
     * 获取对方的用户信息
     * @param  mActivity  mContext
     * @param  mUserId    userId
     */
    @SuppressLint("CheckResult")
    public void getOtherUserInfo(Activity mActivity, String mUserId) {
        // Refresh started after a successful add and not awaited: it saves the target's two avatar
        // URLs, and for users whose type is not 2 it updates the stored relationship.
        BaseHttpManager.getOtherUserInfo(mUserId)
                .subscribe((ObjectResult<User> result) -> {
                    if (Result.checkSuccess(mActivity, result)) {
                        User user = result.getData();
                        if (user == null) {
                            return;
                        }
                        UserHeadImageDao.getInstance().saveUserAvatar(user.getUserId(), user.getHeadImgUrl(), user.gettHeadImgUrl());
                        // Users of type 2 only get their avatar saved; their relationship is left
                        // unchanged.
                        if (user.getUserType() != 2) {
                            if (FriendUtil.updateFriendRelationship(CoreManager.requireSelf(ModuleBase.getContext()).getUserId(), user)) {
                                // The UI refresh broadcast goes out only when
                                // updateFriendRelationship returns true.
                                AppBroadcast.broadcastUpdateUi(mActivity);
                            }
                        }
                    }
                }, (Throwable throwable) -> {
                    // Failures here only show a toast; the add itself has already been reported to
                    // the caller.
                    ToastUtils.showShort(R.string.net_exception);
                });
    }

    /**
     * 移除黑名单
     * @param mActivity
     * @param mUserId
     * @param friend
     * @param callback
     */
    @SuppressLint("CheckResult")
    public void removeBlacklist(Activity mActivity, String mUserId, Friend friend, AttentionPresenter.BlackListCallback callback) {
        // On success, a new-friend message built with code 509 is posted on EventBus and the local
        // Friend is reset to status 0 with its blacklist flag cleared; the callback is called
        // last.
        BaseHttpManager.removeBlacklist(mUserId)
                .doOnSubscribe((Disposable d) -> {
                })
                .subscribe((ObjectResult<Void> result) -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        // The message is built from the stored Friend when one exists, otherwise
                        // from the bare user id.
                        NewFriendMessage message = friend != null
                                ? NewFriendMessage.createWillSendMessage(CoreManager.requireSelf(ModuleBase.getContext()), 509, null, friend)
                                : NewFriendMessage.createWillSendMessage(CoreManager.requireSelf(ModuleBase.getContext()), 509, null, mUserId, null);
                        EventBus.getDefault().post(new EventMessageObj.EventSendNewFriend(message));

                        if (friend != null) {
                            friend.setStatus(0);
                            friend.setIsBeBlack(0);
                            FriendDao.getInstance().createOrUpdateFriend(friend);
                        }
                        // Every path checks callback for null first, so callers may pass null.
                        if (callback != null) callback.isSucessed(true);
                    } else if (!TextUtils.isEmpty(result.getResultMsg())) {
                        if (callback != null) callback.isSucessed(false);
                        ToastUtils.showShort(result.getResultMsg());
                    } else {
                        if (callback != null) callback.isSucessed(false);
                        ToastUtils.showShort(R.string.tip_server_error);
                    }
                }, (Throwable throwable) -> {
                    if (callback != null) callback.isSucessed(false);
                    ToastUtils.showShort(R.string.tip_remove_black_failed);
                });
    }

    /**
     * Receives true when a request is sent and accepted, and false for limits, rejected codes and
     * errors; the verification route and a failed checkSuccess never call it.
     */
    public interface AddFriendCallback {
        void isSucessed(boolean isSucess);
    }
}
