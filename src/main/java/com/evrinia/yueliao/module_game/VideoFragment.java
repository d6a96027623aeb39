/*
 * Presents a vertically paged feed of video posts, one full-screen page per post, with playback
 * switching to whichever page the PagerSnapHelper settles on. initDate fetches pages of
 * DynamicBean from the server into the shared data list. It sends the IDs of posts already shown,
 * which are stored in shared preferences under "video_list". Each page offers like, follow,
 * collect, share, report and a comment popup. The popup holds a paged comment list assembled from
 * a DelegateAdapter, plus an input box for new comments and replies. Network callbacks update
 * beans in data or commentBeanList and then refresh the matching adapter. dynamicBean holds the
 * post most recently snapped into view, and the sheet, collect, report and comment-count code acts
 * on it.
 */
package com.evrinia.yueliao.module_game;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.holder.BaseRecViewHolder;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.SharePreferencesMap;
import com.evrinia.yueliao.module_base.base.util.keyboard.KeyBoardUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DeviceInfoUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.SystemUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.define.PraiseView;
import com.evrinia.yueliao.module_base.base.view.define.SpannableFoldTextViewVideo;
import com.evrinia.yueliao.module_base.base.view.fragment.EasyFragment;
import com.evrinia.yueliao.module_base.base.webview.HtmlUtils;
import com.evrinia.yueliao.module_base.funtion.dynamic.CommentBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.PublicMessageBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_dynamic.DynamicHttpManager;
import com.evrinia.yueliao.module_dynamic.ModuleDynamic;
import com.evrinia.yueliao.module_dynamic.detail.comment.CommentVideoAdapter;
import com.evrinia.yueliao.module_dynamic.detail.comment.MoreCommentFragment;
import com.evrinia.yueliao.module_dynamic.detail.comment.NoCommentAdapter;
import com.evrinia.yueliao.module_dynamic.publish.PublishActivity;
import com.evrinia.yueliao.module_dynamic.publish.SubjectButtomDialog;
import com.evrinia.yueliao.module_dynamic.share.ShareDynamicDialog;
import com.evrinia.yueliao.module_dynamic.topic.TopicCircleActivity;
import com.evrinia.yueliao.module_game.view.BaseRecAdapter;
import com.evrinia.yueliao.module_game.view.BlurTransformationFour;
import com.evrinia.yueliao.module_game.view.MyVideoPlayer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;

public class VideoFragment extends EasyFragment implements View.OnClickListener, SpannableFoldTextViewVideo.OnMoreListener, CommentVideoAdapter.CommentClickListener, SheetDialogVideoFragment.OnDynamicActionClickListener, MyVideoPlayer.OnItemSelectListener, MyVideoPlayer.OnItemTouchListener {
    /**
     * Root view of the comment popup; initComment inflates a new one each time the comment button
     * is tapped.
     */
    private View popupView;
    /**
     * Vertical manager for the video list; the scroll listener passes it to
     * snapHelper.findSnapView to find the settled page.
     */
    private LinearLayoutManager layoutManager1;
    private LinearLayoutManager myLayoutManager;

    private VideoAdapter videoAdapter;
    private IjkVideoView videoView;

    /**
     * One-based page counter for the video feed. A value of 1 makes the response replace data; any
     * larger value makes it extend data. Pull-to-refresh resets it to 1, while load-more and the
     * near-end prefetch increment it.
     */
    private int page = 1;
    /**
     * Backing list of videoAdapter. Adapter positions from the scroll listener and from click
     * handlers index straight into it, so its order must match what the adapter shows.
     */
    private LinkedList<DynamicBean> data = new LinkedList<>();
    /**
     * IDs of posts that have been shown, stored with key equal to value so repeats collapse. The
     * whole map is saved under "video_list" each time a page is recorded.
     */
    private Map<String, String> msgIds = new HashMap<>();
    /**
     * Scratch list rebuilt on every load; it holds the IDs of at most the last six items of data
     * so an appended page can skip them.
     */
    private List<String> msgIds_ed = new ArrayList<>();
    private CommentVideoAdapter commentAdapter;
    boolean isPlaying = true;

    private TranslateAnimation animation;

