/*
 * Lets the user pick a group member to mention, or the whole group through a header row, and
 * returns the choice as the activity result. onCreate reads the room id and role from the Intent,
 * builds the list, side bar and header, then loadData reads members from the local database on a
 * background thread. The UI thread then refills the list shared with the adapter. Scroll and
 * side-bar listeners keep the letter index and a fading letter overlay in step with the list. A
 * row click returns the member as JSON with RESULT_OK, and a header click returns code 1010 with
 * no member.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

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
import com.evrinia.yueliao.imageloader_lib.call.MergeCallBack;
import com.evrinia.yueliao.imageloader_lib.qq.QqMerge;
import com.evrinia.yueliao.imageloader_lib.util.JImageLoader;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.thread.AsyncUtils;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.ListUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.BaseSortModel;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SideBar;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SortHelper;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_im.chat.util.SearchUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择群内要@的成员
 */
public class GroupSendAtListActivity extends BaseActivity implements View.OnClickListener{

    private JImageLoader imageLoader;
    private MergeCallBack mergeCallBack;
    public static final String EXTRA_ROOM_MEMBER = "roomMember";
    /**
     * Role from the Intent, default 0. When it is 3 the header row is left out, so every place
     * that maps adapter positions to list indexes skips the one-row shift.
     */
    private int mRole;
    private String mRoomId = "";
    private String mRoomJid = "";
    /**
     * The one list instance the adapter is built on. It is cleared and refilled in place and never
     * reassigned, so the adapter and the listeners always see the same data.
     */
    private List<BaseSortModel<RoomMember>> mSortRoomMember = new ArrayList<>();
    private GroupMerbersAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private View mHeadView;
    private RoundedImageView mImgEveryone;
    private LinearLayout mLlMain;
    private RelativeLayout mRlTitle;
    private RelativeLayout mRlSearch;
    /**
     * Full sorted result from the background load, including the current user; mSortRoomMember is
     * filtered from it.
     */
    private List<BaseSortModel<RoomMember>> sortedList;
    private SideBar mSideBar;
    private TextView mTextDialog;//中间放大显示 A\B\C\D

    /**
     * The order matters: initView must run before loadData, because the load callbacks use the
     * adapter, side bar and image loader that initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_members_list);
        mRoomId = getIntent().getStringExtra("roomId");
        mRoomJid = getIntent().getStringExtra("roomJid");
        mRole = getIntent().getIntExtra("role", 0);
        initActionBar();
        initView();
        loadData();
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mTvTitle = (TextView) findViewById(R.id.tv_title_center);
        mTvTitle.setText(R.string.group_send_at);
    }

    /**
     * Sets up a JImageLoader with a default group picture and a QqMerge callback. loadData later
     * uses them to combine several member avatars into the header image.
     */
    private void initView() {
        mLlMain = (LinearLayout) findViewById(R.id.ll_main);
        mRlTitle = (RelativeLayout) findViewById(R.id.rt_title);
        mRlSearch = (RelativeLayout) findViewById(R.id.layout_search);
        mRlSearch.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        imageLoader = new JImageLoader(mContext);
        imageLoader.configDefaultPic(R.drawable.img_group_defualt);
        mergeCallBack = new QqMerge();
        initRecycerView();
    }

