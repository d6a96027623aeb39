/*
 * Binds each sorted group member into the sort-friend row layout with an avatar, a display name
 * and a role badge. The name comes from the local Friend row and the member record, and the badge
 * is chosen from the member's role number. The category header is hidden on every row, and taps on
 * layout_row_sort go to the adapter's child-click listener.
 */
package com.evrinia.yueliao.module_im.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.BaseSortModel;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;

import java.util.List;

public class GroupMembersHeadAdapter extends BaseQuickAdapter<BaseSortModel<RoomMember>,BaseViewHolder> {
    public GroupMembersHeadAdapter(List<BaseSortModel<RoomMember>> data) {
        super(R.layout.row_sort_friend, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseSortModel<RoomMember> item) {
        RoomMember bean = item.getBean();
        // Registers the row container for child clicks, so listeners receive it by view id rather
        // than as a plain item click.
        helper.addOnClickListener(R.id.layout_row_sort);
        helper.getView(R.id.catagory_title).setVisibility(View.GONE);
        ImageView avatarImg = helper.getView(R.id.avatar_img);
        AvatarHelper.getInstance().displayPersonalAvatar(bean.getUserId(), avatarImg, false);
        TextView nameTv = helper.getView(R.id.nick_name_tv);
        // The lookup runs on every bind, so each visible or recycled row reads the database once.
        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(bean.getUserId());
        // Name priority: the local friend's remark name, then the member's show name, then the
        // friend's nickname. With none of these the text is cleared.
        if (friend != null && !TextUtils.isEmpty(friend.getRemarkName())) {
            nameTv.setText(friend.getRemarkName());
        } else {
            if (bean != null && !TextUtils.isEmpty(bean.getShowName())) {
                nameTv.setText(bean.getShowName());
            } else {
                if (friend != null) {
                    nameTv.setText(friend.getNickName());
                } else {
                    nameTv.setText("");
                }
            }
        }
        /** 角色 */
        TextView roles = helper.getView(R.id.roles);
        // The badge is visible by default. Roles 1, 2 and 4 keep it with their own background and
        // label. Roles outside 1 to 4 hide it.
        roles.setVisibility(View.VISIBLE);
        // 群主
        if (bean.getRole() == 1) {
            roles.setBackgroundResource(R.drawable.bg_role1);
            roles.setText(InternationalizationHelper.getString("JXGroup_Owner"));
            // 管理员
        } else if (bean.getRole() == 2) {
            roles.setBackgroundResource(R.drawable.bg_role5);
            roles.setText(InternationalizationHelper.getString("JXGroup_Admin"));
            // 成员
        } else if (bean.getRole() == 3) {
            // Role 3 hides the badge, though its background and text are still set.
            roles.setVisibility(View.GONE);
            roles.setBackgroundResource(R.drawable.bg_role3);
            roles.setText(InternationalizationHelper.getString("JXGroup_RoleNormal"));
            // 隐身人
        } else if (bean.getRole() == 4) {
            roles.setVisibility(View.VISIBLE);
            roles.setBackgroundResource(R.drawable.bg_role4);
            roles.setText(R.string.role_invisible);
        } else {
            // Any role outside 1 to 4 hides the badge, so a recycled row never keeps a previous
            // member's badge.
            roles.setVisibility(View.GONE);
        }
    }
}
