/*
 * Shows a list of group members handed in through the Intent's "members" extra, each row with an
 * avatar, a name and a role badge, and opens a member's personal page when a row is tapped.
 * onCreate inflates the layout before initView runs, since initView looks up views in that layout.
 * initView reads the list, wires the back button and title, and binds the list to
 * GroupManageAdapter. The adapter and its row click listener work on the same list object held in
 * the members field.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomMembereBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 群管理
 */
public class GroupManageActivity extends BaseActivity {
    /**
     * The empty list set here is replaced in initView, so the adapter only ever sees whatever the
     * Intent supplied.
     */
    private List<MucRoomMembereBean> members = new ArrayList<>();
    private RecyclerView recyManage;
    private GroupManageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manage);
        initView();
    }

    private void initView() {
        // The cast is unchecked. If the extra is missing, this assigns null in place of the empty
        // list.
        members = (List<MucRoomMembereBean>) getIntent().getSerializableExtra("members");

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.tv_title_center)).setText(R.string.group_manager);

        recyManage = (RecyclerView) findViewById(R.id.recy_manage);
        recyManage.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GroupManageAdapter(members);
        recyManage.setAdapter(mAdapter);
    }

    class GroupManageAdapter extends BaseQuickAdapter<MucRoomMembereBean, BaseViewHolder> {

        public GroupManageAdapter(List<MucRoomMembereBean> data) {
            super(R.layout.row_sort_friend, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, MucRoomMembereBean item) {
            TextView catagoryTitle = helper.getView(R.id.catagory_title);
            // The shared row layout has a category header, which this screen never shows.
            catagoryTitle.setVisibility(View.GONE);

            ImageView mAvatar = helper.getView(R.id.avatar_img);
            TextView mName = helper.getView(R.id.nick_name_tv);
            AvatarHelper.getInstance().displayUrlAvatar(mContext, item.getUserId(), mAvatar, true);
            // A non-empty remark name wins over the nickname, so "" falls back to the nickname.
            mName.setText(TextUtils.isEmpty(item.getRemarkName()) ? item.getNickName() : item.getRemarkName());

            TextView roles = helper.getView(R.id.roles);
            // The badge is made visible first. Role 1 gets the owner style and role 2 the admin
            // style. Any other role has the badge hidden.
            roles.setVisibility(View.VISIBLE);
            if (item.getRole()==1) {
                roles.setBackgroundResource(R.drawable.bg_role1);
                roles.setText(InternationalizationHelper.getString("JXGroup_Owner"));
            } else if (item.getRole()==2) {
                roles.setBackgroundResource(R.drawable.bg_role5);
                roles.setText(InternationalizationHelper.getString("JXGroup_Admin"));
            } else {
                roles.setVisibility(View.GONE);
            }

            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The member is looked up by adapter position at tap time rather than captured
                    // when the row is bound. Because members is the adapter's own data list, the
                    // position indexes the entry shown in that row.
                    ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                            .withString("KEY_FROM_ADD_NEW_TYPE", "1")
                            .withString("KEY_FROM_ADD_TYPE", "3")
                            .withString("userId", members.get(helper.getAdapterPosition()).getUserId())
                            .withString("KEY_FROM_ADD_TYPE", "3").navigation();
                }
            });
        }
    }

}
