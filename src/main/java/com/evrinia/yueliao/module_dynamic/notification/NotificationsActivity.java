/*
 * Shows the current user's interaction notifications from the local DynamicMessageDao, paging them
 * in memory rather than from a server. On create, unread rows are loaded first, marked read and
 * shown; read rows are then added in pages of ten from an in-memory snapshot, each time the footer
 * is tapped or after pull-to-refresh goes back to page one. The fields currentIndex,
 * isHaveUnReadMessage and isLoadMore are shared by the footer, refresh and swipe-delete handlers,
 * and they decide whether the next step appends page one, appends the next page or shows the empty
 * state. Tapping a row opens a detail screen, swiping deletes the row from the store, and the
 * title's right icon clears every stored notification.
 */
package com.evrinia.yueliao.module_dynamic.notification;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.db.bean.DynamicMessage;
import com.evrinia.yueliao.module_base.base.db.dao.DynamicMessageDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.PageUtil;
import com.evrinia.yueliao.module_base.funtion.other.slidelistview.SwipeMenuLayout;
import com.evrinia.yueliao.module_dynamic.DynamicHttpManager;
import com.evrinia.yueliao.module_dynamic.detail.DetailsActivity;
import com.evrinia.yueliao.module_dynamic.detail.VideoDetailsActivity;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/dynamic/NotificationsActivity")
public class NotificationsActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private NotificationsAdapter mAdapter;
    /**
     * Backing list of the adapter: unread rows first, then read pages appended in order. It is
     * edited in place and never replaced, because the adapter was built with this instance.
     */
    private List<DynamicMessage> mItemList = new ArrayList<>();
    private SmartRefreshLayout mRefreshLayout;
    private ImageView mImgRight;
    private TextView mTvBottomContent;
    private LinearLayout mLayoutEmpty;
    private View mMoreLayout;
    private Handler mHandler = new Handler();
    /**
     * Snapshot of all read messages that the read pages are cut from. It is re-queried only on
     * create and on pull-to-refresh, so rows stored later are not paged until then.
     */
    private List<DynamicMessage> dynamicReadList = new ArrayList<>();
    private int index = 0;
    private int pageSize = 10;
    /**
     * One-based number of the read page shown last; the footer and swipe-delete handlers advance
     * it before loading.
     */
    private int currentIndex = 1;
    /**
     * Set once the last read page has been appended and the end text is showing. Swipe-delete
     * checks it to choose between the empty state and loading another page.
     */
    private boolean isLoadMore = false;
    /**
     * True while unread rows are on screen and read page one has not yet been appended after them.
     */
    private boolean isHaveUnReadMessage;
    /**
     * Unread rows shown on create. loadReadMessageData checks whether this list is empty to decide
     * whether page one replaces the list or is appended to it.
     */
    private List<DynamicMessage> dynamicUnReadList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_notifications);
        initActionBar();
        initView();
        // The read snapshot is taken before loadDataUnReadList marks the unread rows as read in
        // the store.
        dynamicReadList = DynamicMessageDao.getInstance().queryAllRead();
        isHaveUnReadMessage = loadDataUnReadList();
        // With no unread rows, read page one fills the list at once; otherwise it waits for the
        // footer tap.
        if (!isHaveUnReadMessage) {
            loadReadMessageData(currentIndex, pageSize);
        }
        // Page one always makes the footer text visible, so it is hidden again here when there is
        // no read history to page through.
        if (dynamicReadList.size() == 0) {
            mTvBottomContent.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws every row each time the activity returns to the foreground, for example after a
        // detail screen started from a row closes.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initActionBar() {
        TextView tv_title_center = (TextView) findViewById(R.id.tv_title_center);
        tv_title_center.setText(getString(R.string.dynamic_notification_title));
        mImgRight = (ImageView) findViewById(R.id.iv_title_right);
        mImgRight.setImageDrawable(getResources().getDrawable(R.mipmap.icon_clear_big));
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Clearing needs confirmation in the dialog; setting the icon visible here does not depend
        // on the choice made.
        findViewById(R.id.iv_title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearUnReadDialog();
                mImgRight.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only the system back key goes through doBack; the title's left button finishes without
        // sending the broadcast.
        doBack();
    }

    private void doBack() {
        // Sends the broadcast before finishing so that other screens can refresh their message UI.
        AppBroadcast.broadcastMsgUiUpdate(mContext);
        finish();
    }

    private void initView() {
        mLayoutEmpty = (LinearLayout) findViewById(R.id.linear_empty_tips);
        mRecyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new NotificationsAdapter(mItemList);
        // Change animations are turned off so that notifyItemChanged, used by the "more" toggle,
        // redraws a row without a crossfade.
        mAdapter.setHasStableIds(true);
        mRecyclerView.setAdapter(mAdapter);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                DynamicMessage message = mItemList.get(position);
                // Each stored row keeps its payload as a JSON string in objectId; the nested "msg"
                // field is itself JSON and is parsed into the DynamicBean handed to the detail
                // screen.
                JSONObject jsObject = JSONObject.parseObject(mItemList.get(position).getObjectId());
                String msgId = jsObject.getString("msgId");
                String msg = jsObject.getString("msg");
                long mesTime = jsObject.getLongValue("msgCreateDatetime");
                String userNickName = jsObject.getString("userNickName");
                String userId = jsObject.getString("userId");
                DynamicBean dynamicBean = JSONObject.parseObject(msg, DynamicBean.class);
                dynamicBean.setTime(mesTime);
                // Empty or missing user id and nickname become "" so that the bean never carries
                // null for them.
                dynamicBean.setUserId(TextUtils.isEmpty(userId) ? "" : userId);
                dynamicBean.setNickName(TextUtils.isEmpty(userNickName) ? "" : userNickName);
                dynamicBean.setMessageId(msgId);
                int viewId = view.getId();
                if (viewId == R.id.img_user_head || viewId == R.id.tv_user_name) {
                    // Uses the sender id stored on the row, not the userId taken from the JSON
                    // payload.
                    ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                            .withString("userId", message.getFromUserId())
                            .withString("KEY_FROM_ADD_TYPE", "6")
                            .withString("KEY_FROM_ADD_NEW_TYPE", "13")
                            .navigation();
                } else if (viewId == R.id.item_delete_dynamic) {//左滑删除该条动态信息
                    DynamicMessageDao.getInstance().removeDynamicMessage(CoreManager.getSelf(mContext).getUserId(), message.getMessageId());
                    mItemList.remove(position);
                    // When the last visible row is deleted, the next read page is loaded, as a tap
                    // on the footer does, unless the end was already reached and no unread rows are
                    // pending. Only in that case is the empty state shown.
                    if (mItemList.size() == 0) {
                        //如果页面数据都没有了，判断是否有下一页数据,最后一页刷新UI
                        if (!isHaveUnReadMessage && isLoadMore) {
                            mLayoutEmpty.setVisibility(View.VISIBLE);
                            mImgRight.setVisibility(View.GONE);
                            // Removal is reported at the adapter position, which is the list index
                            // plus the header count.
                            adapter.notifyItemRemoved(position + adapter.getHeaderLayoutCount());
                            adapter.notifyItemRangeChanged(position, mItemList.size());
                        } else {
                            // Example: unread rows were showing and the last one is deleted, so
                            // read page one is loaded next without moving currentIndex; after
                            // that, each emptying delete advances one page.
                            if (isHaveUnReadMessage) {
                                isHaveUnReadMessage = false;
                            } else {
                                currentIndex++;
                            }
                            loadReadMessageData(currentIndex, pageSize);
                        }
                    } else {
                        adapter.notifyItemRemoved(position + adapter.getHeaderLayoutCount());
                        adapter.notifyItemRangeChanged(position, mItemList.size());
                    }
                    // The delete button sits two levels inside the swipe row; closing the row menu
                    // is needed because the view may be reused for another item.
                    SwipeMenuLayout layout = (SwipeMenuLayout) view.getParent().getParent();
                    layout.quickClose();
                    ToastUtil.showToast(mContext, "删除成功");
                } else if (viewId == R.id.layout_main_dynamic) {//点击跳转到动态详情
                    // 305、306 类型的消息带有评论，先查询该评论是否已被删除
                    if (message.getType() == 305 || message.getType() == 306) {
                        String commentId = jsObject.getString("commentId");
                        if (!TextUtils.isEmpty(commentId)) {
                            // The lookup runs asynchronously and only updates the store, so the
                            // detail screen below opens at once without waiting for it.
                            getDynamicComment(commentId, dynamicBean.getMessageId());
                        }
                    }
                    gotoDyanamicDetailActivity(dynamicBean);
                } else if (viewId == R.id.tv_more) {
                    // Marks the row so that its full text is shown, then redraws only that row.
                    mItemList.get(position).setViewAllText(true);
                    mAdapter.notifyItemChanged(position);
                }
            }
        });
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_dynamic_layout);
        mRefreshLayout.setDragRate(1f);
        mRefreshLayout.setEnableOverScrollBounce(false);
        // Load-more by scrolling is disabled; earlier pages come only from tapping the footer.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh returns to page one of a fresh read snapshot. Clearing the unread list
                // makes loadReadMessageData replace the visible rows, so unread rows shown on
                // create are dropped.
                currentIndex = 1;
                dynamicUnReadList.clear();
                dynamicReadList = DynamicMessageDao.getInstance().queryAllRead();
                loadReadMessageData(currentIndex, pageSize);
                mRefreshLayout.finishRefresh();
            }
        });

        mMoreLayout = getLayoutInflater().inflate(R.layout.layout_more_dynamic, null);
        mTvBottomContent = mMoreLayout.findViewById(R.id.tv_bottom_content);
        mMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First tap after unread rows: appends read page one after them without advancing
                // the page. Later taps advance the page and append it.
                if (isHaveUnReadMessage) {
                    loadReadMessageData(currentIndex, pageSize);
                    isHaveUnReadMessage = false;
                } else {
                    currentIndex++;
                    loadReadMessageData(currentIndex, pageSize);
                }
            }
        });
        mAdapter.addFooterView(mMoreLayout);
    }

    private void getDynamicComment(String commentId, final String messageId) {
        DynamicHttpManager.getInstance().getDynamicComment(commentId).subscribe(result -> {
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                // Status 1 sets the comment-deleted flag on the stored messages of this message id
                // that carry this comment id. Any other status changes nothing, and request errors
                // are ignored.
                if (result.getData().getStatus() == 1) {
                    List<DynamicMessage> messageList = DynamicMessageDao.getInstance().getDynamicIdMessage(messageId);
                    for (int position = 0; position < messageList.size(); position++) {
                        // Several stored rows can share a message id, so each row's payload is
                        // parsed again and compared on commentId.
                        if (commentId.equals(JSONObject.parseObject(messageList.get(position).getObjectId()).getString("commentId"))) {
                            messageList.get(position).setIsDeleteCommentContent(1);
                            DynamicMessageDao.getInstance().update(messageList.get(position));
                        }
                    }
                }
            } else {
                // A non-success result code shows the server's message.
                ToastUtil.showToast(mContext, result.getResultMsg());
            }
        }, e -> {
        });
    }

    /**
     * 根据类型跳转动态详情
     */
    private void gotoDyanamicDetailActivity(DynamicBean dynamicBean) {
        // Short videos open the video detail screen; every other item type opens the general one.
        // Both are started with request code 0.
        if (dynamicBean.getItemType() == DynamicBean.type_short_video) {
            VideoDetailsActivity.startDynamicVideoDetailsActivityForResult(this, 0, dynamicBean);
        } else {
            DetailsActivity.startDynamicDetailsActivityForResult(this, dynamicBean, 0);
        }
    }

    private boolean loadDataUnReadList() {
        // Reads the unread rows and marks each one read in the store before it is shown. Returns
        // true when at least one unread row was added, and that result becomes
        // isHaveUnReadMessage.
        dynamicUnReadList = DynamicMessageDao.getInstance().queryUnRead();
        // Clearing first makes the call idempotent: mItemList then holds only the unread rows.
        mItemList.clear();
        if (dynamicUnReadList != null && dynamicUnReadList.size() > 0) {
            readUpdate(dynamicUnReadList);
            mItemList.addAll(dynamicUnReadList);
        }

        if (mItemList != null && mItemList.size() > 0) {
            mLayoutEmpty.setVisibility(View.GONE);
            mTvBottomContent.setVisibility(View.VISIBLE);
        } else {
            mLayoutEmpty.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
        mRefreshLayout.finishRefresh();
        return mItemList.size() > 0 ? true : false;
    }

    /**
     * 分页请求
     *
     * @param currentIndex
     */
    private void loadReadMessageData(int currentIndex, int pageSize) {
        // The page count uses a fixed 10, not pageSize. For example, 25 read messages give index
        // 3, so from page 3 on the footer shows the end text.
        int index = (dynamicReadList.size() + 9) / 10;
        List<DynamicMessage> currentList = PageUtil.startPage(dynamicReadList, currentIndex, pageSize);
        // Page one either replaces the list, when no unread rows are showing, or is appended after
        // them; clearing dynamicUnReadList makes the next page-one load replace the list again.
        // The footer is reset to the earlier-messages prompt.
        if (currentIndex == 1) {
            if (dynamicUnReadList.size() == 0) {
                mItemList.clear();
            } else {
                dynamicUnReadList.clear();
            }
            mTvBottomContent.setVisibility(View.VISIBLE);
            mTvBottomContent.setEnabled(true);
            mTvBottomContent.setText("查看更早的消息");
            isLoadMore = false;
        } else if (currentIndex >= index) {
            mTvBottomContent.setVisibility(View.VISIBLE);
            mTvBottomContent.setEnabled(false);
            mTvBottomContent.setText("--老底都被你看光了--");
            isLoadMore = true;
        }
        if (currentList != null) {
            if (currentList.size() > 0) {
                // A short page also marks the end. For example, 25 read messages give a final page
                // of 5 rows.
                if (currentList.size() < pageSize) {
                    mTvBottomContent.setVisibility(View.VISIBLE);
                    mTvBottomContent.setEnabled(false);
                    mTvBottomContent.setText("--老底都被你看光了--");
                    isLoadMore = true;
                }
                mItemList.addAll(currentList);
            }
        }
        if (mItemList != null && mItemList.size() > 0) {
            mLayoutEmpty.setVisibility(View.GONE);
        } else {
            mLayoutEmpty.setVisibility(View.VISIBLE);
            // When the list is empty, the clear icon is hidden because there is nothing to clear.
            mImgRight.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
        mRefreshLayout.finishRefresh();
    }

    /**
     * 将未读信息标记为已读
     *
     * @param messageList
     */
    private void readUpdate(List<DynamicMessage> messageList) {
        for (int position = 0; position < messageList.size(); position++) {
            // Only rows still flagged unread are written back. The objects are changed in place,
            // so the same instances then added to mItemList carry isRead 1.
            if (messageList.get(position).getIsRead() == 0) {
                messageList.get(position).setIsRead(1);
                DynamicMessageDao.getInstance().update(messageList.get(position));
            }
        }
    }

    private void showClearUnReadDialog() {
        SelectionFrameDialog dialog = new SelectionFrameDialog(this);
        dialog.setSomething(getString(R.string.dialog_title), "确定把所有互动通知(包括历史互动通知)清空？", new SelectionFrameDialog.OnSelectionFrameClickListener() {
            @Override
            public void confirmClick() {
                // Deletes every stored notification for the signed-in user, read ones included.
                // Hiding the refresh layout also takes away pull-to-refresh until the activity is
                // recreated.
                DynamicMessageDao.getInstance().removeAllDynamicMessage(CoreManager.getSelf(mContext).getUserId());
                mItemList.clear();
                mAdapter.notifyDataSetChanged();
                mRefreshLayout.setVisibility(View.GONE);
                mLayoutEmpty.setVisibility(View.VISIBLE);
                AppBroadcast.broadcastMsgUiUpdate(getApplicationContext());
            }

            @Override
            public void cancelClick() {
            }
        });
        dialog.show();
    }
}
