/*
 * Shows a paged feed of posts for one topic, or, when started with flag "6", for one circle
 * together with a circle header loaded from a separate request. onCreate wires the views, the
 * adapter's click callbacks, a scroll listener that plays the active item's video, and a refresh
 * layout whose refresh and load-more either call the presenter (topic mode) or issue a direct HTTP
 * request (circle mode). Both paths fill the one shared data list, with page deciding whether a
 * response replaces it or is appended to it. Screens started for a result report back through
 * onActivityResult, which patches items in data matched by messageId. Back press and toolbar
 * navigation return the whole list as JSON.
 */
package com.evrinia.yueliao.module_dynamic.topic;

import android.annotation.SuppressLint;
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
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.dialog.DownloadPresenter;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.mvp.BaseMVPActivity;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.define.PraiseView;
import com.evrinia.yueliao.module_base.base.view.pop.PublicPopWindow;
import com.evrinia.yueliao.module_base.funtion.audio.AudioManagerUtil;
import com.evrinia.yueliao.module_base.funtion.audio.voice.ListVideoUtil;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoiceManager;
import com.evrinia.yueliao.module_base.funtion.dynamic.CommentBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.PublicMessageBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.ShortVideoControlView;
import com.evrinia.yueliao.module_base.funtion.other.pictureviewer.ImagePagerActivity;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_dynamic.DynamicHttpManager;
import com.evrinia.yueliao.module_dynamic.EventMessage;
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
import com.evrinia.yueliao.module_dynamic.util.RecycleViewDivider;
import com.evrinia.yueliao.module_dynamic.view.SelectDynamicScopeActivity;
import com.evrinia.yueliao.module_dynamic.view.SheetDialogFragment;
import com.evrinia.yueliao.module_dynamic.view.ShowLocationActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Besides the click and sheet listeners, the class is the presenter's view; only the topic list,
 * delete, praise, scope edit and collect callbacks act, and the rest are left empty.
 */
@Route(path = "/dynamic/TopicActivity")
public class TopicActivity extends BaseMVPActivity<ListContract.IDynamicListView, DynamicListPresenter> implements View.OnClickListener, ShortVideoControlView.VideoViewController, ListContract.IDynamicListView, SheetDialogFragment.OnDynamicActionClickListener {
    /**
     * Page size sent with every list request; a response with fewer items than this is taken as
     * the last page and switches the footer to no more data.
     */
    static final int PAGE_SIZE = 10;
    /**
     * Request codes let onActivityResult tell which started screen has returned; each branch there
     * reads its own extra.
     */
    private static final int REQUEST_EDIT_SCOPE_CODE = 6732;
    private static final int REQUEST_VIEW_DETAILS = 6281;
    private static final int REQUEST_VIEW_TOPIC_LIST = 8921;
    private static final int REQUEST_VIEW_LOCATION_LIST = 2891;
    private static final int REQUEST_VIEW_TRANSMIT_DETAILS = 1121;
    private final static int REQUEST_SHARE_DYNAMIC_CODE = 8792;
    public static final int DYNAMIC_PUBLISH_INTENT = 0x0001;

    Toolbar toolbar;
    AppBarLayout appBarLayout;
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    ImageView ivDrop;
    TextView tvName;
    TextView tvCount;
    RoundedImageView ivAvatar;
    MultiItemAdapter adapter;
    ListVideoUtil listVideoUtil;

    /**
     * 1 means the next list response replaces data, anything above 1 means it is appended. Topic
     * mode pages by messageId cursor, so there page only picks replace or append; circle mode also
     * uses it to decide whether to send a cursor.
     */
    int page = 1;
    /**
     * Read from the intent; used for the "#" title, as the topic filter for presenter requests, as
     * circleName in circle requests, and passed on to the publish screen.
     */
    String topicName = "";
    /**
     * Message total from the latest list response, shown in tvCount and decremented by one on each
     * successful delete.
     */
    int topicCount;
    /**
     * The same list instance is handed to the adapter and to DynamicVideoScrollListener, so it is
     * only changed in place (clear, addAll, set, remove) and never reassigned; a new list here
     * would leave both reading the old one.
     */
    List<DynamicBean> data = new ArrayList<>();
    private DynamicVideoScrollListener dynamicVideoScrollListener;
    LinearLayoutManager layoutManager;
    /**
     * Set when the scroll listener reports an active video item and cleared when it reports none.
     */
    DynamicBean playingVideoDynamicBean;
    DynamicBean shareElementDynamicBean;
    /**
     * Grid of the post whose image was tapped; the exit shared-element callback looks up the cell
     * to map in this grid.
     */
    RecyclerView gridImageRecyclerView;
    /**
     * x holds the visible bottom of the app bar (its height plus the collapse offset) and y the
     * refresh layout's height. The instance is passed to DynamicVideoScrollListener and afterwards
     * only its fields are changed, never the reference.
     */
    Point point = new Point();
    /**
     * Extras copied in onActivityReenter and read once by the exit shared-element callback, which
     * sets it back to null.
     */
    Bundle bundle;
    private AudioManagerUtil audioManagerUtil;
    /**
     * Collect view of the most recent collect tap; it stays disabled until a collect or uncollect
     * callback re-enables it, and those callbacks use this field rather than a view of their own.
     */
    private LottieAnimationView ivCollect;
    /**
     * View of the pending praise tap; its tag holds the tapped item, which onPraiseDynamicSuccess
     * updates.
     */
    private PraiseView praiseView;
    /**
     * True while a praise request is out. Its result is applied to the item in praiseView's tag.
     */
    private boolean praising;
    /**
     * Speaker popup, built anew on each long press of a voice view and dismissed by any click
     * routed to onClick.
     */
    private PopupWindow popupWindow;
    /**
     * Item whose more-actions sheet was opened last; delete, scope edit, report and the scope
     * result all act on it.
     */
    private DynamicBean dynamicBeanForMoreAction;
    /**
     * Request code for the comment input screen, compared in onActivityResult.
     */
    private int request_comment_code = 0x2219;
    private TextView tvEmpty;
    private String flag = "";// 来源标识，"6" 为圈子
    private ImageView iv_add_dynamic;
    private RelativeLayout rl_circle;
    private ImageView circle_image;
    private TextView circle_name;
    private TextView tv_focus_num;
    private TextView tv_update_num;
    private TextView circle_user_name;
    private SimpleDraweeView circle_user_image;
    private TextView circle_focus;
    private TextView circle_dec;
    private String circle_id;
    /**
     * Circle details from initCircleDetails; stays null until that response arrives, which is why
     * the focus click checks it first.
     */
    private TopicCircletBean bean;
    private LinearLayout ll_back;
    private LinearLayout ll_square;

