/*
 * Loads all friends except the current user and one fixed id, and keeps the checked ids in a set
 * that each tap toggles. The title-right button shows the size of that set; pressing it returns
 * the checked friends in list order. In label mode, existing ids stay checked and disabled and are
 * left out of selectedIds, so the result holds only new picks. In visibility mode they are copied
 * into selectedIds and can be unchecked like any other.
 */
package com.evrinia.yueliao.module_mine.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.RouterActivityPath;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择好友：picks friends for a label (CreateLableActivity) or for a post's visibility
 * (IS_FROM_SEE_CIRCLE_ACTIVITY). "exist_ids" holds a JSON array of ids chosen before: for a label
 * they are members already, shown checked and not returned again; from the visibility screens
 * they start checked and the whole choice is returned. The chosen ids and nicknames go back as
 * parallel JSON arrays under "inviteId" and "inviteName".
 */
@Route(path = RouterActivityPath.User.PAGER_SELECTLABLE)
public class SelectLableFriendActivity extends BaseActivity implements View.OnClickListener {
    private boolean isFromSeeCircle;
    /**
     * Ids passed in as "exist_ids"; duplicates collapse in the set.
     */
    private Set<String> existIds = new HashSet<>();
    /**
     * Checked ids. Only ids of listed friends are returned, so an id here with no matching friend
     * is dropped from the result.
     */
    private Set<String> selectedIds = new HashSet<>();
    private List<Friend> friends = new ArrayList<>();
    private BaseQuickAdapter<Friend, BaseViewHolder> adapter;
    private TextView tvTitleRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_lable_friend);
        getSupportActionBar().hide();
        isFromSeeCircle = getIntent().getBooleanExtra("IS_FROM_SEE_CIRCLE_ACTIVITY", false);
        String exist = getIntent().getStringExtra("exist_ids");
        if (!TextUtils.isEmpty(exist)) {
            // A null parse result leaves existIds empty.
            List<String> ids = JSON.parseArray(exist, String.class);
            if (ids != null) {
                existIds.addAll(ids);
            }
        }
        if (isFromSeeCircle) {
            // In visibility mode the earlier choice becomes the starting selection, e.g. ["a","b"]
            // shows both checked and the button counting 2.
            selectedIds.addAll(existIds);
        }

        findViewById(R.id.iv_title_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.actionbar_select_friend);
        tvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        tvTitleRight.setOnClickListener(this);

        String selfId = CoreManager.getUserID(mContext);
        for (Friend friend : FriendDao.getInstance().getAllFriends()) {
            // 不含自己和系统号
            if (!friend.getUserId().equals(selfId) && !friend.getUserId().equals("10000")) {
                friends.add(friend);
            }
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new BaseQuickAdapter<Friend, BaseViewHolder>(R.layout.item_select_lable_friend, friends) {
            @Override
            protected void convert(BaseViewHolder helper, Friend item) {
                helper.setText(R.id.tv_name, item.getShowName());
                AvatarHelper.getInstance().displayAvatar(item.getUserId(), (ImageView) helper.getView(R.id.iv_avatar));
                CheckBox checkBox = helper.getView(R.id.check_box);
                // Label members are drawn checked and disabled whatever selectedIds holds.
                // Everyone else follows selectedIds.
                boolean isMember = !isFromSeeCircle && existIds.contains(item.getUserId());
                checkBox.setChecked(isMember || selectedIds.contains(item.getUserId()));
                checkBox.setEnabled(!isMember);
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes friends directly, which matches because the adapter shows this
                // same list with no header.
                String userId = friends.get(position).getUserId();
                if (!isFromSeeCircle && existIds.contains(userId)) {
                    return;
                }
                // Set.remove returns false when the id was not checked, so one call both unchecks
                // and tells whether to add.
                if (!selectedIds.remove(userId)) {
                    selectedIds.add(userId);
                }
                // Only the tapped row is rebound, then the count in the title is refreshed.
                adapter.notifyItemChanged(position);
                updateConfirm();
            }
        });
        recyclerView.setAdapter(adapter);
        // Sets the count before any tap. In visibility mode it counts every exist id, including
        // any that match no listed friend.
        updateConfirm();
    }

    private void updateConfirm() {
        tvTitleRight.setText(getString(R.string.select_lable_friend_confirm, selectedIds.size()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.tv_title_right) {
            List<String> ids = new ArrayList<>();
            List<String> names = new ArrayList<>();
            // Walking friends rather than selectedIds keeps ids and names in list order and
            // index-aligned, e.g. friends [a,b,c] with b and c checked give ["b","c"] and their
            // two nicknames.
            for (Friend friend : friends) {
                if (selectedIds.contains(friend.getUserId())) {
                    ids.add(friend.getUserId());
                    names.add(friend.getNickName());
                }
            }
            Intent intent = new Intent();
            intent.putExtra("inviteId", JSON.toJSONString(ids));
            intent.putExtra("inviteName", JSON.toJSONString(names));
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
