/*
 * Binds a game-invite chat message to its card and runs the invite's life cycle from that card.
 * fillData parses the message payload into a GameInviteBean and caches the game, message, user and
 * room ids in fields. It then resets every sub-view and picks one display state by the stored
 * message type. The stop, cancel and again buttons wired in initView call BaseHttpManager with
 * those cached ids, so fillData must have run before they are pressed. Successful actions,
 * countdown expiry and jumpToGame all persist a new type through updateChatMessageType, which
 * posts an EventBus update so the card can be rebound.
 */
package com.evrinia.yueliao.module_im.chat.chatHolder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.GsonUtils;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.bean.GameInviteBean;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.dialog.DownloadPresenter;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.photo.GlideUtils;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.define.CountdownView;
import com.evrinia.yueliao.module_base.funtion.game.GameLoadProgressView;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

class GameInviteViewHolder extends AChatHolderInterface {
    private RoundedImageView mIvGameIcon;
    private CountdownView mCountdownView;
    private TextView mTvGameTitle;
    private TextView mTvGameTip;
    private LinearLayout mLlGameMsg;
    private TextView mTvGameMsg;
    private TextView mTvGameStop;
    private LinearLayout mLlGameReply;
    private TextView mTvGameCancel;
    private TextView mTvGameAgain;
    /**
     * Room id from the payload; joinToGame replaces it with the server's room id when it succeeds,
     * and jumpToGame passes it to DownloadPresenter.startGame.
     */
    private String mRoomId;
    private RoundedImageView mRivMask;
    private int mExpiration;
    private GameLoadProgressView mGameLoadProgressView;

    String mCurrentUrl;
    private Handler mHandler;
    private String mGameId;
    /**
     * Sender and receiver of the bound message; the cancel request sends mToUserId, while the
     * refuse and join requests send mFromUserId.
     */
    private String mFromUserId;
    private String mToUserId;
    private String mMessageId;
    private String mImgUrl;
    private Map<String, String> gameMap = new HashMap<>();

    public GameInviteViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * isMe true selects the from-layout and false the to-layout; both must provide every id that
     * initView looks up, because the click wiring dereferences those views directly.
     */
    public int itemLayoutId(boolean isMe) {
        return isMe ? R.layout.chat_from_item_game_invite : R.layout.chat_to_item_game_invite;
    }

