package com.evrinia.yueliao.module_base.funtion.contact;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;

import java.util.List;

/**
 * Lists the friends a local search found, with the searched words marked in each name. Taps on
 * the row or on the avatar reach the item child click listener.
 */
public class SearchContactAdapter extends BaseQuickAdapter<Friend, BaseViewHolder> {
    private String keyword;

    public SearchContactAdapter(List<Friend> list) {
        super(R.layout.item_search_contact, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Friend friend) {
        helper.addOnClickListener(R.id.layout_search_item, R.id.img_search_avatar);
        ImageView avatar = helper.getView(R.id.img_search_avatar);
        AvatarHelper.getInstance().displayAvatar(friend.getUserId(), avatar, true);
        TextView name = helper.getView(R.id.tv_search_nickname);
        CharSequence marked = AppUtil.TextColorkeywordByBule(mContext, friend.getShowName(), keyword);
        name.setText(marked == null ? friend.getShowName() : marked);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