    /**
     * Returns the item at the scroll listener's active position, or null when that index is
     * outside data, since any exception from get is swallowed.
     */
    private DynamicBean findActiveVideoDynamicBean() {
        DynamicBean bean = null;
        int position = dynamicVideoScrollListener.getActiveItemPosition();
        try {
            bean = data.get(position);
        } catch (Exception e) {

        }
        return bean;
    }

    /**
     * Each starter puts topicName in the intent; only the five-argument one also sets flag and
     * circle_id, which select circle mode.
     */
    public static final void startTopicDynamicActivityForResult(Activity activity, String topicName, int req_code) {
        Intent intent = new Intent(activity, TopicActivity.class);
        intent.putExtra("topicName", topicName);
        activity.startActivityForResult(intent, req_code);
    }

    public static final void startTopicDynamicActivityForResult(Fragment fragment, String topicName, int req_code) {
        Intent intent = new Intent(fragment.getActivity(), TopicActivity.class);
        intent.putExtra("topicName", topicName);
        fragment.startActivityForResult(intent, req_code);
    }

    /**
     * Passing "6" as flag switches the started screen to circle mode and makes it load the circle
     * with this id.
     */
    public static final void startTopicDynamicActivityForResult(Fragment fragment, String topicName, String Circle_id, int req_code, String flag) {
        Intent intent = new Intent(fragment.getActivity(), TopicActivity.class);
        intent.putExtra("topicName", topicName);
        intent.putExtra("flag", flag);
        intent.putExtra("circle_id", Circle_id);
        fragment.startActivityForResult(intent, req_code);
    }

