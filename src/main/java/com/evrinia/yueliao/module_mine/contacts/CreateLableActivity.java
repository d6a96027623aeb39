/*
 * Screen for creating a label or editing an existing one; which mode applies depends on whether a
 * Label arrives in the launching Intent. In edit mode, the label's member ids are looked up in the
 * local friend table off the main thread, sorted by SortHelper and shown in a letter-grouped list
 * with a side index bar. Members can be removed, or added through a picker launched for result. On
 * finish, the name is checked against the other labels, the label is created or renamed, and the
 * member list is then sent to the server and written to LabelDao. friendList is the shared state
 * that the adapter, side bar, member count and finish-button rule all read.
 */
package com.evrinia.yueliao.module_mine.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Label;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.LabelDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.BaseSortModel;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SideBar;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SortHelper;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.makeramen.roundedimageview.RoundedImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/user/CreateLableActivity")
public class CreateLableActivity extends EditBaseActivity implements View.OnClickListener {

    /**
     * Intent keys shared with the launch helper and the ARouter injector. Both extras are
     * optional, and a missing label puts the screen in create mode.
     */
    static final String LabelKey = "CreateLabelActivity2_LabelKey";
    static final String OriginalLabelsKey = "CreateLabelActivity2_originalLabels";
    @Autowired(name = LabelKey)
    public Label label;
    /**
     * Member rows in display order. The adapter holds this same list object, so every change here
     * needs notifyDataSetChanged before it shows.
     */
    List<BaseSortModel<Friend>> friendList = new ArrayList<>();
    @Autowired(name = OriginalLabelsKey)
    public ArrayList<Label> originalLabels;
    TextView tvFinish;
    EditText edtName;
    TextView tvTipsLabelMembers, tvSlideDialog;
    /**
     * Request code for the member picker, matched in onActivityResult.
     */
    private final static int request_add_member = 7561;
    private LabelFriendAdapter adapter;
    private RecyclerView recyclerView;
    private SideBar mSideBar;
    private List<BaseSortModel<Friend>> originalFriendList = new ArrayList<>();


    /**
     * Message 0 fades the letter bubble out over one second. showTextDialog clears any pending
     * message 0 before posting a new one 100 ms ahead, so a burst of calls keeps the bubble up
     * until 100 ms after the last call.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(1000);
                animation.setFillAfter(true);
                tvSlideDialog.startAnimation(animation);
                tvSlideDialog.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Launches this screen for a result. Pass a null label to create a new one, and pass the
     * existing labels so duplicate names can be refused.
     */
    public static void startCreateLabelActivityForResult(Activity context, int requestCode, Label label, ArrayList<Label> labels) {
        Intent intent = new Intent(context, CreateLableActivity.class);
        intent.putExtra(LabelKey, (Serializable) label);
        intent.putParcelableArrayListExtra(OriginalLabelsKey, labels);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_label2);
        // Extras are read again here with null and key checks, so a missing Intent or extra yields
        // null instead of failing. This must come before initActionBar and initView, which choose
        // the title and the prefilled name from label.
        label = getIntent() != null && getIntent().hasExtra(LabelKey) ? (Label) getIntent().getParcelableExtra(LabelKey) : null;
        originalLabels = getIntent() != null && getIntent().hasExtra(OriginalLabelsKey) ? getIntent().getParcelableArrayListExtra(OriginalLabelsKey) : null;