    private RecyclerView mRecyclerView;
    private PagerSnapHelper snapHelper;
    TextView tvCopy;
    TextView tvDelete;
    TextView tvReport;
    ImageView ivSend;
    private ImageView im_praiseView;
    private PopupWindow popupWindow;
    private RecyclerView recyclerView;
    private AppCompatEditText edtComment;
    private LinearLayout ll_hide_comment;
    static final int REQUEST_COMMENT_CODE = 2893;
    private SubjectButtomDialog bottomSheetDialog;
    private TextView tv_share_num, tv_praise_num, tv_comment_num;
    private RelativeLayout rl_show_hide;
    private SmartRefreshLayout refresh_layout;
    /**
     * Zero-based comment page. Zero means the next response is a first page, which clears the
     * list; onError steps it back by one so a failed load-more retries the same page.
     */
    private int pageIndex_comment = 0;
    private final int pageSize = 10;
    /**
     * Comments shown in the popup, owned by commentAdapter; load, add, reply and delete all edit
     * this list in place and then notify the adapter.
     */
    private List<CommentBean> commentBeanList = new ArrayList<>();
    private NoCommentAdapter noCommentAdapter;
    private PopupWindow copyPopupWindow;
    private View popuCopyOrDeleteView;
    /**
     * The comment targeted by the copy/delete/report popup; it is set on long press and read by
     * onClick.
     */
    private CommentBean commentForDelete;
    private VirtualLayoutManager layoutManager;
    /**
     * Ordered sub-adapters handed to delegateAdapter. Contains checks keep noCommentAdapter and
     * commentAdapter in it at most once each; a first-page comment load clears it so they are
     * added again.
     */
    private LinkedList<DelegateAdapter.Adapter> adapterList = new LinkedList<>();
    GestureDetector mDetector;
    protected static final float FLIP_DISTANCE = 50;
    private DelegateAdapter delegateAdapter;
    /**
     * The comment like view tapped last; praiseOrCancelComment updates this view when the server
     * confirms.
     */
    private PraiseView praiseView;
    private SmartRefreshLayout refreshLayout_main;
    /**
     * Set to the nested reply adapter when a like or long press came from a reply (sourceBean
     * non-null), and null for a top-level comment. It decides which adapter row is refreshed after
     * an unlike.
     */
    BaseQuickAdapter childAdapter;
    /**
     * The comment a reply is addressed to; it is sent as toComment by replayComment and is null
     * while writing a plain comment.
     */
    private CommentBean beComment;
    /**
     * Message ID of the post whose share dialog opened last; EventUpdateShare reports the share
     * against it.
     */
    private String share_message_id;
    private DynamicBean dynamicBean;
    private ImageView operation_guide;
    private List<DynamicBean> dynamicBeans_video;
    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_video_main;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isCreateView) {
        initView();
        initAdapter();
        initListener();
        // Passing null loads the IJK libraries with the library's default loader;
        // loadLibrariesOnce does nothing on later calls.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        initDate();
        EventBus.getDefault().register(this);
        // ADJUST_PAN shifts the window instead of resizing it when the keyboard opens, so the
        // full-height video pages keep their size; the keyboard starts hidden.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void initView() {
        refreshLayout_main = findViewById(R.id.refresh_layout_main);
        mRecyclerView = findViewById(R.id.recycler);
        operation_guide = findViewById(R.id.operation_guide);
        // The operation guide overlay shows until it is tapped once; the tap stores "first_home"
        // as true so it stays hidden on later launches.
        if (SharePreferencesMap.getFirst(getActivity(), "first_home")) {
            operation_guide.setVisibility(View.GONE);
        } else {
            operation_guide.setVisibility(View.VISIBLE);
        }
        operation_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operation_guide.setVisibility(View.GONE);
                SharePreferencesMap.putFirst(getActivity(), "first_home", true);
            }
        });
        commentAdapter = new CommentVideoAdapter(getActivity(), commentBeanList);
        commentAdapter.setCommentClickListener(this);
        // Both gestures go through initDate. Refresh also clears the no-more-data state, so
        // load-more works again after the list is reloaded.
        refreshLayout_main.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more advances page, so the response takes the append branch below.
                page++;
                initDate();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshLayout_main.setNoMoreData(false);
                page = 1;
                initDate();
            }

        });
    }

    private void initAdapter() {
        // The PagerSnapHelper makes every fling settle on exactly one item; together with the
        // match-parent item height, this gives one video per screen.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mRecyclerView);
        videoAdapter = new VideoAdapter();
        layoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager1);
        mRecyclerView.setAdapter(videoAdapter);
    }

    /**
     * Adapter position of the page whose video is playing. It starts at 0, matching onHolder,
     * which starts the video at position 0 without any scroll.
     */
    private int currentPosition;
    private void initListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {}

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE://滚动停止
                        View view = snapHelper.findSnapView(layoutManager1);//获取当前view
                        // The snapped child's adapter position indexes data and becomes the new
                        // dynamicBean, the target of the sheet and comment actions.
                        int position = recyclerView.getChildAdapterPosition(view);
                        dynamicBean = data.get(position);
                        posotion_video = position;
                        // If the scroll settles back on the same page, playback is left alone.
                        // Otherwise every player is released first and then only the snapped
                        // holder's player starts, so two videos never play at once.
                        if (currentPosition != position) {//当前播放的位置不是自己，播放自己
                            MyVideoPlayer.releaseAllVideos();
                            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                            if (holder != null && holder instanceof VideoViewHolder) {
                                ((VideoViewHolder) holder).mp_video.startVideo();
                            }
                        }
                        currentPosition = position;
                        // Prefetch by exact match. With 12 items, settling on position 9 triggers
                        // the next page, and each settle on a page records it as watched. The
                        // check needs equality, so settling on positions 10 or 11 does not load.
                        if (currentPosition == data.size() - 3) {//当前滑动到倒数第三个时再次加载更多
                            page++;
                            initDate();
                        }
                        // Marks the settled post as watched and saves the whole map, so the next
                        // initDate sends it in userLookMsgIds.
                        msgIds.put(data.get(position).getMessageId(), data.get(position).getMessageId());
                        SharePreferencesMap.putHashMapDataVideo(getActivity(), "video_list", msgIds);
                        break;
                }
            }
        });

    }
    private int posotion_video;
    private ImageView imgThumb, imgPlay;
    private SeekBar seekBar;

    @Override
    public void onItemSelect() {
        boolean isOtherPerson = !dynamicBean.getUserId().equals(CoreManager.getSelf(getActivity()).getUserId());
        int callfocusStatus = dynamicBean.getIsCollect();
        SheetDialogVideoFragment dialogFragment = SheetDialogVideoFragment.newIntsance(isOtherPerson, callfocusStatus);
        dialogFragment.setListener(this);
        SheetDialogVideoFragment.show(dialogFragment, getChildFragmentManager());
    }

    @Override
    public void onDeleteClick(View view) {

    }

    @Override
    public void onReportClick(View view) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance()
                .build("/user/ReportWebActivity")
                .withString("toUserId", dynamicBean.getUserId())
                .withString("msgId", dynamicBean.getMessageId())
                .withString("reportType", TextUtils.isEmpty(dynamicBean.getMessageId()) ? "506" : "503")
                .withInt("pageType", 2)
                .navigation();
    }

    @Override
    public void onCollectClick(View view) {
        int callfocusStatus = dynamicBean.getIsCollect();
        if (callfocusStatus == 1) {//已经收藏点击取消收藏
            disCollectVideo();
        } else {//收藏
            collectVideo();
        }
    }

    @Override
    public void onItemTouch(MotionEvent event, int type) {

        rl_show_hide = mRecyclerView.getChildAt(0).findViewById(R.id.rl_show_hide);

        if (type == 0) {
            rl_show_hide.animate().setDuration(300).translationX(rl_show_hide.getWidth());
        } else {
            rl_show_hide.animate().setDuration(300).translationX(0);
        }


    }

    @Override
    public void onEditScopeClick(View view) {

    }

    @Override
    public void onMoreSelect() {
        CharSequence charSequence = HtmlUtils.transform200SpanString(dynamicBean.getBody().getText().replaceAll("\n", "\r\n"), true);
        boolean isOtherPerson = !dynamicBean.getUserId().equals(CoreManager.getSelf(getActivity()).getUserId());
        String nickName = dynamicBean.getNickName();
        String trend = charSequence.toString();
        SheetDialogTitleFragment dialogFragment = SheetDialogTitleFragment.newIntsance(isOtherPerson, nickName, trend);
        SheetDialogTitleFragment.show(dialogFragment, getChildFragmentManager());
    }
    /**
     * Requests six posts at a time. The request carries no page number; page only decides below
     * whether the response replaces or extends data. The device serial and the saved watched IDs
     * go with every request.
     */
    private void initDate() {
        // Emptied first because the append branch refills it from the current tail of data.
        if (msgIds_ed != null && msgIds_ed.size() > 0) {
            msgIds_ed.clear();
        }
        Map<String, String> map = new HashMap<>();
        map.put("access_token", CoreManager.getSelfStatus(getActivity()).accessToken);
        map.put("pageSize", "6");
        map.put("serial", DeviceInfoUtil.getDeviceId(getActivity()));
        map.put("userLookMsgIds", SharePreferencesMap.getHashMapDataVideo(getActivity(), "video_list"));
        HttpUtil.post()
                .url(CoreManager.getConfig(getActivity()).HOME_VIODE_LIST)
                .params(map)
                .build()
                .execute(new ListCallback<DynamicBean>(DynamicBean.class) {
                    @Override
                    public void onResponse(ArrayResult<DynamicBean> dynamicResult) {

                        if (Result.checkSuccess(getActivity(), dynamicResult)) {
                            dynamicBeans_video = dynamicResult.getData();
                            for (int i = 0; i < dynamicBeans_video.size(); i++) {
                                DynamicBean bean = dynamicBeans_video.get(i);
                                // Replaces the author and forwarded-author nicknames with friend
                                // remark names when the author is someone other than the current
                                // user. Each post has its own try, so a failure on one post leaves
                                // the rest untouched.
                                try {
                                    if (!bean.getUserId().equals(CoreManager.getUserID(getActivity()))) {
                                        String nickName = FriendDao.getInstance().getRemarkName(bean.getUserId());
                                        if (!TextUtils.isEmpty(nickName)) {
                                            bean.setNickName(nickName);
                                        }
                                    }

                                    PublicMessageBean.Body body = bean.getTransmitBody();
                                    if (body != null && !body.getUserId().equals(CoreManager.getUserID(getActivity()))) {

                                        String nickName = FriendDao.getInstance().getRemarkName(body.getUserId());
                                        if (!TextUtils.isEmpty(nickName)) {
                                            body.setUserNickName(nickName);
                                        }
                                    }


                                } catch (Exception e) {
                                }
                            }
                            if (page == 1) {//第一页的数据
                                data.clear();
                                if (dynamicBeans_video.size() > 0) {
                                    data.addAll(dynamicBeans_video);
                                }
                            } else {
                                // Collects the IDs of at most the last six items. With 10 items, i
                                // runs from 9 down to 4 (i > 3), giving six IDs; with 4 items it
                                // runs from 3 to 0. New posts matching those IDs are skipped;
                                // matches further back are still appended, so data can hold a post
                                // more than once.
                                for (int i = data.size() - 1; i >= 0 && i > data.size() - 7; i--) {
                                    msgIds_ed.add(data.get(i).getMessageId());
                                }
                                for (int i = 0; i < dynamicBeans_video.size(); i++) {//只添加末尾几条中没有的数据
                                    if (!msgIds_ed.contains(dynamicBeans_video.get(i).getMessageId())) {
                                        data.add(dynamicBeans_video.get(i));
                                    }
                                }
                            }

                            refreshLayout_main.finishRefresh();
                            refreshLayout_main.finishLoadMore();
                            // The whole list is handed to the adapter and redrawn, and the refresh
                            // header and footer are closed on success too.
                            videoAdapter.setNewData(data);
                            videoAdapter.notifyDataSetChanged();
                        }
                        // finishRefresh and finishLoadMore run again even when the result check
                        // fails, so neither the header nor the footer stays stuck.
                        refreshLayout_main.finishRefresh();
                        refreshLayout_main.finishLoadMore();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        refreshLayout_main.finishRefresh();
                        refreshLayout_main.finishLoadMore();
                        Toast.makeText(ModuleBase.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

    }
    //收藏视频
    private void collectVideo() {
        // The request body is a JSON array with one item carrying the current message ID, sent as
        // the "emoji" parameter string. On success the flag becomes 1; on any other result code it
        // becomes 0. Network errors leave the flag unchanged.
        JSONArray jsonArray = new JSONArray();

        JSONObject item = new JSONObject();
        item.put("collectType", 1);
        item.put("type", 8);
        item.put("collectMsgId", dynamicBean.getMessageId());
        jsonArray.add(item);
        LogUtil.i("开始网络请求：addCollection()");
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
        params.put("emoji", jsonArray.toJSONString());

        HttpUtil.get().url(CoreManager.getConfig().Collection_ADD)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            dynamicBean.setIsCollect(1);
                            Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                        } else {
                            dynamicBean.setIsCollect(0);
                            Toast.makeText(getActivity(), "收藏失败", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });

    }
    //删除收藏的视频
    private void disCollectVideo() {
        // On success the flag becomes 0 with a toast; on a failure code the flag is set back to 1
        // without a toast; network errors are ignored.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
        params.put("messageId", dynamicBean.getMessageId());
        HttpUtil.get().url(CoreManager.getConfig().DYNAMIC_COLLECT_DELETE)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            dynamicBean.setIsCollect(0);
                            Toast.makeText(getActivity(), "取消收藏成功", Toast.LENGTH_SHORT).show();

                        } else {
                            dynamicBean.setIsCollect(1);
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });

    }
    //获取用户信息后关注该用户
    private void getOtherUserInfo(String toUerId, final ImageView avFocus) {
        // Following takes two requests: fetch the author's User, then pass it to doAddAttention.
        // The rotation animation that im_focus's click handler started is stopped in
        // doAddAttention, not here.
        DynamicHttpManager.getInstance()
                .getOtherUserInfo(toUerId)
                .subscribe(result -> {
                    if (Result.checkSuccess(getActivity(), result)) {
                        doAddAttention(result.getData(), avFocus);
                    }
                }, e -> ToastUtil.showNetError(getActivity()));
    }
    private void doAddAttention(User user, final ImageView avFocus) {
        // On success it swaps the follow icon and stops the rotation after 500 ms. It then marks
        // every post in data whose author matches dynamicBean's author as followed. For those
        // items findViewHolderForAdapterPosition returns a holder only if it is currently bound,
        // so only visible holders hide the button at once; the rest pick up the flag in onHolder.
        DynamicHttpManager.getInstance().doAddAttention(user)
                .subscribe(result -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_checked_video);
                        avFocus.setBackground(drawable);
                        avFocus.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                avFocus.clearAnimation();
                            }
                        }, 500);
                        for (int i = 0; i < data.size(); i++) {
                            if (dynamicBean.getUserId().equals(data.get(i).getUserId())) {
                                data.get(i).setIfAttention(1);
                                RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(i);
                                if (holder != null && holder instanceof VideoViewHolder) {
                                    ((VideoViewHolder) holder).im_focus.setVisibility(View.GONE);
                                }
                            }
                        }

                    } else {
                        avFocus.clearAnimation();
                        Toast.makeText(getActivity(), "主人已设置不可关注TA", Toast.LENGTH_SHORT).show();
                    }
                }, e -> {
                    Toast.makeText(getActivity(), R.string.tip_hello_failed, Toast.LENGTH_SHORT).show();
                    ToastUtil.showErrorNet(getActivity());
                });

    }
    //动态点赞或取消点赞
    public void praiseVideo(DynamicBean bean, ImageView imageView, TextView tv_praise_num) {
        // Chooses the add or delete endpoint from the bean's current isPraise: 0 likes, anything
        // else unlikes. Local state changes only after a success code. For example, praise 4 with
        // isPraise 0 becomes isPraise 1 and praise 5. A count of 0 or less shows the "点赞" label
        // instead of a number.
        if (bean == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.fail_praise), Toast.LENGTH_SHORT).show();
            return;
        }
        // The button is re-enabled once the request completes.
        imageView.setEnabled(false);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(getActivity()).accessToken);
        params.put("messageId", bean.getMessageId());
        String url = bean.getIsPraise() == 0 ? CoreManager.requireConfig(ModuleDynamic.getContext()).MSG_PRAISE_ADD :
                CoreManager.requireConfig(ModuleDynamic.getContext()).MSG_PRAISE_DELETE;
        HttpUtil.get().url(url)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            // 视图只能在主线程更新
                            imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (bean.getIsPraise() == 0) {//点赞成功
                                        bean.setIsPraise(1);
                                        bean.getCount().setPraise(bean.getCount().getPraise() + 1);
                                        imageView.setBackgroundResource(R.drawable.icon_like_red);
                                        imageView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_like));

                                    } else {
                                        bean.setIsPraise(0);
                                        imageView.setBackgroundResource(R.drawable.icon_like);
                                        bean.getCount().setPraise(bean.getCount().getPraise() - 1);
                                    }
                                    if (!TextUtils.isEmpty(bean.getCount().getPraise() + "") && bean.getCount().getPraise() > 0) {
                                        tv_praise_num.setText(bean.getCount().getPraise() + "");
                                    } else {
                                        tv_praise_num.setText("点赞");
                                    }


                                }
                            });

                        }
                        // Re-enabled whatever the result code, so a rejected request still lets
                        // the user tap again.
                        imageView.setEnabled(true);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        imageView.setEnabled(true);
                    }
                });
    }
    /**
     * Likes or unlikes a comment, choosing the endpoint from the comment's isPraise. A like raises
     * the count, updates praiseView with its animation and enables the view only after the
     * animation's duration. An unlike enables at once and lowers the count, floored at 0. It then
     * refreshes the row in childAdapter or, for a top-level comment, in commentAdapter with the
     * "parent_great" payload. Nothing changes locally when praiseView is null.
     */
    public void praiseOrCancelComment(CommentBean commentBean) {
        if (commentBean == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.fail_praise), Toast.LENGTH_SHORT).show();
            return;
        }
        LogUtil.i("开始网络请求：praiseOrCancelComment()");
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
        params.put("commentId", commentBean.getCommentId());
        String url = commentBean.getIsPraise() == 0 ? CoreManager.requireConfig(ModuleBase.getContext()).MSG_PRAISE_COMMENT_ADD :
                CoreManager.requireConfig(ModuleBase.getContext()).MSG_PRAISE_COMMENT_DELETE;
        HttpUtil.get().url(url)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            if (praiseView != null) {
                                if (commentBean.getIsPraise() == 0) {
                                    commentBean.setIsPraise(1);
                                    commentBean.setPraisesNumber(commentBean.getPraisesNumber() + 1);
                                    praiseView.setText(String.valueOf(commentBean.getPraisesNumber()), true);
                                    praiseView.playAnimation();
                                    long anim_time = praiseView.getDuration();
                                    praiseView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            praiseView.setEnabled(true);
                                        }
                                    }, anim_time);
                                } else {
                                    praiseView.setEnabled(true);
                                    commentBean.setIsPraise(0);
                                    commentBean.setPraisesNumber(commentBean.getPraisesNumber() >= 1 ? commentBean.getPraisesNumber() - 1 : 0);
                                    if (childAdapter != null) {
                                        int position = childAdapter.getData().indexOf(commentBean);
                                        childAdapter.notifyItemChanged(position);
                                    } else {
                                        int position = commentBeanList.indexOf(commentBean);
                                        commentAdapter.notifyItemChanged(position, "parent_great");
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fail_praise), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Sends a new comment or reply. commentId is added only when toComment differs from
     * refComment. replyId is refComment's replyId if set, else its commentId. toUserId and
     * toNickname come from toComment and are also copied onto the outgoing commentBean. With both
     * references null, as addComment passes, only messageId and body are sent.
     */
    private void replayComment(String messageId, CommentBean refComment, CommentBean toComment, CommentBean commentBean) {
        LogUtil.i("开始网络请求：replayComment()");
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);

        params.put("messageId", messageId);
        if (toComment != null && !toComment.getCommentId().equals(refComment.getCommentId())) {
            params.put("commentId", toComment.getCommentId());
        }
        if (refComment != null && toComment != null) {
            params.put("replyId", TextUtils.isEmpty(refComment.getReplyId()) ? refComment.getCommentId() : refComment.getReplyId());
            params.put("toUserId", toComment.getUserId());
            commentBean.setToUserId(toComment.getUserId());
            commentBean.setToNickname(toComment.getNickName());
            params.put("toNickname", toComment.getNickName());
        }
        params.put("body", commentBean.getBody());
        HttpUtil.get().url(CoreManager.getConfig().MSG_COMMENT_ADD)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        // A failure code re-enables send and closes the progress dialog but keeps
                        // the typed text, so the user can resend.
                        if (result.getResultCode() != Result.CODE_SUCCESS) {
                            ivSend.setEnabled(true);
                            dismissProgressDialog();
                            return;
                        }
                        // The server's returned string becomes the comment's ID; later delete and
                        // like calls on this comment depend on it.
                        commentBean.setCommentId(result.getData());
                        if (refComment == null) {
                            commentSuccess(commentBean);
                        } else {
                            replyCommentSuccess(refComment, commentBean);
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgressDialog();
                        ivSend.setEnabled(true);
                    }
                });
    }
    /**
     * Always posts a top-level comment; refComment is not forwarded, so both references reach
     * replayComment as null.
     */
    public void addComment(String messageId, CommentBean refComment, CommentBean commentBean) {
        replayComment(messageId, null, null, commentBean);
    }
    /**
     * Runs after a top-level comment is accepted. It raises the post's comment count and the
     * adapter's total, resets and unfocuses the input, and hides the keyboard. The new comment is
     * appended and the list is re-sorted by CommentBean's own ordering.
     */
    public void commentSuccess(CommentBean commentBean) {
        setNoCommentViewVisibility(false);
        int size = commentBeanList.size();
        PublicMessageBean.Count count = dynamicBean.getCount();
        if (count != null) {
            count.setComment(count.getComment() + 1);
        }
        commentAdapter.setTotalCommentCount(commentAdapter.getTotalCommentCount() + 1);
        ivSend.setEnabled(true);
        ToastUtil.showToast(getActivity(), getResources().getString(R.string.tips_comment_success));
        dismissProgressDialog();
        beComment = null;
        edtComment.setText("");
        edtComment.setHint("写评论...");
        edtComment.clearFocus();
        KeyBoardUtil.hideKeyBoard(getActivity(), edtComment);
        commentBeanList.add(commentBean);
        Collections.sort(commentBeanList);
        commentAdapter.notifyDataSetChanged();
        tv_comment_num.setText(count.getComment() + "条评论");
        // The count is copied to every entry with the same message ID, because data can hold the
        // same post at several positions.
        for (int i = 0; i < data.size(); i++) {
            if (dynamicBean.getMessageId().equals(data.get(i).getMessageId())) {
                data.get(i).getCount().setComment(count.getComment());
            }
        }
        videoAdapter.notifyDataSetChanged();
    }
    /**
     * Runs after a reply is accepted. After clearing the input it adds the reply to refComment's
     * inline list and re-sorts it. If replyNum was already 3 or more, the last element is dropped.
     * For example, with 3 shown, a fourth is added, sorted, and the last removed, leaving 3 shown
     * while replyNum becomes 4. replyCount mirrors replyNum. Exceptions in that block are
     * swallowed, so the count updates below still run.
     */
    public void replyCommentSuccess(CommentBean refComment, CommentBean commentBean) {
        ivSend.setEnabled(true);
        beComment = null;
        edtComment.setTag(null);
        edtComment.setText("");
        edtComment.setHint("写评论...");
        edtComment.clearFocus();
        ToastUtil.showToast(getActivity(), getResources().getString(R.string.tips_comment_success));
        dismissProgressDialog();
        KeyBoardUtil.hideKeyBoard(getActivity(), edtComment);
        CommentBean.CommentReplyBean replyBean = refComment.getCommentReply();

        try {
            if (replyBean == null) {
                refComment.setCommentReply(new CommentBean.CommentReplyBean());
            }
            refComment.getCommentReply().getReply().add(commentBean);
            Collections.sort(refComment.getCommentReply().getReply());
            if (refComment.getCommentReply().getReplyNum() >= 3) {
                refComment.getCommentReply().getReply().remove(refComment.getCommentReply().getReply().size() - 1);
            }
            refComment.getCommentReply().setReplyNum(refComment.getCommentReply().getReplyNum() + 1);
            refComment.getCommentReply().setReplyCount(refComment.getCommentReply().getReplyNum());
            int index = commentBeanList.indexOf(refComment);//取出当前在父list中的位置 已插入 刷新当前一条即可
            commentAdapter.setTotalCommentCount(commentAdapter.getTotalCommentCount() + 1);
            // Position 0 is redrawn after the total changes, as well as the row that holds
            // refComment.
            commentAdapter.notifyItemChanged(0);
            commentAdapter.notifyItemChanged(index);
        } catch (Exception e) {

        }
        PublicMessageBean.Count count = dynamicBean.getCount();
        if (count != null) {
            count.setComment(count.getComment() + 1);
        }
        tv_comment_num.setText(count.getComment() + "条评论");
        for (int i = 0; i < data.size(); i++) {
            if (dynamicBean.getMessageId().equals(data.get(i).getMessageId())) {
                data.get(i).getCount().setComment(count.getComment());
            }
        }
        videoAdapter.notifyDataSetChanged();
    }
    /**
     * Deletes a comment on the server. On success it lowers the adapter total and removes or marks
     * the comment through deleteCommentRefresh. It then shows the empty state if the list is empty
     * and lowers the post's comment count. A failure code or network error changes nothing.
     */
    private void deleteComment(String messageId, CommentBean commentBean) {
        LogUtil.i("开始网络请求：deleteComment()");
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
        params.put("messageId", messageId);
        params.put("commentId", commentBean.getCommentId());
        HttpUtil.get().url(CoreManager.getConfig().MSG_COMMENT_DELETE)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        if (result.getResultCode() != Result.CODE_SUCCESS) {
                            return;
                        }
                        commentAdapter.setTotalCommentCount(commentAdapter.getTotalCommentCount() - 1);
                        if (commentBeanList.size() > 0)
                            commentAdapter.notifyItemChanged(0);
                        deleteCommentRefresh(commentBean);
                        // When the deleted comment is the only one left, it is removed even if
                        // deleteCommentRefresh kept it for its replies, so the empty-state view
                        // can appear.
                        if (commentBeanList.size() == 1 && commentBean.getCommentId().equals(commentBeanList.get(0).getCommentId())) {
                            commentBeanList.remove(0);
                            commentAdapter.notifyDataSetChanged();
                        }
                        setNoCommentViewVisibility(commentBeanList.size() == 0);
                        PublicMessageBean.Count count = dynamicBean.getCount();
                        if (count != null) {
                            count.setComment(count.getComment() - 1);
                            tv_comment_num.setText(count.getComment() + "条评论");
                            videoAdapter.notifyDataSetChanged();
                        }

                        ToastUtil.showToast(getActivity(), getResources().getString(R.string.delete_success));
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }


    /**
     * Finds the comment and stops at the first match. A top-level match is marked status 1; it is
     * kept and redrawn if replyNum is above 0, otherwise removed. A match inside a reply list is
     * removed from it, its parent's replyNum drops by one floored at 0 (5 to 4, 1 to 0), and the
     * parent row is redrawn.
     */
    private void deleteCommentRefresh(CommentBean bean) {
        for (int i = 0; i < commentBeanList.size(); i++) {
            if (bean.getCommentId().equals(commentBeanList.get(i).getCommentId())) {//父评论
                bean.setStatus(1);
                CommentBean.CommentReplyBean replyBean = bean.getCommentReply();
                if (replyBean != null) {
                    if (replyBean.getReplyNum() > 0) {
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
                CommentBean.CommentReplyBean replyBean = commentBeanList.get(i).getCommentReply();
                if (replyBean != null) {
                    List<CommentBean> replyList = replyBean.getReply();
                    if (replyList != null) {
                        for (int j = 0; j < replyList.size(); j++) {
                            if (bean.getCommentId().equals(replyList.get(j).getCommentId())) {
                                replyBean.setReplyNum(replyBean.getReplyNum() > 1 ? replyBean.getReplyNum() - 1 : 0);
                                commentAdapter.notifyItemChanged(0);
                                bean.setStatus(1);
                                replyList.remove(j);
                                commentAdapter.notifyItemChanged(i);
                                return;
                            }
                        }
                        Log.i("VideoFragment", "commentReplyBean count:" + replyBean.getReplyNum() + "   size:" + replyBean.getReply().size());
                    }
                }
            }
        }
    }
    /**
     * Loads one comment page. The page number comes from pageIndex_comment; the pageIndex and
     * commentId arguments play no part in the request.
     */
    private void getCommentList(DynamicBean dynamicBean, String commentId, int pageIndex, int pageSize) {
        LogUtil.i("开始网络请求：getCommentList()");
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
        params.put("pageIndex", String.valueOf(pageIndex_comment));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("messageId", dynamicBean.getMessageId());
        HttpUtil.get().url(CoreManager.getConfig().MSG_COMMENT_LIST)
                .params(params)
                .build()
                .execute(new ListCallback<CommentBean>(CommentBean.class) {
                    @Override
                    public void onResponse(ArrayResult<CommentBean> commentBeanArrayResult) {
                        if (commentBeanArrayResult.getResultCode() == Result.CODE_SUCCESS) {
                            List<CommentBean> mData = commentBeanArrayResult.getData();
                            // Taken before filtering, so the end-of-list check below uses the
                            // server's count. A page of 10 with 3 deleted entries removed still
                            // counts as full.
                            int serverSize = mData.size();
                            Iterator<CommentBean> it = mData.iterator();
                            while (it.hasNext()) {
                                CommentBean bean = it.next();
                                try {
                                    String nickName = FriendDao.getInstance().getRemarkName(bean.getUserId());
                                    if (!TextUtils.isEmpty(nickName)) {
                                        bean.setNickName(nickName);
                                    }
                                    String toNickName = FriendDao.getInstance().getRemarkName(bean.getToUserId());
                                    if (!TextUtils.isEmpty(toNickName)) {
                                        bean.setToNickname(toNickName);
                                    }
                                } catch (Exception e) {
                                    Log.e("VideoFragment", "getCommentList  getRemarkName error");
                                }

                                // Filters deleted entries. A top-level comment with status 1 is
                                // dropped when it has no replies. Otherwise deleted replies are
                                // removed from its inline list, and the parent is dropped too if
                                // it is deleted and no live reply is left.
                                if (bean.getStatus() == 1 && bean.getCommentReply().getReplyNum() == 0) {//评论被删除 并且 回复数量为0 从集合中删除
                                    it.remove();
                                    continue;
                                } else {
                                    if (bean.getCommentReply().getReplyNum() > 0) {//回复数目不为0
                                        List<CommentBean> replyList = bean.getCommentReply().getReply();
                                        bean.getCommentReply().setReplyCount(bean.getCommentReply().getReplyNum());//初始化 回复数目用于UI显示 查看我的回复 修改状态用
                                        Iterator<CommentBean> itc = replyList.iterator();
                                        boolean hasReply = false;
                                        while (itc.hasNext()) {
                                            CommentBean replyBean = itc.next();
                                            try {
                                                String nickName = FriendDao.getInstance().getRemarkName(replyBean.getUserId());
                                                if (!TextUtils.isEmpty(nickName)) {
                                                    replyBean.setNickName(nickName);
                                                }
                                                String toNickName = FriendDao.getInstance().getRemarkName(replyBean.getToUserId());
                                                if (!TextUtils.isEmpty(toNickName)) {
                                                    replyBean.setToNickname(toNickName);
                                                }
                                            } catch (Exception e) {
                                                Log.e("VideoFragment", "getCommentList  getRemarkName error");
                                            }

                                            if (replyBean.getStatus() == 1) {
                                                itc.remove();
                                                continue;
                                            }
                                            hasReply = true;
                                        }
                                        if (!hasReply && bean.getStatus() == 1) {//回复已经被删除光了，本条也已删除
                                            it.remove();
                                        }

                                    }
                                }
                            }
                            // A first page clears the list and the sub-adapter list, so the
                            // no-comment and comment adapters are added again in the order the
                            // code below reaches them.
                            if (pageIndex_comment == 0) {
                                if (commentBeanList != null && commentBeanList.size() > 0) {
                                    commentBeanList.clear();
                                }
                                if (adapterList != null && adapterList.size() > 0) {
                                    adapterList.clear();
                                }
                            }
                            // noCommentAdapter is created only once, so the text passed on the
                            // first call is the one it keeps for the rest of the fragment.
                            if (dynamicBean.getIsAllowComment() != 1) {
                                initNoCmmentAdapter(getResources().getString(R.string.tip_no_comment));
                            } else {
                                initNoCmmentAdapter("");
                            }
                            int size = 0;
                            if (pageIndex_comment == 0) {
                                size = mData.size();
                            }
                            if (pageIndex_comment == 0 && mData.size() == 0) {//是第一页并且没有评论显示 “暂无评论信息”
                                setNoCommentViewVisibility(true);
                            } else {
                                setNoCommentViewVisibility(false);
                            }
                            // Fewer results than pageSize means the end. On a later page the
                            // footer is marked no-more-data; on the first page load-more is turned
                            // off entirely, since there is nothing to page.
                            if (serverSize < pageSize) {//获取评论列表数小于pageSize
                                if (pageIndex_comment > 0) {
                                    refresh_layout.finishLoadMoreWithNoMoreData();//完成加载并标记没有更多数据
                                    refresh_layout.setEnableFooterFollowWhenNoMoreData(false);
                                } else {
                                    refresh_layout.setEnableLoadMore(false);//禁止加载更多
                                }
                            } else {
                                refresh_layout.finishLoadMore();//完成加载
                            }
                            commentBeanList.addAll(mData);
                            // commentAdapter is attached to the delegate only once per list reset;
                            // after that a plain notify redraws the appended items.
                            if (!adapterList.contains(commentAdapter)) {
                                adapterList.add(commentAdapter);
                                delegateAdapter.setAdapters(adapterList);
                                delegateAdapter.notifyDataSetChanged();
                            } else {
                                commentAdapter.notifyDataSetChanged();
                            }
                        }
                        // Runs for any result code, so the footer and the progress dialog opened
                        // by initComment or send never stay up.
                        refresh_layout.finishLoadMore();//完成加载
                        DialogUtil.dismissProgressDialog(getActivity());
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (pageIndex_comment > 0) {
                            pageIndex_comment--;
                        }
                        refresh_layout.finishLoadMore();
                        DialogUtil.dismissProgressDialog(getActivity());
                    }

                });
    }
    private void shareNum(String msgType, final String type) {
        // msgType carries the message ID sent as messageId, and type comes from the share event.
        // On success every post in data with that ID gets its share count updated, and the pages
        // are redrawn.
        LogUtil.i("开始网络请求：deleteComment()");
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
        params.put("messageId", msgType);
        params.put("type", type);
        HttpUtil.post().url(CoreManager.getConfig().VIDEO_SHARE)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {
                    private int c;

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            for (int i = 0; i < data.size(); i++) {
                                if (msgType.equals(data.get(i).getMessageId())) {
                                    data.get(i).getCount().setShare(data.get(i).getShare() + 1);
                                }
                            }
                            videoAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }
    private void initNoCmmentAdapter(String noCommentText) {
        // Lazy creation; later calls with other text leave the existing adapter as it is.
        if (noCommentAdapter == null) {
            noCommentAdapter = new NoCommentAdapter(getActivity(), noCommentText);
        }
    }

    /**
     * The empty-state row is shown by setting its size to 1 and, the first time, adding it to the
     * delegate. It is hidden by setting its size to 0 and stays registered, so showing it again
     * needs only a notify.
     */
    private void setNoCommentViewVisibility(boolean isShow) {
        if (isShow) {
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
    private void initComment(View view, DynamicBean bean) {
        // Builds a new comment popup for the given post each time. The caller has already cleared
        // commentBeanList and reset pageIndex_comment to 0, so the final getCommentList is a
        // first-page load. The popup height is three quarters of the display; a 1920 px display
        // gives 1440 px.
        DialogUtil.showMessageProgressDialog(getActivity().getSupportFragmentManager(), "");
        popupView = View.inflate(getActivity(), R.layout.layout_comment_buttom_dialog, null);
        int dialogHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, dialogHeight * 3 / 4);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        recyclerView = popupView.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        // A new VirtualLayoutManager and DelegateAdapter are made for each popup, since the
        // RecyclerView inside it is also new.
        layoutManager = new VirtualLayoutManager(getActivity());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);
        ImageView iv_avatar = popupView.findViewById(R.id.iv_avatar);
        AvatarHelper.getInstance().displayPersonalAvatar(CoreManager.getUserID(getActivity()), iv_avatar, true);
        edtComment = popupView.findViewById(R.id.edt_comment);
        edtComment.setTag(null);
        beComment = null;
        edtComment.setText("");
        edtComment.setHint("写评论...");
        ivSend = popupView.findViewById(R.id.iv_send);
        // Send stays disabled until the text watcher sees non-empty text.
        ivSend.setEnabled(false);
        ivSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtil.showMessageProgressDialog(getActivity().getSupportFragmentManager(), "");
                Object tag = edtComment.getTag();
                if (tag != null) {
                    v.setEnabled(false);
                    if (tag instanceof CommentBean) {
                        CommentBean refComment = (CommentBean) tag;
                        replayComment(bean.getMessageId(), refComment, beComment, setupComment());
                    }
                } else {
                    addComment(bean.getMessageId(), null, setupComment());
                }
            }
        });
        edtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the send icon and enabled state in step with whether the box is empty.
                String tag = s.toString();
                if (TextUtils.isEmpty(tag)) {
                    ivSend.setImageResource(R.drawable.icon_chat_send_normal);
                    ivSend.setEnabled(false);
                } else {
                    ivSend.setEnabled(true);
                    ivSend.setImageResource(R.drawable.icon_chat_send);
                }
                // Input over 500 characters is cut back to the first 500, with the cursor at the
                // end. A 503-character paste keeps 500. The resulting setText calls this watcher
                // again, but the length is then 500, so it does not loop.
                if (s.length() > 500) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.tip_comment_limit));
                    edtComment.setText(tag.substring(0, 500));
                    edtComment.setSelection(500);
                }
            }
        });
        ll_hide_comment = popupView.findViewById(R.id.ll_hide_comment);
        ll_hide_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        refresh_layout = popupView.findViewById(R.id.refreshLayout);
        refresh_layout.setEnableRefresh(false);
        refresh_layout.setEnableLoadMore(true);
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more runs only when some comments are already loaded; it advances
                // pageIndex_comment, which is what the request actually uses.
                if (commentBeanList.size() > 0) {
                    pageIndex_comment++;
                    getCommentList(bean, commentBeanList.get(commentBeanList.size() - 1).getCommentId(), pageIndex_comment, 10);
                }
            }
        });
        // 150 of 255 makes the popup background partly see-through.
        popupView.getBackground().setAlpha(150);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lighton();
            }
        });
        // 设置PopupWindow外部区域是否可触摸
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Slides the popup content up from one parent height below to its resting place over 200
        // ms.
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT,
                0.0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(200);
        tv_comment_num = popupView.findViewById(R.id.tv_comment_num);
        // With a positive comment count the header shows the count. Otherwise the box takes focus
        // and the keyboard opens, so the user can write the first comment straight away.
        if (!TextUtils.isEmpty(bean.getCommentCountString()) && Integer.parseInt(bean.getCommentCountString()) > 0) {
            tv_comment_num.setText(bean.getCommentCountString() + "条评论");
        } else {
            edtComment.setFocusable(true);  //设置输入框可聚集
            edtComment.setFocusableInTouchMode(true);     //设置触摸聚焦
            edtComment.requestFocus();                      //请求焦点
            InputMethodManager inputManager = (InputMethodManager) edtComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(edtComment, 0);
            tv_comment_num.setText("暂无评论");
        }
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupView.startAnimation(animation);
        getCommentList(bean, "", pageIndex_comment, 10);

    }
    /**
     * Called from the popup's dismiss listener; it dismisses again only if the popup is still
     * showing.
     */
    private void lighton() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    MoreCommentFragment moreCommentFragment;
    @Override
    public void onCommentClick(View view, CommentBean commentBean, CommentBean sourceBean) {
        if (view.getId() == R.id.long_click_view
                || view.getId() == R.id.tv_comment
                || view.getId() == R.id.transmit_root
                || view.getId() == R.id.tv_transmit_comment) {
            KeyBoardUtil.showKeyBoard(getActivity(), edtComment);
            if (sourceBean == null) {
                beComment = commentBean;
                edtComment.setTag(commentBean);
            } else {
                edtComment.setTag(commentBean);
                beComment = sourceBean;
            }
            if (beComment != null) {
                edtComment.setHint("回复 " + beComment.getNickName());
            }
        }
        if (view.getId() == R.id.tv_more) {
            showMoreCommentBottomSheetDialog(commentBean);
        }
    }

    /**
     * 更多评论抽屉式popup
     *
     * @param commentBean
     */
    private void showMoreCommentBottomSheetDialog(CommentBean commentBean) {
        // The keyboard is hidden first and the sheet opens 200 ms later, so the keyboard has
        // closed before the sheet appears. On dismiss, that comment's row in the top-level list is
        // redrawn.
        KeyBoardUtil.hideKeyBoard(getActivity(), edtComment);
        edtComment.postDelayed(new Runnable() {
            @Override
            public void run() {
                moreCommentFragment = MoreCommentFragment.newInstance(commentBean, dynamicBean.getMessageId());
                moreCommentFragment.setOnDismissListener(new MoreCommentFragment.OnDismissListener() {
                    @Override
                    public void onDismiss(CommentBean comment) {
                        int position = commentBeanList.indexOf(comment);
                        commentAdapter.notifyItemChanged(position);
                    }
                });
                MoreCommentFragment.show(moreCommentFragment, getActivity().getSupportFragmentManager());
            }
        }, 200);
    }

    @Override
    public void onCommentLongClick(BaseQuickAdapter adapter, View view, CommentBean commentBean, CommentBean sourceBean) {

        if (view.getId() == R.id.transmit_root
                || view.getId() == R.id.tv_transmit_comment
                || view.getId() == R.id.tv_comment
                || view.getId() == R.id.long_click_view) {
            TextView textView;
            if (view.getId() == R.id.long_click_view) {
                textView = ((ViewGroup) view.getParent()).findViewById(R.id.tv_comment);
            } else if (view.getId() == R.id.transmit_root) {
                textView = view.findViewById(R.id.tv_transmit_comment);
            } else {
                textView = (TextView) view;
            }
            if (textView == null) {
                Log.e("VideoFragment", "找不到长按 textview ");
                return;
            }


            textView.setSelected(true);
            int[] ints = new int[2];
            textView.getLocationOnScreen(ints);
            if (sourceBean == null) {
                childAdapter = null;
                commentForDelete = commentBean;
                setupPupowindow(commentBean, textView);

                copyPopupWindow.showAtLocation(refreshLayout_main, Gravity.NO_GRAVITY, ints[0] + ScreenUtil.dp2px(getActivity(), 60), ints[1] - ScreenUtil.dp2px(getActivity(), 50));
            } else {
                childAdapter = adapter;
                commentForDelete = sourceBean;
                setupPupowindow(sourceBean, textView);
                copyPopupWindow.showAtLocation(refreshLayout_main, Gravity.NO_GRAVITY, ints[0] + ScreenUtil.dp2px(getActivity(), 60), ints[1] - ScreenUtil.dp2px(getActivity(), 50));
            }
        }

    }
    @Override
    public void onCommentGreatClick(BaseQuickAdapter adapter, View view, CommentBean commentBean, CommentBean sourceBean) {
        if (UserInfoUtil.isTouristJumpLogin(getActivity())) {
            return;
        }
        praiseView = (PraiseView) view;
        if (sourceBean == null) {
            childAdapter = null;
            praiseOrCancelComment(commentBean);
        } else {
            childAdapter = adapter;
            praiseOrCancelComment(sourceBean);
        }
    }

    @Override
    public void onAvatarClick(View view, CommentBean comBean, CommentBean reComment) {
        if (reComment != null) {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy").withString("userId", reComment.getUserId()).withString("KEY_FROM_ADD_TYPE", "6").withString("KEY_FROM_ADD_NEW_TYPE", "16").navigation();
        } else {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy").withString("userId", comBean.getUserId()).withString("KEY_FROM_ADD_TYPE", "6").withString("KEY_FROM_ADD_NEW_TYPE", "16").navigation();
        }

    }

    @Override
    public void onMoreTextClick(View view, CommentBean commentBean, CommentBean reComment) {
        if (reComment != null) {
            reComment.setViewAllText(true);
        } else {
            if (commentBean != null) {
                commentBean.setViewAllText(true);
            }
        }

        int index = commentBeanList.indexOf(commentBean);
        commentAdapter.notifyItemChanged(index);


    }


    /**
     * The popup view and window are created once and reused. The pressed text view is stored as
     * the view's tag, so the dismiss listener can clear its highlight. Own comments show delete
     * and hide report. Others hide delete with INVISIBLE, which keeps its space, disable it, and
     * show report.
     */
    private void setupPupowindow(CommentBean bean, final TextView textView) {
        commentForDelete = bean;
        if (popuCopyOrDeleteView == null) {
            popuCopyOrDeleteView = LayoutInflater.from(getActivity()).inflate(R.layout.popu_copy_or_delete, null);
        }

        popuCopyOrDeleteView.setTag(textView);
        if (copyPopupWindow == null) {
            copyPopupWindow = new PopupWindow(ScreenUtil.dp2px(getActivity(), 120), ScreenUtil.dp2px(getActivity(), 37));
        }

        tvCopy = popuCopyOrDeleteView.findViewById(R.id.tv_copy);
        tvDelete = popuCopyOrDeleteView.findViewById(R.id.tv_delete);
        tvReport = popuCopyOrDeleteView.findViewById(R.id.tv_report);

        tvCopy.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvReport.setOnClickListener(this);

        if (bean.getUserId().equals(CoreManager.getUserID(getActivity()))) {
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
                TextView tag = (TextView) popuCopyOrDeleteView.getTag();
                if (tag != null) {

                    tag.setSelected(false);

                }
            }
        });
    }
    /**
     * Builds the outgoing comment from the current user and input text; its commentId stays unset
     * until replayComment stores the server's reply.
     */
    private CommentBean setupComment() {
        CommentBean comment = new CommentBean();
        comment.setNickName(CoreManager.getSelf(getActivity()).getNickName());
        comment.setBody(edtComment.getText().toString());
        comment.setTime(System.currentTimeMillis());
        comment.setUserId(CoreManager.getUserID(getActivity()));
        return comment;
    }
    private void showShareDialog(DynamicBean dynamicBean) {
        // The ID is stored for the share event that may follow. The in-app option passes the field
        // dynamicBean, not the parameter, to the publish screen with request code 241.
        share_message_id = dynamicBean.getMessageId();
        new ShareDynamicDialog(getActivity(), dynamicBean, new ShareDynamicDialog.onItemClick() {
            @Override
            public void onDynamicClick() {
                PublishActivity.shareDynamicStartActivityForResult(VideoFragment.this, 241, VideoFragment.this.dynamicBean, 4, true);
            }
        }).show();
    }
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventUpdateShare(EventMessageObj.EventAddShare eventAddShare) {
        if (eventAddShare.isUpdate()) {
            shareNum(share_message_id, eventAddShare.getType());
        }
    }
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventUpdateCollect(EventMessageObj.EventUpdateVideoCollect eventUpdateCollect) {
        if (eventUpdateCollect.isUpdate()) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getUserId().equals(dynamicBean.getUserId())) {
                    data.get(i).setIfAttention(0);
                }
            }
            videoAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onClick(View v) {
        if (!AppUtil.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_copy) {
            try {
                SystemUtil.copyText(getActivity(), commentForDelete.getBody());
                ToastUtil.showToast(getActivity(), "复制成功");
                copyPopupWindow.dismiss();
            } catch (Exception e) {
            }
        } else if (id == R.id.tv_delete) {
            // The delete request uses the current post's message ID together with the long-pressed
            // comment.
            deleteComment(dynamicBean.getMessageId(), commentForDelete);
            copyPopupWindow.dismiss();
        } else if (id == R.id.tv_report) {
            try {
                com.alibaba.android.arouter.launcher.ARouter.getInstance()
                        .build("/user/ReportWebActivity")
                        .withString("toUserId", commentForDelete.getUserId())
                        .withString("msgCommentId", commentForDelete.getCommentId())
                        .withString("reportType", "506")
                        .withInt("pageType", 2)
                        .navigation();
                copyPopupWindow.dismiss();
            } catch (Exception e) {
            }
        }
    }
    /**
     * Binds one DynamicBean per full-height page. The click handlers read data at the bound
     * position, while the player and caption callbacks go to the fragment, which acts on
     * dynamicBean.
     */
    class VideoAdapter extends BaseRecAdapter<DynamicBean, VideoViewHolder> {
        @Override
        public void onHolder(final VideoViewHolder holder, final DynamicBean bean, final int position) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // Every item fills the list's height, so exactly one video is on screen per page.
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The first page is never reached by a settled scroll, so binding it sets dynamicBean
            // and records it as watched here.
            if (position == 0) {
                dynamicBean = data.get(0);
                msgIds.put(data.get(0).getMessageId(), data.get(0).getMessageId());
                SharePreferencesMap.putHashMapDataVideo(getActivity(), "video_list", msgIds);
            }
            AvatarHelper.getInstance().displayPersonalAvatar(bean.getUserId(), holder.iv_avatar, true);
            holder.tv_name.setText("@" + bean.getNickName());
            CharSequence charSequence = HtmlUtils.transform200SpanString(bean.getBody().getText().replaceAll("\n", "\r\n"), true);
            holder.tv_title.setText(charSequence);
            if (TextUtils.isEmpty(bean.getCircleName())) {
                holder.ll_show_circle.setVisibility(View.GONE);
            } else {
                holder.ll_show_circle.setVisibility(View.VISIBLE);
                holder.tv_circle.setText(bean.getCircleName());
            }
            if (holder.praiseView != null) {
                if (bean.getCount() != null) {
                    if (bean.getCount().getPraise() <= 0) {
                        holder.tv_praise_num.setText("点赞");
                    } else {
                        holder.tv_praise_num.setText(bean.getCount().getPraise() + "");
                    }
                } else {
                    holder.tv_praise_num.setText("点赞");
                }
                if (bean.getIsPraise() == 0) {
                    holder.praiseView.setBackgroundResource(R.drawable.icon_like);
                } else {
                    holder.praiseView.setBackgroundResource(R.drawable.icon_like_red);
                }
            }
            // The follow button is hidden when the author is already followed or is the current
            // user.
            if (bean.getIfAttention() == 1) {
                holder.im_focus.setVisibility(View.GONE);
            } else if (bean.getUserId().equals(CoreManager.getUserID(getActivity()))) {
                holder.im_focus.setVisibility(View.GONE);
            } else {
                holder.im_focus.setVisibility(View.VISIBLE);
                holder.im_focus.setBackground(getResources().getDrawable(R.drawable.icon_trend_release));
            }
            if (!TextUtils.isEmpty(bean.getCommentCountString()) && Integer.parseInt(bean.getCommentCountString()) > 0) {
                holder.tv_comment_num.setText(bean.getCommentCountString());
            } else {
                holder.tv_comment_num.setText("评论");
            }
            // The share label shows share plus forward; share 2 and forward 3 give "5", and a
            // total of 0 shows the "分享" label.
            if (!TextUtils.isEmpty((bean.getCount().getShare() + bean.getCount().getForward()) + "") && (bean.getCount().getShare() + bean.getCount().getForward()) > 0) {
                holder.tv_share_num.setText("" + (bean.getCount().getShare() + bean.getCount().getForward()));
            } else {
                holder.tv_share_num.setText("分享");
            }
            // Until "first_circle" is stored, posts with a circle name show an animated hint. It
            // scales up from 10% over 800 ms while a 400 ms translation bounces 30 px and
            // reverses, repeating three times.
            if (SharePreferencesMap.getFirstCircle(getActivity(), "first_circle")) {
                holder.show_circle.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(bean.getCircleName())) {
                    int[] location = new int[2];
                    holder.show_circle.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];
                    TranslateAnimation translateAnimation = new TranslateAnimation(x, x, y, y + 30);
                    translateAnimation.setDuration(400);
                    translateAnimation.setRepeatCount(3);
                    translateAnimation.setRepeatMode(Animation.REVERSE);
                    AnimationSet animationSet = new AnimationSet(true);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.1f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
                    scaleAnimation.setDuration(800);
                    animationSet.addAnimation(scaleAnimation);
                    animationSet.addAnimation(translateAnimation);
                    holder.show_circle.startAnimation(animationSet);
                    holder.show_circle.setVisibility(View.VISIBLE);
                } else {
                    holder.show_circle.setVisibility(View.GONE);
                }
            }
            //设置视频拉伸的背景图
            Glide.with(context)
                    .load(bean.getBody().getImages().get(0).getOriginalUrl())
                    .transform(new BlurTransformationFour(context, 20)).into(holder.im_bg);
            //设置视频链接和封面
            holder.mp_video.setUp(bean.getBody().getVideos().get(0).getOriginalUrl(), "", 0);
            // Position 0 starts on bind because no scroll has settled yet to start it.
            if (position == 0) {
                holder.mp_video.startVideo();
            }
            Glide.with(context)
                    .load(bean.getBody().getImages().get(0).getOriginalUrl())
                    .into(holder.mp_video.thumbImageView);
            // Tapping the circle row stores the hint flag and rebinds every page so all hints
            // disappear. It then opens the topic page for that post's circle.
            holder.ll_show_circle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SharePreferencesMap.putFirstCircle(getActivity(), "first_circle", true);
                    holder.show_circle.setVisibility(View.GONE);
                    videoAdapter.notifyDataSetChanged();
                    Intent intent = new Intent(getActivity(), TopicCircleActivity.class);
                    intent.putExtra("topicName", data.get(position).getCircleName());
                    intent.putExtra("circle_id", data.get(position).getCircleCode());
                    intent.putExtra("flag", "6");
                    startActivity(intent);
                }
            });
            holder.show_circle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharePreferencesMap.putFirstCircle(getActivity(), "first_circle", true);
                    holder.show_circle.setVisibility(View.GONE);
                    videoAdapter.notifyDataSetChanged();
                }
            });
            // The list and page index are reset before initComment, which relies on them to make
            // its load a first page.
            holder.rl_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppUtil.isFastClick()) {
                        return;
                    }
                    if (commentBeanList != null && commentBeanList.size() > 0) {
                        commentBeanList.clear();
                    }
                    pageIndex_comment = 0;
                    initComment(v, data.get(position));

                }
            });

            holder.praiseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppUtil.isFastClick()) {
                        return;
                    }
                    praiseVideo(data.get(position), holder.praiseView, holder.tv_praise_num);
                }
            });
            holder.rl_send_to_other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareDialog(data.get(position));

                }
            });
            holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy").withString("KEY_FROM_ADD_TYPE", "6")
                            .withString("KEY_FROM_ADD_NEW_TYPE", "7").withString("userId", data.get(position).getUserId()).navigation();
                }
            });
            holder.tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy").withString("KEY_FROM_ADD_TYPE", "6")
                            .withString("KEY_FROM_ADD_NEW_TYPE", "7").withString("userId", data.get(position).getUserId()).navigation();
                }
            });
            // Starts the rotation and requests a follow only for another user's post that is not
            // yet followed. The rotation stops in doAddAttention, or keeps running if the post is
            // already followed.
            holder.im_focus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!data.get(position).getUserId().equals(CoreManager.getUserID(getActivity()))) {//不能关注自己
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
                        holder.im_focus.startAnimation(animation);//开始动画
                        if (bean.getIfAttention() != 1) {
                            getOtherUserInfo(data.get(position).getUserId(), holder.im_focus);
                        }
                    }

                }
            });
            holder.mp_video.setOnItemSelectListener(VideoFragment.this);
            holder.mp_video.setOnItemTouchListener(VideoFragment.this);
            holder.tv_title.setMoreListener(VideoFragment.this);
        }


        @Override
        public VideoViewHolder onCreateHolder() {
            // Inflates the full-screen page layout for each new holder.
            return new VideoViewHolder(getViewByRes(R.layout.item_view_pager));
        }

    }
    /**
     * Holds the views of one page, looked up once per holder so onHolder only fills them in.
     */
    public class VideoViewHolder extends BaseRecViewHolder {
        public MyVideoPlayer mp_video;
        public SpannableFoldTextViewVideo tv_title;
        public ImageView iv_avatar, praiseView;
        public ImageView im_focus, im_bg;
        public TextView tv_share_num, tv_praise_num, tv_comment_num, tv_circle, tv_name;
        public RelativeLayout root_view, rl_send_to_other, rl_show_hide;
        public LinearLayout ll_show_circle;
        public RelativeLayout rl_comment;
        public ImageView show_circle;
        public View rootView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            mp_video = itemView.findViewById(R.id.mp_video);
            tv_title = (SpannableFoldTextViewVideo) itemView.findViewById(R.id.tv_title);
            iv_avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            praiseView = itemView.findViewById(R.id.praiseView);
            show_circle = itemView.findViewById(R.id.show_circle);
            tv_comment_num = itemView.findViewById(R.id.tv_comment_num);
            ll_show_circle = itemView.findViewById(R.id.ll_show_circle);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_circle = itemView.findViewById(R.id.tv_circle);
            tv_share_num = itemView.findViewById(R.id.tv_share_num);
            tv_praise_num = itemView.findViewById(R.id.tv_praise_num);
            rl_comment = (RelativeLayout) itemView.findViewById(R.id.rl_comment);
            rl_send_to_other = (RelativeLayout) itemView.findViewById(R.id.rl_send_to_other);
            rl_show_hide = itemView.findViewById(R.id.rl_show_hide);
            root_view = itemView.findViewById(R.id.root_view);
            im_focus = itemView.findViewById(R.id.im_focus);
            im_bg = itemView.findViewById(R.id.im_bg);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        MyVideoPlayer.goOnPlayOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MyVideoPlayer.goOnPlayOnResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            MyVideoPlayer.goOnPlayOnPause();
        } else {
            MyVideoPlayer.goOnPlayOnResume();
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Closes the dialog opened through the activity's fragment manager; the comment send and reply
     * paths call it on success and failure.
     */
    public void dismissProgressDialog() {
        DialogUtil.dismissProgressDialog(getActivity().getSupportFragmentManager());
    }
}
