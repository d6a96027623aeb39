/*
 * Shows the fight-record list in a vertical RecyclerView inside a pull-to-refresh layout. onCreate
 * builds the views, then loads with a progress dialog, while each pull-down reloads without one.
 * loadRecords subscribes to BaseHttpManager.getGameFightRecord(), and the result or error handler
 * ends the refresh animation, closes the dialog and updates the empty tips. fightList is shared
 * with the adapter, so every load changes it in place and then notifies the adapter.
 */
package com.evrinia.yueliao.module_game.history;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.game.GameFightBean;
import com.evrinia.yueliao.module_game.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * List of fight records. The record request takes no paging arguments, so every load brings the
 * whole list and replaces what is shown; there is no load-more.
 */
@Route(path = "/game/GameFightHistoryActivity")
public class GameFightHistoryActivity extends BaseActivity {
    /**
     * The adapter holds this same list object, so it must be cleared and refilled, never
     * reassigned; a new list would leave the adapter drawing the old rows.
     */
    private List<GameFightBean> fightList = new ArrayList<>();
    private GameFightAdapter fightAdapter;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout emptyTipsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_fight_history);
        // The layout supplies its own title bar (iv_title_left, tv_title_center), so the platform
        // action bar is hidden.
        getSupportActionBar().hide();
        // Must run before loadRecords, because the result handlers use refreshLayout,
        // emptyTipsLayout and fightAdapter, which are set here.
        initViews();
        // Only this first load shows the progress dialog.
        loadRecords(true);
    }

    private void initViews() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("对战记录");
        emptyTipsLayout = (LinearLayout) findViewById(R.id.linear_empty_tips);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_game_layout);
        // A drag rate of 1 makes the header follow the finger one to one; with bounce and
        // load-more off, pull-down refresh is the only gesture that triggers a reload.
        refreshLayout.setDragRate(1f);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Passes false because the refresh header already shows progress, so no dialog is
                // stacked over it.
                loadRecords(false);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_game);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // Built from fightList after that list exists, so later changes to fightList appear after
        // notifyDataSetChanged.
        fightAdapter = new GameFightAdapter(fightList);
        recyclerView.setAdapter(fightAdapter);
    }

    @SuppressLint("CheckResult")
    private void loadRecords(boolean showProgress) {
        // doOnSubscribe runs before the request starts; success goes to handleRecordResult and any
        // thrown error to handleRecordError.
        BaseHttpManager.getGameFightRecord()
                .doOnSubscribe(disposable -> onRecordRequestStart(showProgress, disposable
                )).subscribe(result -> handleRecordResult(result),
                error -> handleRecordError(error));
    }
    /**
     * showProgress is true only for the first load from onCreate.
     */
    private void onRecordRequestStart(boolean showProgress, Disposable disposable) throws Exception {
        if (showProgress) {
            showDefaultMessageProgressDialog();
        }
    }

    private void handleRecordResult(ArrayResult<GameFightBean> result) throws Exception {
        // Called on every result, including refreshes that never opened a dialog.
        dismissProgressDialog();
        if (result.getResultCode() == Result.CODE_SUCCESS) {//功能正常
            List<GameFightBean> gameFightBeans = result.getData();
            // The list is cleared only after the response arrives, so old rows stay visible while
            // the request runs.
            refreshLayout.finishRefresh();
            fightList.clear();
            fightList.addAll(gameFightBeans);
            // Checked after merging, so an empty result shows the empty tips.
            if (fightList.size() == 0) {
                emptyTipsLayout.setVisibility(View.VISIBLE);
            } else {
                emptyTipsLayout.setVisibility(View.GONE);
            }
            // Redraws every row, since the whole list was replaced rather than changed item by
            // item.
            fightAdapter.notifyDataSetChanged();
        } else {//功能异常
            // On a failure code the list is left unchanged.
            ToastUtil.showToast(mContext, result.getResultMsg());
            // Both branches end the refresh animation; without this, the header would keep
            // spinning after a failure code.
            refreshLayout.finishRefresh();
        }
    }

    /**
     * A network or parse error also leaves fightList untouched.
     */
    private void handleRecordError(Throwable error) throws Exception {
        refreshLayout.finishRefresh();
        dismissProgressDialog();
        ToastUtil.showToast(mContext, "加载失败，请稍后重试");
        // This only ever shows the tips and never hides them. If an earlier load left rows, the
        // tips stay as they were; if the very first load fails, the empty list shows the tips.
        if (fightList.size() == 0) {
            emptyTipsLayout.setVisibility(View.VISIBLE);
        }
    }
}
