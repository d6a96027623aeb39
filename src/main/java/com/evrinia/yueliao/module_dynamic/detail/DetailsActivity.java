/*
 * Shows one dynamic post with its comment thread, lets the viewer comment, reply, praise, collect,
 * share, follow the author or manage the post, and returns the possibly changed post as an
 * activity result. At startup the presenter is asked whether the post is visible (tourists skip
 * this step). The answer leads either to a detail load that builds the header adapter and pages
 * comments, or to a status row for deleted, illegal or hidden posts. Rows come from a vlayout
 * DelegateAdapter fed by adapterList, so append order is display order. Fields such as praiseView,
 * ivCollect, childAdapter and commentForDelete carry the tapped view or comment from a click to
 * the presenter callback that completes it.
 */
package com.evrinia.yueliao.module_dynamic.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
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
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.base.util.keyboard.KeyBoardUtil;
import com.evrinia.yueliao.module_base.base.util.keyboard.KeyboardHeightObserver;
import com.evrinia.yueliao.module_base.base.util.keyboard.KeyboardHeightProvider;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.SystemUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.define.PraiseView;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoiceManager;
import com.evrinia.yueliao.module_base.funtion.dynamic.CommentBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.PublicMessageBean;
import com.evrinia.yueliao.module_base.funtion.other.pictureviewer.ImagePagerActivity;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_base.funtion.user.utils.FriendUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_base.utils.CommonUtils;
import com.evrinia.yueliao.module_dynamic.DynamicHttpManager;
import com.evrinia.yueliao.module_dynamic.ModuleDynamic;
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
 * 动态详情
 */
