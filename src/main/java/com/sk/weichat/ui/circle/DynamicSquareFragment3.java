/*
 * Runs a scrolling square of posts with a row of recommended topics as the list header, fed by a
 * DynamicPresenter and shown through a DynamicAdapter. Pull-to-refresh resets to page one and
 * reloads the topics and the first page. Load-more asks for the next page with the last item's
 * messageId as its cursor. The presenter's results come back through the CircleDynamicsView
 * callbacks, which edit the shared dynamics list and notify the adapter at list index plus one,
 * because the topic header sits at adapter position 0. Autoplay and shared-element image
 * transitions depend on visibility flags kept in step by onResume, setUserVisibleHint and
 * onHiddenChanged. Child screens opened for a result report edits, deletions and new posts back
 * through onActivityResult.
 */
package com.sk.weichat.ui.circle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.SharedElementCallback;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ao;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.audio_x.AudioManagerHelper;
import com.sk.weichat.bean.DynamicBean;
import com.sk.weichat.bean.DynamicScopeBean;
import com.sk.weichat.bean.SubjectItemBean;
import com.sk.weichat.bean.TopicDynamicListBean;
import com.sk.weichat.bean.circle.Comment;
import com.sk.weichat.bean.circle.PublicMessage;
import com.sk.weichat.ui.base.BaseMVPFragment;
import com.sk.weichat.ui.base.BasePresenter;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.circle.adapter.DynamicAdapter;
import com.sk.weichat.ui.circle.mvp.view.CircleDynamicsView;
import com.sk.weichat.ui.circle.presenter.DynamicPresenter;
import com.sk.weichat.ui.circle.share.ShareDynamicDialog;
import com.sk.weichat.ui.circle.video.DynamicVideoScrollListener;
import com.sk.weichat.ui.circle.video.VideoPlayHelper;
import com.sk.weichat.ui.dialog.DynamicActionBottomSheetDialogFragment;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.ui.me.PersonalCenterActivity1;
import com.sk.weichat.ui.me.report.ReportWebActivity;
import com.sk.weichat.util.AppUtils;
import com.sk.weichat.util.DensityUtils;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.util.PreferenceHelper;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.view.ColorDividerDecoration;
import com.sk.weichat.view.DynamicPraiseView;
import com.sk.weichat.view.pictureviewer.ImagePagerActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Besides being the presenter's view, the fragment is the click listener for the speakerphone
 * popup and the action listener for the per-post bottom sheet that offers delete, edit scope and
 * report.
 */
