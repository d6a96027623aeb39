/*
 * Binds each group row of a letter-sorted group list: a letter header only on the first row of
 * each letter section, the group avatar, its description, a shortened name with member count, an
 * optional room type label and the current user's role badge. convert turns the adapter position
 * into an index into mSortGroups, moving back by one when a head view sits above the rows. It then
 * asks ListUtil where that index's section starts. The role badge comes from a database lookup of
 * the logged-in user's membership in the room, made on every bind.
 */
package com.evrinia.yueliao.module_base.funtion.group;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.ListUtil;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.BaseSortModel;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;

import java.util.List;

public class GroupListAdapter extends BaseQuickAdapter<BaseSortModel<Group>,BaseViewHolder> {
    /**
     * The same list handed to the superclass, kept so ListUtil can find section starts; its
     * indexes must line up with the adjusted position.
     */
    private List<BaseSortModel<Group>> mSortGroups;
    private boolean isAddHeadView;//是否需要额外添加一个headView
    public GroupListAdapter(@Nullable List<BaseSortModel<Group>> data,boolean isAddHeadView) {
        super(R.layout.item_group,data);
        this.mSortGroups = data;
        this.isAddHeadView = isAddHeadView;
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseSortModel<Group> model) {
        //position默认从0开始，不需要额外添加headView的，则position = helper.getAdapterPosition()。
        //如果多添加一个headView,则需要position = helper.getAdapterPosition()-1
        int position = isAddHeadView ? helper.getAdapterPosition() - 1:helper.getAdapterPosition();
        // Clicks on the row layout and on the avatar are sent to the adapter's child-click
        // listener rather than handled here.
        helper.addOnClickListener(new int[]{R.id.layout_group});
        helper.addOnClickListener(new int[]{R.id.iv_avatar});
        TextView catagoryTitle = (TextView) helper.getView(R.id.catagory_title);
        ImageView imageView = (ImageView) helper.getView(R.id.iv_avatar);
        TextView textView = (TextView) helper.getView(R.id.tv_name);
        TextView tvDesc = (TextView) helper.getView(R.id.tv_desc);
        TextView tvRole = (TextView) helper.getView(R.id.tv_role);
        TextView tvRoomType = (TextView) helper.getView(R.id.tv_second_title);
        tvDesc.setVisibility(View.VISIBLE);
        ImageView open_group_circle_iv = (ImageView) helper.getView(R.id.img_open_group_circle);
        ImageView open_group_type_iv = (ImageView) helper.getView(R.id.img_open_group_type);
        // 根据position获取分类的首字母的Char，即为组名
        int section = ListUtil.getSectionGroupForPosition(mSortGroups, position);
        // 获取该组第一次出现的位置
        int isFirstInGroup = ListUtil.getPositionGroupForSection(mSortGroups, section);

        // 如果当前位置的等于该分类首字母的Char的位置 ，则认为该Item是该组的第一个Item，
        if (position == isFirstInGroup) {
            // Example: rows A1, A2, B1 sit at positions 0, 1 and 2, so the section holding
            // position 1 starts at 0, and only A1 and B1 show a header.
            catagoryTitle.setVisibility(View.VISIBLE);
            catagoryTitle.setText(model.getFirstLetter());
        } else {
            // Rows are recycled, so the header must be hidden explicitly or a header from an
            // earlier row would stay visible.
            catagoryTitle.setVisibility(View.GONE);
        }
        Group bean = model.getBean();
        AvatarHelper.getInstance().displayGroupAvatar(bean.getjId(), imageView,false);
        if (TextUtils.isEmpty(bean.getDescribe())) {
            // A null or empty description is shown as a single space instead.
            tvDesc.setText(" ");
        } else {
            tvDesc.setText(bean.getDescribe());
        }
        // This runs a database query for each bound row and returns null when the user has no
        // member record for this room.
        RoomMember member = RoomMemberDao.getInstance().getSingleRoomMember(bean.getRoomId(), CoreManager.getSelf(mContext).getUserId());
        String nickname = bean.getRoomName();
        if (TextUtils.isEmpty(nickname)) {
            nickname = "";
        } else {
            if (nickname.length() > 12) {
                nickname = nickname.substring(0, 12) + "...";
            }
        }

        if (!TextUtils.isEmpty(bean.getRoomTypeStr())) {
            tvRoomType.setVisibility(View.VISIBLE);
            tvRoomType.setText(bean.getRoomTypeStr());
        } else {
            tvRoomType.setVisibility(View.GONE);
        }
        textView.setText(nickname + " (" + bean.getGroupMemberNum() + ")");
        if (member != null) {
            // Role 1 shows the owner badge and role 2 the admin badge; any other role, or a
            // missing member record, hides the badge.
            if (member.getRole() == 1) {
                tvRole.setVisibility(View.VISIBLE);
                tvRole.setBackgroundResource(R.drawable.bg_role1);
                tvRole.setText(InternationalizationHelper.getString("JXGroup_Owner"));
            } else if (member.getRole() == 2) {
                tvRole.setVisibility(View.VISIBLE);
                tvRole.setBackgroundResource(R.drawable.bg_role5);
                tvRole.setText(InternationalizationHelper.getString("JXGroup_Admin"));
            } else {
                tvRole.setVisibility(View.GONE);
            }
        } else {
            tvRole.setVisibility(View.GONE);
        }
    }
}
