package com.evrinia.yueliao.module_im;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.yueliao.module_base.BaseApplication;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.NewFriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.db.helper.DatabaseHelper;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.handler.WeakRefHandler;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.mvp.contract.MessageContract;
import com.evrinia.yueliao.module_base.base.mvp.presenter.MessageFragmentPresenter;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.sp.SharedPreferenceUtil;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.NetWorkUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.StringUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.base.view.dialog.VerifyDialog;
import com.evrinia.yueliao.module_base.base.view.fragment.EasyFragment;
import com.evrinia.yueliao.module_base.base.webview.HtmlUtils;
import com.evrinia.yueliao.module_base.funtion.message.ChatMessageListener;
import com.evrinia.yueliao.module_base.funtion.message.IMListenerManager;
import com.evrinia.yueliao.module_base.funtion.message.bean.MultipleItemBean;
import com.evrinia.yueliao.module_base.funtion.other.slidelistview.SwipeMenuLayout;
import com.evrinia.yueliao.module_base.funtion.user.utils.PrivacySettingUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_im.adapter.MultipleItemAdapter;
import com.evrinia.yueliao.module_im.chat.call.MessageCallActivity;
import com.evrinia.yueliao.module_im.chat.groupchat.GroupMessageActivity;
import com.evrinia.yueliao.module_im.chat.groupchat.MucChatActivity;
import com.evrinia.yueliao.module_im.chat.singlechat.ChatActivity;
import com.evrinia.yueliao.module_im.friend.FriendHeadAdapter;
import com.evrinia.yueliao.module_im.friend.NewFriendActivity;
import com.evrinia.yueliao.module_im.search.SearchActivity;
import com.evrinia.yueliao.module_im.xmpp2.utils.XChatHelper;
import com.evrinia.yueliao.module_im.xmpp2.utils.XMultiChatHelper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * 消息fragment
 */
public class MessageFragment extends EasyFragment implements MessageContract, ChatMessageListener {

