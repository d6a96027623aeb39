/*
 * Runs a user search from filters passed in the launching Intent and lists the results in a
 * pull-to-refresh ListView, loading the first page on open. Pulling down reloads page 0 and
 * replaces the rows, and pulling up requests the next page and appends it. pageIndex advances only
 * in the success callback, so it names the next page to ask for. Tapping a row opens that user's
 * profile.
 */
package com.sk.weichat.ui.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sk.weichat.R;
import com.sk.weichat.adapter.UserListAdapter;
import com.sk.weichat.bean.User;
import com.sk.weichat.db.LocalizedStrings;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class UserListActivity extends BaseActivity {

    private PullToRefreshListView listView;

    private List<User> users;
    private UserListAdapter userAdapter;
    private String keyword;
    private int sex;
    private int minAge;
    private int maxAge;
    /**
     * Sent to the server as the active parameter; it is 0 when the Intent has no show_time extra.
     */
    private int showTime;
    private int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to sex 0, minAge 0, showTime 0 and maxAge 200, so a launch with
        // no age range still sends maxAge=200 while minAge is left out.
        if (getIntent() != null) {
            keyword = getIntent().getStringExtra("key_word");
            sex = getIntent().getIntExtra("sex", 0);
            minAge = getIntent().getIntExtra("min_age", 0);
            maxAge = getIntent().getIntExtra("max_age", 200);
            showTime = getIntent().getIntExtra("show_time", 0);
        }
        // The adapter holds this same list object, so later changes to users appear after
        // notifyDataSetChanged.
        users = new ArrayList<>();
        userAdapter = new UserListAdapter(users, UserListActivity.this);
        setContentView(R.layout.layout_pullrefresh_list);
        initTitleBar();
        initListView();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title_center = findViewById(R.id.tv_title_center);
        tv_title_center.setText(LocalizedStrings.getString("JX_Seach"));
    }

    private void initListView() {
        listView = findViewById(R.id.pull_refresh_list);
        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_list_empty_view, null);
        listView.setEmptyView(emptyView);
        listView.getRefreshableView().setAdapter(userAdapter);
        listView.setShowIndicator(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadUsers(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadUsers(false);
            }
        });
        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                intent.putExtra("userId", users.get((int) id).getUserId());
                startActivity(intent);
            }
        });
        // The first page is requested as soon as the list is set up.
        loadUsers(true);
    }

    /**
     * Page size is fixed at 50. Refresh resets pageIndex to 0 before the request, and a progress
     * dialog is shown until either callback dismisses it.
     */
    private void loadUsers(final boolean isRefresh) {
        if (isRefresh) {
            pageIndex = 0;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(50));
        if (!TextUtils.isEmpty(keyword)) {
            params.put("nickname", keyword);
        }
        if (sex != 0) {
            params.put("sex", String.valueOf(sex));
        }
        if (minAge != 0) {
            params.put("minAge", String.valueOf(minAge));
        }
        if (maxAge != 0) {
            params.put("maxAge", String.valueOf(maxAge));
        }
        params.put("active", String.valueOf(showTime));
        ProgressDialogUtil.show(this);
        HttpUtils.newRequest().url(coreManager.getConfig().USER_SEARCH).params(params).build().execute(new ListCallback<User>(User.class) {

            @Override
            public void onResponse(ArrayResult<User> result) {
                ProgressDialogUtil.dismiss();
                // Incremented on each successful response, even an empty one: after the first load
                // pageIndex is 1, so the next pull-up requests page 1.
                pageIndex++;
                // A pull-down clears the old rows only once the new page has arrived, so the old
                // rows stay visible until then and remain if the request fails.
                if (isRefresh) {
                    users.clear();
                }
                List<User> currentNewsList = result.getData();
                if (currentNewsList != null && currentNewsList.size() > 0) {
                    users.addAll(currentNewsList);
                }
                userAdapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }

            // On failure the rows and pageIndex stay as they were; only the dialog and the refresh
            // indicator are closed.
            @Override
            public void onError(Call call, Exception e) {
                ProgressDialogUtil.dismiss();
                Toast.makeText(UserListActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                listView.onRefreshComplete();
            }
        });
    }
}
