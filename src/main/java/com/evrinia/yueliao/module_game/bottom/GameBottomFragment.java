/*
 * Shows a full-width dialog at the bottom of the screen that pages a server-loaded list of chat
 * games, eight per page in four columns, with one indicator dot per page, and sends the tapped
 * game as an invite message to mFriend. initViews must run before initData, because the load
 * callback fills the pager adapter and the indicator layout that initViews sets up. A tap
 * downloads the game through loadGame, then applies temporary-session and frequency checks. It
 * then gets a room id from the game's own API or an invite from the invite service. It builds,
 * saves and posts a chat message and dismisses. The frequency check shares AppConstant.total and
 * AppConstant.oTime with every instance, and the host activity must be a ChatActivity.
 */
package com.evrinia.yueliao.module_game.bottom;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.bean.GameInviteBean;
import com.evrinia.yueliao.module_base.base.config.AppConstant;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.dialog.DownloadPresenter;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.utils.JsonUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.funtion.game.GameBean;
import com.evrinia.yueliao.module_base.funtion.game.GameLoadProgressView;
import com.evrinia.yueliao.module_base.funtion.message.ChatMessageHelper;
import com.evrinia.yueliao.module_base.funtion.other.slidelistview.ViewPagerAdapter;
import com.evrinia.yueliao.module_game.R;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.chat.singlechat.ChatActivity;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Route(path = "/game/GameBottomFragment")
public class GameBottomFragment extends DialogFragment {

    /**
     * Items per page. It must equal the 8 hardcoded in GridViewAdapter, because taps map back to
     * mDataList as page * item_grid_num + position.
     */
    int item_grid_num = 8;

    /**
     * The full game list, filled by initData and read by each page's click listener to resolve the
     * tapped game.
     */
    List<GameBean> mDataList;

    // 列数
    private int number_columns = 4;

    /**
     * One GridView per page, handed to mAdapter once the list has loaded.
     */
    private List<GridView> gridList = new ArrayList<>();

    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    private LinearLayout mIndicatorLayout;// 指示器布局
    /**
     * Created in initData with one entry per page. It stays null until the list loads.
     */
    private ImageView[] mIndicators;// 指示器数组


    /**
     * Last height given to changeHeight. onStart reapplies it so the dialog keeps the size chosen
     * after loading. It starts at 180dp.
     */
    private int oldHeight = SizeUtils.dp2px(180f);

    /**
     * Recipient of every invite and tip message. Its user id is sent to the invite service and
     * used as the save key for failed invites.
     */
    @Autowired(name = "alt_userid")
    public Friend mFriend;

