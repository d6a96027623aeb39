/*
 * Binds chat-message search results, each row showing a conversation avatar and name, an optional
 * friendly send time, and the message content. convert looks up the message's session to decide
 * whether the name and avatar come from a group or a friend. It falls back on the message's own
 * group flag when no session is stored. Content with smiley markup is turned into spans. Other
 * content is highlighted for the current keyword, which rows read at bind time, so setKeyword must
 * come before the rows are bound or refreshed.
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
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.StringUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.webview.HtmlUtils;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 搜索聊天记录
 */
public class SearchChatRecodeAdapter extends BaseQuickAdapter<ChatMessage, BaseViewHolder> {
    /**
     * Fixed at construction; when true, the time view is hidden on every row.
     */
    private boolean isHideTime = false;
    public  String keyword;

    public SearchChatRecodeAdapter(List<ChatMessage> data, boolean isHideTime) {
        super(R.layout.item_search_chat_recode, data);
        this.isHideTime = isHideTime;
    }

    @Override
    protected void convert(BaseViewHolder holder, ChatMessage item) {
        // Registers the whole row layout as a child-click target, so taps reach the adapter's item
        // child click listener.
        holder.addOnClickListener(R.id.layout_search_friend_item);

        ImageView groupAvatar = holder.getView(R.id.img_search_avatar);
        RoundedImageView imgAvatar = holder.getView(R.id.avatar_imgS);
        TextView timeView = holder.getView(R.id.tv_time);
        TextView contentView = holder.getView(R.id.tv_chant_content);
        TextView nikeNameView = holder.getView(R.id.tv_nike_name);
        // Made visible on every bind, whatever state a recycled row was left in.
        groupAvatar.setVisibility(View.VISIBLE);
        Session session = BaseHttpManager.getDBDao(SessionDao.class).getSession(item.getSessionId());
        if (session != null) {
            // A stored session of type 1 takes the group path; any other type takes the friend
            // path.
            if (session.getSessionType() == 1) {
                showNameAndAvatar(false, groupAvatar, nikeNameView, item);
            } else {
                showNameAndAvatar(true, groupAvatar, nikeNameView, item);
            }
        } else {
            // With no stored session, the message's own isGroup flag chooses the path instead.
            if (item.isGroup()) {
                showNameAndAvatar(true, groupAvatar, nikeNameView, item);
            } else {
                showNameAndAvatar(false, groupAvatar, nikeNameView, item);
            }
        }
        if (isHideTime) {
            timeView.setVisibility(View.GONE);
        } else {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(TimeUtil.getFriendlyTimeDesc(mContext, item.getTimeSend()));
        }

        String content = item.getContent();
        // Smiley content goes through special-character replacement and "\n"-to-"\r\n" conversion
        // before span transformation. This path skips keyword highlighting.
        if (HtmlUtils.isMesageToSmilis(content)) {
            content = StringUtil.replaceSpecialChar(content);
            content = content.replaceAll("\n", "\r\n");
            CharSequence emChatContent = HtmlUtils.transform200SpanString(
                    content, true);
            String test = emChatContent.toString();
            // Only the first "&8824" is removed, and the result is set as a plain String, so any
            // spans from the transform are dropped in this case.
            if (test.contains("&8824")) {
                // 去除多余的占位char
                test = test.replaceFirst("&8824", "");
                contentView.setText(test);
            } else {
                contentView.setText(emChatContent);
            }
        } else {
            // When the highlighter returns null, the raw content is shown without colouring.
            CharSequence charSequence = AppUtil.TextColorkeywordByBule(mContext, item.getContent(), getKeyword());
            if (charSequence != null) {
                contentView.setText(charSequence);
            } else {
                contentView.setText(item.getContent());
            }
        }
    }

    /**
     * 人员及头像
     */
    private void showNameAndAvatar(boolean isFriend, ImageView groupAvatar, TextView nikeNameView, ChatMessage item) {
        // Stays null when no friend or group record exists, so the name view is cleared rather
        // than keeping a recycled row's old name.
        String name = null;
        if (isFriend) {
            Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(item.getSessionId());
            if (friend != null) {
                // A non-empty remark name wins over the nickname.
                if (!TextUtils.isEmpty(friend.getRemarkName())) {
                    name = friend.getRemarkName();
                } else {
                    name = friend.getNickName();
                }
            }
            // The avatar is always loaded by session id, even when no friend record was found.
            AvatarHelper.getInstance().displayPersonalAvatar(item.getSessionId(), groupAvatar, false);
        } else {
            Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(item.getSessionId());
            if (group != null) {
                name = group.getRoomName();
            }
            AvatarHelper.getInstance().displayGroupAvatar(item.getSessionId(), groupAvatar, false);
        }
        nikeNameView.setText(name);
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
