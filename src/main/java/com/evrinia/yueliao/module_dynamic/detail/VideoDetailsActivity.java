/*
 * Shows one post with its video player at the top and a paged comment list below it, all in one
 * RecyclerView built from a DelegateAdapter over a VirtualLayoutManager. onCreate reads the post
 * from the intent and restores the saved playback position. It then asks the presenter whether the
 * post is visible; tourists skip that request. If the post is visible, the details are fetched,
 * onGetDynamicDetailsSuccess inserts the head adapter at index 0, requests the first comment page
 * and, after a 200 ms delay, creates the IjkVideoView inside the head row. Presenter callbacks
 * share state with the click handlers: dynamicBean, commentBeanList, and the praiseView, ivCollect
 * and childAdapter captured when a button is tapped. The scroll listener and the keyboard observer
 * move the input bar and shadow and switch the action bar style, while a Handler polls playback
 * progress every 50 ms. On leaving, the updated post is returned as the activity result under
 * "DynamicBean".
 */
package com.evrinia.yueliao.module_dynamic.detail;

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
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrinia.yueliao.module_base.BaseApplication;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.DynamicMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.DynamicMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.dialog.DownloadPresenter;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.mvp.BaseMVPActivity;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.keyboard.KeyBoardUtil;
import com.evrinia.yueliao.module_base.base.util.keyboard.KeyboardHeightObserver;
import com.evrinia.yueliao.module_base.base.util.keyboard.KeyboardHeightProvider;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.skin.Colorful;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.SystemUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.define.PraiseView;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.funtion.audio.voice.ListVideoUtil;
import com.evrinia.yueliao.module_base.funtion.dynamic.CommentBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.PublicMessageBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_base.funtion.user.utils.FriendUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_base.utils.CommonUtils;
import com.evrinia.yueliao.module_dynamic.DynamicHttpManager;
import com.evrinia.yueliao.module_dynamic.R;
import com.evrinia.yueliao.module_dynamic.adapter.MultiItemAdapter;
import com.evrinia.yueliao.module_dynamic.bean.ScopeBean;
import com.evrinia.yueliao.module_dynamic.detail.adapter.HeadAdapter;
import com.evrinia.yueliao.module_dynamic.detail.adapter.StatusAdapter;
import com.evrinia.yueliao.module_dynamic.detail.comment.CommentAdapter;
import com.evrinia.yueliao.module_dynamic.detail.comment.MoreCommentFragment;
import com.evrinia.yueliao.module_dynamic.detail.comment.NoCommentAdapter;
import com.evrinia.yueliao.module_dynamic.detail.contract.DetailContract;
import com.evrinia.yueliao.module_dynamic.detail.presenter.DetailPresenter;
import com.evrinia.yueliao.module_dynamic.publish.PublishActivity;
import com.evrinia.yueliao.module_dynamic.share.ShareDynamicDialog;
import com.evrinia.yueliao.module_dynamic.topic.TopicActivity;
import com.evrinia.yueliao.module_dynamic.topic.TopicCircleActivity;
import com.evrinia.yueliao.module_dynamic.view.SelectDynamicScopeActivity;
import com.evrinia.yueliao.module_dynamic.view.SheetDialogFragment;
import com.evrinia.yueliao.module_dynamic.view.ShowLocationActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;

@Route(path = "/dynamic/VideoDetailsActivity")
public class VideoDetailsActivity extends BaseMVPActivity<DetailContract.IDynamicDetailView, DetailPresenter> implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, KeyboardHeightObserver, HeadAdapter.OnItemClickListener, CommentAdapter.CommentClickListener, DetailContract.IDynamicDetailView, SheetDialogFragment.OnDynamicActionClickListener {

    /**
     * Request codes that onActivityResult tells apart. The scope code starts
     * SelectDynamicScopeActivity, the share code goes to PublishActivity, and the location and
     * topic codes share one branch that syncs the returned post.
     */
    private static final int REQUEST_EDIT_SCOPE_CODE = 6273;
    private static final int REQUEST_SHARE_DYNAMIC_CODE = 1279;
    private static final int REQUEST_VIEW_LOCATION_LIST = 6219;
    private static final int REQUEST_VIEW_TOPIC_LIST = 9037;



    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    // ConstraintLayout
    ConstraintLayout actionBar;
    /**
     * Set in the 500 ms delayed runnable after layout and 0 before that, so until then the scroll
     * check compares the cover's on-screen bottom with 0.
     */
    int actionBarHeight;
    /**
     * Bottom of the cover in content coordinates: its height minus the distance scrolled. The
     * value 0 means it has not been measured yet, and onKeyboardHeightChanged then leaves the
     * input bar where it is.
     */
    int scrollBottom;
    private ImageView ivBack;

    //action_comment
    @Autowired(name = "action_comment")
    public String actionComment;

    // 头部View
    private RoundedImageView ivAvatar;
    private SimpleDraweeView ivAvatarTop;
    private TextView tvTitle;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvAttention;

    //comment
    private CommentAdapter commentAdapter;
    private NoCommentAdapter noCommentAdapter;

    /**
     * Ordered list handed to delegateAdapter. It starts as comments then the no-comment row, and
     * the head adapter is inserted at index 0 once details load. The deleted and illegal states
     * clear it so that only statusAdapter is shown.
     */
    private LinkedList<DelegateAdapter.Adapter> adapterList = new LinkedList<>();
    private HeadAdapter adapterHeader;
    private StatusAdapter statusAdapter;
    private DelegateAdapter delegateAdapter;

    // 存储数据
    private int pageIndex = 0;
    /**
     * onCommentListSuccess compares page length with a literal 20, so changing this size alone
     * would break its end-of-list detection.
     */
    private final int pageSize = 20;

    //输入View
    private View layoutCommentInput;
    private ImageView ivMoreAction;
    private ImageView ivSend;
    private EditText edtComment;
    private View mInputView;

    //动态数据
    @Autowired(name = "DynamicBean")
    public DynamicBean dynamicBean;
    private PraiseView praiseView;
    private LottieAnimationView ivCollect;

    private VirtualLayoutManager layoutManager;
    private Gson gson;
    /**
     * beCommentBean is the comment a reply is aimed at and goes to replayComment as its third
     * argument, while the EditText tag holds the top-level comment. commentBeanForDelete is the
     * comment picked by a long press and is used by copy, delete and report.
     */
    private CommentBean beCommentBean;
    private CommentBean commentBeanForDelete;
    /**
     * Non-null only while the replies sheet is open. onKeyboardHeightChanged forwards keyboard
     * events to it during that time, and the dismiss listener sets it back to null.
     */
    private MoreCommentFragment moreCommentFragment;
    /**
     * Reply-list adapter of the top-level comment whose reply was praised. It is null when a
     * top-level comment was praised, and onPraiseCommentSuccess and deleteComment use it to
     * refresh the right list.
     */
    BaseQuickAdapter childAdapter;


    /**
     * Same as the four-argument version with an empty action, so the keyboard is not opened
     * automatically.
     */
    public static void startDynamicVideoDetailsActivityForResult(Activity context, int requst_code, DynamicBean dynamicBean) {
        startDynamicVideoDetailsActivityForResult(context, requst_code, "", dynamicBean);
    }

    /**
     * When the post is pinned (stick == 1), its message id is appended to a JSON string list
     * stored in SPUtils under "DYNAMIC_TOP_ID_LIST". The id is added again even if it is already
     * in the list. An empty stored string starts a new one-item list, and a stored value that
     * parses to null leaves storage unchanged.
     */
    public static void startDynamicVideoDetailsActivityForResult(Activity context, int requst_code, String action, DynamicBean dynamicBean) {


        if (dynamicBean.getStick() == 1) {

            Gson gson = new Gson();
            String json = SPUtils.getString(context, "DYNAMIC_TOP_ID_LIST");

            if (!TextUtils.isEmpty(json)) {
                List<String> userTopIdList = gson.fromJson(json, new TypeToken<List<String>>() {
                }.getType());
                if (userTopIdList != null) {
                    userTopIdList.add(dynamicBean.getMessageId());
                    SPUtils.putString(context, "DYNAMIC_TOP_ID_LIST", gson.toJson(userTopIdList));
                }
            } else {
                List<String> userTopIdList = new ArrayList<>();
                userTopIdList.add(dynamicBean.getMessageId());
                SPUtils.putString(context, "DYNAMIC_TOP_ID_LIST", gson.toJson(userTopIdList));
            }

        }


        // The post travels as a Parcelable under "DynamicBean". A non-empty action makes
        // onGetDynamicDetailsSuccess open the keyboard once the video row is set up.
        Intent intent = new Intent(context, VideoDetailsActivity.class);
        intent.putExtra("DynamicBean", dynamicBean);
        intent.putExtra("action_comment", action);
        context.startActivityForResult(intent, requst_code);

    }

    /**
     * The Fragment variants skip the pinned-id bookkeeping, and the result is delivered to the
     * fragment instead of an activity.
     */
    public static void startDynamicVideoDetailsActivityForResult(Fragment fragment, int requst_code, String action, DynamicBean dynamicBean) {
        Intent intent = new Intent(fragment.getActivity(), VideoDetailsActivity.class);
        intent.putExtra("action_comment", action);
        intent.putExtra("DynamicBean", dynamicBean);
        fragment.startActivityForResult(intent, requst_code);
    }

    public static void startDynamicVideoDetailsActivityForResult(Fragment fragment, int requst_code, DynamicBean dynamicBean) {
        startDynamicVideoDetailsActivityForResult(fragment, requst_code, "", dynamicBean);
    }



    /**
     * Set by onKeyboardHeightChanged. While it is true, scrolling hides the keyboard and the
     * scroll listener stops moving the input bar and the shadow.
     */
    private boolean isKeyboardUp = false; //是否键盘弹出
    private List<CommentBean> commentBeanList = new ArrayList<>();
    TextView tvCopy;
    TextView tvDelete;
    TextView tvReport;
    private PopupWindow copyPopupWindow;
    View popuCopyOrDeleteView;
    /**
     * Stamps taken from DateUtil.getDataStamp in onCreate and onDestroy; their difference is
     * written as the stay time.
     */
    private Long timeIn;
    private Long timeOut;