        // initActionBar must run before initView, because initView ends with adjust, which writes
        // to tvFinish, set up in the action bar.
        initActionBar();
        initView();
        initData();
    }

    private void initData() {

        // Create mode starts with an empty member list, so nothing is loaded.
        if (null == label) {
            return;
        }
        Map<String, Integer> existMap = new HashMap<>();
        friendList.clear();
        // The label stores its members as a JSON array of user id strings, e.g. ["u1","u2"].
        List<String> userIds = JSON.parseArray(label.getUserIdList(), String.class);
        final List<Friend> friends = new ArrayList<>();
        Observable.create(new ObservableOnSubscribe<List<BaseSortModel<Friend>>>() {

            @Override
            public void subscribe(ObservableEmitter<List<BaseSortModel<Friend>>> e) throws Exception {
                // With no parsable ids nothing is emitted, so the list, the count and the side bar
                // stay as they are.
                if (null == userIds) {
                    return;
                }
                for (String userId : userIds) {
                    // Each id is looked up in the local friend table on the io scheduler. The
                    // sorted models, and the letter map that SortHelper fills, are handed to the
                    // main thread below.
                    Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(userId);
                    friends.add(friend);
                }

                e.onNext(SortHelper.toSortedModelList(friends, existMap, Friend::getShowName));

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BaseSortModel<Friend>>>() {
            @Override
            public void accept(List<BaseSortModel<Friend>> baseSortModels) throws Exception {
                if (null != baseSortModels) {
                    friendList.addAll(baseSortModels);
                    originalFriendList.addAll(baseSortModels);
                }
                // existMap is filled inside toSortedModelList, before onNext is called, so it is
                // complete when read here.
                mSideBar.setExistMap(existMap);
                adapter.notifyDataSetChanged();
                tvTipsLabelMembers.setText(getString(R.string.tag_member) + "(" + friendList.size() + ")");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A loading failure closes the screen instead of showing a partial member list.
                ToastUtil.showToast(mContext, "加载标签成员失败");
                finish();
            }
        });
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        TextView tv_title_center = (TextView) findViewById(R.id.tv_title_center);
        if (null != label) {
            tv_title_center.setText(R.string.edit_tag);
        } else {
            tv_title_center.setText(R.string.create_tag);
        }

        tvFinish = (TextView) findViewById(R.id.tv_title_right);
        tvFinish.setOnClickListener(this);
        tvFinish.setText("完成");
    }

    /**
     * Returns true when any other label's trimmed name equals name exactly, case included. Blank
     * label names never match, and a null originalLabels list means no duplicates.
     */
    private boolean checkName(String name) {
        boolean rs = false;
        if (originalLabels != null) {
            for (int i = 0; i < originalLabels.size(); i++) {
                String labelName = originalLabels.get(i).getGroupName().trim();
                if (!TextUtils.isEmpty(labelName) && labelName.equals(name)) {
                    rs = true;
                    break;
                }
            }
        }
        return rs;
    }

    private void initView() {
        tvTipsLabelMembers = (TextView) findViewById(R.id.tv_tips_label_members);
        edtName = (EditText) findViewById(R.id.edt_name);
        if (null != label) {
            edtName.setText(label.getGroupName());
        }
        // Every edit rechecks whether finish may be enabled. The trimmed text is used, so spaces
        // alone count as empty.
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                adjust(s.toString().trim());
            }
        });
        findViewById(R.id.tv_add_member).setOnClickListener(this);
        mSideBar = (SideBar) findViewById(R.id.slidebar);
        tvSlideDialog = (TextView) findViewById(R.id.tv_dialog);
        mSideBar.setTextView(tvSlideDialog);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {

                // The section is the touched letter's char code. A result of -1 means no member
                // starts with that letter, so the list neither scrolls nor shows the bubble.
                int position = adapter.getPositionForSection(s.charAt(0));

                if (position != -1) {
                    recyclerView.smoothScrollToPosition(position);
                    showTextDialog(s);
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter gets friendList itself, not a copy, so the removals and additions below
        // reach it directly.
        adapter = new LabelFriendAdapter(R.layout.item_edit_label_friend, friendList);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                if (view.getId() == R.id.tv_delete) {
                    // With one member left, the button is disabled before removal because the list
                    // will end up empty. Otherwise at least one member remains afterwards, so
                    // running adjust on the current size still gives the right answer; e.g. 3
                    // members become 2, and the button stays enabled if a name is set.
                    if (friendList.size() == 1) {
                        enableBtnFinish(false);
                    } else {
                        adjust(edtName.getText().toString().trim());
                    }
                    friendList.remove(position);
                    adapter.notifyDataSetChanged();
                    tvTipsLabelMembers.setText(getString(R.string.tag_member) + "(" + friendList.size() + ")");
                }
                // Tapping the row body opens that member's profile page with fixed entry-type
                // extras.
                if (view.getId() == R.id.content) {
                    BaseSortModel<Friend> friend = friendList.get(position);

                    if (friend != null) {
                        ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                                .withString("KEY_FROM_ADD_TYPE", "6")
                                .withString("KEY_FROM_ADD_NEW_TYPE", "16")
                                .withString("userId", friend.getBean().getUserId())
                                .navigation();
                    }

                }

            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // First visible position from the previous onScrolled call, used to tell the scroll
            // direction.
            int lastFirstVisiblePosition;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                int firstVisibleItemPosition = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
                // findFirstVisibleItemPosition gives a negative value when nothing is laid out,
                // e.g. an empty list.
                if (firstVisibleItemPosition < 0) {
                    return;
                }
                // The side bar follows the top visible member's letter. The bubble shows only when
                // the first visible position grows and the item above has a different letter, or
                // shrinks and the item below does; e.g. moving from index 1 to 2 over letters
                // A,A,B shows B.
                String firstCaseStr = friendList.get(firstVisibleItemPosition).getFirstLetter();
                if (firstCaseStr != null && !firstCaseStr.equals("")) {
                    mSideBar.searchByFirstStr(firstCaseStr);
                    if (firstVisibleItemPosition != 0) {
                        String upCastStr = friendList.get(firstVisibleItemPosition - 1).getFirstLetter();
                        String nextCastStr = friendList.get(firstVisibleItemPosition + 1).getFirstLetter();
                        // 向上滑动
                        if (lastFirstVisiblePosition < firstVisibleItemPosition) {
                            if (!firstCaseStr.equals(upCastStr)) {
                                showTextDialog(firstCaseStr);
                            }
                        } else if (lastFirstVisiblePosition > firstVisibleItemPosition) {
                            if (!firstCaseStr.equals(nextCastStr)) {
                                showTextDialog(firstCaseStr);
                            }
                        }
                    }

                }
                lastFirstVisiblePosition = firstVisibleItemPosition;
            }
        });

        // friendList is still empty at this point, since initData runs afterwards and loads
        // asynchronously, so this call disables the button at first.
        adjust(edtName.getText().toString().trim());
    }

    /**
     * Shows letter s in the bubble and restarts its hide timer.
     */
    private void showTextDialog(String s) {
        tvSlideDialog.setText(s);
        tvSlideDialog.setVisibility(View.VISIBLE);
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 100);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.tv_title_right) {
            if (null != label) {

                // When editing, a duplicate name is refused only if it differs from the label's
                // own current name. Saving with the name unchanged therefore passes even if
                // originalLabels contains that name.
                if (checkName(edtName.getText().toString().trim()) && !label.getGroupName().trim().equals(edtName.getText().toString().trim())) {
                    ToastUtil.showToast(mContext, "标签已存在");
                } else {
                    // The rename and the member update are separate requests. Only the member
                    // update decides the result and whether the screen finishes, whatever the
                    // rename returns.
                    if (!label.getGroupName().trim().equals(edtName.getText().toString().trim())) {
                        updateLabelName();

                    }
                    updateUserListToLabel(label);
                }
            } else {
                if (checkName(edtName.getText().toString().trim())) {
                    ToastUtil.showToast(mContext, "标签已存在");
                } else {
                    createLabel();
                }
            }
        } else if (id == R.id.tv_add_member) {
            // The picker receives the current member ids as a JSON array, leaving out the id
            // "10000".
            Intent intent = new Intent(CreateLableActivity.this, SelectLableFriendActivity.class);
            List<String> existUserIds = new ArrayList<>();
            for (int i = 0; i < friendList.size(); i++) {
                if (!friendList.get(i).getBean().getUserId().equals("10000")) {
                    existUserIds.add(friendList.get(i).getBean().getUserId());
                }
            }
            intent.putExtra("exist_ids", JSON.toJSONString(existUserIds));
            startActivityForResult(intent, request_add_member);
        }
    }

    @SuppressLint("CheckResult")
    private void createLabel() {
        BaseHttpManager.addLabel(edtName.getText().toString().trim())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CreateLableActivity.this.showDefaultMessageProgressDialog();
                    }
                })
                .subscribe(r -> {
                    dismissProgressDialog();
                    if (r.getResultCode() == Result.CODE_SUCCESS) {
                        LabelDao.getInstance().createLabel(r.getData());
                        label = r.getData();
                        CreateLableActivity.this.updateUserListToLabel(r.getData());
                    } else {
                        ToastUtil.showToast(CreateLableActivity.this.mContext, r.getResultMsg());
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    ToastUtil.showToast(CreateLableActivity.this.mContext, "创建标签失败");
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The picker returns parallel JSON arrays of ids and names, paired by index. Each pair
        // becomes a Friend with just an id and a nickname.
        if (resultCode == RESULT_OK) {
            if (request_add_member == requestCode) {
                String inviteId = data.getStringExtra("inviteId");
                String inviteName = data.getStringExtra("inviteName");
                List<String> ids = JSON.parseArray(inviteId, String.class);
                List<String> names = JSON.parseArray(inviteName, String.class);

                for (int i = 0; i < ids.size(); ++i) {
                    Friend friend = new Friend();
                    friend.setUserId(ids.get(i));
                    friend.setNickName(names.get(i));
                    BaseSortModel<Friend> friendModel = new BaseSortModel<>();
                    friendModel.setBean(friend);
                    SortHelper.setSortCondition(friendModel, friend.getShowName());
                    friendList.add(friendModel);
                    // Re-sorting after every insert leaves friendList in SortHelper order once the
                    // loop ends.
                    Collections.sort(friendList, SortHelper.getSortComparator());
                }
                // Maps each first letter to the last index holding it, because later puts
                // overwrite earlier ones; e.g. letters A,A,B give A→1 and B→2.
                Map<String, Integer> exitMap = new HashMap<>();
                for (int i = 0; i < friendList.size(); i++) {
                    exitMap.put(friendList.get(i).getFirstLetter(), i);
                }
                mSideBar.setExistMap(exitMap);
                adapter.notifyDataSetChanged();

                // Same rule as adjust: a non-blank name and at least one member.
                if (friendList.size() > 0 && !TextUtils.isEmpty(edtName.getText().toString().trim())) {
                    enableBtnFinish(true);
                } else {
                    enableBtnFinish(false);
                }
                tvTipsLabelMembers.setText(getString(R.string.tag_member) + "(" + friendList.size() + ")");
            }
        }
    }

    @SuppressLint("CheckResult")
    private void updateLabelName() {
        // On success, the local label row is renamed for the signed-in user. A server message is
        // toasted on rejection, and request errors are dropped.
        BaseHttpManager.updateLabelName(label.getGroupId(), edtName.getText().toString().trim())
                .subscribe(r -> {
                    if (r.getResultCode() == Result.CODE_SUCCESS) {
                        LabelDao.getInstance().updateLabelName(CoreManager
                                        .requireSelf(ModuleBase.getContext()).getUserId(),
                                label.getGroupId(),
                                edtName.getText().toString().trim());
                    } else {
                        ToastUtil.showToast(mContext, r.getResultMsg());
                    }
                }, throwable -> {
                });
    }


    @SuppressLint("CheckResult")
    private void updateUserListToLabel(Label room) {
        String userIds = "";
        List<String> userLists = new ArrayList<>();
        for (int i = 0; i < friendList.size(); i++) {
            if (i == friendList.size() - 1) {
                userIds += friendList.get(i).getBean().getUserId();
            } else {
                userIds += friendList.get(i).getBean().getUserId() + ",";
            }
            userLists.add(friendList.get(i).getBean().getUserId());
        }
        String userIdsJson = JSON.toJSONString(userLists);
        BaseHttpManager.updateUserListToLabel(room.getGroupId(), userIds)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CreateLableActivity.this.showDefaultMessageProgressDialog();
                    }
                })
                .subscribe(r -> {
                    dismissProgressDialog();
                    if (r.getResultCode() == Result.CODE_SUCCESS) {
                        LabelDao.getInstance().updateLabelUserIdList(CoreManager.requireSelf(ModuleBase.getContext()).getUserId(),
                                room.getGroupId(), userIdsJson);
                        // Only this success path sets RESULT_OK and closes the screen.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showToast(mContext, r.getResultMsg());
                    }
                }, throwable -> {
                    // Errors only hide the dialog, leaving the screen open for another try.
                    dismissProgressDialog();
                });
    }

    /**
     * Finish is allowed only with a non-empty name and at least one member.
     */
    private void adjust(String name) {
        if (!TextUtils.isEmpty(name) && friendList.size() != 0) {
            enableBtnFinish(true);
        } else {
            enableBtnFinish(false);
        }
    }


    /**
     * Colour and enabled state change together, so the button's look matches whether it can be
     * pressed.
     */
    private void enableBtnFinish(boolean enable) {
        if (enable) {
            tvFinish.setTextColor(getResources().getColor(R.color.colorPrimary));
            tvFinish.setEnabled(true);
        } else {
            tvFinish.setTextColor(getResources().getColor(R.color.text_color_content));
            tvFinish.setEnabled(false);
        }
    }

    /**
     * Binds member rows and acts as a SectionIndexer whose section numbers are first-letter char
     * codes.
     */
    class LabelFriendAdapter extends BaseQuickAdapter<BaseSortModel<Friend>, BaseViewHolder> implements SectionIndexer {

        List<BaseSortModel<Friend>> sortedFriends;

        @Override
        protected void convert(BaseViewHolder helper, BaseSortModel<Friend> item) {
            bindItem(helper, item);
        }

        public LabelFriendAdapter(int layoutResId, @Nullable List<BaseSortModel<Friend>> data) {
            super(layoutResId, data);
            this.sortedFriends = data;
        }

        /**
         * Scans in order for the first member whose upper-cased first letter has code
         * sectionIndex, or returns -1 if none does.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < sortedFriends.size(); i++) {
                BaseSortModel<Friend> model = sortedFriends.get(i);
                char firstChar = model.getFirstLetter().toUpperCase().charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }
            return -1;

        }

        @Override
        public int getSectionForPosition(int position) {
            return sortedFriends.get(position).getFirstLetter().charAt(0);
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        /**
         * A letter header shows only on the first row of each letter group. The row's section is
         * mapped back to its first position and compared; e.g. letters A,A,B at 0,1,2 show headers
         * at 0 and 2.
         */
        protected void bindItem(BaseViewHolder helper, BaseSortModel<Friend> friend) {
            // Registers the row body and the delete button for onItemChildClick in the activity.
            helper.addOnClickListener(new int[]{R.id.content, R.id.tv_delete});
            TextView tvLetter = (TextView) helper.getView(R.id.tv_letter);
            int position = helper.getLayoutPosition();
            int section = getSectionForPosition(position);
            int pos = getPositionForSection(section);
            if (position == pos) {
                tvLetter.setVisibility(View.VISIBLE);
                tvLetter.setText(friend.getFirstLetter());
            } else {
                tvLetter.setVisibility(View.GONE);
            }

            helper.setText(R.id.tv_name, friend.getBean().getNickName());
            RoundedImageView iv_Avatar = (RoundedImageView) helper.getView(R.id.iv_avatar);
            AvatarHelper.getInstance().displayUrlAvatar(mContext, friend.getBean().getUserId(), iv_Avatar, false);
        }

    }

}
