/*
 * Lets the signed-in user choose which of their labels apply to one friend, whose id comes from
 * the intent. getLabels loads the user's labels from the server, caches them through LabelDao and
 * hands them to loadData, which puts the labels already listing the friend into userLabels. The
 * same Label objects sit in both userLabels and allLabels, so toggling isSelected on one changes
 * how it draws in both flexbox lists. New names typed into the field become id-less labels in both
 * lists. On save, id-less labels are created on the server first, and then the comma-joined ids of
 * all user labels are sent for the friend.
 */
package com.evrinia.yueliao.module_mine.personal;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Label;
import com.evrinia.yueliao.module_base.base.db.dao.LabelDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import java.util.ArrayList;
import java.util.List;

public class SetLabelActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Compared against the size of allLabels, not userLabels, so once 20 labels exist no further
     * name can be committed from the field.
     */
    private static final int maxLabels = 20;
    /**
     * Owner set on newly typed labels and the key under which the loaded list is cached.
     */
    private String mLoginUserId;
    /**
     * The friend whose label membership is edited, read from the "userId" intent extra.
     */
    private String mFriendId;
    /**
     * Labels the friend has; entries are the same objects held in allLabels, and each one here has
     * isSelected true.
     */
    private List<Label> userLabels = new ArrayList<>();
    private List<Label> allLabels = new ArrayList<>();
    /**
     * Backing list of searchLabelAdapter, refilled from check() whenever the typed text matches.
     */
    private List<Label> searchLabels = new ArrayList<>();
    private BaseQuickAdapter<Label, BaseViewHolder> userLabelAdapter;
    private BaseQuickAdapter<Label, BaseViewHolder> allLabelAdapter;
    private BaseQuickAdapter<Label, BaseViewHolder> searchLabelAdapter;

    /**
     * tv1 and tv2 are the headers above the user list and the all list; adjustEmpty and
     * adjustEmpty2 hide each with its list.
     */
    EditText edtLabel;
    RecyclerView recyclerViewUserLabel;
    RecyclerView recyclerViewAllLabel;
    TextView tv1;
    TextView tv2;


    /**
     * Both popups are built on first use and reused; deleteLabel holds the long-pressed label
     * until the delete view is tapped.
     */
    PopupWindow deletePopuWindow;
    PopupWindow searchPopuWindow;
    Label deleteLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_label2);

        getSupportActionBar().hide();


        mLoginUserId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
        mFriendId = getIntent().getStringExtra("userId");

        findViewById(R.id.iv_title_left).setOnClickListener(this);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);

        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.edit_tag);
        TextView tvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        tvTitleRight.setTextColor(getResources().getColor(R.color.colorPrimary));
        tvTitleRight.setText(getString(R.string.sure));
        tvTitleRight.setOnClickListener(this);
        edtLabel = (EditText) findViewById(R.id.edt_label);
        edtLabel.setSingleLine();
        // Both IME_ACTION_GO and IME_ACTION_DONE commit the typed name; returning true consumes
        // the action, false lets other actions through.
        edtLabel.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                // Blank or whitespace-only input is consumed without any change.
                if (TextUtils.isEmpty(edtLabel.getText().toString().trim())) {
                    return true;
                }
                // The cap is checked before any lookup, so even a name that already exists cannot
                // be selected this way once 20 labels exist.
                if (isEnough()) {
                    ToastUtil.showToast(mContext, getString(R.string.tips_max_label_size));
                    return true;
                }
                String label = edtLabel.getText().toString().trim();
                Label item = createNewLabelData(label);
                // If "Work" exists in allLabels but not in userLabels, that existing object is
                // selected, appended to userLabels and its chip redrawn, and the new item is
                // dropped. If "Work" exists nowhere, the new item joins userLabels here and
                // allLabels below.
                if (findLabelByNameInAllLabels(label) != null) {
                    if ((findLabelByNameInUserLabels(label) == null)) {
                        Label label1 = findLabelByNameInAllLabels(label);
                        label1.setSelected(true);
                        userLabels.add(label1);
                        userLabelAdapter.notifyItemInserted(userLabels.size() - 1);
                        allLabelAdapter.notifyItemChanged(allLabels.indexOf(label1));
                    }
                } else {
                    if ((findLabelByNameInUserLabels(label) == null)) {
                        userLabels.add(item);
                        userLabelAdapter.notifyItemInserted(userLabels.size() - 1);
                    }
                }
                // Runs after the branch above, so a name already in allLabels never gets a second
                // entry there.
                if (findLabelByNameInAllLabels(label) == null) {
                    allLabels.add(item);
                    allLabelAdapter.notifyItemInserted(allLabels.size() - 1);
                }
                // Clearing the field fires afterTextChanged with empty text, which shows the lists
                // again.
                edtLabel.setText("");
                if (searchPopuWindow != null) {
                    searchPopuWindow.dismiss();
                }
                if (userLabels.size() == 0) {
                    adjustEmpty(true);
                } else {
                    adjustEmpty(false);
                }

                return true;
            }
            return false;
        });
        edtLabel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // check uses exact, case-sensitive equality, so the popup appears only when the
                // text equals an existing name in full, not on a prefix.
                List<Label> list = check(s.toString());
                if (list.size() > 0) {
                    searchLabels.clear();
                    searchLabels.addAll(list);
                    // Must come before notifyDataSetChanged, because searchLabelAdapter is created
                    // inside setupSearchPopuWindow on its first call.
                    setupSearchPopuWindow();
                    searchLabelAdapter.notifyDataSetChanged();
                    searchPopuWindow.showAsDropDown(edtLabel, 0, 0);
                }
                // With the field empty the lists come back, but tv1 and the user list are re-shown
                // only when the friend has labels.
                if (TextUtils.isEmpty(s.toString())) {
                    if (userLabels.size() != 0) {
                        adjustEmpty(false);
                    }
                    if (searchPopuWindow != null) {
                        searchPopuWindow.dismiss();
                    }
                    tv2.setVisibility(View.VISIBLE);
                    recyclerViewAllLabel.setVisibility(View.VISIBLE);
                    recyclerViewUserLabel.setVisibility(View.VISIBLE);
                } else {
                    // While any text is present, both sections are hidden and only the search
                    // popup can show matches.
                    tv1.setVisibility(View.GONE);
                    tv2.setVisibility(View.GONE);
                    recyclerViewAllLabel.setVisibility(View.GONE);
                    recyclerViewUserLabel.setVisibility(View.GONE);
                }
            }
        });


        recyclerViewUserLabel = (RecyclerView) findViewById(R.id.recyclerview_user_label);
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(mContext);
        flexboxLayoutManager = new FlexboxLayoutManager(mContext);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        recyclerViewUserLabel.setLayoutManager(flexboxLayoutManager);
        // Each chip in this list is drawn selected, since userLabels holds only chosen labels.
        userLabelAdapter = new BaseQuickAdapter<Label, BaseViewHolder>(R.layout.item_label, userLabels) {

            @Override
            protected void convert(BaseViewHolder helper, Label item) {
                // The long-click registration is what lets onItemChildLongClick fire for deletion.
                helper.addOnLongClickListener(R.id.tv_label);
                helper.addOnClickListener(new int[]{R.id.tv_label});
                TextView textView = helper.getView(R.id.tv_label);
                textView.setSelected(true);
                textView.setText(item.getGroupName());
            }

            ;
        };
        userLabelAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                deleteLabel = userLabels.get(position);
                view.setPressed(true);
                setupDeletePopuWindow();
                // The negative y offset lifts the popup above the chip: with a 30px chip and 44dp
                // equal to 88px, the offset is -(30+88) = -118px.
                deletePopuWindow.showAsDropDown(view, 0, -(view.getHeight() + ScreenUtil.dp2px(SetLabelActivity.this.mContext, 44.0F)));
                return true;
            }
        });
        recyclerViewUserLabel.setAdapter(userLabelAdapter);

        recyclerViewAllLabel = (RecyclerView) findViewById(R.id.recyclerview_all_label);
        flexboxLayoutManager = new FlexboxLayoutManager(mContext);
        flexboxLayoutManager = new FlexboxLayoutManager(mContext);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        recyclerViewAllLabel.setLayoutManager(flexboxLayoutManager);
        // Chip state follows the shared isSelected flag, so the same label can look selected here
        // and also appear in the user list.
        allLabelAdapter = new BaseQuickAdapter<Label, BaseViewHolder>(R.layout.item_label, allLabels) {

            @Override
            protected void convert(BaseViewHolder helper, Label item) {
                helper.addOnClickListener(new int[]{R.id.tv_label});
                TextView textView = helper.getView(R.id.tv_label);
                if(item.isSelected()){
                    textView.setSelected(true);
                }else{
                    textView.setSelected(false);
                }
                textView.setText(item.getGroupName());
            }

            ;
        };
        // Tapping a chip toggles the label in or out of userLabels and flips its flag.
        allLabelAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (allLabels.get(position).isSelected()) {
                    // The index is read before removal so notifyItemRemoved gets the position the
                    // chip held.
                    int i = userLabels.indexOf(allLabels.get(position));
                    userLabels.remove(allLabels.get(position));
                    allLabels.get(position).setSelected(false);
                    userLabelAdapter.notifyItemRemoved(i);
                } else {
                    userLabels.add(allLabels.get(position));
                    allLabels.get(position).setSelected(true);
                    userLabelAdapter.notifyDataSetChanged();
                }
                if (userLabels.size() == 0) {
                    adjustEmpty(true);
                } else {
                    adjustEmpty(false);
                }
                // The tapped chip is redrawn in both branches so its selected look matches the new
                // flag.
                allLabelAdapter.notifyItemChanged(position);
            }
        });
        recyclerViewAllLabel.setAdapter(allLabelAdapter);

        getLabels();
    }

    /**
     * Returns every label in allLabels whose name equals the text exactly; the list is empty when
     * none match.
     */
    private List<Label> check(String label) {
        List<Label> list = new ArrayList<>();
        for (int i = 0; i < allLabels.size(); i++) {
            if (allLabels.get(i).getGroupName().equals(label)) {
                list.add(allLabels.get(i));
            }
        }
        return list;
    }

    /**
     * Labels whose userIdList contains mFriendId are marked selected and added to userLabels. All
     * labels are then appended to allLabels, so both lists share the same objects.
     */
    private void loadData(List<Label> labels) {
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i).getUserIdList().contains(mFriendId)) {
                userLabels.add(labels.get(i));
                labels.get(i).setSelected(true);
            }
        }
        if (userLabels.size() == 0) {
            adjustEmpty(true);
        } else {
            adjustEmpty(false);
        }
        // When the server returns no labels at all, the whole all-labels section is hidden.
        if (labels.size() == 0) {
            adjustEmpty2(true);
        } else {
            adjustEmpty2(false);
        }

        userLabelAdapter.notifyDataSetChanged();
        allLabels.addAll(labels);
        allLabelAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            SelectionFrameDialog selectionFrameDialog = new SelectionFrameDialog(mContext
            );
            selectionFrameDialog.setSomething(getString(R.string.dialog_title)
                    , getString(R.string.tips_save_label)
                    , getString(R.string.not_save_label)
                    , getString(R.string.save_label)
                    , new SelectionFrameDialog.OnSelectionFrameClickListener() {
                        @Override
                        public void cancelClick() {
                            finish();
                        }

                        @Override
                        public void confirmClick() {
                            saveLabels();
                        }
                    });
            selectionFrameDialog.show();
        } else if (id == R.id.tv_title_right) {
            saveLabels();
        }
    }

    /**
     * The new label has no group id, which makes saveLabels create it on the server; its name is
     * read from the trimmed field text.
     */
    private Label createNewLabelData(String label) {
        Label item = new Label();
        item.setSelected(true);
        item.setGroupName(edtLabel.getText().toString().trim());
        item.setUserId(mLoginUserId);
        return item;
    }

    /**
     * Linear scan returning the first exact name match, or null.
     */
    private Label findLabelByNameInAllLabels(String label) {

        for (int i = 0; i < allLabels.size(); i++) {
            if (allLabels.get(i).getGroupName().equals(label)) {
                return allLabels.get(i);
            }
        }
        return null;
    }

    /**
     * Same lookup as above, limited to the friend's current labels.
     */
    private Label findLabelByNameInUserLabels(String label) {

        for (int i = 0; i < userLabels.size(); i++) {
            if (userLabels.get(i).getGroupName().equals(label)) {
                return userLabels.get(i);
            }
        }
        return null;
    }

    /**
     * Any text still in the field is committed first, under the same name-dedup and cap rules as
     * the editor action. Labels without a group id are then created on the server. Only when every
     * user label already has an id is the update sent from here; otherwise the creation response
     * that fills in the last missing id sends the update.
     */
    private void saveLabels() {
        String label = edtLabel.getText().toString().trim();
        if (!TextUtils.isEmpty(label)) {
            Label item = createNewLabelData(label);
            // Unlike the editor action, the cap is checked only when the name is not already among
            // the user labels.
            if (findLabelByNameInUserLabels(label) == null ) {
                if (isEnough()) {
                    ToastUtil.showToast(mContext, getString(R.string.tips_max_label_size));
                    return;
                }
                // An existing label with this name is reused, so no id-less duplicate is created
                // for a name the server already knows.
                Label existing = findLabelByNameInAllLabels(label);
                if (existing != null) {
                    item = existing;
                    item.setSelected(true);
                    allLabelAdapter.notifyItemChanged(allLabels.indexOf(item));
                }
                userLabels.add(item);
                userLabelAdapter.notifyItemInserted(userLabels.size() - 1);
            }
            // Reached when the name was new everywhere, and item is then the freshly built label.
            if (findLabelByNameInAllLabels(label) == null) {
                allLabels.add(item);
                allLabelAdapter.notifyItemInserted(allLabels.size() - 1);
            }
        }
        // Labels without a group id have to be created on the server first
        List<String> originalLabelIds = new ArrayList<>();
        // Each id-less label starts its own create request; labels with ids are collected as they
        // are.
        for (int i = 0; i < userLabels.size(); i++) {
            if (TextUtils.isEmpty(userLabels.get(i).getGroupId())) {
                createLabel(userLabels.get(i).getGroupName());
            } else {
                originalLabelIds.add(userLabels.get(i).getGroupId());
            }
        }
        // With three user labels of which one lacks an id, 2 != 3, so the update is left to
        // createLabel's response.
        if (originalLabelIds.size() == userLabels.size()) {
            updateLabelUserIdList(originalLabelIds);
        }
    }

    @SuppressLint("CheckResult")
    private void createLabel(String label) {
        // The id returned by the server is copied onto every user label with the same group name.
        // Once every user label has an id, the update sends the ids of all user labels.
        BaseHttpManager.addLabel(label).subscribe(result -> {
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                List<String> originalLabelIds = new ArrayList<>();
                boolean pending = false;
                for (int i = 0; i < userLabels.size(); i++) {
                    // Matching by name also fills in any other user label sharing that name.
                    if (userLabels.get(i).getGroupName().equals(result.getData().getGroupName())) {
                        userLabels.get(i).setGroupId(result.getData().getGroupId());
                    }
                    // If two labels were created, the first response still sees the second id
                    // missing and sends nothing; the second response sends the update.
                    if (TextUtils.isEmpty(userLabels.get(i).getGroupId())) {
                        pending = true;
                    }
                    originalLabelIds.add(userLabels.get(i).getGroupId());
                }
                if (!pending) {
                    updateLabelUserIdList(originalLabelIds);
                }
            } else {
                // On a failure code only a toast is shown; no update is sent and the screen stays
                // open.
                ToastUtil.showToast(mContext, result.getResultMsg());
            }
        }, e -> {
            ToastUtil.showErrorNet(mContext);
        });
    }

    @SuppressLint("CheckResult")
    private void updateLabelUserIdList(List<String> originalLabelIds) {
        // Joins ids with commas and no trailing comma: ids "12" and "15" give "12,15".
        String dateStrs = "";
        for (int i = 0; i < originalLabelIds.size(); i++) {
            if (i == originalLabelIds.size() - 1) {
                dateStrs += originalLabelIds.get(i);
            } else {
                dateStrs += originalLabelIds.get(i) + ",";
            }
        }

        // The progress dialog is shown on subscribe and dismissed on both success and error; only
        // a success code closes the screen.
        BaseHttpManager.updateAllLabelfromUserId(mFriendId, dateStrs).doOnSubscribe(disposable -> {
            showDefaultMessageProgressDialog();
        }).subscribe(result -> {
            dismissProgressDialog();
            if (result.getResultCode() == Result.CODE_SUCCESS) {

                finish();
            } else {
                ToastUtil.showToast(mContext, result.getResultMsg());
            }
        }, e -> {
            dismissProgressDialog();
        });

    }

    /**
     * The delete popup is built once; its click handler always acts on whatever deleteLabel holds
     * at the time.
     */
    private void setupDeletePopuWindow() {
        if (deletePopuWindow != null) {
            return;
        }
        deletePopuWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deletePopuWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so taps outside the popup
        // dismiss it.
        deletePopuWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popu_delete_label_item, null);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The index is taken before removal so the adapter is told the old position; the
                // flag is then cleared so the chip in the all list deselects.
                int i = userLabels.indexOf(deleteLabel);
                userLabels.remove(deleteLabel);
                userLabelAdapter.notifyItemRemoved(i);
                int index = allLabels.indexOf(deleteLabel);
                deleteLabel.setSelected(false);
                allLabelAdapter.notifyItemChanged(index);

                deletePopuWindow.dismiss();
                if (userLabels.size() == 0) {
                    adjustEmpty(true);
                } else {
                    adjustEmpty(false);
                }

            }
        });
        deletePopuWindow.setContentView(contentView);
    }


    /**
     * Full-width list under the input field, showing the matches from check().
     */
    private void setupSearchPopuWindow() {
        if (searchPopuWindow != null) {
            return;
        }
        searchPopuWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        searchPopuWindow.setOutsideTouchable(true);
        searchPopuWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popu_label_search_list, null);
        RecyclerView rv = (RecyclerView) contentView.findViewById(R.id.recyclerview);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        searchLabelAdapter = new BaseQuickAdapter<Label, BaseViewHolder>(R.layout.item_label_search, searchLabels) {

            @Override
            protected void convert(BaseViewHolder helper, Label item) {
                helper.addOnClickListener(new int[]{R.id.tv_label});
                helper.setText(R.id.tv_label, item.getGroupName());
            }

            ;
        };
        searchLabelAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                // A picked match is added only if the friend lacks it; either way the field is
                // cleared and the popup closed.
                if (!userLabels.contains(searchLabels.get(position))) {
                    userLabels.add(searchLabels.get(position));
                    userLabelAdapter.notifyItemInserted(userLabels.size() - 1);
                    int index = allLabels.indexOf(searchLabels.get(position));
                    searchLabels.get(position).setSelected(true);
                    allLabelAdapter.notifyItemChanged(index);
                    adjustEmpty(false);
                }
                edtLabel.setText("");
                searchPopuWindow.dismiss();
            }
        });
        rv.setAdapter(searchLabelAdapter);

        searchPopuWindow.setContentView(contentView);
    }

    /**
     * Loads the user's labels, refreshes the local cache for mLoginUserId and fills the lists; a
     * failure code or an error closes the screen.
     */
    @SuppressLint("CheckResult")
    private void getLabels() {

        BaseHttpManager.loadUserLabelList().subscribe(result -> {
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                List<Label> labels = result.getData();
                LabelDao.getInstance().refreshLabel(mLoginUserId, labels);
                loadData(labels);
            } else {
                ToastUtil.showToast(mContext, result.getResultMsg());
                finish();
            }
        }, e -> {
            finish();
        });
    }

    /**
     * True once allLabels holds 20 or more entries.
     */
    private boolean isEnough() {
        return allLabels.size() >= maxLabels ? true : false;
    }

    /**
     * Shows or hides the user-label header and its list together.
     */
    private void adjustEmpty(boolean isEmpty) {
        LogUtil.i("isEmpty:" + isEmpty);
        if (isEmpty) {
            findViewById(R.id.tv1).setVisibility(View.GONE);
            recyclerViewUserLabel.setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv1).setVisibility(View.VISIBLE);
            recyclerViewUserLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as adjustEmpty, for the all-labels header and list.
     */
    private void adjustEmpty2(boolean isEmpty) {
        LogUtil.i("isEmpty:" + isEmpty);
        if (isEmpty) {
            findViewById(R.id.tv2).setVisibility(View.GONE);
            recyclerViewAllLabel.setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv2).setVisibility(View.VISIBLE);
            recyclerViewAllLabel.setVisibility(View.VISIBLE);
        }
    }
}
