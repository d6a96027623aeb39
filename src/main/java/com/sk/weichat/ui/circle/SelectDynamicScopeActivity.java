/*
 * Lets the user choose who can see a posted dynamic, and returns that choice to the caller as a
 * DynamicScopeBean. The caller passes a bean whose message id is used to fetch the current scope
 * from the server. applyScope turns that response into five ScopeOption rows, each keyed by a
 * visibility code, and the row that matches is shown as checked. A selected row 3 or 4 expands
 * into a nested list of the user's labels plus a row for picking contacts, and picked contacts
 * come back through onActivityResult. Only one row can be chosen: clearOthers resets every other
 * row, and selectedOption tracks the row that buildResult writes into scopeBean when the title
 * bar's right button is pressed.
 */
package com.sk.weichat.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sk.thridsdk.network.http.okhttp.HttpUtils;
import com.sk.thridsdk.network.http.okhttp.callback.ObjectCallback;
import com.sk.thridsdk.network.http.okhttp.result.ApiResponse;
import com.sk.thridsdk.network.http.okhttp.result.ResultChecker;
import com.sk.weichat.R;
import com.sk.weichat.bean.DynamicBean;
import com.sk.weichat.bean.DynamicScopeBean;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.Label;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.contacts.label.CreateLabelActivity2;
import com.sk.weichat.ui.contacts.label.SelectLabelFriendActivity;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.yuewansdk.db.dao.FriendDao;
import com.sk.weichat.yuewansdk.db.dao.LabelDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Handles its own title bar clicks in onClick: the left button closes without a result and the
 * right one returns the built scope.
 */
