/*
 * Shows one user's dynamics as a paged, refreshable list with inline video playback, voice
 * playback, praise, collect, comment, share and a per-item action sheet. initView wires the views,
 * the adapter listeners, the video scroll listener and the refresh callbacks, and those callbacks
 * call requestDynamicList, which asks DynamicPresenter for either the signed-in user's own
 * dynamics or the target user's. The presenter answers through the CircleDynamicsView callbacks,
 * which fill the shared dynamicList and notify the adapter. Click handlers store the tapped item
 * or view in fields (selectedBean, praiseView, collectView) that the later presenter callbacks
 * read, so each handler must set its field before starting the presenter call. Results of launched
 * screens return through onActivityResult by request code and patch, replace or remove items
 * matched by message id, while lifecycle and visibility methods pause or resume the video helper
 * and stop voice playback.
 */
package com.sk.weichat.ui.me.fragment;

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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.e;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.audio_x.AudioManagerHelper;
import com.sk.weichat.bean.DynamicBean;
import com.sk.weichat.bean.DynamicScopeBean;
import com.sk.weichat.bean.EventNewDynamic;
import com.sk.weichat.bean.Label;
import com.sk.weichat.bean.SubjectItemBean;
import com.sk.weichat.bean.TopicDynamicListBean;
import com.sk.weichat.bean.circle.Comment;
import com.sk.weichat.bean.circle.PublicMessage;
import com.sk.weichat.ui.base.BaseMVPFragment;
import com.sk.weichat.ui.base.BasePresenter;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.circle.CommentInputActivity;
import com.sk.weichat.ui.circle.DynamicDetailsActivity2;
import com.sk.weichat.ui.circle.DynamicOfOnePlaceActivity;
import com.sk.weichat.ui.circle.DynamicVideoDetailsActivity3;
import com.sk.weichat.ui.circle.PublishDynamicActivity;
import com.sk.weichat.ui.circle.SelectDynamicScopeActivity;
import com.sk.weichat.ui.circle.TopicDynamicActivity2;
import com.sk.weichat.ui.circle.adapter.DynamicAdapter;
import com.sk.weichat.ui.circle.contract.DynamicContract;
import com.sk.weichat.ui.circle.helper.DynamicVideoScrollListener;
import com.sk.weichat.ui.circle.helper.VideoPlayHelper;
import com.sk.weichat.ui.circle.presenter.DynamicPresenter;
import com.sk.weichat.ui.circle.share.ShareDynamicDialog;
import com.sk.weichat.ui.dialog.DynamicActionBottomSheetDialogFragment;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.ui.me.report.ReportWebActivity;
import com.sk.weichat.util.DensityUtils;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.util.PreferenceHelper;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.view.ColorDividerDecoration;
import com.sk.weichat.view.DynamicPraiseView;
import com.sk.weichat.view.DynamicShortVideoControlView;
import com.sk.weichat.view.pictureviewer.ImagePagerActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the view for DynamicPresenter, the listener for the item action sheet and the
 * video-control listener. targetUserId is assigned only in newInstance, so instances built any
 * other way request with a null target.
 */
public class PersonalDynamicFragment extends BaseMVPFragment implements View.OnClickListener, DynamicContract.CircleDynamicsView, DynamicActionBottomSheetDialogFragment.ActionListener, DynamicShortVideoControlView.VideoControlListener {
    /**
     * A successful result for this code inserts the returned DynamicBean at the top through
     * addDynamic and returns early.
     */
    public static final int REQUEST_CREATE_DYNAMIC = 1;
    /**
     * Page size sent with every request. A loaded page shorter than this takes the branch that
     * calls f() and n(true); a full page takes the branch that calls d().
     */
    static final int PAGE_SIZE = 10;
    static final int REQUEST_COMMENT = 293;
    private static final int REQUEST_DYNAMIC_DETAIL = 1678;
    private static final int REQUEST_TOPIC_DYNAMIC = 2890;
    private static final int REQUEST_PLACE_DYNAMIC = 2898;
    private static final int REQUEST_PUBLISH_DYNAMIC = 124;
    private static final int REQUEST_EDIT_SCOPE = 9721;
    SmartRefreshLayout refreshLayout;
    DynamicAdapter dynamicAdapter;
    /**
     * Item whose video the scroll listener last reported as active. On deactivation its playback
     * position is saved into it before the field is cleared.
     */
    DynamicBean playingBean;
    /**
     * Item whose more-action sheet was opened last. The delete, edit-scope and report handlers and
     * their presenter callbacks all act on it.
     */
    DynamicBean selectedBean;
    VideoPlayHelper videoHelper;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    /**
     * Image grid and body captured on an image click, so the shared-element callback can find the
     * matching image view when the pager returns.
     */
    RecyclerView imageRecyclerView;
    PublicMessage.Body currentImageBody;
    /**
     * Last tapped praise view. It stays disabled until a praise callback re-enables it, which
     * blocks repeated taps while a request is pending.
     */
    private DynamicPraiseView praiseView;
    /**
     * Last tapped collect view. It is disabled on tap and re-enabled by the collect or
     * cancel-collect callbacks.
     */
    private LottieAnimationView collectView;
    private PopupWindow speakerPopup;
    /**
     * True while the fragment is not visible to the user or is hidden. The resume paths check it
     * before resuming video.
     */
    private boolean hidden;
    private String currentUserId;
    private String targetUserId;
    List<DynamicBean> dynamicList = new ArrayList<>();
    /**
     * 1 means the next loaded page replaces dynamicList instead of being appended to it.
     */
    int pageNumber = 1;
    private TextView emptyView;
    private DynamicVideoScrollListener scrollListener;
    private int REQUEST_TRANSMIT = 281;
    /**
     * Filled after layout by the runnable posted in initView. The same Point object is handed to
     * the scroll listener, so the listener sees the values set later.
     */
    Point refreshLocation = new Point();
    NicknameReceiver nicknameReceiver = new NicknameReceiver();
    /**
     * Taken from the arguments in onCreate. A non-empty value triggers an immediate load in
     * initView, disables the location tap, and makes forwarding pass 5 instead of 3.
     */
    String location = "";
    /**
     * Grid position of the image to map on return from the pager. -1 means none; onReenter sets it
     * and onMapSharedElements resets it.
     */
    int sharedElementIndex = -1;

