/*
 * Lists the users who liked one post, page by page. onCreate reads the post id, sets up the list
 * and its adapter over the shared praiseList, turns off pull-to-refresh and asks for the first
 * page. Each later load-more asks for the page in pageIndex. A successful reply appends to
 * praiseList, refreshes the adapter and moves pageIndex on. A short page tells the refresh layout
 * that nothing more is left.
 */
package com.evrinia.yueliao.module_dynamic.detail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.base.config.RouterActivityPath;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.dynamic.PraiseBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_dynamic.DynamicHttpManager;
import com.evrinia.yueliao.module_dynamic.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞列表：the users who liked the post given by the "messageId" extra, 20 a page (the page size
 * getPraiseList sends). Tapping a row opens that user's homepage.
 */
@Route(path = RouterActivityPath.Dynamic.PAGER_LIKE)
public class PraiseListActivity extends BaseActivity {
    /**
     * Must match the page size that getPraiseList sends, because a reply shorter than this is
     * taken as the last page.
     */
    private static final int PAGE_SIZE = 20;

    private String messageId;
    private SmartRefreshLayout refreshLayout;
    /**
     * The adapter was given this same list, so adding here and calling notifyDataSetChanged is how
     * new rows appear.
     */
    private List<PraiseBean> praiseList = new ArrayList<>();
    private BaseQuickAdapter<PraiseBean, BaseViewHolder> adapter;
    /**
     * Index of the next page to ask for; it advances only after a successful reply.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_list);
        getSupportActionBar().hide();
        messageId = getIntent().getStringExtra("messageId");

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.praise_list_title);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new BaseQuickAdapter<PraiseBean, BaseViewHolder>(R.layout.item_praise_user, praiseList) {
            @Override
            protected void convert(BaseViewHolder helper, PraiseBean item) {
                helper.setText(R.id.tv_name, item.getNickName());
                AvatarHelper.getInstance().displayAvatar(item.getUserId(), (ImageView) helper.getView(R.id.iv_avatar));
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes praiseList directly, which holds because the adapter is
                // given no header rows here.
                ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                        .withString("userId", praiseList.get(position).getUserId())
                        .navigation();
            }
        });
        recyclerView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        // Only load-more is enabled, so the list only grows and pageIndex never goes back.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadPraiseList();
            }
        });
        loadPraiseList();
    }

    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is not kept.
     */
    @SuppressLint("CheckResult")
    private void loadPraiseList() {
        DynamicHttpManager.getInstance().getPraiseList(pageIndex, messageId)
                .subscribe((ArrayResult<PraiseBean> result) -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                        praiseList.addAll(result.getData());
                        adapter.notifyDataSetChanged();
                        pageIndex++;
                        // A page with fewer than 20 rows, an empty one included, ends loading,
                        // while a full last page of exactly 20 costs one more request that comes
                        // back short. Example: 45 likes load as 20, 20 and 5, leaving pageIndex at
                        // 3.
                        if (result.getData().size() < PAGE_SIZE) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    } else {
                        // A reply that is not a success or has no data leaves pageIndex as it is,
                        // so the next load-more asks for the same page again.
                        refreshLayout.finishLoadMore();
                        ToastUtil.showToast(mContext, result.getResultMsg());
                    }
                }, throwable -> {
                    // A network error also leaves pageIndex as it is; the layout is still told the
                    // load ended, so the user can load more again and retry.
                    refreshLayout.finishLoadMore();
                    ToastUtil.showErrorNet(mContext);
                });
    }
}
