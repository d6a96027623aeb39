/*
 * Shows a paged list of circle posts for one circle name, fetched from the CIRCLE_DYNAMIC endpoint
 * with a message-id cursor into a RecyclerView wrapped in a SmartRefreshLayout. Taps on row
 * children open details, profiles, share, comment, praise, collect or a more-actions sheet, and
 * DynamicListPresenter reports those results back into callbacks here that edit the shared data
 * list and notify the adapter. DynamicVideoScrollListener picks the active row and ListVideoUtil
 * plays its video, paused and resumed with the lifecycle, pager visibility and hidden state.
 * Screens opened for a result merge their changes in onActivityResult, while EventBus events and a
 * name-change broadcast also update or reload the list. initView must run before any load, because
 * it creates the views, adapter and listeners that loading and every callback use.
 */
package com.evrinia.yueliao.module_dynamic.personal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.SharedElementCallback;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.Label;
import com.evrinia.yueliao.module_base.base.dialog.DownloadPresenter;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.mvp.BaseMVPFragment;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.define.PraiseView;
import com.evrinia.yueliao.module_base.funtion.audio.voice.ListVideoUtil;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoiceManager;
import com.evrinia.yueliao.module_base.funtion.dynamic.CommentBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.PublicMessageBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.ShortVideoControlView;
import com.evrinia.yueliao.module_base.funtion.other.pictureviewer.ImagePagerActivity;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_dynamic.EventMessage;
import com.evrinia.yueliao.module_dynamic.ModuleDynamic;
import com.evrinia.yueliao.module_dynamic.R;
import com.evrinia.yueliao.module_dynamic.adapter.MultiItemAdapter;
import com.evrinia.yueliao.module_dynamic.bean.ScopeBean;
import com.evrinia.yueliao.module_dynamic.bean.SubjectItemBean;
import com.evrinia.yueliao.module_dynamic.contract.ListContract;
import com.evrinia.yueliao.module_dynamic.detail.DetailsActivity;
import com.evrinia.yueliao.module_dynamic.detail.VideoDetailsActivity;
import com.evrinia.yueliao.module_dynamic.detail.comment.CommentInputActivity;
import com.evrinia.yueliao.module_dynamic.listener.DynamicVideoScrollListener;
import com.evrinia.yueliao.module_dynamic.presenter.DynamicListPresenter;
import com.evrinia.yueliao.module_dynamic.publish.PublishActivity;
import com.evrinia.yueliao.module_dynamic.share.ShareDynamicDialog;
import com.evrinia.yueliao.module_dynamic.topic.TopicActivity;
import com.evrinia.yueliao.module_dynamic.topic.TopicDynamicListBean;
import com.evrinia.yueliao.module_dynamic.util.RecycleViewDivider;
import com.evrinia.yueliao.module_dynamic.view.SelectDynamicScopeActivity;
import com.evrinia.yueliao.module_dynamic.view.SheetDialogFragment;
import com.evrinia.yueliao.module_dynamic.view.ShowLocationActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Serves as the view of DynamicListPresenter, the click listener for the speakerphone popup, the
 * video control callback target and the listener of the more-actions sheet; presenter callbacks
 * meant for other list screens are left empty or only close the refresh indicators.
 */
public class CircleListFragment extends BaseMVPFragment<ListContract.IDynamicListView, DynamicListPresenter> implements View.OnClickListener, ShortVideoControlView.VideoViewController, ListContract.IDynamicListView, SheetDialogFragment.OnDynamicActionClickListener {
    /**
     * Decides from scroll position which row holds the active video; it is given the same data
     * list and the screen bounds held in point.
     */
    private DynamicVideoScrollListener dynamicVideoScrollListener;

    @Override
    public DynamicListPresenter createPresenter() {
        return new DynamicListPresenter();
    }

    /**
     * The one backing list shared by the adapter and the scroll listener, so each change made to
     * it is followed by an adapter notify call to keep rows and positions in step.
     */
    List<DynamicBean> data = new ArrayList<DynamicBean>();

    MultiItemAdapter adapter;
    public static final int DYNAMIC_PUBLISH_INTENT = 1;
    /**
     * Request codes let onActivityResult tell which launched screen returned; each switch case
     * there matches one of these constants.
     */
    private static final int REQUEST_VIEW_TOPIC_LIST = 0x0B4A;
    private static final int REQUEST_SHARE_DYNAMIC_CODE = 0x7C;
    private static final int REQUEST_VIEW_LOCATION_LIST = 0x0B52;
    /**
     * Not final, so it cannot be a switch case; onActivityResult has no branch for this value and
     * a return from the transmitted-post details leaves the list unchanged.
     */
    private int REQUEST_VIEW_TRANSMIT_DETAILS = 0x119;

    /**
     * Server page size; a response with fewer items than this ends paging.
     */
    static final int PAGE_SIZE = 20;
    static final int request_comment_code = 293;
    private static final int REQUEST_VIEW_DETAILS = 0x068E;
    /**
     * 1-based page counter: onRefresh resets it to 1, onLoadMore adds one, and a failed circle
     * load takes one back.
     */
    int page = 1;
    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * After layout, x holds the refresh layout's top screen y and y its bottom screen y; the
     * scroll listener holds this same object, so it reads real values only after that posted
     * runnable has run.
     */
    Point point = new Point();
    private View tvEmpty;
    /**
     * Location argument; when non-empty the first page loads directly in initView, location taps
     * do nothing, and shares from this list pass 5 instead of 3.
     */
    String loccation = "";

    public Point getPoint() {
        return point;
    }

    public static CircleListFragment getInstance() {
        return new CircleListFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_personal_dynamic;
    }

    @Override
    protected void loadData() {
        // autoRefresh fires onRefresh, which sets page to 1 and requests the first page.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave the location empty, which selects the autoRefresh start path.
        loccation = getArguments() != null ? getArguments().getString("location") : "";
    }

    private String mUserId;

    private String mLoginUserId;

    RecyclerView gridImageRecyclerView;
    /**
     * Post whose video plays now; its playback position is saved into it when it leaves the active
     * slot.
     */
    DynamicBean playingVideoDynamicBean;
    /**
     * Post whose more-actions sheet was opened last; delete, scope edit, report and the scope edit
     * result all act on it.
     */
    DynamicBean dynamicBeanForMoreAction;
    /**
     * Grid position reported by the image pager when it returns; -1 means no return is pending.
     */
    int reenterIndex = -1;

