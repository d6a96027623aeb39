/*
 * Backs a user profile screen: it reads the logged-in user's id and the viewed user's id from the
 * view once, then runs RxJava requests (fetch profile, remove from blacklist, add friend, follow)
 * whose results update local friend tables, post EventBus events, broadcast UI refreshes and call
 * back into the view. Send-result callbacks are matched by packet id: doSayHello stores its id in
 * the view through setAddhaoyouid, and removeBlacklist keeps its own in mRemoveblack. The
 * mAddFriend flag set by addFriend is consumed by the next send success that matches neither id.
 * The view must also be a Context, because the constructor casts it to one.
 */
package com.evrinia.yueliao.module_base.base.mvp.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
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
import com.evrinia.yueliao.module_base.base.db.dao.NewFriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.mvp.contract.PersonalCenterContract;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.FriendUtil;

import de.greenrobot.event.EventBus;

import java.util.UUID;

public class PersonalCenterPresenter {
    /**
     * Packet id of the last remove-from-blacklist notice, compared in msgSendSuccess; null until a
     * removeBlacklist call succeeds.
     */
    private String mRemoveblack;
    /**
     * Set by a successful addFriend and cleared by the next msgSendSuccess whose id matches
     * neither the greeting packet nor the blacklist packet.
     */
    private boolean mAddFriend = false;
    private String mLoginUserId;
    private String mUserId;
    private final Context mContext;
    private final PersonalCenterContract.BaseView mBaseView;


    public PersonalCenterPresenter(PersonalCenterContract.BaseView personalCenterBaseView) {
        mBaseView = personalCenterBaseView;
        // The view and the context are the same object; a view that is not a Context fails here
        // with ClassCastException.
        mContext = (Context)personalCenterBaseView;
        mLoginUserId = CoreManager.getSelf(mContext).getUserId();
        // Read once, so removeBlacklist and addFriend keep using this id even if the view's user
        // id later changes, while doAddAttention reads getUserId_2 again on every call.
        mUserId = mBaseView.getUserId_2();
    }

    public void getUserInfo() {
        // Shows the logged-in user's own record, not the viewed user's.
        mBaseView.onUpdateUI(CoreManager.requireSelf(ModuleBase.getContext()));
    }

