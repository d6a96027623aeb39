/*
 * Shows nearby places fetched page by page for the device's current coordinates, lets the user
 * pick one, and returns it as the "LoactionResult" extra with RESULT_OK. initView wires the
 * confirm button, the search entry, the list and the pull-to-refresh and load-more handlers, then
 * starts the first load. LoadLoaction and those handlers share mPage and the mDynamicLoactionBean
 * list, which the adapter renders directly. A place chosen in SearchLocationListActivity is passed
 * straight back to this screen's caller.
 */
package com.evrinia.yueliao.module_dynamic.publish.location;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_dynamic.DynamicHttpManager;
import com.evrinia.yueliao.module_dynamic.publish.PublishActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class LocationListActivity extends BaseActivity {


    private RecyclerView recy_location;
    private LocationAdapter mLocationAdapter;
    /**
     * Backing list shared with mLocationAdapter; it is changed in place so notifyDataSetChanged
     * shows the change.
     */
    private List<LoactionBean.LoactionResult> mDynamicLoactionBean = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * Zero-based page of the last request; the callbacks read this field, not their page argument.
     */
    private int mPage = 0;
    /**
     * Read once in initView and reused for every refresh and load-more.
     */
    private Double currentLatitude;
    private Double currentLongitude;
    private RelativeLayout layout_message_search;
    /**
     * Holds every request subscription so onDestroy can cancel them all together.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_location_list);
        initActionBar();
        initView();
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void initView() {
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's stored position is used directly as an index into
                // mDynamicLoactionBean; -1 means the user tapped nothing, so a toast asks them to
                // choose a location instead.
                if (mLocationAdapter.getPosition() == -1) {
                    ToastUtil.showToast(mContext, "请选择所在位置");
                } else {
                    Intent intent = new Intent(LocationListActivity.this, PublishActivity.class);
                    intent.putExtra("LoactionResult", (Parcelable) mDynamicLoactionBean.get(mLocationAdapter.getPosition()));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        layout_message_search = findViewById(R.id.layout_message_search);

        layout_message_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(LocationListActivity.this, SearchLocationListActivity.class);
                // Request code 1 is what onActivityResult checks to forward the search pick.
                startActivityForResult(intent1, 1);
            }
        });

        recy_location = findViewById(R.id.recy_location);
        recy_location.setLayoutManager(new LinearLayoutManager(this));
        mLocationAdapter = new LocationAdapter(mDynamicLoactionBean);
        mLocationAdapter.setHasStableIds(true);
        recy_location.setAdapter(mLocationAdapter);
        ((SimpleItemAnimator) recy_location.getItemAnimator()).setSupportsChangeAnimations(false);

        refreshLayout = findViewById(R.id.refresh_search_location);
        refreshLayout.setDragRate(0.4f);//显示下拉高度/手指真实下拉高度=阻尼效果
        //是否启用越界回弹
        refreshLayout.setEnableOverScrollBounce(false);
        //是否启用上拉加载功能
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clears the no-more-data flag a short last page may have set, so load-more works
                // again after a refresh.
                refreshLayout.setNoMoreData(false);
                mPage = 0;
                LoadLoaction(currentLatitude, currentLongitude, mPage, false);
            }

        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advanced before the request; the callbacks step it back if this page fails.
                mPage++;
                LoadLoaction(currentLatitude, currentLongitude, mPage, false);
            }
        });

        currentLatitude = ModuleBase.getBdLocationHelper().getLatitude();
        currentLongitude = ModuleBase.getBdLocationHelper().getLongitude();

        // Only this first load shows the progress dialog; refresh and load-more rely on the
        // layout's own indicators.
        LoadLoaction(currentLatitude, currentLongitude, mPage, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search screen's result intent already holds the "LoactionResult" extra, so it is
        // handed on unchanged and this screen closes as well.
        if (resultCode == RESULT_OK && requestCode == 1){
            setResult(RESULT_OK,data);
            finish();
        }
    }

    /**
     * The geotableId and radius parameters receive the current latitude and longitude, which are
     * passed on to getLoaction with the page.
     */
    private void LoadLoaction(double geotableId, double radius, int page, boolean isShow) {
        if (isShow) {
            DialogUtil.showDefaulteMessageProgressDialog(this);
        }
        mDisposables.add(DynamicHttpManager.getInstance().getLoaction(geotableId, radius, page).subscribe(objectResult -> {
            // Dismissed on every answer, whether or not this call showed the dialog.
            DialogUtil.dismissProgressDialog(getSupportFragmentManager());
            // Only result code 1 updates the list. Any other code leaves the list as it is, stops
            // the refresh or load-more indicator, and a failed load-more gives its page back.
            if (objectResult.getResultCode() == Result.CODE_SUCCESS) {
                refreshLayout.setVisibility(View.VISIBLE);
                List<LoactionBean.LoactionResult> loactionResults = objectResult.getData().getResults();

                // A first page replaces the list; a later page with fewer than 10 results is
                // treated as the last, so the layout stops offering load-more until the next
                // refresh. For example, page 3 returning 7 places appends them and ends paging.
                if (mPage == 0) {
                    refreshLayout.finishRefresh();
                    mDynamicLoactionBean.clear();
                } else if (loactionResults.size() < 10) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
                // After clearing, index 0 always gets a name-only "不显示位置" (don't show location)
                // entry ahead of the fetched places; LocationAdapter hides the address on that
                // row.
                if (mPage == 0) {
                    LoactionBean.LoactionResult mLoactionBean = new LoactionBean.LoactionResult();
                    mLoactionBean.setName("不显示位置");
                    mDynamicLoactionBean.add(0, mLoactionBean);
                }
                mDynamicLoactionBean.addAll(loactionResults);
                mLocationAdapter.notifyDataSetChanged();
            } else if (mPage == 0) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
                mPage--;
            }
        }, e -> {
            DialogUtil.dismissProgressDialog(getSupportFragmentManager());
            // Same rollback as a non-success code, plus a toast with the error's message.
            if (mPage == 0) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
                mPage--;
            }
            ToastUtil.showToast(LocationListActivity.this, e.getMessage());
        }));
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so no pending callback touches the views of a destroyed
        // activity.
        mDisposables.dispose();
        super.onDestroy();
    }
}
