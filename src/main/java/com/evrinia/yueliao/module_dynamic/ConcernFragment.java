/*
 * Shows a paged feed of posts in a RecyclerView, fetched through DynamicListPresenter for followed
 * users or, when a "location" argument is set, for one place. Loads start in realLoadData. The
 * presenter answers on the ListContract.IDynamicListView callbacks, which replace the shared data
 * list on page 1 and append to it otherwise, then end the SmartRefreshLayout refresh or load-more
 * state. Taps on parts of an item open detail, comment, location, topic or profile screens, and
 * onActivityResult, EventBus events and a remark-name broadcast write changes back into the same
 * list. Praise and collect requests disable their tapped view until the presenter replies, and a
 * scroll listener picks the active video item that ListVideoUtil plays while the fragment is
 * visible.
 */
package com.evrinia.yueliao.module_dynamic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrinia.yueliao.module_base.BaseApplication;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.dialog.DownloadPresenter;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.mvp.BaseMVPFragment;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.define.PraiseView;
import com.evrinia.yueliao.module_base.funtion.audio.AudioManagerUtil;
import com.evrinia.yueliao.module_base.funtion.audio.voice.ListVideoUtil;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoiceManager;
import com.evrinia.yueliao.module_base.funtion.dynamic.CommentBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.PublicMessageBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.ShortVideoControlView;
import com.evrinia.yueliao.module_base.funtion.other.pictureviewer.ImagePagerActivity;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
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
import com.evrinia.yueliao.module_dynamic.topic.TopicCircleActivity;
import com.evrinia.yueliao.module_dynamic.topic.TopicDynamicListBean;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the presenter's view, as the short-video controller the list items call back into, and
 * as the listener of the more-action sheet. createPresenter supplies the DynamicListPresenter that
 * the base class keeps in mPresenter.
 */