public class SelectDynamicScopeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Scope being edited: first the bean passed in, then the server's copy set in loadScope, then
     * updated in place by buildResult and onActivityResult. After buildResult its lists can be the
     * same objects as the selected row's lists.
     */
    private DynamicScopeBean scopeBean;
    /**
     * Request codes are told apart in onActivityResult. This one only causes a redraw, because
     * labels are reread from LabelDao each time a row is bound.
     */
    private static final int REQUEST_CREATE_LABEL = 2892;
    /**
     * Result of picking contacts directly; its extras update the row held in selectedOption.
     */
    private static final int REQUEST_SELECT_FRIEND = 7263;

    /**
     * Outer rows in display order, filled by applyScope with codes 1, 6, 2, 3, 4. The adapter
     * holds this same list, so changes appear after notifyDataSetChanged.
     */
    private List<ScopeOption> scopeOptions = new ArrayList<>();

    BaseQuickAdapter<ScopeOption, BaseViewHolder> adapter;
    private RecyclerView recyclerView;

    /**
     * Row whose settings buildResult returns; when null, confirming only shows a toast. The
     * contacts row sets it before starting the picker, so the picker's result lands on the right
     * row.
     */
    ScopeOption selectedOption;

    /**
     * The two rows that carry label and contact lists; they are created here and filled in
     * applyScope.
     */
    ScopeOption lookOption = new ScopeOption();
    ScopeOption notLookOption = new ScopeOption();

    /**
     * One visibility choice. visibility is matched against scopeBean.getVisible() and is the key
     * into DynamicBean's icon, title and description maps. friendGroup holds chosen label group
     * ids and addressLookList holds chosen contact user ids; applyScope creates these lists only
     * for rows 3 and 4.
     */
    static class ScopeOption {
        public int visibility;
        public boolean selected;
        public List<String> friendGroup;
        public List<String> addressLookList;
    }

    /**
     * Entry of the nested label list; selected drives the check image, and a null label marks the
     * trailing contacts row.
     */
    static class LabelItem {
        public Label label;
        public boolean selected;
    }

    /**
     * Reads the bean under the same key the start helpers use. Without it no scope is fetched, the
     * list stays empty, and confirming can only show the toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dynamic_scope);

        scopeBean = getIntent() != null ? (DynamicScopeBean) getIntent().getParcelableExtra("DynamicScopeBean") : null;
        if (scopeBean != null) {
            loadScope(scopeBean.getMessageId());
        }

        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.tv_title_right).setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The nested label list is rebuilt on every bind, so calling notifyDataSetChanged on this
        // adapter is how every change below gets redrawn.
        adapter = new BaseQuickAdapter<ScopeOption, BaseViewHolder>(R.layout.item_select_dynamic_scope, scopeOptions) {

            // One parser, reused by every bind, reads a label's member ids, which are stored as a
            // JSON array string.
            Gson gson = new Gson();

            @Override
            protected void convert(BaseViewHolder helper, ScopeOption item) {
                bindItem(helper, item);
            }

            protected void bindItem(BaseViewHolder helper, ScopeOption option) {
                ImageView ivSelect = helper.getView(R.id.iv_select);

                // For rows 3 and 4 the arrow is turned 180 degrees while the row is selected and
                // its labels are open, and 0 when collapsed; other rows hide it when unselected.
                if (option.selected) {
                    ivSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_choose));
                    if (option.visibility == 3 || option.visibility == 4) {
                        helper.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_arrow).setRotation(180.0f);
                    }
                } else {
                    helper.getView(R.id.iv_arrow).setVisibility(View.GONE);
                    ivSelect.setImageDrawable(null);
                    if (option.visibility == 3 || option.visibility == 4) {
                        helper.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_arrow).setRotation(0.0f);
                    }
                }

                ImageView ivIcon = helper.getView(R.id.iv_icon);
                // Icon, title and description come from DynamicBean maps keyed by the visibility
                // code. A missing icon leaves the image as it was, while a missing title clears
                // the text.
                Integer iconResId = DynamicBean.VISIABLE_STATUS_LARGR_ICON_MAP.get(option.visibility);
                if (iconResId != null) {
                    ivIcon.setImageDrawable(getResources().getDrawable(iconResId.intValue()));
                }

                TextView tvScope = helper.getView(R.id.tv_scope);
                String status = DynamicBean.VISIABLE_STATUS_TIPS_MAP.get(option.visibility);
                if (!TextUtils.isEmpty(status)) {
                    tvScope.setText(status);
                } else {
                    tvScope.setText("");
                }

                TextView tvScopeDesc = helper.getView(R.id.tv_scope_desc);
                String scopeDesc = DynamicBean.VISIABLE_STATUS_DESC_MAP.get(option.visibility);
                if (!TextUtils.isEmpty(status)) {
                    tvScopeDesc.setText(scopeDesc);
                } else {
                    tvScopeDesc.setText("");
                }

                RecyclerView rvLabel = helper.getView(R.id.recyclerview);

                rvLabel.setVisibility(View.VISIBLE);
                rvLabel.setHasFixedSize(true);
                List<LabelItem> labelItems = new ArrayList<LabelItem>();
                // Labels are read fresh from LabelDao on every bind, so a label created or edited
                // in another screen appears after a redraw.
                final List<Label> allLabels = LabelDao.getInstance().getAllLabels(LoginUserHelper.getUserId(mContext));

                // The nested list is built only for a selected row 3 or 4 with a non-null label
                // list; in every other case it is hidden and its adapter is dropped.
                if (allLabels != null &&
                        (option.visibility == 3 || option.visibility == 4) &&
                        option.selected) {

                    for (int i = 0; i < allLabels.size(); i++) {
                        LabelItem labelItem = new LabelItem();
                        labelItem.label = (Label) allLabels.get(i);
                        // A label is checked when its group id is in the row's friendGroup. For
                        // example, with friendGroup [g2] and labels g1 and g2, only the second
                        // entry is checked.
                        if (labelItem.label != null && option.friendGroup != null) {
                            if (option.friendGroup.contains(labelItem.label.getGroupId())) {
                                labelItem.selected = true;
                            } else {
                                labelItem.selected = false;
                            }
                        } else {
                            labelItem.selected = false;
                        }

                        labelItems.add(labelItem);
                    }

                    // trailing entry without a label: pick contacts directly
                    labelItems.add(new LabelItem());

                    rvLabel.setLayoutManager(new LinearLayoutManager(mContext));
                    BaseQuickAdapter<LabelItem, BaseViewHolder> labelAdapter = new BaseQuickAdapter<LabelItem, BaseViewHolder>(R.layout.item_select_dynamic_scope_label,
                            labelItems) {
                        @Override
                        protected void convert(BaseViewHolder helper,
                                               final LabelItem item) {
                            bindLabelItem(helper, item);
                        }

                        protected void bindLabelItem(BaseViewHolder helper, final LabelItem item) {

                            // Clicks on the contacts row and the question icon go to the child
                            // click listener below; clicks elsewhere on an entry go to the item
                            // click listener.
                            helper.addOnClickListener(new int[]{R.id.select_from_user_list, R.id.iv_question});

                            // The trailing entry shows only the contacts row, with the names of
                            // the row's chosen contacts. Label entries instead show the check, the
                            // label name and the member names.
                            if (item.label == null) {
                                helper.getView(R.id.select_from_label).setVisibility(View.GONE);
                                helper.getView(R.id.select_from_user_list).setVisibility(View.VISIBLE);

                                TextView selectFromUserListName = (TextView) helper.getView(R.id.tv_user_name_list);
                                // Names are joined with a full-width comma, using the remark name
                                // when set and the nickname otherwise; ids not found in FriendDao
                                // are skipped. For example, ids [a, b], where a has remark Amy and
                                // b only nickname Bob, give Amy，Bob.
                                String userStr = "";
                                if (option.addressLookList != null) {
                                    for (int i = 0; i < option.addressLookList.size(); i++) {
                                        Friend tempFriend = FriendDao.getInstance().getFriend(option.addressLookList.get(i));
                                        if (tempFriend != null) {
                                            if (i == option.addressLookList.size() - 1) {
                                                userStr += TextUtils.isEmpty(tempFriend.getRemarkName()) ? tempFriend.getNickName() : tempFriend.getRemarkName();
                                            } else {
                                                userStr += TextUtils.isEmpty(tempFriend.getRemarkName()) ? tempFriend.getNickName() + "，" : tempFriend.getRemarkName() + "，";
                                            }
                                        }
                                    }
                                }
                                // The name line is hidden when no contact resolved to a name.
                                if (TextUtils.isEmpty(userStr)) {
                                    selectFromUserListName.setVisibility(View.GONE);
                                } else {
                                    selectFromUserListName.setVisibility(View.VISIBLE);
                                }
                                selectFromUserListName.setText(userStr);
                            } else {
                                helper.getView(R.id.select_from_label).setVisibility(View.VISIBLE);
                                helper.getView(R.id.select_from_user_list).setVisibility(View.GONE);
                                ImageView ivSelectLabel = (ImageView) helper.getView(R.id.iv_select_label);

                                // The check is shown through the image's selected state rather
                                // than by swapping drawables.
                                ivSelectLabel.setSelected(item.selected);

                                TextView tvLabelName = (TextView) helper.getView(R.id.tv_label_name);
                                tvLabelName.setText(item.label.getGroupName());

                                // The label's members are a JSON array of user ids, shown as names
                                // joined the same way as in the contacts row.
                                String userList = item.label.getUserIdList();
                                List<String> userIds = gson.fromJson(userList,
                                        new TypeToken<List<String>>() {
                                        }.getType());
                                String userStr = "";
                                if (userIds != null) {
                                    for (int i = 0; i < userIds.size(); i++) {
                                        Friend friend = FriendDao.getInstance().getFriend(userIds.get(i));
                                        if (friend != null) {
                                            if (i == userIds.size() - 1) {
                                                userStr += TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName();
                                            } else {
                                                userStr += TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() + "，" : friend.getRemarkName() + "，";
                                            }
                                        }
                                    }
                                }

                                TextView tvLabelUserName = (TextView) helper.getView(R.id.tv_label_user_name);
                                if (TextUtils.isEmpty(userStr)) {
                                    tvLabelUserName.setVisibility(View.GONE);
                                } else {
                                    tvLabelUserName.setVisibility(View.VISIBLE);
                                }
                                tvLabelUserName.setText(userStr);
                            }
                        }
                    };

                    labelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            // Positions past the labels belong to the trailing contacts row, which
                            // does nothing on a plain click.
                            if (position < allLabels.size()) {
                                Label label = allLabels.get(position);
                                // Tapping a checked label unchecks it but leaves the row selected.
                                // Checking a label also selects this row and clears every other
                                // row's choice and lists. Refreshing the outer adapter then
                                // rebuilds this nested list with the new checks.
                                if (option.friendGroup.contains(label.getGroupId())) {
                                    option.friendGroup.remove(label.getGroupId());
                                } else {
                                    option.friendGroup.add(label.getGroupId());
                                    selectOption(option);
                                    clearOthers(option);
                                }
                                SelectDynamicScopeActivity.this.adapter.notifyDataSetChanged();
                            }
                        }
                    });

                    labelAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                            if (view.getId() == R.id.select_from_user_list) { // 从通讯录选择
                                // selectedOption is set first because onActivityResult applies the
                                // picked contacts to it. The ids already chosen are sent as a JSON
                                // array, or as an empty array when the row has none.
                                selectedOption = option;
                                Intent intent = new Intent(SelectDynamicScopeActivity.this, SelectLabelFriendActivity.class);
                                if (option.addressLookList != null) {
                                    intent.putExtra("exist_ids",
                                            com.alibaba.fastjson.JSON.toJSONString(option.addressLookList));
                                } else {
                                    intent.putExtra("exist_ids",
                                            "[]");
                                }
                                intent.putExtra("IS_FROM_SEE_CIRCLE_ACTIVITY", true);
                                startActivityForResult(intent, REQUEST_SELECT_FRIEND);
                            } else if (view.getId() == R.id.iv_question) { // 编辑
                                // Opens the label editor for the tapped label together with the
                                // full label list; its result only redraws the lists.
                                CreateLabelActivity2.startForResult(
                                        SelectDynamicScopeActivity.this,
                                        REQUEST_CREATE_LABEL, allLabels.get(
                                                position),
                                        (ArrayList<Label>) allLabels);
                            }
                        }
                    });

                    rvLabel.setAdapter(labelAdapter);
                } else {
                    rvLabel.setVisibility(View.GONE);
                    rvLabel.setAdapter(null);
                }
            }
        };
        // Tapping a row toggles it, and clearOthers then unchecks every other row and empties
        // their lists. For example, switching from row 4 to row 3 drops what was picked under 4.
        // Deselecting also sets selectedOption to null.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ScopeOption option = scopeOptions.get(position);

                if (option.selected) {
                    deselectOption(option);
                } else {
                    selectOption(option);
                }
                clearOthers(option);
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);

    }

    /**
     * Marks the row as chosen and makes it the one buildResult returns; other rows are reset
     * separately by clearOthers.
     */
    private void selectOption(ScopeOption option) {
        selectedOption = option;
        option.selected = true;
    }

    /**
     * Unchecks the row and clears selectedOption, so confirming right after this shows the
     * at-least-one toast.
     */
    private void deselectOption(ScopeOption option) {
        selectedOption = null;
        option.selected = false;
    }

    /**
     * Cancelled results are ignored. Returning from the label editor only redraws. Returning from
     * the contact picker applies to selectedOption, making it the only selected row again before
     * its lists change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CREATE_LABEL) {
                adapter.notifyDataSetChanged();
            } else if (requestCode == REQUEST_SELECT_FRIEND) {
                if (selectedOption != null) {
                    clearOthers(selectedOption);
                    selectedOption.selected = true;

                    // A non-empty NEW_LABEL_ID means the picks were saved as a new label. Its id
                    // is added to the row's labels and to scopeBean's; the second add is skipped
                    // when both refer to the same list, so the id is not added twice.
                    String labelId = data.getStringExtra("NEW_LABEL_ID");
                    if (!TextUtils.isEmpty(labelId)) {
                        if (selectedOption.friendGroup == null) {
                            selectedOption.friendGroup = new ArrayList<String>();
                        }
                        selectedOption.friendGroup.add(labelId);

                        if (scopeBean.getFriendGroup() == null) {
                            scopeBean.setFriendGroup(new ArrayList<String>());
                        }
                        if (scopeBean.getFriendGroup() != selectedOption.friendGroup) {
                            scopeBean.getFriendGroup().add(labelId);
                        }
                    } else {
                        // Otherwise inviteId carries the picked user ids as a JSON array. These
                        // replace the row's and scopeBean's contact lists rather than adding to
                        // them; a null parse leaves both unchanged.
                        String strUserIds = data.getStringExtra("inviteId");
                        String strAddresses = data.getStringExtra("inviteName");

                        Gson gson = new Gson();
                        List<String> userIds = gson.fromJson(strUserIds, new TypeToken<List<String>>() {
                        }.getType());

                        if (userIds != null) {
                            if (selectedOption.addressLookList == null) {
                                selectedOption.addressLookList = new ArrayList<String>();
                            }
                            selectedOption.addressLookList.clear();
                            selectedOption.addressLookList.addAll(userIds);

                            if (scopeBean.getAddressLookList() == null) {
                                scopeBean.setAddressLookList(new ArrayList<String>());
                            }
                            scopeBean.getAddressLookList().clear();
                            scopeBean.getAddressLookList().addAll(userIds);
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Unchecks every row except the given one and empties their lists in place rather than setting
     * them to null, so rows 3 and 4 keep list objects for later picks. Rows are compared by
     * identity, so a row not in scopeOptions would clear them all.
     */
    final void clearOthers(ScopeOption selectOption) {
        for (int i = 0; i < scopeOptions.size(); i++) {
            if (scopeOptions.get(i) != selectOption) {
                scopeOptions.get(i).selected = false;
                if (scopeOptions.get(i).friendGroup != null) {
                    scopeOptions.get(i).friendGroup.clear();
                }
                if (scopeOptions.get(i).addressLookList != null) {
                    scopeOptions.get(i).addressLookList.clear();
                }
            }
        }
    }

    /**
     * Builds the five rows from a fetched scope; each row is checked when its code equals
     * getVisible(). Saved label and contact lists are copied only into the row matching the saved
     * code. For example, a scope with visible 4 fills notLookOption and leaves lookOption's lists
     * empty. Rows are appended to scopeOptions.
     */
    private void applyScope(DynamicScopeBean scopeBean) {
        ScopeOption privacyOption = new ScopeOption();
        privacyOption.visibility = 1;
        privacyOption.selected = (privacyOption.visibility == scopeBean.getVisible());
        scopeOptions.add(privacyOption);

        ScopeOption friendOption = new ScopeOption();
        friendOption.visibility = 6;
        friendOption.selected = friendOption.visibility == scopeBean.getVisible();
        scopeOptions.add(friendOption);

        ScopeOption compatibleOption = new ScopeOption();
        compatibleOption.visibility = 2;
        compatibleOption.selected = compatibleOption.visibility == scopeBean.getVisible();
        scopeOptions.add(compatibleOption);

        lookOption.visibility = 3;
        lookOption.selected = lookOption.visibility == scopeBean.getVisible();
        lookOption.friendGroup = new ArrayList<String>();
        if (scopeBean.getFriendGroup() != null && scopeBean.getVisible() == 3) {
            lookOption.friendGroup.addAll(scopeBean.getFriendGroup());
        }
        lookOption.addressLookList = new ArrayList<String>();
        if (scopeBean.getAddressLookList() != null && scopeBean.getVisible() == 3) {
            lookOption.addressLookList.addAll(scopeBean.getAddressLookList());
        }
        scopeOptions.add(lookOption);

        notLookOption.visibility = 4;
        notLookOption.selected = notLookOption.visibility == scopeBean.getVisible();
        notLookOption.friendGroup = new ArrayList<String>();
        notLookOption.addressLookList = new ArrayList<String>();
        if (scopeBean.getFriendGroup() != null && scopeBean.getVisible() == 4) {
            notLookOption.friendGroup.addAll(scopeBean.getFriendGroup());
        }
        if (scopeBean.getAddressLookList() != null && scopeBean.getVisible() == 4) {
            notLookOption.addressLookList.addAll(scopeBean.getAddressLookList());
        }
        scopeOptions.add(notLookOption);

        // The codes differ, so at most one row is checked and that row becomes selectedOption; an
        // unknown code leaves it as it was.
        for (int i = 0; i < scopeOptions.size(); i++) {
            if (scopeOptions.get(i).selected) {
                selectedOption = scopeOptions.get(i);
            }
        }
    }

    /**
     * Fetches the stored scope for the message, sending the logged-in user's access token. Only a
     * response that passes ResultChecker replaces scopeBean and fills the list; the error callback
     * changes nothing.
     */
    private void loadScope(String messageId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginUserHelper.getLoginUser(mContext).accessToken);
        params.put("messageId", String.valueOf(messageId));
        HttpUtils.get().url(LoginUserHelper.getApiConfig().dynamicScopeUrl).params(params).build()
                .execute(new ObjectCallback<DynamicScopeBean>(DynamicScopeBean.class) {

                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(ApiResponse<DynamicScopeBean> result) {
                        if (ResultChecker.checkSuccess(mContext, result)) {
                            scopeBean = result.getData();
                            applyScope(scopeBean);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Both launchers pass the bean under the DynamicScopeBean key that onCreate reads; the edited
     * bean comes back under the same key with RESULT_OK.
     */
    public final static void startFromActivity(Activity activity, int requestCode, DynamicScopeBean scopeBean) {
        Intent intent = new Intent(activity, SelectDynamicScopeActivity.class);
        intent.putExtra("DynamicScopeBean", scopeBean);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as startFromActivity, but the result is delivered to the fragment.
     */
    public final static void startFromFragment(Fragment fragment, int requestCode, DynamicScopeBean scopeBean) {
        Intent intent = new Intent(fragment.getActivity(), SelectDynamicScopeActivity.class);
        intent.putExtra("DynamicScopeBean", scopeBean);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_title_right:
                // Only a non-null result finishes the screen with RESULT_OK; a null result keeps
                // it open and asks the user to pick at least one entry.
                Intent data = new Intent();
                DynamicScopeBean scope = buildResult();
                if (scope != null) {
                    data.putExtra("DynamicScopeBean", scope);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    ToastUtils.show(this, R.string.tip_select_at_least_one);
                }
                break;
        }
    }

    /**
     * Writes the selected row into scopeBean and returns it. It returns null when no row is
     * selected, when a row 3 or 4 has no ids, or when an exception occurs. The bean receives the
     * row's own list objects, not copies.
     */
    private DynamicScopeBean buildResult() {
        if (selectedOption != null) {
            try {
                Gson gson = new Gson();

                scopeBean.setVisible(selectedOption.visibility);
                scopeBean.setFriendGroup(selectedOption.friendGroup);
                scopeBean.setAddressLookList(selectedOption.addressLookList);

                // payIds joins the picked contact ids with the members of each picked label,
                // keeping duplicates; for example, contacts [u1] plus a label with members [u1,
                // u2] give [u1, u1, u2]. Labels no longer found in LabelDao are skipped.
                List<String> payIds = new ArrayList<String>();
                if (selectedOption.addressLookList != null) {
                    payIds.addAll(selectedOption.addressLookList);
                }
                if (selectedOption.friendGroup != null) {
                    for (int i = 0; i < selectedOption.friendGroup.size(); i++) {
                        String groupId = selectedOption.friendGroup.get(i);
                        Label label = LabelDao.getInstance().getLabel(LoginUserHelper.getUserId(mContext), groupId);
                        if (label != null) {
                            payIds.addAll(gson.fromJson(label.getUserIdList(), new TypeToken<List<String>>() {
                            }.getType()));
                        }
                    }
                }

                // Only rows 3 and 4 write an id list, and each empties the other list field.
                if (selectedOption.visibility == 3) {
                    scopeBean.setUserLookStr(payIds);
                    scopeBean.setUserNotLookStr(new ArrayList<String>());
                } else if (selectedOption.visibility == 4) {
                    scopeBean.setUserNotLookStr(payIds);
                    scopeBean.setUserLookStr(new ArrayList<String>());
                }

                // For rows 3 and 4, at least one list must be non-empty. Since payIds already
                // holds every contact id, this in effect requires one id from contacts or label
                // members. Rows 1, 6 and 2 are returned as they are.
                if (selectedOption.visibility == 3 ||
                        selectedOption.visibility == 4) {
                    if ((scopeBean.getUserLookStr() != null && scopeBean.getUserLookStr().size() != 0)
                            || (scopeBean.getUserNotLookStr() != null && scopeBean.getUserNotLookStr().size() != 0)
                            || (scopeBean.getAddressLookList() != null && scopeBean.getAddressLookList().size() != 0)) {
                        return scopeBean;
                    } else {
                        return null;
                    }
                }
                return scopeBean;
            } catch (Exception e) {
                LogUtils.info("dev", "e:" + e.getMessage());
                return null;
            }
        }
        return null;
    }
}
