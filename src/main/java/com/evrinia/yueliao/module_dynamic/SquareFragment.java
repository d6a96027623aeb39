/*
 * Shows a scrolling feed of posts with a row of topics above it, plays the active video in place,
 * and handles praise, collect, comment, share, report and scope edits from the rows. A refresh
 * first posts for pinned posts, passing the ids stored under "square" as a filter. Only then does
 * it ask the presenter for the first normal page. Load-more passes the last shown message id, and
 * onGetSquareDynamicListSuccess merges each page into data. Items waiting on a praise, collect or
 * sheet action are held in fields that the presenter callbacks read back, and adapter positions
 * are the data index plus one.
 */
package com.evrinia.yueliao.module_dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrinia.yueliao.module_base.BaseApplication;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.dialog.DownloadPresenter;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.mvp.BaseMVPFragment;
import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.SharePreferencesMap;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.define.PraiseView;
import com.evrinia.yueliao.module_base.funtion.audio.AudioManagerUtil;
import com.evrinia.yueliao.module_base.funtion.audio.voice.ListVideoUtil;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoiceManager;
import com.evrinia.yueliao.module_base.funtion.dynamic.CommentBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.PublicMessageBean;
import com.evrinia.yueliao.module_base.funtion.other.pictureviewer.ImagePagerActivity;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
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
import com.evrinia.yueliao.module_dynamic.topic.TopicCircleActivity;
import com.evrinia.yueliao.module_dynamic.topic.TopicDynamicListBean;
import com.evrinia.yueliao.module_dynamic.topic.TopiclistActivity;
import com.evrinia.yueliao.module_dynamic.util.NetworkConnected;
import com.evrinia.yueliao.module_dynamic.util.RecycleViewDivider;
import com.evrinia.yueliao.module_dynamic.video.CommentActivity;
import com.evrinia.yueliao.module_dynamic.view.SelectDynamicScopeActivity;
import com.evrinia.yueliao.module_dynamic.view.SheetDialogFragment;
import com.evrinia.yueliao.module_dynamic.view.ShowLocationActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Acts as the view of DynamicListPresenter, as the click listener of the speakerphone popup label
 * and as the listener of the post action sheet; every presenter result comes back through the
 * callbacks further down.
 */
public class SquareFragment extends BaseMVPFragment<ListContract.IDynamicListView, DynamicListPresenter> implements View.OnClickListener, ListContract.IDynamicListView, SheetDialogFragment.OnDynamicActionClickListener {

