/*
 * Shows the user's friends as a letter-sorted, searchable list with checkboxes for picking
 * contacts, hosted by TabSelectContactsActivity, which supplies the existing ids, the preselected
 * ids, the quick-group flag and the chat object. Friends are read from FriendDao on a background
 * thread through AsyncLoader. showFriends then runs on the UI thread, marks the preselected ones
 * and fills friendItems, the adapter's backing list, keeping a full copy in allItems for
 * searching. A tap toggles a friend's status between 100 (checked) and 101 and posts a
 * FriendStatusEvent; onFriendStatusChanged writes that status back into allItems, so it survives
 * filtering. The sidebar and the scroll listener map between letter sections and rows to jump and
 * to show a fading letter hint.
 */
package com.sk.weichat.ui.groupchat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sk.weichat.Logger;
import com.sk.weichat.R;
import com.sk.weichat.adapter.BaseFriendAdapter;
import com.sk.weichat.adapter.FriendStatusEvent;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.sortlist.SideBar;
import com.sk.weichat.sortlist.SortHelper;
import com.sk.weichat.sortlist.SortItem;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.util.AsyncLoader;
import com.sk.weichat.util.ListUtils;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.ClearEditText;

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

    private ClearEditText searchEditText;
    private RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter in initAdapter; it is always cleared and refilled in
     * place, never reassigned, so the adapter keeps seeing the same list.
     */
    private List<SortItem<Friend>> friendItems = new ArrayList<>();
    /**
     * Scratch list holding the current search matches before they are copied into friendItems.
     */
    private List<SortItem<Friend>> filteredItems = new ArrayList<>();
    /**
     * Full result of the last load; search filters from here, and status events are applied here
     * so hidden rows keep their checks.
     */
    private List<SortItem<Friend>> allItems = new ArrayList<>();
    private Set<String> existingUserIds = new HashSet<>();
    private String myUserId;
    private String ownerUserId;
    private String groupName;
    /**
     * Reference obtained from the activity in onAttach; it is read here for preselection and the
     * 20-person limit but never modified by this fragment.
     */
    private List<String> selectedUserIds = new ArrayList<>();
    private BaseFriendAdapter contactsAdapter;
    private TextView noLabelTextView;
    private TextView bestFitTextView;
    private boolean isQuickGroup;
    /**
     * The friendItems index that was first visible on the previous scroll callback, used to tell
     * scroll direction.
     */
    private int currentPosition;
    private SideBar sideBar;
    private TextView dialogTextView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        TabSelectContactsActivity activity_ = (TabSelectContactsActivity) activity;
        existingUserIds = activity_.getExistIds();
        selectedUserIds = activity_.getSelectedIds();
        isQuickGroup = activity_.isQuicklyCreateGroup();
        ownerUserId = activity_.getChatObjectId();
        groupName = activity_.getChatObjectName();
    }

    public static SelectContactsFragment newInstance() {
        return new SelectContactsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_contacts;
    }

    @Override
    protected void initData(Bundle savedInstanceState, boolean savedInstanceStateIsNull) {
        // initViews must run first: it sets myUserId, the adapter and the sidebar, all of which
        // loadFriends and showFriends use.
        initViews();
        loadFriends();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times, so registration is guarded to avoid a double register;
        // unregistering only in onDestroy keeps events arriving while the fragment is stopped.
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

    private void initViews() {
        noLabelTextView = (TextView) findViewById(R.id.tv_no_label_friend);
        bestFitTextView = (TextView) findViewById(R.id.tv_best_fit_friend);
        searchEditText = (ClearEditText) findViewById(R.id.search_et);
        searchEditText.setHint("请输入昵称或备注名");
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty query filters allItems, the full load kept by showFriends, so a
                // shorter query brings its matches back. An empty query reloads everything.
                filteredItems.clear();
                String name = searchEditText.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    searchCleared = true;
                    loadFriends();
                    noLabelTextView.setVisibility(View.GONE);
                    bestFitTextView.setVisibility(View.GONE);
                    sideBar.setVisibility(View.VISIBLE);
                    return;
                }
                friendItems.clear();
                friendItems.addAll(allItems);
                for (int i = 0; i < friendItems.size(); i++) {
                    // The remark name wins when present, so a friend with remark "Boss" and
                    // nickname "Jiang" matches "Bo" but not "an"; the match is a case-sensitive
                    // substring test.
                    String name2 = TextUtils.isEmpty(friendItems.get(i).getBean().getRemarkName()) ? friendItems.get(i).getBean().getNickName() : friendItems.get(i).getBean().getRemarkName();
                    if (name2.contains(name)) {
                        filteredItems.add(friendItems.get(i));
                    }
                }

                if (filteredItems.size() > 0) {
                    noLabelTextView.setVisibility(View.GONE);
                    bestFitTextView.setVisibility(View.VISIBLE);
                } else {
                    bestFitTextView.setVisibility(View.GONE);
                    noLabelTextView.setVisibility(View.VISIBLE);
                    noLabelTextView.setText("不存在“" + name + "”好友");
                }
                friendItems.clear();
                friendItems.addAll(filteredItems);
                // friendItems is rebuilt in place so the adapter redraws only the matches.
                contactsAdapter.notifyDataSetChanged();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recy_contacts);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        initAdapter();

        myUserId = coreManager.getSelf().getUserId();

        sideBar = (SideBar) findViewById(R.id.sidebar);
        dialogTextView = (TextView) findViewById(R.id.text_dialog);
        sideBar.setTextView(dialogTextView);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // -1 means no row starts with the touched letter, so nothing scrolls and no hint
                // is shown.
                int position = ListUtils.getPositionForSection(friendItems, s.charAt(0));
                if (position != -1) {
                    // The +1 pairs with the -1 the scroll listener applies to the first visible
                    // position when indexing friendItems.
                    layoutManager.scrollToPositionWithOffset(position + 1, 0);
                    showLetterHint(s);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // getChildCount is the number of attached rows, not an index; added to the first
                // visible position it tells whether the list has reached its end.
                int lastVisibleItemPosition = layoutManager.getChildCount();
                int itemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Only updates while past the first two rows and not at the bottom, so the indexes
                // firstVisible-2 and firstVisible into friendItems stay in use only away from the
                // ends.
                if (firstVisibleItemPosition > 1 && lastVisibleItemPosition + firstVisibleItemPosition < itemCount) {
                    int position = firstVisibleItemPosition - 1;
                    String nowLetter = ListUtils.getLetterForPosition(friendItems, position);
                    sideBar.setChooseLetter(nowLetter);

                    String preLetter = ListUtils.getLetterForPosition(friendItems, firstVisibleItemPosition - 2);
                    String nextLetter = ListUtils.getLetterForPosition(friendItems, firstVisibleItemPosition);
                    // Example: first visible 5 gives position 4; coming from currentPosition 3,
                    // the hint shows only if the letter at 4 differs from the one at 3, that is
                    // when a new section's first row is crossed.
                    if (currentPosition < position) { // 向上滑动
                        if (!nowLetter.equals(preLetter)) {
                            showLetterHint(nowLetter);
                        }
                    } else if (currentPosition > position) { // 向下滑动
                        if (!nowLetter.equals(nextLetter)) {
                            showLetterHint(nowLetter);
                        }
                    }
                }
                // Recorded on every scroll, including the ones skipped by the range check, so
                // direction is always judged against the last callback.
                currentPosition = firstVisibleItemPosition - 1;
            }
        });
    }

    private void initAdapter() {
        contactsAdapter = new BaseFriendAdapter(R.layout.row_select_contacts, friendItems) {

            @Override
            public void bindItem(BaseViewHolder holder, int position) {
                TextView catagoryTitle = holder.getView(R.id.catagory_title);
                ImageView avatarImg = holder.getView(R.id.avatar_img);
                TextView userName = holder.getView(R.id.user_name_tv);
                CheckBox checkBox = holder.getView(R.id.check_box);

                // A row shows the section title only if it is the first row of its section; e.g.
                // in "Amy, Ann, Bob" only Amy and Bob get the A and B headers.
                int section = ListUtils.getSectionForPosition(friendItems, position);
                if (position == ListUtils.getPositionForSection(friendItems, section)) {
                    catagoryTitle.setVisibility(View.VISIBLE);
                    catagoryTitle.setText(friendItems.get(position).getFirstLetter());
                } else {
                    catagoryTitle.setVisibility(View.GONE);
                }

                Friend user = friendItems.get(position).getBean();
                // This one id shows the bundled app icon instead of a loaded avatar.
                if (user.getUserId().equals("10000")) {
                    avatarImg.setImageResource(R.mipmap.icon);
                } else {
                    AvatarLoader.getInstance().displayAvatar(user.getUserId(), avatarImg, true);
                }
                userName.setText(!TextUtils.isEmpty(user.getRemarkName()) ? user.getRemarkName() : user.getNickName());

                checkBox.setChecked(false);
                // Status 100 is the checked state throughout this fragment; any other value
                // renders unchecked.
                if (user.getStatus() == 100) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                // In quick-group mode the self and owner rows always render checked, whatever
                // their status.
                if (isQuickGroup) {
                    if (user.getUserId().equals(myUserId) || user.getUserId().equals(ownerUserId)) {
                        checkBox.setChecked(true);
                    }
                }
            }
        };

        contactsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // With more than 20 ids already in the shared list, every tap only shows this
                // toast, including a tap that would uncheck.
                if (selectedUserIds.size() > 20) {
                    ToastUtil.showToast(context, "一次只能选择20人");
                } else {
                    // 得到点击的用户对象
                    Friend user = (Friend) ((SortItem) friendItems.get(position)).bean;
                    // Self and the chat owner cannot be toggled in quick-group mode; the click
                    // returns before any status change or event.
                    if (isQuickGroup) {
                        if (user.getUserId().equals(myUserId)) {
                            ToastUtil.showToast(context, getString(R.string.tip_cannot_remove_self));
                            return;
                        }
                        if (user.getUserId().equals(ownerUserId)) {
                            ToastUtil.showToast(context, getString(R.string.tip_quickly_group_cannot_remove) + groupName);
                            return;
                        }
                    }

                    // Every row whose id equals the tapped one is updated, and one event is posted
                    // per match, which onFriendStatusChanged then applies to allItems.
                    for (int i = 0; i < friendItems.size(); i++) {
                        if (friendItems.get(i).getBean().getUserId().equals(user.getUserId())) {
                            // Toggling flips 100 to 101 and anything else to 100, so a friend with
                            // no status set is checked on the first tap.
                            if (user.getStatus() != 100) {
                                user.setStatus(100);
                                friendItems.get(i).getBean().setStatus(100);
                                FriendStatusEvent event = new FriendStatusEvent();
                                event.setUserId(user.getUserId());
                                event.setChecked(true);
                                EventBus.getDefault().post(event);
                            } else {
                                user.setStatus(101);
                                friendItems.get(i).getBean().setStatus(101);
                                FriendStatusEvent event = new FriendStatusEvent();
                                event.setUserId(user.getUserId());
                                event.setChecked(false);
                                EventBus.getDefault().post(event);
                            }
                            contactsAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        contactsAdapter.setHasStableIds(true);
        recyclerView.setAdapter(contactsAdapter);
    }

    /**
     * 用来响应刷新UI的事件,updata界面
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onFriendStatusChanged(FriendStatusEvent event) {
        // The status is applied to every row with the event's id in the full load, also to rows
        // that the search hides. Ids not in it are ignored, but the adapter still refreshes.
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).getBean().getUserId().equals(event.getUserId())) {
                if (event.isChecked()) {
                    allItems.get(i).getBean().setStatus(100);
                } else {
                    allItems.get(i).getBean().setStatus(101);
                }
            }
        }
        contactsAdapter.notifyDataSetChanged();
    }

    private boolean searchCleared;

    private void loadFriends() {
        // searchCleared is set once the search box has been emptied and never reset, so reloads
        // after that run without the progress dialog.
        if (!searchCleared && !ProgressDialogUtil.isShowing()) {
            ProgressDialogUtil.show(getActivity());
        }
        // loadFriendData runs off the UI thread; any exception goes to onLoadError instead of
        // reaching showFriends.
        AsyncLoader.doAsync(this, e -> onLoadError(e), callback -> loadFriendData(callback));
    }

    private void onLoadError(Throwable e) throws Exception {
        Logger.error("加载数据失败，", e);
        // Hops back to the UI thread, since the dialog and toast need it; requireContext throws if
        // the fragment is already detached.
        AsyncLoader.runOnUiThread(requireContext(), context -> onDataError(context));
    }

    /**
     * Static and given only a Context, so the UI step holds no reference to the fragment.
     */
    private static void onDataError(Context context) throws Exception {
        ProgressDialogUtil.dismiss();
        ToastUtil.showToast(context, R.string.data_exception);
    }

    private void loadFriendData(AsyncLoader.TaskCallback callback) throws Exception {
        // Runs on the background thread; the list is mutated below, so in quick-group mode the
        // user's own entry is put at index 0 before sorting.
        List<Friend> list = FriendDao.getInstance().getAllFriends(myUserId);
        if (isQuickGroup) {
            Friend friend = new Friend();
            friend.setUserId(myUserId);
            friend.setNickName(coreManager.getSelf().getNickName());
            list.add(0, friend);
        }
        // Filled by SortHelper while sorting and then passed to the sidebar.
        Map<String, Integer> existMap = new HashMap<>();
        List<SortItem<Friend>> sortedList;
        if (existingUserIds != null) {
            // With an existing-id set, the name function yields null for ids already in it, so
            // those friends get no name for sorting.
            sortedList = SortHelper.toSortedModelList(list, existMap, candidate -> this.getSelectableName(candidate));
        } else {
            sortedList = SortHelper.toSortedModelList(list, existMap, Friend::getShowName);
        }
        callback.uiThread((AsyncLoader.Callback<SelectContactsFragment>) fragment -> showFriends(existMap, sortedList, fragment));
    }

    private String getSelectableName(Friend friend) {
        if (isExistingFriend(friend)) {
            return null;
        }
        return friend.getShowName();
    }

    private void showFriends(Map<String, Integer> existMap, List<SortItem<Friend>> sortedList, SelectContactsFragment fragment /* 这个参数没用 */) throws Exception {
        // Runs on the UI thread after loading; it dismisses the dialog whether or not a dialog was
        // shown.
        ProgressDialogUtil.dismiss();

        sideBar.setExistMap(existMap);
        if (!ListUtils.isEmpty(sortedList)) {
            sideBar.setChooseLetter(sortedList.get(0).getFirstLetter());
        }

        if (friendItems != null) {
            friendItems.clear();
        }
        if (sortedList != null && sortedList.size() > 0) {
            sideBar.setVisibility(View.VISIBLE);
            sideBar.setChooseLetter(sortedList.get(0).getFirstLetter());
            noLabelTextView.setVisibility(View.GONE);
        } else {
            sideBar.setVisibility(View.GONE);
            noLabelTextView.setVisibility(View.VISIBLE);
            noLabelTextView.setText("暂无好友");
        }

        // Preselection is applied to freshly loaded beans, so reloads after a cleared search
        // restore the activity's selected ids; the double loop costs rows × selected ids.
        if (selectedUserIds != null && selectedUserIds.size() != 0) {
            for (int j = 0; j < sortedList.size(); j++) {
                for (int i = 0; i < selectedUserIds.size(); i++) {
                    if (sortedList.get(j).getBean().getUserId().equals(selectedUserIds.get(i))) {
                        sortedList.get(j).getBean().setStatus(100);
                    }
                }
            }
        }

        friendItems.addAll(sortedList);
        // allItems is refreshed from the new load so later searches filter the latest data.
        allItems.clear();
        allItems.addAll(friendItems);
        contactsAdapter.notifyDataSetChanged();

        // In quick-group mode self and owner are forced checked by posting events, which
        // onFriendStatusChanged applies to allItems.
        if (isQuickGroup) {
            for (int i = 0; i < friendItems.size(); i++) {
                Friend friend = friendItems.get(i).getBean();
                if (friend.getUserId().equals(myUserId) || friend.getUserId().equals(ownerUserId)) {
                    FriendStatusEvent event = new FriendStatusEvent();
                    event.setUserId(friend.getUserId());
                    event.setChecked(true);
                    EventBus.getDefault().post(event);
                }
            }
        }
    }

    /**
     * Each call cancels any pending hide and schedules a new one 100 ms later, so rapid letter
     * changes keep the hint up until they stop.
     */
    private void showLetterHint(String str) {
        dialogTextView.setText(str);
        dialogTextView.setVisibility(View.VISIBLE);
        hideHandler.removeMessages(0);
        hideHandler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the fragment.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Fades alpha from 1 to 0 over 1000 ms with fillAfter, and sets the view GONE in
                // the same step.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(1000);
                alphaAnimation.setFillAfter(true);
                dialogTextView.startAnimation(alphaAnimation);
                dialogTextView.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Only reached from getSelectableName, which loadFriendData uses only when existingUserIds is
     * non-null.
     */
    private boolean isExistingFriend(Friend friend) {
        return existingUserIds.contains(friend.getUserId());
    }
}
