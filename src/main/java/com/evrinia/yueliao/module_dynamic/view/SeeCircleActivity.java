/*
 * All row rendering, taps and results read or change one ScopeBean, and the list is redrawn with
 * notifyDataSetChanged after every change. Tapping a plain scope selects it at once and clears any
 * friend list. Tapping 3 or 4 only remembers that scope and opens the friend picker, and the bean
 * changes only when the picker returns with RESULT_OK. The title's right button returns the bean,
 * and the left button closes without a result.
 */
package com.evrinia.yueliao.module_dynamic.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_dynamic.R;
import com.evrinia.yueliao.module_dynamic.bean.ScopeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 谁可以看：picks the visibility of a post being published. The rows are the scopes in the order
 * SelectDynamicScopeActivity shows them (1 公开, 6 粉丝, 2 私密, 3 部分可见, 4 不给谁看); for 3 and 4 the
 * friends are picked in SelectLableFriendActivity and kept in this_circle_person. The chosen scope
 * goes back under "DynamicScopeBean".
 */
public class SeeCircleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Lets onActivityResult tell the friend picker's result apart from any other.
     */
    private static final int SELECT_LABEL_FRIEND_REQUEST_CODE = 7264;
    /**
     * Array order is row order. The values are keys into the DynamicBean icon, tip and description
     * maps.
     */
    private static final int[] SCOPES = {1, 6, 2, 3, 4};

    private ScopeBean scopeBean;
    /**
     * Filled once in onCreate from SCOPES, so a tapped position indexes straight into it.
     */
    private List<Integer> scopes = new ArrayList<>();
    private BaseQuickAdapter<Integer, BaseViewHolder> adapter;
    /**
     * The scope the friend picker was opened for; it becomes the chosen scope when friends come
     * back.
     */
    private int scopeForSelect;

    /**
     * The caller receives the edited bean in its onActivityResult under requestCode. Passing null
     * makes onCreate start from scope 1.
     */
    public static final void startEditDynamicScopeActivityForResult(Activity context, int requestCode, ScopeBean scopeBean) {
        Intent intent = new Intent(context, SeeCircleActivity.class);
        intent.putExtra(ScopeBean.DynamicScopeBean_Parcelable_Key, scopeBean);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_circle);
        getSupportActionBar().hide();
        scopeBean = getIntent().getParcelableExtra(ScopeBean.DynamicScopeBean_Parcelable_Key);
        // Without an incoming bean, scope 1 is preselected, so a row is always marked and the
        // confirm button always has a bean to return.
        if (scopeBean == null) {
            scopeBean = new ScopeBean();
            scopeBean.setVisible(1);
        }

        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.tv_title_right).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.see_circle_title);

        for (int scope : SCOPES) {
            scopes.add(scope);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.item_see_circle, scopes) {
            @Override
            protected void convert(BaseViewHolder helper, Integer scope) {
                Integer iconResID = DynamicBean.VISIABLE_STATUS_LARGR_ICON_MAP.get(scope);
                if (iconResID != null) {
                    helper.setImageResource(R.id.iv_icon, iconResID);
                }
                helper.setText(R.id.tv_scope, DynamicBean.VISIABLE_STATUS_TIPS_MAP.get(scope));
                // For 3 and 4 the chosen friends' names replace the description.
                String desc = DynamicBean.VISIABLE_STATUS_DESC_MAP.get(scope);
                // Only the selected row shows names. Another row with scope 3 or 4 keeps its stock
                // description.
                if ((scope == 3 || scope == 4) && scope == scopeBean.getVisible()
                        && !TextUtils.isEmpty(scopeBean.getThis_circle_person_name())) {
                    desc = scopeBean.getThis_circle_person_name();
                }
                helper.setText(R.id.tv_scope_desc, desc);
                ImageView ivSelect = helper.getView(R.id.iv_select);
                // Resource 0 clears the image, so recycled rows that are not selected lose the
                // check mark.
                ivSelect.setImageResource(scope == scopeBean.getVisible() ? R.mipmap.icon_choose : 0);
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                int scope = scopes.get(position);
                // scopeBean is not touched here. If the picker is cancelled, the previous choice
                // and friends stay as they were.
                if (scope == 3 || scope == 4) {
                    // 部分可见 / 不给谁看：先选好友
                    scopeForSelect = scope;
                    String existIds = "[]";
                    // Existing ids are sent only when reopening the scope that is already chosen.
                    // Moving from 3 to 4 opens the picker with "[]".
                    if (scope == scopeBean.getVisible() && scopeBean.getThis_circle_person() != null) {
                        existIds = JSON.toJSONString(scopeBean.getThis_circle_person());
                    }
                    ARouter.getInstance().build("/user/SelectLableFriendActivity")
                            .withBoolean("IS_FROM_SEE_CIRCLE_ACTIVITY", true)
                            .withString("exist_ids", existIds)
                            .navigation(SeeCircleActivity.this, SELECT_LABEL_FRIEND_REQUEST_CODE);
                } else {
                    // A plain scope drops the friend ids and names, so picks made for 3 or 4 are
                    // not returned with it.
                    scopeBean.setVisible(scope);
                    scopeBean.setThis_circle_person(null);
                    scopeBean.setThis_circle_person_name("");
                    adapter.notifyDataSetChanged();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, another request code, or null data leaves scopeBean unchanged.
        if (resultCode == RESULT_OK && requestCode == SELECT_LABEL_FRIEND_REQUEST_CODE && data != null) {
            List<String> userIds = JSON.parseArray(data.getStringExtra("inviteId"), String.class);
            List<String> userNames = JSON.parseArray(data.getStringExtra("inviteName"), String.class);
            // The scope comes from scopeForSelect, set when the picker was opened, not from the
            // current bean.
            scopeBean.setVisible(scopeForSelect);
            scopeBean.setThis_circle_person(userIds);
            // Names ["A","B"] become "A、B", which convert shows as the row description.
            scopeBean.setThis_circle_person_name(userNames == null ? "" : TextUtils.join("、", userNames));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            // No setResult is called, so the caller receives the default cancelled result and
            // keeps its old scope.
            finish();
        } else if (id == R.id.tv_title_right) {
            // 部分可见、不给谁看至少要选一个好友
            if ((scopeBean.getVisible() == 3 || scopeBean.getVisible() == 4)
                    && (scopeBean.getThis_circle_person() == null || scopeBean.getThis_circle_person().isEmpty())) {
                ToastUtil.showToast(mContext, R.string.tip_select_at_least_one);
                return;
            }
            // The same bean object that was edited in place is sent back as a Parcelable extra.
            Intent intent = new Intent();
            intent.putExtra(ScopeBean.DynamicScopeBean_Parcelable_Key, scopeBean);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
