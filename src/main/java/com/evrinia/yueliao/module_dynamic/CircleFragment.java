/*
 * Shows the circle feed of posts in a pull-to-refresh list whose first row is a header of circles,
 * so the post at data index k sits at adapter position k + 1. A load first fetches the pinned
 * posts, passing the ids kept in the persisted circle map as filterTopMsgIds, then asks the
 * presenter for the normal posts; onGetCircleDynamicListSuccess merges both, and load-more pages
 * by the last post's id. Row taps start details, comment, share, praise or collect actions, and
 * presenter callbacks patch the row in place. Screen results, EventBus events and a remark-name
 * broadcast also patch rows, while visibility callbacks start and pause inline video.
 */
package com.evrinia.yueliao.module_dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrinia.yueliao.module_base.BaseApplication;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.dialog.DownloadPresenter;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.mvp.BaseMVPFragment;
import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.SharePreferencesMap;
import com.evrinia.yueliao.module_base.base.util.circle.PagerGridLayoutManager;
import com.evrinia.yueliao.module_base.base.util.circle.PagerGridSnapHelper;
import com.evrinia.yueliao.module_base.base.util.circle.SlidingConflictRecyclerView;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.define.PraiseView;
import com.evrinia.yueliao.module_base.funtion.audio.AudioManagerUtil;
import com.evrinia.yueliao.module_base.funtion.audio.voice.ListVideoUtil;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoiceManager;
import com.evrinia.yueliao.module_base.funtion.dynamic.CommentBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicTopBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.PublicMessageBean;
import com.evrinia.yueliao.module_base.funtion.other.pictureviewer.ImagePagerActivity;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_dynamic.adapter.MultiItemAdapter;
import com.evrinia.yueliao.module_dynamic.bean.ScopeBean;
import com.evrinia.yueliao.module_dynamic.bean.SubjectItemBean;
import com.evrinia.yueliao.module_dynamic.circle.AllCircleActivity;
import com.evrinia.yueliao.module_dynamic.circle.entity.AllCircle;
import com.evrinia.yueliao.module_dynamic.contract.ListContract;
import com.evrinia.yueliao.module_dynamic.detail.DetailsActivity;
import com.evrinia.yueliao.module_dynamic.detail.VideoDetailsActivity;
import com.evrinia.yueliao.module_dynamic.detail.comment.CommentInputActivity;
import com.evrinia.yueliao.module_dynamic.listener.DynamicVideoScrollListener;
import com.evrinia.yueliao.module_dynamic.presenter.DynamicListPresenter;
import com.evrinia.yueliao.module_dynamic.publish.PublishActivity;
import com.evrinia.yueliao.module_dynamic.share.ShareDynamicDialog;
import com.evrinia.yueliao.module_dynamic.topic.TopicActivity;
import com.evrinia.yueliao.module_dynamic.topic.TopicCircleActivity;
import com.evrinia.yueliao.module_dynamic.topic.TopicDynamicListBean;
import com.evrinia.yueliao.module_dynamic.topic.TopiclistActivity;
import com.evrinia.yueliao.module_dynamic.util.NetworkConnected;
import com.evrinia.yueliao.module_dynamic.util.RecycleViewDivider;
import com.evrinia.yueliao.module_dynamic.video.CommentActivity;
import com.evrinia.yueliao.module_dynamic.view.SelectDynamicScopeActivity;
import com.evrinia.yueliao.module_dynamic.view.SheetDialogFragment;
import com.evrinia.yueliao.module_dynamic.view.ShowLocationActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

/**
 * Acts as the view of DynamicListPresenter. mPresenter, inherited from BaseMVPFragment, sends the
 * requests, and the on... callbacks below receive the answers. It also takes page events from the
 * header's paged grid, and the delete, edit-scope and report choices of the more-action sheet.
 */
public class CircleFragment extends BaseMVPFragment<ListContract.IDynamicListView, DynamicListPresenter> implements View.OnClickListener, PagerGridLayoutManager.PageListener, ListContract.IDynamicListView, SheetDialogFragment.OnDynamicActionClickListener {
    private static final String TAG = CircleFragment.class.getSimpleName();
    /**
     * Request codes tell onActivityResult which opened screen is answering. The topic, circle and
     * location screens are all started with REQUEST_VIEW_TOPIC_LIST_CIRCLE, so their results share
     * one branch.
     */
    private final static int REQUEST_EDIT_SCOPE_CODE = 2783;
    private final static int REQUEST_VIEW_DETAILS = 2784;//查看动态详情
    private final static int REQUEST_VIEW_TRANSMIT_DETAILS = 2762;//查看转发动态详情
    private static final int REQUEST_VIEW_TOPIC_LIST = 0x654;
    private static final int REQUEST_VIEW_LOCATION_LIST = 0x22c5;
    private static final int REQUEST_VIEW_TOPIC_LIST_CIRCLE = 0x22c6;
    public static final int REQUEST_SHARE_DYNAMIC_CODE_CIRCLE = 0xf1;
    static final int REQUEST_COMMENT_CODE = 0xb4d;
    /**
     * Serves both as the page size sent to the presenter and as the end-of-feed threshold: a page
     * of fewer posts than this ends load-more.
     */
    static final int PAGE_SIZE_CIRCLE = 10;
    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    private TextView tvEmpty;
    /**
     * Posts backing the adapter, with pinned posts first after a page-one load. The adapter's
     * header row shifts each post one position down, so every notifyItem call below adds one to
     * the data index.
     */
    LinkedList<DynamicBean> data = new LinkedList<>();
    MultiItemAdapter adapter;
    ListVideoUtil listVideoUtil;

    private DynamicVideoScrollListener dynamicVideoScrollListener;
    Point point = new Point();
    /**
     * Placeholder notice row, an empty DynamicBean appended on an empty first page; the tv_confirm
     * tap removes it again.
     */
    DynamicBean systemDynamic;
    LinearLayoutManager layoutManager;
    private PopupWindow popupWindow;

    /**
     * Replaced on each accepted praise tap and disabled until the praise callbacks re-enable it.
     */
    private PraiseView praiseView;
    /**
     * True while a praise request is out. Its result is applied to the item in praiseView's tag.
     */
    private boolean praising;
    /**
     * Last tapped collect view. The collect callbacks re-enable it and, on success, animate it.
     */
    private LottieAnimationView ivCollect;
    private AudioManagerUtil audioManagerUtil;
    /**
     * Post whose more-action sheet was opened last. The delete, edit-scope and report choices, and
     * the later scope result, all act on this post.
     */
    DynamicBean dynamicBeanForMoreAction;
    /**
     * Post whose video the scroll listener made active last; setUserVisibleHint clears its active
     * flag when the fragment leaves view.
     */
    DynamicBean playingVideoDynamicBean;
    PublicMessageBean.Resource video = null;

