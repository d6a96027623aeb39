/*
 * Game home page with a header and a paged, refreshable list of games. The header shows the
 * logged-in user's avatar, name, sex and birthday, plus up to three avatars from the latest fight
 * record. Tapping a list item downloads that game's resources. onLazyLoad builds the views only on
 * first visibility, so view fields stay null until then, which refreshUserInfo checks for. Paging
 * state lives in page and gameList, both changed by loadGameData's handlers. Requests are held in
 * one CompositeDisposable disposed in onDestroy, and pendingGames tracks downloads started for
 * games with no cached version.json.
 */
package com.sk.weichat.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ao;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.k;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.e;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.GameFightBean;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.game.Game;
import com.sk.weichat.ui.game.GameDataListAdapter;
import com.sk.weichat.ui.game.GameDataResult;
import com.sk.weichat.ui.game.GameListAdapter;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.ui.message.GameFightHistoryActivity;
import com.sk.weichat.ui.webview.GameCacheStore;
import com.sk.weichat.ui.webview.GameResourceLoader;
import com.sk.weichat.util.DateFormatUtils;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.view.GameLoadProgressView;
import com.sk.weichat.view.SpaceItemDecoration;
import com.sk.weichat.yuewansdk.manager.YuewanSDK;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏主页
 */
public class GameFragment extends EasyFragment implements MainActivity.RefreshListener {
    /**
     * Sent as the page size of every list request; the end-of-list check in loadGameData compares
     * with 5, not with this value.
     */
    private static final int PAGE_SIZE = 10;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private RoundedImageView userAvatar;
    private LinearLayout userInfoLayout;
    private TextView userNameText;
    private CheckBox sexCheckBox;

    private RoundedImageView fightUser1Avatar;
    private RoundedImageView fightUser2Avatar;
    private RoundedImageView fightUser3Avatar;

    private RelativeLayout tipLayout;

    private View headerView;
    private View footerView;

    private GameDataListAdapter dataAdapter;

    /**
     * One-based page number: load-more increments it before requesting, pull-to-refresh sets it to
     * 1, and failed requests roll it back.
     */
    private int page = 1;

