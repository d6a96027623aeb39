/*
 * Shows the dynamics of one topic, named by the "topicName" extra, as a paged list under a
 * collapsing header that carries the creator's avatar, name and dynamic count. onCreate wires the
 * views, the adapter's click listeners and a video scroll listener; the refresh callbacks ask
 * DynamicPresenter for pages, and onTopicDataLoaded fills dynamicList. Row actions (praise,
 * collect, delete, scope, report) go through the presenter, and its callbacks update the row
 * remembered in praiseView, collectAnimView or selectedDynamic. Child screens hand edited dynamics
 * back through onActivityResult, which patches dynamicList by message id. On leaving, the whole
 * list goes back to the caller as "DynamicBean_List".
 */
package com.sk.weichat.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.SharedElementCallback;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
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
import com.sk.weichat.R;
import com.sk.weichat.audio_x.AudioManagerHelper;
import com.sk.weichat.bean.DynamicBean;
import com.sk.weichat.bean.DynamicScopeBean;
import com.sk.weichat.bean.EventNewDynamic;
import com.sk.weichat.bean.SubjectItemBean;
import com.sk.weichat.bean.TopicDynamicListBean;
import com.sk.weichat.bean.circle.Comment;
import com.sk.weichat.bean.circle.PublicMessage;
import com.sk.weichat.ui.base.BaseMVPActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.circle.adapter.DynamicAdapter;
import com.sk.weichat.ui.circle.contract.view.CircleDynamicsView;
import com.sk.weichat.ui.circle.presenter.DynamicPresenter;
import com.sk.weichat.ui.circle.share.ShareDynamicDialog;
import com.sk.weichat.ui.circle.video.DynamicVideoScrollListener;
import com.sk.weichat.ui.circle.video.VideoPlayHelper;
import com.sk.weichat.ui.dialog.DynamicActionBottomSheetDialogFragment;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.ui.me.report.ReportWebActivity;
import com.sk.weichat.util.DensityUtils;
import com.sk.weichat.util.ImageLoaderUtil;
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
 * 话题动态列表页面
 */
