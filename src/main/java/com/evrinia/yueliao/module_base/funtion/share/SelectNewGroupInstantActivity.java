/*
 * Lets the user pick one of their group chats as the target for forwarding a message or sharing a
 * post, from an alphabetically sorted list with a letter side bar. loadData reads all rooms from
 * the local database on a worker thread, filters and sorts them, and refills the shared
 * mSortGroups list that the adapter displays. Tapping an item opens an InstantMessageDialog; its
 * send button checks that sending is possible. In multi-select mode the choice is only reported
 * back through EventBus. Otherwise a chat message is built, saved, posted as a group-send event
 * and the activity finishes with RESULT_SELECT_SUCCESS.
 */
package com.evrinia.yueliao.module_base.funtion.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.evrinia.yueliao.module_base.base.handler.WeakRefHandler;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.thread.AsyncUtils;
import com.evrinia.yueliao.module_base.base.util.ListUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.InstantMessageDialog;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.group.GroupListAdapter;
import com.evrinia.yueliao.module_base.funtion.message.ChatMessageHelper;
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

/**
 * 选择群聊即时消息
 */

public class SelectNewGroupInstantActivity extends BaseActivity {
    private boolean isWeb;
    private List<BaseSortModel<Group>> mSortGroups;
    private GroupListAdapter mAdapter;
    private RecyclerView mPullToRefreshListView;
    private LinearLayout linear_empty_tips;
    private SmartRefreshLayout refreshLayout;
    private SideBar mSideBar;
    private TextView mTextDialog;
    /**
     * Index used in the previous onScrolled call (first visible position minus one), compared with
     * the new one to tell scroll direction.
     */
    private int lvScrollPosition;
    private String mLoginUserId;
    /**
     * Hides the letter popup mTextDialog; showTextDialog schedules its message 0.
     */
    private Handler dialogHandler;
    private InstantMessageDialog menuWindow;
    private String messageId;
    private String mMsgFromUserId;
    /**
     * When true, picking a group only posts EventMoreSelected and returns, and no message is built
     * or sent here.
     */
    private boolean isMoreSelected;
    private boolean isSingleOrMerge;
    /**
     * Room jid of the last tapped group; set on item click before the dialog opens, then read by
     * sendSuccess and sendChatMessage.
     */
    private String toUserId;
    private boolean isDynamicShare = false;//是否是动态分享
    private DynamicBean mDynamicBean;
    private String voiceToText;//转文本
    private ChatMessage mChatMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newchat_person_selected);
        // On message 0, fades the letter popup from opaque to transparent over one second and
        // marks it GONE; other message codes are left to the base handler.
        dialogHandler = new WeakRefHandler(SelectNewGroupInstantActivity.this) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                    alphaAnimation.setDuration(1000);
                    alphaAnimation.setFillAfter(true);// 设置动画结束后保持状态不变
                    mTextDialog.startAnimation(alphaAnimation);
                    mTextDialog.setVisibility(View.GONE);
                }
                super.handleMessage(msg);
            }
        };
        // Caller-supplied options; missing boolean extras default to false and missing strings to
        // null.
        isMoreSelected = getIntent().getBooleanExtra("IS_MORE_SELECTED_INSTANT", false);
        isSingleOrMerge = getIntent().getBooleanExtra("IS_SINGLE_OR_MERGE", false);
        messageId = getIntent().getStringExtra("messageId");
        mMsgFromUserId = getIntent().getStringExtra("MsgFromUserId");
        isWeb = getIntent().getBooleanExtra("isWeb", false);
        isDynamicShare = getIntent().getBooleanExtra("dynamicShare", false);
        // The post payload is read only for a dynamic share, so otherwise mDynamicBean stays null
        // and instantChatMessage takes the messageId branch.
        if(isDynamicShare){
            mDynamicBean = getIntent().getParcelableExtra("dynamicData");
        }
        // When non-null, the sent copy of the message carries this text instead of the original
        // content (see instantChatMessage).
        voiceToText = getIntent().getStringExtra("voiceToText");
        mSortGroups = new ArrayList<>();
        mLoginUserId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
        initActionBar();
        initView();

        loadData();
    }

    private void initActionBar() {
        // The system action bar is hidden because the layout supplies its own title row, whose
        // left icon closes the screen.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText("选择群聊");
    }

    private void initView() {
        mPullToRefreshListView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mPullToRefreshListView.setLayoutManager(manager);
        initListAdapter();
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_friend_layout);
        refreshLayout.setDragRate(1f);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                loadData();
            }
        });
        linear_empty_tips = (LinearLayout) findViewById(R.id.linear_empty_tips);

        mTextDialog = (TextView) findViewById(R.id.text_dialog);
        mSideBar = (SideBar) findViewById(R.id.sidebar);
        mSideBar.setTextView(mTextDialog);
        // Jumps the list to the first group whose section matches the touched letter;
        // getPositionGroupForSection returns -1 when no group has that letter, and then nothing
        // scrolls or shows.
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = ListUtil.getPositionGroupForSection(mSortGroups, s.charAt(0));
                if (position != -1) {
                    manager.scrollToPositionWithOffset(position, 0);
                    showTextDialog(s);
                }
            }
        });

        mPullToRefreshListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Keeps the side bar highlight in step with the section at the top of the list and
                // flashes the popup letter when a section boundary is crossed.
                int vscrollitems = manager.getChildCount();
                int viewTotalCount = manager.getItemCount();
                int mFirstVisiblePosition = manager.findFirstVisibleItemPosition();
                // Runs only when the first visible item is past position 1 and the visible range
                // has not reached the end of the list.
                if ((mFirstVisiblePosition > 1) && ((mFirstVisiblePosition + vscrollitems) < viewTotalCount)) {
                    // 得到当前显示的第一个item的head
                    int firstPosition = mFirstVisiblePosition - 1;
                    String firstHead = ListUtil.getFirstGroupStr(mSortGroups, firstPosition);
                    mSideBar.searchByFirstStr(firstHead);

                    // Heads of the entries before and after firstPosition. For example, if the
                    // first visible position moves from 5 to 6, firstPosition is 5 and
                    // lvScrollPosition was 4, so this is a downward move and the popup shows only
                    // if entries 5 and 4 differ in head.
                    String lastHead = ListUtil.getFirstGroupStr(mSortGroups, mFirstVisiblePosition - 2);
                    String nextHead = ListUtil.getFirstGroupStr(mSortGroups, mFirstVisiblePosition);
                    // Upward moves compare with the following entry instead, so the letter shows
                    // when leaving a section from its top.
                    if (lvScrollPosition < firstPosition) {// 手势向下滑
                        if (!firstHead.equals(lastHead)) {
                            showTextDialog(firstHead);
                        }
                    } else if (lvScrollPosition > firstPosition) {// 手势向上滑
                        if (!firstHead.equals(nextHead)) {
                            showTextDialog(firstHead);
                        }
                    }
                }
                // Updated on every scroll, even outside the range above, so the next call compares
                // against the latest position.
                lvScrollPosition = mFirstVisiblePosition - 1;
            }
        });
    }

    private void initListAdapter(){
        // The adapter holds the same list object as mSortGroups, so loadData must change that list
        // in place and then notify, never replace it.
        mAdapter = new GroupListAdapter(mSortGroups, false);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter position is used directly as the index into mSortGroups.
                BaseSortModel<Group> sortGroup = mSortGroups.get(position);
                Group mGroup = sortGroup.getBean();
                toUserId = mGroup.getjId();
                showPopuWindow(view, mGroup);
            }
        });
        ((SimpleItemAnimator) mPullToRefreshListView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Together with the disabled change animations above, this lets notifyDataSetChanged
        // redraw rows without the default cross-fade.
        mAdapter.setHasStableIds(true);
        mPullToRefreshListView.setAdapter(mAdapter);
    }


    /**
     * 显示textDialog
     */
    private void showTextDialog(String s) {
        mTextDialog.setText(s);
        mTextDialog.setVisibility(View.VISIBLE);
        // 每次触摸textDialog之后，就发送对应的handler，并且先移除上一个要执行的handler，这个是为了避免上次发送的还没执行，则执行本次handler，就移除上次的。
        dialogHandler.removeMessages(0);
        // The hide fires 100 ms after the last call, so rapid letter changes keep the popup
        // visible until they stop.
        dialogHandler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * 展示弹出菜单
     *
     * @param v     目标视图
     * @param group 选择群聊
     */
    private void showPopuWindow(View v, Group group) {
        // Each tap creates a new dialog whose listener captures the tapped group; menuWindow keeps
        // only the newest so ClickListener can dismiss it.
        menuWindow = new InstantMessageDialog(SelectNewGroupInstantActivity.this, new ClickListener(group),
                group, true,true);
        menuWindow.show();
    }


    /***
     * 点击监听
     */
    class ClickListener implements View.OnClickListener {
        private Group group;

        public ClickListener(Group group) {
            this.group = group;
        }

        @Override
        public void onClick(View v) {
            // Any button in the dialog closes it; only btn_send goes on to forward.
            menuWindow.dismiss();
            // 转发到所选群聊
            if (v.getId() == R.id.btn_send) {
                forwardingStep(group);
            }
        }
    }

    private void forwardingStep(Group group) {
        // The 1 and the group jid are passed to NearChatHelper to check the chat before anything
        // is sent or reported.
        NearChatHelper.checkSendMessageAble(ModuleBase.getContext(), 1, group.getjId(), new NearChatHelper.OnSendAbleListenr() {
            @Override
            public void onSendAble(boolean isOk) {
                // Multi-select returns the chosen group; single mode builds and sends the message
                // itself.
                if (isMoreSelected) {
                    sendSuccess(group);
                } else {
                    instantChatMessage(group);
                }
            }
        });
    }

    private void sendSuccess(Group group) {
        // Reports the chosen group jid together with the single-or-merge flag received from the
        // caller.
        EventBus.getDefault().post(new EventMessageObj.EventMoreSelected(group.getjId(), isSingleOrMerge, true));
        Intent intent = new Intent();
        intent.putExtra("TO_USERID_KEY", toUserId);
        // Both exit paths use RESULT_SELECT_SUCCESS, so the caller cannot tell the multi-select
        // return from a finished forward by code alone.
        setResult(InstantMessageActivity.RESULT_SELECT_SUCCESS, intent);
        finish();
    }

    private void loadData() {
        // The first lambda handles failure: it reports the error, then on the UI thread shows a
        // toast and stops the refresh spinner. The second lambda does the work off the UI thread.
        AsyncUtils.doAsync(this, e -> {
            ReportUtil.post("加载数据失败，", e);
            AsyncUtils.runOnUiThread(SelectNewGroupInstantActivity.this, RoomAction -> {
                ToastUtil.showToast(SelectNewGroupInstantActivity.this, R.string.data_exception);
                refreshLayout.finishRefresh();
            });
        }, c -> {
            // 丢入子线程数据
            long startTimestamp = System.currentTimeMillis();
            List<Group> roomList = BaseHttpManager.getDBDao(GroupDao.class).getAllRooms();
            // Narrows the stored rooms using the current user's id before sorting.
            roomList = RoomMemberDao.getInstance().filtrationGroup(roomList, CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
            Map<String, Integer> existMap = new HashMap<>();
            // Sorts by room name and fills existMap, which the side bar then uses as its letter
            // index.
            List<BaseSortModel<Group>> sortRooms = SortHelper.toSortedModelList(roomList, existMap,
                    Group::getRoomName);//房间按照字母排序
            if (sortRooms.size() == 0) {
                c.postDelayed(RoomAction -> {
                    linear_empty_tips.setVisibility(View.VISIBLE);
                    mSortGroups.clear();
                    mAdapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                }, 0);
            } else {
                // 回到主线程 等待200ms 消除狗牙效果
                long endTimestamp = System.currentTimeMillis();
                // Pads the update so it lands at least 200 ms after loading began. For example, a
                // 50 ms load waits 150 ms; a load over 200 ms gives a negative value, clamped to
                // 0.
                long waitTime = 200 - (endTimestamp - startTimestamp);
                if (waitTime < 0) {
                    waitTime = 0;
                }
                c.postDelayed(RoomAction -> {
                    linear_empty_tips.setVisibility(View.GONE);
                    mSideBar.setExistMap(existMap);
                    if (!ListUtil.isListEmpty(sortRooms)) {
                        mSideBar.searchByFirstStr(sortRooms.get(0).getFirstLetter());
                    }
                    // Removing every element of the list from itself empties it in place, keeping
                    // the adapter's reference valid.
                    mSortGroups.removeAll(mSortGroups);
                    mSortGroups.addAll(sortRooms);
                    mAdapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                }, waitTime);
            }
        });
    }

    /**
     * 即时消息
     */
    private void instantChatMessage(Group group){
        // The build-and-send work is queued on a new WeakRefHandler with zero delay rather than
        // run inside the callback.
        new WeakRefHandler(this).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDynamicShare) {
                    mChatMessage = ChatMessageHelper.getShareDynamicMessage(mDynamicBean,group);
                } else {
                    mChatMessage = ChatMessageHelper.getInstantMessage(messageId,group);
                }
                // The original message is stored under the group jid before sending, so a
                // voice-to-text send stores the original and sends the text copy.
                ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), mChatMessage);
                if(null == voiceToText) {
                    sendChatMessage(mChatMessage);
                }else{
                    try {
                        // The copy is switched to type 1 with the converted text as content. If
                        // cloning throws, nothing is sent and the activity stays open.
                        ChatMessage chatMessage = mChatMessage.clone();
                        chatMessage.setType(1);
                        chatMessage.setContent(voiceToText);
                        sendChatMessage(chatMessage);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 0);
    }


    private void sendChatMessage(ChatMessage chatMessage){
        // Posts EventInstantResult only when the message's source user id equals the chosen
        // group's jid.
        if (!TextUtils.isEmpty(mMsgFromUserId)) {
            if (mMsgFromUserId.equals(toUserId)) {
                EventBus.getDefault().post(new EventMessageObj.EventInstantResult(chatMessage));
            }
        }
        // Posting the group-send event comes first, then a UI refresh broadcast, before returning
        // RESULT_SELECT_SUCCESS and closing.
        EventBus.getDefault().post(new EventMessageObj.EventSendGroupChatMessage(chatMessage));
        AppBroadcast.broadcastMsgUiUpdate(mContext);
        setResult(InstantMessageActivity.RESULT_SELECT_SUCCESS, new Intent(SelectNewGroupInstantActivity.this,
                InstantMessageActivity.class));
        finish();
    }
}