public class DynamicSquareFragment3 extends BaseMVPFragment implements
        View.OnClickListener, CircleDynamicsView, DynamicActionBottomSheetDialogFragment.ActionListener {
    /**
     * Request codes passed to the started activities and matched in onActivityResult; only
     * RESULT_OK results are handled there.
     */
    public static final int REQUEST_PUBLISH = 241;
    static final int REQUEST_COMMENT = 2893;
    /**
     * 修改分组可见范围
     */
    private static final int REQUEST_EDIT_SCOPE = 2783;
    private static final int REQUEST_TRANSMIT_VIEW = 2762;
    private static final int REQUEST_DETAILS = 2784;
    private static final int REQUEST_TOPIC = 1620;
    private static final int REQUEST_LOCATION = 8901;
    /**
     * Number of posts asked for per request; a reply with fewer items than this is treated as the
     * last page in onDynamicsLoaded.
     */
    static final int PAGE_SIZE = 10;
    private static final String TAG = "DynamicSquareFragment2";
    private SmartRefreshLayout refreshLayout;
    private TextView emptyView;
    private LottieAnimationView collectView;
    private RecyclerView recyclerView;
    private RecyclerView imageRecyclerView;
    private LinearLayoutManager layoutManager;
    private DynamicVideoScrollListener scrollHelper;
    private VideoPlayHelper videoHelper;
    private DynamicAdapter adapter;
    private DynamicPraiseView praiseView;
    /**
     * Body whose images were last opened in the pager, either the post's own body or its forwarded
     * body; onMapSharedElements reads it to find the image URL for the return transition.
     */
    private PublicMessage.Body selectedBody;
    private PopupWindow speakerPopup;
    /**
     * Post most recently reported visible by the scroll listener; setUserVisibleHint clears its
     * active flag when the fragment is hidden.
     */
    private DynamicBean playingBean;
    /**
     * The adapter and the scroll listener are given this same list, so every change made here must
     * be followed by an adapter notify call.
     */
    private LinkedList<DynamicBean> dynamics = new LinkedList<>();
    /**
     * Post whose more-action sheet was opened last; the delete, edit-scope, report and
     * scope-result handlers all act on it.
     */
    private DynamicBean selectedBean;
    // 话题列表
    private List<SubjectItemBean> topics = new ArrayList<>();
    /**
     * 1 means the next onDynamicsLoaded replaces the list; any higher value makes it append.
     */
    private int page = 1;
    /**
     * True while the fragment is hidden or not visible to the user; it blocks autoplay and
     * resumes.
     */
    private boolean isInvisible;
    /**
     * Filled once the refresh layout has been laid out, with x holding its top screen edge and y
     * its bottom edge; the scroll listener receives this same Point object.
     */
    private Point screenLocation = new Point();
    /**
     * Grid position of the image to map back on the return shared-element transition; -1 means
     * none, and it is reset after each mapping.
     */
    int pendingImagePosition = -1;
    RemarkNameReceiver remarkReceiver = new RemarkNameReceiver();
    private BaseQuickAdapter<SubjectItemBean, BaseViewHolder> topicAdapter = new BaseQuickAdapter<SubjectItemBean, BaseViewHolder>(
            R.layout.item_dynamic_square_topic, topics) {
        // One digit after the point, so 12345 posts shown in units of ten thousand give 1.2345,
        // printed as "1.2".
        DecimalFormat decimalFormat = new DecimalFormat(".0");

        @Override
        protected void convert(BaseViewHolder holder, SubjectItemBean subjectItemBean) {
            bindTopic(holder, subjectItemBean);
        }

        // A topic with an empty name is drawn as the trailing "more" entry with an icon; tapping
        // it opens the full topic list in createTopicHeader.
        protected void bindTopic(BaseViewHolder baseViewHolder, SubjectItemBean subjectItemBean) {
            baseViewHolder.addOnClickListener(R.id.container);
            if (TextUtils.isEmpty(subjectItemBean.getTopicName())) {
                baseViewHolder.setText(R.id.tv_name, MyApplication.getInstance().getResources().getString(R
                        .string.dynamic_square_system_topic));
                Drawable drawableLeft = MyApplication.getInstance().getResources().getDrawable(R.drawable.icon_topic);
                TextView mTvName = baseViewHolder.getView(R.id.tv_name);
                drawableLeft.setBounds(new Rect(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft
                        .getIntrinsicHeight()));
                mTvName.setCompoundDrawables(drawableLeft, null, null, null);
                mTvName.setCompoundDrawablePadding(DensityUtils.dp2px(mContext, 3));
                baseViewHolder.setText(R.id.tv_count, "发现精彩");
            } else {
                TextView mTvTopic = baseViewHolder.getView(R.id.tv_name);
                // Views are recycled, so the icon set for the "more" entry has to be removed from
                // normal topic rows.
                mTvTopic.setCompoundDrawables(null, null, null, null);

                baseViewHolder.setText(R.id.tv_name, "#" + subjectItemBean.getTopicName());
                long msg_sum = subjectItemBean.getMsgSum();
                // Counts below 10000 are shown as they are, for example 9999; from 10000 up they
                // are shown in ten-thousands, for example 12345 becomes "1.2w".
                if (msg_sum / 10000 == 0) {
                    baseViewHolder.setText(R.id.tv_count, msg_sum + "条动态");
                } else {
                    baseViewHolder.setText(R.id.tv_count, decimalFormat.format(msg_sum * 1f / 10000) + "w条动态");
                }
            }

        }
    };
    private DynamicBean placeholderBean;

    @Override
    public BasePresenter createPresenter() {
        return providePresenter();
    }

    /**
     * Hook from the base fragment, forwarded to the refresh layout.
     */
    @Override
    protected void stopLoading() {
        refreshLayout.h();
    }

    /**
     * Builds the list, wires every adapter callback to this fragment's handlers, attaches the
     * video helpers and registers the remark-name receiver that onDestroy unregisters.
     */
    @Override
    protected void initViews(View view) {

        registerRemarkReceiver(context);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        ((ao) recyclerView.getItemAnimator()).a(false);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Draws an 8dp divider in the page background colour between rows.
        ColorDividerDecoration decoration = new ColorDividerDecoration(context, 0,
                DensityUtils.dp2px(context, 8), this.getResources().getColor(R.color.color_bg_f5f7fa));
        recyclerView.a(decoration);
        videoHelper = new VideoPlayHelper(context);
        // The adapter holds the same dynamics list and video helper; click positions given to its
        // listeners index dynamics directly, while notify calls add one for the header.
        adapter = new DynamicAdapter(dynamics, videoHelper);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.iv_avatar:
                    case R.id.tv_name:
                        // The config flag picks which profile screen opens; the value 1 selects
                        // PersonalCenterActivity1.
                        if (LoginUserHelper.getConfig().getIsDynamic() == 1) {
                            PersonalCenterActivity1.start(context, dynamics.get(position).getUserId());
                        } else {
                            PersonalCenterActivity.start(context, dynamics.get(position).getUserId());
                        }
                        break;
                    case R.id.iv_collect:// 收藏按钮
                        // Only one collect button waits for a reply at a time: the previous one is
                        // re-enabled before the new one is disabled, and the collect callbacks
                        // re-enable whichever is stored.
                        if (collectView != null) {
                            collectView.setEnabled(true);
                        }
                        collectView = (LottieAnimationView) view;
                        collectView.setEnabled(false);
                        // The current collect state decides the request: 1 sends cancelCollect,
                        // any other value sends collect.
                        if (dynamics.get(position).getIsCollect() == 1) {
                            ((DynamicPresenter) presenter).cancelCollect(LoginUserHelper.getSelfStatus(context).accessToken, dynamics
                                    .get(position));
                        } else {
                            ((DynamicPresenter) presenter).collect(LoginUserHelper.getSelfStatus(context).accessToken, dynamics
                                    .get(position));
                        }
                        break;
                    case R.id.iv_more_action:
                        selectedBean = dynamics.get(position);
                        // The flag given to the sheet is true when the post belongs to another
                        // user, which lets the sheet tell a post owned by the user from anyone
                        // else's.
                        DynamicActionBottomSheetDialogFragment fragment = DynamicActionBottomSheetDialogFragment
                                .newInstance(!dynamics.get(position).getUserId().equals(LoginUserHelper.getSelf(context)
                                        .getUserId()));
                        fragment.setListener(DynamicSquareFragment3.this);
                        DynamicActionBottomSheetDialogFragment.showDialog(fragment, getChildFragmentManager());
                        break;
                    case R.id.praiseView:
                        // The bean is stored in the view's tag so onPraiseSuccess knows which post
                        // the reply is for; the view stays disabled until a praise callback
                        // enables it again.
                        praiseView = ((DynamicPraiseView) view);
                        praiseView.setTag(dynamics.get(position));
                        praiseView.setEnabled(false);
                        ((DynamicPresenter) presenter).praise(dynamics.get(position));
                        break;
                    case R.id.tv_send_to_other:// 转发
                        shareDynamic(dynamics.get(position));
                        break;
                    case R.id.tv_comment:
                        // A value of 1 here blocks commenting and shows the forbidden tip.
                        if (dynamics.get(position).getIsAllowComment() == 1) {
                            ToastUtils.showToast(context, getResources().getString(R
                                    .string.tips_for_forbidden_comment));
                            return;
                        }
                        if (view instanceof TextView) {
                            // The comment button's text is read as the comment count; if it is
                            // above zero the detail screen opens at the comments, and if it is
                            // zero or not a number the input screen opens instead.
                            String key = ((TextView) view).getText().toString();
                            try {
                                int comment = Integer.valueOf(key);
                                // 已有评论时打开详情
                                if (comment > 0) {
                                    openDynamicDetail(dynamics.get(position), "action_comment",
                                            REQUEST_DETAILS);
                                    return;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        CommentInputActivity.start(DynamicSquareFragment3.this, dynamics.get
                                (position), REQUEST_COMMENT);
                        break;
                    case R.id.tv_location:
                        DynamicOfOnePlaceActivity.startFromFragment
                                (DynamicSquareFragment3.this, dynamics.get(position).getLocation(), REQUEST_LOCATION);
                        break;
                    case R.id.container:
                    case R.id.recyclerview_topics:
                    case R.id.tv_content:
                    case R.id.tv_more:
                        openDynamicDetail(dynamics.get(position), "", REQUEST_DETAILS);
                        break;
                    case R.id.constraint_transmit:
                    case R.id.tv_transmit_content:
                        // A forwarded post opens a detail view of the original: a new bean is
                        // built from the forwarded body's id, author, time and content.
                        DynamicBean db = dynamics.get(position);
                        if (db != null && db.getTransmitBody() != null) {
                            DynamicBean newDb = new DynamicBean();
                            newDb.setMessageId(db.getTransmitBody().getMessageId());
                            newDb.setNickName(db.getTransmitBody().getUserNickName());
                            newDb.setBody(db.getTransmitBody());
                            newDb.setUserId(db.getTransmitBody().getUserId());
                            newDb.setTime(db.getTransmitBody().getTime());
                            openDynamicDetail(newDb, "", REQUEST_TRANSMIT_VIEW);
                        }
                        break;
                    case R.id.tv_confirm:
                        // Storing the current version code hides the system notice placeholder
                        // until the app version code rises, as checked in onDynamicsLoaded.
                        int version = AppUtils.getVersionCode(context);
                        PreferenceHelper.putInt(context, "DYNAMIC_SYSTEM_NOTICE", version);
                        if (placeholderBean != null) {
                            // The index is read before removal, and one is added for the header
                            // row.
                            int index = dynamics.indexOf(placeholderBean);
                            dynamics.remove(placeholderBean);
                            adapter.notifyItemRemoved(index + 1);
                            if (dynamics.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                }
            }
        });
        adapter.setOnUserClickListener(new DynamicAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(String userName, String phone, String userId) {
                PersonalCenterActivity.start(context, userId);
            }
        });
        adapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.view_voice:
                        // The stored SPEAKERPHONE_OFF flag, defaulting to false, is inverted
                        // before it picks the popup label.
                        initSpeakerPopup(!PreferenceHelper.getBoolean(context, "SPEAKERPHONE_OFF", false));
                        int measuredWidth = view.getWidth();
                        int measuredHeight = view.getHeight();
                        // The popup content is measured before it is shown so its size is known
                        // for positioning.
                        speakerPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        int popHeight = speakerPopup.getContentView().getMeasuredHeight();
                        int popWidth = speakerPopup.getContentView().getMeasuredWidth();
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        // The popup is centred horizontally over the voice view and raised above
                        // it; for a view at x=100 that is 200 wide and a popup 80 wide, x = 100 +
                        // (200 - 80) / 2 = 160.
                        speakerPopup.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + (measuredWidth -
                                popWidth) / 2, location[1] - DensityUtils.dp2px(context, 10) - measuredHeight);
                        break;
                }
                return true;
            }
        });
        adapter.setImageClickListener(new DynamicAdapter.ImageClickListener() {
            @Override
            public void onImageClick(boolean isTransmitView, RecyclerView rv, View itemView, DynamicBean bean, String type,
                                     int position) {
                if (TextUtils.isEmpty(type)) {// 图片之外的点击事件一律跳转详情
                    if (isTransmitView) {
                        if (bean != null && bean.getTransmitBody() != null) {
                            DynamicBean newDb = new DynamicBean();
                            newDb.setMessageId(bean.getTransmitBody().getMessageId());
                            newDb.setNickName(bean.getTransmitBody().getUserNickName());
                            newDb.setBody(bean.getTransmitBody());
                            newDb.setUserId(bean.getTransmitBody().getUserId());
                            newDb.setTime(bean.getTransmitBody().getTime());
                            openDynamicDetail(newDb, "", REQUEST_TRANSMIT_VIEW);
                        }
                    } else {
                        DynamicDetailsActivity2.start(DynamicSquareFragment3.this, bean, REQUEST_DETAILS);
                    }
                } else {
                    // The tapped grid is kept so onMapSharedElements can find the image view again
                    // for the return transition.
                    imageRecyclerView = rv;
                    if (isTransmitView) {
                        selectedBody = bean.getTransmitBody();
                    } else {
                        selectedBody = bean.getBody();
                    }
                    // With a grid, the URL list comes from the grid adapter's images, while the
                    // start URL comes from the selected body; without a grid both come from the
                    // body's images.
                    if (rv != null) {
                        DynamicAdapter.ImageListProvider im = (DynamicAdapter.ImageListProvider) imageRecyclerView.getAdapter();
                        List<PublicMessage.Resource> resources = im.getImages();
                        ImagePagerActivity.start(getActivity(), getOriginalUrls(resources), selectedBody.getImages()
                                .get(position).getOriginalUrl(), position, itemView);
                    } else {
                        List<PublicMessage.Resource> resources = selectedBody.getImages();
                        ImagePagerActivity.start(getActivity(), getOriginalUrls(resources), resources.get(position)
                                .getOriginalUrl(), position, itemView);
                    }
                }
            }
        });

        adapter.setOnTopicClickListener(new DynamicAdapter.OnTopicClickListener() {
            @Override
            public void onTopicClick(String topicName) {
                //查看话题动态
                TopicDynamicActivity2.startTopicActivity(DynamicSquareFragment3.this, topicName,
                        REQUEST_TOPIC);
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openDynamicDetail(dynamics.get(position), "", REQUEST_DETAILS);
            }
        });
        recyclerView.setAdapter(adapter);
        videoHelper.attachTo(recyclerView);
        // The listener is handed the list, adapter and the screenLocation Point that the posted
        // runnable fills in after layout.
        scrollHelper = new DynamicVideoScrollListener(dynamics, recyclerView,
                adapter, screenLocation, 1);
        scrollHelper.setOnScrollVisibilityListener(new DynamicVideoScrollListener.OnScrollVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean userVisibled, int position) {
                // Type 7 posts take the first video of their forwarded body, other posts the first
                // video of their own body; while the fragment is invisible the post is only marked
                // paused instead of played.
                if (userVisibled) {
                    DynamicBean bean = dynamics.get(position);
                    playingBean = bean;
                    if ((playingBean != null && playingBean.getBody() != null && playingBean.getBody().getType() ==
                            7) || (playingBean != null && playingBean.getBody() != null
                            && playingBean.getBody().getVideos() != null)
                            && playingBean.getBody().getVideos().size() != 0) {
                        if (playingBean != null && playingBean.getBody() != null && (playingBean.getBody()
                                .getType() != 7 || (playingBean.getTransmitBody() != null && playingBean
                                .getTransmitBody().getVideos() != null && playingBean
                                .getTransmitBody()
                                .getVideos().size() != 0))) {
                            PublicMessage.Resource video = playingBean.getBody().getType() == 7 ? playingBean
                                    .getTransmitBody().getVideos().get(0) : playingBean.getBody().getVideos()
                                    .get(0);
                            if (!isInvisible) {
                                // One is added to the position because the adapter counts the
                                // header row.
                                videoHelper.play(position + 1, recyclerView, video.getOriginalUrl(),
                                        playingBean.getMessageId());
                            } else {
                                playingBean.setPause(true);
                            }
                        }
                    }
                } else {
                    // When a post scrolls out of view, its playback position is stored in the bean
                    // before the player stops, so it can continue from there later.
                    DynamicBean bean = dynamics.get(position);
                    int ms = videoHelper.getCurrentPosition(bean.getMessageId());
                    bean.setCurrent(ms);
                    videoHelper.stop();
                }
            }
        });
        recyclerView.a((RecyclerView.j) scrollHelper);

        refreshLayout.a(new com.scwang.smartrefresh.layout.b.e() {
            @Override
            public void a(@NonNull j refreshLayout) {
                // This loads the next page. The page counter only tells the first page from later
                // ones. The request cursor is the messageId of the last loaded item; with no item
                // loaded yet, the empty cursor asks for the newest ones.
                page++;
                ((DynamicPresenter) presenter).loadDynamics(PAGE_SIZE, dynamics.isEmpty() ? ""
                        : dynamics.get(dynamics.size() - 1).getMessageId());
            }

            @Override
            public void b(@NonNull j refreshLayout) {
                refreshLayout.t(false);
                // Setting the page to 1 makes onDynamicsLoaded clear the list before the new first
                // page is added.
                page = 1;
                ((DynamicPresenter) presenter).loadTopics();
                ((DynamicPresenter) presenter).loadDynamics(PAGE_SIZE, "");
            }
        });

        // Posted so it runs after layout, when the refresh layout's screen position and height are
        // known.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                int[] l = new int[2];
                refreshLayout.getLocationOnScreen(l);
                screenLocation.x = l[1];
                screenLocation.y = l[1] + refreshLayout.getHeight();
            }
        });
    }

    /**
     * Receives nickname changes and applies the new remark name to every loaded post by that user,
     * refreshing each row at index plus one; nothing happens if the user id or the name is empty.
     */
    private class RemarkNameReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String remarkName = intent.getStringExtra("remarkName");
            String userid = intent.getStringExtra("userid");
            if (!TextUtils.isEmpty(userid)) {
                for (int i = 0; i < dynamics.size(); i++) {
                    if (userid.equals(dynamics.get(i).getUserId()) && !TextUtils.isEmpty(remarkName)) {
                        dynamics.get(i).setNickName(remarkName);
                        adapter.notifyItemChanged(i + 1);
                    }
                }
            }
        }
    }

    /**
     * Registered in initViews and unregistered in onDestroy with the same receiver instance.
     */
    private void registerRemarkReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrinia.yueliaoNAME_CHANGE");
        context.registerReceiver(remarkReceiver, filter);
    }

    private void unregisterRemarkReceiver(Context context) {
        context.unregisterReceiver(remarkReceiver);
    }

    /**
     * Builds a new popup each time it is called; its label click is handled in onClick, which
     * dismisses it and switches the speakerphone.
     */
    private void initSpeakerPopup(boolean speakerphoneOff) {
        speakerPopup = new PopupWindow(context);
        View popView = LayoutInflater.from(context).inflate(R.layout.popu_speakonphone, null);
        TextView tv = (TextView) popView.findViewById(R.id.tv_speakonphone);
        tv.setText(speakerphoneOff ? getResources().getString(R.string.speakphone_off):getResources()
                .getString(R.string.speakphone_on));
        tv.setOnClickListener(this);
        speakerPopup.setOutsideTouchable(true);
        // A transparent background drawable lets the popup react to touches outside it.
        speakerPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        speakerPopup.setContentView(popView);
    }

    /**
     * Item type 103 opens the video detail screen after pausing playback and saving the current
     * position in the bean, so the video continues from that point; every other type opens the
     * normal detail screen with the given action.
     */
    private void openDynamicDetail(DynamicBean dynamicBean, String point, int requestCode) {
        if (dynamicBean.getItemType() == 103) {
            videoHelper.pause();
            int ms = videoHelper.getCurrentPosition(dynamicBean.getMessageId());
            dynamicBean.setCurrent(ms);
            DynamicVideoDetailsActivity3.start(DynamicSquareFragment3.this,
                    requestCode, point, dynamicBean);
        } else {
            DynamicDetailsActivity2.startWithAction(DynamicSquareFragment3.this, dynamicBean, point, requestCode);
        }
    }

    /**
     * 弹出转发至功能
     */
    private void shareDynamic(final DynamicBean bean) {
        // Choosing to share opens the publish screen as a forward with the given mode value; the
        // new post returns through REQUEST_PUBLISH and is inserted at the top.
        ShareDynamicDialog shareDialog = new ShareDynamicDialog(getActivity(), bean, new ShareDynamicDialog
                .OnShareListener() {
            @Override
            public void onShareDynamic() {
                PublishDynamicActivity.startForwardFromFragment(DynamicSquareFragment3.this,
                        REQUEST_PUBLISH, bean, 4);
            }
        });
        shareDialog.show();
    }

    /**
     * Installed in setUserVisibleHint only when the fragment is resumed; it fixes which image view
     * the image pager animates back to.
     */
    private void setupSharedElementCallback() {
        getActivity().setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements,
                                           List<View> sharedElementSnapshots) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                // Image views hidden for the transition are made visible again once it ends.
                for (View sv : sharedElements) {
                    if (sv instanceof SimpleDraweeView) {
                        sv.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);
                if (imageRecyclerView != null && pendingImagePosition >= 0) {
                    int pendingPosition;
                    // With exactly four images, grid positions 2 and up map to the image one
                    // lower, for example grid position 3 uses image 2's URL while the view is
                    // still looked up at grid position 3.
                    if (selectedBody.getImages().size() == 4 && pendingImagePosition >= 2) {
                        pendingPosition = pendingImagePosition - 1;
                    } else {
                        pendingPosition = pendingImagePosition;
                    }
                    String key = selectedBody.getImages().get(pendingPosition).getOriginalUrl();
                    ViewGroup vg = (ViewGroup) imageRecyclerView.getLayoutManager().findViewByPosition
                            (pendingImagePosition);
                    RoundedImageView riv = (RoundedImageView) vg.findViewById(R.id.iv_grid_image);
                    // The default mapping is replaced by a single entry keyed by the image's
                    // original URL.
                    names.clear();
                    sharedElements.clear();
                    sharedElements.put(key, riv);
                }
                // Cleared after every call, so a later transition does not reuse an old position.
                pendingImagePosition = -1;
            }
        });
    }

    /**
     * Returns an empty list for a null input, so the pager always gets a list.
     */
    private List<String> getOriginalUrls(List<PublicMessage.Resource> imagesList) {
        List<String> imageOriginalUrls = new ArrayList<>();
        if (imagesList != null) {
            for (int i = 0; i < imagesList.size(); i++) {
                imageOriginalUrls.add(imagesList.get(i).getOriginalUrl());
            }
        }
        return imageOriginalUrls;
    }

    /**
     * Keeps onTopicsLoaded from adding the header again on later refreshes.
     */
    boolean topicHeaderAdded = false;

    /**
     * 话题推荐栏.
     */
    private View createTopicHeader() {
        // Builds the horizontal topic row placed above the posts; it is bound to the shared
        // topicAdapter and topics list.
        View headerView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_topic_list, null);
        RecyclerView topicRecycler = (RecyclerView) headerView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager
                .HORIZONTAL, false);
        topicRecycler.setLayoutManager(layoutManager);
        topicRecycler.setAdapter(topicAdapter);
        topicAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                if (TextUtils.isEmpty(topics.get(position).getTopicName())) { // 点到右侧更多
                    Intent intent = new Intent(context, TopiclistActivity.class);
                    startActivity(intent);
                } else { // 查询话题信息
                    TopicDynamicActivity2.startTopicActivity(DynamicSquareFragment3.this,
                            topics.get(position).getTopicName(), REQUEST_TOPIC);
                }
            }
        });

        return headerView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_EDIT_SCOPE:
                    if (data != null) {
                        DynamicScopeBean scopeBean = data.getParcelableExtra("DynamicScopeBean");
                        if (scopeBean != null) {
                            ((DynamicPresenter) presenter).updateScope(selectedBean.getMessageId(), scopeBean);
                        }
                    }
                    break;
                // The detail screen returns its bean; a match by messageId is removed when marked
                // deleted or otherwise replaced, with its saved video position restored from
                // VideoPlayHelper.playPositions; a bean with no match is inserted without
                // scrolling.
                case REQUEST_DETAILS:
                    if (data != null) {
                        DynamicBean bean = data.getParcelableExtra("DynamicBean");
                        if (bean != null) {
                            int index = -1;
                            for (int i = 0; i < dynamics.size(); i++) {
                                if (dynamics.get(i) != null && dynamics.get(i).getMessageId().equals(bean
                                        .getMessageId())) {
                                    index = i;
                                    break;
                                }
                            }
                            if (index >= 0) {
                                if (bean.isDelete()) {// 删除
                                    Log.i("trace", "删除动态");
                                    dynamics.remove(index);
                                    adapter.notifyItemRemoved(index + 1);
                                } else {
                                    Log.i("trace", "更新动态");
                                    Integer current = VideoPlayHelper.playPositions.get(bean.getMessageId());
                                    if (current != null) {
                                        bean.setCurrent(current);
                                    }
                                    dynamics.set(index, bean);
                                    adapter.notifyItemChanged(index + 1);
                                }
                            } else {
                                insertDynamic(bean, false);
                            }
                        }
                    }
                    break;
                case REQUEST_LOCATION:
                case REQUEST_TOPIC:
                    // Each returned post replaces any loaded post with the same messageId; posts
                    // not present in the list are ignored.
                    List<DynamicBean> removed = data.getParcelableArrayListExtra("DynamicBean_List");
                    if (removed != null) {
                        for (int i = 0; i < removed.size(); i++) {
                            for (int j = 0; j < dynamics.size(); j++) {
                                if (removed.get(i).getMessageId().equals(dynamics.get(j).getMessageId())) {
                                    dynamics.set(j, removed.get(i));
                                    adapter.notifyItemChanged(j + 1);
                                }
                            }
                        }
                    }
                    break;
                case REQUEST_COMMENT:
                    if (data != null) {
                        DynamicBean bean = data.getParcelableExtra("DynamicBean");
                        if (bean != null) {
                            for (int i = 0; i < dynamics.size(); i++) {
                                DynamicBean dynamicBean = dynamics.get(i);
                                if (dynamicBean.getMessageId().equals(bean.getMessageId())) {
                                    // The count is set to 1, enough to make the next tap on the
                                    // comment button open the detail view rather than the input
                                    // screen.
                                    dynamicBean.getCount().setComment(1);
                                    adapter.notifyItemChanged(i + 1);
                                }
                            }
                        }
                    }
                    break;
                case REQUEST_TRANSMIT_VIEW:
                    LogUtils.info("trace", "查看转发动态返回");
                    break;
                case REQUEST_PUBLISH:
                    if (data != null) {
                        DynamicBean bean = data.getParcelableExtra("DynamicBean");
                        if (bean != null) {
                            // A forwarded post is inserted and the list scrolls to the top to show
                            // it.
                            insertDynamic(bean, true);
                            LogUtils.info("trace", "转发动态成功");
                        } else {
                            LogUtils.info("trace", "转发返回动态为空");
                        }
                    }
                    break;
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        LogUtils.info("test", "Square onPause");
        if (scrollHelper != null) {
            scrollHelper.pause();
        }
        videoHelper.pause();
        if (adapter != null) {
            adapter.stopPlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 对用户可见时恢复播放
        if ((getParentFragment() != null && !getParentFragment().isHidden() || getParentFragment() == null)
                && !isInvisible && scrollHelper != null && scrollHelper.isPlayable()) {
            videoHelper.resume();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isInvisible = !isVisibleToUser;
        LogUtils.info("Square", "Square setUserVisibleHint:" + isVisibleToUser);
        if (scrollHelper != null) {
            scrollHelper.setUserVisible(isVisibleToUser);
        }
        if (isVisibleToUser) {// 可见
            if ((getParentFragment() != null && !getParentFragment().isHidden() || getParentFragment() == null)
                    && !isInvisible && scrollHelper != null && scrollHelper.isPlayable()) {
                LogUtils.info("Square", "Square listVideoHelper  onResume:" + isVisibleToUser);
                videoHelper.resume();
            }
            if (isResumed()) {
                setupSharedElementCallback();
            }
        }
        if (!isVisibleToUser && adapter != null) {
            adapter.stopPlayback();
        }
        if (!isVisibleToUser) {
            if (videoHelper != null) {
                videoHelper.pause();
            }
            // 找到当前正在播放的视频的条目，将其激活状态重新设置为false
            if (playingBean != null) {// 激活状态为true
                if (playingBean.isActive()) {
                    LogUtils.error("Square", "Square setActive false  ");
                    playingBean.setActive(false);
                    adapter.notifyItemChanged(dynamics.indexOf(playingBean) + 1);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in initViews before the video helper is released.
        unregisterRemarkReceiver(context);
        if (videoHelper != null) {
            videoHelper.release();
        }
        super.onDestroy();
    }

    public DynamicPresenter providePresenter() {
        return new DynamicPresenter();
    }

    /**
     * Adds the post at the front, re-sorts the whole list with sortDyanmicBean and notifies
     * adapter position 1, the first row under the header; the empty view is hidden either way.
     */
    public void insertDynamic(DynamicBean bean, boolean scrollToTop) {
        emptyView.setVisibility(View.GONE);
        dynamics.add(0, bean);// 插入到第一条
        DynamicBean.sortDyanmicBean(dynamics);
        if (adapter != null) {
            adapter.notifyItemInserted(1);// 作为第一条
        }
        if (scrollToTop) {
            recyclerView.c(0);
        }
    }

    /**
     * Set from outside before a return transition; read and reset in onMapSharedElements.
     */
    public void setPendingImagePosition(int pendingImagePosition) {
        this.pendingImagePosition = pendingImagePosition;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_follower_dynamic;
    }

    /**
     * Cached results are not shown on this screen.
     */
    @Override
    public void onDynamicsCached(List<DynamicBean> dynamicBeans) {
    }

    /**
     * A first page replaces the list and later pages are appended; a reply shorter than PAGE_SIZE,
     * for example 7 of 10, takes the no-more-data path on the refresh layout, and a full page the
     * other path.
     */
    @Override
    public void onDynamicsLoaded(List<DynamicBean> dynamicBeans) {
        refreshLayout.c();
        if (page == 1) {
            dynamics.clear();
        }
        dynamics.addAll(dynamicBeans);
        if (dynamicBeans.size() < DynamicSquareFragment3.PAGE_SIZE) {
            refreshLayout.f();
            refreshLayout.n(true);
        } else {
            refreshLayout.d();
        }

        if (page == 1) {
            // An empty first page shows the system notice placeholder when the version code stored
            // by the tv_confirm tap is below the current one, and the empty view otherwise.
            if (dynamicBeans.size() == 0) {
                if (dynamicBeans.size() <= 10) {
                    // 显示系统消息
                    int currentVersion = AppUtils.getVersionCode(context);
                    int historyVersion = PreferenceHelper.getInt(context, "DYNAMIC_SYSTEM_NOTICE");
                    if (historyVersion < currentVersion) {
                        placeholderBean = new DynamicBean();
                        dynamics.add(placeholderBean);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        // The list is sorted and fully redrawn after every load, so any order from the presenter
        // is replaced.
        DynamicBean.sortDyanmicBean(dynamics);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onFetchError(String errorMessage) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onLoadError(String errorMessage) {
        refreshLayout.c();
        refreshLayout.d();
    }

    @Override
    public void onNetworkError() {
        refreshLayout.c();
        refreshLayout.d();
        ToastUtils.showError(context);
    }

    @Override
    public void onRequestError() {
        ToastUtils.showError(context);
    }

    @Override
    public void onEmptyTopics() {

    }

    @Override
    public void onMessageShown(String errorMessage) {
    }

    @Override
    public void onEmptyResult() {

    }

    @Override
    public void onDataCleared() {

    }

    @Override
    public void onWarning(String warnMessage) {

    }

    @Override
    public void onDeleteSuccess() {
        if (selectedBean != null) {
            ToastUtils.showToast(context, getResources().getString(R.string.tip_delete_dynamic_success));
            int index = dynamics.indexOf(selectedBean);
            dynamics.remove(selectedBean);
            adapter.notifyItemRemoved(index + 1);
            if (dynamics.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDeleteFailed(String errorMessage) {

    }

    @Override
    public void onDeleteError() {
        ToastUtils.showError(context);
    }

    @Override
    public void onSpeakerphoneChanged(boolean checked, boolean fromChangeView) {
        if (fromChangeView) {
            AudioManagerHelper.getInstance().setSpeakerphoneOn(checked);

            Toast toast = Toast.makeText(context,
                    checked ? getResources().getString(R.string.toast_speakphone_on) : getResources().getString(R
                            .string.toast_speakphone_off), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onTopicsLoaded(List<SubjectItemBean> subjectItemBeans) {
        refreshLayout.d();
        refreshLayout.c();
        if (!topicHeaderAdded) {
            topicHeaderAdded = true;
            adapter.addHeaderView(createTopicHeader(), 0);
        }
        topics.clear();
        topics.addAll(subjectItemBeans);
        topicAdapter.notifyDataSetChanged();

    }

    @Override
    public void onPraiseResult(String errorMessage) {

    }

    @Override
    public void onCommentError(String errorMessage) {

    }

    /**
     * 点赞成功回调
     */
    @Override
    public void onPraiseSuccess() {
        if (praiseView != null) {
            Object tag = praiseView.getTag();
            if (tag != null && tag instanceof DynamicBean) {
                DynamicBean bean = (DynamicBean) tag;
                if (bean.getIsPraise() == 0) {
                    ToastUtils.showToast(context, getResources().getString(R.string.tips_praise_success));
                    bean.setIsPraise(1);
                    bean.getCount().setPraise(bean.getCount().getPraise() + 1);
                    praiseView.setText(String.valueOf(bean.getPraiseCountString()), true);
                    praiseView.playAnimation();
                    long duration = praiseView.getDuration();
                    // The button stays disabled until the animation has run for its duration.
                    praiseView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            praiseView.setEnabled(true);
                        }
                    }, duration);
                } else {
                    ToastUtils.showToast(context, getResources().getString(R.string.tips_cancle_praise_success));
                    praiseView.setEnabled(true);
                    // The count never drops below zero, so 0 stays 0 and 3 becomes 2.
                    bean.getCount().setPraise(bean.getCount().getPraise() >= 1 ? bean.getCount().getPraise()
                            - 1 : 0);
                    bean.setIsPraise(0);
                    int index = dynamics.indexOf(bean);
                    adapter.notifyItemChanged(index + 1);
                }
            }
        }
    }

    @Override
    public void onPraiseFailed(String errorMessage) {
        praiseView.setEnabled(true);
    }

    @Override
    public void onPraiseError() {
        praiseView.setEnabled(true);
        ToastUtils.showError(context);
    }

    @Override
    public void onLikeError(String errorMessage) {

    }

    @Override
    public void onDeleteClick(View view) {
        if (selectedBean != null) {
            ((DynamicPresenter) presenter).deleteDynamic(selectedBean.getMessageId());
        }
    }

    /**
     * 修改可见范围
     */
    @Override
    public void onEditScopeClick(View view) {
        if (selectedBean != null) {
            DynamicScopeBean scopeBean = new DynamicScopeBean();
            scopeBean.setMessageId(selectedBean.getMessageId());
            scopeBean.setVisible(selectedBean.getVisible());
            SelectDynamicScopeActivity.startFromFragment(this, REQUEST_EDIT_SCOPE, scopeBean);
        }
    }

    @Override
    public void onReportClick(View view) {
        ReportWebActivity.start(context, selectedBean.getUserId(), selectedBean.getMessageId(), "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_speakonphone:
                if (speakerPopup != null) {
                    speakerPopup.dismiss();
                }
                ((DynamicPresenter) presenter).switchSpeakerphone();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isInvisible = hidden;
        if (scrollHelper != null) {
            scrollHelper.setHidden(hidden);
        }
        if (hidden) {
            if (videoHelper != null) {
                videoHelper.pause();
            }
            if (adapter != null) {
                adapter.stopPlayback();
            }
            AudioManagerHelper.getInstance().stop();
        } else {
            if ((getParentFragment() != null && !getParentFragment().isHidden() || getParentFragment() == null)
                    && !isInvisible && scrollHelper != null && scrollHelper.isPlayable()) {
                videoHelper.resume();
            }
        }
    }

    @Override
    public void onScopeUpdated(DynamicScopeBean bean) {
        if (selectedBean != null && bean != null) {
            selectedBean.setVisible(bean.getVisible());
            int index = dynamics.indexOf(selectedBean);
            adapter.notifyItemChanged(index + 1);
        }
        ToastUtils.showToast(context, getResources().getString(R.string.tips_edit_dynamic_scope_success) + DynamicScopeBean
                .scope_tip_map.get(bean.getVisible()));
    }

    @Override
    public void onScopeError() {
        ToastUtils.showError(context);
    }

    @Override
    public void onMessageNotice(String message) {
    }

    @Override
    public void onItemUpdated(DynamicBean bean, boolean isPraise) {
    }

    @Override
    public void onStringResult(String errorMessage) {
    }

    @Override
    public void onCollectSuccess(DynamicBean bean) {
        ToastUtils.showToast(context, getResources().getString(R.string.tips_collect_dynamic_success));
        if (collectView != null) {
            bean.setIsCollect(1);
            long duration = collectView.getDuration();
            collectView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    collectView.setEnabled(true);
                    int index = dynamics.indexOf(bean);
                    adapter.notifyItemChanged(index + 1);
                }
            }, duration);
            collectView.g();
        }
    }

    @Override
    public void onCollectFailed(String errorMessage) {
        collectView.setEnabled(true);
    }

    @Override
    public void onCollectError() {
        LogUtils.error("DynamicSquareFragment2", "onCollectDynamicError");
        collectView.setEnabled(true);
        ToastUtils.showError(context);
    }

    @Override
    public void onCancelCollectSuccess(DynamicBean bean) {
        ToastUtils.showToast(context, getResources().getString(R.string.tips_cancle_collect_dynamic_success));
        bean.setIsCollect(0);
        collectView.setEnabled(true);
        int index = dynamics.indexOf(bean);
        adapter.notifyItemChanged(index + 1);
    }

    @Override
    public void onCancelCollectFailed(String errorMessage) {
        collectView.setEnabled(true);
    }

    @Override
    public void onCancelCollectError() {
        collectView.setEnabled(true);
        ToastUtils.showError(context);
    }

    @Override
    public void onCommentAdded(Comment mComment) {

    }

    @Override
    public void onDynamicsRefreshed(List<DynamicBean> beans) {

    }

    @Override
    public void onHotDynamicsLoaded(List<DynamicBean> beans) {

    }

    @Override
    public void onUserDynamicsLoaded(List<DynamicBean> beans) {

    }

    @Override
    public void onTopicDetailLoaded(TopicDynamicListBean topicBeans) {

    }

    @Override
    public void onSendError(String s) {

    }

    @Override
    public void onScopeFailed(String s) {

    }

    @Override
    public void onTopicsError() {

    }

    @Override
    public void onCommentSuccess() {

    }

    @Override
    public void onPublishError() {

    }

    @Override
    public void onLoadFinished() {

    }

}
