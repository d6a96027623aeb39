/*
 * RecyclerView that shows chat messages through ChatHolderAdapter and passes the adapter's item
 * events on to a MessageEventListener supplied by the chat screen. Callers set the conversation
 * context (target id, room, group flag and own role) before events arrive, because the long-press
 * menu and the recall rule read these fields. Resend, reply, recall, avatar and tip actions go to
 * the listener. Delete and multi-select are sent as broadcasts carrying the message's list
 * position. Copy and forward are handled here directly. Only one long-press pop-up exists at a
 * time: it is dismissed before a new one opens and when the view detaches.
 */
package com.evrinia.yueliao.module_im.chat.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer;
import com.evrinia.yueliao.module_base.funtion.share.InstantMessageActivity;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.chat.chatHolder.AChatHolderInterface;
import com.evrinia.yueliao.module_im.chat.chatHolder.ChatHolderAdapter;
import com.evrinia.yueliao.module_im.chat.chatHolder.ChatHolderListener;
import com.evrinia.yueliao.module_im.chat.groupchat.InviteVerifyUserDetailsMoreActivity;

import java.util.Iterator;
import java.util.List;

/**
 * 聊天内容列表（单聊与群聊共用）。显示的是调用者通过setData交来的同一个列表，
 * 调用者改动列表后用notifyDataSetInvalidated刷新。长按消息弹出操作菜单：
 * 复制、回复、转发、撤回、删除、多选。
 */
public class ChatContentView extends RecyclerView implements ChatHolderListener {
    private Context mContext;
    private ChatHolderAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Assigned together with the adapter data in setData; the other methods read through
     * mAdapter.getData() instead.
     */
    private List<ChatMessage> mChatMessages;
    private MessageEventListener mMessageEventListener;
    private ChatBottomView mChatBottomView;
    /**
     * Null whenever no menu is open, because dismissLongClickPopupWindow always clears it.
     */
    private PopupWindow mLongClickPopupWindow;

    private String mLoginUserId;
    /**
     * 单聊是对方的userId，群聊是房间的jid
     */
    private String mToUserId;
    private String mRoomId;
    private boolean isGroupChat;
    private String mRoomNickName;
    /**
     * 自己在群里的角色：1 群主，2 管理员，3 普通成员
     */
    private int mRole = 3;
    private boolean isShowMoreSelect;

    public ChatContentView(Context context) {
        super(context);
        init(context);
    }

