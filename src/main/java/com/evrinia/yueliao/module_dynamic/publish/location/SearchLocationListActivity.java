/*
 * Searches places by keyword near the current coordinates, restarting at page 0 on every text
 * change and paging further on pull-up. A tapped result goes back to LocationListActivity as the
 * "LoactionResult" extra with RESULT_OK. Only one request is live at a time: mSearchDisposable
 * holds it, and each new request or a cleared field cancels the one before. The refresh handlers,
 * the text watcher and LoadLoaction share mPage and mLoactionResult, which the adapter renders
 * directly.
 */
package com.evrinia.yueliao.module_dynamic.publish.location;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_dynamic.DynamicHttpManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;


import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class SearchLocationListActivity extends EditBaseActivity {


    private LinearLayout ll_layout_search_empty;
    private EditText et_search_user;
    private ImageView iv_clear_user;
    private TextView tv_finish_search_user;

    private SearchLocationListAdapter mSearchLocationListAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Backing list shared with mSearchLocationListAdapter and changed in place.
     */
    private List<LoactionBean.LoactionResult> mLoactionResult = new ArrayList<>();
    /**
     * Zero-based page; LoadLoaction's callbacks read this field rather than their page argument.
     */
    private int mPage = 0;
    private Double currentLatitude;
    private Double currentLongitude;
    private RecyclerView recy_location;
    /**
     * Subscription of the most recent request, null before the first search.
     */
    private Disposable mSearchDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location_list);
        getSupportActionBar().hide();
        initView();

    }

    private void initView() {
        ll_layout_search_empty = findViewById(R.id.ll_layout_search_empty);
        et_search_user = findViewById(R.id.et_search_user);
        iv_clear_user = findViewById(R.id.iv_clear_user);
        iv_clear_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher's empty branch, which clears the results
                // and cancels any pending request.
                et_search_user.setText("");
            }
        });
        tv_finish_search_user = findViewById(R.id.tv_finish_search_user);
        tv_finish_search_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setting a result, so LocationListActivity, which acts only on
                // RESULT_OK, stays open.
                finish();
            }
        });

        recy_location = findViewById(R.id.recy_location);
        recy_location.setLayoutManager(new LinearLayoutManager(this));
        mSearchLocationListAdapter = new SearchLocationListAdapter(mLoactionResult);
        mSearchLocationListAdapter.setHasStableIds(true);
        recy_location.setAdapter(mSearchLocationListAdapter);
        mSearchLocationListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes mLoactionResult directly; the child click comes from
                // rt_search_location, which the adapter registers.
                LoactionBean.LoactionResult mDynamicLoactionBean = mLoactionResult.get(position);
                Intent intent = new Intent(SearchLocationListActivity.this, LocationListActivity.class);
                // The same extra key that LocationListActivity forwards to its own caller from
                // onActivityResult.
                intent.putExtra("LoactionResult", mDynamicLoactionBean);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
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
                // Re-enables load-more after a short last page ended paging.
                refreshLayout.setNoMoreData(false);
                mPage = 0;
                // Refresh and load-more search for whatever the field holds at that moment.
                LoadLoaction(currentLatitude, currentLongitude, et_search_user.getText().toString(), mPage, false);
            }

        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advanced before the request; a failed or non-success answer steps it back.
                mPage++;
                LoadLoaction(currentLatitude, currentLongitude, et_search_user.getText().toString(), mPage, false);
            }
        });

        // Read once here; every later search uses these coordinates.
        currentLatitude = ModuleBase.getBdLocationHelper().getLatitude();
        currentLongitude = ModuleBase.getBdLocationHelper().getLongitude();
        et_search_user.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text drops a pending answer, stops its indicator and empties the
                // results locally with no request. The page resets so the next search starts fresh.
                if (s == null || s.length() == 0) {
                    iv_clear_user.setVisibility(View.INVISIBLE);
                    ll_layout_search_empty.setVisibility(View.GONE);
                    if (mSearchDisposable != null) {
                        mSearchDisposable.dispose();
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    mLoactionResult.clear();
                    mPage = 0;
                    mSearchLocationListAdapter.notifyDataSetChanged();
                } else {
                    iv_clear_user.setVisibility(View.VISIBLE);
                    // Each keystroke starts a new first-page search; typing "ab" after "a" cancels
                    // the "a" request, so only "ab" results can land.
                    mPage = 0;
                    LoadLoaction(currentLatitude, currentLongitude, et_search_user.getText().toString(), mPage, true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


    }

    private void LoadLoaction(double geotableId, double radius, String keyword, int page, boolean isShow) {
        // No progress dialog is shown here, whatever isShow holds. A new request drops the answer
        // of the one before it.
        if (mSearchDisposable != null) {
            mSearchDisposable.dispose();
        }
        // Calls the getLoaction overload that also takes the keyword; latitude and longitude
        // arrive as geotableId and radius.
        mSearchDisposable = DynamicHttpManager.getInstance().getLoaction(geotableId, radius, keyword, page).subscribe(objectResult -> {
            if (objectResult.getResultCode() == Result.CODE_SUCCESS) {
                refreshLayout.setVisibility(View.VISIBLE);
                List<LoactionBean.LoactionResult> loactionResults = objectResult.getData().getResults();

                // A first page replaces the list; a later page with fewer than 10 results is taken
                // as the last and ends load-more until a refresh.
                if (mPage == 0) {
                    refreshLayout.finishRefresh();
                    mLoactionResult.clear();
                } else if (loactionResults.size() < 10) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
                mLoactionResult.addAll(loactionResults);
                // Set before notifyDataSetChanged so rebound rows use it; it is the field's text
                // when the answer arrives.
                mSearchLocationListAdapter.setKeyword(et_search_user.getText().toString());
                mSearchLocationListAdapter.notifyDataSetChanged();

                // The empty-state view appears only when the first page brings nothing; an empty
                // later page keeps the list shown.
                if (loactionResults.size() == 0 && mPage == 0) {
                    ll_layout_search_empty.setVisibility(View.VISIBLE);
                } else {
                    ll_layout_search_empty.setVisibility(View.GONE);
                }
            } else if (mPage == 0) {
                // A non-success code leaves the list untouched and only stops the indicator,
                // giving back a load-more page.
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
                mPage--;
            }
        }, e -> {
            // On failure the indicator stops, a failed load-more gives its page back, and a toast
            // appears. The list is left unchanged.
            if (mPage == 0) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
                mPage--;
            }
            ToastUtil.showToast(SearchLocationListActivity.this, e.getMessage());
        });
    }
}