    /**
     * Views and the adapter are set up before the scroll listener, which takes them; autoRefresh
     * runs only after every listener is attached so the first load goes through onRefresh;
     * EventBus registration comes last and is undone in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_dynamic2);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        // flag is null when the two-argument starters were used, so every check tests
        // TextUtils.isEmpty before equals.
        flag = getIntent().getStringExtra("flag");
        circle_id = getIntent().getStringExtra("circle_id");
        topicName = getIntent().getStringExtra("topicName");
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ImageView iv_drop = (ImageView) findViewById(R.id.iv_drop);
        ll_square = (LinearLayout) findViewById(R.id.ll_square);
        rl_circle = (RelativeLayout) findViewById(R.id.rl_circle);
        StatusBarCompat.setLightStatusBar(getWindow(), false);
        circle_image = (ImageView) findViewById(R.id.circle_image);
        circle_name = (TextView) findViewById(R.id.circle_name);
        tv_focus_num = (TextView) findViewById(R.id.tv_focus_num);
        tv_update_num = (TextView) findViewById(R.id.tv_update_num);
        circle_user_name = (TextView) findViewById(R.id.circle_user_name);
        circle_user_image = (SimpleDraweeView) findViewById(R.id.circle_user_image);
        circle_focus = (TextView) findViewById(R.id.circle_focus);
        circle_focus.setOnClickListener(this);
        circle_dec = (TextView) findViewById(R.id.circle_dec);
        // This back control finishes without calling setResult, so no list is returned through it;
        // it is only shown in circle mode.
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Circle mode swaps the toolbar for the circle header and back control and starts the
        // circle details request; topic mode hides the header and keeps the toolbar.
        if (!TextUtils.isEmpty(flag) && flag.equals("6")) {
            rl_circle.setVisibility(View.VISIBLE);
            ll_square.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
            ll_back.setVisibility(View.VISIBLE);
            initCircleDetails(circle_id);
            iv_drop.setBackground(getResources().getDrawable(R.drawable.circle_topic_bg2));
        } else {
            rl_circle.setVisibility(View.GONE);
            ll_square.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            ll_back.setVisibility(View.GONE);
            iv_drop.setBackground(getResources().getDrawable(R.drawable.topic_bg2));
        }
        iv_add_dynamic = (ImageView) findViewById(R.id.iv_add_dynamic);
        iv_add_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest is sent to login and the publish menu is not shown.
                if (UserInfoUtil.isTouristJumpLogin(TopicActivity.this)) {
                    return;
                }
                // 添加动态
                PublicPopWindow publicPopWindow =
                        new PublicPopWindow(TopicActivity.this, iv_add_dynamic, new PublicPopWindow.OnPositionListener() {
                            @Override
                            public void show() {
                                rotateLeft();
                            }

                            @Override
                            public void dismiss() {
                                rotateRight();
                            }
                        }, new PublicPopWindow.OnOpenVideoListener() {
                            @Override
                            public void openVideo() {
                                Intent intent = new Intent(mContext, PublishActivity.class);
                                intent.putExtra("flag", 4);
                                intent.putExtra("public_type", "0");
                                intent.putExtra("topicName", topicName);
                                startActivity(intent);
                            }

                            @Override
                            public void openDy() {
                                Intent intent1 = new Intent(mContext, PublishActivity.class);
                                intent1.putExtra("flag", 4);
                                intent1.putExtra("public_type", "1");  //0 视频 1动态
                                intent1.putExtra("topicName", topicName);
                                startActivity(intent1);
                            }
                        });
                publicPopWindow.show();
            }
        });

        // The collapsing title reads "#" plus the topic, e.g. "#travel" for topicName "travel".
        CollapsingToolbarLayout title = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult();
                finish();
            }
        });
        title.setTitle("#" + topicName);

        ivDrop = (ImageView) findViewById(R.id.iv_drop);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvCount = (TextView) findViewById(R.id.tv_count);
        ivAvatar = (RoundedImageView) findViewById(R.id.iv_avatar);

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Collapse distance in pixels over which the header avatar, name and count fade out.
            int max = ScreenUtil.dp2px(mContext, 50);
            int current, offsetAppbar;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Kept current on every offset change so the video scroll listener sees where the
                // list's visible area begins.
                point.x = appBarLayout.getHeight() + verticalOffset;
                if (current != verticalOffset) {
                    current = verticalOffset;
                    offsetAppbar -= verticalOffset;
                    // n is offset/max + 1, clamped to 0 once the bar has collapsed past max. With
                    // max 150 px: offset 0 gives 1, offset -75 gives 0.5, offset -150 gives 0,
                    // offset -200 gives 0, so the header fades linearly over the first 50dp of
                    // collapse.
                    float n = verticalOffset + max < 0 ? 0 : (1.0f * verticalOffset / max + 1);
                    tvCount.setAlpha(Math.abs(n));
                    tvName.setAlpha(Math.abs(n));
                    ivAvatar.setAlpha(Math.abs(n));
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // 8dp divider between posts in the page background colour.
        RecycleViewDivider divider = new RecycleViewDivider(mContext, LinearLayoutManager.HORIZONTAL
                , ScreenUtil.dp2px(mContext, 8), getResources().getColor(R.color.color_bg_f5f7fa));
        recyclerView.addItemDecoration(divider);

        layoutManager = new LinearLayoutManager(mContext);

        // The video helper is bound to the list before the adapter is built, since the adapter
        // takes it.
        listVideoUtil = new ListVideoUtil(this);
        listVideoUtil.bind(recyclerView);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new MultiItemAdapter(data, listVideoUtil);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                int id = view.getId();
                // 点赞、收藏、转发、游戏需要登录
                if ((id == R.id.praiseView || id == R.id.iv_collect || id == R.id.tv_send_to_other || id == R.id.ll_show_game)
                        && UserInfoUtil.isTouristJumpLogin(TopicActivity.this)) {
                    return;
                }
                // Tapping the card or its text opens the details screen with no action.
                if (id == R.id.container || id == R.id.tv_content) {
                    gotoDyanamicDetailActivity(data.get(position), REQUEST_VIEW_DETAILS, "");
                } else if (id == R.id.tv_location) {
                    ShowLocationActivity.startDynamicOfOnePlaceActivityForResult(TopicActivity.this, data.get(position).getLocation(), REQUEST_VIEW_LOCATION_LIST);
                } else if (id == R.id.iv_avatar || id == R.id.tv_name) {
                    ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy").withString("KEY_FROM_ADD_NEW_TYPE", "7").withString("KEY_FROM_ADD_TYPE", "6").withString("userId", data.get(position).getUserId()).navigation();
                } else if (id == R.id.tv_send_to_other) {
                    showShareDialog(data.get(position));
                } else if (id == R.id.tv_comment) {
                    // When getIsAllowComment() returns 1, the comment tap does nothing.
                    if (data.get(position).getIsAllowComment() == 1) {
                        return;
                    }
                    // The comment button's label is its count: a positive number, e.g. "3", opens
                    // the details screen with "action_comment"; an empty label or "0" goes on to
                    // the login check and the comment input screen.
                    if (view instanceof TextView) {
                        String tmp = ((TextView) view).getText().toString();
                        if (!TextUtils.isEmpty(tmp) && Integer.valueOf(tmp) > 0) {
                            gotoDyanamicDetailActivity(data.get(position), REQUEST_VIEW_DETAILS, "action_comment");
                            return;
                        }
                    }
                    if (UserInfoUtil.isTouristJumpLogin(TopicActivity.this)) {
                        return;
                    }
                    CommentInputActivity.startCommentInputActivityForResult(TopicActivity.this, data.get(position), request_comment_code);
                } else if (id == R.id.praiseView) {
                    // Only one pending praise is tracked, so a tap while another praise request
                    // is out is ignored.
                    if (!praising) {
                        praising = true;
                        // The view is kept in a field and the item in its tag so the praise
                        // callbacks can find both; the view stays disabled until one of them
                        // re-enables it.
                        PraiseView praiseView = (PraiseView) view;
                        TopicActivity.this.praiseView = praiseView;
                        praiseView.setTag(data.get(position));
                        praiseView.setEnabled(false);
                        mPresenter.praiseOrCancelDynamic(data.get(position));
                    }
                } else if (id == R.id.iv_more_action) {
                    // The item is remembered for the sheet's callbacks; the flag passed to
                    // newIntsance is false when the post's userId equals the signed-in user's id
                    // and true otherwise.
                    dynamicBeanForMoreAction = data.get(position);
                    boolean isMine;
                    if (data.get(position).getUserId().equals(CoreManager.getSelf(mContext).getUserId())) {
                        isMine = false;
                    } else {
                        isMine = true;
                    }
                    SheetDialogFragment fragment = SheetDialogFragment.newIntsance(isMine);
                    fragment.setListener(TopicActivity.this);
                    SheetDialogFragment.show(fragment, getSupportFragmentManager());
                } else if (id == R.id.constraint_transmit || id == R.id.tv_transmit_content) {
                    // For a forwarded post a new bean is built from the forwarded body, so the
                    // details screen opens the original post under its own messageId, user and
                    // time.
                    int itemPosition = position;
                    DynamicBean dynamicBean = data.get(itemPosition);
                    if (dynamicBean == null || dynamicBean.getTransmitBody() == null) {
                        return;
                    }
                    DynamicBean transmitDynamicBean = new DynamicBean();
                    transmitDynamicBean.setMessageId(dynamicBean.getTransmitBody().getMessageId());
                    transmitDynamicBean.setNickName(dynamicBean.getTransmitBody().getUserNickName());
                    transmitDynamicBean.setBody(dynamicBean.getTransmitBody());
                    transmitDynamicBean.setUserId(dynamicBean.getTransmitBody().getUserId());
                    transmitDynamicBean.setTime(dynamicBean.getTransmitBody().getTime());
                    gotoDyanamicDetailActivity(transmitDynamicBean, REQUEST_VIEW_TRANSMIT_DETAILS, "");
                } else if (id == R.id.iv_collect) {
                    // Only one collect view is tracked, so the previous one is re-enabled before
                    // the new tap takes the field.
                    if (ivCollect != null) {
                        ivCollect.setEnabled(true);
                    }
                    ivCollect = (LottieAnimationView) view;
                    ivCollect.setEnabled(false);
                    // getIsCollect() of 1 sends an uncollect request, any other value a collect
                    // request; both pass the signed-in user's access token.
                    if (data.get(position).getIsCollect() == 1) {
                        mPresenter.deleteCollectDynamic(CoreManager.getSelfStatus(mContext).accessToken, data.get(position));
                    } else {
                        mPresenter.collectDynamic(CoreManager.getSelfStatus(mContext).accessToken, data.get(position));
                    }
                } else if (id == R.id.ll_show_circle) {
                    // The circle link opens TopicCircleActivity for the post's circle with flag
                    // "6".
                    TopicCircleActivity.startTopicDynamicActivityForResult(TopicActivity.this, data.get(position).getCircleName(), data.get(position).getCircleCode(), REQUEST_VIEW_TOPIC_LIST, "6");
                } else if (id == R.id.ll_show_game) {
                    String gameId = data.get(position).getGameId();
                    DownloadPresenter.startGame(TopicActivity.this, null, gameId, "", "");
                }
            }
        });

        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Only a voice view opens the speaker popup, yet true is returned for every long
                // press, so none falls through to a click.
                if (view.getId() == R.id.view_voice) {
                    // The stored SPEAKERPHONE_OFF value (false when unset) picks the label, and
                    // the popup is built and measured before its size is read below.
                    setupPopuWindow(!SPUtils.getBoolean(mContext, "SPEAKERPHONE_OFF", false));
                    int offsetX = view.getWidth();
                    int offsetY = view.getHeight();
                    int popupHeight = popupWindow.getContentView().getMeasuredHeight(); // windows的高度
                    int poupwidth = popupWindow.getContentView().getMeasuredWidth();// windows的宽度
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    // The popup is centred over the view and raised 10dp above it: for a view at
                    // x=100 and 200 px wide with a 120 px popup, x is 100 + (200 - 120) / 2 = 140,
                    // and y is the view's top minus 10dp minus the view's height.
                    popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + (offsetX - poupwidth) / 2,
                            location[1] - ScreenUtil.dp2px(mContext, 10) - offsetY);
                }
                return true;
            }
        });

        adapter.setOnTopicClickListener(new MultiItemAdapter.OnTopicClickListener() {
            @Override
            public void onTopicClick(String topicName) {
                // Only a topic other than the current non-empty one opens a new topic screen;
                // tapping the current topic is ignored.
                if (!TextUtils.isEmpty(topicName) && !topicName.equals(TopicActivity.this.topicName)) {
                    TopicActivity.startTopicDynamicActivityForResult(TopicActivity.this, topicName, REQUEST_VIEW_TOPIC_LIST);
                }
            }
        });

        adapter.setOnGirdImageClickListener(new MultiItemAdapter.OnGirdImageClickListener() {
            @Override
            public void onImageClick(boolean isTransmit, RecyclerView recyclerView, View shareElement, DynamicBean dynamicBean, String videoUrl, int index) {
                // An empty videoUrl sends the tap to the details screen, of the forwarded post
                // when isTransmit is set; only a non-empty one goes on to the image pager.
                if (TextUtils.isEmpty(videoUrl)) {
                    if (isTransmit) {
                        if (dynamicBean == null || dynamicBean.getTransmitBody() == null) {
                            return;
                        }
                        DynamicBean transmitDynamicBean = new DynamicBean();
                        transmitDynamicBean.setMessageId(dynamicBean.getTransmitBody().getMessageId());
                        transmitDynamicBean.setNickName(dynamicBean.getTransmitBody().getUserNickName());
                        transmitDynamicBean.setBody(dynamicBean.getTransmitBody());
                        transmitDynamicBean.setUserId(dynamicBean.getTransmitBody().getUserId());
                        transmitDynamicBean.setTime(dynamicBean.getTransmitBody().getTime());
                        gotoDyanamicDetailActivity(transmitDynamicBean, REQUEST_VIEW_TRANSMIT_DETAILS, "");
                    } else {
                        DetailsActivity.startDynamicDetailsActivityForResult(TopicActivity.this, dynamicBean, REQUEST_VIEW_DETAILS);
                    }
                    return;
                }
                // The grid and post are remembered so the exit shared-element callback can map the
                // returning image back to its cell.
                gridImageRecyclerView = recyclerView;
                shareElementDynamicBean = dynamicBean;
                PublicMessageBean.Body body;
                if (isTransmit) {
                    body = dynamicBean.getTransmitBody();
                } else {
                    body = dynamicBean.getBody();
                }
                // 浏覽图片
                if (recyclerView != null) {
                    // With a grid present the URL list comes from the grid adapter's data, while
                    // the opening URL is still taken from the body's images at index.
                    MultiItemAdapter.MyGridViewAdapter adapter = (MultiItemAdapter.MyGridViewAdapter) gridImageRecyclerView.getAdapter();
                    List<PublicMessageBean.Resource> data = adapter.getData();
                    ImagePagerActivity.startImagePagerActivityShareElements(TopicActivity.this, getDynamicImagesUrl(data), body.getImages().get(index).getOriginalUrl(), index,
                            shareElement);
                } else {
                    ImagePagerActivity.startImagePagerActivityShareElements(TopicActivity.this, getDynamicImagesUrl(body.getImages()), body.getImages().get(index).getOriginalUrl(), index,
                            shareElement);
                }
            }
        });

        // 点击转发用户头像回调
        adapter.setOnTransmitUserClickListner(new MultiItemAdapter.OnTransmitUserClickListner() {
            @Override
            public void onClickTransmitUser(String userName, String strPhoto, String strUserId) {
                ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy").withString("KEY_FROM_ADD_NEW_TYPE", "7").withString("KEY_FROM_ADD_TYPE", "6").withString("userId", strUserId).navigation();
            }
        });


        // The scroll listener receives the same data list, adapter and point used elsewhere in
        // this activity.
        dynamicVideoScrollListener = new DynamicVideoScrollListener(data, recyclerView, adapter, point, 0);


        recyclerView.setAdapter(adapter);


        // The listener reports which item becomes the active video: the first video of the post
        // plays, or of the forwarded body when the body type is 7; leaving the active item pauses
        // playback.
        dynamicVideoScrollListener.setOnActiveVideoItemChangeListener(new DynamicVideoScrollListener.OnActiveVideoItemChangeListener() {
            @Override
            public void onActiveVideoItemChange(boolean isActive, int activePosition) {
                Log.e("lzs", "isActive:" + isActive + "  position:" + activePosition);
                if (isActive) {
                    DynamicBean bean = data.get(activePosition);
                    playingVideoDynamicBean = bean;
                    // Items without a body, non-forwarded items without videos, and type-7 items
                    // whose forwarded body has no videos are skipped, so get(0) below always has
                    // an element.
                    if(playingVideoDynamicBean == null || playingVideoDynamicBean.getBody() == null
                            || (playingVideoDynamicBean.getBody().getType()!=7 &&
                            (playingVideoDynamicBean.getBody().getVideos() == null || playingVideoDynamicBean.getBody().getVideos().size() == 0))) {
                        return;
                    }
                    if(playingVideoDynamicBean == null || playingVideoDynamicBean.getBody() == null
                            || (playingVideoDynamicBean.getBody().getType()==7 &&
                            (playingVideoDynamicBean.getTransmitBody() == null || playingVideoDynamicBean.getTransmitBody().getVideos() == null || playingVideoDynamicBean.getTransmitBody().getVideos().size() == 0))) {
                        return;
                    }
                    PublicMessageBean.Resource resource;
                    if(playingVideoDynamicBean.getBody().getType()==7)//转发动态
                        resource = playingVideoDynamicBean.getTransmitBody().getVideos().get(0);
                    else//原创动态
                        resource = playingVideoDynamicBean.getBody().getVideos().get(0);

                    // Playback is keyed by messageId, which gotoDyanamicDetailActivity uses to
                    // read the current progress back.
                    listVideoUtil.showVideoView(activePosition, recyclerView, resource.getOriginalUrl(), playingVideoDynamicBean.getMessageId());
                } else {
                    playingVideoDynamicBean = null;
                    listVideoUtil.pauseVideoView();
                }
            }
        });
        recyclerView.addOnScrollListener(dynamicVideoScrollListener);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);

        // Runs after the first layout pass, when the app bar and refresh layout have real heights;
        // read earlier, both would still be 0.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                point.x = appBarLayout.getHeight();
                Log.e("lzs", "top:" + point.x);
                point.y = refreshLayout.getHeight();
            }
        });
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // page is raised before the request; the circle error path lowers it again so the
                // next load-more retries the same page.
                page++;
                if (!TextUtils.isEmpty(flag) && flag.equals("6")) {
                    // The circle request builds its params from the token, page size and topicName,
                    // with the last loaded post's messageId after the first page.
                    initCircleDate();
                } else if (data.isEmpty()) {
                    // Topic mode pages by cursor, so with no post loaded there is nothing to page
                    // from.
                    refreshLayout.finishLoadMore();
                } else {
                    // Topic mode pages by cursor, using the messageId of the last loaded item.
                    mPresenter.getTopicDynamicList(PAGE_SIZE, data.get(data.size() - 1).getMessageId(), topicName);
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh clears the no-more-data state and resets page to 1 so the response
                // replaces the list.
                refreshLayout.setNoMoreData(false);
                page = 1;
                if (!TextUtils.isEmpty(flag) && flag.equals("6")) {
                    initCircleDate();
                } else {
                    // An empty cursor asks the presenter for the first page of the topic.
                    mPresenter.getTopicDynamicList(PAGE_SIZE, "", topicName);
                }
            }
        });

        // Starts the first load through onRefresh, with the refresh indicator shown.
        refreshLayout.autoRefresh();

        // On return from the image pager, the shared element is remapped to the grid cell at the
        // index the pager sent back, keyed by that image's original URL, so the return transition
        // lands on the image last viewed.
        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);
                if (bundle != null && gridImageRecyclerView != null) {
                    int index = bundle.getInt("index");

                    MultiItemAdapter.MyGridViewAdapter adapter = (MultiItemAdapter.MyGridViewAdapter) gridImageRecyclerView.getAdapter();
                    List<PublicMessageBean.Resource> data = adapter.getData();
                    // 四张图时网格第三格为空位，数据下标需减一
                    int dataIndex = index;
                    if (data.size() == 4 && index >= 2) {
                        dataIndex = index - 1;
                    }
                    String url = data.get(dataIndex).getOriginalUrl();
                    ViewGroup viewGroup = (ViewGroup) gridImageRecyclerView.getLayoutManager().findViewByPosition(index);
                    RoundedImageView img = viewGroup.findViewById(R.id.iv_grid_image);
                    // Clearing first leaves this one URL-to-view pair as the whole mapping.
                    names.clear();
                    sharedElements.clear();
                    sharedElements.put(url, img);
                } else {
                    Log.e("lzs", "gridImageRecyclerView is null:");
                }
                // Reset every time so a later exit with no reenter extras does not reuse an old
                // index.
                bundle = null;
            }
        });

        // Registers getEventBus for square events; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * The share dialog's post option opens the publish screen with the item, using public type "0"
     * when the body has a non-null video list and "1" otherwise; the result returns under the
     * share request code.
     */
    private void showShareDialog(final DynamicBean mDynamicBean) {
        ShareDynamicDialog shareDialog = new ShareDynamicDialog(this, mDynamicBean, new ShareDynamicDialog.onItemClick() {
            @Override
            public void onDynamicClick() {
                //如果是视频分享到动态
                if (mDynamicBean.getBody().getVideos() != null) {
                    PublishActivity.shareDynamicStartActivityForResult(TopicActivity.this, REQUEST_SHARE_DYNAMIC_CODE, mDynamicBean, 4, "0");
                } else {
                    PublishActivity.shareDynamicStartActivityForResult(TopicActivity.this, REQUEST_SHARE_DYNAMIC_CODE, mDynamicBean, 4, "1");
                }
            }
        });
        shareDialog.show();
    }