    public void msgSendFailed(String fromUserId) {
        // The dialog is dismissed for every failure, but the toast appears only when the failed id
        // is the greeting packet; fromUserId must not be null since equals is called on it.
        mBaseView.dismissProgressDialog();
        if (fromUserId.equals(mBaseView.getAddhaoyouid())) {
            Toast.makeText(mContext, R.string.tip_hello_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /*
    * 成功发消息
    * */
    public void msgSendSuccess(NewFriendMessage newFriendMessage, String fromUserId) {
        //主动成功发送好友请求->更新好友添加状态
        Log.d("wesfsd",""+mAddFriend);
        // getAddhaoyouid stays null until doSayHello runs, hence the null check before equals.
        if (null != mBaseView.getAddhaoyouid() &&  mBaseView.getAddhaoyouid().equals(fromUserId)) {
            // The view's friend state is set by doAddAttention: 1 for result types 1 and 3, 2 for
            // types 2 and 4; any other state falls through with no action.
            if (mBaseView.getFriendState() == 1) {
                // 更新好友状态为对方未确定
                Toast.makeText(mContext, InternationalizationHelper.getString("JXAlert_SayHiOK"), Toast.LENGTH_SHORT).show();
                ChatMessage message = new ChatMessage();
                message.setContent(InternationalizationHelper.getString("JXFriendObject_WaitPass"));
                message.setTimeSend(TimeUtil.sk_time_current_time());

                // For state 1 the viewed user's new-friend record is marked 10, while state 2
                // below marks it 22.
                NewFriendDao.getInstance().changeNewFriendState(mBaseView.getUser_2().getUserId(), 10);
                EventBus.getDefault().post(new EventMessageObj.EventNotifyNewFriend(mLoginUserId, newFriendMessage, true));
            } else if (mBaseView.getFriendState() == 2) {
                Toast.makeText(mContext, InternationalizationHelper.getString("JX_AddSuccess"), Toast.LENGTH_SHORT)
                        .show();

                NewFriendDao.getInstance().ascensionNewFriend(newFriendMessage, 2);
                FriendUtil.addFriendExtraOperation(mLoginUserId, mBaseView.getUser_2().getUserId());
                // After the friend is added, the session row for the viewed user is rewritten with
                // empty content and the current time, then listeners and the UI are notified.
                NewFriendDao.getInstance().changeNewFriendState(mBaseView.getUser_2().getUserId(), 22);
                // 更新首页消息列表状态为聊天
                BaseHttpManager.getDBDao(SessionDao.class).
                        updateContent(0, mBaseView.getUser_2().getUserId(), "", fromUserId, TimeUtil.sk_time_current_time());
                EventBus.getDefault().post(new EventMessageObj.EventNotifyNewFriend(mLoginUserId, newFriendMessage, true));
                AppBroadcast.broadcastUpdateUi(mContext);
            }
        } else {
            // mRemoveblack is null until a blacklist removal succeeds, so a missing id skips this
            // branch safely.
            if (null != mRemoveblack && mRemoveblack.equals(fromUserId)) {
                Toast.makeText(mContext, InternationalizationHelper.getString("REMOVE_BLACKLIST"), Toast.LENGTH_SHORT)
                        .show();
                EventBus.getDefault().post(new EventMessageObj.EventNotifyNewFriend(mLoginUserId, newFriendMessage, true));
                AppBroadcast.broadcastUpdateUi(mContext);
            } else if (mAddFriend) {
                // Cleared before the lookup, so one successful addFriend triggers at most one
                // lookup here.
                mAddFriend = false;
                BaseHttpManager.getDBDao(FriendDao.class).getFriend(mUserId);
            }
        }
    }

    @SuppressLint("CheckResult")
    public void getOtherUserInfo(String userId) {
        BaseHttpManager.getOtherUserInfo(userId).subscribe(result -> {
            // A failed check or a null user ends the callback quietly, and the view is not
            // updated.
            if (!Result.checkSuccess(mContext, result)) {
                return;
            }
            User u = result.getData();
            if (u == null) {
                return;
            }
            UserHeadImageDao.getInstance().saveUserAvatar(u.getUserId(), u.getHeadImgUrl(), u.gettHeadImgUrl());
            // Short-circuit: for user type 2 the relationship update is never called; otherwise
            // the refresh broadcast is sent only when updateFriendRelationship reports true.
            if ((u.getUserType() != 2 && FriendUtil
                    .updateFriendRelationship(CoreManager.requireSelf(ModuleBase.getContext()).getUserId(),
                            u))) {
                AppBroadcast.broadcastUpdateUi(mContext);
            }
            mBaseView.onUpdateUI(u);
        }, e -> ToastUtil.showNetError(mContext));
    }

    /**
     * Receives true only after a successful blacklist removal, and false on an error code or a
     * network failure.
     */
    public interface BlackListCallback{
        void isSucessed(boolean succss);
    }

    @SuppressLint("CheckResult")
    public void removeBlacklist(Friend mFriend, BlackListCallback callback) {
        // The server call uses mUserId, not the id of mFriend.
        BaseHttpManager.removeBlacklist(mUserId)
                .doOnSubscribe(disposable -> mBaseView.showDefaultMessageProgressDialog())
                .subscribe(result -> {
                    mBaseView.dismissProgressDialog();
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        // On success, a type 509 notice is posted for sending and its packet id is
                        // kept, so msgSendSuccess can recognise the delivery and show the removal
                        // toast.
                        NewFriendMessage newFriendMessage = NewFriendMessage.createWillSendMessage(
                                CoreManager.requireSelf(ModuleBase.getContext()), 509, null, mFriend);// 开始发送移除黑名单消息
                        EventBus.getDefault().post(new EventMessageObj.EventSendNewFriend(newFriendMessage));
                        mRemoveblack = newFriendMessage.getPacketId();
                        // 更新好友DB
                        mFriend.setStatus(0);
                        mFriend.setIsBeBlack(0);
                        FriendDao.getInstance().createOrUpdateFriend(mFriend);
                        getOtherUserInfo(mUserId);
                        if (callback!=null){
                            callback.isSucessed(true);
                        }
                    } else {
                        // Every error code reports false to the callback and shows the server
                        // message, or a generic server error when that message is empty.
                        if (!TextUtils.isEmpty(result.getResultMsg())) {
                            if (callback!=null){
                                callback.isSucessed(false);
                            }
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        } else {
                            if (callback!=null){
                                callback.isSucessed(false);
                            }
                            ToastUtil.showToast(mContext, R.string.tip_server_error);
                        }
                    }
                }, e -> {
                    // The callback is notified before the dialog is dismissed.
                    if (callback!=null){
                        callback.isSucessed(false);
                    }
                    mBaseView.dismissProgressDialog();
                    Toast.makeText(mContext, R.string.tip_remove_black_failed, Toast.LENGTH_SHORT).show();
                });
    }

    @SuppressLint("CheckResult")
    public void addFriend(String type,String content,String phone,String nickname) {
        // Read before the request, so it holds the record's state from before the request; when no
        // local record exists the status writes below are skipped.
        final Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mUserId);
        BaseHttpManager.addFriend(mUserId, type, nickname, phone, content, "", 1, 0, null)
                .doOnSubscribe(disposable -> {
                    mBaseView.showDefaultMessageProgressDialog();
                })
                .subscribe(result -> {
                    mBaseView.dismissProgressDialog();
                    // On success, the local friend status becomes 4, the follow status becomes 2,
                    // and mAddFriend is set for the next send success.
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        ToastUtil.showToast(mContext, "添加好友成功");
                        mAddFriend = true;
                        //添加好友成功后，重新获取用户信息
                        getOtherUserInfo(mUserId);
                        //修改本地添加状态
                        if (friend != null) {
                            friend.setStatusFriend(4);
                            FriendDao.getInstance().createOrUpdateFriend(friend);
                        }
                        // 修改本地单项关注状态
                        BaseHttpManager.getDBDao(FriendDao.class).updateFriendStatus(mUserId,2);
                        // Reread after the status update, so navigation to the chat screen happens
                        // only when a local record exists.
                        Friend friend1=BaseHttpManager.getDBDao(FriendDao.class).getFriend(mUserId);
                        if (friend1!=null){
                            ARouter.getInstance().build("/im/ChatActivity")
                                    .withString("userId", friend1.getUserId())
                                    .navigation();
                        }
                        AppBroadcast.broadcastUpdateUi(mContext);
                    } else if (result.getResultCode() == 104342) {
                        //验证信息过期
                        ToastUtil.showToast(mContext, "添加好友失败已过期");
                        // For result code 104342 the local record is marked 10 instead of 4.
                        if (friend != null) {
                            friend.setStatusFriend(10);
                            FriendDao.getInstance().createOrUpdateFriend(friend);
                        }
                    } else if (result.getResultCode() == 104341) {
                        // Code 104341 shows the same success toast and sets status 4, but unlike
                        // CODE_SUCCESS it does not set mAddFriend, change the follow status, open
                        // the chat or broadcast.
                        ToastUtil.showToast(mContext, "添加好友成功");
                        getOtherUserInfo(mUserId);
                        if (friend != null) {
                            friend.setStatusFriend(4);
                            FriendDao.getInstance().createOrUpdateFriend(friend);
                        }
                    } else {
                        if (!TextUtils.isEmpty(result.getResultMsg())) {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        } else {
                            ToastUtil.showToast(mContext, R.string.tip_server_error);
                        }
                    }
                }, e -> {
                    mBaseView.dismissProgressDialog();
                    Toast.makeText(mContext, "添加好友失败", Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * 添加关注
     */
    @SuppressLint("CheckResult")
    public void doAddAttention() {
        // The request uses getUserId_2, but the database updates below use mUserId; the two agree
        // only while the view's id is unchanged.
        BaseHttpManager.doAddAttention(mBaseView.getUserId_2())
                .doOnSubscribe(disposable -> {
                    mBaseView.showDefaultMessageProgressDialog();
                })
                .subscribe(result -> {
                    mBaseView.dismissProgressDialog();
                    if (result.getResultCode() == Result.CODE_SUCCESS && result.getData()!=null) {
                        Friend friend=BaseHttpManager.getDBDao(FriendDao.class).getFriend(mBaseView.getUserId_2());
                        // Types 1 and 3 set friend state 1 and copy the viewed user's isBeenBlack
                        // into the local beBlack flag (1 stays 1, anything else or no friends data
                        // gives 0), and both cases set friend status 1. For example, type 3 with
                        // isBeenBlack 1 gives updateBeBlack(id, 1) and updateFriendStatus(id, 1).
                        if (result.getData().getType()==1 || result.getData().getType()==3){
                            mBaseView.setFriendState(1);
                            if (friend!=null && friend.getReplyStatus()!=2
                                    && (mBaseView.getUser_2().getFriends()==null
                                    || mBaseView.getUser_2().getFriends().getIsBeenBlack()!=1)){
                                result.getData().getIsFollowed();
                            }
                            getOtherUserInfo(mBaseView.getUserId_2());
                            //更新本地关注状态
                            if (mBaseView.getUser_2().getFriends()!=null
                                    && mBaseView.getUser_2().getFriends().getIsBeenBlack()==1){
                                //更新本地黑名单状态
                                BaseHttpManager.getDBDao(FriendDao.class).updateBeBlack(mUserId,1);
                                BaseHttpManager.getDBDao(FriendDao.class).updateFriendStatus(mUserId,1);
                            }else {
                                BaseHttpManager.getDBDao(FriendDao.class).updateBeBlack(mUserId,0);
                                BaseHttpManager.getDBDao(FriendDao.class).updateFriendStatus(mUserId,1);
                            }

                        }else if (result.getData().getType()==2 || result.getData().getType()==4){
                            // Types 2 and 4 only set friend state 2 and fetch the profile again,
                            // with no local status writes.
                            mBaseView.setFriendState(2);
                            if (friend!=null && friend.getReplyStatus()!=2
                                    && (mBaseView.getUser_2().getFriends()==null
                                    || mBaseView.getUser_2().getFriends().getIsBeenBlack()!=1)){
                                result.getData().getIsFollowed();
                            }
                            getOtherUserInfo(mUserId);
                        }
                        // The toast and the contacts refresh broadcast follow any success with
                        // data, whatever the type.
                        ToastUtil.showToast(mContext, ("关注对方成功"));
                        //刷新关注列表
                        mContext.sendBroadcast(new Intent("com.evrinia.yueliao.module_basecontacts_refresh"));
                    } else {
                        // Concatenating with an empty string turns a null server message into the
                        // text "null" instead of throwing.
                        Toast.makeText(mContext, result.getResultMsg() + "", Toast.LENGTH_SHORT).show();
                    }
                }, e -> {
                    mBaseView.dismissProgressDialog();
                    // A network failure shows two messages: the greeting failure toast and the
                    // network error toast.
                    Toast.makeText(mContext, R.string.tip_hello_failed, Toast.LENGTH_SHORT).show();
                    ToastUtil.showErrorNet(mContext);
                });
    }

    /**
     * Builds an outgoing message from the current user to friend, saves it locally so the message
     * list already contains it, and then posts it twice: once wrapped in a send event and once as
     * the raw message.
     */
    public void doSayHello(Friend friend, String sayHello) {
        ChatMessage message = new ChatMessage();
        message.setFromUserId(CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
        message.setFromUserName(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
        message.setToUserId(friend.getUserId());
        message.setContent(sayHello);
        message.setType(1);
        message.setMsgType(11);
        message.setMySend(true);
        message.setMessageState(1);
        // A random UUID without its four hyphens leaves a 32-character hex packet id.
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtil.sk_time_current_time());
        // Stored in the view so that msgSendSuccess and msgSendFailed can match the delivery
        // result for this greeting.
        mBaseView.setAddhaoyouid(message.getPacketId());
        // 确保消息列表有我们发送过去的消息

        ChatMessageDao.getInstance().saveNewSingleChatMessage(friend.getUserId(), message);
        EventBus.getDefault().post(new EventMessageObj.EventSendChatMessage(message));
        EventBus.getDefault().post(message);
    }
}