public class TopicDynamicActivity2 extends BaseMVPActivity<DynamicPresenter> implements View.OnClickListener, CircleDynamicsView,
        DynamicActionBottomSheetDialogFragment.ActionListener, DynamicShortVideoControlView.VideoControlListener {

    /**
     * Request codes let onActivityResult tell which child screen answered; the two detail codes
     * share one branch, as do the topic and place codes.
     */
    private static final int REQUEST_TOPIC_DYNAMICS = 8921;
    private static final int REQUEST_PLACE_DYNAMICS = 2891;
    private static final int REQUEST_DYNAMIC_DETAIL = 6281;
    private static final int REQUEST_TRANSMIT_DETAIL = 1121;
    private static final int REQUEST_EDIT_SCOPE = 6732;
    private static final int REQUEST_PUBLISH = 8792;
    /**
     * Page length sent with every loadTopicDynamics call; onTopicDataLoaded treats any page
     * shorter than this as the last one.
     */
    static final int PAGE_SIZE = 10;
    SmartRefreshLayout refreshLayout;
    Toolbar toolbar;
    AppBarLayout appBarLayout;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private DynamicVideoScrollListener videoScrollHelper;
    ImageView dropIcon;
    SimpleDraweeView avatarView;
    TextView creatorNameView;
    private TextView emptyView;
    TextView msgCountView;
    /**
     * 1 marks the first page: onTopicDataLoaded only clears the list and toggles the empty view
     * while it is 1. The b refresh callback resets it and the a callback increments it.
     */
    int pageIndex = 1;
    String topicName = "";
    DynamicAdapter dynamicAdapter;
    RecyclerView gridRecyclerView;
    DynamicBean gridDynamic;
    /**
     * The same instance is handed to DynamicAdapter and DynamicVideoScrollListener, so it is only
     * changed in place and never reassigned; setResultWithList's cast to ArrayList relies on this
     * initializer.
     */
    List<DynamicBean> dynamicList = new ArrayList<>();
    /**
     * Total dynamic count from the last loaded page; onDynamicDeleted decrements it locally rather
     * than reloading.
     */
    int msgSum;
    /**
     * Extras captured in onActivityReenter; the exit shared-element callback reads its "index" and
     * then sets it back to null, so each reentry is mapped once.
     */
    Bundle sharedElementBundle;
    private PopupWindow speakerPopup;
    /**
     * The praise view whose request is in flight: disabled on click with its dynamic stored as the
     * tag, and re-enabled by the praise callbacks.
     */
    private DynamicPraiseView praiseView;
    /**
     * Set when the more-action sheet opens; delete, scope and report actions and their later
     * callbacks all read it, so it must still point at the row after the round trip to the scope
     * screen.
     */
    private DynamicBean selectedDynamic;
    /**
     * The collect view whose request is in flight; it stays disabled until one of the collect or
     * cancel-collect callbacks re-enables it.
     */
    private LottieAnimationView collectAnimView;
    /**
     * Kept apart from the static codes; results from CommentInputActivity are matched against this
     * value.
     */
    private int commentRequestCode = 8729;
    /**
     * x is the visible bottom edge of the app bar and y is x plus the refresh layout's height; the
     * same Point object is passed to the scroll listener, so in-place updates are seen there.
     */
    Point offsetPoint = new Point();
    /**
     * Dynamic whose video was last started by the visibility listener, or null after playback
     * stopped.
     */
    DynamicBean playingDynamic;
    VideoPlayHelper videoPlayer;

    @Override
    public DynamicPresenter createPresenter() {
        return buildPresenter();
    }

    private DynamicBean getCurrentDynamic() {
        int position = videoScrollHelper.getCurrentPosition();
        try {
            return dynamicList.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Both start helpers put the topic under "topicName", which onCreate reads, and start for a
     * result so the caller can read "DynamicBean_List" back.
     */
    public static final void startTopicActivity(Activity activity, String topic, int requestCode) {
        Intent intent = new Intent(activity, TopicDynamicActivity2.class);
        intent.putExtra("topicName", topic);
        activity.startActivityForResult(intent, requestCode);
    }

    public static final void startTopicActivity(Fragment fragment, String topic, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), TopicDynamicActivity2.class);
        intent.putExtra("topicName", topic);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_dynamic2);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        com.githang.statusbar.d.c(getWindow(), false);
        findViewById(R.id.iv_add_dynamic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started without a request code, so this publish screen never reaches
                // onActivityResult.
                startActivity(new Intent(mContext, PublishDynamicActivity.class).putExtra("flag", 3));
            }
        });
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // Read before the title is set and before any load, since both use it.
        topicName = getIntent().getStringExtra("topicName");
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller receives the current list,
                // matching onBackPressed.
                setResultWithList();
                finish();
            }
        });
        collapsingToolbarLayout.setTitle("#" + topicName);
        dropIcon = (ImageView) findViewById(R.id.iv_drop);
        creatorNameView = (TextView) findViewById(R.id.tv_name);
        msgCountView = (TextView) findViewById(R.id.tv_count);
        avatarView = (SimpleDraweeView) findViewById(R.id.iv_avatar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            int scrollDelta;
            // Distance, in pixels, over which the header texts fade out.
            int collapseThreshold = DensityUtils.dp2px(mContext, 50);
            int lastOffset;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Runs on every callback, even a repeated offset: with an app bar 600px tall and
                // offset -200, x becomes 400.
                offsetPoint.x = appBarLayout.getHeight() + verticalOffset;
                if (lastOffset != verticalOffset) {
                    lastOffset = verticalOffset;
                    scrollDelta -= verticalOffset;
                    // Alpha falls linearly from 1 at offset 0 to 0 at -collapseThreshold and stays
                    // 0 beyond it; with a 150px threshold, -75 gives 0.5 and -200 gives 0.
                    float alpha = collapseThreshold + verticalOffset < 0 ? 0 : verticalOffset * 1f / collapseThreshold + 1f;
                    msgCountView.setAlpha(Math.abs(alpha));
                    creatorNameView.setAlpha(Math.abs(alpha));
                    avatarView.setAlpha(Math.abs(alpha));
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        ColorDividerDecoration divider = new ColorDividerDecoration(mContext, 0, DensityUtils.dp2px(mContext, 8),
                getResources().getColor(R.color.color_bg_f5f7fa));
        recyclerView.a(divider);
        layoutManager = new LinearLayoutManager(mContext);
        // The player is created and attached before the adapter because the adapter constructor
        // takes it.
        videoPlayer = new VideoPlayHelper(TopicDynamicActivity2.this);
        videoPlayer.attachTo(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        dynamicAdapter = new DynamicAdapter(dynamicList, videoPlayer);
        dynamicAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Each case resolves the row through position in dynamicList, which the adapter
                // shares, so positions line up as long as every change is followed by a notify
                // call.
                switch (view.getId()) {
                    case R.id.constraint_transmit:
                    case R.id.tv_transmit_content: {
                        // A new DynamicBean is built from the transmit body's id, author, body and
                        // time, so the detail screen opens on that inner body rather than on the
                        // outer dynamic.
                        DynamicBean dynamic = dynamicList.get(position);
                        if (dynamic != null && dynamic.getTransmitBody() != null) {
                            DynamicBean bean = new DynamicBean();
                            bean.setMessageId(dynamic.getTransmitBody().getMessageId());
                            bean.setNickName(dynamic.getTransmitBody().getUserNickName());
                            bean.setBody(dynamic.getTransmitBody());
                            bean.setUserId(dynamic.getTransmitBody().getUserId());
                            bean.setTime(dynamic.getTransmitBody().getTime());
                            openDynamicDetail(bean, REQUEST_TRANSMIT_DETAIL, "");
                        }
                        break;
                    }
                    case R.id.container:
                    case R.id.tv_content:
                        openDynamicDetail(dynamicList.get(position), REQUEST_DYNAMIC_DETAIL, "");
                        break;
                    case R.id.iv_avatar:
                    case R.id.tv_name:
                        PersonalCenterActivity.start(mContext, dynamicList.get(position).getUserId());
                        break;
                    case R.id.iv_collect:
                        // A previous collect view left disabled is re-enabled before the new one
                        // is taken, so only the latest request's view stays locked.
                        if (collectAnimView != null) {
                            collectAnimView.setEnabled(true);
                        }
                        collectAnimView = (LottieAnimationView) view;
                        collectAnimView.setEnabled(false);
                        // An isCollect of 1 sends a cancel request and anything else sends a
                        // collect; the matching callback later flips the flag.
                        if (dynamicList.get(position).getIsCollect() == 1) {
                            presenter.cancelCollect(LoginUserHelper.getLoginStatus(mContext).accessToken, dynamicList.get(position));
                        } else {
                            presenter.collect(LoginUserHelper.getLoginStatus(mContext).accessToken, dynamicList.get(position));
                        }
                        break;
                    case R.id.iv_more_action:
                        selectedDynamic = dynamicList.get(position);
                        // The flag passed is true when the row's author differs from the logged-in
                        // user.
                        DynamicActionBottomSheetDialogFragment fragment = DynamicActionBottomSheetDialogFragment.newInstance(
                                !dynamicList.get(position).getUserId().equals(LoginUserHelper.getLoginUser(mContext).getUserId()));
                        fragment.setListener(TopicDynamicActivity2.this);
                        DynamicActionBottomSheetDialogFragment.showDialog(fragment, getSupportFragmentManager());
                        break;
                    case R.id.praiseView:
                        // The dynamic is kept as the view's tag so onPraiseSuccess can update it
                        // without a position.
                        praiseView = (DynamicPraiseView) view;
                        praiseView.setTag(dynamicList.get(position));
                        praiseView.setEnabled(false);
                        presenter.praise(dynamicList.get(position));
                        break;
                    case R.id.tv_comment:
                        // An isAllowComment value of 1 only shows the forbidden-comment toast; any
                        // other value continues to the comment flow.
                        if (dynamicList.get(position).getIsAllowComment() == 1) {
                            ToastUtils.showToast(mContext, getResources().getString(R.string.tips_for_forbidden_comment));
                        } else {
                            if (view instanceof TextView) {
                                try {
                                    // The view's text is parsed as the comment count: "3" opens
                                    // the detail with "action_comment", while "0" or text that
                                    // fails to parse falls through to the comment input screen.
                                    int commentCount = Integer.valueOf(((TextView) view).getText().toString());
                                    if (commentCount > 0) {
                                        openDynamicDetail(dynamicList.get(position), REQUEST_DYNAMIC_DETAIL, "action_comment");
                                        return;
                                    }
                                } catch (Exception e) {
                                }
                            }
                            CommentInputActivity.start(TopicDynamicActivity2.this, dynamicList.get(position), commentRequestCode);
                        }
                        break;
                    case R.id.tv_location:
                        DynamicOfOnePlaceActivity.startFromActivity(TopicDynamicActivity2.this,
                                dynamicList.get(position).getLocation(), REQUEST_PLACE_DYNAMICS);
                        break;
                    // The missing break only falls into default, which does nothing else.
                    case R.id.tv_send_to_other:
                        showShareDialog(dynamicList.get(position));
                    default:
                        break;
                }
            }
        });
        dynamicAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the voice view reacts; every long click still returns true, so it counts as
                // consumed.
                if (view.getId() == R.id.view_voice) {
                    // A missing "SPEAKERPHONE_OFF" preference reads as false, so the speaker is
                    // treated as on.
                    showSpeakerPopup(!PreferenceHelper.getBoolean(mContext, "SPEAKERPHONE_OFF", false));
                    int width = view.getWidth();
                    int height = view.getHeight();
                    // Measuring with UNSPECIFIED specs gives the popup's natural size before it is
                    // shown, so it can be placed above the view.
                    speakerPopup.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int popupHeight = speakerPopup.getContentView().getMeasuredHeight();
                    int popupWidth = speakerPopup.getContentView().getMeasuredWidth();
                    // 弹窗位置设置
                    int windowPos[] = new int[2];
                    view.getLocationOnScreen(windowPos);
                    // 居中于长按的语音上方
                    int windowX = windowPos[0] + (width - popupWidth) / 2;
                    // Example: a view at screen x 100 and width 300 with a popup 120 wide puts the
                    // popup at x 190; y is the view's top minus 10dp minus the popup's height.
                    int windowY = windowPos[1] - DensityUtils.dp2px(mContext, 10) - popupHeight;
                    speakerPopup.showAtLocation(view, Gravity.NO_GRAVITY, windowX, windowY);
                }
                return true;
            }
        });
        dynamicAdapter.setOnTopicClickListener(new DynamicAdapter.OnTopicClickListener() {
            @Override
            public void onTopicClick(String topic) {
                // Empty topics and the current topic are ignored, so tapping this page's own tag
                // does not stack another copy of it.
                if (!TextUtils.isEmpty(topic) && !topic.equals(topicName)) {
                    startTopicActivity(TopicDynamicActivity2.this, topic, REQUEST_TOPIC_DYNAMICS);
                }
            }
        });
        dynamicAdapter.setImageClickListener(new DynamicAdapter.ImageClickListener() {
            @Override
            public void onImageClick(boolean isTransmit, RecyclerView gridRecycler, View view,
                                     DynamicBean dynamic, String image, int position) {
                // An empty image string opens a detail screen instead of the pager.
                if (TextUtils.isEmpty(image)) {
                    if (isTransmit) {
                        DynamicBean dynamicBean = dynamic;
                        if (dynamicBean != null && dynamicBean.getTransmitBody() != null) {
                            DynamicBean bean = new DynamicBean();
                            bean.setMessageId(dynamicBean.getTransmitBody().getMessageId());
                            bean.setNickName(dynamicBean.getTransmitBody().getUserNickName());
                            bean.setBody(dynamicBean.getTransmitBody());
                            bean.setUserId(dynamicBean.getTransmitBody().getUserId());
                            bean.setTime(dynamicBean.getTransmitBody().getTime());
                            openDynamicDetail(bean, REQUEST_TRANSMIT_DETAIL, "");
                        }
                    } else {
                        DynamicDetailsActivity2.start(TopicDynamicActivity2.this, dynamic, REQUEST_DYNAMIC_DETAIL);
                    }
                } else {
                    // The grid and its dynamic are remembered so the exit shared-element callback
                    // can find the right thumbnail when returning from the pager.
                    gridRecyclerView = gridRecycler;
                    gridDynamic = dynamic;
                    PublicMessage.Body body = isTransmit ? dynamic.getTransmitBody() : dynamic.getBody();
                    if (gridRecycler != null) {
                        DynamicAdapter.ImageListProvider provider = (DynamicAdapter.ImageListProvider) gridRecyclerView.getAdapter();
                        List<PublicMessage.Resource> resources = provider.getImageList();
                        // When a grid adapter is present, its provider's list feeds the pager,
                        // while the start URL is still read from the body's images at the same
                        // position.
                        ImagePagerActivity.start(TopicDynamicActivity2.this,
                                toUrlList(resources),
                                body.getImages().get(position).getOriginalUrl(),
                                position, view);
                    } else {
                        ImagePagerActivity.start(TopicDynamicActivity2.this,
                                toUrlList(body.getImages()),
                                body.getImages().get(position).getOriginalUrl(),
                                position, view);
                    }
                }
            }
        });
        dynamicAdapter.setOnUserClickListener(new DynamicAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(String bodyId, String userName, String userId) {
                PersonalCenterActivity.start(mContext, userId);
            }
        });
        // Built with the same list, adapter and offsetPoint instances, so it sees later in-place
        // changes to each of them.
        videoScrollHelper = new DynamicVideoScrollListener(dynamicList, recyclerView, dynamicAdapter, offsetPoint, 0);
        recyclerView.setAdapter(dynamicAdapter);
        videoScrollHelper.setOnScrollVisibilityListener(new DynamicVideoScrollListener.OnScrollVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean playing, int position) {
                if (playing) {
                    DynamicBean dynamicBean = dynamicList.get(position);
                    playingDynamic = dynamicBean;
                    // Playback is considered only when the body has type 7 or has a non-empty
                    // video list.
                    if (null != playingDynamic && null != playingDynamic.getBody() && playingDynamic.getBody().getType() == 7
                            || (null != playingDynamic && null != playingDynamic.getBody() && null != playingDynamic.getBody().getVideos() && playingDynamic.getBody().getVideos().size() != 0)) {
                        if (null != playingDynamic && null != playingDynamic.getBody() && (playingDynamic.getBody().getType() != 7
                                || (null != playingDynamic.getTransmitBody().getVideos() && playingDynamic.getTransmitBody().getVideos().size() != 0))) {
                            // For type 7 the first video of the transmit body is played, otherwise
                            // the first video of the body itself; the message id goes to the
                            // player with the URL.
                            PublicMessage.Resource video = playingDynamic.getBody().getType() == 7 ? playingDynamic.getTransmitBody().getVideos().get(0) : playingDynamic.getBody().getVideos().get(0);
                            videoPlayer.play(position, recyclerView, video.getOriginalUrl(), playingDynamic.getMessageId());
                        }
                    }
                } else {
                    // Clearing playingDynamic when visibility is lost keeps it in step with the
                    // player's stopped state.
                    playingDynamic = null;
                    videoPlayer.stop();
                }
            }
        });

        recyclerView.a(videoScrollHelper);
        refreshLayout = findViewById(R.id.refresh_layout);
        // Posting defers the read until after layout, when both heights are measured and nonzero.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                offsetPoint.x = appBarLayout.getHeight();
                offsetPoint.y = offsetPoint.x + refreshLayout.getHeight();
            }
        });
        refreshLayout.a(new com.scwang.smartrefresh.layout.b.e() {
            @Override
            public void a(@NonNull j refresh) {
                pageIndex++;
                // Sends the message id of the last loaded dynamic as the paging cursor, with
                // pageIndex already above 1 so the result is appended.
                presenter.loadTopicDynamics(PAGE_SIZE, dynamicList.get(dynamicList.size() - 1).getMessageId(), topicName);
            }

            @Override
            public void b(@NonNull j refresh) {
                refresh.t(false);
                // Resetting to 1 before the request makes onTopicDataLoaded replace the list
                // instead of appending to it.
                pageIndex = 1;
                presenter.loadTopicDynamics(PAGE_SIZE, "", topicName);
            }
        });
        refreshLayout.h();


        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);
                if (sharedElementBundle != null && gridRecyclerView != null) {
                    // "index" is the grid position the pager returned to, taken from the extras
                    // saved in onActivityReenter.
                    int index = sharedElementBundle.getInt("index");
                    DynamicAdapter.ImageListProvider provider = (DynamicAdapter.ImageListProvider) gridRecyclerView.getAdapter();
                    List<PublicMessage.Resource> resources = provider.getImageList();
                    int size = resources.size();
                    // 四张图片时从第三项起图片下标比列表位置小一
                    int imageIndex = index;
                    // Example with four images: index 2 reads resource 1 and index 3 reads
                    // resource 2, while indexes 0 and 1 map straight across.
                    if (size == 4 && index >= 2) {
                        imageIndex--;
                    }
                    String transitionName = resources.get(imageIndex).getOriginalUrl();
                    // The view is looked up by the unadjusted grid position, since that is the
                    // layout's own position.
                    ViewGroup viewGroup = (ViewGroup) gridRecyclerView.getLayoutManager().findViewByPosition(index);
                    RoundedImageView view = viewGroup.findViewById(R.id.iv_grid_image);
                    // Both collections are cleared so that the single thumbnail keyed by its
                    // original URL is the only shared element.
                    names.clear();
                    sharedElements.clear();
                    sharedElements.put(transitionName, view);
                } else {
                    Log.e("lzs", "gridImageRecyclerView is null:");
                }
                sharedElementBundle = null;
            }
        });
    }

    private void showShareDialog(DynamicBean dynamic) {
        new ShareDynamicDialog(this, dynamic, new ShareDynamicDialog.OnShareListener() {
            @Override
            public void onShareDynamic() {
                // 8792 equals REQUEST_PUBLISH, so the forward result lands in the publish branch,
                // which posts an EventNewDynamic and finishes this screen.
                PublishDynamicActivity.startForwardFromActivity(TopicDynamicActivity2.this,
                        8792, dynamic,
                        4);
            }
        }).show();
    }

    /**
     * A new popup is built on each long press and assigned to the field that onClick dismisses.
     */
    private void showSpeakerPopup(boolean speakerOn) {
        speakerPopup = new PopupWindow(mContext);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popu_speakonphone, null);
        TextView speakerView = (TextView) contentView.findViewById(R.id.tv_speakonphone);
        // The label offers the opposite of the current state: with the speaker on it shows the
        // turn-off text.
        speakerView.setText(getResources().getString(speakerOn ? R.string.speakphone_off : R.string.speakphone_on));
        // The label's clicks go to this activity's onClick, which dismisses the popup and asks the
        // presenter to switch the speakerphone.
        speakerView.setOnClickListener(this);
        speakerPopup.setOutsideTouchable(true);
        // A transparent background keeps the popup down to its inflated layout.
        speakerPopup.setBackgroundDrawable(new ColorDrawable(0));
        speakerPopup.setContentView(contentView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled child screens leave the list untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (commentRequestCode == requestCode) {
                DynamicBean dynamicComment = data.getParcelableExtra("DynamicBean");
                if (dynamicComment != null) {
                    // The loop does not stop at the first hit, so every entry with the commented
                    // message id gets its comment count set to 1 and is redrawn.
                    for (int i = 0; i < dynamicList.size(); i++) {
                        DynamicBean bean = (DynamicBean) dynamicList.get(i);
                        if (bean.getMessageId().equals(dynamicComment.getMessageId())) {
                            bean.getCount().setComment(1);
                            dynamicAdapter.notifyItemChanged(i);
                        }
                    }
                }
            } else if (requestCode == REQUEST_EDIT_SCOPE) {
                DynamicScopeBean dynamicScopeBean = data.getParcelableExtra("DynamicScopeBean");
                if (dynamicScopeBean != null) {
                    // selectedDynamic is still the row chosen before the scope screen opened; the
                    // presenter answers through onScopeEdited or onScopeEditFailed.
                    presenter.editScope(selectedDynamic.getMessageId(), dynamicScopeBean);
                }
            } else if (REQUEST_PUBLISH == requestCode) {
                DynamicBean dynamicBean = data.getParcelableExtra("DynamicBean");
                EventNewDynamic eventNewDynamic = new EventNewDynamic();
                eventNewDynamic.dynamicBean = dynamicBean;
                EventBus.getDefault().post(eventNewDynamic);
                // After a publish, the new dynamic is broadcast on EventBus and this screen closes
                // instead of inserting it into the list.
                finish();
            } else if (REQUEST_TRANSMIT_DETAIL == requestCode || requestCode == REQUEST_DYNAMIC_DETAIL) {
                DynamicBean dynamicBean = data.getParcelableExtra("DynamicBean");
                if (dynamicBean != null) {
                    // The returned dynamic is matched by message id, because the detail screen
                    // hands back its own copy rather than the list entry.
                    int index = -1;
                    for (int i = 0; i < dynamicList.size(); i++) {
                        if (dynamicList.get(i).getMessageId().equals(dynamicBean.getMessageId())) {
                            index = i;
                            break;
                        }
                    }
                    // A dynamic that is not on this page is broadcast as new and the screen
                    // closes, just as after a publish.
                    if (index == -1) {
                        EventNewDynamic eventNewDynamic = new EventNewDynamic();
                        eventNewDynamic.dynamicBean = dynamicBean;
                        EventBus.getDefault().post(eventNewDynamic);
                        finish();
                        return;
                    }
                    // isDelete decides between removing the row and swapping in the returned copy;
                    // the notify call uses the same index so the adapter stays in step.
                    if (dynamicBean.isDelete()) {// 动态被删除
                        Log.i("lzs", "删除动态");
                        dynamicList.remove(index);
                        dynamicAdapter.notifyItemRemoved(index);
                    } else {// 更新动态
                        Log.i("lzs", "更新动态");
                        dynamicList.set(index, dynamicBean);
                        dynamicAdapter.notifyItemChanged(index);
                    }
                }
            } else if (REQUEST_TOPIC_DYNAMICS == requestCode || REQUEST_PLACE_DYNAMICS == requestCode) {
                ArrayList<DynamicBean> followTopicDynamicData = data.getParcelableArrayListExtra("DynamicBean");
                if (followTopicDynamicData != null) {
                    // Every returned dynamic replaces every entry with the same message id;
                    // nothing is added for ids that are not already listed.
                    for (int j = 0; j < followTopicDynamicData.size(); j++) {
                        for (int i = 0; i < dynamicList.size(); i++) {
                            if (dynamicList.get(i).getMessageId().equals(followTopicDynamicData.get(j).getMessageId())) {
                                dynamicList.set(i, followTopicDynamicData.get(j));
                                dynamicAdapter.notifyItemChanged(i);
                            }
                        }
                    }
                }
            }
        }
    }

    public DynamicPresenter buildPresenter() {
        return new DynamicPresenter();
    }

    private void openDynamicDetail(DynamicBean dynamic, int requestCode, String cmd) {
        // Item type 103 goes to the video detail screen, which first gets the player's current
        // position for this message id.
        if (dynamic.getItemType() == 103) {
            dynamic.setCurrent(videoPlayer.getPlayPosition(dynamic.getMessageId()));
            DynamicVideoDetailsActivity3.start(TopicDynamicActivity2.this, requestCode, cmd, dynamic);
        } else {
            DynamicDetailsActivity2.start(TopicDynamicActivity2.this, dynamic, cmd, requestCode);
        }
    }

    /**
     * Null input gives an empty list; otherwise the original URLs are kept in order.
     */
    private List<String> toUrlList(List<PublicMessage.Resource> images) {
        List<String> list = new ArrayList<>();
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                list.add(images.get(i).getOriginalUrl());
            }
        }
        return list;
    }

    @Override
    public void onVoiceClick(ImageView view) {
        if (playingDynamic.getBody().getVideos() != null &&
                playingDynamic.getBody().getVideos().size() != 0) {
            return;
        }
    }

    @Override
    public void onPauseClick(ImageView view) {

    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoScrollHelper != null) {
            // Detection is paused before the player so the scroll listener cannot restart a video
            // while the screen is paused.
            videoScrollHelper.pauseDetection();
        }
        videoPlayer.pause();
        dynamicAdapter.stopPlayback();
        // Voice playback is stopped as well, since the adapter's and the player's stops cover
        // their own playback only.
        AudioManagerHelper.getInstance().stopPlay();// 停止声音播放
    }

    @Override
    public void onResume() {
        super.onResume();
        // Video resumes only if the scroll listener still reports an active video.
        if (videoScrollHelper != null && videoScrollHelper.hasActiveVideo()) {
            videoPlayer.resume();
        }
        // The saved speaker preference is reapplied without a toast, since this is a restore and
        // not a user change.
        onSpeakerPhoneChanged(!PreferenceHelper.getBoolean(mContext, "SPEAKERPHONE_OFF", false), false);
    }

    @Override
    public void onTopicDataLoaded(TopicDynamicListBean data) {
        refreshLayout.c();
        // On the first page the empty view follows the page size, and the list is cleared just
        // before the new items are added.
        if (pageIndex == 1) {
            if (data.getList().size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            dynamicList.clear();
        }
        // With PAGE_SIZE 10, a page of 7 items is taken as the end of the data, while a full page
        // of 10 leaves more loading possible.
        if (data.getList().size() < PAGE_SIZE) {
            refreshLayout.f();
            refreshLayout.n(true);
        } else {
            refreshLayout.d();
        }
        dynamicList.addAll(data.getList());


        // Header fields are rewritten from every page response, not only the first.
        ImageLoaderUtil.loadAvatar(avatarView, data.getHeadImg());
        creatorNameView.setText("创建人:" + data.getCreatorNickName());
        msgSum = data.getMsgSum();
        // A count of 0 leaves the text empty; any other count is formatted by
        // DynamicBean.formatCount before the suffix is added.
        msgCountView.setText(data.getMsgSum() == 0 ?
                "" : DynamicBean.formatCount(data.getMsgSum()) + "条动态");

        dynamicAdapter.notifyDataSetChanged();
        recyclerView.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onDynamicDeleted() {
        // Runs only while a row is selected; the index is read before removal, because
        // notifyItemRemoved needs the old position.
        if (selectedDynamic != null) {
            int position = dynamicList.indexOf(selectedDynamic);
            dynamicList.remove(selectedDynamic);
            dynamicAdapter.notifyItemRemoved(position);
            msgSum--;
            // The count is rewritten unformatted from msgSum here, unlike the formatted text
            // onTopicDataLoaded sets.
            msgCountView.setText(msgSum + "条动态");
            if (dynamicList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSpeakerPhoneChanged(boolean speakerOn, boolean togetherWithToast) {
        // The speaker route is applied every time; the toast only appears when togetherWithToast
        // is set.
        AudioManagerHelper.getInstance().setSpeakerphoneOn(speakerOn);
        if (togetherWithToast) {
            Toast toast = Toast.makeText(mContext,
                    getResources().getString(speakerOn ? R.string.toast_speakphone_on : R.string.toast_speakphone_off), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onPraiseSuccess() {
        // The dynamic comes from the view's tag rather than a position, so it still refers to the
        // right row if the list shifted meanwhile.
        if (praiseView != null) {
            Object tag = praiseView.getTag();
            if (tag != null) {
                if (tag instanceof DynamicBean) {
                    DynamicBean dynamic = (DynamicBean) tag;
                    // An isPraise of 0 means this request added a praise: the flag and count go up
                    // and the view stays disabled until its animation's duration has passed.
                    if (dynamic.getIsPraise() == 0) {
                        ToastUtils.showToast(mContext, getResources().getString(R.string.tips_praise_success));
                        dynamic.setIsPraise(1);
                        dynamic.getCount().setPraise(dynamic.getCount().getPraise() + 1);
                        praiseView.setText(String.valueOf(dynamic.getCount().getPraise()), true);
                        praiseView.playPraiseAnimation();
                        long delay = praiseView.getDuration();
                        praiseView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                praiseView.setEnabled(true);
                            }
                        }, delay);
                    } else {
                        // Otherwise the praise was removed: the view is re-enabled at once and the
                        // row is redrawn through the adapter.
                        ToastUtils.showToast(mContext, getResources().getString(R.string.tips_cancle_praise_success));
                        praiseView.setEnabled(true);
                        // The count never drops below 0: a count of 0 stays 0 and 5 becomes 4.
                        dynamic.getCount().setPraise(
                                dynamic.getCount().getPraise() >= 1 ? dynamic.getCount().getPraise() - 1 : 0);
                        dynamic.setIsPraise(0);
                        int position = dynamicList.indexOf(dynamic);
                        dynamicAdapter.notifyItemChanged(position);
                    }
                }
            }
        }
    }

    @Override
    public void onPraiseFailed(String msg) {
        // Failure only unlocks the view, so the row keeps its previous praise state.
        praiseView.setEnabled(true);
    }

    @Override
    public void onPraiseNetError() {
        praiseView.setEnabled(true);
        ToastUtils.showNetError(mContext);
    }

    @Override
    public void onDeleteClick(View v) {
        if (selectedDynamic != null) {
            // Only the id is sent; the row is removed later in onDynamicDeleted, which reads
            // selectedDynamic again.
            presenter.deleteDynamic(selectedDynamic.getMessageId());
        }
    }

    @Override
    public void onEditScopeClick(View v) {
        if (selectedDynamic != null) {
            // The scope screen starts from the selected row's current visibility, and its answer
            // comes back under REQUEST_EDIT_SCOPE.
            DynamicScopeBean dynamicScopeBean = new DynamicScopeBean();
            dynamicScopeBean.setMessageId(selectedDynamic.getMessageId());
            dynamicScopeBean.setVisible(selectedDynamic.getVisible());
            SelectDynamicScopeActivity.startFromActivity(this, REQUEST_EDIT_SCOPE, dynamicScopeBean);
        }
    }

    @Override
    public void onReportClick(View v) {
        // Reads selectedDynamic set by the more-action click that opened the sheet.
        ReportWebActivity.start(mContext, selectedDynamic.getUserId(), selectedDynamic.getMessageId(), "");
    }

    @Override
    public void onClick(View v) {
        // Any click first closes the speaker popup, if one was shown.
        if (speakerPopup != null) {
            speakerPopup.dismiss();
        }
        if (v.getId() == R.id.tv_speakonphone) {
            presenter.switchSpeakerphone();

        }
    }

    @Override
    public void onScopeEdited(DynamicScopeBean result) {
        // The row's visibility is updated locally from the result and the row is redrawn, with no
        // reload.
        if (selectedDynamic != null && result != null) {
            selectedDynamic.setVisible(result.getVisible());
            int position = dynamicList.indexOf(selectedDynamic);
            dynamicAdapter.notifyItemChanged(position);
        }
        // The toast appends the text that scope_tip_map holds for the new visibility value.
        ToastUtils.showToast(mContext, getResources().getString(R.string.tips_edit_dynamic_scope_success) +
                DynamicScopeBean.scope_tip_map.get(result.getVisible()));
    }

    @Override
    public void onScopeEditFailed() {
        ToastUtils.showNetError(mContext);
    }

    @Override
    public void onCollectSuccess(final DynamicBean bean) {
        ToastUtils.showToast(mContext, getResources().getString(R.string.tips_collect_dynamic_success));
        if (collectAnimView != null) {
            // Enabling the view, setting isCollect to 1 and redrawing are delayed by the view's
            // duration.
            final long loopDuration = collectAnimView.getDuration();
            collectAnimView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    collectAnimView.setEnabled(true);
                    bean.setIsCollect(1);
                    int position = dynamicList.indexOf(bean);
                    dynamicAdapter.notifyItemChanged(position);
                }
            }, loopDuration);
            collectAnimView.g();
        }
    }

    @Override
    public void onCollectFailed(String msg) {
        // Both collect failure paths only unlock the view, so the collect flag is unchanged.
        collectAnimView.setEnabled(true);
    }

    @Override
    public void onCollectNetError() {
        collectAnimView.setEnabled(true);
        ToastUtils.showNetError(mContext);
    }

    @Override
    public void onCancelCollectSuccess(DynamicBean bean) {
        ToastUtils.showToast(mContext, getResources().getString(R.string.tips_cancle_collect_dynamic_success));
        // Unlike collect, cancelling updates the flag and redraws at once, with no delay.
        bean.setIsCollect(0);
        collectAnimView.setEnabled(true);
        int position = dynamicList.indexOf(bean);
        dynamicAdapter.notifyItemChanged(position);
    }

    @Override
    public void onCancelCollectFailed(String msg) {
        collectAnimView.setEnabled(true);
    }

    @Override
    public void onCancelCollectNetError() {
        collectAnimView.setEnabled(true);
        ToastUtils.showNetError(mContext);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // The extras are copied so the exit shared-element callback, which runs afterwards, can
        // read "index".
        sharedElementBundle = new Bundle(data.getExtras());
    }

    @Override
    public void onMoreDynamicsLoaded(List<DynamicBean> dynamicList) {

    }

    @Override
    public void onCommentSent(Comment comment) {

    }

    @Override
    protected void onDestroy() {
        // The player is released before the base class tears the activity down.
        videoPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, so it is in place when the base class finishes the
        // activity.
        setResultWithList();
        super.onBackPressed();
    }

    private void setResultWithList() {
        Intent intent = new Intent();
        // The cast holds because dynamicList is the ArrayList created in its initializer; the
        // caller receives the list with every local praise, collect, delete and edit applied.
        intent.putExtra("DynamicBean_List", (ArrayList<DynamicBean>) dynamicList);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onViewReset() {

    }

    @Override
    public void onStateRestored() {

    }

    @Override
    public void onPageRefreshed() {

    }

    @Override
    public void onListEnd() {

    }

    @Override
    public void onNoticeShown(String m) {

    }

    @Override
    public void onDataCleared() {

    }

    @Override
    public void onTaskFinished() {

    }

    @Override
    public void onSuccessMessage(String m) {

    }

    @Override
    public void onDynamicsLoaded(List<DynamicBean> dynamicList) {

    }

    @Override
    public void onDynamicsRefreshed(List<DynamicBean> dynamicList) {

    }

    @Override
    public void onTopicDynamicsAppended(List<DynamicBean> moreDynamics) {

    }

    @Override
    public void onSearchResultsLoaded(List<DynamicBean> dynamicList) {

    }

    @Override
    public void onShareFailed(String m) {

    }

    @Override
    public void onInfoMessage(String m) {

    }

    @Override
    public void onWarningMessage(String m) {

    }

    @Override
    public void onRequestFailed(String m) {

    }

    @Override
    public void onLoadFailed(String m) {

    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onRefreshStarted() {

    }

    @Override
    public void onEmptyResult() {

    }

    @Override
    public void onSubjectFailed(String msg) {

    }

    @Override
    public void onSubjectsLoaded(List<SubjectItemBean> list) {

    }

    @Override
    public void onTopicFailed(String msg) {

    }

    @Override
    public void onTipMessage(String message) {

    }

    @Override
    public void onUpdatesHidden() {

    }

    @Override
    public void onUpdateFailed(String m) {

    }

    @Override
    public void onNetworkUnavailable() {

    }

    @Override
    public void onDynamicStateChanged(DynamicBean bean, boolean deleted) {

    }

    @Override
    public void onDeleteFailed(String msg) {

    }
}
