/*
 * Lists likes and comments on the user's posts from the local message store: unread messages
 * first, then read history a page at a time. On open, all read messages are loaded into memory,
 * and unread ones are fetched, marked read in the database and shown. Only if there are none is
 * the first read page shown directly. The adapter's list, unreadMessages, is the only displayed
 * list. Load-more, the delete action and pull-to-refresh append to it or rebuild it through
 * loadPage, which slices readMessages in memory. Opening a comment item starts an asynchronous
 * comment status check alongside the detail screen. Leaving the screen or clearing everything
 * broadcasts that messages were read.
 */
package com.sk.weichat.ui.circle;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.sk.thridsdk.net.http.client.result.ApiResponse;
import com.sk.thridsdk.swipemenulib.SwipeMenuLayout;
import com.sk.weichat.R;
import com.sk.weichat.adapter.DynamicMessageAdapter;
import com.sk.weichat.bean.DynamicBean;
import com.sk.weichat.bean.circle.DynamicCommentBean;
import com.sk.weichat.bean.message.DynamicMessage;
import com.sk.weichat.broadcast.BroadcastHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.util.ListPageUtil;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.view.SelectionFrame;
import com.sk.weichat.yuewansdk.db.dao.DynamicMessageDao;
import com.sk.weichat.yuewansdk.manager.YuewanSDK;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * 动态我的点赞、评论信息列表
 */
