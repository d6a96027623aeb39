/*
 * Shows a paged, pull-to-refresh feed of dynamics and routes each row interaction to a detail
 * screen, a presenter request or a popup. When a non-empty "location" argument is given it shows
 * posts at one place; otherwise it shows the follower feed. initViews wires the adapter listeners,
 * the video scroll listener and the refresh callbacks. loadDynamics asks the DynamicPresenter for
 * a page, and the CircleDynamicsView callbacks fill dynamicList and notify the adapter. Fields
 * such as selectedBean, praiseView, collectAnimView and currentBody carry a tapped row or view
 * from the user action to its later callback. Video playback follows isHiddenToUser, which
 * setUserVisibleHint and onHiddenChanged keep current.
 */
package com.sk.weichat.ui.circle;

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
import com.sk.weichat.R;
import com.sk.weichat.audio_x.AudioManagerHelper;
import com.sk.weichat.bean.DynamicBean;
import com.sk.weichat.bean.DynamicScopeBean;
import com.sk.weichat.bean.EventNewDynamic;
import com.sk.weichat.bean.SubjectItemBean;
import com.sk.weichat.bean.TopicDynamicListBean;
import com.sk.weichat.bean.circle.Comment;
import com.sk.weichat.bean.circle.PublicMessage;
import com.sk.weichat.ui.base.BaseMVPFragment;
import com.sk.weichat.ui.base.BasePresenter;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.circle.adapter.DynamicAdapter;
import com.sk.weichat.ui.circle.contract.view.CircleDynamicsView;
import com.sk.weichat.ui.circle.presenter.DynamicPresenter;
import com.sk.weichat.ui.circle.share.ShareDynamicDialog;
import com.sk.weichat.ui.circle.video.DynamicVideoScrollListener;
import com.sk.weichat.ui.circle.video.VideoPlayHelper;
import com.sk.weichat.ui.dialog.DynamicActionBottomSheetDialogFragment;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.ui.me.PersonalCenterActivity1;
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

public class FollowerDynamicsFragment3 extends BaseMVPFragment implements View.OnClickListener, CircleDynamicsView, DynamicActionBottomSheetDialogFragment.ActionListener, DynamicShortVideoControlView.VideoControlListener {

    /**
     * Request codes for the screens this fragment starts for a result; onActivityResult switches
     * on them, so each value must differ from the others.
     */
    static final int REQUEST_COMMENT = 293;
    private static final int REQUEST_TOPIC_DYNAMICS = 1902;
    private static final int REQUEST_PLACE_DYNAMICS = 5211;
    private static final int REQUEST_EDIT_SCOPE = 9721;
    private static final int REQUEST_PUBLISH_DYNAMIC = 124;
    private static final int REQUEST_DYNAMIC_DETAILS = 1678;
    private static final int REQUEST_TRANSMIT_DETAILS = 1232;
    private DynamicAdapter adapter;
    /**
     * Backing rows for the list, handed to the adapter and the video scroll listener at
     * construction. This class only changes it in place (clear, addAll, set, remove), and each
     * change is followed by an adapter notify.
     */
    private List<DynamicBean> dynamicList = new ArrayList<>();
    /**
     * 1 means the first page. A pull-to-refresh resets it to 1 and a load-more increments it. The
     * load callbacks clear the list and toggle the empty view only while it is 1.
     */
    int pageIndex = 1;
    /**
     * A result page shorter than this is treated as the last one; for example, 7 rows against 10
     * takes the end-of-data branch in the load callbacks.
     */
    static final int PAGE_SIZE = 10;
    private SmartRefreshLayout refreshLayout;
    private TextView emptyView;
    /**
     * The praise view whose request is in flight, tagged with its row so onPraiseSuccess can
     * update that bean. Only one is tracked, so a second tap before the answer replaces it.
     */
    private DynamicPraiseView praiseView;
    /**
     * Row whose action sheet was opened last. Delete, edit scope, report and the edit-scope result
     * all act on this bean.
     */
    private DynamicBean selectedBean;
    /**
     * Collect animation view from the latest collect tap. It stays disabled while its request
     * runs, and the collect callbacks enable it again.
     */
    private LottieAnimationView collectAnimView;
    private PopupWindow speakerPopup;

    /**
     * Body whose images were opened in the pager. onMapSharedElements reads it later to find the
     * url that keys the shared element.
     */
    private PublicMessage.Body currentBody;

    private VideoPlayHelper videoHelper;
    private RecyclerView recyclerView;
    private DynamicVideoScrollListener videoScrollListener;
    private DynamicBean playingBean;
    private LinearLayoutManager layoutManager;
    /**
     * Set from setUserVisibleHint and from onHiddenChanged. While true, a newly active video is
     * marked paused instead of played.
     */
    private boolean isHiddenToUser;//fragment是否隐藏
    private RecyclerView imageRecyclerView;
    /**
     * After layout, x holds the refresh layout's top screen y and y holds its bottom screen y. The
     * video scroll listener receives this point.
     */
    private Point listBounds = new Point();
    /**
     * An empty value selects the follower feed. A non-empty value selects the place feed, triggers
     * the first load in initViews and turns off the location link on rows.
     */
    private String location = "";

