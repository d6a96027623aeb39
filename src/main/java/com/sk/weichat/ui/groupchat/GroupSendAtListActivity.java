/*
 * Shows the members of a group chat so the user can pick one to @-mention, and returns the choice
 * to the caller as the activity result. onCreate reads roomId, roomJid and role from the intent,
 * then builds the title bar and the list, then starts loading. loadMembers runs off the UI thread:
 * it reads members from the local database, swaps in friend remark names and sorts them. Its
 * UI-thread callback then fills memberList, the side bar and the everyone header avatars. Picking
 * a row or a search hit finishes with RESULT_OK and the member as JSON, while tapping the header
 * finishes with result code 1010.
 */
package com.sk.weichat.ui.groupchat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sk.weichat.Logger;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.RoomMember;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.RoomMemberDao;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.sortlist.SideBar;
import com.sk.weichat.sortlist.SortHelper;
import com.sk.weichat.sortlist.SortItem;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.util.AsyncLoader;
import com.sk.weichat.util.GroupMemberSearchDialog;
import com.sk.weichat.util.ListUtils;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.circularImageView.CircularImageVIew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 *   群@ 界面
 *
 * */
public class GroupSendAtListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result extra key under which selectMember stores the chosen RoomMember, serialized to a JSON
     * string by fastjson.
     */
    public static final String EXTRA_ROOM_MEMBER = "roomMember";
    private LinearLayout mainLayout;
    private RelativeLayout titleLayout;
    private RelativeLayout searchLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Rows shown by the adapter: the sorted members without the current user. This same list
     * instance is handed to the adapter, so it is cleared and refilled in place and never
     * replaced.
     */
    private List<SortItem<RoomMember>> memberList = new ArrayList<>();
    private GroupMemberAdapter adapter;
    private SideBar sideBar;
    private TextView dialogText;
    /**
     * Full sorted result, written on the background thread and read in the UI callback; unlike
     * memberList it still includes the current user.
     */
    private List<SortItem<RoomMember>> sortedMembers;
    private String roomId = "";
    private String roomJid = "";
    /**
     * Composite avatar in the header, set to the avatar URLs of up to the first five rows once
     * loading finishes.
     */
    private CircularImageVIew everyoneAvatar;
    private View headView;
    // 用户角色，为 3 时不显示@全体成员的头部
    private int userRole;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_members_list);
        roomId = getIntent().getStringExtra("roomId");
        roomJid = getIntent().getStringExtra("roomJid");
        // Defaults to 0 when the caller passes no role, which is not 3, so the @everyone header is
        // shown.
        userRole = getIntent().getIntExtra("role", 0);
        initTitleBar();
        initViews();
        // Must run after initViews, because the load callback writes into the adapter, side bar
        // and header avatar created there.
        loadData();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTv = findViewById(R.id.tv_title_center);
        titleTv.setText(R.string.group_send_at);
    }

    private void initViews() {
        mainLayout = findViewById(R.id.ll_main);
        titleLayout = findViewById(R.id.rt_title);
        searchLayout = findViewById(R.id.layout_search);
        searchLayout.setOnClickListener(this);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.pull_refresh_list);
        initRefresh();
        initList();
    }

    private void initRefresh() {
        refreshLayout.h(0.4f);
        refreshLayout.g(false);
        refreshLayout.b(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                refreshLayout.c();
            }
        });
    }

    private void initList() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new GroupMemberAdapter(memberList);

        // Inflated even when it is not attached, so everyoneAvatar and the header click listener
        // are always set up; for role 3 they simply never appear on screen.
        headView = LayoutInflater.from(this).inflate(R.layout.layout_send_at_head, recyclerView, false);
        if (userRole != 3) {
            adapter.b(headView);
        }
        everyoneAvatar = headView.findViewById(R.id.everyone_iv);
        headView.findViewById(R.id.ll_everyone_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Result code 1010 with an empty intent means mention everyone, distinct from
                // RESULT_OK carrying a member extra.
                setResult(1010, intent);
                finish();
            }
        });

        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.a(new BaseQuickAdapter.a_2() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                RoomMember friend = (RoomMember) memberList.get(position).getBean();
                selectMember(friend, position);
            }
        });

        sideBar = findViewById(R.id.sidebar);
        dialogText = findViewById(R.id.text_dialog);
        sideBar.setTextView(dialogText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                // Returns the first row whose first letter matches the touched letter; -1 means no
                // member starts with it, so nothing scrolls.
                int position = ListUtils.getPositionForSection(memberList, s.charAt(0));
                if (position != -1) {
                    // 有头部时需跳过头部
                    mLayoutManager.scrollToPositionWithOffset(position + (userRole == 3 ? 0 : 1), 0);
                    showLetterHint(s);
                }
            }
        });
    }

    private void loadData() {
        // Avoids stacking a second progress dialog if one is already visible.
        if (!ProgressDialogUtil.isShowing()) {
            ProgressDialogUtil.show(this);
        }

        // loadMembers runs in the background; any exception it throws goes to onLoadError.
        AsyncLoader.doAsync(this,
                this::onLoadError,
                this::loadMembers);
    }

    private void onLoadError(Throwable t) throws Exception {
        Logger.error("加载数据失败，", t);
        // Logging happens on the worker thread, while dismissing the dialog and showing the toast
        // are posted to the UI thread through a static helper that receives the activity.
        AsyncLoader.runOnUiThread(this, GroupSendAtListActivity::showDataException);
    }

    private static void showDataException(GroupSendAtListActivity activity) throws Exception {
        ProgressDialogUtil.dismiss();
        ToastUtil.showToast(activity, R.string.data_exception);
    }

    /**
     * Database reads and sorting happen here off the UI thread; every view change is deferred to
     * callback.uiThread.
     */
    private void loadMembers(AsyncLoader.TaskCallback callback) throws Exception {
        List<RoomMember> members = RoomMemberDao.getInstance().getRoomMembers(roomId);

        // Handed to SortHelper.toSortedList together with the members, and later given to the side
        // bar through setExistMap.
        Map exists = new HashMap<>();
        for (RoomMember member : members) {
            // 查找好友表，如果有好友关系则使用好友的备注名
            Friend friend = FriendDao.getInstance().getFriend(CoreManager.requireSelf(context).getUserId(), member.getUserId());
            if (friend != null && !TextUtils.isEmpty(friend.getRemarkName())) {
                // Only a non-empty remark name replaces the card name; members with no friend
                // record or a blank remark keep theirs.
                member.setCardName(friend.getRemarkName());
            }
        }

        // The sort key is each member's getShowName value.
        sortedMembers = SortHelper.toSortedList(members, exists, RoomMember::getShowName);

        callback.uiThread((AsyncLoader.FragmentAction<GroupSendAtListActivity>) activity -> {
            ProgressDialogUtil.dismiss();

            if (memberList != null) {
                memberList.clear();
            }

            sideBar.setExistMap(exists);
            if (!ListUtils.isEmpty(sortedMembers)) {
                // The highlighted letter comes from sortedMembers, whose first entry may be the
                // current user's own row.
                sideBar.setCurrentLetter(sortedMembers.get(0).getFirstLetter());
            }
            for (int i = 0; i < sortedMembers.size(); i++) {
                // The current user is left out, so they cannot pick themselves.
                if (!sortedMembers.get(i).getBean().getUserId().equals(CoreManager.requireSelf(context).getUserId())) {
                    memberList.add(sortedMembers.get(i));
                }
            }
            adapter.notifyDataSetChanged();

            List<String> strings = new ArrayList<>();
            // The header avatar takes at most the first five rows. With 8 rows, the URLs for
            // indices 0 to 4 are used; with 3 rows, all three are used. With no rows, the avatar
            // is left as it was.
            if (memberList.size() > 0) {
                if (memberList.size() > 5) {
                    for (int i = 0; i < 5; i++) {
                        strings.add(AvatarLoader.getAvatarUrl(memberList.get(i).getBean().getUserId(), true));
                    }
                    everyoneAvatar.setImageUrls(strings);
                } else {
                    for (int i = 0; i < memberList.size(); i++) {
                        strings.add(AvatarLoader.getAvatarUrl(memberList.get(i).getBean().getUserId(), true));
                    }
                    everyoneAvatar.setImageUrls(strings);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == searchLayout) {
            GroupMemberSearchDialog searchDialog = new GroupMemberSearchDialog(this, titleLayout, mainLayout, "请输入昵称或备注名", roomId, new GroupMemberSearchDialog.MemberSelectListener() {
                @Override
                public void onMemberSelected(RoomMember member) {
                    // Maps the search hit back to its row by user id; if no row has that id, such
                    // as for the current user, nothing is returned.
                    for (int i = 0; i < memberList.size(); i++) {
                        if (memberList.get(i).getBean().getUserId().equals(member.getUserId())) {
                            selectMember(member, i);
                            return;
                        }
                    }
                }
            });
            searchDialog.show();
        }
    }

    /**
     * position is not used; the result carries only the member serialized as JSON.
     */
    public void selectMember(RoomMember member, int position) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ROOM_MEMBER, JSON.toJSONString(member));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showLetterHint(String letter) {
        dialogText.setText(letter);
        dialogText.setVisibility(View.VISIBLE);
        // Removing pending messages before posting means rapid letter changes restart the 100 ms
        // delay, so the hint fades only after the last change.
        dialogHandler.removeMessages(0);
        dialogHandler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity, here the main thread.
     */
    private Handler dialogHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setDuration(1000);
                alphaAnimation.setFillAfter(true);
                dialogText.startAnimation(alphaAnimation);
                dialogText.setVisibility(View.GONE);

            }
            super.handleMessage(msg);
        }

    };

    private class GroupMemberAdapter extends BaseQuickAdapter<SortItem<RoomMember>, BaseViewHolder> {
        List<SortItem<RoomMember>> rows;

        public GroupMemberAdapter(List<SortItem<RoomMember>> datas) {
            super(R.layout.row_sort_friend, datas);
            rows = datas;
        }

        @Override
        protected void convert(BaseViewHolder helper, SortItem<RoomMember> item) {
            // Adapter positions count the header when it is attached, so one is subtracted to
            // index rows. For example, with the header present, adapter position 3 maps to rows
            // index 2.
            int position;
            if (userRole == 3) {
                position = helper.getAdapterPosition();
            } else {
                position = helper.getAdapterPosition() - 1;
            }

            helper.a(new int[]{R.id.layout_row_sort});
            TextView text = helper.getView(R.id.catagory_title);
            ImageView avatarView = helper.getView(R.id.avatar_img);
            TextView nickView = helper.getView(R.id.nick_name_tv);

            int section = ListUtils.getSectionForPosition(memberList, position);
            // The letter title is shown only on the first row of each section, the row whose index
            // equals the first position of its section.
            if (position == ListUtils.getPositionForSection(memberList, section)) {
                text.setVisibility(View.VISIBLE);
                text.setText(rows.get(position).getFirstLetter());
            } else {
                text.setVisibility(View.GONE);
            }

            RoomMember friend = (RoomMember) rows.get(position).getBean();
            AvatarLoader.getInstance().displayAvatar(friend.getUserId(), avatarView, true);
            // Because memberList never contains the current user, rows normally take the
            // getShowName branch; the self nickname is used only if that user's id appears.
            if (coreManager.getSelf().getUserId().equals(friend.getUserId())) {
                nickView.setText(coreManager.getSelf().getNickName());
            } else {
                nickView.setText(friend.getShowName());
            }
        }
    }

}
