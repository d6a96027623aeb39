package com.evrinia.yueliao.module_im.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.webview.HtmlUtils;
import com.evrinia.yueliao.module_base.funtion.message.bean.MultipleItemBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_im.R;

import java.util.List;
import java.util.Objects;

/**
 * 消息列表：会话行（可左滑置顶、标为已读、删除），以及打招呼、新朋友、群通知、账单通知、动态通知几种系统行
 */
public class MultipleItemAdapter extends BaseMultiItemQuickAdapter<MultipleItemBean, BaseViewHolder> {
    private String mLoginUserId;

    public MultipleItemAdapter(String loginUserId, List<MultipleItemBean> data) {
        super(data);
        mLoginUserId = loginUserId;
        addItemType(MultipleItemBean.CALL_TYPE, R.layout.item_message_call);
        addItemType(MultipleItemBean.RELATION_TYPE, R.layout.item_message_relation);
        addItemType(MultipleItemBean.NORMAL_TYPE, R.layout.item_message_normal);
        addItemType(MultipleItemBean.GROUP_TYPE, R.layout.item_message_group);
        addItemType(MultipleItemBean.WALLET_TYPE, R.layout.item_message_wallet);
        addItemType(MultipleItemBean.DYNAMIC_TYPE, R.layout.item_message_dynamic);
    }

    /**
     * 列表开了稳定id：系统行、头部和尾部按类型，会话行按会话（取值在int之外，不与类型相同）
     */
    @Override
    public long getItemId(int position) {
        MultipleItemBean item = getItem(position - getHeaderLayoutCount());
        if (item == null || item.getSession() == null) {
            return getItemViewType(position);
        }
        return (1L << 32) + Objects.hashCode(item.getSession().getSessionId());
    }

    @Override
    protected void convert(BaseViewHolder helper, MultipleItemBean item) {
        switch (helper.getItemViewType()) {
            case MultipleItemBean.CALL_TYPE:
                helper.addOnClickListener(R.id.layout_call_item);
                convertSystemItem(helper, item, R.string.message_call_title);
                break;
            case MultipleItemBean.RELATION_TYPE:
                helper.addOnClickListener(R.id.layout_relation_item);
                convertSystemItem(helper, item, R.string.message_relation_title);
                break;
            case MultipleItemBean.GROUP_TYPE:
                helper.addOnClickListener(R.id.layout_group_item);
                convertSystemItem(helper, item, R.string.message_group_notification);
                break;
            case MultipleItemBean.WALLET_TYPE:
                helper.addOnClickListener(R.id.root_view);
                convertSystemItem(helper, item, R.string.message_wallet_title);
                break;
            case MultipleItemBean.DYNAMIC_TYPE:
                helper.addOnClickListener(R.id.layout_dynamic);
                convertSystemItem(helper, item, R.string.message_dynamic_title);
                break;
            case MultipleItemBean.NORMAL_TYPE:
                convertSessionItem(helper, item);
                break;
            default:
                break;
        }
    }

    /**
     * 系统通知行：标题、最近一条的内容、时间和未读数
     */
    private void convertSystemItem(BaseViewHolder helper, MultipleItemBean item, int titleRes) {
        helper.setText(R.id.tv_title, mContext.getString(titleRes));
        helper.setText(R.id.tv_content, HtmlUtils.addSmileysToMessage(item.getMsg_content(), false));
        helper.setText(R.id.tv_time, item.getTime() > 0 ? TimeUtil.getFriendlyTimeDesc(mContext, item.getTime()) : "");
        setUnReadNum((TextView) helper.getView(R.id.num_tv), item.getCount());
    }

    /**
     * 会话行
     */
    private void convertSessionItem(BaseViewHolder helper, MultipleItemBean item) {
        helper.addOnClickListener(R.id.item_friend_warp, R.id.delete_tv, R.id.read_unread_tv,
                R.id.top_tv, R.id.replay_iv, R.id.num_tv);
        Session session = item.getSession();
        ImageView avatar = helper.getView(R.id.avatar_img);
        boolean isGroup = session != null && session.getSessionType() == 1;
        if (session != null) {
            if (isGroup) {
                AvatarHelper.getInstance().displayGroupAvatar(session.getSessionId(), avatar, false);
            } else {
                AvatarHelper.getInstance().displayPersonalAvatar(session.getSessionId(), avatar, false);
            }
        }
        helper.setText(R.id.nick_name_tv, item.getMsg_title());

        // 群里有人@我时在内容前提示
        CharSequence content = HtmlUtils.addSmileysToMessage(item.getMsg_content(), false);
        Group group = item.getGroup();
        if (isGroup && group != null && group.getIsAtMe() != 0) {
            String atTip = mContext.getString(group.getIsAtMe() == 2 ? R.string.msg_at_all : R.string.msg_at_me);
            helper.setText(R.id.content_tv, atTip + content);
        } else {
            helper.setText(R.id.content_tv, content);
        }
        helper.setText(R.id.time_tv, item.getTime() > 0 ? TimeUtil.getFriendlyTimeDesc(mContext, item.getTime()) : "");
        setUnReadNum((TextView) helper.getView(R.id.num_tv), item.getCount());

        // 置顶的会话有底色
        boolean isTop = item.getTopTime() > 0;
        helper.getView(R.id.item_friend_warp).setSelected(isTop);
        helper.setText(R.id.top_tv, mContext.getString(isTop ? R.string.cancel_top : R.string.top));
        helper.setText(R.id.read_unread_tv, mContext.getString(item.getCount() > 0 ? R.string.mark_read : R.string.mark_unread));
    }

    private void setUnReadNum(TextView numView, int count) {
        if (count <= 0) {
            numView.setVisibility(View.GONE);
            return;
        }
        numView.setVisibility(View.VISIBLE);
        numView.setText(count > 99 ? "99+" : String.valueOf(count));
    }
}
