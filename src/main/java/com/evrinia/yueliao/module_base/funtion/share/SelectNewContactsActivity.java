/*
 * Lets the user pick a friend from an alphabetically grouped list and forward a chat message, a
 * shared dynamic post or a web-game link to them. onCreate reads the intent flags, builds the
 * list, side bar and refresh views, then loadData reads friends from the local database in the
 * background and refills mSortFriends, the list that the adapter, the side bar handlers and the
 * scroll listener all share. Tapping a row stores the target id and opens a confirmation dialog.
 * Confirming runs a send-ability check, then either posts a merge-forward event or builds, saves
 * and posts a single chat message, and each of those branches ends in instantSuccess, which hands
 * the target id back to the caller and closes the screen.
 */
package com.evrinia.yueliao.module_base.funtion.share;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.adapter.CommonRecyclerAdapter;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.handler.WeakRefHandler;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.thread.AsyncUtils;
import com.evrinia.yueliao.module_base.base.util.ListUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.InstantMessageDialog;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.message.ChatMessageHelper;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.BaseSortModel;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SideBar;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SortHelper;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 转发
 */
public class SelectNewContactsActivity extends BaseActivity {
    private boolean isMoreSelected;// 是否是合并转发
    /**
     * Not read here except to pass it unchanged inside the merge-forward event.
     */
    private boolean isSingleOrMerge;// 是否是单聊
    /**
     * Used to build the forwarded message whenever this is not a dynamic share.
     */
    private String mMessageId;
    private InstantMessageDialog mInstantDialog;
    private boolean isWebGame = false;// 是否是网页游戏发送链接的点击回调
    private boolean isDynamicShare = false;// 是否是动态发送
    private DynamicBean mDynamicBean;// 需要转发的动态实体

    private String voiceToText;// 是否为语音转文字消息
    /**
     * Set from the tapped row, then read both as the save key for a plain forward and as the
     * result extra in instantSuccess.
     */
    private String mMessageToUserId;// 转发给的用户
    /**
     * Compared with mMessageToUserId so the chat the message came from is updated at once when it
     * is also the target.
     */
    private String mMsgFromUserId;

    /**
     * The adapter is built on this same list object, so loadData empties and refills it in place
     * instead of assigning a new list.
     */
    private List<BaseSortModel<Friend>> mSortFriends;

