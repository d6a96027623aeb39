/*
 * Shows the game tab: a header with the signed-in user's avatar, name, sex and age, up to three
 * recent opponent avatars, and below it a server-loaded list of games. On first creation initView
 * builds the header and footer, wires pull-to-refresh to loadDatas, attaches the adapter, starts a
 * refresh and registers with EventBus. Each resume re-fetches the fight record for signed-in users
 * and redraws the header. Every network call is an RxJava subscription held in mDisposables, which
 * onDestroy disposes together with the EventBus unregister. Taps by tourists are redirected to
 * login instead of acting.
 */
package com.evrinia.yueliao.module_game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.dialog.DownloadPresenter;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.base.util.photo.GlideUtils;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.fragment.EasyFragment;
import com.evrinia.yueliao.module_base.funtion.game.GameBean;
import com.evrinia.yueliao.module_base.funtion.game.GameDataResult;
import com.evrinia.yueliao.module_base.funtion.game.GameFightBean;
import com.evrinia.yueliao.module_base.funtion.game.GameItemDecoration;
import com.evrinia.yueliao.module_base.funtion.game.GameLoadProgressView;
import com.evrinia.yueliao.module_base.funtion.game.download.DownloadManager;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_base.utils.CommonUtils;
import com.evrinia.yueliao.module_game.adapter.GameDataListAdapter;
import com.evrinia.yueliao.module_game.adapter.GameListAdapter;
import com.evrinia.yueliao.module_game.history.GameFightHistoryActivity;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameFragment extends EasyFragment {
    private LinearLayout mGameUserinfoLayout;
    private RoundedImageView mGameUserAvatar;
    private TextView mTvGameUserName;
    private CheckBox mGameUserSex;
    private RecyclerView mRefreshGame;
    private RelativeLayout mLayoutGameTip;
    private View mLayoutGameHead;
    private View mLayoutGameFooter;
    private SmartRefreshLayout mSmartRefreshGameLayout;
    private RoundedImageView mImgGameFightUser1, mImgGameFightUser2, mImgGameFightUser3;
    private TextView tvPleaseLogin;

    /**
     * One-based page number for loadDatas: onRefresh resets it to 1 and onLoadMore adds one, and a
     * value of 1 makes loadDatas replace the list instead of appending.
     */
    private int pageIndex = 1;

    /**
     * Rows asked for per request; with load-more disabled in initView, a refresh normally fetches
     * the whole list in one page.
     */
    private static final int pageSize = 200;

    /**
     * Backing list handed to the adapter by reference; loadDatas mutates it in place and then
     * notifies, so reassigning this field would detach it from what is displayed.
     */
    private List<GameDataResult.GameList> mGameDatas = new ArrayList<>();
    private GameDataListAdapter mGameDataListAdapter;
    private Map<String, GameBean> gameMap = new HashMap<>();
    /**
     * Holds every network subscription so onDestroy can dispose them and their callbacks stop
     * touching views of a destroyed fragment.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_game;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean firstLoad) {
        // Setup runs only on the first load because initView adds header and footer to the adapter
        // and registers with EventBus; running it again would repeat both.
        if (firstLoad){
            initView();
            createdInit();
        }
    }

    private void createdInit() {
        // Tourists have no fight record, so the request is skipped and updateUI keeps the opponent
        // avatars hidden for them.
        if (!UserInfoUtil.isTourist()) {
            getNewGameFightRecord();
        }
    }

    private void resumeInit(){
        if (!UserInfoUtil.isTourist()) {
            getNewGameFightRecord();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeInit();
        // Runs on every resume so a login or profile change made elsewhere shows up; before
        // initView it returns early because the views are still null.
        updateUI();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    private void initView() {
        // Header and footer are inflated without a parent because the adapter attaches them as
        // extra list rows rather than this layout.
        mLayoutGameHead = getLayoutInflater().inflate(R.layout.layout_game_header, null);
        mLayoutGameFooter = getLayoutInflater().inflate(R.layout.layout_game_footer, null);
        mSmartRefreshGameLayout = findViewById(R.id.refresh_game_layout);
        mGameUserinfoLayout = mLayoutGameHead.findViewById(R.id.layout_game_userinfo);
        mGameUserAvatar = mLayoutGameHead.findViewById(R.id.icon_game_user_avatar_img);
        mTvGameUserName = mLayoutGameHead.findViewById(R.id.tv_game_user_name);
        mGameUserSex = mLayoutGameHead.findViewById(R.id.checkbox_game_user_sex);
        mRefreshGame = findViewById(R.id.refresh_game);
        mLayoutGameTip = mLayoutGameHead.findViewById(R.id.layout_game_tip);
        mImgGameFightUser1 = mLayoutGameHead.findViewById(R.id.img_game_fight_user1);
        mImgGameFightUser2 = mLayoutGameHead.findViewById(R.id.img_game_fight_user2);
        mImgGameFightUser3 = mLayoutGameHead.findViewById(R.id.img_game_fight_user3);
        tvPleaseLogin = mLayoutGameHead.findViewById(R.id.tv_please_login);

        appendClick(mGameUserAvatar);
        appendClick(mGameUserinfoLayout);
        appendClick(mLayoutGameTip);

        updateUI();
        //初始化年龄
        mGameUserSex.setText(DateUtil.getAge(new Date(CoreManager.requireSelf(ModuleGame.getContext()).getBirthday() * 1000L)) + "");

        // Drag rate 1 with bounce off makes the pull follow the finger; load-more is off, so only
        // pull-to-refresh and autoRefresh reach loadDatas.
        mSmartRefreshGameLayout.setDragRate(1);
        mSmartRefreshGameLayout.setEnableOverScrollBounce(false);
        mSmartRefreshGameLayout.setEnableLoadMore(false);
        mSmartRefreshGameLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageIndex += 1;
                loadDatas();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh hides the footer and clears the no-more-data flag so loadDatas can
                // decide the end state afresh from the new first page.
                mLayoutGameFooter.setVisibility(View.GONE);
                refreshLayout.setNoMoreData(false);
                pageIndex = 1;
                loadDatas();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRefreshGame.setLayoutManager(manager);
        mGameDataListAdapter = new GameDataListAdapter(mGameDatas, new GameListAdapter.onClickGameInterface() {
            @Override
            public void onClick(GameLoadProgressView progressView, int pos, GameBean bean) {
                // Ignores rapid repeat taps, sends tourists to login, and starts the game by id
                // only when a self status is available.
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                if (UserInfoUtil.isTouristJumpLogin(getActivity())) {
                    return;
                }

                String gameId = bean.getGameId();

                if (null != CoreManager.getSelfStatus(getActivity())) {
                    DownloadPresenter.startGame(getActivity(),null,gameId,"","");
                }
            }
        });
        mGameDataListAdapter.addHeaderView(mLayoutGameHead);
        mGameDataListAdapter.addFooterView(mLayoutGameFooter);
        mRefreshGame.setAdapter(mGameDataListAdapter);
        // Adds 48 and 48 of spacing around game rows.
        mRefreshGame.addItemDecoration(new GameItemDecoration(48, 48));
        ((SimpleItemAnimator) mRefreshGame.getItemAnimator()).setSupportsChangeAnimations(false);
        // Fires onRefresh, which loads page 1; EventBus registration follows so restart events are
        // only received once the list exists.
        mSmartRefreshGameLayout.autoRefresh();
        EventBus.getDefault().register(this);
    }

    /**
     * 没有登录显示，登陆后显示个人信息
     */
    private void updateUI() {
        // Returns when called before initView has bound the header views.
        if (mGameUserAvatar == null || mTvGameUserName == null || mGameUserSex == null)
            return;

        // Tourist header: default avatar, login prompt, hidden sex/age box and no opponent
        // avatars.
        if (UserInfoUtil.isTourist()) {
            GlideUtils.loadImage(R.drawable.img_user_defualt, mGameUserAvatar);
            mGameUserSex.setVisibility(View.GONE);
            mTvGameUserName.setText(ModuleBase.getContext().getString(R.string.tip_please_login));
            tvPleaseLogin.setVisibility(View.VISIBLE);
            mImgGameFightUser1.setVisibility(View.GONE);
            mImgGameFightUser2.setVisibility(View.GONE);
            mImgGameFightUser3.setVisibility(View.GONE);
        } else {
            AvatarHelper.getInstance().displayPersonalAvatar(CoreManager.requireSelf(ModuleGame.getContext()).getUserId(), mGameUserAvatar, false);
            mGameUserSex.setVisibility(View.VISIBLE);
            tvPleaseLogin.setVisibility(View.GONE);
            mTvGameUserName.setText(CoreManager.requireSelf(ModuleGame.getContext()).getNickName());
            // Sex 0 leaves the box unchecked; any other value checks it, and the checkbox text
            // carries the age.
            if (CoreManager.requireSelf(ModuleGame.getContext()).getSex() == 0) {
                mGameUserSex.setChecked(false);
            } else {
                mGameUserSex.setChecked(true);
            }
            mGameUserSex.setText(DateUtil.getAge(new Date(CoreManager.requireSelf(ModuleGame.getContext()).getBirthday() * 1000L)) + "");
        }
    }

    @SuppressLint("CheckResult")
    public void loadDatas() {

        // On success page 1 stops the refresh spinner and empties the list, then the new rows are
        // appended and the adapter notified; failures stop both spinners and keep the current
        // rows.
        mDisposables.add(BaseHttpManager.loadGameData(pageIndex, pageSize, "").subscribe(result -> {
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                if (pageIndex == 1) {
                    mSmartRefreshGameLayout.finishRefresh();
                    mGameDatas.clear();
                }
                // Fewer than 5 rows is taken as the last page: e.g. 3 rows with isOpenExpect 0
                // show the footer and mark no more data, while 3 rows with isOpenExpect 1 hide it.
                if (result.getData().getResultList().size() < 5) {
                    if (result.getData().getIsOpenExpect() == 0) {
                        mLayoutGameFooter.setVisibility(View.VISIBLE);
                    } else {
                        mLayoutGameFooter.setVisibility(View.GONE);
                    }
                    mSmartRefreshGameLayout.finishLoadMoreWithNoMoreData();
                } else {
                    mSmartRefreshGameLayout.finishLoadMore();
                }
                mGameDatas.addAll(result.getData().getResultList());
                mGameDataListAdapter.notifyDataSetChanged();
            } else {
                // Server rejection: the message is shown and both spinners are stopped, since the
                // request may have come from either gesture.
                ToastUtil.showToast(mActivity, result.getResultMsg());
                mSmartRefreshGameLayout.finishRefresh();
                mSmartRefreshGameLayout.finishLoadMore();
            }
        }, throwable -> {
            // Transport errors only stop the spinners; the list keeps its previous contents.
            mSmartRefreshGameLayout.finishRefresh();
            mSmartRefreshGameLayout.finishLoadMore();
        }));
    }

    private void getNewGameFightRecord() {

        // Fills the up to three opponent avatar slots from the latest fight record; an empty
        // record or failure leaves the slots as they were.
        mDisposables.add(BaseHttpManager.getNewGameFightRecord().subscribe(result -> {
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                GameFightBean gameFightBean = result.getData();
                if (gameFightBean != null && gameFightBean.getRecordUsers().size() > 0) {
                    // Each index i shows slots 1 through i+1, hides the rest and loads user i into
                    // slot i+1, so after the loop visibility matches the user count; e.g. 2 users
                    // leave slots 1 and 2 visible and slot 3 hidden. Users past the third hit no
                    // case and are ignored.
                    for (int i = 0; i < gameFightBean.getRecordUsers().size(); i++) {
                        switch (i) {
                            case 0:
                                mImgGameFightUser1.setVisibility(View.VISIBLE);
                                mImgGameFightUser2.setVisibility(View.GONE);
                                mImgGameFightUser3.setVisibility(View.GONE);

                                // Glide shows the default user picture when the avatar URL fails
                                // to load.
                                Glide.with(mActivity).load(gameFightBean.getRecordUsers().get(i).getUserHeadPortrait()).error(R.drawable.img_user_defualt).into(mImgGameFightUser1);
                                break;
                            case 1:
                                mImgGameFightUser1.setVisibility(View.VISIBLE);
                                mImgGameFightUser2.setVisibility(View.VISIBLE);
                                mImgGameFightUser3.setVisibility(View.GONE);

                                Glide.with(mActivity).load(gameFightBean.getRecordUsers().get(i).getUserHeadPortrait()).error(R.drawable.img_user_defualt).into(mImgGameFightUser2);
                                break;
                            case 2:
                                mImgGameFightUser1.setVisibility(View.VISIBLE);
                                mImgGameFightUser2.setVisibility(View.VISIBLE);
                                mImgGameFightUser3.setVisibility(View.VISIBLE);

                                Glide.with(mActivity).load(gameFightBean.getRecordUsers().get(i).getUserHeadPortrait()).error(R.drawable.img_user_defualt).into(mImgGameFightUser3);
                                break;
                        }
                    }
                }
            } else {
                ToastUtil.showToast(mActivity, result.getResultMsg());
            }
        }, throwable -> {
        }));
    }
    /*
    安装游戏动作，打开游戏动作
    */
    private void loadGame(GameLoadProgressView progressView, GameBean bean) {

        //true:不存在  false：存在
        if (null != gameMap){
            String gameDir = DownloadManager.getGameFileDir() + File.separator + bean.getGameId() + File.separator + "version.json";
            File file = new File(gameDir);
            if (!file.exists()){
                gameMap.put(bean.getGameId(),bean);
            }
        }

        BaseHttpManager.LoadGame(bean.getGameId(),bean.getGameSurfacePlotUrl(),bean.getCircleId(),bean.getIsCompeteGame(),bean.getShikuRoomId(), new BaseHttpManager.LoadGameListener() {
            @Override
            public void onLoadStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadCompleted(String gameId,String gameApiUrl) {
                progressView.setVisibility(View.GONE);
                if (null != gameMap){
                    if (gameMap.size() == 1 && isVisible()){
                        BaseHttpManager.toGameWebActivity(gameMap.get(gameId).getGameId(),gameMap.get(gameId).getGameSurfacePlotUrl(),"",
                                gameMap.get(gameId).getCircleId(),gameMap.get(gameId).getIsCompeteGame(),gameMap.get(gameId).getShikuRoomId());
                        gameMap.remove(gameId);
                     }else {
                        gameMap.remove(gameId);
                    }

                }

            }

            @Override public void onLoadEnd() { }

            @Override
            public void onLoadError(Throwable e) {
                ToastUtil.showToast(ModuleGame.getContext(), "游戏下载失败");
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadProgress(int progress) {
                progressView.setProgress(progress);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventUpdate(EventMessageObj.EventRestart mEventRestart) {
        GameBean bean = mEventRestart.getBean();
        if (mEventRestart != null) {
            String gameApiUrl = bean.getGameApiUrl();
            String gameName = bean.getGameName();
            String gameId = bean.getGameId();
            String gameImgUrl = bean.getGameSurfacePlotUrl();

            if ("1".equals(bean.getIsCompeteGame())) {
                ARouter.getInstance().build("/game/MatchingActivity")
                        .withString("url", gameApiUrl)
                        .withString("gameName", gameName)
                        .withString("gameId", gameId)
                        .withString("gameImgUrl", gameImgUrl).navigation();
            }else {
                DownloadPresenter.startGame(getActivity(),bean,gameId,null,"","");
            }


        }
    }

    @Override
    public void onClick(View v) {
        // Every click registered in initView goes through here; tourists are sent to login first,
        // the tip row opens the fight history and the avatar or user-info row opens the user's own
        // personal center.
        if (UserInfoUtil.isTouristJumpLogin(getActivity())) {
            return;
        }
        if (v == mLayoutGameTip) {// 历史战绩
            startActivity(new Intent(getActivity(), GameFightHistoryActivity.class));
        } else { // 个人中心
            ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                    .withString("userId", CoreManager.requireSelf(ModuleGame.getContext()).getUserId())
                    .withString("KEY_FROM_ADD_NEW_TYPE", "6")
                    .withString("KEY_FROM_ADD_TYPE", "6")
                    .navigation();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus and disposes pending requests so no event or response reaches
        // views after destruction.
        EventBus.getDefault().unregister(this);
        mDisposables.dispose();
    }

}
