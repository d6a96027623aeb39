/*
 * Shows one feed post (a DynamicBean) and its comment thread in a single RecyclerView, and lets
 * the user comment, reply, praise, collect, share, report, delete, change visibility scope, and
 * follow or unfollow the author. onCreate reads the bean from the launching intent and asks
 * DynamicDetailsPresenter to load it; the presenter's view callbacks then append section adapters
 * (post header, status card, comments, no-comment tip) to the shared `adapters` list and push that
 * list into one DelegateAdapter. The `comments` list belongs to CommentListAdapter's rows and is
 * edited in place before each adapter notification. Follow and unfollow go straight through
 * HttpHelper and update FriendDao and the bean's ifAttention. On leaving, the possibly edited bean
 * is returned to the caller as the "DynamicBean" result extra.
 */
package com.sk.weichat.ui.circle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.SharedElementCallback;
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
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.b_2;
import com.sk.thridsdk.net.http.client.HttpHelper;
import com.sk.thridsdk.net.http.client.callback.ResponseCallback;
import com.sk.thridsdk.net.http.client.result.ApiResponse;
import com.sk.thridsdk.net.http.client.result.ResponseChecker;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.audio_x.AudioManagerHelper;
import com.sk.weichat.bean.AddAttentionResult;
import com.sk.weichat.bean.DynamicBean;
import com.sk.weichat.bean.DynamicScopeBean;
import com.sk.weichat.bean.EventDeleteComment;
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
import com.sk.weichat.ui.base.BasePresenter;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.circle.adapter.CommentListAdapter;
import com.sk.weichat.ui.circle.adapter.DynamicAdapter;
import com.sk.weichat.ui.circle.adapter.DynamicHeaderAdapter;
import com.sk.weichat.ui.circle.adapter.DynamicStatusAdapter;
import com.sk.weichat.ui.circle.adapter.NoCommentTipAdapter;
import com.sk.weichat.ui.circle.contract.DynamicDetailsContract;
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
import com.sk.weichat.util.keyboard.KeyboardHelper;
import com.sk.weichat.view.DynamicPraiseView;
import com.sk.weichat.view.SelectionFrame;
import com.sk.weichat.view.pictureviewer.ImagePagerActivity;
import com.sk.weichat.xmpp.XmppListenerManager;
import com.sk.weichat.xmpp2.message.MessageManager;
import com.sk.weichat.yuewansdk.db.dao.ChatMessageDao;
import com.sk.weichat.yuewansdk.db.dao.DynamicMessageDao;
import com.sk.weichat.yuewansdk.db.dao.FriendDao;
import com.sk.weichat.yuewansdk.db.dao.NewFriendDao;
import com.sk.weichat.yuewansdk.manager.YuewanSDK;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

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
 * Acts as the presenter's view, as the listener for comment-row actions, and as the listener for
 * the post action bottom sheet, so many callbacks below come from those three sources.
 */
