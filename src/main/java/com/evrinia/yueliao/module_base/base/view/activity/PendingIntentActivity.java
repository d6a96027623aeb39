/*
 * Handles the refuse and accept actions of a game-invitation notification without showing a layout
 * of its own. It cancels the notification whose id came in the intent, parses the invitation from
 * the gameStr extra, and, for type "0" or "1", runs the same refuse or accept flow that
 * MyNotificationActivity runs from its buttons, updating the stored message, session preview and
 * chat UI. Any other type makes no request.
 */
package com.evrinia.yueliao.module_base.base.view.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.GsonUtils;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.bean.GameInviteBean;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.dialog.DownloadPresenter;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;

import de.greenrobot.event.EventBus;


public class PendingIntentActivity extends BaseActivity {

    /**
     * The intent's "type" string: "0" refuses and "1" accepts.
     */
    String type;
    int notificationId;
    /**
     * Set from the objectId of chatMessage; null there makes both actions close the activity
     * without a request.
     */
    GameInviteBean gameInvitationBean;
    String gameStr;
    ChatMessage chatMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent()!=null){
            //0拒绝，1同意
            type = getIntent().getStringExtra("type");
            // Defaults to 1 when the extra is missing, so notification 1 is cancelled in that
            // case.
            notificationId = getIntent().getIntExtra("notificationId", 1);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is removed before the invitation is parsed, so it disappears even
            // when the action ends without a request.
            notificationManager.cancel(notificationId);
            gameStr = getIntent().getStringExtra("gameStr");

            chatMessage = GsonUtils.fromJson(gameStr, ChatMessage.class);
            gameInvitationBean = GsonUtils.fromJson(chatMessage.getObjectId(),GameInviteBean.class);

        }

        // Comparing from the literal keeps this null-safe when the intent or its type extra is
        // absent.
        if ("0".equals(type)){
            //拒绝邀请
            if (gameInvitationBean == null) {
                finish();
                return;
            }
            gameRefuseJoin(gameInvitationBean.getGameId(), chatMessage.getPacketId(), chatMessage.getFromUserId());

        }else if ("1".equals(type)){
            //接受游戏邀请
            if (gameInvitationBean == null) {
                finish();
                return;
            }
            gameAgreeJoin(gameInvitationBean.getGameId(), chatMessage.getPacketId(), chatMessage.getFromUserId());

        }
    }


    /**
     * Posts the refusal; only a success code marks the message 711, other codes toast the server
     * text, errors toast a network failure, and the activity finishes in every case.
     */
    public void gameRefuseJoin(String id, String packetId, String fromUserId) {
        BaseHttpManager.gameRefuse(id, packetId, fromUserId)
                .subscribe(result -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        updateChatMessageType(packetId, 711);
                    } else {
                        ToastUtil.showToast(PendingIntentActivity.this, result.getResultMsg());
                    }
                    finish();
                }, throwable -> {
                    ToastUtil.showErrorNet(PendingIntentActivity.this);
                    finish();
                });
    }

    public void gameAgreeJoin(String id, String packetId, String toUserId) {
        // A stored type of 710 marks a forwarded invite: it is set to 12001 and the chat with the
        // sender is opened, directly for a friend or after a successful user-info fetch, with no
        // accept request.
        if (ChatMessageDao.getInstance().getSingleMessage(packetId).getType() == 710) {
            // 转发的邀请，直接打开聊天界面
            ChatMessageDao.getInstance().updateMessageType(packetId, 12001);
            if (FriendDao.getInstance().getFriend(toUserId) != null) {
                ARouter.getInstance().build("/im/ChatActivity")
                        .withString("userId", toUserId)
                        .navigation();
                finish();
            } else {
                UserInfoUtil.getOtherUserInfo(toUserId, new UserInfoUtil.OnUserInfoCallback() {
                    @Override
                    public void result(User user) {
                        ARouter.getInstance().build("/im/ChatActivity")
                                .withString("userId", toUserId)
                                .navigation();
                        finish();
                    }

                    @Override
                    public void fail() {
                        finish();
                    }
                });
            }
            return;
        }
        BaseHttpManager.gameAgreeJoin(id, packetId, toUserId)
                .subscribe(result -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        // The accepted invite's room id comes from the objectId of the message the
                        // server returns; no invite there means no game, so the activity finishes.
                        GameInviteBean bean = GsonUtils.fromJson(result.getData().getObjectId(), GameInviteBean.class);
                        if (bean != null) {
                            // Marked 740 first, then the game is started; this branch does not
                            // call finish.
                            updateChatMessageType(packetId, 740);
                            loadGameData(id, bean.getRoomId(), packetId);
                        } else {
                            finish();
                        }
                    } else {
                        ToastUtil.showToast(PendingIntentActivity.this, result.getResultMsg());
                        finish();
                    }
                }, throwable -> {
                    ToastUtil.showErrorNet(PendingIntentActivity.this);
                    finish();
                });
    }



    public void loadGameData(String id, String roomId, String packId) {
        //读游戏资源文件
        DownloadPresenter.startGame(this, null, id, roomId, packId);
    }


    /**
     * Skips everything for a packet id that is not stored; otherwise saves the new type, posts the
     * reloaded message on EventBus, sets the session preview to "[约玩取消]" plus the game name, or
     * the title when that name is empty, for 710 and 711 only, and broadcasts a message UI
     * refresh.
     */
    private void updateChatMessageType(String packId, int type) {
        if (!ChatMessageDao.getInstance().hasSameMessage(packId)) {
            return;
        }
        ChatMessageDao.getInstance().updateMessageType(packId, type);
        //通知聊天界面, 消息已更新
        EventBus.getDefault().post(new EventMessageObj.EventUpdateChatMessage(ChatMessageDao.getInstance().getSingleMessage(packId)));
        ChatMessage chatMessage = ChatMessageDao.getInstance().getSingleMessage(packId);
        GameInviteBean gameInvitationBean = chatMessage.getObjectIdObject(GameInviteBean.class);
        String gameName = gameInvitationBean.getGameName();
        if (TextUtils.isEmpty(gameName)) {
            gameName = gameInvitationBean.getTitle();
        }
        String otherUserId = UserInfoUtil.getOtherUserId(chatMessage);
        if (type == 710) {
            SessionDao.getInstance().updateContent(otherUserId, "[约玩取消]" + gameName);
        } else if (type == 711) {
            SessionDao.getInstance().updateContent(otherUserId, "[约玩取消]" + gameName);
        }
        AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
    }

}
