/*
 * Lets the current user choose which of their labels apply to another user, whose id comes from
 * the "userId" intent extra. onCreate wires up three adapters over the selectedLabels, allLabels
 * and searchResults lists; loadAllLabels then fetches the user's labels, caches them, and hands
 * them to handleLoadedLabels, which preselects every label whose user id list already contains the
 * target user. Picking, typing or removing a label keeps the Label objects shared between
 * selectedLabels and allLabels in step through their selected flag and targeted adapter
 * notifications. Saving first creates on the server each selected label that has no groupId, then
 * submits the comma-joined ids for the target user and closes the screen once the server accepts
 * them.
 */
package com.sk.weichat.ui.message.single;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.sk.weichat.R;
import com.sk.weichat.bean.Label;
import com.sk.weichat.db.dao.LabelDao;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.DensityUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.SelectionFrame;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * When a label is chosen from the all-labels list, the search popup or typed text matching a known
 * name, the very same object is put in selectedLabels, so flipping its selected flag redraws it
 * correctly in the all-labels list.
 */
public class SetLabelActivity2 extends BaseActivity implements View.OnClickListener {
    /**
     * Compared with the size of allLabels, not selectedLabels, so typing a new name is refused
     * once 20 labels are known, however many are selected.
     */
    private static final int MAX_LABEL_COUNT = 20;
    RecyclerView userLabelList;
    RecyclerView allLabelList;
    TextView userLabelEmptyTip;
    TextView allLabelEmptyTip;
    EditText labelInput;

    /**
     * Set by the selected-list item listener just before the delete popup is shown, and read by
     * that popup's click handler as the label to remove.
     */
    Label selectedLabel;

    /**
     * Both popups stay null until their ensure method first builds them, which is why every
     * dismiss call checks for null first.
     */
    PopupWindow deletePopup;
    PopupWindow searchPopup;

    private String myUserId;
    /**
     * Preselects the labels that already list this user, and is sent as toUserId when saving.
     */
    private String targetUserId;

    private BaseQuickAdapter<Label, BaseViewHolder> selectedLabelAdapter;
    private BaseQuickAdapter<Label, BaseViewHolder> allLabelAdapter;
    private BaseQuickAdapter<Label, BaseViewHolder> searchResultAdapter;

