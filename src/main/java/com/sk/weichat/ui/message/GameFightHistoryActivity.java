package com.sk.weichat.ui.message;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.e;
import com.sk.thridsdk.net.http.api.response.ApiResult;
import com.sk.weichat.R;
import com.sk.weichat.adapter.GameFightAdapter;
import com.sk.weichat.bean.GameFightBean;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.yuewansdk.manager.YuewanSDK;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of fight records. Paging is keyed by the id of the last record held, not by a page
 * number.
 */
public class GameFightHistoryActivity extends BaseActivity {
    private List<GameFightBean> fightList = new ArrayList<>();
    private GameFightAdapter fightAdapter;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout emptyTipsLayout;

    private int pageSize = 10;//每页的信息条数
    private String lastRecordId;//拉取游戏记录（房间）列表里面的最后一条信息的id值,后续点击加载更多时传该值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_fight_history);
        getSupportActionBar().n();
        initViews();
        // lastRecordId is still null here, so the result is treated as the first page. Only this
        // first load shows the progress dialog.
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
        refreshLayout.h(1f);
        refreshLayout.g(false);
        refreshLayout.a(new e() {
            @Override
            public void a(@NonNull j refreshLayout) {
                // Reads the id of the last loaded record, so fightList must not be empty when this
                // runs.
                lastRecordId = fightList.get(fightList.size() - 1).getRecordId();
                loadRecords(false);
            }
            @Override
            public void b(@NonNull j refreshLayout) {
                // An empty id makes handleRecordResult clear the list before adding the new page.
                lastRecordId = "";
                loadRecords(false);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_game);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        fightAdapter = new GameFightAdapter(fightList);
        recyclerView.setAdapter(fightAdapter);
    }

    @SuppressLint("CheckResult")
    private void loadRecords(boolean showProgress) {
        YuewanSDK.getGameFightRecord(pageSize, lastRecordId)
                .doOnSubscribe(disposable -> onRecordRequestStart(showProgress, disposable
                )).subscribe(result -> handleRecordResult(result),
                error -> handleRecordError(error));
    }
    private void onRecordRequestStart(boolean showProgress, Disposable disposable) throws Exception {
        if (showProgress) {
            showLoadingDialog();
        }
    }

    private void handleRecordResult(ApiResult result) throws Exception {
        dismissLoadingDialog();
        if (result.getCode() == 1) {//功能正常
            List<GameFightBean> gameFightBeans = result.getData();
            // The list is cleared only after the response arrives, so old rows stay visible while
            // the request runs.
            if (TextUtils.isEmpty(lastRecordId)) {
                refreshLayout.c();
                fightList.clear();
            }
            //如果拉取到的列表记录比要求拉取的数据条数少，则表示没有更多数据了，反之
            if (gameFightBeans.size() < pageSize) {
                // Example with pageSize 10: a page of 7 ends the data. A full page of 10 allows
                // another request, which may return 0 rows.
                refreshLayout.f();
            } else {
                refreshLayout.d();
            }

            fightList.addAll(gameFightBeans);
            // Checked after merging, so an empty later page keeps the earlier rows and does not
            // show the empty tips.
            if (fightList.size() == 0) {
                emptyTipsLayout.setVisibility(View.VISIBLE);
            } else {
                emptyTipsLayout.setVisibility(View.GONE);
            }
            fightAdapter.notifyDataSetChanged();
        } else {//功能异常
            // On a failure code the list is left unchanged.
            ToastUtils.showToast(context, result.getMessage());
            refreshLayout.c();
            refreshLayout.d();
        }
    }

    /**
     * A network or parse error also leaves fightList untouched.
     */
    private void handleRecordError(Throwable error) throws Exception {
        refreshLayout.c();
        refreshLayout.d();
        dismissLoadingDialog();
    }

    private List<GameFightBean> createSampleFights() {
        List<GameFightBean> list = new ArrayList<>();
        GameFightBean gameFightBean = new GameFightBean();
        gameFightBean.setFightDatetime(1589903999000L);
        GameFightBean gameFightBean1 = new GameFightBean();
        gameFightBean1.setFightDatetime(1589784639000L);
        GameFightBean gameFightBean2 = new GameFightBean();
        gameFightBean2.setFightDatetime(1589698239000L);
        list.add(gameFightBean);
        list.add(gameFightBean1);
        list.add(gameFightBean2);
        return list;
    }
}
