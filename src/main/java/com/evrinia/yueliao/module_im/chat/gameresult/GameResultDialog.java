/*
 * Shows the outcome of a finished two-player game over the chat screen and runs the rematch
 * exchange with the opponent. The result comes either from a JSON object mapping user ids to
 * result codes (initGameResult) or from a game chat message (initData), and both end in initInfo,
 * which fills in the avatars, crowns, score and main button label. Opponent actions arrive as
 * EventBus events while the dialog is registered. The user's actions go out as typed chat messages
 * or through GameInvitePresenter and BaseHttpManager. The main button's text also serves as its
 * state, because its click handler branches on that text, and close() must be used to end the
 * dialog so the registration and timers are released.
 */
package com.evrinia.yueliao.module_im.chat.gameresult;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.bean.GameInviteBean;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.dialog.DownloadPresenter;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.RxUtils;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.photo.GlideUtils;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.funtion.game.GameBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_base.view.BubbleTextView;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.adapter.MessageListAdapter;
import com.evrinia.yueliao.module_im.chat.singlechat.ChatActivity;
import com.evrinia.yueliao.module_im.chat.singlechat.presenter.GameInvitePresenter;
import com.evrinia.yueliao.module_im.xmpp2.utils.XChatHelper;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.makeramen.roundedimageview.RoundedImageView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * 游戏结果弹窗
 */

public class GameResultDialog extends Dialog {

    private ImageView mIvMsgBg;
    private View mIvMsgImg;
    private TextView mTvScore;
    private View mViewCrownLeft;
    private LinearLayout mFlagMy;
    private RoundedImageView mRivMyIcon;
    private TextView mTvMyName;
    private CheckBox mCbMySex;
    private View mViewCrownRight;
    private LinearLayout mFlagOther;
    private RoundedImageView mRivOtherIcon;
    private TextView mTvOtherName;
    private CheckBox mCbOtherSex;
    TextView mTvBtnGame;
    private TextView mTvBtnChange;
    private TextView mTvBtnGotoMain;
    private View mViewBack;
    BubbleTextView mMessageLeft;
    private BubbleTextView mMessageRight;
    /**
     * Handle of the one-shot timer started for a robot opponent; close and closeAndOffLine dispose
     * it so userLeave does not fire after dismissal.
     */
    private Disposable disposable;
    /**
     * Milliseconds before a robot opponent is shown as gone, so 5000 means five seconds after
     * onCreate.
     */
    private long delayTime = 5000;
    MessageListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Countdown started after this user's rematch invite succeeds; close disposes it.
     */
    private Disposable gameAgainDisposable;
    /**
     * This value and gameInviteDelayTime are handed to RxUtils.interval with TimeUnit.SECONDS, for
     * the own-invite and received-invite countdowns respectively.
     */
    long gameAgainDelayTime = 30;
    private long gameInviteDelayTime = 30;
    /**
     * Set by userLeave; while true, tapping a quick message only shows a toast instead of sending.
     */
    private boolean isLeave = false;
    /**
     * True from the start of the own rematch countdown until it ends; while true,
     * EventInstantResult drops incoming 11000 invites entirely, so the earlier message stays in
     * mGameMessage.
     */
    private boolean isExistGameInvite = false;

    /**
     * A non-empty value makes onCreate schedule timerClose, so the opponent is shown as having
     * left.
     */
    private String robotId;

    /**
     * JSON object whose keys are user ids and whose values are integer result codes; getResultCode
     * and getOtherId both parse it, and sendMessage uses it to find the recipient.
     */
    String gameResult;
    Activity activity;
    GameBean game;
    /**
     * otherUserId filters incoming events in isOtherUserId; gameId stays null when no game is
     * passed and is then sent as-is with a rematch invite.
     */
    String otherUserId, gameId;
    /**
     * Countdown started when the opponent's invite arrives; close disposes it.
     */
    private Disposable gameInviteDisposable;

