package com.evrinia.yueliao.module_im.chat.call;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.db.helper.DatabaseHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_im.IMHttpManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 私信未回复消息
 */
public class MessageCallActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvNumLeft, mTvTitle;
    private String mLoginUserId;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mMainRecyclerView;
    private MessageCallAdapter mMainAdapter;
    private ArrayList<Session> mUnReplyList;
    private ArrayList<User> mUserList;
    private int mPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_call);
        initActionBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDate();
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.mergerStatus).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        mTvNumLeft = (TextView) findViewById(R.id.tv_num_left);
        updateNumLeft();
        mTvTitle = (TextView) findViewById(R.id.tv_title_center);
        mTvTitle.setText(R.string.message_call_title);
        ImageView mIvTitleRight = (ImageView) findViewById(R.id.iv_title_right);
        mIvTitleRight.setImageResource(R.drawable.icon_clear_big);
        mIvTitleRight.setOnClickListener(this);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
    }

    private void updateNumLeft() {
        int unread = DatabaseHelper.getAllUnreadMessageNum(CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
        if (unread < 1) {
            mTvNumLeft.setVisibility(View.GONE);
        } else if (unread > 99) {
            mTvNumLeft.setVisibility(View.VISIBLE);
            mTvNumLeft.setText("99+");
        } else {
            mTvNumLeft.setVisibility(View.VISIBLE);
            mTvNumLeft.setText(unread + "");
        }
    }

    private void initView() {
        mLoginUserId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
        mUnReplyList = new ArrayList<>();
        mUserList = new ArrayList<>();
        initRefreshLayout();
        initRecyclerView();
    }

    private void initRefreshLayout() {
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout_msg_call);
        mRefreshLayout.setDragRate(1);
        mRefreshLayout.setEnableOverScrollBounce(false);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mPage = 1;
                loadDate();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadDate();
            }
        });
    }

    private void initRecyclerView() {
        mMainRecyclerView = (RecyclerView) findViewById(R.id.recycler_msg_call);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mMainRecyclerView.setLayoutManager(linearLayoutManager);
        mMainAdapter = new MessageCallAdapter(mUnReplyList, mUserList);
        mMainRecyclerView.setAdapter(mMainAdapter);
        mMainAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    int viewId = view.getId();
                    if (viewId == R.id.layout_call_list_item) {
                        // 跳转到会话页
                        ARouter.getInstance()
                                .build("/im/ChatActivity")
                                .withString("userId", mUnReplyList.get(position).getSessionId())
                                .navigation();
                        clearMessageNum(mUnReplyList.get(position));
                    } else if (viewId == R.id.img_call_avatar) {
                        ARouter.getInstance()
                                .build("/dynamic/PersonalCenterActivityWithDy")
                                .withString("userId", mUnReplyList.get(position).getSessionId())
                                // 进入个人中心
                                .withString("KEY_FROM_ADD_NEW_TYPE", "13")
                                .withString("KEY_FROM_ADD_TYPE", "6")
                                .navigation();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    private void clearAllMessageNum(List<Session> list) {
        for (Session session : list) {
            session.setUnReadCount(0);
            BaseHttpManager.getDBDao(SessionDao.class).resetUnReadCount(session.getSessionId());
        }
        mMainAdapter.notifyDataSetChanged();
        updateNumLeft();
        AppBroadcast.broadcastMsgUiUpdate(mContext);
    }

    private void clearMessageNum(Session session) {
        session.setUnReadCount(0);
        BaseHttpManager.getDBDao(SessionDao.class).resetUnReadCount(session.getSessionId());
        for (int i = 0; i < mUnReplyList.size(); i++) {
            if (Objects.equals(mUnReplyList.get(i).getSessionId(), session.getSessionId())) {
                mMainAdapter.notifyItemChanged(i);
            }
        }
        int unRead = 0;
        for (Session mHelloCall : mUnReplyList) {
            unRead += mHelloCall.getUnReadCount();
        }

        if (unRead == 0) {
            mTvTitle.setText(getResources().getString(R.string.message_call_title));
        } else {
            mTvTitle.setText(getResources().getString(R.string.message_call_title) + "(" + unRead + ")");
        }

        updateNumLeft();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_title_left) {
            finish();
        } else if (viewId == R.id.iv_title_right) {
            showClearUnReadDialog();
        }
    }

    private void showClearUnReadDialog() {
        SelectionFrameDialog dialog = new SelectionFrameDialog(this);
        dialog.setSomething(getString(R.string.dialog_title), getString(R.string.msg_clear_unread), new SelectionFrameDialog.OnSelectionFrameClickListener() {
            @Override
            public void cancelClick() {
            }

            @Override
            public void confirmClick() {
                clearAllMessageNum(mUnReplyList);
            }
        });
        dialog.show();
    }

    private void loadDate() {
        mUnReplyList.clear();
        List<Session> helloMsgList = BaseHttpManager.getDBDao(SessionDao.class).getHelloMsgList();
        if(helloMsgList.size() > 0){
            loadUserList(helloMsgList);
        }else {
            finish();
        }

    }

    @SuppressLint("CheckResult")
    private void loadUserList(final List<Session> sessionList) {
        StringBuilder builder = new StringBuilder();
        for (Session item : sessionList) {
            builder.append(item.getSessionId());
            builder.append(",");
        }
        String result = builder.toString();
        if (result.length() > 1){
            result = result.substring(0, result.length() - 1);
        }

        IMHttpManager
                .getInstance()
                .getUserList(result)
                .subscribe(new Consumer<ObjectResult<User[]>>() {
                    @Override
                    public void accept(ObjectResult<User[]> result) {
                        if (Result.checkSuccess(mContext, result)) {
                            if (mPage == 1) {
                                mRefreshLayout.finishRefresh();
                                mUserList.clear();
                            } else {
                                mRefreshLayout.finishLoadMore();
                            }
                            User[] users = result.getData();
                            // 已从会话列表移除的条数，保持与 users 的下标对应
                            int removed = 0;
                            for (int i=0; i<users.length; i++ ) {
                                if (TextUtils.isEmpty(users[i].getUserId())) {
                                    FriendDao.getInstance().deleteFriend(sessionList.get(i - removed).getSessionId());
                                    sessionList.remove(i - removed);
                                    removed++;
                                }else {
                                    UserHeadImageDao.getInstance().saveUserAvatar(users[i].getUserId(),users[i].getHeadImgUrl(), users[i].gettHeadImgUrl());
                                    mUserList.add(users[i]);
                                }

                            }

                            if (mPage == 1 && mUserList.size() == 0) {
                                finish();
                            } else {
                                mUnReplyList.addAll(sessionList);
                                mMainAdapter.notifyDataSetChanged();
                                int unRead = 0;
                                for (Session session : mUnReplyList) {
                                    unRead = unRead + session.getUnReadCount();
                                }
                                if (unRead == 0) {
                                    mTvTitle.setText(getResources().getString(R.string.message_call_title));
                                } else {
                                    mTvTitle.setText(getResources().getString(R.string.message_call_title) + "(" + unRead + ")");
                                }
                                mPage++;
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        ToastUtil.showNetError(mContext);
                    }
                });
    }
}