    @Override
    public BasePresenter createPresenter() {
        // Delegates to buildPresenter. Every presenter call in this class casts to
        // DynamicPresenter, so an override must still return one.
        return buildPresenter();
    }

    public DynamicPresenter buildPresenter() {
        return new DynamicPresenter();
    }

    public Point getRefreshLocation() {
        return refreshLocation;
    }

    /**
     * Keeps targetUserId in a field instead of the arguments bundle. location, by contrast, is
     * read from the arguments in onCreate.
     */
    public static PersonalDynamicFragment newInstance(String targetUserId) {
        PersonalDynamicFragment fragment = new PersonalDynamicFragment();
        fragment.targetUserId = targetUserId;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal_dynamic;
    }

    @Override
    protected void loadData() {
        refreshLayout.h();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, location is the empty string. If arguments exist but lack the key it
        // may be null, and the TextUtils.isEmpty checks that read it treat null as empty too.
        location = getArguments() != null ? getArguments().getString("location") : "";
    }

    @Override
    protected void initView(View view) {
        // Compared with targetUserId in requestDynamicList to choose between the own-dynamics and
        // user-dynamics requests.
        currentUserId = LoginUserHelper.getLoginUser(MyApplication.getInstance()).getUserId();
        // Registered on the host activity and unregistered in onDestroy through the context field.
        // The two calls must stay paired, or unregistering fails or the receiver leaks.
        registerNicknameReceiver(getActivity());
        emptyView = view.findViewById(R.id.tv_empty);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.recyclerview);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        ColorDividerDecoration dividerDecoration = new ColorDividerDecoration(context, 0, DensityUtils.dp2px(context, 8), getResources().getColor(R.color.color_bg_f5f7fa));
        recyclerView.a(dividerDecoration);

