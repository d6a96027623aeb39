/*
 * Lists friends who have one-to-one recent sessions, so the user can pick several of them inside
 * TabSelectContactsActivity. It reads the shared selection state and mode flags from that activity
 * in onAttach. A friend's pick state is stored on the Friend itself as status 100 (picked) or 101
 * (not picked). Each toggle posts a SelectContactsBean over EventBus, and beans posted anywhere on
 * the bus update matching rows here, which keeps the tabs in step. In quick-create mode the
 * current user and the target user are pre-picked and cannot be unpicked.
 */
package com.evrinia.yueliao.module_im.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.adapter.CommonRecyclerAdapter;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.fragment.EasyFragment;
import com.evrinia.yueliao.module_base.funtion.contact.bean.SelectContactsBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecentContactsFragment extends EasyFragment {
    private String mLoginUserId;
    private List<Friend> mSortFriends = new ArrayList<>();
    private RecyclerView recy_recent_contacts;

    private TextView empty;

    private CommonRecyclerAdapter mAdapter;
    private boolean mQuicklyCreate;
    private String mQuicklyId;
    private String mQuicklyName;
    private boolean isAltFriends;
    private List<String> mAltFriendList = new ArrayList<>();
    private List<String> mSelectPositions = new ArrayList<>();
    /**
     * Ids already present that must not be listed; replaced in onAttach by the activity's value.
     */
    private Set<String> mExistIds = new HashSet<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a TabSelectContactsActivity; any other activity throws
        // ClassCastException here.
        TabSelectContactsActivity tabSelectContactsActivity = (TabSelectContactsActivity) activity;
        mExistIds = tabSelectContactsActivity.getExistIds();
        // Read by the click limits but never changed by this fragment, so the size checks rely on
        // whatever else updates this list.
        mSelectPositions = tabSelectContactsActivity.getSelectPositions();
        mQuicklyCreate = tabSelectContactsActivity.isQuicklyCreate();
        mQuicklyId = tabSelectContactsActivity.getQuicklyId();
        mQuicklyName = tabSelectContactsActivity.getQuicklyName();
        isAltFriends = tabSelectContactsActivity.isAltFriends();
        mAltFriendList = tabSelectContactsActivity.getAltFriendList();
    }

    public static RecentContactsFragment getInstance() {
        return new RecentContactsFragment();
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_recent_contacts;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean viewCreated) {
        // initView must run first, because loadData uses the views, mAdapter and mLoginUserId that
        // it sets up.
        initView();
        loadData();


    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard avoids registering the same subscriber twice when onStart runs again.
        // Registration lasts until onDestroy, so events still arrive while the fragment is
        // stopped.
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
        recy_recent_contacts = (RecyclerView) findViewById(R.id.recy_recent_contacts);
        empty = (TextView) findViewById(R.id.empty);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recy_recent_contacts.setLayoutManager(manager);
        initListAdapter();
        // Set after the adapter is built; this is enough because convert reads it only when rows
        // are bound.
        mLoginUserId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
    }

    private void loadData() {
        // Keeps only sessions of type 0 whose id is not "10000" and that have a matching friend
        // record. When mExistIds is set, it also drops ids in that set.
        List<Session> sessions = BaseHttpManager.getDBDao(SessionDao.class).getSessionMsgList();
        for (int i = 0; i < sessions.size(); ++i) {
            if (sessions.get(i).getSessionType() == 0) {
                if (!sessions.get(i).getSessionId().equals("10000")) {
                    Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getReplyFriend(sessions.get(i).getSessionId());
                    if (friend != null) {
                        // A null mExistIds means nothing is excluded and every found friend is
                        // added.
                        if (mExistIds != null) {
                            if (!isExist(sessions.get(i).getSessionId())) {
                                mSortFriends.add(friend);
                            }
                        } else {
                            mSortFriends.add(friend);
                        }
                    }
                }
            }
        }
        // Switches between the empty placeholder and the list depending on whether any friend
        // survived the filters.
        if (mSortFriends.size() == 0) {
            empty.setVisibility(View.VISIBLE);
            recy_recent_contacts.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.GONE);
            recy_recent_contacts.setVisibility(View.VISIBLE);

        }
        mAdapter.notifyDataSetChanged();
        // In quick-create mode, posts a pick event for the current user and the target user if
        // they appear in the list, so other subscribers record them as picked. Their rows here are
        // forced to checked in convert anyway.
        if (mQuicklyCreate) {
            for (int i = 0; i < mSortFriends.size(); ++i) {
                Friend friend = mSortFriends.get(i);
                if (friend.getUserId().equals(mLoginUserId) || friend.getUserId().equals(mQuicklyId)) {
                    SelectContactsBean selectContactsBean = new SelectContactsBean();
                    selectContactsBean.setUserId(friend.getUserId());
                    selectContactsBean.setSelect(true);
                    EventBus.getDefault().post(selectContactsBean);
                }
            }
        }

    }

    private void initListAdapter() {
        mAdapter = new CommonRecyclerAdapter(R.layout.row_select_contacts, mSortFriends) {
            @Override
            public void convert(BaseViewHolder helper, int position) {
                ImageView avatarImg = (ImageView) helper.getView(R.id.avatar_img);
                TextView userNameTv = (TextView) helper.getView(R.id.user_name_tv);
                CheckBox checkBox = (CheckBox) helper.getView(R.id.check_box);

                Friend friend = mSortFriends.get(position);

                if (friend.getUserId().equals("10000")) {
                    avatarImg.setImageResource(R.mipmap.icon);
                } else {
                    AvatarHelper.getInstance().displayUrlAvatar(mActivity, friend.getUserId(), avatarImg, true);
                }

                userNameTv.setText(TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName());
                // Rows are reused, so the checkbox is reset on every bind and then derived from
                // status 100.
                checkBox.setChecked(false);

                if (friend.getStatus() == 100) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                // 快速建群禁止反选自己和构建群组
                if (mQuicklyCreate && (friend.getUserId().equals(mLoginUserId)
                        || friend.getUserId().equals(mQuicklyId))) {
                    checkBox.setChecked(true);
                }
            }
        };


        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Same object as mSortFriends.get(position), so a status change through either
                // reference affects one row.
                Friend friend = mSortFriends.get(position);
                if (friend == null) {
                    return;
                }

                // While picking @ targets, at most 10 are allowed. Unpicking is always possible
                // because picked rows (status 100) skip both caps. For example, with 10 picked,
                // tapping a new row shows the toast, while tapping a picked row carries on.
                if (isAltFriends && mSelectPositions.size() >= 10 && mSortFriends.get(position).getStatus() != 100) {
                    ToastUtil.showToast(mActivity, "最多能@10个人");
                    return;
                }
                // 最多选择联系人限制
                if (mSelectPositions.size() >= 20 && friend.getStatus() != 100) {
                    ToastUtil.showToast(getContext(), "一次只能选择20人");
                } else {

                    // In quick-create mode, tapping the current user or the target user only shows
                    // a toast, so these two can never be unpicked.
                    if (mQuicklyCreate) {
                        if (friend.getUserId().equals(mLoginUserId)) {
                            ToastUtil.showToast(mActivity, getString(R.string.tip_cannot_remove_self));
                            return;
                        } else if (friend.getUserId().equals(mQuicklyId)) {
                            ToastUtil.showToast(mActivity, getString(R.string.tip_quickly_group_cannot_remove) + mQuicklyName);
                            return;
                        }
                    }
                    // Finds rows by user id. It flips 100 to 101 or 101 to 100 and posts the new
                    // state so the other tabs and the host can follow.
                    for (int i = 0; i < mSortFriends.size(); ++i) {
                        if (mSortFriends.get(i).getUserId().equals(friend.getUserId())) {
                            if (friend.getStatus() != 100) {
                                friend.setStatus(100);
                                mSortFriends.get(i).setStatus(100);

                                SelectContactsBean selectContactsBean = new SelectContactsBean();
                                selectContactsBean.setUserId(friend.getUserId());
                                selectContactsBean.setSelect(true);
                                EventBus.getDefault().post(selectContactsBean);

                            } else {
                                friend.setStatus(101);
                                mSortFriends.get(i).setStatus(101);

                                SelectContactsBean selectContactsBean = new SelectContactsBean();
                                selectContactsBean.setUserId(friend.getUserId());
                                selectContactsBean.setSelect(false);
                                EventBus.getDefault().post(selectContactsBean);
                            }
                            // Rebinds the whole list; together with turning off change animations
                            // above, this avoids checkbox flicker.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

        });
        ((SimpleItemAnimator) recy_recent_contacts.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter.setHasStableIds(true);

        recy_recent_contacts.setAdapter(mAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(SelectContactsBean selectContacts) {
        for (int i = 0; i < mSortFriends.size(); ++i) {
            if (mSortFriends.get(i).getUserId().equals(selectContacts.getUserId())) {
                if (selectContacts.isSelect()) {
                    mSortFriends.get(i).setStatus(100);
                } else {
                    mSortFriends.get(i).setStatus(101);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private boolean isExist(String id) {
        // Membership test against the exclusion set; loadData calls it only when that set is
        // non-null.
        return mExistIds.contains(id);
    }
}