public class DynamicDetailsActivity2 extends BaseEditMVPActivity implements View.OnClickListener, DynamicDetailsContract.DynamicDetailsView,
        CommentListAdapter.CommentActionListener,
        DynamicActionBottomSheetDialogFragment.ActionListener {

    /**
     * Request codes only need to be distinct: onActivityResult compares requestCode with each of
     * them to decide which child screen's result it is handling.
     */
    private static final int REQUEST_EDIT_SCOPE = 8921;
    private static final int REQUEST_SHARE_PUBLISH = 2831;
    private static final int REQUEST_DETAILS = 2783;
    private static final int REQUEST_TRANSMIT_DETAILS = 1111;
    private static final int REQUEST_LOCATION_DYNAMIC = 9721;
    private static final int REQUEST_TOPIC = 6783;
    /**
     * Comment section adapter; it is built in onCreate but is only added to `adapters` once the
     * first comment page arrives in onCommentsLoaded.
     */
    private CommentListAdapter commentAdapter;
    private TextView titleText;
    private TextView timeText;
    private TextView nameText;
    private SimpleDraweeView topAvatar;
    private RoundedImageView avatarView;
    private EditText commentEdit;
    private ImageView sendButton;
    private ImageView moreButton;
    private DynamicStatusAdapter statusAdapter;
    private PopupWindow copyPopup;
    private DynamicHeaderAdapter dynamicAdapter;
    /**
     * Comment or reply the next send answers; null means the send button posts a top-level comment
     * instead of a reply.
     */
    private Comment replyTarget;
    private NoCommentTipAdapter noCommentAdapter;
    /**
     * Comment or reply the copy/delete/report popup acts on, set on long press before the popup is
     * shown.
     */
    private Comment selectedComment;
    /**
     * Extras saved by onActivityReenter on return from the image pager; onMapSharedElements reads
     * them once and then sets this back to null.
     */
    private Bundle reenterBundle;
    /**
     * Image grid that was last tapped, kept so the exit shared-element callback can find the image
     * view to animate back to.
     */
    private RecyclerView gridRecyclerView;
    /**
     * Praise view last tapped on the post or on a comment; the praise callbacks re-enable it or
     * animate it.
     */
    private DynamicPraiseView praiseView;
    private IjkVideoView videoView;
    private PopupWindow speakerPopup;
    private MoreCommentBottomSheetDialogFragment moreCommentDialog;
    private LottieAnimationView collectView;
    private DelegateAdapter delegateAdapter;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private DynamicBean dynamicBean;
    private VirtualLayoutManager layoutManager;
    private View inputView;
    /**
     * Sections handed to delegateAdapter in list order, so the order of the add calls decides the
     * order on screen, with the post header first.
     */
    private LinkedList<DelegateAdapter.Adapter> adapters = new LinkedList<>();
    /**
     * List instance given to CommentListAdapter in onCreate; the activity adds, sorts and removes
     * items here and then notifies the adapter.
     */
    private List<Comment> comments = new ArrayList<>();
    /**
     * Page counter that is incremented right after each comment request is made. The first request
     * in onDynamicLoaded sends page 0 and leaves the counter at 1, so onCommentsLoaded treats
     * commentPage == 1 as the first page.
     */
    private int commentPage = 0;
    private final int pageSize = 20;
    /**
     * Nested reply adapter when a long press or praise targeted a reply, null when it targeted a
     * top-level comment; onCommentPraised uses it to refresh the right row.
     */
    BaseQuickAdapter longClickAdapter;
    View popupView;
    TextView copyText;
    TextView deleteText;
    TextView reportText;
    /**
     * Follow button handler for the status card. When the status adapter reports 1 or -1, the
     * local Friend record decides: status 1 unfollows, status 2 unfollows with the delete flag,
     * and anything else follows. Otherwise the bean's ifAttention makes the same choice.
     */
    private void toggleAttention(){
        if (statusAdapter != null && statusAdapter.getAttentionStatus() == 1 || statusAdapter.getAttentionStatus() == -1) {
            Friend friend = FriendDao.getInstance().getFriend(dynamicBean.getUserId());
            if (friend != null && (friend.getStatus() == 1 || friend.getStatus() == 2)) {
                // Unfollowing always goes through a confirmation dialog; following starts at once.
                showConfirmDialog(new SelectionFrame.SelectionConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (friend.getStatus() == 1) {
                            unfollowUser(dynamicBean.getUserId(), dynamicBean.getNickName(),false);
                        } else if (friend.getStatus() == 2) {
                            unfollowUser(dynamicBean.getUserId(), dynamicBean.getNickName(),true);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                followUser(dynamicBean.getUserId());
            }
        } else {
            if (dynamicBean.getIfAttention() == 1 || dynamicBean.getIfAttention() == 2) {
                // Copied into a local before the dialog opens, so onConfirm acts on the value seen
                // at click time even if dynamicBean changes while the dialog is open.
                int ifAttention = dynamicBean.getIfAttention();
                showConfirmDialog(new SelectionFrame.SelectionConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (ifAttention == 1) {
                            unfollowUser(dynamicBean.getUserId(), dynamicBean.getNickName(),false);
                        } else if (ifAttention == 2) {
                            unfollowUser(dynamicBean.getUserId(), dynamicBean.getNickName(),true);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                followUser(dynamicBean.getUserId());
            }
        }
    }

    /**
     * Passes an empty action_comment, so the opened screen does not pop up the keyboard.
     */
    public static final void start(Activity context, DynamicBean dynamicBean, int reqCode) {
        start(context, dynamicBean, "", reqCode);
    }

    /**
     * Launches the details screen for a result. For a stuck post (getStick() == 1) its messageId
     * is first appended to the JSON id list in preferences under DYNAMIC_TOP_ID_LIST, without
     * duplicates. Example: the stored list ["a"] becomes ["a","b"] when stuck post "b" is opened,
     * and stays ["a"] when "a" is opened again. An empty preference starts a new one-element list.
     */
    public static final void start(Activity context, DynamicBean dynamicBean, String action_comment, int reqCode) {
        if (dynamicBean.getStick() == 1) {
            Gson gson = new Gson();
            String dynamic_top_id_list = PreferenceHelper.getString(context, "DYNAMIC_TOP_ID_LIST");
            if (!TextUtils.isEmpty(dynamic_top_id_list)) {
                List<String> idList = gson.fromJson(dynamic_top_id_list, new TypeToken<List<String>>() {
                }.getType());
                // Gson returns null for a string that parses to JSON null; in that case nothing is
                // written back.
                if (idList != null) {
                    if (!idList.contains(dynamicBean.getMessageId())) {
                        idList.add(dynamicBean.getMessageId());
                        PreferenceHelper.putString(context, "DYNAMIC_TOP_ID_LIST", gson.toJson(idList));
                    }
                }
            } else {
                List<String> idList = new ArrayList<>();
                idList.add(dynamicBean.getMessageId());
                PreferenceHelper.putString(context, "DYNAMIC_TOP_ID_LIST", gson.toJson(idList));
            }
        }
        Intent intent = new Intent(context, DynamicDetailsActivity2.class);
        intent.putExtra("DynamicBean", dynamicBean);
        intent.putExtra("action_comment", action_comment);
        // Started for a result so that back, delete and forward can hand the updated bean back to
        // the caller through setResult.
        context.startActivityForResult(intent, reqCode);
    }

    public static final void start(Fragment fragment, DynamicBean dynamicBean, int reqCode) {
        start(fragment, dynamicBean, "", reqCode);
    }

    /**
     * Same as the Activity variant, but the result is delivered to the fragment's onActivityResult
     * and preferences are read through the fragment's activity.
     */
    public static final void start(Fragment fragment, DynamicBean dynamicBean, String action_comment, int reqCode) {
        if (dynamicBean.getStick() == 1) {
            Gson gson = new Gson();
            String dynamic_top_id_list = PreferenceHelper.getString(fragment.getActivity(), "DYNAMIC_TOP_ID_LIST");
            if (!TextUtils.isEmpty(dynamic_top_id_list)) {
                List<String> idList = gson.fromJson(dynamic_top_id_list, new TypeToken<List<String>>() {
                }.getType());
                if (idList != null) {
                    if (!idList.contains(dynamicBean.getMessageId())) {
                        idList.add(dynamicBean.getMessageId());
                        PreferenceHelper.putString(fragment.getActivity(), "DYNAMIC_TOP_ID_LIST", gson.toJson(idList));
                    }
                }
            } else {
                List<String> idList = new ArrayList<>();
                idList.add(dynamicBean.getMessageId());
                PreferenceHelper.putString(fragment.getActivity(), "DYNAMIC_TOP_ID_LIST", gson.toJson(idList));
            }
        }
        Intent intent = new Intent(fragment.getActivity(), DynamicDetailsActivity2.class);
        intent.putExtra("DynamicBean", dynamicBean);
        intent.putExtra("action_comment", action_comment);
        fragment.startActivityForResult(intent, reqCode);
    }

    @Override
    public BasePresenter createPresenter() {
        // Supplies the presenter that the MVP base class stores in `presenter`; every
        // `(DynamicDetailsPresenter) presenter` cast below depends on this returning that type.
        return newPresenter();
    }

    public DynamicDetailsPresenter newPresenter() {
        return new DynamicDetailsPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_details);
        registerRemarkReceiver(mContext);
        //为状态栏留出空间
        ConstraintLayout actionBar = (ConstraintLayout) findViewById(R.id.actionBar);
        // The bar gets top padding equal to the status bar height, and its height grows by the
        // same amount below, so its own content keeps its original height under the status bar.
        actionBar.setPadding(0, ScreenUtils2.getStatusBarHeight(mContext), 0, 0);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) actionBar.getLayoutParams();
        layoutParams.height += ScreenUtils2.getStatusBarHeight(mContext);
        actionBar.setLayoutParams(layoutParams);
        // The bean is dereferenced straight after this, so callers must always put a DynamicBean
        // extra in the intent.
        dynamicBean = getIntent() == null ? null : (DynamicBean) getIntent().getParcelableExtra("DynamicBean");
        titleText = (TextView) findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(dynamicBean.getNickName())) {
            titleText.setText(dynamicBean.getNickName() + "的动态");
        }
        moreButton = (ImageView) findViewById(R.id.iv_more_action);
        // For an author id equal to the literal "10000" the more-actions button is hidden, so the
        // action bottom sheet cannot be opened for that author's posts.
        if (TextUtils.equals("10000", dynamicBean.getUserId())) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
        }
        moreButton.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // g marks the bean inactive and sets it as the RESULT_OK result before finishing,
                // so the caller gets the latest bean back.
                g(dynamicBean);
                finish();
            }
        });
        commentEdit = (EditText) findViewById(R.id.edt_comment);
        String action = getIntent() != null ? getIntent().getStringExtra("action_comment") : null;
        // Callers that pass a non-empty action_comment get the keyboard opened on the comment box
        // straight away.
        if (!TextUtils.isEmpty(action)) {
            KeyboardHelper.showKeyboard(mContext, commentEdit);
        }
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                if (TextUtils.isEmpty(content)) {
                    sendButton.setImageResource(R.drawable.icon_chat_send_normal);
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                    sendButton.setImageResource(R.drawable.icon_chat_send);
                }
                if (s.length() > 500) {
                    ToastUtils.showToast(mContext, getResources().getString(R.string.tip_comment_limit));
                    commentEdit.setText(content.substring(0, 500));
                    commentEdit.setSelection(500);
                }
            }
        });
        sendButton = (ImageView) findViewById(R.id.iv_send);
        // Starts disabled because the comment box starts empty; the text watcher enables it once
        // text is typed.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(this);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.b(true);
        // The callback body asks for the next comment page, using the last loaded comment's id as
        // a cursor, so it does nothing until at least one comment is in the list.
        refreshLayout.a(new b_2() {
            @Override
            public void a(@NonNull j refreshLayout) {
                if (comments.size() > 0) {
                    ((DynamicDetailsPresenter) presenter).loadComments(dynamicBean.getMessageId(), comments.get(comments.size() - 1).getCommentId(), commentPage, pageSize);
                    commentPage++;
                }
            }
        });
        layoutManager = new VirtualLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);
        avatarView = (RoundedImageView) findViewById(R.id.iv_avatar);
        // The bottom input bar shows the logged-in user's avatar, while the top bar shows the post
        // author's avatar.
        AvatarLoader.getInstance().displayAvatar(LoginUserHelper.getUserId(mContext), avatarView, true);
        topAvatar = (SimpleDraweeView) findViewById(R.id.iv_avatar_top);
        AvatarLoader.getInstance().displayAvatar(dynamicBean.getUserId(), topAvatar, true);
        nameText = (TextView) findViewById(R.id.tv_name);
        nameText.setText(dynamicBean.getNickName());
        timeText = (TextView) findViewById(R.id.tv_time);
        timeText.setText(TimeUtils.getFriendlyTime(mContext, dynamicBean.getTime()));
        inputView = findViewById(R.id.input_view);
        commentAdapter = new CommentListAdapter(this, comments);
        commentAdapter.setCommentActionListener(this);
        initExitSharedElementCallback();
        // Subscribes onDeleteCommentEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        if (dynamicBean != null) {
            // The status card adapter is built here but only enters `adapters` when the presenter
            // reports the post as refreshed, reloaded, or no longer visible.
            statusAdapter = new DynamicStatusAdapter(mContext, LoginUserHelper.getUserId(mContext), dynamicBean);
            statusAdapter.setOnItemClickListener(new DynamicStatusAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int mpos) {
                    switch (view.getId()) {
                        case R.id.tv_name:
                        case R.id.iv_avatar:
                            // The settings flag getIsDynamic() == 1 picks PersonalCenterActivity1;
                            // any other value opens PersonalCenterActivity.
                            if(LoginUserHelper.getSettings().getIsDynamic()==1)
                                PersonalCenterActivity1.start(mContext,dynamicBean.getUserId());
                            else
                                PersonalCenterActivity.start(mContext, dynamicBean.getUserId());
                            break;
                        case R.id.tv_attention:
                            toggleAttention();
                            break;
                    }

                }
            });

            ((DynamicDetailsPresenter) presenter).loadDynamic(LoginUserHelper.getSelfStatus(mContext).accessToken, dynamicBean);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_EDIT_SCOPE && data != null) {
                DynamicScopeBean scopeBean = data.getParcelableExtra("DynamicScopeBean");
                if (scopeBean != null) {
                    ((DynamicDetailsPresenter) presenter).updateScope(dynamicBean.getMessageId(), scopeBean);
                }
            }
            if (requestCode == REQUEST_SHARE_PUBLISH) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
            if (requestCode == REQUEST_TRANSMIT_DETAILS) {
                // Unlike the scope branch, this branch reads data without a null check, so the
                // forwarded-details screen must return an intent with RESULT_OK.
                DynamicBean dynamic = data.getParcelableExtra("DynamicBean");
                if (dynamic != null) {
                    if (!dynamic.getMessageId().equals(dynamicBean.getTransmitBody().getMessageId())) {
                        data.putExtra("DynamicBean", dynamic);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                }
            }
            if (requestCode == REQUEST_LOCATION_DYNAMIC || requestCode == REQUEST_TOPIC) {
                ArrayList<DynamicBean> updatedDynamicList = data.getParcelableArrayListExtra("DynamicBean_List");
                if (updatedDynamicList != null) {
                    for (int i = 0; i < updatedDynamicList.size(); i++) {
                        if (dynamicBean.getMessageId().equals(updatedDynamicList.get(i).getMessageId())) {
                            // Only the header adapter gets the updated bean; the activity's own
                            // dynamicBean field keeps the old instance.
                            dynamicAdapter.setDynamicBean(updatedDynamicList.get(i));
                            dynamicAdapter.notifyItemChanged(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the shared element back to the right thumbnail when returning from the image pager, and
     * makes every SimpleDraweeView in the transition visible again once it ends.
     */
    private void initExitSharedElementCallback() {
        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                for (View view : sharedElements) {
                    if (view instanceof SimpleDraweeView) {
                        view.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);
                if (reenterBundle != null && gridRecyclerView != null) {
                    if (reenterBundle != null && gridRecyclerView != null) {
                        // index is the grid position reported by the pager on reenter.
                        int index = reenterBundle.getInt("index");
                        List<PublicMessage.Resource> images = ((BaseQuickAdapter) gridRecyclerView.getAdapter()).getData();
                        // With exactly four images, grid positions from 2 onwards sit one ahead of
                        // their data index, so they are shifted back. Example: position 3 reads
                        // image 2, while position 1 reads image 1; findViewByPosition below still
                        // uses the unshifted position.
                        String currentImageUrl = images.get(images.size() == 4 && index >= 2 ? index - 1 : index).getOriginalUrl();
                        ViewGroup target = (ViewGroup) gridRecyclerView.getLayoutManager().findViewByPosition(index);
                        RoundedImageView sharedElement = (RoundedImageView) target.findViewById(R.id.iv_grid_image);
                        // Clearing both collections first means the only mapping left is the
                        // current image URL to its thumbnail, so the return animation targets the
                        // image the user last viewed.
                        names.clear();
                        sharedElements.clear();
                        sharedElements.put(currentImageUrl, sharedElement);
                    } else {
                        Log.e("DynamicDetails", "gridImageRecyclerView is null:");
                    }
                    // Cleared so that a later exit without a new reenter does not reuse a stale
                    // index.
                    reenterBundle = null;
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Every click on this listener returns early when AppUtils.canClick() refuses it.
        if ((!AppUtils.canClick())) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_more_action:
                // The sheet is built with true when the post's author is not the logged-in user.
                DynamicActionBottomSheetDialogFragment actionBottomSheetDialogFragment = DynamicActionBottomSheetDialogFragment.newInstance(!dynamicBean.getUserId().equals(LoginUserHelper.getSelf(mContext).getUserId()));
                actionBottomSheetDialogFragment.setListener(this);
                DynamicActionBottomSheetDialogFragment.showDialog(actionBottomSheetDialogFragment, getSupportFragmentManager());
                break;
            case R.id.iv_send:
                // The edit box's tag selects the mode: a Comment tag (set by onCommentClick) sends
                // a reply inside that comment's thread to replyTarget, while a null tag sends a
                // top-level comment.
                Object tag = commentEdit.getTag();
                if (tag != null) {
                    // On the reply path the button stays disabled until a reply callback
                    // (onReplySent, onReplySendError, onSendFailed) re-enables it.
                    view.setEnabled(false);
                    if (tag instanceof Comment) {
                        Comment tagComment = (Comment) tag;
                        //回复评论动态的某条评论
                        ((DynamicDetailsPresenter) presenter).replyComment(dynamicBean.getMessageId(), tagComment, replyTarget, buildLocalComment());
                    }
                } else {
                    //评论动态
                    ((DynamicDetailsPresenter) presenter).sendComment(dynamicBean.getMessageId(), null, buildLocalComment());
                }
                break;
            case R.id.tv_copy:
                // Any exception thrown by the copy is swallowed, leaving the popup open with no
                // toast.
                try {
                    ClipboardUtils.copyText(this, selectedComment.getBody());
                    ToastUtils.showToast(this, "复制成功");
                    copyPopup.dismiss();
                } catch (Exception e) {

                }
                break;
            case R.id.tv_delete:
                ((DynamicDetailsPresenter) presenter).deleteComment(dynamicBean.getMessageId(), selectedComment);
                copyPopup.dismiss();
                break;
            case R.id.tv_report:
                ReportWebActivity.start(mContext, selectedComment.getUserId(), "", selectedComment.getCommentId());
                copyPopup.dismiss();
                break;
            case R.id.tv_speakonphone:
                // The popup is dismissed before toggling so it does not linger showing the old
                // label.
                if (speakerPopup != null) {
                    speakerPopup.dismiss();
                }
                ((DynamicDetailsPresenter) presenter).toggleSpeakerphone();
                break;
        }
    }

    /**
     * Builds the comment from the current text and the logged-in user's id and nickname, stamped
     * with the current time in milliseconds; it carries no comment id of its own.
     */
    private Comment buildLocalComment() {
        Comment comment = new Comment();
        comment.setNickName(LoginUserHelper.getSelf(mContext).getNickName());
        comment.setBody(commentEdit.getText().toString());
        comment.setTime(System.currentTimeMillis());
        comment.setUserId(LoginUserHelper.getUserId(mContext));
        return comment;
    }

    /**
     * Builds the post header adapter and wires all its listeners back to this activity;
     * onDynamicLoaded calls it once, when dynamicBean has been replaced by the loaded bean.
     */
    private DynamicHeaderAdapter createDynamicAdapter(DynamicBean dynamicBean) {
        final DynamicHeaderAdapter adapter = new DynamicHeaderAdapter(dynamicBean, mContext, LoginUserHelper.getSelf(mContext).getUserId());
        adapter.setItemListener(new DynamicHeaderAdapter.ItemListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // The popup label depends on the SPEAKERPHONE_OFF preference, which defaults to
                // false (speaker on).
                initSpeakerPopup(!PreferenceHelper.getBoolean(mContext, "SPEAKERPHONE_OFF", false));
                int w = view.getWidth();
                int h = view.getHeight();
                // The content view is measured with UNSPECIFIED because the popup is not yet laid
                // out, and its measured width is needed to center it.
                speakerPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int pw = speakerPopup.getContentView().getMeasuredWidth();
                int position2[] = new int[2];
                view.getLocationOnScreen(position2);
                // Centers the popup horizontally over the pressed view and places its top 10dp
                // plus the view's height above the view's top. Example: a 300px-wide view at x=100
                // with a 200px popup puts the popup at x = 100 + (300 - 200) / 2 = 150.
                speakerPopup.showAtLocation(view, Gravity.NO_GRAVITY, position2[0] + (w - pw) / 2, position2[1] - DensityUtils.dp2px(mContext, 10) - h);
            }


            @Override
            public void onItemClick(View view, int position) {
                switch (view.getId()) {
                    case R.id.constraint_transmit:
                    case R.id.tv_transmit_content:
                        // Opens the forwarded original as its own post, building a minimal bean
                        // from the transmit body's id, author, time and body; its result returns
                        // under REQUEST_TRANSMIT_DETAILS.
                        if (dynamicBean != null && dynamicBean.getTransmitBody() != null) {
                            DynamicBean transmitDynamicBean = new DynamicBean();
                            transmitDynamicBean.setMessageId(dynamicBean.getTransmitBody().getMessageId());
                            transmitDynamicBean.setNickName(dynamicBean.getTransmitBody().getUserNickName());
                            transmitDynamicBean.setBody(dynamicBean.getTransmitBody());
                            transmitDynamicBean.setUserId(dynamicBean.getTransmitBody().getUserId());
                            transmitDynamicBean.setTime(dynamicBean.getTransmitBody().getTime());
                            openDynamic(transmitDynamicBean, REQUEST_TRANSMIT_DETAILS);
                        }
                        break;
                    case R.id.iv_avatar:
                    case R.id.tv_name:
                        PersonalCenterActivity.start(mContext, dynamicBean.getUserId());
                        break;
                    case R.id.tv_send_to_other:
                        showShareDialog(dynamicBean);
                        break;
                    case R.id.iv_collect:
                        // The view is stored and disabled so a second tap cannot send another
                        // request; the collect and cancel-collect callbacks re-enable it.
                        collectView = (LottieAnimationView) view;
                        collectView.setEnabled(false);
                        // isCollect == 1 means already collected, so the tap cancels; any other
                        // value collects.
                        if (dynamicBean.getIsCollect() == 1) {
                            ((DynamicDetailsPresenter) presenter).cancelCollectDynamic(LoginUserHelper.getSelfStatus(mContext).accessToken, dynamicBean);
                        } else {
                            ((DynamicDetailsPresenter) presenter).collectDynamic(LoginUserHelper.getSelfStatus(mContext).accessToken, dynamicBean);
                        }
                        break;
                    case R.id.tv_location:
                        DynamicOfOnePlaceActivity.startFromActivity(DynamicDetailsActivity2.this, dynamicBean.getLocation(), REQUEST_LOCATION_DYNAMIC);
                        break;
                    case R.id.tv_attention:
                        // Same choice as the status-card handler's bean branch: 1 unfollows, 2
                        // unfollows with the delete flag after confirmation, and any other value
                        // follows immediately.
                        int ifAttention = dynamicBean.getIfAttention();
                        if (ifAttention == 1 || ifAttention == 2) {
                            showConfirmDialog(new SelectionFrame.SelectionConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    if (ifAttention == 1) {
                                        unfollowUser(dynamicBean.getUserId(), dynamicBean.getNickName(),false);
                                    } else if (ifAttention == 2) {
                                        unfollowUser(dynamicBean.getUserId(), dynamicBean.getNickName(),true);
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        } else {
                            followUser(dynamicBean.getUserId());
                        }
                        break;
                    case R.id.view_great:
                        // Only stored here; onDynamicPraised and the praise error callbacks use
                        // it.
                        praiseView = (DynamicPraiseView) view;
                        ((DynamicDetailsPresenter) presenter).praiseDynamic(dynamicBean);
                        break;
                    case R.id.tv_comment:
                        // A value of 1 from getIsAllowComment() blocks commenting with a toast and
                        // leaves the input untouched.
                        if (dynamicBean.getIsAllowComment() == 1) {
                            ToastUtils.showToast(mContext, getResources().getString(R.string.tips_for_forbidden_comment));
                            return;
                        }
                        // Clearing the tag and replyTarget switches the send button back to
                        // posting a top-level comment.
                        commentEdit.setTag(null);
                        commentEdit.setHint("写评论...");
                        replyTarget = null;
                        KeyboardHelper.showKeyboard(mContext, commentEdit);
                        break;
                }

            }

            @Override
            public void onPlayComplete() {

            }

            @Override
            public void onPlayingChanged(boolean play) {

            }
        });
        adapter.setTopicClickListener(new DynamicAdapter.OnTopicClickListener() {
            @Override
            public void onTopicClick(String topic) {
                TopicDynamicActivity2.startTopicActivity(DynamicDetailsActivity2.this, topic, REQUEST_TOPIC);
            }
        });
        adapter.setImageClickListener(new DynamicAdapter.ImageClickListener() {
            @Override
            public void onImageClick(boolean isTransmit, RecyclerView recyclerView, View view, DynamicBean bean, String clickedImageUrl, int clickPosition) {
                // An empty URL means no single image was hit, so the whole bean is opened in a new
                // details screen instead of the pager.
                if (TextUtils.isEmpty(clickedImageUrl)) {
                    DynamicDetailsActivity2.start(DynamicDetailsActivity2.this, bean, REQUEST_DETAILS);
                    return;
                }
                // Kept for the exit shared-element mapping in initExitSharedElementCallback.
                gridRecyclerView = recyclerView;
                // isTransmit chooses between the forwarded original's images and the post's own
                // images; both branches open the pager at clickPosition.
                PublicMessage.Body body = isTransmit ? bean.getTransmitBody() : bean.getBody();
                if (recyclerView != null) {
                    List<PublicMessage.Resource> imageList = ((BaseQuickAdapter) gridRecyclerView.getAdapter()).getData();
                    ImagePagerActivity.start(DynamicDetailsActivity2.this, extractImageUrls(imageList), body.getImages().get(clickPosition).getOriginalUrl(), clickPosition, view);
                } else {
                    ImagePagerActivity.start(DynamicDetailsActivity2.this, extractImageUrls(body.getImages()), body.getImages().get(clickPosition).getOriginalUrl(), clickPosition, view);
                }

            }
        });
        adapter.setUserClickListener(new DynamicAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(String userName, String nickName, String userId) {
                // Same settings switch as the status card: getIsDynamic() == 1 opens
                // PersonalCenterActivity1, otherwise PersonalCenterActivity.
                if(LoginUserHelper.getSettings().getIsDynamic()==1)
                    PersonalCenterActivity1.start(mContext,userId);
                else
                    PersonalCenterActivity.start(mContext, userId);

            }
        });
        return adapter;
    }

    private void showShareDialog(final DynamicBean dynamicBean) {
        ShareDynamicDialog dialog = new ShareDynamicDialog(this, dynamicBean, new ShareDynamicDialog.OnShareListener() {
            @Override
            public void onShareDynamic() {
                // Forwards the activity's own dynamicBean field with its flag; the publish result
                // comes back as REQUEST_SHARE_PUBLISH, which returns it to the caller and
                // finishes.
                PublishDynamicActivity.startForwardFromActivity(DynamicDetailsActivity2.this, REQUEST_SHARE_PUBLISH, DynamicDetailsActivity2.this.dynamicBean, DynamicDetailsActivity2.this.dynamicBean.getFlag());
            }
        });
        dialog.show();
    }

    private void openDynamic(DynamicBean bean, int requestId) {
        // Item type 103 opens the video details screen; every other item type reopens this
        // activity.
        if (bean.getItemType() == 103) {
            DynamicVideoDetailsActivity3.startFromActivity(this, requestId, bean);
        } else {
            DynamicDetailsActivity2.start(this, bean, requestId);
        }
    }

    /**
     * A new popup is built on every long press. Its label names the opposite action: with on true
     * it shows the speakphone_off text, and a tap goes through onClick to the presenter's
     * toggleSpeakerphone.
     */
    private void initSpeakerPopup(boolean on) {
        speakerPopup = new PopupWindow(mContext);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popu_speakonphone, null);
        TextView speakPhoneText = (TextView) contentView.findViewById(R.id.tv_speakonphone);
        speakPhoneText.setText(on ? getResources().getString(R.string.speakphone_off) : getResources().getString(R.string.speakphone_on));
        speakPhoneText.setOnClickListener(this);
        speakerPopup.setOutsideTouchable(true);
        // A background drawable is set, here fully transparent, so that touches outside the popup
        // dismiss it.
        speakerPopup.setBackgroundDrawable(new ColorDrawable(0));
        speakerPopup.setContentView(contentView);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the stored speaker preference on each resume without a toast; with no stored
        // value the speaker is turned on.
        boolean flag = !PreferenceHelper.getBoolean(mContext, "SPEAKERPHONE_OFF", false);
        setSpeakerphone(flag, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops while the screen is not in front, both for the inline video and for audio
        // played through AudioManagerHelper.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        AudioManagerHelper.getInstance().pausePlay();

    }

    /**
     * Returns the original URLs in the same order; a null list gives an empty list, not null.
     */
    private List<String> extractImageUrls(List<PublicMessage.Resource> resources) {
        List<String> urls = new ArrayList<>();
        if (resources != null) {
            for (int i = 0; i < resources.size(); i++) {
                urls.add(resources.get(i).getOriginalUrl());
            }
        }
        return urls;
    }

    /**
     * Following takes two requests: this one fetches the full User for the id, and only a response
     * that passes ResponseChecker goes on to followUser(User); network failure shows a network
     * error toast.
     */
    private void followUser(final String toUserId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginUserHelper.getSelfStatus(mContext).accessToken);
        params.put("userId", toUserId);
        HttpHelper.newBuilder().url(LoginUserHelper.getAppConfig().userGetUrl).params(params).build().execute(new ResponseCallback<User>(User.class) {
            @Override
            public void onResponse(ApiResponse<User> response) {
                if (ResponseChecker.checkSuccess(mContext, response)) {
                    User user = response.getData();
                    followUser(user);
                }
            }

            @Override
            public void onFailure(Call arg0, Exception arg1) {
                ToastUtils.showNetError(mContext);
            }
        });
    }


    /**
     * Sends the follow request and updates local state by the result's type. Types 1 and 3 store
     * friend status 1 and ifAttention 1; types 2 and 4 store status 2 and ifAttention 2 with a
     * different notice text; type 5 shows a failure toast. Any other type only saves the friend
     * relation.
     */
    private void followUser(final User user) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginUserHelper.getSelfStatus(mContext).accessToken);
        params.put("toUserId", user.getUserId());
        HttpHelper.newBuilder().url(LoginUserHelper.getAppConfig().addAttentionUrl).params(params).build().execute(new ResponseCallback<AddAttentionResult>(AddAttentionResult.class) {
            @Override
            public void onResponse(ApiResponse<AddAttentionResult> apiResponse) {
                if (apiResponse.getResultCode() == 1 && apiResponse.getData() != null) {
                    FriendRelationHelper.saveFriendRelation(LoginUserHelper.getSelf(mContext).getUserId(), user);
                    if ((apiResponse.getData().getType() == 1) || (apiResponse.getData().getType() == 3)) {
                        // Because && binds tighter than ||, the notice is sent when the user has
                        // no friends record, or when replyStatus is not 2, isBeenBlack is not 1
                        // and isFollowed is 0. Example: a friends record with replyStatus 2 sends
                        // nothing.
                        if (user.getFriends() == null || (user.getFriends().getReplyStatus() != 2 && user.getFriends().getIsBeenBlack() != 1) && apiResponse.getData().getIsFollowed() == 0) {
                            sendFriendMessage(LoginUserHelper.getSelf(mContext).getUserId(), dynamicBean.getUserId(),
                                    LoginUserHelper.getSelf(mContext).getNickName() + "关注了你");
                        }
                        // The server's isBeenBlack flag is mirrored into FriendDao; the friend
                        // status is set to 1 in both branches.
                        if (user.getFriends() != null && user.getFriends().getIsBeenBlack() == 1) {
                            FriendDao.getInstance().updateBeBlack(user.getUserId(), 1);
                            FriendDao.getInstance().updateFriendStatus(user.getUserId(), 1);
                        } else {
                            FriendDao.getInstance().updateBeBlack(user.getUserId(), 0);
                            FriendDao.getInstance().updateFriendStatus(user.getUserId(), 1);
                        }
                        dynamicBean.setIfAttention(1);
                        // Refreshes whichever view shows the follow button: the status card when
                        // it is in use, otherwise row 0 of the header adapter.
                        if (statusAdapter != null && statusAdapter.getAttentionStatus() == 1 || statusAdapter.getAttentionStatus() == -1) {
                            statusAdapter.notifyDataSetChanged();
                        } else if (dynamicAdapter != null) {
                            dynamicBean.setIfAttention(1);
                            dynamicAdapter.notifyItemChanged(0);
                        }
                        ToastUtils.showToast(DynamicDetailsActivity2.this, "关注对方成功");
                    } else if ((apiResponse.getData().getType() == 2) || (apiResponse.getData().getType() == 4)) {
                        if (user.getFriends() == null || (user.getFriends().getReplyStatus() != 2 && user.getFriends().getIsBeenBlack() != 1) && apiResponse.getData().getIsFollowed() == 0) {
                            sendFriendMessage(LoginUserHelper.getSelf(mContext).getUserId(), dynamicBean.getUserId(),
                                    LoginUserHelper.getSelf(mContext).getNickName() + "关注了你，你们已经是好友，可以互发语音");

                        }
                        FriendDao.getInstance().updateFriendStatus(user.getUserId(), 2);
                        dynamicBean.setIfAttention(2);
                        if (statusAdapter != null && statusAdapter.getAttentionStatus() != 0) {
                            statusAdapter.notifyDataSetChanged();
                        } else if (dynamicAdapter != null) {
                            dynamicBean.setIfAttention(2);
                            dynamicAdapter.notifyItemChanged(0);
                        }
                        ToastUtils.showToast(DynamicDetailsActivity2.this, "关注对方成功");
                    } else if (apiResponse.getData().getType() == 5) {
                        ToastUtils.showToastRes(DynamicDetailsActivity2.this, R.string.add_attention_failed);
                    }

                } else {
                    Toast.makeText(DynamicDetailsActivity2.this, apiResponse.getResultMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // On transport failure two toasts are shown, one for the greeting failure and one
                // generic data error.
                Toast.makeText(DynamicDetailsActivity2.this, R.string.tip_hello_failed, Toast.LENGTH_SHORT).show();
                ToastUtils.showErrorData(DynamicDetailsActivity2.this);
            }
        });
    }

    /**
     * Builds an outgoing chat message from the logged-in user, sends it through MessageManager,
     * and also saves it to the local single-chat history under toUserId. The packet id is a random
     * UUID with its four dashes removed, so 32 hex characters.
     */
    private void sendFriendMessage(String fromId, String toUserId, String mBody) {
        final ChatMessage message = new ChatMessage();
        message.setFromUserId(fromId);
        message.setFromUserName(LoginUserHelper.getSelf(mContext).getNickName());
        message.setToUserId(toUserId);
        message.setContent(mBody);
        message.setType(1);
        message.setMsgType(11);
        message.setMySend(true);
        message.setMessageState(1);
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtils.getCurrentTime());
        MessageManager.getInstance().sendMessage(message);
        ChatMessageDao.getInstance().saveNewSingleChatMessage(toUserId, message);
    }


    /**
     * Cancels the follow on the server. With delete true it also records a new-friend entry for
     * the removal, changes that entry's state, notifies new-friend listeners, and stores friend
     * status 5 and ifAttention 5. With delete false it stores status 0 and ifAttention 0.
     */
    private void unfollowUser(final String userId, final String nickName, boolean delete) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginUserHelper.getSelfStatus(mContext).accessToken);
        params.put("toUserId", userId);
        HttpHelper.newBuilder().url(LoginUserHelper.getAppConfig().cancelAttentionUrl).params(params).build().execute(new ResponseCallback<Void>(Void.class) {
            @Override
            public void onResponse(ApiResponse<Void> response) {
                if (response.getResultCode() == 1) {
                    // delete is true only when the recorded relation was 2 at the time of the
                    // confirm dialog.
                    if (delete) {
                        ChatMessage unFriendsMessage = new ChatMessage();
                        unFriendsMessage.setContent("你取关了" + nickName + "，解除好友关系");
                        unFriendsMessage.setTimeSend(TimeUtils.getCurrentTime());
                        NewFriendMessage newFriendMessage = NewFriendMessage.createWillSendMessage(LoginUserHelper.getLoginUser(MyApplication.getInstance()), 615, null, userId, nickName);
                        NewFriendDao.getInstance().createOrUpdateNewFriend(newFriendMessage);
                        NewFriendDao.getInstance().changeNewFriendState(newFriendMessage.getUserId(), 27);
                        XmppListenerManager.getInstance().notifyNewFriend(LoginUserHelper.getSelf(mContext).getUserId(), newFriendMessage, true);
                        YuewanSDK.getDBDao(FriendDao.class).updateFriendStatus(newFriendMessage.getUserId(), 5);
                        dynamicBean.setIfAttention(5);
                    } else {
                        YuewanSDK.getDBDao(FriendDao.class).updateFriendStatus(userId, 0);
                        dynamicBean.setIfAttention(0);
                    }

                    if (statusAdapter != null && statusAdapter.getAttentionStatus() != 0) {
                        statusAdapter.notifyDataSetChanged();
                    } else if (dynamicAdapter != null) {
                        dynamicAdapter.notifyItemChanged(0);
                    }
                    ToastUtils.showToast(mContext, "取消关注成功");
                } else {
                    ToastUtils.showToast(DynamicDetailsActivity2.this, response.getResultMsg());
                }
            }

            @Override
            public void onFailure(Call arg0, Exception arg1) {
                // Transport failure is only logged; the user sees no message and local state is
                // not changed.
                Log.e("DynamicDetails", "e;" + arg1.getMessage());
            }
        });

    }

    /**
     * Shared confirmation for every unfollow path; the listener's onConfirm performs the unfollow,
     * and onCancel does nothing.
     */
    private void showConfirmDialog(SelectionFrame.SelectionConfirmListener listener) {
        SelectionFrame selectionFrame = new SelectionFrame(this);
        selectionFrame.setDialogContent(getString(R.string.dialog_title), getString(R.string.sure_cancel_attention), listener);
        selectionFrame.show();
    }

    @Override
    protected void onDestroy() {
        // The video view is released before the receiver and EventBus are unregistered, and
        // super.onDestroy runs last.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.release(true);
        }
        unregisterRemarkReceiver(mContext);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Copies the pager's extras for onMapSharedElements, which runs after this during the
        // return transition.
        reenterBundle = new Bundle(data.getExtras());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The first time only, the loaded bean replaces the intent's bean while keeping the forwarded
     * body's width and height and the current value from the intent's bean, and the header adapter
     * is built from it. Later calls reuse the existing header. It then refreshes the comment
     * count, shows the header, starts any forwarded video, and requests the first comment page.
     */
    @Override
    public void onDynamicLoaded(DynamicBean dynamicBean) {
        titleText.setText(dynamicBean.getNickName() + "的动态");
        if (dynamicAdapter == null) {
            PublicMessage.Body transmitedBody = dynamicBean.getTransmitBody();
            if (transmitedBody != null) {
                // Size values come from the bean passed in by the caller, since the loaded bean's
                // transmit body takes them from there.
                transmitedBody.setHeight(this.dynamicBean.getTransmitBody().getHeight());
                transmitedBody.setWidth(this.dynamicBean.getTransmitBody().getWidth());
            }

            dynamicBean.setActive(true);
            // current is carried over and later used as the seek position in playVideo, so a video
            // resumes where the caller left it.
            dynamicBean.setCurrent(this.dynamicBean.getCurrent());
            this.dynamicBean = dynamicBean;
            dynamicAdapter = createDynamicAdapter(dynamicBean);
        }
        commentAdapter.setCommentCount(dynamicBean.getCount().getComment());
        // Row 0 of the comment list is refreshed only when the list is not empty, to show the new
        // count.
        if (comments.size() > 0) {
            commentAdapter.notifyItemChanged(0);
        }
        adapters.add(dynamicAdapter);
        delegateAdapter.setAdapters(adapters);
        delegateAdapter.notifyDataSetChanged();
        if (dynamicBean.getTransmitBody() != null && dynamicBean.getTransmitBody().getVideos() != null && dynamicBean.getTransmitBody().getVideos().size() > 0) {
            // Playback is posted 200 ms later so the header row has a chance to be laid out;
            // playVideo finds it with findViewByPosition(0) and does nothing if it is still
            // missing.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playVideo(dynamicBean.getTransmitBody().getVideos().get(0).getOriginalUrl(), dynamicBean.getCurrent());
                }
            }, 200);

        }
        ((DynamicDetailsPresenter) presenter).loadComments(dynamicBean.getMessageId(), "", commentPage++, pageSize);
    }

    /**
     * Adds a fresh IjkVideoView into the header row's video container, starts it and seeks to
     * current milliseconds; nothing happens if row 0 or its container is not present.
     */
    private void playVideo(String url, int current) {
        View view = layoutManager.findViewByPosition(0);
        if (view != null) {
            FrameLayout videoviewContianer = (FrameLayout) view.findViewById(R.id.videoview_container);
            if (videoviewContianer == null) {
                return;
            }
            videoView = new IjkVideoView(mContext);
            videoviewContianer.addView(videoView);
            videoView.setVideoPath(url);
            videoView.start();
            videoView.seekTo(current);
        }
    }

    /**
     * Replaces the bean and derives ifAttention from the local Friend record: status 1 or 2 gives
     * 1, no record gives 0, and any other status keeps the server value. The header is emptied
     * with a null bean, and the status card is shown with attention status 1 and the input bar
     * hidden.
     */
    @Override
    public void onDynamicRefreshed(DynamicBean dynamicBean, String action) {
        titleText.setText(dynamicBean.getNickName() + "的动态");
        this.dynamicBean = dynamicBean;
        Friend friend = FriendDao.getInstance().getFriend(dynamicBean.getUserId());
        if (friend != null) {
            if (friend.getStatus() == 1 || friend.getStatus() == 2) {
                dynamicBean.setIfAttention(1);
            }
        } else {
            dynamicBean.setIfAttention(0);
        }

        if (dynamicAdapter != null) {
            dynamicAdapter.setDynamicBean(null);
            dynamicAdapter.notifyDataSetChanged();
        }
        if (statusAdapter != null) {
            statusAdapter.setDynamicBean(dynamicBean);
            // The new bean is flagged as deleted; onBackPressed and the back button then return it
            // with that flag set.
            dynamicBean.setDelete(true);
            statusAdapter.setAttentionStatus(1);
            // contains guards against adding the status card twice when refresh callbacks repeat.
            if (!adapters.contains(statusAdapter)) {
                adapters.add(statusAdapter);
            }
            delegateAdapter.setAdapters(adapters);
            delegateAdapter.notifyDataSetChanged();
            statusAdapter.notifyDataSetChanged();
            sendButton.setVisibility(View.GONE);
            inputView.setVisibility(View.GONE);

        }
    }

    @Override
    public void onFollowFailed() {
        ToastUtils.showErrorData(mContext);
    }

    /**
     * Same flow as onDynamicRefreshed, except that the status card uses attention status 2 and the
     * bean is not flagged as deleted.
     */
    @Override
    public void onDynamicReloaded(DynamicBean dynamicBean) {
        titleText.setText(dynamicBean.getNickName() + "的动态");
        this.dynamicBean = dynamicBean;
        Friend friend = FriendDao.getInstance().getFriend(dynamicBean.getUserId());
        if (friend != null) {
            if (friend.getStatus() == 1 || friend.getStatus() == 2) {
                dynamicBean.setIfAttention(1);
            }
        } else {
            dynamicBean.setIfAttention(0);
        }

        if (dynamicAdapter != null) {
            dynamicAdapter.setDynamicBean(null);
            dynamicAdapter.notifyDataSetChanged();
        }
        if (statusAdapter != null) {
            statusAdapter.setDynamicBean(dynamicBean);
            statusAdapter.setAttentionStatus(2);
            if (!adapters.contains(statusAdapter)) {
                adapters.add(statusAdapter);
            }
            delegateAdapter.setAdapters(adapters);
            delegateAdapter.notifyDataSetChanged();
            statusAdapter.notifyDataSetChanged();
            sendButton.setVisibility(View.GONE);
            inputView.setVisibility(View.GONE);

        }
    }

    @Override
    public void onRefreshDone() {


    }

    @Override
    public void onLoadMoreDone() {

    }

    @Override
    public void onRepliesLoaded(List<Comment> list) {

    }

    @Override
    public void onRepliesLoadError(String errMsg) {

    }

    @Override
    public void onRepliesLoadFailed() {

    }

    @Override
    public void onCommentDeleteError(String errMsg) {

    }

    @Override
    public void onDynamicReloadError(String errMsg) {

    }

    @Override
    public void onDeleteDynamicError(String errMsg) {

    }

    @Override
    public void onScopeChangeError(String errMsg) {

    }

    /**
     * Updates the screen after a top-level comment succeeds. The first comment also inserts the
     * Comment(Long.MAX_VALUE) entry that onCommentsLoaded adds before the first page. Both the
     * post's count and the adapter's count go up by one (for example 4 becomes 5), the input is
     * cleared and the keyboard hidden. The new comment is then added and the list re-sorted with
     * Comment's natural order.
     */
    @Override
    public void onCommentSent(Comment comment) {
        toggleNoCommentTip(false);
        if (comments.size() == 0) {
            comments.add(new Comment(Long.MAX_VALUE));
        }

        PublicMessage.Count count = dynamicBean.getCount();
        if (count != null) {
            count.setComment(count.getComment() + 1);
            if (dynamicAdapter != null) {
                dynamicAdapter.notifyItemChanged(0);
            }
        }
        commentAdapter.setCommentCount(commentAdapter.getCommentCount() + 1);
        // Re-enabled here because the reply path disables the button; the top-level path never
        // disables it.
        sendButton.setEnabled(true);
        ToastUtils.showToast(mContext, getResources().getString(R.string.tips_comment_success));
        replyTarget = null;
        commentEdit.setText("");
        commentEdit.setHint("写评论...");
        commentEdit.clearFocus();
        KeyboardHelper.hideKeyboard(mContext, commentEdit);
        comments.add(comment);
        Collections.sort(comments);
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCommentSendError(String errMsg) {
        // Only the button is restored; the typed text stays so it can be sent again.
        sendButton.setEnabled(true);
    }

    @Override
    public void onCommentSendFailed() {
        sendButton.setEnabled(true);
    }

    /**
     * Updates the parent comment's reply preview after a reply succeeds. The reply is added and
     * the preview re-sorted; when replyNum was already 3 or more, the last entry is dropped.
     * Example: replyNum 3 with three previews ends with three previews and replyNum 4, while
     * replyNum 1 with one preview ends with two previews and replyNum 2.
     */
    @Override
    public void onReplySent(Comment targetComment, Comment targetReply) {
        sendButton.setEnabled(true);
        replyTarget = null;
        commentEdit.setTag(null);
        commentEdit.setText("");
        commentEdit.setHint("写评论...");
        commentEdit.clearFocus();
        ToastUtils.showToast(mContext, getResources().getString(R.string.tips_comment_success));
        KeyboardHelper.hideKeyboard(mContext, commentEdit);
        Comment.CommentReplyBean commentReplyBean = targetComment.getCommentReply();
        // Any exception inside this block skips the comment-row refreshes, but the post count
        // below is still incremented.
        try {
            if (commentReplyBean == null) {
                targetComment.setCommentReply(new Comment.CommentReplyBean());
            }

            targetComment.getCommentReply().getReply().add(targetReply);
            Collections.sort(targetComment.getCommentReply().getReply());
            if (targetComment.getCommentReply().getReplyNum() >= 3) {
                targetComment.getCommentReply().getReply().remove(targetComment.getCommentReply().getReply().size() - 1);
            }
            targetComment.getCommentReply().setReplyNum(targetComment.getCommentReply().getReplyNum() + 1);
            // replyCount is always set equal to the new replyNum.
            targetComment.getCommentReply().setReplyCount(targetComment.getCommentReply().getReplyNum());
            int commentPosition = comments.indexOf(targetComment);
            commentAdapter.setCommentCount(commentAdapter.getCommentCount() + 1);
            commentAdapter.notifyItemChanged(0);
            commentAdapter.notifyItemChanged(commentPosition);
        } catch (Exception e) {

        }
        PublicMessage.Count count = dynamicBean.getCount();
        if (count != null) {
            count.setComment(count.getComment() + 1);
            dynamicAdapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onReplySendError(String errorMsg) {
        sendButton.setEnabled(true);
    }

    @Override
    public void onSendFailed() {
        sendButton.setEnabled(true);
        ToastUtils.showNetError(mContext);
    }

    /**
     * Handles a page of comments. The tip adapter is created with its text on the first call only,
     * by isAllowComment. The first page (commentPage == 1) inserts the Comment(Long.MAX_VALUE)
     * entry when non-empty, or shows the tip when empty. The page size decides how refreshLayout
     * is told about the end of data, and the comment adapter joins `adapters` once.
     */
    @Override
    public void onCommentsLoaded(List<Comment> list) {
        if (dynamicBean.getIsAllowComment() != 1) {
            showNoCommentTip(getResources().getString(R.string.tip_no_comment));
        } else {
            showNoCommentTip("");
        }
        if (commentPage == 1 && list.size() > 0) {
            comments.add(new Comment(Long.MAX_VALUE));
        }
        if (commentPage == 1 && list.size() == 0) {
            toggleNoCommentTip(true);
        }
        // A page shorter than pageSize (20) counts as the last one. Example: a first page of 7
        // takes the commentPage == 1 branch, a later page of 12 takes the other branch, and a full
        // page of 20 takes the final else.
        if (list.size() < pageSize) {
            if (commentPage > 1) {
                refreshLayout.f();
                refreshLayout.n(false);
            } else {
                refreshLayout.b(false);
            }

        } else {
            refreshLayout.d();
        }
        // The new page is appended after what is already loaded; no sort runs here, so order comes
        // from the server.
        comments.addAll(list);
        if (!adapters.contains(commentAdapter)) {
            adapters.add(commentAdapter);
            delegateAdapter.setAdapters(adapters);
            delegateAdapter.notifyDataSetChanged();
        } else {
            commentAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onCommentsLoadError(String errMsg) {
        // The load error only touches refreshLayout; the comment list and tip are left as they
        // were.
        refreshLayout.d();
    }

    @Override
    public void onPraiseError(String errMsg) {
        // Re-enables the praise view after a server-reported error so the user can tap again.
        praiseView.setEnabled(true);
    }

    @Override
    public void onPraiseFailed() {
        praiseView.setEnabled(true);
        ToastUtils.showErrorData(mContext);
    }

    @Override
    public void onCommentsLoadFailed() {
        refreshLayout.d();
        // Only a failed first page shows the tip; a failed later page keeps the loaded comments.
        if (commentPage == 1) {
            showNoCommentTip(dynamicBean.getIsAllowComment() != 1 ? getResources().getString(R.string.tip_no_comment) : "");
            toggleNoCommentTip(true);
        }
        ToastUtils.showToast(mContext, mContext.getString(R.string.tip_comment_load_error));
    }

    /**
     * Updates counts and rows after the server deletes a comment. Example: one real comment plus
     * the Comment(Long.MAX_VALUE) entry gives a size of 2; removing the real comment leaves 1,
     * that entry is removed too, the size becomes 0 and the tip is shown. A comment that still has
     * replies is only marked and stays in the list.
     */
    @Override
    public void onCommentDeleted(Comment comment) {
        commentAdapter.setCommentCount(commentAdapter.getCommentCount() - 1);
        if (comments.size() > 0) {
            commentAdapter.notifyItemChanged(0);
        }
        removeComment(comment);
        // A size of 1 is taken to mean only the extra entry is left, so it is removed to leave an
        // empty list.
        if (comments.size() == 1) {
            comments.remove(0);
            commentAdapter.notifyDataSetChanged();
        }
        toggleNoCommentTip(comments.size() == 0);
        PublicMessage.Count count = dynamicBean.getCount();
        if (count != null) {
            count.setComment(count.getComment() - 1);
            dynamicAdapter.notifyItemChanged(0);
        }
        ToastUtils.showToast(this, getResources().getString(R.string.delete_success));
    }

    @Override
    public void onAttentionError(String errorMsg) {
        // Shows the loading indicator with the error text; onReloadRequested hides it again.
        showLoading(errorMsg);
    }

    @Override
    public void onReloadRequested() {
        hideLoading();
    }

    /**
     * Starts a reply from a comment row. The tag always holds the top-level comment that owns the
     * thread, and replyTarget holds the exact comment or reply being answered, whose nickname goes
     * into the hint. A tap on the more view opens the full reply sheet instead.
     */
    @Override
    public void onCommentClick(View view, Comment targetComment, Comment targetReply) {
        if (view.getId() == R.id.long_click_view || view.getId() == R.id.tv_comment || view.getId() == R.id.transmit_root || view.getId() == R.id.tv_transmit_comment) {
            KeyboardHelper.showKeyboard(mContext, commentEdit);
            if (targetReply == null) {
                replyTarget = targetComment;
                commentEdit.setTag(targetComment);
            } else {
                commentEdit.setTag(targetComment);
                replyTarget = targetReply;
            }
            if (replyTarget != null) {
                commentEdit.setHint("回复 " + replyTarget.getNickName());
            }
        }

        if (view.getId() == R.id.tv_more) {
            showMoreComment(targetComment);
        }
    }

    @Override
    public void onCommentAvatarClick(View view, Comment targetComment, Comment targetReply) {
        if (targetReply == null) {
            PersonalCenterActivity.start(this, targetComment.getUserId());
        } else {
            PersonalCenterActivity.start(this, targetReply.getUserId());
        }
    }

    @Override
    public void onCommentViewAllClick(View view, Comment targetComment, Comment targetReply) {
        // The expand flag is set on the reply when one was tapped, but the row refreshed below is
        // always the parent comment's position.
        if (targetReply != null) {
            targetReply.setViewAllText(true);
        } else if (targetComment != null) {
            targetComment.setViewAllText(true);
        }
        int position = comments.indexOf(targetComment);
        commentAdapter.notifyItemChanged(position);
    }

    /**
     * Opens the copy/delete/report popup for a long-pressed comment or reply. The TextView to
     * highlight is found from whichever view was pressed, and it stays selected until the popup is
     * dismissed. The popup is placed 60dp right of and 50dp above the text's top-left corner on
     * screen.
     */
    @Override
    public void onCommentLongClick(BaseQuickAdapter adapter, View view, Comment targetComment, Comment targetReply) {
        if (view.getId() == R.id.transmit_root || view.getId() == R.id.tv_transmit_comment || view.getId() == R.id.tv_comment || view.getId() == R.id.long_click_view) {
            TextView commentText = null;
            if (view.getId() == R.id.long_click_view) {
                // The long-click overlay is a sibling of the comment text, so the text is looked
                // up through the overlay's parent.
                commentText = (TextView) ((ViewGroup) view.getParent()).findViewById(R.id.tv_comment);
            } else if (view.getId() == R.id.transmit_root) {
                commentText = (TextView) view.findViewById(R.id.tv_transmit_comment);
            } else {
                commentText = (TextView) view;
            }
            if (commentText == null) {
                Log.e("DynamicDetails", "找不到长按 textview ");
                return;
            }
            commentText.setSelected(true);
            int position[] = new int[2];
            commentText.getLocationOnScreen(position);

            if (targetReply == null) {
                // Cleared for a top-level comment and set for a reply, so later praise refreshes
                // know which adapter owns the row.
                this.longClickAdapter = null;
                selectedComment = targetComment;
                showCopyMenu(targetComment, commentText);
                copyPopup.showAtLocation(refreshLayout, Gravity.NO_GRAVITY, position[0] + DensityUtils.dp2px(DynamicDetailsActivity2.this, 60), position[1] - DensityUtils.dp2px(DynamicDetailsActivity2.this, 50));
            } else {
                this.longClickAdapter = adapter;
                selectedComment = targetReply;
                showCopyMenu(targetReply, commentText);
                copyPopup.showAtLocation(refreshLayout, Gravity.NO_GRAVITY, position[0] + DensityUtils.dp2px(DynamicDetailsActivity2.this, 60), position[1] - DensityUtils.dp2px(DynamicDetailsActivity2.this, 50));
            }
        }
    }

    @Override
    public void onCommentPraiseClick(BaseQuickAdapter adapter, View view, Comment targetComment, Comment targetReply) {
        // The view is stored before the request; onCommentPraised animates it, and the error
        // callbacks re-enable it.
        praiseView = (DynamicPraiseView) view;
        if (targetReply == null) {
            this.longClickAdapter = null;
            ((DynamicDetailsPresenter) presenter).praiseComment(targetComment);
        } else {
            this.longClickAdapter = adapter;
            ((DynamicDetailsPresenter) presenter).praiseComment(targetReply);
        }
    }

    /**
     * Reuses one popup view and one 120x37dp window across long presses and only rebinds their
     * content. The pressed TextView is stored as the view's tag so the dismiss listener can
     * unselect it. Own comments show delete and hide report; other users' comments show report,
     * with delete INVISIBLE rather than GONE so it still takes its layout space.
     */
    private void showCopyMenu(Comment targetComment, TextView textView) {
        if (popupView == null) {
            popupView = LayoutInflater.from(mContext).inflate(R.layout.popu_copy_or_delete, null);
        }
        popupView.setTag(textView);
        if (copyPopup == null) {
            copyPopup = new PopupWindow(DensityUtils.dp2px(mContext, 120), DensityUtils.dp2px(mContext, 37));
        }
        copyText = (TextView) popupView.findViewById(R.id.tv_copy);
        deleteText = (TextView) popupView.findViewById(R.id.tv_delete);
        reportText = (TextView) popupView.findViewById(R.id.tv_report);
        copyText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        reportText.setOnClickListener(this);

        // Ownership is a plain comparison of the comment's user id with the logged-in user's id.
        if (targetComment.getUserId().equals(LoginUserHelper.getUserId(mContext))) {
            deleteText.setVisibility(View.VISIBLE);
            deleteText.setEnabled(true);
            reportText.setVisibility(View.GONE);
        } else {
            deleteText.setVisibility(View.INVISIBLE);
            deleteText.setEnabled(false);
            reportText.setVisibility(View.VISIBLE);
        }
        copyPopup.setContentView(popupView);
        copyPopup.setTouchable(true);
        copyPopup.setOutsideTouchable(true);
        copyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                TextView tag = (TextView) popupView.getTag();
                if (tag != null) {
                    tag.setSelected(false);
                }
            }
        });


    }

    /**
     * Runs on the main thread through EventBus when another screen deletes a comment; it only
     * removes the row and leaves all counts unchanged.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeleteCommentEvent(EventDeleteComment event) {
        if (event.comment != null) {
            removeComment(event.comment);
        }

    }

    /**
     * Finds the comment by commentId, first among top-level comments, then among each comment's
     * loaded reply previews. A top-level match with replies is marked with status 1 and kept so
     * its replies stay visible; without replies it is removed. A reply match lowers replyNum
     * (never below 0) and removes the preview. The loop stops at the first match.
     */
    private void removeComment(Comment targetComment) {
        for (int i = 0; i < comments.size(); i++) {
            if (targetComment.getCommentId().equals(comments.get(i).getCommentId())) {
                targetComment.setStatus(1);
                Comment.CommentReplyBean commentReplyBean = targetComment.getCommentReply();
                if (commentReplyBean != null && commentReplyBean.getReplyNum() > 0) {
                    commentAdapter.notifyItemChanged(i);
                } else {
                    comments.remove(i);
                    commentAdapter.notifyItemRemoved(i);
                }
                return;
            } else {
                Comment.CommentReplyBean replyBean = comments.get(i).getCommentReply();
                if (replyBean != null) {
                    List<Comment> replyList = replyBean.getReply();
                    if (replyList != null) {
                        for (int j = 0; j < replyList.size(); j++) {
                            if (targetComment.getCommentId().equals(replyList.get(j).getCommentId())) {
                                // Example: replyNum 1 becomes 0, and replyNum 0 stays 0 instead of
                                // turning negative.
                                replyBean.setReplyNum(replyBean.getReplyNum() > 1 ? replyBean.getReplyNum() - 1 : 0);
                                commentAdapter.notifyItemChanged(0);
                                targetComment.setStatus(1);
                                replyList.remove(j);
                                commentAdapter.notifyItemChanged(i);
                                return;

                            }
                        }
                        Log.i("DynamicDetails", "commentReplyBean count:" + replyBean.getReplyNum() + "   size:" + replyBean.getReply().size());
                    }
                }
            }
        }


    }

    /**
     * Hides the keyboard, then creates and shows the all-replies sheet after 200 ms; the sheet's
     * change listener refreshes the parent comment's row by its index in `comments`.
     */
    private void showMoreComment(Comment targetComment) {
        KeyboardHelper.hideKeyboard(mContext, commentEdit);
        commentEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                moreCommentDialog = MoreCommentBottomSheetDialogFragment.newInstance(targetComment, dynamicBean.getMessageId());
                moreCommentDialog.setOnCommentChangedListener(new MoreCommentBottomSheetDialogFragment.OnCommentChangedListener() {
                    @Override
                    public void onCommentChanged(Comment comment) {
                        int position = comments.indexOf(comment);
                        commentAdapter.notifyItemChanged(position);
                    }
                });
                MoreCommentBottomSheetDialogFragment.showDialog(moreCommentDialog, getSupportFragmentManager());
            }
        }, 200L);
    }

    /**
     * Toggles the post's praise state based on what the bean held before the request. Praising
     * adds one to the count, updates the view's text, plays its animation and re-enables it when
     * the animation ends. Un-praising re-enables at once, subtracts one but never below 0, and
     * refreshes the header row with the "dynamic" payload.
     */
    @Override
    public void onDynamicPraised() {
        if (praiseView != null) {
            if (dynamicBean.getIsPraise() == 0) {
                ToastUtils.showToast(mContext, getResources().getString(R.string.tips_praise_success));
                dynamicBean.setIsPraise(1);
                dynamicBean.getCount().setPraise(dynamicBean.getCount().getPraise() + 1);
                praiseView.setText(String.valueOf(dynamicBean.getPraiseCountString()), true);
                praiseView.playAnimation();
                long duration = praiseView.getDuration();
                praiseView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        praiseView.setEnabled(true);
                    }
                }, duration);
            } else {
                praiseView.setEnabled(true);
                ToastUtils.showToast(mContext, getResources().getString(R.string.tips_cancle_praise_success));
                dynamicBean.getCount().setPraise(dynamicBean.getCount().getPraise() >= 1 ? dynamicBean.getCount().getPraise() - 1 : 0);
                dynamicBean.setIsPraise(0);
                dynamicAdapter.notifyItemChanged(0, "dynamic");
            }
        }

    }

    /**
     * Same toggle for a comment or reply. On un-praise the row is refreshed in the nested reply
     * adapter when a reply was the target, or in the comment list with the "parent_great" payload
     * otherwise. Example: praisesNumber 0 stays 0 when un-praising.
     */
    @Override
    public void onCommentPraised(Comment comment) {
        if (praiseView != null) {
            if (comment.getIsPraise() == 0) {
                ToastUtils.showToast(mContext, getResources().getString(R.string.tips_praise_success));
                comment.setIsPraise(1);
                comment.setPraisesNumber(comment.getPraisesNumber() + 1);
                praiseView.setText(String.valueOf(comment.getPraisesNumber()), true);
                praiseView.playAnimation();
                long duration = praiseView.getDuration();
                praiseView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        praiseView.setEnabled(true);
                    }
                }, duration);
            } else {
                ToastUtils.showToast(mContext, getResources().getString(R.string.tips_cancle_praise_success));
                praiseView.setEnabled(true);
                comment.setIsPraise(0);
                comment.setPraisesNumber(comment.getPraisesNumber() >= 1 ? comment.getPraisesNumber() - 1 : 0);
                if (longClickAdapter != null) {
                    int position = longClickAdapter.getData().indexOf(comment);
                    longClickAdapter.notifyItemChanged(position);
                } else {
                    int position = comments.indexOf(comment);
                    commentAdapter.notifyItemChanged(position, "parent_great");
                }

            }
        }
    }

    @Override
    public void onPraiseCancelError(String errMsg) {
        // The un-praise error only touches refreshLayout; the praise view is not re-enabled on
        // this path.
        refreshLayout.d();
    }

    @Override
    public void onCommentPraiseError(String errMsg) {
        praiseView.setEnabled(true);
    }

    @Override
    public void onCommentPraiseFailed() {
        ToastUtils.showErrorData(mContext);
        praiseView.setEnabled(true);
    }

    @Override
    public void onDeleteClick(View view) {
        // The result arrives in onDeleteSuccess, onDeleteError or onDeleteNetError.
        if (dynamicBean != null) {
            ((DynamicDetailsPresenter) presenter).deleteDynamic(dynamicBean.getMessageId());
        }
    }

    /**
     * Sends the post's id and current visibility to the scope picker; the chosen scope returns
     * under REQUEST_EDIT_SCOPE and goes to the presenter's updateScope.
     */
    @Override
    public void onEditScopeClick(View view) {
        if (dynamicBean != null) {
            DynamicScopeBean dynamicScopeBean = new DynamicScopeBean();
            dynamicScopeBean.setMessageId(dynamicBean.getMessageId());
            dynamicScopeBean.setVisible(dynamicBean.getVisible());
            SelectDynamicScopeActivity.startFromActivity(this, REQUEST_EDIT_SCOPE, dynamicScopeBean);
        }
    }

    @Override
    public void onReportClick(View view) {
        // Reports the whole post: the comment id argument is empty, while the comment report path
        // passes an empty post id instead.
        ReportWebActivity.start(mContext, dynamicBean.getUserId(), dynamicBean.getMessageId(), "");
    }

    /**
     * Returns the bean flagged as deleted with RESULT_OK, so the caller can drop the post, then
     * closes the screen.
     */
    @Override
    public void onDeleteSuccess() {
        ToastUtils.showToast(mContext, getResources().getString(R.string.tip_delete_dynamic_success));
        Intent intent = new Intent();
        intent.putExtra("DynamicBean", dynamicBean);
        dynamicBean.setDelete(true);
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    @Override
    public void onDeleteError() {
        ToastUtils.showErrorData(mContext);
    }

    @Override
    public void onDeleteNetError() {
        ToastUtils.showNetError(mContext);
    }

    @Override
    public void setSpeakerphone(boolean on, boolean mIsShowToast) {
        AudioManagerHelper.getInstance().setSpeakerphoneOn(on);
        if (mIsShowToast) {
            Toast toast = Toast.makeText(mContext, getResources().getString(on ? R.string.toast_speakphone_on : R.string.toast_speakphone_off), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Creates the tip adapter only once, so only the content from the first call is ever used;
     * later calls change nothing.
     */
    private void showNoCommentTip(String content) {
        if (noCommentAdapter == null) {
            noCommentAdapter = new NoCommentTipAdapter(this, content);
        }
    }

    private void toggleNoCommentTip(boolean show) {
        // Showing the tip requires noCommentAdapter to exist already. onCommentsLoaded and
        // onCommentsLoadFailed create it before calling this.
        if (show) {
            noCommentAdapter.setTipState(1);
            if (!adapters.contains(noCommentAdapter)) {
                adapters.add(noCommentAdapter);
                delegateAdapter.setAdapters(adapters);
                delegateAdapter.notifyDataSetChanged();
            } else {
                noCommentAdapter.notifyDataSetChanged();
            }
        } else {
            // Hiding only changes the tip's state; the adapter stays in `adapters`, so showing it
            // again needs only a notify.
            if (noCommentAdapter != null && adapters.contains(noCommentAdapter)) {
                noCommentAdapter.setTipState(0);
                noCommentAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onScopeChanged(DynamicScopeBean dynamicScopeBean) {
        // The scope's label for the toast is read from DynamicScopeBean.scope_tip_map by the new
        // visibility value.
        if (dynamicBean != null && dynamicScopeBean != null) {
            dynamicBean.setVisible(dynamicScopeBean.getVisible());
            dynamicAdapter.notifyItemChanged(0);
        }
        ToastUtils.showToast(mContext, getResources().getString(R.string.tips_edit_dynamic_scope_success) + DynamicScopeBean.scope_tip_map.get(dynamicScopeBean.getVisible()));

    }

    /**
     * Handles a post whose visibility changed. Local dynamic messages for it are updated first. If
     * the post is the user's own, it is reloaded by id; otherwise the status card is shown with
     * attention status -1, the more button is hidden and disabled, and the input bar is hidden.
     */
    @Override
    public void onDynamicVisibilityChanged(DynamicBean dynamicBean1, boolean isDynamicBelongToMe) {
        updateDynamicMessagesVisible(isDynamicBelongToMe);
        if (isDynamicBelongToMe) {
            ((DynamicDetailsPresenter) presenter).loadDynamicById(dynamicBean1.getMessageId());
        } else {
            if (statusAdapter != null) {

                // ifAttention comes from the local Friend record as in onDynamicRefreshed: status
                // 1 or 2 gives 1, no record gives 0, and other statuses keep the server value.
                Friend friend = FriendDao.getInstance().getFriend(dynamicBean1.getUserId());
                if (friend != null) {
                    if (friend.getStatus() == 1 || friend.getStatus() == 2) {
                        dynamicBean1.setIfAttention(1);
                    }
                } else {
                    dynamicBean1.setIfAttention(0);
                }
                moreButton.setVisibility(View.INVISIBLE);
                moreButton.setEnabled(false);
                statusAdapter.setAttentionStatus(-1);
                adapters.add(statusAdapter);
                delegateAdapter.setAdapters(adapters);
                delegateAdapter.notifyDataSetChanged();
                statusAdapter.notifyDataSetChanged();
                inputView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes 0 to each stored message for this post when isDynamicShow is true and 1 when it is
     * false, saving each through DynamicMessageDao.
     */
    private void updateDynamicMessagesVisible(boolean isDynamicShow) {
        List<DynamicMessage> dynamicMessages = DynamicMessageDao.getInstance().getDynamicIdMessage(dynamicBean.getMessageId());
        for (int i = 0; i < dynamicMessages.size(); i++) {
            DynamicMessage dm = dynamicMessages.get(i);
            dm.setIsDynamicVisible(isDynamicShow ? 0 : 1);
            DynamicMessageDao.getInstance().update(dynamicMessages.get(i));
        }
    }

    /**
     * Marks the activity's bean as collected, then re-enables the collect view and refreshes the
     * header after the animation's duration; nothing happens visually if no collect tap stored a
     * view.
     */
    @Override
    public void onCollectSuccess(DynamicBean dynamicBean) {
        ToastUtils.showToast(mContext, getResources().getString(R.string.tips_collect_dynamic_success));
        if (collectView != null) {
            this.dynamicBean.setIsCollect(1);
            long duration = collectView.getDuration();
            collectView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    collectView.setEnabled(true);
                    dynamicAdapter.notifyItemChanged(0);

                }
            }, duration);
            collectView.g();
        }

    }

    @Override
    public void onCollectError(String errMsg) {
        // Re-enables the collect view after a server error so the user can retry.
        collectView.setEnabled(true);
    }

    @Override
    public void onCollectDynamicError() {
        LogUtils.error(logTag, "onCollectDynamicError");
        collectView.setEnabled(true);
        ToastUtils.showNetError(mContext);
    }

    /**
     * Sets isCollect to 0 on the bean passed to this callback, which is not necessarily the
     * activity's own field, then re-enables the view and refreshes the header.
     */
    @Override
    public void onCancelCollectSuccess(DynamicBean dynamicBean) {
        ToastUtils.showToast(mContext, getResources().getString(R.string.tips_cancle_collect_dynamic_success));
        collectView.setEnabled(true);
        dynamicBean.setIsCollect(0);
        dynamicAdapter.notifyItemChanged(0);
    }

    @Override
    public void onCancelCollectError(String errMsg) {
        collectView.setEnabled(true);
    }

    @Override
    public void onCancelCollectDynamicError() {
        collectView.setEnabled(true);
        ToastUtils.showNetError(mContext);
    }

    /**
     * Listens for remark-name broadcasts; it is registered in onCreate and unregistered in
     * onDestroy.
     */
    RemarkNameReceiver remarkReceiver = new RemarkNameReceiver();

    private void registerRemarkReceiver(Context context) {
        IntentFilter remarkNameFilter = new IntentFilter();
        remarkNameFilter.addAction("com.evrinia.yueliaoNAME_CHANGE");
        context.registerReceiver(remarkReceiver, remarkNameFilter);
    }

    private void unregisterRemarkReceiver(Context context) {
        context.unregisterReceiver(remarkReceiver);
    }

    private class RemarkNameReceiver extends BroadcastReceiver {
        /**
         * When the broadcast's user id matches the post's author and carries a non-empty name,
         * that name replaces the bean's nickname and the header row is redrawn.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getStringExtra("remarkName");
            String uid = intent.getStringExtra("userid");
            if (!TextUtils.isEmpty(uid) && dynamicBean.getUserId().equals(uid)) {
                if (!TextUtils.isEmpty(name)) {
                    dynamicBean.setNickName(name);
                    dynamicAdapter.notifyItemChanged(0);
                }
            }
        }
    }

    /**
     * Marks the bean inactive and sets it as the RESULT_OK result; both back paths call it before
     * the activity finishes.
     */
    private void g(DynamicBean dynamicBean) {
        Intent intent = new Intent();
        dynamicBean.setActive(false);
        intent.putExtra("DynamicBean", dynamicBean);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        g(dynamicBean);
        super.onBackPressed();
    }
}
