/*
 * Shows a paged list of one-way friends and lets the user remove them, either one at a time or in
 * bulk. Each page from the friends-list endpoint is filtered and appended to userBeansAll, which
 * is also the list the adapter displays. Each row's flags (check, show_remove, show_check) are
 * rewritten whenever the mode switches, so the adapter only renders state the activity has already
 * set. A successful removal clears the list and reloads from page 0. A tap on a row in
 * multi-select mode comes back through onItemSelect, which toggles the row and enables or dims the
 * remove button.
 */
package com.evrinia.yueliao.module_mine.single;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 单向好友
 */
public class SingleFriendActivity extends BaseActivity implements View.OnClickListener , SingleFriendAdapter.OnItemSelectListener {

    /**
     * Sent as the page size and also compared with the returned count to decide whether another
     * page may exist.
     */
    private int pageSize = 10 ;
    private LinearLayout ll_back ;
    private LinearLayout show_nothing ;
    private RecyclerView ec_single_friend ;
    private SingleFriendAdapter adapter ;
    private LinearLayoutManager centerLayoutManager ;
    private TextView tv_all_choose ;
    private TextView tv_choose_all ;
    /**
     * True in the normal mode, where each row shows its own remove button; false in multi-select
     * mode, where rows show checkboxes and the bulk delete bar is visible.
     */
    private boolean isChooseAll = true ;
    private TextView tv_remove ;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout rl_show_delete ;
    /**
     * True while the select-all button offers to check every row; false after everything has been
     * checked, when it offers to cancel.
     */
    private boolean chooseAll = true ;
    /**
     * Zero-based page index sent as pageIndex; 0 marks a refresh, anything higher a load-more.
     */
    private int page = 0 ;
    /**
     * Holds only the most recent raw page; its rows are copied into userBeansAll after filtering.
     */
    private List<User> userBeans = new ArrayList<>();
    /**
     * The accumulated, filtered rows; the adapter is handed this same list, so adapter positions
     * index into it directly.
     */
    private List<User> userBeansAll = new ArrayList<>();
    /**
     * The ids to delete, as a single id or a comma-joined list built from checked rows.
     */
    private String userIds = "";
    /**
     * Scratch result of the last scan in onItemSelect, kept as a field between calls.
     */
    private boolean anyChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_friend);
        getSupportActionBar().hide() ;
        initView() ;
        initAdapter() ;
    }

    private void initView(){
        rl_show_delete = findViewById(R.id.rl_show_delete) ;
        ll_back = (LinearLayout) findViewById(R.id.ll_back) ;
        ll_back.setOnClickListener(this);
        tv_all_choose = (TextView) findViewById(R.id.tv_all_choose) ;
        tv_all_choose.setOnClickListener(this);
        tv_choose_all = (TextView) findViewById(R.id.tv_choose_all) ;
        tv_choose_all.setOnClickListener(this);
        tv_remove = (TextView) findViewById(R.id.tv_remove) ;
        tv_remove.setOnClickListener(this);
        tv_remove.setTextColor(getResources().getColor(R.color.color_ffF84343));
        // The remove button starts dimmed and not clickable; it is enabled only once at least one
        // row is checked.
        tv_remove.setClickable(false);

        show_nothing = (LinearLayout) findViewById(R.id.show_nothing) ;

        // ======================== 刷新 ======================================

        refreshLayout = findViewById(R.id.refresh_friend_layout);
        refreshLayout.setDragRate(1);
        refreshLayout.setEnableOverScrollBounce(false);
        // Load-more stays off until a page comes back full.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Clearing first keeps the page-0 result from being appended after rows that are
                // already loaded.
                if (userBeansAll != null && userBeansAll.size() > 0){
                    userBeansAll.clear();
                    adapter.notifyDataSetChanged();
                }
                page = 0;
                initDate();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The page is advanced before the request; onError steps it back if the load
                // fails.
                page++;
                initDate();
            }
        });
        // Starts the refresh animation, whose listener performs the first page-0 load.
        refreshLayout.autoRefresh();       //自动刷新

        //======================================================================
    }

    /**
     * Requests page `page` and appends the filtered result to userBeansAll, then resets selection
     * state and the empty view.
     */
    private void initDate(){
        if (userBeans != null && userBeans.size() > 0 ){
            userBeans.clear();
        }
        Map<String, String> params = new HashMap<>(3);
        params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
        params.put("pageIndex", "" + page);
        params.put("pageSize", "" + pageSize);
        params.put("status" , "");
        // The status is sent empty and statusFriend is fixed at "1"; both are passed through to
        // the server unchanged.
        params.put("statusFriend","1");
        HttpUtil.get().url(CoreManager.getConfig().FRIENDS_LIST)
                .params(params)
                .build()
                .execute(new ListCallback<User>(User.class) {
                    @Override
                    public void onResponse(ArrayResult<User> result) {
                        // Ends whichever animation started this request, using the page value to
                        // tell a refresh from a load-more.
                        if (page == 0){
                            refreshLayout.finishRefresh();
                        }else {
                            refreshLayout.finishLoadMore();
                        }
                        if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null){
                            userBeans = result.getData() ;
                            for (int i = 0 ; i < userBeans.size() ; i++){
                                // Rows whose user id is the string "10000" or "1000" are never
                                // added to the list.
                                if (!userBeans.get(i).getUserId().equals("10000") && !userBeans.get(i).getUserId().equals("1000")){
                                    userBeansAll.add(userBeans.get(i)) ;
                                }
                            }
                            // The raw page size decides this, not the filtered count. For example,
                            // 10 returned with one filtered out still enables load-more, while 7
                            // returned disables it.
                            if (result.getData().size() == pageSize){
                                refreshLayout.setEnableLoadMore(true) ;
                                refreshLayout.setEnableAutoLoadMore(true);
                            }else {
                                refreshLayout.setEnableLoadMore(false) ;
                            }
                            // Every load resets all rows, including those from earlier pages, to
                            // unchecked, showing the remove button or the checkbox to match the mode.
                            for (int i = 0 ; i < userBeansAll.size() ; i++){
                                userBeansAll.get(i).setCheck(false);
                                userBeansAll.get(i).setShow_remove(isChooseAll);
                                userBeansAll.get(i).setShow_check(!isChooseAll);
                            }
                            // Matches the select-all button and remove button to the rows just
                            // unchecked above.
                            chooseAll = true ;
                            tv_remove.setTextColor(getResources().getColor(R.color.color_ffF84343));
                            tv_remove.setClickable(false);
                            tv_choose_all.setText(getResources().getString(R.string.select_all));
                            if (userBeansAll.size() > 0){
                                tv_all_choose.setVisibility(View.VISIBLE); ;
                            }else {
                                tv_all_choose.setVisibility(View.GONE); ;
                            }
                            // Hands the adapter the same list instance it already holds, then
                            // forces a full redraw.
                            adapter.setNewData(userBeansAll);
                            adapter.notifyDataSetChanged();
                        }
                        // Runs even when the result code is not success, so a failed first load
                        // shows the empty view.
                        if (userBeansAll.size() > 0){
                            show_nothing.setVisibility(View.GONE);
                        }else {
                            show_nothing.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (page == 0){
                            refreshLayout.finishRefresh();
                        }else {
                            refreshLayout.finishLoadMore();
                            // Undoes the increment from onLoadMore so the next load-more asks for
                            // the same page again.
                            page--;
                        }
                    }
                });
    }

    /**
     * Builds the list and wires two paths into this activity: row selection through onItemSelect,
     * and the per-row remove button through the child-click listener.
     */
    private void initAdapter(){
        ec_single_friend = findViewById(R.id.ec_single_friend);
        adapter = new SingleFriendAdapter(R.layout.single_friend_item,SingleFriendActivity.this);
        centerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        ec_single_friend.setLayoutManager(centerLayoutManager);
        ec_single_friend.setAdapter(adapter);
        adapter.setOnItemSelectListener(this);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Goes on only when AppUtil.isFastClick() returns true; otherwise the tap is
                // ignored.
                if (!AppUtil.isFastClick()){
                    return;
                }
                // Overwrites userIds with just this row's id; position can index userBeansAll
                // because it is the adapter's own data list.
                userIds = userBeansAll.get(position).getUserId() ;
                if (!TextUtils.isEmpty(userIds)){
                    deleteFriendList(userIds);
                }else {
                    Toast.makeText(SingleFriendActivity.this,"请选择需要解除的单向好友", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 解除好友关系
     */
    private void deleteFriendList(String userIds){
        Map<String, String> params = new HashMap<>(2);
        params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
        params.put("toUserIds",userIds);
        HttpUtil.post().url(CoreManager.getConfig().FRIENDS_DELETE_LIST)
                .params(params)
                .build()
                .execute(new ListCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ArrayResult<Void> result) {
                        if (result.getResultCode() == Result.CODE_SUCCESS){
                            Toast.makeText(SingleFriendActivity.this,"解除成功", Toast.LENGTH_SHORT).show();
                            // A full reload from page 0 drops the removed rows and rebuilds
                            // paging, instead of patching the list locally.
                            if (userBeansAll != null && userBeansAll.size() > 0){
                                userBeansAll.clear();
                                adapter.notifyDataSetChanged();
                            }
                            page = 0 ;
                            initDate();
                        }else {
                            Toast.makeText(SingleFriendActivity.this, result.getResultMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        refreshLayout.finishRefresh();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back){
            finish();
        }else if (v.getId() == R.id.tv_all_choose){
            // Entering multi-select mode shows the delete bar, swaps each row's remove button for
            // an unchecked checkbox, and relabels the toggle.
            if (isChooseAll){
                rl_show_delete.setVisibility(View.VISIBLE);
                isChooseAll = false ;
                for (int i = 0 ; i < userBeansAll.size() ; i++){
                    userBeansAll.get(i).setCheck(false);
                    userBeansAll.get(i).setShow_remove(false);
                    userBeansAll.get(i).setShow_check(true);
                }
                adapter.setNewData(userBeansAll);
                adapter.notifyDataSetChanged();
                tv_all_choose.setText("取消");
            }else {
                // Leaving multi-select mode restores each row's remove button. It ends with every
                // row unchecked and the select-all and remove buttons reset.
                rl_show_delete.setVisibility(View.GONE);
                isChooseAll = true ;
                for (int i = 0 ; i < userBeansAll.size() ; i++){
                    userBeansAll.get(i).setCheck(true);
                    userBeansAll.get(i).setShow_remove(true);
                    userBeansAll.get(i).setShow_check(false);
                }
                adapter.notifyDataSetChanged();
                tv_all_choose.setText("多选");
                for (int i = 0 ; i < userBeansAll.size() ; i++){
                    userBeansAll.get(i).setCheck(false);
                }
                chooseAll = true ;
                tv_remove.setTextColor(getResources().getColor(R.color.color_ffF84343));
                tv_remove.setClickable(false);
                tv_choose_all.setText(getResources().getString(R.string.select_all));
            }
        }else if (v.getId() == R.id.tv_choose_all){
            // Checks every loaded row and enables remove. The else branch unchecks them all and
            // dims it again.
            if (chooseAll){
                tv_choose_all.setText(getResources().getString(R.string.cancel));
                for (int i = 0 ; i < userBeansAll.size() ; i++){
                    userBeansAll.get(i).setCheck(true);
                }
                chooseAll = false ;
                tv_remove.setTextColor(getResources().getColor(R.color.color_F84343));
                tv_remove.setClickable(true);
            }else {
                tv_choose_all.setText(getResources().getString(R.string.select_all));
                for (int i = 0 ; i < userBeansAll.size() ; i++){
                    userBeansAll.get(i).setCheck(false);
                }
                chooseAll = true ;
                tv_remove.setTextColor(getResources().getColor(R.color.color_ffF84343));
                tv_remove.setClickable(false);
            }
            adapter.notifyDataSetChanged();
        }else if (v.getId() == R.id.tv_remove){
            if (!AppUtil.isFastClick()){
                return;
            }
            // Clears any id left over from an earlier single-row removal before the checked ids
            // are collected.
            if (!TextUtils.isEmpty(userIds)){
               userIds = "";
            }
            // Joins the checked ids in list order; for example, checked users "12" and "34" give
            // "12,34".
            for (int i = 0 ; i < userBeansAll.size() ; i++){
                if (userBeansAll.get(i).isCheck()){
                    if (TextUtils.isEmpty(userIds)){
                        userIds = userBeansAll.get(i).getUserId() ;
                    }else {
                        userIds = userIds + "," + userBeansAll.get(i).getUserId();
                    }
                }
            }
            // When nothing is checked, userIds stays empty and only a toast is shown.
            if (!TextUtils.isEmpty(userIds)){
                deleteFriendList(userIds);
            }else {
                Toast.makeText(SingleFriendActivity.this,"请选择需要解除的单向好友", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onItemSelect(int position, User user) {
        if (user.isCheck()){
            user.setCheck(false);
        }else {
            user.setCheck(true);
        }
        // Stops at the first checked row. With an empty list the loop never runs, so anyChecked
        // keeps its previous value.
        for (int i = 0 ; i < userBeansAll.size() ; i++){
            if (userBeansAll.get(i).isCheck()){
                anyChecked = true;
                break;
            }else {
                anyChecked = false;
            }
        }
        if (anyChecked){
            tv_remove.setTextColor(getResources().getColor(R.color.color_F84343));
            tv_remove.setClickable(true);
        }else {
            tv_remove.setTextColor(getResources().getColor(R.color.color_ffF84343));
            tv_remove.setClickable(false);
        }
        adapter.notifyDataSetChanged();
    }
}