    /**
     * 创建一个Fragment对象
     */
    public static GameBottomFragment newInstance(Bundle bundle) {
        // The bundle becomes the arguments, which onCreate reads under the "friend" key.
        GameBottomFragment fragment = new GameBottomFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The dialog starts at 150dp high, but onStart and the load callback later resize it
        // through changeHeight.
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        //弹框高度
        attributes.height = ScreenUtil.dp2px(ModuleBase.getContext(), 150);
        window.setAttributes(attributes);
        dialog.onWindowAttributesChanged(attributes);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtil.i("BottomDialogFragment=====onCancel");
            }
        });

        // Resets the stored invite total to 0 each time the dialog is created. This stored value
        // is separate from the in-memory AppConstant.total used for the frequency check.
        SPUtils.getInstance().put(AppConstant.KEY_GAME_INVITE_TOTAL, 0L);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments, mFriend keeps whatever value it already had.
        if (arguments != null) {
            mFriend = (Friend) arguments.getSerializable("friend");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.a_dialog_bottom_game, null);
        // initViews has to come first, because initData's callback uses mAdapter and
        // mIndicatorLayout.
        initViews(rootView);
        initData();
        return rootView;
    }

    private void initViews(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mAdapter = new ViewPagerAdapter();
        mViewPager.setAdapter(mAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted dot in step with the visible page.
                setIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mIndicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);

        view.findViewById(R.id.tv_bottom_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    @SuppressLint("CheckResult")
    private void initData() {

        mDataList = new ArrayList<>();
        BaseHttpManager.loadChatGameList().subscribe(data -> {
            // The response can arrive after the fragment is detached or the dialog is gone. Later
            // steps need getContext, getActivity and getDialog (through changeHeight), so the
            // callback stops here.
            if (getActivity() == null || getDialog() == null) {
                return;
            }
            if (data.getResultCode() == Result.CODE_SUCCESS) {
                mDataList.clear();
                List<GameBean> lists = data.getData();
                mDataList.addAll(lists);
                int number_pages;
                // Ceiling of size / 8. For example, 17 games gives 17 / 8 = 2 with remainder 1, so
                // 3 pages, and 16 games gives 2 pages. An empty list gives 0 pages, so no grids or
                // dots are added.
                if (mDataList.size() % item_grid_num == 0) {
                    number_pages = mDataList.size() / item_grid_num;
                } else {
                    number_pages = mDataList.size() / item_grid_num + 1;
                }


                //根据数组数量重新调整弹框的大小
                if (lists.size() > 4) {
                    // With four columns, more than 4 games means a second row, so the dialog grows
                    // from 180dp to 310dp.
                    changeHeight(SizeUtils.dp2px(310f));
                } else {
                    changeHeight(SizeUtils.dp2px(180f));
                }

                for (int page = 0; page < number_pages; page++) {
                    //每次循环建立一个Gridview，作为viewPager的一个View
                    GridView gridView = new GridView(getContext());
                    //重点：对于每一个GridView我们都设置一个数据源
                    GridViewAdapter gridViewAdapter = new GridViewAdapter(getContext(), mDataList, page);
                    //设置GridView的列数，这里我用的是4列
                    gridView.setNumColumns(number_columns);
                    gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    gridView.setAdapter(gridViewAdapter);
                    // Captures the page for the listener. A tap on position 2 of page 1 resolves
                    // to mDataList index 1 * 8 + 2 = 10.
                    final int finalI = page;
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            // The progress view in the tapped cell is handed to loadGame.
                            GameLoadProgressView gameLoadProgressView = (GameLoadProgressView) view.findViewById(R.id.gameLoadProgressView);
                            loadGame(gameLoadProgressView, mDataList.get(finalI * item_grid_num + position));
                        }
                    });

                    //将GridView作为一个View对象添加到ViewPager当中
                    gridList.add(gridView);
                }

                mIndicators = new ImageView[number_pages];
                // 生成导航条
                mIndicatorLayout.removeAllViews();
                for (int i = 0; i < mIndicators.length; i++) {
                    View layout = LayoutInflater.from(getActivity()).inflate(R.layout.view_cycle_viewpager_indicator, null);
                    mIndicators[i] = (ImageView) layout.findViewById(R.id.image_indicator);
                    layout.setPadding(0, 0, ScreenUtil.dp2px(getActivity(), 5), 0);
                    mIndicatorLayout.addView(layout);
                }

                // Highlights the first page before the pages are handed to the adapter.
                setIndicator(0);
                mAdapter.add(gridList);
            }
        }, (Throwable e) -> {
            // A failed load is only logged, and the dialog stays open with no pages.
            LogUtil.i(e.getMessage());
        });
    }

    private void setIndicator(int position) {
        // Gives the dot at position the focused shape and every other dot the normal shape.
        for (int i = 0; i < mIndicators.length; i++) {
            if (position == i) {
                mIndicators[i].setBackgroundResource(R.drawable.shape_point_focuse);
            } else {
                mIndicators[i].setBackgroundResource(R.drawable.shape_point_nomal);
            }
        }
    }


    /**
     * 游戏下载并点击下载之后的转菊花任务。
     */
    final void loadGame(GameLoadProgressView progressView, GameBean gameBean) {
        DownloadPresenter.downloadGame(getActivity(), gameBean, false,
                new DownloadPresenter.OnGameDownloadCallback() {
                    @Override
                    public void onSucceed() {
                        // The download can finish after the fragment is detached, so the activity
                        // is checked before it is cast.
                        if (getActivity() == null) {
                            return;
                        }
                        //用户是否离开
                        boolean isLeave = ((ChatActivity) getActivity()).isLeave();
                        //消息的参数信息。
                        String gameResult = ((ChatActivity) getActivity()).getGameResult();
                        //是否是临时会话对象
                        if (((ChatActivity) getActivity()).isTemporarySession()) {
                            // In a temporary session, a departed peer stops the invite with a
                            // toast. An empty game result saves a failed invite locally instead of
                            // contacting any server.
                            if (isLeave) {
                                ToastUtil.showToast("发送失败，对方已离开");
                                return;
                            }
                            if (TextUtils.isEmpty(gameResult)) {
                                shareGameSuccessByServiceFail(gameBean);
                                return;
                            }
                        }
                        // Rate limit: total counts invites since the first one, which was stamped
                        // in oTime. Invites at 0s and 4s make total 2 with oTime 0. A tap at 9s is
                        // refused, because 9s is within 10 seconds. A tap at 12s resets total to 0
                        // and proceeds, and the send then counts it as 1 with a new oTime.
                        long total = AppConstant.total;
                        long oTime = AppConstant.oTime;
                        long time = TimeUtil.sk_time_current_time();
                        if (total == 2) {
                            long l = time - oTime;
                            if (l <= 10 * 1000) {
                                ToastUtil.showToast(getString(R.string.tips_game_invite_frequently));
                                return;
                            } else {
                                AppConstant.total = 0;
                            }
                        }

                        // Only "1" goes through the invite service. Every other value, including
                        // null, fetches a room id from the game's own API.
                        if ("1".equals(gameBean.getIsCompeteGame())) {
                            getGameRoomIdByService(gameBean);
                        } else if ("2".equals(gameBean.getIsCompeteGame())) {
                            getGameRoomId(gameBean);
                        } else if ("3".equals(gameBean.getIsCompeteGame())) {
                            getGameRoomId(gameBean);
                        } else {
                            getGameRoomId(gameBean);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtil.showToast(msg);
                    }
                });
    }

    /**
     * 获取游戏邀请信息并发送邀请
     */
    @SuppressLint("CheckResult")
    private void getGameRoomId(final GameBean gameBean) {
        // The game's API is queried at its base URL plus "/roomId". A resultCode of 1 supplies
        // roomId for the message. Any other code or a failed request shows a network error toast,
        // and the dialog stays open.
        String url = gameBean.getGameApiUrl() + "/roomId";
        LogUtil.i(url);
        BaseHttpManager.loadGameRoom(url).subscribe(json -> {
            JSONObject jsonObject = JSONObject.parseObject(json);
            int resultCode = jsonObject.getIntValue("resultCode");
            if (resultCode == 1) {
                String roomId = jsonObject.getString("roomId");
                shareGameSuccess(gameBean, roomId);//发送成功并关闭窗口
            } else {
                ToastUtil.showErrorNet(ModuleBase.getContext());
            }
        }, (Throwable e) -> {
            ToastUtil.showErrorNet(ModuleBase.getContext());
            LogUtil.i(e.getMessage());
        });
    }

    /**
     * 获取邀请信息-game
     */
    @SuppressLint("CheckResult")
    private void getGameRoomIdByService(final GameBean bean) {
        // Sends the game id and the friend's user id. On resultCode 1, the whole response string
        // is passed on for parsing.
        BaseHttpManager.gameInvite(bean.getGameId(), mFriend.getUserId())
                .subscribe(result -> {
                    int resultCode = JSONObject.parseObject(result).getIntValue("resultCode");
                    if (resultCode == 1) {
                        shareGameSuccessByService(result);
                    } else {
                        ToastUtil.showErrorNet(ModuleBase.getContext());
                    }
                }, (Throwable e) -> {
                    ToastUtil.showErrorNet(ModuleBase.getContext());
                    LogUtil.i(e.getMessage());
                });
    }

    /**
     * 发送好友消息的统一接口
     *
     * @param gameBean 发送的消息实体对象
     * @param roomId   游戏房间号
     */
    private void shareGameSuccess(GameBean gameBean, String roomId) {
        long total = AppConstant.total;
        // Counts this invite toward the frequency check in loadGame. The first invite in a window
        // stamps its start time in oTime.
        total++;
        if (total == 1) {
            AppConstant.oTime = TimeUtil.sk_time_current_time();
        }
        AppConstant.total = total;

        // The room id travels as the state query parameter of the game URL.
        String gameUrl = BaseHttpManager.getGameUrl(gameBean.getGameId()) + "?state=" + roomId;

        ChatMessage chatMessage = new ChatMessage();
        // Type 11000 marks a game-invite message, used by all three invite builders here.
        chatMessage.setType(11000);
        String content = JsonUtil.initJsonShareContent(gameBean.getGameName(), gameBean.getGameIntroduce(), gameUrl,
                gameBean.getGameSurfacePlotUrl(),
                gameBean.getGameId(), gameBean.getIsCompeteGame(), roomId);
        chatMessage.setContent(content);
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        ChatMessage chatMessage1 = ChatMessageHelper.getShareGameMessage(chatMessage, mFriend);
        chatMessage1.setMessageState(1);
        // The packet id is a random UUID with its dashes removed.
        chatMessage1.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        // The share JSON is stored as both content and object id.
        chatMessage1.setObjectId(content);

        //检查是否可以发发送信息。
        boolean sendAble = ChatMessageHelper.checkGameMessageSendable(mFriend.getUserId(), chatMessage1);
        // A message that fails the send check is not saved and does not produce
        // EventSendChatMessage. EventInstantResult is still posted and the dialog still closes.
        if (sendAble) {
            ChatMessageDao.getInstance().saveNewSingleChatMessage(chatMessage1.getToUserId(), chatMessage1);
            //初始通知聊天窗口，新增item
            EventBus.getDefault().post(new EventMessageObj.EventSendChatMessage(chatMessage1));
        }

        EventBus.getDefault().post(new EventMessageObj.EventInstantResult(chatMessage1));
        dismiss();
    }

    /**
     * 获取邀请信息,并发送给好友
     */
    private void shareGameSuccessByService(String result) {
        long total = AppConstant.total;
        // The counter goes up before the data check, so a response without "data" still counts
        // toward the frequency limit. In that case nothing is sent and the dialog stays open.
        total++;
        if (total == 1) {
            AppConstant.oTime = TimeUtil.sk_time_current_time();
        }
        AppConstant.total = total;

        // The service's data object supplies the content, packet id and object id, instead of
        // building them locally.
        JSONObject jsonObject = JSONObject.parseObject(result).getJSONObject("data");
        if (jsonObject == null) {
            return;
        }
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(11000);
        chatMessage.setContent(jsonObject.getString("content"));
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        ChatMessage chatMessage1 = ChatMessageHelper.getShareGameMessage(chatMessage, mFriend);
        chatMessage1.setMessageState(1);
        chatMessage1.setPacketId(jsonObject.getString("messageId"));
        chatMessage1.setObjectId(jsonObject.getString("objectId"));


        //检查是否可以发发送信息。
        boolean sendAble = ChatMessageHelper.checkGameMessageSendable(mFriend.getUserId(), chatMessage1);
        // Unlike shareGameSuccess, this path posts no EventSendChatMessage after saving.
        if (sendAble) {
            ChatMessageDao.getInstance().saveNewSingleChatMessage(chatMessage1.getToUserId(), chatMessage1);
        }

        EventBus.getDefault().post(new EventMessageObj.EventInstantResult(chatMessage1));
        dismiss();
    }

    /**
     * 临时会话中无法邀请时，保存游戏消息并发送提示
     *
     * @param gameBean 游戏GameBean
     */
    private void shareGameSuccessByServiceFail(GameBean gameBean) {
        // A failed invite is saved with message state 2, not the state 1 used by the two send
        // paths. It has no room id and does not touch the invite counter.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(11000);
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        ChatMessage chatMessage1 = ChatMessageHelper.getShareGameMessage(chatMessage, mFriend);
        chatMessage1.setMessageState(2);

        GameInviteBean bean = new GameInviteBean();
        bean.setImgUrl(gameBean.getGameSurfacePlotUrl());
        bean.setGameId(gameBean.getGameId());
        bean.setTitle(gameBean.getGameName());
        bean.setDesc(gameBean.getGameIntroduce());
        // The expiration is set to 0 for this unsent invite.
        bean.setExpiration(0);
        // A null or non-numeric isCompeteGame leaves the field unset.
        try {
            bean.setIsCompeteGame(Integer.valueOf(gameBean.getIsCompeteGame()));
        } catch (NumberFormatException ignored) {
        }

        // The GameInviteBean JSON serves as both object id and content.
        chatMessage1.setObjectId(GsonUtils.toJson(bean));
        chatMessage1.setContent(GsonUtils.toJson(bean));
        // The message is saved under the friend's user id, not under chatMessage1.getToUserId() as
        // in the other paths.
        ChatMessageDao.getInstance().saveNewSingleChatMessage(mFriend.getUserId(), chatMessage1);


        //提交消息发送事件。
        EventBus.getDefault().post(new EventMessageObj.EventInstantResult(chatMessage1));
        // A tip message follows, telling the user to add the peer as a friend first.
        sendTipMessage("发送失败,请先添加对方为好友", mFriend.getUserId());
        dismiss();
    }

    /**
     * 小纸条提示
     */
    public void sendTipMessage(String content, String userId) {
        ChatMessage message = new ChatMessage();
        // Type 10 is the tip message type. It is marked as sent by the current user to userId with
        // message state 1.
        message.setType(10);
        message.setFromUserId(CoreManager.requireSelf(ModuleIM.getContext()).getUserId());
        message.setContent(content);
        message.setMessageState(1);
        message.setMySend(true);
        message.setToUserId(userId);
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        // Adds 100 ms to the send time, so the tip is stamped after a message created just before
        // it, such as the failed invite.
        message.setTimeSend(TimeUtil.sk_time_current_time() + 100);
        ChatMessageDao.getInstance().saveNewSingleChatMessage(userId, message);
        // 初始通知聊天窗口，新增item
        EventBus.getDefault().post(new EventMessageObj.EventInstantResult(message));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LogUtil.i("onDismiss");
    }

    @Override
    public void onStart() {
        super.onStart();
        //这里可以设置弹出窗口的大小
        changeHeight(oldHeight);
    }

    private void changeHeight(int height) {
        // Records the height so onStart can restore it, then sizes the window to the full display
        // width. It needs an attached activity and an existing dialog.
        oldHeight = height;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, height);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i("onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i("onStop");
    }
}
