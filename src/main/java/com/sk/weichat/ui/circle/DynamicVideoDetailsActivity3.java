/*
 * Shows one video post in detail: the post and its video sit in a header row at the top of a
 * RecyclerView, with paged comments, a no-comment tip or a status row below it, all placed by a
 * DelegateAdapter over an ordered list of sub-adapters. onCreate builds the views and asks the
 * presenter for the post; onDynamicLoaded inserts the header, requests the first comment page and
 * starts playback, while the deleted or hidden callbacks replace the content with the status
 * adapter. Presenter callbacks for comments, replies, praises, collects and follows update the
 * shared dynamicBean and comments list and then re-bind rows. A Handler loop ticks every 50 ms to
 * copy the player's position into the seek bar, and keyboard height changes from CommentPresenter
 * restyle the input bar. The bean is handed back as the activity result on back and after deleting
 * the post.
 */
package com.sk.weichat.ui.circle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.sk.thridsdk.net.http.client.HttpManager;
import com.sk.thridsdk.net.http.client.callback.ResponseCallback;
import com.sk.thridsdk.net.http.client.result.ApiResponse;
import com.sk.thridsdk.net.http.client.result.ApiResponseUtils;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.AddAttentionResult;
import com.sk.weichat.bean.DynamicBean;
import com.sk.weichat.bean.DynamicScopeBean;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.circle.Comment;
import com.sk.weichat.bean.circle.PublicMessage;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.DynamicMessage;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.FriendRelationHelper;
import com.sk.weichat.ui.base.BaseEditMVPActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.circle.adapter.CommentListAdapter;
import com.sk.weichat.ui.circle.adapter.DynamicAdapter;
import com.sk.weichat.ui.circle.adapter.DynamicHeaderAdapter;
import com.sk.weichat.ui.circle.adapter.DynamicStatusAdapter;
import com.sk.weichat.ui.circle.adapter.NoCommentTipAdapter;
import com.sk.weichat.ui.circle.contract.DynamicDetailsContract;
import com.sk.weichat.ui.circle.helper.VideoPlayHelper;
import com.sk.weichat.ui.circle.presenter.DynamicDetailsPresenter;
import com.sk.weichat.ui.circle.share.ShareDynamicDialog;
import com.sk.weichat.ui.dialog.DynamicActionBottomSheetDialogFragment;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.ui.me.PersonalCenterActivity1;
import com.sk.weichat.ui.me.report.ReportWebActivity;
import com.sk.weichat.util.AppUtils;
import com.sk.weichat.util.ClipboardUtils;
import com.sk.weichat.util.DensityUtils;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.util.PreferenceHelper;
import com.sk.weichat.util.ScreenUtils2;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.util.keyboard.CommentPresenter;
import com.sk.weichat.util.keyboard.CommentView;
import com.sk.weichat.util.keyboard.InputUtils;
import com.sk.weichat.util.skin.SkinThemeUtils;
import com.sk.weichat.view.DynamicPraiseView;
import com.sk.weichat.view.SelectionFrame;
import com.sk.weichat.xmpp.XmppListenerManager;
import com.sk.weichat.xmpp2.message.MessageManager;
import com.sk.weichat.yuewansdk.db.dao.ChatMessageDao;
import com.sk.weichat.yuewansdk.db.dao.DynamicMessageDao;
import com.sk.weichat.yuewansdk.db.dao.FriendDao;
import com.sk.weichat.yuewansdk.db.dao.NewFriendDao;
import com.sk.weichat.yuewansdk.manager.YuewanSDK;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

import tv.danmaku.ijk.media.player.widget.IjkVideoView;

/**
 * The activity is itself the listener for its views, the seek bar, the comment and header
 * adapters, the more-actions sheet and the keyboard observer, so almost every callback below reads
 * and writes the same fields: dynamicBean, comments, videoView, replyTarget and the adapters.
 * Presenter callbacks arrive through DynamicDetailsContract.DynamicDetailsView and usually end by
 * re-binding row 0 of the header or of the comment adapter.
 */
