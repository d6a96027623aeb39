/*
 * Binds one chat-record search row per Session, reading the group or friend name and avatar from
 * the local database. It then counts messages in that session containing keyword: more than one
 * shows a count, otherwise the single match is loaded and shown with the keyword highlighted,
 * falling back to the session's own content. The time comes from that message when found, else
 * from the session. keyword must be set before rows bind, since every bind queries with it.
 */
package com.evrinia.yueliao.module_im.search.record;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;

import java.util.List;

/**
 * 搜索聊天记录：每个会话一行，匹配多条时显示条数，只有一条时显示那条消息
 */
public class SearchRecordAdapter extends BaseQuickAdapter<Session, BaseViewHolder> {
    /**
     * When true, the time view is hidden on every row.
     */
    private boolean isHideTime;
    /**
     * Public and also reachable through getKeyword and setKeyword; a change affects rows only when
     * they are next bound.
     */
    public String keyword;

    public SearchRecordAdapter(List<Session> data, boolean isHideTime) {
        super(R.layout.item_search_chat_recode, data);
        this.isHideTime = isHideTime;
    }

    @Override
    protected void convert(BaseViewHolder holder, Session item) {
        // Hands clicks on the whole row to the adapter's child-click listener.
        holder.addOnClickListener(R.id.layout_search_friend_item);

        ImageView avatar = holder.getView(R.id.img_search_avatar);
        TextView timeView = holder.getView(R.id.tv_time);
        TextView contentView = holder.getView(R.id.tv_chant_content);
        TextView nikeNameView = holder.getView(R.id.tv_nike_name);
        avatar.setVisibility(View.VISIBLE);

        // 会话类型1是群聊
        String name = null;
        // Any other session type is looked up as a friend.
        if (item.getSessionType() == 1) {
            Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(item.getSessionId());
            if (group != null) {
                name = group.getRoomName();
            }
            AvatarHelper.getInstance().displayGroupAvatar(item.getSessionId(), avatar, false);
        } else {
            Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(item.getSessionId());
            if (friend != null) {
                // A non-empty remark name wins over the nickname; if no friend or group is found,
                // name stays null and the name view shows empty text.
                name = TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName();
            }
            AvatarHelper.getInstance().displayPersonalAvatar(item.getSessionId(), avatar, false);
        }
        nikeNameView.setText(name);

        // Runs a database count on every bind, recycled rows included.
        int num = BaseHttpManager.getDBDao(ChatMessageDao.class).getContentNum(item.getSessionId(), getKeyword(), false);
        ChatMessage message = null;
        // Example: 3 matches shows the count text and leaves message null, so the time below falls
        // back to the session's send time; with 0 or 1 match the single-message lookup runs.
        if (num > 1) {
            contentView.setText(mContext.getString(R.string.search_chat_record_num_place_holder, num));
        } else {
            message = BaseHttpManager.getDBDao(ChatMessageDao.class).getSingerChatMessageContent(item.getSessionId(), getKeyword());
            String content = message != null ? message.getContent() : item.getContent();
            CharSequence charSequence = AppUtil.TextColorkeywordByBule(mContext, content, getKeyword());
            // If highlighting returns null, the plain content is shown instead.
            contentView.setText(charSequence != null ? charSequence : content);
        }

        if (isHideTime) {
            timeView.setVisibility(View.GONE);
        } else {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(TimeUtil.getFriendlyTimeDesc(mContext, message != null ? message.getTimeSend() : item.getSendTime()));
        }
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