    private static final String TAG = "DynamicSquareFragment2";
    /**
     * Request codes for the activities started for result; onActivityResult switches on them, so
     * each must stay distinct, including REQUEST_VIEW_TOPIC_LIST declared further down.
     */
    private static final int REQUEST_VIEW_LOCATION_LIST = 8901;
    public static final int REQUEST_SHARE_DYNAMIC_CODE = 241;
    private static final int REQUEST_EDIT_SCOPE_CODE = 2783;
    private static final int REQUEST_VIEW_DETAILS = 2784;
    private static final int REQUEST_COMMENT_CODE = 2893;
    private static final int REQUEST_VIEW_TRANSMIT_DETAILS = 2762;
    /**
     * Feed items in display order: the pinned posts first on page one, then normal posts, or a
     * single blank system-notice item when page one is empty. Item i of this list is adapter
     * position i + 1, which every notify call below relies on.
     */
    LinkedList<DynamicBean> data = new LinkedList<>();
    private LinearLayout layout_offnet;
    private TextView tv_reload;
    SmartRefreshLayout refreshLayout;
    private LottieAnimationView ivCollect;
    RecyclerView recyclerView;
    MultiItemAdapter adapter;
    /**
     * The blank placeholder added as the system notice; the tv_confirm case finds and removes it
     * by identity.
     */
    DynamicBean systemDynamic;
    private TextView tvEmpty;
    /**
     * Plays the single active video over a row and keeps per-message playback progress, which is
     * copied into items before a row is left or a detail screen is opened.
     */
    ListVideoUtil listVideoUtil;
    LinearLayoutManager layoutManager;
    private PraiseView praiseView;
    /**
     * True while a praise request is out. Its result is applied to the item in praiseView's tag.
     */
    private boolean praising;
    /**
     * Post the action sheet was last opened for; delete, scope edit and report, and their
     * presenter callbacks, all act on this item, and opening another sheet replaces it.
     */
    DynamicBean dynamicBeanForMoreAction;
    /**
     * Backs topicAdapter, which holds this same list, so onGetTopicListSuccess refills it in place
     * instead of assigning a new list.
     */
    List<SubjectItemBean> subjectItemBeans = new ArrayList<>();
    private PopupWindow popupWindow;
    /**
     * Page size for normal pages; a returned page shorter than this ends load-more.
     */
    static final int PAGE_SIZE = 20;
    /**
     * Pinned posts from the last successful pinned request. Stays null until the first pinned
     * response, which is also the only place page one of the normal list is requested from.
     */
    private List<DynamicBean> dynamicBeans_top;
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;
    private Handler handler;
    /**
     * True while the fragment is not shown, set from both setUserVisibleHint and onHiddenChanged;
     * a video that becomes active while this is true is marked paused instead of being shown.
     */
    private boolean isHidden;
    private int position;
    /**
     * Registered in initView and unregistered in onDestroy on the same mContext.
     */
    RemarkNameChangeReciever remarkNameChangeReciever = new RemarkNameChangeReciever();
    /**
     * 当前加载页
     */
    private int page = 1;
    private AudioManagerUtil audioManagerUtil;
    /**
     * Filled after the first layout: x holds the refresh layout's on-screen top and y its height.
     * The video scroll listener receives this same object, so it sees the values once they are
     * written.
     */
    Point point = new Point();
    /**
     * Grid cell position the shared image should return to; -1 means no return is pending.
     * onMapSharedElements uses it once and resets it.
     */
    int reenterIndex = -1;
    /**
     * Guards the topic header so it is added to the adapter only on the first topic list success.
     */
    boolean once = false;
    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_follower_dynamic;
    }
    private Boolean isScroll = false;
    private Map<String, Long> maps = new HashMap<>();
    private int index;
    private Map<String, Long> map = new HashMap<>();
    private Gson gson = new Gson();
    /**
     * 保存拼接好的msgIds
     */
    private String msgIds = "";
    /**
     * 置顶动态的msgId及其置顶过期时间
     */
    private Map<String, Long> map_more = new HashMap<>();
    /**
     * Builds msgIds from the stored ids, requests the topic row and the pinned posts, then starts
     * the refresh indicator. msgIds is rebuilt only here, so a later pull-to-refresh reuses the
     * ids read at this point.
     */
    @Override
    protected void loadData() {
        addMsgIds();
        mPresenter.getTopicList();
        initDateOnePage(msgIds);
        refreshLayout.autoRefresh();
    }

    /**
     * Finds the views, wires the adapter's click, long-click, image, topic and item callbacks,
     * attaches the video scroll listener and the refresh and load-more listeners, and registers
     * with EventBus and the remark-name broadcast; onDestroy undoes both registrations.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void initView(View mView) {

        registBroadcastReciever(mContext);
        tvEmpty = mView.findViewById(R.id.tv_empty);
        layout_offnet = mView.findViewById(R.id.offnet_layout);
        tv_reload = mView.findViewById(R.id.reload_tv);

        // The offline layout is shown only when the feed is empty after a request error; retrying
        // hides it and starts a normal refresh.
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_offnet.setVisibility(View.GONE);
                refreshLayout.autoRefresh();
            }
        });
        audioManagerUtil = new AudioManagerUtil(getActivity());

        refreshLayout = mView.findViewById(R.id.refresh_layout);
        recyclerView = mView.findViewById(R.id.recyclerview);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        RecycleViewDivider recycleViewDivider = new RecycleViewDivider(mContext, LinearLayoutManager.HORIZONTAL, ScreenUtil.dp2px(mContext, 8), getResources().getColor(R.color.color_bg_f5f7fa));

        recyclerView.addItemDecoration(recycleViewDivider);

        listVideoUtil = new ListVideoUtil(mContext);

        // The adapter shares the data list, so every change to data below must be followed by a
        // notify call at index + 1.
        adapter = new MultiItemAdapter(data, listVideoUtil);

        // Each case uses position directly as an index into data.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The first switch only screens guests: sharing, praise, collect and starting a
                // game send a guest to login and stop here; any other id falls through to the
                // second switch.
                switch (view.getId()){
                    case R.id.tv_send_to_other:
                    case R.id.praiseView:
                    case R.id.iv_collect:
                    case R.id.ll_show_game:
                        if(UserInfoUtil.isTouristJumpLogin(getActivity())){
                            //游客模式拦截和跳转
                            return;
                        }
                }
                switch (view.getId()){
                    // Tapping the body, the text or the topic strip opens the post details, whose
                    // result updates or removes the row.
                    case R.id.container:
                    case R.id.tv_content:
                    case R.id.recyclerview_topics:
                        gotoDyanamicDetailActivity(data.get(position),"",REQUEST_VIEW_DETAILS);
                        break;
                    // Dismisses the system notice until the app's version code rises:
                    // onSharedElementEnd is not involved; onGetSquareDynamicListSuccess compares
                    // this stored code and adds the notice again only when the stored value is
                    // lower.
                    case R.id.tv_confirm:
                        int versionCode = AppUtil.getVersionCode(mContext);
                        SPUtils.putInt(mContext, "DYNAMIC_SYSTEM_NOTICE", versionCode);

                        if (systemDynamic != null) {
                            // The placeholder's index is taken before removal so the matching
                            // adapter row, index + 1, can be removed.
                            int position1 = data.indexOf(systemDynamic);
                            data.remove(systemDynamic);
                            adapter.notifyItemRemoved(position1 + 1);
                            if (data.size() == 0) {
                                tvEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // Opens the list of posts at this post's location.
                    case R.id.tv_location:
                        ShowLocationActivity.startDynamicOfOnePlaceActivityForResult(SquareFragment.this, (data.get(position).getLocation()), REQUEST_VIEW_LOCATION_LIST);
                        break;
                    case R.id.iv_avatar:
                    case R.id.tv_name:
                        if(CoreManager.readConfigBean().getIsDynamic() == 1){
                            ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                                    .withString("KEY_FROM_ADD_TYPE", "6")
                                    .withString("KEY_FROM_ADD_NEW_TYPE", "7")
                                    .withString("userId", (data.get(position)).getUserId()).navigation();
                        }else {
                            ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                                    .withString("userId", (data.get(position)).getUserId())
                                    .withString("KEY_FROM_ADD_TYPE", "6")
                                    .withString("KEY_FROM_ADD_NEW_TYPE", "7")
                                    .navigation();
                        }
                        break;
                    // Posts whose isAllowComment is 1 ignore the tap. The button text is the
                    // comment count: text that parses to a number above zero, such as "12", opens
                    // the comment list sliding up from the bottom; "0", or text that is not a
                    // number (its parse exception is swallowed), falls through to the guest check
                    // and the comment input screen.
                    case R.id.tv_comment:
                        if(data.get(position).getIsAllowComment() == 1){
                            return;
                        }

                        String comment_num = "";
                        if(view instanceof TextView){
                            comment_num = ((TextView) view).getText().toString();
                            try {
                                if(Integer.valueOf(comment_num) >0){
                                    Intent intent =  new Intent(getActivity(), CommentActivity.class);
                                    intent.putExtra("DynamicBean",data.get(position));
                                    intent.putExtra("comment_num",data.get(position).getCommentCountString());
                                    intent.putExtra("comment_type","1");
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
                                    return;
                                }
                            }catch (Exception e){

                            }
                        }
                        if(UserInfoUtil.isTouristJumpLogin(getActivity())){
                            //游客模式拦截和跳转
                            return;
                        }

                        //跳转评论
                        CommentInputActivity.startCommentInputActivityForResult(SquareFragment.this, data.get(position),REQUEST_COMMENT_CODE,"1");
                        break;
                    case R.id.tv_send_to_other:
                        showShareDialog(data.get(position));
                        break;
                    case R.id.praiseView:
                        // The view keeps the item as its tag and stays disabled until the praise
                        // result arrives. onPraiseDynamicSuccess reads the item back from the tag,
                        // so a tap while another praise request is out is ignored.
                        if (praising) {
                            break;
                        }
                        praising = true;
                        praiseView = (PraiseView) view;
                        praiseView.setTag(data.get(position));
                        praiseView.setEnabled(false);
                        mPresenter.praiseOrCancelDynamic(data.get(position));
                        break;
                    case R.id.iv_more_action:
                        // Kept for the sheet's delete, scope and report callbacks; the flag passed
                        // to the sheet is true when the post belongs to another user.
                        dynamicBeanForMoreAction = data.get(position);
                        SheetDialogFragment dialogFragment = SheetDialogFragment.newIntsance(
                                !data.get(position).getUserId().equals(CoreManager.getSelf(mContext).getUserId())
                        );
                        dialogFragment.setListener(SquareFragment.this);
                        SheetDialogFragment.show(dialogFragment, getChildFragmentManager());
                        break;
                    case R.id.tv_more:
                        gotoDyanamicDetailActivity(data.get(position),"",REQUEST_VIEW_DETAILS);
                        break;
                    // Opens the forwarded original: a new item is built from the transmit body's
                    // id, author name, body, user id and time, and its result code only logs in
                    // onActivityResult.
                    case R.id.constraint_transmit:
                    case R.id.tv_transmit_content:
                        DynamicBean dynamicBean = data.get(position);
                        if(dynamicBean != null && dynamicBean.getTransmitBody() != null){
                            DynamicBean transmitDynamicBean = new DynamicBean();
                            transmitDynamicBean.setMessageId(dynamicBean.getTransmitBody().getMessageId());
                            transmitDynamicBean.setNickName(dynamicBean.getTransmitBody().getUserNickName());
                            transmitDynamicBean.setBody(dynamicBean.getTransmitBody());
                            transmitDynamicBean.setUserId(dynamicBean.getTransmitBody().getUserId());
                            transmitDynamicBean.setTime(dynamicBean.getTransmitBody().getTime());
                            gotoDyanamicDetailActivity(transmitDynamicBean,"",REQUEST_VIEW_TRANSMIT_DETAILS);
                        }

                        break;
                    // Only one collect button is tracked. A previous one is re-enabled before this
                    // one replaces it, and this one stays disabled until a collect or uncollect
                    // callback re-enables it. The item's isCollect picks the request: 1 removes
                    // the collect, any other value adds it.
                    case R.id.iv_collect:
                        if(ivCollect != null){
                            ivCollect.setEnabled(true);
                        }
                        ivCollect = (LottieAnimationView) view;
                        ivCollect.setEnabled(false);
                        if(data.get(position).getIsCollect() == 1){
                            mPresenter.deleteCollectDynamic(CoreManager.getSelfStatus(mContext).accessToken,data.get(position));
                        }else {
                            mPresenter.collectDynamic(CoreManager.getSelfStatus(mContext).accessToken,data.get(position));
                        }
                        break;
                    case R.id.ll_show_circle:
                        Intent circleTopicIntent = new Intent(getActivity(), TopicCircleActivity.class);
                        circleTopicIntent.putExtra("topicName", data.get(position).getCircleName());
                        circleTopicIntent.putExtra("circle_id", data.get(position).getCircleCode());
                        circleTopicIntent.putExtra("flag", "6");
                        getActivity().startActivity(circleTopicIntent);
                        break;
                    // Guests were already stopped by the first switch; other users start the
                    // post's game by its id.
                    case R.id.ll_show_game:
                        String gameId = data.get(position).getGameId();
                        DownloadPresenter.startGame(getActivity(), null , gameId, "", "");
                        break;


                }
            }
        });
        adapter.setOnTransmitUserClickListner(new MultiItemAdapter.OnTransmitUserClickListner(){

            @Override
            public void onClickTransmitUser(String transmitUserName, String transmitMsgId, String transmitUserId) {
                ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                        .withString("userId",transmitUserId)
                        .withString("KEY_FROM_ADD_TYPE","6")
                        .withString("KEY_FROM_ADD_NEW_TYPE","7")
                        .navigation();
            }
        });
        // Long-pressing a voice row shows the speakerphone toggle above the row. The popup is
        // centred horizontally over the row, and its top sits the row's height plus 10dp above the
        // row's top. For example, a row at (100, 800), 300 wide and 120 high, with a popup 200
        // wide, puts the popup at x 150 and y 800 - 10dp - 120. Returning true consumes the long
        // press.
        adapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.view_voice:
                        setupPopuWindow(!SPUtils.getBoolean(mContext, "SPEAKERPHONE_OFF", false));
                        int popupWidth = view.getWidth();
                        int popupHeight = view.getHeight();
                        int height = popupWindow.getContentView().getMeasuredHeight();
                        int width = popupWindow.getContentView().getMeasuredWidth();
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        int relHeight = (popupWidth - width) / 2;
                        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + relHeight, location[1] - ScreenUtil.dp2px(mContext, 10) - popupHeight);
                        break;
                }
                return true;
            }
        });

        // An empty shared-element name opens the post details, with a forwarded post rebuilt from
        // its transmit body. Otherwise the grid and the body (the transmit body for a forwarded
        // post) are kept for onMapSharedElements, and the image pager opens at the tapped
        // position. Its URLs come from the grid adapter's data when a grid is given, else from the
        // body's images.
        adapter.setOnGirdImageClickListener(new MultiItemAdapter.OnGirdImageClickListener() {
            @Override
            public void onImageClick(boolean isTransmit, RecyclerView gridImageRecyclerView, View view, DynamicBean dynamicBean , String shareElementName, int position) {
                if (TextUtils.isEmpty(shareElementName)) {//用户动态详情
                    BaseApplication.getDao().addData("data_statistcal_tb","Event_OpenDynamicDetailScene","16",dynamicBean.getMessageId(),dynamicBean.getUserId(),"0","0","0");
                    if(isTransmit){
                        DynamicBean dynamicBean1 = new DynamicBean();
                        if(dynamicBean != null && dynamicBean.getTransmitBody() != null){
                            dynamicBean1.setMessageId(dynamicBean.getTransmitBody().getMessageId());
                            dynamicBean1.setNickName(dynamicBean.getTransmitBody().getUserNickName());
                            dynamicBean1.setBody(dynamicBean.getTransmitBody());
                            dynamicBean1.setUserId(dynamicBean.getTransmitBody().getUserId());
                            dynamicBean1.setTime(dynamicBean.getTransmitBody().getTime());
                            gotoDyanamicDetailActivity(dynamicBean1,"",REQUEST_VIEW_TRANSMIT_DETAILS);
                        }
                    }else {
                        DetailsActivity.startDynamicDetailsActivityForResult(SquareFragment.this,dynamicBean, REQUEST_VIEW_DETAILS); //跳转详情
                    }

                } else {
                    if(isTransmit){
                        SquareFragment.this.gridImageRecyclerView = gridImageRecyclerView;
                        shareElementDynamicBeanBody = dynamicBean.getTransmitBody();
                    }else {
                        SquareFragment.this.gridImageRecyclerView = gridImageRecyclerView;
                        shareElementDynamicBeanBody = dynamicBean.getBody();
                    }
                    if (gridImageRecyclerView != null ) {
                        MultiItemAdapter.MyGridViewAdapter adapter = (MultiItemAdapter.MyGridViewAdapter) SquareFragment.this.gridImageRecyclerView.getAdapter();
                        List<PublicMessageBean.Resource> imagesBeans = adapter.getData();
                        ImagePagerActivity.startImagePagerActivityShareElements(getActivity(), getDynamicImagesUrl(imagesBeans), shareElementDynamicBeanBody.getImages().get(position).getOriginalUrl(), position, view);
                    } else {
                        ImagePagerActivity.startImagePagerActivityShareElements(getActivity(), getDynamicImagesUrl(shareElementDynamicBeanBody.getImages()), shareElementDynamicBeanBody.getImages().get(position).getOriginalUrl(), position, view);
                    }
                }
            }
        });
        // Topic links inside a post open that topic's post list; the edited posts come back under
        // REQUEST_VIEW_TOPIC_LIST and are merged into the feed.
        adapter.setOnTopicClickListener(new MultiItemAdapter.OnTopicClickListener() {
            @Override
            public void onTopicClick(String topic) {
                //跳转话题动态列表
                TopicActivity.startTopicDynamicActivityForResult(SquareFragment.this,topic,REQUEST_VIEW_TOPIC_LIST);
            }
        });

        //item点击事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                gotoDyanamicDetailActivity(data.get(position),"",REQUEST_VIEW_DETAILS);
            }
        });


        recyclerView.setAdapter(adapter);
        listVideoUtil.bind(recyclerView);
        //视频滚动监控
        dynamicVideoScrollListener  = new DynamicVideoScrollListener(data, recyclerView, adapter, point, 1);
        // Called when the scroll listener activates or deactivates the video row at a data index.
        dynamicVideoScrollListener.setOnActiveVideoItemChangeListener(new DynamicVideoScrollListener.OnActiveVideoItemChangeListener() {
            @Override
            public void onActiveVideoItemChange(boolean isActive, int position) {
                if(isActive){
                    playingVideoDynamicBean = data.get(position);
                    // Stops unless the item has a body and a video to play: a type other than 7
                    // needs videos in its own body, and type 7, checked next, needs them in the
                    // transmit body. For type 7 the first transmit video plays, otherwise the
                    // first video of the item's own body.
                    if(playingVideoDynamicBean == null || playingVideoDynamicBean.getBody() == null || (playingVideoDynamicBean.getBody().getType() != 7 && (playingVideoDynamicBean.getBody().getVideos() == null || playingVideoDynamicBean.getBody().getVideos().size() == 0))){
                        return;
                    }
                    if(playingVideoDynamicBean == null || playingVideoDynamicBean.getBody() == null || (playingVideoDynamicBean.getBody().getType() == 7 && (playingVideoDynamicBean.getTransmitBody() == null || playingVideoDynamicBean.getTransmitBody().getVideos() == null || playingVideoDynamicBean.getTransmitBody().getVideos().size() == 0))){
                        return;
                    }
                    if (playingVideoDynamicBean.getBody().getType() == 7){
                        video = playingVideoDynamicBean.getTransmitBody().getVideos().get(0);

                    }else {
                        video = playingVideoDynamicBean.getBody().getVideos().get(0);
                    }
                    // The player goes to adapter row position + 1; while the fragment is hidden
                    // the item is only marked paused.
                    if(!isHidden)
                    listVideoUtil.showVideoView(position + 1, recyclerView, video.getOriginalUrl(), playingVideoDynamicBean.getMessageId());
                    else playingVideoDynamicBean.setPause(true);
                }else {
                    // Saves the playback progress into the item before pausing, so the row or a
                    // detail screen can resume from it.
                    DynamicBean dynamicBean = data.get(position);
                    dynamicBean.setCurrent(listVideoUtil.getCurrentProgress(dynamicBean.getMessageId()));

                    listVideoUtil.pauseVideoView();
                }
            }
        });

        recyclerView.addOnScrollListener(dynamicVideoScrollListener);
        // A refresh resets paging to page one and requests the topic row and the pinned posts
        // again; the pinned success then requests the first normal page. Without a network it
        // stops the indicator and shows a toast instead.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            if(NetworkConnected.isNetworkConnected(getActivity())){
                this.refreshLayout.setNoMoreData(false);
                page = 1;
                mPresenter.getTopicList();
                initDateOnePage(msgIds);
            }else {
                this.refreshLayout.finishRefresh();
                Toast.makeText(getActivity(),"网络连接失败,请检查网络",Toast.LENGTH_SHORT).show();
            }

        });
        // Load-more does nothing on an empty feed. Otherwise it increments page, so the success
        // callback appends, and passes the last item's message id: with 20 items shown, that is
        // the id of data.get(19).
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {

            if (data.isEmpty()) {
                this.refreshLayout.finishLoadMore();
            } else if(NetworkConnected.isNetworkConnected(getActivity())){
                page++;
                mPresenter.getSquareDynamicList(PAGE_SIZE, data.get(data.size() - 1).getMessageId());
            }else {
                this.refreshLayout.finishLoadMore();
                Toast.makeText(getActivity(),"网络连接失败,请检查网络",Toast.LENGTH_SHORT).show();
            }
        });
        // Posted so it runs after layout, when the refresh layout's screen position and height are
        // known; before layout getHeight returns zero.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                int deltaY[] = new int[2];
                refreshLayout.getLocationOnScreen(deltaY);
                point.x = deltaY[1];
                point.y = refreshLayout.getHeight();
            }
        });
        if (handler == null) {
            handler = new Handler();
        }
        EventBus.getDefault().register(this);
    }

    /**
     * Rebuilds msgIds as the comma-joined keys of the map stored under "square", in that map's
     * iteration order: keys "a" and "b" give "a,b", and an empty map gives an empty string. It
     * also clears map_more so that pinned ids from an earlier load stop filtering pages. Any
     * exception is printed and leaves msgIds as far as it was built.
     */
    private void addMsgIds() {
        try {
            if(!TextUtils.isEmpty(msgIds)) {
                msgIds = "";
            }
            if(map_more != null && map_more.size() >0){
                map_more.clear();
            }
            // Also replaces the map field, which onActivityResult reads again before writing.
            map = SharePreferencesMap.getHashMapData(getActivity(), "square");
            if(map.size() > 0)
                for (String key: map.keySet()
                ) {
                    if (TextUtils.isEmpty(msgIds)) {
                        msgIds = key;
                    } else {
                        msgIds += "," + key;
                    }

                }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 注册修改备注名称通知广播接收者
     */
    private void registBroadcastReciever(Context mContext) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrinia.yueliao.module_baseNAME_CHANGE");
        mContext.registerReceiver(remarkNameChangeReciever, filter);

    }

    private void unregistBroadcastReciever(Context mContext) {
        mContext.unregisterReceiver(remarkNameChangeReciever);
    }

    /**
     * 接收修改备注名称通知广播接收者
     */
    private class RemarkNameChangeReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String remarkName = intent.getStringExtra("remarkName");// 修改后的备注名称
            String userId = intent.getStringExtra("userid");// 被修改备注的用户id


            // Every row by that user gets the new name; an empty remark name or an empty user id
            // changes nothing.
            if (!TextUtils.isEmpty(userId)) {
                for (int i = 0; i < data.size(); i++) {
                    if (userId.equals(data.get(i).getUserId())) {
                        if (!TextUtils.isEmpty(remarkName)) {
                            data.get(i).setNickName(remarkName);
                            adapter.notifyItemChanged(i + 1);

                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a new popup on each long press. The label shows the "off" string when the argument is
     * true and the "on" string otherwise, and a tap on it reaches onClick. The content is measured
     * with unspecified specs so that its measured width is available before the popup is shown,
     * which the long-click handler needs for centring.
     */
    private void setupPopuWindow(boolean isSpeakerPhoneOff) {
        popupWindow = new PopupWindow(mContext);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popu_speakonphone, null);
        TextView tv = (TextView) contentView.findViewById(R.id.tv_speakonphone);
        tv.setText(isSpeakerPhoneOff ? getResources().getString(R.string.speakphone_off) : getResources().getString(R.string.speakphone_on));
        tv.setOnClickListener(this);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setContentView(contentView);
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * 跳转详情页面
     */
    private void gotoDyanamicDetailActivity(DynamicBean item, String opentype, int request_code) {
        // Records an open-detail statistics row before navigating.
        BaseApplication.getDao().addData("data_statistcal_tb","Event_OpenDynamicDetailScene","16",item.getMessageId(),item.getUserId(),"0","0","0");

        // Short videos pause the list player and copy its progress into the item first, so the
        // video detail screen receives the point where playback stopped.
        if(item.getItemType() == DynamicBean.type_short_video) {

            listVideoUtil.onPause();
            item.setCurrent(listVideoUtil.getCurrentProgress(item.getMessageId()));
            VideoDetailsActivity.startDynamicVideoDetailsActivityForResult(SquareFragment.this,request_code,opentype, item);
        }else {
            DetailsActivity.startDynamicDetailsActivityForResult(SquareFragment.this,item,opentype,request_code);

        }
    }

    /**
     * Body and grid of the last image tap that used a shared element; onMapSharedElements reads
     * both when the pager returns.
     */
    PublicMessageBean.Body shareElementDynamicBeanBody;
    RecyclerView gridImageRecyclerView;


    /**
     * Choosing to forward in the share dialog opens the publish screen for result with the post.
     * It passes "0" when the post body has a video list and "1" otherwise. The published post
     * comes back under REQUEST_SHARE_DYNAMIC_CODE.
     */
    private void showShareDialog(DynamicBean mDynamicBean) {
        new ShareDynamicDialog(getActivity(), mDynamicBean, new ShareDynamicDialog.onItemClick() {
            @Override
            public void onDynamicClick(){
                if(mDynamicBean.getBody().getVideos() != null){
                    PublishActivity.shareDynamicStartActivityForResult(SquareFragment.this, REQUEST_SHARE_DYNAMIC_CODE, mDynamicBean, 4, "0");

                }else {
                    PublishActivity.shareDynamicStartActivityForResult(SquareFragment.this, REQUEST_SHARE_DYNAMIC_CODE, mDynamicBean, 4, "1");
                }
            }
        }).show();
    }

    /**
     * 设置过渡动画共享回调
     */
    private void setShareElementCallback() {
        // Registered on the host activity each time the fragment becomes visible while resumed, so
        // the callback belongs to the feed that was shown last.
        getActivity().setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                // Image views taking part in the transition are set visible when it ends.
                for (View innerView : sharedElements) {
                    if (innerView instanceof SimpleDraweeView) {
                        innerView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);
                // Remaps only when the pager reported a return index. In a four-image body the
                // image index is one lower than the cell position from cell 2 on, so cell 3 uses
                // image 2. That image's URL becomes the only shared name and is tied to the grid
                // view found at the cell position itself.
                if (gridImageRecyclerView != null && reenterIndex >= 0) {
                    int indexCalibrated = reenterIndex;//index的临时校准变量
                    if (shareElementDynamicBeanBody.getImages().size() == 4 && reenterIndex >= 2) {
                        indexCalibrated = reenterIndex - 1;
                    }
                    String url = shareElementDynamicBeanBody.getImages().get(indexCalibrated).getOriginalUrl();
                    ViewGroup viewGroup = (ViewGroup) gridImageRecyclerView.getLayoutManager().findViewByPosition(reenterIndex);
                    RoundedImageView gridImageView = (RoundedImageView) viewGroup.findViewById(R.id.iv_grid_image);
                    names.clear();
                    sharedElements.clear();
                    sharedElements.put(url, gridImageView);

                }
                // Reset on every call, so a later transition without a new index keeps the default
                // mapping.
                reenterIndex = -1;
            }
        });
    }

    /**
     * Adapter for the horizontal topic row in the header; it shares subjectItemBeans. An item with
     * an empty topic name is the entry that opens the topic list screen.
     */
    private BaseQuickAdapter<SubjectItemBean, BaseViewHolder> topicAdapter = new BaseQuickAdapter<SubjectItemBean, BaseViewHolder>(R.layout.item_dynamic_square_topic, subjectItemBeans) {

        DecimalFormat decimalFormat = new DecimalFormat(".0");

        @Override
        protected void convert(BaseViewHolder helper, SubjectItemBean item) {
            // Only the container reports clicks, which are handled by the listener set in
            // initHeaderView.
            helper.addOnClickListener(new int[]{R.id.container});

            if (TextUtils.isEmpty(item.getTopicName())) {
                helper.setText(R.id.tv_name, ModuleBase.getContext().getResources().getString(R.string.dynamic_square_system_topic));
                TextView textView = helper.getView(R.id.tv_name);
                Drawable drawable = ModuleBase.getContext().getResources().getDrawable(R.drawable.icon_topic);
                // setCompoundDrawables draws with the drawable's bounds, so the bounds are set to
                // its intrinsic size first.
                drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
                textView.setCompoundDrawables(drawable, null, null, null);
                textView.setCompoundDrawablePadding(ScreenUtil.dp2px(mContext, 3));
                helper.setText(R.id.tv_count, "发现精彩");

            } else {
                TextView textView = helper.getView(R.id.tv_name);
                // Rows are recycled, so a named topic clears the icon that an entry row may have
                // left on this view.
                textView.setCompoundDrawables(null, null, null, null);
                helper.setText(R.id.tv_name, "#" + item.getTopicName());
                long msgSums = item.getMsgSum();
                // Counts below 10000 show as is, for example 9999 gives "9999条动态". From 10000
                // up, the count divided by 10000 is shown with one decimal and a "w" suffix, for
                // example 25000 gives "2.5w条动态".
                long temp = msgSums / 10000;
                if (temp == 0) {
                    helper.setText(R.id.tv_count, msgSums + "条动态");
                } else {
                    helper.setText(R.id.tv_count, decimalFormat.format(msgSums * 1.0f / 10000) + "w条动态");
                }
            }
        }
    };

    /**
     * Requests the pinned messages and passes filterMsgIds as filterTopMsgIds. On success it
     * records each id with its stick expiry in map_more. It then requests the first normal page
     * with an empty last-message id. When the result is not a success, nothing further is
     * requested and the refresh indicator is left running. When the call fails, the feed's error
     * handling runs.
     */
    private void initDateOnePage(String filterMsgIds) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            params.put("filterTopMsgIds", filterMsgIds);
            params.put("flag", "4");
            HttpUtil.post().url(CoreManager.getConfig(mContext).CIRCLE_DYNAMIC_LIST_ONE).params(params)
                    .build().execute(new ListCallback<DynamicBean>(DynamicBean.class) {
                @Override
                public void onResponse(ArrayResult<DynamicBean> result) {
                    if (Result.checkSuccess(mContext, result)) {
                        dynamicBeans_top = result.getData();
                        // Each pinned id goes into map_more, which onGetSquareDynamicListSuccess
                        // uses to skip the same post in normal pages.
                        for (int i = 0; i < dynamicBeans_top.size(); i++) {
                            map_more.put(dynamicBeans_top.get(i).getMessageId(), dynamicBeans_top.get(i).getStickExpTime());
                            DynamicBean dynamicBean = dynamicBeans_top.get(i);
                            // Posts by other users show the viewer's remark name for the author,
                            // and a forwarded body shows it for the original author. An exception
                            // on one item is swallowed and the loop moves on to the next.
                            try {
                                if (!dynamicBean.getUserId().equals(CoreManager.getUserID(mContext))) {
                                    String remarkName = FriendDao.getInstance().getRemarkName(
                                            dynamicBean.getUserId());
                                    if (!TextUtils.isEmpty(remarkName)) {
                                        dynamicBean.setNickName(remarkName);
                                    }
                                }
                                PublicMessageBean.Body body = dynamicBean.getTransmitBody();
                                if(body!= null){
                                    if (!body.getUserId().equals(CoreManager.getUserID(mContext))) {
                                        String remarkName = FriendDao.getInstance().getRemarkName(
                                                body.getUserId());
                                        if (!TextUtils.isEmpty(remarkName)) {
                                            body.setUserNickName(remarkName);
                                        }
                                    }
                                }

                            } catch (Exception e) {

                            }

                        }

                        // Page one is requested only after the pinned list is stored, so its
                        // success callback can put the pinned posts first.
                        mPresenter.getSquareDynamicList(PAGE_SIZE, "");
                    }

                }

                @Override
                public void onError(Call call, Exception e) {
                    onGetSquareDynamicListError();

                }
            });


    }

    /**
     * Collects each image's original URL in order; a null list gives an empty list.
     */
    private List<String> getDynamicImagesUrl(List<PublicMessageBean.Resource> mImageBean) {
        List<String> mUrls = new ArrayList<>();
        if (mImageBean != null) {
            for (int i = 0; i < mImageBean.size(); i++) {
                mUrls.add(mImageBean.get(i).getOriginalUrl());

            }
        }
        return mUrls;
    }

    /**
     * Inflates the header holding the horizontal topic row. Tapping the entry without a name opens
     * the topic list screen; any other entry opens that topic's posts for result.
     */
    private View initHeaderView() {
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.item_dynamic_topic_list, null);
        RecyclerView recyclerView = headerView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(topicAdapter);
        topicAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (TextUtils.isEmpty(subjectItemBeans.get(position).getTopicName())) {
                    Intent intent = new Intent(mContext, TopiclistActivity.class);
                    startActivity(intent);
                } else {
                    TopicActivity.startTopicDynamicActivityForResult(SquareFragment.this, subjectItemBeans.get(position).getTopicName(), REQUEST_VIEW_TOPIC_LIST);
                }
            }
        });
        return headerView;
    }

    private static final int REQUEST_VIEW_TOPIC_LIST = 1620;
    /**
     * 动态视频开关监听
     */
    private DynamicVideoScrollListener dynamicVideoScrollListener;

    /**
     * A new comment adds one to every item with the same message id and redraws its row.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void changeUser(EventMessageObj.EventUpdateComment eventUpdateComment) {
        if(eventUpdateComment.isUpdate()){
            for(int i=0;i<data.size();i++){
                DynamicBean dynamicBean = data.get(i);
                if(dynamicBean.getMessageId().equals(eventUpdateComment.getMessaageId())){
                    // Adds one to the comment count.
                    dynamicBean.getCount().setComment(dynamicBean.getCount().getComment() + 1);
                    adapter.notifyItemChanged(i + 1);
                }
            }
        }
    }


    /**
     * Adds one when isAdd is true and otherwise subtracts one, on every item with that message id,
     * then redraws the row.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void changeUser(EventMessageObj.EventUpdateCommentListSquare eventUpdateCommentListCircle) {
        if(eventUpdateCommentListCircle.isUpdate()){
            for(int i=0;i<data.size();i++){
                DynamicBean dynamicBean = data.get(i);
                if(dynamicBean.getMessageId().equals(eventUpdateCommentListCircle.getMessaageId())){
                    if(eventUpdateCommentListCircle.isAdd()){
                        dynamicBean.getCount().setComment(dynamicBean.getCount().getComment() + 1);
                    }else {
                        dynamicBean.getCount().setComment(dynamicBean.getCount().getComment() - 1);

                    }
                    adapter.notifyItemChanged(i + 1);
                }
            }
        }
    }

    /**
     * Applies the volume to the list player, then toggles its silent play.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void changeVoice(EventMessageObj.EventUpdateVoice eventUpdateVoice) {
        if(eventUpdateVoice.isUpdate()){
            int f = eventUpdateVoice.getVolum();
            listVideoUtil.setVolume(f);
            listVideoUtil.toggleSlientPlay();
        }
    }

    private boolean isPause = false;

    /**
     * Stores the pause flag from the event; while it is true, onResume does not restart video. A
     * false event only clears the flag and does not resume playback itself.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void changePause(EventMessageObj.EventUpdateVoicePause eventUpdateVoicePause) {
        isPause = eventUpdateVoicePause.isUpdate();
        if(isPause){
            listVideoUtil.pauseVideoView();
        }
    }

    /**
     * Results are handled only for RESULT_OK. The Intent parameter shadows the data field, so the
     * feed list is reached through this.data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_COMMENT_CODE:


                    break;
                case REQUEST_VIEW_DETAILS:
                    // The details screen returns the post as JSON. A post with the same message id
                    // is removed when marked deleted and replaced otherwise; a post not in the
                    // feed is inserted at the top without scrolling.
                    String dynnamci = data.getStringExtra("DynamicBean");
                    DynamicBean bean = gson.fromJson(dynnamci,DynamicBean.class);
                    if(bean != null) {
                        int _index = -1;
                        for(int i = 0;i < this.data.size();i++){
                            if(this.data.get(i) != null && this.data.get(i).getMessageId().equals(bean.getMessageId())){
                                _index = i;
                                break;
                            }
                        }

                        if (_index >= 0) {

                            if (bean.isDelete()) {
                                Log.i("lzs","删除动态");
                                this.data.remove(_index);
                                adapter.notifyItemRemoved(_index + 1);
                            } else {
                                Log.i("lzs","更新动态");
                                // Keeps the playback position the list player recorded for this
                                // post.
                                Integer value = listVideoUtil.progressMap.get(bean.getMessageId());
                                if(value != null){
                                    bean.setCurrent(value);
                                }
                                // A post returned with stick 1 is shown unpinned in the normal
                                // list, and its id and stick expiry are saved under "square";
                                // addMsgIds sends those ids as filterTopMsgIds on the next load.
                                if(bean.getStick() == 1){
                                    bean.setStick(0);
                                    map = SharePreferencesMap.getHashMapData(getActivity(),"square");
                                    map.put(bean.getMessageId(),bean.getStickExpTime());
                                    SharePreferencesMap.putHashMapData(getActivity(),"square",map);
                                }
                                this.data.set(_index, bean);
                                adapter.notifyItemChanged(_index + 1);

                            }
                        } else {
                            receiveNewDynamic(bean, false);
                        }
                    }
                    break;


                case REQUEST_VIEW_TOPIC_LIST:
                    // Each returned post replaces every feed item with the same message id.
                    String listString = data.getStringExtra("DynamicBean_List");
                    Type listType = new TypeToken<List<DynamicBean>>() {
                    }.getType();
                    List<DynamicBean> dynamicBeans = (List<DynamicBean>) gson.fromJson(listString,listType);
                    if(dynamicBeans != null){
                        for(int j=0;j<dynamicBeans.size();j++){
                            if(dynamicBeans.get(j) != null ){
                                for(int i=0;i<this.data.size();i++){
                                    if(dynamicBeans.get(j).getMessageId().equals(this.data.get(i).getMessageId())){
                                        this.data.set(i,dynamicBeans.get(j));
                                        adapter.notifyItemChanged(i + 1);
                                    }
                                }
                            }
                        }

                    }
                    break;

                case REQUEST_SHARE_DYNAMIC_CODE:
                    if (data != null) {
                        // The forwarded post is inserted at the top and the list scrolls to it.
                        DynamicBean messageBean = data.getParcelableExtra("dynamic_message");
                        if (messageBean != null) {
                            receiveNewDynamic(messageBean, true);
                            LogUtil.i("转发动态成功");

                        } else {
                            LogUtil.i("转发返回动态为空");
                        }
                    }

                    break;
                case REQUEST_VIEW_TRANSMIT_DETAILS:
                    LogUtil.i("查看转发动态返回");
                    break;
                case REQUEST_EDIT_SCOPE_CODE:
                    if(data != null){
                        ScopeBean scopeBean = data.getParcelableExtra("DynamicScopeBean");
                        if(scopeBean != null){
                            // Applies the chosen scope to the post the sheet was opened for;
                            // onEditDynamicScopeSuccess then updates the row.
                            mPresenter.editDynamicScope(dynamicBeanForMoreAction.getMessageId(),scopeBean);
                        }
                    }
                    break;
                case REQUEST_VIEW_LOCATION_LIST:

                    break;
            }
        }
    }

    /**
     * Pauses the scroll listener and the list player, and calls the adapter's onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (dynamicVideoScrollListener != null) {
            dynamicVideoScrollListener.onPause();
        }
        listVideoUtil.onPause();
        if(adapter != null)
        adapter.onPause();
    }

    /**
     * Video resumes only when no pause event is in force, the parent fragment (if there is one) is
     * shown, this fragment is not hidden, and the scroll listener's onResume returns true.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!isPause){
            if((getParentFragment() != null && !getParentFragment().isHidden()) || getParentFragment() == null ) {
                if (!isHidden && dynamicVideoScrollListener != null) {
                    if (dynamicVideoScrollListener.onResume()) {
                        listVideoUtil.onResume();
                    }
                }
            }
        }

    }
    /**
     * May run before initView, hence the null checks on the listener, the player and the adapter.
     * Becoming visible resumes video under the same conditions as onResume and, when already
     * resumed, registers the shared element callback. Becoming invisible pauses playback and
     * deactivates the playing item, redrawing its row at index + 1.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isHidden = !isVisibleToUser;
        LogUtil.i("Square setUserVisibleHint:" + isVisibleToUser);

        if (dynamicVideoScrollListener != null) {
            dynamicVideoScrollListener.setUserVisibleHint(isVisibleToUser);
        }
        if(isVisibleToUser ) {
            if ((getParentFragment() != null && !getParentFragment().isHidden()) || getParentFragment() == null) {
                if (!isHidden && dynamicVideoScrollListener != null) {
                    if (dynamicVideoScrollListener.onResume()) {
                        LogUtil.i("Square listVideoHelper  onResume:" + isVisibleToUser);
                        listVideoUtil.onResume();
                    }
                }
            }
            if (isResumed()) {
                setShareElementCallback();
            }
        }

        if(!isVisibleToUser && adapter != null){
            adapter.onPause();
        }

        if (!isVisibleToUser) {

            if (listVideoUtil != null) {
                listVideoUtil.onPause();
            }
            if (playingVideoDynamicBean != null && playingVideoDynamicBean.isActive()) {

                LogUtil.e("Square setActive false  ");
                playingVideoDynamicBean.setActive(false);
                adapter.notifyItemChanged(data.indexOf(playingVideoDynamicBean) + 1);
            }
        }

    }

    /**
     * Undoes the registrations made in initView and releases both players.
     */
    @Override
    public void onDestroy() {
        unregistBroadcastReciever(mContext);
        if(listVideoUtil != null){
            listVideoUtil.onDestory();
        }
        audioManagerUtil.release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }


    @Override
    public DynamicListPresenter createPresenter() {
        return new DynamicListPresenter();
    }


    //----------------------------------------------------------------下面是需要实现的回调------------------------------------------------------
    @Override
    public void onGetSquareDynamicListSuccess(List<DynamicBean> squareDynamicBeans) {
        layout_offnet.setVisibility(View.GONE);
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        if (page == 1) {
            data.clear();
            if(dynamicBeans_top.size() > 0) {
                data.addAll(dynamicBeans_top);
            }
        }
        for (int i = 0; i < squareDynamicBeans.size(); i++) {
            if(!map_more.containsKey(squareDynamicBeans.get(i).getMessageId())){
                data.add(squareDynamicBeans.get(i));
            }
            squareDynamicBeans.get(i).setStick(0);
        }
        if(squareDynamicBeans.size() < PAGE_SIZE) {

            refreshLayout.finishLoadMoreWithNoMoreData();
            refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        } else {
            refreshLayout.finishLoadMore();
        }

        // An empty page one shows the system notice placeholder when the stored notice version is
        // below the app's version code, and the empty text otherwise. For example, after a
        // dismissal at version code 30 the notice returns only once the version code is 31 or
        // more.
        if (page == 1) {
            if (squareDynamicBeans.size() == 0) {
                if (squareDynamicBeans.size() <= PAGE_SIZE) {
                    int versionCode = AppUtil.getVersionCode(mContext);
                    if (SPUtils.getInt(mContext, "DYNAMIC_SYSTEM_NOTICE") < versionCode) {
                        systemDynamic = new DynamicBean();
                        data.add(systemDynamic);
                    } else {
                        tvEmpty.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                tvEmpty.setVisibility(View.GONE);
            }
        }
        // The whole list is redrawn because page one may replace every row.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGetSquareDynamicListFailed(String resultMsg) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /**
     * With posts on screen an error only shows a toast; with none it shows the offline layout,
     * whose reload text retries.
     */
    @Override
    public void onGetSquareDynamicListError() {
        if(data.size() > 0){
            ToastUtil.showErrorNet(mContext);
            layout_offnet.setVisibility(View.GONE);
        }else {
            layout_offnet.setVisibility(View.VISIBLE);
        }

        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onGetCircleDynamicListSuccess(List<DynamicBean> dynamicBeans) {

    }

    @Override
    public void onGetCircleDynamicListFailed(String resultMsg) {

    }

    @Override
    public void onGetFollowerDynamicListSuccess(List<DynamicBean> dynamicBeans) {

    }

    @Override
    public void onGetFollowerDynamicListFailed(String resultMsg) {

    }

    @Override
    public void onGetFollowerDynamicListError() {

    }

    @Override
    public void onGetLocationDynamicListSuccess(List<DynamicBean> dynamicBeans) {

    }

    @Override
    public void onGetLocationDynamicFailed(String resultMsg) {
        ToastUtil.showNetError(mContext);
    }

    @Override
    public void onGetLocationDynamicError() {

    }

    @Override
    public void onGetMyselfDynamicListSuccess(List<DynamicBean> dynamicBeans) {

    }

    @Override
    public void onGetMyselfDynamicListFailed(String resultMsg) {

    }

    @Override
    public void onGetMyselfDynamicListError() {

    }

    @Override
    public void onGetOtherDynamicListSuccess(List<DynamicBean> dynamicBeans) {

    }

    @Override
    public void onGetOtherDynamicListFailed(String resultMsg) {

    }


    @Override
    public void onGetOtherDynamicListError() {

    }

    /**
     * Removes the post the sheet was opened for once the server confirms; the row index is taken
     * before removal.
     */
    @Override
    public void onDeleteDynamicSuccess() {
        if (dynamicBeanForMoreAction != null) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.tip_delete_dynamic_success));
            int index = data.indexOf(dynamicBeanForMoreAction);
            data.remove(dynamicBeanForMoreAction);
            adapter.notifyItemRemoved(index + 1);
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
        ToastUtil.showNetError(mContext);
    }

    /**
     * Always switches the speakerphone through audioManagerUtil. Only when a toast is requested
     * does it also switch VoiceManager and show a centred toast naming the new state.
     */
    @Override
    public void onSpeakPhoneClick(boolean mSpeakOn, boolean mShowToast) {
        audioManagerUtil.setSpeakerphoneOn(mSpeakOn);
        if (mShowToast) {
            VoiceManager.instance().setSpeakerphoneOn(mSpeakOn);
            Toast mToast = Toast.makeText(
                    mContext,
                    getResources().getString(mSpeakOn ? R.string.toast_speakphone_on : R.string.toast_speakphone_off),
                    Toast.LENGTH_SHORT
            );
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        }
    }

    /**
     * The header is added once, at header index 0; the topic list itself is replaced on every
     * success.
     */
    @Override
    public void onGetTopicListSuccess(List<SubjectItemBean> mSubjectItemBeans) {
        if (!once) {
            once = true;
            adapter.addHeaderView(initHeaderView(), 0);
        }
        subjectItemBeans.clear();
        subjectItemBeans.addAll(mSubjectItemBeans);
        topicAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGetTopicListFailed(String resultMsg) {

    }

    @Override
    public void onGetTopicListError() {

    }

    @Override
    public void onGetTopicDynamicListSuccess(TopicDynamicListBean topicDynamicListBean) {

    }

    @Override
    public void onGetTopicDynamicFailed(String resultMsg) {

    }

    @Override
    public void onGetTopicDynamicError() {

    }


    /**
     * Reads the pending item back from praiseView's tag. An item not yet praised becomes praised,
     * its count rises by one, the animation plays, and the button is re-enabled after the
     * animation's duration. A praised item is unpraised with its count lowered but never below
     * zero, so 5 gives 4 and 0 stays 0, and its row is redrawn.
     */
    @Override
    public void onPraiseDynamicSuccess() {
        praising = false;
        if (praiseView != null) {
            Object tag = praiseView.getTag();
            if (tag != null) {
                if (tag instanceof DynamicBean) {
                    DynamicBean bean = (DynamicBean) tag;
                    if (bean.getIsPraise() == 0) {
                        bean.setIsPraise(1);
                        bean.getCount().setPraise(bean.getCount().getPraise() + 1);
                        praiseView.setText(String.valueOf(bean.getPraiseCountString()),true);
                        praiseView.playAnimation();
                        long time = praiseView.getDuration();
                        final PraiseView likedView = praiseView;
                        likedView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                likedView.setEnabled(true);
                            }
                        },time);
                    } else {
                        praiseView.setEnabled(true);
                        bean.getCount().setPraise(bean.getCount().getPraise() >= 1 ? bean.getCount().getPraise() - 1 : 0);
                        bean.setIsPraise(0);
                        int index = data.indexOf(bean);
                        adapter.notifyItemChanged(index + 1);
                    }
                }
            }
        }
    }

    /**
     * Both failure paths clear the in-flight flag and re-enable the button so the user can tap
     * again.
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
     * Takes a message string and leaves the feed unchanged.
     */
    public void receiveNewDynamic(String message, boolean updateWithExist) {

    }

    /**
     * Inserts at the top of data, which is adapter position 1 below the header; scrolls to the top
     * only when asked.
     */
    public void receiveNewDynamic(DynamicBean dynamicBean, boolean scrollToTop) {
        isScroll = scrollToTop;
        tvEmpty.setVisibility(View.GONE);
        data.add(0, dynamicBean);
        if (adapter != null) {
            adapter.notifyItemInserted(1);
        }
        if(isScroll){
            recyclerView.scrollToPosition(0);
        }

    }

    /**
     * Called with the grid cell index the image pager returned to; onMapSharedElements consumes
     * it.
     */
    public void setActivityReenterIndex(int reenterIndex) {
        this.reenterIndex = reenterIndex;
    }

    /**
     * Only starts the delete request; the row is removed in onDeleteDynamicSuccess.
     */
    @Override
    public void onDeleteClick(View v) {
        if (dynamicBeanForMoreAction != null) {
            mPresenter.deleteDynamic(dynamicBeanForMoreAction.getMessageId());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the scope picker with the post's id and current visibility; the choice comes back
     * under REQUEST_EDIT_SCOPE_CODE.
     */
    @Override
    public void onEditScopeClick(View v) {
        if (dynamicBeanForMoreAction != null) {
            ScopeBean scopeBean = new ScopeBean();
            scopeBean.setMessageId(dynamicBeanForMoreAction.getMessageId());
            scopeBean.setVisible(dynamicBeanForMoreAction.getVisible());
            SelectDynamicScopeActivity.startSelectDynamicScopeActivity(this,REQUEST_EDIT_SCOPE_CODE,scopeBean);
        }
    }

    /**
     * Opens the report page for the post's author and message; reportType is "506" when the
     * message id is empty and "503" otherwise.
     */
    @Override
    public void onReportClick(View v) {
        ARouter.getInstance().build("/user/ReportWebActivity")
                .withString("toUserId", dynamicBeanForMoreAction.getUserId())
                .withString("msgId", dynamicBeanForMoreAction.getMessageId())
                .withString("reportType", TextUtils.isEmpty(dynamicBeanForMoreAction.getMessageId()) ? "506" : "503")
                .withInt("pageType", 2)
                .navigation();
    }

    /**
     * Dismisses the speakerphone popup before asking the presenter to switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_speakonphone:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                mPresenter.onSpeakphoneClick();
                break;
        }
    }

    /**
     * First video of the item the scroll listener activated last.
     */
    PublicMessageBean.Resource video = null;


    /**
     * 切换Fragment是否显示的会触发的方法
     *
     * @param hidden false显示;true不显示
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        if (dynamicVideoScrollListener != null) {
            dynamicVideoScrollListener.onHiddenChanged(hidden);
        }

        // Hiding pauses the list player and the adapter and stops voice playback; showing resumes
        // video under the same conditions as onResume.
        if (hidden) {
            //切换Fragment后台暂停播放
            if (listVideoUtil != null){
                listVideoUtil.onPause();
            }
            if (adapter != null ) {
                adapter.onPause();
            }
            VoiceManager.instance().stop();
        } else if ((getParentFragment() != null && !getParentFragment().isHidden() )|| getParentFragment() == null ) {
            if (!isHidden && dynamicVideoScrollListener != null) {
                if (dynamicVideoScrollListener.onResume()) {
                    listVideoUtil.onResume();
                }
            }
        }

    }

    /**
     * Gives the sheet's post its new visibility and redraws it; the toast appends the tip mapped
     * to that visibility.
     */
    @Override
    public void onEditDynamicScopeSuccess(ScopeBean scopeBean) {
        if(dynamicBeanForMoreAction != null && scopeBean != null){

                dynamicBeanForMoreAction.setVisible(scopeBean.getVisible());


            int index = data.indexOf(dynamicBeanForMoreAction);
            adapter.notifyItemChanged(index + 1);

        }
        ToastUtil.showToast(mContext,getResources().getString(R.string.tips_edit_dynamic_scope_success) + ScopeBean.scope_tip_map.get(scopeBean.getVisible()));
    }

    @Override
    public void onEditDynamicScopeFailed(String resultMsg) {

    }

    @Override
    public void onEditDynamicScopeError() {
        ToastUtil.showNetError(mContext);
    }

    @Override
    public void onGetDynamicScopeSuccess(DynamicBean dynamicBean, boolean showEdit) {

    }

    @Override
    public void onGetDynamicScopeFailed(String resultMsg) {

    }

    @Override
    public void onGetDynamicScopeError() {

    }

    /**
     * Marks the item collected and plays the collect animation; after the animation's duration it
     * re-enables the button and redraws the row.
     */
    @Override
    public void onCollectDynamicSuccess(DynamicBean dynamicBean) {
        if(ivCollect != null){
            dynamicBean.setIsCollect(1);
            long time = ivCollect.getDuration();
            ivCollect.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ivCollect.setEnabled(true);
                    int index = data.indexOf(dynamicBean);
                    adapter.notifyItemChanged(index + 1);
                }
            },time);
            ivCollect.playAnimation();
        }
    }

    /**
     * Failures and errors of either collect request only re-enable the tracked button; the item's
     * isCollect is left as it was.
     */
    @Override
    public void onCollectDynamicFailed(String resultMsg) {
        ivCollect.setEnabled(true);
    }

    @Override
    public void onCollectDynamicError() {
        LogUtil.e("onCollectDynamicError");
        ivCollect.setEnabled(true);
        ToastUtil.showNetError(mContext);
    }

    /**
     * Clears the collected flag at once, without animation, and redraws the row.
     */
    @Override
    public void onDeleteCollectDynamicSuccess(DynamicBean dynamicBean) {
        dynamicBean.setIsCollect(0);
        ivCollect.setEnabled(true);
        int index = data.indexOf(dynamicBean);
        adapter.notifyItemChanged(index + 1);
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
     * Item whose video the scroll listener activated last; setUserVisibleHint deactivates it when
     * the fragment is hidden.
     */
    DynamicBean playingVideoDynamicBean;

    @Override
    public void hideProgress() {

    }

    @Override
    public void showProgress(String message) {

    }

    @Override
    public void onPraiseCommentSuccess(CommentBean commentBean) {

    }

    @Override
    public void onPraiseCommentFailed(String resultMsg) {

    }

    @Override
    public void onPraiseCommentError() {
        // The presenter reports a failed praise request of a post here.
        onPraiseDynamicError();
    }

}