@Route(path = "/dynamic/DetailsActivity")
public class DetailsActivity extends BaseMVPActivity<DetailContract.IDynamicDetailView, DetailPresenter> implements View
        .OnClickListener, KeyboardHeightObserver, CommentAdapter.CommentClickListener, DetailContract.IDynamicDetailView,
        SheetDialogFragment.OnDynamicActionClickListener {


    /**
     * 分享动态
     */
    private static final int REQUEST_SHARE_DYNAMIC_CODE = 8792;
    /**
     * Request codes for pages started from here; onActivityResult dispatches on them, and
     * REQUEST_VIEW_DETAILS is passed when a grid image click with an empty type opens another
     * detail page.
     */
    private static final int REQUEST_EDIT_SCOPE_CODE = 6732;
    private static final int REQUEST_VIEW_TRANSMIT_DETAILS = 1121;
    private static final int REQUEST_VIEW_DETAILS = 6281;
    private static final int REQUEST_VIEW_LOCATION_LIST = 2891;
    private static final int REQUEST_VIEW_TOPIC_LIST = 8921;


    /**
     * Opens the detail page without a pre-filled comment action; the empty string means onCreate
     * will not pop up the keyboard.
     */
    public static final void startDynamicDetailsActivityForResult(Activity activity, DynamicBean bean, int requestCode) {
        startDynamicDetailsActivityForResult(activity, bean, "", requestCode);
    }

    /**
     * Opens the detail page for a result from an Activity. A pinned post (stick == 1) first has
     * its message id added to the JSON id list stored under DYNAMIC_TOP_ID_LIST, without
     * duplicates: stored ["a"] plus id "b" becomes ["a","b"], while id "a" leaves it unchanged. A
     * non-empty comment argument makes the new page open the keyboard.
     */
    public static final void startDynamicDetailsActivityForResult(Activity activity, DynamicBean bean, String comment, int
            requestCode) {
        if (bean.getStick() == 1) {
            Gson gson = new Gson();
            String topData = SPUtils.getString(activity, "DYNAMIC_TOP_ID_LIST");
            if (!TextUtils.isEmpty(topData)) {
                // The stored text is parsed back as a list of strings; a null parse result leaves
                // the stored value untouched.
                List topIdList = gson.fromJson(topData, new TypeToken<List<String>>() {
                }.getType());
                if (topIdList != null && !topIdList.contains(bean.getMessageId())) {
                    topIdList.add(bean.getMessageId());
                    SPUtils.putString(activity, "DYNAMIC_TOP_ID_LIST", gson.toJson(topIdList));
                }
            } else {
                // Nothing stored yet, so a fresh one-element list is written.
                List topIdList = new ArrayList();
                topIdList.add(bean.getMessageId());
                SPUtils.putString(activity, "DYNAMIC_TOP_ID_LIST", gson.toJson(topIdList));
            }
        }
        // The bean travels as a Parcelable extra, which onCreate reads unless a DynamicBeanCollect
        // JSON extra is present.
        Intent intent = new Intent(activity, DetailsActivity.class);
        intent.putExtra("DynamicBean", bean);
        intent.putExtra("action_comment", comment);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Fragment variant of the no-comment overload; the result is delivered to the fragment's
     * onActivityResult.
     */
    public static final void startDynamicDetailsActivityForResult(Fragment fragment, DynamicBean bean, int requestCode) {
        startDynamicDetailsActivityForResult(fragment, bean, "", requestCode);
    }

    /**
     * Same pinned-id bookkeeping as the Activity variant, using the fragment's host activity for
     * SharedPreferences, so the fragment must be attached when this is called.
     */
    public static final void startDynamicDetailsActivityForResult(Fragment fragment, DynamicBean bean, String comment, int
            requestCode) {
        if (bean.getStick() == 1) {
            Gson gson = new Gson();
            String topData = SPUtils.getString(fragment.getActivity(), "DYNAMIC_TOP_ID_LIST");
            if (!TextUtils.isEmpty(topData)) {
                List topIdList = gson.fromJson(topData, new TypeToken<List<String>>() {
                }.getType());
                if (topIdList != null && !topIdList.contains(bean.getMessageId())) {
                    topIdList.add(bean.getMessageId());
                    SPUtils.putString(fragment.getActivity(), "DYNAMIC_TOP_ID_LIST", gson.toJson(topIdList));
                }
            } else {
                List topIdList = new ArrayList();
                topIdList.add(bean.getMessageId());
                SPUtils.putString(fragment.getActivity(), "DYNAMIC_TOP_ID_LIST", gson.toJson(topIdList));
            }
        }
        Intent intent = new Intent(fragment.getActivity(), DetailsActivity.class);
        intent.putExtra("DynamicBean", bean);
        intent.putExtra("action_comment", comment);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Same bookkeeping and extras as the fragment variant, but the page opened is
     * CircleDetailsActivity instead of this class.
     */
    public static final void startCircleDetailsActivityForResult(Fragment fragment, DynamicBean bean, String comment, int
            requestCode) {
        if (bean.getStick() == 1) {
            Gson gson = new Gson();
            String topData = SPUtils.getString(fragment.getActivity(), "DYNAMIC_TOP_ID_LIST");
            if (!TextUtils.isEmpty(topData)) {
                List topIdList = gson.fromJson(topData, new TypeToken<List<String>>() {
                }.getType());
                if (topIdList != null && !topIdList.contains(bean.getMessageId())) {
                    topIdList.add(bean.getMessageId());
                    SPUtils.putString(fragment.getActivity(), "DYNAMIC_TOP_ID_LIST", gson.toJson(topIdList));
                }
            } else {
                List topIdList = new ArrayList();
                topIdList.add(bean.getMessageId());
                SPUtils.putString(fragment.getActivity(), "DYNAMIC_TOP_ID_LIST", gson.toJson(topIdList));
            }
        }
        Intent intent = new Intent(fragment.getActivity(), CircleDetailsActivity.class);
        intent.putExtra("DynamicBean", bean);
        intent.putExtra("action_comment", comment);
        fragment.startActivityForResult(intent, requestCode);
    }


    /**
     * Comment input bar; onKeyboardHeightChanged moves it above the soft keyboard, and it is
     * hidden when the post turns out deleted, illegal or not visible.
     */
    View layoutCommentInput;

    int actionBarHeight;

    private Gson gson;

    private SmartRefreshLayout refreshLayout;

    /**
     * Next comment page to request. onGetDynamicDetailsSuccess sends 0 and leaves it at 1, so the
     * first page's callback sees 1; each load-more sends the current value and then increments it,
     * so values above 1 mean a later page.
     */
    private int pageIndex = 0;

    private final int pageSize = 10;

    /**
     * Presents the adapters in adapterList as the RecyclerView's single adapter, in list order.
     */
    private DelegateAdapter delegateAdapter;
    /**
     * item集合
     */
    private LinkedList<DelegateAdapter.Adapter> adapterList = new LinkedList<>();
    /**
     * 无评论提示
     */
    NoCommentAdapter noCommentAdapter;

    /**
     * 评论列表adapter
     */
    private CommentAdapter commentAdapter;
    /**
     * 评论列表
     */
    private List<CommentBean> commentBeanList = new ArrayList<>();
    /**
     * Nested reply adapter of the comment last praised or long-pressed, or null when the target
     * was a top-level comment; onPraiseCommentSuccess uses it to pick which adapter to refresh.
     */
    BaseQuickAdapter childAdapter;
    RecyclerView recyclerView;
    VirtualLayoutManager layoutManager;
    HeadAdapter adapterHeader;
    /**
     * Extras returned by the image viewer in onActivityReenter; consumed once by
     * onMapSharedElements and then cleared.
     */
    Bundle bundle;
    SimpleDraweeView ivAvatarTop;

    RoundedImageView ivAvatar;
    /**
     * 标题
     */
    private TextView tvTitle;

    /**
     * 动态发布者昵称
     */
    TextView tvName;

    /**
     * 动态发布的时间
     */
    TextView tvTime;

    /**
     * 更多功能
     */
    ImageView ivMoreAction;

    /**
     * 输入评论内容
     */
    EditText edtComment;

    /**
     * 发送评论
     */
    ImageView ivSend;

    /**
     * 给谁评论的
     */
    private CommentBean beComment;

    /**
     * 键盘高度监听
     */
    KeyboardHeightProvider keyboardHeightProvider;

    /**
     * onCreate assigns this from the intent itself; a JSON DynamicBeanCollect extra takes
     * precedence over the Parcelable DynamicBean extra.
     */
    @Autowired(name = "DynamicBean")
    public DynamicBean dynamicBean;

    /**
     * A non-empty value makes onCreate open the soft keyboard on the comment box straight away.
     */
    @Autowired(name = "action_comment")
    public String actionComment;

    /**
     * Builds the views, reads the post from the intent and starts the load. commentAdapter and
     * statusAdapter are created here before the presenter is asked anything, so its callbacks find
     * them in place; the EventBus and receiver registrations here are undone in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_details);
        registBroadcastReciever(mContext);
        gson = new Gson();
        // Entry timestamp, later subtracted from the exit timestamp in onDestroy to get the stay
        // time.
        timeIn = Long.parseLong(DateUtil.getDataStamp());
        //状态栏高度
        ConstraintLayout actionBar = (ConstraintLayout) findViewById(R.id.actionBar);
        // The action bar is padded and grown by the status-bar height so its contents sit below
        // the status bar; e.g. a 48px bar with a 24px status bar becomes 72px tall with 24px of
        // top padding.
        actionBar.setPadding(0, ScreenUtil.getStatusHeight(mContext), 0, 0);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) actionBar.getLayoutParams();
        layoutParams.height += ScreenUtil.getStatusHeight(mContext);
        actionBar.setLayoutParams(layoutParams);

        // A JSON copy of the bean, when supplied, is used instead of the Parcelable extra.
        String dynamicBeanCollect = this.getIntent().getStringExtra("DynamicBeanCollect");

        if (TextUtils.isEmpty(dynamicBeanCollect)) {
            dynamicBean = getIntent() == null ? null : (DynamicBean) getIntent().getParcelableExtra("DynamicBean");
        } else {
            dynamicBean = gson.fromJson(dynamicBeanCollect, DynamicBean.class);
        }


        tvTitle = (TextView) findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(dynamicBean.getNickName())) {
            // The title is the author's nickname plus a fixed suffix; it keeps the layout default
            // when the nickname is empty.
            tvTitle.setText(dynamicBean.getNickName() + "的动态");
        }
        ivMoreAction = (ImageView) findViewById(R.id.iv_more_action);
        // The more-actions menu is hidden when the author id equals the fixed value "10000".
        if (TextUtils.equals("10000", dynamicBean.getUserId())) {
            ivMoreAction.setVisibility(View.GONE);
        } else {
            ivMoreAction.setVisibility(View.VISIBLE);
        }
        ivMoreAction.setOnClickListener(this);

        View ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow returns the current bean to the caller before finishing, the same
                // as onBackPressed.
                setResult(dynamicBean);
                finish();
            }
        });

        edtComment = (EditText) findViewById(R.id.edt_comment);
        actionComment = getIntent() == null ? null : getIntent().getStringExtra("action_comment");
        if (!TextUtils.isEmpty(actionComment)) {
            KeyBoardUtil.showKeyBoard(mContext, edtComment);
        }
        // Keeps the send button in step with the text and caps input at 500 characters.
        edtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String aPublishText = s.toString();
                // Empty text disables send and shows the normal icon; any text enables it with the
                // active icon.
                if (TextUtils.isEmpty(aPublishText)) {
                    ivSend.setImageResource(R.drawable.icon_chat_send_normal);
                    ivSend.setEnabled(false);
                } else {
                    ivSend.setEnabled(true);
                    ivSend.setImageResource(R.drawable.icon_chat_send);
                }

                // Over-long text is cut back to its first 500 characters with the cursor at the
                // end; e.g. pasting up to 520 characters leaves 500. The setText call re-enters
                // this watcher, but at 500 the cap no longer triggers, so it does not loop.
                if (s.length() > 500) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.tip_comment_limit));
                    edtComment.setText(aPublishText.substring(0, 500));
                    edtComment.setSelection(500);
                }
            }
        });
        // ivSend is assigned after the watcher is added; the watcher only touches it on later text
        // changes.
        ivSend = (ImageView) findViewById(R.id.iv_send);
        ivSend.setEnabled(false);
        ivSend.setOnClickListener(this);


        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setEnableLoadMore(true);
        // Load-more requests the next page using the last loaded comment's id as a cursor plus
        // pageIndex; with no comments loaded nothing is requested.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (commentBeanList.size() > 0) {
                    mPresenter.getCommentList(dynamicBean.getMessageId(), commentBeanList.get(commentBeanList.size() - 1)
                            .getCommentId(), pageIndex, pageSize);
                    pageIndex++;
                }

            }
        });
        layoutManager = new VirtualLayoutManager
                (this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        // Change animations are switched off so notifyItemChanged on the header or a comment row
        // (praise, collect, reply counts) redraws in place without a cross-fade.
        SimpleItemAnimator delegatorAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        delegatorAnimator.setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(layoutManager);
        // The false flag tells vlayout that the sub-adapters do not share view types, so each
        // keeps its own type space.
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);


        // The progress dialog stays up until a detail, status or comment-list callback dismisses
        // it.
        showDefaultMessageProgressDialog();


        /** 显示自己头像*/

        ivAvatar = (RoundedImageView) findViewById(R.id.iv_avatar);
        // The bottom bar shows the signed-in user's avatar, while ivAvatarTop below shows the post
        // author's.
        AvatarHelper.getInstance().displayPersonalAvatar(CoreManager.getUserID(mContext), ivAvatar, true);

        ivAvatarTop = (SimpleDraweeView) findViewById(R.id.iv_avatar_top);
        AvatarHelper.getInstance().displayPersonalAvatar(dynamicBean.getUserId(), ivAvatarTop, true);

        tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText(dynamicBean.getNickName());

        tvTime = (TextView) findViewById(R.id.tv_time);
        // Shown as a relative time derived from the post timestamp.
        tvTime.setText(TimeUtil.getFriendlyTimeDesc(mContext, dynamicBean.getTime()));

        layoutCommentInput = findViewById(R.id.input_view);

        // The comment adapter works on commentBeanList by reference, so the callbacks mutate that
        // list and then notify the adapter.
        commentAdapter = new CommentAdapter(this, commentBeanList);
        commentAdapter.setCommentClickListener(this);

        // Set before any image can be opened so the return transition from the viewer can be
        // remapped.
        setElementCallback();

        EventBus.getDefault().register(this);

        // statusAdapter is created up front so initIsDelete and the deleted/illegal callbacks can
        // append it to adapterList later.
        if (dynamicBean != null) {

            // 动态被删除adapter
            statusAdapter = new StatusAdapter(mContext, CoreManager.getUserID(mContext), dynamicBean);

            // Status row clicks: avatar or name open the author's personal centre, and the follow
            // button runs setAttention after the tourist login check.
            statusAdapter.setListener(new StatusAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    switch (view.getId()) {
                        case R.id.iv_avatar:
                        case R.id.tv_name: {
                            ARouter.getInstance()
                                    .build("/dynamic/PersonalCenterActivityWithDy")
                                    .withString("userId", dynamicBean.getUserId())
                                    .withString("KEY_FROM_ADD_TYPE", "6")
                                    .withString("KEY_FROM_ADD_NEW_TYPE", "16")
                                    .navigation();
                            break;
                        }
                        case R.id.tv_attention: {
                            if (UserInfoUtil.isTouristJumpLogin
                                    (DetailsActivity.this)) {
                                return;
                            }
                            setAttention();
                            break;
                        }
                    }
                }
            });

            // Signed-in users first ask the presenter whether the post is visible, answered in
            // onGetDynamicScopeSuccess; tourists go straight to the visible path, which updates
            // local rows and loads details.
            if (!UserInfoUtil.isTourist()) {
                mPresenter.getDynamicVisiable(CoreManager.getSelfStatus(mContext).accessToken, dynamicBean);
            } else {
                // 游客直接获取详情
                onGetDynamicScopeSuccess(dynamicBean, true);
            }
        }
    }

    /**
     * Toggles following the author. When the status row is showing (status 1 or -1) the relation
     * comes from the local FriendDao record, otherwise from the bean's ifAttention. A relation of
     * 1 or 2 asks for confirmation and then unfollows, passing isJustSingle true for 2 and false
     * for 1; any other value, or no friend record, follows through getOtherUserInfo.
     */
    private void setAttention() {

        if (statusAdapter != null && statusAdapter.getStatus() == 1 || statusAdapter
                .getStatus() == -1) {

            final Friend friend = FriendDao.getInstance()
                    .getFriend(dynamicBean.getUserId());
            if (friend != null && (friend.getStatus() == 1 || friend
                    .getStatus() == 2)) {
                showCancelAttentionDialog(new SelectionFrameDialog.OnSelectionFrameClickListener() {
                    @Override
                    public void confirmClick() {
                        if (friend.getStatus() == 1) {
                            cancelAttention(dynamicBean
                                    .getUserId(), dynamicBean.getNickName(), false);
                        } else if (friend
                                .getStatus() == 2) {
                            cancelAttention(dynamicBean
                                    .getUserId(), dynamicBean.getNickName(), true);
                        }
                    }

                    @Override
                    public void cancelClick() {

                    }
                });
            } else {
                getOtherUserInfo(dynamicBean.getUserId());
            }
        } else {
            final int isAttention = dynamicBean.getIfAttention();
            if (isAttention == 1 || isAttention == 2) {
                showCancelAttentionDialog(new SelectionFrameDialog.OnSelectionFrameClickListener() {
                    @Override
                    public void confirmClick() {
                        if (isAttention == 1) {
                            cancelAttention(dynamicBean
                                    .getUserId(), dynamicBean.getNickName(), false);
                        } else if (isAttention
                                == 2) {
                            cancelAttention(dynamicBean
                                    .getUserId(), dynamicBean.getNickName(), true);
                        }
                    }

                    @Override
                    public void cancelClick() {

                    }
                });
            } else {
                getOtherUserInfo(dynamicBean.getUserId());

            }
        }

    }

    /**
     * Handles results from pages opened here; only RESULT_OK results are acted on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A scope chosen in SelectDynamicScopeActivity is sent to the presenter, and
            // onEditDynamicScopeSuccess applies it.
            if (requestCode == REQUEST_EDIT_SCOPE_CODE && data != null) {
                ScopeBean aBean = data.getParcelableExtra("DynamicScopeBean");
                if (aBean != null) {
                    mPresenter.editDynamicScope(dynamicBean.getMessageId(), aBean);
                }

            }
            // After a share is published, the publisher's result is forwarded and this page
            // closes.
            if (requestCode == REQUEST_SHARE_DYNAMIC_CODE) {
                setResult(RESULT_OK, data);
                finish();
            }
            // The opened transmitted post came back; when its message id differs from this post's
            // transmit body id, that bean is forwarded to the caller and this page closes.
            if (requestCode == REQUEST_VIEW_TRANSMIT_DETAILS) {
                DynamicBean dynamicBean = data.getParcelableExtra("DynamicBean");
                if (dynamicBean != null && !dynamicBean.getMessageId().equals(this.dynamicBean.getTransmitBody()
                        .getMessageId())) {
                    data.putExtra("DynamicBean", dynamicBean);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
            // Location and topic lists may return beans as a Parcelable list or as a JSON string
            // under the same key; the Parcelable form is tried first. Any entry with this post's
            // message id replaces the header's bean, so changes made there show here.
            if (requestCode == REQUEST_VIEW_LOCATION_LIST || requestCode == REQUEST_VIEW_TOPIC_LIST) {
                List<DynamicBean> list = data.getParcelableArrayListExtra("DynamicBean_List");
                if (list == null && data.getStringExtra("DynamicBean_List") != null) {
                    list = new Gson().fromJson(data.getStringExtra("DynamicBean_List"), new TypeToken<List<DynamicBean>>() {
                    }.getType());
                }
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        if (dynamicBean.getMessageId().equals(list.get(i).getMessageId())) {
                            adapterHeader.setDynamicBean(list.get(i));
                            adapterHeader.notifyItemChanged(0);
                        }
                    }
                }

            }
        }
    }

    /**
     * 大图查看图片返回的动画
     */
    private void setElementCallback() {
        // Hooks for the exit transition when coming back from the image viewer.
        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View>
                    sharedElementSnapshots) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                // Grid images are made visible again once the shared-element transition ends.
                for (View view : sharedElements) {
                    if (view instanceof SimpleDraweeView) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);
                if (bundle == null || gridImageRecyclerView == null) {
                    return;
                }

                // 大图查看图片回传
                if (bundle != null && gridImageRecyclerView != null) {
                    int position = bundle.getInt("index");
                    List<PublicMessageBean.Resource> images = ((BaseQuickAdapter) gridImageRecyclerView
                            .getAdapter()).getData();
                    // The returned index is a grid view position; with exactly four images,
                    // positions 2 and up are shifted down by one to get the data index, e.g.
                    // position 3 reads image 2, while position 1 reads image 1. The view lookup
                    // below still uses the unshifted position.
                    int realPosition = images.size() == 4 && position >= 2 ? position - 1 : position;
                    PublicMessageBean.Resource resource = images.get(realPosition);
                    View view = gridImageRecyclerView.getLayoutManager().findViewByPosition(position);
                    ViewGroup viewGroup = (ViewGroup) view;
                    RoundedImageView imageView = viewGroup.findViewById(R.id.iv_grid_image);
                    names.clear();
                    sharedElements.clear();
                    sharedElements.put(resource.getOriginalUrl(), imageView);
                } else {
                    Log.e("lzs", "gridImageRecyclerView is null:");
                }
                bundle = null;
            }
        });
    }


    /**
     * Grid whose image was last tapped, kept for onMapSharedElements.
     */
    RecyclerView gridImageRecyclerView;


    /**
     * Central click handler for the send button, the copy/delete/report popup, the more-actions
     * menu and the speakerphone popup. A click is dropped unless AppUtil.isFastClick() returns
     * true.
     */
    @Override
    public void onClick(View view) {


        if (!AppUtil.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.iv_send: {
                // A tap that CommonUtils.isDoubleClick reports as a double click does nothing.
                if (CommonUtils.isDoubleClick()) {
                } else {
                    if (UserInfoUtil.isTouristJumpLogin
                            (DetailsActivity.this)) {
                        return;
                    }
                    // The input's tag holds the top-level comment being replied to (set in
                    // onCommentClick). With a tag, the text goes out as a reply to beComment under
                    // that comment; without one, it goes out as a new top-level comment. Send is
                    // disabled only on the reply path and is re-enabled by the reply callbacks.
                    Object tag = edtComment.getTag();
                    if (tag != null) {
                        view.setEnabled(false);
                        if (tag instanceof CommentBean) {
                            CommentBean aBean = (CommentBean) tag;
                            mPresenter.replayComment(dynamicBean.getMessageId(), aBean, beComment,
                                    setupComment());
                        }
                    } else {
                        CommentBean commentBean = setupComment();
                        mPresenter.addComment(dynamicBean.getMessageId(), null, commentBean);
                    }
                }
                break;
            }

            // Copy, delete and report act on commentForDelete, which the long-click handler sets
            // before showing the popup; each closes the popup afterwards.
            case R.id.tv_copy: {
                // If copying throws, the exception is caught and the toast and dismissal are
                // skipped.
                try {
                    SystemUtil.copyText(this, commentForDelete.getBody());
                    ToastUtil.showToast(this, "复制成功");
                    copyPopupWindow.dismiss();
                } catch (Exception e) {

                }
                break;
            }
            case R.id.tv_delete: {
                mPresenter.deleteComment(dynamicBean.getMessageId(), commentForDelete);
                copyPopupWindow.dismiss();
                break;
            }
            case R.id.tv_report:

                // Tourists are sent to login and the popup closes without reporting.
                if (UserInfoUtil.isTouristJumpLogin(DetailsActivity.this)) {
                    copyPopupWindow.dismiss();
                    return;
                }
                try {
                    // Opens the report page with the comment's author and comment id, using the
                    // same fixed reportType and pageType values that onReportClick uses for a post
                    // without an id.
                    ARouter.getInstance()
                            .build("/user/ReportWebActivity")
                            .withString("toUserId", commentForDelete.getUserId())
                            .withString("msgCommentId", commentForDelete.getCommentId())
                            .withString("reportType", "506")
                            .withInt("pageType", 2)
                            .navigation();
                    copyPopupWindow.dismiss();
                } catch (Exception e) {

                }
                break;

            case R.id.iv_more_action:
                // The menu shows the other-user options when the post's author is not the
                // signed-in user.
                boolean showOtherMenu = !dynamicBean.getUserId().equals(CoreManager.getSelf(mContext).getUserId());
                SheetDialogFragment instance = SheetDialogFragment.newIntsance(showOtherMenu);
                instance.setListener(this);
                SheetDialogFragment.show(instance, getSupportFragmentManager());
                break;

            // The speakerphone popup item closes the popup and hands the toggle to the presenter.
            case R.id.tv_speakonphone: {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                mPresenter.onSpeakphoneClick();
                break;
            }

            default:
                break;
        }
    }


    /**
     * Builds a local comment from the signed-in user's nickname and id, the input text and the
     * current time in milliseconds; no comment id is set here.
     */
    private CommentBean setupComment() {
        CommentBean commentBean = new CommentBean();
        commentBean.setNickName(CoreManager.getSelf(mContext).getNickName());
        commentBean.setBody(edtComment.getText().toString());
        commentBean.setTime(System.currentTimeMillis());
        commentBean.setUserId(CoreManager.getUserID(mContext));
        return commentBean;
    }

    /**
     * Forwards keyboard height to an open replies sheet and lifts the input bar by that height
     * through its bottom margin; a height of 0 puts it back at the bottom. While the keyboard is
     * up, the hint names the reply target when beComment is set.
     */
    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        if (moreCommentFragment != null) {
            moreCommentFragment.onKeyboardHeightChanged(height, orientation);
        }
        if (height > 0) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) layoutCommentInput
                    .getLayoutParams();
            layoutParams.bottomMargin = height;
            layoutCommentInput.setLayoutParams(layoutParams);

            if (beComment != null) {
                edtComment.setHint("回复 " + beComment.getNickName());
            } else {

                edtComment.setHint("写评论...");
            }
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) layoutCommentInput
                    .getLayoutParams();
            layoutParams.bottomMargin = 0;
            layoutCommentInput.setLayoutParams(layoutParams);
        }
    }


    /**
     * Bottom sheet listing all replies to a comment, created in showMoreCommentBottomSheetDialog
     * and kept so keyboard heights can be forwarded to it.
     */
    MoreCommentFragment moreCommentFragment;
    // 被删除或者违规的view

    private StatusAdapter statusAdapter;


    /**
     * Builds the header adapter for the post and wires all of its click listeners to this page.
     */
    private HeadAdapter getDynamicHeadAdapter(DynamicBean dynamicBean) {

        HeadAdapter adapter = new HeadAdapter(dynamicBean, mContext, CoreManager.getSelf(mContext).getUserId());
        adapter.setListener(new HeadAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // All listed ids share one block that returns for tourists after sending them to
                // login; signed-in users fall out of this switch into the second one.
                switch (view.getId()) {
                    case R.id.view_great:
                    case R.id.tv_comment:
                    case R.id.iv_collect:
                    case R.id.tv_send_to_other:
                    case R.id.tv_attention:
                    case R.id.ll_show_game: {
                        if (UserInfoUtil.isTouristJumpLogin(DetailsActivity.this)) {
                            return;
                        }
                    }
                }
                switch (view.getId()) {
                    case R.id.iv_avatar:
                    case R.id.tv_name: {
                        ARouter.getInstance()
                                .build("/dynamic/PersonalCenterActivityWithDy")
                                .withString("userId", dynamicBean.getUserId())
                                .withString("KEY_FROM_ADD_TYPE", "6")
                                .withString("KEY_FROM_ADD_NEW_TYPE", "16")
                                .navigation();
                        break;
                    }

                    case R.id.tv_location: {
                        ShowLocationActivity.startDynamicOfOnePlaceActivityForResult(DetailsActivity.this, dynamicBean
                                .getLocation(), REQUEST_VIEW_LOCATION_LIST);
                        break;
                    }
                    // Same follow toggle as the ifAttention branch of setAttention: 1 or 2
                    // confirms and unfollows, anything else follows.
                    case R.id.tv_attention: {
                        final int isAttention = dynamicBean.getIfAttention();
                        if (isAttention == 1 || isAttention == 2) {
                            showCancelAttentionDialog(new SelectionFrameDialog.OnSelectionFrameClickListener() {
                                @Override
                                public void confirmClick() {
                                    if (isAttention == 1) {
                                        cancelAttention(dynamicBean
                                                .getUserId(), dynamicBean.getNickName(), false);
                                    } else if (isAttention
                                            == 2) {
                                        cancelAttention(dynamicBean
                                                .getUserId(), dynamicBean.getNickName(), true);
                                    }
                                }

                                @Override
                                public void cancelClick() {

                                }
                            });
                        } else {
                            getOtherUserInfo(dynamicBean.getUserId());

                        }
                        break;
                    }
                    case R.id.tv_comment: {
                        // An isAllowComment value of 1 ignores the tap; otherwise the input is
                        // reset to a top-level comment and the keyboard opens.
                        if (dynamicBean.getIsAllowComment() == 1) {
                            return;
                        }
                        edtComment.setTag(null);
                        edtComment.setHint("写评论...");
                        beComment = null;
                        KeyBoardUtil.showKeyBoard(mContext, edtComment);
                        break;
                    }
                    case R.id.view_great: {
                        // The tapped PraiseView is kept so onPraiseDynamicSuccess can update and
                        // animate it.
                        praiseView = (PraiseView) view;
                        mPresenter.praiseOrCancelDynamic(dynamicBean);
                        break;
                    }
                    case R.id.tv_send_to_other: {
                        showShareDialog(dynamicBean);
                        break;
                    }
                    case R.id.constraint_transmit:
                    case R.id.tv_transmit_content: {
                        if (dynamicBean == null || dynamicBean.getTransmitBody() == null) {
                            return;
                        }
                        // A minimal bean is built from the transmit body so the original post can
                        // be opened; that page loads its details by message id.
                        DynamicBean transmitDynamicBean = new DynamicBean();
                        transmitDynamicBean.setMessageId(dynamicBean.getTransmitBody().getMessageId());
                        transmitDynamicBean.setNickName(dynamicBean.getTransmitBody().getUserNickName());
                        transmitDynamicBean.setBody(dynamicBean.getTransmitBody());
                        transmitDynamicBean.setUserId(dynamicBean.getTransmitBody().getUserId());
                        transmitDynamicBean.setTime(dynamicBean.getTransmitBody().getTime());
                        gotoDyanamicDetailActivity(transmitDynamicBean, REQUEST_VIEW_TRANSMIT_DETAILS);
                        break;
                    }

                    case R.id.iv_collect: {
                        // Disabled until a collect callback re-enables it. An isCollect value of 1
                        // makes the tap remove the collection; any other value adds one.
                        ivCollect = (LottieAnimationView) view;
                        ivCollect.setEnabled(false);
                        if (dynamicBean.getIsCollect() == 1) {
                            mPresenter.deleteCollectDynamic(CoreManager.getSelfStatus(mContext).accessToken,
                                    dynamicBean);
                        } else {
                            mPresenter.collectDynamic(CoreManager.getSelfStatus(mContext).accessToken, dynamicBean);
                        }

                        break;
                    }
                    case R.id.ll_show_circle: {
                        Intent intent = new Intent(DetailsActivity.this, TopicCircleActivity.class);
                        intent.putExtra("topicName", dynamicBean.getCircleName());
                        intent.putExtra("flag", "6");
                        intent.putExtra("circle_id", dynamicBean.getCircleCode());
                        startActivity(intent);
                        break;
                    }
                    case R.id.ll_show_game: {
                        String gameId = dynamicBean.getGameId();
                        DownloadPresenter.startGame(DetailsActivity.this, null, gameId, "", "");
                        break;
                    }
                }
            }

            @Override
            public void onVideoControlViewClick(boolean show) {


            }

            @Override
            public void onVideoVoiceClick(ImageView view) {

            }

            @Override
            public void onVideoPauseClick() {

            }

            // Long-pressing a voice item shows the speakerphone popup centred above the view: x =
            // left + (viewWidth - popupWidth) / 2 and y = top - 10dp - viewHeight. For a
            // 200px-wide view at x=100 and a 120px-wide popup, x is 140. setupPopuWindow measures
            // the content first, so the popup size is known before it is shown.
            @Override
            public void onVoiceViewLongClick(View view, int position) {
                setupPopuWindow(!SPUtils.getBoolean(mContext, "SPEAKERPHONE_OFF", false));
                int width = view.getWidth();
                int height = view.getHeight();
                int toastHeight = popupWindow.getContentView().getMeasuredHeight();
                int toastWidth = popupWindow.getContentView().getMeasuredWidth();
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + (width - toastWidth) / 2, location
                        [1] - ScreenUtil.dp2px(mContext, 10) - height);
            }
        });
        // Topic taps open the topic page, and its result comes back to onActivityResult under
        // REQUEST_VIEW_TOPIC_LIST.
        adapter.setOnTopicClickListener(new MultiItemAdapter.OnTopicClickListener() {
            @Override
            public void onTopicClick(String topicTitle) {
                // 点击话题
                TopicActivity.startTopicDynamicActivityForResult(DetailsActivity.this, topicTitle,
                        REQUEST_VIEW_TOPIC_LIST);
            }
        });
        // An empty type opens the tapped post's detail page; otherwise the image viewer opens with
        // a shared-element transition. The URL list comes from the grid adapter when a grid is
        // given, else from the body (the transmit body when isTransmit). The grid is kept for the
        // return mapping.
        adapter.setOnGirdImageClickListener(new MultiItemAdapter.OnGirdImageClickListener() {
            @Override
            public void onImageClick(boolean isTransmit, RecyclerView recyclerView, View imageView, DynamicBean
                    aDynamicBean,
                                     String
                                             type,
                                     int index) {
                if (TextUtils.isEmpty(type)) {
                    startDynamicDetailsActivityForResult(DetailsActivity.this, aDynamicBean, REQUEST_VIEW_DETAILS);
                } else {
                    gridImageRecyclerView = recyclerView;
                    PublicMessageBean.Body body;
                    if (isTransmit) {
                        body = aDynamicBean.getTransmitBody();
                    } else {
                        body = aDynamicBean.getBody();
                    }
                    if (recyclerView != null) {
                        List<PublicMessageBean.Resource> images = ((BaseQuickAdapter) recyclerView
                                .getAdapter
                                        ()).getData();
                        ImagePagerActivity.startImagePagerActivityShareElements(DetailsActivity.this,
                                getDynamicImagesUrl(images), body.getImages().get(index).getOriginalUrl(), index,
                                imageView);
                    } else {
                        ImagePagerActivity.startImagePagerActivityShareElements(DetailsActivity.this,
                                getDynamicImagesUrl(body.getImages()), body.getImages().get(index).getOriginalUrl(),
                                index,
                                imageView);
                    }

                }
            }
        });
        // Opens the personal centre of the transmitted post's author with the same source extras
        // as the other profile links.
        adapter.setOnTransmitUserClickListner(new MultiItemAdapter.OnTransmitUserClickListner() {
            @Override
            public void onClickTransmitUser(String userName, String userNickName, String userId) {
                if (CoreManager.readConfigBean().getIsDynamic() == 1) {
                    ARouter.getInstance()
                            .build("/dynamic/PersonalCenterActivityWithDy")
                            .withString("KEY_FROM_ADD_TYPE", "6")
                            .withString("KEY_FROM_ADD_NEW_TYPE", "16")
                            .withString("userId",
                                    userId).navigation();
                } else {
                    ARouter.getInstance()
                            .build("/dynamic/PersonalCenterActivityWithDy")
                            .withString("KEY_FROM_ADD_TYPE", "6")
                            .withString("KEY_FROM_ADD_NEW_TYPE", "16")
                            .withString("userId",
                                    userId).navigation();
                }
            }
        });
        return adapter;
    }

    /**
     * 分享
     *
     * @param mDynamicBean
     */
    private void showShareDialog(DynamicBean mDynamicBean) {
        // Opens the share dialog. Choosing to share as a post starts the publisher with "0" when
        // the body has a videos list and "1" otherwise, together with this post's flag.
        new ShareDynamicDialog(this, mDynamicBean, new ShareDynamicDialog.onItemClick() {
            @Override
            public void onDynamicClick() {
                if (mDynamicBean.getBody().getVideos() != null) {
                    PublishActivity.shareDynamicStartActivityForResult(DetailsActivity.this,
                            REQUEST_SHARE_DYNAMIC_CODE, mDynamicBean, dynamicBean.getFlag(), "0");
                } else {
                    PublishActivity.shareDynamicStartActivityForResult(DetailsActivity.this,
                            REQUEST_SHARE_DYNAMIC_CODE, mDynamicBean, dynamicBean.getFlag(), "1");
                }

            }
        }).show();
    }

    /**
     * 查看动态详情
     *
     * @param transmitDynamicBean
     * @param requestCode
     */
    private void gotoDyanamicDetailActivity(DynamicBean transmitDynamicBean, int requestCode) {
        // Short-video posts open in VideoDetailsActivity; other types open in this activity again.
        if (transmitDynamicBean.getItemType() == DynamicBean.type_short_video) {
            VideoDetailsActivity.startDynamicVideoDetailsActivityForResult(DetailsActivity.this, requestCode,
                    transmitDynamicBean);
        } else {
            startDynamicDetailsActivityForResult(DetailsActivity.this, transmitDynamicBean, requestCode);
        }
    }

    private PopupWindow popupWindow;

    /**
     * Creates a new speakerphone popup on each call, labelled from isSpeakphoneOff. The content is
     * measured with unspecified specs so its measured width and height are valid before it is
     * shown.
     */
    private void setupPopuWindow(boolean isSpeakphoneOff) {
        popupWindow = new PopupWindow(mContext);
        View root = LayoutInflater.from(mContext).inflate(R.layout.popu_speakonphone, null);
        TextView tvSpeak = (TextView) root.findViewById(R.id.tv_speakonphone);
        tvSpeak.setText(isSpeakphoneOff ? getResources().getString(R.string.speakphone_off) : getResources()
                .getString(R.string.speakphone_on));
        tvSpeak.setOnClickListener(this);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentView(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * Re-applies the stored speakerphone preference to the shared VoiceManager without a toast,
     * passing the negation of the SPEAKERPHONE_OFF flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onSpeakPhoneClick(!SPUtils.getBoolean(mContext, "SPEAKERPHONE_OFF", false), false);

    }

    /**
     * Stay-time statistics: timeIn is set in onCreate, and timeOut and timeStay in onDestroy.
     */
    private Long timeIn;
    private Long timeOut;
    private Long timeStay;
    /**
     * Set to "1" by initIsDelete when the server reports state 3 or 4; otherwise left empty, which
     * initIsDelete maps to status -1.
     */
    private String isDelete;

    /**
     * Pausing stops any transmitted video and voice message so nothing keeps playing while the
     * page is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        VoiceManager.instance().stop();
    }

    /**
     * Collects the images' original URLs in order; null input gives an empty list.
     */
    private List<String> getDynamicImagesUrl(List<PublicMessageBean.Resource> images) {
        List<String> list = new ArrayList<>();
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                String url = images.get(i).getOriginalUrl();
                list.add(url);
            }
        }
        return list;
    }


    /**
     * Fetches the author's profile and, when the result checks out, follows them with
     * doAddAttention; a request error shows a network toast.
     */
    private void getOtherUserInfo(String userId) {
        DynamicHttpManager.getInstance().getOtherUserInfo(userId).subscribe((result) -> {
            if (Result.checkSuccess(mContext, result)) {
                User user = result.getData();
                doAddAttention(user);
            }
        }, (e) -> {
            ToastUtil.showNetError(mContext);
        });
    }

    /**
     * 添加关注
     */
    private void doAddAttention(final User user) {
        // Follows the user and updates local state from the result type. Types 1 or 3 store friend
        // status 1 and ifAttention 1, types 2 or 4 store status 2 and ifAttention 2, and type 5
        // shows a failure toast. A greeting is sent when the user has no friends record, or when
        // the viewer has not refused them (reply status not 2), is not blacklisted and is not
        // followed back. Because && binds tighter than ||, a null record alone is enough.
        DynamicHttpManager.getInstance().doAddAttention(user).subscribe((result) -> {
            if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                FriendUtil.updateFriendRelationship(CoreManager.getSelf(mContext).getUserId(), user);

                if (result.getData().getType() == 1 || result.getData().getType() == 3) {

                    if (user.getFriends() == null || user.getFriends().getReplyStatus() != 2
                            && user.getFriends().getIsBeenBlack() != 1 && result.getData()
                            .getIsFollowed() == 0) {
                        // 自己没有拒绝过对方  对方没有拉黑自己 对方没关注自己
                        doSayHello(CoreManager.getSelf(mContext).getUserId(), dynamicBean
                                .getUserId(), CoreManager
                                .getSelf(mContext).getNickName() + "关注了你");
                    }
                    // When the author blacklists the viewer, the local be-black flag is set to 1;
                    // otherwise it is set to 0. Friend status becomes 1 in both cases.
                    if (user.getFriends() != null && user.getFriends().getIsBeenBlack() == 1) {// 对方拉黑了自己
                        FriendDao.getInstance().updateBeBlack(user.getUserId(), 1);
                        FriendDao.getInstance().updateFriendStatus(user.getUserId(), 1);
                    } else {
                        // 不是拉黑状态   添加关注
                        FriendDao.getInstance().updateBeBlack(user.getUserId(), 0);
                        FriendDao.getInstance().updateFriendStatus(user.getUserId(), 1);
                    }
                    dynamicBean.setIfAttention(1);
                    // The status row is refreshed when it is showing; otherwise the header row is
                    // refreshed.
                    if (statusAdapter != null && statusAdapter.getStatus() == 1 || statusAdapter.getStatus() == -1) {
                        statusAdapter.notifyDataSetChanged();
                    } else {
                        if (adapterHeader != null) {
                            dynamicBean.setIfAttention(1);
                            adapterHeader.notifyItemChanged(0);
                        }
                    }
                    ToastUtil.showToast(DetailsActivity.this, "关注对方成功");

                } else if (result.getData().getType() == 2 || result.getData().getType() == 4) {

                    if (user.getFriends() == null || user.getFriends().getReplyStatus() != 2
                            && user.getFriends().getIsBeenBlack() != 1 && result.getData()
                            .getIsFollowed() == 0) { // 自己没有拒绝过对方
                        doSayHello(CoreManager.getSelf(mContext).getUserId(), dynamicBean
                                .getUserId(), CoreManager
                                .getSelf(mContext).getNickName() + "关注了你，你们已经是好友，可以互发语音");
                    }
                    FriendDao.getInstance().updateFriendStatus(user.getUserId(), 2);

                    dynamicBean.setIfAttention(2);
                    if (statusAdapter != null && statusAdapter.getStatus() != 0) {
                        statusAdapter.notifyDataSetChanged();
                    } else {
                        if (adapterHeader != null) {
                            dynamicBean.setIfAttention(2);
                            adapterHeader.notifyItemChanged(0);
                        }
                    }
                    ToastUtil.showToast(DetailsActivity.this, "关注对方成功");

                } else if (result.getData().getType() == 5) {
                    ToastUtil.showToast(DetailsActivity.this, R.string.add_attention_failed);
                }
            } else {
                Toast.makeText(DetailsActivity.this, "" + result.getResultMsg(), Toast.LENGTH_SHORT).show();
            }
        }, (e) -> {
            Toast.makeText(DetailsActivity.this, R.string.tip_hello_failed, Toast.LENGTH_SHORT).show();
            ToastUtil.showErrorNet(DetailsActivity.this);
        });
    }

    /**
     * Builds a chat message from the signed-in user with a 32-character UUID packet id without
     * hyphens. It is posted on EventBus for sending and then stored in the local single-chat
     * table.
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
        String packetid = UUID.randomUUID().toString().replaceAll("-", "");
        chatMessage.setPacketId(packetid);
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());

        EventBus.getDefault().post(new EventMessageObj.EventSendChatMessage(chatMessage));
        ChatMessageDao.getInstance().saveNewSingleChatMessage(toUserId, chatMessage);
    }

    /**
     * Unfollows the user. isJustSingle stores friend status and ifAttention 5, otherwise 0. The
     * status row is refreshed when it is not at status 0, else the header row. A server failure
     * shows its message; request errors are only logged.
     */
    private void cancelAttention(String userId, String nickName, boolean isJustSingle) {
        DynamicHttpManager.getInstance().cancelAttention(userId, nickName, isJustSingle).subscribe((result) -> {
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                if (isJustSingle) {
                    BaseHttpManager.getDBDao(FriendDao.class).updateFriendStatus(userId, 5);
                    dynamicBean.setIfAttention(5);

                } else {
                    BaseHttpManager.getDBDao(FriendDao.class).updateFriendStatus(userId, 0);
                    dynamicBean.setIfAttention(0);
                }
                if (statusAdapter != null && statusAdapter.getStatus() != 0) {
                    statusAdapter.notifyDataSetChanged();
                } else {
                    if (adapterHeader != null) {
                        adapterHeader.notifyItemChanged(0);
                    }
                }
                ToastUtil.showToast(mContext, "取消关注成功");
            } else {
                ToastUtil.showToast(DetailsActivity.this, result.getResultMsg());
            }
        }, (e) -> {
            Log.e("lzs", "e;" + e.getMessage());
        });
    }

    /**
     * Shows the confirm dialog; only its confirm path does anything.
     */
    private void showCancelAttentionDialog(SelectionFrameDialog.OnSelectionFrameClickListener
                                                   rightListener) {
        SelectionFrameDialog dialog = new SelectionFrameDialog(DetailsActivity.this);
        dialog.setSomething(getString(R.string.dialog_title), getString(R.string.sure_cancel_attention),
                rightListener);
        dialog.show();
    }

    /**
     * Releases the video player, the receiver and the EventBus registration. It then stores a
     * statistics row with the post id, author id, entry and exit stamps, and timeStay = timeOut -
     * timeIn; e.g. stamps 1000 and 6000 give 5000. super.onDestroy runs last on both paths.
     */
    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.release(true);
        }
        unregistBroadcastReciever(mContext);
        EventBus.getDefault().unregister(this);
        timeOut = Long.parseLong(DateUtil.getDataStamp());
        if (TextUtils.isEmpty("" + timeIn) || TextUtils.isEmpty("" + timeOut)) {
            super.onDestroy();
            return;
        }
        timeStay = timeOut - timeIn;
        BaseApplication.getDao().addData("data_statistcal_tb", "Event_StayDynamicDetailScene", "32",
                dynamicBean.getMessageId(), dynamicBean
                .getUserId(), timeIn + "", timeOut + "",

                "" + timeStay);
        super.onDestroy();
    }

    @Override
    public DetailPresenter createPresenter() {
        return new DetailPresenter();
    }

    /**
     * Keeps the image viewer's returned extras for onMapSharedElements, which runs during the
     * return transition that follows.
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        bundle = new Bundle(data.getExtras());
    }

    /**
     * Adds the posted comment locally instead of reloading. When the list was empty, a head entry
     * built with Long.MAX_VALUE is inserted first, matching the one onCommentListSuccess adds to a
     * non-empty first page. The post's comment count and the adapter total rise by one, the input
     * resets, and the list is re-sorted with CommentBean's ordering.
     */
    @Override
    public void onCommentSuccess(CommentBean commentBean) {
        setNoCommentViewVisibility(false);
        if (commentBeanList.size() == 0) {
            CommentBean headCommentBean = new CommentBean(Long.MAX_VALUE);
            commentBeanList.add(headCommentBean);
        }
        PublicMessageBean.Count dynamicCount = dynamicBean.getCount();
        if (dynamicCount != null) {
            dynamicCount.setComment(dynamicCount.getComment() + 1);
            if (adapterHeader != null) {
                adapterHeader.notifyItemChanged(0);
            }
        }
        commentAdapter.setTotalCommentCount(commentAdapter.getTotalCommentCount() + 1);
        ivSend.setEnabled(true);

        ToastUtil.showToast(mContext, getResources().getString(R.string.tips_comment_success));
        beComment = null;
        edtComment.setText("");
        edtComment.setHint("写评论...");
        edtComment.clearFocus();
        KeyBoardUtil.hideKeyBoard(mContext, edtComment);
        commentBeanList.add(commentBean);
        Collections.sort(commentBeanList);

        commentAdapter.notifyDataSetChanged();
        dismissProgressDialog();
    }


    /**
     * Failure and error only re-enable send and close the progress dialog, so the typed text stays
     * in the box.
     */
    @Override
    public void onCommentFailed(String msg) {
        ivSend.setEnabled(true);
        dismissProgressDialog();
    }

    @Override
    public void onCommentError() {
        ivSend.setEnabled(true);
        dismissProgressDialog();
    }

    /**
     * Adds the new reply to the parent's preview list and bumps its counts. The preview list is
     * sorted, and when the parent already had 3 or more replies its last entry is dropped. E.g.
     * replyNum 3 with 3 previews becomes 4 entries, then 3 after removal, and replyNum and
     * replyCount become 4. Exceptions in this bookkeeping are swallowed, so the post count below
     * still updates.
     */
    @Override
    public void onReplyCommentSuccess(CommentBean commentBean, CommentBean newReplyBean) {
        ivSend.setEnabled(true);
        beComment = null;

        edtComment.setTag(null);
        edtComment.setText("");
        edtComment.setHint("写评论...");

        edtComment.clearFocus();

        ToastUtil.showToast(mContext, getResources().getString(R.string.tips_comment_success));
        KeyBoardUtil.hideKeyBoard(mContext, edtComment);
        try {
            CommentBean.CommentReplyBean commentReplyBean = commentBean.getCommentReply();
            if (commentReplyBean == null) {
                commentReplyBean = new CommentBean.CommentReplyBean();
                commentBean.setCommentReply(commentReplyBean);
            }
            commentBean.getCommentReply().getReply().add(newReplyBean);
            Collections.sort(commentBean.getCommentReply().getReply());
            if (commentBean.getCommentReply().getReplyNum() >= 3) {
                commentBean.getCommentReply().getReply().remove(commentBean.getCommentReply().getReply().size() - 1);
            }
            commentBean.getCommentReply().setReplyNum(commentBean.getCommentReply().getReplyNum() + 1);
            commentBean.getCommentReply().setReplyCount(commentBean.getCommentReply().getReplyNum());
            int position = commentBeanList.indexOf(commentBean);
            commentAdapter.setTotalCommentCount(commentAdapter.getTotalCommentCount() + 1);

            // Row 0 is refreshed because it shows the total, then the parent's own row is
            // refreshed.
            commentAdapter.notifyItemChanged(0);
            commentAdapter.notifyItemChanged(position);
        } catch (Exception e) {

        }

        PublicMessageBean.Count count = dynamicBean.getCount();
        if (count != null) {
            count.setComment(count.getComment() + 1);
            adapterHeader.notifyItemChanged(0);
        }
    }

    /**
     * Reply failures re-enable send; the error case also shows a network toast.
     */
    @Override
    public void onReplyCommentFailed(String msg) {
        ivSend.setEnabled(true);
    }

    @Override
    public void onReplyCommentError() {
        ivSend.setEnabled(true);
        ToastUtil.showNetError(mContext);
    }

    /**
     * Handles a page of comments; the parameter shadows the field, so this.commentBeanList is the
     * list on screen. On the first page (pageIndex 1), a non-empty result gets a head entry first
     * and an empty one shows the no-comment row. A short page ends paging: a first page of 4 with
     * pageSize 10 disables load-more, while a later short page marks no more data. A full page of
     * 10 just finishes the load and keeps paging on.
     */
    @Override
    public void onCommentListSuccess(List<CommentBean> commentBeanList) {
        dismissProgressDialog();
        // The empty-state message is the no-comment tip unless isAllowComment is 1, in which case
        // it is empty; initNoCmmentAdapter keeps only the first call's message.
        if (dynamicBean.getIsAllowComment() != 1) {
            initNoCmmentAdapter(getResources().getString(R.string.tip_no_comment));
        } else {
            initNoCmmentAdapter("");
        }
        if (pageIndex == 1 && commentBeanList.size() > 0) {
            CommentBean headCommentBean = new CommentBean(Long.MAX_VALUE);
            this.commentBeanList.add(headCommentBean);

        }
        if (pageIndex == 1 && commentBeanList.size() == 0) {
            setNoCommentViewVisibility(true);
        }
        if (commentBeanList.size() < pageSize) {
            if (pageIndex > 1) {
                refreshLayout.finishLoadMoreWithNoMoreData();
                refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
            } else {
                refreshLayout.setEnableLoadMore(false);
            }
        } else {
            refreshLayout.finishLoadMore();

        }

        this.commentBeanList.addAll(commentBeanList);

        // The comment adapter joins the delegate list once, after whatever was already added;
        // later pages only notify it.
        if (!adapterList.contains(commentAdapter)) {
            adapterList.add(commentAdapter);
            delegateAdapter.setAdapters(adapterList);
            delegateAdapter.notifyDataSetChanged();
        } else {
            commentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCommentListFailed(String msg) {
        refreshLayout.finishLoadMore();
        dismissProgressDialog();
    }

    /**
     * When the first page fails, the empty-comment row is shown with the same message rule as a
     * successful load.
     */
    @Override
    public void onCommentListError() {
        refreshLayout.finishLoadMore();
        if (pageIndex == 1) {
            initNoCmmentAdapter(dynamicBean.getIsAllowComment() != 1 ? getResources().getString(R.string
                    .tip_no_comment) : "");
            setNoCommentViewVisibility(true);
        }
        ToastUtil.showToast(mContext, mContext.getString(R.string.tip_comment_load_error));
        dismissProgressDialog();
    }

    /**
     * The three reply-list callbacks only close the progress dialog.
     */
    @Override
    public void onCommentReplyListSuccess(List<CommentBean> commentBeanList) {
        dismissProgressDialog();
    }

    @Override
    public void onCommentReplyListFailed(String msg) {
        dismissProgressDialog();
    }

    @Override
    public void onCommentReplyListError() {
        dismissProgressDialog();
    }

    /**
     * Removes a deleted comment locally. The total drops by one and row 0 is refreshed. When only
     * the head entry is left, it is removed too so the empty state can show. The post's comment
     * count also drops by one.
     */
    @Override
    public void onDeleteCommentSuccess(CommentBean commentBean) {
        dismissProgressDialog();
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
        dismissProgressDialog();
    }

    @Override
    public void onDeleteCommentError() {
        dismissProgressDialog();
        ToastUtil.showErrorNet(mContext);
    }

    @Override
    public void showProgress(String msg) {
        showProgressDialog(msg);
    }

    @Override
    public void hideProgress() {
        dismissProgressDialog();
    }

    /**
     * Reply and more-replies taps from the comment list. For a top-level target, the tag and
     * beComment are both that comment. For a reply target, the tag stays the top-level parent and
     * beComment is the reply. Either way, the send path passes the thread parent plus the person
     * being addressed.
     */
    @Override
    public void onCommentClick(View view, CommentBean bean1, CommentBean bean2) {
        if (UserInfoUtil.isTouristJumpLogin
                (DetailsActivity.this)) {
            return;
        }
        if (view.getId() == R.id.long_click_view || view.getId() == R.id.tv_comment || view.getId() == R.id.transmit_root
                || view.getId() == R.id.tv_transmit_comment) {
            KeyBoardUtil.showKeyBoard(mContext, edtComment);
            if (bean2 == null) {// 回复1级评论
                beComment = bean1;
                edtComment.setTag(bean1);
            } else {//回复二级评论
                edtComment.setTag(bean1);
                beComment = bean2;
            }
            if (beComment != null) {
                edtComment.setHint("回复 " + beComment.getNickName());
            }
        }
        if (view.getId() == R.id.tv_more) {// 显示更多评论
            showMoreCommentBottomSheetDialog(bean1);

        }
    }

    /**
     * Long-press opens the copy/delete/report popup over the pressed comment text. The text view
     * is found from the pressed id: in the parent for long_click_view, as a child for
     * transmit_root, otherwise the view itself. It stays selected while the popup is up, and the
     * popup is drawn 60dp right of and 50dp above its screen position. childAdapter is kept only
     * for replies.
     */
    @Override
    public void onCommentLongClick(BaseQuickAdapter adapter, View view, CommentBean commentBean, CommentBean
            replyCommentBean) {
        if (view.getId() == R.id.transmit_root || view.getId() == R.id.tv_transmit_comment || view.getId() == R.id
                .tv_comment || view.getId() == R.id.long_click_view) {
            TextView tvComment;
            if (view.getId() == R.id.long_click_view) {
                ViewGroup root = (ViewGroup) view.getParent();
                tvComment = root.findViewById(R.id.tv_comment);
            } else if (view.getId() == R.id.transmit_root) {
                tvComment = view.findViewById(R.id.tv_transmit_comment);
            } else {
                tvComment = (TextView) view;
            }
            if (tvComment == null) {
                Log.e("lzs", "找不到长按 textview ");
                return;
            }
            tvComment.setSelected(true);
            int[] position = new int[2];
            tvComment.getLocationOnScreen(position);
            if (replyCommentBean == null) {
                this.childAdapter = null;
                commentForDelete = commentBean;
                setupPupowindow(commentBean, tvComment);
                copyPopupWindow.showAtLocation(refreshLayout, Gravity.NO_GRAVITY, position[0] + ScreenUtil.dp2px
                        (DetailsActivity.this, 60), position[1] - ScreenUtil.dp2px(DetailsActivity.this, 50));
            } else {
                this.childAdapter = adapter;
                commentForDelete = replyCommentBean;
                setupPupowindow(replyCommentBean, tvComment);
                copyPopupWindow.showAtLocation(refreshLayout, Gravity.NO_GRAVITY, position[0] + ScreenUtil.dp2px
                        (DetailsActivity.this, 60), position[1] - ScreenUtil.dp2px(DetailsActivity.this, 50));

            }
        }

    }

    /**
     * Praise on a comment. The PraiseView and, for replies, the nested adapter are kept so
     * onPraiseCommentSuccess can update the right row.
     */
    @Override
    public void onCommentGreatClick(BaseQuickAdapter childAdapter, View view, CommentBean commentBean1, CommentBean
            commentBean2) {
        if (UserInfoUtil.isTouristJumpLogin
                (DetailsActivity.this)) {
            return;
        }
        praiseView = (PraiseView) view;
        if (commentBean2 == null) {// 对一级评论点赞
            this.childAdapter = null;
            mPresenter.praiseOrCancelComment(commentBean1);
        } else {  // 对二级回复点赞

            this.childAdapter = childAdapter;
            mPresenter.praiseOrCancelComment(commentBean2);
        }
    }

    /**
     * An avatar tap opens the reply author's profile when a reply was tapped, otherwise the
     * top-level author's.
     */
    @Override
    public void onAvatarClick(View view, CommentBean commentBean1, CommentBean commentBean2) {
        // 都点击查看对方用户信息

        if (commentBean2 != null) {
            ARouter.getInstance()
                    .build("/dynamic/PersonalCenterActivityWithDy")

                    .withString("KEY_FROM_ADD_TYPE", "6")
                    .withString("KEY_FROM_ADD_NEW_TYPE", "16").withString("userId",
                            commentBean2.getUserId()).navigation();
        } else {
            ARouter.getInstance()
                    .build("/dynamic/PersonalCenterActivityWithDy")

                    .withString("KEY_FROM_ADD_TYPE", "6")
                    .withString("KEY_FROM_ADD_NEW_TYPE", "16").withString("userId",
                            commentBean1.getUserId()).navigation();

        }
    }

    /**
     * Expands the truncated text of the reply or top-level comment, then refreshes the top-level
     * row that holds it.
     */
    @Override
    public void onMoreTextClick(View view, CommentBean bean1, CommentBean bean2) {

        if (bean2 != null) {
            bean2.setViewAllText(true);
        } else if (bean1 != null) {
            bean1.setViewAllText(true);
        }

        int position = commentBeanList.indexOf(bean1);
        commentAdapter.notifyItemChanged(position);
    }

    PopupWindow copyPopupWindow;
    private CommentBean commentForDelete;
    TextView tvCopy;
    TextView tvDelete;
    TextView tvReport;
    View popuCopyOrDeleteView;

    /**
     * The popup view and window are built once (window 120x37dp) and reused. The view's tag holds
     * the pressed text view so dismissal can clear its selected state. Own comments show delete
     * and hide report; other comments show report and make delete INVISIBLE, which keeps its
     * space.
     */
    private void setupPupowindow(CommentBean commentBean, TextView textView) {
        commentForDelete = commentBean;
        if (popuCopyOrDeleteView == null) {
            popuCopyOrDeleteView = LayoutInflater.from(mContext).inflate(R.layout.popu_copy_or_delete, null);
        }
        popuCopyOrDeleteView.setTag(textView);
        if (copyPopupWindow == null) {
            copyPopupWindow = new PopupWindow(ScreenUtil.dp2px(mContext, 120), ScreenUtil.dp2px(mContext, 37));
        }

        tvCopy = (TextView) popuCopyOrDeleteView.findViewById(R.id.tv_copy);
        tvDelete = (TextView) popuCopyOrDeleteView.findViewById(R.id.tv_delete);
        tvReport = (TextView) popuCopyOrDeleteView.findViewById(R.id.tv_report);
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
                if (textView != null) {
                    textView.setSelected(false);
                }
            }
        });
    }

    /**
     * Removes or marks the first comment whose id matches, searching top-level comments and their
     * reply previews. A top-level match with replies stays as a row with status 1; without replies
     * its row is removed. A reply match leaves the preview list and lowers replyNum by one with a
     * floor of 0 (1 becomes 0, 5 becomes 4). It then refreshes the total row and the parent row.
     */
    private void deleteComment(CommentBean commentBean) {

        for (int i = 0; i < commentBeanList.size(); i++) {
            if (commentBean.getCommentId().equals(commentBeanList.get(i).getCommentId())) {
                commentBean.setStatus(1);
                CommentBean.CommentReplyBean bean = commentBean.getCommentReply();
                if (bean != null && bean.getReplyNum() > 0) {
                    commentAdapter.notifyItemChanged(i);
                } else {
                    commentBeanList.remove(i);
                    commentAdapter.notifyItemRemoved(i);
                }
                return;
            } else {
                CommentBean.CommentReplyBean commentReplyBean = commentBeanList.get(i).getCommentReply();
                if (commentReplyBean != null) {
                    List<CommentBean> list = commentReplyBean.getReply();
                    if (list != null) {
                        for (int j = 0; j < list.size(); j++) {
                            if (commentBean.getCommentId().equals(list.get(j).getCommentId())) {

                                commentReplyBean.setReplyNum(commentReplyBean.getReplyNum() > 1 ? commentReplyBean
                                        .getReplyNum() -
                                        1 : 0);
                                commentAdapter.notifyItemChanged(0);
                                commentBean.setStatus(1);
                                list.remove(j);
                                commentAdapter.notifyItemChanged(i);
                                return;
                            }
                        }
                        Log.i("lzs", "commentReplyBean count:" + commentReplyBean.getReplyNum() + "   size:" +
                                commentReplyBean.getReply().size());
                    }
                }
            }
        }
    }

    /**
     * Last PraiseView tapped on the header or a comment; the praise callbacks update and re-enable
     * it.
     */
    private PraiseView praiseView;

    /**
     * Applies the toggle locally from the state before the request. An isPraise of 0 becomes 1,
     * the count rises by one, the animation plays, and the view is re-enabled once the animation
     * duration has passed. Otherwise isPraise becomes 0, the count drops with a floor of 0, and
     * the header is refreshed with the "dynamic" payload.
     */
    @Override
    public void onPraiseDynamicSuccess() {
        if (praiseView != null) {

            if (dynamicBean.getIsPraise() == 0) {
                //赞一下
                dynamicBean.setIsPraise(1);
                dynamicBean.getCount().setPraise(dynamicBean.getCount().getPraise() + 1);
                praiseView.setText(String.valueOf(dynamicBean.getPraiseCountString()), true);
                praiseView.playAnimation();
                long durtion = praiseView.getDuration();
                praiseView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        praiseView.setEnabled(true);
                    }
                }, durtion);
            } else {
                //取消赞
                praiseView.setEnabled(true);
                dynamicBean.getCount().setPraise(dynamicBean.getCount().getPraise() >= 1 ? dynamicBean.getCount()
                        .getPraise()
                        - 1 : 0);
                dynamicBean.setIsPraise(0);
                adapterHeader.notifyItemChanged(0, "dynamic");
            }
        }
    }

    @Override
    public void onPraiseDynamicFailed(String msg) {
        if (praiseView != null) {
            praiseView.setEnabled(true);
        }
    }

    @Override
    public void onPraiseDynamicError() {
        if (praiseView != null) {
            praiseView.setEnabled(true);
        }
        ToastUtil.showErrorNet(mContext);
    }

    /**
     * Same toggle for a comment's praise. Unpraising refreshes the reply's row in childAdapter
     * when it is set, otherwise the top-level row with the "parent_great" payload.
     */
    @Override
    public void onPraiseCommentSuccess(CommentBean commentBean) {
        if (praiseView != null) {
            if (commentBean.getIsPraise() == 0) {
                //赞一下
                commentBean.setIsPraise(1);
                commentBean.setPraisesNumber(commentBean.getPraisesNumber() + 1);
                praiseView.setText(String.valueOf(commentBean.getPraisesNumber()), true);
                praiseView.playAnimation();
                long durtion = praiseView.getDuration();
                praiseView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        praiseView.setEnabled(true);
                    }
                }, durtion);
            } else {
                //取消赞
                praiseView.setEnabled(true);
                commentBean.setIsPraise(0);
                commentBean.setPraisesNumber(commentBean.getPraisesNumber() >= 1 ? commentBean.getPraisesNumber() - 1 :
                        0);
                if (childAdapter != null) { // 取消二级回复点赞
                    int position = childAdapter.getData().indexOf(commentBean);
                    childAdapter.notifyItemChanged(position);
                } else {
                    int position = commentBeanList.indexOf(commentBean);
                    commentAdapter.notifyItemChanged(position, "parent_great");
                }
            }
        }
    }

    @Override
    public void onPraiseCommentFailed(String msg) {
        if (praiseView != null) {
            praiseView.setEnabled(true);
        }
    }

    @Override
    public void onPraiseCommentError() {
        ToastUtil.showErrorNet(mContext);
        if (praiseView != null) {
            praiseView.setEnabled(true);
        }
    }


    /**
     * Hides the keyboard and waits 200ms before showing the replies sheet. When the sheet closes,
     * the parent comment's row is refreshed to show changes made there.
     */
    private void showMoreCommentBottomSheetDialog(final CommentBean commentBean) {
        KeyBoardUtil.hideKeyBoard(mContext, edtComment);
        edtComment.postDelayed(new Runnable() {
            @Override
            public void run() {
                moreCommentFragment = MoreCommentFragment.newInstance(commentBean, dynamicBean.getMessageId());
                moreCommentFragment.setOnDismissListener(new MoreCommentFragment.OnDismissListener() {
                    @Override
                    public void onDismiss(CommentBean bean) {

                        int position = commentBeanList.indexOf(bean);
                        commentAdapter.notifyItemChanged(position);
                    }
                });
                MoreCommentFragment.show(moreCommentFragment, getSupportFragmentManager());
            }
        }, 200);

    }

    /**
     * 评论被删除
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventDeleteComment(EventMessageObj.EventDeleteComment event) {
        // Comments deleted elsewhere arrive over EventBus on the main thread and are removed by
        // the same local routine.
        if (event.commentBean != null) {
            deleteComment(event.commentBean);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * On the first call, the fetched bean replaces the intent's bean, takes over the transmit
     * body's width and height and the current playback position, and the header adapter is built
     * from it. The comment total then comes from the server count and the header joins the
     * delegate list. A transmitted video starts after 200ms, and the first comment page is
     * requested with pageIndex 0, which leaves it at 1.
     */
    @Override
    public void onGetDynamicDetailsSuccess(DynamicBean dynamicBean) {
        tvTitle.setText(dynamicBean.getNickName() + "的动态");
        if (adapterHeader == null) {
            PublicMessageBean.Body transmitBody = dynamicBean.getTransmitBody();
            if (transmitBody != null) {
                transmitBody.setHeight(this.dynamicBean.getTransmitBody().getHeight());
                transmitBody.setWidth(this.dynamicBean.getTransmitBody().getWidth());
            }
            dynamicBean.setActive(true);
            dynamicBean.setCurrent(this.dynamicBean.getCurrent());
            this.dynamicBean = dynamicBean;
            adapterHeader = getDynamicHeadAdapter(dynamicBean);
        }
        commentAdapter.setTotalCommentCount(dynamicBean.getCount().getComment());
        if (commentBeanList.size() > 0) {
            commentAdapter.notifyItemChanged(0);
        }
        adapterList.add(adapterHeader);
        delegateAdapter.setAdapters(adapterList);
        delegateAdapter.notifyDataSetChanged();
        // 转发的视频播放
        if (dynamicBean.getTransmitBody() != null && dynamicBean.getTransmitBody().getVideos() != null &&
                dynamicBean.getTransmitBody().getVideos().size() > 0) {
            // The delay lets the header row lay out so showVideoItem can find its container at
            // position 0.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showVideoItem(dynamicBean.getTransmitBody().getVideos().get(0)
                            .getOriginalUrl(), dynamicBean.getCurrent());
                }
            }, 200);
        }
        mPresenter.getCommentList(dynamicBean.getMessageId(), "", pageIndex++, pageSize);
        dismissProgressDialog();
    }

    IjkVideoView videoView;

    /**
     * Creates an IjkVideoView inside the first row's video container, starts the URL and seeks to
     * position. Nothing happens if the row or container is not laid out yet.
     */
    private void showVideoItem(String videoUrl, int position) {
        View viewByPosition = layoutManager.findViewByPosition(0);
        if (viewByPosition != null) {
            FrameLayout container = (FrameLayout) viewByPosition.findViewById(R.id.videoview_container);
            if (container != null) {
                videoView = new IjkVideoView(mContext);
                container.addView(videoView);
                videoView.setVideoPath(videoUrl);
                videoView.start();
                videoView.seekTo(position);
            }
        }
    }

    @Override
    public void onGetDynamicDetailsFailed(String msg) {
        refreshLayout.finishLoadMore();
        dismissProgressDialog();
    }

    /**
     * Shows the deleted state. The bean is replaced and its follow state is set from the local
     * friend record: status 1 or 2 gives 1, no record gives 0, anything else leaves it unchanged.
     * The header is emptied, the status row is shown with status 1, and the comment input is
     * hidden.
     */
    @Override
    public void onGetDynamicBeDeleted(DynamicBean aDynamicBean, String msg) {
        tvTitle.setText(aDynamicBean.getNickName() + "的动态");

        dynamicBean = aDynamicBean;

        Friend friend = FriendDao.getInstance().getFriend(aDynamicBean.getUserId());
        if (friend != null) {
            if (friend.getStatus() == 1 || friend.getStatus() == 2) {
                aDynamicBean.setIfAttention(1);
            }
        } else {
            aDynamicBean.setIfAttention(0);
        }
        // 重置详情界面数据
        if (adapterHeader != null) {
            adapterHeader.setDynamicBean(null);
            adapterHeader.notifyDataSetChanged();
        }

        if (statusAdapter != null) {
            statusAdapter.setDynamicBean(aDynamicBean);
            aDynamicBean.setDelete(true);
            statusAdapter.setStatus(1);
            if (!adapterList.contains(statusAdapter)) {
                adapterList.add(statusAdapter);
            }
            delegateAdapter.setAdapters(adapterList);
            delegateAdapter.notifyDataSetChanged();
            statusAdapter.notifyDataSetChanged();
            ivSend.setVisibility(View.GONE);
            layoutCommentInput.setVisibility(View.GONE);
        }
        dismissProgressDialog();
    }

    @Override
    public void onGetDynamicDetailsError() {
        ToastUtil.showErrorNet(mContext);
        dismissProgressDialog();
    }

    /**
     * Same as the deleted case, but with status 2 and without marking the bean deleted.
     */
    @Override
    public void onGetDynamicIllegal(DynamicBean aDynamicBean) {
        tvTitle.setText(aDynamicBean.getNickName() + "的动态");
        dynamicBean = aDynamicBean;
        Friend friend = FriendDao.getInstance().getFriend(aDynamicBean.getUserId());
        if (friend != null) {
            if (friend.getStatus() == 1 || friend.getStatus() == 2) {
                aDynamicBean.setIfAttention(1);
            }
        } else {
            aDynamicBean.setIfAttention(0);
        }

        // 重置详情界面数据
        if (adapterHeader != null) {
            adapterHeader.setDynamicBean(null);
            adapterHeader.notifyDataSetChanged();
        }
        if (statusAdapter != null) {
            statusAdapter.setDynamicBean(aDynamicBean);
            statusAdapter.setStatus(2);
            if (!adapterList.contains(statusAdapter)) {
                adapterList.add(statusAdapter);
            }
            delegateAdapter.setAdapters(adapterList);
            delegateAdapter.notifyDataSetChanged();
            statusAdapter.notifyDataSetChanged();
            ivSend.setVisibility(View.GONE);
            layoutCommentInput.setVisibility(View.GONE);
        }
        dismissProgressDialog();
    }

    /**
     * Creates the empty-comment adapter once; later calls keep the first message.
     */
    private void initNoCmmentAdapter(String msg) {
        if (noCommentAdapter == null) {
            noCommentAdapter = new NoCommentAdapter(DetailsActivity.this, msg);
        }

    }

    /**
     * Shows or hides the empty-comment row by setting its size to 1 or 0. Showing adds it to the
     * delegate list the first time and needs initNoCmmentAdapter to have run. Hiding does nothing
     * when the row was never added.
     */
    private void setNoCommentViewVisibility(boolean isVisibility) {
        if (isVisibility) {
            noCommentAdapter.setSize(1);
            if (!adapterList.contains(noCommentAdapter)) {
                adapterList.add(noCommentAdapter);
                delegateAdapter.setAdapters(adapterList);
                delegateAdapter.notifyDataSetChanged();
            } else {
                noCommentAdapter.notifyDataSetChanged();
            }
        } else {
            if (noCommentAdapter != null && adapterList.contains(noCommentAdapter)) {
                noCommentAdapter.setSize(0);
                noCommentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Delete from the more menu; a successful delete finishes the page in onDeleteDynamicSuccess.
     */
    @Override
    public void onDeleteClick(View view) {
        if (dynamicBean != null) {
            mPresenter.deleteDynamic(dynamicBean.getMessageId());
        }
    }

    /**
     * Opens the scope picker with the post's id and current visibility; the choice returns under
     * REQUEST_EDIT_SCOPE_CODE.
     */
    @Override
    public void onEditScopeClick(View view) {
        if (dynamicBean != null) {
            ScopeBean scopeBean = new ScopeBean();
            scopeBean.setMessageId(dynamicBean.getMessageId());
            scopeBean.setVisible(dynamicBean.getVisible());
            SelectDynamicScopeActivity.startSelectDynamicScopeActivity(DetailsActivity.this, REQUEST_EDIT_SCOPE_CODE,
                    scopeBean);
        }
    }

    /**
     * Opens the report page for the post's author and id; reportType is "506" when the message id
     * is empty and "503" otherwise.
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
     * Returns the bean under the DynamicBean key, marked deleted, and closes the page.
     */
    @Override
    public void onDeleteDynamicSuccess() {
        ToastUtil.showToast(mContext, getResources().getString(R.string.tip_delete_dynamic_success));
        Intent intent = new Intent();
        intent.putExtra("DynamicBean", dynamicBean);
        dynamicBean.setDelete(true);
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Mirrors visibility into the local message rows for this post: a visible post stores
     * isDynamicVisible 0, a hidden one stores 1.
     */
    private void update(boolean isVisibility) {
        List<DynamicMessage> list = DynamicMessageDao.getInstance().getDynamicIdMessage(dynamicBean.getMessageId());
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setIsDynamicVisible(isVisibility ? 0 : 1);
            DynamicMessageDao.getInstance().update(list.get(i));
        }
    }

    @Override
    public void onDeleteDynamicFailed(String msg) {

    }

    @Override
    public void onDeleteDynamicError() {
        ToastUtil.showNetError(mContext);
    }


    /**
     * Passes the flag to VoiceManager; when a toast is wanted, it reads the on text for true and
     * the off text for false.
     */
    @Override
    public void onSpeakPhoneClick(boolean isSpeakphoneOff, boolean isShowToast) {
        VoiceManager.instance().setSpeakerphoneOn(isSpeakphoneOff);
        if (isShowToast) {
            Toast toast = Toast.makeText(mContext, isSpeakphoneOff ? getResources().getString(R.string.toast_speakphone_on) :
                    getResources().getString(R.string.toast_speakphone_off), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Stores the new visibility on the bean, refreshes the header and appends the scope's label
     * from scope_tip_map to the success toast.
     */
    @Override
    public void onEditDynamicScopeSuccess(ScopeBean scopeBean) {
        if (dynamicBean != null && scopeBean != null) {
            dynamicBean.setVisible(scopeBean.getVisible());
            adapterHeader.notifyItemChanged(0);
        }
        ToastUtil.showToast(mContext, getResources().getString(R.string.tips_edit_dynamic_scope_success) +
                ScopeBean.scope_tip_map.get(scopeBean.getVisible()));

    }

    @Override
    public void onEditDynamicScopeFailed(String msg) {

    }

    @Override
    public void onEditDynamicScopeError() {

    }

    /**
     * Routes the visibility answer. The local rows are updated first; a visible post then loads
     * its details, and a hidden one checks whether it was deleted.
     */
    @Override
    public void onGetDynamicScopeSuccess(DynamicBean aDynamicBean, boolean isVisibility) {
        update(isVisibility);
        if (isVisibility) {
            mPresenter.getDetails(aDynamicBean.getMessageId());
        } else {
            initIsDelete(aDynamicBean.getMessageId());
        }
    }

    @Override
    public void onGetDynamicScopeFailed(String msg) {

    }

    @Override
    public void onGetDynamicScopeError() {

    }

    /**
     * Fetches the post directly over HTTP with the access token and message id. A state of 3 or 4
     * sets isDelete to "1" and marks the local message rows deleted. The status row then shows
     * status 1 when deleted or -1 otherwise, and the more menu and comment input are hidden.
     */
    private void initIsDelete(String messageId) {
        LogUtil.i("开始网络请求：getDetails()");
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
        params.put("messageId", messageId);
        HttpUtil.get().url(CoreManager.getConfig().MSG_GET)
                .params(params)
                .build()
                .execute(new BaseCallback<DynamicBean>(DynamicBean.class) {
                    @Override
                    public void onResponse(ObjectResult<DynamicBean> result) {
                        DynamicBean bean = result.getData();
                        if (bean.getState() == 3 || bean.getState() == 4) {
                            isDelete = "1";
                            List<DynamicMessage> list = DynamicMessageDao.getInstance().getDynamicIdMessage
                                    (messageId);
                            for (int i = 0; i < list.size(); i++) {
                                list.get(i).setIsDynamicDelete(Integer.parseInt(isDelete));
                                DynamicMessageDao.getInstance().update(list.get(i));
                            }
                        }

                        // 重置详情界面数据
                        if (statusAdapter != null) {
                            Friend friend = FriendDao.getInstance().getFriend(bean.getUserId());
                            if (friend != null) {
                                if (friend.getStatus() == 1 || friend.getStatus() == 2) {
                                    bean.setIfAttention(1);
                                }
                            } else {
                                bean.setIfAttention(0);
                            }

                            ivMoreAction.setVisibility(View.INVISIBLE);
                            ivMoreAction.setEnabled(false);
                            if (TextUtils.isEmpty(isDelete)) {
                                statusAdapter.setStatus(-1);
                            } else {
                                statusAdapter.setStatus(1);
                            }
                            adapterList.add(statusAdapter);
                            delegateAdapter.setAdapters(adapterList);
                            delegateAdapter.notifyDataSetChanged();
                            statusAdapter.notifyDataSetChanged();
                            layoutCommentInput.setVisibility(View.GONE);
                        }
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgressDialog();
                    }
                });
    }

    private LottieAnimationView ivCollect;
    LottieAnimationView ivGreat;

    /**
     * Sets isCollect to 1 on this page's bean and plays the animation. After its duration, the
     * button is re-enabled and the header refreshed.
     */
    @Override
    public void onCollectDynamicSuccess(DynamicBean dynamicBean) {
        if (ivCollect != null) {
            this.dynamicBean.setIsCollect(1);
            long durtion = ivCollect.getDuration();
            ivCollect.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ivCollect.setEnabled(true);
                    adapterHeader.notifyItemChanged(0);
                }
            }, durtion);
            ivCollect.playAnimation();
        }
    }

    @Override
    public void onCollectDynamicFailed(String msg) {
        ivCollect.setEnabled(true);
    }

    @Override
    public void onCollectDynamicError() {
        ivCollect.setEnabled(true);
        ToastUtil.showNetError(mContext);
    }

    /**
     * Clears isCollect on the bean the presenter returned, re-enables the button and refreshes the
     * header.
     */
    @Override
    public void onDeleteCollectDynamicSuccess(DynamicBean dynamicBean) {
        ivCollect.setEnabled(true);
        dynamicBean.setIsCollect(0);
        adapterHeader.notifyItemChanged(0);
    }

    @Override
    public void onDeleteCollectDynamicFailed(String msg) {
        ivCollect.setEnabled(true);
    }

    @Override
    public void onDeleteCollectDynamicError() {
        ivCollect.setEnabled(true);
        ToastUtil.showNetError(mContext);
    }

    /**
     * Updates the author's shown name when a remark-name broadcast arrives for this author's user
     * id with a non-empty name.
     */
    private class RemarkNameChangeReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String remarkName = intent.getStringExtra("remarkName");
            String userId = intent.getStringExtra("userid");
            if (!TextUtils.isEmpty(userId) && dynamicBean.getUserId().equals(userId) && !TextUtils.isEmpty
                    (remarkName)) {
                dynamicBean.setNickName(remarkName);
                adapterHeader.notifyItemChanged(0);
            }

        }
    }

    RemarkNameChangeReciever remarkNameChangeReciever = new RemarkNameChangeReciever();

    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired,
     * because unregistering a receiver that is not registered throws.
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
     * Returns the bean marked inactive, as a JSON string under the DynamicBean key. Other result
     * paths put a Parcelable under the same key, so the extra's type depends on which path
     * finished the page.
     */
    private void setResult(DynamicBean data) {
        Intent intent = new Intent();
        data.setActive(false);
        intent.putExtra("DynamicBean", new Gson().toJson(data));
        setResult(RESULT_OK, intent);
    }

    /**
     * The result must be set before super.onBackPressed finishes the activity.
     */
    @Override
    public void onBackPressed() {
        setResult(dynamicBean);
        super.onBackPressed();
    }
}