    public ChatContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatContentView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // The logged-in user id is read once here and handed to the adapter.
        mLoginUserId = CoreManager.requireSelf(ModuleIM.getContext()).getUserId();
        mLayoutManager = new LinearLayoutManager(context);
        setLayoutManager(mLayoutManager);
        mAdapter = new ChatHolderAdapter(mLoginUserId);
        mAdapter.setHolderListener(this);
        setAdapter(mAdapter);
    }

    public void setToUserId(String toUserId) {
        mToUserId = toUserId;
    }

    public void setRoomId(String roomId) {
        mRoomId = roomId;
    }

    /**
     * @param roomNickName 自己在群里的昵称
     */
    public void setCurGroup(boolean isGroup, String roomNickName) {
        isGroupChat = isGroup;
        mRoomNickName = roomNickName;
        mAdapter.setGroup(isGroup);
    }

    public void setRole(int role) {
        mRole = role;
    }

    public void setData(List<ChatMessage> chatMessages) {
        // The caller's list is stored as it is given, so later edits by the caller show only after
        // one of the notify methods runs.
        mChatMessages = chatMessages;
        mAdapter.setData(chatMessages);
        mAdapter.notifyDataSetChanged();
    }

    public List<ChatMessage> getmChatMessages() {
        return mAdapter.getData();
    }

    /**
     * 最后一条消息，列表为空时是一条空消息
     */
    public ChatMessage getLastChatMessage() {
        List<ChatMessage> list = mAdapter.getData();
        // Returns a freshly built ChatMessage instead of null on an empty list, so callers get a
        // non-null object whose fields are not a real message.
        if (list.isEmpty()) {
            return new ChatMessage();
        }
        return list.get(list.size() - 1);
    }

    public void setChatBottomView(ChatBottomView chatBottomView) {
        mChatBottomView = chatBottomView;
    }

    public void setMessageEventListener(MessageEventListener messageEventListener) {
        mMessageEventListener = messageEventListener;
    }

    public void registerAdapterDataObserver(AdapterDataObserver observer) {
        mAdapter.registerAdapterDataObserver(observer);
    }

    public void setIsShowMoreSelect(boolean isShowMoreSelect) {
        this.isShowMoreSelect = isShowMoreSelect;
        mAdapter.setShowMoreSelect(isShowMoreSelect);
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新列表
     *
     * @param moveToBottom 是否滚到最后一条
     */
    public void notifyDataSetInvalidated(boolean moveToBottom) {
        mAdapter.notifyDataSetChanged();
        // Jumps to the last row without animation, and only when there is at least one row, so an
        // empty list never scrolls to -1.
        if (moveToBottom && mAdapter.getItemCount() > 0) {
            scrollToPosition(mAdapter.getItemCount() - 1);
        }
    }

    /**
     * 刷新列表并让第position条显示在顶部（超出范围时取最后一条）
     */
    public void notifyDataSetInvalidated(int position) {
        mAdapter.notifyDataSetChanged();
        int count = mAdapter.getItemCount();
        if (count == 0) {
            return;
        }
        // Clamps the position into range. With 10 rows, position 15 becomes 9 and -3 becomes 0. An
        // offset of 0 puts that row at the top edge.
        int target = Math.max(0, Math.min(position, count - 1));
        mLayoutManager.scrollToPositionWithOffset(target, 0);
    }

    public void moveToPosition(int position) {
        int count = mAdapter.getItemCount();
        if (count == 0) {
            return;
        }
        // Same clamping as above, but the scroll is animated.
        smoothScrollToPosition(Math.max(0, Math.min(position, count - 1)));
    }

    /**
     * 列表停在底部时，新消息来了才滚到底
     */
    public boolean shouldScrollToBottom() {
        // canScrollVertically(1) is false when nothing lies below, which is also the case for a
        // list shorter than the view.
        return !canScrollVertically(1);
    }

    public boolean isShowLongClickPpWindow() {
        return mLongClickPopupWindow != null && mLongClickPopupWindow.isShowing();
    }

    /**
     * 移除撤回或删除的消息
     */
    public void removeItemMessage(String packetId) {
        // Returns early without refreshing.
        if (TextUtils.isEmpty(packetId)) {
            return;
        }
        List<ChatMessage> list = mAdapter.getData();
        // Removes every message with this packetId, duplicates included, straight from the
        // adapter's list, then does one full refresh.
        for (Iterator<ChatMessage> iterator = list.iterator(); iterator.hasNext(); ) {
            if (packetId.equals(iterator.next().getPacketId())) {
                iterator.remove();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 群消息已读人数变化：从数据库读出这条消息的已读人数后刷新
     */
    public void notifyDataSetChangeRedMessageStatus(String packetId) {
        List<ChatMessage> list = mAdapter.getData();
        for (int i = 0; i < list.size(); i++) {
            ChatMessage message = list.get(i);
            // Only the first matching message is updated. If the database has no stored copy, that
            // row is still redrawn with its old values. If nothing matches, no refresh happens.
            if (TextUtils.equals(packetId, message.getPacketId())) {
                ChatMessage stored = ChatMessageDao.getInstance().getSingleMessage(packetId);
                if (stored != null) {
                    message.setReadPersons(stored.getReadPersons());
                    message.setReadTime(stored.getReadTime());
                }
                mAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    public void removeVoicePlay() {
        VoicePlayer.instance().stop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Fires once per gesture, on ACTION_DOWN only, and the event still goes to super so
        // scrolling keeps working.
        if (e.getAction() == MotionEvent.ACTION_DOWN && mMessageEventListener != null) {
            // 点击列表时收起底部的键盘和面板
            mMessageEventListener.onContentTouchEmpty();
        }
        return super.onTouchEvent(e);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissing here keeps the pop-up from staying on screen after the list has left its
        // window.
        dismissLongClickPopupWindow();
        super.onDetachedFromWindow();
    }

    /*------------------------------ 消息事件 ------------------------------*/

    private int indexOf(ChatMessage message) {
        // Relies on ChatMessage.equals; -1 means the message is no longer in the list.
        return mAdapter.getData().indexOf(message);
    }

    @Override
    public void onItemAvatarClick(AChatHolderInterface holder, ChatMessage message) {
        if (mMessageEventListener != null) {
            mMessageEventListener.onContentFriendAvatarClick(message.getFromUserId());
        }
    }

    @Override
    public void onItemClick(View view, AChatHolderInterface holder, ChatMessage message) {
        // Without a listener every click is ignored, including the type 936 branch that does not
        // itself use the listener.
        if (mMessageEventListener == null) {
            return;
        }
        int id = view.getId();
        // View ids are checked before message type. For example, a tap on the state view of a type
        // 11011 message never reaches the call-back branch.
        if (id == R.id.chat_state_tv) {
            // 发送失败的消息点击重发
            if (message.getMessageState() == 2) {
                mMessageEventListener.onContentSendAgain(message);
            }
        } else if (id == R.id.tv_quote) {
            mMessageEventListener.onContentReplayClick(message);
        } else if (id == R.id.tv_game_again) {
            mMessageEventListener.onGameAgainClick(message);
        } else if (id == R.id.chat_tip_tv) {
            mMessageEventListener.onContentTipMessageClick(message);
        } else if (message.getType() == 11011 || message.getType() == 11012) {
            // 语音通话记录，点击回拨
            mMessageEventListener.onChatVoiceReplay();
        } else if (message.getType() == 936) {
            // Opens the detail screen for this message's objectId.
            mContext.startActivity(new Intent(mContext, InviteVerifyUserDetailsMoreActivity.class)
                    .putExtra("objectId", message.getObjectId()));
        }
    }

    @Override
    public void onItemLongClick(View view, AChatHolderInterface holder, ChatMessage message) {
        // A long press on an avatar never opens the menu. It reaches the listener only for other
        // people's messages, and one's own avatar does nothing.
        if (view.getId() == R.id.chat_head_iv) {
            // 群聊长按头像@对方
            if (mMessageEventListener != null && !mAdapter.isMySend(message)) {
                mMessageEventListener.onContentLongAvatarClick(message);
            }
            return;
        }
        showLongClickPopupWindow(view, message);
    }

    @Override
    public void onItemMoreSelected(AChatHolderInterface holder, ChatMessage message, boolean selected) {
        // 阅后即焚的消息不能选中
        if (message.getIsReadDel()) {
            // Returns before the flag changes and before the bottom menu updates, so the selection
            // state stays as it was.
            return;
        }
        message.setMoreSelected(selected);
        if (mChatBottomView != null) {
            // Scans the whole list and stops at the first selected message; the bottom menu is
            // enabled when at least one is selected.
            boolean anySelected = false;
            for (ChatMessage chatMessage : mAdapter.getData()) {
                if (chatMessage.isMoreSelected()) {
                    anySelected = true;
                    break;
                }
            }
            mChatBottomView.showMoreSelectMenuState(anySelected);
        }
    }

    /*------------------------------ 长按菜单 ------------------------------*/

    private boolean isTextMessage(ChatMessage message) {
        // Types 1 and 94 are the only ones that offer copy.
        return message.getType() == 1 || message.getType() == 94;
    }

    private boolean isTipMessage(ChatMessage message) {
        // Types 0 and 10 get no menu and can never be recalled.
        return message.getType() == 0 || message.getType() == 10;
    }

    /**
     * 自己发送成功的消息可以撤回；群主和管理员也可以撤回别人的消息
     */
    private boolean canRecall(ChatMessage message) {
        // Only messages in state 1 can be recalled; for example, a failed message in state 2
        // cannot.
        if (isTipMessage(message) || message.getMessageState() != 1) {
            return false;
        }
        if (mAdapter.isMySend(message)) {
            return true;
        }
        // Other people's messages can be recalled only in group chat when one's own role is 1 or
        // 2, and never in single chat.
        return isGroupChat && (mRole == 1 || mRole == 2);
    }

    private void showLongClickPopupWindow(View anchor, final ChatMessage message) {
        if (isTipMessage(message)) {
            return;
        }
        dismissLongClickPopupWindow();
        // The index is taken when the menu opens and reused by the recall, delete and multi-select
        // clicks. If it is -1, no menu is shown.
        final int position = indexOf(message);
        if (position < 0) {
            return;
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.chat_long_click_menu, null);
        View copy = contentView.findViewById(R.id.item_chat_copy_tv);
        View replay = contentView.findViewById(R.id.item_chat_replay_tv);
        View relay = contentView.findViewById(R.id.item_chat_relay_tv);
        View back = contentView.findViewById(R.id.item_chat_back_tv);
        View speaker = contentView.findViewById(R.id.item_chat_speaker_tv);
        View delete = contentView.findViewById(R.id.item_chat_del_tv);
        View moreSelect = contentView.findViewById(R.id.item_chat_more_select);

        // Delete and multi-select are always visible; speaker shows only for type 3.
        copy.setVisibility(isTextMessage(message) ? View.VISIBLE : View.GONE);
        // 阅后即焚的消息不能回复、转发
        replay.setVisibility(message.getIsReadDel() ? View.GONE : View.VISIBLE);
        relay.setVisibility(message.getIsReadDel() ? View.GONE : View.VISIBLE);
        back.setVisibility(canRecall(message) ? View.VISIBLE : View.GONE);
        speaker.setVisibility(message.getType() == 3 ? View.VISIBLE : View.GONE);

        copy.setOnClickListener(v -> {
            dismissLongClickPopupWindow();
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Copies getContent as plain text with no label. The toast appears only when the
                // clipboard service exists.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, message.getContent()));
                ToastUtil.showToast(mContext, mContext.getString(R.string.tip_copied));
            }
        });
        replay.setOnClickListener(v -> {
            dismissLongClickPopupWindow();
            if (mMessageEventListener != null) {
                mMessageEventListener.onContentMessageReplay(message);
            }
        });
        relay.setOnClickListener(v -> {
            dismissLongClickPopupWindow();
            // Casts mContext to Activity, so this view must be inflated with an Activity context.
            InstantMessageActivity.startInstantMessageActivity((Activity) mContext, message.getPacketId(), mToUserId);
        });
        back.setOnClickListener(v -> {
            dismissLongClickPopupWindow();
            if (mMessageEventListener != null) {
                mMessageEventListener.onContentMessageBack(message, position);
            }
        });
        speaker.setOnClickListener(v -> {
            dismissLongClickPopupWindow();
            if (mMessageEventListener != null) {
                mMessageEventListener.onSpeakphoneonClick();
            }
        });
        delete.setOnClickListener(v -> {
            dismissLongClickPopupWindow();
            // Delete is not done here: the position goes out in a broadcast, and the receiving
            // chat screen removes the message.
            Intent intent = new Intent("com.evrinia.yueliao.module_basechat_message_delete");
            intent.putExtra("CHAT_REMOVE_MESSAGE_POSITION", position);
            mContext.sendBroadcast(intent);
        });
        moreSelect.setOnClickListener(v -> {
            dismissLongClickPopupWindow();
            // Multi-select also goes out as a broadcast, carrying both the target user id and the
            // tapped position.
            Intent intent = new Intent("com.evrinia.yueliao.module_baseshow_more_select_menu");
            intent.putExtra("toUserId", mToUserId);
            intent.putExtra("CHAT_SHOW_MESSAGE_POSITION", position);
            mContext.sendBroadcast(intent);
        });

        // Created focusable, so the back key and outside taps close it.
        mLongClickPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mLongClickPopupWindow.setOutsideTouchable(true);
        mLongClickPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // The menu is measured first so its width and height are known before it is placed.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Centers the menu above the anchor. For example, an anchor at x 100 with width 400 and a
        // menu 200 wide gives x 200, and y is the anchor's top minus the menu height. Negative
        // values are clamped to 0, so near the top edge the menu overlaps the anchor instead of
        // going off screen.
        int x = location[0] + (anchor.getWidth() - contentView.getMeasuredWidth()) / 2;
        int y = location[1] - contentView.getMeasuredHeight();
        mLongClickPopupWindow.showAtLocation(this, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
    }

    private void dismissLongClickPopupWindow() {
        if (mLongClickPopupWindow != null && mLongClickPopupWindow.isShowing()) {
            mLongClickPopupWindow.dismiss();
        }
        // Cleared even when the window was already hidden, so isShowLongClickPpWindow then reports
        // false.
        mLongClickPopupWindow = null;
    }

    /**
     * 聊天内容中的事件，由单聊和群聊各自的presenter处理
     */
    public interface MessageEventListener {
        void onContentTouchEmpty();

        void onContentTipMessageClick(ChatMessage message);

        void onContentFriendAvatarClick(String friendUserId);

        void onContentLongAvatarClick(ChatMessage message);

        void onContentSendAgain(ChatMessage message);

        /**
         * position is the list index captured when the menu opened.
         */
        void onContentMessageBack(ChatMessage message, int position);

        void onContentMessageReplay(ChatMessage message);

        void onSpeakphoneonClick();

        void onChatVoiceReplay();

        void onVoiceToText(int position, ChatMessage chatMessage);

        void onGameAgainClick(ChatMessage chatMessage);

        /**
         * 点击引用回复中被回复的消息；群聊不处理
         */
        default void onContentReplayClick(ChatMessage chatMessage) {
        }
    }
}