    /**
     * A transparent background and outside-touchable setting let a tap outside dismiss the popup;
     * the content is measured unconstrained so the long-press handler can read its size before
     * showing it.
     */
    private void setupPopuWindow(boolean isSpeakerphone) {
        popupWindow = new PopupWindow(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.popu_speakonphone, null);

        TextView tvSpeakonphone = (TextView) view.findViewById(R.id.tv_speakonphone);
        tvSpeakonphone.setText(isSpeakerphone ?
                getResources().getString(R.string.speakphone_off) :
                getResources().getString(R.string.speakphone_on));
        tvSpeakonphone.setOnClickListener(this);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setContentView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * Only RESULT_OK is handled. The parameter data shadows the field, so the post list is always
     * reached as this.data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (request_comment_code == requestCode) {
                // The comment count of every row with the returned messageId goes up by one, e.g.
                // 4 becomes 5.
                DynamicBean commentBean = data.getParcelableExtra("DynamicBean");
                if (commentBean != null) {
                    for (int i = 0; i < this.data.size(); i++) {
                        DynamicBean dynamicBean = this.data.get(i);
                        if (dynamicBean.getMessageId().equals(commentBean.getMessageId())) {
                            // The comment count is incremented, and every row with the same
                            // messageId is refreshed.
                            dynamicBean.getCount().setComment(dynamicBean.getCount().getComment() + 1);
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            } else if (requestCode == REQUEST_EDIT_SCOPE_CODE) {
                // The chosen scope is sent for the item whose sheet was opened; the list is
                // updated later in onEditDynamicScopeSuccess.
                ScopeBean scopeBean = data.getParcelableExtra("DynamicScopeBean");
                if (scopeBean != null) {
                    mPresenter.editDynamicScope(dynamicBeanForMoreAction.getMessageId(), scopeBean);
                }
            } else if (REQUEST_SHARE_DYNAMIC_CODE == requestCode) {
                // A shared post is broadcast as an EventMessage and this screen finishes.
                DynamicBean dynamicBean = data.getParcelableExtra("DynamicBean");
                EventMessage msg = new EventMessage();
                msg.dynamicBean = dynamicBean;
                EventBus.getDefault().post(msg);
                finish();
            } else if (REQUEST_VIEW_TRANSMIT_DETAILS == requestCode || REQUEST_VIEW_DETAILS == requestCode) {
                // The returned post is matched by messageId; a post not in the list is broadcast
                // and the screen finishes, a deleted one is removed, and any other replaces the
                // row at its index.
                DynamicBean resultBean = data.getParcelableExtra("DynamicBean");
                if (resultBean != null) {
                    int index = -1;
                    for (int i = 0; i < this.data.size(); i++) {
                        if (this.data.get(i).getMessageId().equals(resultBean.getMessageId())) {
                            index = i;
                            break;
                        }
                    }
                    if (index == -1) {
                        EventMessage msg = new EventMessage();
                        msg.dynamicBean = resultBean;
                        EventBus.getDefault().post(msg);
                        finish();
                        return;
                    }
                    if (resultBean.isDelete()) {
                        // 删除动态
                        Log.i("lzs", "删除动态");
                        this.data.remove(index);
                        adapter.notifyItemRemoved(index);
                    } else {
                        Log.i("lzs", "更新动态");
                        this.data.set(index, resultBean);
                        adapter.notifyItemChanged(index);
                    }

                }
            } else if (REQUEST_VIEW_TOPIC_LIST == requestCode || REQUEST_VIEW_LOCATION_LIST == requestCode) {
                // Nested topic and location screens return either a parcelable list or the JSON
                // string that setResult writes; each returned post replaces every row with the
                // same messageId.
                List<DynamicBean> dynamicBeans = data.getParcelableArrayListExtra("DynamicBean");
                if (dynamicBeans == null && data.getStringExtra("DynamicBean_List") != null) {
                    dynamicBeans = new Gson().fromJson(data.getStringExtra("DynamicBean_List"), new TypeToken<List<DynamicBean>>() {
                    }.getType());
                }
                if (dynamicBeans != null) {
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
        }
    }

    @Override
    public DynamicListPresenter createPresenter() {
        return new DynamicListPresenter();
    }

    /**
     * Short video items go to the video details screen with the current playback progress stored
     * on the bean first; every other item goes to the plain details screen with the given action.
     */
    private void gotoDyanamicDetailActivity(DynamicBean dynamicBean, int requestCode, String action) {
        // 视频类型条目进入视频详情
        if (dynamicBean.getItemType() == DynamicBean.type_short_video) {
            dynamicBean.setCurrent(listVideoUtil.getCurrentProgress(dynamicBean.getMessageId()));
            VideoDetailsActivity.startDynamicVideoDetailsActivityForResult(TopicActivity.this, requestCode, action, dynamicBean);
        } else {
            DetailsActivity.startDynamicDetailsActivityForResult(TopicActivity.this, dynamicBean, action, requestCode);
        }
    }

    /**
     * Collects the original URLs in list order; a null list gives an empty list.
     */
    private List<String> getDynamicImagesUrl(List<PublicMessageBean.Resource> images) {
        List<String> urls = new ArrayList<>();
        if (images == null) {
            return urls;
        }
        for (int i = 0; i < images.size(); i++) {
            urls.add(images.get(i).getOriginalUrl());
        }
        return urls;
    }

    @Override
    public void onVoiceClick(ImageView ivVoice) {
        if (playingVideoDynamicBean.getBody().getVideos() != null && playingVideoDynamicBean.getBody().getVideos().size() != 0) {
        }
    }


    /**
     * Leaving the screen pauses the scroll listener, the list video, the adapter's media and voice
     * playback.
     */
    @Override
    public void onPause() {
        super.onPause();
        super.onPause();
        if (dynamicVideoScrollListener != null)
            dynamicVideoScrollListener.onPause();
        listVideoUtil.onPause();
        adapter.onPause();
        VoiceManager.instance().stop();
    }

    /**
     * The list video resumes only when the scroll listener's onResume returns true; the speaker
     * state is reapplied with isHangup false, so no toast appears.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (dynamicVideoScrollListener != null) {
            if (dynamicVideoScrollListener.onResume())
                listVideoUtil.onResume();
        }
        onSpeakPhoneClick(!SPUtils.getBoolean(mContext, "SPEAKERPHONE_OFF", false), false);
    }

    /**
     * Topic mode list result: page 1 toggles the empty view and clears data before the new items
     * are added; fewer than PAGE_SIZE items, e.g. 7, mark the end of the list. The header avatar,
     * creator and count are refreshed from every page.
     */
    @Override
    public void onGetTopicDynamicListSuccess(TopicDynamicListBean bean) {
        refreshLayout.finishRefresh();
        if (page == 1) {

            if (bean.getList().size() == 0) {
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                tvEmpty.setVisibility(View.GONE);
            }

            data.clear();


        }
        if (bean.getList().size() < PAGE_SIZE) {
            refreshLayout.finishLoadMoreWithNoMoreData();
            refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        } else {
            refreshLayout.finishLoadMore();
        }
        data.addAll(bean.getList());
        // 加载头像
        Glide.with(this).asBitmap().load(bean.getHeadImg()).into(ivAvatar);
        tvName.setText("创建人:" + bean.getCreatorNickName());
        topicCount = bean.getMsgSum();
        // A total of 0 leaves the label empty; other totals are formatted by
        // DynamicBean.formatCount before the suffix is added.
        tvCount.setText(bean.getMsgSum() == 0 ? "" : (DynamicBean.formatCount(bean.getMsgSum()) + "条动态"));
        adapter.notifyDataSetChanged();

        recyclerView.setPadding(0, 0, 0, 0);
    }

    /**
     * Circle mode list request, sent straight through HttpUtil; it reads page and data when
     * called, so callers set page first.
     */
    private void initCircleDate() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        params.put("circleName", topicName);
        // Later pages by cursor: the messageId of the last loaded post.
        if (page > 1 && !data.isEmpty()) {
            params.put("messageId", data.get(data.size() - 1).getMessageId());
        }
        HttpUtil.get().url(CoreManager.getConfig().CIRCLE_DYNAMIC).params(params).build()
                .execute(new BaseCallback<TopicDynamicListBean>(TopicDynamicListBean.class) {
                    @Override
                    public void onResponse(ObjectResult<TopicDynamicListBean> result) {
                        // The response can arrive after the screen is gone, in which case no view
                        // is touched.
                        if (isDestroyed()) return;
                        refreshLayout.finishRefresh();
                        // Same replace-or-append and end-of-list rules as the presenter path in
                        // onGetTopicDynamicListSuccess.
                        if (page == 1) {

                            if (result.getData().getList().size() == 0) {
                                tvEmpty.setVisibility(View.VISIBLE);
                            } else {
                                tvEmpty.setVisibility(View.GONE);
                            }

                            data.clear();


                        }
                        if (result.getData().getList().size() < PAGE_SIZE) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        data.addAll(result.getData().getList());
                        tvName.setText("创建人:" + result.getData().getCreatorNickName());
                        topicCount = result.getData().getMsgSum();
                        tvCount.setText(result.getData().getMsgSum() == 0 ? "" : (DynamicBean.formatCount(result.getData().getMsgSum()) + "条动态"));
                        // 加载头像
                        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(16));
                        Glide.with(TopicActivity.this).
                                load(result.getData().getHeadImg()).apply(options).into(ivAvatar);
                        adapter.notifyDataSetChanged();
                        recyclerView.setPadding(0, 0, 0, 0);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Errors show a toast with the exception message and end the indicator.
                        Toast.makeText(TopicActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // Only load-more raised page, so only a page above 1 is lowered again.
                        if (page > 1) {
                            page--;
                        }
                    }
                });
    }

    /**
     * Loads the circle header for circle mode and keeps the response in bean for the focus button.
     */
    private void initCircleDetails(String circle_id) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
        params.put("circleCode", circle_id);
        HttpUtil.get().url(CoreManager.getConfig().CIRCLE_DETAILS).params(params).build()
                .execute(new BaseCallback<TopicCircletBean>(TopicCircletBean.class) {
                    @Override
                    public void onResponse(ObjectResult<TopicCircletBean> result) {
                        if (isDestroyed()) return;
                        bean = result.getData();
                        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(14));
                        Glide.with(TopicActivity.this).
                                load(bean.getCircleImg()).apply(options).into(circle_image);
                        circle_name.setText(bean.getCircleName());
                        tv_focus_num.setText(bean.getSubscriptionNum());
                        tv_update_num.setText(bean.getUpdateNum());
                        circle_user_name.setText(bean.getCreatorNickName());
                        Glide.with(TopicActivity.this).asBitmap().load(bean.getCreatorHeadImg()).into(circle_user_image);
                        // When getOrder() is "1" the focus button is hidden; otherwise it keeps
                        // the btn_focus background and stays tappable, and a tap reaches
                        // subscribeCircle through onClick.
                        if (bean.getOrder().equals("1")) {
                            circle_focus.setVisibility(View.GONE);
                            circle_focus.setBackground(getResources().getDrawable(R.drawable.btn_focused));
                        } else {
                            circle_focus.setBackground(getResources().getDrawable(R.drawable.btn_focus));
                        }
                        circle_dec.setText(bean.getCircleSimpleDesc());
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(TopicActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void onGetTopicDynamicFailed(String resultMsg) {

    }

    @Override
    public void onGetTopicDynamicError() {

    }

    /**
     * The index is read before removal so the right row is notified; the count label drops by one,
     * e.g. 12 becomes "11条动态", and the empty view appears once no post is left.
     */
    @Override
    public void onDeleteDynamicSuccess() {
        if (dynamicBeanForMoreAction != null) {
            int index = data.indexOf(dynamicBeanForMoreAction);
            data.remove(dynamicBeanForMoreAction);
            adapter.notifyItemRemoved(index);
            tvCount.setText(--topicCount + "条动态");
            if (data.size() == 0) {
                tvEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDeleteDynamicFailed(String resultMsg) {

    }

    @Override
    public void onDeleteDynamicError() {

    }

    /**
     * A toast is shown only when isHangup is true; onResume passes false.
     */
    @Override
    public void onSpeakPhoneClick(boolean currentSpeaker, boolean isHangup) {
        if (isHangup) {
            Toast toast = Toast.makeText(mContext, getResources().getString(currentSpeaker ? R.string.toast_speakphone_on : R.string.toast_speakphone_off), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * The item in the kept view's tag decides the result: an item not yet praised is marked
     * praised, its count rises by one, the animation plays and the view is re-enabled only after
     * the animation's duration. A praised item is unmarked, its count drops by one but not below
     * 0, and its row is rebound.
     */
    @Override
    public void onPraiseDynamicSuccess() {
        praising = false;
        if (praiseView != null) {
            Object tag = praiseView.getTag();
            if (tag != null && tag instanceof DynamicBean) {
                DynamicBean bean = (DynamicBean) tag;
                if (bean.getIsPraise() == 0) {
                    bean.setIsPraise(1);
                    bean.getCount().setPraise(bean.getCount().getPraise() + 1);
                    praiseView.setText(String.valueOf(bean.getCount().getPraise()), true);
                    praiseView.playAnimation();
                    long timeLenth = praiseView.getDuration();
                    final PraiseView likedView = praiseView;
                    likedView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            likedView.setEnabled(true);
                        }
                    }, timeLenth);
                } else {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.tips_cancle_praise_success));
                    praiseView.setEnabled(true);
                    bean.getCount().setPraise(bean.getCount().getPraise() >= 1 ? bean.getCount().getPraise() - 1 : 0);
                    bean.setIsPraise(0);
                    int index = data.indexOf(bean);
                    // 取消點贊
                    adapter.notifyItemChanged(index);
                }

            }
        }
    }

    /**
     * Failure clears the pending flag and re-enables the view so the tap can be retried.
     */
    @Override
    public void onPraiseDynamicFailed(String resultMsg) {
        praising = false;
        praiseView.setEnabled(true);
    }

    @Override
    public void onPraiseDynamicError() {
        praising = false;
        praiseView.setEnabled(true);
        ToastUtil.showNetError(mContext);
    }

    /**
     * Deletes the post whose sheet was opened; onDeleteDynamicSuccess removes it from the list.
     */
    @Override
    public void onDeleteClick(View view) {
        if (dynamicBeanForMoreAction != null) {
            mPresenter.deleteDynamic(dynamicBeanForMoreAction.getMessageId());
        }
    }

    /**
     * Opens the scope selector prefilled with the item's current visibility; the choice returns
     * under the scope request code.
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
     * Opens the report page for the post and author whose sheet was opened.
     */
    @Override
    public void onReportClick(View view) {
        ARouter.getInstance().build("/user/ReportWebActivity").withString("reportType", "503").
                withString("msgId", dynamicBeanForMoreAction.getMessageId()).withString("toUserId", dynamicBeanForMoreAction.getUserId()).withInt("pageType", 2).navigation();
    }

    /**
     * Shared by the speaker popup label and the circle focus button; any click dismisses the popup
     * first.
     */
    @Override
    public void onClick(View v) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (v.getId() == R.id.tv_speakonphone) {
            mPresenter.onSpeakphoneClick();
        }
        // The focus button needs the circle details to have loaded, since the circle id comes from
        // bean.
        if (v.getId() == R.id.circle_focus && bean != null) {
            subscribeCircle(bean.getId(), "1");
        }
    }

    /**
     * The server's message is always toasted on a response, and the focus button is hidden only
     * when the result code is CODE_SUCCESS; a failure shows the network error toast.
     */
    @SuppressLint("CheckResult")
    private void subscribeCircle(String circleCode, String type) {
        DynamicHttpManager.getInstance().subscribeCircle(circleCode, type)
                .subscribe(result -> {
                    dismissProgressDialog();
                    ToastUtil.showToast(mContext, result.getResultMsg());
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        circle_focus.setVisibility(View.GONE);
                    }
                }, e -> {
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(TopicActivity.this);
                });
    }


    @Override
    public void showProgress(String pgsMsg) {

    }

    @Override
    public void onGetDynamicScopeSuccess(DynamicBean dynamicBean, boolean isTransmit) {

    }

    @Override
    public void onGetDynamicScopeFailed(String resultMsg) {

    }

    @Override
    public void onGetDynamicScopeError() {

    }

    /**
     * The new visibility is written onto the chosen item and its row rebound; the toast appends
     * the text that scope_tip_map holds for that visibility.
     */
    @Override
    public void onEditDynamicScopeSuccess(ScopeBean scopeBean) {
        if (dynamicBeanForMoreAction != null && scopeBean != null) {
            dynamicBeanForMoreAction.setVisible(scopeBean.getVisible());
            int index = data.indexOf(dynamicBeanForMoreAction);
            adapter.notifyItemChanged(index);
        }
        ToastUtil.showToast(mContext, getResources().getString(R.string.tips_edit_dynamic_scope_success) + ScopeBean.scope_tip_map.get(scopeBean.getVisible()));
    }

    @Override
    public void onEditDynamicScopeFailed(String resultMsg) {

    }

    @Override
    public void onEditDynamicScopeError() {
        ToastUtil.showNetError(mContext);
    }

    @Override
    public void onGetMyselfDynamicListSuccess(List<DynamicBean> data) {

    }

    @Override
    public void onGetMyselfDynamicListFailed(String resultMsg) {

    }

    @Override
    public void onGetMyselfDynamicListError() {

    }

    @Override
    public void onGetOtherDynamicListSuccess(List<DynamicBean> data) {

    }

    @Override
    public void onGetOtherDynamicListFailed(String resultMsg) {

    }

    @Override
    public void onGetOtherDynamicListError() {

    }

    @Override
    public void onGetCircleDynamicListSuccess(List<DynamicBean> data) {

    }

    @Override
    public void onGetCircleDynamicListFailed(String resultMsg) {

    }

    @Override
    public void onPraiseCommentSuccess(CommentBean commentBean) {

    }

    @Override
    public void onPraiseCommentFailed(String resultMsg) {

    }

    /**
     * Routed to the post praise error handler, which clears the pending flag and re-enables the
     * praise view.
     */
    @Override
    public void onPraiseCommentError() {
        // The presenter reports a failed praise request of a post here.
        onPraiseDynamicError();
    }

    @Override
    public void onGetFollowerDynamicListSuccess(List<DynamicBean> data) {

    }

    @Override
    public void onGetFollowerDynamicListFailed(String resultMsg) {

    }

    @Override
    public void onGetFollowerDynamicListError() {

    }

    @Override
    public void onGetSquareDynamicListSuccess(List<DynamicBean> data) {

    }

    @Override
    public void onGetSquareDynamicListFailed(String resultMsg) {

    }

    @Override
    public void onGetSquareDynamicListError() {

    }

    @Override
    public void onGetTopicListSuccess(List<SubjectItemBean> data) {

    }

    @Override
    public void onGetTopicListFailed(String resultMsg) {

    }

    @Override
    public void onGetTopicListError() {

    }

    @Override
    public void onGetLocationDynamicListSuccess(List<DynamicBean> data) {

    }

    @Override
    public void onGetLocationDynamicFailed(String resultMsg) {

    }

    @Override
    public void onGetLocationDynamicError() {

    }

    @Override
    public void onPauseClick(ImageView ivPause) {

    }

    /**
     * The animation plays first; after its duration the view is re-enabled, the item marked
     * collected and its row rebound, so the rebind does not cut the animation short. The delayed
     * task reads the ivCollect field when it runs, not when it was posted.
     */
    @Override
    public void onCollectDynamicSuccess(DynamicBean dynamicBean) {
        if (ivCollect != null) {
            long timeLenth = ivCollect.getDuration();
            ivCollect.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ivCollect.setEnabled(true);
                    dynamicBean.setIsCollect(1);
                    int index = data.indexOf(dynamicBean);
                    adapter.notifyItemChanged(index);
                }
            }, timeLenth);
            ivCollect.playAnimation();

        }
    }

    @Override
    public void onCollectDynamicFailed(String resultMsg) {
        ivCollect.setEnabled(true);
    }

    @Override
    public void onCollectDynamicError() {
        ivCollect.setEnabled(true);
        ToastUtil.showNetError(mContext);
    }

    /**
     * Uncollecting has no animation, so the item is unmarked and its row rebound at once.
     */
    @Override
    public void onDeleteCollectDynamicSuccess(DynamicBean dynamicBean) {
        dynamicBean.setIsCollect(0);
        ivCollect.setEnabled(true);
        int index = data.indexOf(dynamicBean);
        adapter.notifyItemChanged(index);
    }

    @Override
    public void onDeleteCollectDynamicFailed(String resultMsg) {
        ivCollect.setEnabled(true);
    }

    @Override
    public void onDeleteCollectDynamicError() {
        ivCollect.setEnabled(true);
        ToastUtil.showNetError(mContext);
    }

    /**
     * Copies the pager's returned extras, including the image index, for the exit shared-element
     * callback.
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        bundle = new Bundle(data.getExtras());
    }

    /**
     * Releases the list video and unregisters from EventBus.
     */
    @Override
    protected void onDestroy() {
        listVideoUtil.onDestory();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        setResult();
        super.onBackPressed();
    }

    /**
     * The whole current list is serialized with Gson under "DynamicBean_List", the same key
     * onActivityResult reads when a nested topic screen returns.
     */
    private void setResult() {
        String dynamicBeans = new Gson().toJson(data);
        Intent intent = new Intent();
        intent.putExtra("DynamicBean_List", dynamicBeans);
        setResult(RESULT_OK, intent);
    }

    /**
     * 按钮向左旋转 45 度
     */
    private void rotateLeft() {
        // Rotates about the button's centre over 200 ms; fillAfter keeps it at -45 degrees until
        // rotateRight brings it back.
        RotateAnimation animation = new RotateAnimation(0, -45, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        //设置动画执行的时间
        animation.setDuration(200);
        animation.setFillAfter(true);
        iv_add_dynamic.startAnimation(animation);
    }

    /**
     * 按钮向右旋转回原位
     */
    private void rotateRight() {
        // Mirrors rotateLeft, going from -45 back to 0 degrees and holding the end state.
        RotateAnimation animation = new RotateAnimation(-45, 0, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        //设置动画执行的时间
        animation.setDuration(200);
        animation.setFillAfter(true);
        iv_add_dynamic.startAnimation(animation);
    }


    /**
     * 收到广场事件时重新加载话题动态
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void getEventBus(EventMessageObj.EventSquare message) {
        // Only an event with a non-empty bean string triggers a reload, which always goes through
        // the presenter's topic request from page 1.
        if (!TextUtils.isEmpty(message.getBean())) {
            refreshLayout.setNoMoreData(false);
            page = 1;
            mPresenter.getTopicDynamicList(PAGE_SIZE, "", topicName);
        }
    }
}
