/*
 * Sends a game invitation to a friend and afterwards maintains the invite chat message, which is
 * type 11000. The invite path runs from invite to loadGameData, which fetches the game info, then
 * to getGameRoomIdByService, which makes the server request, then to shareGameSuccessByService.
 * That last step builds the message from the server's "data" object, saves it when it is sendable
 * and posts it on the EventBus, while the caller's callback gets onSucceed or a localized error
 * string. The remaining static helpers read the invite JSON stored in a message's objectId to
 * judge expiry from timeSend, to schedule the "[约玩失效]" session text, and to update a stored
 * message's type by packetId.
 */
package com.evrinia.yueliao.module_im.chat.singlechat.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.bean.GameInviteBean;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.RxUtils;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.funtion.game.GameBean;
import com.evrinia.yueliao.module_base.funtion.message.ChatMessageHelper;
import com.evrinia.yueliao.module_base.funtion.user.utils.GameInfoUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.singlechat.ChatActivity;

import de.greenrobot.event.EventBus;


public class GameInvitePresenter {

    /**
     * Every public invite overload resolves the friend through FriendDao and ends up here.
     */
    private static void invite(String gameId, Friend mFriend, OnGameInviteCallback callback) {
        loadGameData(gameId, mFriend, callback);
    }

    public static void invite(String gameId, String toUserId, OnGameInviteCallback callback) {
        invite(gameId, FriendDao.getInstance().getFriend(toUserId), callback);
    }

    /**
     * The game id comes from the objectId JSON of an existing invite message; when it is empty a
     * toast is shown and the callback is never invoked.
     */
    public static void invite(ChatMessage message, String toUserId, OnGameInviteCallback callback) {
        String gameId = getGameId(message);
        if (!TextUtils.isEmpty(gameId)) {
            invite(gameId, FriendDao.getInstance().getFriend(toUserId), callback);
        } else {
            ToastUtil.showToast("没有获取到游戏信息");
        }
    }

    /**
     * A missing or unparseable objectId is logged and yields "", and a JSON object without a
     * "gameId" key yields null, so callers test the result with TextUtils.isEmpty, which treats
     * both the same.
     */
    public static String getGameId(ChatMessage message) {
        String gameId = "";
        try {
            gameId = JSONObject.parseObject(message.getObjectId()).getString("gameId");
        } catch (Exception e) {
            LogUtil.e("GameInvitePresenter---获取游戏id失败");
        }
        return gameId;
    }

    /**
     * If the game info lookup fails, the caller gets the net_exception string and no server
     * request is made.
     */
    private static void loadGameData(String gameId, Friend mFriend, OnGameInviteCallback callback) {
        GameInfoUtil.getGameInfo(gameId, new GameInfoUtil.OnGameInfoCallback() {
            @Override
            public void result(GameBean bean) {
                getGameRoomIdByService(bean, mFriend, callback);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(ModuleBase.getContext().getString(R.string.net_exception));
            }
        });

    }

    /**
     * The Disposable returned by subscribe is dropped, which is why the CheckResult lint warning
     * is suppressed.
     */
    @SuppressLint("CheckResult")
    private static void getGameRoomIdByService(
            GameBean bean,
            Friend mFriend,
            OnGameInviteCallback callback
    ) {
        BaseHttpManager.gameInvite(bean.getGameId(), mFriend.getUserId())
                .subscribe(response -> {
                            // Only resultCode 1 counts as success. The message is saved and posted
                            // before onSucceed, so the callback runs after the chat already holds
                            // it. Any other code, and any stream error, report
                            // tips_game_room_fail.
                            if (JSONObject.parseObject(response).getIntValue("resultCode") == 1) {
                                /* 处理service的数据 */
                                shareGameSuccessByService(response, mFriend);
                                callback.onSucceed();
                            } else {
                                callback.onError(ModuleBase.getContext().getString(R.string.tips_game_room_fail));
                            }
                        }, e -> {
                            callback.onError(ModuleBase.getContext().getString(R.string.tips_game_room_fail));
                        }
                );
    }

    /**
     * 根据服务器返回的数据生成游戏邀请消息并保存
     */
    private static void shareGameSuccessByService(String response, Friend mFriend) {
        // When the response has no "data" object, nothing is saved or posted, but the caller has
        // still been told onSucceed.
        JSONObject dataObject = JSONObject.parseObject(response).getJSONObject("data");
        if (dataObject == null) {
            return;
        }
        long timeSend = dataObject.getLongValue("timeSend");
        ChatMessage message = new ChatMessage();
        // 11000 is the invite type that calcTime later checks before marking a session as expired.
        message.setType(11000);
        message.setContent(dataObject.getString("content"));
        message.setTimeSend(timeSend);

        // The helper builds the message from this template and the friend. The server's messageId,
        // objectId and toUserId then override its fields, so the packetId matches the server's
        // copy.
        ChatMessage chatMessage = ChatMessageHelper.getShareGameMessage(message, mFriend);
        chatMessage.setMessageState(1);
        chatMessage.setPacketId(dataObject.getString("messageId"));
        chatMessage.setObjectId(dataObject.getString("objectId"));
        chatMessage.setToUserId(dataObject.getString("toUserId"));
        chatMessage.setFromUserId(UserInfoUtil.getCurrentUserInfo().getUserId());

        // Saving depends on the sendability check, but the EventInstantResult event is posted in
        // either case.
        if (ChatMessageHelper.checkGameMessageSendable(mFriend.getUserId(), chatMessage)) {
            ChatMessageDao.getInstance().saveNewSingleChatMessage(chatMessage.getToUserId(), chatMessage);
        }
        EventBus.getDefault().post(new EventMessageObj.EventInstantResult(chatMessage));
    }