        videoHelper = new VideoPlayHelper(context);
        // The adapter holds the same list instance as dynamicList. Every change to the list below
        // is therefore followed by an adapter notify call.
        dynamicAdapter = new DynamicAdapter(dynamicList, videoHelper);
        // Dispatches on the clicked child's id. position indexes dynamicList directly, so it
        // relies on adapter positions matching list positions.
        dynamicAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.constraint_transmit:
                    case R.id.tv_transmit_content:
                        // Builds a standalone bean from the forwarded body, carrying its message
                        // id, author, nickname and time, so the detail screen shows the original
                        // post rather than the forwarding one.
                        DynamicBean dynamicBean1 = dynamicList.get(position);
                        if (dynamicBean1 != null && dynamicBean1.getTransmitBody() != null) {
                            DynamicBean transmitBean = new DynamicBean();
                            transmitBean.setMessageId(dynamicBean1.getTransmitBody().getMessageId());
                            transmitBean.setNickName(dynamicBean1.getTransmitBody().getUserNickName());
                            transmitBean.setBody(dynamicBean1.getTransmitBody());
                            transmitBean.setUserId(dynamicBean1.getTransmitBody().getUserId());
                            transmitBean.setTime(dynamicBean1.getTransmitBody().getTime());
                            openDynamicDetail(transmitBean, "", REQUEST_TRANSMIT);
                        }
                        break;
                    case R.id.container:
                    case R.id.tv_content:
                        DynamicBean dynamicBean = dynamicList.get(position);
                        // openDynamicDetail picks the video detail screen or the general one from
                        // the item type.
                        openDynamicDetail(dynamicBean, "", REQUEST_DYNAMIC_DETAIL);
                        break;
                    case R.id.iv_avatar:
                    case R.id.tv_name:
                        PersonalCenterActivity.start(context, dynamicList.get(position).getUserId());
                        break;
                    case R.id.iv_collect:
                        // isCollect equal to 1 means the item is already collected, so the tap
                        // cancels it. Otherwise the tap collects it. Either way the view stays
                        // disabled until the presenter replies.
                        collectView = (LottieAnimationView) view;
                        collectView.setEnabled(false);
                        if (dynamicList.get(position).getIsCollect() == 1) {
                            ((DynamicPresenter) presenter).cancelCollect(LoginUserHelper.requireUserStatus(context).accessToken, dynamicList.get(position));
                        } else {
                            ((DynamicPresenter) presenter).collect(LoginUserHelper.requireUserStatus(context).accessToken, dynamicList.get(position));
                        }
                        break;
                    case R.id.iv_more_action:
                        // Stored before the sheet is shown, because the sheet's onDeleteClick,
                        // onEditScopeClick and onReportClick callbacks read selectedBean. The
                        // sheet receives true when the item's author differs from the logged-in
                        // user.
                        selectedBean = dynamicList.get(position);
                        //点击更多
                        DynamicActionBottomSheetDialogFragment actionBottomSheetDialogFragment = DynamicActionBottomSheetDialogFragment.newInstance(
                                !dynamicList.get(position).getUserId().equals(LoginUserHelper.requireUser(context).getUserId()));
                        actionBottomSheetDialogFragment.setListener(PersonalDynamicFragment.this);
                        DynamicActionBottomSheetDialogFragment.showDialog(actionBottomSheetDialogFragment, getChildFragmentManager());
                        break;
                    case R.id.praiseView:
                        // 点赞
                        praiseView = (DynamicPraiseView) view;
                        // The bean rides on the view's tag so onPraiseSuccess knows which item to
                        // update. The view is disabled until a praise callback runs.
                        praiseView.setTag(dynamicList.get(position));
                        praiseView.setEnabled(false);
                        ((DynamicPresenter) presenter).praise(dynamicList.get(position));
                        break;
                    // When getIsAllowComment returns 1, a forbidden-comment toast is shown and
                    // nothing else happens. Otherwise the count text decides: "3" parses to 3, so
                    // the detail opens with action_comment; "0" or text that fails to parse falls
                    // through to CommentInputActivity.
                    case R.id.tv_comment:
                        //  评论
                        if (dynamicList.get(position).getIsAllowComment() == 1) {
                            ToastUtils.showToast(context, getResources().getString(R.string.tips_for_forbidden_comment));
                            return;
                        }
                        if (view instanceof TextView) {
                            String count = ((TextView) view).getText().toString();
                            try {
                                int num = Integer.valueOf(count);
                                if (num > 0) {
                                    openDynamicDetail(dynamicList.get(position), "action_comment", REQUEST_DYNAMIC_DETAIL);
                                    return;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        CommentInputActivity.start(PersonalDynamicFragment.this, dynamicList.get(position), REQUEST_COMMENT);
                        break;
                    case R.id.tv_location:
                        // Ignored when this fragment is already scoped to a location, so tapping a
                        // place does not open a place list from inside another.
                        if (TextUtils.isEmpty(location)) {
                            DynamicOfOnePlaceActivity.startFromFragment(PersonalDynamicFragment.this,
                                    dynamicList.get(position).getLocation(), REQUEST_PLACE_DYNAMIC);
                        }
                        break;
                    case R.id.tv_more:
                        openDynamicDetail(dynamicList.get(position), "", REQUEST_DYNAMIC_DETAIL);
                        break;
                    case R.id.tv_send_to_other:
                        shareDynamic(dynamicList.get(position));
                        break;
                }
            }
        });
        dynamicAdapter.setOnUserClickListener(new DynamicAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(String nickName, String remarkName, String userId) {
                PersonalCenterActivity.start(context, userId);
            }
        });
        dynamicAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.view_voice:
                        // The popup label depends on the SPEAKERPHONE_OFF preference, which
                        // defaults to false.
                        showSpeakerPopup(!PreferenceHelper.getBoolean(context, "SPEAKERPHONE_OFF", false));
                        int width = view.getWidth();
                        int height = view.getHeight();
                        // The popup is not shown yet, so its content is measured with UNSPECIFIED
                        // to get a size for positioning.
                        speakerPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        int popupHeight = speakerPopup.getContentView().getMeasuredHeight();
                        int popupWidth = speakerPopup.getContentView().getMeasuredWidth();
                        // The local array named location shadows the location field inside this
                        // case only.
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        //相对于textview居中，并位于上10的位置显示
                        speakerPopup.showAtLocation(view, Gravity.NO_GRAVITY,
                                location[0] + (width - popupWidth) / 2, location[1] - DensityUtils.dp2px(context, 10) - height);
                        break;
                }
                // Returns true for every id, including ids the switch ignores.
                return true;
            }
        });
        dynamicAdapter.setImageClickListener(new DynamicAdapter.ImageClickListener() {
            @Override
            public void onImageClick(boolean isTransmit, RecyclerView recyclerView, View view, DynamicBean bean, String action, int index) {
                // An empty action opens the dynamic's detail. A non-empty action opens the image
                // pager starting at the tapped index.
                if (TextUtils.isEmpty(action)) {
                    if (isTransmit) {
                        DynamicBean dynamicBean1 = bean;
                        if (dynamicBean1 != null && dynamicBean1.getTransmitBody() != null) {
                            DynamicBean transmitBean = new DynamicBean();
                            transmitBean.setMessageId(dynamicBean1.getTransmitBody().getMessageId());
                            transmitBean.setNickName(dynamicBean1.getTransmitBody().getUserNickName());
                            transmitBean.setBody(dynamicBean1.getTransmitBody());
                            transmitBean.setUserId(dynamicBean1.getTransmitBody().getUserId());
                            transmitBean.setTime(dynamicBean1.getTransmitBody().getTime());
                            openDynamicDetail(transmitBean, "", REQUEST_TRANSMIT);
                        }
                    } else {
                        // The non-forwarded path calls DynamicDetailsActivity2 directly instead of
                        // openDynamicDetail, so the item type is not checked here.
                        DynamicDetailsActivity2.start(PersonalDynamicFragment.this, bean, REQUEST_DYNAMIC_DETAIL);
                    }
                } else {
                    // Saved so onMapSharedElements can find the shared image view in this grid
                    // after the pager returns.
                    imageRecyclerView = recyclerView;
                    if (isTransmit) {
                        currentImageBody = bean.getTransmitBody();
                    } else {
                        currentImageBody = bean.getBody();
                    }
                    if (recyclerView != null) {
                        // With a grid available, the URL list comes from the grid adapter's
                        // ImageListProvider. The start URL is still taken from currentImageBody at
                        // the tapped index.
                        List<PublicMessage.Resource> resourceList = ((DynamicAdapter.ImageListProvider) imageRecyclerView.getAdapter()).getImages();
                        ImagePagerActivity.start(getActivity(), toOriginalUrls(resourceList), currentImageBody.getImages().get(index).getOriginalUrl(), index, view);
                    } else {
                        ImagePagerActivity.start(getActivity(), toOriginalUrls(currentImageBody.getImages()), currentImageBody.getImages().get(index).getOriginalUrl(), index, view);
                    }
                }
            }
        });
        dynamicAdapter.setOnTopicClickListener(new DynamicAdapter.OnTopicClickListener() {
            @Override
            public void onTopicClick(String topic) {
                TopicDynamicActivity2.startTopicActivity(PersonalDynamicFragment.this, topic, REQUEST_TOPIC_DYNAMIC);
            }
        });
        recyclerView.setAdapter(dynamicAdapter);
        // The listener shares dynamicList, the adapter and refreshLocation by reference, so later
        // changes to any of them are visible to it.
        scrollListener = new DynamicVideoScrollListener(dynamicList, recyclerView, dynamicAdapter, refreshLocation, 0);
        videoHelper.attachTo(recyclerView);
        scrollListener.setOnScrollVisibilityListener(new DynamicVideoScrollListener.OnScrollVisibilityListener() {
            @Override
            public void onActiveChanged(boolean visible, int position) {
                // Called when the scroll listener activates or deactivates the video item at
                // position.
                Log.e("devlog", "isActive:" + visible + "  position:" + position);
                if (visible) {
                    DynamicBean itemData = dynamicList.get(position);
                    playingBean = itemData;
                    // && binds tighter than ||, so this returns when the bean or body is null, or
                    // when a body whose type is not 7 has no videos.
                    if (playingBean == null || playingBean.getBody() == null || playingBean.getBody().getType() != 7 &&
                            (playingBean.getBody().getVideos() == null || playingBean.getBody().getVideos().size() == 0)) {
                        return;
                    }
                    // Returns when a type-7 body's transmit body is missing or has no videos. A
                    // type-7 item that passes both guards plays the transmit body's first video;
                    // any other item plays its own first video.
                    if (playingBean == null || playingBean.getBody() == null || playingBean.getBody().getType() == 7 &&
                            (playingBean.getTransmitBody() == null || playingBean.getTransmitBody().getVideos() == null || playingBean.getTransmitBody().getVideos().size() == 0)) {
                        return;
                    }
                    PublicMessage.Resource resource;
                    if (playingBean.getBody().getType() == 7) {
                        resource = playingBean.getTransmitBody().getVideos().get(0);
                    } else {
                        resource = playingBean.getBody().getVideos().get(0);
                    }
                    // If the fragment is not resumed, the item is only marked paused, so a video
                    // that becomes active while the fragment is in the background does not start.
                    if (isResumed()) {
                        videoHelper.play(position, recyclerView, resource.getOriginalUrl(), playingBean.getMessageId());
                    } else {
                        playingBean.setPause(true);
                    }
                } else {
                    if (playingBean != null) {
                        // The position is read before stop() so the item remembers where playback
                        // reached.
                        int c = videoHelper.getPlayPosition(playingBean.getMessageId());
                        playingBean.setCurrent(c);
                    }
                    playingBean = null;
                    videoHelper.stop();
                }
            }
        });
        recyclerView.a(scrollListener);

        refreshLayout.a(new e() {
            @Override
            public void a(@NonNull j refreshLayout) {
                // This callback asks for the next page, keyed by the message id of the last loaded
                // item, or for the first page when nothing is loaded.
                pageNumber = dynamicList.isEmpty() ? 1 : pageNumber + 1;
                // Example: with 20 items loaded and pageNumber 2, pageNumber becomes 3 and the
                // request uses the 20th item's message id.
                requestDynamicList(dynamicList.isEmpty() ? "" : dynamicList.get(dynamicList.size() - 1).getMessageId());
            }

            @Override
            public void b(@NonNull j refreshLayout) {
                // Resets to page 1 and requests with an empty id, so the next loaded callback
                // clears dynamicList before adding the page.
                pageNumber = 1;
                requestDynamicList("");
            }
        });

        // Posted so the code runs after layout, when the refresh layout has real screen
        // coordinates and height. For a top of 300 and a height of 1500, y becomes 1800.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                int[] localtion = new int[2];
                refreshLayout.getLocationOnScreen(localtion);
                refreshLocation.x = localtion[1];
                refreshLocation.y = localtion[1] + refreshLayout.getHeight();
            }
        });
        // With a location set, the first page is requested here directly as well.
        if (!TextUtils.isEmpty(location)) {
            requestDynamicList("");
        }
        setupSharedElementCallback();
    }

    /**
     * The forward flag passed on is 3 in the plain personal list and 5 when a location is set.
     */
    private void shareDynamic(final DynamicBean bean) {
        ShareDynamicDialog dialog = new ShareDynamicDialog(getActivity(), bean, new ShareDynamicDialog.OnShareListener() {
            @Override
            public void onForward() {
                PublishDynamicActivity.startForwardFromFragment(PersonalDynamicFragment.this, REQUEST_PUBLISH_DYNAMIC, bean,
                        TextUtils.isEmpty(location) ? 3 : 5);
            }
        });
        dialog.show();
    }

    /**
     * Builds a new popup on each long press. Tapping its text reaches onClick with
     * tv_speakonphone; the label shows the speakphone-off text when isFromEar is true.
     */
    private void showSpeakerPopup(boolean isFromEar) {
        speakerPopup = new PopupWindow(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popu_speakonphone, null);
        TextView tvSpeakonPhone = view.findViewById(R.id.tv_speakonphone);
        tvSpeakonPhone.setText(isFromEar ? getResources().getString(R.string.speakphone_off) : getResources().getString(R.string.speakphone_on));
        tvSpeakonPhone.setOnClickListener(this);
        speakerPopup.setOutsideTouchable(true);
        speakerPopup.setBackgroundDrawable(new ColorDrawable(000000));
        speakerPopup.setContentView(view);
    }

    /**
     * Item type 103 pauses the inline video and copies its playback position into the bean, so the
     * video detail screen receives the position along with the bean. All other items go to
     * DynamicDetailsActivity2 with the given action.
     */
    private void openDynamicDetail(DynamicBean bean, String action, int requestCode) {
        if (bean.getItemType() == 103) {
            videoHelper.pause();
            bean.setCurrent(videoHelper.getPlayPosition(bean.getMessageId()));
            DynamicVideoDetailsActivity3.start(this, requestCode, action, bean);
        } else {
            DynamicDetailsActivity2.startWithAction(this, bean, action, requestCode);
        }
    }

    private void setupSharedElementCallback() {
        // setExitSharedElementCallback replaces any earlier callback on the host activity. This is
        // why setUserVisibleHint installs it again when the fragment becomes visible while
        // resumed.
        getActivity().setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                // Makes every SimpleDraweeView that took part in the transition visible once it
                // ends.
                for (View view : sharedElements) {
                    if (view instanceof SimpleDraweeView) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);
                // Runs only after an image click has set imageRecyclerView and onReenter has set a
                // non-negative index. In every other case the default mapping stays.
                if (imageRecyclerView != null && sharedElementIndex >= 0) {
                    int index = sharedElementIndex;
                    // With exactly four images, grid positions 2 and above map to the image one
                    // lower. Position 3 maps to image 2 and position 2 to image 1, while positions
                    // 0 and 1 stay unchanged.
                    if (currentImageBody.getImages().size() == 4) {
                        if (sharedElementIndex >= 2) {
                            index = sharedElementIndex - 1;
                        }
                    }
                    String name = currentImageBody.getImages().get(index).getOriginalUrl();
                    // The view is looked up by grid position, while the transition name comes from
                    // the mapped image index.
                    ViewGroup container = (ViewGroup) imageRecyclerView.getLayoutManager().findViewByPosition(sharedElementIndex);
                    RoundedImageView shareView = container.findViewById(R.id.iv_grid_image);
                    // Clears the default names and views and maps only the image's original URL to
                    // the grid's image view.
                    names.clear();
                    sharedElements.clear();
                    sharedElements.put(name, shareView);
                }
                // Reset on every call, so a later return without onReenter does not reuse an old
                // index.
                sharedElementIndex = -1;
            }
        });
    }


    /**
     * Returns each resource's original URL in list order. A null list gives an empty list.
     */
    private List<String> toOriginalUrls(List<PublicMessage.Resource> resources) {
        List<String> originUrls = new ArrayList<>();
        if (resources != null) {
            for (int i = 0; i < resources.size(); i++) {
                originUrls.add(resources.get(i).getOriginalUrl());
            }
        }
        return originUrls;
    }


    /**
     * Collects only non-empty thumbnail URLs from the item's own body, so positions in the result
     * can differ from image positions. A missing body or image list gives an empty list.
     */
    private List<String> collectThumbnailUrls(DynamicBean bean) {
        List<String> originUrls = new ArrayList<>();
        if (bean.getBody() == null || bean.getBody().getImages() == null) {
            return originUrls;
        }
        List<PublicMessage.Resource> resources = bean.getBody().getImages();
        for (int i = 0; i < resources.size(); i++) {
            if (!TextUtils.isEmpty(resources.get(i).getThumbnailUrl())) {
                originUrls.add(resources.get(i).getThumbnailUrl());
            }
        }
        return originUrls;
    }


    /**
     * Returns the item at the scroll listener's current position, or null when that position is
     * outside dynamicList, because the exception is swallowed.
     */
    private DynamicBean getCurrentDynamic() {
        DynamicBean dynamicBean = null;
        int currentTopIndex = scrollListener.getCurrentPosition();
        try {
            dynamicBean = dynamicList.get(currentTopIndex);
        } catch (Exception ignored) {
        }
        return dynamicBean;
    }

    private void requestDynamicList(String maxMsgId) {
        // An empty maxMsgId asks for the first page. A null targetUserId never equals
        // currentUserId, so it takes the user-dynamics branch.
        if (currentUserId.equals(targetUserId)) {
            ((DynamicPresenter) presenter).loadMyDynamics(PAGE_SIZE, maxMsgId);
        } else {
            ((DynamicPresenter) presenter).loadUserDynamics(PAGE_SIZE, maxMsgId, targetUserId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.info("test", "follower onPause");
        // Pausing stops the inline video, the adapter's voice playback and the shared audio player
        // together.
        if (scrollListener != null) {
            scrollListener.onPause();
        }
        videoHelper.pause();
        dynamicAdapter.stopVoice();
        AudioManagerHelper.getInstance().stopPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Goes on only when there is no parent fragment or the parent is not hidden, and then only
        // while this fragment is not hidden.
        if (getParentFragment() != null && !getParentFragment().isHidden()
                || getParentFragment() == null) {
            if (!hidden) {
                if (scrollListener != null && scrollListener.hasPlayingVideo()) {
                    videoHelper.resume();
                }
                // Reapplies the stored speakerphone preference without a toast.
                setSpeakerphone(!PreferenceHelper.getBoolean(context, "SPEAKERPHONE_OFF", false), false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Every branch except the scope branch reads data
        // without a null check.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CREATE_DYNAMIC) {
                DynamicBean dynamicBean = data.getParcelableExtra("DynamicBean");
                addDynamic(dynamicBean, true);
                return;
            } else if (requestCode == REQUEST_PUBLISH_DYNAMIC) {
                // A forwarded dynamic is not inserted here. It is broadcast as an EventNewDynamic
                // through EventBus instead.
                DynamicBean dynamicBean = data.getParcelableExtra("DynamicBean");
                EventNewDynamic eventNewDynamic = new EventNewDynamic();
                eventNewDynamic.dynamicBean = dynamicBean;
                EventBus.getDefault().post(eventNewDynamic);
            } else if (requestCode == REQUEST_COMMENT) {
                // Each item with the returned message id gets its comment count set to 1 and is
                // redrawn. The loop does not stop at the first match.
                DynamicBean dynamicBean = data.getParcelableExtra("DynamicBean");
                if (dynamicBean != null) {
                    for (int i = 0; i < dynamicList.size(); i++) {
                        DynamicBean bean = dynamicList.get(i);
                        if (!bean.getMessageId().equals(dynamicBean.getMessageId())) {
                            continue;
                        }
                        bean.getCount().setComment(1);
                        dynamicAdapter.notifyItemChanged(i);
                    }
                }
            } else if (requestCode == REQUEST_DYNAMIC_DETAIL) {
                // Finds the first item with the returned message id, skipping null entries. A
                // deleted result is removed, other results replace the item, and an id that is not
                // found is broadcast as an EventNewDynamic.
                DynamicBean dynamicBean = data.getParcelableExtra("DynamicBean");
                if (dynamicBean != null) {
                    int index = -1;
                    for (int i = 0; i < dynamicList.size(); i++) {
                        if (dynamicList.get(i) == null) continue;
                        if (dynamicList.get(i).getMessageId().equals(dynamicBean.getMessageId())) {
                            index = i;
                            break;
                        }
                    }
                    if (index >= 0) {
                        if (dynamicBean.isDelete()) {
                            LogUtils.info("devlog", "删除动态");
                            dynamicList.remove(index);
                            dynamicAdapter.notifyDataSetChanged();
                        } else {
                            LogUtils.info("devlog", "更新动态");
                            dynamicList.set(index, dynamicBean);
                            dynamicAdapter.notifyItemChanged(index);
                        }
                    } else {
                        EventNewDynamic eventNewDynamic = new EventNewDynamic();
                        eventNewDynamic.dynamicBean = dynamicBean;
                        EventBus.getDefault().post(eventNewDynamic);
                    }
                }
            } else if (requestCode == REQUEST_TOPIC_DYNAMIC || requestCode == REQUEST_PLACE_DYNAMIC) {
                // Every returned bean replaces each list item with the same message id, and each
                // replaced row is redrawn.
                List<DynamicBean> dynamicBeans = data.getParcelableArrayListExtra("DynamicBean_List");
                if (dynamicBeans != null) {
                    for (int i = 0; i < dynamicBeans.size(); i++) {
                        for (int j = 0; j < dynamicList.size(); j++) {
                            if (dynamicList.get(j).getMessageId().equals(dynamicBeans.get(i).getMessageId())) {
                                dynamicList.set(j, dynamicBeans.get(i));
                                dynamicAdapter.notifyItemChanged(j);
                            }
                        }
                    }
                }
            } else if (requestCode == REQUEST_EDIT_SCOPE && data != null) {
                // The scope is applied to selectedBean, the item whose action sheet was opened
                // before this screen was launched.
                DynamicScopeBean vb2 = data.getParcelableExtra("DynamicScopeBean");
                if (vb2 != null) {
                    ((DynamicPresenter) presenter).editScope(selectedBean.getMessageId(), vb2);
                }
            }
        }
    }

    /**
     * Hides the empty view, inserts the bean at the head, then sorts the whole list with
     * DynamicBean.sortDyanmicBean before notifying position 0.
     */
    public void addDynamic(DynamicBean dynamicBean, boolean isMyDynamic) {
        emptyView.setVisibility(View.GONE);
        dynamicList.add(0, dynamicBean);
        DynamicBean.sortDyanmicBean(dynamicList);
        if (dynamicAdapter != null) {
            dynamicAdapter.notifyItemInserted(0);
        }
        if (isMyDynamic) {//自己发表的，滚动到最顶上
            recyclerView.c(0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        hidden = !isVisibleToUser;
        LogUtils.info("follower", "follower setUserVisibleHint:" + isVisibleToUser);
        if (scrollListener != null) {
            scrollListener.setVisibleToUser(isVisibleToUser);
        }
        if (isVisibleToUser) {
            if (getParentFragment() != null && !getParentFragment().isHidden()
                    || getParentFragment() == null) {
                if (!hidden) {
                    if (scrollListener != null && scrollListener.hasPlayingVideo()) {
                        LogUtils.info("follower", "follower listVideoHelper  onResume:" + isVisibleToUser);
                        videoHelper.resume();
                    }
                }
            }
            if (isResumed()) {
                setupSharedElementCallback();
            }
        }

        // Becoming invisible stops the adapter's voice playback and pauses the inline video.
        if (!isVisibleToUser) {
            if (dynamicAdapter != null) {
                dynamicAdapter.stopVoice();
            }
        }

        if (!isVisibleToUser) {
            if (videoHelper != null) {
                LogUtils.info("follower", "follower listVideoHelper onPause:" + isVisibleToUser);
                videoHelper.pause();
            }
        }
    }

    /**
     * A missing index extra defaults to 0. The value is used by the next onMapSharedElements call.
     */
    public void onReenter(Intent data) {
        if (data != null) {
            sharedElementIndex = data.getIntExtra("index", 0);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver that initView registered, and releases the video helper if it
        // was created.
        unregisterNicknameReceiver(context);
        if (videoHelper != null) {
            videoHelper.release();
        }
        super.onDestroy();
    }

    @Override
    public void onDynamicsLoaded(List<DynamicBean> infos) {
        if (pageNumber == 1) {
            if (infos.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            refreshLayout.c();
            dynamicList.clear();
        }
        if (infos.size() < PAGE_SIZE) {
            refreshLayout.f();
            refreshLayout.n(true);
        } else {
            refreshLayout.d();
        }
        dynamicList.addAll(infos);
        dynamicAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onCollectedDynamicsLoaded(List<DynamicBean> infos) {
    }

    @Override
    public void onDynamicsLoadFailed(String errMsg) {
        refreshLayout.d();
        refreshLayout.c();
    }

    @Override
    public void onDynamicsLoadError() {
        ToastUtils.showNetError(context);
        refreshLayout.d();
        refreshLayout.c();
    }

    @Override
    public void onFriendDynamicsLoaded(List<DynamicBean> infos) {
        if (pageNumber == 1) {
            if (infos.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            refreshLayout.c();
            dynamicList.clear();
        }
        if (infos.size() < PAGE_SIZE) {
            refreshLayout.f();
            refreshLayout.n(true);
        } else {
            refreshLayout.d();
        }
        dynamicList.addAll(infos);
        dynamicAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaceDynamicsLoaded(List<DynamicBean> infos) {

    }

    @Override
    public void onFriendDynamicsLoadFailed(String errMsg) {
        refreshLayout.d();
        refreshLayout.c();
    }

    @Override
    public void onFriendDynamicsLoadError() {
        ToastUtils.showNetError(context);
        refreshLayout.d();
        refreshLayout.c();
    }

    @Override
    public void onUserDynamicsLoaded(List<DynamicBean> infos) {
        refreshLayout.c();
        if (pageNumber == 1) {
            if (infos.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            dynamicList.clear();
        }
        if (infos.size() < PAGE_SIZE) {
            refreshLayout.f();
            refreshLayout.n(true);
        } else {
            refreshLayout.d();
        }
        dynamicList.addAll(infos);
        dynamicAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSubjectsLoaded(List<SubjectItemBean> infos) {
    }

    @Override
    public void onUserDynamicsLoadFailed(String errMsg) {
        refreshLayout.c();
        refreshLayout.d();
    }

    @Override
    public void onUserDynamicsLoadError() {
        ToastUtils.showNetError(context);
        refreshLayout.d();
        refreshLayout.c();
    }

    @Override
    public void onPraiseSuccess() {
        // The bean comes from the praise view's tag. isPraise equal to 0 means this reply adds a
        // praise; any other value means it removes one.
        if (praiseView != null) {
            if (praiseView.getTag() != null && praiseView.getTag() instanceof DynamicBean) {
                final DynamicBean bean = (DynamicBean) praiseView.getTag();
                if (bean.getIsPraise() == 0) {
                    ToastUtils.showToast(context, getResources().getString(R.string.tips_praise_success));
                    bean.setIsPraise(1);
                    bean.getCount().setPraise(bean.getCount().getPraise() + 1);
                    // Updates the count text in place and re-enables the view only after the
                    // praise animation's duration, so taps during the animation are ignored.
                    praiseView.setText(String.valueOf(bean.getCount().getPraise()), true);
                    praiseView.playPraiseAnimation();
                    long durationTime = praiseView.getDuration();
                    praiseView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            praiseView.setEnabled(true);
                        }
                    }, durationTime);
                } else {
                    ToastUtils.showToast(context, getResources().getString(R.string.tips_cancle_praise_success));
                    praiseView.setEnabled(true);
                    // The count never drops below 0: 5 becomes 4 and 0 stays 0. The row is then
                    // redrawn at the bean's current index.
                    bean.getCount().setPraise(bean.getCount().getPraise() >= 1 ? bean.getCount().getPraise() - 1 : 0);
                    bean.setIsPraise(0);
                    int index = dynamicList.indexOf(bean);
                    dynamicAdapter.notifyItemChanged(index);
                }
            }
        }
    }

    @Override
    public void onPraiseFailed(String errMsg) {
        // Re-enables the praise view so the user can try again. No item state changes.
        praiseView.setEnabled(true);
    }

    @Override
    public void onPraiseError() {
        praiseView.setEnabled(true);
        ToastUtils.showError(context);
    }

    /**
     * The empty callbacks from here on are part of CircleDynamicsView and take no action on this
     * screen.
     */
    @Override
    public void onPlaceDynamicsError() {
    }

    @Override
    public void onForwardFailed(String errMsg) {
    }

    @Override
    public void onDynamicChanged(DynamicBean bean, boolean changed) {
    }

    @Override
    public void onSubjectsError() {
    }

    @Override
    public void onTopicDynamicsError() {
    }

    @Override
    public void onEditScopeFailed(String errMsg) {
    }

    @Override
    public void onEditScopeError() {
        ToastUtils.showError(context);
    }

    @Override
    public void onReportFailed(String errMsg) {
    }

    @Override
    public void onCommentError() {
    }

    @Override
    public void onCancelCollectFailed(String errMsg) {
        collectView.setEnabled(true);
    }

    @Override
    public void onCollectError() {
        collectView.setEnabled(true);
        ToastUtils.showError(context);
    }

    @Override
    public void onCancelCollectError() {
        collectView.setEnabled(true);
        ToastUtils.showError(context);
    }


    @Override
    public void onDeleteDynamicSuccess() {
        if (selectedBean != null) {
            ToastUtils.showToast(context, getResources().getString(R.string.tip_delete_dynamic_success));
            int index = dynamicList.indexOf(selectedBean);
            dynamicList.remove(selectedBean);
            dynamicAdapter.notifyItemRemoved(index);
            if (dynamicList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSubjectsFailed(String msg) {
    }

    @Override
    public void onDeleteDynamicError() {
        ToastUtils.showError(context);
    }

    @Override
    public void onDynamicChangeError() {
    }

    @Override
    public void onDeleteDynamicFailed(String msg) {
    }

    @Override
    public void onCommentSuccess(Comment comment) {
    }

    @Override
    public void onCollectedDynamicsFailed(String msg) {
    }

    @Override
    public void onPlaceDynamicsFailed(String msg) {
    }

    @Override
    public void onCollectedDynamicsError() {
    }

    @Override
    public void onTopicDynamicsFailed(String msg) {
    }

    @Override
    public void onCommentFailed(String msg) {
    }

    @Override
    public void onVoiceClick(ImageView animView) {
    }

    @Override
    public void onPauseClick(ImageView animView) {
    }

    @Override
    public void onDeleteClick(View view) {
        // Asks the presenter to delete the item whose action sheet was opened.
        // onDeleteDynamicSuccess then removes that same item from the list.
        if (selectedBean != null) {
            ((DynamicPresenter) presenter).deleteDynamic(selectedBean.getMessageId());
        }
    }

    @Override
    public void onEditScopeClick(View view) {
        // Passes the item's id and current visibility to the scope picker. Its result comes back
        // under REQUEST_EDIT_SCOPE.
        if (selectedBean != null) {
            DynamicScopeBean vb1 = new DynamicScopeBean();
            vb1.setMessageId(selectedBean.getMessageId());
            vb1.setVisible(selectedBean.getVisible());
            SelectDynamicScopeActivity.startFromFragment(this, REQUEST_EDIT_SCOPE, vb1);
        }
    }

    @Override
    public void onReportClick(View view) {
        // Reports the author and message of the item whose action sheet was opened.
        ReportWebActivity.start(context, selectedBean.getUserId(), selectedBean.getMessageId(), "");
    }

    @Override
    public void onClick(View v) {
        // Only the speakerphone popup's text is handled here. The popup is dismissed first, then
        // the presenter is asked to switch the output.
        switch (v.getId()) {
            case R.id.tv_speakonphone:
                if (speakerPopup != null) {
                    speakerPopup.dismiss();
                }
                ((DynamicPresenter) presenter).switchSpeakerphone();
                break;
        }
    }

    @Override
    public void setSpeakerphone(boolean isEarPhone, boolean showToast) {
        AudioManagerHelper.getInstance().setSpeakerphoneOn(isEarPhone);
        if (showToast) {
            Toast toast = Toast.makeText(context, isEarPhone ? getResources().getString(R.string.toast_speakphone_on)
                    : getResources().getString(R.string.toast_speakphone_off), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (scrollListener != null) {
            LogUtils.info("test", "follower dynamicVideoScrollListener onHiddenChanged:" + hidden);
            scrollListener.setHidden(hidden);
        }

        if (hidden) {
            if (videoHelper != null) {
                videoHelper.pause();
            }
            AudioManagerHelper.getInstance().stopPlay();
        } else {
            if (getParentFragment() != null && !getParentFragment().isHidden()
                    || getParentFragment() == null) {
                if (!this.hidden) {
                    if (scrollListener != null && scrollListener.hasPlayingVideo()) {
                        videoHelper.resume();
                    }
                }
            }
        }
    }


    @Override
    public void onEditScopeSuccess(DynamicScopeBean vb) {
        // Visibility 3 replaces the look list, but only when a person list is given. Visibility 4
        // replaces the not-look list even with a null list. Other values change only the
        // visibility field.
        if (selectedBean != null && vb != null) {
            selectedBean.setVisible(vb.getVisible());
            if (vb.getVisible() == 3) {
                if (vb.getThis_circle_person() != null) {
                    selectedBean.setUserNotLook(null);
                    selectedBean.setUserLook(vb.getThis_circle_person());
                }
            } else if (vb.getVisible() == 4) {
                selectedBean.setUserLook(null);
                selectedBean.setUserNotLook(vb.getThis_circle_person());
            }
            // Each recovered id becomes a Label holding only a group id, and the list of them
            // replaces the item's friend group list.
            if (vb.getThis_circle_person_recover1() != null) {
                List<Label> labels = new ArrayList<>();
                for (int i = 0; i < vb.getThis_circle_person_recover1().size(); i++) {
                    Label label = new Label();
                    label.setGroupId(vb.getThis_circle_person_recover1().get(i));
                    labels.add(label);
                }
                selectedBean.setFriendGroupList(labels);
            }
            int index = dynamicList.indexOf(selectedBean);
            dynamicAdapter.notifyItemChanged(index);
        }
        // The success toast appends the scope tip that DynamicScopeBean.scope_tip_map holds for
        // the new visibility value.
        ToastUtils.showToast(context, getResources().getString(R.string.tips_edit_dynamic_scope_success)
                + DynamicScopeBean.scope_tip_map.get(vb.getVisible()));
    }

    @Override
    public void onTopicDynamicsLoaded(TopicDynamicListBean infos) {

    }

    @Override
    public void onCollectSuccess(DynamicBean bean) {
        ToastUtils.showToast(context, getResources().getString(R.string.tips_collect_dynamic_success));
        if (collectView != null) {
            bean.setIsCollect(1);
            long durationTime = collectView.getDuration();
            collectView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    collectView.setEnabled(true);
                    int index = dynamicList.indexOf(bean);
                    dynamicAdapter.notifyItemChanged(index);
                }
            }, durationTime);
            collectView.g();
        }
    }

    @Override
    public void onCollectFailed(String errMsg) {
        collectView.setEnabled(true);
    }

    @Override
    public void onCancelCollectSuccess(DynamicBean bean) {
        ToastUtils.showToast(context, getResources().getString(R.string.tips_cancle_collect_dynamic_success));
        bean.setIsCollect(0);
        collectView.setEnabled(true);
        int index = dynamicList.indexOf(bean);
        dynamicAdapter.notifyItemChanged(index);
    }

    /**
     * For each item whose author id matches the broadcast user id, the nickname is replaced by the
     * broadcast remark name and the row is redrawn. An empty user id or remark name changes
     * nothing.
     */
    private class NicknameReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String remarkName = intent.getStringExtra("remarkName");
            String userid = intent.getStringExtra("userid");
            if (!TextUtils.isEmpty(userid)) {
                for (int i = 0; i < dynamicList.size(); i++) {
                    if (dynamicList.get(i).getUserId().equals(userid)) {
                        if (!TextUtils.isEmpty(remarkName)) {
                            dynamicList.get(i).setNickName(remarkName);
                            dynamicAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }

    private void registerNicknameReceiver(Context context) {
        // Listens only for the name-change action that NicknameReceiver handles.
        IntentFilter intentf = new IntentFilter();
        intentf.addAction("com.evrinia.yueliaoNAME_CHANGE");
        context.registerReceiver(nicknameReceiver, intentf);

    }

    private void unregisterNicknameReceiver(Context context) {
        context.unregisterReceiver(nicknameReceiver);
    }
}
