/*
 * Binds rooms returned by a network search into rows showing the highlighted name, a member count,
 * the group avatar and a description. The description collapses to one line and offers an expand
 * control. Clicks on the row and on the add button are forwarded to the owning screen as child
 * clicks, and the highlight keyword is set from outside before the list is refreshed.
 */
package com.evrinia.yueliao.module_im.search.group;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.funtion.group.SearchUserAndRoomBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;

import java.util.List;

public class SearchRoomAdapter extends BaseQuickAdapter<SearchUserAndRoomBean.RoomsBean, BaseViewHolder> {
    public String keyword;

    public SearchRoomAdapter(List<SearchUserAndRoomBean.RoomsBean> list) {
        super(R.layout.item_search_room, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchUserAndRoomBean.RoomsBean roomsBean) {
        helper.addOnClickListener(R.id.layout_search_group_item).addOnClickListener(R.id.tv_search_add);
        TextView tv_search_nickname = helper.getView(R.id.tv_search_nickname);
        CharSequence charSequence = AppUtil.TextColorkeywordByBule(mContext, roomsBean.getName(), getKeyword());
        tv_search_nickname.setText(charSequence == null ? roomsBean.getName() : charSequence);
        helper.setText(R.id.tv_group_numble, roomsBean.getUserSize() + "人");
        ImageView img_search_avatar = helper.getView(R.id.img_search_avatar);
        final TextView tvContent = helper.getView(R.id.tv_content);
        final TextView mTvMore = helper.getView(R.id.tv_more);

        // The room's head data is saved under its jid first, so the avatar display on the next
        // line works from that same jid.
        UserHeadImageDao.getInstance().saveUserAvatar(roomsBean.getJid(), roomsBean.getoGroupHeads(), roomsBean.gettGroupHeads());
        AvatarHelper.getInstance().displayGroupAvatar(roomsBean.getJid(), img_search_avatar, true);
        if (TextUtils.isEmpty(roomsBean.getDesc())) {
            tvContent.setText("群主很懒，还没有群介绍哦~");
        } else {
            tvContent.setText(roomsBean.getDesc());
        }
        // The line limit is lifted before measuring because a recycled row may still carry the
        // one-line cap from an earlier room. That cap would make getLineCount report at most one
        // line.
        tvContent.setMaxLines(Integer.MAX_VALUE);

        tvContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself, so the check runs only on the first draw after this
                // bind. Returning false skips that frame, so the view is drawn again with the new
                // line limit.
                tvContent.getViewTreeObserver().removeOnPreDrawListener(this);
                if (tvContent.getLineCount() > 1) {
                    tvContent.setMaxLines(1);
                    mTvMore.setVisibility(View.VISIBLE);
                } else {
                    mTvMore.setVisibility(View.GONE);
                }
                return false;
            }
        });
        mTvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expanding restores the full description and hides the control until the row is
                // bound again.
                tvContent.setMaxLines(Integer.MAX_VALUE);
                mTvMore.setVisibility(View.GONE);
            }
        });
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