    public void initView(View view) {
        mRootView = view.findViewById(R.id.chat_warp_view);
        mIvGameIcon = (RoundedImageView) view.findViewById(R.id.iv_game_icon);
        mCountdownView = (CountdownView) view.findViewById(R.id.countdown_view);
        mTvGameTitle = (TextView) view.findViewById(R.id.tv_game_title);
        mTvGameTip = (TextView) view.findViewById(R.id.tv_game_tip);
        mLlGameMsg = (LinearLayout) view.findViewById(R.id.ll_game_msg);
        mTvGameMsg = (TextView) view.findViewById(R.id.tv_game_msg);
        mTvGameStop = (TextView) view.findViewById(R.id.tv_game_stop);
        mLlGameReply = (LinearLayout) view.findViewById(R.id.ll_game_reply);
        mTvGameCancel = (TextView) view.findViewById(R.id.tv_game_cancel);
        mTvGameAgain = (TextView) view.findViewById(R.id.tv_game_again);
        mRivMask = (RoundedImageView) view.findViewById(R.id.riv_mask);
        mGameLoadProgressView = view.findViewById(R.id.gameLoadProgressView);
        mTvGameStop.setOnClickListener(v -> {
            cancelJoinToGame();
        });
        mTvGameCancel.setOnClickListener(v -> {
            refuseJoinToGame();
        });
        mTvGameAgain.setOnClickListener(v -> {
            joinToGame();
        });
        // Consumes the long press by returning true and hands it to the holder listener with the
        // bound message, so the mask over an ended invite still opens the item menu.
        mRivMask.setOnLongClickListener(v -> {
            mHolderListener.onItemLongClick(v, GameInviteViewHolder.this, mdata);
            return true;
        });
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Drops any queued callbacks when the row leaves the window, so nothing pending
                // runs against a detached holder that may be rebound.
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler = null;
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    private void cancelJoinToGame() {
        // On resultCode 1 the message type becomes 710, which fillData shows as cancelled. Any
        // other code shows a data-error toast, and a failed request shows the network-error toast
        // and logs the message.
        BaseHttpManager.gameCancel(mGameId, mMessageId, mToUserId).subscribe(s -> {
            int resultCode = JSONObject.parseObject(s).getIntValue("resultCode");
            if (resultCode == 1) {
                updateChatMessageType(710);
            } else {
                ToastUtil.showToast(itemView.getContext(), "数据异常");
            }
        }, throwable -> {
            ToastUtil.showErrorNet(ModuleBase.getContext());
            LogUtil.i(throwable.getMessage());
        });
    }

    @SuppressLint("CheckResult")
    private void refuseJoinToGame() {
        // Same flow as cancelJoinToGame, but it sends mFromUserId and stores type 711 on
        // resultCode 1.
        BaseHttpManager.gameRefuseJoin(mGameId, mMessageId, mFromUserId).subscribe(s -> {
            int resultCode = JSONObject.parseObject(s).getIntValue("resultCode");
            if (resultCode == 1) {
                updateChatMessageType(711);
            } else {
                ToastUtil.showToast(itemView.getContext(), "数据异常");
            }
        }, throwable -> {
            ToastUtil.showErrorNet(ModuleBase.getContext());
            LogUtil.i(throwable.getMessage());
        });
    }

    private void showMask() {
        // Calling this again while the mask is already visible changes nothing.
        if (mRivMask.getVisibility() == View.VISIBLE) return;
        mRivMask.setVisibility(View.VISIBLE);
    }

    @SuppressLint("CheckResult")
    private void joinToGame() {
        // On resultCode 1 the room id is read from data.objectId.roomId in the response, and the
        // URL is rebuilt with it as both the state and roomId query values before jumpToGame.
        BaseHttpManager.gameJoin(mGameId, mMessageId, mFromUserId).subscribe(s -> {
            JSONObject jsonObject = JSONObject.parseObject(s);
            int resultCode = jsonObject.getIntValue("resultCode");
            if (resultCode == 1) {
                mRoomId = jsonObject.getJSONObject("data").getJSONObject("objectId").getString("roomId");
                mCurrentUrl = BaseHttpManager.getGameUrl(mGameId) + "?state=" + mRoomId + "&roomId=" + mRoomId;
                jumpToGame();
            } else {
                ToastUtil.showToast(ModuleBase.getContext(), "数据异常");
            }
        }, throwable -> {
            ToastUtil.showErrorNet(ModuleBase.getContext());
            LogUtil.i(throwable.getMessage());
        });
    }

    /**
     * 因为消息类型太多，所以需要很多状态，多次赋值了一些数据
     */
    public void fillData(final ChatMessage message) {
        LogUtil.i("GameInviteViewHolder_message:" + GsonUtils.toJson(message));
        // Any exception while reading the payload or binding views is only printed, leaving the
        // card in whatever partly bound state it had reached.
        try {
            GameInviteBean gameInviteBean = message.getObjectIdObject(GameInviteBean.class);
            mMessageId = message.getPacketId();
            mFromUserId = message.getFromUserId();
            mToUserId = message.getToUserId();
            mImgUrl = gameInviteBean.getImgUrl();
            mGameId = gameInviteBean.getGameId();
            mRoomId = gameInviteBean.getRoomId();
            mCurrentUrl = BaseHttpManager.getGameUrl(mGameId) + "?state=" + gameInviteBean.getRoomId() + "&roomId=" + gameInviteBean.getRoomId();
            GlideUtils.loadImage(mContext, mIvGameIcon, mImgUrl, R.mipmap.img_game_none, R.mipmap.img_game_none);
            mTvGameTitle.setText(gameInviteBean.getTitle());
            // Holders are recycled, so every bind first hides the message row, reply row, mask and
            // countdown and shows the tip; each case below then turns on only what it needs.
            mLlGameMsg.setVisibility(View.GONE);
            mLlGameReply.setVisibility(View.GONE);
            mRivMask.setVisibility(View.GONE);
            mCountdownView.setVisibility(View.GONE);
            mTvGameTip.setVisibility(View.VISIBLE);
            if (ivUnRead != null) {
                ivUnRead.setVisibility(View.GONE);
            }
            if (mTvSendState != null) {
                mTvSendState.setVisibility(View.GONE);
            }
            switch (message.getType()) {
                // Pending invite: the sender sees the message row, the receiver sees the reply
                // row, and both get a countdown unless time has already run out.
                case 11000:
                    mTvGameTip.setVisibility(View.GONE);
                    if (message.isMySend()) {
                        mLlGameMsg.setVisibility(View.VISIBLE);
                    } else {
                        mLlGameReply.setVisibility(View.VISIBLE);
                    }
                    int expiration = gameInviteBean.getExpiration(); // 超时时间（秒）
                    // Elapsed seconds since sending, clamped to 0..expiration. A send time ahead
                    // of the local clock therefore gives a full countdown, and an old message
                    // gives zero remaining.
                    int passTime = (int) ((TimeUtil.sk_time_current_time() - message.getTimeSend()) / 1000);
                    if (passTime > expiration) {
                        passTime = expiration;
                    }
                    if (passTime < 0) {
                        passTime = 0;
                    }

                    // Example: with expiration 60, a message sent 70 s ago clamps passTime to 60,
                    // leaving 0, so the card shows as expired at once with no database write; one
                    // sent 45 s ago counts down 15 s.
                    if (passTime > expiration || (expiration - passTime) == 0) {
                        showMask();
                        mTvGameTip.setVisibility(View.VISIBLE);
                        mTvGameTip.setText("已失效");
                        mLlGameMsg.setVisibility(View.GONE);
                        mLlGameReply.setVisibility(View.GONE);
                        mCountdownView.setCountdownValues(0);
                        mCountdownView.setVisibility(View.GONE);
                        return;
                    }
                    int countdownTime = expiration - passTime;
                    mCountdownView.setCountdownTotalValues(expiration);
                    // When the countdown ends, the message is re-read from the database because a
                    // button or the other side may have changed its type. Only a still pending
                    // (11000) or entering (740) message is marked 12001.
                    mCountdownView.startCountDown(countdownTime, () -> {
                        mCountdownView.setVisibility(View.GONE);
                        ChatMessage timeOutMessage = ChatMessageDao.getInstance().getSingleMessage(mMessageId);
                        if (timeOutMessage != null && (timeOutMessage.getType() == 11000 || timeOutMessage.getType() == 740)) {
                            updateChatMessageType(12001);
                        }
                    });
                    mCountdownView.setVisibility(View.VISIBLE);
                    break;
                case 12001:
                    mTvGameTip.setText("已失效");
                    showMask();
                    break;
                // For refusal and cancellation the tip text depends on which side sent the invite;
                // both cases finish with the mask.
                case 711:
                    if (message.isMySend()) {
                        mTvGameTip.setText("对方已拒绝");
                    } else {
                        mTvGameTip.setText("已拒绝");
                    }
                    showMask();
                    break;
                case 710:
                    if (message.isMySend()) {
                        mTvGameTip.setText("已取消");
                    } else {
                        mTvGameTip.setText("对方已取消");
                    }
                    showMask();
                    break;
                // Same entering display that jumpToGame sets, but the game is not started again on
                // rebind.
                case 740:
                    mLlGameMsg.setVisibility(View.GONE);
                    mLlGameReply.setVisibility(View.GONE);
                    mRivMask.setVisibility(View.GONE);
                    mCountdownView.setVisibility(View.GONE);
                    mTvGameTip.setText("进入游戏...");
                    ivUnRead.setVisibility(View.GONE);
                    break;
                case 712:
                    GameInviteBean objectIdObjectAgree = GsonUtils.fromJson(message.getObjectId(), GameInviteBean.class);
                    // Join window in seconds is the payload expiration (30 when it is 0) plus 5.
                    // Example: expiration 0 gives 35 s, so a message 20000 ms old launches the
                    // game and one 40000 ms old shows as expired.
                    int timeAgree = 5 + ((objectIdObjectAgree.getExpiration() == 0) ? 30 : objectIdObjectAgree.getExpiration());
                    long subTimeAgree = 1000 * timeAgree; // 毫秒
                    long passTimeAgree = TimeUtil.sk_time_current_time() - message.getTimeSend();
                    // Within the window, binding the agreed message starts the game right away,
                    // with no tap needed.
                    if (passTimeAgree <= subTimeAgree) {
                        mTvGameTip.setText("进入游戏...");
                        // 同意之后，直接进入游戏
                        jumpToGame();
                    } else {
                        mTvGameTip.setText("已失效");
                        showMask();
                        LogUtil.i("游戏超时,不进去游戏:Expiration:" + objectIdObjectAgree.getExpiration() + ",subTimeAgree:" + passTimeAgree);
                    }
                    break;
                default:
                    mTvGameTip.setText("已失效");
                    showMask();
                    break;
            }
        } catch (
                Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Does nothing if the message is not in ChatMessageDao. Otherwise it writes the new type and
     * posts the reloaded message on EventBus. For 710 and 711 it also rewrites the other user's
     * session preview with a cancel prefix plus the game name, falling back to the title when the
     * name is empty.
     */
    private void updateChatMessageType(int status) {
        if (ChatMessageDao.getInstance().hasSameMessage(mMessageId)) {
            ChatMessageDao.getInstance().updateMessageType(mMessageId, status);
            EventMessageObj.EventUpdateChatMessage eventUpdateChatMessage = new EventMessageObj.EventUpdateChatMessage(ChatMessageDao.getInstance().getSingleMessage(mMessageId));
            EventBus.getDefault().post(eventUpdateChatMessage);
            ChatMessage chatMessage = ChatMessageDao.getInstance().getSingleMessage(mMessageId);

            GameInviteBean newGameInviteBean = chatMessage.getObjectIdObject(GameInviteBean.class);
            String gameName = newGameInviteBean.getGameName();
            if (TextUtils.isEmpty(gameName)) {
                gameName = newGameInviteBean.getTitle();
            }
            String otherUserId = UserInfoUtil.getOtherUserId(chatMessage);
            if (status == 710) {
                SessionDao.getInstance().updateContent(otherUserId, "[约玩取消]" + gameName);
            } else if (status == 711) {
                SessionDao.getInstance().updateContent(otherUserId, "[约玩取消]" + gameName);
            }
        }
    }

    public boolean enableUnRead() {
        return true;
    }

    public boolean enableFire() {
        return true;
    }

    /**
     * Only a pending invite received from the other side gets past both checks, and nothing
     * further happens for it here.
     */
    protected void onRootClick(final View view) {
        if (mdata.getType() != 11000) {
            return;
        }
        if (mdata.isMySend()) {
            return;
        }

    }

    /**
     * Shows the entering state at once instead of waiting for a rebind, then persists type 740 so
     * later binds and the countdown callback see it, and launches the game; mContext must be an
     * Activity or the cast throws.
     */
    private void jumpToGame() {
        mLlGameMsg.setVisibility(View.GONE);
        mLlGameReply.setVisibility(View.GONE);
        mRivMask.setVisibility(View.GONE);
        mCountdownView.setVisibility(View.GONE);
        mTvGameTip.setText("进入游戏...");
        ivUnRead.setVisibility(View.GONE);

        updateChatMessageType(740);
        DownloadPresenter.startGame((Activity) mContext, null, mGameId, mRoomId, mMessageId);
    }

}