    private Long timeStay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_video_details2);
        registBroadcastReciever(mContext);
        gson = new Gson();
        // Start of the stay-time measurement that onDestroy completes.
        timeIn = Long.parseLong(DateUtil.getDataStamp());

        StatusBarCompat.setLightStatusBar(getWindow(), false);
        actionBar = findViewById(R.id.actionBar);
        // The top padding pushes the bar's content below the status bar, and the height grows by
        // the same amount, so the visible content height stays as laid out.
        actionBar.setPadding(0, ScreenUtil.getStatusHeight(mContext), 0, 0);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) actionBar.getLayoutParams();
        layoutParams.height += ScreenUtil.getStatusHeight(mContext);
        actionBar.setLayoutParams(layoutParams);

        tvTitle = findViewById(R.id.tv_title);
        ivBack = actionBar.findViewById(R.id.iv_back);

        // Unlike the system back key, which goes through onBackPressed, this arrow marks the post
        // inactive, sets the JSON result and finishes directly.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dynamicBean.setActive(false);
                setResult(dynamicBean);
                finish();
            }
        });
        // A JSON copy under "DynamicBeanCollect" takes precedence over the Parcelable
        // "DynamicBean" extra.
        String dbean = getIntent().getStringExtra("DynamicBeanCollect");
        if (TextUtils.isEmpty(dbean)) {
            dynamicBean = getIntent() != null ? getIntent().getParcelableExtra("DynamicBean") : null;
        } else {
            dynamicBean = gson.fromJson(dbean, DynamicBean.class);
        }



        // 恢复上次的播放进度
        if (dynamicBean != null) {
            // progressMap is keyed by message id and filled by ListVideoUtil.updateProgress in
            // onPause, so reopening the same post resumes where it stopped.
            Integer integer = ListVideoUtil.progressMap.get(dynamicBean.getMessageId());
            if (integer != null) {
                dynamicBean.setCurrent(integer);
            }
        }


        ivAvatar = findViewById(R.id.iv_avatar);
        // The avatar next to the input field is the signed-in user's own avatar, not the post
        // author's.
        AvatarHelper.getInstance().displayPersonalAvatar(CoreManager.getUserID(mContext), ivAvatar, true);

        mInputView = findViewById(R.id.input_view);

        recyclerView = findViewById(R.id.recyclerview);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false); // 关闭动画
        layoutManager = new VirtualLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);


        delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);
        // Waits for the first row to be laid out so the cover can be measured. If the cover is
        // still missing after 500 ms, it is not measured here, but the keyboard height provider is
        // still started, because this is the only place it is created.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {

                View cover = findCover(layoutManager);
                if (null != cover) {
                    int scrollHeight = cover.getMeasuredHeight();
                    // At this point nothing has scrolled, so the cover's measured height is also
                    // its bottom edge in content coordinates.
                    scrollBottom = scrollHeight;

                    if (!isKeyboardUp) {
                        // 初始化 输入框 位置
                        adjustBottom(scrollBottom);
                    }
                }

                // Read here rather than in onCreate because the bar only has a height after
                // layout.
                actionBarHeight = actionBar.getHeight();

                // 键盘变化监听
                keyboardHeightProvider = new KeyboardHeightProvider(VideoDetailsActivity.this);
                keyboardHeightProvider.setKeyboardHeightObserver(VideoDetailsActivity.this);
                keyboardHeightProvider.start();
            }
        }, 500);
        // Keeps the action bar style, the autoplay state and the input bar position in step with
        // how far the cover has scrolled.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Sums every dy since the listener was added. With a 600 px cover and 250 px scrolled,
            // scrollBottom becomes 350.
            int totalDy = 0; // 累计滚动距离


            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change of scroll state, including the start of a drag, closes an open
                // keyboard.
                if (isKeyboardUp) {
                    KeyBoardUtil.hideKeyBoard(mContext, edtComment);
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Callbacks with no vertical movement are ignored, so totalDy and the styling are
                // only updated on real scrolls.
                if (dy == 0) {
                    return;
                }
                totalDy += dy;
                View cover = findCover(layoutManager);
                if (null != cover) {
                    int height = cover.getHeight();
                    int[] location = new int[2];
                    cover.getLocationOnScreen(location);

                    // 到达 actionBar
                    if (location[1] + height <= actionBarHeight) {
                        // Example: an action bar of 120 px and a cover whose top is at -500 with
                        // height 600 gives 100 ≤ 120, so the cover is fully behind the bar and a
                        // playing video is paused.
                        setActionBarBackground(true);
                        // 3: 播放中
                        if (null != videoView && videoView.getmCurrentState() == 3) {
                            videoView.pause();
                        }

                    } else {
                        setActionBarBackground(false);
                        // 4: 已暂停
                        if (null != videoView && videoView.getmCurrentState() == 4 && !isPauseFromUser) {
                            videoView.start();
                        }
                    }

                    scrollBottom = height - totalDy;
                    // While the keyboard is up, the input bar stays where the keyboard placed it.
                    if (!isKeyboardUp) {
                        moveSeekBar(scrollBottom);
                        adjustBottom(scrollBottom);
                    }
                }
            }
        });


        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(false);
        // Loads the next page only after at least one comment is present, using the last list
        // entry's comment id as the cursor together with the current pageIndex. The index is
        // increased after the request is sent.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (commentBeanList.size() > 0) {
                    mPresenter.getCommentList(dynamicBean.getMessageId(),
                            commentBeanList.get(commentBeanList.size() - 1).getCommentId(),
                            pageIndex, pageSize);
                    pageIndex++;
                }


            }
        });


        ivMoreAction = findViewById(R.id.iv_more_action);
        ivMoreAction.setOnClickListener(this);

        // For this one owner id, compared as a literal string, the more-action button is hidden.
        if (TextUtils.equals("10000", dynamicBean.getUserId())) {
            ivMoreAction.setVisibility(View.GONE);
        } else {
            ivMoreAction.setVisibility(View.VISIBLE);
        }


        ivSend = findViewById(R.id.iv_send);
        ivSend.setOnClickListener(this);
        // Send stays disabled until the field has text; the watcher below enables it.
        ivSend.setEnabled(false);

        edtComment = findViewById(R.id.edt_comment);
        edtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Keeps the send button's state and icon in step with whether the text is empty.
                String stxt = editable.toString();
                if (TextUtils.isEmpty(stxt)) {
                    ivSend.setImageResource(R.drawable.icon_chat_send_normal);
                    ivSend.setEnabled(false);
                } else {
                    ivSend.setEnabled(true);
                    ivSend.setImageResource(R.drawable.icon_chat_send);
                }
                // Text over 500 characters is cut back to the first 500 with a toast, and the
                // cursor is placed at the end. The setText call runs this watcher again with
                // exactly 500 characters, which passes the check; pasting 520 characters therefore
                // leaves 500.
                if (editable.length() > 500) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.tip_comment_limit));
                    edtComment.setText(stxt.substring(0, 500));
                    edtComment.setSelection(500);
                }


            }
        });

        // The adapter shares commentBeanList with this activity, so adding to or removing from
        // that list must be followed by a notify call here. The initial total comes from the
        // post's counters, or 0 when they are absent.
        commentAdapter = new CommentAdapter(this, commentBeanList);
        commentAdapter.setCommentClickListener(this);
        commentAdapter.setTotalCommentCount(dynamicBean.getCount() != null ? dynamicBean.getCount().getComment() : 0);
        adapterList.add(commentAdapter);

        if (dynamicBean != null) {

            if (!TextUtils.isEmpty(dynamicBean.getNickName())) {
                tvTitle.setText(dynamicBean.getNickName() + "的动态");
            }



            dynamicBean.setVideoWidth(0);
            dynamicBean.setVideoHeight(0);


            // A value of 1 means commenting is turned off. In that case the empty-state row gets
            // an empty text, so the "no comment" tip appears only when commenting is allowed.
            if (dynamicBean.getIsAllowComment() == 1) {
                noCommentAdapter = new NoCommentAdapter(this, "");
            } else {
                noCommentAdapter = new NoCommentAdapter(this, getResources().getString(R.string.tip_no_comment));
            }
            adapterList.add(noCommentAdapter);

            // Built for every post but added to adapterList only in the hidden, deleted or illegal
            // states.
            statusAdapter = new StatusAdapter(mContext, CoreManager.getUserID(mContext), dynamicBean);
            statusAdapter.setListener(new StatusAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    int id = view.getId();
                    if (id == R.id.iv_avatar || id == R.id.tv_name) {
                        ARouter.getInstance()
                                .build("/dynamic/PersonalCenterActivityWithDy")
                                .withString("userId", dynamicBean.getUserId())
                                .withString("KEY_FROM_ADD_TYPE", "6")
                                .withString("KEY_FROM_ADD_NEW_TYPE", "16")
                                .navigation();
                    } else if (id == R.id.tv_attention) {
                        // Tourists are sent to login instead of following.
                        if (UserInfoUtil.isTouristJumpLogin(VideoDetailsActivity.this)) {
                            return;
                        }
                        setAttention();
                    }
                }
            });

            // The head adapter is created here but not yet added to the list. A logged-in user
            // first asks the server whether the post is visible to them, while a tourist goes
            // straight to onGetDynamicScopeSuccess as if the post were visible.
            dynamicBean.setActive(true);
            setupDynamicHeadAdapter();
            if (!UserInfoUtil.isTourist()) {
                mPresenter.getDynamicVisiable(CoreManager.getSelfStatus(mContext).accessToken, dynamicBean);
            } else {
                onGetDynamicScopeSuccess(dynamicBean, true);
            }
        }
        // Sound preference copied from the shared setting; the onPrepared listener in the progress
        // timer applies it to the player.
        volume = ListVideoUtil.voice_volume; //是否有声音
    }

    /**
     * Follow button handler for the status row. When the status adapter reports 1 or -1, the
     * relationship comes from the local Friend table, where status 1 or 2 counts as followed.
     * Otherwise it comes from dynamicBean.getIfAttention(). A value of 1 cancels a one-way follow
     * and 2 cancels a mutual one, both after a confirmation dialog; any other value starts a new
     * follow through getOtherUserInfo.
     */
    private void setAttention() {
        if (statusAdapter != null && statusAdapter.getStatus() == 1 || statusAdapter.getStatus() == -1) {
            final Friend friend = FriendDao.getInstance().getFriend(dynamicBean.getUserId());

            if (friend != null && (friend.getStatus() == 1 || friend.getStatus() == 2)) {
                showCancelAttentionDialog(new SelectionFrameDialog.OnSelectionFrameClickListener() {
                    @Override
                    public void confirmClick() {
                        if (friend.getStatus() == 1) {
                            cancelAttention(dynamicBean.getUserId(), dynamicBean.getNickName(), false);
                        } else if (friend.getStatus() == 2) {
                            cancelAttention(dynamicBean.getUserId(), dynamicBean.getNickName(), true);
                        }
                    }

                    @Override
                    public void cancelClick() {

                    }
                });
            } else {
                //游客和正常状态
                getOtherUserInfo(dynamicBean.getUserId());
            }
        } else {
            final int isAttention = dynamicBean.getIfAttention();
            if (isAttention == 1 || isAttention == 2) {
                showCancelAttentionDialog(new SelectionFrameDialog.OnSelectionFrameClickListener() {
                    @Override
                    public void confirmClick() {
                        if (isAttention == 1) {
                            cancelAttention(dynamicBean.getUserId(), dynamicBean.getNickName(), false);
                        } else if (isAttention == 2) {
                            cancelAttention(dynamicBean.getUserId(), dynamicBean.getNickName(), true);
                        }
                    }

                    @Override
                    public void cancelClick() {

                    }
                });
            } else {
                //游客和正常状态
                getOtherUserInfo(dynamicBean.getUserId());
            }

        }


    }

    /**
     * Only RESULT_OK results are handled. A scope result is forwarded to the presenter, and the
     * reply arrives in onEditDynamicScopeSuccess. A successful share passes the returned data back
     * with the post attached and closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_EDIT_SCOPE_CODE) { //更改动态权限
                if (data != null) {
                    ScopeBean scopeBean = data.getParcelableExtra("DynamicScopeBean");
                    if (scopeBean != null) {
                        mPresenter.editDynamicScope(dynamicBean.getMessageId(), scopeBean);
                    }
                }
            }
            if (requestCode == REQUEST_SHARE_DYNAMIC_CODE) { //分享成功
                data.putExtra("DynamicBean", dynamicBean);
                setResult(RESULT_OK, data);
                finish();
            }
            if (requestCode == REQUEST_VIEW_LOCATION_LIST || requestCode == REQUEST_VIEW_TOPIC_LIST) { //从地址或话题详情返回
                // The list may come back as Parcelables or, failing that, as a JSON string under
                // the same key. Only the entry with this post's id is used, and it replaces the
                // head adapter's copy; the dynamicBean field itself is left as it was.
                List<DynamicBean> data_list = data.getParcelableArrayListExtra("DynamicBean_List");
                if (data_list == null && data.getStringExtra("DynamicBean_List") != null) {
                    data_list = new Gson().fromJson(data.getStringExtra("DynamicBean_List"), new TypeToken<List<DynamicBean>>() {
                    }.getType());
                }

                if (data_list != null) {

                    //这里只同步显示过的一条
                    for (int i = 0; i < data_list.size(); i++) {
                        if (dynamicBean.getMessageId().equals(data_list.get(i).getMessageId())) {
                            adapterHeader.setDynamicBean(data_list.get(i));
                            adapterHeader.notifyItemChanged(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs the head row (position 0) to be laid out. If it or its container is missing, nothing
     * plays and videoView stays null. After seeking to the saved position, is_onResume_seekTo lets
     * the first timer tick accept a position lower than last_pos.
     */
    private void showVideoItem(String videoUrl, int position) {
        View view = layoutManager.findViewByPosition(0);
        if (view != null) {
            FrameLayout videoContainer = view.findViewById(R.id.videoview_container);
            if (videoContainer != null) {
                videoView = new IjkVideoView(mContext);
                videoContainer.addView(videoView);
                videoView.setVideoPath(videoUrl);
                videoView.seekTo(position);
                is_onResume_seekTo = true;
                startProgressUpdateTimer(); //开始循环获取进度
                videoView.start();
            }
        }
    }

    /**
     * Builds the head adapter once and wires its clicks, its seek bar and topic taps to this
     * activity. Topic taps open the topic list with a code whose result is synced in
     * onActivityResult.
     */
    private void setupDynamicHeadAdapter() {
        if (adapterHeader == null) {
            adapterHeader = new HeadAdapter(dynamicBean, mContext, CoreManager.getSelf(mContext).getUserId());
            adapterHeader.setListener(this);
            adapterHeader.setOnSeekBarChangeListener(this);
            adapterHeader.setOnTopicClickListener(new MultiItemAdapter.OnTopicClickListener() {
                @Override
                public void onTopicClick(String topicId) {
                    TopicActivity.startTopicDynamicActivityForResult(VideoDetailsActivity.this, topicId, REQUEST_VIEW_TOPIC_LIST);
                }
            });
        }

    }

    /**
     * Resizes the head row's shadow view so it reaches the input bar. The height is the part of v
     * below the input bar's screen top, clamped at 0, plus 44 dp. Example: v = 1400 with the bar
     * at y = 1300 gives 100 px + 44 dp; v = 1200 gives 0 + 44 dp.
     */
    private void moveSeekBar(int v) {
        View findShadow = findViewShadow(layoutManager);
        if (null != findShadow) {
            int[] location = new int[2];

            mInputView.getLocationOnScreen(location);
            int bottom = v - location[1];
            if (bottom < 0) {
                bottom = 0;
            }
            int offsetHeight = ScreenUtil.dp2px(mContext,44);
            int adjustHeight = bottom + offsetHeight;

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) findShadow.getLayoutParams();
            layoutParams.height = adjustHeight;
            findShadow.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns null whenever row 0 is not attached, because it has scrolled out of the layout or
     * has not been laid out yet, and also when that row has no iv_cover; callers then skip their
     * work.
     */
    private View findCover(RecyclerView.LayoutManager layoutManager) {
        View findCover = layoutManager.findViewByPosition(0);
        if (null == findCover) {
            return null;
        }
        return findCover.findViewById(R.id.iv_cover);
    }

    private View findViewShadow(RecyclerView.LayoutManager layoutManager) {
        View findCover = layoutManager.findViewByPosition(0);
        if (null == findCover) {
            return null;
        }
        return findCover.findViewById(R.id.view_shadow);
    }


    /**
     * True while the cover is scrolled behind the action bar; onResume then does not restart
     * playback.
     */
    private boolean play_video;

    /**
     * 设置 actionbar 颜色
     *
     * @param visible 封面是否已滚出 actionbar 区域
     */
    private void setActionBarBackground(boolean visible) {
        play_video = visible;//是否为播放时回到正常区间
        if (visible) {
            StatusBarCompat.setLightStatusBar(getWindow(), visible);
            ivBack.setImageDrawable(getResources().getDrawable(R.drawable.icon_back_black));
            ivMoreAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_chat_more));
            actionBar.setBackgroundColor(getResources().getColor(R.color.white));


            tvTitle.setVisibility(View.VISIBLE);
        } else {
            StatusBarCompat.setLightStatusBar(getWindow(), visible);
            ivBack.setImageDrawable(getResources().getDrawable(R.mipmap.ic_back_white));
            ivMoreAction.setImageDrawable(getResources().getDrawable(R.drawable.icon_more_white));
            actionBar.setBackground(getResources().getDrawable(R.drawable.shape_gradient_f5f7fa_opac_35_black_270));


            tvTitle.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        // While a more-comment sheet is open, keyboard changes go to it instead of this screen's
        // input bar.
        if (moreCommentFragment != null) {
            moreCommentFragment.onKeyboardHeightChanged(height, orientation);
            return;
        }

        LogUtil.i("onKeyboardHeightChanged:" + height);
        // bottom 0 always takes adjustBottom's light branch for an on-screen input bar, because 0
        // ≤ its screen y.
        if (height > 0) {
            LogUtil.i("弹起");
            isKeyboardUp = true;
            adjustBottom(0);
        } else {
            LogUtil.i("收回");
            isKeyboardUp = false;
            // When the keyboard closes, the shadow is sized from the cover's measured height (its
            // unscrolled size), and the input bar is restored to scrollBottom unless that is still
            // the unmeasured 0.
            View cover = findCover(layoutManager);
            if (null != cover) {
                LogUtil.i("moveSeekBar");
                moveSeekBar(cover.getMeasuredHeight());
            }

            if (scrollBottom != 0) {

                adjustBottom(scrollBottom);
            }
        }
        // Runs on every keyboard height change and is the only place in this class that disables
        // the input for posts with commenting off; it also stops further comment pages from
        // loading.
        if (dynamicBean.getIsAllowComment() == 1) { // 禁用留言
            edtComment.setEnabled(false);
            edtComment.setHintTextColor(getResources().getColor(R.color.color_BDC2C8));
            edtComment.setHint(getResources().getString(R.string.tips_for_forbidden_comment));
            refreshLayout.setEnableLoadMore(false);

        }
    }


    /**
     * show_voice mirrors the player's current mute state. volume holds the stored preference,
     * where 1 means sound on, and is applied when the player is prepared.
     */
    private boolean show_voice = true; //是否有声音
    private int volume;
    private IjkVideoView videoView;
    /**
     * Set only by the pause button. It keeps scrolling and onResume from restarting a video the
     * user paused.
     */
    private boolean isPauseFromUser; //用户主动点击暂停
    @Override
    protected void onResume() {
        super.onResume();
        // Playback restarts only if the user did not pause it and the cover is not scrolled behind
        // the action bar.
        if (videoView != null && !videoView.isPlaying() && !isPauseFromUser && !play_video) {
            videoView.start();
        }
    }

    /**
     * Set after every seek so the next progress tick accepts a position below last_pos instead of
     * filtering it as jitter.
     */
    private boolean is_onResume_seekTo = false;
    @Override
    protected void onPause() {
        // Pauses playback, then saves the position under the post id; onCreate and
        // onGetDynamicDetailsSuccess read it back from progressMap.
        super.onPause();
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }

        if (videoView != null) {
            int durtion = videoView.getCurrentPosition();
            ListVideoUtil.updateProgress(dynamicBean.getMessageId(), durtion);
        }


    }

    /**
     * Stops keyboard tracking and the name-change receiver, and drops every pending timer message
     * so no tick touches the player after release. It then releases the player and stores the stay
     * time (timeOut - timeIn) in the statistics table under "Event_StayDynamicDetailScene".
     */
    @Override
    protected void onDestroy() {
        if (keyboardHeightProvider != null) {
            keyboardHeightProvider.close();
        }
        unregistBroadcastReciever(mContext);

        progressTimer.removeCallbacksAndMessages(null);
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.release(true);
        }

        timeOut = Long.parseLong(DateUtil.getDataStamp());
        if (!TextUtils.isEmpty(timeIn + "") && !TextUtils.isEmpty(timeOut + "")) {
            timeStay = timeOut - timeIn;
            BaseApplication.getDao().addData("data_statistcal_tb", "Event_StayDynamicDetailScene", "32", "", "0", timeIn + "", timeOut + "", timeStay + "");
        }
        super.onDestroy();
    }

    @Override
    public DetailPresenter createPresenter() {
        return new DetailPresenter();
    }


    /**
     * Handles taps inside the head row. Like, comment, collect, share, follow and game first send
     * tourists to login; avatar, name, location and circle work for everyone.
     */
    @Override
    public void onItemClick(View view, int position) {//HeadAdater

        int id = view.getId();
        if ((id == R.id.view_great || id == R.id.tv_comment || id == R.id.iv_collect
                || id == R.id.tv_send_to_other || id == R.id.tv_attention || id == R.id.ll_show_game)
                && UserInfoUtil.isTouristJumpLogin(VideoDetailsActivity.this)) {
            return;
        }
        if (id == R.id.iv_avatar || id == R.id.tv_name) {

            ARouter.getInstance()
                    .build("/dynamic/PersonalCenterActivityWithDy")
                    .withString("userId", dynamicBean.getUserId())
                    .withString("KEY_FROM_ADD_TYPE", "6")
                    .withString("KEY_FROM_ADD_NEW_TYPE", "16")
                    .navigation();

        } else if (id == R.id.tv_location) {

            ShowLocationActivity.startDynamicOfOnePlaceActivityForResult(this, dynamicBean.getLocation(), REQUEST_VIEW_LOCATION_LIST);
        } else if (id == R.id.tv_attention) {//关注动态主人
            // Same follow logic as setAttention's last branch: 1 and 2 ask to cancel a one-way or
            // mutual follow, and anything else starts a follow.
            final int isAttention = dynamicBean.getIfAttention();
            if (isAttention == 1 || isAttention == 2) {
                showCancelAttentionDialog(new SelectionFrameDialog.OnSelectionFrameClickListener() {
                    @Override
                    public void confirmClick() {
                        if (isAttention == 1) {
                            cancelAttention(dynamicBean.getUserId(), dynamicBean.getNickName(), false);
                        } else if (isAttention == 2) {
                            cancelAttention(dynamicBean.getUserId(), dynamicBean.getNickName(), true);
                        }
                    }

                    @Override
                    public void cancelClick() {

                    }
                });
            } else {
                //游客和正常状态
                getOtherUserInfo(dynamicBean.getUserId());
            }
        } else if (id == R.id.tv_comment) {
            // Does nothing when commenting is turned off.
            if (dynamicBean.getIsAllowComment() == 1) {
                return;
            }
            KeyBoardUtil.showKeyBoard(mContext, edtComment);
            // Clearing the tag and the reply target makes the next send a top-level addComment
            // instead of a reply.
            edtComment.setTag(null);
            edtComment.setHint("写评论...");
            beCommentBean = null;
        } else if (id == R.id.view_great) {
            // Kept so onPraiseDynamicSuccess can animate this view; the presenter decides between
            // like and unlike from the post state.
            praiseView = (PraiseView) view;
            mPresenter.praiseOrCancelDynamic(dynamicBean);
        } else if (id == R.id.tv_send_to_other) {
            showShareDialog(dynamicBean);
        } else if (id == R.id.iv_collect) {
            ivCollect = (LottieAnimationView) view;
            // Stays disabled until one of the collect callbacks turns it back on, so a second tap
            // cannot start another request meanwhile.
            ivCollect.setEnabled(false);
            if (dynamicBean.getIsCollect() == 1) {
                mPresenter.deleteCollectDynamic(CoreManager.getSelfStatus(mContext).accessToken, dynamicBean);
            } else {
                mPresenter.collectDynamic(CoreManager.getSelfStatus(mContext).accessToken, dynamicBean);
            }
        } else if (id == R.id.ll_show_circle) {
            Intent intent_circle = new Intent(this, TopicCircleActivity.class);
            intent_circle.putExtra("topicName", dynamicBean.getCircleName());
            intent_circle.putExtra("flag", "6");
            intent_circle.putExtra("circle_id", dynamicBean.getCircleCode());
            startActivity(intent_circle);
        } else if (id == R.id.ll_show_game) {
            DownloadPresenter.startGame(this, null, dynamicBean.getGameId(), "", "");
        }
    }

    /**
     * The share target gets the passed post and this screen's flag; the last argument is "0" when
     * the post has videos and "1" otherwise.
     */
    private void showShareDialog(DynamicBean mDynamicBean) {
        ShareDynamicDialog dynamicDialog = new ShareDynamicDialog(this, mDynamicBean, new ShareDynamicDialog.onItemClick() {
            @Override
            public void onDynamicClick() {
                if (mDynamicBean.getBody().getVideos() != null) {
                    PublishActivity.shareDynamicStartActivityForResult(VideoDetailsActivity.this, REQUEST_SHARE_DYNAMIC_CODE, mDynamicBean, dynamicBean.getFlag(), "0");
                } else {
                    PublishActivity.shareDynamicStartActivityForResult(VideoDetailsActivity.this, REQUEST_SHARE_DYNAMIC_CODE, mDynamicBean, dynamicBean.getFlag(), "1");
                }
            }
        });
        dynamicDialog.show();
    }


    /**
     * 动态主人的信息
     *
     * @param userId
     */
    private void getOtherUserInfo(final String userId) {
        //关注
        DynamicHttpManager.getInstance().getOtherUserInfo(userId)
                .subscribe(result -> {
                    if (Result.checkSuccess(mContext, result)) {
                        doAddAttention(result.getData());
                    }
                }, e -> ToastUtil.showNetError(VideoDetailsActivity.this.mContext));
    }


    /**
     * Result types 1 and 3 are a one-way follow, which stores friend status 1 and sets ifAttention
     * to 1; 2 and 4 are mutual, storing status 2 and ifAttention 2; 5 shows a failure toast. With
     * Java precedence the greeting condition reads: no friend record, or (reply status not 2 and
     * not blacklisted and isFollowed == 0).
     */
    private void doAddAttention(final User mUser) {
        DynamicHttpManager.getInstance()
                .doAddAttention(mUser)
                .subscribe(result -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                        // Updates the local relationship table before the type-specific updates
                        // below.
                        FriendUtil.updateFriendRelationship(CoreManager.getSelf(mContext).getUserId(), mUser);//更新好友关系表中的
                        if (result.getData().getType() == 1 || result.getData().getType() == 3) {//关注（单向）
                            //单向
                            //发显,自己关注别人时给好友发消息
                            if (mUser.getFriends() == null || (mUser.getFriends().getReplyStatus() != 2) && mUser.getFriends().getIsBeenBlack() != 1 && result.getData().getIsFollowed() == 0) {
                                //打招呼
                                doSayHello(CoreManager.getSelf(mContext).getUserId(), dynamicBean.getUserId(),
                                        CoreManager.getSelf(mContext).getNickName() + "关注了你");
                            }

                            // The blacklisted flag from the response is copied into the local
                            // table, and the follow status is set to 1 either way.
                            if (mUser.getFriends() != null && mUser.getFriends().getIsBeenBlack() == 1) {
                                FriendDao.getInstance().updateBeBlack(mUser.getUserId(), 1);
                                FriendDao.getInstance().updateFriendStatus(mUser.getUserId(), 1);
                            } else {
                                FriendDao.getInstance().updateBeBlack(mUser.getUserId(), 0);
                                FriendDao.getInstance().updateFriendStatus(mUser.getUserId(), 1);
                            }
                            dynamicBean.setIfAttention(1);
                            adapterHeader.notifyItemChanged(0);
                            ToastUtil.showToast(this, "关注对方成功");
                        } else if (result.getData().getType() == 2 || result.getData().getType() == 4) {//互相关注（双向）
                            if (mUser.getFriends() == null || (mUser.getFriends().getReplyStatus() != 2) && mUser.getFriends().getIsBeenBlack() != 1 && result.getData().getIsFollowed() == 0) {
                                //打招呼
                                doSayHello(CoreManager.getSelf(mContext).getUserId(), dynamicBean.getUserId(),
                                        CoreManager.getSelf(mContext).getNickName() + "关注了你，你们已经是好友，可以互发语音");
                            }
                            FriendDao.getInstance().updateFriendStatus(mUser.getUserId(), 2);
                            dynamicBean.setIfAttention(2);
                            // When the status row is showing (status not 0), that row carries the
                            // follow button, so it is the one refreshed; otherwise the head row
                            // is.
                            if (statusAdapter != null && statusAdapter.getStatus() != 0) {
                                statusAdapter.notifyDataSetChanged();
                            } else {
                                dynamicBean.setIfAttention(2);
                                adapterHeader.notifyItemChanged(0);
                            }
                            ToastUtil.showToast(this, "关注对方成功");
                        } else if (result.getData().getType() == 5) {
                            ToastUtil.showToast(this, R.string.add_attention_failed);
                        }
                    } else {
                        Toast.makeText(this, "" + result.getResultMsg(), Toast.LENGTH_SHORT).show();
                    }
                }, e -> {
                    Toast.makeText(VideoDetailsActivity.this, R.string.tip_hello_failed, Toast.LENGTH_SHORT).show();
                    ToastUtil.showErrorNet(VideoDetailsActivity.this);
                });
    }

    /**
     * 打招呼
     *
     * @param fromUserId
     * @param toUserId
     * @param content
     */
    private void doSayHello(String fromUserId, String toUserId, String content) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setFromUserId(fromUserId);
        chatMessage.setFromUserName(CoreManager.getSelf(mContext).getNickName());
        chatMessage.setToUserId(toUserId);
        chatMessage.setContent(content);
        chatMessage.setType(1);
        chatMessage.setMsgType(11);
        chatMessage.setMySend(true);
        chatMessage.setMessageState(1);
        chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());

        ChatMessageDao.getInstance().saveNewSingleChatMessage(toUserId, chatMessage);

        EventBus.getDefault().post(new EventMessageObj.EventSendChatMessage(chatMessage));
    }

    /**
     * 取消关注对话框
     *
     * @param listener
     */
    private void showCancelAttentionDialog(SelectionFrameDialog.OnSelectionFrameClickListener listener) {
        SelectionFrameDialog selectionFrameDialog = new SelectionFrameDialog(this);
        selectionFrameDialog.setSomething(getString(R.string.dialog_title), getString(R.string.sure_cancel_attention), listener);
        selectionFrameDialog.show();
    }

    /**
     * 取消对方的关注
     *
     * @param userId
     * @param nickName
     * @param isMutual
     */
    private void cancelAttention(final String userId, String nickName, final boolean isMutual) {
        DynamicHttpManager.getInstance().cancelAttention(userId, nickName, isMutual)
                .subscribe(result -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        BaseHttpManager.getDBDao(FriendDao.class).updateFriendStatus(userId, 5);
                        if (isMutual) {//双向好友的情况下
                            dynamicBean.setIfAttention(5);
                        } else {
                            dynamicBean.setIfAttention(0);
                        }
                        adapterHeader.notifyItemChanged(0);
                    } else {
                        ToastUtil.showToast(this, result.getResultMsg());
                    }
                }, e -> Log.e("VideoDetails", "e;" + e.getMessage()));
    }

    /**
     * Toggles playback. Pausing records a user pause, marks the post inactive, stops progress
     * polling and posts EventUpdateVoicePause(true); resuming reverses each step. Nothing happens
     * before the player exists.
     */
    @Override
    public void onVideoPauseClick() {
        if (videoView != null && videoView.isPlaying()) {
            isPauseFromUser = true;
            dynamicBean.setActive(false);
            videoView.pause();
            stopProgressUpdateTimer();
            adapterHeader.notifyItemChanged(0);
            EventBus.getDefault().post(new EventMessageObj.EventUpdateVoicePause(true));
        } else if (videoView != null) {
            isPauseFromUser = false;
            dynamicBean.setActive(true);
            startProgressUpdateTimer(); //开始循环获取进度
            videoView.start();
            adapterHeader.notifyItemChanged(0);
            EventBus.getDefault().post(new EventMessageObj.EventUpdateVoicePause(false));

        }
    }

    /**
     * Progress is polled only while the controls are shown, so the timer stops when they hide.
     */
    @Override
    public void onVideoControlViewClick(boolean isShow) {
        if (isShow) {
            startProgressUpdateTimer();
        } else {
            stopProgressUpdateTimer();
        }
    }

    /**
     * Switches the player between volume 0 and 1 and swaps the icon. It also stores the choice in
     * ListVideoUtil.voice_volume and broadcasts it so other players can follow.
     */
    @Override
    public void onVideoVoiceClick(ImageView imageView) {
        if (show_voice == true) {
            videoView.getMediaPlayer().setVolume(0, 0);
            show_voice = false;
            imageView.setImageResource(R.drawable.icon_voice_close);
            ListVideoUtil.voice_volume = 0;
        } else {
            videoView.getMediaPlayer().setVolume(1, 1);
            show_voice = true;
            imageView.setImageResource(R.drawable.icon_voice_open);
            ListVideoUtil.voice_volume = 1;
        }

        //更新所有的声音
        EventBus.getDefault().post(new EventMessageObj.EventUpdateVoice(true, ListVideoUtil.voice_volume));
    }


    /**
     * Created in onCreate's 500 ms delayed runnable, so it is null before then; that is why
     * onDestroy checks it.
     */
    private KeyboardHeightProvider keyboardHeightProvider;

    /**
     * 根据底部距离变更样式
     * bottom = 0 代表键盘弹起
     *
     * @param bottom
     */
    private void adjustBottom(int bottom) {


        LogUtil.i("adjustBottom====bottom:" + bottom);

        mInputView.setVisibility(View.VISIBLE);
        edtComment.setVisibility(View.VISIBLE);
        ivSend.setVisibility(View.VISIBLE);


        int[] location = new int[2];
        mInputView.getLocationOnScreen(location);

        // The send, emoji and field theming is shared; input_view is themed as a colour in the
        // light branch and as a drawable in the dark one.
        Colorful.Builder builder = new Colorful.Builder(VideoDetailsActivity.this)
                .imageViewbgDrawable(R.id.iv_send, R.attr.dynamic_iv_send)
                .imageViewbgDrawable(R.id.iv_emoji, R.attr.dynamic_iv_emoji)
                .backgroundDrawable(R.id.edt_comment, R.attr.dynamic_edt_comment);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) refreshLayout.getLayoutParams();

        if (bottom <= location[1]) {
            LogUtil.i("adjustBottom====set light theme");
            layoutParams.bottomMargin = ScreenUtil.dp2px(mContext, 60);
            refreshLayout.setLayoutParams(layoutParams);

            edtComment.setHintTextColor(getResources().getColor(R.color.color_929292));

            builder.backgroundColor(R.id.input_view, R.attr.dynamic_layout_input_comment);
            builder.create().setTheme(R.style.dynamic_input_bottom_light);


        } else {
            LogUtil.i("adjustBottom====set dark theme");
            edtComment.setHintTextColor(getResources().getColor(R.color.opac_50_white));

            layoutParams.bottomMargin = ScreenUtil.dp2px(mContext, 0);
            refreshLayout.setLayoutParams(layoutParams);
            builder.backgroundDrawable(R.id.input_view, R.attr.dynamic_layout_input_comment);
            builder.create().setTheme(R.style.dynamic_input_bottom_dark);
        }

    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {


    }

    /**
     * Polling stops while the user drags, so the timer does not move the thumb under their finger.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            stopProgressUpdateTimer();
        }

    }

    /**
     * Polling restarts when the drag ends. The seek is applied only while the video plays, so a
     * paused video keeps its position and the next tick moves the thumb back to it.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        startProgressUpdateTimer();
        if (videoView != null && videoView.isPlaying()) {
            Log.i("---------------------r", "" + seekBar.getProgress());
            videoView.seekTo(seekBar.getProgress());
            is_onResume_seekTo = true;
        }

    }

    @Override
    public void onVoiceViewLongClick(View v, int itemPosition) {//HeadAdapter

    }

    @Override
    public void onSpeakPhoneClick(boolean isPlaying, boolean playAgain) {

    }


    /**
     * Builds the local copy of a new comment from the field text, the current time in milliseconds
     * and the signed-in user; it has no comment id here.
     */
    private CommentBean setupComment() {
        CommentBean comment = new CommentBean();//创建评论
        comment.setNickName(CoreManager.getSelf(mContext).getNickName());
        comment.setBody(edtComment.getText().toString());
        comment.setTime(System.currentTimeMillis());
        comment.setUserId(CoreManager.getUserID(mContext));
        return comment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A reply is sent when the field's tag holds a top-level comment: the send button is
        // disabled, and the call passes that comment together with beCommentBean as the reply
        // target. With no tag, a top-level comment is added and the button stays enabled.
        if (id == R.id.iv_send) {
            if (CommonUtils.isDoubleClick()) {
                return;
            }
            if (UserInfoUtil.isTouristJumpLogin(VideoDetailsActivity.this)) {
                return;
            }
            Object tag = edtComment.getTag();
            if (tag != null) {
                v.setEnabled(false);
                if (tag instanceof CommentBean) {
                    CommentBean beCommentBean = (CommentBean) tag;
                    mPresenter.replayComment(dynamicBean.getMessageId(), beCommentBean, this.beCommentBean, setupComment());
                }
            } else {
                mPresenter.addComment(dynamicBean.getMessageId(), null, setupComment());
            }
        } else if (id == R.id.tv_copy) {
            // Any exception from copying is swallowed, and the popup then stays open.
            try {
                SystemUtil.copyText(this, commentBeanForDelete.getBody());
                ToastUtil.showToast(VideoDetailsActivity.this, "复制成功");
                copyPopupWindow.dismiss();
            } catch (Exception e) {
            }
        } else if (id == R.id.tv_delete) {
            // Deletion completes in onDeleteCommentSuccess, which updates the lists and counts.
            mPresenter.deleteComment(dynamicBean.getMessageId(), commentBeanForDelete);
            copyPopupWindow.dismiss();
        } else if (id == R.id.tv_report) {
            if (UserInfoUtil.isTouristJumpLogin(VideoDetailsActivity.this)) {
                copyPopupWindow.dismiss();
                return;
            }
            // Reports the long-pressed comment by its comment id with an empty message id and
            // report type "506".
            ARouter.getInstance()
                    .build("/user/ReportWebActivity")
                    .withString("toUserId", commentBeanForDelete.getUserId())
                    .withString("msgId", "")
                    .withString("msgCommentId", commentBeanForDelete.getCommentId())
                    .withString("reportType", "506")
                    .withInt("pageType", 2)
                    .navigation();
            copyPopupWindow.dismiss();
        } else if (id == R.id.iv_more_action) {
            // The flag is true when the viewer is not the post owner. The sheet's choices return
            // through onDeleteClick, onEditScopeClick and onReportClick.
            SheetDialogFragment fragment = SheetDialogFragment.newIntsance((!dynamicBean.getUserId().equals(CoreManager.getSelf(mContext).getUserId())));
            fragment.setListener(this);
            SheetDialogFragment.show(fragment, getSupportFragmentManager());
        } else if (id == R.id.iv_collect) {
            ivCollect = (LottieAnimationView) v;
            ivCollect.setEnabled(false);
            if (dynamicBean.getIsCollect() == 1) {
                mPresenter.deleteCollectDynamic(CoreManager.getSelfStatus(mContext).accessToken, dynamicBean);
            } else {
                mPresenter.collectDynamic(CoreManager.getSelfStatus(mContext).accessToken, dynamicBean);
            }

        } else if (id == R.id.ll_show_circle) {
            Intent intent_circle = new Intent(this, TopicCircleActivity.class);
            intent_circle.putExtra("topicName", dynamicBean.getCircleName());
            intent_circle.putExtra("flag", "6");
            intent_circle.putExtra("circle_id", dynamicBean.getCircleCode());
            startActivity(intent_circle);
        }
    }

    /**
     * Tourists are sent to login first. Tapping comment text opens the keyboard for a reply: the
     * tag always holds the top-level comment, while beCommentBean is the tapped reply if there is
     * one, otherwise the top-level comment. The "more" link opens the replies sheet instead.
     */
    @Override
    public void onCommentClick(View view, CommentBean commentBean, CommentBean reCommentBean) { //查看评论

        if (UserInfoUtil.isTouristJumpLogin(VideoDetailsActivity.this)) {
            return;
        }

        if (view.getId() == R.id.long_click_view
                || view.getId() == R.id.tv_comment
                || view.getId() == R.id.transmit_root
                || view.getId() == R.id.tv_transmit_comment) {
            KeyBoardUtil.showKeyBoard(mContext, edtComment);
            if (reCommentBean == null) {
                beCommentBean = commentBean;
                edtComment.setTag(commentBean);

            } else {
                beCommentBean = reCommentBean;
                edtComment.setTag(commentBean);

            }
        }
        if (view.getId() == R.id.tv_more) {
            showMoreCommentBottomSheetDialog(commentBean);

        }
    }

    @Override
    public void onCommentLongClick(BaseQuickAdapter childAdapter, View view, CommentBean commentBean, CommentBean reCommentBean) {
        // Finds the TextView to highlight: the sibling tv_comment for the long-click overlay, the
        // child tv_transmit_comment for the transmit root, or the tapped view itself.
        if (view.getId() == R.id.transmit_root || view.getId() == R.id.tv_transmit_comment || view.getId() == R.id.tv_comment || view.getId() == R.id.long_click_view) {
            TextView textView;
            if (view.getId() == R.id.long_click_view) {
                ViewGroup viewGroup = (ViewGroup) view.getParent();
                textView = viewGroup.findViewById(R.id.tv_comment);
            } else if (view.getId() == R.id.transmit_root) {
                textView = view.findViewById(R.id.tv_transmit_comment);
            } else {
                textView = (TextView) view;
            }
            if (textView == null) {
                Log.e("VideoDetails", "找不到长按 textview ");
                return;
            }

            textView.setSelected(true);
            int[] location = new int[2];
            textView.getLocationOnScreen(location);
            // The popup acts on the reply if one was pressed, otherwise on the top-level comment.
            // It opens 60 dp right of and 50 dp above the text's screen position; text at (100,
            // 800) puts it at (100 + 60 dp, 800 - 50 dp).
            if (reCommentBean == null) {
                commentBeanForDelete = commentBean;
                setupPupowindow(commentBeanForDelete, textView);

                copyPopupWindow.showAtLocation(refreshLayout, Gravity.NO_GRAVITY,
                        location[0] + ScreenUtil.dp2px(VideoDetailsActivity.this, 60),
                        location[1] - ScreenUtil.dp2px(VideoDetailsActivity.this, 50));

            } else {
                commentBeanForDelete = reCommentBean;
                setupPupowindow(commentBeanForDelete, textView);

                copyPopupWindow.showAtLocation(refreshLayout, Gravity.NO_GRAVITY,
                        location[0] + ScreenUtil.dp2px(VideoDetailsActivity.this, 60),
                        location[1] - ScreenUtil.dp2px(VideoDetailsActivity.this, 50));
            }
        }

    }

    /**
     * childAdapter is set only when a reply is praised, so the unlike refresh in
     * onPraiseCommentSuccess updates the reply list rather than the top-level list.
     */
    @Override
    public void onCommentGreatClick(BaseQuickAdapter childAdapter, View view, CommentBean commentBean, CommentBean reCommentBean) {//点赞评论
        if (UserInfoUtil.isTouristJumpLogin(VideoDetailsActivity.this)) {
            return;
        }
        praiseView = (PraiseView) view;
        if (reCommentBean == null) {
            this.childAdapter = null;
            mPresenter.praiseOrCancelComment(commentBean);
        } else {
            this.childAdapter = childAdapter;
            mPresenter.praiseOrCancelComment(reCommentBean);
        }
    }

    /**
     * Opens the reply author's page if a reply was tapped, otherwise the top-level author's.
     */
    @Override
    public void onAvatarClick(View view, CommentBean commentBean, CommentBean reCommentBean) {//查看评论者主页
        if (reCommentBean != null) {
            ARouter.getInstance()
                    .build("/dynamic/PersonalCenterActivityWithDy")
                    .withString("KEY_FROM_ADD_TYPE", "6")
                    .withString("KEY_FROM_ADD_NEW_TYPE", "16")
                    .withString("userId", reCommentBean.getUserId())
                    .navigation();
        } else {
            ARouter.getInstance()
                    .build("/dynamic/PersonalCenterActivityWithDy")
                    .withString("KEY_FROM_ADD_TYPE", "6")
                    .withString("KEY_FROM_ADD_NEW_TYPE", "16")
                    .withString("userId", commentBean.getUserId())
                    .navigation();
        }
    }

    @Override
    public void onMoreTextClick(View view, CommentBean commentBean, CommentBean reCommentBean) {

    }

    /**
     * The first comment on an empty list gets the same Long.MAX_VALUE entry that
     * onCommentListSuccess adds ahead of a first page. The input is then reset and the new comment
     * is added.
     */
    @Override
    public void onCommentSuccess(CommentBean commentBean) {
        if (commentBeanList.size() == 0) {
            commentBeanList.add(new CommentBean(Long.MAX_VALUE));
        }
        setNoCommentViewVisibility(false);
        ivSend.setEnabled(true);
        ToastUtil.showToast(mContext, getResources().getString(R.string.tips_comment_success));
        beCommentBean = null;

        edtComment.setText("");
        edtComment.setHint("写评论...");

        edtComment.clearFocus();
        KeyBoardUtil.hideKeyBoard(mContext, edtComment);
        commentBeanList.add(commentBean);
        // Ordering comes from CommentBean's own comparison, so the new comment and the
        // Long.MAX_VALUE entry end up wherever that ordering puts them; the total and the head row
        // count then both go up by one.
        Collections.sort(commentBeanList);

        commentAdapter.setTotalCommentCount(commentAdapter.getTotalCommentCount() + 1);
        commentAdapter.notifyDataSetChanged();

        PublicMessageBean.Count count = dynamicBean.getCount();
        if (count != null) {
            count.setComment(count.getComment() + 1);
            adapterHeader.notifyItemChanged(0);
        }


    }

    @Override
    public void onCommentFailed(String msg) {
        // A failure only re-enables send and leaves the typed text in place for a retry.
        ivSend.setEnabled(true);

    }


    @Override
    public void onCommentError() {
        ToastUtil.showErrorNet(mContext);
        ivSend.setEnabled(true);

    }

    /**
     * The input is reset first. Then the reply is added to the parent's preview list, which is
     * sorted and trimmed: with replyNum 3 and three replies shown, adding makes four, the last is
     * removed, and replyNum becomes 4. Any exception in this part is swallowed and skips the total
     * update, but the head row count below still increases.
     */
    @Override
    public void onReplyCommentSuccess(CommentBean beReplyCommentBean, CommentBean replyCommentBean) {
        ivSend.setEnabled(true);

        edtComment.setText("");
        edtComment.setHint("写评论...");
        edtComment.clearFocus();
        edtComment.setTag(null);
        this.beCommentBean = null;
        ToastUtil.showToast(mContext, getResources().getString(R.string.tips_comment_success));
        KeyBoardUtil.hideKeyBoard(mContext, edtComment);


        try {

            CommentBean.CommentReplyBean commentReplyBean = beReplyCommentBean.getCommentReply();
            if (commentReplyBean == null) {
                beReplyCommentBean.setCommentReply(new CommentBean.CommentReplyBean());
            }
            beReplyCommentBean.getCommentReply().getReply().add(replyCommentBean);
            Collections.sort(beReplyCommentBean.getCommentReply().getReply());
            if (beReplyCommentBean.getCommentReply().getReplyNum() >= 3) {
                beReplyCommentBean.getCommentReply().getReply().remove(beReplyCommentBean.getCommentReply().getReply().size() - 1);
            }

            beReplyCommentBean.getCommentReply().setReplyNum(beReplyCommentBean.getCommentReply().getReplyNum() + 1);
            beReplyCommentBean.getCommentReply().setReplyCount(beReplyCommentBean.getCommentReply().getReplyNum());


            commentAdapter.setTotalCommentCount(commentAdapter.getTotalCommentCount() + 1);
            commentAdapter.notifyItemChanged(0);


            // Looks the parent up by identity in the top-level list; if it is not there the index
            // is -1.
            commentAdapter.notifyItemChanged(commentBeanList.indexOf(beReplyCommentBean));
        } catch (Exception e) {

        }

        PublicMessageBean.Count count = dynamicBean.getCount();
        if (count != null) {
            count.setComment(count.getComment() + 1);
            adapterHeader.notifyItemChanged(0);
        }


    }

    @Override
    public void onReplyCommentFailed(String msg) {
        ivSend.setEnabled(true);
    }

    @Override
    public void onReplyCommentError() {
        ivSend.setEnabled(true);
        ToastUtil.showErrorNet(mContext);
    }

    /**
     * pageIndex is already 1 when the first page arrives. An empty first page shows the no-comment
     * row; a non-empty one gets the Long.MAX_VALUE entry ahead of it and the post's total.
     * Example: 20 items on the first page make the list 21 long, and the range (1, 20) is reported
     * inserted.
     */
    @Override
    public void onCommentListSuccess(List<CommentBean> list) { //查看评论 顶层

        if (pageIndex == 1) {
            if (list.size() == 0) {
                setNoCommentViewVisibility(true);
            }
        }
        if (pageIndex == 1) {
            if (list.size() > 0) {
                commentBeanList.add(new CommentBean(Long.MAX_VALUE));
                commentAdapter.setTotalCommentCount(dynamicBean.getCount() != null ? dynamicBean.getCount().getComment() : 0);
                commentAdapter.notifyDataSetChanged();
            }
        }

        // A short page ends paging. After the first page the footer shows no-more-data; on the
        // first page load-more is switched off altogether.
        if (list.size() < 20) {
            if (pageIndex > 1) {
                refreshLayout.finishLoadMoreWithNoMoreData();
                refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
            } else {
                refreshLayout.setEnableLoadMore(false);
            }

        } else {
            refreshLayout.finishLoadMore();
        }
        int startIndx = commentBeanList.size();
        commentBeanList.addAll(list);
        commentAdapter.notifyItemRangeInserted(startIndx, list.size());
    }

    @Override
    public void onCommentListFailed(String msg) {
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onCommentListError() {
        refreshLayout.finishLoadMore();
        ToastUtil.showToast(mContext, mContext.getString(R.string.tip_comment_load_error));
    }


    @Override
    public void onCommentReplyListSuccess(List<CommentBean> list) {


    }

    @Override
    public void onCommentReplyListFailed(String msg) {

    }

    @Override
    public void onCommentReplyListError() {

    }

    /**
     * Searches top-level comments first. A matching top-level comment with replies stays in the
     * list and is refreshed after being marked with status 1; without replies it is removed.
     * Otherwise each parent's preview replies are searched, and a match lowers replyNum (not below
     * 0), is removed from the preview and, if childAdapter holds that same list, is removed there
     * too. A reply not in any preview list is not found, and the list stays unchanged.
     */
    private void deleteComment(CommentBean commentBean) {
        for (int i = 0; i < commentBeanList.size(); i++) {
            if (commentBean.getCommentId().equals(commentBeanList.get(i).getCommentId())) {
                commentBean.setStatus(1);//预防回复未更新，把自己也设置不可见
                CommentBean.CommentReplyBean commentReplyBean = commentBean.getCommentReply();
                if (commentReplyBean != null) {
                    if (commentReplyBean.getReplyNum() > 0) {
                        commentAdapter.notifyItemChanged(i);
                    } else {
                        commentBeanList.remove(i);
                        commentAdapter.notifyItemRemoved(i);
                    }
                } else {
                    commentBeanList.remove(i);
                    commentAdapter.notifyItemRemoved(i);
                }
                return;
            } else {
                CommentBean.CommentReplyBean commentReplyBean = commentBeanList.get(i).getCommentReply();
                if (commentReplyBean != null) {

                    List<CommentBean> replyList = commentReplyBean.getReply();
                    for (int j = 0; j < replyList.size(); j++) {
                        if (commentBean.getCommentId().equals(replyList.get(j).getCommentId())) {
                            commentReplyBean.setReplyNum(commentReplyBean.getReplyNum() > 1 ? commentReplyBean.getReplyNum() - 1 : 0);
                            commentAdapter.notifyItemChanged(i);
                            commentBean.setStatus(1);
                            replyList.remove(j);
                            if (childAdapter != null && childAdapter.getData() == replyList) {
                                childAdapter.notifyItemRemoved(j);
                            }
                            return;
                        }
                    }
                }

            }
        }
    }

    /**
     * After the local removal, a single remaining entry is the leading Long.MAX_VALUE entry, so it
     * is dropped too. Example: [entry, c] minus c leaves one entry, which is cleared, and the
     * no-comment row appears.
     */
    @Override
    public void onDeleteCommentSuccess(CommentBean commentBean) {
        commentAdapter.setTotalCommentCount(commentAdapter.getTotalCommentCount() - 1);
        if (commentBeanList.size() > 0) {
            commentAdapter.notifyItemChanged(0);
        }
        deleteComment(commentBean);
        if (commentBeanList.size() == 1) {
            commentBeanList.remove(0);
            commentAdapter.notifyDataSetChanged();
        }
        setNoCommentViewVisibility(commentBeanList.size() == 0);

        PublicMessageBean.Count count = dynamicBean.getCount();
        if (count != null) {
            count.setComment(count.getComment() - 1);
            adapterHeader.notifyItemChanged(0);
        }
        ToastUtil.showToast(this, getResources().getString(R.string.delete_success));
    }

    @Override
    public void onDeleteCommentFailed(String msg) {

    }

    @Override
    public void onDeleteCommentError() {
        ToastUtil.showErrorNet(mContext);
    }

    /**
     * The post's praise state before the request decides the direction. At 0 it was a like: the
     * count goes up, the animation plays and the view is re-enabled after the animation's
     * duration. Otherwise it was an unlike: the count goes down but not below 0, and the head row
     * is refreshed with the "dynamic" payload. Nothing happens if no praise view was captured.
     */
    @Override
    public void onPraiseDynamicSuccess() {
        if (null != praiseView) {
            if (dynamicBean.getIsPraise() == 0) {
                dynamicBean.setIsPraise(1);
                dynamicBean.getCount().setPraise(dynamicBean.getCount().getPraise() + 1);

                praiseView.setText(String.valueOf(dynamicBean.getPraiseCountString()), true);

                praiseView.playAnimation();

                long durationMills = praiseView.getDuration();
                praiseView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        praiseView.setEnabled(true);
                    }
                }, durationMills);
            } else {

                praiseView.setEnabled(true);
                dynamicBean.getCount().setPraise((dynamicBean.getCount().getPraise() >= 1) ? dynamicBean.getCount().getPraise() - 1 : 0);
                dynamicBean.setIsPraise(0);

                adapterHeader.notifyItemChanged(0, "dynamic");
            }
        }
    }

    @Override
    public void onPraiseDynamicFailed(String message) {

    }

    @Override
    public void onPraiseDynamicError() {
        ToastUtil.showErrorNet(mContext);
    }


    /**
     * Same like/unlike split for a comment. After an unlike the row is refreshed in the reply list
     * when childAdapter is set, otherwise in the top-level list with the "parent_great" payload.
     */
    @Override
    public void onPraiseCommentSuccess(CommentBean beCommentBean) {
        if (null != praiseView) {
            if (beCommentBean.getIsPraise() == 0) {

                praiseView.playAnimation();
                long durationMills = praiseView.getDuration();

                beCommentBean.setIsPraise(1);
                beCommentBean.setPraisesNumber(beCommentBean.getPraisesNumber() + 1);

                praiseView.setText(beCommentBean.getPraisesNumberString(), true);
                praiseView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        praiseView.setEnabled(true);
                    }
                }, durationMills);

            } else {

                praiseView.setEnabled(true);
                beCommentBean.setIsPraise(0);
                beCommentBean.setPraisesNumber((beCommentBean.getPraisesNumber() >= 1) ? beCommentBean.getPraisesNumber() - 1 : 0);

                if (childAdapter != null) {
                    int position = childAdapter.getData().indexOf(beCommentBean);
                    childAdapter.notifyItemChanged(position);
                } else {
                    int position = commentBeanList.indexOf(beCommentBean);
                    commentAdapter.notifyItemChanged(position, "parent_great");
                }
            }
        }
    }

    @Override
    public void onPraiseCommentFailed(String message) {

    }

    @Override
    public void onPraiseCommentError() {
        ToastUtil.showErrorNet(mContext);
    }

    @Override
    public void onGetDynamicDetailsSuccess(DynamicBean dBean) {
        tvTitle.setText(dBean.getNickName() + "的动态");
        // The post-increment sends page 0 and leaves pageIndex at 1, which onCommentListSuccess
        // uses to spot the first page.
        mPresenter.getCommentList(dBean.getMessageId(), "", pageIndex++, pageSize);
        if (adapterHeader != null) {
            PublicMessageBean.Body body = dBean.getBody();
            if (body != null) {
                // The server copy keeps the local body's width and height and the local playback
                // position before it replaces dynamicBean.
                body.setHeight(dynamicBean.getBody().getHeight());
                body.setWidth(dynamicBean.getBody().getWidth());
            }
            dBean.setActive(true);
            dBean.setCurrent(dynamicBean.getCurrent());
            dynamicBean = dBean;  //更新数据
            adapterHeader.setDynamicBean(dynamicBean);
            // The head row only enters the list here, so before details arrive the list shows just
            // the comment and no-comment rows.
            adapterList.add(0, adapterHeader);
            delegateAdapter.setAdapters(adapterList);
            delegateAdapter.notifyDataSetChanged();
            // The 200 ms delay gives the new head row time to be laid out so showVideoItem can
            // find its container. progressMap is read again in case onPause saved a newer
            // position, and the first video's original URL is played from there.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Integer integer = ListVideoUtil.progressMap.get(dBean.getMessageId());
                    if (integer != null) {
                        dBean.setCurrent(integer);
                    }
                    // 从上次的进度开始播放视频
                    if (dBean.getBody().getVideos() != null) {
                        showVideoItem(dBean.getBody().getVideos().get(0).getOriginalUrl(), dBean.getCurrent());
                    }


                    actionComment = getIntent() !=null ? getIntent().getStringExtra("action_comment") : null;

                    if (!TextUtils.isEmpty(actionComment)) {
                        edtComment.post(new Runnable() {
                            @Override
                            public void run() {
                                KeyBoardUtil.showKeyBoard(mContext,edtComment);
                            }
                        });
                    }

                }
            }, 200);
        }
        // Closes the progress dialog opened by onGetDynamicScopeSuccess before it requested
        // details.
        dismissProgressDialog();

    }

    @Override
    public void onGetDynamicDetailsFailed(String msg) {
        // 动态详情页 失败
        dismissProgressDialog();

    }

    @Override
    public void onGetDynamicDetailsError() {
        dismissProgressDialog();
    }

    /**
     * Switches to the deleted state. The post is replaced, and follow state is derived from the
     * Friend table: friend status 1 or 2 gives 1, no record gives 0, and any other record leaves
     * it unchanged. The list is pushed down by the action bar height with the solid bar style,
     * reduced to the status row with status 1, and the input bar is hidden.
     */
    @Override
    public void onGetDynamicBeDeleted(DynamicBean dynamicToDetailBean, String msg) {
        tvTitle.setText(dynamicToDetailBean.getNickName() + "的动态");
        this.dynamicBean = dynamicToDetailBean;


        Friend friend = FriendDao.getInstance().getFriend(dynamicToDetailBean.getUserId());
        if (friend != null) { //有好友关系
            if (friend.getStatus() == 1 || friend.getStatus() == 2) { //是好友
                this.dynamicBean.setIfAttention(1);
            }
        } else {
            this.dynamicBean.setIfAttention(0);
        }

        if (statusAdapter != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) refreshLayout.getLayoutParams();
            layoutParams.topMargin += actionBar.getHeight();
            refreshLayout.setLayoutParams(layoutParams);
            setActionBarBackground(true);

            statusAdapter.setStatus(1);

            dynamicBean.setDelete(true);
            adapterList.clear();


            if (!adapterList.contains(statusAdapter)) {
                adapterList.add(statusAdapter);
            }


            delegateAdapter.setAdapters(adapterList);
            delegateAdapter.notifyDataSetChanged();
            statusAdapter.notifyDataSetChanged();

            mInputView.setVisibility(View.GONE);
            ivSend.setVisibility(View.GONE);
            ivAvatar.setVisibility(View.GONE);
            edtComment.setVisibility(View.GONE);


        }

    }

    /**
     * Same switch as the deleted state but with status 2, and the post is not marked deleted.
     */
    @Override
    public void onGetDynamicIllegal(DynamicBean dynamicToDetailBean) {
        tvTitle.setText(dynamicToDetailBean.getNickName() + "的动态");
        this.dynamicBean = dynamicToDetailBean;

        Friend friend = FriendDao.getInstance().getFriend(dynamicToDetailBean.getUserId());
        if (friend != null) { //有好友关系
            if (friend.getStatus() == 1 || friend.getStatus() == 2) { //是好友
                this.dynamicBean.setIfAttention(1);
            }
        } else {
            this.dynamicBean.setIfAttention(0);
        }

        if (statusAdapter != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) refreshLayout.getLayoutParams();
            layoutParams.topMargin += actionBar.getHeight();
            refreshLayout.setLayoutParams(layoutParams);
            setActionBarBackground(true);

            statusAdapter.setStatus(2);

            adapterList.clear();

            if (!adapterList.contains(statusAdapter)) {
                adapterList.add(statusAdapter);
            }


            delegateAdapter.setAdapters(adapterList);
            delegateAdapter.notifyDataSetChanged();
            statusAdapter.notifyDataSetChanged();

            mInputView.setVisibility(View.GONE);
            ivSend.setVisibility(View.GONE);
            ivAvatar.setVisibility(View.GONE);
            edtComment.setVisibility(View.GONE);

        }
    }

    /**
     * Returns the post flagged as deleted so the caller can drop it, then closes.
     */
    @Override
    public void onDeleteDynamicSuccess() {
        ToastUtil.showToast(mContext, getResources().getString(R.string.tip_delete_dynamic_success));
        dynamicBean.setDelete(true);
        setResult(dynamicBean);
        finish();
    }

    @Override
    public void onDeleteDynamicFailed(String msg) {

    }

    @Override
    public void onDeleteDynamicError() {
        ToastUtil.showNetError(mContext);

    }

    /**
     * Visibility 3 stores the selected people as allowed viewers when the list is present, and 4
     * stores them as excluded. The toast appends the label that ScopeBean.scope_tip_map gives for
     * the new value.
     */
    @Override
    public void onEditDynamicScopeSuccess(ScopeBean scopeBean) {
        if (dynamicBean != null && scopeBean != null) {
            dynamicBean.setVisible(scopeBean.getVisible());
            if (scopeBean.getVisible() == 3 && scopeBean.getThis_circle_person() != null) { //填充具体的权限范围
                dynamicBean.setUserLook(scopeBean.getThis_circle_person());

            } else if (scopeBean.getVisible() == 4) {
                dynamicBean.setUserNotLook(scopeBean.getThis_circle_person());
            }
            adapterHeader.notifyItemChanged(0);
        }
        ToastUtil.showToast(mContext, getResources().getString(R.string.tips_edit_dynamic_scope_success) + ScopeBean.scope_tip_map.get(scopeBean.getVisible()));
    }

    @Override
    public void onEditDynamicScopeFailed(String msg) {

    }

    @Override
    public void onEditDynamicScopeError() {
        ToastUtil.showNetError(mContext);
    }

    /**
     * Writes visibility to the local dynamic messages first. If the post is visible, details are
     * requested behind a progress dialog. Because of the dangling else, the hidden state runs only
     * when statusAdapter exists: the status row with status -1 is added to the existing adapters
     * without clearing them, the more button is disabled, and the input bar and avatar are hidden.
     */
    @Override
    public void onGetDynamicScopeSuccess(DynamicBean dBean, boolean isVisible) {
        update(isVisible);
        if (isVisible) {// 获取完自己是否可见后再获取动态详情
            DialogUtil.showDefaulteMessageProgressDialog(this);
            mPresenter.getDetails(dBean.getMessageId());
        } else
            // 隐藏
            if (statusAdapter != null) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) refreshLayout.getLayoutParams();
                layoutParams.topMargin += actionBar.getHeight();
                refreshLayout.setLayoutParams(layoutParams);
                setActionBarBackground(true);

                Friend friend = FriendDao.getInstance().getFriend(dBean.getUserId());
                if (friend != null) { //有好友关系
                    if (friend.getStatus() == 1 || friend.getStatus() == 2) { //是好友
                        dBean.setIfAttention(1);
                    }
                } else {
                    dBean.setIfAttention(0);
                }
                ivMoreAction.setVisibility(View.INVISIBLE);
                ivMoreAction.setEnabled(false);
                statusAdapter.setStatus(-1);
                if (!adapterList.contains(statusAdapter)) {
                    adapterList.add(statusAdapter);
                }
                delegateAdapter.setAdapters(adapterList);
                delegateAdapter.notifyDataSetChanged();
                statusAdapter.notifyDataSetChanged();

                mInputView.setVisibility(View.GONE);
                ivAvatar.setVisibility(View.GONE);

            }
    }

    @Override
    public void onGetDynamicScopeFailed(String msg) {

    }

    @Override
    public void onGetDynamicScopeError() {

    }

    /**
     * Each stored message for this post gets isDynamicVisible 0 when visible and 1 when hidden and
     * is written back; with no stored messages nothing changes.
     */
    private void update(boolean isVisible) {
        List<DynamicMessage> messages = DynamicMessageDao.getInstance().getDynamicIdMessage(dynamicBean.getMessageId());

        for (int i = 0; i < messages.size(); i++) {
            DynamicMessage dynamicMessage = messages.get(i);
            dynamicMessage.setIsDynamicVisible(isVisible ? 0 : 1);
            DynamicMessageDao.getInstance().update(messages.get(i));
        }
    }


    /**
     * Sets the field's collect flag rather than the parameter's, and only when the button was
     * captured. The header is refreshed and the button re-enabled once the animation's duration
     * has passed.
     */
    @Override
    public void onCollectDynamicSuccess(DynamicBean dynamicBean) {
        if (ivCollect != null) {
            long durationMills = ivCollect.getDuration();
            this.dynamicBean.setIsCollect(1);

            ivCollect.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ivCollect.setEnabled(true);

                    adapterHeader.notifyItemChanged(0);
                }
            }, durationMills);


            ivCollect.playAnimation();


        }
    }

    @Override
    public void onCollectDynamicFailed(String message) {
        ivCollect.setEnabled(true);
    }

    @Override
    public void onCollectDynamicError() {
        ivCollect.setEnabled(true);
    }

    /**
     * Unlike the collect path, this clears the flag on the returned bean and refreshes at once,
     * with no animation.
     */
    @Override
    public void onDeleteCollectDynamicSuccess(DynamicBean dBean) {
        ivCollect.setEnabled(true);
        dBean.setIsCollect(0);

        adapterHeader.notifyItemChanged(0);//刷新数据
    }

    @Override
    public void onDeleteCollectDynamicFailed(String message) {
        ivCollect.setEnabled(true);
    }

    @Override
    public void onDeleteCollectDynamicError() {
        ivCollect.setEnabled(true);
    }

    /**
     * The no-comment adapter shows one row for size 1 and none for size 0.
     */
    private void setNoCommentViewVisibility(boolean isEmpty) {
        if (isEmpty) {
            noCommentAdapter.setSize(1);
            noCommentAdapter.notifyDataSetChanged();


        } else {
            if (noCommentAdapter != null) {
                noCommentAdapter.setSize(0);
                noCommentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The keyboard is hidden and the sheet opened 200 ms later. While the sheet is open, keyboard
     * events go to it; on dismiss the reference is cleared and the parent comment's row is
     * refreshed, since its replies may have changed.
     */
    private void showMoreCommentBottomSheetDialog(CommentBean commentBean) {
        KeyBoardUtil.hideKeyBoard(mContext, edtComment);
        edtComment.postDelayed(new Runnable() {
            @Override
            public void run() {
                moreCommentFragment = MoreCommentFragment.newInstance(commentBean, dynamicBean.getMessageId());
                moreCommentFragment.setOnDismissListener(new MoreCommentFragment.OnDismissListener() {
                    @Override
                    public void onDismiss(CommentBean bean) {
                        moreCommentFragment = null;
                        int index = commentBeanList.indexOf(bean);
                        commentAdapter.notifyItemChanged(index);
                    }
                });
                MoreCommentFragment.show(moreCommentFragment, getSupportFragmentManager());
            }
        }, 200);

    }

    /**
     * The popup view and window are created once and reused. Each call stores the highlighted
     * TextView in the view's tag so the dismiss listener can clear its selection, and it
     * reattaches the click listeners to this activity. The author of the comment sees delete;
     * others see report, with delete made invisible and disabled but still taking its space.
     */
    private void setupPupowindow(final CommentBean commentBean, TextView view) { // 长按留言
        if (popuCopyOrDeleteView == null) {
            popuCopyOrDeleteView = LayoutInflater.from(mContext).inflate(R.layout.popu_copy_or_delete, null);
        }
        popuCopyOrDeleteView.setTag(view);

        if (copyPopupWindow == null) {
            copyPopupWindow = new PopupWindow(ScreenUtil.dp2px(mContext, 120),
                    ScreenUtil.dp2px(mContext, 37));
        }


        tvCopy = popuCopyOrDeleteView.findViewById(R.id.tv_copy);
        tvDelete = popuCopyOrDeleteView.findViewById(R.id.tv_delete);
        tvReport = popuCopyOrDeleteView.findViewById(R.id.tv_report);

        tvCopy.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvReport.setOnClickListener(this);


        if (commentBean.getUserId().equals(CoreManager.getUserID(mContext))) {
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setEnabled(true);
            tvReport.setVisibility(View.GONE);
        } else {
            tvDelete.setVisibility(View.INVISIBLE);
            tvDelete.setEnabled(false);
            tvReport.setVisibility(View.VISIBLE);
        }

        copyPopupWindow.setContentView(popuCopyOrDeleteView);
        copyPopupWindow.setTouchable(true);
        copyPopupWindow.setOutsideTouchable(true);

        copyPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                TextView textView = (TextView) popuCopyOrDeleteView.getTag();
                if (null != textView) {
                    textView.setSelected(false);
                }
            }
        });

    }

    /**
     * The result comes back in onDeleteDynamicSuccess, which returns the post flagged as deleted.
     */
    @Override
    public void onDeleteClick(View view) {
        if (dynamicBean != null) {
            mPresenter.deleteDynamic(dynamicBean.getMessageId());
        }
    }

    /**
     * Opens the scope picker pre-filled with the current visibility; onActivityResult sends the
     * choice to the presenter.
     */
    @Override
    public void onEditScopeClick(View view) {
        if (dynamicBean != null) {
            ScopeBean scopeBean = new ScopeBean();
            scopeBean.setMessageId(dynamicBean.getMessageId());
            scopeBean.setVisible(dynamicBean.getVisible());
            SelectDynamicScopeActivity.startSelectDynamicScopeActivity(this, REQUEST_EDIT_SCOPE_CODE, scopeBean);
        }
    }

    /**
     * Report type is "506" when the post has no message id and "503" otherwise.
     */
    @Override
    public void onReportClick(View view) {
        ARouter.getInstance()
                .build("/user/ReportWebActivity")
                .withString("toUserId", dynamicBean.getUserId())
                .withString("msgId", dynamicBean.getMessageId())
                .withString("reportType", TextUtils.isEmpty(dynamicBean.getMessageId()) ? "506" : "503")
                .withInt("pageType", 2)
                .navigation();
    }

    /**
     * Returns the post as a Gson JSON string under "DynamicBean", whereas the share path in
     * onActivityResult attaches the bean itself under the same key.
     */
    private void setResult(DynamicBean bean) {
        Intent intent = new Intent();
        bean.setActive(false);
        intent.putExtra("DynamicBean", new Gson().toJson(bean));
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        setResult(dynamicBean);
        super.onBackPressed();
    }


    /**
     * Built in the instance initializer, so it exists before onCreate and startProgressUpdateTimer
     * can run at any time. Ticks are spaced by the 50 ms interval under one message code.
     */
    private Handler progressTimer;
    private final int updateProgress_alternation = 50;
    private static final int updateProgressMsg = 0x13;

    {
        // Each tick filters backward jitter. A non-zero position at or below last_pos, with no
        // recent seek and at least a third of last_pos, is ignored in favour of last_pos. Example:
        // with last_pos 9000, 8950 shows 9000, while 2000 (below 3000) is taken as a real jump.
        // The tick then schedules the next one, and with no player it stops polling.
        progressTimer = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (videoView != null) {//视图关闭时停止更新进度
                    int currentPosition = videoView.getCurrentPosition();
                    int duration = videoView.getDuration();
                    if (currentPosition != 0 && currentPosition <= last_pos && is_onResume_seekTo == false && last_pos / 3 <= currentPosition) {
                        dynamicBean.setCurrent(last_pos);
                        dynamicBean.setDuration(duration);
                        updateProgressAndTime(duration, last_pos);
                    } else {
                        last_pos = currentPosition;
                        is_onResume_seekTo = false;
                        dynamicBean.setCurrent(currentPosition);// 保持播放实时属性
                        dynamicBean.setDuration(duration);
                        updateProgressAndTime(duration, currentPosition);
                    }
                    startProgressUpdateTimer();
                    // The prepared listener is set again on every tick; when the player becomes
                    // ready it applies the stored volume and syncs show_voice.
                    videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer mediaPlayer) {

                            if (volume == 1) {
                                videoView.getMediaPlayer().setVolume(1, 1);
                                show_voice = true;
                            } else {
                                videoView.getMediaPlayer().setVolume(0, 0);
                                show_voice = false;
                            }

                        }
                    });
                } else {
                    stopProgressUpdateTimer();
                }
                return true;
            }
        });

    }

    /**
     * Starts at -1 so the first reported position is never treated as a rewind.
     */
    private int last_pos = -1; //上次记录的播放位置，用于过滤回退的进度

    /**
     * Removing the pending tick before scheduling means repeated calls never leave more than one
     * tick queued.
     */
    private void startProgressUpdateTimer() {
        if (progressTimer != null) {
            progressTimer.removeMessages(updateProgressMsg);

            progressTimer.sendEmptyMessageDelayed(updateProgressMsg, updateProgress_alternation);
        }
    }

    private void stopProgressUpdateTimer() {
        if (progressTimer != null) {
            progressTimer.removeMessages(updateProgressMsg);
        }
    }

    /**
     * Pads each time field to two digits.
     */
    DecimalFormat decimalFormat = new DecimalFormat("00");

    /**
     * Rounds milliseconds to whole seconds and omits the hour field when it is 0. Example: 3 725
     * 400 ms gives 3725 s, so 1 h, 2 min, 5 s, shown as "01:02:05"; 65 499 ms gives 65 s, shown as
     * "01:05".
     */
    private String formatVideoDuration(long position) {
        int round = Math.round(position * 1.0f / 1000.0f);
        //计算出当前时间秒数
        int second = round % 60;
        //计算出当前时间分数
        int minute = round / 60 % 60;
        //计算出当前时间小时
        int hour = round / 3600;
        String durationStr = (hour == 0 ? "" : decimalFormat.format(hour) + ":") + decimalFormat.format(minute) + ":" + decimalFormat.format(second);
        return durationStr;
    }

    /**
     * Writes into row 0's seek bar and time labels, using duration as the maximum and position as
     * the progress; a detached row or a missing view is skipped.
     */
    private void updateProgressAndTime(long duration, long position) {
        View view = layoutManager.findViewByPosition(0);
        if (view != null) {
            AppCompatSeekBar seekBar = (AppCompatSeekBar) view.findViewById(R.id.seekbar);
            if (seekBar != null) {
                seekBar.setMax((int) duration);
                seekBar.setProgress((int) position);
            }
            TextView currentPositionText = (TextView) view.findViewById(R.id.tv_current_position);
            if (currentPositionText != null) {
                currentPositionText.setText(formatVideoDuration(position));
            }
            TextView totalTimeText = (TextView) view.findViewById(R.id.tv_total_time);
            if (totalTimeText != null) {
                totalTimeText.setText(formatVideoDuration(duration));
            }
        }
    }

    RemarkNameChangeReciever remarkNameChangeReciever = new RemarkNameChangeReciever();

    /**
     * When a broadcast names the post owner's user id and carries a non-empty remark name, the
     * name is shown in the head row. The title text set earlier is not changed.
     */
    private class RemarkNameChangeReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String nickname = intent.getStringExtra("remarkName");
            String userid = intent.getStringExtra("userid");

            if (!TextUtils.isEmpty(userid)) {
                if (dynamicBean.getUserId().equals(userid)) {
                    if (!TextUtils.isEmpty(nickname)) {
                        dynamicBean.setNickName(nickname);
                        adapterHeader.notifyItemChanged(0);
                    }
                }
            }
        }
    }

    /**
     * Registered at the start of onCreate and removed in onDestroy, so the receiver lives exactly
     * as long as the screen.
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
     * Both are empty because this screen shows its progress through DialogUtil and
     * dismissProgressDialog instead.
     */
    @Override
    public void showProgress(String msg) {
    }

    @Override
    public void hideProgress() {
    }


}
