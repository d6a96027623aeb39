/*
 * Shows one user's posts in a refreshable list, loading pages of PAGE_SIZE through the presenter
 * and playing the inline video of whichever row the scroll listener marks active. Taps on parts of
 * a row are routed in the adapter's child-click listener to detail, comment, share, praise,
 * collect and more-action flows. Results come back either through presenter callbacks, which act
 * on the view or bean saved in a field when the request was sent, or through onActivityResult,
 * which matches returned beans by message id and patches the list in place. The single data list
 * is handed by reference to the adapter and the scroll listener, so changes to it are followed by
 * an adapter notify or a direct view update. Lifecycle, paging and hide events pause or resume the
 * scroll listener, video helper and voice playback together, and initView registers a remark-name
 * receiver that onDestroy unregisters.
 */
package com.evrinia.yueliao.module_dynamic.personal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.evrinia.yueliao.module_base.base.db.bean.Label;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.mvp.BaseMVPFragment;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own MVP view, video controller, more-action sheet listener and click listener; the
 * presenter comes from createPresenter and is reached through mPresenter.
 */
public class PersonalDynamicFragment extends BaseMVPFragment<ListContract.IDynamicListView, DynamicListPresenter> implements View.OnClickListener
        , ShortVideoControlView.VideoViewController, ListContract.IDynamicListView, SheetDialogFragment.OnDynamicActionClickListener {
    /**
     * Public request code: a RESULT_OK result under it prepends the returned bean through
     * receiveNewDynamic and scrolls the list to the top.
     */
    public static final int DYNAMIC_PUBLISH_INTENT = 1;
    /**
     * Count sent with every list request. A response shorter than this ends load-more with the
     * no-more-data footer, e.g. 7 items back from a request for 10 means there is nothing further
     * to fetch.
     */
    static final int PAGE_SIZE = 10;
    /**
     * Request codes for activities started for a result; onActivityResult switches on them, so
     * each must differ from the others and from DYNAMIC_PUBLISH_INTENT and request_comment_code.
     */
    private static final int REQUEST_EDIT_SCOPE_CODE = 9721;
    private static final int REQUEST_SHARE_DYNAMIC_CODE = 124;
    private static final int REQUEST_VIEW_DETAILS = 1678;
    private static final int REQUEST_VIEW_LOCATION_LIST = 2898;
    private static final int REQUEST_VIEW_TOPIC_LIST = 2890;
    /**
     * Result from the comment input screen; onActivityResult finds rows by the returned message
     * id.
     */
    static final int request_comment_code = 293;//评论
    MultiItemAdapter adapter;
    /**
     * Row whose more-action sheet was opened last. Delete, scope edit and report all act on it,
     * and their success callbacks locate its row with indexOf.
     */
    DynamicBean dynamicBeanForMoreAction;
    /**
     * Decides which row is the active video while scrolling and reports changes through
     * OnActiveVideoItemChangeListener; it is null until initView runs, hence the null checks in
     * the visibility hooks.
     */
    private DynamicVideoScrollListener dynamicVideoScrollListener;
    /**
     * Inner image grid of the row whose image was tapped last, used on return from the image pager
     * to find the view to map the transition back to.
     */
    RecyclerView gridImageRecyclerView;
    /**
     * Written by both setUserVisibleHint and onHiddenChanged; video resumes only while it is false
     * and any parent fragment is shown.
     */
    private boolean isHidden;
    /**
     * Collect button from the most recent collect tap; the collect callbacks re-enable this view,
     * so one remembered view serves all of them.
     */
    private LottieAnimationView ivCollect;
    LinearLayoutManager layoutManager;
    /**
     * Inline video player bound to recyclerView; shown on the active row and paused on
     * scroll-away, pause and hide.
     */
    ListVideoUtil listVideoHelper;
    /**
     * Compared with mUserId in realLoadData to choose the own-list request or the other-user
     * request.
     */
    private String mLoginUserId;//当前登陆用户
    private String mUserId;//页面来源用户
    /**
     * Row whose video is currently shown; when it stops being active its playback position is
     * written into it with setCurrent and the field is cleared.
     */
    DynamicBean playingVideoDynamicBean;
    /**
     * Speakerphone toggle popup, rebuilt on every long press of a voice view.
     */
    private PopupWindow popupWindow;
    /**
     * Button of the praise request in flight; its tag carries the bean being praised.
     */
    private PraiseView praiseView;
    /**
     * True while a praise request is out. Its result is applied to the item in praiseView's tag.
     */
    private boolean praising;
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    /**
     * Body whose images were opened in the pager, either the post's own body or its forwarded
     * body; its image list turns the reenter index into a transition name.
     */
    PublicMessageBean.Body shareElementDynamicBeanBody;
    private View tvEmpty;
    /**
     * Backing list passed by reference to the adapter and the video scroll listener. It is only
     * mutated in place, never reassigned, so both keep seeing the same rows.
     */
    List<DynamicBean> data = new ArrayList();
    /**
     * Set to 1 on refresh and incremented per load-more. Success callbacks clear the list only
     * when it is 1; requests themselves page by the last row's message id, not by this number.
     */
    int page = 1;
    /**
     * Request code for opening a forwarded original. Being a non-final field it is not a case
     * label in onActivityResult, so its results reach the default branch.
     */
    private int REQUEST_VIEW_TRANSMIT_DETAILS = 281;
    /**
     * The same Point instance is passed to the scroll listener in initView and returned by
     * getPoint.
     */
    Point point = new Point();

    public Point getPoint() {
        return point;
    }

    /**
     * Stores the user id in a field instead of in arguments; onSaveInstanceState writes it under
     * "userId" so onCreate can restore it when the system recreates the fragment without this
     * factory.
     */
    public static PersonalDynamicFragment getInstance(String userId) {
        PersonalDynamicFragment personalDynamicFragment = new PersonalDynamicFragment();
        personalDynamicFragment.mUserId = userId;
        return personalDynamicFragment;
    }

    /**
     * Taken from the "location" argument in onCreate. When non-empty, initView loads at once,
     * location taps are ignored and the share flow passes 5 instead of 3 to the publish screen.
     */
    String loccation = "";
    /**
     * Image index handed back by setActivityReenterIndex; -1 means none, and onMapSharedElements
     * resets it to -1 after every mapping pass.
     */
    int reenterIndex = -1;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_personal_dynamic;
    }

    /**
     * The auto refresh fires onRefresh in the listener set in initView, which resets page to 1 and
     * requests the first page.
     */
    @Override
    protected void loadData() {
        refreshLayout.autoRefresh();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No arguments leaves it empty; arguments without the key yield null, which
        // TextUtils.isEmpty also treats as empty everywhere it is read.
        loccation = getArguments() != null ? getArguments().getString("location") : "";
        // Restores only when the factory did not set the id, i.e. after the fragment was recreated
        // from saved state.
        if (savedInstanceState != null && mUserId == null) {
            mUserId = savedInstanceState.getString("userId");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("userId", mUserId);
    }

    /**
     * Registered in initView and unregistered in onDestroy, so it is live for the fragment's whole
     * view lifetime.
     */
    RemarkNameChangeReciever remarkNameChangeReciever = new RemarkNameChangeReciever();

    @Override
    protected void initView(View view) {
        // The login user id is needed before any load, because realLoadData calls equals on it.
        mLoginUserId = CoreManager.requireSelf(ModuleDynamic.getContext()).getUserId();
        registBroadcastReciever(getActivity());
        tvEmpty = view.findViewById(R.id.tv_empty);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        ((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        this.layoutManager = new LinearLayoutManager(this.mContext);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Adds an 8dp gap in the page background colour between rows.
        this.recyclerView.addItemDecoration(new RecycleViewDivider(this.mContext, LinearLayoutManager.HORIZONTAL, ScreenUtil.dp2px(this.mContext, 8.0f), getResources().getColor(R.color.color_bg_f5f7fa)));
        this.listVideoHelper = new ListVideoUtil(this.mContext);
        // The adapter renders the shared data list directly and gets the video helper so rows can
        // host the inline player.
        this.adapter = new MultiItemAdapter(this.data, this.listVideoHelper);
        this.adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            // Dispatches on the clicked child's id; every branch reads data.get(position), so
            // position must index the current list.
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                // Guests are sent to login before these actions
                if ((id == R.id.praiseView || id == R.id.iv_collect || id == R.id.tv_send_to_other || id == R.id.ll_show_game)
                        && UserInfoUtil.isTouristJumpLogin(PersonalDynamicFragment.this.getActivity())) {
                    return;
                }
                if (id == R.id.container || id == R.id.tv_content) {
                    PersonalDynamicFragment.this.gotoDyanamicDetailActivity(PersonalDynamicFragment.this.data.get(position), "", PersonalDynamicFragment.REQUEST_VIEW_DETAILS);
                } else if (id == R.id.tv_location) {
                    if (TextUtils.isEmpty(PersonalDynamicFragment.this.loccation)) {
                        ShowLocationActivity.startDynamicOfOnePlaceActivityForResult(PersonalDynamicFragment.this, PersonalDynamicFragment.this.data.get(position).getLocation(), PersonalDynamicFragment.REQUEST_VIEW_LOCATION_LIST);
                    }
                } else if (id == R.id.iv_avatar || id == R.id.tv_name) {
                    // Opens the row author's personal page by route with two fixed source markers
                    // and the author's user id.
                    ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy").withString("KEY_FROM_ADD_NEW_TYPE", "7").withString("KEY_FROM_ADD_TYPE", "6").withString("userId", PersonalDynamicFragment.this.data.get(position).getUserId()).navigation();
                } else if (id == R.id.tv_send_to_other) {
                    PersonalDynamicFragment.this.showShareDialog(PersonalDynamicFragment.this.data.get(position));
                } else if (id == R.id.tv_comment) {
                    if (PersonalDynamicFragment.this.data.get(position).getIsAllowComment() == 1) {
                        return;
                    }
                    if (view instanceof TextView) {
                        String commentText = ((TextView) view).getText().toString();
                        try {
                            if (Integer.valueOf(commentText).intValue() > 0) {
                                PersonalDynamicFragment.this.gotoDyanamicDetailActivity(PersonalDynamicFragment.this.data.get(position), "action_comment", PersonalDynamicFragment.REQUEST_VIEW_DETAILS);
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }
                    if (UserInfoUtil.isTouristJumpLogin(PersonalDynamicFragment.this.getActivity())) {
                        return;
                    }
                    CommentInputActivity.startCommentInputActivityForResult(PersonalDynamicFragment.this, PersonalDynamicFragment.this.data.get(position), PersonalDynamicFragment.request_comment_code, "4");
                } else if (id == R.id.praiseView) {
                    // The view is kept with its bean in the tag, so the praise callbacks know
                    // which item to update. It stays disabled until a response arrives, which
                    // blocks repeat taps, and a tap while another praise request is out is ignored.
                    if (!PersonalDynamicFragment.this.praising) {
                        PersonalDynamicFragment.this.praising = true;
                        PersonalDynamicFragment.this.praiseView = (PraiseView) view;
                        PersonalDynamicFragment.this.praiseView.setTag(PersonalDynamicFragment.this.data.get(position));
                        PersonalDynamicFragment.this.praiseView.setEnabled(false);
                        PersonalDynamicFragment.this.mPresenter.praiseOrCancelDynamic(PersonalDynamicFragment.this.data.get(position));
                    }
                } else if (id == R.id.iv_more_action) {
                    PersonalDynamicFragment.this.dynamicBeanForMoreAction = PersonalDynamicFragment.this.data.get(position);
                    SheetDialogFragment fragment = SheetDialogFragment.newIntsance(!PersonalDynamicFragment.this.data.get(position).getUserId().equals(CoreManager.getSelf(PersonalDynamicFragment.this.mContext).getUserId()));
                    fragment.setListener(PersonalDynamicFragment.this);
                    SheetDialogFragment.show(fragment, PersonalDynamicFragment.this.getChildFragmentManager());
                } else if (id == R.id.tv_more) {
                    PersonalDynamicFragment.this.gotoDyanamicDetailActivity(PersonalDynamicFragment.this.data.get(position), "", PersonalDynamicFragment.REQUEST_VIEW_DETAILS);
                } else if (id == R.id.constraint_transmit || id == R.id.tv_transmit_content) {
                    DynamicBean dynamicBean = PersonalDynamicFragment.this.data.get(position);
                    if (dynamicBean != null && dynamicBean.getTransmitBody() != null) {
                        DynamicBean bean = new DynamicBean();
                        bean.setMessageId(dynamicBean.getTransmitBody().getMessageId());
                        bean.setNickName(dynamicBean.getTransmitBody().getUserNickName());
                        bean.setBody(dynamicBean.getTransmitBody());
                        bean.setUserId(dynamicBean.getTransmitBody().getUserId());
                        bean.setTime(dynamicBean.getTransmitBody().getTime());
                        PersonalDynamicFragment.this.gotoDyanamicDetailActivity(bean, "", PersonalDynamicFragment.this.REQUEST_VIEW_TRANSMIT_DETAILS);
                    }
                } else if (id == R.id.iv_collect) {
                    PersonalDynamicFragment.this.ivCollect = (LottieAnimationView) view;
                    PersonalDynamicFragment.this.ivCollect.setEnabled(false);
                    if (PersonalDynamicFragment.this.data.get(position).getIsCollect() == 1) {
                        PersonalDynamicFragment.this.mPresenter.deleteCollectDynamic(CoreManager.getSelfStatus(PersonalDynamicFragment.this.mContext).accessToken, PersonalDynamicFragment.this.data.get(position));
                    } else {
                        PersonalDynamicFragment.this.mPresenter.collectDynamic(CoreManager.getSelfStatus(PersonalDynamicFragment.this.mContext).accessToken, PersonalDynamicFragment.this.data.get(position));
                    }
                }
            }
        });
        this.adapter.setOnTransmitUserClickListner(new MultiItemAdapter.OnTransmitUserClickListner() {
            public void onClickTransmitUser(String userName, String nickName, String userId) {
                ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy").withString("KEY_FROM_ADD_NEW_TYPE", "7").withString("KEY_FROM_ADD_TYPE", "6").withString("userId", userId).navigation();
            }
        });
        // Returns true for every child long press, consuming it even when the view is not the
        // voice view.
        this.adapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.view_voice) {
                    // The popup offers the opposite of the stored setting: SPEAKERPHONE_OFF absent
                    // or false means speakerphone is on, so the popup offers turning it off.
                    PersonalDynamicFragment.this.setupPopuWindow(!SPUtils.getBoolean(PersonalDynamicFragment.this.mContext, "SPEAKERPHONE_OFF", false));
                    int parentWidth = view.getWidth();
                    int parentHeight = view.getHeight();
                    // These sizes are valid because setupPopuWindow measured the content with
                    // unspecified specs before returning.
                    int contentHeight = PersonalDynamicFragment.this.popupWindow.getContentView().getMeasuredHeight();
                    int contentWidth = PersonalDynamicFragment.this.popupWindow.getContentView().getMeasuredWidth();
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    // Centres the popup over the view and puts its top one view height plus 10dp
                    // above the view's top. Example: view at x=100 with width 300 and popup width
                    // 200 gives x=150.
                    PersonalDynamicFragment.this.popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + ((parentWidth - contentWidth) / 2), (location[1] - ScreenUtil.dp2px(PersonalDynamicFragment.this.mContext, 10.0f)) - parentHeight);
                }
                return true;
            }
        });
        this.adapter.setOnGirdImageClickListener(new MultiItemAdapter.OnGirdImageClickListener() {
            // An empty action means the tap opens the post, or the forwarded original when
            // isTransmit. Any other action opens the image pager with a shared-element transition
            // after recording the grid and the body used later for the return mapping.
            public void onImageClick(boolean isTransmit, RecyclerView gridImageRecyclerView, View view, DynamicBean dynamicBean, String action, int position) {
                if (TextUtils.isEmpty(action)) {
                    if (isTransmit) {
                        if (dynamicBean != null && dynamicBean.getTransmitBody() != null) {
                            DynamicBean bean = new DynamicBean();
                            bean.setMessageId(dynamicBean.getTransmitBody().getMessageId());
                            bean.setNickName(dynamicBean.getTransmitBody().getUserNickName());
                            bean.setBody(dynamicBean.getTransmitBody());
                            bean.setUserId(dynamicBean.getTransmitBody().getUserId());
                            bean.setTime(dynamicBean.getTransmitBody().getTime());
                            PersonalDynamicFragment.this.gotoDyanamicDetailActivity(bean, "", PersonalDynamicFragment.this.REQUEST_VIEW_TRANSMIT_DETAILS);
                            return;
                        }
                        return;
                    }
                    DetailsActivity.startDynamicDetailsActivityForResult(PersonalDynamicFragment.this, dynamicBean, PersonalDynamicFragment.REQUEST_VIEW_DETAILS);
                    return;
                }
                PersonalDynamicFragment.this.gridImageRecyclerView = gridImageRecyclerView;
                if (isTransmit) {
                    PersonalDynamicFragment.this.shareElementDynamicBeanBody = dynamicBean.getTransmitBody();
                } else {
                    PersonalDynamicFragment.this.shareElementDynamicBeanBody = dynamicBean.getBody();
                }
                if (gridImageRecyclerView != null) {
                    // With a grid, the url list comes from the grid adapter's own data while the
                    // start url comes from the body's images at the same position, so the two
                    // lists are read with one index.
                    List<PublicMessageBean.Resource> list = ((MultiItemAdapter.MyGridViewAdapter) PersonalDynamicFragment.this.gridImageRecyclerView.getAdapter()).getData();
                    ImagePagerActivity.startImagePagerActivityShareElements(PersonalDynamicFragment.this.getActivity(), PersonalDynamicFragment.this.getDynamicImagesUrl(list), PersonalDynamicFragment.this.shareElementDynamicBeanBody.getImages().get(position).getOriginalUrl(), position, view);
                    return;
                }
                ImagePagerActivity.startImagePagerActivityShareElements(PersonalDynamicFragment.this.getActivity(), PersonalDynamicFragment.this.getDynamicImagesUrl(PersonalDynamicFragment.this.shareElementDynamicBeanBody.getImages()), PersonalDynamicFragment.this.shareElementDynamicBeanBody.getImages().get(position).getOriginalUrl(), position, view);
            }
        });
        this.adapter.setOnTopicClickListener(new MultiItemAdapter.OnTopicClickListener() {
            public void onTopicClick(String topic) {
                // The topic screen's updated beans come back under REQUEST_VIEW_TOPIC_LIST and
                // replace matching rows.
                TopicActivity.startTopicDynamicActivityForResult(PersonalDynamicFragment.this, topic, PersonalDynamicFragment.REQUEST_VIEW_TOPIC_LIST);
            }
        });
        this.recyclerView.setAdapter(this.adapter);
        // The scroll listener gets the same data list, recycler view, adapter and point instance,
        // so its active position always indexes this.data.
        this.dynamicVideoScrollListener = new DynamicVideoScrollListener(this.data, this.recyclerView, this.adapter, this.point, 0);
        // The player is bound to the recycler view before the active-row callback below can ask it
        // to show a video.
        this.listVideoHelper.bind(this.recyclerView);
        this.dynamicVideoScrollListener.setOnActiveVideoItemChangeListener(new DynamicVideoScrollListener.OnActiveVideoItemChangeListener() {
            public void onActiveVideoItemChange(boolean isActive, int position) {
                Log.e("lzs", "isActive:" + isActive + "  position:" + position);
                // Becoming active with a position means the row at that position is now the video
                // row.
                if (isActive) {
                    PersonalDynamicFragment.this.playingVideoDynamicBean = PersonalDynamicFragment.this.data.get(position);
                    // Passes only rows with a body that either have type 7 or carry videos; the
                    // inner check then requires that a type 7 row also has a forwarded body with
                    // at least one video.
                    if (PersonalDynamicFragment.this.playingVideoDynamicBean != null && PersonalDynamicFragment.this.playingVideoDynamicBean.getBody() != null && (7 == PersonalDynamicFragment.this.playingVideoDynamicBean.getBody().getType() || (PersonalDynamicFragment.this.playingVideoDynamicBean.getBody().getVideos() != null && PersonalDynamicFragment.this.playingVideoDynamicBean.getBody().getVideos().size() != 0))) {
                        if (PersonalDynamicFragment.this.playingVideoDynamicBean != null && PersonalDynamicFragment.this.playingVideoDynamicBean.getBody() != null && (7 != PersonalDynamicFragment.this.playingVideoDynamicBean.getBody().getType() || (PersonalDynamicFragment.this.playingVideoDynamicBean.getTransmitBody() != null && PersonalDynamicFragment.this.playingVideoDynamicBean.getTransmitBody().getVideos() != null && PersonalDynamicFragment.this.playingVideoDynamicBean.getTransmitBody().getVideos().size() != 0))) {
                            // Type 7 rows play the first video of the forwarded body, other rows
                            // the first video of their own body. Example: a type 7 row whose
                            // forwarded body has no videos never reaches this line.
                            PublicMessageBean.Resource video = 7 == PersonalDynamicFragment.this.playingVideoDynamicBean.getBody().getType() ? PersonalDynamicFragment.this.playingVideoDynamicBean.getTransmitBody().getVideos().get(0) : PersonalDynamicFragment.this.playingVideoDynamicBean.getBody().getVideos().get(0);
                            // When the fragment is not resumed the row is only marked paused
                            // instead of starting playback.
                            if (PersonalDynamicFragment.this.isResumed()) {
                                PersonalDynamicFragment.this.listVideoHelper.showVideoView(position, PersonalDynamicFragment.this.recyclerView, video.getOriginalUrl(), PersonalDynamicFragment.this.playingVideoDynamicBean.getMessageId());
                            } else {
                                PersonalDynamicFragment.this.playingVideoDynamicBean.setPause(true);
                            }
                        }
                    }
                } else {
                    // Records the leaving row's playback position in its bean before clearing the
                    // field and pausing the player.
                    if (PersonalDynamicFragment.this.playingVideoDynamicBean != null) {
                        int current = PersonalDynamicFragment.this.listVideoHelper.getCurrentProgress(PersonalDynamicFragment.this.playingVideoDynamicBean.getMessageId());
                        PersonalDynamicFragment.this.playingVideoDynamicBean.setCurrent(current);
                    }
                    PersonalDynamicFragment.this.playingVideoDynamicBean = null;
                    PersonalDynamicFragment.this.listVideoHelper.pauseVideoView();
                }
            }
        });
        this.recyclerView.addOnScrollListener(this.dynamicVideoScrollListener);
        this.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more on an empty list behaves like refresh. Otherwise it asks for the page
                // after the last row: with 10 rows loaded, page becomes 2 and the request carries
                // data.get(9)'s message id.
                if (PersonalDynamicFragment.this.data.isEmpty()) {
                    PersonalDynamicFragment.this.page = 1;
                    PersonalDynamicFragment.this.realLoadData("");
                    return;
                }
                PersonalDynamicFragment.this.page = PersonalDynamicFragment.this.page + 1;
                PersonalDynamicFragment.this.realLoadData(PersonalDynamicFragment.this.data.get(PersonalDynamicFragment.this.data.size() - 1).getMessageId());
            }

            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                PersonalDynamicFragment.this.page = 1;
                PersonalDynamicFragment.this.realLoadData("");
            }
        });
        // A location-scoped instance requests the first page directly from initView.
        if (!TextUtils.isEmpty(this.loccation)) {
            realLoadData("");
        }
        // Also re-installed from setUserVisibleHint, because the callback belongs to the host
        // activity, which other fragments may share.
        setShareElementCallback();
    }

    /**
     * Choosing to share as a post opens the publish screen: the last argument is "0" when the body
     * has a videos list and "1" otherwise, and the source value is 3, or 5 on a location-scoped
     * page. The result returns under REQUEST_SHARE_DYNAMIC_CODE.
     */
    private void showShareDialog(DynamicBean mDynamicBean) {
        new ShareDynamicDialog(getActivity(), mDynamicBean, new ShareDynamicDialog.onItemClick() {
            @Override
            public void onDynamicClick() {
                List<PublicMessageBean.Resource> videos = mDynamicBean.getBody().getVideos();
                if (videos != null) {
                    PublishActivity.shareDynamicStartActivityForResult(PersonalDynamicFragment.this, REQUEST_SHARE_DYNAMIC_CODE, mDynamicBean, (TextUtils.isEmpty(loccation)) ? 3 : 5, "0");
                } else {
                    PublishActivity.shareDynamicStartActivityForResult(PersonalDynamicFragment.this, REQUEST_SHARE_DYNAMIC_CODE, mDynamicBean, (TextUtils.isEmpty(loccation)) ? 3 : 5, "1");
                }
            }
        }).show();
    }

    /**
     * Builds a new popup each time with a transparent background and outside touches enabled, and
     * routes the text's click to onClick. The content is measured unconstrained so its natural
     * size can be read before the popup is shown.
     */
    private void setupPopuWindow(boolean on) {
        this.popupWindow = new PopupWindow(this.mContext);
        View contentView = LayoutInflater.from(this.mContext).inflate(R.layout.popu_speakonphone, null);
        TextView tvCheckVoiceMode = (TextView) contentView.findViewById(R.id.tv_speakonphone);
        tvCheckVoiceMode.setText(on ? getResources().getString(R.string.speakphone_off) : getResources().getString(R.string.speakphone_on));
        tvCheckVoiceMode.setOnClickListener(this);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        this.popupWindow.setContentView(contentView);
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * Short-video rows go to the video detail screen after the inline player is paused and its
     * progress saved into the bean; every other type goes to the regular detail screen.
     */
    private void gotoDyanamicDetailActivity(DynamicBean dynamicBean, String action, int requestCode) {
        if (dynamicBean.getItemType() == DynamicBean.type_short_video) {
            this.listVideoHelper.onPause();
            dynamicBean.setCurrent(this.listVideoHelper.getCurrentProgress(dynamicBean.getMessageId()));
            VideoDetailsActivity.startDynamicVideoDetailsActivityForResult(this, requestCode, action, dynamicBean);
            return;
        }
        DetailsActivity.startDynamicDetailsActivityForResult(this, dynamicBean, action, requestCode);
    }

    private void setShareElementCallback() {
        // Set on the host activity, so it replaces any exit callback set earlier and must be set
        // again when this fragment returns to view.
        getActivity().setExitSharedElementCallback(new SharedElementCallback() {
            public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                // Drawee views among the shared elements are shown again once the transition ends.
                for (View view : sharedElements) {
                    if (view instanceof SimpleDraweeView) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }

            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);
                // Only on return from the pager with a recorded index: the image view at that grid
                // position replaces the default mapping under the matching image's transition
                // name.
                if (PersonalDynamicFragment.this.gridImageRecyclerView != null && PersonalDynamicFragment.this.reenterIndex >= 0) {
                    int newIndex = PersonalDynamicFragment.this.reenterIndex;
                    // In a four-image body, grid positions 2 and above map to the image one index
                    // lower. Example: reenterIndex 3 uses image 2's url while the view is still
                    // taken from grid position 3.
                    if (PersonalDynamicFragment.this.shareElementDynamicBeanBody.getImages().size() == 4 && PersonalDynamicFragment.this.reenterIndex >= 2) {
                        newIndex = PersonalDynamicFragment.this.reenterIndex - 1;
                    }
                    String transitionName = PersonalDynamicFragment.this.shareElementDynamicBeanBody.getImages().get(newIndex).getOriginalUrl();
                    RoundedImageView view = (RoundedImageView) ((ViewGroup) PersonalDynamicFragment.this.gridImageRecyclerView.getLayoutManager().findViewByPosition(PersonalDynamicFragment.this.reenterIndex)).findViewById(R.id.iv_grid_image);
                    names.clear();
                    sharedElements.clear();
                    sharedElements.put(transitionName, view);
                }
                // Reset so later transitions fall back to the default mapping until a new index
                // arrives.
                PersonalDynamicFragment.this.reenterIndex = -1;
            }
        });
    }

    /**
     * Original urls in list order; a null list gives an empty result.
     */
    private List<String> getDynamicImagesUrl(List<PublicMessageBean.Resource> imagesUrls) {
        List<String> urls = new ArrayList();
        if (imagesUrls != null) {
            for (int i = 0; i < imagesUrls.size(); i++) {
                urls.add(imagesUrls.get(i).getOriginalUrl());
            }
        }
        return urls;
    }

    /**
     * Collects the post body's non-empty thumbnail urls in order, so indexes can shift: thumbnails
     * [a, "", c] give [a, c]. A missing body or image list gives an empty list.
     */
    private List<String> getDynamicImagesThumbnails(DynamicBean dynamicBean) {
        List<String> urls = new ArrayList();
        if (!(dynamicBean.getBody() == null || dynamicBean.getBody().getImages() == null)) {
            List<PublicMessageBean.Resource> imagesUrls = dynamicBean.getBody().getImages();
            for (int i = 0; i < imagesUrls.size(); i++) {
                if (!TextUtils.isEmpty(imagesUrls.get(i).getThumbnailUrl())) {
                    urls.add(imagesUrls.get(i).getThumbnailUrl());
                }
            }
        }
        return urls;
    }

    /**
     * Returns the row at the scroll listener's active position; any exception from get, such as an
     * out-of-range position, yields null.
     */
    private DynamicBean findActiveVideoDynamicBean() {
        int index = this.dynamicVideoScrollListener.getActiveItemPosition();
        DynamicBean dynamicBean = null;
        try {
            dynamicBean = data.get(index);
        } catch (Exception e) {
        }
        return dynamicBean;
    }

    /**
     * An empty message id asks for the first page, any other id for the page after that message.
     * The own profile uses the self-list request; any other user's id is passed along.
     */
    private void realLoadData(String messageId) {
        if (mLoginUserId.equals(mUserId)) {
            mPresenter.getMyselfDynamicList(PAGE_SIZE, messageId);
        } else {
            mPresenter.getOtherDynamicList(PAGE_SIZE, messageId, mUserId);
        }
    }

    /**
     * Pauses the scroll listener, inline player, adapter media and voice playback together.
     */
    public void onPause() {
        super.onPause();
        if (this.dynamicVideoScrollListener != null) {
            this.dynamicVideoScrollListener.onPause();
        }
        this.listVideoHelper.onPause();
        this.adapter.onPause();
        VoiceManager.instance().stop();
    }

    /**
     * Acts only when neither this fragment nor a parent is hidden. The video resumes only if the
     * scroll listener's onResume returns true, and the stored speakerphone setting is reapplied
     * without a toast.
     */
    public void onResume() {
        super.onResume();
        if (((getParentFragment() != null && !getParentFragment().isHidden()) || getParentFragment() == null) && !this.isHidden) {
            if (this.dynamicVideoScrollListener != null && this.dynamicVideoScrollListener.onResume()) {
                this.listVideoHelper.onResume();
            }
            onSpeakPhoneClick(!SPUtils.getBoolean(this.mContext, "SPEAKERPHONE_OFF", false), false);
        }
    }

    /**
     * The parameter data shadows the list field, so the list is always reached as this.data in
     * this method.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DynamicBean dynamicBean;
        int i;
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored.
        if (resultCode == Activity.RESULT_OK) {
            List<DynamicBean> selectDynamicBeanArrayList;
            int j;
            switch (requestCode) {
                case DYNAMIC_PUBLISH_INTENT:
                    dynamicBean = (DynamicBean) data.getParcelableExtra("DynamicBean");
                    receiveNewDynamic(dynamicBean, true);
                    return;
                // Finds the first row with the returned message id. A deleted bean removes the row
                // and rebinds all; any other bean replaces the row. With no matching row the bean
                // is posted on EventBus instead.
                case REQUEST_VIEW_DETAILS:
                    DynamicBean selectDynamicBean = (DynamicBean) data.getParcelableExtra("DynamicBean");
                    if (selectDynamicBean != null) {
                        int selectPosition = -1;
                        i = 0;
                        while (i < this.data.size()) {
                            if (this.data.get(i) != null && this.data.get(i).getMessageId().equals(selectDynamicBean.getMessageId())) {
                                selectPosition = i;
                                break;
                            }
                            i++;
                        }
                        if (selectPosition >= 0) {
                            if (selectDynamicBean.isDelete()) {
                                LogUtil.i("删除动态");
                                this.data.remove(selectPosition);
                                this.adapter.notifyDataSetChanged();
                                return;
                            }
                            LogUtil.i("更新动态");
                            this.data.set(selectPosition, selectDynamicBean);
                            this.adapter.notifyItemChanged(selectPosition);
                            return;
                        }
                        EventMessage eventMessage = new EventMessage();
                        eventMessage.dynamicBean = selectDynamicBean;
                        EventBus.getDefault().post(eventMessage);
                        return;
                    }
                    return;
                case request_comment_code:
                    // Every row with the returned message id gets its comment count set to 1 and
                    // is rebound.
                    selectDynamicBean = (DynamicBean) data.getParcelableExtra("DynamicBean");
                    if (selectDynamicBean != null) {
                        for (int position = 0; position < this.data.size(); position++) {
                            dynamicBean = this.data.get(position);
                            if (dynamicBean.getMessageId().equals(selectDynamicBean.getMessageId())) {
                                dynamicBean.getCount().setComment(1);
                                this.adapter.notifyItemChanged(position);
                            }
                        }
                        return;
                    }
                    return;
                case REQUEST_SHARE_DYNAMIC_CODE:
                    // The shared post is posted on EventBus; this list is left unchanged.
                    dynamicBean = (DynamicBean) data.getParcelableExtra("DynamicBean");
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.dynamicBean = dynamicBean;
                    EventBus.getDefault().post(eventMessage);
                    return;
                case REQUEST_VIEW_TOPIC_LIST:
                case REQUEST_VIEW_LOCATION_LIST:
                    // The list arrives either as parcelables or, failing that, as a JSON string
                    // parsed with Gson. Each returned bean then replaces every row with the same
                    // message id.
                    selectDynamicBeanArrayList = data.getParcelableArrayListExtra("DynamicBean_List");
                    if (selectDynamicBeanArrayList == null && data.getStringExtra("DynamicBean_List") != null) {
                        selectDynamicBeanArrayList = new Gson().fromJson(data.getStringExtra("DynamicBean_List"), new TypeToken<List<DynamicBean>>() {
                        }.getType());
                    }
                    if (selectDynamicBeanArrayList != null) {
                        for (i = 0; i < selectDynamicBeanArrayList.size(); i++) {
                            for (j = 0; j < this.data.size(); j++) {
                                if (this.data.get(j).getMessageId().equals(selectDynamicBeanArrayList.get(i).getMessageId())) {
                                    this.data.set(j, selectDynamicBeanArrayList.get(i));
                                    this.adapter.notifyItemChanged(j);
                                }
                            }
                        }
                        return;
                    }
                    return;
                case REQUEST_EDIT_SCOPE_CODE:
                    // Sends the chosen scope for the row from the more-action sheet;
                    // onEditDynamicScopeSuccess applies it to the local bean.
                    if (data != null) {
                        ScopeBean scopeBean = (ScopeBean) data.getParcelableExtra("DynamicScopeBean");
                        if (scopeBean != null) {
                            this.mPresenter.editDynamicScope(this.dynamicBeanForMoreAction.getMessageId(), scopeBean);
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Inserts at the head, then sorts the whole list with DynamicBean.sortDyanmicBean, so the new
     * row's final place depends on that sort; the full rebind follows the sort.
     */
    public void receiveNewDynamic(DynamicBean dynamicBean, boolean isScollToTop) {
        // The empty view is hidden before the new item is added.
        this.tvEmpty.setVisibility(View.GONE);
        this.data.add(0, dynamicBean);
        DynamicBean.sortDyanmicBean(this.data);
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        if (isScollToTop) {
            this.recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Can run before initView, hence the null checks. Becoming visible resumes the video under the
     * same conditions as onResume and re-installs the transition callback if resumed; becoming
     * invisible pauses the adapter and player.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isHidden = !isVisibleToUser;
        LogUtil.i("follower setUserVisibleHint:" + isVisibleToUser);
        if (this.dynamicVideoScrollListener != null) {
            this.dynamicVideoScrollListener.setUserVisibleHint(isVisibleToUser);
        }
        if (isVisibleToUser) {
            if (((getParentFragment() != null && !getParentFragment().isHidden()) || getParentFragment() == null) && !this.isHidden && this.dynamicVideoScrollListener != null && this.dynamicVideoScrollListener.onResume()) {
                LogUtil.i("follower listVideoHelper  onResume:" + isVisibleToUser);
                this.listVideoHelper.onResume();
            }
            if (isResumed()) {
                setShareElementCallback();
            }
        }
        if (!isVisibleToUser && this.adapter != null) {
            this.adapter.onPause();
        }
        if (!isVisibleToUser && this.listVideoHelper != null) {
            LogUtil.i("follower listVideoHelper onPause:" + isVisibleToUser);
            this.listVideoHelper.onPause();
        }
    }

    /**
     * Unregisters the receiver and releases the player before the base class destroys.
     */
    public void onDestroy() {
        unregistBroadcastReciever(this.mContext);
        if (this.listVideoHelper != null) {
            this.listVideoHelper.onDestory();
        }
        super.onDestroy();
    }

    public DynamicListPresenter createPresenter() {
        return new DynamicListPresenter();
    }

    public void showProgress(String words) {
    }

    public void hideProgress() {
    }

    /**
     * Page 1 replaces the list and sets the empty view from the response size; later pages append.
     * Example: page 1 with 0 rows shows the empty view and ends load-more, since 0 is below
     * PAGE_SIZE.
     */
    public void onGetMyselfDynamicListSuccess(List<DynamicBean> listBeans) {
        if (this.page == 1) {
            if (listBeans.size() == 0) {
                this.tvEmpty.setVisibility(View.VISIBLE);
            } else {
                this.tvEmpty.setVisibility(View.GONE);
            }
            this.refreshLayout.finishRefresh();
            this.data.clear();
        }
        if (listBeans.size() < PAGE_SIZE) {
            this.refreshLayout.finishLoadMoreWithNoMoreData();
            this.refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        } else {
            this.refreshLayout.finishLoadMore();
        }
        this.data.addAll(listBeans);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Ends both refresh and load-more indicators, whichever is running; page keeps the value it
     * was advanced to.
     */
    public void onGetMyselfDynamicListFailed(String errmsg) {
        this.refreshLayout.finishLoadMore();
        this.refreshLayout.finishRefresh();
    }

    public void onGetMyselfDynamicListError() {
        ToastUtil.showErrorNet(this.mContext);
        this.refreshLayout.finishLoadMore();
        this.refreshLayout.finishRefresh();
    }

    /**
     * Same handling as the own-list success, for another user's list.
     */
    public void onGetOtherDynamicListSuccess(List<DynamicBean> listBeans) {
        if (this.page == 1) {
            if (listBeans.size() == 0) {
                this.tvEmpty.setVisibility(View.VISIBLE);
            } else {
                this.tvEmpty.setVisibility(View.GONE);
            }
            this.refreshLayout.finishRefresh();
            this.data.clear();
        }
        if (listBeans.size() < PAGE_SIZE) {
            this.refreshLayout.finishLoadMoreWithNoMoreData();
            this.refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        } else {
            this.refreshLayout.finishLoadMore();
        }
        this.data.addAll(listBeans);
        this.adapter.notifyDataSetChanged();
    }

    public void onGetOtherDynamicListFailed(String errmsg) {
        this.refreshLayout.finishLoadMore();
        this.refreshLayout.finishRefresh();
    }

    public void onGetOtherDynamicListError() {
        ToastUtil.showErrorNet(this.mContext);
        this.refreshLayout.finishLoadMore();
        this.refreshLayout.finishRefresh();
    }

    /**
     * The callbacks with empty bodies from here on belong to the shared list contract; this page
     * takes no action on them.
     */
    public void onGetTopicDynamicListSuccess(TopicDynamicListBean topicDynamicListBeanBean) {
    }

    public void onGetTopicDynamicFailed(String errmsg) {
    }

    public void onGetTopicDynamicError() {
    }

    /**
     * Ends the refresh indicator for every page, then follows the same replace-or-append rules as
     * the other list callbacks.
     */
    public void onGetLocationDynamicListSuccess(List<DynamicBean> listBeans) {
        this.refreshLayout.finishRefresh();
        if (this.page == 1) {
            if (listBeans.size() == 0) {
                this.tvEmpty.setVisibility(View.VISIBLE);
            } else {
                this.tvEmpty.setVisibility(View.GONE);
            }
            this.data.clear();
        }
        if (listBeans.size() < PAGE_SIZE) {
            this.refreshLayout.finishLoadMoreWithNoMoreData();
            this.refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        } else {
            this.refreshLayout.finishLoadMore();
        }
        this.data.addAll(listBeans);
        this.adapter.notifyDataSetChanged();
    }

    public void onGetLocationDynamicFailed(String errmsg) {
        this.refreshLayout.finishRefresh();
        this.refreshLayout.finishLoadMore();
    }

    public void onGetLocationDynamicError() {
        ToastUtil.showErrorNet(this.mContext);
        this.refreshLayout.finishLoadMore();
        this.refreshLayout.finishRefresh();
    }

    public void onGetTopicListSuccess(List<SubjectItemBean> list) {
    }

    public void onGetTopicListFailed(String errmsg) {
    }

    public void onGetTopicListError() {
    }

    public void onGetSquareDynamicListSuccess(List<DynamicBean> listBeans) {
    }

    public void onGetSquareDynamicListFailed(String errmsg) {
    }

    public void onGetSquareDynamicListError() {
    }

    public void onGetFollowerDynamicListSuccess(List<DynamicBean> listBeans) {
    }

    public void onGetFollowerDynamicListFailed(String errmsg) {
    }

    public void onGetFollowerDynamicListError() {
    }

    public void onGetCircleDynamicListSuccess(List<DynamicBean> listBeans) {
    }

    public void onGetCircleDynamicListFailed(String errmsg) {
    }

    public void onDeleteDynamicFailed(String text) {
    }

    /**
     * The position is taken before removal so notifyItemRemoved gets the old index; an emptied
     * list shows the empty view.
     */
    public void onDeleteDynamicSuccess() {
        if (this.dynamicBeanForMoreAction != null) {
            ToastUtil.showToast(this.mContext, getResources().getString(R.string.tip_delete_dynamic_success));
            int currentPosition = this.data.indexOf(this.dynamicBeanForMoreAction);
            this.data.remove(this.dynamicBeanForMoreAction);
            this.adapter.notifyItemRemoved(currentPosition);
            if (this.data.size() == 0) {
                this.tvEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onDeleteDynamicError() {
        ToastUtil.showNetError(this.mContext);
    }

    public void onGetDynamicScopeSuccess(DynamicBean dynamicBean, boolean removeThisCircle) {
    }

    public void onGetDynamicScopeFailed(String desc) {
    }

    public void onGetDynamicScopeError() {
    }

    /**
     * Visible 3 with a person list makes it the allowed-viewer list; 4 makes it the excluded list.
     * Group ids in recover1 become Label entries, and the toast appends the text mapped to the new
     * visible value.
     */
    public void onEditDynamicScopeSuccess(ScopeBean scopeBean) {
        int currentPosition;
        if (!(this.dynamicBeanForMoreAction == null || scopeBean == null)) {
            this.dynamicBeanForMoreAction.setVisible(scopeBean.getVisible());
            if (scopeBean.getVisible() == 3 && scopeBean.getThis_circle_person() != null) {
                this.dynamicBeanForMoreAction.setUserNotLook(null);
                this.dynamicBeanForMoreAction.setUserLook(scopeBean.getThis_circle_person());
            } else if (scopeBean.getVisible() == 4) {
                this.dynamicBeanForMoreAction.setUserLook(null);
                this.dynamicBeanForMoreAction.setUserNotLook(scopeBean.getThis_circle_person());
            }
            if (scopeBean.getThis_circle_person_recover1() != null) {
                List<Label> labels = new ArrayList();
                for (int i = 0; i < scopeBean.getThis_circle_person_recover1().size(); i++) {
                    Label label = new Label();
                    label.setGroupId(scopeBean.getThis_circle_person_recover1().get(i));
                    labels.add(label);
                }
                this.dynamicBeanForMoreAction.setFriendGroupList(labels);
            }
            currentPosition = this.data.indexOf(this.dynamicBeanForMoreAction);
            this.adapter.notifyItemChanged(currentPosition);
        }
        ToastUtil.showToast(this.mContext, getResources().getString(R.string.tips_edit_dynamic_scope_success) + ScopeBean.scope_tip_map.get(Integer.valueOf(scopeBean.getVisible())));
    }

    public void onEditDynamicScopeFailed(String errmsg) {
    }

    public void onEditDynamicScopeError() {
        ToastUtil.showNetError(this.mContext);
    }

    /**
     * Applies the speakerphone state; the centred toast appears only for user taps, while onResume
     * passes false to apply silently.
     */
    public void onSpeakPhoneClick(boolean on, boolean isTouchClick) {
        VoiceManager.instance().setSpeakerphoneOn(on);
        if (!isTouchClick) {
            return;
        }
        if (on) {
            Toast toast = Toast.makeText(this.mContext, getResources().getString(R.string.toast_speakphone_on), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        Toast toast = Toast.makeText(this.mContext, getResources().getString(R.string.toast_speakphone_off), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Stores the pager's returned image index for onMapSharedElements; an intent without "index"
     * yields 0 and a null intent leaves the previous value.
     */
    public void setActivityReenterIndex(Intent data) {
        if (data != null) {
            this.reenterIndex = data.getIntExtra("index", 0);
        }
    }

    /**
     * Toggles the bean in praiseView's tag. Praising adds 1, updates the text with an animation
     * and re-enables after the animation's duration; unpraising subtracts 1, floored at 0,
     * re-enables at once and rebinds. Example: count 0 unpraised stays 0.
     */
    public void onPraiseDynamicSuccess() {
        this.praising = false;
        if (this.praiseView != null) {
            Object object = this.praiseView.getTag();
            if (object != null && (object instanceof DynamicBean)) {
                DynamicBean dynamicBean = (DynamicBean) object;
                if (dynamicBean.getIsPraise() == 0) {
                    dynamicBean.setIsPraise(1);
                    dynamicBean.getCount().setPraise(dynamicBean.getCount().getPraise() + 1);
                    this.praiseView.setText(String.valueOf(dynamicBean.getCount().getPraise()), true);
                    this.praiseView.playAnimation();
                    final PraiseView likedView = this.praiseView;
                    likedView.postDelayed(new Runnable() {
                        public void run() {
                            likedView.setEnabled(true);
                        }
                    }, likedView.getDuration());
                    return;
                }
                this.praiseView.setEnabled(true);
                dynamicBean.getCount().setPraise(dynamicBean.getCount().getPraise() >= 1 ? dynamicBean.getCount().getPraise() - 1 : 0);
                dynamicBean.setIsPraise(0);
                int currentPosition = this.data.indexOf(dynamicBean);
                this.adapter.notifyItemChanged(currentPosition);
            }
        }
    }

    /**
     * Clears the in-flight flag and re-enables the button so the user can tap again.
     */
    public void onPraiseDynamicFailed(String errmsg) {
        this.praising = false;
        this.praiseView.setEnabled(true);
    }

    public void onPraiseDynamicError() {
        this.praising = false;
        this.praiseView.setEnabled(true);
        ToastUtil.showNetError(this.mContext);
    }

    /**
     * Marks the bean collected and plays the animation; the button is re-enabled and the row
     * rebound only after the animation's duration, once it has run.
     */
    public void onCollectDynamicSuccess(DynamicBean dynamicBean) {
        if (this.ivCollect != null) {
            dynamicBean.setIsCollect(1);
            this.ivCollect.postDelayed(new Runnable() {
                public void run() {
                    PersonalDynamicFragment.this.ivCollect.setEnabled(true);
                    int currentPosition = PersonalDynamicFragment.this.data.indexOf(dynamicBean);
                    PersonalDynamicFragment.this.adapter.notifyItemChanged(currentPosition);
                }
            }, this.ivCollect.getDuration());
            this.ivCollect.playAnimation();
        }
    }

    public void onCollectDynamicFailed(String errmsg) {
        this.ivCollect.setEnabled(true);
    }

    public void onCollectDynamicError() {
        this.ivCollect.setEnabled(true);
        ToastUtil.showNetError(this.mContext);
    }

    /**
     * Uncollect applies at once with no animation: flag cleared, button re-enabled, row rebound.
     */
    public void onDeleteCollectDynamicSuccess(DynamicBean dynamicBean) {
        dynamicBean.setIsCollect(0);
        this.ivCollect.setEnabled(true);
        int currentPosition = this.data.indexOf(dynamicBean);
        this.adapter.notifyItemChanged(currentPosition);
    }

    public void onDeleteCollectDynamicFailed(String errmsg) {
        this.ivCollect.setEnabled(true);
    }

    public void onDeleteCollectDynamicError() {
        this.ivCollect.setEnabled(true);
        ToastUtil.showNetError(this.mContext);
    }

    /**
     * Deletion goes through the presenter; onDeleteDynamicSuccess removes the row afterwards.
     */
    public void onDeleteClick(View view) {
        if (this.dynamicBeanForMoreAction != null) {
            this.mPresenter.deleteDynamic(this.dynamicBeanForMoreAction.getMessageId());
        }
    }

    /**
     * Opens the scope picker with the row's message id and current visibility; the choice returns
     * under REQUEST_EDIT_SCOPE_CODE.
     */
    public void onEditScopeClick(View view) {
        if (this.dynamicBeanForMoreAction != null) {
            ScopeBean scopeBean = new ScopeBean();
            scopeBean.setMessageId(this.dynamicBeanForMoreAction.getMessageId());
            scopeBean.setVisible(this.dynamicBeanForMoreAction.getVisible());
            SelectDynamicScopeActivity.startSelectDynamicScopeActivity(this, REQUEST_EDIT_SCOPE_CODE, scopeBean);
        }
    }

    /**
     * Report type is "506" when the row has no message id and "503" otherwise, always with
     * pageType 2.
     */
    public void onReportClick(View view) {
        ARouter.getInstance().build("/user/ReportWebActivity").withString("toUserId", this.dynamicBeanForMoreAction.getUserId()).withString("msgId", this.dynamicBeanForMoreAction.getMessageId()).withString("reportType", TextUtils.isEmpty(this.dynamicBeanForMoreAction.getMessageId()) ? "506" : "503").withInt("pageType", 2).navigation();
    }

    public void onVoiceClick(ImageView ivVoicePlay) {
    }

    public void onPauseClick(ImageView viewById) {
    }

    /**
     * Only the speakerphone popup text is handled here: the popup is dismissed and the toggle is
     * delegated to the presenter.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.tv_speakonphone) {
            if (this.popupWindow != null) {
                this.popupWindow.dismiss();
            }
            this.mPresenter.onSpeakphoneClick();
        }
    }

    public void onPraiseCommentSuccess(CommentBean commentBean) {
    }

    public void onPraiseCommentFailed(String errmsg) {
    }

    public void onPraiseCommentError() {
        // The presenter reports a failed praise request of a post here.
        onPraiseDynamicError();
    }

    /**
     * Hiding pauses the player and stops voice playback; showing resumes the video under the same
     * visibility conditions as onResume.
     */
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.isHidden = hidden;
        if (this.dynamicVideoScrollListener != null) {
            LogUtil.i("follower dynamicVideoScrollListener onHiddenChanged:" + hidden);
            this.dynamicVideoScrollListener.onHiddenChanged(hidden);
        }
        if (hidden) {
            if (this.listVideoHelper != null) {
                this.listVideoHelper.onPause();
            }
            VoiceManager.instance().stop();
            return;
        }
        if (((getParentFragment() != null && !getParentFragment().isHidden()) || getParentFragment() == null) && !this.isHidden && this.dynamicVideoScrollListener != null && this.dynamicVideoScrollListener.onResume()) {
            this.listVideoHelper.onResume();
        }
    }

    /**
     * Listens for remark-name change broadcasts so visible nicknames follow the new remark.
     */
    private void registBroadcastReciever(Context mContext) {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.evrinia.yueliao.module_baseNAME_CHANGE");//备注名修改广播
        mContext.registerReceiver(remarkNameChangeReciever, mIntentFilter);
    }


    /**
     * Replaces the nickname on every row by the given user with the new remark name and rebinds
     * those rows; a broadcast without a user id or with an empty remark name changes nothing.
     */
    private class RemarkNameChangeReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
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
     * Pairs with registBroadcastReciever.
     */
    private void unregistBroadcastReciever(Context mContext) {
        mContext.unregisterReceiver(remarkNameChangeReciever);
    }
}