    private SmartRefreshLayout mRefreshLayout;
    private CommonRecyclerAdapter mMainAdapter;
    private int mScrollPosition;// RecyclerView滑动的第一个可见item的位置，为了判断它是向上滑动还是向下
    private SideBar mSideBar;
    private TextView mTextDialog;
    @SuppressLint("HandlerLeak")
    private Handler dialogHandler;
    private String mLoginUserId;
    private RecyclerView mMainRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newchat_person_selected);
        dialogHandler = new WeakRefHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        AlphaAnimation animation = new AlphaAnimation(1, 0);
                        animation.setDuration(1000);
                        animation.setFillAfter(true);
                        mTextDialog.startAnimation(animation);
                        mTextDialog.setVisibility(View.GONE);
                        break;
                }
                super.handleMessage(msg);
            }
        };
        mSortFriends = new ArrayList<>();
        mLoginUserId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
        // initView must run before loadData because the load callback touches mSideBar,
        // mMainAdapter and mRefreshLayout.
        initIntent();
        initActionBar();
        initView();
        loadData();
    }

    private void initIntent() {
        isMoreSelected = getIntent().getBooleanExtra("IS_MORE_SELECTED_INSTANT", false);// 是否是合并转发
        isSingleOrMerge = getIntent().getBooleanExtra("IS_SINGLE_OR_MERGE", false);
        mMessageId = getIntent().getStringExtra("messageId");
        mMsgFromUserId = getIntent().getStringExtra("MsgFromUserId");
        // 是否是网页游戏发送链接的点击回调
        isWebGame = getIntent().getBooleanExtra("isWebGame", false);
        // 是否是动态转发
        isDynamicShare = getIntent().getBooleanExtra("dynamicShare", false);
        // The parcelable is read only for dynamic shares; otherwise mDynamicBean stays null and
        // instantChatMessage builds the message from mMessageId instead.
        if (isDynamicShare) {
            // 需要转发的动态实体
            mDynamicBean = getIntent().getParcelableExtra("dynamicData");
        }
        // Null when the extra is absent, which instantChatMessage uses to choose between sending
        // the message itself or a text copy carrying this string.
        voiceToText = getIntent().getStringExtra("voiceToText");// 是否为语音转文字消息
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.actionbar_select_friend));
    }

    private void initView() {
        mMainRecyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        LinearLayoutManager manager = new LinearLayoutManager(SelectNewContactsActivity.this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mMainRecyclerView.setLayoutManager(manager);
        // Needs mMainRecyclerView already found, since the adapter setup reads its item animator
        // and attaches the adapter to it.
        initListAdapter();

        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_friend_layout);
        mRefreshLayout.setDragRate(1.0f);
        mRefreshLayout.setEnableOverScrollBounce(false);
        mRefreshLayout.setEnableLoadMore(false);
        // Pulling down reloads the whole friend list from the database; load-more is disabled
        // because every friend is loaded at once.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData();
            }
        });

        mTextDialog = (TextView) findViewById(R.id.text_dialog);
        mSideBar = (SideBar) findViewById(R.id.sidebar);
        mSideBar.setTextView(mTextDialog);

        // 设置右侧触摸监听
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String oneString) {
                // 该字母首次出现的位置
                int position = ListUtil.getPositionForSection(mSortFriends, oneString.charAt(0));
                // -1 means no friend starts with that letter, so the list neither scrolls nor
                // shows the popup.
                if (position != -1) {
                    manager.scrollToPositionWithOffset(position, 0);
                    showTextDialog(oneString); // 这里字母是根据触发的第一个字符串
                }
            }
        });
        //根据RecyclerView滚动的方向，实时改变InDexBar上被选中的字母
        mMainRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //获取第一个可见view的位置
                int visibleItemCount = manager.getChildCount();
                int totalItemCount = manager.getItemCount();
                int firstPos = manager.findFirstVisibleItemPosition();
                // Runs only past the first two positions and before the last item is on screen.
                // Example: firstPos 5, 8 visible, 20 in total gives 13 < 20, so pos is 4 and the
                // letters at indexes 3 and 5 are compared with it; the list is read one index
                // behind the adapter position.
                if (firstPos > 1 && visibleItemCount + firstPos < totalItemCount) {
                    //当前可见的item的第一个字符串是列表中的第几个
                    int pos = firstPos - 1;
                    //当前可见的item的第一个字符串
                    String curStr = ListUtil.getFirstStr(mSortFriends, pos);
                    //根据name来设置右侧IndexBar对应的选项
                    mSideBar.searchByFirstStr(curStr);
                    String preStr = ListUtil.getFirstStr(mSortFriends, firstPos - 2);
                    String nextStr = ListUtil.getFirstStr(mSortFriends, firstPos);
                    // mScrollPosition holds the previous pos, so a larger pos means scrolling down
                    // and the popup shows only when the letter differs from the item above;
                    // scrolling up compares with the item below, so the popup fires once per
                    // section boundary crossed.
                    if (mScrollPosition < pos) {
                        if (!curStr.equals(preStr)) {
                            showTextDialog(curStr);
                        }
                    } else if (mScrollPosition > pos) {
                        if (!curStr.equals(nextStr)) {
                            showTextDialog(curStr);
                        }
                    }
                }
                // Updated on every scroll event, even when the block above is skipped, so the next
                // comparison uses the latest position.
                mScrollPosition = firstPos - 1;
            }
        });
    }

    private void initListAdapter() {
        mMainAdapter = new CommonRecyclerAdapter<BaseSortModel<Friend>>(R.layout.row_sort_friend, mSortFriends) {

            @Override
            public void convert(BaseViewHolder helper, int position) {
                TextView catagory_title = helper.getView(R.id.catagory_title);
                ImageView avatar_img = helper.getView(R.id.avatar_img);
                TextView nick_name_tv = helper.getView(R.id.nick_name_tv);
                //根据字符数组的位置，来获取在哪个位置
                int section = ListUtil.getSectionForPosition(mSortFriends, position);
                // The header is shown only on the first row of its section. Example: rows A, A, B
                // give section B first at position 2, so row 2 shows "B" and row 1 hides its
                // header.
                if (position == ListUtil.getPositionForSection(mSortFriends, section)) {
                    catagory_title.setVisibility(View.VISIBLE);
                    catagory_title.setText(mSortFriends.get(position).getFirstLetter());
                } else {
                    catagory_title.setVisibility(View.GONE);
                }
                Friend messageUserBean = mSortFriends.get(position).getBean();
                if (messageUserBean != null) {
                    AvatarHelper.getInstance().displayPersonalAvatar(messageUserBean.getUserId(), avatar_img, false);
                }
                // The remark name wins when it is non-empty; otherwise the nickname is shown.
                nick_name_tv.setText(TextUtils.isEmpty(messageUserBean.getRemarkName()) ? messageUserBean.getNickName() :
                        messageUserBean.getRemarkName());
            }
        };

        mMainAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Friend messageUserBean = mSortFriends.get(position).getBean();
                // Kept in a field because instantChatMessage and instantSuccess read the target
                // from here rather than from the friend passed along.
                mMessageToUserId = messageUserBean.getUserId();
                showPopuWindow(view, messageUserBean);
            }
        });
        ((SimpleItemAnimator) mMainRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mMainAdapter.setHasStableIds(true);
        mMainRecyclerView.setAdapter(mMainAdapter);
    }

    /**
     * 显示滚动字母
     */
    private void showTextDialog(String firstStr) { // 滚到的位置，第一个字符串
        mTextDialog.setText(firstStr);
        mTextDialog.setVisibility(View.VISIBLE);
        // Removing the pending message before reposting restarts the 100 ms timer, so quick letter
        // changes keep the popup visible until 100 ms after the last one.
        dialogHandler.removeMessages(0);
        dialogHandler.sendEmptyMessageDelayed(0, 100);
    }

    // 选择转发
    private void showPopuWindow(View v, Friend messageUserBean) {
        // A new dialog is made on each tap and stored so its click listener can dismiss it.
        mInstantDialog = new InstantMessageDialog(SelectNewContactsActivity.this,
                new DialogClickListener(messageUserBean), messageUserBean, false);
        mInstantDialog.show();
    }

    class DialogClickListener implements View.OnClickListener {
        private Friend friend;

        public DialogClickListener(Friend friend) {
            super();
            this.friend = friend;
        }

        @Override
        public void onClick(View v) {
            // The dialog closes for every button; cancel does nothing more and leaves this screen
            // open for another choice.
            mInstantDialog.dismiss();
            int id = v.getId();
            if (id == R.id.btn_send) {
                sendInstantMessage();
            } else if (id == R.id.btn_cancle) {

            }
        }

        private void sendInstantMessage() {
            // Sending happens only inside this callback; the isGreet flag it receives is not used
            // here.
            NearChatHelper.checkSendMessageAble(ModuleBase.getContext(), 0,
                    friend.getUserId(),
                    new NearChatHelper.OnSendAbleListenr() {
                        @Override
                        public void onSendAble(boolean isGreet) {
                            if (isMoreSelected) {
                                // 合并转发的list，目前不支持打招呼【陌生人消息】功能
                                EventBus.getDefault().post(new EventMessageObj.EventMoreSelected(friend.getUserId(),
                                        isSingleOrMerge, false));
                                // The merge path sends nothing itself; it relies on whoever
                                // receives the event to forward the selected messages.
                                instantSuccess();
                            } else {
                                instantChatMessage(friend);
                            }
                        }
                    });
        }
    }

    /**
     * 转发单人消息
     */
    private void instantChatMessage(Friend friend) {
        ChatMessage shareMessage;
        // A dynamic share wraps mDynamicBean; anything else is built from mMessageId, including
        // the web-game case.
        if (isDynamicShare) {
            shareMessage = ChatMessageHelper.getShareDynamicMessage(mDynamicBean, friend);
        } else {
            shareMessage = ChatMessageHelper.getInstantMessage(mMessageId, friend);
        }

        // For web-game links and dynamic shares the message is saved under its own target id and
        // posted for sending only when the check passes, but the screen closes either way.
        if (isWebGame) {
            if (ChatMessageHelper.checkGameMessageSendable(friend.getUserId(), shareMessage)) {
                ChatMessageDao.getInstance().saveNewSingleChatMessage(shareMessage.getToUserId(), shareMessage);
                EventBus.getDefault().post(new EventMessageObj.EventSendChatMessage(shareMessage));
            }
            instantSuccess();
        } else if (isDynamicShare) {
            if (ChatMessageHelper.checkDynamicMessageSendable(friend.getUserId(), shareMessage)) {
                ChatMessageDao.getInstance().saveNewSingleChatMessage(shareMessage.getToUserId(), shareMessage);
                EventBus.getDefault().post(new EventMessageObj.EventSendChatMessage(shareMessage));
            }
            instantSuccess();
        } else {
            // 判断是否可以发送该消息
            if (ChatMessageHelper.checkMessageInstantable(friend.getUserId(), shareMessage)) {
                // Any reply status other than 2 turns the forward into a greeting by setting
                // message type 11.
                if (friend.getReplyStatus() != 2) {
                    // 是打招呼消息，更新type
                    shareMessage.setMsgType(11);
                }
                // Saved under mMessageToUserId, which the item click set from this same friend.
                ChatMessageDao.getInstance().saveNewSingleChatMessage(mMessageToUserId, shareMessage);
                // 当前聊天界面转发消息，需要立即更新数据
                if (!TextUtils.isEmpty(mMsgFromUserId) && mMsgFromUserId.equals(mMessageToUserId)) {
                    EventBus.getDefault().post(new EventMessageObj.EventInstantResult(shareMessage));
                }
                // 是否为语音转文字消息
                if (voiceToText == null) {
                    EventBus.getDefault().post(new EventMessageObj.EventSendChatMessage(shareMessage));
                } else {
                    try {
                        ChatMessage textMessage = shareMessage.clone();
                        textMessage.setType(1);
                        textMessage.setContent(voiceToText);
                        EventBus.getDefault().post(new EventMessageObj.EventSendChatMessage(textMessage));
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                AppBroadcast.broadcastMsgUiUpdate(mContext);
            }
            // Reached whether or not the check passed, so a rejected forward still closes the
            // screen with a success result.
            instantSuccess();
        }
    }

    private void loadData() {
        SelectNewContactsActivity activity = this;
        // The first lambda handles failures by reporting the error, stopping the refresh spinner
        // and showing a toast on the UI thread; the second does the database read and sorting.
        AsyncUtils.doAsync(this, e -> {
            ReportUtil.post("加载数据失败，", e);
            AsyncUtils.runOnUiThread(activity, c -> {
                activity.mRefreshLayout.finishRefresh();
                ToastUtil.showToast(c, R.string.data_exception);
            });
        }, asyncHandler -> {
            long startTime = System.currentTimeMillis();
            List<Friend> allFriends = BaseHttpManager.getDBDao(FriendDao.class).getAllFriends();
            // Filled by SortHelper alongside the sorted list and handed to the side bar, which
            // reads it on the UI side.
            Map<String, Integer> existMap = new HashMap<>();
            List<BaseSortModel<Friend>> sortedFriends = SortHelper.<Friend>toSortedModelList(allFriends, existMap,
                    friend -> {
                        return friend.getShowName();
                    });

            // 刷新动画至少显示200毫秒
            long delay = (200L - (System.currentTimeMillis() - startTime));
            if (delay < 0)
                delay = 0;
            // Applies the result in one step: side bar map and first letter, list contents,
            // adapter refresh, then the spinner stops.
            asyncHandler.postDelayed(ctx -> {
                activity.mSideBar.setExistMap(existMap);
                // On an empty friend list no letter is highlighted, but the list is still cleared
                // and the spinner stopped.
                if (!ListUtil.isListEmpty(sortedFriends)) {
                    activity.mSideBar.searchByFirstStr(sortedFriends.get(0).getFirstLetter());
                }
                // Removing every element of the list from itself empties it while keeping the same
                // object the adapter holds.
                activity.mSortFriends.removeAll(activity.mSortFriends);
                activity.mSortFriends.addAll(sortedFriends);
                activity.mMainAdapter.notifyDataSetChanged();
                activity.mRefreshLayout.finishRefresh();
            }, delay);
        });
    }

    /**
     * mMessageToUserId is set on row tap before the dialog opens, so the result names the friend
     * the user confirmed.
     */
    private void instantSuccess() {
        Intent intent = new Intent();
        intent.putExtra("TO_USERID_KEY", mMessageToUserId);
        // RESULT_SELECT_SUCCESS, with the target user under TO_USERID_KEY, tells the caller where
        // the message went.
        setResult(InstantMessageActivity.RESULT_SELECT_SUCCESS, intent);
        finish();
    }
}