    /**
     * Backing list shared with dataAdapter; loadGameData clears it for page 1, appends other
     * pages, then notifies the adapter.
     */
    private List<GameDataResult.GameList> gameList = new ArrayList<>();
    /**
     * Keyed by game id; holds games whose cache had no version.json when their download was
     * requested, and onLoadSuccess removes them.
     */
    private Map<String, Game> pendingGames = new HashMap<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onLazyLoad(Bundle savedInstanceState, boolean isFirstVisible) {
        if (isFirstVisible) {
            initViews();
            refreshFightRecord();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshFightRecord();
        refreshUserInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game;
    }

    @Override
    public void onAttach(Activity activity) {
        // Registers this fragment with the host so it can call refreshFightRecord; the cast means
        // the fragment must be attached to a MainActivity.
        super.onAttach(activity);
        ((MainActivity) activity).setRefreshListener(this);
    }

    private void initViews() {
        // Header and footer are inflated without a parent and later added to the adapter, so their
        // children are found through headerView rather than findViewById.
        headerView = getLayoutInflater().inflate(R.layout.layout_game_header, null);
        footerView = getLayoutInflater().inflate(R.layout.layout_game_footer, null);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_game_layout);
        userInfoLayout = headerView.findViewById(R.id.layout_game_userinfo);
        userAvatar = headerView.findViewById(R.id.icon_game_user_avatar_img);
        userNameText = headerView.findViewById(R.id.tv_game_user_name);
        sexCheckBox = headerView.findViewById(R.id.checkbox_game_user_sex);
        recyclerView = (RecyclerView) findViewById(R.id.refresh_game);
        tipLayout = headerView.findViewById(R.id.layout_game_tip);
        fightUser1Avatar = headerView.findViewById(R.id.img_game_fight_user1);
        fightUser2Avatar = headerView.findViewById(R.id.img_game_fight_user2);
        fightUser3Avatar = headerView.findViewById(R.id.img_game_fight_user3);

        AvatarLoader.getInstance().loadAvatar(LoginUserHelper.getLoginUser(MyApplication.getInstance()).getUserId(), userAvatar, false);
        userNameText.setText(LoginUserHelper.getLoginUser(MyApplication.getInstance()).getNickName());
        setClickListener(userAvatar);
        setClickListener(userInfoLayout);
        setClickListener(tipLayout);

        // Sex 0 leaves the box unchecked; any other value checks it.
        if (LoginUserHelper.getLoginUser(MyApplication.getInstance()).getSex() == 0) {
            sexCheckBox.setChecked(false);
        } else {
            sexCheckBox.setChecked(true);
        }
        // Birthday is in seconds; multiplying by 1000L turns it into milliseconds for Date and
        // keeps the product in long arithmetic.
        sexCheckBox.setText(DateFormatUtils.format(new Date(LoginUserHelper.getLoginUser(MyApplication.getInstance()).getBirthday() * 1000L)) + "");

        refreshLayout.h(1f);
        refreshLayout.g(false);
        refreshLayout.b(true);

        refreshLayout.a(new e() {
            // 加载更多
            @Override
            public void a(@NonNull j refreshlayout) {
                page++;
                loadGameData();
            }

            // 下拉刷新
            @Override
            public void b(@NonNull j refreshlayout) {
                // The footer is hidden here and shown again by loadGameData only if the new first
                // page is short and getIsOpenExpect() is 0.
                footerView.setVisibility(View.GONE);
                refreshlayout.t(false);
                page = 1;
                loadGameData();
            }

        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        dataAdapter = new GameDataListAdapter(gameList, new GameListAdapter.onClickGameInterface() {
            @Override
            public void onClick(GameLoadProgressView progressView, int position, Game game) {
                // 有登录用户时才下载游戏
                if (LoginUserHelper.getActiveUser(getActivity()) != null) {
                    downloadGame(progressView, game);
                }
            }
        });
        dataAdapter.addHeaderView(headerView);
        dataAdapter.addFooterView(footerView);
        recyclerView.setAdapter(dataAdapter);
        recyclerView.a(new SpaceItemDecoration(48, 48));
        ((ao) recyclerView.getItemAnimator()).a(false);

        refreshLayout.h();
    }

    private void refreshUserInfo() {
        // Each view is null until initViews has run, so a resume before first visibility updates
        // nothing.
        if (userAvatar != null) {
            AvatarLoader.getInstance().loadAvatar(LoginUserHelper.getLoginUser(MyApplication.getInstance()).getUserId(), userAvatar, false);
        }
        if (userNameText != null) {
            userNameText.setText(LoginUserHelper.getLoginUser(MyApplication.getInstance()).getNickName());
        }
        if (sexCheckBox != null) {
            if (LoginUserHelper.getLoginUser(MyApplication.getInstance()).getSex() == 0) {
                sexCheckBox.setChecked(false);
            } else {
                sexCheckBox.setChecked(true);
            }
            sexCheckBox.setText(DateFormatUtils.format(new Date(LoginUserHelper.getLoginUser(MyApplication.getInstance()).getBirthday() * 1000L)) + "");
        }
    }

    @SuppressLint("CheckResult")
    public void loadGameData() {
        // One handler serves both first-page refresh and appended pages, telling them apart only
        // by the current page value.
        disposables.add(YuewanSDK.loadGameData(page, PAGE_SIZE, "").b(
                response -> {
                    if (response.getCode() == 1) {
                        if (page == 1) {
                            refreshLayout.c();
                            gameList.clear();
                        }

                        // Fewer than 5 results is treated as the end of the list. Example: page 3
                        // returning 4 games takes this branch and appends them, while 10 games
                        // takes the other branch.
                        if (response.getData().getResultList().size() < 5) {
                            if (response.getData().getIsOpenExpect() == 0) {
                                footerView.setVisibility(View.VISIBLE);
                            } else {
                                footerView.setVisibility(View.GONE);
                            }

                            refreshLayout.f();
                        } else {
                            refreshLayout.d();
                        }

                        gameList.addAll(response.getData().getResultList());
                        dataAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(context, response.getMsg());
                        // On a server error the counter is rolled back, and page 1 never goes
                        // below 1. Example: load-more raised page to 3, the failure puts it back
                        // to 2, and the next load-more asks for 3 again.
                        if (page > 1) {
                            page--;
                        }
                        refreshLayout.c();
                        refreshLayout.d();
                    }
                },
                throwable -> {
                    // Request errors take the same rollback path, but without a toast.
                    if (page > 1) {
                        page--;
                    }
                    refreshLayout.c();
                    refreshLayout.d();
                }
        ));
    }

    private void loadFightRecord() {
        disposables.add(YuewanSDK.getNewGameFightRecord().b(
                response -> {
                    if (response.getCode() == 1) {
                        GameFightBean gameFightBean = response.getData();

                        if (gameFightBean != null) {
                            // For index i, avatars 1 to i+1 are shown and user i's portrait URL is
                            // passed to Glide with img_user_defualt for avatar i+1. Later
                            // iterations overwrite visibility, so 2 users show avatars 1 and 2 and
                            // hide 3. Users past index 2 hit default and are ignored. An empty
                            // list changes nothing, so earlier avatars stay as they were.
                            if (gameFightBean.getRecordUsers().size() > 0) {
                                for (int i = 0; i < gameFightBean.getRecordUsers().size(); i++) {
                                    switch (i) {
                                        case 0:
                                            fightUser1Avatar.setVisibility(View.VISIBLE);
                                            fightUser2Avatar.setVisibility(View.GONE);
                                            fightUser3Avatar.setVisibility(View.GONE);
                                            k gRequestBuilder1 = (k) com.bumptech.glide.f.a(context).b(gameFightBean.getRecordUsers().get(i).getUserHeadPortrait()).c(R.drawable.img_user_defualt);
                                            gRequestBuilder1.a(fightUser1Avatar);
                                            break;
                                        case 1:
                                            fightUser1Avatar.setVisibility(View.VISIBLE);
                                            fightUser2Avatar.setVisibility(View.VISIBLE);
                                            fightUser3Avatar.setVisibility(View.GONE);
                                            k gRequestBuilder2 = (k) com.bumptech.glide.f.a(context).b(gameFightBean.getRecordUsers().get(i).getUserHeadPortrait()).c(R.drawable.img_user_defualt);
                                            gRequestBuilder2.a(fightUser2Avatar);
                                            break;
                                        case 2:
                                            fightUser1Avatar.setVisibility(View.VISIBLE);
                                            fightUser2Avatar.setVisibility(View.VISIBLE);
                                            fightUser3Avatar.setVisibility(View.VISIBLE);
                                            k gRequestBuilder3 = (k) com.bumptech.glide.f.a(context).b(gameFightBean.getRecordUsers().get(i).getUserHeadPortrait()).c(R.drawable.img_user_defualt);
                                            gRequestBuilder3.a(fightUser3Avatar);
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    } else ToastUtils.show(context, response.getMsg());
                },
                GameFragment::handleFightError
        ));
    }

    /**
     * 下载游戏
     */
    private void downloadGame(GameLoadProgressView progressView, Game game) {
        if (pendingGames != null) {
            // A game whose cache folder (cache root, game id, version.json) has no version file
            // counts as not yet downloaded and is recorded before the load starts.
            String jsonPath = GameCacheStore.getCacheRoot() + File.separator + game.getGameId() + File.separator + "version.json";
            File jsonFile = new File(jsonPath);
            if (!jsonFile.exists()) {
                pendingGames.put(game.getGameId(), game);
            }
            Log.d("sdfsfsdf", "00000========" + game.getGameId() + "00000000=======" + pendingGames.size());
        }

        GameResourceLoader loader = GameResourceLoader.getInstance(getContext());
        // This load's start, progress, success and error update the tapped item's progress view;
        // the callback also captures loader and game.
        loader.load(game.getGameId(), game.getGameSurfacePlotUrl(), new GameResourceLoader.GameLoadCallback() {
            @Override
            public void onLoadStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadComplete() {

            }

            @Override
            public void onLoadSuccess(String gameId) {
                progressView.setVisibility(View.GONE);

                if (pendingGames != null) {
                    // If this id is the only pending entry and the fragment is visible,
                    // loader.load is called again for that game through the overload taking an
                    // empty string, then the entry is removed. Example: one fresh download on
                    // screen takes this branch; two pending downloads, or a game that already had
                    // version.json, take the other.
                    if (pendingGames.size() == 1 && pendingGames.containsKey(gameId) && isVisible()) {
                        loader.load(pendingGames.get(gameId).getGameId(), pendingGames.get(gameId).getGameSurfacePlotUrl(), "");
                        pendingGames.remove(gameId);
                        Log.d("sdfsfsdf", "111111=========" + game.getGameId() + "00000000=========" + pendingGames.size());
                    } else {
                        pendingGames.remove(gameId);
                        Log.d("sdfsfsdf", "1222222222=======" + game.getGameId() + "00000000==========" + pendingGames.size());

                    }
                }
            }

            @Override
            public void onProgress(int progress) {
                progressView.setProgress(progress);
            }

            @Override
            public void onLoadError(Throwable error) {
                // Failure toasts tips_game_fail and hides the progress view; nothing is removed
                // from pendingGames here, so the entry stays.
                ToastUtils.show(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.tips_game_fail));
                progressView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the three views registered in initViews use this listener: tipLayout opens the
        // fight history, while the avatar and the user info layout both open the logged-in user's
        // personal center.
        if (v == tipLayout) {
            startActivity(new Intent(getActivity(), GameFightHistoryActivity.class));
        } else {
            PersonalCenterActivity.start(getContext(), LoginUserHelper.getLoginUser(MyApplication.getInstance()).getUserId());
        }
    }

    @Override
    public void refreshFightRecord() {
        // Reached from onLazyLoad, onResume and the host's RefreshListener calls; each call starts
        // a new fight-record request.
        loadFightRecord();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing cancels outstanding requests so their handlers no longer touch this fragment's
        // views after destruction.
        disposables.dispose();
    }

    private static void handleFightError(Throwable t) throws Exception {

    }
}