public class DynamicVideoDetailsActivity3 extends BaseEditMVPActivity<DynamicDetailsPresenter> implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, DynamicDetailsContract.DynamicDetailsView,
        CommentListAdapter.CommentActionListener,
        DynamicHeaderAdapter.VideoActionListener, DynamicActionBottomSheetDialogFragment.ActionListener,
        CommentView {

    /**
     * Request codes passed to startActivityForResult by the scope, forward-publish, location and
     * topic screens; onActivityResult matches them to decide what the returned Intent carries.
     */
    private static final int REQUEST_CODE_SCOPE = 6273;
    private static final int REQUEST_CODE_PUBLISH = 1279;
    private static final int REQUEST_CODE_LOCATION = 6219;
    private static final int REQUEST_CODE_TOPIC = 9037;
    /**
     * The only message id the progress handler posts; start and stop both remove it first, so at
     * most one tick is queued.
     */
    private static final int MSG_UPDATE_PROGRESS = 19;

    private static final int UNUSED_TIMEOUT = 39;

    // 视图
    ConstraintLayout actionBar;
    private RoundedImageView avatarIv;
    private VirtualLayoutManager layoutManager;
    private TextView titleTv;
    private ImageView backIv;
    private ImageView moreIv;
    private RecyclerView recyclerView;
    private DelegateAdapter delegateAdapter;
    private SmartRefreshLayout refreshLayout;
    private ImageView sendIv;
    private EditText commentEdit;
    private View inputView;
    BaseQuickAdapter commentBaseAdapter;
    private LottieAnimationView collectView;

    // 数据
    private DynamicBean dynamicBean;
    /**
     * Page counter for comment loading. onDynamicLoaded sends page 0 and then increments, so when
     * the first page arrives the counter reads 1, which is how onCommentsLoaded recognises the
     * first page.
     */
    private int commentPage = 0;
    /**
     * Also the end-of-paging threshold: a page returning fewer than 20 comments takes the
     * short-page branch in onCommentsLoaded.
     */
    private final int PAGE_SIZE = 20;
    /**
     * Ordered list handed to delegateAdapter. onCreate adds the comment adapter, then the tip
     * adapter; the header adapter is inserted at index 0 only once the post has loaded, and the
     * status callbacks replace or extend this list.
     */
    private LinkedList<DelegateAdapter.Adapter> adapters = new LinkedList<>();
    private CommentListAdapter commentAdapter;
    private DynamicHeaderAdapter dynamicAdapter;
    private DynamicStatusAdapter statusAdapter;
    private NoCommentTipAdapter tipAdapter;
    /**
     * Same list instance given to CommentListAdapter, so changes made here show after a notify
     * call. Once any comment exists, a placeholder built from Long.MAX_VALUE is added, and
     * onCommentDeleted drops it when it is the last element left.
     */
    private List<Comment> comments = new ArrayList<>();

    private DynamicPraiseView praiseView;
    private PopupWindow popupWindow;
    private CommentPresenter shareHelper;
    /**
     * Set by onKeyboardHeightChanged. While true, any scroll-state change hides the keyboard and
     * the scroll listener and delayed layout step skip their cover-based resizing.
     */
    private boolean keyboardShown = false;
    /**
     * Comment a reply is addressed to: either the root comment itself or one of its replies. The
     * root is kept separately as the tag of commentEdit, and both are cleared after a send.
     */
    private Comment replyTarget;
    /**
     * Comment picked by a long press; the copy, delete and report entries of the popup act on it.
     */
    private Comment longClickComment;
    private MoreCommentBottomSheetDialogFragment moreCommentFragment;
    private final int MAX_TIMEOUT = 50;
    private IjkVideoView videoView;
    /**
     * Last playback position accepted for display, in milliseconds; -1 before the first tick so
     * the first reading always counts as forward movement.
     */
    private int lastPosition = -1;
    /**
     * Set after every seek so that the next tick shows the player's reported position even when it
     * is behind lastPosition.
     */
    private boolean seekPending = false;
    /**
     * Self-rescheduling progress loop: each message reads the player, writes current and duration
     * into the bean, updates the header seek bar, then queues the next tick 50 ms later through
     * startProgressUpdates. When videoView is null it stops instead.
     */
    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (videoView != null) {
                int position = videoView.getCurrentPosition();
                int duration = videoView.getDuration();
                // A reading is taken as-is when it is 0, moves forward, follows a seek, or is
                // below a third of lastPosition; any other backward reading is replaced by
                // lastPosition so the bar does not jitter back. Example: lastPosition 9000 and a
                // reading of 8950 shows 9000, while a reading of 2000 is accepted because 9000 / 3
                // = 3000 is greater.
                if (position == 0 || position > lastPosition || seekPending || lastPosition / 3 > position) {
                    lastPosition = position;
                    seekPending = false;
                    dynamicBean.setCurrent(position);
                    dynamicBean.setDuration(duration);
                    updateProgress(duration, position);
                } else {
                    dynamicBean.setCurrent(lastPosition);
                    dynamicBean.setDuration(duration);
                    updateProgress(duration, lastPosition);
                }

                startProgressUpdates();
            } else {
                stopProgressUpdates();
            }
            return true;
        }
    });

    @NonNull
    @Override
    public DynamicDetailsPresenter createPresenter() {
        return new DynamicDetailsPresenter();
    }

    /**
     * Passes an empty action_comment, so the screen opens without raising the keyboard.
     */
    public static void startFromActivity(Activity activity, int request, DynamicBean dynamicBean) {// 从动态界面进入
        startFromActivity(activity, request, "", dynamicBean);
    }

    /**
     * @param action_comment 点了评论跳进去就唤出键盘
     */
    public static void startFromActivity(Activity activity, int request,
                                         String action_comment, DynamicBean dynamicBean) {

        // For pinned posts the message id is appended to the JSON string list kept in preferences
        // under DYNAMIC_TOP_ID_LIST; a fresh one-element list is written when the stored string is
        // empty, and nothing is written when the stored JSON parses to null.
        if (dynamicBean.getStick() == 1) {// 如果是已经置顶的
            Gson gson = new Gson();
            String topIdListJson = PreferenceHelper.getString(activity, "DYNAMIC_TOP_ID_LIST");
            if(!TextUtils.isEmpty(topIdListJson)){
                List<String> topIdList = gson.fromJson(topIdListJson, new TypeToken<List<String>>() {
                }.getType());
                if(topIdList != null){
                    topIdList.add(dynamicBean.getMessageId());
                    PreferenceHelper.putString(activity,"DYNAMIC_TOP_ID_LIST",gson.toJson(topIdList));
                }
            } else {
                List<String> topIdList = new ArrayList<>();
                topIdList.add(dynamicBean.getMessageId());
                PreferenceHelper.putString(activity,"DYNAMIC_TOP_ID_LIST",gson.toJson(topIdList));
            }
        }
        Intent intent = new Intent(activity, DynamicVideoDetailsActivity3.class);
        // Both extras are read back in onCreate and onDynamicLoaded under these exact keys, so the
        // names must stay in step with those reads.
        intent.putExtra("DynamicBean", dynamicBean);
        intent.putExtra("action_comment", action_comment);
        activity.startActivityForResult(intent, request);
    }

    /**
     * Unlike the activity variant, this path leaves the pinned-id list untouched; the result is
     * delivered to the fragment's onActivityResult.
     */
    public static void startFromFragment(Fragment fragment, int request, String action_comment, DynamicBean dynamicBean) {
        Intent intent = new Intent(fragment.getActivity(), DynamicVideoDetailsActivity3.class);
        intent.putExtra("action_comment", action_comment);
        intent.putExtra("DynamicBean", dynamicBean);
        fragment.startActivityForResult(intent, request);
    }

    public static void startFromFragment(Fragment fragment, int request, DynamicBean dynamicBean) {
        startFromFragment(fragment, request, "", dynamicBean);
    }

    /**
     * Writes duration and position, both in milliseconds, into the seek bar and the two time
     * labels of the header row. Returns quietly while adapter position 0 has no attached view,
     * such as before the header adapter is added.
     */
    private void updateProgress(int duration, int position) {
        View view = layoutManager.findViewByPosition(0);
        if (view == null) {
            return;
        }
        AppCompatSeekBar seekbar = view.findViewById(R.id.seekbar);
        if (seekbar != null) {
            seekbar.setMax(duration);
            seekbar.setProgress(position);
        }
        TextView tv_current_position = view.findViewById(R.id.tv_current_position);
        if (tv_current_position != null) {
            tv_current_position.setText(formatTime(position));
        }

        TextView tv_total_time = view.findViewById(R.id.tv_total_time);
        if (tv_total_time != null) {
            tv_total_time.setText(formatTime(duration));
        }
    }

    /**
     * Two-digit zero padding used for every field that formatTime emits.
     */
    DecimalFormat timeFormat = new DecimalFormat("00");

    /**
     * Rounds milliseconds to the nearest second, then splits into hours, minutes and seconds,
     * omitting the hours field when it is zero. Example: 65,600 ms rounds to 66 s and gives
     * "01:06"; 3,725,000 ms gives 3725 s and "01:02:05".
     */
    private String formatTime(long milSec) {
        int i = Math.round((milSec * 1f) / 1000f);

        int s = i % 60;
        int m = (i / 60) % 60;
        int h = i / 3600;
        return ((h == 0) ? "" : timeFormat.format(h) + ":") + timeFormat.format(m) + ":" + timeFormat.format(s);
    }

    /**
     * Removing any queued tick before posting keeps exactly one pending message, so repeated calls
     * cannot speed up the loop.
     */
    private void startProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
            progressHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 50);
        }
    }

    private void stopProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_video_details2);
        // Registered against context here and unregistered from the same context in onDestroy, so
        // remark changes for this post's author are heard for the whole life of the screen.
        registerRemarkReceiver(context);
        com.githang.statusbar.d.c(getWindow(), false);

        actionBar = findViewById(R.id.actionBar);
        // Top padding equal to the status bar height, plus the same amount added to the bar's
        // height, moves its content below the status bar while keeping its original usable height.
        actionBar.setPadding(0, ScreenUtils2.getStatusBarHeight(context), 0, 0);
        // 为状态栏留出空间
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) actionBar.getLayoutParams();
        layoutParams.height += ScreenUtils2.getStatusBarHeight(context);
        actionBar.setLayoutParams(layoutParams);

        titleTv = findViewById(R.id.tv_title);
        backIv = actionBar.findViewById(R.id.iv_back);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The active flag is cleared and the bean set as the result before finishing, so
                // the caller receives the bean with any counts or flags changed here.
                dynamicBean.setActive(false);
                setResultBean(dynamicBean);
                finish();
            }
        });

        if (getIntent() != null) {
            dynamicBean = getIntent().getParcelableExtra("DynamicBean");
        } else {
            dynamicBean = null;
        }

        // 恢复当前播放的位置
        if (dynamicBean != null) {
            // Positions saved in onPause under the message id are restored here, so reopening the
            // same post resumes where it stopped.
            Integer position = VideoPlayHelper.positions.get(dynamicBean.getMessageId());
            if (position != null) {
                dynamicBean.setCurrent(position);
            }
        }

        avatarIv = findViewById(R.id.iv_avatar);
        AvatarLoader.getInstance().display(LoginUserHelper.getUserId(context), avatarIv, true);
        inputView = findViewById(R.id.input_view);

        recyclerView = findViewById(R.id.recyclerview);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        layoutManager = new VirtualLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);

        // After 500 ms the header is expected to be laid out: the cover height is recorded, the
        // input bar is styled from it unless the keyboard is up, and the keyboard-height observer
        // is started. If the cover view is not attached at that moment, none of this happens,
        // including the observer start.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View cover = findCoverView(layoutManager);
                if (cover != null) {
                    measuredHeight = cover.getMeasuredHeight();
                    if (!keyboardShown) {
                        adjustBottom(measuredHeight);
                    }

                    actionBarHeight = actionBar.getHeight();
                    shareHelper = new CommentPresenter(DynamicVideoDetailsActivity3.this);
                    shareHelper.setKeyboardHeightObserver(DynamicVideoDetailsActivity3.this);
                    shareHelper.start();
                }
            }
        }, 500);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Sum of all vertical scroll deltas since creation, used to estimate how much of the
            // cover is still visible.
            int totalDy = 0;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change in scroll state, including the start of a drag, hides an open
                // keyboard.
                if (keyboardShown) {
                    InputUtils.hideKeyboard(context, commentEdit);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy == 0) {
                    return;
                }
                totalDy += dy;
                View cover = findCoverView(layoutManager);
                if (cover != null) {
                    int viewHeight = cover.getHeight();
                    int[] location = new int[2];
                    cover.getLocationOnScreen(location);
                    // 封面滑出标题栏后切换为浅色标题栏并暂停视频
                    if (location[1] + viewHeight <= actionBarHeight) {
                        setLightStyle(true);// 浅色
                        if (videoView != null && videoView.getmCurrentState() == 3) {
                            videoView.pause();
                        }
                    } else {
                        setLightStyle(false);
                        if (videoView != null && videoView.getmCurrentState() == 4) {
                            if (!pausedByUser) {
                                videoView.start();
                            }
                        }
                    }
                    // Remaining cover height below the top of the list. Example: an 800 px cover
                    // after scrolling 300 px down gives 500, which adjustCoverHeight and
                    // adjustBottom then use to size the shadow and pick the input bar theme.
                    measuredHeight = viewHeight - totalDy;
                    if (!keyboardShown) {
                        adjustCoverHeight(measuredHeight);
                        adjustBottom(measuredHeight);
                    }
                }
            }
        });

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.b(true);
        refreshLayout.c(false);
        // 上拉加载更多评论
        refreshLayout.a(new com.scwang.smartrefresh.layout.b.b_2() {
            @Override
            public void a(@NonNull j refreshlayout) {
                // The cursor for the next page is the id of the last comment in the list together
                // with commentPage, which is incremented after the request; nothing is requested
                // while the list is empty.
                if (comments.size() > 0) {
                    presenter.loadComments(dynamicBean.getMessageId(),
                            comments.get(comments.size() - 1).getCommentId(), commentPage, PAGE_SIZE);
                    commentPage++;
                }
            }
        });

        // 更多
        moreIv = findViewById(R.id.iv_more_action);
        moreIv.setOnClickListener(this);
        if (TextUtils.equals("10000", dynamicBean.getUserId())) {
            moreIv.setVisibility(View.GONE);
        } else {
            moreIv.setVisibility(View.VISIBLE);
        }

        sendIv = findViewById(R.id.iv_send);
        sendIv.setOnClickListener(this);
        // Stays disabled until the text watcher sees non-empty text.
        sendIv.setEnabled(false);

        commentEdit = findViewById(R.id.edt_comment);
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                if (TextUtils.isEmpty(text)) {
                    sendIv.setImageResource(R.drawable.icon_chat_send_normal);
                    sendIv.setEnabled(false);
                } else {
                    sendIv.setEnabled(true);
                    sendIv.setImageResource(R.drawable.icon_chat_send);
                }
                // Input is capped at 500 characters: the text is cut, the cursor moved to the end,
                // and the setText call re-enters this watcher with exactly 500 characters, which
                // passes the check.
                if (editable.length() > 500) {
                    ToastUtils.showToast(context, getResources().getString(R.string.tip_comment_limit));
                    commentEdit.setText(text.substring(0, 500));
                    commentEdit.setSelection(500);
                }
            }
        });
        // Created before the null check on dynamicBean and seeded with the bean's comment count,
        // or 0 when the bean has no Count.
        commentAdapter = new CommentListAdapter(this, comments);
        commentAdapter.setCommentActionListener(this);
        commentAdapter.setCommentCount(dynamicBean.getCount() != null ? dynamicBean.getCount().getComment() : 0);
        adapters.add(commentAdapter);

        if (dynamicBean != null) {
            if (!TextUtils.isEmpty(dynamicBean.getNickName())) {
                titleTv.setText(dynamicBean.getNickName() + "的动态");
            }
            // Video dimensions are reset before the header adapter is built; onDynamicLoaded later
            // copies the body width and height from this bean onto the loaded one.
            dynamicBean.setVideoWidth(0);
            dynamicBean.setVideoHeight(0);

            // When getIsAllowComment() is 1, the value the comment button treats as comments
            // forbidden, the tip adapter is given an empty string, otherwise the no-comment tip
            // text.
            tipAdapter = new NoCommentTipAdapter(this,
                    dynamicBean.getIsAllowComment() == 1 ? "" : getResources().getString(R.string.tip_no_comment));
            adapters.add(tipAdapter);

            // Built now but placed in the list only by the deleted or hidden status callbacks,
            // where it replaces or joins the normal content.
            statusAdapter = new DynamicStatusAdapter(context, LoginUserHelper.getUserId(context), dynamicBean);
            statusAdapter.setOnItemClickListener(new DynamicStatusAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    switch (view.getId()) {
                        case R.id.tv_attention:
                            onAttentionClick();
                            break;
                        case R.id.iv_avatar:
                        case R.id.tv_name:
                            // The profile screen opened depends on the current user's isDynamic
                            // flag: 1 opens PersonalCenterActivity1, any other value
                            // PersonalCenterActivity.
                            if (LoginUserHelper.getCurrentUser().getIsDynamic() == 1) {
                                PersonalCenterActivity1.start(context, dynamicBean.getUserId());
                            } else {
                                PersonalCenterActivity.start(context, dynamicBean.getUserId());
                            }
                            break;
                    }
                }
            });
            // The header adapter is created here but added to adapters only in onDynamicLoaded,
            // after loadDynamic answers.
            dynamicBean.setActive(true);
            initDynamicAdapter();
            presenter.loadDynamic(LoginUserHelper.getAuth(context).accessToken, dynamicBean);
        }
    }

    /**
     * The relation behind the follow button is read from the local friend table when the status
     * adapter reports 1 or -1, and from the bean's ifAttention otherwise. In both branches a
     * relation of 1 or 2 asks for confirmation and unfollows, 2 also dissolving the friendship;
     * any other value fetches the user and follows.
     */
    private void onAttentionClick() {
        if ((statusAdapter != null && statusAdapter.getAttentionStatus() == 1) || statusAdapter.getAttentionStatus() == -1) {
            Friend friend = FriendDao.getInstance().getFriend(dynamicBean.getUserId());
            if (friend != null && (friend.getStatus() == 1 || friend.getStatus() == 2)) {
                showConfirmDialog(new SelectionFrame.SelectionListener() {
                    @Override
                    public void onConfirm() {
                        if (friend.getStatus() == 1) {
                            changeFriendAttention(dynamicBean.getUserId(), dynamicBean.getNickName(), false);
                        } else if (friend.getStatus() == 2) {
                            changeFriendAttention(dynamicBean.getUserId(), dynamicBean.getNickName(), true);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                fetchUserAndAttend(dynamicBean.getUserId());
            }
        } else {
            final int attention = dynamicBean.getIfAttention();
            if (attention == 1 || attention == 2) {
                showConfirmDialog(new SelectionFrame.SelectionListener() {
                    @Override
                    public void onConfirm() {
                        if (attention == 1) {
                            changeFriendAttention(dynamicBean.getUserId(), dynamicBean.getNickName(), false);
                        } else if (attention == 2) {
                            changeFriendAttention(dynamicBean.getUserId(), dynamicBean.getNickName(), true);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                fetchUserAndAttend(dynamicBean.getUserId());
            }
        }
    }

    /**
     * Only RESULT_OK results are handled. Scope edits go to the presenter, a finished forward
     * returns this bean to the caller and closes the screen, and location or topic screens return
     * a list from which the entry with this message id replaces the header bean.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SCOPE && data != null) {
                DynamicScopeBean scopeBean = data.getParcelableExtra("DynamicScopeBean");
                if (scopeBean != null) {
                    presenter.updateScope(dynamicBean.getMessageId(), scopeBean);
                }
            }
            if (requestCode == REQUEST_CODE_PUBLISH) {
                data.putExtra("DynamicBean", dynamicBean);
                setResult(RESULT_OK, data);
                finish();
            }
            if (requestCode == REQUEST_CODE_LOCATION || requestCode == REQUEST_CODE_TOPIC) {
                List<DynamicBean> beans = data.getParcelableArrayListExtra("DynamicBean_List");
                if (beans != null) {
                    for (int i = 0; i < beans.size(); i++) {
                        if (this.dynamicBean.getMessageId().equals(beans.get(i).getMessageId())) {
                            this.dynamicAdapter.setDynamicBean(beans.get(i));
                            this.dynamicAdapter.notifyItemChanged(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a new IjkVideoView to the header's container, plays through the application's proxy URL
     * and seeks to progress in milliseconds. If the header row or its container is missing,
     * nothing is created, videoView stays null and the progress loop is not started.
     */
    private void playVideo(String url, int progress) {
        View videoContainer = layoutManager.findViewByPosition(0);
        if (videoContainer == null) {
            return;
        }
        FrameLayout videoView_container = videoContainer.findViewById(R.id.videoview_container);
        if (videoView_container == null) {
            return;
        }

        videoView = new IjkVideoView(context);
        videoView_container.addView(videoView);

        String proxyUrl = MyApplication.getProxy().getProxyUrl(url);
        videoView.setVideoPath(proxyUrl);
        videoView.seekTo(progress);
        seekPending = true;// 下次进度刷新直接采用播放器位置
        startProgressUpdates();
        videoView.start();
    }

    /**
     * Creates the header adapter once; later calls keep the existing one. Topic taps open the
     * topic screen with REQUEST_CODE_TOPIC, whose returned list is matched by message id in
     * onActivityResult.
     */
    private void initDynamicAdapter() {
        if (dynamicAdapter == null) {
            dynamicAdapter = new DynamicHeaderAdapter(
                    dynamicBean,
                    context, LoginUserHelper.getCurrentUser(context).getUserId());
            dynamicAdapter.setVideoActionListener(this);
            dynamicAdapter.setSeekBarChangeListener(this);
            dynamicAdapter.setOnTopicClickListener(new DynamicAdapter.OnTopicClickListener() {
                @Override
                public void onTopicClick(String topicId) {
                    TopicDynamicActivity2.startTopicActivity(DynamicVideoDetailsActivity3.this,
                            topicId, REQUEST_CODE_TOPIC);
                }
            });
        }
    }

    /**
     * Listens for remark-name changes; when the broadcast's userid is this post's author and the
     * remark is non-empty, the shown nickname is replaced and the header re-bound.
     */
    private class RemarkNameReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 更换备注等
            String fndRemarkName = intent.getStringExtra("remarkName");
            String fndId = intent.getStringExtra("userid");
            if (!TextUtils.isEmpty(fndId) && dynamicBean.getUserId().equals(fndId)) {
                if (!TextUtils.isEmpty(fndRemarkName)) {
                    dynamicBean.setNickName(fndRemarkName);
                    dynamicAdapter.notifyItemChanged(0);
                }
            }
        }
    }

    RemarkNameReceiver receiver = new RemarkNameReceiver();

    /**
     * 调整封面阴影的高度
     */
    private void adjustCoverHeight(int coverHeight) {
        View shadow = findShadowView(layoutManager);
        if (shadow != null) {
            int[] location = new int[2];
            inputView.getLocationOnScreen(location);
            int height = Math.max(coverHeight - location[1], 0) + DensityUtils.dp2px(context, 44);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) shadow.getLayoutParams();
            layoutParams.height = height;
            shadow.setLayoutParams(layoutParams);
        }
    }

    /**
     * Both lookups return null while the header row is not attached, and every caller skips its
     * work in that case.
     */
    private View findCoverView(RecyclerView.LayoutManager layoutManager) {
        View holderView = layoutManager.findViewByPosition(0);
        if (holderView == null) {
            return null;
        }
        return holderView.findViewById(R.id.iv_cover);
    }

    private View findShadowView(RecyclerView.LayoutManager layoutManager) {
        View holderView = layoutManager.findViewByPosition(0);
        if (holderView == null) {
            return null;
        }
        return holderView.findViewById(R.id.view_shadow);
    }

    /**
     * Switches the action bar between two looks: true gives a white bar, dark icons and a visible
     * title; false gives a gradient bar, white icons and a hidden title. The status bar call
     * receives the same flag.
     */
    private void setLightStyle(boolean isLight) {
        if (isLight) {
            com.githang.statusbar.d.c(getWindow(), true);
            backIv.setImageDrawable(getResources().getDrawable(R.drawable.icon_back_black));
            moreIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_chat_more));
            actionBar.setBackgroundColor(getResources().getColor(R.color.white));
            titleTv.setVisibility(View.VISIBLE);
        } else {
            com.githang.statusbar.d.c(getWindow(), false);
            backIv.setImageDrawable(getResources().getDrawable(R.mipmap.ic_back_white));
            moreIv.setImageDrawable(getResources().getDrawable(R.drawable.icon_more_white));
            actionBar.setBackground(getResources().getDrawable(R.drawable.shape_gradient_f5f7fa_opac_35_black_270));
            titleTv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        // 恢复视频
        super.onResume();
        // Playback resumes on return only when it was not paused by a tap on the video.
        if (videoView != null && !videoView.isPlaying()) {
            if (!pausedByUser) {
                videoView.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        // The current position is saved under the message id on every pause, which onCreate and
        // onDynamicLoaded read back through VideoPlayHelper.positions.
        if (videoView != null) {
            int position = videoView.getCurrentPosition();
            VideoPlayHelper.savePosition(dynamicBean.getMessageId(), position);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop the keyboard observer, unregister the receiver, clear every queued
        // progress tick, then stop and release the player, so no tick reads a released player.
        if (shareHelper != null) {
            shareHelper.close();
        }
        unregisterRemarkReceiver(context);
        progressHandler.removeCallbacksAndMessages(null);
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.release(true);
        }
        super.onDestroy();
    }

    /**
     * Clicks from the header adapter's views. The follow case here uses only the bean's
     * ifAttention, like the second branch of onAttentionClick.
     */
    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()) {
            case R.id.tv_send_to_other:
                shareDynamic(dynamicBean);
                break;
            case R.id.tv_location:// 去位置页面
                DynamicOfOnePlaceActivity.startFromActivity(this, dynamicBean.getLocation(), REQUEST_CODE_LOCATION);
                break;
            case R.id.iv_avatar:
            case R.id.tv_name:
                //个人中心
                if (LoginUserHelper.getCurrentUser().getIsDynamic() == 1) {
                    PersonalCenterActivity1.start(context, dynamicBean.getUserId());
                } else {
                    PersonalCenterActivity.start(context, dynamicBean.getUserId());
                }
                break;
            case R.id.tv_attention:
                int attention = dynamicBean.getIfAttention();
                if (attention == 1 || attention == 2) {
                    showConfirmDialog(new SelectionFrame.SelectionListener() {
                        @Override
                        public void onConfirm() {
                            if (attention == 1) {
                                changeFriendAttention(dynamicBean.getUserId(), dynamicBean.getNickName(), false);
                            } else if (attention == 2) {
                                changeFriendAttention(dynamicBean.getUserId(), dynamicBean.getNickName(), true);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    fetchUserAndAttend(dynamicBean.getUserId());
                }

                break;
            case R.id.iv_collect:
                collectView = (LottieAnimationView) view;
                // The collect button stays disabled until a collect or cancel-collect callback
                // re-enables it, which blocks a second request while one is pending.
                collectView.setEnabled(false);
                if (dynamicBean.getIsCollect() == 1) {
                    presenter.cancelCollect(LoginUserHelper.getAuth(context).accessToken, dynamicBean);
                } else {
                    presenter.collectDynamic(LoginUserHelper.getAuth(context).accessToken, dynamicBean);
                }
                break;
            case R.id.tv_comment:
                // 直接弹出评论
                if (dynamicBean.getIsAllowComment() == 1) {// 评论禁止
                    ToastUtils.showToast(context, getResources().getString(R.string.tips_for_forbidden_comment));
                    break;
                }

                InputUtils.showKeyboard(context, commentEdit);
                commentEdit.setTag(null);// 下面的按钮用这个来判断
                commentEdit.setHint("写评论...");
                // Clearing replyTarget together with the tag makes the next send a top-level
                // comment.
                replyTarget = null;
                break;
            case R.id.view_great:
                praiseView = (DynamicPraiseView) view;
                presenter.praiseDynamic(dynamicBean);
                break;
        }
    }

    /**
     * The forward option opens the publish screen with REQUEST_CODE_PUBLISH; when it returns OK,
     * onActivityResult passes this bean back and closes the screen.
     */
    private void shareDynamic(DynamicBean bean) {
        ShareDynamicDialog dialog = new ShareDynamicDialog(this, bean, new ShareDynamicDialog.OnShareListener() {
            @Override
            public void onShareDynamic() {
                PublishDynamicActivity.startForwardFromActivity(DynamicVideoDetailsActivity3.this,
                        REQUEST_CODE_PUBLISH, dynamicBean, dynamicBean.getFlag());
            }
        });
        dialog.show();
    }

    /**
     * Two-step follow: the user's details are fetched first, and followUser runs only when
     * ApiResponseUtils reports success; a network error shows a generic failure toast.
     */
    private void fetchUserAndAttend(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginUserHelper.getAuth(context).accessToken);
        params.put("userId", userId);
        HttpManager.getInstance().url(LoginUserHelper.getUrls().userInfoUrl)
                .params(params)
                .build()
                .enqueue(new ResponseCallback<User>(User.class) {
                    @Override
                    public void onResponse(ApiResponse<User> response) {
                        if (ApiResponseUtils.isSuccess(context, response)) {
                            User user = response.getData();
                            followUser(user);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showFailure(context);
                    }
                });
    }

    /**
     * 关注用户
     */
    private void followUser(final User user) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginUserHelper.getAuth(context).accessToken);
        params.put("toUserId", user.getUserId());
        HttpManager.getInstance().url(LoginUserHelper.getUrls().addAttentionUrl)
                .params(params)
                .build()
                .enqueue(new ResponseCallback<AddAttentionResult>(AddAttentionResult.class) {
                    @Override
                    public void onResponse(ApiResponse<AddAttentionResult> response) {
                        if (response.getCode() == 1 && response.getData() != null) {
                            FriendRelationHelper.updateFriendRelation(LoginUserHelper.getCurrentUser(context).getUserId(),
                                    user);
                            if (response.getData().getType() == 1 || response.getData().getType() == 3) {// 关注
                                // A notice message is sent only when the user has no friends
                                // record, or when its reply status is not 2, the user is not
                                // blacklisted and the server's isFollowed is 0.
                                if (user.getFriends() == null || (user.getFriends().getReplyStatus() != 2
                                        && user.getFriends().getIsBeenBlack() != 1
                                        && response.getData().getIsFollowed() == 0)) {
                                    // 给对方同步发送一条信息，让对方收到未读
                                    sendAttentionMessage(LoginUserHelper.getCurrentUser(context).getUserId(),
                                            dynamicBean.getUserId(),
                                            LoginUserHelper.getCurrentUser(context).getNickName()
                                                    + "关注了你");
                                }
                                if (user.getFriends() != null && user.getFriends().getIsBeenBlack() == 1) {// 被拉黑
                                    FriendDao.getInstance().updateBeBlack(user.getUserId(), 1);
                                    FriendDao.getInstance().updateFriendStatus(user.getUserId(), 1);
                                } else {
                                    FriendDao.getInstance().updateBeBlack(user.getUserId(), 0);
                                    FriendDao.getInstance().updateFriendStatus(user.getUserId(), 1);
                                }
                                dynamicBean.setIfAttention(1);
                                dynamicAdapter.notifyItemChanged(0);
                                ToastUtils.showToast(DynamicVideoDetailsActivity3.this, "关注对方成功");
                            } else if (response.getData().getType() == 2 || response.getData().getType() == 4) {
                                if (user.getFriends() == null || (user.getFriends().getReplyStatus() != 2
                                        && user.getFriends().getIsBeenBlack() != 1
                                        && response.getData().getIsFollowed() == 0)) {
                                    sendAttentionMessage(LoginUserHelper.getCurrentUser(context).getUserId(),
                                            dynamicBean.getUserId(),
                                            LoginUserHelper.getCurrentUser(context).getNickName()
                                                    + "关注了你，你们已经是好友，可以互发语音");
                                }
                                FriendDao.getInstance().updateFriendStatus(user.getUserId(), 2);
                                dynamicBean.setIfAttention(2);

                                // A non-zero attention status means the status adapter is on
                                // screen, so that adapter is refreshed; otherwise the header row
                                // is re-bound.
                                if (statusAdapter != null && statusAdapter.getAttentionStatus() != 0) {
                                    statusAdapter.notifyDataSetChanged();
                                } else {
                                    dynamicBean.setIfAttention(2);
                                    dynamicAdapter.notifyItemChanged(0);
                                }
                                ToastUtils.showToast(DynamicVideoDetailsActivity3.this, "关注对方成功");
                            } else if (response.getData().getType() == 5) {
                                ToastUtils.showToast(DynamicVideoDetailsActivity3.this, R.string.add_attention_failed);
                            }
                        } else {
                            Toast.makeText(DynamicVideoDetailsActivity3.this,
                                    "" + response.getMessage(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(DynamicVideoDetailsActivity3.this, R.string.tip_hello_failed, Toast.LENGTH_SHORT).show();
                        ToastUtils.showNetworkError(DynamicVideoDetailsActivity3.this);
                    }
                });
    }

    /**
     * 发送关注提示给对方
     */
    private void sendAttentionMessage(String fromUserId, String toUserId, String body) {
        ChatMessage message = new ChatMessage();
        message.setFromUserId(fromUserId);
        message.setFromUserName(LoginUserHelper.getCurrentUser(context).getNickName());
        message.setToUserId(toUserId);
        message.setContent(body);
        message.setType(1);
        message.setMsgType(11);
        message.setMySend(true);
        message.setMessageState(1);
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtils.now());
        // 保存到本地
        ChatMessageDao.getInstance().saveNewSingleChatMessage(toUserId, message);
        // 发送
        MessageManager.getInstance().sendMessage(message);
    }

    /**
     * Both unfollow paths use this same confirm dialog; the listener decides what happens on
     * confirm, and cancel does nothing.
     */
    private void showConfirmDialog(SelectionFrame.SelectionListener listener) {
        SelectionFrame frame = new SelectionFrame(this);
        frame.setContent(getString(R.string.dialog_title), getString(R.string.sure_cancel_attention),
                listener);
        frame.show();
    }

    /**
     * Always calls the remove-attention endpoint. With isAddFriend the friendship is dissolved as
     * well: a new-friend message is created, stored, given a new state and sent over XMPP, and
     * local friend status and ifAttention become 5; without it both become 0. Errors are only
     * logged.
     */
    private void changeFriendAttention(final String friendUserId, final String friendName, final boolean isAddFriend) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginUserHelper.getAuth(context).accessToken);
        params.put("toUserId", friendUserId);// 关注 id
        HttpManager.getInstance().url(LoginUserHelper.getUrls().removeAttentionUrl)
                .params(params)
                .build()
                .enqueue(new ResponseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        if (response.getCode() == 1) {
                            if (isAddFriend) {
                                ChatMessage chatMessage = new ChatMessage();
                                chatMessage.setContent("你取关了" + friendName + "，解除好友关系");
                                chatMessage.setTimeSend(TimeUtils.now());

                                NewFriendMessage message = NewFriendMessage.createWillSendMessage(LoginUserHelper.getLoginUser(MyApplication.getContext()),
                                        615,
                                        null,
                                        friendUserId,
                                        friendName);
                                NewFriendDao.getInstance().createOrUpdateNewFriend(message);
                                NewFriendDao.getInstance().changeNewFriendState(message.getUserId(), 27);
                                XmppListenerManager.getInstance().sendMessage(LoginUserHelper.getCurrentUser(context).getUserId(), message, true);
                                YuewanSDK.getDBDao(FriendDao.class).updateFriendStatus(message.getUserId(), 5);
                                dynamicBean.setIfAttention(5);

                            } else {
                                YuewanSDK.getDBDao(FriendDao.class).updateFriendStatus(friendUserId, 0);
                                dynamicBean.setIfAttention(0);
                            }

                            if (statusAdapter != null && statusAdapter.getAttentionStatus() != 0) {
                                statusAdapter.notifyDataSetChanged();
                            } else {
                                dynamicAdapter.notifyItemChanged(0);
                            }
                            ToastUtils.showToast(context, "取消关注成功");
                        } else {
                            ToastUtils.showToast(DynamicVideoDetailsActivity3.this, response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e("DynamicVideoDetails", "e;" + e.getMessage());
                    }
                });
    }

    /**
     * Toggles playback. Pausing here sets pausedByUser, which stops onResume and the scroll
     * listener from restarting the video; the progress loop is stopped while paused and the header
     * re-bound to show the active state.
     */
    @Override
    public void onVideoClick() {
        if (videoView != null && videoView.isPlaying()) {
            pausedByUser = true;
            dynamicBean.setActive(false);
            videoView.pause();
            stopProgressUpdates();
            dynamicAdapter.notifyItemChanged(0);

        } else if (videoView != null) {
            pausedByUser = false;
            dynamicBean.setActive(true);
            startProgressUpdates();
            videoView.start();
            dynamicAdapter.notifyItemChanged(0);

        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {// if visible progress updates start else  stop
        if (visible) {
            startProgressUpdates();
        } else {
            stopProgressUpdates();
        }
    }

    /**
     * Written only by onVideoClick; read by onResume and the scroll listener.
     */
    private boolean pausedByUser;

    /**
     * Action bar height, captured in the delayed layout step and compared with the cover's bottom
     * edge while scrolling.
     */
    int actionBarHeight;
    /**
     * Last known visible cover height; 0 until first measured, and onKeyboardHeightChanged skips
     * adjustBottom while it is still 0.
     */
    int measuredHeight;

    /**
     * Styles the input bar by comparing coverHeight with the bar's on-screen top. When the cover
     * ends at or above the bar, the light style is applied and the list gets a 60 dp bottom margin
     * so it stops above the bar; otherwise the dark style is used and the list runs under it.
     * Example: onKeyboardHeightChanged passes 0, which is at or above any on-screen top, so an
     * open keyboard always gets the light style.
     */
    private void adjustBottom(int coverHeight) {
        LogUtils.info("adjustBottom", "bottom:" + coverHeight);
        inputView.setVisibility(View.VISIBLE);
        commentEdit.setVisibility(View.VISIBLE);
        sendIv.setVisibility(View.VISIBLE);

        int[] location = new int[2];
        inputView.getLocationOnScreen(location);
        SkinThemeUtils.SkinThemeBuilder builder = new SkinThemeUtils.SkinThemeBuilder(this)
                .addImageAttr(R.id.iv_send, R.attr.dynamic_iv_send)
                .addImageAttr(R.id.iv_emoji, R.attr.dynamic_iv_emoji)
                .addViewAttr(R.id.edt_comment, R.attr.dynamic_edt_comment);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) refreshLayout.getLayoutParams();
        if (coverHeight <= location[1]) {
            LogUtils.info("adjustBottom", "set light theme");
            layoutParams.bottomMargin = DensityUtils.dp2px(context, 60);
            refreshLayout.setLayoutParams(layoutParams);

            commentEdit.setHintTextColor(getResources().getColor(R.color.color_929292));
            // The light branch adds input_view through addBackgroundAttr and the dark branch
            // through addViewAttr, so each theme styles the bar through a different builder entry.
            builder.addBackgroundAttr(R.id.input_view, R.attr.dynamic_layout_input_comment);
            builder.build().apply(R.style.dynamic_input_bottom_light);

        } else {
            LogUtils.info("adjustBottom", "set dark theme");
            commentEdit.setHintTextColor(getResources().getColor(R.color.opac_50_white));
            layoutParams.bottomMargin = DensityUtils.dp2px(context, 0);
            refreshLayout.setLayoutParams(layoutParams);
            builder.addViewAttr(R.id.input_view, R.attr.dynamic_layout_input_comment);

            builder.build().apply(R.style.dynamic_input_bottom_dark);
        }
    }

    // 拖拽和调整进度
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (b) {
            stopProgressUpdates();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The loop restarts on release, but the seek is applied only while the video is playing; after
     * a release while paused, the next tick returns the thumb to the player's position.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        startProgressUpdates();
        if (videoView != null && videoView.isPlaying()) {
            videoView.seekTo(seekBar.getProgress());
            seekPending = true;// 下次进度刷新直接采用播放器位置
        }
    }

    /**
     * 构建 评论
     */
    private Comment buildComment() {
        Comment comment = new Comment();
        comment.setNickName(LoginUserHelper.getCurrentUser(context).getNickName());
        comment.setBody(commentEdit.getText().toString());
        comment.setTime(System.currentTimeMillis());
        comment.setUserId(LoginUserHelper.getUserId(context));
        return comment;
    }


    @Override
    public void onClick(View view) {
        // Every click handled here is dropped unless AppUtils.isFastClick() returns true.
        if (!AppUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_send:
                // A non-null tag on the edit box means a reply: the tag holds the root comment and
                // replyTarget the comment answered. The send button is disabled for replies until
                // onReplySent or a failure callback enables it again; top-level comments leave it
                // enabled.
                Object realCommen = commentEdit.getTag();
                if (realCommen != null) {// 回复评论
                    view.setEnabled(false);
                    if (realCommen instanceof Comment) {
                        Comment root = (Comment) realCommen;
                        presenter.sendReply(dynamicBean.getMessageId(), root, replyTarget, buildComment());
                    }

                } else {
                    // 评论
                    presenter.sendComment(dynamicBean.getMessageId(),
                            null, buildComment());
                }
                break;
            case R.id.iv_more_action:
                DynamicActionBottomSheetDialogFragment fragment = DynamicActionBottomSheetDialogFragment
                        .newInstance(!dynamicBean.getUserId().equals(LoginUserHelper.getCurrentUser(context).getUserId()));
                fragment.setListener(this);
                DynamicActionBottomSheetDialogFragment.showDialog(fragment, getSupportFragmentManager());

                break;
            case R.id.iv_collect:
                collectView = (LottieAnimationView) view;
                collectView.setEnabled(false);
                if (dynamicBean.getIsCollect() == 1) {
                    presenter.cancelCollect(LoginUserHelper.getAuth(context).accessToken, dynamicBean);
                } else {
                    presenter.collectDynamic(LoginUserHelper.getAuth(context).accessToken, dynamicBean);
                }
                break;
            /** 复制删除举报 */
            case R.id.tv_copy:
                // If copying throws, the exception is ignored and the popup stays open.
                try {
                    ClipboardUtils.copyText(DynamicVideoDetailsActivity3.this, longClickComment.getBody());
                    ToastUtils.showToast(DynamicVideoDetailsActivity3.this, "复制成功");
                    popupWindow.dismiss();
                } catch (Exception e) {
                }

                break;
            case R.id.tv_delete:
                // The list and counts change only later, in onCommentDeleted, once the presenter
                // reports success.
                presenter.deleteComment(dynamicBean.getMessageId(), longClickComment);
                popupWindow.dismiss();
                break;
            case R.id.tv_report:
                ReportWebActivity.start(context, longClickComment.getUserId(), "", longClickComment.getCommentId());
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCommentAction(View view, Comment parentComment, Comment comment) {
        // Taps on a comment's body or its forwarded text start a reply. With no inner comment the
        // root is both tag and target; otherwise the root stays the tag and the inner reply
        // becomes the target, whose nickname fills the hint.
        if (view.getId() == R.id.long_click_view
                || view.getId() == R.id.tv_comment
                || view.getId() == R.id.transmit_root
                || view.getId() == R.id.tv_transmit_comment) {
            InputUtils.showKeyboard(context, commentEdit);
            if (comment == null) {
                replyTarget = parentComment;
                commentEdit.setTag(parentComment);
            } else {
                commentEdit.setTag(parentComment);
                replyTarget = comment;
            }
            commentEdit.setHint("回复 " + replyTarget.getNickName());
        }

        // The more-replies link opens the bottom sheet for this root comment.
        if (view.getId() == R.id.tv_more) {
            showMoreComments(parentComment);
        }
    }

    @Override
    public void onCommentLongClick(BaseQuickAdapter adapter, View view, Comment parentComment, Comment comment) {
        TextView tv;
        // The text view to highlight is found from the pressed view: the sibling tv_comment for
        // the long-click area, the child tv_transmit_comment for the forward block, or the view
        // itself.
        if (view.getId() == R.id.transmit_root
                || view.getId() == R.id.tv_transmit_comment
                || view.getId() == R.id.tv_comment
                || view.getId() == R.id.long_click_view) {

            if (view.getId() == R.id.long_click_view) {
                tv = ((ViewGroup) view.getParent()).findViewById(R.id.tv_comment);
            } else if (view.getId() == R.id.transmit_root) {
                tv = view.findViewById(R.id.tv_transmit_comment);
            } else {
                tv = (TextView) view;
            }
            if (tv == null) {
                Log.e("DynamicVideoDetails", "找不到长按 textview ");
                return;
            }
            tv.setSelected(true);

            int[] location = new int[2];
            tv.getLocationOnScreen(location);

            // showPopupMenu must run before showAtLocation because it creates the popup window on
            // first use. The popup appears 60 dp right of and 50 dp above the text's top-left
            // corner.
            if (comment == null) {
                longClickComment = parentComment;
                showPopupMenu(parentComment, tv);
                popupWindow.showAtLocation(refreshLayout, Gravity.NO_GRAVITY,
                        location[0] + DensityUtils.dp2px(this, 60),
                        location[1] - DensityUtils.dp2px(this, 50));

            } else {
                longClickComment = comment;
                showPopupMenu(comment, tv);
                popupWindow.showAtLocation(refreshLayout, Gravity.NO_GRAVITY,
                        location[0] + DensityUtils.dp2px(this, 60),
                        location[1] - DensityUtils.dp2px(this, 50));
            }
        }
    }

    /**
     * The keyboard is hidden first and the sheet opened 200 ms later. When the sheet reports a
     * changed comment, its row in the main list is found with indexOf and re-bound.
     */
    private void showMoreComments(Comment comment) {
        InputUtils.hideKeyboard(context, commentEdit);
        commentEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                moreCommentFragment = MoreCommentBottomSheetDialogFragment.newInstance(comment,
                        dynamicBean.getMessageId());
                moreCommentFragment.setCommentChangeListener(new MoreCommentBottomSheetDialogFragment.CommentChangeListener() {
                    @Override
                    public void onCommentChanged(Comment comment) {
                        int pos = comments.indexOf(comment);
                        commentAdapter.notifyItemChanged(pos);
                    }
                });
                MoreCommentBottomSheetDialogFragment.showFragment(moreCommentFragment,
                        getSupportFragmentManager());
            }
        }, 200);
    }

    /**
     * A null root means a top-level comment and clears commentBaseAdapter; otherwise the nested
     * adapter is kept so onCommentPraised and removeComment can notify the row inside it.
     */
    @Override
    public void onCommentPraiseClick(BaseQuickAdapter adapter, View view, Comment comment, Comment root) {
        praiseView = (DynamicPraiseView) view;
        if (root == null) {
            commentBaseAdapter = null;
            presenter.praiseComment(comment);
        } else {
            commentBaseAdapter = adapter;
            presenter.praiseComment(root);
        }

    }

    /**
     * The inner reply's author is opened when one is given, else the root's author.
     */
    @Override
    public void onAvatarClick(View view, Comment parent, Comment comment) {
        if (comment != null) {
            PersonalCenterActivity.start(this, comment.getUserId());
        } else {
            PersonalCenterActivity.start(this, parent.getUserId());
        }
    }

    @Override
    public void onReplyItemClick(View view, Comment parent, Comment comment) {
    }

    /**
     * A first comment also inserts the placeholder, the new comment is added and the list sorted,
     * and both the adapter's count and the bean's Count go up by one. The input returns to
     * top-level mode and the keyboard is hidden.
     */
    @Override
    public void onCommentSent(Comment comment) {
        if (comments.size() == 0) {
            comments.add(new Comment(Long.MAX_VALUE));
        }
        showCommentTip(false);
        sendIv.setEnabled(true);
        ToastUtils.showToast(context, getResources().getString(R.string.tips_comment_success));
        replyTarget = null;
        commentEdit.setText("");
        commentEdit.setHint("写评论...");
        commentEdit.clearFocus();
        InputUtils.hideKeyboard(context, commentEdit);
        comments.add(comment);
        Collections.sort(comments);
        commentAdapter.setCommentCount(commentAdapter.getCommentCount() + 1);
        commentAdapter.notifyDataSetChanged();

        PublicMessage.Count count = dynamicBean.getCount();
        if (count != null) {
            count.setComment(count.getComment() + 1);
            dynamicAdapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onCommentFailed(String msg) {
        sendIv.setEnabled(true);
    }

    @Override
    public void onSendFailed() {
        ToastUtils.showNetworkError(context);
        sendIv.setEnabled(true);
    }

    /**
     * Appends the reply to the root's inline list and sorts it. If the root already counted 3 or
     * more replies, the last inline entry is dropped so the shown list does not grow. Example:
     * replyNum 3 with three shown replies gets a fourth, one is dropped back to three, and
     * replyNum and replyCount become 4. Exceptions from this block are ignored, and the bean's
     * Count still goes up.
     */
    @Override
    public void onReplySent(Comment parent, Comment reply) {
        sendIv.setEnabled(true);
        commentEdit.setText("");
        commentEdit.setHint("写评论...");
        commentEdit.clearFocus();
        commentEdit.setTag(null);
        replyTarget = null;
        ToastUtils.showToast(context, getResources().getString(R.string.tips_comment_success));
        InputUtils.hideKeyboard(context, commentEdit);
        Comment.CommentReplyBean commentReplyBean = parent.getCommentReply();
        try {
            if (commentReplyBean == null) {
                parent.setCommentReply(new Comment.CommentReplyBean());
            }
            parent.getCommentReply().getReply().add(reply);
            Collections.sort(parent.getCommentReply().getReply());
            if (parent.getCommentReply().getReplyNum() >= 3) {
                parent.getCommentReply().getReply().remove(parent.getCommentReply().getReply().size() - 1);
            }
            parent.getCommentReply().setReplyNum(parent.getCommentReply().getReplyNum() + 1);
            parent.getCommentReply().setReplyCount(parent.getCommentReply().getReplyNum());
            commentAdapter.setCommentCount(commentAdapter.getCommentCount() + 1);
            // Row 0 is re-bound after the count change, then the parent's own row.
            commentAdapter.notifyItemChanged(0);
            commentAdapter.notifyItemChanged(comments.indexOf(parent));
        } catch (Exception e) {
        }

        PublicMessage.Count count = dynamicBean.getCount();
        if (count != null) {
            count.setComment(count.getComment() + 1);
            dynamicAdapter.notifyItemChanged(0);
        }

    }

    @Override
    public void onSendError(String msg) {
        sendIv.setEnabled(true);
    }

    @Override
    public void onSendNetError() {
        sendIv.setEnabled(true);
        ToastUtils.showNetworkError(context);
    }

    @Override
    public void onRequestFailed(String msg) {
    }

    @Override
    public void onLoadStart() {

    }

    /**
     * The parameter shadows the field, so this.comments is the shared list. On the first page,
     * marked by commentPage 1, an empty result shows the no-comment tip and a non-empty one adds
     * the placeholder and resets the count from the bean.
     */
    @Override
    public void onCommentsLoaded(List<Comment> comments) {
        if (commentPage == 1) {
            if (comments.size() == 0) {
                showCommentTip(true);
            }
        }
        if (commentPage == 1 && comments.size() > 0) {// 第一页 评论
            this.comments.add(new Comment(Long.MAX_VALUE));
            commentAdapter.setCommentCount(dynamicBean.getCount() != null ? dynamicBean.getCount().getComment() : 0);
            commentAdapter.notifyDataSetChanged();
        }

        // A page smaller than PAGE_SIZE takes one branch, split by whether it is a later page or
        // the first; a full page takes the other.
        if (comments.size() < PAGE_SIZE) {
            if (commentPage > 1) {
                refreshLayout.f();
                refreshLayout.n(false);
            } else {
                refreshLayout.b(false);
            }
        } else {
            refreshLayout.d();
        }

        // New comments go after whatever is already present, placeholder included, and only the
        // inserted range is notified.
        int length = this.comments.size();
        this.comments.addAll(comments);
        commentAdapter.notifyItemRangeInserted(length, comments.size());
    }

    @Override
    public void onMoreCommentsLoaded(List<Comment> moreComments) {

    }

    @Override
    public void onLoadFailed(String msg) {
        refreshLayout.d();
    }

    @Override
    public void onLoadError() {
        refreshLayout.d();
        ToastUtils.showToast(context, context.getString(R.string.tip_comment_load_error));
    }

    @Override
    public void onSubjectFailed(String msg) {
    }

    @Override
    public void onTopicFailed(String msg) {
    }

    /**
     * Searches top-level comments first, then each root's inline replies. A matching root is
     * marked with status 1 and kept, only re-bound, while it still has replies; otherwise it is
     * removed from the list. A matching reply lowers the root's replyNum and leaves its inline
     * list.
     */
    private void removeComment(Comment commentRemove) {
        // 找到上一级和子级
        for (int i = 0; i < comments.size(); i++) {
            if (commentRemove.getCommentId().equals(comments.get(i).getCommentId())) {
                commentRemove.setStatus(1);
                Comment.CommentReplyBean cm = commentRemove.getCommentReply();
                if (cm != null && cm.getReplyNum() > 0) {
                    commentAdapter.notifyItemChanged(i);
                } else {
                    comments.remove(i);
                    commentAdapter.notifyItemRemoved(i);
                }
                return;
            }
            Comment.CommentReplyBean commentReplyBean = comments.get(i).getCommentReply();
            if (commentReplyBean != null) {
                List<Comment> replyList = commentReplyBean.getReply();
                for (int k = 0; k < replyList.size(); k++) {
                    if (commentRemove.getCommentId().equals(replyList.get(k).getCommentId())) {
                        // Example: replyNum 1 becomes 0 and replyNum 0 stays 0, so the count
                        // cannot go negative.
                        int sendNumber = commentReplyBean.getReplyNum() > 1 ? commentReplyBean.getReplyNum() - 1 : 0;
                        commentReplyBean.setReplyNum(sendNumber);
                        commentAdapter.notifyItemChanged(0);
                        commentRemove.setStatus(1);
                        replyList.remove(k);
                        // commentBaseAdapter is set only when a nested reply was praised, so the
                        // nested list is notified only when it holds this parent's replies. The
                        // parent row is always refreshed.
                        if (commentBaseAdapter != null && commentBaseAdapter.getData() == replyList) {
                            commentBaseAdapter.notifyItemRemoved(k);
                        }
                        commentAdapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }
    }


    /**
     * Both counts drop by one before the list changes. When only one element remains after
     * removal, that placeholder is removed too, and the tip shows once the list is empty.
     */
    @Override
    public void onCommentDeleted(Comment comment) {
        commentAdapter.setCommentCount(commentAdapter.getCommentCount() - 1);
        if (comments.size() > 0) {
            commentAdapter.notifyItemChanged(0);
        }

        removeComment(comment);
        if (comments.size() == 1) {// 没有评论了
            comments.remove(0);
            commentAdapter.notifyDataSetChanged();
        }
        // 是否要显示无评论
        showCommentTip(comments.size() == 0);
        PublicMessage.Count count = dynamicBean.getCount();
        if (count != null) {
            count.setComment(count.getComment() - 1);
            dynamicAdapter.notifyItemChanged(0);
        }
        ToastUtils.showToast(DynamicVideoDetailsActivity3.this, getResources().getString(R.string.delete_success));
    }

    @Override
    public void onPraiseError() {
        ToastUtils.showNetworkError(context);
    }

    /**
     * Works from the bean's current flag: an unpraised post becomes praised with the count up by
     * one and the animation played, and the view is re-enabled only after the animation's
     * duration; a praised post is unpraised with the count floored at 0 and the header re-bound
     * with the "dynamic" payload.
     */
    @Override
    public void onPraiseSuccess() {
        if (praiseView == null) {
            return;
        }
        if (dynamicBean.getIsPraise() == 0) {
            ToastUtils.showToast(context, getResources().getString(R.string.tips_praise_success));
            dynamicBean.setIsPraise(1);
            dynamicBean.getCount().setPraise(dynamicBean.getCount().getPraise() + 1);
            praiseView.setText(String.valueOf(dynamicBean.getPraiseCountString()), true);
            praiseView.playAnimation();
            long remainDuration = praiseView.getDuration();
            praiseView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    praiseView.setEnabled(true);
                }
            }, remainDuration);
        } else {
            ToastUtils.showToast(context, getResources().getString(R.string.tips_cancle_praise_success));
            praiseView.setEnabled(true);
            dynamicBean.getCount().setPraise(dynamicBean.getCount().getPraise() >= 1 ? dynamicBean.getCount().getPraise() - 1 : 0);
            dynamicBean.setIsPraise(0);
            dynamicAdapter.notifyItemChanged(0, "dynamic");
        }
    }

    @Override
    public void onPraiseNetError() {
        ToastUtils.showNetworkError(context);
    }

    /**
     * Same toggle for a comment. On unpraise the row is re-bound in the nested adapter when
     * commentBaseAdapter is set, else in the main list with the "parent_great" payload.
     */
    @Override
    public void onCommentPraised(Comment comment) {
        if (this.praiseView == null) {
            return;
        }
        if (comment.getIsPraise() == 0) {
            ToastUtils.showToast(context, getResources().getString(R.string.tips_praise_success));
            praiseView.playAnimation();
            long remainDuration = praiseView.getDuration();

            /** 评论点赞 */
            comment.setIsPraise(1);
            comment.setPraisesNumber(comment.getPraisesNumber() + 1);
            praiseView.setText(comment.getPraisesNumberString(), true);
            praiseView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    praiseView.setEnabled(true);
                }
            }, remainDuration);
        } else {
            ToastUtils.showToast(context, getResources().getString(R.string.tips_cancle_praise_success));
            praiseView.setEnabled(true);

            comment.setIsPraise(0);
            comment.setPraisesNumber(comment.getPraisesNumber() >= 1 ? comment.getPraisesNumber() - 1 : 0);

            if (commentBaseAdapter != null) {
                int index = commentBaseAdapter.getData().indexOf(comment);
                commentBaseAdapter.notifyItemChanged(index);
            } else {
                int index = comments.indexOf(comment);
                commentAdapter.notifyItemChanged(index, "parent_great");
            }

        }
    }

    @Override
    public void onCommentPraiseError() {
        ToastUtils.showNetworkError(context);
    }


    /**
     * Requests the first comment page with an empty cursor, then replaces dynamicBean with the
     * loaded bean while keeping the body width and height and the playback position of the old
     * one. The header is inserted at index 0 and the list rebuilt.
     */
    @Override
    public void onDynamicLoaded(DynamicBean bean) {// 动态详情
        titleTv.setText(bean.getNickName() + "的动态");
        presenter.loadComments(bean.getMessageId(), "", commentPage++, PAGE_SIZE);
        // 头加动态
        if (dynamicAdapter != null) {
            PublicMessage.Body body = bean.getBody();
            if (body != null) {
                body.setHeight(dynamicBean.getBody().getHeight());
                body.setWidth(dynamicBean.getBody().getWidth());
            }
            bean.setActive(true);
            bean.setCurrent(dynamicBean.getCurrent());
            dynamicBean = bean;

            dynamicAdapter.setDynamicBean(dynamicBean);

            adapters.add(0, dynamicAdapter);
            delegateAdapter.setAdapters(adapters);
            delegateAdapter.notifyDataSetChanged();
            // After 200 ms, so the header row exists for playVideo to find, any saved position is
            // applied and the first video starts from it; a non-empty action_comment extra then
            // opens the keyboard.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Integer position = VideoPlayHelper.positions.get(bean.getMessageId());
                    if (position != null) {
                        bean.setCurrent(position);
                    }
                    playVideo(bean.getBody().getVideos().get(0).getOriginalUrl(), bean.getCurrent());
                    String action_comment = getIntent() != null ? getIntent().getStringExtra("action_comment") : null;
                    if (!TextUtils.isEmpty(action_comment)) {
                        commentEdit.post(new Runnable() {
                            @Override
                            public void run() {
                                InputUtils.showKeyboard(context, commentEdit);
                            }
                        });
                    }
                }
            }, 200);

        }
    }


    /**
     * Shows the status screen: the friend table sets ifAttention to 1 for friend status 1 or 2 and
     * to 0 when no entry exists, leaving other statuses unchanged. The list is moved down by the
     * action bar height, the bar takes the light style, and the adapters are replaced by the
     * status adapter alone with attention status 1, the bean marked deleted and the comment input
     * hidden.
     */
    @Override
    public void onDynamicReady(DynamicBean bean, String text) {
        titleTv.setText(bean.getNickName() + "的动态");
        dynamicBean = bean;
        Friend friend = FriendDao.getInstance().getFriend(bean.getUserId());
        if (friend != null) {
            if (friend.getStatus() == 1 || friend.getStatus() == 2) {
                dynamicBean.setIfAttention(1);
            }
        } else {
            dynamicBean.setIfAttention(0);
        }
        if (statusAdapter != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) refreshLayout.getLayoutParams();
            layoutParams.topMargin += actionBar.getHeight();
            refreshLayout.setLayoutParams(layoutParams);
            setLightStyle(true);
            statusAdapter.setAttentionStatus(1);
            bean.setDelete(true);

            adapters.clear();
            if (!adapters.contains(statusAdapter)) {
                adapters.add(statusAdapter);
            }
            delegateAdapter.setAdapters(adapters);
            delegateAdapter.notifyDataSetChanged();
            statusAdapter.notifyDataSetChanged();
            inputView.setVisibility(View.GONE);
            sendIv.setVisibility(View.GONE);
            avatarIv.setVisibility(View.GONE);
            commentEdit.setVisibility(View.GONE);
        }
    }


    /**
     * Same as onDynamicReady except that attention status 2 is used and the bean is not marked
     * deleted.
     */
    @Override
    public void onDynamicReadyNoComment(DynamicBean bean) {
        titleTv.setText(bean.getNickName() + "的动态");
        dynamicBean = bean;
        Friend friend = FriendDao.getInstance().getFriend(bean.getUserId());
        if (friend != null) {
            if (friend.getStatus() == 1 || friend.getStatus() == 2) {
                dynamicBean.setIfAttention(1);
            }
        } else {
            dynamicBean.setIfAttention(0);
        }
        if (statusAdapter != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) refreshLayout.getLayoutParams();
            layoutParams.topMargin += actionBar.getHeight();
            refreshLayout.setLayoutParams(layoutParams);
            setLightStyle(true);
            statusAdapter.setAttentionStatus(2);

            adapters.clear();
            if (!adapters.contains(statusAdapter)) {
                adapters.add(statusAdapter);
            }
            delegateAdapter.setAdapters(adapters);
            delegateAdapter.notifyDataSetChanged();
            statusAdapter.notifyDataSetChanged();
            inputView.setVisibility(View.GONE);
            sendIv.setVisibility(View.GONE);
            avatarIv.setVisibility(View.GONE);
            commentEdit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDeleteSuccess() {
        ToastUtils.showToast(context, getResources().getString(R.string.tip_delete_dynamic_success));
        dynamicBean.setDelete(true);
        setResultBean(dynamicBean);
        finish();
    }

    @Override
    public void onDeleteNetError() {
        ToastUtils.showFailure(context);
    }


    /**
     * Visible value 3 with a person list stores it as userLook, 4 stores it as userNotLook; the
     * toast text appends the scope label mapped from the visible value.
     */
    @Override
    public void onScopeEdited(DynamicScopeBean scopeBean) {
        if (dynamicBean != null && scopeBean != null) {
            dynamicBean.setVisible(scopeBean.getVisible());
            if (scopeBean.getVisible() == 3 && scopeBean.getThis_circle_person() != null) {
                dynamicBean.setUserLook(scopeBean.getThis_circle_person());
            } else if (scopeBean.getVisible() == 4) {
                dynamicBean.setUserNotLook(scopeBean.getThis_circle_person());
            }
            dynamicAdapter.notifyItemChanged(0);
        }
        ToastUtils.showToast(context, getResources().getString(R.string.tips_edit_dynamic_scope_success)
                + DynamicScopeBean.scope_tip_map.get(scopeBean.getVisible()));
    }

    @Override
    public void onScopeEditFailed() {
        ToastUtils.showFailure(context);
    }

    /**
     * Writes the visibility to local dynamic messages first. A visible post is refreshed through
     * the presenter; a hidden one adds the status adapter with attention status -1 after the
     * existing adapters, without clearing them, disables the more button and hides the input bar
     * and avatar.
     */
    @Override
    public void onDynamicStateChanged(DynamicBean dynamicBean, boolean visible) {
        updateMessageVisibility(visible);
        if (visible) {
            presenter.refreshDynamic(dynamicBean.getMessageId());
        } else {
            if (statusAdapter != null) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) refreshLayout.getLayoutParams();
                layoutParams.topMargin += actionBar.getHeight();
                refreshLayout.setLayoutParams(layoutParams);
                setLightStyle(true);
                Friend friend = FriendDao.getInstance().getFriend(dynamicBean.getUserId());
                if (friend != null) {
                    if (friend.getStatus() == 1 || friend.getStatus() == 2) {
                        dynamicBean.setIfAttention(1);
                    }
                } else {
                    dynamicBean.setIfAttention(0);
                }
                moreIv.setVisibility(View.INVISIBLE);
                moreIv.setEnabled(false);
                statusAdapter.setAttentionStatus(-1);
                if (!adapters.contains(statusAdapter)) {
                    adapters.add(statusAdapter);
                }
                delegateAdapter.setAdapters(adapters);
                delegateAdapter.notifyDataSetChanged();
                statusAdapter.notifyDataSetChanged();
                inputView.setVisibility(View.GONE);
                avatarIv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 将动态的可见状态保存到本地
     */
    private void updateMessageVisibility(boolean visible) {
        List<DynamicMessage> dynamicMsgList = DynamicMessageDao.getInstance().getDynamicIdMessage(dynamicBean.getMessageId());
        if (dynamicMsgList.size() > 0) {
            for (int i = 0; i < dynamicMsgList.size(); i++) {
                dynamicMsgList.get(i).setIsDynamicVisible(visible ? 0 : 1);
                DynamicMessageDao.getInstance().update(dynamicMsgList.get(i));
            }
        }
    }

    /**
     * The collected flag is set at once, but the button is re-enabled and the header re-bound only
     * after the animation duration.
     */
    @Override
    public void onCollectSuccess(DynamicBean dynamicBean) {
        ToastUtils.showToast(context, getResources().getString(R.string.tips_collect_dynamic_success));
        if (collectView != null) {
            long remainDuration = collectView.getDuration();

            this.dynamicBean.setIsCollect(1);
            collectView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    collectView.setEnabled(true);
                    dynamicAdapter.notifyItemChanged(0);
                }
            }, remainDuration);

            collectView.g();
        }
    }

    @Override
    public void onCollectFailed(String msg) {
        collectView.setEnabled(true);
    }

    @Override
    public void onCollectNetError() {
        collectView.setEnabled(true);
    }

    @Override
    public void onCancelCollectSuccess(DynamicBean dynamicBean) {
        ToastUtils.showToast(context, getResources().getString(R.string.tips_cancle_collect_dynamic_success));
        collectView.setEnabled(true);
        // The flag is cleared on the bean passed in by the presenter, then the header is re-bound.
        dynamicBean.setIsCollect(0);
        dynamicAdapter.notifyItemChanged(0);
    }

    @Override
    public void onCancelCollectFailed(String msg) {
        collectView.setEnabled(true);
    }

    @Override
    public void onCancelCollectNetError() {
        collectView.setEnabled(true);
    }


    /**
     * Tip state 1 shows the no-comment row and 0 hides it.
     */
    private void showCommentTip(boolean showTip) {
        if (showTip) {
            tipAdapter.setTipState(1);
            tipAdapter.notifyItemInserted(0);
        } else {
            if (tipAdapter != null) {
                tipAdapter.setTipState(0);
                tipAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onInfoMessage(String msg) {
    }

    @Override
    public void onWarningMessage(String msg) {
    }

    @Override
    public void onSuccessMessage(String msg) {
    }

    @Override
    public void onTipMessage(String msg) {
    }

    @Override
    public void onTaskFinished() {
    }

    View popupView;
    TextView copyTv;
    TextView deleteTv;
    TextView reportTv;

    /**
     * The popup view and window are created once and reused. The pressed text view is stored as
     * the view's tag so the dismiss listener can clear its highlight. Own comments can be copied
     * or deleted; others can be copied or reported, with delete made invisible and disabled but
     * still taking space.
     */
    private void showPopupMenu(Comment comment, TextView tv) {

        if (popupView == null) {
            popupView = LayoutInflater.from(context).inflate(R.layout.popu_copy_or_delete, null);
        }
        popupView.setTag(tv);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(DensityUtils.dp2px(context, 120), DensityUtils.dp2px(context, 37));
        }
        copyTv = popupView.findViewById(R.id.tv_copy);
        deleteTv = popupView.findViewById(R.id.tv_delete);
        reportTv = popupView.findViewById(R.id.tv_report);
        copyTv.setOnClickListener(this);
        deleteTv.setOnClickListener(this);
        reportTv.setOnClickListener(this);

        if (comment.getUserId().equals(LoginUserHelper.getUserId(context))) {
            deleteTv.setVisibility(View.VISIBLE);
            deleteTv.setEnabled(true);
            reportTv.setVisibility(View.GONE);
        } else {  // 对方的只能 复制 举报 ，不显示删除
            deleteTv.setVisibility(View.INVISIBLE);
            deleteTv.setEnabled(false);
            reportTv.setVisibility(View.VISIBLE);
        }
        popupWindow.setContentView(popupView);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                TextView tag = (TextView) popupView.getTag();
                if (tag != null) {
                    tag.setSelected(false);
                }
            }
        });
    }

    @Override
    public void onDeleteClick(View view) {
        if (dynamicBean != null) {
            presenter.deleteDynamic(dynamicBean.getMessageId());
        }
    }

    @Override
    public void onEditScopeClick(View view) {
        if (dynamicBean != null) {
            DynamicScopeBean scopeBean = new DynamicScopeBean();
            scopeBean.setMessageId(dynamicBean.getMessageId());
            scopeBean.setVisible(dynamicBean.getVisible());
            SelectDynamicScopeActivity.startFromActivity(this, REQUEST_CODE_SCOPE, scopeBean);
        }
    }

    @Override
    public void onReportClick(View view) {
        ReportWebActivity.start(context,
                dynamicBean.getUserId(), dynamicBean.getMessageId(), "");
    }

    /**
     * The bean is marked inactive before it is returned with RESULT_OK.
     */
    private void setResultBean(DynamicBean dynamicBean) {
        Intent data = new Intent();
        dynamicBean.setActive(false);
        data.putExtra("DynamicBean", dynamicBean);
        setResult(RESULT_OK, data);
    }

    @Override
    public void onBackPressed() {
        setResultBean(dynamicBean);
        super.onBackPressed();
    }

    /**
     * Receives broadcasts with this action on the given context; onDestroy must unregister the
     * same receiver instance.
     */
    private void registerRemarkReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrinia.yueliaoNAME_CHANGE");
        context.registerReceiver(receiver, filter);
    }

    private void unregisterRemarkReceiver(Context context) {
        context.unregisterReceiver(receiver);
    }

    /**
     * Forwarded from CommentPresenter. A shown keyboard calls adjustBottom with 0, which forces
     * the light input style; a hidden keyboard resizes the shadow from the cover and restores the
     * cover-based style once measuredHeight is known.
     */
    @Override
    public void onKeyboardHeightChanged(int height, int fancyHeight) {


        // While a more-comments sheet is shown, keyboard changes go only to that sheet.
        if (moreCommentFragment != null && moreCommentFragment.isAdded()) {
            moreCommentFragment.onKeyboardHeightChanged(height, fancyHeight);
            return;
        } else {
            LogUtils.info("DynamicVideoDetails", "onKeyboardHeightChanged:" + height);
            if (height > 0) {
                LogUtils.info("DynamicVideoDetails", "弹起");
                keyboardShown = true;
                adjustBottom(0);
            } else {
                LogUtils.info("DynamicVideoDetails", "收回");
                keyboardShown = false;
                View cover = findCoverView(layoutManager);
                if (cover != null) {
                    LogUtils.info("DynamicVideoDetails", "moveSeekBar");
                    adjustCoverHeight(cover.getMeasuredHeight());
                }
                if (measuredHeight != 0) {
                    adjustBottom(measuredHeight);
                }

            }
        }
        // Checked after every keyboard change handled here: when comments are forbidden the edit
        // box is disabled and given the forbidden hint and colour.
        if (dynamicBean.getIsAllowComment() == 1) {
            commentEdit.setEnabled(false);
            commentEdit.setHintTextColor(getResources().getColor(R.color.color_BDC2C8));
            commentEdit.setHint(getResources().getString(R.string.tips_for_forbidden_comment));
            refreshLayout.b(false);
        }
    }

    @Override
    public void onSpeakerPhoneChanged(boolean available, boolean voiceMemo) {
    }

    @Override
    public void onPraiseFailed(String msg) {
    }

    @Override
    public void onItemSelected(View view, int position) {
    }

    @Override
    public void viewReset() {
    }

    @Override
    public void onRefreshStarted() {
    }

    @Override
    public void noticeDismissed(String fragmentTag) {
    }
}
