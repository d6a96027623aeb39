/*
 * Shows the user's friends as a checkable list split into letter sections, inside
 * TabSelectContactsActivity. In onAttach it takes from that activity the ids to leave out, the
 * shared list of selected ids and the quick-create and @ mode flags. loadData reads friends off
 * the main thread and sorts them into sections. On the UI thread it fills mSortFriends, the list
 * the adapter draws, and copies it into mAllSortFriends. Typing in the search box rebuilds
 * mSortFriends from mAllSortFriends, while the side bar and the scroll listener keep the letter
 * index in step with the list. A tap toggles a row's status between 100 (checked) and 101 and
 * posts a SelectContactsBean on the default EventBus, which helloEventBus also receives to update
 * the full list.
 */
package com.evrinia.yueliao.module_im.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.adapter.CommonRecyclerAdapter;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.thread.AsyncUtils;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.ListUtil;
import com.evrinia.yueliao.module_base.base.util.filter.MaxTextTwoLengthFilter;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.define.ClearEditText;
import com.evrinia.yueliao.module_base.base.view.fragment.EasyFragment;
import com.evrinia.yueliao.module_base.funtion.contact.bean.SelectContactsBean;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.BaseSortModel;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SideBar;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SortHelper;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectContactsFragment extends EasyFragment {
    private TextView tvNoFriend, tvBestFit;
    private RecyclerView recy_contacts;

    private ClearEditText mEditText;
    private boolean isSearch;

    private CommonRecyclerAdapter mAdapter;
    /**
     * Backing list handed to the adapter in initListAdapter. It is only cleared and refilled in
     * place, because assigning a new list would leave the adapter drawing the old one. Positions
     * from clicks, the side bar and the scroll listener all index into it.
     */
    private List<BaseSortModel<Friend>> mSortFriends = new ArrayList<>();
    /**
     * Scratch list for the current search matches, cleared at the start of each text change and
     * then copied into mSortFriends.
     */
    private List<BaseSortModel<Friend>> mSearchSortFriends = new ArrayList<>();
    /**
     * Every loaded row that survives the skipped ids, rebuilt on each loadData; search filters
     * from it. It holds the same model objects as mSortFriends, so a status change made through
     * either list shows in both.
     */
    private List<BaseSortModel<Friend>> mAllSortFriends = new ArrayList<>();
    /**
     * First visible position from the previous onScrolled call, compared with the current one to
     * tell the scroll direction.
     */
    private int lvScrollPosition;
    private TextView mTextDialog;
    private SideBar mSideBar;
    /**
     * 是否是从快速创建群聊入口进入
     */
    private boolean mQuicklyCreate;
    /**
     * The user id and name that quick-create mode keeps selected; the name is appended to the
     * toast shown when that row is tapped.
     */
    private String mQuicklyId;
    private String mQuicklyName;
    private String mLoginUserId;
    private boolean isAltFriends;
    /**
     * Ids to leave out of the list; onAttach replaces this set with the activity's own.
     */
    private Set<String> mExistIds = new HashSet<>();
    /**
     * Selected user ids. onAttach replaces this with the activity's own list, so both read the
     * same entries. This fragment reads it for the selection limits and for pre-checking rows in
     * loadData, but it never adds to it or removes from it.
     */
    private List<String> mSelectPositions = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only attach to a TabSelectContactsActivity; any other
        // host throws ClassCastException here.
        TabSelectContactsActivity tabSelectContactsActivity = (TabSelectContactsActivity) activity;
        mExistIds = tabSelectContactsActivity.getExistIds();
        mSelectPositions = tabSelectContactsActivity.getSelectPositions();

        mQuicklyCreate = tabSelectContactsActivity.isQuicklyCreate();
        mQuicklyId = tabSelectContactsActivity.getQuicklyId();
        mQuicklyName = tabSelectContactsActivity.getQuicklyName();
        isAltFriends = tabSelectContactsActivity.isAltFriends();
    }

    /**
     * Takes no arguments; every setting comes from the host activity in onAttach rather than from
     * a Bundle.
     */
    public static SelectContactsFragment getInstance() {
        SelectContactsFragment libraryIndexFragment = new SelectContactsFragment();
        return libraryIndexFragment;
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_select_contacts;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean savedViewNull) {
        // initView must run first, because loadData's UI callback writes to mSideBar, tvNoFriend
        // and mAdapter, which initView creates.
        initView();
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids registering twice when onStart runs again after onStop, since
        // unregistering happens only in onDestroy. While registered, helloEventBus receives every
        // SelectContactsBean, including the ones this fragment posts.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initView() {
        tvNoFriend = (TextView) findViewById(R.id.tv_no_label_friend);
        tvBestFit = (TextView) findViewById(R.id.tv_best_fit_friend);
        mEditText = (ClearEditText) findViewById(R.id.search_et);
        mEditText.setHint("请输入昵称或备注名");
        mEditText.setFilters(new InputFilter[]{new MaxTextTwoLengthFilter(24)});
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matches are rebuilt from mAllSortFriends, the full list kept by loadData, so
                // each keystroke filters all friends. An empty box reloads the full list through
                // loadData.
                mSearchSortFriends.clear();
                String filterStr = mEditText.getText().toString();
                if (TextUtils.isEmpty(filterStr)) {
                    isSearch = true;
                    loadData();
                    tvNoFriend.setVisibility(View.GONE);
                    tvBestFit.setVisibility(View.GONE);
                    mSideBar.setVisibility(View.VISIBLE);
                    return;
                }
                // Working from a fresh copy of mAllSortFriends means that a narrower query typed
                // after a broader one still searches all friends, not just the previous matches.
                mSortFriends.clear();
                mSortFriends.addAll(mAllSortFriends);
                for (int i = 0; i < mSortFriends.size(); i++) {
                    // The remark name wins when it is non-empty, matching the name each row shows.
                    // Matching is a case-sensitive substring test, so "an" finds the remark "Dan"
                    // but not "DAN".
                    String filterName = !TextUtils.isEmpty(mSortFriends.get(i).getBean().getRemarkName()) ? mSortFriends.get(i).getBean().getRemarkName() : mSortFriends.get(i).getBean().getNickName();
                    if (filterName.contains(filterStr)) {
                        mSearchSortFriends.add(mSortFriends.get(i));
                    }
                }
                if (mSearchSortFriends.size() > 0) {
                    tvNoFriend.setVisibility(View.GONE);
                    tvBestFit.setVisibility(View.VISIBLE);
                } else {
                    tvBestFit.setVisibility(View.GONE);
                    tvNoFriend.setVisibility(View.VISIBLE);
                    tvNoFriend.setText("不存在“" + filterStr + "”好友");
                }
                //将过滤集合 数据 同步到 mSortFriends
                mSortFriends.clear();
                mSortFriends.addAll(mSearchSortFriends);
                // The adapter reads mSortFriends directly, so this refresh is enough to show the
                // matches.
                mAdapter.notifyDataSetChanged();
            }
        });
        recy_contacts = (RecyclerView) findViewById(R.id.recy_contacts);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(RecyclerView.VERTICAL);
        recy_contacts.setLayoutManager(manager);
        initListAdapter();
        // Read here, before loadData runs, because both the quick-create self row and the row
        // guards compare against this id.
        mLoginUserId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();

        mSideBar = (SideBar) findViewById(R.id.sidebar);
        mTextDialog = (TextView) findViewById(R.id.text_dialog);
        mSideBar.setTextView(mTextDialog);
        // 设置右侧触摸监听
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection yields -1 when no row starts with the touched letter, and
                // the list then stays where it is. Offset 0 puts the section's first row at the
                // top.
                int position = ListUtil.getPositionForSection(mSortFriends, s.charAt(0));
                if (position != -1) {
                    manager.scrollToPositionWithOffset(position, 0);
                    // 显示正在被触摸的字母
                    showTextDialog(s);
                }
            }
        });
        recy_contacts.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int count = manager.getItemCount();
                //firstVisibleItem为当前屏幕顶部显示的item的位置
                int firstVisibleItem = manager.findFirstVisibleItemPosition();
                // Position 0 is skipped because the neighbour check below reads the row before
                // firstVisibleItem.
                if (firstVisibleItem > 0) {
                    String firstletter = ListUtil.getFirstStr(mSortFriends, firstVisibleItem);
                    if (null != firstletter && !firstletter.equals("")) {
                        mSideBar.searchByFirstStr(firstletter);
                        // Scrolling down (the position rose since the last call), the letter pops
                        // up only when the top row differs from the row above it, meaning a new
                        // section just reached the top. Scrolling up, it pops up only when the top
                        // row differs from the row below, meaning it is the last row of its
                        // section. For rows B,C,C at positions 4,5,6, scrolling down to 5 shows C,
                        // and reaching 6 shows nothing.
                        String firstletterUp = mSortFriends.get(firstVisibleItem - 1).getFirstLetter();
                        String firstletterDown = mSortFriends.get(firstVisibleItem + 1).getFirstLetter();
                        if (lvScrollPosition < firstVisibleItem) {
                            if (!firstletter.equals(firstletterUp)) {
                                showTextDialog(firstletter);
                            }
                        } else if (lvScrollPosition > firstVisibleItem) {
                            if (!firstletter.equals(firstletterDown)) {
                                showTextDialog(firstletter);
                            }
                        }
                    }
                }
                // Stored after the checks so the next call compares against this frame's top row.
                lvScrollPosition = firstVisibleItem;
            }
        });

    }

    private void initListAdapter() {
        mAdapter = new CommonRecyclerAdapter<BaseSortModel<Friend>>(R.layout.row_select_contacts, mSortFriends) {
            @Override
            public void convert(BaseViewHolder viewHolder, final int position) {
                TextView catagoryTV = viewHolder.getView(R.id.catagory_title);
                ImageView avatarImg = viewHolder.getView(R.id.avatar_img);
                TextView userNameTV = viewHolder.getView(R.id.user_name_tv);
                CheckBox checkBox = viewHolder.getView(R.id.check_box);
                // A section header shows only on the first row of its letter. For rows A,A,B,
                // position 2 maps back to position 2, so B is shown; position 1 maps back to 0, so
                // its header is hidden.
                int section = ListUtil.getSectionForPosition(mSortFriends, position);
                if (position == ListUtil.getPositionForSection(mSortFriends, section)) {
                    catagoryTV.setVisibility(View.VISIBLE);
                    catagoryTV.setText(mSortFriends.get(position).getFirstLetter());
                } else {
                    catagoryTV.setVisibility(View.GONE);
                }
                Friend user = mSortFriends.get(position).getBean();
                if (user.getUserId().equals("10000")) {
                    avatarImg.setImageResource(R.mipmap.icon);
                } else {
                    AvatarHelper.getInstance().displayUrlAvatar(mActivity, user.getUserId(), avatarImg, true);
                }

                String showName = !TextUtils.isEmpty(user.getRemarkName()) ? user.getRemarkName() : user.getNickName();
                userNameTV.setText(showName);
                // Status 100 marks a chosen row and any other value leaves it unchecked. A
                // recycled view therefore always resets to the current row's status.
                checkBox.setChecked(false);
                if (user.getStatus() == 100) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                // 屏蔽创建快速群聊的时候自己和群组cell选中操作
                if (mQuicklyCreate && (user.getUserId().equals(mLoginUserId) || user.getUserId().equals(mQuicklyId))) {
                    checkBox.setChecked(true);
                }
            }
        };
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int pos) {
                Friend friend = mSortFriends.get(pos).getBean();
                if (friend == null) {
                    return;
                }
                // 判断是否是@功能
                if (isAltFriends) {
                    // Only a row that is not yet chosen counts against a limit, so deselecting is
                    // always allowed. The cap is 10 in @ mode and 20 in every mode, both counted
                    // from mSelectPositions.
                    if (mSortFriends.get(pos).getBean().getStatus() != 100) {
                        // 最多选择10个
                        if (mSelectPositions.size() >= 10) {
                            ToastUtil.showToast(mActivity, "最多能@10个人");
                            return;
                        }
                    }
                }
                // 单次最多选择20个人
                if (mSelectPositions.size() >= 20 && friend.getStatus() != 100) {
                    ToastUtil.showToast(getContext(), "一次只能选择20人");
                    return;
                }

                // In quick-create mode the logged-in user and the mQuicklyId user stay checked:
                // convert forces their boxes on, and these guards stop them from being toggled.
                if (mQuicklyCreate) {
                    if (friend.getUserId().equals(mLoginUserId)) {
                        ToastUtil.showToast(mActivity, getString(R.string.tip_cannot_remove_self));
                        return;
                    }
                    if (friend.getUserId().equals(mQuicklyId)) {
                        ToastUtil.showToast(mActivity,
                                getString(R.string.tip_quickly_group_cannot_remove) + mQuicklyName);
                        return;
                    }
                }
                // Matching by user id rather than using pos alone updates every row holding that
                // id. friend is the bean at pos, so for that row both setStatus calls change the
                // same object.
                for (int i = 0; i < mSortFriends.size(); i++) {
                    if (mSortFriends.get(i).getBean().getUserId().equals(friend.getUserId())) {
                        if (friend.getStatus() != 100) {
                            friend.setStatus(100);
                            mSortFriends.get(i).getBean().setStatus(100);
                            SelectContactsBean bean = new SelectContactsBean();
                            bean.setUserId(friend.getUserId());
                            bean.setSelect(true);
                            // The posted bean also reaches helloEventBus, which sets the same
                            // status on the matching rows of mAllSortFriends.
                            EventBus.getDefault().post(bean);
                        } else {
                            friend.setStatus(101);
                            mSortFriends.get(i).getBean().setStatus(101);
                            SelectContactsBean bean = new SelectContactsBean();
                            bean.setUserId(friend.getUserId());
                            bean.setSelect(false);
                            EventBus.getDefault().post(bean);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        ((SimpleItemAnimator) recy_contacts.getItemAnimator()).setSupportsChangeAnimations(false); //设置item刷新时不进行闪烁
        // This must come before setAdapter: RecyclerView.Adapter throws IllegalStateException on
        // this call once it has observers, and setAdapter registers one.
        mAdapter.setHasStableIds(true); // 普通的Abapter也可以启动这个开关， 防止刷新 图片闪烁

        recy_contacts.setAdapter(mAdapter);
    }

    /**
     * Runs on the main thread because it mutates the adapter's list and refreshes it. Every row
     * with the user id in the full list, also one that the search hides, is updated, and an id
     * that is not in it only causes a refresh.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(SelectContactsBean message) {
        for (int i = 0; i < mAllSortFriends.size(); i++) {
            if (mAllSortFriends.get(i).getBean().getUserId().equals(message.getUserId())) {
                if (message.isSelect()) {
                    mAllSortFriends.get(i).getBean().setStatus(100);
                } else {
                    mAllSortFriends.get(i).getBean().setStatus(101);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * ListView根据按键提示标签
     */
    private void showTextDialog(String str) {
        mTextDialog.setText(str);
        mTextDialog.setVisibility(View.VISIBLE);
        // Removing any pending message 0 before posting a new one restarts the 100 ms timer. The
        // letter stays up while touches or scrolls keep arriving and hides 100 ms after the last
        // one.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 100);// 100毫秒之后隐藏
    }

    /**
     * Built with the no-argument constructor when the fragment is constructed, so it posts to that
     * thread's looper; message 0 is the only one it acts on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // gone AlphaAnimation
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(1000);
                alphaAnimation.setFillAfter(true);
                mTextDialog.startAnimation(alphaAnimation);
                mTextDialog.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * loadData's name function uses this to test friends against the ids the activity passed in
     * mExistIds.
     */
    private boolean isExist(Friend f) {
        return mExistIds.contains(f.getUserId());
    }

    private void loadData() {
        // Both callbacks below dismiss this dialog on the UI thread: the error callback after a
        // failure, and the uiThread block after a success.
        DialogUtil.showDefaulteMessageProgressDialog(getActivity());
        final SelectContactsFragment fragment = SelectContactsFragment.this;
        AsyncUtils.doAsync(fragment, e -> {
            ReportUtil.post("加载数据失败，", e);
            AsyncUtils.runOnUiThread(fragment.requireContext(), ctx -> {
                DialogUtil.dismissProgressDialog(fragment.getFragmentManager());
                ToastUtil.showToast(ctx, R.string.data_exception);
            });
        }, context -> {
            // Runs off the main thread, so it touches no views; its results reach the UI thread
            // through context.uiThread.
            List<Friend> friends = FriendDao.getInstance().getFriendListForGroup();
            // In quick-create mode a Friend carrying only the logged-in user's id and nickname is
            // put first, so that user appears in the list and can be kept checked.
            if (fragment.mQuicklyCreate) {
                Friend loginFriend = new Friend();
                loginFriend.setUserId(fragment.mLoginUserId);
                loginFriend.setNickName(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
                friends.add(0, loginFriend);
            }
            Map<String, Integer> existMap = new HashMap<>();
            // When mExistIds is set, the name function returns null instead of the display name
            // for friends whose id it contains. existMap is passed to SortHelper here and then
            // handed to the side bar.
            List<BaseSortModel<Friend>> temp = (fragment.mExistIds != null) ? SortHelper.toSortedModelList(friends, existMap, (item) -> {
                if (fragment.isExist(item)) {
                    return null;
                } else {
                    return item.getShowName();
                }
            }) : SortHelper.toSortedModelList(friends, existMap, Friend::getShowName);
            context.uiThread((e) -> {

                DialogUtil.dismissProgressDialog(fragment.getFragmentManager());
                fragment.mSideBar.setExistMap(existMap);
                if (!ListUtil.isListEmpty(temp)) {
                    fragment.mSideBar.searchByFirstStr(temp.get(0).getFirstLetter());
                }
                // Cleared before refilling, because this method also runs again each time the
                // search box is emptied.
                if (fragment.mSortFriends != null) {
                    fragment.mSortFriends.clear();
                }
                if (temp != null && temp.size() > 0) {
                    fragment.mSideBar.setVisibility(View.VISIBLE);
                    fragment.mSideBar.searchByFirstStr(temp.get(0).getFirstLetter());
                    fragment.tvNoFriend.setVisibility(View.GONE);
                } else {
                    fragment.mSideBar.setVisibility(View.GONE);
                    fragment.tvNoFriend.setVisibility(View.VISIBLE);
                    fragment.tvNoFriend.setText("暂无好友");
                }

                // Ids already in the shared selection list get status 100, so rows chosen earlier
                // show as checked after a reload.
                if (fragment.mSelectPositions != null && fragment.mSelectPositions.size() != 0) {
                    // 标记已选中的好友
                    for (int i = 0; i < temp.size(); i++) {
                        for (int y = 0; y < fragment.mSelectPositions.size(); y++) {
                            if (temp.get(i).getBean().getUserId().equals(fragment.mSelectPositions.get(y))) {
                                temp.get(i).getBean().setStatus(100);
                            }
                        }
                    }
                }
                // 跳过 id 为 10000 和 1000 的账号
                for (int i = 0; i < temp.size(); i++) {
                    if (temp.get(i).getBean().getUserId().equals("10000")
                            || temp.get(i).getBean().getUserId().equals("1000")) {
                        continue;
                    } else {
                        fragment.mSortFriends.add(temp.get(i));
                    }
                }
                // The full list is rebuilt from the same filtered rows, so later searches never
                // see the skipped ids.
                fragment.mAllSortFriends.clear();
                fragment.mAllSortFriends.addAll(fragment.mSortFriends);
                fragment.mAdapter.notifyDataSetChanged();
                // Posting select=true for the self and group rows lets helloEventBus, and any
                // other subscriber on the default bus, treat them as chosen from the moment the
                // list loads.
                if (fragment.mQuicklyCreate) {
                    // 在快速群组页面，屏蔽部分cell选中操作
                    for (int i2 = 0; i2 < fragment.mSortFriends.size(); i2++) {
                        Friend friend = fragment.mSortFriends.get(i2).getBean();
                        if (friend.getUserId().equals(fragment.mLoginUserId) || friend.getUserId().equals(fragment.mQuicklyId)) {
                            SelectContactsBean selectContactsBean = new SelectContactsBean();
                            selectContactsBean.setUserId(friend.getUserId());
                            selectContactsBean.setSelect(true);
                            EventBus.getDefault().post(selectContactsBean);
                        }
                    }
                }
            });
        });
    }

}
