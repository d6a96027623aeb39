/*
 * Shows places near the device's stored position so a post can be tagged with one, and returns the
 * chosen entry to the caller. Coordinates are read once from the application's location helper.
 * requestNearbyLocations posts them with a page number and fills the shared locations list that
 * the adapter displays. Pull-to-refresh resets to page 0, which clears the list and puts a "不显示位置"
 * placeholder first. Load-more appends the next page and steps the page number back if the request
 * fails. A place picked through SearchLocationListActivity is passed straight through as this
 * screen's result.
 */
package com.sk.weichat.ui.circle;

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

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.sk.thridsdk.net.http.client.HttpClient;
import com.sk.thridsdk.net.http.client.callback.ResponseCallback;
import com.sk.thridsdk.net.http.client.result.ApiResponse;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.adapter.LocationListAdapter;
import com.sk.weichat.bean.DynamicLoactionBean;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 发布动态选择位置
 */
public class DynamicLocationListActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView locationRecycler;
    private LocationListAdapter locationAdapter;
    /**
     * Boxed values read once in initViews and reused by every refresh and load-more request; they
     * are unboxed when passed to requestNearbyLocations.
     */
    private Double latitude, longitude;
    /**
     * Backing list handed to the adapter. After a first-page load, index 0 is the placeholder
     * entry and server results follow in the order received.
     */
    private List<DynamicLoactionBean.LoactionResult> locations = new ArrayList<>();
    /**
     * Zero-based page number sent with each request. The response handler reads this field, not
     * its own parameter, to decide between replacing the list and appending to it.
     */
    private int pageIndex = 0;
    private RelativeLayout searchLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide-in entry animation, paired with the slide-out animation applied in finish().
        overridePendingTransition(R.anim.anim_down_in, R.anim.anim_not_change);
        setContentView(R.layout.activity_dynamic_location_list);
        initTitleBar();

        initViews();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        // 确定
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected position of -1 from the adapter is taken as nothing selected, so the
                // screen stays open and shows a prompt.
                if (locationAdapter.getSelectedPosition() == -1) {
                    ToastUtils.showToast(mContext, "请选择所在位置");
                } else {
                    Intent intent = new Intent(DynamicLocationListActivity.this, PublishDynamicActivity.class);
                    // Adapter positions index this same list, so position 0 returns the
                    // placeholder, which carries only its name.
                    intent.putExtra("LoactionResult", (Parcelable) locations.get(locationAdapter.getSelectedPosition()));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        searchLayout = (RelativeLayout) findViewById(R.id.layout_message_search);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DynamicLocationListActivity.this, SearchLocationListActivity.class);
                // Request code 1 is the one onActivityResult checks before passing the result on.
                startActivityForResult(intent, 1);
            }
        });

        locationRecycler = (RecyclerView) findViewById(R.id.recy_location);
        locationRecycler.setLayoutManager(new LinearLayoutManager(this));
        locationAdapter = new LocationListAdapter(locations);
        locationAdapter.setHasStableIds(true);
        locationRecycler.setAdapter(locationAdapter);

        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) locationRecycler.getItemAnimator();
        // With change animations off, notifyDataSetChanged redraws rows in place instead of
        // cross-fading them.
        itemAnimator.setSupportsChangeAnimations(false);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_search_location);
        refreshLayout.h(0.4F);
        refreshLayout.g(false);
        refreshLayout.b(true);
        refreshLayout.a(new com.scwang.smartrefresh.layout.b.d() {
            @Override
            public void b(@NonNull j refreshlayout) {
                refreshlayout.t(false);
                // Page 0 makes the response handler clear the list and add the placeholder again.
                pageIndex = 0;
                requestNearbyLocations(latitude, longitude, pageIndex, false);
            }
        });
        refreshLayout.a(new com.scwang.smartrefresh.layout.b.b_2() {
            @Override
            public void a(@NonNull j refreshlayout) {
                // The page number is advanced before the request. onLoadFailed steps it back, so a
                // failed page 3 leaves 2 and the next load-more asks for 3 again.
                pageIndex++;
                requestNearbyLocations(latitude, longitude, pageIndex, false);
            }
        });
        latitude = MyApplication.getInstance().getLocationHelper().getLatitude();
        longitude = MyApplication.getInstance().getLocationHelper().getLongitude();
        // Only this first request shows the blocking loading dialog; refresh and load-more pass
        // false.
        requestNearbyLocations(latitude, longitude, pageIndex, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // The search screen's result Intent goes back unchanged to this screen's caller,
                // so the caller receives a location the same way from either screen.
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    // 获取动态附近的位置列表
    private void requestNearbyLocations(double latitude, double longitude, final int pageIndex, boolean isShow) {
        // Posts the token, the coordinates, a fixed radius of 2000, the page number and a page
        // size of 20 as form fields. A first page (pageIndex 0) with 20 results becomes 21 rows
        // once the placeholder is put in front.
        if (isShow) {
            DialogHelper.showLoading(this);
        }
        HashMap<String, String> params = new HashMap<>();

        params.put("access_token", LoginUserHelper.getSelfStatus(mContext).accessToken);
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        params.put("radius", "2000");
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(20));

        HttpClient.post()
              .url(LoginUserHelper.getConfig().nearbyLocationUrl)
              .params(params)
              .build()
              .execute(new ResponseCallback<DynamicLoactionBean>(DynamicLoactionBean.class) {
                  @Override
                  public void onResponse(ApiResponse<DynamicLoactionBean> result) {
                      // Dismissed on every response, even when this request showed no dialog.
                      DialogHelper.dismissLoading(getSupportFragmentManager());
                      // Any other result code leaves the list as it was; the dialog is dismissed
                      // and the refresh or load-more state is finished.
                      if (result.getResultCode() != 1) {
                          onLoadFailed();
                      }
                      if (result.getResultCode() == 1) {
                          refreshLayout.setVisibility(View.VISIBLE);
                          List<DynamicLoactionBean.LoactionResult> newLocationList = result.getData().getResults();
                          // Reads the field, so this branch follows the page number that is
                          // current when the response arrives.
                          if (DynamicLocationListActivity.this.pageIndex == 0) {
                              refreshLayout.c();
                              locations.clear();
                          } else {
                              // Compared against the page size of 20 sent above. A later page with
                              // 13 entries takes f(), and one with exactly 20 takes d().
                              if (newLocationList.size() < 20) {
                                  refreshLayout.f();
                              } else {
                                  refreshLayout.d();
                              }
                          }
                          if (DynamicLocationListActivity.this.pageIndex == 0) {
                              // Inserted after the clear above, so every first-page load starts
                              // the list with exactly one placeholder.
                              DynamicLoactionBean.LoactionResult loactionResult = new DynamicLoactionBean.LoactionResult();
                              loactionResult.setName("不显示位置");
                              locations.add(0, loactionResult);
                          }
                          locations.addAll(newLocationList);
                          locationAdapter.notifyDataSetChanged();
                      }
                  }

                  @Override
                  public void onError(Call call, Exception e) {
                      DialogHelper.dismissLoading(getSupportFragmentManager());
                      ToastUtils.showNetError(DynamicLocationListActivity.this);
                      onLoadFailed();
                  }
              });
    }

    private void onLoadFailed() {
        if (pageIndex == 0) {
            // A failed first page keeps pageIndex at 0, so the next refresh still requests page 0.
            refreshLayout.c();
        } else {
            // Undoes the increment made by the load-more listener before the request.
            pageIndex--;
            refreshLayout.d();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // super.finish() runs first and the exit animation is set right after it. Every close path
        // here goes through this override, including the confirm button and the forwarded search
        // result.
        super.finish();
        overridePendingTransition(R.anim.anim_not_change, R.anim.anim_down_out);
    }
}
