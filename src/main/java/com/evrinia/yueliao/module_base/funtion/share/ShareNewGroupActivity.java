/*
 * Lets the user pick a group chat from an alphabetically sorted list and send a prepared shared
 * message to it. onCreate fills mShareChatMessage through ShareUtil.shareInit, then builds the
 * views and calls loadData. loadData reads all rooms on a background thread, filters them by the
 * current user, sorts them, and posts the result to the shared mSortGroups list on the UI thread.
 * Tapping an item opens an InstantMessageDialog; its send button runs a NearChatHelper check, and
 * share then completes the message and, for some types, uploads a file before sendChatMessage
 * stores it, posts it on EventBus and broadcasts a UI update.
 */
package com.evrinia.yueliao.module_base.funtion.share;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.thread.AsyncUtils;
import com.evrinia.yueliao.module_base.base.thread.upload.UploadEngine;
import com.evrinia.yueliao.module_base.base.thread.upload.UploadVideoHelper;
import com.evrinia.yueliao.module_base.base.util.ListUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.InstantMessageDialog;
import com.evrinia.yueliao.module_base.funtion.group.GroupListAdapter;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.BaseSortModel;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SideBar;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SortHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ShareNewGroupActivity extends BaseActivity{

    /**
     * Read once in onCreate and written into the message as its sender id in share.
     */
    private String mLoginUserId;
    /**
     * A single instance, first filled by ShareUtil.shareInit and then completed in place by share
     * just before sending.
     */
    private ChatMessage mShareChatMessage;
    /**
     * The same list object is handed to the adapter, so loadData replaces its contents with clear
     * and addAll instead of assigning a new list. Adapter positions, side bar lookups and scroll
     * lookups all index into it.
     */
    private List<BaseSortModel<Group>> mSortGroups;
    private GroupListAdapter mAdapter;

    private RecyclerView mPullToRefreshListView;
    private TextView mTextDialog;
    private SideBar mSideBar;

    /**
     * Holds firstVisiblePosition - 1 from the last onScrolled call, so it is compared with the
     * same offset.
     */
    private int lvScrollPosition;// previous first visible index, used to detect the scroll direction

    private LinearLayout linear_empty_tips;
    private SmartRefreshLayout refreshLayout;

    /**
     * Built anew on each item tap; ClickListener dismisses it on any click.
     */
    private InstantMessageDialog menuWindow;

    /**
     * Message 0 fades out and hides the letter overlay. showTextDialog removes any pending 0
     * before queuing a new one, so quick letter changes restart the delay.
     */
    private Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Fades from fully opaque to transparent over 1000 ms, and setFillAfter keeps
                    // the final transparent state.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
                    alphaAnimation.setDuration(1000L);
                    alphaAnimation.setFillAfter(true);
                    ShareNewGroupActivity.this.mTextDialog.startAnimation(alphaAnimation);
                    ShareNewGroupActivity.this.mTextDialog.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newchat_person_selected);

        mSortGroups = new ArrayList<>();
        mLoginUserId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
        mShareChatMessage = new ChatMessage();
        // When shareInit returns true, setup stops here, so no views, adapter or data load are set
        // up.
        if (ShareUtil.shareInit(this, mShareChatMessage)) {
            return;
        }
        initActionBar();
        initView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void initActionBar() {
        getSupportActionBar().hide();

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView mTvTitle = (TextView) findViewById(R.id.tv_title_center);
        mTvTitle.setText("\u9009\u62e9\u7fa4\u804a");
    }

    private void initView() {
        linear_empty_tips = (LinearLayout) findViewById(R.id.linear_empty_tips);
        mPullToRefreshListView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mPullToRefreshListView.setLayoutManager(manager);
        // Must run after mPullToRefreshListView is assigned, because it sets the item animator and
        // adapter on that view.
        initListAdapter();

        refreshLayout = findViewById(R.id.refresh_friend_layout);
        // Only pull-down refresh is enabled, and each pull calls loadData again.
        refreshLayout.setDragRate(1);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData();
            }
        });

        mTextDialog = (TextView) findViewById(R.id.text_dialog);
        mSideBar = (SideBar) findViewById(R.id.sidebar);
        mSideBar.setTextView(mTextDialog);

        // Jump to the section of the touched letter
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // A result of -1 means no section starts with that letter; the list then neither
                // scrolls nor shows the overlay.
                int position = ListUtil.getPositionGroupForSection(mSortGroups, letter.charAt(0));
                if (position != -1) {
                    // An offset of 0 puts the first item of the section at the top of the list.
                    manager.scrollToPositionWithOffset(position, 0);
                    showTextDialog(letter);
                }
            }
        });

        // Keep the side bar letter in sync while scrolling
        mPullToRefreshListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int childCount = manager.getChildCount();
                int itemCount = manager.getItemCount();
                int firstVisiblePosition = manager.findFirstVisibleItemPosition();
                // The checks keep firstVisiblePosition - 2 at zero or above and skip the bottom of
                // the list. For example, with firstVisiblePosition 5, curStr comes from index 4,
                // preStr from 3 and nextStr from 5. If the previous value was 3, then 3 < 4 counts
                // as scrolling down, and the letter shows only if index 4 starts a new section.
                if (firstVisiblePosition > 1 && childCount + firstVisiblePosition < itemCount) {
                    String curStr = ListUtil.getFirstGroupStr(mSortGroups, firstVisiblePosition - 1);
                    mSideBar.searchByFirstStr(curStr);
                    String preStr = ListUtil.getFirstGroupStr(mSortGroups, firstVisiblePosition - 2);
                    String nextStr = ListUtil.getFirstGroupStr(mSortGroups, firstVisiblePosition);
                    if (lvScrollPosition < firstVisiblePosition - 1) {
                        if (!curStr.equals(preStr)) {
                            // scrolling down into a new section
                            showTextDialog(curStr);
                        }
                    } else if (lvScrollPosition > firstVisiblePosition - 1) {
                        if (!curStr.equals(nextStr)) {
                            // scrolling up into a new section
                            showTextDialog(curStr);
                        }
                    }
                }
                // Updated on every scroll event, even outside the checked range, so the next event
                // measures direction against this one.
                lvScrollPosition = firstVisiblePosition - 1;
            }
        });
    }

    private void initListAdapter() {
        mAdapter = new GroupListAdapter(mSortGroups, false);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter position indexes mSortGroups directly, because the adapter was given
                // that list.
                Group group = mSortGroups.get(position).getBean();
                showPopuWindow(view, group);
            }
        });
        ((SimpleItemAnimator) mPullToRefreshListView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter.setHasStableIds(true);
        mPullToRefreshListView.setAdapter(mAdapter);
    }

    /**
     * Shows the section letter briefly, then fades it out.
     *
     * @param letter
     */
    private void showTextDialog(String letter) {
        mTextDialog.setText(letter);
        mTextDialog.setVisibility(View.VISIBLE);
        // Example: letters touched 50 ms apart keep pushing the fade back, so it starts 100 ms
        // after the last letter.
        dialogHandler.removeMessages(0);
        dialogHandler.sendEmptyMessageDelayed(0, 100);
    }

    private void showPopuWindow(View v, Group group) {
        // The ClickListener carries the tapped group so the dialog's send button knows the target.
        menuWindow = new InstantMessageDialog(this, new ShareNewGroupActivity.ClickListener(group), group, true, true);
        menuWindow.show();
    }

    private void loadData() {
        // The first lambda handles errors: it reports the exception, then on the UI thread shows a
        // toast and ends the refresh indicator. The second lambda is the background work.
        AsyncUtils.doAsync(this, e -> {
            ReportUtil.post("\u52a0\u8f7d\u6570\u636e\u5931\u8d25\uff0c", e);
            AsyncUtils.runOnUiThread(ShareNewGroupActivity.this, ctx -> {
                ToastUtil.showToast(ctx, R.string.data_exception);
                refreshLayout.finishRefresh();
            });
        }, ctx -> {
            long time = System.currentTimeMillis();
            List<Group> friends = BaseHttpManager.getDBDao(GroupDao.class).getAllRooms();
            String userId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
            List<Group> roomList = RoomMemberDao.getInstance().filtrationGroup(friends, userId);
            Map<String, Boolean> existMap = new HashMap<>();
            // SortHelper sorts by room name and fills existMap, which is later handed to the side
            // bar.
            List<BaseSortModel<Group>> sortGroups = SortHelper.toSortedModelList(roomList, existMap, Group::getRoomName);

            // With no groups the empty tips are shown and the list is emptied; the side bar keeps
            // its previous contents.
            if (sortGroups.size() == 0) {
                // The empty case uses no minimum delay and does not touch the side bar.
                ctx.postDelayed(activity -> {
                    linear_empty_tips.setVisibility(View.VISIBLE);
                    mSortGroups.clear();
                    mAdapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                }, 0);
            } else {
                // wait at least 200 ms in total before showing the result
                long delay = 200 - (System.currentTimeMillis() - time);
                if (delay < 0) {
                    delay = 0;
                }
                ctx.postDelayed(activity -> {
                    linear_empty_tips.setVisibility(View.GONE);
                    mSideBar.setExistMap(existMap);
                    if (!ListUtil.isListEmpty(sortGroups)) {
                        // Highlights the letter of the first sorted group in the side bar.
                        mSideBar.searchByFirstStr(sortGroups.get(0).getFirstLetter());
                    }
                    // Runs in the posted UI callback, so the shared list only changes on the main
                    // thread, right before the adapter is notified.
                    mSortGroups.clear();
                    mSortGroups.addAll(sortGroups);
                    mAdapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                }, delay);
            }
        });
    }

    private void share(Group group) {
        // These fields are set before the type switch, so every branch sends the same sender,
        // target and flags.
        mShareChatMessage.setFromUserId(mLoginUserId);
        mShareChatMessage.setFromUserName(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
        mShareChatMessage.setToUserId(group.getjId());
        // A random UUID with its hyphens removed, giving a 32-character hex packet id.
        mShareChatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        mShareChatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        mShareChatMessage.setDeleteTime(-1);
        mShareChatMessage.setReSendCount(5);
        mShareChatMessage.setGroup(true);
        mShareChatMessage.setMySend(true);
        mShareChatMessage.setSendRead(false);
        // Types 2 and 9 share one path, 6 takes the video upload, and 1 sends directly. Any other
        // type only calls ReportUtil.unreachable, so nothing is sent and the activity stays open.
        switch (mShareChatMessage.getType()) {
            case 2:
            case 9:
                // When isUpload is false, the file is uploaded with the access token, user id and
                // group id, and onSuccess sends the message returned by the upload.
                if (!mShareChatMessage.isUpload()) {
                    // upload the file first, then send the message
                    UploadEngine.uploadImFile(CoreManager.getSelfStatus(mContext).accessToken,
                            CoreManager.requireSelf(ModuleBase.getContext()).getUserId(), group.getjId(), mShareChatMessage,
                            new UploadEngine.ImFileUploadResponse() {

                                @Override
                                public void onSuccess(String url, ChatMessage message) {
                                    sendChatMessage(group, message);
                                }

                                @Override
                                public void onFailure(String path, ChatMessage message) {
                                    ToastUtil.showToast(ShareNewGroupActivity.this, getString(R.string
                                            .upload_failed));
                                }
                            });
                    // Called right after the upload starts rather than in the callback, so the
                    // success toast and finish come before the upload result. The send itself
                    // happens later in onSuccess.
                    toastAndFinish();
                } else {
                    // already uploaded, send directly
                    sendChatMessage(group, mShareChatMessage);
                    toastAndFinish();
                }
                break;
            case 6:
                // The video branch always uploads, with no isUpload check, and sends only on
                // success.
                UploadVideoHelper.getInstance().uploadVideo(mShareChatMessage, CoreManager.getUserID(mContext),
                        new UploadEngine.ImFileUploadResponse() {
                            @Override
                            public void onSuccess(String url, ChatMessage message) {
                                sendChatMessage(group, message);
                            }

                            @Override
                            public void onFailure(String path, ChatMessage message) {
                                LogUtil.i("\u4e0a\u4f20\u5931\u8d25");
                                ToastUtil.showToast(ShareNewGroupActivity.this, getString(R.string
                                        .upload_failed));
                            }
                        });
                toastAndFinish();
                break;
            case 1:
                sendChatMessage(group, mShareChatMessage);
                toastAndFinish();
                break;
            default:
                ReportUtil.unreachable();
                break;
        }
    }

    /**
     * The order is to store locally, then hand off to EventBus for sending, then broadcast so open
     * message lists refresh.
     */
    private void sendChatMessage(Group group, ChatMessage chatMessage) {
        // store the message locally
        ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), chatMessage);

        // hand it over for sending
        EventBus.getDefault().post(new EventMessageObj.EventSendGroupChatMessage(chatMessage));
        // refresh the message list UI
        AppBroadcast.broadcastMsgUiUpdate(mContext);
    }

    /**
     * Shows the success toast, sends the finish broadcast, routes to "/main/MainActivity" through
     * ARouter, and then finishes this activity.
     */
    private void toastAndFinish() {
        ToastUtil.showToast(this, getString(R.string.send_success));
        AppBroadcast.broadcastFinishActivity(this);
        ARouter.getInstance().build("/main/MainActivity").navigation();
        finish();
    }

    /**
     * Holds the group chosen for the dialog. Every click dismisses the dialog, and only btn_send
     * goes on to share.
     */
    class ClickListener implements View.OnClickListener {
        private Group Group;

        public ClickListener(Group friend) {
            this.Group = friend;
        }

        @Override
        public void onClick(View v) {
            menuWindow.dismiss();
            if (v.getId() == R.id.btn_send) {
                // share runs only when the check reports ok as true; otherwise the click does
                // nothing more.
                NearChatHelper.checkSendMessageAble(ModuleBase.getContext(),
                        1, Group.getjId(),
                        new NearChatHelper.OnSendAbleListenr() {
                            @Override
                            public void onSendAble(boolean ok) {
                                if (ok) {
                                    share(Group);
                                }
                            }
                        });
            }
        }
    }
}
