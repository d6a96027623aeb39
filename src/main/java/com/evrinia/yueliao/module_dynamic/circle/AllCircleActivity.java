/*
 * Shows a paged, pull-to-refresh list of circles requested with type "SYSTEM", lets the user
 * subscribe to or unsubscribe from each one, and opens a circle's topic screen when its row is
 * tapped. onCreate sets up the adapter, then the refresh layout, then loads page 0. Refresh and
 * load-more both go through initDate, which appends each page to allCircles. allCircles is both
 * the list the adapter shows and the list the click handlers index by adapter position, so each
 * change to it is followed by a notify call. A successful subscribe changes the row's order flag
 * and count locally and broadcasts the change over EventBus.
 */
package com.evrinia.yueliao.module_dynamic.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.yueliao.module_base.BaseApplication;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_dynamic.DynamicHttpManager;
import com.evrinia.yueliao.module_dynamic.R;
import com.evrinia.yueliao.module_dynamic.circle.adapter.AllCircleAdapter;
import com.evrinia.yueliao.module_dynamic.circle.entity.AllCircle;
import com.evrinia.yueliao.module_dynamic.topic.TopicCircleActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import de.greenrobot.event.EventBus;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

//全部圈子
public class AllCircleActivity extends EditBaseActivity implements View.OnClickListener, AllCircleAdapter.OnItemSelectListener {

    private LinearLayoutManager centerLayoutManager;
    private AllCircleAdapter allCircleAdapter;
    private ImageView iv_title_left;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerview;
    private int page = 1;

    /**
     * Backing list for the adapter: initDate appends each page here and passes this same instance
     * to setNewData, so adapter positions index straight into it.
     */
    private List<AllCircle> allCircles = new ArrayList<>();
    private List<AllCircle> allCirclesChange = new ArrayList<>();

