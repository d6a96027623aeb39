/*
 * Binds local group records into search result rows. Each row shows the group avatar, an optional
 * room-type subtitle, a display name with the search keyword highlighted, and a role badge for the
 * signed-in user. Every bind reads the keyword through getKeyword, so callers set it and then
 * refresh the list for existing rows to pick it up.
 */
package com.evrinia.yueliao.module_im.search.group;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class SearchGroupRecodeAdapter extends BaseQuickAdapter<Group, BaseViewHolder> {
    public String keyword;

    public SearchGroupRecodeAdapter(List<Group> list) {
        super(R.layout.item_search_group_recode, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Group group) {
        // Both the whole row and the avatar are registered as child click targets. The owning
        // screen's item-child listener receives clicks from either one and must tell them apart by
        // view id.
        helper.addOnClickListener(R.id.layout_search_friend_item);
        helper.addOnClickListener(R.id.avatar_imgS);
        RoundedImageView avatar_imgS = helper.getView(R.id.avatar_imgS);
        TextView tv_search_remarkName = helper.getView(R.id.tv_search_remarkName);
        TextView roles = helper.getView(R.id.roles);
        TextView tv_second_title = helper.getView(R.id.tv_second_title);
        // Both branches set visibility explicitly because row views are recycled and would
        // otherwise keep the state left by the group shown before.
        if (!TextUtils.isEmpty(group.getRoomTypeStr())) {
            tv_second_title.setVisibility(View.VISIBLE);
            tv_second_title.setText(group.getRoomTypeStr());
        } else {
            tv_second_title.setVisibility(View.GONE);
        }
        AvatarHelper.getInstance().displayGroupAvatar(group.getjId(), avatar_imgS, false);
        CharSequence charSequence = null;
        // The user's own nickname in the room takes priority over the room name. For example, a
        // room named A where the user's nickname is B shows B, with any keyword match highlighted.
        if (TextUtils.isEmpty(group.getRoomMyNickName())) {
            charSequence = AppUtil.TextColorkeywordByBule(mContext, group.getRoomName(), getKeyword());
        } else {
            charSequence = AppUtil.TextColorkeywordByBule(mContext, group.getRoomMyNickName(), getKeyword());
        }
        // If the highlighter returns null, the plain room name is shown, even when the nickname
        // was the chosen source.
        tv_search_remarkName.setText(charSequence == null ? group.getRoomName() : charSequence);

        // The role badge comes from the current user's membership row in this room: 1 shows owner,
        // 2 shows admin, and any other role hides it. When no row is found, the badge is
        // hidden.
        RoomMember singleRoomMember = RoomMemberDao.getInstance().getSingleRoomMember(group.getRoomId(), CoreManager.getSelf(mContext).getUserId());
        if (singleRoomMember != null) {
            if (singleRoomMember.getRole() == 1) {
                roles.setVisibility(View.VISIBLE);
                roles.setBackgroundResource(R.drawable.bg_role1);
                roles.setText(InternationalizationHelper.getString("JXGroup_Owner"));
            } else if (singleRoomMember.getRole() == 2) {
                roles.setVisibility(View.VISIBLE);
                roles.setBackgroundResource(R.drawable.bg_role5);
                roles.setText(InternationalizationHelper.getString("JXGroup_Admin"));
            } else {
                roles.setVisibility(View.GONE);
            }
        } else {
            roles.setVisibility(View.GONE);
        }
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }


}
