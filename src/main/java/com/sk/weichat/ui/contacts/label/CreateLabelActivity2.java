/*
 * Lets the user create a contact label or edit an existing one, covering its name and its member
 * list. Callers open it through start(), passing an optional label and the labels that already
 * exist. onCreate reads those extras, then builds the title bar and the views. In edit mode it
 * loads the stored members into `friends`, which the adapter displays, and into the
 * `sortedFriends` snapshot. Members are added through the friend picker's result and removed with
 * a row's delete button, and the confirm button is enabled only when the trimmed name is non-empty
 * and at least one member is present. On confirm, a new label is created through createLabel,
 * while an existing one is checked for a duplicate name and renamed if needed; both paths end in
 * saveMembers, which posts the member ids, stores them in LabelDao, returns RESULT_OK and
 * finishes.
 */
package com.sk.weichat.ui.contacts.label;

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

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.Label;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.LabelDao;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.sortlist.SideBar;
import com.sk.weichat.sortlist.SortHelper;
import com.sk.weichat.sortlist.SortItem;
import com.sk.weichat.ui.base.EditBaseActivity;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import io.reactivex.ab;
import io.reactivex.ac;
import io.reactivex.functions.Consumer;
import io.reactivex.z;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class CreateLabelActivity2 extends EditBaseActivity implements View.OnClickListener {

    /**
     * Both intent extra keys are optional: if the label is missing the screen runs in create mode,
     * and if the label list is missing no duplicate-name check is possible.
     */
    static final String EXTRA_LABEL_KEY = "CreateLabelActivity2_LabelKey";
    static final String EXTRA_ORIGINAL_LABELS = "CreateLabelActivity2_originalLabels";

    /**
     * Request code for SelectLabelFriendActivity, matched again in onActivityResult.
     */
    private static final int REQUEST_SELECT_FRIEND = 7561;
    /**
     * The live member list, kept sorted. The adapter holds this same list instance, so each change
     * here, followed by notifyDataSetChanged, updates the rows. saveMembers sends exactly these
     * users.
     */
    List<SortItem<Friend>> friends = new ArrayList<>();
    TextView dialogText;
    TextView memberCountView;
    EditText nameEdit;
    TextView rightTitleView;
    /**
     * Null in create mode; createLabel sets it once the server returns the new label.
     */
    private Label label;
    private RecyclerView recyclerView;
    private LabelMemberAdapter adapter;
    private SideBar sideBar;
    private ArrayList<Label> originalLabels;

    /**
     * Message 0 fades the letter overlay out over 1000 ms and marks it GONE; showLetterOverlay
     * schedules this message.
     */
    private Handler hideHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(1000);
                alphaAnimation.setFillAfter(true);
                dialogText.startAnimation(alphaAnimation);
                dialogText.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Snapshot of the members as loaded; only loadMembers fills it, and hasRemovedMember compares
     * `friends` against it.
     */
    private List<SortItem<Friend>> sortedFriends = new ArrayList<>();

    /**
     * Opens the screen for a result, so the caller gets RESULT_OK only after saveMembers succeeds;
     * pass a null label to create a new one.
     */
    public static void start(Activity activity, int requestCode, Label label, ArrayList<Label> originalLabels) {
        Intent intent = new Intent(activity, CreateLabelActivity2.class);
        intent.putExtra(EXTRA_LABEL_KEY, label);
        intent.putParcelableArrayListExtra(EXTRA_ORIGINAL_LABELS, originalLabels);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_label2);
        label = getIntent() != null && getIntent().hasExtra(EXTRA_LABEL_KEY) ? (Label) getIntent().getParcelableExtra
                (EXTRA_LABEL_KEY) : null;
        originalLabels = getIntent() != null && getIntent().hasExtra(EXTRA_ORIGINAL_LABELS) ? getIntent()
                .getParcelableArrayListExtra(EXTRA_ORIGINAL_LABELS) : null;
        // The order matters: initTitleBar reads `label` to pick the title, and initViews must
        // create sideBar, adapter and memberCountView before loadMembers' callback uses them.
        initTitleBar();
        initViews();
        loadMembers();
    }

    /**
     * Parses the label's stored userIdList JSON, looks up each id among the current user's
     * friends, and sorts the results by show name through SortHelper, which also receives
     * existMap; the sorted items and existMap then drive the list and the side bar.
     */
    private void loadMembers() {
        // Create mode has no stored members to load.
        if (label == null) {
            return;
        }
        Map<String, Integer> existMap = new HashMap<>();
        friends.clear();
        List<String> userIds = JSON.parseArray(label.getUserIdList(), String.class);
        List<Friend> friendList = new ArrayList<>();
        z.a(new ac<List<SortItem<Friend>>>() {
            @Override
            public void a(ab<List<SortItem<Friend>>> e) throws Exception {
                // With no parsable id list, no sorted list is passed to the callback, so the
                // members, side bar and count keep their initial state.
                if (userIds != null) {
                    for (String userId : userIds) {
                        // Each lookup result is added as returned, keyed by the logged-in user's
                        // id plus the member id.
                        Friend friend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), userId);
                        friendList.add(friend);
                    }
                    List<SortItem<Friend>> sortItems = SortHelper.toSortedList(friendList, existMap,
                            Friend::getShowName);
                    e.a(sortItems);
                }
            }
        }).c(io.reactivex.e.b_2.b()).a(io.reactivex.android.b.a_2.a()).b(new Consumer<List<SortItem<Friend>>>() {
            @Override
            public void accept(List<SortItem<Friend>> sortItems) throws Exception {
                if (sortItems != null) {
                    // Both lists get the same items; later edits touch only `friends`, so
                    // `sortedFriends` stays as the baseline.
                    friends.addAll(sortItems);
                    sortedFriends.addAll(sortItems);
                }
                sideBar.setExistMap(existMap);
                adapter.notifyDataSetChanged();
                // The count shows as the member label followed by the size in parentheses, for
                // example "(3)".
                memberCountView.setText(getString(R.string.tag_member) + "(" + friends.size() + ")");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A loading failure shows a toast and closes the screen, so no half-loaded label
                // can be saved.
                ToastUtil.showToast(context, "加载标签成员失败");
                finish();
            }
        });
    }

    private void initTitleBar() {
        // The activity's action bar is hidden in favour of the layout's own title views. The right
        // title view acts as the confirm button, and setConfirmEnabled controls it.
        getSupportActionBar().hide();

        findViewById(R.id.iv_title_left).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.tv_title_center);
        if (label != null) {
            textView.setText(R.string.edit_tag);
        } else {
            textView.setText(R.string.create_tag);
        }

        rightTitleView = findViewById(R.id.tv_title_right);
        rightTitleView.setOnClickListener(this);
        rightTitleView.setText("完成");
    }

    /**
     * Trims each stored name and compares it with an exact, case-sensitive equals; callers pass an
     * already-trimmed name. For example a stored " Work " matches "Work". Empty stored names never
     * match, and with no list the result is false.
     */
    private boolean isLabelNameExists(String labelName) {
        if (originalLabels != null) {
            for (int i = 0; i < originalLabels.size(); i++) {
                String name = originalLabels.get(i).getGroupName().trim();
                if (!TextUtils.isEmpty(name) && name.equals(labelName)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 返回是否存在被移除的好友
    private boolean hasRemovedMember() {
        // For each snapshot member, result starts true and is cleared if any current member has
        // the same _id; the loop stops at the first member with no match. Example: snapshot ids
        // {1,2} with current {1}: id 2 finds no match, so the result is true. An empty snapshot
        // gives false.
        boolean result = false;
        for (int i = 0; i < sortedFriends.size(); i++) {
            int userId = sortedFriends.get(i).getBean().get_id();
            result = true;
            for (int j = 0; j < friends.size(); j++) {
                if (friends.get(j).getBean().get_id() == userId) {
                    result = false;
                }
            }
            if (result) {
                break;
            }
        }
        return result;
    }

    private void initViews() {
        memberCountView = findViewById(R.id.tv_tips_label_members);

        nameEdit = findViewById(R.id.edt_name);
        // The name is filled in before the TextWatcher is attached, so this setText does not call
        // updateConfirmState; the explicit call at the end of initViews covers it.
        if (label != null) {
            nameEdit.setText(label.getGroupName());
        }

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name is checked trimmed, so a name made only of spaces keeps confirm
                // disabled.
                updateConfirmState(s.toString().trim());
            }
        });

        findViewById(R.id.tv_add_member).setOnClickListener(this);
        sideBar = (SideBar) findViewById(R.id.slidebar);
        dialogText = findViewById(R.id.tv_dialog);
        sideBar.setTextView(dialogText);
        // 设置字母导航触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The touched letter's first char is passed as a section index. The adapter scans
                // for the first row whose upper-cased first letter has that code, and -1 (no such
                // row) leaves the list and overlay unchanged.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    recyclerView.e(position);
                    showLetterOverlay(s);
                }
            }
        });


        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter shares the `friends` list itself, not a copy.
        adapter = new LabelMemberAdapter(R.layout.item_edit_label_friend, friends);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tv_delete) {
                    // Confirm is evaluated before the removal, while the size still counts the row
                    // being deleted, so a size of 1 means the list is about to become empty.
                    if (friends.size() == 1) {
                        setConfirmEnabled(false);
                    } else {
                        updateConfirmState(nameEdit.getText().toString().trim());
                    }
                    friends.remove(position);
                    adapter.notifyDataSetChanged();
                    memberCountView.setText(getString(R.string.tag_member) + "(" + friends.size() + ")");
                }
                // Tapping the row body opens that member's profile by userId.
                if (view.getId() == R.id.content) {
                    SortItem<Friend> friend = friends.get(position);
                    if (friend != null) {
                        Intent intent = new Intent(CreateLabelActivity2.this, PersonalCenterActivity.class);
                        intent.putExtra("userId", friend.getBean().getUserId());
                        startActivity(intent);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.a(new RecyclerView.OnScrollListener() {

            // Previous first-visible position, used to tell whether the list moved down or up.
            int lastFirstVisible;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast relies on the LinearLayoutManager set above.
                int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findFirstVisibleItemPosition();
                // A negative position means no item is visible, such as with an empty list.
                if (firstVisibleItemPosition < 0) {
                    return;
                }
                String letter = friends.get(firstVisibleItemPosition).getFirstLetter();
                if (letter != null && !letter.equals("")) {
                    sideBar.setChooseLetter(letter);
                    // The overlay shows only at section boundaries. Scrolling down, it shows when
                    // the new top row's letter differs from the row before it; scrolling up, when
                    // it differs from the row after it. Example with letters A,A,B: when the first
                    // visible position goes from 1 to 2, B differs from A, so "B" shows. Position
                    // 0 never shows it.
                    if (firstVisibleItemPosition != 0) {
                        String prevLetter = friends.get(firstVisibleItemPosition - 1).getFirstLetter();
                        String nextLetter = firstVisibleItemPosition + 1 < friends.size()
                                ? friends.get(firstVisibleItemPosition + 1).getFirstLetter() : null;
                        if (lastFirstVisible < firstVisibleItemPosition) {
                            if (!letter.equals(prevLetter)) {
                                showLetterOverlay(letter);
                            }
                        } else if (lastFirstVisible > firstVisibleItemPosition) {
                            if (!letter.equals(nextLetter)) {
                                showLetterOverlay(letter);
                            }
                        }
                    }
                }
                lastFirstVisible = firstVisibleItemPosition;
            }
        });

        // 默认不能点击完成
        updateConfirmState(nameEdit.getText().toString().trim());
    }

    /**
     * Any pending hide is removed before a new one is scheduled 100 ms later, so rapid calls keep
     * the overlay up until the last call plus 100 ms, after which the handler fades it.
     */
    private void showLetterOverlay(String letter) {
        dialogText.setText(letter);
        dialogText.setVisibility(View.VISIBLE);
        hideHandler.removeMessages(0);
        hideHandler.sendEmptyMessageDelayed(0, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_title_right:
                // In edit mode a duplicate name is rejected only when it differs from this label's
                // own current name, so keeping the name is allowed. Otherwise the rename is sent
                // only if the name changed, and saveMembers is sent right after without waiting
                // for the rename's response.
                if (label != null) {
                    if (isLabelNameExists(nameEdit.getText().toString().trim()) && !label.getGroupName().trim().equals
                            (nameEdit.getText().toString().trim())) {
                        ToastUtil.showToast(context, "标签已存在");
                    } else {
                        if (!label.getGroupName().trim().equals(nameEdit.getText().toString().trim())) {
                            updateLabel();
                        }
                        saveMembers(label);
                    }
                } else {
                    // Create mode: createLabel chains into saveMembers once the server assigns a
                    // group id.
                    createLabel();
                }
                break;
            case R.id.tv_add_member:
                Intent intent = new Intent(CreateLabelActivity2.this, SelectLabelFriendActivity.class);
                // The current member ids are passed to the picker as a JSON array under
                // "exist_ids".
                List<String> existIds = new ArrayList<>();
                for (int i = 0; i < friends.size(); i++) {
                    if (!friends.get(i).getBean().getUserId().equals("10000")) {// 排除 ID 为 10000 的用户
                        existIds.add(friends.get(i).getBean().getUserId());
                    }
                }
                intent.putExtra("exist_ids", JSON.toJSONString(existIds));
                startActivityForResult(intent, REQUEST_SELECT_FRIEND);
                break;
        }
    }

    /**
     * Sends the token and the trimmed name. On result code 1 it stores the returned label locally
     * and keeps it in `label`, then saves the members with the returned label's group id;
     * saveMembers later dismisses the progress dialog. A failing code dismisses the dialog and
     * shows the server's message, and onError only dismisses it.
     */
    private void createLabel() {
        Map<String, String> params = new HashMap<>();
        // 安全校验码
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // 群名字
        params.put("groupName", nameEdit.getText().toString().trim());
        ProgressDialogUtil.show(this);
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.get().url(coreManager.getConfig().createLabelUrl).params(params)
                .build().execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback<Label>(Label.class) {
            @Override
            public void onResponse(ObjectResult<Label> result) {
                if (result.getResultCode() == 1) {
                    LabelDao.getInstance().saveLabel(result.getData());
                    label = result.getData();
                    saveMembers(result.getData());
                } else {
                    ProgressDialogUtil.dismiss();
                    ToastUtil.showToast(context, result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ProgressDialogUtil.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns two parallel JSON arrays, matched by index. Each entry becomes a
        // Friend with only userId and nickname set, wrapped in a SortItem keyed by its show name;
        // the list is re-sorted after each addition.
        if (resultCode == RESULT_OK && REQUEST_SELECT_FRIEND == requestCode) {
            String selectIds = data.getStringExtra("inviteId");
            String names = data.getStringExtra("inviteName");

            List<String> ids = JSON.parseArray(selectIds, String.class);
            List<String> names2 = JSON.parseArray(names, String.class);
            for (int i = 0; i < ids.size(); i++) {
                Friend member = new Friend();
                member.setUserId(ids.get(i));
                member.setNickName(names2.get(i));
                SortItem<Friend> memberSortItem = new SortItem<>();
                memberSortItem.setBean(member);
                SortHelper.setSortCondition(memberSortItem, member.getShowName());
                friends.add(memberSortItem);
                Collections.sort(friends, SortHelper.getComparator());
            }

            // Rebuilds the letter-to-position map for the side bar. Later positions overwrite
            // earlier ones, so each letter maps to its last row; for letters A,A,B this gives A→1,
            // B→2.
            Map<String, Integer> map = new HashMap<>();
            for (int i = 0; i < friends.size(); i++) {
                map.put(friends.get(i).getFirstLetter(), i);
            }
            sideBar.setExistMap(map);

            adapter.notifyDataSetChanged();

            // Same rule as updateConfirmState: at least one member and a non-empty trimmed name.
            if (!(friends.size() > 0 && !TextUtils.isEmpty(nameEdit.getText()
                    .toString().trim()))) {
                setConfirmEnabled(false);
            } else {
                setConfirmEnabled(true);
            }
            memberCountView.setText(getString(R.string.tag_member) + "(" +
                    friends.size() + ")");

        }
    }

    /**
     * Renames the label on the server by groupId. On success it updates only the stored name in
     * LabelDao; a failing code shows the server message, onError does nothing, and the progress
     * dialog is never touched here.
     */
    private void updateLabel() {
        Map<String, String> params = new HashMap<>();
        // 安全校验码
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // 标签id
        params.put("groupId", label.getGroupId());
        // 群名字
        params.put("groupName", nameEdit.getText().toString().trim());
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.get().url(coreManager.getConfig().updateLabelNameUrl).params(params)
                .build().execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback<Label>(Label.class) {
            @Override
            public void onResponse(ObjectResult<Label> result) {
                if (result.getResultCode() == 1) {
                    LabelDao.getInstance().updateLabelName(coreManager.getSelf().getUserId(), label.getGroupId(),
                            nameEdit.getText().toString().trim());
                } else {
                    ToastUtil.showToast(context, result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
            }
        });
    }

    /**
     * Shows progress and sends the members as a comma-separated string for the server. The same
     * ids, kept as a JSON array, are written to LabelDao on success, then RESULT_OK is set and the
     * screen finishes. A failing code shows the server message and keeps the screen open.
     */
    private void saveMembers(final Label label) {
        ProgressDialogUtil.show(this);
        Map<String, String> params = new HashMap<>();
        // 安全校验码
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // 标签id
        params.put("groupId", label.getGroupId());

        String idsStr = "";
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < friends.size(); i++) {
            // Only the last id goes without a trailing comma, so members a, b and c give "a,b,c";
            // an empty list sends "".
            if (i == friends.size() - 1) {
                idsStr = idsStr + friends.get(i).getBean().getUserId();
            } else {
                idsStr = idsStr + friends.get(i).getBean().getUserId() + ",";
            }
            ids.add(friends.get(i).getBean().getUserId());
        }
        params.put("userIdListStr", idsStr);

        // The JSON is built before the request, so the stored value matches what was sent even if
        // `friends` changes while the request is in flight.
        final String memberIdsJson = JSON.toJSONString(ids);
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.get().url(coreManager.getConfig().updateLabelMembersUrl)
                .params(params).build()
                .execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback<Label>(Label.class) {

            @Override
            public void onResponse(ObjectResult<Label> result) {
                ProgressDialogUtil.dismiss();
                if (result.getResultCode() == 1) {
                    LabelDao.getInstance().updateLabelUserIdList(coreManager.getSelf().getUserId(),
                            label.getGroupId(), memberIdsJson);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToast(context, result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ProgressDialogUtil.dismiss();
            }
        });
    }

    /**
     * 根据标签名和标签成员，判断是否可以点击完成，
     */
    private void updateConfirmState(String labelName) {
        // Callers pass a name that is already trimmed.
        if (!TextUtils.isEmpty(labelName) && friends.size() != 0) {
            setConfirmEnabled(true);
        } else {
            setConfirmEnabled(false);
        }
    }

    /**
     * 完成按钮是否可以点击
     */
    private void setConfirmEnabled(boolean isEnabled) {
        // The color and the enabled flag always change together, so the look of the button matches
        // whether it can be clicked.
        if (isEnabled) {
            rightTitleView.setTextColor(getResources().getColor(R.color.colorPrimary));
            rightTitleView.setEnabled(true);
        } else {
            rightTitleView.setTextColor(getResources().getColor(R.color.text_color_content));
            rightTitleView.setEnabled(false);
        }
    }

    /**
     * Sections are the first-letter characters taken as int codes, which lets the side bar and the
     * letter headers locate rows.
     */
    class LabelMemberAdapter extends BaseQuickAdapter<SortItem<Friend>, BaseViewHolder> implements SectionIndexer {

        /**
         * The same list object as the activity's `friends`, so its lookups always see the current
         * members.
         */
        List<SortItem<Friend>> data;

        public LabelMemberAdapter(int layoutResId, @Nullable List<SortItem<Friend>> data) {
            super(layoutResId, data);
            this.data = data;
        }

        @Override
        protected void convert(BaseViewHolder holder, SortItem<Friend> item) {
            // Registers child clicks on the row body and the delete button; the listener set in
            // initViews handles both.
            holder.addOnClickListener(new int[]{R.id.content, R.id.tv_delete});
            TextView textView = holder.getView(R.id.tv_letter);
            int position = holder.getLayoutPosition();
            // A letter header appears only on the first row of its letter: the section found for
            // this row is mapped back to the first row with that letter. Example with letters
            // A,A,B: position 1 has section 'A', whose first row is 0, so its header is hidden.
            int i = getPositionForSection(getSectionForPosition(position));
            if (position == i) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(item.getFirstLetter());
            } else {
                textView.setVisibility(View.GONE);
            }
            holder.setText(R.id.tv_name, item.getBean().getNickName());
            RoundedImageView avatarIv = holder.getView(R.id.iv_avatar);
            AvatarLoader.getInstance().displayAvatar(item.getBean().getUserId(), avatarIv);
        }

        @Override
        public Object[] getSections() {
            // No section array is supplied; lookups go through the two position methods below.
            return null;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // A linear scan from the top that compares the upper-cased first letter with the
            // section code and returns the first match, or -1 if none matches.
            for (int i = 0; i < data.size(); i++) {
                String s = data.get(i).getFirstLetter().toUpperCase();
                char firstChar = s.charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // The section is the char code of the stored first letter, for example 'B' gives 66.
            return data.get(position).getFirstLetter().charAt(0);
        }
    }
}