public class ConcernFragment extends BaseMVPFragment<ListContract.IDynamicListView, DynamicListPresenter>
        implements View.OnClickListener, ShortVideoControlView.VideoViewController, ListContract.IDynamicListView,
        SheetDialogFragment.OnDynamicActionClickListener
{

    private TextView tvEmpty;
    private TextView tv_reload;
    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    /**
     * The list instance itself is handed to MultiItemAdapter and DynamicVideoScrollListener, so
     * every add, remove or set here must be followed by an adapter notify call, or the views drift
     * from the data.
     */
    List<DynamicBean> data = new ArrayList<>();
    MultiItemAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Both the request size and the end-of-feed test: a reply with fewer than 20 posts marks the
     * footer as having no more data.
     */
    static final int PAGE_SIZE = 20;
    /**
     * Only compared with 1. When it is 1, the success callbacks clear the list before adding; any
     * other value makes them append.
     */
    int page = 1;
    /**
     * Filled after the first layout pass: x gets the refresh layout's top on screen and y its
     * height. The same Point object is given to the scroll listener, so the listener sees these
     * values once the posted task has run.
     */
    Point point = new Point();

    /**
     * Empty selects the follower feed and the tourist screen for guests. Any non-empty value
     * selects the location feed and skips the tourist check.
     */
    String loccation = "";

    /**
     * Request code for the comment input screen. Its result is accepted but nothing is done with
     * it.
     */
    static final int request_comment_code = 293;

    /**
     * Detail screen result carries the edited post as JSON, which is merged back into the list.
     */
    private static final int REQUEST_VIEW_DETAILS = 1678;
    /**
     * Detail screen opened for the forwarded original of a post. Its result is ignored.
     */
    private static final int REQUEST_VIEW_TRANSMIT_DETAILS = 1232;
    /**
     * Scope picker result. The chosen scope is sent to the presenter for dynamicBeanForMoreAction.
     */
    private static final int REQUEST_EDIT_SCOPE_CODE = 9721;
    /**
     * Topic and circle screens return a list of changed posts that replace matching entries.
     */
    private static final int REQUEST_VIEW_TOPIC_LIST = 1902;
    /**
     * Shares its result handling with the topic request code.
     */
    private static final int REQUEST_VIEW_LOCATION_LIST = 5211;

    /**
     * The last tapped praise view. Its tag holds the DynamicBean the pending praise reply applies
     * to.
     */
    private PraiseView praiseView;
    /**
     * True while a praise request is out. Its result is applied to the item in praiseView's tag.
     */
    private boolean praising;
    private LottieAnimationView ivGreat;

    /**
     * Set when the more-action sheet opens. Delete, scope edit and report act on it, and their
     * success callbacks look it up in data by identity.
     */
    DynamicBean dynamicBeanForMoreAction;
    /**
     * Tracks which item is the active video and is paused, resumed and hidden together with the
     * fragment.
     */
    private DynamicVideoScrollListener dynamicVideoScrollListener;
    private AudioManagerUtil audioManagerUtil;
    /**
     * Set from both setUserVisibleHint and onHiddenChanged. While true, a newly active video is
     * only marked paused instead of being shown.
     */
    private boolean isHidden;
    /**
     * Becomes true on the first realLoadData call. After that, setUserVisibleHint stops starting
     * its own first-page load.
     */
    private boolean isLoadData;
    /**
     * Offline panel. It is shown only when a follower load errors with an empty list, and is
     * hidden by a successful load or by its reload button.
     */
    private LinearLayout layout_offnet;
    private String TAG = "FollowerDynamicsFragment2";
    /**
     * Parses the JSON post returned by the detail screen.
     */
    private Gson gson = new Gson();

    /**
     * Returns the live list the adapter renders, so callers that change it must also notify the
     * adapter.
     */
    public List<DynamicBean> getData() {
        return data;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_concern_dynamic;
    }

    /**
     * Entry point the base fragment calls to start loading. refreshLogin reuses it after login
     * changes.
     */
    @Override
    protected void loadData() {
        loadDataInit();
    }

    /**
     * A guest on the follower feed gets the tourist panel with nested scrolling off. Otherwise the
     * page counter is reset, the first page is requested, and the header refresh is started.
     * hideTourist then clears any earlier tourist panel.
     */
    private void loadDataInit() {
        if (UserInfoUtil.isTourist() && TextUtils.isEmpty(loccation)) {
            refreshLayout.setEnableNestedScroll(false);
            showTourist(ModuleBase.getContext().getString(com.evrinia.yueliao.module_base.R.string.no_login_dynamic),
                    com.evrinia.yueliao.module_base.R.mipmap.ic_no_login_dynamic);
        } else {
            page = 1;
            realLoadData("");
            refreshLayout.setEnableNestedScroll(true);
            refreshLayout.autoRefresh();
            hideTourist();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getString returns null when the key is absent. Every later test uses TextUtils.isEmpty,
        // which treats null like an empty string, so both select the follower feed.
        loccation = getArguments() != null ? getArguments().getString("location") : "";
    }

    /**
     * Runs once per view. The receiver registered first is removed in onDestroy. EventBus
     * registration comes last, so events only arrive once the adapter and list views exist.
     */
    @Override
    protected void initView(View rootView) {
        registBroadcastReciever(getActivity());
        tvEmpty = (TextView) rootView.findViewById(R.id.tv_empty);
        layout_offnet = (LinearLayout) rootView.findViewById(R.id.offnet_layout);
        tv_reload = (TextView) rootView.findViewById(R.id.reload_tv);
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the panel before autoRefresh lets the refresh listener's result decide
                // whether it comes back.
                layout_offnet.setVisibility(View.GONE);
                refreshLayout.autoRefresh();
            }
        });
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // Adds an 8dp gap between posts, drawn in the page background colour.
        RecycleViewDivider itemDecoration = new RecycleViewDivider(mContext, LinearLayoutManager.HORIZONTAL,
                ScreenUtil.dp2px(mContext, 8), getResources().getColor(R.color.color_bg_f5f7fa));
        recyclerView.addItemDecoration(itemDecoration);

        // Created before the adapter because the adapter needs it. The same instance is later
        // bound to the RecyclerView and driven by the active-video callback.
        listVideoUtil = new ListVideoUtil(this.mContext);
        adapter = new MultiItemAdapter(data, listVideoUtil);
        // item is the adapter position and indexes data directly. Each branch picks an action by
        // the id of the tapped child view.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int item) {
                int viewId = view.getId();
                // The container and the text body both open the detail screen with an empty
                // comment count.
                if (viewId == R.id.container || viewId == R.id.tv_content) {
                    gotoDyanamicDetailActivity(data.get(item), "", REQUEST_VIEW_DETAILS);
                } else if (viewId == R.id.tv_location) {
                    // Opens the posts of the tapped location for a result, so changes made there
                    // are merged back through REQUEST_VIEW_LOCATION_LIST.
                    ShowLocationActivity.startDynamicOfOnePlaceActivityForResult(ConcernFragment.this,
                            data.get(item).getLocation(), REQUEST_VIEW_LOCATION_LIST);
                } else if (viewId == R.id.iv_avatar || viewId == R.id.tv_name) {
                    // Both branches build the same profile route with the same user id and the
                    // same two fixed extras; only the order of the calls differs.
                    if (CoreManager.readConfigBean().getIsDynamic() == 1) {
                        ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                                .withString("KEY_FROM_ADD_TYPE", "6")
                                .withString("KEY_FROM_ADD_NEW_TYPE", "9")
                                .withString("userId", data.get(item).getUserId()).navigation();
                    } else {
                        ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                                .withString("userId", data.get(item).getUserId())
                                .withString("KEY_FROM_ADD_TYPE", "6")
                                .withString("KEY_FROM_ADD_NEW_TYPE", "9")
                                .navigation();
                    }
                } else if (viewId == R.id.tv_send_to_other) {
                    // The share dialog can start the publish screen, whose result is posted to
                    // other screens as an EventMessage.
                    showShareDialog(data.get(item));
                } else if (viewId == R.id.tv_comment) {
                    // When getIsAllowComment returns 1, the tap on the comment button does
                    // nothing.
                    if (data.get(item).getIsAllowComment() == 1) {
                        return;
                    }

                    // The button's own text decides the target. A positive number such as "12"
                    // opens the comment list sliding up from the bottom. "0", or text that is not
                    // a number and makes Integer.valueOf throw, falls through to the comment input
                    // screen.
                    if (view instanceof TextView) {
                        String strContent = ((TextView) view).getText().toString();
                        try {
                            int comment_int = Integer.valueOf(strContent).intValue();
                            if (comment_int > 0) {
                                Intent intent = new Intent(getActivity(), CommentActivity.class);
                                intent.putExtra("DynamicBean", data.get(item));
                                intent.putExtra("comment_num", data.get(item).getCommentCountString());
                                intent.putExtra("comment_type", "0");
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Reached when there are no comments yet or the label is not numeric.
                    CommentInputActivity.startCommentInputActivityForResult(ConcernFragment.this, data.get(item), request_comment_code, "0");
                } else if (viewId == R.id.praiseView) {
                    // Only one praise view is tracked at a time. It carries its bean as a tag and
                    // stays disabled until the presenter replies, so a tap while another praise
                    // request is out is ignored.
                    if (!praising) {
                        // The flag and the disabled view are cleared by every praise callback:
                        // success, failure and error.
                        praising = true;
                        praiseView = (PraiseView) view;
                        praiseView.setTag(data.get(item));
                        praiseView.setEnabled(false);
                        mPresenter.praiseOrCancelDynamic(data.get(item));
                    }
                } else if (viewId == R.id.iv_more_action) {
                    // Remembered for the sheet's callbacks, which arrive later through
                    // onDeleteClick, onEditScopeClick or onReportClick.
                    dynamicBeanForMoreAction = data.get(item);
                    // The follow option is offered only for posts by other users. This throws if
                    // the post has no user id.
                    boolean isShowFollow = !data.get(item).getUserId().equals(CoreManager.getSelf(mContext).getUserId());
                    SheetDialogFragment sheetDialogFragment = SheetDialogFragment.newIntsance(isShowFollow);
                    sheetDialogFragment.setListener(ConcernFragment.this);
                    SheetDialogFragment.show(sheetDialogFragment, getChildFragmentManager());
                } else if (viewId == R.id.tv_more) {
                    // Also rebinds the row so that it redraws after the tap on "more".
                    gotoDyanamicDetailActivity(data.get(item), "", REQUEST_VIEW_DETAILS);
                    adapter.notifyItemChanged(item);
                } else if (viewId == R.id.constraint_transmit || viewId == R.id.tv_transmit_content) {
                    // A forwarded post's detail is opened for its original. A new DynamicBean is
                    // built from the transmit body's id, author, body and time, and the detail
                    // result for it is ignored.
                    DynamicBean transmitDynamicBean = data.get(item);
                    if (transmitDynamicBean == null || transmitDynamicBean.getTransmitBody() == null)
                        return;

                    DynamicBean transmitDynamicBeanSelf = new DynamicBean();
                    transmitDynamicBeanSelf.setMessageId(transmitDynamicBean.getTransmitBody().getMessageId());
                    transmitDynamicBeanSelf.setNickName(transmitDynamicBean.getTransmitBody().getUserNickName());
                    transmitDynamicBeanSelf.setBody(transmitDynamicBean.getTransmitBody());
                    transmitDynamicBeanSelf.setUserId(transmitDynamicBean.getTransmitBody().getUserId());
                    transmitDynamicBeanSelf.setTime(transmitDynamicBean.getTransmitBody().getTime());

                    gotoDyanamicDetailActivity(transmitDynamicBeanSelf, "", REQUEST_VIEW_TRANSMIT_DETAILS);
                } else if (viewId == R.id.iv_collect) {
                    // Only one collect view is tracked. A view still waiting from an earlier tap
                    // is re-enabled before the new one takes its place, so it is not left
                    // disabled.
                    if (ivCollect != null) {
                        ivCollect.setEnabled(true);
                    }
                    ivCollect = (LottieAnimationView) view;
                    ivCollect.setEnabled(false);
                    // getIsCollect of 1 means the post is already collected, so the tap removes
                    // it. Any other value adds it. Both calls pass the current access token.
                    if (data.get(item).getIsCollect() == 1) {
                        mPresenter.deleteCollectDynamic(CoreManager.getSelfStatus(mContext).accessToken, data.get(item));
                    } else {
                        mPresenter.collectDynamic(CoreManager.getSelfStatus(mContext).accessToken, data.get(item));
                    }
                } else if (viewId == R.id.ll_show_circle) {
                    // Opens the circle's posts with a fixed source value. Changed posts come back
                    // under the topic request code.
                    TopicCircleActivity.
                            startTopicDynamicActivityForResult(ConcernFragment.this,
                                    data.get(item).getCircleName(), data.get(item).getCircleCode(),
                                    REQUEST_VIEW_TOPIC_LIST, "6");
                } else if (viewId == R.id.ll_show_game) {
                    String gameId = data.get(item).getGameId();
                    // Only the game id is passed to start the game; the other arguments are null
                    // or empty.
                    DownloadPresenter.startGame(getActivity(), null, gameId, "", "");
                }
            }

        });
        adapter.setOnTransmitUserClickListner(new MultiItemAdapter.OnTransmitUserClickListner() {
            @Override
            public void onClickTransmitUser(String transmitMessageId,
                                            String transmitUserName,
                                            String userId) {
                // Opens the profile of the author of the forwarded original, with the same fixed
                // extras as an avatar tap.
                ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                        .withString("userId", userId)
                        .withString("KEY_FROM_ADD_TYPE", "6")
                        .withString("KEY_FROM_ADD_NEW_TYPE", "9")
                        .navigation();
            }

        });
        // Only the voice view shows anything. The method returns true for every child, so every
        // long press is consumed.
        adapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int item) {
                int voiceWidth, voiceHeight;
                int popupHeight, popupWidth;
                if (view.getId() == R.id.view_voice) {
                    // The popup offers the opposite of the saved speakerphone setting. With no
                    // saved value, the setting counts as on and the popup offers turning it off.
                    boolean isSpeakerphoneOff = SPUtils.getBoolean(mContext, "SPEAKERPHONE_OFF", false);
                    ConcernFragment.this.setupPopuWindow(!isSpeakerphoneOff);
                    voiceWidth = view.getWidth();
                    voiceHeight = view.getHeight();
                    // 测量PopUpWindow的宽高
                    View pv = popupWindow.getContentView();
                    // Measuring with UNSPECIFIED gives the content's natural size before the popup
                    // is shown, so it can be centred.
                    pv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    popupHeight = pv.getMeasuredHeight();
                    popupWidth = pv.getMeasuredWidth();
                    // 确定位置
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    // Centres the popup over the voice view and lifts it by the view's height plus
                    // 10dp. Example: a view at x 100, width 200, height 60 and top 500, with a
                    // popup 120 wide and 10dp being 30px, gives x = 100 + 40 = 140 and y = 500 -
                    // 30 - 60 = 410.
                    int x = location[0] + (voiceWidth - popupWidth) / 2;
                    int y = location[1] - ScreenUtil.dp2px(mContext, 10) - voiceHeight;
                    popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
                }
                return true;
            }
        });
        // An empty url means the tap was not on a picture. A non-empty url opens the image pager
        // with a shared-element transition.
        adapter.setOnGirdImageClickListener(new MultiItemAdapter.OnGirdImageClickListener() {
            @Override
            public void onImageClick(boolean hasVideo,
                                     RecyclerView gridImageRecycler,
                                     View sharedElement,
                                     DynamicBean dynamicBean,
                                     String url, int item) {
                if (TextUtils.isEmpty(url)) {
                    // hasVideo here means the post's content sits in its transmit body, so the
                    // forwarded original is opened the same way as a tap on the forwarded block.
                    if (hasVideo) {
                        DynamicBean transmitDynamicBean = dynamicBean;
                        if (transmitDynamicBean == null || transmitDynamicBean.getTransmitBody() == null)
                            return;

                        DynamicBean transmitDynamicBeanSelf = new DynamicBean();
                        transmitDynamicBeanSelf.setMessageId(transmitDynamicBean.getTransmitBody().getMessageId());
                        transmitDynamicBeanSelf.setNickName(transmitDynamicBean.getTransmitBody().getUserNickName());
                        transmitDynamicBeanSelf.setBody(transmitDynamicBean.getTransmitBody());
                        transmitDynamicBeanSelf.setUserId(transmitDynamicBean.getTransmitBody().getUserId());
                        transmitDynamicBeanSelf.setTime(transmitDynamicBean.getTransmitBody().getTime());

                        gotoDyanamicDetailActivity(transmitDynamicBeanSelf, "", REQUEST_VIEW_TRANSMIT_DETAILS);
                    } else {
                        DetailsActivity.startDynamicDetailsActivityForResult(ConcernFragment.this,
                                dynamicBean, REQUEST_VIEW_DETAILS);
                    }

                } else {
                    // Kept so that onMapSharedElements can find the same grid cell and image url
                    // when the pager returns.
                    gridImageRecyclerView = gridImageRecycler;
                    if (hasVideo) {
                        shareElementDynamicBeanBody = dynamicBean.getTransmitBody();
                    } else {
                        shareElementDynamicBeanBody = dynamicBean.getBody();
                    }
                    // The grid's own adapter data supplies the url list when the grid exists.
                    // Either way the picked image is item within the stored body's images, so both
                    // lists must be in the same order.
                    if (gridImageRecycler != null) {
                        MultiItemAdapter.MyGridViewAdapter imageGirdAdapter =
                                (MultiItemAdapter.MyGridViewAdapter) gridImageRecyclerView.getAdapter();
                        List<PublicMessageBean.Resource> images = imageGirdAdapter.getData();
                        ImagePagerActivity.
                                startImagePagerActivityShareElements(getActivity(),
                                        getDynamicImagesUrl(images),
                                        shareElementDynamicBeanBody.getImages().get(item).getOriginalUrl(),
                                        item, sharedElement);
                    } else {
                        ImagePagerActivity.startImagePagerActivityShareElements(getActivity(),
                                getDynamicImagesUrl(shareElementDynamicBeanBody.getImages()),
                                shareElementDynamicBeanBody.getImages().get(item).getOriginalUrl(),
                                item, sharedElement);
                    }
                }
            }
        });
        // A topic tag opens that topic's posts. Posts changed there come back under
        // REQUEST_VIEW_TOPIC_LIST.
        adapter.setOnTopicClickListener(new MultiItemAdapter.OnTopicClickListener() {
            @Override
            public void onTopicClick(String topic) {
                TopicActivity.startTopicDynamicActivityForResult(ConcernFragment.this, topic, REQUEST_VIEW_TOPIC_LIST);
            }
        });
        recyclerView.setAdapter(adapter);
        // The trailing 0 is passed as given. The listener shares data, the adapter and point with
        // this fragment.
        dynamicVideoScrollListener = new DynamicVideoScrollListener(data, recyclerView, adapter, point, 0);
        listVideoUtil.bind(recyclerView);

        // Called when the listener picks or drops the active video item. activeVideoItem indexes
        // data.
        dynamicVideoScrollListener.setOnActiveVideoItemChangeListener(new DynamicVideoScrollListener.
                OnActiveVideoItemChangeListener() {
            @Override
            public void onActiveVideoItemChange( boolean isActive, int activeVideoItem) {
                // Debug log of every change of the active item.
                Log.e("lzs","isActive:" + isActive + "  position:" + activeVideoItem);
                if (isActive) {
                    DynamicBean dynamicBean = data.get(activeVideoItem);
                    playingVideoDynamicBean = dynamicBean;
                    // Leaves when there is no body, or when a post that is not of type 7 has no
                    // videos.
                    if (playingVideoDynamicBean == null || playingVideoDynamicBean.getBody() == null
                            || (playingVideoDynamicBean.getBody().getType() != 7
                            && (playingVideoDynamicBean.getBody().getVideos() == null
                            || playingVideoDynamicBean.getBody().getVideos().size() == 0))) {
                        return;
                    }


                    // Type 7 posts take their video from the transmit body, so they leave when it
                    // has no videos.
                    if (playingVideoDynamicBean == null || playingVideoDynamicBean.getBody() == null
                            || (playingVideoDynamicBean.getBody().getType() == 7
                            && (playingVideoDynamicBean.getTransmitBody() == null || playingVideoDynamicBean.getTransmitBody().getVideos() == null
                            || playingVideoDynamicBean.getTransmitBody().getVideos().size() == 0))) {
                        return;
                    }
                    // Only the first video of a post is played.
                    PublicMessageBean.Resource video;
                    if (playingVideoDynamicBean.getBody().getType() == 7) {
                        video = playingVideoDynamicBean.getTransmitBody().getVideos().get(0);
                    } else {
                        video = playingVideoDynamicBean.getBody().getVideos().get(0);
                    }
                    // While the fragment is hidden, the video is not shown and the post is only
                    // marked paused.
                    if (!isHidden) {
                        listVideoUtil.showVideoView(activeVideoItem, recyclerView,
                                video.getOriginalUrl(), playingVideoDynamicBean.getMessageId());
                    } else {
                        playingVideoDynamicBean.setPause(true);
                    }
                } else {
                    // Before the active item is dropped, its playback position is saved on the
                    // post so the row can show where it stopped. Then the player pauses.
                    if (playingVideoDynamicBean != null) {
                        int currentProgress = listVideoUtil.
                                getCurrentProgress(playingVideoDynamicBean.getMessageId());
                        playingVideoDynamicBean.setCurrent(currentProgress);
                    }
                    playingVideoDynamicBean = null;
                    listVideoUtil.pauseVideoView();
                }
            }
        });
        recyclerView.addOnScrollListener(dynamicVideoScrollListener);

        // Pull to refresh always restarts at page 1 from an empty last id. When offline, it ends
        // at once with a toast.
        refreshLayout.setOnRefreshListener(layout -> {
            if (NetworkConnected.isNetworkConnected(getActivity())) {
                page = 1;
                realLoadData("");
            } else {
                refreshLayout.finishRefresh();
                Toast.makeText(getActivity(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
        refreshLayout.setOnLoadMoreListener(layout -> {
            // With no post loaded, or when offline (with a toast), load-more is finished at once
            // and the page counter is left unchanged.
            if (data.isEmpty()) {
                refreshLayout.finishLoadMore();
            } else if (NetworkConnected.isNetworkConnected(getActivity())) {
                // page only needs to differ from 1 so that the next success appends. The request
                // itself is keyed by the last post's message id, not by page.
                page++;
                page++;
                realLoadData(data.get(data.size() - 1).getMessageId());//加载下一页
            } else {
                refreshLayout.finishLoadMore();
                Toast.makeText(getActivity(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
        // Posted so that it runs after layout, when the location on screen and the height are real
        // values rather than zero.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                int[] n = new int[2];
                refreshLayout.getLocationOnScreen(n);
                point.x = n[1];
                point.y = refreshLayout.getHeight();
            }
        });

        // A location feed starts loading as soon as the view exists, without waiting for
        // visibility or for loadData.
        if (!TextUtils.isEmpty(loccation)) {
            realLoadData("");
        }
        // Installed here once, and again in setUserVisibleHint whenever the fragment becomes
        // visible while resumed.
        setShareElementCallback();

        EventBus.getDefault().register(this);
    }

    /**
     * Builds a new popup each time and replaces the field. onClick dismisses whichever popup was
     * built last.
     */
    private void setupPopuWindow(boolean speakerphoneStatus) {
        popupWindow = new PopupWindow(mContext);
        // 设置触摸外面时消失
        popupWindow.setOutsideTouchable(true);
        // 设置透明背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // 设置popupWindow弹出窗体的布局文件
        View view = LayoutInflater.from(mContext).inflate(R.layout.popu_speakonphone, null);
        TextView tvSpeakOnPhone = (TextView) view.findViewById(R.id.tv_speakonphone);
        // speakerphoneStatus true shows the "turn off" label, false the "turn on" label.
        tvSpeakOnPhone.setText(speakerphoneStatus ? getResources().getString(R.string.speakphone_off) :
                getResources().getString(R.string.speakphone_on));
        tvSpeakOnPhone.setOnClickListener(this);
        popupWindow.setContentView(view);
    }


    /**
     * Each opening writes a statistics row through the app DAO with fixed values and the post's
     * ids. The target depends on the item type: short-video posts go to the video detail screen
     * and all others to the regular detail screen.
     */
    private void gotoDyanamicDetailActivity(DynamicBean dynamicBean, String comment_num, int request_code) {
        BaseApplication.getDao().addData("data_statistcal_tb", "Event_OpenDynamicDetailScene",
                "16", dynamicBean.getMessageId(),
                dynamicBean.getUserId(),
                "0",
                "0",
                "0");
        if (dynamicBean.getItemType() == DynamicBean.type_short_video) {
            VideoDetailsActivity.startDynamicVideoDetailsActivityForResult(ConcernFragment.this, request_code, comment_num,
                    dynamicBean);
        } else {
            DetailsActivity.startDynamicDetailsActivityForResult(ConcernFragment.this, dynamicBean, comment_num, request_code);
        }
    }

    /**
     * Request code of the publish screen that the share dialog opens.
     */
    private static final int REQUEST_SHARE_DYNAMIC_CODE = 124;

    /**
     * When the tapped share option opens the publish screen, it passes the fixed value 4 and "0"
     * when the body's video list is not null, "1" otherwise. An empty but non-null list still
     * counts as video.
     */
    private void showShareDialog(DynamicBean mDynamicBean) {
        ShareDynamicDialog mShareDynamicDialog;
        mShareDynamicDialog = new ShareDynamicDialog(getActivity(), mDynamicBean, new ShareDynamicDialog.onItemClick() {
            @Override
            public void onDynamicClick() {

                if (mDynamicBean.getBody().getVideos() != null) {
                    PublishActivity.shareDynamicStartActivityForResult(ConcernFragment.this, REQUEST_SHARE_DYNAMIC_CODE, mDynamicBean, 4, "0");
                } else {
                    PublishActivity.shareDynamicStartActivityForResult(ConcernFragment.this, REQUEST_SHARE_DYNAMIC_CODE, mDynamicBean, 4, "1");
                }
            }
        });
        mShareDynamicDialog.show();

    }

    /**
     * The exit callback belongs to the host activity, which other fragments can also set. That is
     * why it is installed again when this fragment becomes visible.
     */
    private void setShareElementCallback() {
        getActivity().setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                // Makes shared Fresco drawee views visible again at the end of the transition.
                for (View view : sharedElements) {
                    if (view instanceof SimpleDraweeView) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);
                // On return from the pager, the mapping is replaced with the grid cell at
                // reenterIndex, keyed by its original url. It only applies while that cell is laid
                // out, since findViewByPosition returns null for positions that are not shown.
                if (gridImageRecyclerView != null && reenterIndex >= 0) {
                    String url = shareElementDynamicBeanBody.getImages().get(reenterIndex).getOriginalUrl();
                    ViewGroup viewGroup = (ViewGroup) gridImageRecyclerView.getLayoutManager().findViewByPosition(reenterIndex);
                    RoundedImageView imageView = (RoundedImageView) viewGroup.findViewById(R.id.iv_image);
                    names.clear();
                    sharedElements.clear();
                    sharedElements.put(url, imageView);
                }
                // Reset on every mapping, so a stored index is used for one return only.
                reenterIndex = -1;
            }
        });
    }

    /**
     * A null list gives an empty list. Every resource adds its original url in order, so indexes
     * match the images.
     */
    private List<String> getDynamicImagesUrl(List<PublicMessageBean.Resource> resource) {
        List<String> strings = new ArrayList<>();
        if (resource != null)
            for (int i = 0; i < resource.size(); i++) {
                strings.add(resource.get(i).getOriginalUrl());
            }
        return strings;
    }

    /**
     * Skips empty thumbnails. Example: three images with an empty middle thumbnail give two urls,
     * so these indexes can differ from image indexes.
     */
    private List<String> getDynamicImagesThumbnails(DynamicBean dynamicBean) {
        List<String> strings = new ArrayList<>();
        if (dynamicBean.getBody() == null || dynamicBean.getBody().getImages() == null) {
            return strings;
        }
        List<PublicMessageBean.Resource> resource = dynamicBean.getBody().getImages();
        for (int i = 0; i < resource.size(); i++) {
            if (!TextUtils.isEmpty(resource.get(i).getThumbnailUrl()))
                strings.add(resource.get(i).getThumbnailUrl());
        }
        return strings;
    }

    /**
     * An active position outside the list, such as -1, makes get throw. The exception is swallowed
     * and null is returned.
     */
    private DynamicBean findActiveVideoDynamicBean() {
        int activeItemPosition = dynamicVideoScrollListener.getActiveItemPosition();
        DynamicBean dynamicBean = null;
        try {
            dynamicBean = data.get(activeItemPosition);
        } catch (Exception e) {
        }
        return dynamicBean;
    }

    /**
     * An empty lastId asks for the newest page. The location feed also sends the location string.
     */
    private void realLoadData(String lastId) {
        isLoadData = true;
        if (TextUtils.isEmpty(loccation)) {
            mPresenter.getFollowerDynamicList(PAGE_SIZE, lastId);
        }else {
            mPresenter.getLocationDynamicList(PAGE_SIZE, lastId, loccation);
        }
    }

    /**
     * Pauses the scroll listener, the player and the adapter's own playback together.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i("follower onPause");
        if (dynamicVideoScrollListener != null) {
            dynamicVideoScrollListener.onPause();
        }
        listVideoUtil.onPause();
        adapter.onPause();
    }

    /**
     * The tourist panel is re-checked on every resume, since login state can change elsewhere.
     * Video resumes only when neither this fragment nor its parent is hidden, and the scroll
     * listener's onResume returns true.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (UserInfoUtil.isTourist() && TextUtils.isEmpty(loccation)) {
            showTourist(ModuleBase.getContext().getString(com.evrinia.yueliao.module_base.R.string.no_login_dynamic),
                    com.evrinia.yueliao.module_base.R.mipmap.ic_no_login_dynamic);
        } else {
            hideTourist();
        }
        if ((getParentFragment() == null || !getParentFragment().isHidden()) && !isHidden) {
            if (dynamicVideoScrollListener != null && dynamicVideoScrollListener.onResume()) {
                listVideoUtil.onResume();
            }
        }
    }

    /**
     * Runs on the main thread, so the list and the adapter can be touched directly. Every entry
     * with the matching message id is updated.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void changeComment(EventMessageObj.EventUpdateCommentConn eventUpdateCommentConnect) {
        if (eventUpdateCommentConnect.isUpdate()) {
            for (int i = 0; i < data.size(); i++) {
                DynamicBean dynamicBean = data.get(i);
                if (dynamicBean.getMessageId().equals(eventUpdateCommentConnect.getMessaageId())) {
                    // This event adds one to the comment count.
                    dynamicBean.getCount().setComment(dynamicBean.getCount().getComment() + 1);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Same event subscription as above but for the list event. isAdd chooses between adding one
     * and removing one, and nothing stops the count from going below zero.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void changeComment(EventMessageObj.EventUpdateCommentListConn eventUpdateCommentConnect) {
        if (eventUpdateCommentConnect.isUpdate()) {
            for (int i = 0; i < data.size(); i++) {
                DynamicBean dynamicBean = data.get(i);
                if (dynamicBean.getMessageId().equals(eventUpdateCommentConnect.getMessaageId())) {
                    if (eventUpdateCommentConnect.isAdd()) {
                        dynamicBean.getCount().setComment(dynamicBean.getCount().getComment() + 1);
                    } else {
                        dynamicBean.getCount().setComment(dynamicBean.getCount().getComment() - 1);
                    }
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * 返回该界面时需要作为共享元素还原的图片位置
     */
    int reenterIndex = -1;

    /**
     * Must be called before the return transition maps its elements, or the grid cell is not used
     * as the shared element.
     */
    public void setActivityReenterIndex(int position) {
        reenterIndex = position;
    }

    RecyclerView gridImageRecyclerView;//当前点击的gridImageRecyclerView
    /**
     * The most recent speakerphone popup. It is null until the first long press on a voice view.
     */
    private PopupWindow popupWindow;
    /**
     * The body whose images fed the last pager launch. onMapSharedElements reads its urls by
     * reenterIndex.
     */
    PublicMessageBean.Body shareElementDynamicBeanBody;

    /**
     * The parameter data hides the list field, so the list is always reached through this.data.
     * Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_VIEW_DETAILS: {
                    // The detail screen returns the whole post as a JSON string. Its stick flag is
                    // cleared before the post is stored.
                    String dynamicBeanStr = data.getStringExtra("DynamicBean");
                    DynamicBean dynamicBeanModify = gson.fromJson(dynamicBeanStr, DynamicBean.class);

                    if (dynamicBeanModify != null) {
                        dynamicBeanModify.setStick(0);
                        // Linear search by message id. Only the first match is used.
                        int index = -1;
                        for (int i = 0; i < this.data.size(); i++) {
                            if (this.data.get(i) != null && this.data.get(i).getMessageId().equals(dynamicBeanModify.getMessageId())) {
                                index = i;
                                break;
                            }
                        }
                        //列表中包含该item则，同步list中的隶属该item的对象
                        if (index >= 0) {
                            // A deleted post is removed and the whole list rebinds. Otherwise the
                            // returned object replaces the old one at the same position.
                            if (dynamicBeanModify.isDelete()) {//删除
                                LogUtil.i("删除动态");
                                this.data.remove(index);
                                adapter.notifyDataSetChanged();
                            } else {//更新
                                LogUtil.i("更新动态");
                                this.data.set(index, dynamicBeanModify);
                                adapter.notifyItemChanged(index);
                            }
                        } else {//列表中没有该item则发送事件
                            // A post not found in this list is passed on over EventBus, so other
                            // lists can apply the change.
                            EventMessage eventMessage = new EventMessage();
                            eventMessage.dynamicBean = dynamicBeanModify;
                            EventBus.getDefault().post(eventMessage);
                        }
                    }
                }
                break;
                case REQUEST_VIEW_TOPIC_LIST:
                case REQUEST_VIEW_LOCATION_LIST: {
                    // Accepts the list either as a Parcelable array or, failing that, as a JSON
                    // string under the same key.
                    List<DynamicBean> dynamicBeans = data.getParcelableArrayListExtra("DynamicBean_List");
                    if (dynamicBeans == null && data.getStringExtra("DynamicBean_List") != null) {
                        dynamicBeans = new Gson().fromJson(data.getStringExtra("DynamicBean_List"), new TypeToken<List<DynamicBean>>() {
                        }.getType());
                    }
                    if (dynamicBeans != null) {
                        // Each returned post replaces every entry with the same message id, so a
                        // post listed twice is updated in both places.
                        for (int i = 0; i < dynamicBeans.size(); i++) {
                            for (int j = 0; j < this.data.size(); j++) {
                                if (this.data.get(j).getMessageId().equals(dynamicBeans.get(i).getMessageId())) {
                                    this.data.set(j, dynamicBeans.get(i));
                                    adapter.notifyItemChanged(j);
                                }
                            }
                        }
                    }
                }
                break;
                // Both results are accepted without changing the list.
                case REQUEST_VIEW_TRANSMIT_DETAILS:
                case request_comment_code:
                    break;
                case REQUEST_EDIT_SCOPE_CODE: {
                    if (data != null) {
                        ScopeBean editScopeBean = data.getParcelableExtra("DynamicScopeBean");
                        if (editScopeBean != null) {
                            // Uses the post remembered when the more-action sheet opened. The list
                            // is updated only once the presenter reports success.
                            mPresenter.editDynamicScope(dynamicBeanForMoreAction.getMessageId(), editScopeBean);
                        }
                    }
                }
                break;
                case REQUEST_SHARE_DYNAMIC_CODE:
                    // The shared post comes back as a Parcelable and is passed on over EventBus.
                    DynamicBean shareDynamicBean = data.getParcelableExtra("DynamicBean");
                    EventMessage eventMessage2 = new EventMessage();
                    eventMessage2.dynamicBean = shareDynamicBean;
                    EventBus.getDefault().post(eventMessage2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created in initView, so it is null before the view exists. That is why setUserVisibleHint
     * checks for null.
     */
    ListVideoUtil listVideoUtil;
    /**
     * The post whose video is playing. It is cleared when the active item is dropped.
     */
    DynamicBean playingVideoDynamicBean;

    /**
     * Can run before or after the view exists. It starts the first load once, tracks isHidden, and
     * pauses or resumes video and adapter playback as visibility changes.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (UserInfoUtil.isTourist() && TextUtils.isEmpty(loccation)) {
            showTourist(ModuleBase.getContext().getString(com.evrinia.yueliao.module_base.R.string.no_login_dynamic),
                    com.evrinia.yueliao.module_base.R.mipmap.ic_no_login_dynamic);
        } else {
            hideTourist();
            // Only the first visible call loads. Once isLoadData is set, later calls leave the
            // list alone.
            if (!isLoadData && isVisibleToUser) {
                page = 1;
                realLoadData("");
                refreshLayout.setEnableNestedScroll(true);
                refreshLayout.autoRefresh();
            }
        }
        // Must be set before the resume check below, which reads it.
        isHidden = !isVisibleToUser;
        LogUtil.i("follower setUserVisibleHint:" + isVisibleToUser);
        if (dynamicVideoScrollListener != null) {
            dynamicVideoScrollListener.setUserVisibleHint(isVisibleToUser);
        }
        if (isVisibleToUser) {
            if ((getParentFragment() == null || !getParentFragment().isHidden()) && !isHidden) {
                if (dynamicVideoScrollListener != null && dynamicVideoScrollListener.onResume()) {
                    LogUtil.i("follower listVideoHelper  onResume:" + isVisibleToUser);
                    listVideoUtil.onResume();
                }
            }
            // The shared-element callback is reinstalled only while resumed, since the activity's
            // exit callback is used on the next transition.
            if (isResumed()) {
                setShareElementCallback();
            }
        }
        // Both are null-checked because this can be called before initView has created them.
        if (!isVisibleToUser && adapter != null) {
            adapter.onPause();
        }
        if (!isVisibleToUser && listVideoUtil != null) {
            LogUtil.i("follower listVideoHelper onPause:" + isVisibleToUser);
            listVideoUtil.onPause();
        }
    }

    /**
     * Removes the receiver, releases the player and leaves EventBus, undoing the registrations
     * made in initView.
     */
    @Override
    public void onDestroy() {
        unregistBroadcastReciever(mContext);
        if (listVideoUtil != null) {
            listVideoUtil.onDestory();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public DynamicListPresenter createPresenter() {
        return new DynamicListPresenter();
    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showProgress(String progressTip) {

    }

    /**
     * A page-1 reply shows the empty label only when it holds no posts, ends the header refresh
     * and clears the old list. Any reply below PAGE_SIZE closes the footer: 7 posts means no more
     * data, 20 allows another load.
     */
    @Override
    public void onGetFollowerDynamicListSuccess(List<DynamicBean> dynamicBeans) {
        layout_offnet.setVisibility(View.GONE);
        if (page == 1) {
            if (dynamicBeans.size() == 0) {
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                tvEmpty.setVisibility(View.GONE);
            }
            refreshLayout.finishRefresh();
            data.clear();
        }
        if (dynamicBeans.size() < PAGE_SIZE) {
            refreshLayout.finishLoadMoreWithNoMoreData();
            refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        } else {
            refreshLayout.finishLoadMore();
        }
        data.addAll(dynamicBeans);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the spinners are stopped. The list and the page counter stay as they were.
     */
    @Override
    public void onGetFollowerDynamicListFailed(String failMsg) {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    /**
     * A toast is shown when posts are already listed. The offline panel takes over only when the
     * list is empty.
     */
    @Override
    public void onGetFollowerDynamicListError() {
        if (data.size() > 0) {
            ToastUtil.showErrorNet(mContext);
            layout_offnet.setVisibility(View.GONE);
        } else {
            layout_offnet.setVisibility(View.VISIBLE);
        }
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    /**
     * Unlike the follower reply, the header refresh is ended on every page here, and the offline
     * panel is left as it is.
     */
    @Override
    public void onGetLocationDynamicListSuccess(List<DynamicBean> dynamicBeans) {
        refreshLayout.finishRefresh();
        if (page == 1) {
            if (dynamicBeans.size() == 0) {
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                tvEmpty.setVisibility(View.GONE);
            }
            data.clear();
        }
        if (dynamicBeans.size() < PAGE_SIZE) {
            refreshLayout.finishLoadMoreWithNoMoreData();
            refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        } else {
            refreshLayout.finishLoadMore();
        }
        data.addAll(dynamicBeans);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGetLocationDynamicFailed(String failMsg) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /**
     * A location error only shows the network toast, even when the list is empty.
     */
    @Override
    public void onGetLocationDynamicError() {
        ToastUtil.showErrorNet(mContext);
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    /**
     * Replies for the other list kinds the contract defines are not used by this feed and have
     * empty bodies.
     */
    @Override
    public void onGetMyselfDynamicListSuccess(List<DynamicBean> dynamicBeans) {

    }

    @Override
    public void onGetMyselfDynamicListFailed(String failMsg) {

    }

    @Override
    public void onGetMyselfDynamicListError() {

    }

    @Override
    public void onGetOtherDynamicListSuccess(List<DynamicBean> dynamicBeans) {

    }

    @Override
    public void onGetOtherDynamicListFailed(String failMsg) {

    }

    @Override
    public void onGetOtherDynamicListError() {

    }

    @Override
    public void onGetCircleDynamicListSuccess(List<DynamicBean> dynamicBeans) {

    }

    @Override
    public void onGetCircleDynamicListFailed(String failMsg) {

    }

    @Override
    public void onGetSquareDynamicListSuccess(List<DynamicBean> dynamicBeans) {

    }

    @Override
    public void onGetSquareDynamicListFailed(String failMsg) {

    }

    @Override
    public void onGetSquareDynamicListError() {

    }

    @Override
    public void onGetTopicListSuccess(List<SubjectItemBean> datas) {

    }

    @Override
    public void onGetTopicListFailed(String failMsg) {

    }

    @Override
    public void onGetTopicListError() {

    }


    @Override
    public void onGetTopicDynamicListSuccess(TopicDynamicListBean topicDynamicListBean) {

    }

    @Override
    public void onGetTopicDynamicFailed(String failMsg) {

    }

    @Override
    public void onGetTopicDynamicError() {

    }

    @Override
    public void onPraiseCommentSuccess(CommentBean commentBean) {

    }

    @Override
    public void onPraiseCommentFailed(String failMsg) {

    }

    @Override
    public void onPraiseCommentError() {
        // The presenter reports a failed praise request of a post here.
        onPraiseDynamicError();
    }

    /**
     * indexOf runs before remove so that the removed position can be notified. The empty label
     * returns when the last post is gone.
     */
    @Override
    public void onDeleteDynamicSuccess() {
        if (dynamicBeanForMoreAction != null) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.tip_delete_dynamic_success));
            int positionIndex = data.indexOf(dynamicBeanForMoreAction);
            data.remove(dynamicBeanForMoreAction);
            adapter.notifyItemRemoved(positionIndex);
            if (data.size() == 0) {
                tvEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDeleteDynamicFailed(String failMsg) {

    }

    @Override
    public void onDeleteDynamicError() {
        ToastUtil.showNetError(mContext);
    }

    @Override
    public void onGetDynamicScopeSuccess(DynamicBean dynamicBean, boolean showToast) {

    }

    @Override
    public void onGetDynamicScopeFailed(String failMsg) {

    }

    @Override
    public void onGetDynamicScopeError() {

    }

    /**
     * Stores the new visibility on the remembered post and rebinds its row. The toast adds the tip
     * that scope_tip_map holds for the new visibility value.
     */
    @Override
    public void onEditDynamicScopeSuccess(ScopeBean editScopeBean) {
        if (dynamicBeanForMoreAction != null && editScopeBean != null) {
            dynamicBeanForMoreAction.setVisible(editScopeBean.getVisible());
            int positionIndex = data.indexOf(dynamicBeanForMoreAction);
            adapter.notifyItemChanged(positionIndex);
        }
        ToastUtil.showToast(mContext, getResources().getString(R.string.tips_edit_dynamic_scope_success) + ScopeBean.scope_tip_map.get(editScopeBean.getVisible()));
    }

    @Override
    public void onEditDynamicScopeFailed(String failMsg) {

    }

    @Override
    public void onEditDynamicScopeError() {
        ToastUtil.showNetError(mContext);
    }

    /**
     * The speakerphone switches whenever the device supports it, whatever its current state, and a
     * centred toast confirms the new state.
     */
    @Override
    public void onSpeakPhoneClick(boolean isSpeakPhone, boolean isSupportSpeakphone) {
        if (isSupportSpeakphone) {//支持扬声器，不区分听筒打开还是关闭，都允许用户切换
            VoiceManager.instance().setSpeakerphoneOn(isSpeakPhone);
            Toast toast = Toast.makeText(mContext,
                    getResources().getString(isSpeakPhone ? R.string.toast_speakphone_on : R.string.toast_speakphone_off),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onVoiceClick(ImageView ivLoadingIcon) {

    }

    @Override
    public void onPauseClick(ImageView ivLoadingIcon) {

    }

    /**
     * Works on the bean in the view's tag, not on the current adapter position. A 0 praise flag
     * flips to 1, adds one and plays the animation, and the view is re-enabled only after the
     * animation's duration. Otherwise the praise is withdrawn.
     */
    @Override
    public void onPraiseDynamicSuccess() {
        praising = false;
        if (praiseView != null) {
            Object dynamicBean = praiseView.getTag();
            if (dynamicBean == null) {
                return;
            }
            if (dynamicBean instanceof DynamicBean) {
                DynamicBean dynamicBeanModify = (DynamicBean) dynamicBean;
                if (dynamicBeanModify.getIsPraise() == 0) {
                    dynamicBeanModify.setIsPraise(1);
                    dynamicBeanModify.getCount().setPraise(dynamicBeanModify.getCount().getPraise() + 1);
                    praiseView.setText(String.valueOf(dynamicBeanModify.getPraiseCountString()), true);
                    praiseView.playAnimation();
                    long duration = praiseView.getDuration();
                    final PraiseView likedView = praiseView;
                    likedView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            likedView.setEnabled(true);
                        }
                    }, duration);
                } else {
                    praiseView.setEnabled(true);
                    // The count never drops below zero. Withdrawing from 0 leaves 0 and from 5
                    // gives 4. The row then rebinds at the post's current index.
                    dynamicBeanModify.getCount().setPraise(dynamicBeanModify.getCount().getPraise() >= 1 ?
                            dynamicBeanModify.getCount().getPraise() - 1 : 0);
                    dynamicBeanModify.setIsPraise(0);
                    int index = data.indexOf(dynamicBeanModify);
                    adapter.notifyItemChanged(index);
                }
            }
        }
    }

    /**
     * Re-enables the tracked view so the user can try again.
     */
    @Override
    public void onPraiseDynamicFailed(String failMsg) {
        praising = false;
        praiseView.setEnabled(true);
    }

    /**
     * Also shows the network error toast. onPraiseCommentError routes here too.
     */
    @Override
    public void onPraiseDynamicError() {
        praising = false;
        praiseView.setEnabled(true);
        ToastUtil.showNetError(mContext);
    }

    /**
     * Deletion is requested by message id. The list changes only in onDeleteDynamicSuccess.
     */
    @Override
    public void onDeleteClick(View view) {
        if (dynamicBeanForMoreAction != null)
            mPresenter.deleteDynamic(dynamicBeanForMoreAction.getMessageId());

    }

    /**
     * Starts the scope picker with the post's id and its current visibility. The pick returns
     * through REQUEST_EDIT_SCOPE_CODE.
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
     * Opens the report page for the remembered post. The report type is "506" when the post has no
     * message id, otherwise "503".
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
     * Only the speakerphone label of the popup is handled. The popup closes before the presenter
     * toggles the setting.
     */
    @Override
    public void onClick(View v) {
        //扬声器
        if (v.getId() == R.id.tv_speakonphone) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            mPresenter.onSpeakphoneClick();
        }
    }

    /**
     * Hiding pauses the player and stops voice playback. Showing resumes video only when the
     * parent is not hidden either and the scroll listener allows it.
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
            if (listVideoUtil != null) {
                listVideoUtil.onPause();
            }
            VoiceManager.instance().stop();
        } else {
            if ((getParentFragment() == null || !getParentFragment().isHidden()) && !isHidden) {
                if (dynamicVideoScrollListener != null && dynamicVideoScrollListener.onResume()) {
                    listVideoUtil.onResume();
                }
            }
        }
    }

    /**
     * The post is marked collected at once. The row rebinds and the view is re-enabled after the
     * animation's duration, so the animation finishes before the icon is redrawn.
     */
    @Override
    public void onCollectDynamicSuccess(DynamicBean dynamicBean) {
        if (ivCollect != null) {
            long duration = ivCollect.getDuration();
            dynamicBean.setIsCollect(1);

            ivCollect.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ivCollect.setEnabled(true);
                    int index = data.indexOf(dynamicBean);
                    adapter.notifyItemChanged(index);
                }
            }, duration);
            ivCollect.playAnimation();
        }
    }

    /**
     * Failure and error only unlock the view. The post's collect flag is not changed.
     */
    @Override
    public void onCollectDynamicFailed(String failMsg) {
        ivCollect.setEnabled(true);
    }

    @Override
    public void onCollectDynamicError() {
        ivCollect.setEnabled(true);
        ToastUtil.showNetError(mContext);
    }

    /**
     * Removing a collect has no animation: the flag drops to 0 and the row rebinds at once.
     */
    @Override
    public void onDeleteCollectDynamicSuccess(DynamicBean dynamicBean) {
        dynamicBean.setIsCollect(0);
        ivCollect.setEnabled(true);
        int index = data.indexOf(dynamicBean);
        adapter.notifyItemChanged(index);
    }

    @Override
    public void onDeleteCollectDynamicFailed(String failMsg) {
        ivCollect.setEnabled(true);
    }

    @Override
    public void onDeleteCollectDynamicError() {
        ivCollect.setEnabled(true);
        ToastUtil.showNetError(mContext);
    }

    /**
     * The collect view waiting for a presenter reply. A new collect tap replaces it.
     */
    private LottieAnimationView ivCollect;

    /**
     * One instance is used for both registering and unregistering, which unregisterReceiver needs.
     */
    RemarkNameChangeReciever remarkNameChangeReciever = new RemarkNameChangeReciever();

    /**
     * Applies a changed remark name to every listed post by the given user.
     */
    private class RemarkNameChangeReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String remarkName = intent.getStringExtra("remarkName");
            String userId = intent.getStringExtra("userid");
            if (!TextUtils.isEmpty(userId)) {
                for (int i = 0; i < data.size(); i++) {
                    // An empty remark name is ignored, so the nickname in the list is only ever
                    // replaced with a non-empty value.
                    if (data.get(i).getUserId().equals(userId) && !TextUtils.isEmpty(remarkName)) {
                        data.get(i).setNickName(remarkName);
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }

    }

    /**
     * Registered on the activity context with a single fixed action string. Broadcasts with any
     * other action are not delivered.
     */
    private void registBroadcastReciever(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrinia.yueliao.module_baseNAME_CHANGE");
        context.registerReceiver(remarkNameChangeReciever, intentFilter);
    }

    private void unregistBroadcastReciever(Context context) {
        context.unregisterReceiver(remarkNameChangeReciever);
    }

    /**
     * Pads to at least two digits, so 5 formats as "05" and 123 as "123".
     */
    DecimalFormat decimalFormat = new DecimalFormat("00");

    /**
     * Reruns the first load, so a guest who logs in gets the feed without the tourist panel.
     */
    public void refreshLogin() {
        loadData();
    }

    /**
     * Like the list-event handler, but it always adds one and ignores isAdd. It is called
     * directly, not through an EventBus subscription.
     */
    public void updateComment(EventMessageObj.EventUpdateCommentListConn eventUpdateCommentConnect) {
        if (eventUpdateCommentConnect.isUpdate()) {
            for (int i = 0; i < data.size(); i++) {
                DynamicBean dynamicBean = data.get(i);
                if (dynamicBean.getMessageId().equals(eventUpdateCommentConnect.getMessaageId())) {
                    dynamicBean.getCount().setComment(dynamicBean.getCount().getComment() + 1);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }
}