    /**
     * activity is later cast to ChatActivity when a quick message is sent and in userLeave, so it
     * must be of that type.
     */
    public GameResultDialog(@NonNull Activity activity, String robotId, String gameResult,
                            GameBean game, String otherUserId) {
        //参数2是指定窗口的样式
        super(activity, R.style.dialogNoBg);
        this.activity = activity;
        this.robotId = robotId;
        this.gameResult = gameResult;
        this.game = game;
        this.otherUserId = otherUserId;
        if (game!=null){
            gameId = game.getGameId();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_result);
        setCanceledOnTouchOutside(true);//对话框以外可消失
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//背景透明
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);//大小

        // Guarded because greenrobot EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initView must run first, since the listener, list and result setup below all dereference
        // the view fields it assigns.
        initView();
        initListener();
        initRecyclerView();
        // A gameResult that is not a JSON object makes the parsing inside throw here.
        initGameResult(gameResult);
        getGameContentList();

        // With a robot opponent, the dialog marks the opponent as gone by itself after delayTime.
        if (!TextUtils.isEmpty(robotId)) {
            timerClose(delayTime);
        }
    }

    /**
     * The quick-message row is shown only when a local Friend record exists for the opponent with
     * statusFriend 0; any other status, or no record, hides it. The list is fetched asynchronously
     * and replaces the adapter data; a failed request is only logged, leaving the row empty.
     */
    private void getGameContentList() {
        Friend friend = FriendDao.getInstance().getFriend(otherUserId);
        if (friend != null){
            if (friend.getStatusFriend() == 0){
                recyclerView.setVisibility(View.VISIBLE);
                BaseHttpManager.gameContentList()
                        .subscribe(result -> adapter.setNewData(result.getData()), e -> LogUtil.i(e.getMessage()));
            }else {
                recyclerView.setVisibility(View.GONE);
            }
        }else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping an item sends its content through the hosting ChatActivity and echoes it in the left
     * bubble, which is this user's side; after userLeave has set isLeave, the tap only shows a
     * failure toast.
     */
    private void initRecyclerView() {
        adapter = new MessageListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (!isLeave){
                LogUtils.i("adapter---setOnItemClickListener");
                // this.adapter is needed because the lambda parameter named adapter shadows the
                // field.
                String content = this.adapter.getData().get(position).getContent();
                if (activity != null) {
                    ((ChatActivity) activity).EventGameSendMessage(content);
                }
                mMessageLeft.setText(content);
                mMessageLeft.setVisibility(View.VISIBLE);
            }else {
                ToastUtil.showToast("发送消息失败,对方已离开");
            }

        });
    }

    /**
     * One-shot timer delivered on the main thread: completion calls userLeave, errors are dropped,
     * and the subscription is kept in disposable so close can cancel it.
     */
    private void timerClose(long time) {
        Observable.timer(time, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long value) {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        userLeave();
                    }
                });
    }

    /**
     * Started once this user's rematch invite succeeds. While it runs, the button shows the
     * waiting label and isExistGameInvite keeps incoming invites out. On completion or error the
     * button gets text back (the outcome label saved in mTvBtnGameText) and the flag is cleared.
     * Ticks are ignored, so no countdown is displayed.
     */
    final void timerGameAgain(long time, String text) {
        RxUtils.interval(time, TimeUnit.SECONDS,
                new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        gameAgainDisposable = d;
                        isExistGameInvite = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mTvBtnGame.setText(text);
                        isBtnGameEnabled(true);
                        isExistGameInvite = false;
                    }

                    @Override
                    public void onComplete() {
                        mTvBtnGame.setText(text);
                        isBtnGameEnabled(true);
                        isExistGameInvite = false;
                    }

                    @Override
                    public void onNext(Long value) {

                    }
                });
    }

    /**
     * Same restore-on-end behaviour for an invite received from the opponent, but it leaves
     * isExistGameInvite alone, so later invites still replace mGameMessage.
     */
    private void timerGameInvite(long time, String text) {
        RxUtils.interval(time, TimeUnit.SECONDS,
                new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        gameInviteDisposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mTvBtnGame.setText(text);
                        isBtnGameEnabled(true);
                    }

                    @Override
                    public void onComplete() {
                        mTvBtnGame.setText(text);
                        isBtnGameEnabled(true);
                    }

                    @Override
                    public void onNext(Long value) {

                    }
                });
    }

    private void initView() {
        mIvMsgBg = findViewById(R.id.iv_msg_bg);
        mIvMsgImg = findViewById(R.id.iv_msg_img);
        mTvScore = findViewById(R.id.tv_score);
        mViewCrownLeft = findViewById(R.id.view_crown_left);
        mFlagMy = findViewById(R.id.flag_my);
        mRivMyIcon = findViewById(R.id.riv_my_icon);
        mTvMyName = findViewById(R.id.tv_my_name);
        mCbMySex = findViewById(R.id.cb_my_sex);
        mViewCrownRight = findViewById(R.id.view_crown_right);
        mFlagOther = findViewById(R.id.flag_other);
        mRivOtherIcon = findViewById(R.id.riv_other_icon);
        mTvOtherName = findViewById(R.id.tv_other_name);
        mCbOtherSex = findViewById(R.id.cb_other_sex);
        mTvBtnGame = findViewById(R.id.tv_btn_game);
        mTvBtnChange = findViewById(R.id.tv_btn_change);
        mTvBtnGotoMain = findViewById(R.id.tv_btn_goto_main);
        mViewBack = findViewById(R.id.view_back);
        recyclerView = findViewById(R.id.recyclerView);
        mMessageLeft = findViewById(R.id.message_left);
        mMessageRight = findViewById(R.id.message_right);
        // Gives the button its enabled background before any result is rendered.
        isBtnGameEnabled(true);
    }

    private void initListener() {
        // The back view notifies the opponent with a 12010 message, whose receiver starts its own
        // closing countdown, and then closes.
        mViewBack.setOnClickListener(view -> {
            clickCloseSendMessage();
            close();
        });
        // Opens the main screen; userLeave is what makes this button visible.
        mTvBtnGotoMain.setOnClickListener(view -> com.alibaba.android.arouter.launcher.ARouter
                .getInstance()
                .build("/main/MainActivity")
                .navigation());
        // The branch is chosen from the button's current text. initInfo sets one of "再来一局", "再赢一局"
        // or "不服，再来一局", and the contains check catches the last one, so every outcome label sends
        // an invite. Any other text, such as the waiting label "等待对方准备", matches no branch, which
        // is what makes the button inert while waiting.
        mTvBtnGame.setOnClickListener(view -> {

            String text = ((TextView) view).getText().toString();
            if ("再来一局".equals(text) || "再赢一局".equals(text)
                    || text.contains("再来一局")) {

                // On success the waiting label replaces the outcome label, and timerGameAgain
                // later restores mTvBtnGameText; on failure the error text is toasted and the
                // label stays.
                GameInvitePresenter.invite(gameId, otherUserId,
                        new GameInvitePresenter.OnGameInviteCallback() {
                            @Override
                            public void onSucceed() {
                                mMessageLeft.setText("我准备好了!");
                                mMessageLeft.setVisibility(View.VISIBLE);
                                mTvBtnGame.setText("等待对方准备");
                                isBtnGameEnabled(false);
                                timerGameAgain(gameAgainDelayTime, mTvBtnGameText);
                            }

                            @Override
                            public void onError(String msg) {
                                ToastUtil.showToast(msg);
                            }
                        });
            } else if (text.contains("对方已准备,马上再战")) {

                // Accepts the opponent's invite kept in mGameMessage by EventInstantResult;
                // nothing happens when no message was stored or its game id comes back empty.
                if (mGameMessage != null) {
                    // This local gameId shadows the field: it comes from the stored message, not
                    // from the game passed to the constructor.
                    String gameId = GameInvitePresenter.getGameId(mGameMessage);
                    if (!TextUtils.isEmpty(gameId)){
                        gameAgreeJoin(gameId, mGameMessage.getPacketId(), mGameMessage.getFromUserId());
                    }
                }

            }else if ("对方已离开".equals(text)){
                // This label is set by userLeave; any exception from closing is swallowed.
                try {
                    close();
                }catch (Exception e){

                }

            }
        });
        mTvBtnChange.setOnClickListener(view -> {

            String text = ((TextView) view).getText().toString();
            // "换个对手" is set by userLeave. The chat screen is finished and the matching screen
            // opens for the same game with isAutoMatching true; with a null game only the chat
            // screen is finished.
            if ("换个对手".equals(text)) {
                com.blankj.utilcode.util.ActivityUtils.finishActivity(ChatActivity.class);
                if (game != null) {
                    String url = BaseHttpManager.getGameUrl(game.getGameId());
                    String gameName = game.getGameName();
                    String gameId = game.getGameId();
                    String gameImgUrl = game.getGameSurfacePlotUrl();
                    com.alibaba.android.arouter.launcher.ARouter.getInstance()
                            .build("/game/MatchingActivity")
                            .withString("url", url)
                            .withString("gameName", gameName)
                            .withString("gameId", gameId)
                            .withString("gameImgUrl", gameImgUrl)
                            .withBoolean("isAutoMatching", true)
                            .navigation();
                }
            } else if ("换个游戏".equals(text)) {
                // Tells the opponent with a 12011 message, disables the button, then closes. The
                // "换个游戏(n)" text written by closeDialog does not equal this label, so it is not
                // handled here.
                mMessageLeft.setText("我们换个游戏");
                mMessageLeft.setVisibility(View.VISIBLE);
                mTvBtnChange.setEnabled(false);
                exchangeGameSendMessage();
                close();
            }
        });
        // Opening either profile also sends 12011, so the opponent's dialog starts its closing
        // countdown while this dialog stays open.
        mRivMyIcon.setOnClickListener(view -> {
            String userId = UserInfoUtil.getCurrentUserInfo().getUserId();
            if (!TextUtils.isEmpty(userId)){
                exchangeGameSendMessage();
                com.alibaba.android.arouter.launcher.ARouter.getInstance()
                        .build("/dynamic/PersonalCenterActivityWithDy")
                        .withString("KEY_FROM_ADD_NEW_TYPE", "11")
                        .withString("KEY_FROM_ADD_TYPE", "6")
                        .withString("userId", userId).navigation();
            }

        });
        mRivOtherIcon.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(otherUserId)){
                exchangeGameSendMessage();
                com.alibaba.android.arouter.launcher.ARouter.getInstance()
                        .build("/dynamic/PersonalCenterActivityWithDy")
                        .withString("KEY_FROM_ADD_NEW_TYPE", "11")
                        .withString("KEY_FROM_ADD_TYPE", "6")
                        .withString("userId", otherUserId).navigation();
            }

        });
    }

    /**
     * The three codes match what the receiver's EventInstantResult does: 12011 shows "我们换个游戏" and
     * closes after a countdown, 12010 only closes after a countdown, and 12001 runs userLeave.
     */
    private void exchangeGameSendMessage() {
        sendMessage(12011);
    }

    private void clickCloseSendMessage(){
        sendMessage(12010);
    }

    private void offLineSendMessage(){
        sendMessage(12001);
    }

    /**
     * The recipient is the non-self key of gameResult; when that is empty it falls back to the
     * other party of mGameMessage, and with neither, nothing is sent. The packet id is a random
     * UUID with the dashes removed, 32 hex characters.
     */
    private void sendMessage(int result){
        String otherId = getOtherId(gameResult);
        if (TextUtils.isEmpty(otherId)){
            if (mGameMessage == null){
                return;
            }
            otherId = UserInfoUtil.getOtherUserId(mGameMessage);
        }
        String userId = UserInfoUtil.getCurrentUserInfo().getUserId();
        ChatMessage message = new ChatMessage();
        message.setFromUserId(userId);
        message.setFromUserName(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
        message.setToUserId(otherId);
        message.setType(result);
        message.setMySend(true);
        message.setMessageState(1);
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtil.sk_time_current_time());

        XChatHelper.getInstance().sendChatMessage(message);
    }

    /**
     * Closes the dialog and also finishes the chat screen behind it.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventCloseGameResultDialog(EventMessageObj.EventCloseGameResultDialog event) {
        close();

        com.blankj.utilcode.util.ActivityUtils.finishActivity(ChatActivity.class);
    }

    /**
     * Only messages from this dialog's opponent are shown; type 1 content goes to the right
     * bubble, the opponent's side.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventGameReceiveMessage(EventMessageObj.EventGameReceiveMessage eventGameReceiveMessage) {
        ChatMessage message = eventGameReceiveMessage.getMessage();
        if (!isOtherUserId(message)){
            return;
        }
        if (message.getType() == 1){
            mMessageRight.setText(message.getContent());
            mMessageRight.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Handles the opponent's game-control messages after isOtherUserId filtering. The updates
     * before the switch keep mGameMessage pointing at the newest invite or result, which the
     * accept branch and sendMessage rely on.
     */
    @Subscribe(threadMode = ThreadMode.MainThread) //必须写上这个注解
    public void EventInstantResult(EventMessageObj.EventInstantResult eventInstantResult) {
        //取消,拒绝,同意,邀请,离开
        ChatMessage chatMessage = eventInstantResult.getChatMessage();
        if (!isOtherUserId(chatMessage)){
            return;
        }
        if (chatMessage.getType() == 11000){
            //游戏存在倒计时,不更新对战信息(根据之前的为主)
            if (isExistGameInvite){
                return;
            }
            mGameMessage = chatMessage;
        }
        // For 11001 the screen is re-rendered from the message stored before this one (initData
        // stores that same message again), and only afterwards is the new message kept, so this
        // order decides which message drives the display.
        if (chatMessage.getType() == 11001){

            initData(mGameMessage);

            mGameMessage = chatMessage;

        }

        // Used below to check that an 11000 invite is addressed to this user.
        String userId = CoreManager.getUserID(ModuleBase.getContext());

        LogUtils.iTag("EventInstantResult--", GsonUtils.toJson(eventInstantResult.getChatMessage()));
        switch (chatMessage.getType()) {

            // Cancel and refuse both swap in the waiting label with the disabled background. That
            // label matches no click branch, so the button stays inert until a running countdown
            // restores the outcome label.
            case 710: //取消
                LogUtils.iTag("EventInstantResult--", "取消");
                mTvBtnGame.setText("等待对方准备");
                isBtnGameEnabled(false);
                break;

            case 711: //拒绝
                LogUtils.iTag("EventInstantResult--", "拒绝");
                mTvBtnGame.setText("等待对方准备");
                isBtnGameEnabled(false);
                break;

            case 712: //同意

                LogUtils.iTag("EventInstantResult--", "同意");
                GameInviteBean gameInviteBean = GsonUtils.fromJson(chatMessage.getObjectId(), GameInviteBean.class);
                String gameId = gameInviteBean.getGameId();
                String roomId = gameInviteBean.getRoomId();
                // Expiration from the invite plus ten, times 1000: an expiration of 30 gives (30 +
                // 10) × 1000 = 40000. The agreement is acted on only when the current time minus
                // its send time is at most that value; otherwise nothing happens.
                int expiration = (gameInviteBean.getExpiration() + 10) * 1000;
                long currentTime = TimeUtil.sk_time_current_time();
                if (currentTime - chatMessage.getTimeSend() <= expiration) {
                    mMessageRight.setText("我们再玩一遍!");
                    mMessageRight.setVisibility(View.VISIBLE);
                    // Opens the game room, then closes the dialog and finishes the chat screen.
                    String gameUrl = BaseHttpManager.getGameUrl(gameId);
                    String gameRoomUrL = BaseHttpManager.getGameRoomUrL(gameUrl, roomId);
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/game/GameWebActivity")
                            .withString("url", gameRoomUrL)
                            .withString("isCompeteGame", gameInviteBean.getIsCompeteGame() + "")
                            .navigation();

                    close();
                    com.blankj.utilcode.util.ActivityUtils.finishActivity(ChatActivity.class);
                }
                break;

            case 11000: //邀请

                LogUtils.iTag("EventInstantResult--", "邀请");
                // Only invites addressed to this user switch the button to the accept label and
                // start the gameInviteDelayTime countdown that restores the outcome label.
                if (userId.equals(chatMessage.getToUserId())) {
                    mMessageRight.setText("我准备好了!");
                    mMessageRight.setVisibility(View.VISIBLE);
                    mTvBtnGame.setText("对方已准备,马上再战");
                    isBtnGameEnabled(true);
                    timerGameInvite(gameInviteDelayTime, mTvBtnGameText);
                }
                break;

            // The opponent chose another game: echo that in their bubble and close after
            // closeDialog's countdown.
            case 12011:
                mMessageRight.setText("我们换个游戏");
                mMessageRight.setVisibility(View.VISIBLE);
                closeDialog();
                break;

            case 12010:
                closeDialog();
                break;

            case 12001: // 离开

                LogUtils.iTag("EventInstantResult--", "离开");
                userLeave();
                break;
        }
    }

    /**
     * Marks the opponent as gone. The main button's new label makes its next tap close the dialog,
     * the change button switches to finding a new opponent, quick messages are hidden and blocked
     * through isLeave, and ChatActivity is told as well.
     */
    private void userLeave() {
        mTvBtnGame.setText("对方已离开");
        isBtnGameEnabled(false);
        mTvBtnChange.setText("换个对手");
        mTvBtnGotoMain.setVisibility(View.VISIBLE);
        isLeave = true;
        if (activity!=null){
            ((ChatActivity)activity).setLeave(isLeave);
        }
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Counts down with RxUtils.interval over 3 seconds, writing each tick into the change button's
     * label, then calls close. The label no longer equals "换个游戏", so tapping it does nothing
     * meanwhile.
     */
    private void closeDialog() {
        RxUtils.interval(3, TimeUnit.SECONDS, new RxUtils.OnIntervalObserver() {
            @Override
            public void onNext(Long l) {
                mTvBtnChange.setText("换个游戏" + "(" + l + ")");
            }

            @Override
            public void onComplete() {
                close();
            }
        });
    }

    /**
     * Only the background changes; the view stays clickable, and clicks are blocked only by the
     * text-based branches in initListener.
     */
    final void isBtnGameEnabled(boolean isEnabled) {
        if (isEnabled) {
            mTvBtnGame.setBackgroundResource(R.drawable.gradient_l7a96f1_r9580ff_r24);
        } else {
            mTvBtnGame.setBackgroundResource(R.drawable.ic_game_disabled);
        }
    }

    /**
     * Renders from the constructor's JSON result: the opponent is the non-self key, and the code
     * is the value under the current user's id.
     */
    public void initGameResult(String gameResult) {
        LogUtils.iTag("GameResultDialog--", "initGameResult,gameResult:" + gameResult);
        String otherUserId = getOtherId(gameResult);
        int resultCode = getResultCode(gameResult);
        initInfo(otherUserId, resultCode);
    }

    /**
     * Derives the code from the message's GameInviteBean: result 2 is a draw (code 2), a winUserId
     * equal to the current user's id is a win (1), and anything else is a loss (0). The message is
     * also stored as mGameMessage for later accepts and sends. A null message changes nothing.
     */
    public void initData(ChatMessage message) {

        if (message == null){
            return;
        }
        mGameMessage = message;
        String otherUserId = UserInfoUtil.getOtherUserId(message);
        User currentUserInfo = UserInfoUtil.getCurrentUserInfo();

        int resultCode;
        if (message.getObjectIdObject(GameInviteBean.class).getResult() == 2) {
            resultCode = 2;
        } else if (TextUtils.equals(currentUserInfo.getUserId(),
                String.valueOf(message.getObjectIdObject(GameInviteBean.class).getWinUserId()))) {
            resultCode = 1;
        } else {
            resultCode = 0;
        }
        LogUtils.iTag("GameResultDialog--", "initData,resultCode:" + resultCode);
        initInfo(otherUserId, resultCode);
    }


    /**
     * The current user's side is filled in synchronously; the opponent's name, gender and avatar
     * arrive later in the UserInfoUtil.getOtherUserInfo callback.
     */
    public void initInfo(String otherUserId, int resultCode) {
        LogUtils.iTag("GameResultDialog--", "otherUserId:" + otherUserId + ",resultCode:" + resultCode);

        // 更新我的信息
        User currentUserInfo = UserInfoUtil.getCurrentUserInfo();
        GlideUtils.loadImage(currentUserInfo.getHeadImgUrl(), mRivMyIcon);
        mTvMyName.setText(currentUserInfo.getNickName());
        UserInfoUtil.updateUserSexInfoUI(mCbMySex, currentUserInfo);

        //更新对方的信息
        UserInfoUtil.getOtherUserInfo(otherUserId, otherUser -> {
            String nickName = UserInfoUtil.getNickName(otherUser);
            mTvOtherName.setText(nickName);
            UserInfoUtil.updateUserSexInfoUI(mCbOtherSex, otherUser);

            GlideUtils.loadImage(otherUser.getHeadImgUrl(), mRivOtherIcon);
        });

        //resultCode   1：我赢；   0：对方赢；   2：平局
        boolean isSuccess = resultCode == 2;
        // True only for a draw; every code other than 1 or 2, including a missing key read as 0,
        // falls to the loss layout.
        if (isSuccess) {
            mIvMsgBg.setVisibility(View.GONE);
            mViewCrownLeft.setVisibility(View.GONE);
            mViewCrownRight.setVisibility(View.GONE);
            mIvMsgImg.setBackgroundResource(R.drawable.gr_draw);
            mTvBtnGame.setText("再来一局");
            mTvScore.setText("0 : 0");
            isBtnGameEnabled(true);

        } else {

            boolean isWin = false;
            if (resultCode == 1) { //我赢了
                isWin = true;
            }
            mIvMsgBg.setVisibility(View.VISIBLE);
            // The left crown marks this user's side and the right one the opponent's, so exactly
            // one is shown for a win or a loss.
            mViewCrownLeft.setVisibility(isWin ? View.VISIBLE : View.GONE);
            mViewCrownRight.setVisibility(isWin ? View.GONE : View.VISIBLE);
            mIvMsgBg.setBackgroundResource(isWin ? R.drawable.gr_success_bg :
                    R.drawable.gr_fail_bg);
            mIvMsgImg.setBackgroundResource(isWin ? R.drawable.gr_success : R.drawable.gr_fail);
            mTvBtnGame.setText(isWin ? "再赢一局" : "不服，再来一局");
            mTvScore.setText(isWin ? "1 : 0" : "0 : 1");
            isBtnGameEnabled(true);
        }

        // Saved after the label is set, because timerGameAgain and timerGameInvite receive this
        // value and restore it when they end.
        mTvBtnGameText = mTvBtnGame.getText().toString();
    }

    /**
     * Returns the value stored under the current user's id, or 0 when that id is not a key. For
     * {"a":1,"b":0} viewed by user "a" it returns 1; viewed by "c" it returns 0, which is shown as
     * a loss.
     */
    public int getResultCode(String gameResult) {
        // 获取当前用户的结果
        JsonParser parser = new JsonParser();
        JsonObject gResult = parser.parse(gameResult).getAsJsonObject();
        Set<String> keySet = gResult.keySet();
        String userId = UserInfoUtil.getCurrentUserInfo().getUserId();
        int resultCode = 0;
        for (String key : keySet) {
            if (userId.equals(key)) {
                resultCode = gResult.get(key).getAsInt();
            }
        }
        return resultCode;
    }

    /**
     * Returns the last key that differs from the current user's id. With the usual two keys that
     * is the opponent; with only the current user's key the result is the empty string, which
     * sendMessage treats as missing.
     */
    public String getOtherId(String gameResult) {
        // 获取对方用户ID
        String otherUserId = "";
        JsonParser parser = new JsonParser();
        JsonObject gResult = parser.parse(gameResult).getAsJsonObject();
        Set<String> keySet = gResult.keySet();
        String userId = UserInfoUtil.getCurrentUserInfo().getUserId();
        for (String key : keySet) {
            if (!userId.equals(key)) {
                otherUserId = key;
            }
        }
        if (TextUtils.isEmpty(otherUserId)){
            return "";
        }
        return otherUserId;
    }

    /**
     * Swallows the back key, so the dialog ends only through its own actions or an outside touch.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Unregisters from EventBus and disposes the three stored timers before dismissing, so no
     * event or stored countdown updates the views afterwards.
     */
    private void close() {
        EventBus.getDefault().unregister(this);
        if (disposable != null) {
            disposable.dispose();
        }
        if (gameAgainDisposable != null) {
            gameAgainDisposable.dispose();
        }
        if (gameInviteDisposable != null) {
            gameInviteDisposable.dispose();
        }

        dismiss();
    }

    /**
     * Like close, but first sends 12001 so the opponent's dialog runs userLeave; only the robot
     * timer is disposed here.
     */
    private void closeAndOffLine(){
        EventBus.getDefault().unregister(this);
        offLineSendMessage();
        if (disposable != null) {
            disposable.dispose();
        }

        dismiss();
    }

    /**
     * Latest game message from the opponent: an 11000 invite or 11001 result stored by
     * EventInstantResult, or the message given to initData. It supplies the invite to accept and
     * the fallback recipient in sendMessage.
     */
    public ChatMessage mGameMessage;
    /**
     * Outcome label written by initInfo and restored by both invite countdowns.
     */
    String mTvBtnGameText;

    /**
     * Asks the server to join the opponent's invite. On a success code, the returned message's
     * GameInviteBean supplies the game and room ids to start the game, the stored invite packet is
     * retyped to 12001, and the dialog closes. A failing code toasts the server message and a
     * request error toasts a network error; in both cases the dialog stays open.
     */
    public void gameAgreeJoin(String gameId, String packetId, String toUserId) {
        BaseHttpManager.gameAgreeJoin(gameId, packetId, toUserId)
                .doOnSubscribe(disposable -> {

                })
                .subscribe(result -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS) {

                        GameInviteBean bean = GsonUtils.fromJson(result.getData().getObjectId(), GameInviteBean.class);
                        if (bean != null) {
                            mMessageLeft.setText("我们再玩一遍!");
                            mMessageLeft.setVisibility(View.VISIBLE);
                            DownloadPresenter.startGame(activity, null,
                                    bean.getGameId(), bean.getRoomId(), packetId);
                            // 更新消息类型
                            updateChatMessageType(packetId, 12001);
                            close();
                        }
                    } else {
                        ToastUtil.showToast(ModuleBase.getContext(), result.getResultMsg());
                    }
                }, e -> {
                    ToastUtil.showErrorNet(ModuleBase.getContext());
                });
    }

    /**
     * Compares the other party of the message with the opponent given to the constructor, so
     * events from other conversations are ignored.
     */
    public boolean isOtherUserId(ChatMessage chatMessage) {
        String otherId = UserInfoUtil.getOtherUserId(chatMessage);
        if (otherUserId.equals(otherId)){
            return true;
        }
        return false;
    }

    /**
     * Only a message already stored under this packet id is retyped; an unknown id is skipped.
     */
    private void updateChatMessageType(String packetId, int messageType) {
        if (ChatMessageDao.getInstance().hasSameMessage(packetId)) {
        ChatMessageDao.getInstance().updateMessageType(packetId, messageType);
        }
    }

}
