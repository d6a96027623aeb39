/*
 * Lets the user type a place name, searches for matching places within 2000 of the device's stored
 * coordinates, one page at a time, and hands the tapped result back to the calling activity. Each
 * text change, pull-to-refresh or load-more sets the shared pageIndex field before calling
 * searchLocations, and the HTTP callback later compares that field and the current search text
 * with the values it was sent with. Only a match may change locationResults, which the adapter
 * shows directly. Tapping a row returns RESULT_OK with the chosen result under the extra
 * "LoactionResult" and closes the screen.
 */
package com.sk.weichat.ui.circle;

import android.app.Activity;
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sk.thridsdk.http.okhttp.client.HttpUtils;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.adapter.LocationResultAdapter;
import com.sk.weichat.bean.DynamicLoactionBean;
import com.sk.weichat.ui.base.EditBaseActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class SearchLocationListActivity extends EditBaseActivity {

    /**
     * Boxed coordinates are read once at the end of initViews and are unboxed to double each time
     * they are passed to searchLocations.
     */
    private Double latitude;
    private Double longitude;
    private EditText searchEditText;
    private ImageView clearButton;
    private TextView cancelButton;

    private RecyclerView locationList;
    private LocationResultAdapter adapter;

    /**
     * The same list instance is handed to the adapter, so clearing or appending here and then
     * calling notifyDataSetChanged is what updates the rows on screen.
     */
    private List<DynamicLoactionBean.LoactionResult> locationResults = new ArrayList<>();
    /**
     * Zero-based page of the newest request, where 0 means the first page. A failed load-more
     * lowers it again, so it always names the last page actually shown or being fetched.
     */
    private int pageIndex = 0;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location_list);
        getSupportActionBar().hide();
        initViews();
    }


    private void initViews() {

        emptyLayout = findViewById(R.id.ll_layout_search_empty);

        searchEditText = (EditText) findViewById(R.id.et_search_user); // 搜索框
        clearButton = (ImageView) findViewById(R.id.iv_clear_user);
        clearButton.setOnClickListener(new View.OnClickListener() { // 清空内容
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });

        cancelButton = (TextView) findViewById(R.id.tv_finish_search_user); // 返回
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        locationList = findViewById(R.id.recy_location);

        locationList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built on locationResults, so a row position is also an index into that
        // list.
        adapter = new LocationResultAdapter(locationResults);
        adapter.setHasStableIds(true);
        locationList.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is valid because rows and locationResults are the same list.
                DynamicLoactionBean.LoactionResult loactionResult = locationResults.get(position);
                Intent intent = new Intent(SearchLocationListActivity.this, DynamicLocationListActivity.class);
                intent.putExtra("LoactionResult", loactionResult);
                // The result is set before finish so the caller receives the Intent when this
                // activity closes.
                SearchLocationListActivity.this.setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        ((SimpleItemAnimator) locationList.getItemAnimator()).setSupportsChangeAnimations(false);

        refreshLayout = findViewById(R.id.refresh_search_location);

        refreshLayout.h(0.4f);
        refreshLayout.g(false);
        refreshLayout.c(false);
        refreshLayout.b(true);

        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                layout.t(false);
                // The reset must come before the request so the page-0 answer matches the field in
                // the callback.
                pageIndex = 0;
                searchLocations(latitude, longitude, searchEditText.getText().toString(), pageIndex, false);

            }
        });

        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                // Incremented before sending, so the callback can tell this page's answer from an
                // older one.
                pageIndex++;
                searchLocations(latitude, longitude, searchEditText.getText().toString(), pageIndex, false);

            }
        });

        // The coordinates are taken once here, so later location updates do not affect searches on
        // this screen.
        latitude = MyApplication.getInstance().getLocationHelper().getLatitude();
        longitude = MyApplication.getInstance().getLocationHelper().getLongitude();

        //初始化输入地址框
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every keystroke starts a new page-0 search, and answers for earlier text are
                // dropped in the callback because the text no longer matches.
                if (s != null && s.length() != 0) {
                    clearButton.setVisibility(View.VISIBLE); // 显示清空文本按钮
                    pageIndex = 0;
                    searchLocations(latitude, longitude, searchEditText.getText().toString(), pageIndex, true);

                } else {
                    // Empty text stops a pending refresh or load-more, whose answer is dropped, and
                    // clears the results locally and sends no request.
                    clearButton.setVisibility(View.INVISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    refreshLayout.c();
                    refreshLayout.d();
                    locationResults.clear();
                    pageIndex = 0;
                    adapter.notifyDataSetChanged();

                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

    }


    /**
     * Sends the access token, the coordinates, a fixed radius of 2000, the query, the page index
     * and a page size of 20. The latitude, longitude and pageIndex parameters shadow the fields,
     * so the callback's plain pageIndex is the value this request was sent with. The textChage
     * argument is not read in this method.
     */
    private void searchLocations(double latitude, double longitude, String locationDesc, int pageIndex, boolean textChage) {
        Map<String, String> params = new HashMap();
        params.put("access_token", LoginUserHelper.getSelfStatus(context).accessToken);
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        params.put("radius", "2000");
        params.put("query", locationDesc);
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(20));

        HttpUtils.request().url(LoginUserHelper.getConfig().searchLocationUrl).params(params).build().execute(new com.sk.thridsdk.http.okhttp.client.callback.BaseCallback<DynamicLoactionBean>(DynamicLoactionBean.class) {
            public void onResponse(com.sk.thridsdk.http.okhttp.client.result.ObjectResult<DynamicLoactionBean> result) {
                // An answer for a word or page that is no longer asked for is dropped.
                if (pageIndex != SearchLocationListActivity.this.pageIndex || !locationDesc.equals(searchEditText.getText().toString())) {
                    return;
                }
                // Any other result code leaves the list and empty view unchanged and shows
                // nothing; it ends the refresh or load-more and gives a failed load-more's page
                // back.
                if (result.getResultCode() == 1) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    List<DynamicLoactionBean.LoactionResult> results = result.getData().getResults();
                    // The first page replaces the list and a later one appends to it.
                    if (SearchLocationListActivity.this.pageIndex == 0) {
                        refreshLayout.c();
                        locationResults.clear();
                    } else if (results.size() < 10) {
                        refreshLayout.f();
                        refreshLayout.n(true);
                    } else {
                        refreshLayout.d();
                    }
                    locationResults.addAll(results);
                    // After the staleness check the box text equals locationDesc, so the keyword
                    // matches the results just added.
                    adapter.setSearchKeyword(searchEditText.getText().toString());
                    adapter.notifyDataSetChanged();

                    // The empty view appears only when the first page has no items. An empty later
                    // page keeps it hidden because earlier pages are still listed.
                    if (results.size() == 0 && SearchLocationListActivity.this.pageIndex == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }

                } else if (SearchLocationListActivity.this.pageIndex == 0) {
                    refreshLayout.c();
                } else {
                    refreshLayout.d();
                    // For example, a failed request for page 3 sets the field back to 2, so the
                    // next load-more asks for page 3 again.
                    SearchLocationListActivity.this.pageIndex--;
                }
            }

            // Unlike onResponse, this path does no staleness check, so it always acts on the
            // current field value even if a newer request has replaced this one.
            public void onError(Call call, Exception e) {
                // The indicator stops, and a failed load-more gives its page back.
                if (SearchLocationListActivity.this.pageIndex == 0) {
                    refreshLayout.c();
                } else {
                    refreshLayout.d();
                    SearchLocationListActivity.this.pageIndex--;
                }
                // The toast shows the exception's own message text.
                ToastUtils.showToast(SearchLocationListActivity.this, e.getMessage());
            }
        });

    }

}