    /**
     * Wires the adapter, the optional "everyone" header and the letter side bar. It also adds a
     * scroll listener that converts between adapter positions and list indexes using the
     * role-dependent header offset.
     */
    private void initRecycerView() {
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        // 初始化
        mAdapter = new GroupMerbersAdapter(mSortRoomMember);// 空Adapter
        mHeadView = LayoutInflater.from(this).inflate(R.layout.layout_send_at_head, mRecyclerView, false);
        if (mRole != 3) {
            // With the header added, adapter position 0 is the header and list index i sits at
            // adapter position i + 1.
            mAdapter.addHeaderView(mHeadView);
        }
        mImgEveryone = (RoundedImageView) mHeadView.findViewById(R.id.everyone_iv);
        mHeadView.findViewById(R.id.ll_everyone_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Result code 1010 with an empty Intent means the whole group was chosen rather
                // than a single member.
                setResult(1010, data);
                finish();
            }
        });


        mAdapter.setHasStableIds(true);
        mRecyclerView.setAdapter(mAdapter);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The callback position is used directly as an index into mSortRoomMember.
                RoomMember mBean = mSortRoomMember.get(position).getBean();
                onItemClick(mBean, position);
            }
        });

        mSideBar = (SideBar) findViewById(R.id.sidebar);
        mTextDialog = (TextView) findViewById(R.id.text_dialog);
        mSideBar.setTextView(mTextDialog);

        // 设置右侧触摸监听
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = ListUtil.getSortRoomMembersPositionForSection(mSortRoomMember, s.charAt(0));
                if (position != -1) {
                    // Adds one to step past the header. For example, letter C first at list index
                    // 4 scrolls to adapter position 5, or to 4 when role is 3.
                    manager.scrollToPositionWithOffset(mRole == 3 ? position : position + 1, 0);
                    showTextDialog(s);
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //记录当前position
            private int lvScrollPosition = 0;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int TotalCount = manager.getItemCount();
                int lv_position = manager.findFirstVisibleItemPosition();
                // Turns the first visible adapter position into a list index by removing the
                // header row, unless role is 3.
                int index = mRole == 3 ? lv_position : lv_position - 1;
                // Index 0 is skipped, and the neighbour lookups below read the entries on both
                // sides of index.
                if (index > 0) {
                    String letter = ListUtil.getFirstmRoomMembersStr(mSortRoomMember, index);
                    if (letter != null && !letter.equals("")) {
                        mSideBar.searchByFirstStr(letter);
                        String nextLetter = mSortRoomMember.get(index - 1).getFirstLetter();
                        String preLetter = mSortRoomMember.get(index + 1).getFirstLetter();
                        // The overlay shows only when crossing into a new letter group. For
                        // example, with letters A, A, B at indexes 3, 4, 5, scrolling down until
                        // index 5 is first gives letter B and nextLetter A, so B is shown.
                        // Scrolling up compares with the entry after instead.
                        if (lvScrollPosition < lv_position) {
                            if (!letter.equals(nextLetter))//下滑到另一个字母才显示
                                showTextDialog(letter);
                        } else if (lvScrollPosition > lv_position) {
                            if (!letter.equals(preLetter))//上滑到另一个字母才显示
                                showTextDialog(letter);
                        }

                    }
                }
                // Remembers this position so the next callback can tell scrolling down from
                // scrolling up.
                lvScrollPosition = lv_position;
            }
        });
    }

    /**
     * Shows a progress dialog, loads and sorts members off the UI thread, then fills the list and
     * header avatar on the UI thread. Both the success and the error path dismiss the dialog.
     */
    private void loadData() {
        // 从数据库查询出来的mRoomMember未排序
        DialogUtil.showDefaulteMessageProgressDialog(this);
        AsyncUtils.doAsync(this, e -> {
            // On failure the error is reported, then a data-exception toast is shown on the UI
            // thread.
            ReportUtil.post("加载数据失败，",e);
            AsyncUtils.runOnUiThread(GroupSendAtListActivity.this, activity -> {
                DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                ToastUtil.showToast(activity, R.string.data_exception);
            });
        }, c -> {
            List<RoomMember> roomMembers = RoomMemberDao.getInstance().getRoomMember(mRoomId);
            // Starts empty. The same map instance goes to SortHelper and afterwards to the side
            // bar through setExistMap.
            Map<String, Integer> map = new HashMap<>();
            for (RoomMember roomMember : roomMembers) {
                // Each member's user id is looked up as a group; when a group with a non-empty
                // room name is found, that name becomes the member's card name before sorting.
                Group mGroup = BaseHttpManager.getDBDao(GroupDao.class).getGroup(roomMember.getUserId());
                if (mGroup != null && !TextUtils.isEmpty(mGroup.getRoomName())) {
                    roomMember.setCardName(mGroup.getRoomName());
                }
            }

            // Sorts by each member's display name from getShowName.
            sortedList = SortHelper.toSortedModelList(roomMembers, map, RoomMember::getShowName);


            c.uiThread(activity-> {
                DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                if(mSortRoomMember != null){
                    // Cleared in place rather than replaced, because the adapter holds this exact
                    // list reference.
                    mSortRoomMember.clear();
                }
                mSideBar.setExistMap(map);
                if (!ListUtil.isListEmpty(sortedList)) {
                    // The side bar highlight starts at the first sorted letter, taken from
                    // sortedList, which still contains the current user.
                    mSideBar.searchByFirstStr(sortedList.get(0).getFirstLetter());
                }

                for (int i = 0; i < sortedList.size(); i++) {
                    BaseSortModel<RoomMember> sortRoomMember = sortedList.get(i);
                    // Skips the current user, so a member cannot mention themselves.
                    if (!sortRoomMember.getBean().getUserId().equals(CoreManager.getSelf(mContext).getUserId())) {
                        mSortRoomMember.add(sortRoomMember);
                    }
                }
                mAdapter.notifyDataSetChanged();

            List<String> mRoomMemberHeads = new ArrayList<>();
            // Merges at most the first five members' avatars into the "everyone" image. For
            // example, 8 members give 5 avatars and 3 members give 3. With no members,
            // displayImages is not called.
            if (mSortRoomMember.size() > 0) {
                if (mSortRoomMember.size() > 5) {
                    for (int i = 0; i < 5; i++) {
                        mRoomMemberHeads.add(UserHeadImageDao.getInstance().getUserAvatar(mSortRoomMember.get(i).getBean().getUserId(),false));
                    }
                } else {
                    for (int i = 0; i < mSortRoomMember.size(); i++) {
                        mRoomMemberHeads.add(UserHeadImageDao.getInstance().getUserAvatar(mSortRoomMember.get(i).getBean().getUserId(),false));
                    }
                }
                imageLoader.displayImages(mRoomMemberHeads,mImgEveryone, mergeCallBack);
            }
                    }
            );

        });
    }


    @Override
    public void onClick(View v) {
        if(v == mRlSearch){
            //群内成员搜索
            SearchUtils searchGroupMember = new SearchUtils(GroupSendAtListActivity.this, mRlTitle, mLlMain,"请输入昵称或备注名",mRoomId, new SearchUtils.onItemClickOListener() {
                @Override
                public void onSearchItemClick(RoomMember item) {
                    // Maps the search result back to its list index by user id. When no entry
                    // matches, such as the current user who was filtered out, the click does
                    // nothing.
                    for (int i = 0; i < mSortRoomMember.size(); i++) {
                        if (mSortRoomMember.get(i).getBean().getUserId().equals(item.getUserId())) {
                            onItemClick(item, i);
                            return;
                        }
                    }
                }
            });
            searchGroupMember.showSearchBar();
        }
    }

    /**
     * Returns the member as a fastjson string under EXTRA_ROOM_MEMBER with RESULT_OK and closes
     * the screen; position does not affect the result.
     */
    public void onItemClick(RoomMember mBean, int position) {
        Intent data = new Intent();
        data.putExtra(EXTRA_ROOM_MEMBER, JSON.toJSONString(mBean));
        setResult(RESULT_OK, data);
        finish();
    }

    private void showTextDialog(String s) {
        mTextDialog.setText(s);
        mTextDialog.setVisibility(View.VISIBLE);

        // Cancels any pending hide first, so quick letter changes keep the overlay up and only the
        // last one starts the 100 ms timer.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 100);

    }

    /**
     * Handles only message 0 from showTextDialog: it starts a one-second fade-out on the letter
     * overlay and sets it to GONE.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(1000);
                alphaAnimation.setFillAfter(true);
                mTextDialog.startAnimation(alphaAnimation);
                mTextDialog.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Binds one row per member, with a category letter on the first row of each letter group. It
     * shares its backing list with mSortRoomMember.
     */
    private class GroupMerbersAdapter extends BaseQuickAdapter<BaseSortModel<RoomMember>,BaseViewHolder> {

        /**
         * The same list object as the activity's mSortRoomMember, passed in through the
         * constructor.
         */
        List<BaseSortModel<RoomMember>> mSortContactList;

        public GroupMerbersAdapter(List<BaseSortModel<RoomMember>> mSortContactList) {
            super(R.layout.row_sort_friend, mSortContactList);
            this.mSortContactList = mSortContactList;
        }

        @Override
        protected void convert(BaseViewHolder helper, BaseSortModel<RoomMember> item) {
            // Data index for this row: the adapter position, minus one for the header unless role
            // is 3.
            final int position;
            if (mRole == 3) {
                position = helper.getAdapterPosition();
            } else {
                position = helper.getAdapterPosition() - 1;
            }

            // Registers the row layout for child clicks, which reach the listener set in
            // initRecycerView.
            helper.addOnClickListener(R.id.layout_row_sort);
            TextView mCatagoryTitle = helper.getView(R.id.catagory_title);
            ImageView mAvatarImg = helper.getView(R.id.avatar_img);
            TextView mNickNameTv = helper.getView(R.id.nick_name_tv);

            int section = ListUtil.getSectionmRoomMemberForPosition(mSortRoomMember, position);
            // The letter title shows only on the first member of each section. For example, with
            // sorted letters A, B, B, index 1 shows B and index 2 hides it.
            if (position == ListUtil.getSortRoomMembersPositionForSection(mSortRoomMember, section)) {
                mCatagoryTitle.setVisibility(View.VISIBLE);
                mCatagoryTitle.setText(mSortContactList.get(position).getFirstLetter());
            } else {
                mCatagoryTitle.setVisibility(View.GONE);
            }

            RoomMember mRoomMember = mSortContactList.get(position).getBean();
            AvatarHelper.getInstance().displayUrlAvatar(mContext, mRoomMember.getUserId(), mAvatarImg, true);


            // Rows for the current user show the user's own nickname; all other rows show the
            // member's display name.
            if(CoreManager.requireSelf(ModuleBase.getContext()).getUserId().equals(mRoomMember.getUserId())){
                mNickNameTv.setText(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
            }else {
                String remarkName = mRoomMember.getShowName();
                mNickNameTv.setText(remarkName);
            }

        }

    }

}
