/*
 * Lets the user choose one visibility scope for a dynamic and sends the choice back to the caller
 * as a ScopeBean. onCreate reads the ScopeBean extra and asks the server for the current scope by
 * message ID. The reply fills scopeItems with five scope codes and marks the matching one as
 * selected. The outer list draws those items, and a selected item with code 3 or 4 expands into a
 * nested list of the user's labels plus a friend-picker row. Click handlers, onActivityResult and
 * getResultScope all share scopeItems and scopeItemForSelect, and resetOther keeps the choice to a
 * single item.
 */
package com.evrinia.yueliao.module_dynamic.view;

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
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Label;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.LabelDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_dynamic.R;
import com.evrinia.yueliao.module_dynamic.bean.ScopeBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * All selection state lives in scopeItems and scopeItemForSelect, and the outer adapter reads them
 * on every bind, so each change needs a notifyDataSetChanged call before it shows on screen.
 */
public class SelectDynamicScopeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Starts as the intent extra and is replaced by the server reply in onResponse.
     * onActivityResult and getResultScope then change it, and it is returned as the result.
     */
    private ScopeBean dynamicScopeBean;
    private RecyclerView recyclerView;
    /**
     * Backing list of the outer adapter; it stays empty until setupScopeItem fills it from the
     * server reply.
     */
    private List<ScopeItem> scopeItems = new ArrayList<>();
    /**
     * Outer list adapter; the nested label adapters refresh it when a label toggle changes which
     * item is selected.
     */
    private BaseQuickAdapter <ScopeItem, BaseViewHolder> adapter;
    //选中的哪一个
    private ScopeItem scopeItemForSelect;
    //部分可见
    ScopeItem scopeItemPartLook = new ScopeItem();
    //不给谁看
    ScopeItem scopeItemPartNotLook = new ScopeItem();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_dynamic_scope);
        Intent intent = getIntent();
        // The extra key matches the one used by both static starters and by the result built in
        // onClick.
        dynamicScopeBean = intent != null ? intent.getParcelableExtra("DynamicScopeBean") : null;

        // Without a bean no request is sent, the list stays empty, and confirm shows the toast
        // because scopeItemForSelect remains null.
        if (dynamicScopeBean != null) {
            // The rows are built only after the reply arrives, so the list is empty at first.
            getDynamicScope(dynamicScopeBean.getMessageId());
        }

        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.tv_title_right).setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // convert builds a fresh nested label list and adapter each time a row is bound, so label
        // and friend data are re-read on every refresh.
        adapter = new BaseQuickAdapter<ScopeItem, BaseViewHolder>(R.layout.item_select_dynamic_scope, scopeItems) {

            // One Gson instance, shared by every nested bind, parses the JSON arrays of user IDs
            // stored on labels.
            Gson gson = new Gson();
            @Override
            protected void convert(BaseViewHolder holder, ScopeItem item) {
                //设置icon
                ImageView iv_select = (ImageView) holder.getView(R.id.iv_select);
                // Only codes 3 and 4 show the arrow. It is turned 180 degrees when the item is
                // selected and its nested list is open, and left at 0 otherwise. For example, a
                // selected code 2 row shows the check icon and no arrow.
                if (item.isSelected) {
                    iv_select.setImageDrawable(getResources().getDrawable(R.mipmap.icon_choose));
                    holder.getView(R.id.iv_arrow).setVisibility(View.GONE);
                    if (item.visiable == 3 || item.visiable == 4) {
                        holder.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
                        holder.getView(R.id.iv_arrow).setRotation(180);
                    }

                } else {
                    holder.getView(R.id.iv_arrow).setVisibility(View.GONE);
                    iv_select.setImageDrawable(null);
                    if (item.visiable == 3 || item.visiable == 4) {
                        holder.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
                        holder.getView(R.id.iv_arrow).setRotation(0);
                    }
                }

                ImageView iv_icon = (ImageView) holder.getView(R.id.iv_icon);
                // Icon, title and description are all looked up by scope code in static maps on
                // DynamicBean. No icon is set when the map has no entry.
                Integer iconResID = DynamicBean.VISIABLE_STATUS_LARGR_ICON_MAP.get(item.visiable);
                if (iconResID != null) {
                    iv_icon.setImageDrawable(getResources().getDrawable(iconResID));
                }

                //设置标题
                TextView tv_scope = (TextView) holder.getView(R.id.tv_scope);
                // A missing title is written as an empty string so a recycled row does not keep
                // the previous row's text.
                String scopeTip = DynamicBean.VISIABLE_STATUS_TIPS_MAP.get(item.visiable);
                if (!TextUtils.isEmpty(scopeTip)) {
                    tv_scope.setText(scopeTip);
                } else {
                    tv_scope.setText("");
                }
                //设置描述
                TextView tv_scope_desc = (TextView) holder.getView(R.id.tv_scope_desc);
                String scopeDesc = DynamicBean.VISIABLE_STATUS_DESC_MAP.get(item.visiable);
                // Whether the description is set or cleared depends on whether the title tip is
                // empty, not on the description itself.
                if (!TextUtils.isEmpty(scopeTip)) {
                    tv_scope_desc.setText(scopeDesc);
                } else {
                    tv_scope_desc.setText("");
                }

                //设置选择列表
                RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerview);
                // Shown here, then hidden again in the else branch below when the row has no label
                // list.
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setHasFixedSize(true);
                final List<LabelItem> labelItems = new ArrayList<>();
                // Labels are read from the local DAO for the current user on every bind, so edits
                // made elsewhere show up after a refresh.
                final List<Label> allLabels = LabelDao.getInstance().getAllLabels(CoreManager.getUserID(mContext));
                // The nested list appears only when labels exist, the code is 3 or 4, and the item
                // is selected. In every other case it is hidden and its adapter is detached.
                if (allLabels != null &&  (item.visiable == 3 || item.visiable == 4) && item.isSelected) {
                    for (int i = 0; i < allLabels.size(); i++) {
                        LabelItem labelItem = new LabelItem();
                        labelItem.lable = allLabels.get(i);
                        // A label is checked when its group ID is in the item's lableIDList. For
                        // example, with lableIDList ["g1"] and labels g1 and g2, g1 is checked and
                        // g2 is not.
                        if (labelItem.lable != null && item.lableIDList != null) {
                            if (item.lableIDList.contains(labelItem.lable.getGroupId())) {
                                labelItem.isSelected = true;
                            } else {
                                labelItem.isSelected = false;
                            }
                        } else {
                            labelItem.isSelected = false;
                        }
                        labelItems.add(labelItem);
                    }
                    // A LabelItem with a null lable is added as the last row. convert draws it as
                    // the friend-picker row, so the nested list has allLabels.size() + 1 rows.
                    LabelItem mLabelItem = new LabelItem();
                    labelItems.add(mLabelItem);

                    recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                    final BaseQuickAdapter mAdapter = new BaseQuickAdapter<LabelItem, BaseViewHolder>(R.layout.item_select_dynamic_scope_label, labelItems) {

                        @Override
                        protected void convert(BaseViewHolder holder, final LabelItem mItem) {
                            // Both child views get click listeners on every row, and the child
                            // click handler tells them apart by view ID.
                            holder.addOnClickListener(
                                    R.id.select_from_user_list,
                                    R.id.iv_question);
                            if (mItem.lable == null) {
                                //选择添加抬头
                                holder.getView(R.id.select_from_label).setVisibility(View.GONE);
                                holder.getView(R.id.select_from_user_list).setVisibility(View.VISIBLE);
                                TextView tv_user_names = (TextView) holder.getView(R.id.tv_user_name_list);
                                // Builds a list of friend names joined by a full-width comma,
                                // using the remark name when it is set and the nickname otherwise.
                                // IDs that FriendDao cannot find are skipped. For example, IDs a
                                // and b, where a has remark "Mom" and b only nickname "Li", give
                                // "Mom，Li".
                                String userNames = "";
                                if (item.addressLookList != null) {
                                    for (int i = 0; i < item.addressLookList.size(); i++) {
                                        Friend friend = FriendDao.getInstance().getFriend(item.addressLookList.get(i));
                                        if (friend != null) {
                                            if (!TextUtils.isEmpty(userNames)) {
                                                userNames = userNames + "，";
                                            }
                                            userNames = userNames + (TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName());
                                        }
                                    }
                                }
                                // The name line is hidden when no ID resolved to a friend.
                                if (TextUtils.isEmpty(userNames)) {
                                    tv_user_names.setVisibility(View.GONE);
                                } else {
                                    tv_user_names.setVisibility(View.VISIBLE);
                                }
                                tv_user_names.setText(userNames);
                            } else {
                                //label列表
                                holder.getView(R.id.select_from_label).setVisibility(View.VISIBLE);
                                holder.getView(R.id.select_from_user_list).setVisibility(View.GONE);
                                ImageView ivSelectLabel = (ImageView) holder.getView(R.id.iv_select_label);
                                // The label check mark is set as the view's background, not its
                                // image drawable.
                                if (mItem.isSelected) {
                                    ivSelectLabel.setBackground(getResources().getDrawable(R.drawable.icon_circle_checked));
                                } else {
                                    ivSelectLabel.setBackground(getResources().getDrawable(R.drawable.cricle_check_no));
                                }
                                TextView tv_label_name = (TextView) holder.getView(R.id.tv_label_name);
                                tv_label_name.setText(mItem.lable.getGroupName());
                                // A label stores its members as a JSON array string. It is parsed
                                // with the shared Gson, and the names are joined the same way as
                                // on the friend row.
                                String userIDList = mItem.lable.getUserIdList();
                                List<String> userIds = gson.fromJson(userIDList, new TypeToken<List<String>>() {
                                }.getType());
                                TextView tv_label_user_name = (TextView) holder.getView(R.id.tv_label_user_name);

                                String userNames = "";
                                if (userIds != null) {
                                    for (int i = 0; i < userIds.size(); i++) {
                                        Friend friend = FriendDao.getInstance().getFriend(userIds.get(i));
                                        if (friend != null) {
                                            if (!TextUtils.isEmpty(userNames)) {
                                                userNames = userNames + "，";
                                            }
                                            userNames = userNames + (TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName());
                                        }
                                    }
                                }
                                if (TextUtils.isEmpty(userNames)) {
                                    tv_label_user_name.setVisibility(View.GONE);
                                } else {
                                    tv_label_user_name.setVisibility(View.VISIBLE);
                                }
                                tv_label_user_name.setText(userNames);

                            }
                        }
                    };

                    // Positions below allLabels.size() are label rows, and the trailing friend row
                    // is ignored here. Tapping a checked label unchecks it and leaves the parent
                    // selected. Tapping an unchecked one adds it, selects the parent, and clears
                    // every other item. Both adapters are refreshed because the parent's arrow and
                    // the other rows change too.
                    mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int mposition) {
                            if (mposition < allLabels.size()) {
                                Label label = allLabels.get(mposition);
                                if (item.lableIDList.contains(label.getGroupId())) {
                                    item.lableIDList.remove(label.getGroupId());
                                } else {
                                    item.lableIDList.add(label.getGroupId());
                                    // selectScope runs before resetOther. resetOther skips this
                                    // same object, so the label just added is kept.
                                    selectScope(item);
                                    resetOther(item);
                                }
                                mAdapter.notifyDataSetChanged();
                                SelectDynamicScopeActivity.this.adapter.notifyDataSetChanged();
                            }
                        }
                    });

                    // The friend row opens the friend picker. The question icon opens label
                    // editing for the label at the tapped position and passes the full label list
                    // along. Each result comes back to onActivityResult with its own request code.
                    mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                            // Saving the item in scopeItemForSelect tells onActivityResult which
                            // item the picked users belong to. The current IDs are sent as a JSON
                            // array, or as "[]" when there are none.
                            if (view.getId() == R.id.select_from_user_list) {
                                scopeItemForSelect = item;
                                //邀请好友
                                String existIds = "[]";
                                if (item.addressLookList != null) {
                                    existIds = com.alibaba.fastjson.JSON.toJSONString(item.addressLookList);
                                }

                                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/user/SelectLableFriendActivity")
                                        .withBoolean("IS_FROM_SEE_CIRCLE_ACTIVITY", true)
                                        .withString("exist_ids", existIds)
                                        .navigation(SelectDynamicScopeActivity.this, SELECT_LABEL_FRIEND_REQUEST_CODE);

                            } else if (view.getId() == R.id.iv_question) {
                                //标签
                                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/user/CreateLableActivity")
                                        .withSerializable("CreateLabelActivity2_LabelKey", (Serializable) allLabels.get(position))
                                        .withParcelableArrayList("CreateLabelActivity2_originalLabels", (ArrayList) allLabels)
                                        .navigation(SelectDynamicScopeActivity.this, CREATE_LABEL_REQUEST_CODE);
                            }
                        }
                    });

                    //更新列表
                    recyclerView.setAdapter(mAdapter);

                } else {
                    // Detaching the adapter keeps a recycled row from showing another row's
                    // labels.
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setAdapter(null);
                }
            }
        };
        // Tapping a selected item deselects it and clears scopeItemForSelect; tapping any other
        // item selects it. resetOther then deselects every other item and empties its lists, so at
        // most one item is ever selected.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ScopeItem item = scopeItems.get(position);
                if (item.isSelected) {
                    //取消选择
                    unSelectScope(item);
                } else {
                    //选中
                    selectScope(item);
                }
                resetOther(item);
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);
    }
    /**
     * Request codes let onActivityResult tell a label-edit return from a friend-picker return.
     */
    private static final int CREATE_LABEL_REQUEST_CODE = 2892;
    private static final int SELECT_LABEL_FRIEND_REQUEST_CODE = 7263;

    //选择 某个可见范围
    private void selectScope(ScopeItem scopeItem) {
        // getResultScope reads this field to build the result, so it must always point at the
        // selected item.
        scopeItemForSelect = scopeItem;
        scopeItem.isSelected = true;
    }
    // 取消某个可见范围
    private void unSelectScope(ScopeItem scopeItem) {
        // The item's own lists are left as they are. With the field cleared, confirm shows the
        // toast until another item is picked.
        scopeItemForSelect = null;
        scopeItem.isSelected = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored and the selection stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            // A redraw is enough after label editing, because convert reads the labels again from
            // LabelDao.
            if (requestCode == CREATE_LABEL_REQUEST_CODE) {
                //编辑完返回的
                adapter.notifyDataSetChanged();
            } else if (requestCode == SELECT_LABEL_FRIEND_REQUEST_CODE) {
                //　邀请好友返回的
                if (scopeItemForSelect != null) {
                    // The target item becomes the only selection, and the lists of every other
                    // item are cleared.
                    resetOther(scopeItemForSelect);
                    scopeItemForSelect.isSelected = true;

                    // A result can arrive in two shapes. A NEW_LABEL_ID is appended to the item's
                    // labels. Otherwise inviteId is read as a JSON array of user IDs that replaces
                    // the item's chosen users.
                    String labelID = data.getStringExtra("NEW_LABEL_ID");
                    if (!TextUtils.isEmpty(labelID)) {
                        //选中的是标签
                        if (scopeItemForSelect.lableIDList == null) {
                            scopeItemForSelect.lableIDList = new ArrayList<>();
                        }
                        scopeItemForSelect.lableIDList.add(labelID);

                        if (dynamicScopeBean.getFriendGroup() == null) {
                            dynamicScopeBean.setFriendGroup(new ArrayList<String>());
                        }
                        // getResultScope later sets friendGroup straight from the item's label
                        // list, so that list decides what is returned.
                        dynamicScopeBean.getFriendGroup().addAll(scopeItemForSelect.lableIDList);
                    } else {
                        //选中的是用户
                        String inviteId = data.getStringExtra("inviteId");
                        String inviteName = data.getStringExtra("inviteName");

                        Gson gson = new Gson();
                        // inviteId must be a JSON array of strings. When it parses to null, both
                        // lists are left unchanged.
                        List<String> userIds = gson.fromJson(inviteId, new TypeToken<List<String>>() {
                        }.getType());
                        if (userIds != null) {
                            if (scopeItemForSelect.addressLookList == null) {
                                scopeItemForSelect.addressLookList = new ArrayList<>();
                            }
                            // The list is cleared before the copy, so the picker's answer replaces
                            // what was there. For example, an existing ["a"] with a result of
                            // ["b","c"] becomes ["b","c"], on both the item and the bean.
                            scopeItemForSelect.addressLookList.clear();
                            scopeItemForSelect.addressLookList.addAll(userIds);
                            if (dynamicScopeBean.getAddressLookList() == null) {
                                dynamicScopeBean.setAddressLookList(new ArrayList<String>());
                            }
                            dynamicScopeBean.getAddressLookList().clear();
                            dynamicScopeBean.getAddressLookList().addAll(userIds);
                        }
                    }

                    adapter.notifyDataSetChanged();
                }

            }
        }
    }

    //单选
    private void resetOther(ScopeItem  scopeItem) {
        // Items are compared by reference, so only the exact object passed in keeps its selection
        // and lists.
        for (int i = 0; i < scopeItems.size(); i++) {

            if (scopeItems.get(i) != scopeItem) {
                scopeItems.get(i).isSelected = false;
                if (scopeItems.get(i).lableIDList != null) {
                    scopeItems.get(i).lableIDList.clear();
                }
                if (scopeItems.get(i).addressLookList != null) {
                    scopeItems.get(i).addressLookList.clear();
                }
            }
        }
    }

    /**
     * Adds five items in the fixed order 1, 6, 2, 3, 4, and marks an item selected when its code
     * equals the bean's visible value. Only codes 3 and 4 get lists. Each list is always non-null
     * and is filled from the bean only when the bean's visible value equals that item's code.
     */
    private void setupScopeItem(ScopeBean dynamicScopeBean) {
        ScopeItem scopeItemPrivate = new ScopeItem();
        scopeItemPrivate.visiable = 1;
        scopeItemPrivate.isSelected = scopeItemPrivate.visiable == dynamicScopeBean.getVisible();
        scopeItems.add(scopeItemPrivate);

        ScopeItem scopeItemPartFriend = new ScopeItem();
        scopeItemPartFriend.visiable = 6;
        scopeItemPartFriend.isSelected = scopeItemPartFriend.visiable == dynamicScopeBean.getVisible();
        scopeItems.add(scopeItemPartFriend);

        ScopeItem scopeItemAllLook = new ScopeItem();
        scopeItemAllLook.visiable = 2;
        scopeItemAllLook.isSelected = scopeItemAllLook.visiable == dynamicScopeBean.getVisible();
        scopeItems.add(scopeItemAllLook);

        // Codes 3 and 4 reuse the two field instances, so their lists start empty rather than
        // null.
        scopeItemPartLook.visiable = 3;
        scopeItemPartLook.isSelected = scopeItemPartLook.visiable == dynamicScopeBean.getVisible();
        scopeItemPartLook.lableIDList = new ArrayList<>();
        if (dynamicScopeBean.getFriendGroup() != null && dynamicScopeBean.getVisible() == 3) {
            scopeItemPartLook.lableIDList.addAll(dynamicScopeBean.getFriendGroup());
        }
        scopeItemPartLook.addressLookList = new ArrayList<>();
        if (dynamicScopeBean.getAddressLookList() != null && dynamicScopeBean.getVisible() == 3) {
            scopeItemPartLook.addressLookList.addAll(dynamicScopeBean.getAddressLookList());
        }
        scopeItems.add(scopeItemPartLook);

        scopeItemPartNotLook.visiable = 4;
        scopeItemPartNotLook.isSelected = scopeItemPartNotLook.visiable == dynamicScopeBean.getVisible();
        scopeItemPartNotLook.lableIDList = new ArrayList<>();
        scopeItemPartNotLook.addressLookList = new ArrayList<>();
        if (dynamicScopeBean.getFriendGroup() != null && dynamicScopeBean.getVisible() == 4) {
            scopeItemPartNotLook.lableIDList.addAll(dynamicScopeBean.getFriendGroup());
        }
        if (dynamicScopeBean.getAddressLookList() != null && dynamicScopeBean.getVisible() == 4) {
            scopeItemPartNotLook.addressLookList.addAll(dynamicScopeBean.getAddressLookList());
        }
        scopeItems.add(scopeItemPartNotLook);

        // When the bean's visible value matches none of the five codes, scopeItemForSelect keeps
        // its earlier value, which is null on a fresh start.
        for (int i = 0; i < scopeItems.size(); i++) {
            if (scopeItems.get(i).isSelected) {
                scopeItemForSelect = scopeItems.get(i);
            }
        }
    }

    /**
     * Posts the access token and message ID to the scope endpoint. A successful reply replaces
     * dynamicScopeBean and builds the items.
     */
    private void getDynamicScope(String messageId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
        params.put("messageId", String.valueOf(messageId));

        HttpUtil.post().url(CoreManager.getConfig().GET_DYNAMIC_SCOPE)
                .params(params)
                .build()
                .execute(new BaseCallback<ScopeBean>(ScopeBean.class) {

                    @Override
                    public void onResponse(ObjectResult<ScopeBean> result) {
                        // When the check fails, the list stays empty and no scope can be
                        // confirmed.
                        if (Result.checkSuccess(mContext, result)) {
                            dynamicScopeBean = result.getData();
                            setupScopeItem(dynamicScopeBean);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    /**
     * Puts the bean under the same key that onCreate reads. The chosen scope arrives in the
     * caller's onActivityResult with the given request code.
     */
    public static final void startSelectDynamicScopeActivity(Activity context, int requestCode, ScopeBean dynamicScopeBean){
        Intent intent = new Intent(context, SelectDynamicScopeActivity.class);
        intent.putExtra("DynamicScopeBean",dynamicScopeBean);
        context.startActivityForResult(intent, requestCode);
    }
    /**
     * Fragment version, so the result is delivered to the fragment instead of its activity.
     */
    public static final void startSelectDynamicScopeActivity(Fragment fragment, int requestCode, ScopeBean dynamicScopeBean){
        Intent intent = new Intent(fragment.getActivity(), SelectDynamicScopeActivity.class);
        intent.putExtra("DynamicScopeBean",dynamicScopeBean);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back button finishes without calling setResult, so the caller receives Android's
        // default RESULT_CANCELED.
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.tv_title_right) {
            Intent intent = new Intent();
            // A null result means either nothing is selected, or code 3 or 4 is selected with
            // nobody in it. A toast is shown and the screen stays open.
            ScopeBean scopeBean = getResultScope();
            if (scopeBean != null) {
                intent.putExtra("DynamicScopeBean", scopeBean);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ToastUtil.showToast(SelectDynamicScopeActivity.this, R.string.tip_select_at_least_one);
            }
        }
    }

    /**
     * Writes the selected code and lists into dynamicScopeBean. It then gathers user IDs from the
     * chosen users followed by the members of each chosen label, skipping IDs with no local label.
     * For example, code 3 with users ["a"] and label g1 holding ["b","c"] sets userLookStr to
     * ["a","b","c"]. Code 4 fills userNotLookStr instead.
     */
    private ScopeBean getResultScope() {
        if (scopeItemForSelect != null) {
            try {
                Gson gson = new Gson();
                dynamicScopeBean.setVisible(scopeItemForSelect.visiable);
                dynamicScopeBean.setFriendGroup(scopeItemForSelect.lableIDList);
                dynamicScopeBean.setAddressLookList(scopeItemForSelect.addressLookList);
                List<String> userIds = new ArrayList<>();
                if (scopeItemForSelect.addressLookList != null) {
                    userIds.addAll(scopeItemForSelect.addressLookList);
                }

                if (scopeItemForSelect.lableIDList != null) {
                    for (int i = 0; i < scopeItemForSelect.lableIDList.size(); i++) {
                        String labelId = scopeItemForSelect.lableIDList.get(i);
                        Label label  = LabelDao.getInstance().getLabel(CoreManager.getUserID(mContext), labelId);
                        if (label != null) {
                            List<String> tmp = gson.fromJson(label.getUserIdList(),
                                    new TypeToken<List<String>>() {
                            }.getType());
                            userIds.addAll(tmp);
                        }
                    }
                }

                if (scopeItemForSelect.visiable == 3) {
                    dynamicScopeBean.setUserLookStr(userIds);
                } else if (scopeItemForSelect.visiable == 4) {
                    dynamicScopeBean.setUserNotLookStr(userIds);
                }

                // The address list was just set from the selected item, so this check really tests
                // the item's own user list. For example, code 4 with empty label and user lists
                // returns null, and confirm shows the toast.
                if ((scopeItemForSelect.visiable == 3
                        || scopeItemForSelect.visiable == 4)
                        && userIds.size() == 0
                        && (dynamicScopeBean.getAddressLookList() == null || dynamicScopeBean.getAddressLookList().size() == 0)) {
                    return null;
                }

                return dynamicScopeBean;
            } catch (Exception e) {
                LogUtil.i("e:"+e.getMessage());
            }
        }
        return null;
    }

    /**
     * One row of the outer list. visiable holds the scope code. The two lists start null for codes
     * 1, 6 and 2 and non-null for codes 3 and 4, and onActivityResult creates them if they are
     * missing.
     */
    static class ScopeItem{
        public int visiable;
        public boolean isSelected;
        public List<String> lableIDList;
        public List<String> addressLookList;
    }

    /**
     * One row of the nested list. A null lable marks the trailing friend-picker row, not a real
     * label.
     */
    static class LabelItem {
        public Label lable;
        public boolean isSelected;

    }

}
