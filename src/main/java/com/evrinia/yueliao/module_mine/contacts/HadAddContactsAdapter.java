/*
 * Binds already-added contacts, each wrapped in a sort model, to rows showing an avatar loaded by
 * user id and a name. Row and avatar taps are registered as child clicks for the host screen to
 * handle.
 */
package com.evrinia.yueliao.module_mine.contacts;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.funtion.contact.bean.NewContactsBean;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.BaseSortModel;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;

import java.util.List;

public class HadAddContactsAdapter extends BaseQuickAdapter<BaseSortModel<NewContactsBean>, BaseViewHolder> {

    public HadAddContactsAdapter(List<BaseSortModel<NewContactsBean>> data) {
        super(R.layout.item_had_add_contacts, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseSortModel<NewContactsBean> friend) {
        NewContactsBean bean = friend.getBean();
        helper.addOnClickListener(new int[]{R.id.rt_had_add_friends});
        helper.addOnClickListener(new int[]{R.id.avatar_img});
        ImageView ivAvatar = (ImageView) helper.getView(R.id.avatar_img);
        AvatarHelper.getInstance().displayPersonalAvatar(bean.getUserId(), ivAvatar, true);

        TextView tvNickName = (TextView) helper.getView(R.id.user_name_tv);
        // The remark name wins when set, and an empty or null remark falls back to the nickname;
        // e.g. remark "" with nickname "nick" shows "nick".
        tvNickName.setText(TextUtils.isEmpty(bean.getRemarkName()) ? bean.getNickName() : bean.getRemarkName());
    }

}