    private FriendHeadAdapter mFriendHeadAdapter;
    private ArrayList<User> mHeadFriendList;
    private TextView mHeadChange;
    private RelativeLayout mHeadContent;
    private ImageView mHeadArrow;

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_message;
    }

    TextView mTvTitle;                  // 标题

    private ProgressBar mLoadingProgressBar;

    // 连接信息（展示给用户看的）
    final static HashMap<Integer, Integer> connect_status_progressbar_drawable = new HashMap<>();
    final static int STATE_LOADING_DATA = 99;
    final static int STATE_NORMAL = 78;

    static {
        connect_status_progressbar_drawable.put(5, R.drawable.msg_loading_rotate_dark);
        connect_status_progressbar_drawable.put(6, R.drawable.msg_loading_rotate_light);
        connect_status_progressbar_drawable.put(2, R.drawable.msg_loading_rotate_dark);
        connect_status_progressbar_drawable.put(4, R.drawable.msg_loading_rotate_dark);
        connect_status_progressbar_drawable.put(1, R.drawable.msg_loading_rotate_light);
        connect_status_progressbar_drawable.put(-1, R.drawable.msg_loading_rotate_light);
        connect_status_progressbar_drawable.put(STATE_LOADING_DATA, R.drawable.msg_loading_rotate_normal);
        connect_status_progressbar_drawable.put(STATE_NORMAL, R.drawable.msg_loading_rotate_normal);
    }

    public static class TopSessionEvent {
        public String sessionID = "";
        public long topTime;
    }

    /**
     * 置顶事件消息
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(TopSessionEvent event) {
        for (int i = 0; i < mItemList.size(); i++) {
            MultipleItemBean bean = mItemList.get(i);
            if (bean.getSession().getSessionId().equals(event.sessionID)) {
                bean.setTopTime(event.topTime);
                break;
            }
        }
        Collections.sort(mItemList);
        mMainAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventShareMessage(EventMessageObj.EventShareMessage eventMessageObj) {
        if (eventMessageObj == null || eventMessageObj.chatMessage == null) {
            return;
        }
        for (int i = 0; i < mItemList.size(); i++) {
            if (eventMessageObj.chatMessage.getToUserId().equals(mItemList.get(i).getFriend().getUserId())) {
                mMainAdapter.notifyItemChanged(i);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventUpdate(EventMessageObj.EventUpdateGroup event) {
        if (event.isUpdate()) {
            mMainPresenter.loadRecentSessionList();
        }
    }

    ImageView ivSpeakphone;

    /**
     * 切换Title显示
     *
     * @param status
     */
    public void changeStatus(int status) {
        try {
            attachProgressBar((RelativeLayout) findViewById(R.id.rl_container));
            ImageView deleteAll = (ImageView) findViewById(R.id.img_actionbar_clear);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) deleteAll.getLayoutParams();
            if (status == STATE_NORMAL) {
                mLoadingProgressBar.setVisibility(View.GONE);
                params.leftMargin = ScreenUtil.dp2px(getActivity(), 0);
            } else {
                params.leftMargin = ScreenUtil.dp2px(getActivity(), 16);
                mLoadingProgressBar.setVisibility(View.VISIBLE);
            }
            deleteAll.setLayoutParams(params);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Drawable d = getResources().getDrawable(connect_status_progressbar_drawable.get(status));
                if (d != null) {
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                }
                mLoadingProgressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
                mLoadingProgressBar.setIndeterminateDrawable(d);
                mLoadingProgressBar.invalidateDrawable(d);
            }
        } catch (Exception e) {
            LogUtil.e("changeStatus Exception:" + e.getMessage());
        }
    }

    private void attachProgressBar(RelativeLayout parent) {
        if (null != mLoadingProgressBar && mLoadingProgressBar.isAttachedToWindow()) {
            parent.removeView(mLoadingProgressBar);
        }
        mLoadingProgressBar = new ProgressBar(getActivity());
        mLoadingProgressBar.setIndeterminate(true);
        mLoadingProgressBar.setInterpolator(new AccelerateInterpolator());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(getActivity(), 20),
                ScreenUtil.dp2px(getActivity(), 20));
        params.addRule(RelativeLayout.RIGHT_OF, R.id.tv_actionbar_title);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        mLoadingProgressBar.setLayoutParams(params);
        if (!mLoadingProgressBar.isAttachedToWindow()) {
            parent.addView(mLoadingProgressBar);
        }
    }

    private MessageFragmentPresenter mMainPresenter;
    private List<MultipleItemBean> mItemList;
    private LinearLayout mNetErrorLl;
    private MultipleItemAdapter mMainAdapter;
    private boolean isClick = false;
    private boolean isOpen = false;

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean viewCreated) {
        mItemList = new ArrayList<>();
        mHeadFriendList = new ArrayList<>();
        // 数据和UI的初始化
        initActionBar();

        mMainPresenter = new MessageFragmentPresenter(this);
        initView();

        IMListenerManager.getInstance().addChatMessageListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrinia.yueliao.module_base.action.login");
        filter.addAction("com.evrinia.yueliao.module_base.action.msg_ui_update");
        filter.addAction("com.evrinia.yueliao.module_baseIsRead");
        filter.addAction("com.evrinia.yueliao.module_basenotify_msg_subscript");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.evrinia.yueliao.module_basenot_authorized");
        filter.addAction("com.evrinia.yueliao.module_base.action.WALLET_NOTICE");
        getActivity().registerReceiver(mUpdateReceiver, filter);

        createdInit();
    }

    private void createdInit() {
        if (!UserInfoUtil.isTourist()) {
            hideTourist();
            mMainPresenter.loadRecentSessionList();
            loadUnKnowUserList();
        } else {
            showTourist(ModuleBase.getContext().getString(com.evrinia.yueliao.module_base.R.string.no_login_message),
                    com.evrinia.yueliao.module_base.R.mipmap.ic_no_login_message);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        sForeground = isVisibleToUser;
        if (!UserInfoUtil.isTourist()) {
            hideTourist();
            mMainPresenter.loadRecentSessionList();
        } else {
            showTourist(ModuleBase.getContext().getString(com.evrinia.yueliao.module_base.R.string.no_login_message),
                    com.evrinia.yueliao.module_base.R.mipmap.ic_no_login_message);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        sForeground = !hidden;
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!UserInfoUtil.isTourist()) {
            hideTourist();
            mMainPresenter.loadRecentSessionList();
        } else {
            showTourist(ModuleBase.getContext().getString(com.evrinia.yueliao.module_base.R.string.no_login_message),
                    com.evrinia.yueliao.module_base.R.mipmap.ic_no_login_message);
        }
        sForeground = true;
        if (AppUtil.isNotificationEnabled(mActivity) || TimeUtil.isSameData(System.currentTimeMillis(), SharedPreferenceUtil.getCloseNotificationTipsTime(mActivity))) {
            isOpen = true;
            mNotificationLayout.setVisibility(View.GONE);
            mNotificationView.setVisibility(View.GONE);
        } else {
            mNotificationLayout.setVisibility(View.VISIBLE);
            mNotificationView.setVisibility(View.VISIBLE);
        }
        if (!NetWorkUtil.isConnected(ModuleIM.getContext())) {
            mNetErrorLl.setVisibility(View.VISIBLE);
        } else {
            mNetErrorLl.setVisibility(View.GONE);
        }

        setSpeakphoneOnIcon(!SPUtils.getBoolean(getActivity(), "SPEAKERPHONE_OFF", false));
        if (isOpen&&isClick){
            isClick =false;
            BaseApplication.getDao().addData("data_statistcal_tb",
                    "Event_OpenMessageNotificationSwitch_Message", "9",
                    "", "0", "0", "0", "0");
        }
    }

    @Override
    public void onDestroy() {
        if (mUpdateReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mUpdateReceiver);
        }

        IMListenerManager.getInstance().removeChatMessageListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_actionbar_clear) {    //清空未读
            showClearUnReadDialog();
        } else if (id == R.id.layout_message_search) {  //搜索
            startActivity(new Intent(getActivity(), SearchActivity.class));
        } else if (id == R.id.img_actionbar_friend) {  //好友
            ARouter.getInstance()
                    .build("/user/ContactsTabActivity")
                    .navigation();
        } else if (id == R.id.img_actionbar_add) {  //加号
            ARouter.getInstance()
                    .build("/im/AddFriendActivity")
                    .navigation();
        } else if (id == R.id.net_error_ll) {
            startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        } else if (id == R.id.btn_open_notification) {//开启系统消息通知
            openNotificationSet();
        } else if (id == R.id.img_close_open_notification) {//关闭系统消息通知提示
            closeNotificationSetTip();
        }
    }

    // -------------------------------------- View Implementation ----------------------------------------

    /**
     * 更新列表
     *
     * @param resultList
     */
    @Override
    public void onLoadRecentSessionList(List<MultipleItemBean> resultList) {
        findViewById(R.id.ll_loading).setVisibility(View.GONE);
        mItemList.clear();
        mItemList.addAll(resultList);
        if (mMainAdapter != null) {
            mMainAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMessageSendStateChange(String toUserId, int messageId, String content) {
        if (isForeground()) {
            if (messageId == 3) {
                ChatMessage message = new ChatMessage();
                message.setType(10);
                message.setFromUserId(toUserId);
                message.setContent("对方尚未回复你，你只能发送10条信息");
                message.setMessageState(1);
                message.setMySend(false);
                message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
                message.setTimeSend(TimeUtil.sk_time_current_time());
                ChatMessageDao.getInstance().saveNewSingleChatMessage(toUserId, message);
            }
        }
        mMainPresenter.loadRecentSessionList();
    }

    //---------------------------------------分割线------------------------------------------

    private View mNotificationLayout;
    private View mNotificationView;

    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        mTvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTvTitle.setText("消息");
        mNotificationLayout = findViewById(R.id.view_notification);
        mNotificationView = findViewById(R.id.lcard_open_group_tips);

        if (!AppUtil.isNotificationEnabled(mActivity) && !TimeUtil.isSameData(System.currentTimeMillis(), SharedPreferenceUtil.getCloseNotificationTipsTime(mActivity))) {
            mNotificationLayout.setVisibility(View.VISIBLE);
            mNotificationView.setVisibility(View.VISIBLE);
        } else {
            mNotificationLayout.setVisibility(View.GONE);
            mNotificationView.setVisibility(View.GONE);
        }

        appendClick(findViewById(R.id.img_actionbar_clear));
        appendClick(findViewById(R.id.img_actionbar_friend));
        appendClick(findViewById(R.id.img_actionbar_add));
        appendClick(findViewById(R.id.btn_open_notification));
        appendClick(findViewById(R.id.img_close_open_notification));
    }

    /**
     * 初始化控件和绑定事件
     */
    private void initView() {
        mNetErrorLl = (LinearLayout) findViewById(R.id.net_error_ll);
        mNetErrorLl.setOnClickListener(this);
        // 搜索好友
        findViewById(R.id.layout_message_search).setOnClickListener(this);
        initMainRecyclerView();
        // 消除通知
        EventBus.getDefault().post(new EventMessageObj.EventCleanNotifications());
        EventBus.getDefault().register(this);
    }

    private void initMainRecyclerView() {
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_msg_frg);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        mMainAdapter = new MultipleItemAdapter(CoreManager.requireSelf(ModuleIM.getContext()).getUserId(), mItemList);
        if (CoreManager.readConfigBean().getIsCloseRecommend() == 0) {
            addMainHeaderView();
        }
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mMainAdapter.setHasStableIds(true);
        mMainAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Session bean = mItemList.get(position).getSession();
                int id = view.getId();
                if (id == R.id.delete_tv) { //删除
                    clickItemDelete(adapter, view, position, bean);
                } else if (id == R.id.read_unread_tv) { //标为已读
                    clickItemMarkAsRead(view, bean);
                } else if (id == R.id.top_tv) { //标为置顶
                    clickItemMarkAsTop(view, bean);
                } else if (id == R.id.replay_iv || id == R.id.num_tv) { // 快捷回复草稿
                    quickReplay(adapter, bean);
                } else if (id == R.id.layout_call_item) { //点击开启音视频通话界面
                    Intent intent = new Intent(getActivity(), MessageCallActivity.class);
                    if (getActivity() != null) {
                        getActivity().startActivity(intent);
                    }
                } else if (id == R.id.layout_relation_item) {
                    clickItemRelation();
                } else if (id == R.id.layout_group_item) {
                    clickItemGroupMsg();
                } else if (id == R.id.item_friend_warp) {
                    clickItemLayout(bean);
                } else if (id == R.id.root_view) {//点击账单通知
                    clickWalletItem(adapter, mRecyclerView);
                } else if (id == R.id.layout_dynamic) {
                    clickDynamicItem(adapter, mRecyclerView);
                }
            }
        });
        mRecyclerView.setAdapter(mMainAdapter);
    }

    private void closeNotificationSetTip() {
        mNotificationLayout.setVisibility(View.GONE);
        mNotificationView.setVisibility(View.GONE);
        SharedPreferenceUtil.closeNotificationTipsTime(mActivity, System.currentTimeMillis());
        ToastUtil.showToast(mActivity, "可到我的-设置-消息通知页面了解消息开启状态");

    }

    private void openNotificationSet() {
        Intent localIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            localIntent.putExtra("android.provider.extra.APP_PACKAGE", mActivity.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            localIntent.putExtra("app_package", mActivity.getPackageName());
            localIntent.putExtra("app_uid", mActivity.getApplicationInfo().uid);
        } else {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        }

        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(localIntent);
        isClick =true;
    }


    private void clickWalletItem(BaseQuickAdapter adapter, RecyclerView view) {
        ARouter.getInstance()
                .build("/pay/WalletNotificationsActivity")
                .navigation();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                mItemList.get(findWalletItemPosition(mItemList)).setCount(0);
                Collections.sort(mItemList);
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new EventMessageObj.EventUpdateNumMessage());
            }
        }, 1000);
    }

    private void clickDynamicItem(BaseQuickAdapter adapter, RecyclerView view) {
        ARouter.getInstance()
                .build("/dynamic/NotificationsActivity")
                .navigation();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                mItemList.get(findDynamicItemPosition(mItemList)).setCount(0);
                Collections.sort(mItemList);
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new EventMessageObj.EventUpdateNumMessage());
            }
        }, 1000);
    }

    private void clickItemLayout(Session bean) {
        if (bean == null) {
            return;
        }
        int newMessageNumber = bean.getUnReadCount();
        bean.setUnReadCount(0);
        BaseHttpManager.getDBDao(SessionDao.class).resetUnReadCount(bean.getSessionId());
        mMainAdapter.notifyDataSetChanged();
        EventBus.getDefault().post(new EventMessageObj.EventUpdateNumMessage());
        Intent intent = new Intent();
        if (bean.getSessionType() == 0) {
            intent.setClass(getActivity(), ChatActivity.class);
            intent.putExtra("userId", bean.getSessionId());
        } else {
            intent.setClass(getActivity(), MucChatActivity.class);
            intent.putExtra("userId", bean.getSessionId());
        }
        intent.putExtra("new_msg_number", newMessageNumber);
        startActivity(intent);
    }

    private void clickItemRelation() {
        if (NewFriendDao.getInstance().getAllNewFriendMsg(CoreManager.requireSelf(ModuleIM.getContext()).getUserId())
                .size() > 0) {
            NewFriendDao.getInstance().markNewFriendRead(CoreManager.requireSelf(ModuleIM.getContext()).getUserId());
            EventBus.getDefault().post(new EventMessageObj.EventUpdateNumMessage());
            mItemList.get(findRelationItemPosition(mItemList)).setCount(0);
            mMainAdapter.notifyDataSetChanged();
        }
        Intent intent = new Intent(getActivity(), NewFriendActivity.class);
        getActivity().startActivity(intent);
    }

    private void clickItemGroupMsg() {
        // 群消息设置所有群消息为已读
        GroupMessageDao.getInstance().updateColumnValue("isRead", true);
        AppBroadcast.broadcastMsgUiUpdate(getActivity());
        Intent intent = new Intent(getActivity(), GroupMessageActivity.class);
        getActivity().startActivity(intent);

    }

    public void clickItemMarkAsTop(View view, Session bean) {
        if (bean.getTopTime() == 0) {
            BaseHttpManager.getDBDao(SessionDao.class).updateTopTime(bean.getSessionId(), System.currentTimeMillis());
        } else {
            BaseHttpManager.getDBDao(SessionDao.class).updateTopTime(bean.getSessionId(), 0);
        }
        refresh();
        ((SwipeMenuLayout) view.getParent()).quickClose();
    }

    public void clickItemMarkAsRead(View view, Session bean) {
        if (bean.getUnReadCount() > 0) {
            BaseHttpManager.getDBDao(SessionDao.class).resetUnReadCount(bean.getSessionId());
        } else {
            BaseHttpManager.getDBDao(SessionDao.class).updateUnReadCount(bean.getSessionId(), 1);
            AppBroadcast.broadcastMsgNumUpdate(ModuleIM.getContext(), true, 1);
        }
        AppBroadcast.broadcastMsgUiUpdate(ModuleIM.getContext());
        ((SwipeMenuLayout) view.getParent()).quickClose();
    }

    public void clickItemDelete(BaseQuickAdapter adapter, View view, int position, Session bean) {
        if (bean == null) {
            return;
        }
        BaseHttpManager.getDBDao(SessionDao.class).deleteSession(bean);
        if (bean.getUnReadCount() > 0) {
            AppBroadcast.broadcastMsgNumUpdate(getActivity(), false, bean.getUnReadCount());
        }
        mItemList.remove(position);
        adapter.notifyItemRemoved(position + 1);
        adapter.notifyItemRangeChanged(position, mItemList.size());
        // A reload that read the sessions before the delete would bring this one back
        refresh();
        ((SwipeMenuLayout) view.getParent()).quickClose();
    }

    /**
     * 控制消息列表的UI显示
     */
    private void addMainHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.head_friend_messagefragment, null, false);
        RecyclerView headRecyclerView = (RecyclerView) headerView.findViewById(R.id.recyclerview_head_friend);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        headRecyclerView.setLayoutManager(layoutManager);
        mFriendHeadAdapter = new FriendHeadAdapter(R.layout.item_friend_recyclerview, mHeadFriendList);
        headRecyclerView.setAdapter(mFriendHeadAdapter);

        View headLayout = headerView.findViewById(R.id.layout_head);
        if (CoreManager.readConfigBean().getIsCloseRecommend() == 0) {
            headLayout.setVisibility(View.VISIBLE);
        } else {
            headLayout.setVisibility(View.GONE);
        }
        mHeadContent = (RelativeLayout) headerView.findViewById(R.id.layout_head_content);
        mHeadArrow = (ImageView) headerView.findViewById(R.id.img_head_arrow);
        mHeadChange = (TextView) headerView.findViewById(R.id.tv_head_change);
        mFriendHeadAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.layout_call_item) {
                    ARouter.getInstance()
                            .build("/dynamic/PersonalCenterActivityWithDy")
                            .withString("userId", mHeadFriendList.get(position).getUserId())
                            .withString("KEY_FROM_ADD_NEW_TYPE", "8")
                            .withString("KEY_FROM_ADD_TYPE", "6")
                            .navigation();
                }
            }
        });
        mHeadChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUnKnowUserList();
            }
        });
        mHeadArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHeadContent.getVisibility() == View.VISIBLE) {
                    mFriendHeadAdapter.notifyDataSetChanged();
                    mHeadArrow.setBackgroundResource(R.drawable.imessage_icon_arrow2);
                    mHeadChange.setVisibility(View.GONE);
                    mHeadContent.setVisibility(View.GONE);
                } else {
                    mFriendHeadAdapter.notifyDataSetChanged();
                    mHeadArrow.setBackgroundResource(R.drawable.imessage_icon_arrow);
                    mHeadChange.setVisibility(View.VISIBLE);
                    mHeadContent.setVisibility(View.VISIBLE);
                }
            }
        });
        mMainAdapter.addHeaderView(headerView);
    }

    private long mRefreshTime;
    private boolean mTimerRunning;
    private CountDownTimer timer = new CountDownTimer(1 * 1000, 1 * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            LogUtil.i("计时结束，更新消息页面");
            mTimerRunning = false;
            mRefreshTime = System.currentTimeMillis();
            refresh();
        }
    };

    private void refresh() {
        LogUtil.i("refresh()...开始" + System.currentTimeMillis());
        mMainPresenter.loadRecentSessionList();
    }

    /**
     * 快捷回复逻辑
     */
    public void quickReplay(BaseQuickAdapter adapter, Session bean) {
        long remoteDelay;
        String defaultNickName;
        if (bean.getSessionType() != 0) {
            Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(bean.getSessionId());
            if (group == null) {
                return;
            }
            if (1 == group.getStatus()) {
                ToastUtil.showToast(getContext(), R.string.tip_been_kick);
                return;
            } else if (2 == group.getStatus()) {
                ToastUtil.showToast(getContext(), R.string.tip_disbanded);
                return;
            } else if (3 == group.getStatus()) {
                ToastUtil.showToast(getContext(), R.string.tip_group_disable_by_service);
                return;
            }
            remoteDelay = group.getChatRecordTimeOut();
            defaultNickName = group.getRoomName();
        } else {
            Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(bean.getSessionId());
            if (friend == null) {
                return;
            }
            remoteDelay = friend.getChatRecordTimeOut();
            defaultNickName = TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName()
                    : friend.getRemarkName();
        }

        CharSequence arcSpanString = "";
        CharSequence spanString = "";
        ChatMessage lastMessage = BaseHttpManager.getDBDao(ChatMessageDao.class).getSingleMessage(bean.getLastMessageId());
        if (lastMessage == null) {
            return;
        }
        if (lastMessage.getType() == 1) {
            String message = StringUtil.replaceSpecialChar(lastMessage.getContent());
            boolean isRemind = false;
            if (message.contains("&8824")) {
                message = message.replaceFirst("&8824", "");
                isRemind = true;
            }

            if (isRemind) {
                String draft = message.replaceAll("\n", "\r\n");
                arcSpanString = HtmlUtils.transform200SpanString(draft, true);
            } else {
                String draft = message.replaceAll("\n", "\r\n");
                spanString = HtmlUtils.transform200SpanString(draft, true);
            }
        } else {
            spanString = HtmlUtils.addSmileysToMessage(ChatMessage.getSimpleContent(getContext(), lastMessage, lastMessage.getContent()), false);
        }
        CharSequence placeHolder = spanString;
        if (bean.getSessionType() == 0
                && BaseHttpManager.getDBDao(FriendDao.class).getFriend(bean.getSessionId()).getIsReadDestroy() == 1) {
            spanString = "[阅后即焚]";
            placeHolder = spanString;
        }

        long remoteScount = remoteDelay;
        DialogUtil.input(requireActivity(), getString(R.string.title_replay_place_holder, defaultNickName), placeHolder.toString(), arcSpanString.toString(), new VerifyDialog.VerifyClickListener() {
            @Override
            public void send(String data) {
                if (TextUtils.isEmpty(data)) {
                    ToastUtil.showToast(requireContext(), R.string.tip_replay_empty);
                    return;
                }
                ChatMessage message = new ChatMessage();
                if (bean.getSessionType() == 1) {
                    Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(bean.getSessionId());
                    RoomMember member = RoomMemberDao.getInstance().getSingleRoomMember(group.getRoomId(), group.getjId());
                    if (member != null && member.getRole() == 3) {// 自己是普通成员
                        if (group.getRoomTalkTime() > System.currentTimeMillis() / 1000) {
                            ToastUtil.showToast(getContext(), InternationalizationHelper.getString("HAS_BEEN_BANNED"));
                            return;
                        }
                    } else if (member == null && group.getRoomTalkTime() > System.currentTimeMillis() / 1000) {// 自己已被踢出该群
                        ToastUtil.showToast(getContext(), InternationalizationHelper.getString("HAS_BEEN_BANNED"));
                        return;
                    }
                } else {
                    Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(bean.getSessionId());
                    message.setIsReadDel(friend.getIsReadDestroy());
                }
                message.setType(1);
                message.setFromUserId(CoreManager.requireSelf(ModuleIM.getContext()).getUserId());
                message.setFromUserName(CoreManager.requireSelf(ModuleIM.getContext()).getNickName());
                message.setContent(data);
                if (1 != bean.getSessionType()) {
                    boolean multipleDevices = (PrivacySettingUtil.getPrivacySettings(requireContext()).getMultipleDevices() == 1);
                    if (multipleDevices) {
                        message.setFromId("youjob");
                    } else {
                        message.setFromId("youjob");
                    }
                }
                message.setToUserId(bean.getSessionId());
                if (remoteScount != -1 && remoteScount != 0) {
                    message.setDeleteTime(TimeUtil.sk_time_current_time() + remoteScount * 24 * 60 * 60);
                } else {
                    message.setDeleteTime(-1);
                }
                boolean need = (PrivacySettingUtil.getPrivacySettings(requireContext()).getIsEncrypt() == 1);
                if (need) {
                    message.setIsEncrypt(1);
                } else {
                    message.setIsEncrypt(0);
                }
                message.setReSendCount(ChatMessageDao.fillReCount(message.getType()));
                message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
                message.setTimeSend(TimeUtil.sk_time_current_time());
                message.setMySend(true);

                if (bean.getSessionType() == 0) {
                    Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(bean.getSessionId());
                    if (friend.getStatus() != 2
                            && friend.getStatus() != 8) {
                        if (friend.getReplyStatus() == 1 || friend.getReplyStatus() == 0) {
                            message.setMsgType(11);
                        }
                    }
                }

                ChatMessageDao.getInstance().saveNewSingleChatMessage(bean.getSessionId(), message);
                if (bean.getSessionType() == 0) {
                    XChatHelper.getInstance().sendChatMessage(message);
                } else {
                    XMultiChatHelper.getInstance().sendMultiChatMessage(message);
                }
                refresh();
            }

            @Override
            public void cancel() {

            }
        });
    }

    private int findDynamicItemPosition(List<MultipleItemBean> beans) {
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).getItemType() == MultipleItemBean.DYNAMIC_TYPE) {
                return i;
            }
        }
        return -1;
    }

    private int findWalletItemPosition(List<MultipleItemBean> beans) {
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).getItemType() == MultipleItemBean.WALLET_TYPE) {
                return i;
            }
        }
        return -1;
    }

    private int findRelationItemPosition(List<MultipleItemBean> beans) {
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).getItemType() == MultipleItemBean.RELATION_TYPE) {
                return i;
            }
        }
        return -1;
    }

    private void showClearUnReadDialog() {
        int unReadCount = DatabaseHelper.getAllUnreadMessageNum(CoreManager.requireSelf(ModuleIM.getContext()).getUserId());
        if (unReadCount == 0) {
            ToastUtil.showToast(getActivity(), "无未读消息要清空");
            return;
        }
        SelectionFrameDialog selectionFrameDialog = new SelectionFrameDialog(getActivity());
        selectionFrameDialog.setSomething(getString(R.string.dialog_title), getString(R.string.msg_clear_unread), new SelectionFrameDialog.OnSelectionFrameClickListener() {
            @Override
            public void cancelClick() {
            }

            @Override
            public void confirmClick() {
                clearAllMessageNum();
            }
        });
        selectionFrameDialog.show();
    }

    private void clearAllMessageNum() {
        DatabaseHelper.clearAllMessageNum(CoreManager.requireSelf(ModuleIM.getContext()).getUserId());
        for (MultipleItemBean bean : mItemList) {
            bean.setCount(0);
        }
        refresh();
        EventBus.getDefault().post(new EventMessageObj.EventUpdateNumMessage());
    }

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mNetErrorLl.getVisibility() == View.VISIBLE) {
                if (NetWorkUtil.isConnected(getActivity())) {
                    mNetErrorLl.setVisibility(View.GONE);
                }
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("com.evrinia.yueliao.module_baseIsRead")) {
                refresh();
            } else if (action.equals("com.evrinia.yueliao.module_base.action.msg_ui_update")) {
                // 间隔不能小于一秒，否则重复刷新
                long refreshTime = mRefreshTime;
                if ((System.currentTimeMillis() - refreshTime) > TimeUnit.SECONDS.toMillis(1)) {
                    mRefreshTime = System.currentTimeMillis();
                    new WeakRefHandler(getActivity()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                            EventBus.getDefault().post(new EventMessageObj.EventUpdateNumMessage());
                        }
                    }, 500);
                } else {
                    if (!mTimerRunning) {
                        mTimerRunning = true;
                        timer.start();
                    }
                }
            } else if (action.equals("com.evrinia.yueliao.module_basenotify_msg_subscript")) {
                String userId = intent.getStringExtra("userId");
                BaseHttpManager.getDBDao(SessionDao.class).resetUnReadCount(userId);
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (!NetWorkUtil.isConnected(getActivity())) {
                    mNetErrorLl.setVisibility(View.VISIBLE);
                } else {
                    mNetErrorLl.setVisibility(View.GONE);
                }
            } else if (action.equals("com.evrinia.yueliao.module_base.action.WALLET_NOTICE")) {
                mMainPresenter.loadRecentSessionList();
            } else if (action.equals("com.evrinia.yueliao.module_base.action.login")) {
                loadUnKnowUserList();
            }
        }
    };

    private void setSpeakphoneOnIcon(boolean isOn) {
        RelativeLayout rlContainer = (RelativeLayout) findViewById(R.id.rl_container);

        if (isOn) {
            if (null != ivSpeakphone && ivSpeakphone.isAttachedToWindow()) {
                rlContainer.removeView(ivSpeakphone);
            }
        } else {
            if (null != ivSpeakphone && ivSpeakphone.isAttachedToWindow()) {
                rlContainer.removeView(ivSpeakphone);
            }
            ivSpeakphone = new ImageView(getActivity());
            ivSpeakphone.setImageResource(R.drawable.ic_ear_gray);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(getActivity(), 24),
                    ScreenUtil.dp2px(getActivity(), 24));
            params.addRule(RelativeLayout.RIGHT_OF, R.id.img_actionbar_clear);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            ivSpeakphone.setLayoutParams(params);
            if (!ivSpeakphone.isAttachedToWindow()) {
                rlContainer.addView(ivSpeakphone);
            }
        }
    }


    /**
     * 获取未知用户
     */
    @SuppressLint("CheckResult")
    private void loadUnKnowUserList() {
        if (CoreManager.readConfigBean().getIsCloseRecommend() == 1) {
            return;
        }
        IMHttpManager.getInstance().getUnKnowUserList()
                .subscribe(new Consumer<ObjectResult>() {
                    @Override
                    public void accept(ObjectResult result) {
                        if (Result.checkSuccess(getActivity(), result)) {
                            mHeadFriendList.clear();
                            User[] users = (User[]) result.getData();
                            for (int i = 0; i < users.length; i++) {
                                mHeadFriendList.add(users[i]);
                            }
                            if (mHeadFriendList.size() > 0) {
                                mHeadContent.setVisibility(View.VISIBLE);
                                mHeadArrow.setEnabled(true);
                                mHeadArrow.setBackgroundResource(R.drawable.imessage_icon_arrow);
                                mHeadChange.setVisibility(View.VISIBLE);
                            } else {
                                mHeadContent.setVisibility(View.GONE);
                                mHeadArrow.setEnabled(false);
                                mHeadArrow.setBackgroundResource(R.drawable.imessage_icon_arrow2);
                                mHeadChange.setVisibility(View.GONE);
                            }
                            mFriendHeadAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtil.showNetError(getActivity());
                    }
                });
    }

    public void onNewIntentRefresh() {
        refresh();
    }

    private static boolean sForeground = false;

    public static boolean isForeground() {
        return sForeground;
    }

    public void setLoadOfflineMsgStatus(boolean isShowLoading) {
        if (isShowLoading) {
            changeStatus(STATE_NORMAL);
        } else {
            changeStatus(STATE_LOADING_DATA);
        }
    }


    @Override
    public void onPause() {
        sForeground = false;
        super.onPause();
        LogUtil.i("messagfragment===onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i("messagfragment=====onStop");
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        LogUtil.i("messagfragment=====onDestroyView");
        super.onDestroyView();
    }

    @Override
    public boolean onNewMessage(String from, ChatMessage message, boolean isGroupMsg) {
        return false;
    }
}