public class DynamicNotificationsActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView loadMoreText;
    private ImageView clearButton;
    private LinearLayout emptyTips;

    private DynamicMessageAdapter messageAdapter;

    /**
     * Displayed list shared with the adapter. Despite its name, it holds the unread messages
     * followed by any appended read pages.
     */
    private List<DynamicMessage> unreadMessages = new ArrayList<>();
    /**
     * Every read message held in memory and sliced into pages by loadPage; it is reloaded only on
     * pull-to-refresh.
     */
    private List<DynamicMessage> readMessages = new ArrayList<>();
    /**
     * Unread messages from the last query. loadPage(1) checks whether this is empty to decide
     * whether to keep or clear the displayed list.
     */
    private List<DynamicMessage> refreshedMessages = new ArrayList<>();
    /**
     * One-based page number into readMessages.
     */
    private int pageNo = 1; // 加载页码pageNo
    private int pageSize = 10;
    /**
     * True while unread messages are on screen and read page 1 has not yet been appended. The next
     * load-more then loads page 1 without advancing pageNo.
     */
    private boolean hasUnreadMessages; // 是否加载过未读
    private boolean noMoreData = false; // 是否没有更多数据

    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_notifications);

        initTitleBar();
        initViews();
        // Queried before loadUnreadMessages marks the unread ones as read, so the first read page
        // does not repeat the unread messages already shown.
        readMessages = DynamicMessageDao.getInstance().queryAllRead();
        hasUnreadMessages = loadUnreadMessages();
        if (!hasUnreadMessages) {
            loadPage(pageNo, pageSize);
        }

        // 判断是否需要展示“查看更多”按钮
        if (readMessages.size() == 0) {
            // This runs after both loads, so it hides the button they may have made visible
            // whenever there is no read history.
            loadMoreText.setVisibility(View.GONE);
        }
    }

    private void initTitleBar() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText(getString(R.string.dynamic_notification_title));
        clearButton = (ImageView) findViewById(R.id.iv_title_right);
        clearButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_clear_big));

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAndNotify();
            }
        });

        // 清空未读
        findViewById(R.id.iv_title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmClearAll();
                // Hidden as soon as the dialog opens; cancelling shows it again.
                clearButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws every row each time the screen comes back to the foreground.
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        exitAndNotify();
    }

    private void exitAndNotify() {
        // Both the back arrow and the back key send the read broadcast before closing.
        BroadcastHelper.sendDynamicMessageRead(mContext);
        finish();
    }

    private void initViews() {
        emptyTips = (LinearLayout) findViewById(R.id.linear_empty_tips);
        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        messageAdapter = new DynamicMessageAdapter(unreadMessages);
        messageAdapter.setHasStableIds(true);
        recyclerView.setAdapter(messageAdapter);

        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);

        messageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter baseQuickAdapter, final View view, final int position) {
                DynamicMessage message = unreadMessages.get(position);
                // Each message's objectId is JSON holding msgId, the post as a nested JSON string
                // under msg, its time, and the sender's id and nickname. These are copied into a
                // DynamicBean, and a missing id or nickname becomes an empty string.
                JSONObject jsonObject = JSONObject.parseObject(unreadMessages.get(position).getObjectId());

                String messageId = jsonObject.getString("msgId");
                String msg = jsonObject.getString("msg");
                long userMessageTime = jsonObject.getLongValue("msgCreateDatetime");
                String userName = jsonObject.getString("userNickName");
                String userId = jsonObject.getString("userId");
                DynamicBean dynamicBean = JSONObject.parseObject(msg, DynamicBean.class);
                dynamicBean.setTime(userMessageTime);
                dynamicBean.setUserId(TextUtils.isEmpty(userId) ? "" : userId);
                dynamicBean.setNickName(TextUtils.isEmpty(userName) ? "" : userName);
                dynamicBean.setMessageId(messageId);
                switch (view.getId()) {
                    case R.id.layout_main_dynamic:
                        // 如果是评论,则获取评论内容是否被删除的状态去更新本地数据
                        if (message.getType() == 305 || message.getType() == 306) {
                            String commentId = jsonObject.getString("commentId");
                            if(!TextUtils.isEmpty(commentId)) {
                                // The check runs asynchronously; the detail screen below opens
                                // without waiting for it.
                                fetchCommentStatus(commentId, dynamicBean.getMessageId());
                            }
                        }

                        openDynamicDetail(dynamicBean);
                        break;
                    case R.id.tv_more:
                        // 展开全部评论信息
                        unreadMessages.get(position).setViewAllText(true);
                        // Only this row is redrawn, now with its full comment text.
                        messageAdapter.notifyItemChanged(position);
                        break;
                    case R.id.img_user_head:
                    case R.id.tv_user_name:
                        // The avatar and the name both open the sender's profile.
                        PersonalCenterActivity.start(mContext, message.getFromUserId());
                        break;
                    case R.id.item_delete_dynamic:
                        // 从数据库中删除这条动态消息
                        DynamicMessageDao.getInstance().removeDynamicMessage(LoginUserHelper.getSelf(mContext).getUserId(),
                                message.getMessageId());
                        // Removed from the displayed list after the database, so the two stay in
                        // step; position indexes this list directly.
                        unreadMessages.remove(position);
                        if (unreadMessages.size() == 0) {
                            // When the last shown item is deleted, the next read page is loaded,
                            // as a tap on "load more" does, if unread items were on screen or read
                            // pages remain. Otherwise the empty state is shown.
                            if (hasUnreadMessages || !noMoreData) {
                                // Mirrors the load-more button. After unread items, page 1 loads
                                // with pageNo unchanged; otherwise pageNo moves on to the next
                                // read page.
                                if (hasUnreadMessages) {
                                    hasUnreadMessages = false;
                                } else {
                                    pageNo++;
                                }
                                loadPage(pageNo, pageSize);
                            } else {
                                emptyTips.setVisibility(View.VISIBLE);
                                clearButton.setVisibility(View.GONE);
                                baseQuickAdapter.notifyItemRemoved(position + 1);
                                baseQuickAdapter.notifyItemRangeChanged(position, unreadMessages.size());
                            }
                        } else {
                            baseQuickAdapter.notifyItemRemoved(position + 1);
                            baseQuickAdapter.notifyItemRangeChanged(position, unreadMessages.size());
                        }
                        ((SwipeMenuLayout) view.getParent().getParent()).closeMenu();
                        ToastUtils.showToast(mContext, "删除成功");
                        break;
                    // 点击无效区域 默认不做什么
                }
            }
        });


        // 下来刷新未读
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_dynamic_layout);
        refreshLayout.h(1.0F);
        refreshLayout.g(false);
        refreshLayout.b(false);
        refreshLayout.a(new com.scwang.smartrefresh.layout.b.d() {
            @Override
            public void b(@NonNull j refreshlayout) {
                // Resets to the first page and empties refreshedMessages, so loadPage(1) clears
                // the display instead of keeping earlier unread rows. It then shows the first page
                // of the freshly queried read list, which now includes messages marked read since
                // the screen opened.
                pageNo = 1;
                refreshedMessages.clear();
                readMessages = DynamicMessageDao.getInstance().queryAllRead();
                loadPage(pageNo, pageSize);
                refreshLayout.c();
            }
        });
        /*
         * 查看更早的消息
         **/
        loadMoreText = (TextView) findViewById(R.id.tv_bottom_content);
        loadMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap after unread messages loads read page 1 with pageNo still 1. Every
                // later tap increments first, so pages 2, 3 and onward follow.
                if (hasUnreadMessages) {
                    loadPage(pageNo, pageSize);
                    hasUnreadMessages = false;
                } else {
                    pageNo++;
                    loadPage(pageNo, pageSize);
                }
            }
        });

    }

    // 请求服务端评论的状态，如果已删除，则刷新本地数据库
    private void fetchCommentStatus(String commentId, String messageId) {
        // 判断评论状态是否已经删除，若删除，则变更本地记录
        YuewanSDK.getDynamicComment(commentId)
                 .subscribe((Consumer<ApiResponse<DynamicCommentBean>>) response -> {
                         // Runs when the status request replies; an error goes to ignoreError
                         // instead.
                         markCommentDeleted(commentId, messageId, response);
                     },
                     e -> ignoreError(e));
    }

    /**
     * Empty body: a failed status request changes nothing and shows nothing.
     */
    private static void ignoreError(Throwable e) throws Exception {
    }

    /**
     * A result code other than 1 shows the server's message. The record updates made here go to
     * the database only and do not touch the displayed list.
     */
    private void markCommentDeleted(String commentId, String messageId, ApiResponse response) throws Exception {
        if (response.getResultCode() == 1) {
            // Status 1 marks the local records for this messageId that carry this commentId as
            // having deleted comment content.
            if (((DynamicCommentBean) response.getData()).getStatus() == 1) {
                List<DynamicMessage> list = DynamicMessageDao.getInstance().getDynamicIdMessage(messageId);
                for (int j = 0; j < list.size(); j++) {
                    // Each local record's objectId JSON is parsed to compare its commentId. Only
                    // records for this exact comment are flagged and saved, even when several
                    // share the messageId.
                    if (commentId.equals(JSONObject.parseObject(list.get(j).getObjectId()).getString("commentId"))) {
                        list.get(j).setIsDeleteCommentContent(1);
                        DynamicMessageDao.getInstance().update(list.get(j));
                    }
                }
            }
        } else {
            ToastUtils.showToast(mContext, response.getResultMsg());
        }
    }

    private void openDynamicDetail(final DynamicBean dynamicBean) {
        // Item type 103 opens DynamicVideoDetailsActivity3, and every other type opens
        // DynamicDetailsActivity2. The two start methods take the bean and the 0 argument in
        // opposite order.
        if (dynamicBean.getItemType() == 103) {
            DynamicVideoDetailsActivity3.start(DynamicNotificationsActivity.this, 0, dynamicBean);
        } else {
            DynamicDetailsActivity2.start(DynamicNotificationsActivity.this, dynamicBean, 0);
        }
    }

    /**
     * Fetches unread messages, saves them as read and replaces the displayed list with them;
     * returns true if any are shown. Because they are marked read here, reopening the screen lists
     * them under read history instead.
     */
    private boolean loadUnreadMessages() {
        // 加载未读
        refreshedMessages = DynamicMessageDao.getInstance().queryUnRead();
        unreadMessages.clear();
        // 如果有未读消息，标记为已读并全部显示
        if (refreshedMessages != null && refreshedMessages.size() > 0) {
            markAsRead(refreshedMessages);
            unreadMessages.addAll(refreshedMessages);
        }
        if (unreadMessages == null || unreadMessages.size() <= 0) {
            emptyTips.setVisibility(View.VISIBLE);
        } else {
            emptyTips.setVisibility(View.GONE);
            loadMoreText.setVisibility(View.VISIBLE);
        }
        messageAdapter.notifyDataSetChanged();
        refreshLayout.c();
        return unreadMessages.size() > 0;
    }

    // 加载更早消息
    private void loadPage(int pageNo, int pageSize) {
        // 消息总页数
        int pageCount = (readMessages.size() + pageSize - 1) / pageSize;

        // 取第pageNo页数据
        List<DynamicMessage> page = ListPageUtil.getPage(readMessages, pageNo, pageSize);

        // 结合未读消息
        if (pageNo == 1) {
            // On page 1, a non-empty refreshedMessages means unread rows are on screen. Those rows
            // are kept and only refreshedMessages is emptied; with no unread rows, the display is
            // cleared before page 1 goes in. Either way the button returns to its enabled
            // "查看更早的消息" state.
            if (refreshedMessages.size() == 0) {
                unreadMessages.clear();
            } else {
                refreshedMessages.clear();
            }
            loadMoreText.setVisibility(View.VISIBLE);
            loadMoreText.setEnabled(true);
            loadMoreText.setText("查看更早的消息");
            noMoreData = false;
        } else if (pageNo >= pageCount) {
            // Reached when pageNo is at or past the page count, which is rounded up. For example,
            // 25 read messages at 10 per page give (25 + 9) / 10 = 3 pages, so page 3 disables the
            // button.
            loadMoreText.setVisibility(View.VISIBLE);
            loadMoreText.setEnabled(false);
            loadMoreText.setText("--老底都被你看光了--");
            noMoreData = true;
        }

        if (page != null && page.size() > 0) {
            // A short page also marks the end; page 3 of 25 messages holds 5 items. Page 1 never
            // reaches the check above, so a single short first page ends paging here.
            if (page.size() < pageSize) {
                loadMoreText.setVisibility(View.VISIBLE);
                loadMoreText.setEnabled(false);
                loadMoreText.setText("--老底都被你看光了--");
                noMoreData = true;
            }
            // Read pages are appended after whatever is already shown.
            unreadMessages.addAll(page);
        }

        if (unreadMessages == null || unreadMessages.size() <= 0) {
            emptyTips.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
        } else {
            emptyTips.setVisibility(View.GONE);
        }

        messageAdapter.notifyDataSetChanged();
        refreshLayout.c();
    }

    private void markAsRead(List<DynamicMessage> refreshedMessages) {
        // Only records still at isRead 0 are written back. The same objects, now with isRead 1,
        // are then added to the displayed list.
        for (int i = 0; i < refreshedMessages.size(); i++) {
            if (refreshedMessages.get(i).getIsRead() == 0) {
                refreshedMessages.get(i).setIsRead(1);
                DynamicMessageDao.getInstance().update(refreshedMessages.get(i));
            }
        }
    }


    /**
     * Asks for confirmation before deleting every stored interaction message for the current user.
     * Confirming empties the database and the list, hides the refresh layout, shows the empty tips
     * and broadcasts the read state. Cancelling only restores the clear button that was hidden
     * when the dialog opened.
     */
    private void confirmClearAll() {
        SelectionFrame selectionFrame = new SelectionFrame(DynamicNotificationsActivity.this);
        selectionFrame.setData(getString(R.string.dialog_title),
                "确定把所有互动通知(包括历史互动通知)清空？",
                new SelectionFrame.SelectionConfirmListener() {
                    @Override
                    public void confirmClick() {
                        DynamicMessageDao.getInstance().removeAllDynamicMessage(LoginUserHelper.getSelf(mContext).getUserId());
                        unreadMessages.clear();
                        messageAdapter.notifyDataSetChanged();
                        refreshLayout.setVisibility(View.GONE);
                        emptyTips.setVisibility(View.VISIBLE);
                        // 通知动态界面红点消失
                        BroadcastHelper.sendDynamicMessageRead(getApplicationContext());
                    }

                    @Override
                    public void cancelClick() {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                });
        selectionFrame.show();
    }

}
