package com.evrinia.yueliao.module_im.chat.chatHolder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息列表的Adapter：每种消息类型与方向一种ViewHolder
 */
public class ChatHolderAdapter extends RecyclerView.Adapter<AChatHolderInterface> {
    /**
     * This is never null, because setData swaps null for an empty list. The list is kept by
     * reference, so the caller's list and this one are the same object.
     */
    private List<ChatMessage> mChatMessages = new ArrayList<>();
    private String mLoginUserId;
    private boolean isGroup;
    private boolean isShowMoreSelect;
    private ChatHolderListener mHolderListener;

    public ChatHolderAdapter(String loginUserId) {
        mLoginUserId = loginUserId;
    }

    public void setData(List<ChatMessage> chatMessages) {
        mChatMessages = chatMessages == null ? new ArrayList<>() : chatMessages;
    }

    public List<ChatMessage> getData() {
        return mChatMessages;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public void setShowMoreSelect(boolean showMoreSelect) {
        isShowMoreSelect = showMoreSelect;
    }

    public void setHolderListener(ChatHolderListener holderListener) {
        mHolderListener = holderListener;
    }

    /**
     * 消息是否是自己发的：以isMySend为准，漫游等没有标记的按发送者判断
     */
    public boolean isMySend(ChatMessage message) {
        // For example, a message whose flag is false but whose fromUserId equals the login id
        // still counts as mine. With an empty login id, only the flag counts.
        return message.isMySend() || (!TextUtils.isEmpty(mLoginUserId) && mLoginUserId.equals(message.getFromUserId()));
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage message = mChatMessages.get(position);
        // onCreateViewHolder turns this ordinal back into a type through values(), so both steps
        // depend on the same enum order.
        return ChatHolderFactory.getChatHolderType(isMySend(message), message).ordinal();
    }

    @NonNull
    @Override
    public AChatHolderInterface onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The plain FrameLayout is the row container that the holder inflates its own layout into,
        // which satisfies the ViewGroup cast in inflateLayout.
        FrameLayout itemView = new FrameLayout(parent.getContext());
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ChatHolderFactory.ChatHolderType type = ChatHolderFactory.ChatHolderType.values()[viewType];
        AChatHolderInterface holder = ChatHolderFactory.createHolder(type, itemView);
        // The listener is fixed when a holder is created, so a later setHolderListener reaches
        // only holders created after it.
        holder.setHolderListener(mHolderListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AChatHolderInterface holder, int position) {
        ChatMessage message = mChatMessages.get(position);
        holder.setGroup(isGroup);
        holder.setShowMoreSelect(isShowMoreSelect);
        // The previous list item decides whether the time shows. Position 0 passes null, which
        // always shows it.
        holder.setShowTime(message, position > 0 ? mChatMessages.get(position - 1) : null);
        holder.prepare(message);
    }

    @Override
    public int getItemCount() {
        return mChatMessages.size();
    }
}