    /**
     * -1 means no shared-element return is pending. setClickedImagePosition sets it, and it is
     * reset to -1 after every mapping pass.
     */
    int clickedImagePosition = -1;
    private String logTag = "FollowerDynamicsFragment2";
    /**
     * Registered on the host activity in initViews and unregistered in onDestroy; it renames rows
     * when a remark name changes.
     */
    RemarkNameReceiver remarkReceiver = new RemarkNameReceiver();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_follower_dynamic;
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public List<DynamicBean> getDynamicList() {
        return dynamicList;
    }

    @Override
    protected void resetRefreshState() {
        refreshLayout.h();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the location becomes ""; if the key is absent getString gives null,
        // which the TextUtils.isEmpty checks treat the same as empty.
        location = getArguments() != null ? getArguments().getString("location") : "";
    }

    @Override
    protected void initViews(View v) {
        registerRemarkReceiver(getActivity());
        emptyView = v.findViewById(R.id.tv_empty);
        refreshLayout = v.findViewById(R.id.refresh_layout);
        recyclerView = v.findViewById(R.id.recyclerview);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        ColorDividerDecoration dividerDecoration = new ColorDividerDecoration(context, 0, DensityUtils.dp2px(context, 8.0F), getResources().getColor(R.color.color_bg_f5f7fa));
        recyclerView.addItemDecoration(dividerDecoration);
        videoHelper = new VideoPlayHelper(context);
        // The adapter and the scroll listener share one VideoPlayHelper, so whatever the adapter
        // binds is the same player that play, pause and resume drive here.
        adapter = new DynamicAdapter(dynamicList, videoHelper);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Dispatches on the id of the tapped child view; every branch reads the row at the
                // given position in dynamicList.
                switch (view.getId()) {
                    case R.id.tv_more:
                    case R.id.tv_content:
                    case R.id.container: {
                        // Text, the more link and the container all open details;
                        // openDynamicDetail picks the video details screen for item type 103.
                        openDynamicDetail(dynamicList.get(position), "", REQUEST_DYNAMIC_DETAILS);
                        break;
                    }
                    case R.id.tv_location: {
                        if (!TextUtils.isEmpty(location)) {
                            // 如果是从地点动态 Activity 来的 则不会再跳转
                            break;
                        }
                        DynamicOfOnePlaceActivity.startFromFragment(FollowerDynamicsFragment3.this, dynamicList.get(position).getLocation(), REQUEST_PLACE_DYNAMICS);
                        break;
                    }
                    case R.id.iv_avatar:
                    case R.id.tv_name: {
                        // The config flag decides which profile screen opens: 1 selects
                        // PersonalCenterActivity1, and any other value selects
                        // PersonalCenterActivity.
                        if (LoginUserHelper.getConfig().getIsDynamic() == 1) {
                            PersonalCenterActivity1.start(context, dynamicList.get(position).getUserId());
                        } else {
                            PersonalCenterActivity.start(context, dynamicList.get(position).getUserId());
                        }
                        break;
                    }
                    case R.id.iv_collect: {
                        // The previously tracked collect view is re-enabled before the new one is
                        // taken, because the callbacks only ever re-enable the latest view.
                        if (collectAnimView != null) {
                            collectAnimView.setEnabled(true);
                        }
                        collectAnimView = (LottieAnimationView) view;
                        collectAnimView.setEnabled(false);
                        if (dynamicList.get(position).getIsCollect() == 1) {
                            // 当前已经收藏，执行取消收藏
                            ((DynamicPresenter) presenter).cancelCollect(LoginUserHelper.getSelfStatus(context).accessToken, dynamicList.get(position));
                        } else {
                            ((DynamicPresenter) presenter).collect(LoginUserHelper.getSelfStatus(context).accessToken, dynamicList.get(position));
                        }
                        break;
                    }
                    case R.id.iv_more_action: {
                        // Remembered so the action sheet callbacks (delete, edit scope, report)
                        // know which row they act on.
                        selectedBean = dynamicList.get(position);
                        DynamicActionBottomSheetDialogFragment dialogFragment = DynamicActionBottomSheetDialogFragment
                                .newInstance(!dynamicList.get(position).getUserId().equals(LoginUserHelper.getSelf(context).getUserId()));
                        dialogFragment.setListener(FollowerDynamicsFragment3.this);
                        DynamicActionBottomSheetDialogFragment.showDialog(dialogFragment, getChildFragmentManager());
                        break;
                    }
                    case R.id.constraint_transmit:
                    case R.id.tv_transmit_content:
                        // A forwarded post is opened as its own dynamic: a fresh bean is built
                        // from the forwarded body's id, author, time and content. Its result code
                        // REQUEST_TRANSMIT_DETAILS is ignored in onActivityResult.
                        DynamicBean bean = dynamicList.get(position);
                        // 转发内容详情
                        if (bean != null && bean.getTransmitBody() != null) {
                            DynamicBean data = new DynamicBean();
                            data.setMessageId(bean.getTransmitBody().getMessageId());
                            data.setNickName(bean.getTransmitBody().getUserNickName());
                            data.setBody(bean.getTransmitBody());
                            data.setUserId(bean.getTransmitBody().getUserId());
                            data.setTime(bean.getTransmitBody().getTime());
                            openDynamicDetail(data, "", REQUEST_TRANSMIT_DETAILS);
                        }
                        break;
                    case R.id.praiseView: {
                        // The view is tagged with its row and disabled until one of the praise
                        // callbacks answers.
                        praiseView = (DynamicPraiseView) view;
                        praiseView.setTag(dynamicList.get(position));
                        praiseView.setEnabled(false);
                        ((DynamicPresenter) presenter).praise(dynamicList.get(position));
                        break;
                    }
                    case R.id.tv_comment: {
                        // A flag value of 1 blocks commenting and only shows a toast.
                        if (dynamicList.get(position).getIsAllowComment() == 1) {
                            ToastUtils.showToast(context, getResources().getString(R.string.tips_for_forbidden_comment));
                            return;
                        }
                        // If the comment label parses to a positive number, details open with
                        // "action_comment". For example, "3" opens details, while "0" or
                        // non-numeric text, whose parse exception is swallowed, falls through to
                        // the comment input screen.
                        if (view instanceof TextView) {
                            String text = ((TextView) view).getText().toString();
                            try {
                                int i = Integer.valueOf(text);
                                if (i > 0) {
                                    openDynamicDetail(dynamicList.get(position), "action_comment", REQUEST_DYNAMIC_DETAILS);
                                    return;
                                }
                            } catch (Exception e) {
                            }
                        }
                        CommentInputActivity.startForResult(FollowerDynamicsFragment3.this, dynamicList.get(position), REQUEST_COMMENT);
                        break;
                    }
                    case R.id.tv_send_to_other: {
                        shareDynamic(dynamicList.get(position));
                        break;
                    }

                }
            }
        });
        adapter.setOnUserClickListener(new DynamicAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(String name, String content, String userId) {
                // Names inside the row always open PersonalCenterActivity, without the config
                // check used for avatar and name taps.
                PersonalCenterActivity.start(context, userId);
            }
        });
        adapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the voice view reacts. A stored SPEAKERPHONE_OFF of false counts as speaker
                // on, and the popup label then offers to turn it off.
                if (view.getId() == R.id.view_voice) {
                    boolean speakerOn = !PreferenceHelper.getBoolean(context, "SPEAKERPHONE_OFF", false);
                    initSpeakerPopup(speakerOn);
                    int layoutWidth = view.getWidth();
                    int layoutHeight = view.getHeight();

                    // The content is measured with unspecified specs to get its natural size
                    // before the window is shown.
                    speakerPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    int pWidth = speakerPopup.getContentView().getMeasuredHeight();
                    int pHeight = speakerPopup.getContentView().getMeasuredWidth();
                    int location[] = new int[2];
                    view.getLocationOnScreen(location);
                    // pHeight holds the measured width, and the popup is centered over the view
                    // with it. For example, a view at x 100 and 300 wide with a 200 wide popup
                    // gives x 150. y is the view's top minus 10dp minus the view's own height.
                    int x = location[0] + (layoutWidth - pHeight) / 2;
                    int y = location[1] - DensityUtils.dp2px(context, 10.0F) - layoutHeight;
                    speakerPopup.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
                }
                // The long click is consumed for every child view, including those that do
                // nothing.
                return true;
            }
        });
        adapter.setImageClickListener(new DynamicAdapter.ImageClickListener() {
            @Override
            public void onImageClick(boolean isTransmitContent, RecyclerView imgs, View view, DynamicBean bean, String action, int position) {
                // An empty action opens the post's details. Any other action opens the image pager
                // at the tapped index.
                if (TextUtils.isEmpty(action)) {
                    if (isTransmitContent) {
                        if (bean != null && bean.getTransmitBody() != null) {
                            DynamicBean data = new DynamicBean();
                            data.setMessageId(bean.getTransmitBody().getMessageId());
                            data.setNickName(bean.getTransmitBody().getUserNickName());
                            data.setBody(bean.getTransmitBody());
                            data.setUserId(bean.getTransmitBody().getUserId());
                            data.setTime(bean.getTransmitBody().getTime());
                            openDynamicDetail(data, "", REQUEST_TRANSMIT_DETAILS);
                        }
                    } else {
                        DynamicDetailsActivity2.startForResult(FollowerDynamicsFragment3.this, bean, REQUEST_DYNAMIC_DETAILS);
                    }

                } else {
                    // Stored so onMapSharedElements can find the tapped cell and url when the
                    // pager returns.
                    imageRecyclerView = imgs;
                    if (isTransmitContent) {
                        currentBody = bean.getTransmitBody();
                    } else {
                        currentBody = bean.getBody();
                    }
                    if (imgs != null) {
                        // When the grid is given, the pager pages through the grid adapter's own
                        // image list, but the start url is taken from the body's images at the
                        // same position.
                        List<PublicMessage.Resource> list = ((DynamicAdapter.ImageListProvider) (imageRecyclerView.getAdapter())).getImageList();
                        ImagePagerActivity.start(getActivity(), toOriginalUrls(list),
                                currentBody.getImages().get(position).getOriginalUrl(), (int) position, view);
                    } else {
                        // 无过滤列表 直接传url
                        ImagePagerActivity.start(getActivity(), toOriginalUrls(currentBody.getImages()),
                                currentBody.getImages().get(position).getOriginalUrl(), (int) position, view);
                    }
                }
            }
        });
        adapter.setOnTopicClickListener(new DynamicAdapter.OnTopicClickListener() {
            @Override
            public void onTopicClick(String topicName) {
                TopicDynamicActivity2.startTopicActivity(FollowerDynamicsFragment3.this, topicName, REQUEST_TOPIC_DYNAMICS);
            }
        });
        recyclerView.setAdapter(adapter);
        videoScrollListener = new DynamicVideoScrollListener(dynamicList, recyclerView, adapter, listBounds, 0);
        videoHelper.bindRecyclerView(recyclerView);
        videoScrollListener.setOnScrollVisibilityListener(new DynamicVideoScrollListener.OnScrollVisibilityListener() {
            @Override
            public void onActiveChanged(boolean isActive, int position) {
                // Active means the scroll listener picked this row as the one that should play.
                Log.e("dyn", "isActive:" + isActive + "  position:" + position);
                if (isActive) {
                    playingBean = dynamicList.get(position);
                    // playingBean is set before these guards, so it points at the active row even
                    // when that row has no video. The first guard drops non-forward rows (type
                    // other than 7) with no videos. The second guard drops forwarded rows (type 7)
                    // whose forwarded body has no video.
                    if (playingBean == null || playingBean.getBody() == null || ((playingBean.getBody().getType() != 7 && (playingBean.getBody().getVideos() == null || playingBean.getBody().getVideos().size() == 0)))) {
                        return;
                    }
                    if (playingBean == null || playingBean.getBody() == null || ((playingBean.getBody().getType() == 7 && (playingBean.getTransmitBody() == null || playingBean.getTransmitBody().getVideos() == null || playingBean.getTransmitBody().getVideos().size() == 0)))) {
                        return;
                    }
                    // Forwarded posts play the first video of the forwarded body; other posts play
                    // the first video of their own body.
                    PublicMessage.Resource url = playingBean.getBody().getType() == 7 ? playingBean.getTransmitBody().getVideos().get(0) : playingBean.getBody().getVideos().get(0);
                    // 若fragment和activity已隐藏 不应该去播放视频
                    if (!isHiddenToUser) {
                        videoHelper.play(position, recyclerView, url.getOriginalUrl(), playingBean.getMessageId());
                    } else {
                        // Marks the row paused instead of playing it while the fragment is not
                        // visible.
                        playingBean.setPause(true);
                    }
                } else {
                    if (playingBean != null) {
                        // Before stopping, the player's progress for this message is saved into
                        // the bean's current field.
                        int current = videoHelper.getProgress(playingBean.getMessageId());
                        playingBean.setCurrent(current);
                    }
                    playingBean = null;
                    videoHelper.stop();
                }
            }
        });
        recyclerView.addOnScrollListener(videoScrollListener);
        // The first override increments pageIndex and loads after the last row's message id, or
        // with "" when the list is empty. The second override resets to page 1 and loads from the
        // start.
        refreshLayout.a(new com.scwang.smartrefresh.layout.b.e() {
            @Override
            public void a(@NonNull j layout) {
                pageIndex += 1;
                loadDynamics(dynamicList.isEmpty() ? "" : dynamicList.get(dynamicList.size() - 1).getMessageId());
            }

            @Override
            public void b(@NonNull j layout) {
                pageIndex = 1;
                loadDynamics("");
            }
        });
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // layout刷新之后再获取位置比较准确
                int[] location = new int[2];
                refreshLayout.getLocationOnScreen(location);

                // For example, a refresh layout whose top is at 200 and height is 1500 gives x 200
                // and y 1700.
                listBounds.x = location[1];
                listBounds.y = location[1] + refreshLayout.getHeight();
            }
        });
        // Only the place feed requests its first page here; with an empty location this method
        // issues no load.
        if (!TextUtils.isEmpty(location)) {
            loadDynamics("");
        }
        setupSharedElementCallback();
    }

    private void initSpeakerPopup(boolean isOpen) {
        // A new popup is built for each long press, so its label always matches the current
        // speaker preference. Its click goes to onClick.
        speakerPopup = new PopupWindow(context);
        View speakPhone = LayoutInflater.from(context).inflate(R.layout.popu_speakonphone, null);
        TextView open = speakPhone.findViewById(R.id.tv_speakonphone);
        String text = isOpen ? getResources().getString(R.string.speakphone_off)
                : getResources().getString(R.string.speakphone_on);
        open.setText(text);
        open.setOnClickListener(this);
        speakerPopup.setOutsideTouchable(true);
        // A transparent background is set together with outside-touchable, which PopupWindow needs
        // so that a touch outside dismisses it.
        speakerPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        speakerPopup.setContentView(speakPhone);
    }

    /**
     * Item type 103 opens the video details screen, and the bean carries the list player's current
     * progress for that message. All other types open DynamicDetailsActivity2 with the given
     * action.
     */
    private void openDynamicDetail(DynamicBean bean, String action, int requestCode) {
        // 视频类动态进入视频详情页
        if (bean.getItemType() == 103) {
            bean.setCurrent(videoHelper.getProgress(bean.getMessageId()));
            DynamicVideoDetailsActivity3.startForResult(this, requestCode, action, bean);
        } else {
            DynamicDetailsActivity2.startWithAction(this, bean, action, requestCode);
        }
    }

    /**
     * The forward choice opens the publish screen for a forward, which is passed 4. Its
     * REQUEST_PUBLISH_DYNAMIC result is posted on the EventBus as a new dynamic.
     */
    private void shareDynamic(final DynamicBean bean) {
        ShareDynamicDialog shareDynamicDialog = new ShareDynamicDialog(getActivity(), bean,
                new ShareDynamicDialog.OnShareListener() {
                    @Override
                    public void onShareDynamic() {
                        PublishDynamicActivity.startForwardFromFragment(FollowerDynamicsFragment3.this, REQUEST_PUBLISH_DYNAMIC, bean, 4);
                    }
                });
        shareDynamicDialog.show();
    }

    private void setupSharedElementCallback() {
        // The exit callback is set on the host activity. A later call from setUserVisibleHint
        // replaces it, so it follows the fragment that most recently became visible.
        getActivity().setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                // Shared SimpleDraweeView elements are made visible again once the transition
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

                // Runs only when an image was tapped and its grid is known. Otherwise the default
                // mapping is kept.
                if (imageRecyclerView != null && clickedImagePosition >= 0) {
                    // 四张图时从第三个位置起，列表位置比图片下标大一
                    int clickPosition = currentBody.getImages().size() == 4 && clickedImagePosition >= 2
                            ? clickedImagePosition - 1 : clickedImagePosition;

                    // For example, with four images and clickedImagePosition 3, the url comes from
                    // image index 2 while the view is looked up at list position 3. With three
                    // images, position 2 maps straight to index 2.
                    String originalUrl = currentBody.getImages().get(clickPosition).getOriginalUrl();
                    RecyclerView.LayoutManager layoutManager = imageRecyclerView.getLayoutManager();
                    ViewGroup viewGroup = (ViewGroup) layoutManager.findViewByPosition(clickedImagePosition);
                    RoundedImageView simpleDraweeView = viewGroup.findViewById(R.id.iv_grid_image);
                    // The default names and views are replaced by one entry: the tapped grid cell
                    // keyed by its original url.
                    names.clear();
                    sharedElements.clear();
                    sharedElements.put(originalUrl, simpleDraweeView);
                }
                // Reset after every pass so a position is used for one return transition only.
                clickedImagePosition = -1;
            }
        });

    }

    /**
     * A null list gives an empty result; otherwise the original urls come back in the same order.
     */
    private List<String> toOriginalUrls(List<PublicMessage.Resource> list) {
        List<String> resources = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                resources.add(list.get(i).getOriginalUrl());
            }
        }
        return resources;
    }

    private List<String> getThumbnailUrls(DynamicBean item) {
        List<String> resources = new ArrayList<>();
        // Empty thumbnail urls are skipped, so result indices can be lower than image indices once
        // one is skipped.
        if (item.getBody() != null && item.getBody().getImages() != null) {
            List<PublicMessage.Resource> list = item.getBody().getImages();
            for (int i = 0; i < list.size(); i++) {
                if (!TextUtils.isEmpty(list.get(i).getThumbnailUrl()))
                    resources.add(list.get(i).getThumbnailUrl());
            }
        }
        return resources;
    }

    private DynamicBean getCurrentBean() {
        // Any position the list cannot index, for example -1 or one past a shrunken list, ends in
        // the swallowed exception and a null result.
        int position = videoScrollListener.getCurrentPosition();
        DynamicBean bean = null;
        try {
            bean = dynamicList.get(position);
        } catch (Exception e) {
        }
        return bean;
    }

    private void loadDynamics(String timeSend) {
        // The feed kind is chosen by location. The cursor is a message id, or "" for the first
        // page.
        if (TextUtils.isEmpty(location)) {
            ((DynamicPresenter) presenter).loadFollowerDynamics(PAGE_SIZE, timeSend);
        } else {
            ((DynamicPresenter) presenter).loadPlaceDynamics(PAGE_SIZE, timeSend, location);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.info("test", "follower onPause");
        if (videoScrollListener != null) {
            // Leaving the screen stops the scroll listener's tracking, pauses the player and
            // releases the adapter's resources.
            videoScrollListener.pause();
        }
        videoHelper.pause();
        adapter.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        /*
         * 有两个fragment 在同一个activity中 每个fragment都对应着一个adapter
         * getparentFragment().isVisible 可以判断父fragment（|activity）是否隐藏
         * 所以 在FollowerDynamicsFragment中 父fragment为MainActivity（没有父fragment了） 为该对象
         * 在PersonFragment中 父fragment为myDynamicFragment
         * */
        if ((getParentFragment() != null && !getParentFragment().isHidden() || getParentFragment() == null) && !isHiddenToUser) {
            // Playback resumes only when the parent fragment, if any, is not hidden, this fragment
            // is not hidden, and the scroll listener has an active row.
            if (videoScrollListener != null && videoScrollListener.hasActiveItem()) {
                videoHelper.resume();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK are handled; cancelled screens change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PUBLISH_DYNAMIC:
                    // The new forward is posted on the EventBus; this list is not changed here.
                    DynamicBean dynamicBean = data.getParcelableExtra("DynamicBean");
                    EventNewDynamic event = new EventNewDynamic();
                    event.dynamicBean = dynamicBean;
                    EventBus.getDefault().post(event);
                    break;
                case REQUEST_COMMENT: {
                    DynamicBean bean = data.getParcelableExtra("DynamicBean");//选取评论的item
                    if (bean != null) {
                        // Every row with the same message id gets its comment count set to 1, not
                        // incremented, and is rebound.
                        for (int i = 0; i < dynamicList.size(); i++) {
                            DynamicBean item = dynamicList.get(i);
                            if (item.getMessageId().equals(bean.getMessageId())) {
                                item.getCount().setComment(1);
                                adapter.notifyItemChanged(i);
                            }
                        }
                    }
                    break;
                }
                case REQUEST_TRANSMIT_DETAILS:
                    break;
                case REQUEST_DYNAMIC_DETAILS: {
                    DynamicBean bean = data.getParcelableExtra("DynamicBean");
                    if (bean != null) {
                        int index = -1;
                        // The first row with a matching message id is located. A deleted result
                        // removes it and redraws the list; any other result replaces it. When no
                        // row matches, the bean is posted as a new dynamic event.
                        for (int i = 0; i < dynamicList.size(); i++) {
                            if (dynamicList.get(i) != null && dynamicList.get(i).getMessageId().equals(bean.getMessageId())) {
                                index = i;
                                break;
                            }
                        }
                        if (index >= 0) {
                            if (bean.isDelete()) {
                                LogUtils.info("dyn", "删除动态");
                                dynamicList.remove(index);
                                adapter.notifyDataSetChanged();
                                return;
                            }
                            LogUtils.info("dyn", "更新动态");
                            dynamicList.set(index, bean);
                            adapter.notifyItemChanged(index);
                        } else {//跳转到详情回来 更新一条数据
                            EventNewDynamic event2 = new EventNewDynamic();
                            event2.dynamicBean = bean;
                            EventBus.getDefault().post(event2);
                        }
                    }
                    break;
                }
                case REQUEST_EDIT_SCOPE: {// 编辑好可见范围
                    if (data != null) {
                        DynamicScopeBean result = data.getParcelableExtra("DynamicScopeBean");
                        if (result != null) {
                            ((DynamicPresenter) presenter).updateScope(selectedBean.getMessageId(), result);
                        }
                    }
                    break;
                }
                case REQUEST_TOPIC_DYNAMICS:
                case REQUEST_PLACE_DYNAMICS: {// 更新话题页面的数据
                    List<DynamicBean> beans = data.getParcelableArrayListExtra("DynamicBean_List");
                    if (beans != null) {
                        // Each returned bean replaces every row with the same message id; rows
                        // without a match stay as they were.
                        for (int i = 0; i < beans.size(); i++) {
                            for (int j = 0; j < dynamicList.size(); j++) {
                                if (dynamicList.get(j).getMessageId().equals(beans.get(i).getMessageId())) {
                                    dynamicList.set(j, beans.get(i));
                                    adapter.notifyItemChanged(j);
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can be called before the views exist, hence the null checks on the listener,
        // adapter and helper.
        super.setUserVisibleHint(isVisibleToUser);
        isHiddenToUser = !isVisibleToUser;
        LogUtils.info("follower", "follower setUserVisibleHint:" + isVisibleToUser);
        if (videoScrollListener != null) {
            videoScrollListener.setUserVisible(isVisibleToUser);
        }
        if (isVisibleToUser) {
            /*
             * 有两个fragment 在同一个activity中 每个fragment都对应着一个adapter
             * getparentFragment().isVisible 可以判断父fragment（|activity）是否隐藏
             * 所以 在FollowerDynamicsFragment中 父fragment为MainActivity（没有父fragment了） 为该对象
             * 在PersonFragment中 父fragment为myDynamicFragment
             * */
            if ((getParentFragment() != null && !getParentFragment().isHidden() || getParentFragment() == null) && !isHiddenToUser) {
                if (videoScrollListener != null && videoScrollListener.hasActiveItem()) {
                    LogUtils.info("follower", "follower listVideoHelper  onResume:" + isVisibleToUser);
                    videoHelper.resume();
                }
            }
            // The shared-element callback is reinstalled only when resumed, so the activity's exit
            // transition maps this fragment's images.
            if (isResumed()) {
                setupSharedElementCallback();
            }
        }
        // 不可见时销毁掉
        if (!isVisibleToUser && adapter != null) {
            adapter.release();
        }
        if (!isVisibleToUser && videoHelper != null) {
            LogUtils.info("follower", "follower listVideoHelper onPause:" + isVisibleToUser);
            videoHelper.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the receiver registration from initViews and releases the video player before the
        // base teardown.
        unregisterRemarkReceiver(context);
        if (videoHelper != null) {
            videoHelper.release();
        }
        super.onDestroy();
    }

    /**
     * createPresenter delegates here, and presenter is cast to DynamicPresenter throughout, so any
     * override must return one.
     */
    public DynamicPresenter newPresenter() {
        return new DynamicPresenter();
    }

    @Override
    public void onDynamicsLoaded(List<DynamicBean> resultList) {
        // On page 1 the empty view follows the result size and the old rows are cleared before
        // appending. Later pages only append.
        if (pageIndex == 1) {
            if (resultList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);

            }
            refreshLayout.c();
            dynamicList.clear();
        }
        // A page shorter than PAGE_SIZE, for example 4 of 10, takes the first branch; a full page
        // takes the second.
        if (resultList.size() < PAGE_SIZE) {
            refreshLayout.f();
            refreshLayout.n(true);
        } else {
            refreshLayout.d();
        }
        dynamicList.addAll(resultList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFailed(String msg) {
        refreshLayout.d();
        refreshLayout.c();
    }

    @Override
    public void onLoadError() {
        ToastUtils.showNetworkError(context);
        refreshLayout.d();
        refreshLayout.c();
    }

    @Override
    public void onMoreDynamicsLoaded(List<DynamicBean> resultList) {
        // Same as onDynamicsLoaded except that c() is called for every page, not only page 1.
        refreshLayout.c();
        if (pageIndex == 1) {
            if (resultList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            dynamicList.clear();
        }
        if (resultList.size() < PAGE_SIZE) {
            refreshLayout.f();
            refreshLayout.n(true);
        } else {
            refreshLayout.d();
        }
        dynamicList.addAll(resultList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMoreLoadFailed(String msg) {
        refreshLayout.c();
        refreshLayout.d();
    }

    @Override
    public void onMoreLoadError() {
        ToastUtils.showNetworkError(context);
        refreshLayout.d();
        refreshLayout.c();
    }

    @Override
    public void onDeleteSuccess() {
        if (selectedBean != null) {
            ToastUtils.showToast(context, getResources().getString(R.string.tip_delete_dynamic_success));
            // The index is read before removal so the removed position can be notified. The empty
            // view appears when the last row goes.
            int index = dynamicList.indexOf(selectedBean);
            dynamicList.remove(selectedBean);
            adapter.notifyItemRemoved(index);
            if (dynamicList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDeleteError() {
        ToastUtils.showErrorToast(context);
    }

    @Override
    public void onSpeakerToggled(boolean isOpenSpeaker, boolean showToast) {
        // The audio route changes and the toast shows only when showToast is true; otherwise
        // nothing happens.
        if (showToast) {
            AudioManagerHelper.getInstance().setSpeakerphoneOn(isOpenSpeaker);
            Toast toast = Toast.makeText(context, isOpenSpeaker ? getResources().getString(R.string.toast_speakphone_on)
                    : getResources().getString(R.string.toast_speakphone_off), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onVoiceClick(ImageView imageView) {

    }

    @Override
    public void onDynamicFlagChanged(DynamicBean dynamicBean, boolean open) {

    }


    /**
     * Records the grid position that onMapSharedElements uses on the next return transition.
     */
    public void setClickedImagePosition(int position) {
        this.clickedImagePosition = position;
    }

    @Override
    public void onPraiseSuccess() {
        // The row comes from the view's tag set at tap time. If the tag is missing or not a
        // DynamicBean, nothing happens and the view stays disabled.
        if (praiseView != null) {
            Object object = praiseView.getTag();
            if (object != null && object instanceof DynamicBean) {
                DynamicBean single = (DynamicBean) object;
                // isPraise 0 means this request added a praise: the count goes up, the animation
                // runs and the view is enabled again after its duration. Otherwise the praise was
                // removed: the count drops but not below 0 (0 stays 0), and the row is rebound.
                if (single.getIsPraise() == 0) {
                    ToastUtils.showToast(context, getResources().getString(R.string.tips_praise_success));
                    single.setIsPraise(1);
                    single.getCount().setPraise(single.getCount().getPraise() + 1);
                    praiseView.setText(String.valueOf(single.getPraiseCountString()), true);
                    praiseView.playAnimation();
                    long duration = praiseView.getDuration();
                    praiseView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            praiseView.setEnabled(true);
                        }
                    }, duration);
                } else {
                    ToastUtils.showToast(context, getResources().getString(R.string.tips_cancle_praise_success));
                    praiseView.setEnabled(true);
                    single.getCount().setPraise(single.getCount().getPraise() >= 1 ? (single.getCount().getPraise() - 1) : 0);
                    single.setIsPraise(0);
                    int index = dynamicList.indexOf(single);
                    adapter.notifyItemChanged(index);
                }
            }
        }
    }

    @Override
    public void onPraiseError(String msg) {
        // Re-enables the view disabled at tap time; no message is shown.
        praiseView.setEnabled(true);
    }

    @Override
    public void onPraiseFailed() {
        praiseView.setEnabled(true);
        ToastUtils.showErrorToast(context);
    }

    @Override
    public void onEmptyAction() {
    }

    @Override
    public void onListReceived(List<DynamicBean> list) {

    }

    @Override
    public void onStringReceived(String string) {

    }

    @Override
    public void onDeleteClick(View v) {
        // The result arrives in onDeleteSuccess or onDeleteError; selectedBean stays set until
        // then.
        if (selectedBean != null) {
            ((DynamicPresenter) presenter).deleteDynamic(selectedBean.getMessageId());
        }
    }

    @Override
    public void onEditScopeClick(View v) {
        if (selectedBean != null) {
            // The current id and visibility are copied so the scope screen starts from the post's
            // present setting.
            DynamicScopeBean bean = new DynamicScopeBean();
            bean.setMessageId(selectedBean.getMessageId());
            bean.setVisible(selectedBean.getVisible());
            SelectDynamicScopeActivity.startFromFragment(this, REQUEST_EDIT_SCOPE, bean);
        }
    }

    @Override
    public void onReportClick(View v) {
        ReportWebActivity.start(context, selectedBean.getUserId(), selectedBean.getMessageId(), "");
    }


    @Override
    public void onClick(View v) {
        // Only the speaker popup's label is handled: the popup is closed and the presenter
        // switches the speaker.
        if (v.getId() == R.id.tv_speakonphone) {
            if (speakerPopup != null) {
                speakerPopup.dismiss();
            }
            ((DynamicPresenter) presenter).switchSpeaker();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, video and audio stop. When shown, playback resumes only if the parent is
        // visible and an active row exists.
        isHiddenToUser = hidden;
        if (videoScrollListener != null) {
            LogUtils.info("test", "follower dynamicVideoScrollListener onHiddenChanged:" + hidden);
            videoScrollListener.setHidden(hidden);
        }
        if (hidden) {
            if (videoHelper != null) {
                videoHelper.pause();
            }
            AudioManagerHelper.getInstance().stopPlay();
        } else {
            /*
             * 有两个fragment 在同一个activity中 每个fragment都对应着一个adapter
             * getparentFragment().isVisible 可以判断父fragment（|activity）是否隐藏
             * 所以 在FollowerDynamicsFragment中 父fragment为MainActivity（没有父fragment了） 为该对象
             * 在PersonFragment中 父fragment为myDynamicFragment
             * */
            if ((getParentFragment() != null && !getParentFragment().isHidden() || getParentFragment() == null) && !isHiddenToUser) {
                if (videoScrollListener != null && videoScrollListener.hasActiveItem()) {
                    videoHelper.resume();
                }
            }
        }
    }

    @Override
    public void onEditScopeSuccess(DynamicScopeBean result) {
        // The row's visibility is updated and rebound. The toast appends the label that
        // scope_tip_map gives for the new visibility value.
        if (selectedBean != null && result != null) {
            selectedBean.setVisible(result.getVisible());
            int index = dynamicList.indexOf(selectedBean);
            adapter.notifyItemChanged(index);
        }
        ToastUtils.showToast(context,
                getResources().getString(R.string.tips_edit_dynamic_scope_success)
                        + DynamicScopeBean.scope_tip_map.get(result.getVisible()));
    }

    @Override
    public void onEditScopeError() {
        ToastUtils.showErrorToast(context);
    }

    @Override
    public void onCollectSuccess(final DynamicBean bean) {
        ToastUtils.showToast(context, getResources().getString(R.string.tips_collect_dynamic_success));
        if (collectAnimView != null) {
            long duration = collectAnimView.getDuration();
            // The flag is set at once, but the view is re-enabled and the row rebound only after
            // the animation's duration.
            bean.setIsCollect(1);
            collectAnimView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    collectAnimView.setEnabled(true);
                    int index = dynamicList.indexOf(bean);
                    adapter.notifyItemChanged(index);

                }
            }, duration);
            collectAnimView.g();
        }
    }

    @Override
    public void onCollectError(String msg) {
        collectAnimView.setEnabled(true);
    }

    @Override
    public void onCollectFailed() {
        LogUtils.error(logTag, "onCollectDynamicError");
        collectAnimView.setEnabled(true);
        ToastUtils.showErrorToast(context);
    }

    @Override
    public void onCancelCollectSuccess(final DynamicBean bean) {
        ToastUtils.showToast(context, getResources().getString(R.string.tips_cancle_collect_dynamic_success));
        // Cancel needs no animation, so the flag, the view and the row are updated at once.
        bean.setIsCollect(0);
        collectAnimView.setEnabled(true);
        int index = dynamicList.indexOf(bean);
        adapter.notifyItemChanged(index);
    }

    @Override
    public void onCancelCollectError(String msg) {
        collectAnimView.setEnabled(true);
    }

    @Override
    public void onCancelCollectFailed() {
        collectAnimView.setEnabled(true);
        ToastUtils.showErrorToast(context);
    }

    private class RemarkNameReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String remarkName = intent.getStringExtra("remarkName");
            String userId = intent.getStringExtra("userid");
            if (!TextUtils.isEmpty(userId)) {
                for (int i = 0; i < dynamicList.size(); i++) {
                    if (dynamicList.get(i).getUserId().equals(userId)) {
                        if (!TextUtils.isEmpty(remarkName)) {
                            dynamicList.get(i).setNickName(remarkName);
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }

    private void registerRemarkReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this exact action reach the receiver.
        filter.addAction("com.evrinia.yueliaoNAME_CHANGE");
        context.registerReceiver(remarkReceiver, filter);
    }

    private void unregisterRemarkReceiver(Context context) {
        context.unregisterReceiver(remarkReceiver);
    }

    /**
     * The callbacks from here on have empty bodies: the implemented interfaces declare them, but
     * this feed does not act on those events.
     */
    @Override
    public void onTopicLoaded(TopicDynamicListBean bean) {
    }

    @Override
    public void onSubjectsLoaded(List<SubjectItemBean> beans) {
    }

    @Override
    public void onDynamicListRefreshed(List<DynamicBean> list) {
    }

    @Override
    public void onTextAction(String value) {

    }

    @Override
    public void onActionDone() {

    }

    @Override
    public void onActionCancel() {

    }

    @Override
    public void onRetryAction() {

    }

    @Override
    public void onPauseClick(ImageView imageView) {

    }

    @Override
    public void onWaitAction() {

    }

    @Override
    public void onIdAction(String value) {

    }

    @Override
    public void onKeyAction(String value) {

    }

    @Override
    public void onMessageAction(String value) {

    }

    @Override
    public void onQueryAction(String value) {

    }

    @Override
    public void onPathAction(String value) {

    }

    @Override
    public void onPageAction() {

    }

    @Override
    public void onLabelAction(String value) {

    }

    @Override
    public void onNoneAction() {

    }

    @Override
    public void onMoreAction() {

    }

    @Override
    public void onCommentAdded(Comment comment) {

    }

    @Override
    public void onListUpdated(List<DynamicBean> dynamicBeanList) {

    }

    @Override
    public void onCommentFailed(String msg) {

    }

    @Override
    public void onDynamicFailed(String msg) {

    }
}