    private Gson gson;
    private DynamicTopBean bean;
    /**
     * Pinned posts from the latest first-page request; on page one onGetCircleDynamicListSuccess
     * puts them ahead of the normal posts.
     */
    private List<DynamicBean> dynamicBeans_top;
    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_circle;
    }

    private View headerView;
    private LinearLayout layout_offnet;
    private TextView tv_reload;
    private LinearLayout load_all;
    private TextView load_more;
    private TextView tv_type_circle;
    /**
     * Persisted map of pinned post id to stick expiry time, read from the circle entry of
     * SharePreferencesMap; addMsgIds builds msgIds from its keys.
     */
    private Map<String, Long> map;
    /**
     * True while the fragment is hidden or not visible to the user. Both onHiddenChanged and
     * setUserVisibleHint write it, and inline video only starts while it is false.
     */
    private boolean isHidden;
    /**
     * Rebuilds msgIds from storage and restarts at page one. Online, it sends the pinned-post
     * request, which chains the page request, and the circle header request, and shows the refresh
     * header. Offline, it ends the refresh and shows a toast.
     */
    @Override

    protected void loadData() {
        addMsgIds();
        page=1;

                if (NetworkConnected.isNetworkConnected(getActivity())) {
                    initDateOnePage(msgIds);
                    initCircleList();
                    refreshLayout.autoRefresh();
                } else {
                    refreshLayout.finishRefresh();
                    Toast.makeText(getActivity(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
                }
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void initView(View view) {
        // Registered here against mContext and unregistered in onDestroy against the same context.
        registBroadcastReciever(mContext);

        tvEmpty = view.findViewById(R.id.tv_empty);
        layout_offnet = view.findViewById(R.id.offnet_layout);
        tv_reload = view.findViewById(R.id.reload_tv);
        // Retrying from the offline panel hides the panel and starts a pull-to-refresh again.
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_offnet.setVisibility(View.GONE);
                refreshLayout.autoRefresh();
            }
        });
        audioManagerUtil = new AudioManagerUtil(getActivity());
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.recyclerview);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        RecycleViewDivider recycleViewDivider = new RecycleViewDivider(mContext, LinearLayoutManager.HORIZONTAL, ScreenUtil.dp2px(mContext, 8), getResources().getColor(R.color.color_bg_f5f7fa));
        recyclerView.addItemDecoration(recycleViewDivider);

        listVideoUtil = new ListVideoUtil(mContext
        );
        gson = new Gson();
        map = new HashMap<>();
        // The adapter, the scroll listener and this fragment share data and listVideoUtil, so all
        // of them see the same list and player.
        adapter = new MultiItemAdapter(data, listVideoUtil);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int i = view.getId();
                // Praise, collect, share, attention and game taps need a signed-in user. When
                // isTouristJumpLogin returns true, the tap stops here.
                if (i == R.id.praiseView || i == R.id.iv_collect || i==R.id.tv_send_to_other|| i==R.id.tv_attention|| i==R.id.ll_show_game) {
                    if (UserInfoUtil.isTouristJumpLogin(getActivity())) {
                        return;
                    }
                }
                // The notice is dismissed by storing the app's current version code under
                // DYNAMIC_SYSTEM_NOTICE, which the next empty first page compares against. The
                // removal is notified at the data index plus one.
                if (i == R.id.tv_confirm) {
                    int versionCode = AppUtil.getVersionCode(mContext);
                    SPUtils.putInt(mContext, "DYNAMIC_SYSTEM_NOTICE", versionCode);
                    if (systemDynamic != null) {
                        int multiItemPosition = data.indexOf(systemDynamic);
                        data.remove(systemDynamic);
                        adapter.notifyItemRemoved(multiItemPosition + 1);
                        if (data.size() == 0) {
                            tvEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (i == R.id.container || i == R.id.tv_content || i == R.id.recyclerview_topics) {
                    gotoDyanamicDetailActivity(data.get(position), "", REQUEST_VIEW_DETAILS);
                } else if (i == R.id.tv_location) {
                    ShowLocationActivity.startDynamicOfOnePlaceActivityForResult(CircleFragment.this, data.get(position).getLocation(), REQUEST_VIEW_TOPIC_LIST_CIRCLE);
                } else if (i == R.id.iv_avatar || i == R.id.tv_name ) {
                    if ( CoreManager.readConfigBean().getIsDynamic() == 1) {
                        ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                                .withString("KEY_FROM_ADD_TYPE", "6")
                                .withString("KEY_FROM_ADD_NEW_TYPE", "7")
                                .withString("userId", data.get(position).getUserId())
                                .navigation();
                    } else {
                        ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                                .withString("userId", data.get(position).getUserId())
                                .withString("KEY_FROM_ADD_TYPE", "6")
                                .withString("KEY_FROM_ADD_NEW_TYPE", "7")
                                .navigation();
                    }
                } else if (i == R.id.tv_send_to_other) {
                    showShareDialog(data.get(position));
                } else if (i == R.id.tv_comment) {
                    // A post whose isAllowComment is 1 takes no comment action at all.
                    if(data.get(position).getIsAllowComment()==1){
                        return;
                    }
                    // The number shown on the comment view picks the screen. A count above zero
                    // opens the comment list. Zero, a negative number or text that does not parse,
                    // such as 1.2k, falls through to the login check and the comment input.
                    // Example: text 12 opens CommentActivity, while text 0 goes on to
                    // CommentInputActivity.
                    if(view instanceof TextView){
                        String text = ((TextView) view).getText().toString();
                        try {
                            int i1 = Integer.valueOf(text);
                            if(i1>0){
                                Intent intent = new Intent(getActivity(), CommentActivity.class);
                                intent.putExtra("DynamicBean", data.get(position));
                                intent.putExtra("comment_num", data.get(position).getCommentCountString());
                                intent.putExtra("comment_type", "2");
                                startActivity(intent);
                                return;
                            }
                        }catch (Exception e){
                            // 评论数无法解析时直接进入评论输入
                        }
                    }
                    if (UserInfoUtil.isTouristJumpLogin(getActivity())) {
                        return;
                    }
                    CommentInputActivity.startCommentInputActivityForResult(CircleFragment.this, data.get(position), REQUEST_COMMENT_CODE, "2");
                } else if (i == R.id.praiseView) {
                    // The view stays disabled until the presenter answers. The post is kept in its
                    // tag so that onPraiseDynamicSuccess knows which post was toggled, so a tap
                    // while another praise request is out is ignored.
                    if (!praising) {
                        praising = true;
                        praiseView = (PraiseView) view;
                        praiseView.setTag(data.get(position));
                        praiseView.setEnabled(false);
                        mPresenter.praiseOrCancelDynamic(data.get(position));
                    }
                } else if (i == R.id.iv_more_action) {
                    // Remembers the post for the sheet's callbacks. The flag given to the sheet is
                    // true when the post's author is not the signed-in user.
                    dynamicBeanForMoreAction = data.get(position);
                    SheetDialogFragment sheetDialogFragment = SheetDialogFragment.newIntsance(!data.get(position).getUserId().equals(CoreManager.getSelf(mContext).getUserId()));
                    sheetDialogFragment.setListener(CircleFragment.this);
                    SheetDialogFragment.show(sheetDialogFragment, getChildFragmentManager());
                } else if (i == R.id.tv_more) {
                    gotoDyanamicDetailActivity(data.get(position), "", REQUEST_VIEW_DETAILS);
                } else if (i == R.id.constraint_transmit || i == R.id.tv_transmit_content) {
                    // A forwarded post is opened as a new DynamicBean built from its transmitBody
                    // fields, so the details screen gets the original post. Its result code only
                    // logs in onActivityResult.
                    DynamicBean bean = data.get(position);
                    if (bean != null) {
                        if (bean.getTransmitBody() != null) {
                            DynamicBean transmitDynamicBean = new DynamicBean();
                            transmitDynamicBean.setMessageId(bean.getTransmitBody().getMessageId());
                            transmitDynamicBean.setNickName(bean.getTransmitBody().getUserNickName());
                            transmitDynamicBean.setBody(bean.getTransmitBody());
                            transmitDynamicBean.setUserId(bean.getTransmitBody().getUserId());
                            transmitDynamicBean.setTime(bean.getTransmitBody().getTime());
                            gotoDyanamicDetailActivity(transmitDynamicBean, "", REQUEST_VIEW_TRANSMIT_DETAILS);
                        }
                    }
                }else if (i == R.id.iv_collect){
                    // Only one collect view is tracked, so the previous one is re-enabled before
                    // the new one is disabled. isCollect 1 sends an uncollect request; any other
                    // value sends a collect request.
                    if (ivCollect!=null){
                        ivCollect.setEnabled(true);
                    }
                    ivCollect = (LottieAnimationView)view;
                    ivCollect.setEnabled(false);
                    if (data.get(position).getIsCollect()==1){
                        mPresenter.deleteCollectDynamic(CoreManager.getSelfStatus(mContext).accessToken, data.get(position));
                    }else {
                        mPresenter.collectDynamic(CoreManager.getSelfStatus(mContext).accessToken, data.get(position));
                    }
                } else if (i == R.id.ll_show_circle) {
                    TopicCircleActivity.startTopicDynamicActivityForResult(CircleFragment.this, data.get(position).getCircleName(), data.get(position).getCircleCode(),REQUEST_VIEW_TOPIC_LIST_CIRCLE,"6");
                } else if (i == R.id.ll_show_game) {
                    String gameId = data.get(position).getGameId();
                    DownloadPresenter.startGame(getActivity(), null, gameId, "", "");
                }
            }
        });
        adapter.setOnTransmitUserClickListner(new MultiItemAdapter.OnTransmitUserClickListner() {
            @Override
            public void onClickTransmitUser(String nickName, String remarkNick, String transmitUserId) {
                ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                        .withString("userId", transmitUserId)
                        .withString("KEY_FROM_ADD_TYPE", "6")
                        .withString("KEY_FROM_ADD_NEW_TYPE", "7")
                        .navigation();
            }
        });
        adapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                // The stored SPEAKERPHONE_OFF flag, false by default, is inverted for the popup.
                // The popup is built and measured first, so its size can be read, then centred
                // over the view and raised by 10dp plus the view's height. Example: a view at x
                // 100 with width 200 and a popup width of 120 gives x 140.
                if (view.getId() == R.id.view_voice) {
                    boolean speakerphoneOn = SPUtils.getBoolean(mContext, "SPEAKERPHONE_OFF", false);
                    setupPopuWindow(!speakerphoneOn);
                    int viewWidth = view.getWidth();
                    int viewHeight = view.getHeight();
                    int popViewHeight = popupWindow.getContentView().getMeasuredHeight();
                    int popViewWidth = popupWindow.getContentView().getMeasuredWidth();
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + (viewWidth - popViewWidth) / 2,
                            location[1] - ScreenUtil.dp2px(mContext, 10) - viewHeight);
                }
                // Every long click is consumed, including those on views other than the voice
                // view.
                return true;
            }
        });
        adapter.setOnGirdImageClickListener(new MultiItemAdapter.OnGirdImageClickListener() {
            @Override
            public void onImageClick(boolean isTransmitDynamic, RecyclerView gridrecyclerView, View view, DynamicBean dynamicBean, String url, int position) {
                // With an empty url, the tap opens details instead of the image viewer. For a
                // forwarded post, the original is rebuilt from transmitBody, as in the row
                // handler.
                if (TextUtils.isEmpty(url)) {
                    if (isTransmitDynamic) {
                        DynamicBean bean = dynamicBean;
                        if (bean != null) {
                            if (bean.getTransmitBody() != null) {
                                DynamicBean transmitDynamicBean = new DynamicBean();
                                transmitDynamicBean.setMessageId(bean.getTransmitBody().getMessageId());
                                transmitDynamicBean.setNickName(bean.getTransmitBody().getUserNickName());
                                transmitDynamicBean.setBody(bean.getTransmitBody());
                                transmitDynamicBean.setUserId(bean.getTransmitBody().getUserId());
                                transmitDynamicBean.setTime(bean.getTransmitBody().getTime());
                                gotoDyanamicDetailActivity(transmitDynamicBean, "", REQUEST_VIEW_TRANSMIT_DETAILS);
                            }
                        }
                    } else {
                        DetailsActivity.startDynamicDetailsActivityForResult(CircleFragment.this, dynamicBean, REQUEST_VIEW_DETAILS);
                    }
                } else {

                    // The grid and the body are kept for onMapSharedElements, which needs them
                    // when the viewer returns. With a grid, its adapter's items give the url list;
                    // otherwise the body's images do. The clicked url always comes from the body's
                    // images at that position.
                    gridImageRecyclerView = gridrecyclerView;
                    if (isTransmitDynamic) {
                        shareElementDynamicBeanBody = dynamicBean.getTransmitBody();
                    } else {
                        shareElementDynamicBeanBody = dynamicBean.getBody();
                    }

                    if (gridImageRecyclerView != null) {
                        MultiItemAdapter.MyGridViewAdapter gridAdapter = (MultiItemAdapter.MyGridViewAdapter) gridImageRecyclerView.getAdapter();
                        List<PublicMessageBean.Resource> images = gridAdapter.getData();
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
                TopicActivity.startTopicDynamicActivityForResult(CircleFragment.this, topicName,REQUEST_VIEW_TOPIC_LIST_CIRCLE);

            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, final View view, final int position) {
                gotoDyanamicDetailActivity(data.get(position), "", REQUEST_VIEW_DETAILS);
            }
        });
        recyclerView.setAdapter(adapter);
        listVideoUtil.bind(recyclerView);

        // The listener decides which video row is active and reports each change below. The
        // position it reports is used as a data index, so showVideoView adds one for the header.
        dynamicVideoScrollListener = new DynamicVideoScrollListener(data, recyclerView, adapter, point, 1);
        dynamicVideoScrollListener.setOnActiveVideoItemChangeListener(new DynamicVideoScrollListener.OnActiveVideoItemChangeListener() {

            @Override
            public void onActiveVideoItemChange(boolean isActive, int video_position) {
                // For type 7, the first video of transmitBody is used, which requires that list to
                // be non-empty. For any other type, the first of the body's videos is used, which
                // must be non-empty. While hidden, the post is only marked paused instead of
                // played.
                if (isActive) {
                    DynamicBean bean = data.get(video_position);
                    playingVideoDynamicBean = bean;
                    if (playingVideoDynamicBean != null && playingVideoDynamicBean.getBody() != null) {
                        if (playingVideoDynamicBean.getBody().getType() == 7
                                || (playingVideoDynamicBean.getBody().getVideos() != null && playingVideoDynamicBean.getBody().getVideos().size() > 0)) {
                            if (playingVideoDynamicBean != null && playingVideoDynamicBean.getBody() != null) {
                                if (playingVideoDynamicBean.getBody().getType() != 7
                                        || (playingVideoDynamicBean.getTransmitBody() != null && playingVideoDynamicBean.getTransmitBody().getVideos() != null && playingVideoDynamicBean.getTransmitBody().getVideos().size() > 0)) {
                                    if (playingVideoDynamicBean.getBody().getType() == 7) {
                                        video = playingVideoDynamicBean.getTransmitBody().getVideos().get(0);
                                    } else {
                                        video = playingVideoDynamicBean.getBody().getVideos().get(0);
                                    }

                                    if (!isHidden) {
                                        listVideoUtil.showVideoView(video_position + 1, recyclerView, video.getOriginalUrl(), playingVideoDynamicBean.getMessageId());
                                    } else {
                                        playingVideoDynamicBean.setPause(true);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // The playback position is stored in the post through setCurrent before the
                    // player pauses.
                    DynamicBean bean = data.get(video_position);
                    int progress = listVideoUtil.getCurrentProgress(bean.getMessageId());
                    bean.setCurrent(progress);
                    listVideoUtil.pauseVideoView();

                }
            }
        });
        recyclerView.addOnScrollListener(dynamicVideoScrollListener);
        // The last post's messageId is the paging cursor, so with no post loaded, load-more just
        // finishes. With isScroll false, the list stays where it is when the page arrives.
        refreshLayout.setOnLoadMoreListener(refreshLayout1 -> {
            if (data.isEmpty()) {
                refreshLayout.finishLoadMore();
            } else if (NetworkConnected.isNetworkConnected(getActivity())) {
                page++;
                isScroll = false;
                mPresenter.getCircleDynamicList(page, PAGE_SIZE_CIRCLE, data.get(data.size() - 1).getMessageId());
            } else {
                refreshLayout.finishLoadMore();
                Toast.makeText(getActivity(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
        // A pull-to-refresh clears the no-more-data state and sets isScroll, so the list jumps to
        // the top when page one arrives. It reloads the pinned posts with the msgIds built by the
        // last addMsgIds, and it reloads the circle header.
        refreshLayout.setOnRefreshListener(refreshLayout1 -> {
            if (NetworkConnected.isNetworkConnected(getActivity())) {
                refreshLayout.setNoMoreData(false);
                isScroll = true;
                page = 1;
                initDateOnePage(msgIds);
                initCircleList();
            } else {
                refreshLayout.finishRefresh();
                Toast.makeText(getActivity(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
        // Registered after refreshLayout and adapter exist, which the handlers use; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
    }
    /**
     * Ids of the pinned posts from the latest first-page request, mapped to their stick expiry.
     * Normal posts with these ids are skipped, so a pinned post is not listed twice.
     */
    private Map<String, Long> map_more = new HashMap<>();
    /**
     * Comma-separated keys of map, sent as filterTopMsgIds; stays empty when nothing is stored.
     */
    private String msgIds = "";

    /**
     * Whether the next page-one result scrolls to the top. Refresh and the details event set it,
     * load-more clears it, and receiveNewDynamic sets it from its argument.
     */
    private Boolean isScroll = false;
    private int cown = 1;
    /**
     * Resets msgIds and map_more, reloads map from storage and joins its keys with commas in the
     * map's iteration order. Example: keys a and b give a,b or b,a, and an empty map leaves msgIds
     * empty. Any exception is printed, and msgIds is left as far as it got.
     */
    private void addMsgIds(){
        try {
            if(!TextUtils.isEmpty(msgIds)){
                msgIds = "";
            }
            if(map_more!=null && map_more.size()>0){
                map_more.clear();
            }
            map = SharePreferencesMap.getHashMapDataCircle(getActivity(),"circle");
            if(map.size()>0){
                Set<String> keys = map.keySet();
                for (String key : keys) {
                    if(TextUtils.isEmpty(msgIds)){
                        msgIds = key;
                    }else {
                        msgIds =msgIds+","+key;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    RemarkNameChangeReciever remarkNameChangeReciever = new RemarkNameChangeReciever();
    private void registBroadcastReciever(Context mContext) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrinia.yueliao.module_baseNAME_CHANGE");
        mContext.registerReceiver(remarkNameChangeReciever,intentFilter);
    }

    private void unregistBroadcastReciever(Context mContext){
        mContext.unregisterReceiver(remarkNameChangeReciever);
    }
    /**
     * Fetches the pinned posts with flag 6 and the given ids as filterTopMsgIds. On success, it
     * rebuilds map_more and replaces the nickname of each author other than the signed-in user,
     * and that of a forwarded post's author, with the friend remark name when one exists. It then
     * asks the presenter for the current page with an empty cursor. A failed request goes to
     * onGetCircleDynamicListFailed. A response failing checkSuccess sends no page request.
     */
    private void initDateOnePage(String msgIds) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
        params.put("filterTopMsgIds", msgIds);
        params.put("flag", "6");
        HttpUtil.post().url(CoreManager.getConfig(mContext).CIRCLE_DYNAMIC_LIST_ONE)
                .params(params)
                .build()
                .execute(new ListCallback<DynamicBean>(DynamicBean.class) {
                    @Override
                    public void onResponse(ArrayResult<DynamicBean> result) {
                        if (Result.checkSuccess(mContext, result)) {
                            if(map_more!=null && map_more.size()>0){
                                map_more.clear();
                            }
                             dynamicBeans_top = result.getData();
                            for (int k = 0; k < dynamicBeans_top.size();k++){
                                map_more.put(dynamicBeans_top.get(k).getMessageId(),dynamicBeans_top.get(k).getStickExpTime());
                                DynamicBean mDynamicBean = dynamicBeans_top.get(k);
                                // A post whose fields throw here, for example through a null
                                // userId, keeps its names, and the loop goes on.
                                try {
                                    if (!mDynamicBean.getUserId().equals(CoreManager.getUserID(mContext))) {
                                        String deatilNickName = FriendDao.getInstance().getRemarkName(mDynamicBean.getUserId());
                                        if (!TextUtils.isEmpty(deatilNickName)) {
                                            mDynamicBean.setNickName(deatilNickName);
                                        }
                                    }
                                    PublicMessageBean.Body transmitBody = mDynamicBean.getTransmitBody();
                                    if (transmitBody != null && !transmitBody.getUserId().equals(CoreManager.getUserID(mContext))) {
                                        String transmitBodyRemarkName = FriendDao.getInstance().getRemarkName(transmitBody.getUserId());
                                        if (!TextUtils.isEmpty(transmitBodyRemarkName)) {
                                            transmitBody.setUserNickName(transmitBodyRemarkName);
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                            mPresenter.getCircleDynamicList(page, PAGE_SIZE_CIRCLE,"");
                        }
                    }
                    @Override
                    public void onError(Call call, Exception e) {
                        onGetCircleDynamicListFailed(e.getMessage());
                    }
                });
    }

    /**
     * Builds a new popup for each long click. The content is measured unconstrained, so the caller
     * can read its measured width and height before showing it. The text's click goes to onClick.
     */
    private void setupPopuWindow(boolean isSpeakPhoneOpen) {
        popupWindow = new PopupWindow(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.popu_speakonphone, null);
        TextView textView = view.findViewById(R.id.tv_speakonphone);
        textView.setText(isSpeakPhoneOpen ? getResources().getString(R.string.speakphone_off) : getResources().getString(R.string.speakphone_on));
        textView.setOnClickListener(this);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setContentView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * Records an open-details statistics row, then picks the screen by item type. A short video
     * pauses list playback, passes its current progress in the post and always uses
     * REQUEST_VIEW_DETAILS. Other posts use the given key word and request code.
     */
    private void gotoDyanamicDetailActivity(DynamicBean dynamicBean, String keyWord, int requestCode) {
        BaseApplication.getDao().addData("data_statistcal_tb", "Event_OpenDynamicDetailScene", "16", dynamicBean.getMessageId(), dynamicBean.getUserId(), "0", "0", "0");

        if (dynamicBean.getItemType() == DynamicBean.type_short_video) {
            listVideoUtil.onPause();

            int current = listVideoUtil.getCurrentProgress(dynamicBean.getMessageId());
            dynamicBean.setCurrent(current);
            VideoDetailsActivity.startDynamicVideoDetailsActivityForResult(this, REQUEST_VIEW_DETAILS, dynamicBean);

        } else {
            DetailsActivity.startDynamicDetailsActivityForResult(this, dynamicBean, keyWord, requestCode);
        }
    }

    /**
     * The flag sent with scope 6 is 0 when the body's video list is non-null, even if it is empty,
     * and 1 otherwise. The publish screen answers under REQUEST_SHARE_DYNAMIC_CODE_CIRCLE.
     */
    private void showShareDialog(DynamicBean mDynamicBean) {
        new ShareDynamicDialog(getActivity(), mDynamicBean, new ShareDynamicDialog.onItemClick() {
            @Override
            public void onDynamicClick() {
                if (mDynamicBean.getBody().getVideos()!=null){
                    PublishActivity.shareDynamicStartActivityForResult(CircleFragment.this, REQUEST_SHARE_DYNAMIC_CODE_CIRCLE, mDynamicBean, 6,"0");
                }else {
                    PublishActivity.shareDynamicStartActivityForResult(CircleFragment.this, REQUEST_SHARE_DYNAMIC_CODE_CIRCLE, mDynamicBean, 6,"1");
                }
            }
        }).show();
    }

    /**
     * 要共享的图片所在的 RecyclerView
     */
    RecyclerView gridImageRecyclerView;
    /**
     * Grid position of the image the viewer returned to, set through setActivityReenterIndex. The
     * value -1 means none, and every mapping pass resets it.
     */
    int reenterIndex = -1;
    /**
     * Installs the activity's exit shared-element callback. It is only called from
     * setUserVisibleHint while this fragment is visible and resumed.
     */
    private void setShareElementCallback() {
        getActivity().setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);

                // Drawee views among the shared elements are made visible again once the
                // transition ends.
                for (View view : sharedElements) {
                    if (view instanceof SimpleDraweeView) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);
                // 在这里操作元素，将选中的Item的共享元素加入进去
                if (gridImageRecyclerView != null && reenterIndex >= 0) {
                    RecyclerView.LayoutManager layoutManager = gridImageRecyclerView.getLayoutManager();
                    int palaceReenterIndex = reenterIndex;
                    // 四张图片时，位置 2 及之后的图片下标减一
                    if (shareElementDynamicBeanBody.getImages().size() == 4 && palaceReenterIndex >= 2) {
                        palaceReenterIndex -= 1;
                    }
                    String remoteUrl = shareElementDynamicBeanBody.getImages().get(palaceReenterIndex).getOriginalUrl();
                    ViewGroup viewGroup = (ViewGroup) layoutManager.findViewByPosition(reenterIndex);
                    RoundedImageView smallImageView = viewGroup.findViewById(R.id.iv_grid_image);
                    names.clear();
                    sharedElements.clear();
                    sharedElements.put(remoteUrl, smallImageView);
                }
                // Reset after every pass, so a later transition without a new index keeps the
                // default mapping.
                reenterIndex = -1;
            }
        });
    }

    PublicMessageBean.Body shareElementDynamicBeanBody;
    /**
     * Collects original urls in order; a null list gives an empty list.
     */
    private List<String> getDynamicImagesUrl(List<PublicMessageBean.Resource> resoures) {
        List<String> imagesUrls = new ArrayList<>();
        if (resoures != null) {
            for (int i = 0; i < resoures.size(); i++) {
                imagesUrls.add(resoures.get(i).getOriginalUrl());
            }
        }
        return imagesUrls;
    }


    @Override
    public void onPageSelect(int position) {

    }

    @Override
    public void onPageSizeChanged(int pageSize) {
        totalSize = pageSize;
    }
    private SlidingConflictRecyclerView recyclerview_cricle;
    private PagerGridLayoutManager mLayoutManager;
    private int totalSize;

    List<AllCircle> circleBeans =new ArrayList<>();
    /**
     * Binds each circle's name, subscription count and image, with corners rounded by 10 through
     * Glide. Container clicks reach the child listener set in initHeaderView. circleBeans, filled
     * by initCircleList, is its backing list.
     */
    private BaseQuickAdapter<AllCircle, BaseViewHolder> topicAdapter =new BaseQuickAdapter<AllCircle, BaseViewHolder>(R.layout.item_dynamic_circle_topic, circleBeans) {
        DecimalFormat decimalFormat=new DecimalFormat(".0");

        @Override
        protected void convert(BaseViewHolder helper, final AllCircle item) {
            helper.addOnClickListener(R.id.container);
            helper.setText(R.id.tv_circle_title,item.getCircleName());
            helper.setText(R.id.tv_focus_num,item.getSubscriptionNum());
            ImageView iv = (ImageView) helper.getView(R.id.circle_image);
            final RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10));
            Glide.with(getActivity()).load(item.getCircleImg()).apply(options).into(iv);

        }
    };

    private int page =1;

    /**
     * Inflates the circle header and wires the paged grid, with its snap helper and this fragment
     * as page listener, and the load-all link. It is called from initCircleList only while once is
     * false, and the result is added as the adapter header.
     */
    private View initHeaderView() {
        headerView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_topic_list, null);
        recyclerview_cricle = (SlidingConflictRecyclerView) headerView.findViewById(R.id.recyclerview_cricle);
        load_all = (LinearLayout) headerView.findViewById(R.id.load_all);
        tv_type_circle = (TextView) headerView.findViewById(R.id.tv_type_circle);
        mLayoutManager = new PagerGridLayoutManager(3, 2, 1);
        mLayoutManager.setPageListener(this);
        mLayoutManager.setItemHeight(recyclerview_cricle.getMinHeight());
        recyclerview_cricle.setLayoutManager(mLayoutManager);
        PagerGridSnapHelper pageSnapHelper = new PagerGridSnapHelper();
        pageSnapHelper.attachToRecyclerView(recyclerview_cricle);
        recyclerview_cricle.setAdapter(topicAdapter);
        topicAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions outside circleBeans are ignored. A circle with an empty name opens the
                // topic list; others open that circle's feed by name and id.
                if(position<0 || position >circleBeans.size()-1){
                    return;
                }
                if(TextUtils.isEmpty(circleBeans.get(position).getCircleName())){
                    Intent intent = new Intent(mContext, TopiclistActivity.class);
                    startActivity(intent);

                }else {
                    TopicCircleActivity.startTopicDynamicActivityForResult(CircleFragment.this, circleBeans.get(position).getCircleName(),circleBeans.get(position).getId(),REQUEST_VIEW_TOPIC_LIST_CIRCLE,"6");
                }
            }
        });
        load_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AllCircleActivity.class);
                startActivity(intent);
                BaseApplication.getDao().addData("data_statistcal_tb","Event_OpenAllCircleListScene","27","","0","0","0","0");
            }
        });
        return headerView;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void changeUser(EventMessageObj.EventUpdateCommentCircle event) {
        // The comment count is incremented. Rows are notified at the index plus one for the
        // header.
        if(event.isUpdate()){
            // Every row with the message id is updated, not only the first.
            for (int k = 0; k < data.size();k++){
                DynamicBean dynamicBean = data.get(k);
                if(dynamicBean.getMessageId().equals(event.getMessaageId())){
                    dynamicBean.getCount().setComment(dynamicBean.getCount().getComment() + 1);
                    adapter.notifyItemChanged(k+1);
                }

            }


        }
    }
    /**
     * Adds one to the comment count of each matching row when isAdd is true and subtracts one
     * otherwise, then redraws that row.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void changeUser(EventMessageObj.EventUpdateCommentListCircle event) {
        if(event.isUpdate()){
            for (int k = 0; k < data.size();k++){
                DynamicBean dynamicBean = data.get(k);
                if(dynamicBean.getMessageId().equals(event.getMessaageId())){
                    if(event.isAdd()){
                        dynamicBean.getCount().setComment(dynamicBean.getCount().getComment()+1);

                    }else {
                        dynamicBean.getCount().setComment(dynamicBean.getCount().getComment()-1);
                    }
                    adapter.notifyItemChanged(k+1);
                }
            }
        }
    }
    /**
     * Reloads from page one as a pull-to-refresh does, with isScroll set and no-more-data cleared,
     * but leaves the circle header as it is.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(EventMessageObj.EventUpdateCircleDetails event) {
        if(event.isUpdate()){
            refreshLayout.setNoMoreData(false);
            isScroll = true;
            page = 1;
            initDateOnePage(msgIds);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored before the request code is read.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // A forwarded post returned by the publish screen is inserted at the top, and the list
            // scrolls to it.
            case REQUEST_SHARE_DYNAMIC_CODE_CIRCLE:
                if (data != null) {
                    DynamicBean transmitDynamicBean = data.getParcelableExtra("dynamic_message");
                    if (transmitDynamicBean != null) {

                        receiveNewDynamic(transmitDynamicBean,true);
                        LogUtil.i("转发动态成功");
                    } else {
                        LogUtil.i("转发返回动态为空");
                    }
                }
                break;
            case REQUEST_VIEW_TRANSMIT_DETAILS:
                LogUtil.i("查看转发动态返回");
                break;
            // The details screen returns the post as JSON. A matching row is removed when the post
            // was deleted and is otherwise replaced, keeping any progress saved in
            // ListVideoUtil.progressMap. A post not in the list is inserted at the top without
            // scrolling.
            case REQUEST_VIEW_DETAILS:
                String dynamicBeanString = data.getStringExtra("DynamicBean");
                DynamicBean dynamicBean = gson.fromJson(dynamicBeanString, DynamicBean.class);
                if(dynamicBean!=null){
                    int indexFind = -1;
                    for (int i = 0; i < this.data.size(); i++) {
                        if(this.data.get(i)!=null){
                            if (this.data.get(i).getMessageId().equals(dynamicBean.getMessageId())) {
                                indexFind = i;
                                break;
                            }
                        }
                    }
                    if (indexFind >= 0) {
                        if (dynamicBean.isDelete()) {
                            Log.i("dyn","删除动态");
                            this.data.remove(indexFind);
                            adapter.notifyItemRemoved(indexFind + 1);
                        } else {
                            Log.i("dyn","更新动态");
                            Integer current = ListVideoUtil.progressMap.get(dynamicBean.getMessageId());
                            if (current != null) {
                                dynamicBean.setCurrent(current);
                            }

                            // A post returned pinned is kept unpinned in the list, and its id and
                            // stick expiry are saved to the persisted circle map, so the next
                            // addMsgIds sends it in filterTopMsgIds.
                            if(dynamicBean.getStick()==1){
                                dynamicBean.setStick(0);
                                map = SharePreferencesMap.getHashMapDataCircle(getActivity(),"circle");
                                map.put(dynamicBean.getMessageId(),dynamicBean.getStickExpTime());
                                SharePreferencesMap.putHashMapDataCircle(getActivity(),"circle",map);
                            }
                            this.data.set(indexFind, dynamicBean);
                            adapter.notifyItemChanged(indexFind + 1);
                        }
                    } else {
                        receiveNewDynamic(dynamicBean,false);
                    }
                }
                break;
            case REQUEST_VIEW_LOCATION_LIST:
            // Topic, circle and location screens return a JSON list of posts. Each one replaces
            // every row with the same message id.
            case REQUEST_VIEW_TOPIC_LIST_CIRCLE:
            {
                String updatedDynamicsListString = data.getStringExtra("DynamicBean_List");
                Type type = new TypeToken<List<DynamicBean>>() {
                }.getType();
                List<DynamicBean> updatedDynamicsList = gson.fromJson(updatedDynamicsListString, type);
                if(updatedDynamicsList!=null){
                    for (int i = 0; i < updatedDynamicsList.size(); i++) {
                        DynamicBean updatedDynamicBean = updatedDynamicsList.get(i);
                        if(updatedDynamicBean!=null){
                            for (int j = 0; j < this.data.size(); j++) {
                                if (updatedDynamicsList.get(i).getMessageId().equals(this.data.get(j).getMessageId())) {
                                    this.data.set(j, updatedDynamicsList.get(i));
                                    adapter.notifyItemChanged(j + 1);
                                }
                            }
                        }
                    }
                }
                
            }
                break;
            // The chosen scope is sent for the post whose sheet was last opened.
            case REQUEST_EDIT_SCOPE_CODE:
                if (data != null) {
                    ScopeBean scopeBean = data.getParcelableExtra("DynamicScopeBean");
                    if (scopeBean != null) {
                        mPresenter.editDynamicScope(dynamicBeanForMoreAction.getMessageId(), scopeBean);
                    }
                }
                break;

        }
    }

    /**
     * Pauses the scroll listener, the player and the adapter's own playback when the host pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (dynamicVideoScrollListener != null) {
            dynamicVideoScrollListener.onPause();
        }
        listVideoUtil.onPause();

        if (adapter != null) {
            adapter.onPause();
        }
    }

    /**
     * Video resumes only when there is no parent fragment or the parent is shown, this fragment is
     * not hidden, and the listener's onResume returns true.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 仅在自身及父 Fragment 都可见时恢复视频播放
        if (((getParentFragment() != null && !getParentFragment().isHidden()) ||
                getParentFragment() == null) && !isHidden) {
            if (dynamicVideoScrollListener != null && dynamicVideoScrollListener.onResume()) {
                listVideoUtil.onResume();
            }
        }
    }

    /**
     * May run before initView, hence the null checks. Becoming visible resumes video under the
     * same rule as onResume and, when resumed, installs the shared-element callback. Becoming
     * invisible pauses the adapter and the player, then clears the playing post's active flag and
     * redraws its row.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isHidden = !isVisibleToUser;
        LogUtil.i("Square setUserVisibleHint:" + isVisibleToUser);
        if (dynamicVideoScrollListener != null) {
            dynamicVideoScrollListener.setUserVisibleHint(isVisibleToUser);
        }

        if (isVisibleToUser) {
            if (((getParentFragment() != null && !getParentFragment().isHidden()) ||
                    getParentFragment() == null) && !isHidden) {
                if (dynamicVideoScrollListener != null && dynamicVideoScrollListener.onResume()) {
                    LogUtil.i("Square listVideoHelper  onResume:" + isVisibleToUser);
                    listVideoUtil.onResume();
                }
            }

            if (isResumed()) {
                setShareElementCallback();
            }
        }

        if (!isVisibleToUser && adapter != null) {
            adapter.onPause();
        }


        if (!isVisibleToUser) {
            if (listVideoUtil != null) {
                listVideoUtil.onPause();
            }
            if (playingVideoDynamicBean != null) {
                if (playingVideoDynamicBean.isActive()) {
                    LogUtil.e("Square setActive false  ");
                    playingVideoDynamicBean.setActive(false);
                    adapter.notifyItemChanged(data.indexOf(playingVideoDynamicBean) + 1);
                }
            }
        }
    }

    /**
     * Undoes the registrations of initView, unregistering the receiver and the EventBus
     * subscription, and releases the player and the audio manager.
     */
    @Override
    public void onDestroy() {
        unregistBroadcastReciever(mContext);
        if (listVideoUtil != null) {
            listVideoUtil.onDestory();
        }
        audioManagerUtil.release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public DynamicListPresenter createPresenter() {
        return new DynamicListPresenter();
    }

    /**
     * 接收新动态
     */
    public void receiveNewDynamic(DynamicBean newDynamicBean, boolean isScroll) {
        this.isScroll = isScroll;
        tvEmpty.setVisibility(View.GONE);
        data.add(0, newDynamicBean);
        if (adapter != null) {
            adapter.notifyItemInserted(1);
        }
        if (isScroll){
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Sets the grid position used by the next onMapSharedElements pass.
     */
    public void setActivityReenterIndex(int reenterIndex) {
        this.reenterIndex = reenterIndex;
    }

    @Override
    public void onGetCircleDynamicListSuccess(List<DynamicBean> dynamics) {
        layout_offnet.setVisibility(View.GONE);
        refreshLayout.finishRefresh();
        if (page == 1) {
            data.clear();
            if(dynamicBeans_top.size()>0){
                data.addAll(dynamicBeans_top);
            }
        }
        for (int k = 0; k < dynamics.size(); k++){
            if(!map_more.containsKey(dynamics.get(k).getMessageId())){
                data.add(dynamics.get(k));
            }
            if(map!=null && map.containsKey(dynamics.get(k).getMessageId())){
                dynamics.get(k).setStick(0);
            }
            dynamics.get(k).setStick(0);
        }

        // A short page ends the feed. Example: 7 posts, fewer than the 10 asked for, mark no more
        // data and keep the footer following the list, while 10 posts just finish the load.
        if (dynamics.size() < PAGE_SIZE_CIRCLE) {
            refreshLayout.finishLoadMoreWithNoMoreData();
            refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        } else {
            refreshLayout.finishLoadMore();
        }
        // An empty first page adds the notice row while the version stored under
        // DYNAMIC_SYSTEM_NOTICE is below the app's version code, and shows the empty text
        // otherwise. Example: stored 29 with app 30 adds the notice; once tv_confirm has stored
        // 30, the empty text shows instead.
        if (page == 1) {
            if (dynamics.size() == 0) {
                if (dynamics.size() <= PAGE_SIZE_CIRCLE) {
                    int versionCode = AppUtil.getVersionCode(mContext);
                    int systemVersionCode = SPUtils.getInt(mContext, "DYNAMIC_SYSTEM_NOTICE");
                    if (systemVersionCode<versionCode){
                        systemDynamic = new DynamicBean();
                        data.add(systemDynamic);
                    }else {
                        tvEmpty.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                tvEmpty.setVisibility(View.GONE);
            }
        }
        if (isScroll){
            recyclerView.scrollToPosition(0);
        }

        // The whole list is redrawn because rows may have been cleared, prepended or appended.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGetFollowerDynamicListSuccess(List<DynamicBean> dynamics) {

    }

    @Override
    public void onGetMyselfDynamicListSuccess(List<DynamicBean> dynamics) {

    }

    @Override
    public void onGetOtherDynamicListSuccess(List<DynamicBean> dynamics) {

    }

    @Override
    public void onGetSquareDynamicListSuccess(List<DynamicBean> dynamics) {

    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void onGetSquareDynamicListError() {

    }

    @Override
    public void onGetSquareDynamicListFailed(String errorMsg) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /**
     * With posts already shown, a network-error toast is used and the offline panel stays hidden.
     * With no posts, the panel with its reload button is shown. Refresh and load-more are ended
     * either way.
     */
    @Override
    public void onGetCircleDynamicListFailed(String errorMsg) {
        if (data.size() > 0) {
            ToastUtil.showErrorNet(mContext);
            layout_offnet.setVisibility(View.GONE);

        } else {
            layout_offnet.setVisibility(View.VISIBLE);
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onGetFollowerDynamicListError() {

    }

    @Override
    public void onGetFollowerDynamicListFailed(String errorMsg) {

    }

    @Override
    public void onGetMyselfDynamicListError() {

    }

    @Override
    public void onGetMyselfDynamicListFailed(String errorMsg) {

    }

    @Override
    public void onGetOtherDynamicListError() {

    }

    @Override
    public void onGetOtherDynamicListFailed(String errorMsg) {

    }

    @Override
    public void onGetLocationDynamicListSuccess(List<DynamicBean> dynamicBeanList) {

    }

    @Override
    public void onGetLocationDynamicFailed(String errorMsg) {
        ToastUtil.showNetError(mContext);
    }

    @Override
    public void onGetLocationDynamicError() {

    }

    @Override
    public void onDeleteDynamicError() {
        ToastUtil.showNetError(mContext);
    }

    @Override
    public void onDeleteDynamicFailed(String errorMsg) {

    }

    /**
     * Removes the post whose sheet was opened, notifying at its index plus one, and shows the
     * empty text once the list is empty.
     */
    @Override
    public void onDeleteDynamicSuccess() {
        if (dynamicBeanForMoreAction != null) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.tip_delete_dynamic_success));
            int multiItemPosition = data.indexOf(dynamicBeanForMoreAction);
            data.remove(dynamicBeanForMoreAction);
            adapter.notifyItemRemoved(multiItemPosition + 1);
            if (data.size() == 0) {
                tvEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onGetTopicListSuccess(List<SubjectItemBean> datas) {

    }

    @Override
    public void onGetTopicListFailed(String errorMsg) {

    }

    @Override
    public void onGetTopicListError() {

    }

    @Override
    public void onGetTopicDynamicListSuccess(TopicDynamicListBean topicDynamicListBean) {

    }

    @Override
    public void onGetTopicDynamicFailed(String errorMsg) {

    }

    @Override
    public void onGetTopicDynamicError() {

    }

    /**
     * Applies the speaker setting to this fragment's audio manager. Only when a toast is asked for
     * does it also switch VoiceManager and show a centred toast.
     */
    @Override
    public void onSpeakPhoneClick(boolean isOpenSpeakPhone, boolean isShowToast) {
        audioManagerUtil.setSpeakerphoneOn(isOpenSpeakPhone);
        if (isShowToast) {
            VoiceManager.instance().setSpeakerphoneOn(isOpenSpeakPhone);
            Toast toast = Toast.makeText(mContext, isOpenSpeakPhone ? getResources().getString(R.string.toast_speakphone_on) :
                    getResources().getString(R.string.toast_speakphone_off), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Acts only once the header exists, since tv_type_circle is set in initHeaderView. Setting
     * once keeps the reload from adding a second header, and an update event clears and reloads
     * the circles.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void updateEventBus(EventMessageObj.EventCircleList circleList) {
        if(tv_type_circle!=null){
            isUpdate = circleList.isUpdate();
            once = true;
            if(circleList.isUpdate()){
                if(circleBeans!=null && circleBeans.size()>0){
                    circleBeans.clear();
                }
                initCircleList();
            }

        }
    }
    /**
     * initCircleList adds the header only while this is false.
     */
    boolean once = false;
    private boolean isUpdate = false;
    /**
     * Requests up to 20 SYSTEM circles from page index 0. On success, circleBeans keeps the
     * circles with order 1, or all returned circles when none has it. The header is added on the
     * first load only. Example: circles with orders 1, 0 and 1 keep two and show the focus_circle
     * title. A non-success code shows its message, and a failed request shows the exception
     * message.
     */
    private void initCircleList() {
        if(circleBeans!=null && circleBeans.size()>0){
            circleBeans.clear();
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
        params.put("pageIndex", String.valueOf(0));
        params.put("pageSize", String.valueOf(20));
        params.put("type", "SYSTEM");
        HttpUtil.get().url(CoreManager.getConfig().MSG_CIECLE_LIST)
                .params(params)
                .build()
                .execute(new ListCallback<AllCircle>(AllCircle.class) {
                    @Override
                    public void onResponse(ArrayResult<AllCircle> allCircleArrayResult) {
                        if (allCircleArrayResult.getResultCode() == Result.CODE_SUCCESS) {
                            if(circleBeans!=null && circleBeans.size()>0){
                                circleBeans.clear();
                            }
                            for (int i=0;i<allCircleArrayResult.getData().size();i++){
                                if(allCircleArrayResult.getData().get(i).getOrder().equals("1")){
                                    circleBeans.add(allCircleArrayResult.getData().get(i));
                                }
                            }

                            if(!once){
                                once = true;
                                adapter.addHeaderView(initHeaderView(), 0);
                            }
                            if(circleBeans.size()<=0){
                                circleBeans.addAll(allCircleArrayResult.getData());
                            }
                            topicAdapter.setNewData(circleBeans);
                            topicAdapter.notifyDataSetChanged();

                            if(tv_type_circle!=null){
                                // The loop stops at the first circle of order 1. The other title
                                // is set for each circle before that one and stays when none
                                // matches.
                                for (int i=0;i<circleBeans.size();i++){
                                    if (circleBeans.get(i).getOrder().equals("1")){
                                        tv_type_circle.setText(getResources().getString(R.string.focus_circle));
                                        break;
                                    }else {
                                        tv_type_circle.setText(getResources().getString(R.string.interesting_circles));
                                    }
                                }

                            }
                        } else {
                            ToastUtil.showToast(mContext, allCircleArrayResult.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showToast(mContext, e.getMessage());
                    }
                });

    }

    /**
     * Toggles the praise on the post kept in praiseView's tag. Praising sets isPraise 1, adds one,
     * updates the text and plays the animation, re-enabling the view only after the animation's
     * duration. Unpraising re-enables at once, lowers the count but not below 0, and redraws the
     * row. Example: a count of 0 while praised stays 0.
     */
    @Override
    public void onPraiseDynamicSuccess() {
        praising = false;
        if (praiseView != null) {
            Object tag = praiseView.getTag();
            if (tag != null && tag instanceof DynamicBean) {
                DynamicBean dynamicBean = (DynamicBean) tag;
                if (dynamicBean.getIsPraise() == 0) {
                    dynamicBean.setIsPraise(1);
                    dynamicBean.getCount().setPraise(dynamicBean.getCount().getPraise() + 1);
                    praiseView.setText(String.valueOf(dynamicBean.getPraiseCountString()), true);
                    praiseView.playAnimation();
                    long animDuration = praiseView.getDuration();
                    final PraiseView likedView = praiseView;
                    likedView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            likedView.setEnabled(true);
                        }
                    }, animDuration);
                } else {
                    praiseView.setEnabled(true);
                    dynamicBean.getCount().setPraise(dynamicBean.getCount().getPraise() >= 1 ? dynamicBean.getCount().getPraise() - 1 : 0);
                    dynamicBean.setIsPraise(0);
                    int multiItemPosition = data.indexOf(dynamicBean);
                    adapter.notifyItemChanged(multiItemPosition + 1);
                }
            }
        }
    }

    /**
     * Clears the pending flag and re-enables the view so it can be tapped again; no count changes.
     */
    @Override
    public void onPraiseDynamicFailed(String errorMsg) {
        praising = false;
        praiseView.setEnabled(true);
    }

    @Override
    public void onPraiseDynamicError() {
        praising = false;
        praiseView.setEnabled(true);
        ToastUtil.showNetError(mContext);
    }

    @Override
    public void onDeleteClick(View view) {
        if (dynamicBeanForMoreAction != null) {
            mPresenter.deleteDynamic(dynamicBeanForMoreAction.getMessageId());
        }
    }

    /**
     * Opens the scope picker with the post's id and current visible value; the picked scope
     * returns under REQUEST_EDIT_SCOPE_CODE.
     */
    @Override
    public void onEditScopeClick(View view) {
        if (dynamicBeanForMoreAction != null) {
            ScopeBean scopeBean = new ScopeBean();
            scopeBean.setMessageId(dynamicBeanForMoreAction.getMessageId());
            scopeBean.setVisible(dynamicBeanForMoreAction.getVisible());
            SelectDynamicScopeActivity.startSelectDynamicScopeActivity(this, REQUEST_EDIT_SCOPE_CODE, scopeBean);
        }
    }

    /**
     * Sends report type 506 when the post's message id is empty and 503 otherwise, with page type
     * 2.
     */
    @Override
    public void onReportClick(View view) {

        ARouter.getInstance().build("/user/ReportWebActivity")
                .withString("toUserId", dynamicBeanForMoreAction.getUserId())
                .withString("msgId", dynamicBeanForMoreAction.getMessageId())
                .withString("reportType", TextUtils.isEmpty(dynamicBeanForMoreAction.getMessageId()) ? "506" : "503")
                .withInt("pageType", 2)
                .navigation();
    }

    /**
     * Only the speaker text in the voice popup is handled: it closes the popup and hands the
     * toggle to the presenter.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_speakonphone) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            mPresenter.onSpeakphoneClick();

        }
    }

    /**
     * Hiding pauses the player, the adapter's playback and any VoiceManager voice. Showing resumes
     * video under the same rule as onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        if (dynamicVideoScrollListener != null) {
            dynamicVideoScrollListener.onHiddenChanged(hidden);
        }
        if (hidden) {
            if (listVideoUtil != null) {
                listVideoUtil.onPause();
            }
            if (adapter != null) {
                adapter.onPause();
            }
            VoiceManager.instance().stop();
        } else {
            if (((getParentFragment() != null && !getParentFragment().isHidden()) ||
                    getParentFragment() == null) && !isHidden) {
                if (dynamicVideoScrollListener != null && dynamicVideoScrollListener.onResume()) {
                    listVideoUtil.onResume();
                }
            }
        }
    }

    /**
     * Copies the new visible value to the post from the sheet and redraws its row. The toast
     * appends the text that ScopeBean.scope_tip_map holds for that value.
     */
    @Override
    public void onEditDynamicScopeSuccess(ScopeBean scopeBean) {
        if (dynamicBeanForMoreAction != null && scopeBean != null) {
            dynamicBeanForMoreAction.setVisible(scopeBean.getVisible());
            int multiItemPosition = data.indexOf(dynamicBeanForMoreAction);
            adapter.notifyItemChanged(multiItemPosition + 1);
        }
        ToastUtil.showToast(mContext, getResources().getString(R.string.tips_edit_dynamic_scope_success) + ScopeBean.scope_tip_map.get(scopeBean.getVisible()));
    }

    @Override
    public void onEditDynamicScopeFailed(String errorMsg) {

    }

    @Override
    public void onEditDynamicScopeError() {
        ToastUtil.showNetError(mContext);
    }

    @Override
    public void onGetDynamicScopeFailed(String errorMsg) {

    }

    @Override
    public void onGetDynamicScopeError() {

    }

    @Override
    public void onGetDynamicScopeSuccess(DynamicBean dynamicBean, boolean isSuccess) {

    }

    /**
     * Marks the post collected and plays the collect animation. Only after the animation's
     * duration does it re-enable the view and redraw the row at index plus one.
     */
    @Override
    public void onCollectDynamicSuccess(final DynamicBean dynamicBean) {
        if (ivCollect!=null){
            dynamicBean.setIsCollect(1);
            long animDuration = ivCollect.getDuration();
            ivCollect.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ivCollect.setEnabled(true);
                    int multiItemPosition = data.indexOf(dynamicBean);
                    adapter.notifyItemChanged(multiItemPosition + 1);
                }
            }, animDuration);
            ivCollect.playAnimation();
        }
    }

    @Override
    public void onCollectDynamicFailed(String errorMsg) {
        ivCollect.setEnabled(true);
    }

    @Override
    public void onCollectDynamicError() {
        LogUtil.e("onCollectDynamicError");
        ivCollect.setEnabled(true);
        ToastUtil.showNetError(mContext);
    }

    /**
     * Marks the post uncollected and redraws its row at once, without an animation.
     */
    @Override
    public void onDeleteCollectDynamicSuccess(DynamicBean dynamicBean) {
        dynamicBean.setIsCollect(0);
        ivCollect.setEnabled(true);
        int multiItemPosition = data.indexOf(dynamicBean);
        adapter.notifyItemChanged(multiItemPosition + 1);
    }

    @Override
    public void onDeleteCollectDynamicFailed(String errorMsg) {
        ivCollect.setEnabled(true);
    }

    @Override
    public void onDeleteCollectDynamicError() {
        ivCollect.setEnabled(true);
        ToastUtil.showNetError(mContext);
    }

    @Override
    public void onPraiseCommentSuccess(CommentBean commentBean) {

    }

    @Override
    public void onPraiseCommentFailed(String msg) {

    }

    @Override
    public void onPraiseCommentError() {
        // The presenter reports a failed praise request of a post here.
        onPraiseDynamicError();
    }

    @Override
    public void showProgress(String msg) {
    }
    /**
     * Applies a changed remark name to every row by that user. An empty user id or an empty name
     * changes nothing.
     */
    private class RemarkNameChangeReciever extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String nickName = intent.getStringExtra("remarkName");
            String userId = intent.getStringExtra("userid");
            if(!TextUtils.isEmpty(userId)){
                for (int i=0;i<data.size();i++){
                    if(userId.equals(data.get(i).getUserId())){
                        if(!TextUtils.isEmpty(nickName)){
                            data.get(i).setNickName(nickName);
                            adapter.notifyItemChanged(i+1);
                        }
                    }
                }
            }
        }
    }
}