    /**
     * The adapters are given these list objects, so they are only changed in place and never
     * reassigned; a new list would not reach the adapter.
     */
    private List<Label> selectedLabels = new ArrayList<>();
    private List<Label> allLabels = new ArrayList<>();
    /**
     * Cleared and refilled on each text change that finds a match, then shown by
     * searchResultAdapter.
     */
    private List<Label> searchResults = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_label2);
        getSupportActionBar().hide();
        myUserId = AppSession.getSelf().getUserId();
        targetUserId = getIntent().getStringExtra("userId");

        findViewById(R.id.iv_title_left).setOnClickListener(this);
        userLabelEmptyTip = findViewById(R.id.tv1);
        allLabelEmptyTip = findViewById(R.id.tv2);
        TextView titleText = (TextView) findViewById(R.id.tv_title_center);
        titleText.setText(R.string.edit_tag);
        TextView mTitleRight = (TextView) findViewById(R.id.tv_title_right);
        mTitleRight.setTextColor(getResources().getColor(R.color.colorPrimary));
        mTitleRight.setText(getString(R.string.sure));
        mTitleRight.setOnClickListener(this);
        labelInput = findViewById(R.id.edt_label);
        labelInput.setSingleLine();
        // Go or Done commits the typed text as a selected label. Blank input is consumed without
        // effect, and the limit check runs before any list changes.
        labelInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (TextUtils.isEmpty(labelInput.getText().toString().trim())) {
                        return true;
                    }
                    if (isLabelLimitReached()) {
                        ToastUtil.showToast(context, getString(R.string.tips_max_label_size));
                        return true;
                    }
                    String labelString = labelInput.getText().toString().trim();
                    // Built up front but only used when no label of that name is already known.
                    Label label = createLabel(labelString);
                    // By exact name: known but unselected reuses the existing object, so it keeps
                    // its groupId and no server create happens on save; unknown adds the new
                    // object; already selected adds nothing. Typing "work" with an unselected
                    // "work" in allLabels just marks that entry selected.
                    if (findInAllLabels(labelString) != null && findInSelectedLabels(labelString) == null) {
                        Label labelInAll = findInAllLabels(labelString);
                        labelInAll.setSelected(true);
                        selectedLabels.add(labelInAll);
                        selectedLabelAdapter.notifyItemInserted(selectedLabels.size() - 1);
// 更新选中的位置
                        allLabelAdapter.notifyItemChanged(allLabels.indexOf(labelInAll));
                    } else if (findInSelectedLabels(labelString) == null) {
                        selectedLabels.add(label);
// 更新选中的位置
                        selectedLabelAdapter.notifyItemInserted(selectedLabels.size() - 1);
                    }
                    // A brand-new name is also appended to allLabels as the same object held in
                    // selectedLabels; its groupId stays empty until saveLabels creates it on the
                    // server.
                    if (findInAllLabels(labelString) == null) {
                        allLabels.add(label);
                        allLabelAdapter.notifyItemInserted(allLabels.size() - 1);
                    }
                    // Clearing the text fires afterTextChanged with an empty string, which shows
                    // the lists again.
                    labelInput.setText("");
                    if (searchPopup != null) {
                        searchPopup.dismiss();
                    }
                    if (selectedLabels.size() == 0) {
                        updateUserLabelVisibility(true);
                    } else {
                        updateUserLabelVisibility(false);
                    }
                    return true;
                }
                return false;
            }
        });
        labelInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an exact, case-sensitive name match fills the popup, so it appears only
                // when the typed text equals a known label name.
                List<Label> results = filterAllLabels(s.toString());
                if (results.size() > 0) {
                    searchResults.clear();
                    searchResults.addAll(results);
                    // Must run before notifying, because searchResultAdapter is created inside
                    // ensureSearchPopup.
                    ensureSearchPopup();
                    searchResultAdapter.notifyDataSetChanged();
                    searchPopup.showAsDropDown(labelInput, 0, 0);
                }
                // Empty input shows both lists and the all-labels tip again, but restores the
                // selected-labels tip only when something is selected; any text hides both lists
                // and both tips, leaving only the popup.
                if (TextUtils.isEmpty(s.toString())) {
// 内容为空，隐藏搜索结果
                    if (selectedLabels.size() != 0) {
                        updateUserLabelVisibility(false);
                    }
                    if (searchPopup != null) {
                        searchPopup.dismiss();
                    }
                    allLabelEmptyTip.setVisibility(View.VISIBLE);
                    allLabelList.setVisibility(View.VISIBLE);
                    userLabelList.setVisibility(View.VISIBLE);
                } else {
                    userLabelEmptyTip.setVisibility(View.GONE);
                    allLabelEmptyTip.setVisibility(View.GONE);
                    allLabelList.setVisibility(View.GONE);
                    userLabelList.setVisibility(View.GONE);
                }
            }
        });
// UserLabels
        userLabelList = findViewById(R.id.recyclerview_user_label);
// Flexbox
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this.context);
        layoutManager = new FlexboxLayoutManager(this.context);
        layoutManager.setFlexDirection(FlexDirection.ROW);
// 主轴为水平方向，起点在左端。
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
// 按正方向堆叠元素。
        layoutManager.setFlexWrap(FlexWrap.WRAP);
// 按正方向换行。
        userLabelList.setLayoutManager(layoutManager);
        // Every chip here is drawn as selected, since this list only holds chosen labels.
        selectedLabelAdapter = new BaseQuickAdapter<Label, BaseViewHolder>(R.layout.item_label, selectedLabels) {
            @Override
            protected void a(BaseViewHolder helper, Label item) {
                helper.c(R.id.tv_label);
                helper.a(R.id.tv_label);
                TextView titleView = helper.b(R.id.tv_label);
                titleView.setSelected(true);
                titleView.setText(item.getGroupName());
            }
        };
        // Records the touched chip as selectedLabel and shows the delete popup above it; the y
        // offset is minus the chip height plus DensityUtil.dp2px(44), so a 30px chip with a
        // converted 132px lifts it 162px.
        selectedLabelAdapter.a(new BaseQuickAdapter.b_2() {

            @Override
            public boolean a(BaseQuickAdapter adapter, View view, int position) {
                selectedLabel = selectedLabels.get(position);
                view.setPressed(true);
                ensureDeletePopup();
                deletePopup.showAsDropDown(view, 0, -(view.getHeight() + DensityUtil.dp2px(context,
                        44.0F)));
                return true;
            }
        });
        userLabelList.setAdapter(selectedLabelAdapter);
// 所有的标签
        allLabelList = findViewById(R.id.recyclerview_all_label);
// Flexbox
        layoutManager = new FlexboxLayoutManager(this.context);
        layoutManager = new FlexboxLayoutManager(this.context);
        layoutManager.setFlexDirection(FlexDirection.ROW);
