/*
 * Base row holder for the chat list. inflateLayout runs once at creation: it picks the layout for
 * the message side, finds the shared widgets and calls the subclass's initView. Before each bind
 * the adapter sets the group, multi-select and time flags, and then prepare fills the shared parts
 * and ends with fillData. Clicks and long clicks on the content, avatar, send state and checkbox
 * all return to this class, which routes them to the subclass or to ChatHolderListener. In
 * multi-select mode every click toggles the selection instead.
 */
package com.evrinia.yueliao.module_im.chat.chatHolder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;

/**
 * 聊天消息的ViewHolder基类。itemView是一个空的容器，由inflateLayout按消息方向放入
 * itemLayoutId的布局；头像、昵称、时间、发送状态、多选框等公共部分在这里处理，
 * 消息内容由子类的fillData处理。
 * 布局中的公共控件：chat_time_tv 时间，chat_head_iv 头像，chat_name_tv 群昵称，
 * chat_msc 多选框，chat_state_tv 发送状态，chat_sending_pb 发送中，iv_unread 未读，iv_fire 阅后即焚。
 */
public abstract class AChatHolderInterface extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    /**
     * 两条消息相隔超过这个时间（毫秒）才显示时间
     */
    private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000;

    /**
     * This is taken from itemView in the constructor and used for inflation, time text and
     * resource lookups.
     */
    protected Context mContext;
    /**
     * 消息内容的视图，点击交给onRootClick，长按弹出操作菜单
     */
    protected View mRootView;
    /**
     * The message from the last prepare call. It is null before the first bind, which is why both
     * click handlers check it.
     */
    protected ChatMessage mdata;
    protected ChatHolderListener mHolderListener;
    /**
     * This is set once in inflateLayout from the holder type, so it reflects the layout side
     * rather than each message's own flag.
     */
    protected boolean isMysend;
    protected boolean isGounp;

    protected TextView mTvTime;
    protected ImageView mIvHead;
    protected TextView mTvName;
    protected CheckBox mCbMoreSelect;
    protected TextView mTvSendState;
    protected ProgressBar mPbSending;
    protected ImageView ivUnRead;
    protected ImageView mIvFire;

    /**
     * The adapter sets both flags before every prepare. They are read during prepare and in
     * onClick.
     */
    private boolean isShowMoreSelect;
    private boolean isShowTime;

    public AChatHolderInterface(@NonNull View itemView) {
        super(itemView);
        mContext = itemView.getContext();
    }

    /**
     * @param isMe 是否是自己发的消息（显示在右边）
     */
    public abstract int itemLayoutId(boolean isMe);

    public abstract void initView(View view);

    public abstract void fillData(ChatMessage message);

    protected abstract void onRootClick(View view);

    /**
     * 是否显示对方已读
     */
    public boolean enableSendRead() {
        // Returns false by default. Subclasses return true to allow the read label in
        // fillSendState.
        return false;
    }

    /**
     * 是否支持阅后即焚的标记
     */
    public boolean enableFire() {
        return false;
    }

    /**
     * 是否显示未读（如语音未听）
     */
    public boolean enableUnRead() {
        return false;
    }

    /**
     * 放入消息方向对应的布局并找出控件，创建时调用一次
     */
    void inflateLayout(boolean isMe) {
        isMysend = isMe;
        // This attaches the layout to itemView, which must be a ViewGroup. With attachToRoot true
        // the call returns itemView itself, so the lookups below search the whole row.
        View view = LayoutInflater.from(mContext).inflate(itemLayoutId(isMe), (ViewGroup) itemView, true);
        // A layout may lack any of these widgets, so each may be null, and every later use checks
        // for that.
        mTvTime = view.findViewById(R.id.chat_time_tv);
        mIvHead = view.findViewById(R.id.chat_head_iv);
        mTvName = view.findViewById(R.id.chat_name_tv);
        mCbMoreSelect = view.findViewById(R.id.chat_msc);
        mTvSendState = view.findViewById(R.id.chat_state_tv);
        mPbSending = view.findViewById(R.id.chat_sending_pb);
        ivUnRead = view.findViewById(R.id.iv_unread);
        mIvFire = view.findViewById(R.id.iv_fire);
        // initView must set mRootView for content clicks and long clicks to be wired. If it stays
        // null, only the shared widgets get listeners.
        initView(view);
        if (mRootView != null) {
            mRootView.setOnClickListener(this);
            mRootView.setOnLongClickListener(this);
        }
        if (mIvHead != null) {
            mIvHead.setOnClickListener(this);
            mIvHead.setOnLongClickListener(this);
        }
        if (mTvSendState != null) {
            // Only a click listener is set here. onClick passes it on to onItemClick, and the view
            // is enabled only in the failed state.
            mTvSendState.setOnClickListener(this);
        }
        if (mCbMoreSelect != null) {
            mCbMoreSelect.setOnClickListener(this);
        }
    }

    void setHolderListener(ChatHolderListener holderListener) {
        mHolderListener = holderListener;
    }

    void setGroup(boolean isGroup) {
        isGounp = isGroup;
    }

    void setShowMoreSelect(boolean showMoreSelect) {
        isShowMoreSelect = showMoreSelect;
    }

    /**
     * @param previous 列表中的上一条消息，没有时为null
     */
    void setShowTime(ChatMessage message, ChatMessage previous) {
        // Math.abs makes the order of the two times irrelevant. For example, sends 300001 ms apart
        // show the time, while sends exactly 300000 ms apart hide it. The first item always shows
        // it.
        isShowTime = previous == null || Math.abs(message.getTimeSend() - previous.getTimeSend()) > SHOW_TIME_INTERVAL;
    }

    /**
     * 填充公共部分，再交给fillData
     */
    public void prepare(ChatMessage message) {
        mdata = message;
        if (mTvTime != null) {
            // A send time of zero or less hides the label even when the interval rule would show
            // it.
            if (isShowTime && message.getTimeSend() > 0) {
                mTvTime.setVisibility(View.VISIBLE);
                mTvTime.setText(TimeUtil.getFriendlyTimeDesc(mContext, message.getTimeSend()));
            } else {
                mTvTime.setVisibility(View.GONE);
            }
        }
        if (mIvHead != null) {
            // The avatar always follows the sender id, so my own rows show my avatar.
            AvatarHelper.getInstance().displayPersonalAvatar(message.getFromUserId(), mIvHead, true);
        }
        if (mTvName != null) {
            // 群聊中显示对方的昵称
            if (isGounp && !isMysend && !TextUtils.isEmpty(message.getFromUserName())) {
                mTvName.setVisibility(View.VISIBLE);
                mTvName.setText(message.getFromUserName());
            } else {
                mTvName.setVisibility(View.GONE);
            }
        }
        if (mCbMoreSelect != null) {
            mCbMoreSelect.setVisibility(isShowMoreSelect ? View.VISIBLE : View.GONE);
            // The check state is reset from the message on every bind, so a recycled row never
            // keeps another message's check.
            mCbMoreSelect.setChecked(message.isMoreSelected());
        }
        fillSendState(message);
        if (ivUnRead != null) {
            // This appears only for other people's messages that are not marked read, and only in
            // holders that enable it.
            ivUnRead.setVisibility(enableUnRead() && !isMysend && !message.isSendRead() ? View.VISIBLE : View.GONE);
        }
        if (mIvFire != null) {
            mIvFire.setVisibility(enableFire() && message.getIsReadDel() ? View.VISIBLE : View.GONE);
        }
        // fillData is called last, so a subclass can override any shared widget state set above.
        fillData(message);
    }

    /**
     * 自己发的消息：0 发送中，2 发送失败（点击重发），1 已发送，单聊中对方已读时显示已读
     */
    private void fillSendState(ChatMessage message) {
        if (mPbSending != null) {
            // The progress bar shows only for my messages in state 0.
            mPbSending.setVisibility(isMysend && message.getMessageState() == 0 ? View.VISIBLE : View.GONE);
        }
        if (mTvSendState == null) {
            return;
        }
        if (!isMysend) {
            mTvSendState.setVisibility(View.GONE);
            return;
        }
        // State 2 takes precedence over the read label. Enabling the view lets a tap reach onClick
        // and then onItemClick.
        if (message.getMessageState() == 2) {
            mTvSendState.setVisibility(View.VISIBLE);
            mTvSendState.setText(R.string.send_failed);
            mTvSendState.setEnabled(true);
        } else if (message.getMessageState() == 1 && !isGounp && enableSendRead() && message.isSendRead()) {
            mTvSendState.setVisibility(View.VISIBLE);
            mTvSendState.setText(R.string.status_read);
            // Disabled so that taps on the read label are ignored.
            mTvSendState.setEnabled(false);
        } else {
            mTvSendState.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (mdata == null) {
            return;
        }
        if (isShowMoreSelect) {
            // 多选时点击任何地方都是选中或取消
            boolean selected = !mdata.isMoreSelected();
            if (mCbMoreSelect != null) {
                mCbMoreSelect.setChecked(selected);
            }
            if (mHolderListener != null) {
                mHolderListener.onItemMoreSelected(this, mdata, selected);
            }
            return;
        }
        // Content clicks go to the subclass. Avatar clicks go to onItemAvatarClick, and any other
        // view, such as the send state, goes to onItemClick.
        if (v == mRootView) {
            onRootClick(v);
        } else if (v == mIvHead) {
            if (mHolderListener != null) {
                mHolderListener.onItemAvatarClick(this, mdata);
            }
        } else if (mHolderListener != null) {
            mHolderListener.onItemClick(v, this, mdata);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unhandled during multi-select, before the first
        // bind, or when no listener is set.
        if (isShowMoreSelect || mdata == null || mHolderListener == null) {
            return false;
        }
        mHolderListener.onItemLongClick(v, this, mdata);
        return true;
    }
}