    /**
     * 约玩失效
     */
    public static boolean isInviteFailure(ChatMessage message) {
        // Elapsed time is the difference between now and timeSend divided by 1000, compared
        // against the expiration value. For example, timeSend 1000000, now 1600000 and expiration
        // 300 give 600 > 300, so the invite is expired. Any exception, such as a missing or
        // unparseable objectId, is treated as expired.
        try {
            GameInviteBean gameInviteBean = message.getObjectIdObject(GameInviteBean.class);
            long effectiveTime = gameInviteBean.getExpiration();
            long currentTime = (TimeUtil.sk_time_current_time() - message.getTimeSend()) / 1000;
            return (int) currentTime > effectiveTime;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * 获取到约玩失效还剩下的时间
     */
    public static int getInviteFailureTime(ChatMessage message) {
        // nTime is elapsed minus expiration. At zero or above, nothing remains. Otherwise the
        // remainder is |nTime|, capped at expiration for the case where timeSend is later than
        // now. With expiration 300, elapsed 120 gives nTime -180 and a result of 180, while
        // elapsed -50 gives -350, capped to 300. Exceptions return 0.
        try {
            GameInviteBean gameInviteBean = message.getObjectIdObject(GameInviteBean.class);
            long effectiveTime = gameInviteBean.getExpiration();
            long currentTime = (TimeUtil.sk_time_current_time() - message.getTimeSend()) / 1000;
            int nTime = (int) currentTime - (int) effectiveTime;
            int reTime;
            if (nTime >= 0) {
                reTime = 0;
            } else {
                if (Math.abs(nTime) > effectiveTime) {
                    reTime = (int) effectiveTime;
                } else {
                    reTime = Math.abs(nTime);
                }
            }
            return reTime;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 是否临时会话
     */
    public static boolean isTemporarySession(Context context) {
        // Only a ChatActivity context can answer; any other context throws a ClassCastException
        // that is caught and returns false.
        try {
            return ((ChatActivity) context).isTemporarySession();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 已经离开
     */
    public static boolean isLeave(Context context) {
        try {
            return ((ChatActivity) context).isLeave();
        } catch (Exception e) {
            e.printStackTrace();
            return false;// 默认状态为在
        }
    }

    /**
     * 更新处理过的 chatMessage
     */
    public static void updateChatMessageType(String packetId, int acceptState) {
        // This does nothing unless a message with this packetId is stored. acceptState is written
        // as the message type, and the event carries the message reloaded after the update.
        if (ChatMessageDao.getInstance().hasSameMessage(packetId)) {
            ChatMessageDao.getInstance().updateMessageType(packetId, acceptState);
            EventBus.getDefault().post(new EventMessageObj.EventUpdateChatMessage(ChatMessageDao.getInstance().getSingleMessage(packetId)));
        }
    }

    /**
     * 计算自己时间，是否失效
     */
    public static void calcTime(ChatMessage message) {
        // Elapsed seconds are clamped to the range 0..expiration, so outTime is the time left. For
        // example, expiration 300 and elapsed 120 schedule the timer for 180000 ms, while elapsed
        // 400 clamps to 300, giving outTime 0 and the immediate branch.
        String packetId = message.getPacketId();
        GameInviteBean gameInviteBean = message.getObjectIdObject(GameInviteBean.class);
        long effectiveTime = gameInviteBean.getExpiration();
        int cuTime = (int) ((TimeUtil.sk_time_current_time() - message.getTimeSend()) / 1000);
        if (cuTime > effectiveTime) {
            cuTime = (int) effectiveTime;
        }
        if (cuTime < 0) {
            cuTime = 0;
        }
        int outTime = (int) effectiveTime - cuTime;
        if (outTime > 0) {
            // When the timer fires, the message is reloaded by packetId. If it was deleted, or its
            // type was changed from 11000 (for example by updateChatMessageType), the session text
            // is left alone.
            RxUtils.timer(outTime * 1000, () -> {
                ChatMessage chatMessage = ChatMessageDao.getInstance().getSingleMessage(packetId);
                GameInviteBean invite = message.getObjectIdObject(GameInviteBean.class);
                if (chatMessage != null && chatMessage.getType() == 11000) {
                    SessionDao.getInstance().updateContent(chatMessage, "[约玩失效]" + getGameName(invite));
                    AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                }
            });
        } else {
            // The invite has already run out, so the session content is rewritten right away
            // instead of through a timer.
            ChatMessage chatMessage = ChatMessageDao.getInstance().getSingleMessage(packetId);
            if (chatMessage != null && chatMessage.getType() == 11000) {
                SessionDao.getInstance().updateContent(chatMessage, "[约玩失效]" + getGameName(gameInviteBean));
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
            }
        }
    }

    /**
     * Falls back from gameName to title, and returns "" for a null bean or when both are empty, so
     * callers can always append the result.
     */
    public static String getGameName(GameInviteBean gameInviteBean) {
        if (gameInviteBean == null) {
            return "";
        }
        String gameName = gameInviteBean.getGameName();
        if (TextUtils.isEmpty(gameName)) {
            gameName = gameInviteBean.getTitle();
        }
        if (TextUtils.isEmpty(gameName)) {
            gameName = "";
        }
        return gameName;
    }

    /**
     * onError always receives a user-facing localized message, never an exception.
     */
    public interface OnGameInviteCallback {
        void onSucceed();

        void onError(String msg);

    }
}
