/*
 * Renders a chat bubble that reports a finished game between two users. prepare runs before the
 * base class's handling and, for a type 11001 message won by its recipient, rewrites the message
 * so that the logged-in user is its sender. fillData then reads the game name, cover URL and
 * winner id from the JSON in the message's objectId, loads the cover and an avatar, and chooses a
 * draw, victory or defeat background with matching replay text. The replay label sends its taps to
 * this holder.
 */
package com.evrinia.yueliao.module_im.chat.chatHolder;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.bean.GameInviteBean;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.photo.GlideUtils;
import com.evrinia.yueliao.module_base.base.util.tools.StringUtil;
import com.evrinia.yueliao.module_base.base.webview.HtmlUtils;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;

class ChatGameHistoryHolder extends AChatHolderInterface {

    private ImageView mImgGame;
    private TextView mTvGameTitle;
    private ImageView mImgWinner;
    private ImageView mIvResultBg;
    private TextView mTvGameAgain;

    public ChatGameHistoryHolder(@NonNull View view) {
        super(view);
    }

    @Override
    public int itemLayoutId(boolean isFrom) {
        return isFrom ? R.layout.chat_from_item_game_history : R.layout.chat_to_item_game_history;
    }

    @Override
    public void initView(View view) {
        mRootView = view.findViewById(R.id.chat_warp_view);
        mImgGame = (ImageView) view.findViewById(R.id.iv_game);
        mTvGameTitle = (TextView) view.findViewById(R.id.chat_game_title);
        mImgWinner = (ImageView) view.findViewById(R.id.img_winner);
        mIvResultBg = (ImageView) view.findViewById(R.id.iv_result_bg);
        mTvGameAgain = (TextView) view.findViewById(R.id.tv_game_again);
        // The holder itself is the click listener, so taps on the replay label reach this holder's
        // own click handling.
        mTvGameAgain.setOnClickListener(this);
    }

    @Override
    public void fillData(ChatMessage message) {
        // objectId holds the game record as JSON text; the same text is parsed again below into a
        // GameInviteBean for the result code.
        JSONObject object = JSONObject.parseObject(message.getObjectId());
        String gameName = object.getString("gameName");
        String gameSurfacePlotUrl = object.getString("gameSurfacePlotUrl");
        String winUserId = object.getString("winUserId");
        mTvGameTitle.setText(gameName);
        mTvGameTitle.setVisibility(View.VISIBLE);

        GlideUtils.loadImage(ModuleBase.getContext(),mImgGame,gameSurfacePlotUrl,0,R.mipmap.img_game_de);
        // Messages the current user sent show that user's avatar; for any other message the avatar
        // for toUserId is fetched and set later in the callback.
        if (message.isMySend()) {
            UserInfoUtil.setUserAvatar(UserInfoUtil.getCurrentUserInfo().getUserId(),mImgWinner);
        } else {
            UserInfoUtil.getOtherUserInfo(message.getToUserId(), user -> UserInfoUtil.setUserAvatar(user.getUserId(),mImgWinner));
        }

        GameInviteBean inviteBean = message.getObjectIdObject(GameInviteBean.class);
        // Result 2 is treated as a draw; any other value falls through to the winner comparison.
        if (inviteBean.getResult() == 2) {
            //平局,再来一局
            mIvResultBg.setImageResource(R.drawable.img_draw);
            mTvGameAgain.setText("再来一局");
        } else {
            // The id compared with winUserId is the sender's for the user's own messages and the
            // recipient's otherwise; e.g. a message sent by user "A" with winUserId "A" gives the
            // victory image and "再赢一局".
            boolean isOwerWin = TextUtils.equals(message.isMySend() ? message.getFromUserId() : message.getToUserId(), winUserId);
            mIvResultBg.setImageResource(isOwerWin ? R.drawable.img_victory : R.drawable.img_lose);
            mTvGameAgain.setText(isOwerWin ? "再赢一局" : "不服，再来一局");
        }
        message.isSendRead();
    }

    @Override
    protected void onRootClick(View view) {

    }

    @Override
    public void prepare(ChatMessage message) {
        LogUtil.i("ChatGameHistoryHolder...");
        // Only type 11001 is rewritten; other types go straight to the base prepare.
        if (message.getType() == 11001) {
            JSONObject object = JSONObject.parseObject(message.getObjectId());
            String winUserId = object.getString("winUserId");
            if (TextUtils.equals(winUserId, message.getToUserId())) {
                // 输家
                message.setToUserId(message.getFromUserId());
                User mLoginUser = CoreManager.getSelf(ModuleBase.getContext());
                message.setFromUserId(mLoginUser.getUserId());
                message.setFromUserName(mLoginUser.getNickName());
                message.setMySend(true);
                message.setMessageState(1);
            }
        }
        // The base prepare runs after the rewrite, so it sees the swapped ids and the self-sent
        // flag.
        super.prepare(message);
    }

    @Override
    public boolean enableFire() {
        return true;
    }

    private void fillChatTv(TextView tvChat, ChatMessage message) {
        // Special characters are replaced in the message content, and each "\n" becomes "\r\n"
        // before HtmlUtils builds the spanned text shown in tvChat.
        String content = StringUtil.replaceSpecialChar(StringUtil.getMsgContent(message));
        content = content.replaceAll("\n", "\r\n");
        CharSequence spanned = HtmlUtils.transform200SpanString(content, true);
        tvChat.setVisibility(View.VISIBLE);
        tvChat.setText(spanned);
    }

    @Override
    public boolean enableSendRead() {
        return true;
    }
}