    /**
     * pageIndex is the zero-based page sent to the server, and pageSize also serves as the
     * end-of-data test.
     */
    private int pageIndex = 0, pageSize = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_circle);
        getSupportActionBar().hide();
        // initAdapter must run before initView because the refresh listener uses allCircleAdapter,
        // and initView must run before initDate because the response handlers call methods on
        // refreshLayout.
        initAdapter();
        initView();
        initDate();
    }

    private void initView() {
        iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
        iv_title_left.setOnClickListener(this);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout
                .setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                    @Override
                    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                        // The index is advanced before the request; the error handler steps it
                        // back so the same page is asked for again on the next load-more.
                        pageIndex++;
                        initDate();
                    }

                    @Override
                    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                        // Refresh empties the list and redraws it before reloading from page 0, so
                        // the new results are not appended after stale rows.
                        if (allCircles != null && allCircles.size() > 0)
                            allCircles.clear();
                        allCircleAdapter.notifyDataSetChanged();
                        pageIndex = 0;
                        initDate();
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void initDate() {
        DialogUtil.showDefaulteMessageProgressDialog(this);
        DynamicHttpManager.getInstance().getCircleList(pageIndex, pageSize, "SYSTEM").subscribe(new Consumer<ArrayResult<AllCircle>>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull ArrayResult<AllCircle> result) throws Exception {
                dismissProgressDialog();
                if (result.getResultCode() == Result.CODE_SUCCESS) {
                    // Pages accumulate: a full first page of 50 followed by a second page of 20
                    // leaves 70 rows.
                    allCircles.addAll(result.getData());
                    allCircleAdapter.setNewData(allCircles);
                    allCircleAdapter.notifyDataSetChanged();
                } else
                    ToastUtil.showToast(mContext, result.getResultMsg());
                refreshLayout.finishLoadMore();
                // A short page ends paging: 20 items against pageSize 50 turns off load-more,
                // while exactly 50 leaves it on, and the next request then comes back short and
                // turns it off.
                if (result.getResultCode() == Result.CODE_SUCCESS && result.getData().size() < pageSize)
                    refreshLayout.finishLoadMoreWithNoMoreData();
                refreshLayout.finishRefresh();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                // On error the list is kept, the page index is stepped back and the indicators are stopped.
                if (pageIndex > 0)
                    pageIndex--;
                dismissProgressDialog();
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                ToastUtil.showErrorNet(AllCircleActivity.this);
            }
        });
    }

    //关注圈子接口
    @SuppressLint("CheckResult")
    private void subscribeCircle(String id, String uid, String operate, int position) {
        // Sends operate for circle id. uid is used only in the statistics record, and position
        // picks the row in allCircles to update once the server confirms.
        DynamicHttpManager.getInstance()
                .subscribeCircle(id, operate)
                .subscribe(new Consumer<ObjectResult<Void>>() {
                    @Override
                    public void accept(
                            @io.reactivex.annotations.NonNull ObjectResult<Void> result) throws Exception {
                        dismissProgressDialog();
                        // On a non-success code nothing changes locally, so the row keeps its
                        // previous state.
                        if (result.getResultCode() != Result.CODE_SUCCESS) {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                            return;
                        }
                        // The local change mirrors the request: order "0" with "12" subscribers
                        // becomes "1" with "13", and any other order goes back to "0" with one
                        // fewer. subscriptionNum must hold an integer string for parseInt.
                        if (allCircles.get(position).getOrder().equals("0")) {
                            allCircles.get(position).setOrder("1");
                            allCircles.get(position).setSubscriptionNum(Integer.parseInt(allCircles.get(position).getSubscriptionNum()) + 1 + "");
                            BaseApplication.getDao().addData("data_statistcal_tb", "Event_SubscribeCircleInListScene",
                                    "28", id, uid, "0", "0", "0");
                        } else {
                            allCircles.get(position).setOrder("0");
                            allCircles.get(position).setSubscriptionNum(Integer.parseInt(allCircles.get(position).getSubscriptionNum()) - 1 + "");
                            BaseApplication.getDao().addData("data_statistcal_tb", "Event_CancelSubscribeCircleInListScene",
                                    "31", id, uid, "0", "0", "0");
                        }
                        allCircleAdapter.notifyDataSetChanged();
                        // Other screens receive the row position and its new order value, followed
                        // by a general circle-list update event.
                        EventBus.getDefault().post(new EventMessageObj.EventCircleList(true, position, allCircles.get(position).getOrder()));
                        EventBus.getDefault().post(new EventMessageObj.EventUpdateCircleList(true));

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(
                            @io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        dismissProgressDialog();
                        ToastUtil.showErrorNet(AllCircleActivity.this);
                    }
                });
    }

    private void initAdapter() {
        allCircleAdapter = new AllCircleAdapter(R.layout.all_circle_item, this);
        recyclerview = (RecyclerView) findViewById(com.evrinia.yueliao.module_base.R.id.recyclerview);
        centerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(centerLayoutManager);
        recyclerview.setAdapter(allCircleAdapter);
        allCircleAdapter.setOnItemSelectListener(this);
        allCircleAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // This check sends tourists to login, and no request is made.
                if (UserInfoUtil.isTouristJumpLogin(AllCircleActivity.this))
                    return;

                // The adapter registers only the subscribe button as a child view. This handler
                // asks the server for the opposite of the state shown: "1" when order is "0", "0"
                // otherwise.
                if (allCircles.get(position).getOrder().equals("0")) {
                    subscribeCircle(allCircles.get(position).getId(), allCircles
                            .get(position).getCreatorId(), "1", position);
                } else {
                    subscribeCircle(allCircles.get(position).getId(), allCircles
                            .get(position).getCreatorId(), "0", position);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_left) {
            finish();
        }
    }

    @Override
    public void onItemSelect(int position, AllCircle allCircle) {
        // Opens the topic screen for the tapped circle, passing its name, its id and a fixed flag
        // of "6".
        Intent intent = new Intent(AllCircleActivity.this, TopicCircleActivity.class);
        intent.putExtra("topicName", allCircle.getCircleName());
        intent.putExtra("flag", "6");
        intent.putExtra("circle_id", allCircle.getId());
        startActivity(intent);
    }
}