// 主轴为水平方向，起点在左端。
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
// 按正方向堆叠元素。
        layoutManager.setFlexWrap(FlexWrap.WRAP);
// 按正方向换行。
        allLabelList.setLayoutManager(layoutManager);
        // Draws each label's selected flag, so toggling one only needs notifyItemChanged at its
        // position.
        allLabelAdapter = new BaseQuickAdapter<Label, BaseViewHolder>(R.layout.item_label, allLabels) {

            @Override
            protected void a(BaseViewHolder helper, Label item) {
                helper.a(R.id.tv_label);
                TextView titleView = helper.b(R.id.tv_label);
                if (item.isSelected()) {
                    titleView.setSelected(true);
                } else {
                    titleView.setSelected(false);
                }
                titleView.setText(item.getGroupName());
            }

        };
        // Toggles the tapped label in and out of selectedLabels, keeping its selected flag in
        // step. No limit check is needed, as this never grows allLabels.
        allLabelAdapter.a(new BaseQuickAdapter.a_2() {

            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                if (allLabels.get(position).isSelected()) {
// 已经被选中，取消选中
                    int index = selectedLabels.indexOf(allLabels.get(position));
                    selectedLabels.remove(allLabels.get(position));
                    allLabels.get(position).setSelected(false);
                    selectedLabelAdapter.notifyItemRemoved(index);
                } else {
// 没有选中，设置为选中状态
                    selectedLabels.add(allLabels.get(position));
                    allLabels.get(position).setSelected(true);
                    // Adding refreshes the whole selected list instead of notifying a single
                    // insert.
                    selectedLabelAdapter.notifyDataSetChanged();
                }
                if (selectedLabels.size() == 0) {
                    updateUserLabelVisibility(true);
                } else {
                    updateUserLabelVisibility(false);
                }
                allLabelAdapter.notifyItemChanged(position);
            }
        });
        allLabelList.setAdapter(allLabelAdapter);
        // Asynchronous; the adapters above must already exist because handleLoadedLabels notifies
        // them when the response arrives.
        loadAllLabels();// 获取用户的Label
    }

    /**
     * Returns every label whose name equals s exactly, or an empty list when none does.
     */
    private List<Label> filterAllLabels(String s) {
        List<Label> list = new ArrayList<>();
        for (int i = 0; i < allLabels.size(); i++) {
            if (allLabels.get(i).getGroupName().equals(s)) {
                list.add(allLabels.get(i));
            }
        }
        return list;
    }

    /**
     * For labels A, B and C where only B lists the target user, selectedLabels becomes [B] and
     * allLabels [A, B, C], with B flagged so both lists draw it selected. Either list is hidden
     * with its tip when empty. Each label's user id list must be non-null.
     */
    private void handleLoadedLabels(List<Label> data) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getUserIdList().contains(targetUserId)) {
                selectedLabels.add(data.get(i));
                data.get(i).setSelected(true);
            }
        }
        if (selectedLabels.size() == 0) {
            updateUserLabelVisibility(true);
        } else {
            updateUserLabelVisibility(false);
        }
        if (data.size() == 0) {
            updateAllLabelVisibility(true);
        } else {
            updateAllLabelVisibility(false);
        }
        selectedLabelAdapter.notifyDataSetChanged();
        allLabels.addAll(data);
        allLabelAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                SelectionFrame frame = new SelectionFrame(context);
                frame.setContentWithButtons(getString(R.string.dialog_title), getString(R.string.tips_save_label), getString(R.string.not_save_label), getString(R.string.save_label), new SelectionFrame.OnSelectionActionListener() {
                    @Override
                    public void onCancel() {
                        finish();
                    }

                    @Override
                    public void onConfirm() {
                        saveLabels();
                    }
                });
                frame.show();
                break;
            case R.id.tv_title_right: {
                saveLabels();
                break;
            }
        }
    }

    /**
     * Creates an unsaved label with no groupId, already flagged selected and owned by myUserId;
     * its name is read from the input field, trimmed.
     */
    private Label createLabel(String label) {
        Label l = new Label();
        l.setSelected(true);
        l.setGroupName(labelInput.getText().toString().trim());
        l.setUserId(myUserId);// 用户ID
        return l;
    }

    // 判断在所有标签中创建的标签有没
    private Label findInAllLabels(String label) {
        for (int i = 0; i < allLabels.size(); i++) {
            if (allLabels.get(i).getGroupName().equals(label)) {
                return allLabels.get(i);
            }
        }
        return null;
    }

    // 判断在用户已经选中的标签中创建的标签有没
    private Label findInSelectedLabels(String label) {
        for (int i = 0; i < selectedLabels.size(); i++) {
            if (selectedLabels.get(i).getGroupName().equals(label)) {
                return selectedLabels.get(i);
            }
        }
        return null;
    }

    /**
     * Pending text is committed first. If that name is not yet selected, a new Label object is
     * added, even when allLabels already has one of that name; that object has no groupId, so the
     * loop below creates it on the server.
     */
    private void saveLabels() {
        String labelString = labelInput.getText().toString().trim();
        if (!TextUtils.isEmpty(labelString)) {
            Label label = createLabel(labelString);
            if (findInSelectedLabels(labelString) == null) {
                if (isLabelLimitReached()) {
                    ToastUtil.showToast(context, getString(R.string.tips_max_label_size));
                    return;
                }
                selectedLabels.add(label);
                selectedLabelAdapter.notifyItemInserted(selectedLabels.size() - 1);
            }
            if (findInAllLabels(labelString) == null) {
                allLabels.add(label);
                allLabelAdapter.notifyItemInserted(allLabels.size() - 1);
            }
        }
        // Labels with no groupId are created on the server first; the successful create that leaves
        // every selected label with an id submits the whole list from its callback. The direct
        // submit runs only when every selected label
        // already has an id: with 3 selected and 1 new, ids has 2 entries, so it waits. With
        // nothing selected, 0 == 0 and an empty list is submitted.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < selectedLabels.size(); i++) {
            if (TextUtils.isEmpty(selectedLabels.get(i).getGroupId())) {
                // One create request goes out per label without an id; each response rechecks
                // whether every selected label now has one.
                createLabelOnServer(selectedLabels.get(i).getGroupName());
            } else {
                ids.add(selectedLabels.get(i).getGroupId());
            }
        }
        if (ids.size() == selectedLabels.size()) {
            submitLabelIds(ids);
        }
    }

    /**
     * On success, the returned groupId is set on the selected label with the same name, and all
     * selected ids are submitted once every selected label has one. A failed result shows its
     * message; a network error shows the error.
     */
    private void createLabelOnServer(String name) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppSession.getSelfStatus().accessToken);
        params.put("groupName", name);
        HttpUtils.newRequest().url(AppSession.getConfig().createLabelUrl).params(params).build().execute
                (new ObjectCallback<Label>(Label.class) {
                    @Override
                    public void onResponse(ObjectResult<Label> result) {
                        if (result.getResultCode() == 1) {
                            List<String> ids = new ArrayList<>();
                            for (int i = 0; i < selectedLabels.size(); i++) {
                                // Matching is by name, so the id only lands if the server echoes
                                // the same groupName; every selected label with that name receives
                                // it.
                                if (selectedLabels.get(i).getGroupName().equals(result.getData().getGroupName())) {
                                    selectedLabels.get(i).setGroupId(result.getData().getGroupId());
                                }
                                if (!TextUtils.isEmpty(selectedLabels.get(i).getGroupId())) {
                                    ids.add(selectedLabels.get(i).getGroupId());
                                }
                            }
                            // The ids are rebuilt from scratch on every response. With two new
                            // labels out of three, the first response finds 2 of 3 ids and waits;
                            // the second finds 3 of 3 and submits.
                            if (ids.size() == selectedLabels.size()) {
                                submitLabelIds(ids);
                            }
                        } else {
                            ToastUtil.showToast(context, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showToast(context, e.toString());
                    }
                });
    }

    /**
     * Joins the ids with commas and no trailing comma, so [g1, g2, g3] becomes "g1,g2,g3", a
     * single id is sent alone, and an empty list sends an empty string. A failed result shows its
     * message and keeps the screen open; a network error only dismisses the progress dialog.
     */
    private void submitLabelIds(List<String> labelIds) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppSession.getSelfStatus().accessToken);
        params.put("toUserId", targetUserId);
        String groupIdStr = "";
        for (int i = 0; i < labelIds.size(); i++) {
            if (i == labelIds.size() - 1) {
                groupIdStr += labelIds.get(i);
            } else {
                groupIdStr += labelIds.get(i) + ",";
            }
        }
        params.put("groupIdStr", groupIdStr);
        DialogHelper.showDefaultProgressDialog(this);
        HttpUtils.newRequest().url(AppSession.getConfig().setUserLabelsUrl).params(params).build()
                .execute(new ObjectCallback<Label>(Label.class) {
                    @Override
                    public void onResponse(ObjectResult<Label> result) {
                        DialogHelper.dismissProgressDialog();
                        if (result.getResultCode() == 1) {
                            finish();
                        } else {
                            ToastUtil.showToast(context, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                    }
                });
    }

    /**
     * Built once; its whole content view acts as the delete button for the current selectedLabel.
     */
    private void ensureDeletePopup() {
        if (deletePopup != null) {
            return;
        }
        deletePopup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deletePopup.setOutsideTouchable(true);
        deletePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        deletePopup.setContentView(LayoutInflater.from(context).inflate(R.layout.popu_delete_label_item, null));
        deletePopup.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is found before removal. The same object is then unflagged and its row
                // in allLabels redrawn, and it stays in allLabels.
                int index = selectedLabels.indexOf(selectedLabel);
                selectedLabels.remove(selectedLabel);
                selectedLabelAdapter.notifyItemRemoved(index);
// 重新设置为非选中状态
                int allIndex = allLabels.indexOf(selectedLabel);
                selectedLabel.setSelected(false);
                allLabelAdapter.notifyItemChanged(allIndex);
                deletePopup.dismiss();
                if (selectedLabels.size() == 0) {
                    updateUserLabelVisibility(true);
                } else {
                    updateUserLabelVisibility(false);
                }
            }
        });
    }

    /**
     * Built once at full width; it also creates searchResultAdapter, which afterTextChanged needs
     * before it can notify.
     */
    private void ensureSearchPopup() {
        if (searchPopup != null) {
            return;
        }
        searchPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        searchPopup.setOutsideTouchable(true);
        searchPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View contentView = LayoutInflater.from(context).inflate(R.layout.popu_label_search_list,
                null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        searchResultAdapter = new BaseQuickAdapter<Label, BaseViewHolder>(R.layout.item_label_search, searchResults) {

            @Override
            protected void a(BaseViewHolder helper, Label item) {
                helper.a(R.id.tv_label);
                helper.a(R.id.tv_label, item.getGroupName());
            }

        };
        searchResultAdapter.a(new BaseQuickAdapter.a_2() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                // Selects the tapped result unless that object is already selected, marking its
                // row in allLabels. In every case the input is cleared and the popup closed.
                if (!selectedLabels.contains(searchResults.get(position))) {
                    selectedLabels.add(searchResults.get(position));
                    selectedLabelAdapter.notifyItemInserted(selectedLabels.size() - 1);
// 所有的位置
                    int allIndex = allLabels.indexOf(searchResults.get(position));
                    searchResults.get(position).setSelected(true);
                    allLabelAdapter.notifyItemChanged(allIndex);
                    updateUserLabelVisibility(false);
                }
                labelInput.setText("");
                searchPopup.dismiss();
            }
        });
        recyclerView.setAdapter(searchResultAdapter);
        searchPopup.setContentView(contentView);
    }

    /**
     * The loaded list is cached for myUserId before it is shown. On a network error the error is
     * shown and the screen closes; on a failed result the lists stay empty.
     */
    private void loadAllLabels() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppSession.getSelfStatus().accessToken);
        HttpUtils.newRequest().url(AppSession.getConfig().labelListUrl)
                .params(params).build().execute(new ListCallback<Label>(Label.class) {

            @Override
            public void onResponse(ArrayResult<Label> objectResult) {
                if (objectResult.getResultCode() == 1) {
                    List<Label> data = objectResult.getData();
                    LabelDao.getInstance().refreshLabels(myUserId, data);// 缓存到数据库中
                    handleLoadedLabels(data);
                }
            }

            @Override
            public void onError(Call arg0, Exception e) {
                ToastUtil.showToast(context, e.toString());
                finish();
            }
        });
    }

    /**
     * With 19 known labels one more can be typed; at 20 it is refused.
     */
    private boolean isLabelLimitReached() {
        return allLabels.size() >= MAX_LABEL_COUNT;
    }

    /**
     * The flag means the selected list is empty: true hides the tip and list, false shows them.
     */
    private void updateUserLabelVisibility(boolean isEmpty) {
        Log.e("lzs", "isEmpty:" + isEmpty);
        if (isEmpty) {
            findViewById(R.id.tv1).setVisibility(View.GONE);
            userLabelList.setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv1).setVisibility(View.VISIBLE);
            userLabelList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only handleLoadedLabels calls this, passing whether the loaded data is empty.
     */
    private void updateAllLabelVisibility(boolean isEmpty) {
        Log.e("lzs", "isEmpty:" + isEmpty);
        if (isEmpty) {
            findViewById(R.id.tv2).setVisibility(View.GONE);
            allLabelList.setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv2).setVisibility(View.VISIBLE);
            allLabelList.setVisibility(View.VISIBLE);
        }
    }
}