    ListVideoUtil listVideoHelper;

    /**
     * Mirrors the latest visibility from setUserVisibleHint or onHiddenChanged and is part of
     * every video resume check.
     */
    private boolean isHidden;

    @Override
    protected void initView(View rootView) {
        // Reads the logged-in user's id once the fragment's view is built.
        mLoginUserId = CoreManager.requireSelf(ModuleDynamic.getContext()).getUserId();
        registBroadcastReciever(getActivity());
        tvEmpty = rootView.findViewById(R.id.tv_empty);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        // Change animations are off so notifyItemChanged after praise, collect or rename rebinds
        // the row in place rather than cross-fading two copies of it.
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // Puts 8 dp gaps in the page background colour between posts.
        RecycleViewDivider divider = new RecycleViewDivider(mContext, LinearLayoutManager.HORIZONTAL, ScreenUtil.dp2px(mContext, 8), getResources().getColor(R.color.color_bg_f5f7fa));
        recyclerView.addItemDecoration(divider);
        // The adapter gets listVideoHelper so its rows can host the single inline video player
        // that the scroll listener drives.
        listVideoHelper = new ListVideoUtil(mContext);
        adapter = new MultiItemAdapter(data, listVideoHelper);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter is backed by data, so data.get(position) is always the post of the
                // tapped row.
                int id = view.getId();
                if (id == R.id.container || id == R.id.tv_content) {
                    gotoDyanamicDetailActivity(data.get(position), "", REQUEST_VIEW_DETAILS);
                } else if (id == R.id.tv_location) {
                    // Inside a location list the place link does nothing; elsewhere it opens the
                    // posts of that place, whose changes return under REQUEST_VIEW_LOCATION_LIST.
                    if (TextUtils.isEmpty(loccation)) {
                        ShowLocationActivity.startDynamicOfOnePlaceActivityForResult(CircleListFragment.this, data.get(position).getLocation(), REQUEST_VIEW_LOCATION_LIST);
                    }
                } else if (id == R.id.iv_avatar || id == R.id.tv_name) {
                    ARouter.getInstance()
                            .build("/dynamic/PersonalCenterActivityWithDy")
                            .withString("KEY_FROM_ADD_NEW_TYPE", "7")
                            .withString("KEY_FROM_ADD_TYPE", "6")
                            .withString("userId", data.get(position).getUserId()).navigation();
                } else if (id == R.id.tv_send_to_other) {
                    // isTouristJumpLogin sends visitors to login and the action stops; the same
                    // guard precedes the comment input, praise, collect and game launch.
                    if (UserInfoUtil.isTouristJumpLogin(getActivity())) {
                        return;
                    }
                    DynamicBean mDynamicBean = data.get(position);
                    showShareDialog(mDynamicBean);
                } else if (id == R.id.tv_comment) {
                    // When the post's allow-comment flag is 1 the tap is ignored.
                    if (data.get(position).getIsAllowComment() == 1) {
                        return;
                    }
                    // The counter's text picks the target: "12" opens the details at the comments,
                    // while "0" or text that does not parse as a number falls through to the
                    // comment input screen.
                    if (view instanceof TextView) {
                        String commentCountStr = ((TextView) view).getText().toString();
                        try {
                            if (Integer.valueOf(commentCountStr) > 0) {
                                gotoDyanamicDetailActivity(data.get(position), "action_comment", REQUEST_VIEW_DETAILS);
                                return;
                            }
                        } catch (Exception e) {

                        }
                    }
                    if (UserInfoUtil.isTouristJumpLogin(getActivity())) {
                        return;
                    }
                    CommentInputActivity.startCommentInputActivityForResult(CircleListFragment.this, data.get(position), request_comment_code, "3");
                } else if (id == R.id.praiseView) {
                    if (UserInfoUtil.isTouristJumpLogin(getActivity())) {
                        return;
                    }
                    // Only the last tapped view is kept. The post goes into its tag so the praise
                    // result can find it, and the view stays disabled until the presenter reports
                    // back. A tap while another praise request is out is ignored.
                    if (!praising) {
                        praising = true;
                        praiseView = (PraiseView) view;
                        praiseView.setTag(data.get(position));
                        praiseView.setEnabled(false);
                        mPresenter.praiseOrCancelDynamic(data.get(position));
                    }
                } else if (id == R.id.iv_more_action) {
                    dynamicBeanForMoreAction = data.get(position);
                    // The flag passed to the sheet is true only when the post's author differs
                    // from the current user.
                    boolean isEnableEdit = !data.get(position).getUserId().equals(CoreManager.getSelf(mContext).getUserId());
                    SheetDialogFragment sheetDialogFragment = SheetDialogFragment.newIntsance(isEnableEdit);
                    sheetDialogFragment.setListener(CircleListFragment.this);
                    SheetDialogFragment.show(sheetDialogFragment, getChildFragmentManager());
                } else if (id == R.id.tv_more) {
                    gotoDyanamicDetailActivity(data.get(position), "", REQUEST_VIEW_DETAILS);
                } else if (id == R.id.constraint_transmit || id == R.id.tv_transmit_content) {
                    DynamicBean dynamicBean = data.get(position);
                    if (dynamicBean == null || dynamicBean.getTransmitBody() == null) {
                        return;
                    }
                    // A new DynamicBean is built from the transmitted body so the details screen
                    // shows the original post with its own id, author, nickname and time.
                    DynamicBean bean = new DynamicBean();
                    bean.setMessageId(dynamicBean.getTransmitBody().getMessageId());
                    bean.setNickName(dynamicBean.getTransmitBody().getUserNickName());
                    bean.setBody(dynamicBean.getTransmitBody());
                    bean.setUserId(dynamicBean.getTransmitBody().getUserId());
                    bean.setTime(dynamicBean.getTransmitBody().getTime());
                    gotoDyanamicDetailActivity(bean, "", REQUEST_VIEW_TRANSMIT_DETAILS);
                } else if (id == R.id.iv_collect) {
                    if (UserInfoUtil.isTouristJumpLogin(getActivity())) {
                        return;
                    }
                    // ivCollect keeps only the last tapped view and stays disabled until a collect
                    // callback runs; isCollect 1 means already collected, so the tap removes it,
                    // and any other value adds it, both with the current access token.
                    ivCollect = (LottieAnimationView) view;
                    ivCollect.setEnabled(false);
                    if (data.get(position).getIsCollect() == 1) {
                        //deleteCollectDynamic
                        mPresenter.deleteCollectDynamic(CoreManager.getSelfStatus(mContext).accessToken, data.get(position));
                    } else {
                        //collectDynamic
                        mPresenter.collectDynamic(CoreManager.getSelfStatus(mContext).accessToken, data.get(position));
                    }
                } else if (id == R.id.ll_show_game) {
                    if (UserInfoUtil.isTouristJumpLogin(getActivity())) {
                        return;
                    }
                    //点击游戏
                    String gameId = data.get(position).getGameId();
                    // Launches the game by the post's game id, with no extra source data.
                    DownloadPresenter.startGame(getActivity(), null, gameId, "", "");
                }
            }
        });
        adapter.setOnTransmitUserClickListner(new MultiItemAdapter.OnTransmitUserClickListner() {
            @Override
            public void onClickTransmitUser(String userId, String userNickName, String messageId) {
                ARouter.getInstance()
                        .build("/dynamic/PersonalCenterActivityWithDy")
                        .withString("KEY_FROM_ADD_NEW_TYPE", "7")
                        .withString("KEY_FROM_ADD_TYPE", "6")
                        .withString("userId", messageId).navigation();
            }
        });
        adapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the voice view opens a popup, yet returning true consumes every long press
                // so no click follows it.
                if (view.getId() == R.id.view_voice) {
                    // The popup label depends on the stored speakerphone preference; a missing
                    // preference counts as speakerphone on.
                    setupPopuWindow(!SPUtils.getBoolean(mContext, "SPEAKERPHONE_OFF", false));
                    // Centres the popup over the view and lifts it by the view's height plus 10 dp
                    // above the view's top; a 200 px view at x 100 with a 120 px popup gives x =
                    // 100 + (200 - 120) / 2 = 140. The measured sizes are valid because
                    // setupPopuWindow measured the content.
                    int xoff = view.getWidth();
                    int yoff = view.getHeight();
                    int ph = popupWindow.getContentView().getMeasuredHeight();//Height
                    int pw = popupWindow.getContentView().getMeasuredWidth();
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                            location[0] + (xoff - pw) / 2,
                            location[1] - ScreenUtil.dp2px(mContext, 10) - yoff);
                }
                return true;
            }
        });

        adapter.setOnGirdImageClickListener(new MultiItemAdapter.OnGirdImageClickListener() {
            @Override
            public void onImageClick(boolean isTransmit, RecyclerView recyclerView, View view, DynamicBean mDynamicBean, String imageUrl, int position) {
                // An empty URL means a tap outside any image: a transmitted post opens the
                // original post's details, an own post opens its own details.
                if (TextUtils.isEmpty(imageUrl)) {
                    if (isTransmit) {
                        if (mDynamicBean == null || mDynamicBean.getTransmitBody() == null) {
                            return;
                        }
                        DynamicBean bean = new DynamicBean();
                        bean.setMessageId(mDynamicBean.getTransmitBody().getMessageId());
                        bean.setNickName(mDynamicBean.getTransmitBody().getUserNickName());
                        bean.setBody(mDynamicBean.getTransmitBody());
                        bean.setUserId(mDynamicBean.getTransmitBody().getUserId());
                        bean.setTime(mDynamicBean.getTransmitBody().getTime());
                        gotoDyanamicDetailActivity(bean, "", REQUEST_VIEW_TRANSMIT_DETAILS);
                    } else {
                        DetailsActivity.startDynamicDetailsActivityForResult(CircleListFragment.this, mDynamicBean, REQUEST_VIEW_DETAILS);
                    }
                } else {
                    // Kept for onMapSharedElements, which maps the returning image back to a cell
                    // of this grid.
                    gridImageRecyclerView = recyclerView;
                    if (isTransmit) {
                        shareElementDynamicBeanBody = mDynamicBean.getTransmitBody();
                    } else {
                        shareElementDynamicBeanBody = mDynamicBean.getBody();
                    }


                    // URLs for the pager come from the grid adapter's items, while the tapped
                    // original URL comes from the body's images at the same position.
                    if (gridImageRecyclerView != null) {
                        MultiItemAdapter.MyGridViewAdapter mAdapter = (MultiItemAdapter.MyGridViewAdapter) gridImageRecyclerView.getAdapter();
                        List<PublicMessageBean.Resource> images = mAdapter.getData();
                        ImagePagerActivity.startImagePagerActivityShareElements(getActivity(), getDynamicImagesUrl(images), shareElementDynamicBeanBody.getImages().get(position).getOriginalUrl(), position, view);
                    } else {
                        ImagePagerActivity.startImagePagerActivityShareElements(getActivity(), getDynamicImagesUrl(shareElementDynamicBeanBody.getImages()), shareElementDynamicBeanBody.getImages().get(position).getOriginalUrl(), position, view);
                    }

                }
            }
        });

        adapter.setOnTopicClickListener(new MultiItemAdapter.OnTopicClickListener() {
            @Override
            public void onTopicClick(String topicName) {
                TopicActivity.startTopicDynamicActivityForResult(CircleListFragment.this, topicName, REQUEST_VIEW_TOPIC_LIST);
            }
        });

        recyclerView.setAdapter(adapter);
        // The listener gets the same list, recycler, adapter and bounds object, so it always sees
        // the current rows.
        dynamicVideoScrollListener = new DynamicVideoScrollListener(data, recyclerView, adapter, point, 0);
        // Attaches the player helper to the list so it can place the video view into rows.
        listVideoHelper.bind(recyclerView);
        dynamicVideoScrollListener.setOnActiveVideoItemChangeListener(new DynamicVideoScrollListener.OnActiveVideoItemChangeListener() {
            @Override
            public void onActiveVideoItemChange(boolean isActive, int position) {
                Log.e("tag_dev", "isActive:" + isActive + "  position:" + position);
                if (isActive) {
                    final DynamicBean bean = data.get(position);
                    playingVideoDynamicBean = bean;
                    if (playingVideoDynamicBean == null || playingVideoDynamicBean.getBody() == null)
                        return;
                    // A post plays only with a body and a first video: a type 7 post needs videos
                    // in its transmitted body, any other type in its own body; otherwise the
                    // callback returns and nothing starts.
                    if (playingVideoDynamicBean.getBody().getType() != 7 && (playingVideoDynamicBean.getBody().getVideos() == null || playingVideoDynamicBean.getBody().getVideos().size() == 0))
                        return;
                    if (playingVideoDynamicBean == null || playingVideoDynamicBean.getBody() == null || (playingVideoDynamicBean.getBody().getType() == 7 && (playingVideoDynamicBean.getTransmitBody() == null || playingVideoDynamicBean.getTransmitBody().getVideos() == null || playingVideoDynamicBean.getTransmitBody().getVideos().size() == 0)))
                        return;
                    final PublicMessageBean.Resource resource;
                    if (playingVideoDynamicBean.getBody().getType() == 7) {
                        resource = playingVideoDynamicBean.getTransmitBody().getVideos().get(0);
                    } else {
                        resource = playingVideoDynamicBean.getBody().getVideos().get(0);
                    }
                    // If the fragment is not resumed, the post is only marked paused instead of
                    // starting playback.
                    if (isResumed()) {
                        listVideoHelper.showVideoView(position, recyclerView, resource.getOriginalUrl(), playingVideoDynamicBean.getMessageId());
                    } else {
                        playingVideoDynamicBean.setPause(true);
                    }
                } else {
                    // Leaving the active slot saves the playing position into the post, so a
                    // detail screen or later replay can start from it, then pauses the player.
                    if (playingVideoDynamicBean != null) {
                        int progress = listVideoHelper.getCurrentProgress(playingVideoDynamicBean.getMessageId());
                        playingVideoDynamicBean.setCurrent(progress);
                    }
                    playingVideoDynamicBean = null;
                    listVideoHelper.pauseVideoView();

                }
            }
        });
        // The topic name comes from the hosting activity's intent and is captured by both load
        // callbacks, so every page of this fragment asks for the same circle.
        String topicName = getActivity().getIntent().getStringExtra("topicName");
        recyclerView.addOnScrollListener(dynamicVideoScrollListener);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                page += 1;
                realLoadData(topicName);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                page = 1;
                realLoadData(topicName);
            }
        });
        // Posted so it runs after layout, when the layout's height and screen location are known.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                refreshLayout.getLocationOnScreen(location);
                point.x = location[1];
                point.y = refreshLayout.getHeight() + location[1];
            }
        });
        // With a location argument the first page is requested here directly, bypassing the
        // refresh header.
        if (!TextUtils.isEmpty(loccation)) {
            realLoadData(topicName);
        }
        // Installs the exit shared element callback and subscribes to EventBus; onDestroy
        // unregisters from EventBus.
        setShareElementCallback();
        EventBus.getDefault().register(this);
    }

    private void showShareDialog(DynamicBean mDynamicBean) {
        new ShareDynamicDialog(getActivity(), mDynamicBean, new ShareDynamicDialog.onItemClick() {
            @Override
            public void onDynamicClick() {
                List<PublicMessageBean.Resource> videos = mDynamicBean.getBody().getVideos();

                // The last argument is "0" when the body has a video list, even an empty one, and
                // "1" when that list is null; the share type is 3 without a location and 5 with
                // one. The result returns under REQUEST_SHARE_DYNAMIC_CODE.
                if (videos != null) {
                    PublishActivity.shareDynamicStartActivityForResult(CircleListFragment.this, REQUEST_SHARE_DYNAMIC_CODE, mDynamicBean, TextUtils.isEmpty(loccation) ? 3 : 5, "0");
                } else {
                    PublishActivity.shareDynamicStartActivityForResult(CircleListFragment.this, REQUEST_SHARE_DYNAMIC_CODE, mDynamicBean, TextUtils.isEmpty(loccation) ? 3 : 5, "1");
                }
            }
        }).show();
    }

    private PopupWindow popupWindow;

    /**
     * Each long press builds a new popup and replaces the previous reference; the label names the
     * state that a tap would switch to.
     */
    private void setupPopuWindow(boolean speakerOn) {
        popupWindow = new PopupWindow(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.popu_speakonphone, null);
        TextView tvCheckVoiceMode = view.findViewById(R.id.tv_speakonphone);
        tvCheckVoiceMode.setText(speakerOn ? getResources().getString(R.string.speakphone_off) : getResources().getString(R.string.speakphone_on));
        tvCheckVoiceMode.setOnClickListener(this);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentView(view);
        // Measures the content with no size limit so the caller can read its width and height
        // before showing it.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * Short videos pause inline playback and copy its position into the post so the video details
     * screen can continue from there; all other posts open the regular details screen. from
     * carries "action_comment" when the details should open at the comments.
     */
    private void gotoDyanamicDetailActivity(DynamicBean bean, String from, int requestCode) {

        if (bean.getItemType() == DynamicBean.type_short_video) {
            listVideoHelper.onPause();
            int progress = listVideoHelper.getCurrentProgress(bean.getMessageId());
            bean.setCurrent(progress);
            VideoDetailsActivity.startDynamicVideoDetailsActivityForResult(this, requestCode, from, bean);
        } else {
            DetailsActivity.startDynamicDetailsActivityForResult(this, bean, from, requestCode);
        }
    }

    /**
     * The activity holds one exit callback, so this replaces any set earlier; setUserVisibleHint
     * installs it again when this fragment becomes visible while resumed.
     */
    private void setShareElementCallback() {
        // 进入退出动画
        getActivity().setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                // Makes Drawee images visible again once the transition ends.
                for (View sharedElement : sharedElements) {
                    if (sharedElement instanceof SimpleDraweeView) {
                        sharedElement.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);
                // Remaps only when setActivityReenterIndex reported a return; otherwise the
                // framework's own mapping stays. reenterIndex resets to -1 either way so each
                // reported index is used once.
                if (gridImageRecyclerView != null && reenterIndex >= 0) {
                    //需要计算当前要返回的的图片，以及index
                    int realIndex = reenterIndex;
                    // For a four-image post, grid positions from 2 on are one ahead of image
                    // indices: grid position 3 reads image 2, position 1 reads image 1, while
                    // findViewByPosition still uses the grid position.
                    if (shareElementDynamicBeanBody.getImages().size() == 4 && reenterIndex >= 2) {
                        realIndex -= 1;
                    }
                    // The shared element is keyed by the image's original URL and points at the
                    // grid cell's image view.
                    String sharedElement = shareElementDynamicBeanBody.getImages().get(realIndex).getOriginalUrl();
                    RecyclerView.LayoutManager layoutManager = gridImageRecyclerView.getLayoutManager();
                    ViewGroup findLocationView = (ViewGroup) layoutManager.findViewByPosition(reenterIndex);
                    RoundedImageView imageView = (RoundedImageView) findLocationView.findViewById(R.id.iv_grid_image);
                    //清空共享元素和现有的View
                    names.clear();
                    sharedElements.clear();
                    //跳转页面回来后，记住原始共享元素名称和view
                    sharedElements.put(sharedElement, imageView);
                }
                reenterIndex = -1;
            }
        });
    }

    private PraiseView praiseView;
    /**
     * True while a praise request is out. Its result is applied to the item in praiseView's tag.
     */
    private boolean praising;
    PublicMessageBean.Body shareElementDynamicBeanBody;


    /**
     * Keeps order and skips nothing, so index i of the result is image i; null input gives an
     * empty list.
     */
    private List<String> getDynamicImagesUrl(List<PublicMessageBean.Resource> images) {
        List<String> urls = new ArrayList<>();
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                urls.add(images.get(i).getOriginalUrl());
            }
        }
        return urls;
    }

    /**
     * Skips images without a thumbnail, so the result can be shorter than the image list and its
     * indices can differ from it.
     */
    private List<String> getDynamicImagesThumbnails(DynamicBean dynamicBean) {
        List<String> urls = new ArrayList<>();
        if (dynamicBean.getBody() != null && dynamicBean.getBody().getImages() != null) {
            List<PublicMessageBean.Resource> images = dynamicBean.getBody().getImages();
            for (int i = 0; i < images.size(); i++) {
                if (!TextUtils.isEmpty(images.get(i).getThumbnailUrl())) {
                    String thumbnailUrl = images.get(i).getThumbnailUrl();
                    urls.add(thumbnailUrl);
                }
            }
        }
        return urls;
    }

    /**
     * Returns null when the active position is not a valid index, such as -1 or a position beyond
     * the end after the list shrank.
     */
    private DynamicBean findActiveVideoDynamicBean() {
        int activeItemPosition = dynamicVideoScrollListener.getActiveItemPosition();
        DynamicBean bean = null;
        try {
            bean = data.get(activeItemPosition);
        } catch (Exception e) {

        }
        return bean;
    }

    private void realLoadData(String topicname) {
        initCircleDate(topicname);
    }

    /**
     * Requests one page of circle posts by circle name with the current token; page 1 replaces the
     * list and later pages append.
     */
    private void initCircleDate(final String topicName) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        params.put("circleName", topicName);
        // Later pages by cursor: the messageId of the last loaded post.
        if (page > 1 && !data.isEmpty()) {
            params.put("messageId", data.get(data.size() - 1).getMessageId());
        }
        // The response is parsed into TopicDynamicListBean, whose list holds the page's posts.
        HttpUtil.get().url(CoreManager.getConfig().CIRCLE_DYNAMIC).params(params).build().execute(new BaseCallback<TopicDynamicListBean>(TopicDynamicListBean.class) {
            @Override
            public void onResponse(ObjectResult<TopicDynamicListBean> result) {
                // The empty view follows only the first page, and data is cleared here after the
                // response, so old rows stay visible during the refresh.
                refreshLayout.finishRefresh();
                if (page == 1) {
                    if (result.getData().getList().size() == 0) {
                        tvEmpty.setVisibility(View.VISIBLE);
                    } else {
                        tvEmpty.setVisibility(View.GONE);
                    }
                    data.clear();
                }
                // A short page ends paging: with PAGE_SIZE 20, a page of 7 shows the no-more-data
                // footer, a page of 20 allows another load more.
                if (result.getData().getList().size() < PAGE_SIZE) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
                } else {
                    refreshLayout.finishLoadMore();
                }
                data.addAll(result.getData().getList());
                adapter.notifyDataSetChanged();
                recyclerView.setPadding(0, 0, 0, 0);
            }

            @Override
            public void onError(Call call, Exception e) {
                // The fragment may be detached when the callback arrives, so the toast needs a
                // live activity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // Taking page back makes the next load more request the same page: a failed page 3
                // leaves page 2, and the next load more asks for 3 again.
                if (page > 1) {
                    page -= 1;
                }
            }
        });
    }

    /**
     * Pauses scroll tracking, the inline player, adapter playback and voice playback each time the
     * fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (dynamicVideoScrollListener != null) {
            dynamicVideoScrollListener.onPause();
        }
        listVideoHelper.onPause();
        adapter.onPause();
        VoiceManager.instance().stop();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resumes only when the fragment is truly on screen: no parent or a shown parent, and this
        // fragment not hidden. The scroll listener's onResume result decides whether the player
        // resumes, and the stored speakerphone setting is applied again without a toast.
        if (((getParentFragment() != null && !getParentFragment().isHidden()) || getParentFragment() == null) && !isHidden) {
            if (dynamicVideoScrollListener != null) {
                if (dynamicVideoScrollListener.onResume()) {
                    listVideoHelper.onResume();
                }
            }
            onSpeakPhoneClick(!SPUtils.getBoolean(mContext, "SPEAKERPHONE_OFF", false),
                    false);
        }
    }

    private static final int REQUEST_EDIT_SCOPE_CODE = 0x25F9;

    /**
     * The data parameter is the result intent and shadows the list field, which is reached as
     * this.data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DYNAMIC_PUBLISH_INTENT:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned post goes through receiveNewDynamic and the list scrolls to the
                    // top.
                    DynamicBean dynamicBean = data.getParcelableExtra("DynamicBean");
                    receiveNewDynamic(dynamicBean, true);
                }
                break;
            case REQUEST_VIEW_LOCATION_LIST:
            case REQUEST_VIEW_TOPIC_LIST:
                if (resultCode == Activity.RESULT_OK) {
                    // Accepts the list either as parcelables or as a JSON string under the same
                    // key.
                    List<DynamicBean> dynamicBeans = data.getParcelableArrayListExtra("DynamicBean_List");
                    if (dynamicBeans == null && data.getStringExtra("DynamicBean_List") != null) {
                        dynamicBeans = new Gson().fromJson(data.getStringExtra("DynamicBean_List"), new TypeToken<List<DynamicBean>>() {
                        }.getType());
                    }
                    if (dynamicBeans != null) {
                        // Each returned post replaces every row with the same message id; rows
                        // missing from the result stay as they were.
                        for (int j = 0; j < dynamicBeans.size(); j++) {
                            for (int i = 0; i < this.data.size(); i++) {
                                if (this.data.get(i).getMessageId().equals(dynamicBeans.get(j).getMessageId())) {
                                    this.data.set(i, dynamicBeans.get(j));
                                    adapter.notifyItemChanged(i);
                                }
                            }
                        }
                    }
                }
                break;
            case request_comment_code:
                if (resultCode == Activity.RESULT_OK) {
                    DynamicBean dynamicBean = data.getParcelableExtra("DynamicBean");
                    if (dynamicBean != null) {
                        for (int i = 0; i < this.data.size(); i++) {
                            DynamicBean bean = this.data.get(i);
                            if (bean.getMessageId().equals(dynamicBean.getMessageId())) {
                                bean.getCount().setComment(1);
                                adapter.notifyItemChanged(i);
                            }
                        }
                    }
                }
                break;
            case REQUEST_VIEW_DETAILS:
                if (resultCode == Activity.RESULT_OK) {
                    DynamicBean dynamicBean = data.getParcelableExtra("DynamicBean");
                    if (dynamicBean != null) {
                        // Finds the first row with the returned id: a post flagged deleted is
                        // removed, any other version replaces the row, and a post not in this list
                        // goes out on EventBus for other lists.
                        int existIndex = -1;
                        for (int i = 0; i < this.data.size(); i++) {
                            if (this.data.get(i) != null && this.data.get(i).getMessageId().equals(dynamicBean.getMessageId())) {
                                existIndex = i;
                                break;
                            }
                        }
                        if (existIndex >= 0) {
                            if (dynamicBean.isDelete()) {
                                LogUtil.i("删除动态");
                                this.data.remove(existIndex);
                                adapter.notifyDataSetChanged();
                            } else {
                                LogUtil.i("更新动态");
                                this.data.set(existIndex, dynamicBean);
                                adapter.notifyItemChanged(existIndex);
                            }
                        } else {
                            EventMessage eventMessage = new EventMessage();
                            eventMessage.dynamicBean = dynamicBean;
                            EventBus.getDefault().post(eventMessage);
                        }
                    }
                }
                break;
            case REQUEST_SHARE_DYNAMIC_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // A shared post is not inserted here; it goes out on EventBus instead.
                    DynamicBean dynamicBean = data.getParcelableExtra("DynamicBean");
                    EventMessage event = new EventMessage();
                    event.dynamicBean = dynamicBean;
                    EventBus.getDefault().post(event);
                }
                break;
            case REQUEST_EDIT_SCOPE_CODE:
                // The chosen scope is sent for the post of the last more-actions sheet;
                // onEditDynamicScopeSuccess applies the result.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ScopeBean mscopeBean = data.getParcelableExtra("DynamicScopeBean");
                    if (mscopeBean != null) {
                        mPresenter.editDynamicScope(dynamicBeanForMoreAction.getMessageId(), mscopeBean);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inserts at the top, then sorts the whole list with sortDyanmicBean, so the new post's final
     * row depends on that order; the empty view hides because the list now holds at least one
     * post.
     */
    public void receiveNewDynamic(DynamicBean dynamicBean, boolean isScrollTop) {
        tvEmpty.setVisibility(View.GONE);
        data.add(0, dynamicBean);
        DynamicBean.sortDyanmicBean(data);//动态排序
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (isScrollTop) {
            recyclerView.scrollToPosition(0);
        }
    }


    /**
     * Pager visibility drives the same pause and resume rules as onHiddenChanged; isHidden is
     * updated first so the shared resume check sees the new value.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isHidden = !isVisibleToUser;
        LogUtil.i("follower setUserVisibleHint:" + isVisibleToUser);
        if (dynamicVideoScrollListener != null) {
            dynamicVideoScrollListener.setUserVisibleHint(isVisibleToUser);
        }
        if (isVisibleToUser) {
            if (((getParentFragment() != null && !getParentFragment().isHidden()) || getParentFragment() == null) && !isHidden) {
                if (dynamicVideoScrollListener != null) {
                    if (dynamicVideoScrollListener.onResume()) {
                        LogUtil.i("follower listVideoHelper  onResume:" + isVisibleToUser);
                        listVideoHelper.onResume();
                    }
                }
            }
        }
        if (isVisibleToUser && isResumed()) {
            setShareElementCallback();
        }
        // Leaving the page pauses adapter playback and the inline player.
        if (!isVisibleToUser && adapter != null) {
            adapter.onPause();
        }
        if (!isVisibleToUser && listVideoHelper != null) {
            LogUtil.i("follower listVideoHelper onPause:" + isVisibleToUser);
            listVideoHelper.onPause();
        }
    }

    /**
     * Unregisters the name-change receiver registered in initView and releases the player before
     * the base teardown.
     */
    @Override
    public void onDestroy() {
        unregistBroadcastReciever(mContext);
        if (listVideoHelper != null) {
            listVideoHelper.onDestory();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showProgress(String msg) {

    }

    @Override
    public void onGetMyselfDynamicListSuccess(List<DynamicBean> datas) {

    }

    /**
     * Presenter list callbacks for other lists only close the refresh and load-more indicators;
     * the network error variants also show a toast.
     */
    @Override
    public void onGetMyselfDynamicListFailed(String msg) {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    @Override
    public void onGetMyselfDynamicListError() {
        ToastUtil.showErrorNet(mContext);
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    @Override
    public void onGetOtherDynamicListSuccess(List<DynamicBean> datas) {

    }

    @Override
    public void onGetOtherDynamicListFailed(String msg) {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    @Override
    public void onGetOtherDynamicListError() {
        ToastUtil.showErrorNet(mContext);
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    /**
     * Same paging rules as initCircleDate for a list delivered by the presenter: page 1 sets the
     * empty view and replaces data, and a page shorter than PAGE_SIZE ends paging.
     */
    @Override
    public void onGetLocationDynamicListSuccess(List<DynamicBean> datas) {
        refreshLayout.finishRefresh();
        if (page == 1) {
            if (datas.size() == 0) {
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                tvEmpty.setVisibility(View.GONE);
            }
            this.data.clear();
        }
        if (datas.size() < PAGE_SIZE) {
            refreshLayout.finishLoadMoreWithNoMoreData();
            refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        } else {
            refreshLayout.finishLoadMore();
        }
        this.data.addAll(datas);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGetLocationDynamicFailed(String msg) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onGetLocationDynamicError() {
        ToastUtil.showErrorNet(mContext);
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    @Override
    public void onGetCircleDynamicListSuccess(List<DynamicBean> datas) {

    }

    @Override
    public void onGetCircleDynamicListFailed(String msg) {

    }

    @Override
    public void onPraiseCommentSuccess(CommentBean commentBean) {

    }

    @Override
    public void onPraiseCommentError() {
        // The presenter reports a failed praise request of a post here.
        onPraiseDynamicError();
    }

    @Override
    public void onPraiseCommentFailed(String msg) {
    }

    /**
     * The index is read before removal because notifyItemRemoved needs the row's old position; the
     * empty view returns once the last post is gone.
     */
    @Override
    public void onDeleteDynamicSuccess() {
        if (dynamicBeanForMoreAction != null) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.tip_delete_dynamic_success));
            int deleteIndex = data.indexOf(dynamicBeanForMoreAction);
            data.remove(dynamicBeanForMoreAction);
            adapter.notifyItemRemoved(deleteIndex);
            if (data.size() == 0) {
                tvEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDeleteDynamicFailed(String msg) {

    }

    @Override
    public void onDeleteDynamicError() {
        ToastUtil.showNetError(mContext);
    }

    @Override
    public void onVoiceClick(ImageView imageView) {

    }

    @Override
    public void onPauseClick(ImageView imageView) {

    }

    /**
     * Sets the speakerphone route through VoiceManager and shows a centred toast only when asked;
     * onResume passes the stored preference with no toast.
     */
    @Override
    public void onSpeakPhoneClick(boolean on, boolean showToast) {
        VoiceManager.instance().setSpeakerphoneOn(on);
        if (showToast) {
            Toast toast = Toast.makeText(mContext, getResources().getString(on ? R.string.toast_speakphone_on : R.string.toast_speakphone_off), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Called with the reenter intent from the image pager; a missing index extra reads as 0.
     * onMapSharedElements consumes the value.
     */
    public void setActivityReenterIndex(Intent data) {
        if (data != null) {
            reenterIndex = data.getIntExtra("index", 0);
        }
    }

    /**
     * Works from the praise state the tagged post had before the request: 0 means a praise was
     * added, so the count rises, the animation plays and the view re-enables after its duration;
     * otherwise the praise was removed, the count falls but not below 0 (5 becomes 4, 0 stays 0)
     * and the row rebinds at once.
     */
    @Override
    public void onPraiseDynamicSuccess() {
        praising = false;
        if (praiseView != null) {
            Object objectTag = praiseView.getTag();
            if (objectTag != null && objectTag instanceof DynamicBean) {
                DynamicBean bean = (DynamicBean) objectTag;
                if (bean.getIsPraise() == 0) {
                    bean.setIsPraise(1);
                    bean.getCount().setPraise(bean.getCount().getPraise() + 1);
                    praiseView.setText(String.valueOf(bean.getCount().getPraise()), true);
                    praiseView.playAnimation();

                    long duration = praiseView.getDuration();
                    // Captured so the delayed enable reaches this view even if a later tap
                    // reassigns praiseView.
                    final PraiseView likedView = praiseView;
                    likedView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            likedView.setEnabled(true);
                        }
                    }, duration);

                } else {
                    praiseView.setEnabled(true);
                    bean.getCount().setPraise(bean.getCount().getPraise() >= 1 ? bean.getCount().getPraise() - 1 : 0);
                    bean.setIsPraise(0);
                    int index = data.indexOf(bean);
                    adapter.notifyItemChanged(index);
                }
            }
        }
    }

    @Override
    public void onPraiseDynamicFailed(String msg) {
        praising = false;
        praiseView.setEnabled(true);

    }

    @Override
    public void onPraiseDynamicError() {
        // Clears the in-flight flag and re-enables the last tapped view so the user can try again.
        praising = false;
        praiseView.setEnabled(true);
        ToastUtil.showNetError(mContext);
    }

    @Override
    public void onGetSquareDynamicListSuccess(List<DynamicBean> datas) {

    }

    @Override
    public void onGetSquareDynamicListError() {

    }

    @Override
    public void onGetFollowerDynamicListFailed(String msg) {

    }

    @Override
    public void onGetFollowerDynamicListError() {

    }

    @Override
    public void onGetFollowerDynamicListSuccess(List<DynamicBean> datas) {

    }

    @Override
    public void onGetSquareDynamicListFailed(String msg) {

    }

    /**
     * The delete result arrives in onDeleteDynamicSuccess, which removes dynamicBeanForMoreAction
     * from the list.
     */
    @Override
    public void onDeleteClick(View view) {
        if (dynamicBeanForMoreAction != null) {
            mPresenter.deleteDynamic(dynamicBeanForMoreAction.getMessageId());
        }
    }

    /**
     * Opens the scope picker with the post's id and current visibility; the choice returns under
     * REQUEST_EDIT_SCOPE_CODE.
     */
    @Override
    public void onEditScopeClick(View view) {
        if (dynamicBeanForMoreAction != null) {
            ScopeBean mScopeBean = new ScopeBean();
            mScopeBean.setMessageId(dynamicBeanForMoreAction.getMessageId());
            mScopeBean.setVisible(dynamicBeanForMoreAction.getVisible());
            SelectDynamicScopeActivity.startSelectDynamicScopeActivity(this, REQUEST_EDIT_SCOPE_CODE, mScopeBean);
        }
    }

    @Override
    public void onGetTopicDynamicListSuccess(TopicDynamicListBean result) {

    }

    @Override
    public void onGetTopicListFailed(String msg) {

    }

    @Override
    public void onGetTopicListError() {

    }

    @Override
    public void onGetTopicListSuccess(List<SubjectItemBean> topicList) {

    }

    @Override
    public void onGetTopicDynamicFailed(String msg) {

    }

    @Override
    public void onGetTopicDynamicError() {
    }

    @Override
    public void onGetDynamicScopeSuccess(DynamicBean dynamicBean, boolean isStatusChange) {

    }

    @Override
    public void onGetDynamicScopeFailed(String msg) {

    }

    @Override
    public void onGetDynamicScopeError() {

    }

    /**
     * Reports the post of the last more-actions sheet; the report type is "506" when its message
     * id is empty and "503" otherwise.
     */
    @Override
    public void onReportClick(View view) {
        ARouter.getInstance()
                .build("/user/ReportWebActivity")
                .withString("toUserId", dynamicBeanForMoreAction.getUserId())
                .withString("msgId", dynamicBeanForMoreAction.getMessageId())
                .withString("reportType", TextUtils.isEmpty(dynamicBeanForMoreAction.getMessageId()) ? "506" : "503")
                .withInt("pageType", 2).navigation();
    }

    /**
     * Closes the speakerphone popup and hands the toggle to the presenter.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_speakonphone) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            mPresenter.onSpeakphoneClick();
        }
    }

    /**
     * Hiding pauses the player and stops voice; showing resumes under the same checks as onResume,
     * without applying the speakerphone setting again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        if (dynamicVideoScrollListener != null) {
            LogUtil.i("follower dynamicVideoScrollListener onHiddenChanged:" + hidden);
            dynamicVideoScrollListener.onHiddenChanged(hidden);
        }
        if (hidden) {
            if (listVideoHelper != null) {
                listVideoHelper.onPause();
            }
            VoiceManager.instance().stop();
        } else {
            if (((getParentFragment() != null && !getParentFragment().isHidden()) || getParentFragment() == null) && !isHidden) {
                if (dynamicVideoScrollListener != null) {
                    if (dynamicVideoScrollListener.onResume()) {
                        listVideoHelper.onResume();
                    }
                }
            }
        }

    }

    /**
     * Copies the new visibility into the post: for 3 with a person list that list becomes the
     * allowed viewers and the blocked list is cleared, for 4 the reverse. Group ids in the recover
     * list become Label objects with only the group id set, and the row is rebound.
     */
    @Override
    public void onEditDynamicScopeSuccess(ScopeBean mScopeBean) {
        if (dynamicBeanForMoreAction != null && mScopeBean != null) {
            dynamicBeanForMoreAction.setVisible(mScopeBean.getVisible());
            if (mScopeBean.getVisible() == 3 && mScopeBean.getThis_circle_person() != null) {
                dynamicBeanForMoreAction.setUserNotLook(null);
                dynamicBeanForMoreAction.setUserLook(mScopeBean.getThis_circle_person());
            } else if (mScopeBean.getVisible() == 4) {
                dynamicBeanForMoreAction.setUserLook(null);
                dynamicBeanForMoreAction.setUserNotLook(mScopeBean.getThis_circle_person());
            }
            if (mScopeBean.getThis_circle_person_recover1() != null) {
                List<Label> list = new ArrayList<>();
                for (int i = 0; i < mScopeBean.getThis_circle_person_recover1().size(); i++) {
                    Label friendGroup = new Label();
                    friendGroup.setGroupId(mScopeBean.getThis_circle_person_recover1().get(i));
                    list.add(friendGroup);
                }
                dynamicBeanForMoreAction.setFriendGroupList(list);
            }
            int index = data.indexOf(dynamicBeanForMoreAction);

            adapter.notifyItemChanged(index);

        }
        // The toast appends the scope text mapped for the new visibility value.
        ToastUtil.showToast(mContext, getResources().getString(R.string.tips_edit_dynamic_scope_success) + ScopeBean.scope_tip_map.get(mScopeBean.getVisible()));
    }

    @Override
    public void onEditDynamicScopeFailed(String msg) {

    }

    @Override
    public void onEditDynamicScopeError() {
        ToastUtil.showNetError(mContext);
    }


    /**
     * Marks the post collected and plays the animation; re-enabling and rebinding wait for the
     * animation's duration so the rebind does not cut it off.
     */
    @Override
    public void onCollectDynamicSuccess(DynamicBean dynamicBean) {
        if (ivCollect != null) {
            dynamicBean.setIsCollect(1);
            long duration = ivCollect.getDuration();
            ivCollect.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ivCollect.setEnabled(true);
                    int indexOf = data.indexOf(dynamicBean);
                    adapter.notifyItemChanged(indexOf);
                }
            }, duration);
            ivCollect.playAnimation();
        }

    }

    @Override
    public void onCollectDynamicFailed(String msg) {
        // A failed request only re-enables the view; the post's collect flag stays as it was.
        ivCollect.setEnabled(true);
    }

    @Override
    public void onCollectDynamicError() {
        ivCollect.setEnabled(true);
        ToastUtil.showNetError(mContext);
    }

    /**
     * Removal has no animation, so the view re-enables and the row rebinds at once.
     */
    @Override
    public void onDeleteCollectDynamicSuccess(DynamicBean dynamicBean) {
        dynamicBean.setIsCollect(0);
        ivCollect.setEnabled(true);
        int indexOf = data.indexOf(dynamicBean);
        adapter.notifyItemChanged(indexOf);
    }

    @Override
    public void onDeleteCollectDynamicFailed(String msg) {
        ivCollect.setEnabled(true);
    }

    @Override
    public void onDeleteCollectDynamicError() {
        ivCollect.setEnabled(true);
        ToastUtil.showNetError(mContext);
    }


    /**
     * Last tapped collect view; every collect callback enables or animates this one view.
     */
    private LottieAnimationView ivCollect;

    private void registBroadcastReciever(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        // Listens for the name-change action, whose intents carry remarkName and userid extras.
        intentFilter.addAction("com.evrinia.yueliao.module_baseNAME_CHANGE");
        context.registerReceiver(remarkNameChangeReciever, intentFilter);
    }

    private void unregistBroadcastReciever(Context context) {
        context.unregisterReceiver(remarkNameChangeReciever);
    }

    RemarkNameChangeReciever remarkNameChangeReciever = new RemarkNameChangeReciever();

    private class RemarkNameChangeReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rewrites the nickname of every row by that user when both extras are present, then
            // rebinds those rows.
            String remarkName = intent.getStringExtra("remarkName");
            String userId = intent.getStringExtra("userid");
            if (!TextUtils.isEmpty(userId)) {
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getUserId().equals(userId) && !TextUtils.isEmpty(remarkName)) {
                        data.get(i).setNickName(remarkName);
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread; an update event reloads page 1 with the event's topic name, and
     * that response then replaces the list.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(EventMessageObj.EventUpdateCircleDetails details) {
        if (details.isUpdate()) {
            page = 1;
            realLoadData(details.getTop_name());
        }
    }
}
