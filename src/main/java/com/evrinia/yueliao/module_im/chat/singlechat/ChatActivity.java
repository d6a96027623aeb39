/*
 * Runs the one-to-one chat screen, reached by the ARouter path "/im/ChatActivity". onCreate
 * injects the extras, reads the partner's Friend record, and creates three presenters that share
 * one message list with the ChatContentView. It then wires the bottom bar, content list and title
 * bar, and registers for EventBus, IM message callbacks and connectivity broadcasts. Incoming
 * messages, send-state changes and activity results all change that list and then ask the content
 * view to refresh. A game result passed in the intent opens GameResultDialog and a horizontal
 * quick-message strip. Leaving the screen sends a type 12001 message to the partner once per
 * instance.
 */
package com.evrinia.yueliao.module_im.chat.singlechat;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.githang.statusbar.StatusBarCompat;
import com.evrinia.yueliao.camera_lib.util.ScreenUtils;
import com.evrinia.yueliao.download.Downloader;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.bean.GameInviteBean;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.db.helper.DatabaseHelper;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.ChangeBackgroundHelper;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.peimisson.PermissionUtil;
import com.evrinia.yueliao.module_base.base.util.skin.Colorful;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.NetWorkUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.StringUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.define.NoDoubleClickListener;
import com.evrinia.yueliao.module_base.base.view.dialog.TipDialog;
import com.evrinia.yueliao.module_base.base.webview.HtmlUtils;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer;
import com.evrinia.yueliao.module_base.funtion.collection.CollectionEveryBean;
import com.evrinia.yueliao.module_base.funtion.contact.bean.ContactsBean;
import com.evrinia.yueliao.module_base.funtion.game.GameBean;
import com.evrinia.yueliao.module_base.funtion.message.ChatMessageListener;
import com.evrinia.yueliao.module_base.funtion.message.IMListenerManager;
import com.evrinia.yueliao.module_base.funtion.other.dragBubbleView.DragBubbleView;
import com.evrinia.yueliao.module_base.funtion.other.redDialog.RedDialog;
import com.evrinia.yueliao.module_base.funtion.redpacket.RedDialogBean;
import com.evrinia.yueliao.module_base.funtion.user.NewFriendListener;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.adapter.AddFriendPresenter;
import com.evrinia.yueliao.module_im.adapter.MessageListAdapter;
import com.evrinia.yueliao.module_im.chat.gameresult.GameResultDialog;
import com.evrinia.yueliao.module_im.chat.groupchat.QuickSendPreviewActivity;
import com.evrinia.yueliao.module_im.chat.singlechat.presenter.ChatBottomPresenter;
import com.evrinia.yueliao.module_im.chat.singlechat.presenter.ChatContentPresenter;
import com.evrinia.yueliao.module_im.chat.singlechat.presenter.ChatPresenter;
import com.evrinia.yueliao.module_im.chat.view.ChatBottomView;
import com.evrinia.yueliao.module_im.chat.view.ChatContentView;
import com.evrinia.yueliao.module_im.chat.view.ChatMoreSelectMenu;
import com.evrinia.yueliao.module_im.chat.view.SendContactsActivity;
import com.evrinia.yueliao.module_im.xmpp2.utils.XChatHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JVCideoPlayerStandardforchat;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 单人聊天界面 功能：聊天内容的显示接收；聊天事件消息的处理；聊天底部栏的显示，点击而产生的事件集合；
 */
@Route(path = "/im/ChatActivity")
public class ChatActivity extends BaseActivity implements View.OnClickListener,
        ChangeBackgroundHelper.OnBackgroundChangeListener, PermissionUtil.OnRequestPermissionsResultCallbacks, ChatMessageListener, NewFriendListener, ChatContract.ChatView {

    private static final String TAG = "ChatActivity";
    public static final int REQUEST_CODE_SEND_RED_PT = 10;
    public static final int REQUEST_CODE_SEND_RED_KL = 11;
    public static final int REQUEST_CODE_SEND_RED_PSQ = 12;
    /**
     * Request code for PersonSettingActivity, opened from the title bar's right button; its result
     * may carry the "screen_shots" switch handled in onActivityResult.
     */
    private static final int REQUEST_SETTING_CODE = 8676;
    /**
     * Request code whose result onActivityResult parses with SendContactsActivity.parseResult
     * before sending the contacts.
     */
    public static final int REQUEST_CODE_SEND_CONTACT = 21;
    /**
     * 录音权限请求码
     */
    private static final int REQUEST_MICROPHONE_CODE = 1005;
    /**
     * 拍照权限请求码
     */
    private static final int REQUEST_CAMERA_CODE = 1008;
    /**
     * Horizontal quick-message strip. It is looked up and given an adapter only inside
     * gameResult(), so it stays null until a game result arrives; refreshView checks for null
     * before touching it.
     */
    RecyclerView recyclerView;
    /**
     * Game entry button, made visible in initView and hidden for partner id "10000" in
     * refreshView; its visibility decides the list padding in changeChatContentViewHeight.
     */
    private ImageView imgGame;
    /**
     * Filled from the gameResult extra by the injector and overwritten in onNewIntent. A non-empty
     * value opens the result dialog, and in offLineSendMessage it lets a temporary session be
     * deleted.
     */
    @Autowired
    public String gameResult;
    /**
     * Game shown in the "来自…游戏" caption under the title and passed to GameResultDialog; may be
     * null, which only hides the caption.
     */
    @Autowired
    public GameBean mGameBean;
    @Autowired
    public String robotId;
    /**
     * Partner id used by the title click, add-friend, isOtherUserId and getToUserId. onNewIntent
     * replaces it from the new intent while mUserId keeps the first launch's value.
     */
    @Autowired
    public String userId;
    /**
     * The injector sets it from the "mUserId" extra, then initIntent overwrites it with the
     * "userId" extra. It is the key for loading mFriend, the session, unread counts and the
     * partner's server info.
     */
    @Autowired
    public String mUserId;
    /**
     * Single result dialog. gameResult refreshes an existing one through initGameResult instead of
     * stacking a second. onStop and onDestroy dismiss and null it, so the next result builds a
     * fresh dialog.
     */
    GameResultDialog dialog;
    /**
     * Subscription to the quick-message list request. It is disposed before every new request in
     * gameResult and refreshView, so only the latest response fills the adapter, and again on
     * destroy.
     */
    Disposable mDisposable;
    /**
     * Adapter of the quick-message strip, replaced on each gameResult call; item clicks send the
     * item's content as a text message.
     */
    MessageListAdapter adapter;

    public String getGameResult () {
        return gameResult;
    }

    public void setGameResult (String gameResult) {
        this.gameResult = gameResult;
    }

    /**
     * Presenters created and started in initData, each given this activity as its view. They read
     * and change the shared message list through getChatMessagesList.
     */
    private ChatPresenter mChatPresenter;
    private ChatContentView mChatContentView;
    private ChatContentPresenter mChatContentPresenter;
    private ChatBottomPresenter mChatBottomPresenter;
    /**
     * 登陆用户id
     */
    private String mLoginUserId;
    /**
     * Bottom input bar; its listener is the bottom presenter, so typing, voice and grid actions go
     * there directly rather than through this activity.
     */
    private ChatBottomView mChatBottomView;

    /**
     * 聊天的实例对象
     */
    private Friend mFriend;

    /**
     * 消息数据
     */
    private List<ChatMessage> mChatMessageList;
    /**
     * Title shows the remark name, or the nickname when the remark is empty. tvTitleBottom is the
     * game-source caption set by gameResult.
     */
    private TextView mTvTitle, tvTitleBottom;
    /**
     * 未读消息控件
     */
    private LinearLayout mLlUnRead;
    private ImageView load_more;
    /**
     * 未读消息提示条数控件
     */
    private TextView mTvUnReadMsg;
    /**
     * 消息列表下滑到底部新消息，浮动按钮
     */
    private RelativeLayout mLlNewMsg;
    /**
     * Red bubble on the "new messages below" button. It shows mNewMsgNum and is hidden again when
     * scrolling reaches the bottom.
     */
    private DragBubbleView mDragBubbleView;
    /**
     * Number of partner messages that arrived while the list was away from the bottom or a
     * long-press popup was open; reset to 0 when the list reaches the bottom.
     */
    private int mNewMsgNum = 0;

    /**
     * Badge for unread messages in other sessions, worked out in showTvNumLeft.
     */
    private TextView mTvNumLeft;
    private TextView mTvTitleLeft;
    /**
     * Do-not-disturb icon beside the title, shown when the friend's offlineNoPushMsg is non-zero.
     */
    private ImageView mImgTitleStatus;

    /**
     * Online description text, set by updateOnLineDescribe and shown or hidden by
     * changeOnLineState.
     */
    private TextView mTvOnline;
    /**
     * 进入时的未读消息数
     */
    private int mUnReadMsgNum;
    //是否只允许关注者发送消息
    private boolean mIsOnlyAllowAttention = false;

    /**
     * 是否是从搜索界面过来的(是否是定位查看) 如果是跳转过来的，searchTime不为0，点news进来的为0
     */
    private boolean isSearch;
    /**
     * Search target for loadContentData. It is read only when the "isserch" extra is true;
     * otherwise it stays 0 and null.
     */
    private long mSearchTime;
    private String mSearchMessagePacketId;
    /**
     * 是否是点击push消息进入的聊天界面
     */
    private boolean isNotificationComing;

    private boolean once = false;

    private ImageView mImgChatBg;
    //阅后即焚
    private int isReadDel;

    //聊天界面显示关注好友的layout，包括清除标记+加好友
    private RelativeLayout mLayoutAttention;
    private TextView mTvAttentionTitle, mTvAttentionContent;
    /**
     * Set by onStartScreenShot. onMessageSendStateChange clears it when the newest message is type
     * 95, choosing the null-tolerant sort and a full rebind.
     */
    boolean isSendScreenShotMsg = false;
    private Session mSession;

    private AudioManager mAudioManager;

    /**
     * A captured photo is sent only when this URI is non-null; a null URI makes the capture result
     * a no-op.
     */
    private Uri mNewPhotoUri;
    /**
     * 当前回复的消息
     */
    private ChatMessage mReplayMessage;
    /**
     * Latest red packet dialog; closeRedDialog dismisses only this one, so a dialog it replaced is
     * not reached.
     */
    private RedDialog mRedDialog;
    /**
     * Pull-down container; pulling loads older messages, and load-more stays off until a load
     * reports no more data.
     */
    private SmartRefreshLayout mRefreshLayout;
    private boolean mShouldScroll;
    private int mToPosition;
    /**
     * 消息列表是否停留在底部
     */
    private boolean isRecyclerviewOnTheBottom = true;

    /**
     * 网络重新连接后重发断网前未发送的消息
     */
    private BroadcastReceiver mResendAfterOnNet = new BroadcastReceiver() {
        // On each connectivity broadcast while connected, walks the loaded messages. Every state 0
        // item is set to 1; own ones are resent through the bottom presenter and the others are
        // only saved. Incoming messages not yet flagged as read-sent are marked read in the
        // database. A single UI-update broadcast follows the loop.
        @Override
        public void onReceive (Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            // CONNECTIVITY_ACTION also fires on disconnects, so the NetWorkUtil check limits the
            // resend to moments when a network is up.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && NetWorkUtil.isConnected(ChatActivity.this)) {
                if (mChatMessageList == null || mChatMessageList.size() == 0) {
                    return;
                }
                for (int i = 0; i < mChatMessageList.size(); i++) {
                    ChatMessage message = mChatMessageList.get(i);
                    if (message.getMessageState() == 0) {
                        if (message.isMySend()) {
                            // Setting state 1 before sendAgain means a later broadcast no longer
                            // matches state 0 for this item, unless sendAgain sets it back.
                            message.setMessageState(1);
                            mChatBottomPresenter.sendAgain(message);
                            LogUtil.d("chatlog========重新发送断网前的信息" + mChatMessageList.get(i).getContent());
                        } else {
                            // 不是自己发送的消息，只修改状态
                            message.setMessageState(1);
                            ChatMessageDao.getInstance().update(message);
                            LogUtil.d("chatlog========重新发送断网前的信息,不是自己发送的消息,不重复只修改状态" + mChatMessageList.get(i).getContent());
                        }
                    }
                    if (!message.isMySend() && !message.isSendRead()) {
                        ChatMessageDao.getInstance().updateMessageRead(message.getPacketId(), true);
                    }
                }
                // Sent once after the loop, whatever changed, so other screens reload their
                // message counts.
                AppBroadcast.broadcastUpdateUi(ModuleIM.getContext());
            }
        }
    };

    /**
     * Returns userId, which onNewIntent may have changed, not mUserId.
     */
    public String getToUserId () {
        return userId;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The injector runs first so gameResult, mGameBean, robotId and userId are set before
        // gameResult() reads them at the end of onCreate.
        ARouter.getInstance().inject(this);
        setContentView(R.layout.chat);
        //开启事件注册
        if (!EventBus.getDefault().isRegistered(this)) {
            LogUtil.i("ChatActivity---onCreate()----isRegistered()----");
            // Guarded because EventBus refuses a second registration of the same subscriber;
            // onDestroy unregisters.
            EventBus.getDefault().register(this);
        }
        // Order matters. initIntent sets mUserId and mFriend, which initData checks. initData
        // creates the presenters and mLoginUserId that initActionBar and initView need.
        // setBackground needs mFriend and the bottom bar view.
        initIntent();
        initData();
        initActionBar();
        initView();
        setBackground();
        /* 注册 broadcastReceiver 监听网络重新连接后重发消息 */
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Matched by unregisterReceiver in onDestroy; without registration that call would throw.
        registerReceiver(mResendAfterOnNet, filter);
        //加载本地消息
        mChatContentPresenter.loadContentData(true, isSearch, mSearchTime, mSearchMessagePacketId, mUnReadMsgNum);
        mChatBottomPresenter.initFriendState();
        // Needs imgGame from initView and the content view's last message, so it runs only after
        // the first load has been requested.
        changeChatContentViewHeight();
        LogUtil.i("ChatActivity---onCreate()----");
        gameResult();
    }

    /*
     * 有游戏结果时显示结果弹窗及快捷消息列表
     */
    private void gameResult () {
        LogUtil.i("ChatActivity---gameResult()----gameResult:" + gameResult);
        // Without a result, a normal launch shows neither dialog nor strip. With one, an existing
        // dialog is updated in place; otherwise a new GameResultDialog is built from robotId, the
        // result, mGameBean and userId.
        if (!TextUtils.isEmpty(gameResult)) {
            if (dialog == null) {
                dialog = new GameResultDialog(this, robotId, gameResult, mGameBean, userId);
                dialog.show();
            } else {
                dialog.initGameResult(gameResult);
            }
            // The caption appears only when statusFriend is not 3 and the game has a name. For
            // example, a game named "Ludo" shows 来自"Ludo"游戏.
            if (mFriend.getStatusFriend() != 3) {
                if (mGameBean != null && !TextUtils.isEmpty(mGameBean.getGameName())) {
                    tvTitleBottom.setVisibility(View.VISIBLE);
                    tvTitleBottom.setText("来自\"" + mGameBean.getGameName() + "\"游戏");
                }
            }
            // The strip gets a fresh adapter and listener on every call, including from
            // onNewIntent, so earlier data is dropped.
            recyclerView = findViewById(R.id.recyclerView);
            adapter = new MessageListAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick (BaseQuickAdapter adapter, View view, int position) {
                    // isLeave is set by EventInstantResult when a type 12001 message from this
                    // partner arrives, and cleared at the end of gameResult, so a new result
                    // re-enables quick messages.
                    if (isLeave == false) {
                        LogUtils.i("adapter---setOnItemClickListener");
                        EventGameSendMessage(ChatActivity.this.adapter.getData().get(position).getContent());
                    } else {
                        ToastUtil.showToast("发送消息失败,对方已离开");
                    }
                }
            });
            // Only statusFriend 0, which isTemporarySession counts as temporary, shows and loads
            // the strip. The old request is disposed first so a slow earlier response cannot
            // overwrite newer data.
            if (mFriend.getStatusFriend() == 0) {
                recyclerView.setVisibility(View.VISIBLE);
                if (mDisposable != null) {
                    mDisposable.dispose();
                }
                mDisposable = BaseHttpManager.gameContentList().subscribe(result -> {
                    adapter.setNewData(result.getData());
                }, e -> {
                    LogUtil.i(e.getMessage());
                });
            } else {
                recyclerView.setVisibility(View.GONE);
            }
            isLeave = false;
        }
    }

    /**
     * True when UserInfoUtil's "other party" of the message equals userId; userId must be
     * non-null, because equals is called on it.
     */
    public boolean isOtherUserId (ChatMessage chatMessage) {
        String otherUserId = UserInfoUtil.getOtherUserId(chatMessage);
        if (userId.equals(otherUserId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the text through the bottom presenter's fast-text path with null as its second
     * argument.
     */
    public void EventGameSendMessage (String sendMessage) {
        LogUtils.iTag("ChatActivity", "EventGameSendMessage---");
        mChatBottomPresenter.sendFastText(sendMessage, null);
    }

    /**
     * Handles a new intent for the already-open screen. The game fields and userId are read
     * straight from the new intent, without rerunning the injector, and the dialog and strip
     * refresh at once. The search and partner check is posted to the bottom view, so it runs after
     * the current message-queue work.
     */
    @Override
    protected void onNewIntent (final Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        LogUtils.iTag("ChatActivity", "onNewIntent---");
        gameResult = intent.getStringExtra("gameResult");
        mGameBean = (GameBean) intent.getSerializableExtra("mGameBean");
        robotId = intent.getStringExtra("robotId");
        userId = intent.getStringExtra("userId");
        gameResult();
        mChatBottomView.post(new Runnable() {
            @Override
            public void run () {
                if (intent != null) {
                    if (intent.hasExtra("userId")) {
                        mSearchTime = intent.getLongExtra("jilu_id", 0);
                        isSearch = intent.getBooleanExtra("isserch", false);
                        mSearchMessagePacketId = intent.getStringExtra("packetId");
                        userId = intent.getStringExtra("userId");
                        // A different partner cannot be shown in this instance. It finishes and
                        // starts a new ChatActivity with only the userId extra, so search and game
                        // extras are not carried over.
                        if (!userId.equals(mFriend.getUserId())) {
                            finish(); // 结束页面重新打开
                            Intent intent1 = new Intent(mContext, ChatActivity.class);
                            intent1.putExtra("userId", userId);
                            startActivity(intent1);
                        }

                        // A search jump clears the list and reloads it around the searched
                        // message. mUnReadMsgNum still holds the count from the first launch.
                        if (isSearch) {
                            if (mChatMessageList.size() > 0) {
                                mChatMessageList.clear();
                            }
                            mChatContentPresenter.loadContentData(true, isSearch, mSearchTime, mSearchMessagePacketId, mUnReadMsgNum);
                        }

                    }
                }
            }
        });
    }

    /**
     * 监听物理按键 (返回键和音量键)
     */
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // Volume keys are consumed and always adjust STREAM_MUSIC with the system UI and a sound.
        // Back sends the leave notice and falls through to super, which leads to onBackPressed and
        // doBack. doBack's second offLineSendMessage call is stopped by mOffLineSent.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_BACK:
                offLineSendMessage();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed () {
        // When JVCideoPlayerStandardforchat.backPress() returns true, the back press is swallowed and the
        // chat stays open.
        if (!JVCideoPlayerStandardforchat.backPress()) {
            doBack();
        }
    }

    @Override
    protected void onResume () {
        super.onResume();
        // Every resume asks the server for the partner's info and re-reads mFriend locally in
        // refreshView.
        mChatPresenter.loadOtherUserInfo(mUserId);
        refreshView();

        //判断等待发送的内容不为空,并添加到输入框,显示到界面
        String waitTxt = SPUtils.getString(mContext, "WAIT_SEND" + mFriend.getUserId() + mLoginUserId, "");
        if (!TextUtils.isEmpty(waitTxt)) {
            // Newlines become CRLF before HtmlUtils turns the text into spans; the keyboard is
            // then opened with the cursor at the end of the draft.
            CharSequence content = HtmlUtils.transform200SpanString(StringUtil.replaceSpecialChar(waitTxt).replaceAll("\n", "\r\n"), true);
            mChatBottomView.getmChatEdit().setText(content);
            softKeyboardControl(true);
        }
    }

    @Override
    protected void onPause () {
        super.onPause();
        // Clears the stored draft only when the input is empty; non-empty input leaves the stored
        // value as it was.
        if (TextUtils.isEmpty(mChatBottomView.getmChatEdit().getText().toString())) {
            SPUtils.putString(mContext, "WAIT_SEND" + mFriend.getUserId() + mLoginUserId, "");
        }
        // "Empty" replaces the active chat id while paused; refreshView sets the partner id again
        // on the next resume.
        ModuleIM.setRingId("Empty");
        VoicePlayer.instance().stop();
    }

    @Override
    protected void onStop () {
        super.onStop();
        // Dismissing on stop means returning to the screen shows no dialog until a new result
        // arrives through onNewIntent.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Set when the partner leaves and cleared by gameResult. It blocks quick messages and is
     * reported by isOffLine.
     */
    boolean isLeave = false;

    /**
     * Set once the leave notice has gone out, so it is sent only once per screen.
     */
    private boolean mOffLineSent = false;

    public void setLeave (boolean leave) {
        isLeave = leave;
    }

    public boolean isLeave () {
        return isLeave;
    }

    /**
     * Tear-down happens before super.onDestroy. Burn-after-read messages for this partner are
     * deleted, listeners and the receiver removed, type 740 invites retyped to 12001, and the
     * leave notice sent. EventBus is unregistered last.
     */
    @Override
    protected void onDestroy () {
        LogUtils.iTag("ChatActivity", "onDestroy---");
        // Uses mFriend's id, so mFriend must be non-null by now, as it is after refreshView ran in
        // onResume.
        ChatMessageDao.getInstance().deleteReadDestroyChatMessage(mFriend.getUserId());
        ChangeBackgroundHelper.unRegistOnBackgroundChangeListener(CoreManager.requireSelf(ModuleIM.getContext()).getUserId() + mFriend.getUserId());
        JCVideoPlayer.releaseAllVideos();
        mChatBottomView.recordCancel();

        mChatContentView.removeVoicePlay();
        //取消事件消息监听
        IMListenerManager.getInstance().removeChatMessageListener(this);
        //取消正在聊天的Id号
        ModuleIM.setRingId("");
        mChatPresenter.stop();
        unregisterReceiver(mResendAfterOnNet);
        updateInviteIngType();
        // Usually does nothing, because back or doBack already sent the notice. It covers
        // destruction that skipped them.
        offLineSendMessage();
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
        //解除事件的注册
        EventBus.getDefault().unregister(this);
    }

    /**
     * msg_up_ll jumps to the first loaded message; msg_down_ll hides itself and jumps to the last,
     * for example position 29 of 30 messages.
     */
    @Override
    public void onClick (View v) {
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            doBack();
        } else if (id == R.id.msg_up_ll) {
            mChatContentView.moveToPosition(0);
        } else if (id == R.id.msg_down_ll) {
            mLlNewMsg.setVisibility(View.GONE);
            mChatContentView.moveToPosition(mChatMessageList.size() - 1);
        } else if (id == R.id.img_game) {
            // The game bottom sheet is built by ARouter path with the friend under "friend". The
            // cast assumes the route resolves to a DialogFragment.
            DialogFragment fragment = (DialogFragment) ARouter.getInstance().build("/game/GameBottomFragment")
                    .withSerializable("friend", mFriend).navigation();
            fragment.show(getSupportFragmentManager(), "bottomDialog");
        } else if (id == R.id.layout_chat_attention_btn) {
            // The attention bar is hidden right away; the callback ignores whether adding
            // succeeded.
            new AddFriendPresenter().addFriend(this, mFriend.getStatusFriend(), userId, false, new AddFriendPresenter.AddFriendCallback() {
                @Override
                public void isSucessed (boolean sucessed) {

                }
            });
            mLayoutAttention.setVisibility(View.GONE);
        } else if (id == R.id.img_chat_attention_del) {
            // Writes attention tag 1 for this friend in the database and hides the bar without
            // adding the friend.
            FriendDao.getInstance().updateFriendAttentionTag(mFriend.getUserId(), 1);
            mLayoutAttention.setVisibility(View.GONE);
        }
    }

    /**
     * 拍摄视频、照片等页面返回
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // RESULT_OK dispatches on the request code to a bottom-presenter send. Any other result
        // handles returns from the app settings page and from the red packet screen. Unmatched OK
        // codes call super and return at once, so super runs once per call.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ChatBottomPresenter.REQUEST_CODE_CAPTURE_PHOTO: // 拍照
                    if (mNewPhotoUri != null) {
                        mChatBottomPresenter.photograph(new File(mNewPhotoUri.getPath()));
                    }
                    break;
                // The album picker uses the literal request code 2.
                case 2: // 相册
                    if (data != null) {
                        // Paths are read from the picker result with Matisse.obtainPathResult, and
                        // photos and videos are sent together.
                        List<String> pathList = com.zhihu.matisse.Matisse.obtainPathResult(data);
                        mChatBottomPresenter.sendPhoneAndVidio(pathList);
                    } else {
                        ToastUtil.showToast(this, R.string.c_photo_album_failed);
                    }
                    break;
                case ChatBottomPresenter.REQUEST_CODE_SELECT_VIDEO: // 视频
                    // data is passed as is; the presenter receives whatever the video screen
                    // returned, null included.
                    mChatBottomPresenter.clickVideo(data);
                    break;
                case ChatBottomPresenter.REQUEST_CODE_SEND_COLLECTION: // 收藏
                    // Each selected collection item is sent as its own message, quoting
                    // mReplayMessage when a reply is pending.
                    ArrayList<CollectionEveryBean> mListData = data.getParcelableArrayListExtra("SelectCollectionKey");
                    if (mListData != null) {
                        for (int i = 0; i < mListData.size(); i++) {
                            mChatBottomPresenter.clickCollectionSend(mListData.get(i), mReplayMessage);
                        }
                    }
                    break;
                case ChatBottomPresenter.REQUEST_CODE_SELECT_Locate: // 位置选择
                    mChatBottomPresenter.clickLocate(data);
                    break;
                case ChatBottomPresenter.REQUEST_CODE_SELECT_FILE: // 文件发送
                    ArrayList<String> sendList = data.getStringArrayListExtra("AddMucFileActivity2_SELECT_FILES");
                    if (sendList != null) {
                        for (int i = 0; i < sendList.size(); i++) {
                            mChatBottomPresenter.sendFile(new File(sendList.get(i)));
                        }
                    }
                    break;
                case ChatBottomPresenter.REQUEST_CODE_SEND_CARD: // 名片
                    // Assumes the extra is a List of Friend; each card becomes a separate message
                    // in list order.
                    sendCards((List<Friend>) data.getSerializableExtra("FriendCardList"));
                    break;
                // Launched from the screenshot tip in initBottomView.
                case ChatBottomPresenter.REQUEST_CODE_QUICK_SEND: // 截图预览后发送
                    // The preview screen returns the screenshot path, which is sent as an image
                    // file.
                    String path = QuickSendPreviewActivity.parseResult(data);
                    mChatBottomPresenter.sendImage(new File(path));
                    break;
                case REQUEST_SETTING_CODE: // 设置
                    // 设置页面返回的截屏通知开关
                    if ((data != null) && data.hasExtra("screen_shots")) {
                        boolean shop = data.getBooleanExtra("screen_shots", false);
                        mChatPresenter.shouldOpenScreenShotNoticeWactherOrNot(shop);
                    }
                    break;
                case REQUEST_CODE_SEND_CONTACT: // 联系人
                    List<ContactsBean> parseResult = SendContactsActivity.parseResult(data);
                    // A null parse result means the contacts could not be read, so a data-error
                    // toast replaces the send.
                    if (parseResult == null) {
                        ToastUtil.showToast(mContext, R.string.simple_data_error);
                    } else {
                        mChatBottomPresenter.sendContacts(parseResult, mReplayMessage);
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
            }
        } else {
            /*--------- 录音权限返回 ---------*/
            if (requestCode == REQUEST_MICROPHONE_CODE) {
                // Returning from the system settings page gives a non-OK result, so the permission
                // is checked again rather than trusting resultCode.
                if (PermissionUtil.checkSelfPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                    // 返回录音权限后显示录音按钮
                    mChatBottomView.showVoiceBtn();
                }
            } else if (requestCode == REQUEST_CAMERA_CODE) {
                /*--------- 聊天界面拍照权限 ---------*/
                if (PermissionUtil.checkSelfPermissions(this, Manifest.permission.CAMERA)) {
                    mChatBottomPresenter.toVideoActivity();
                }
            } else if (requestCode == ChatBottomPresenter.REQUEST_CODE_SEND_RED && (data != null) && (data.getExtras() != null)) {
                // The red packet screen reports the new message id even on a non-OK result. The
                // stored message is appended and the list moves to the bottom after
                // updateContent's 200 ms delay.
                String messageId = data.getExtras().getString("messageId");
                ChatMessage message = ChatMessageDao.getInstance().getSingleMessage(messageId);
                if (message != null) {
                    mChatMessageList.add(message);
                    updateContent(true);
                }
            }
        }
        // Reached for every request code in both branches, except unmatched codes handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Android 6+ 权限申请回调
     */
    @Override
    public void onPermissionsGranted (int requestCode, List<String> list, boolean allGranted) {
        // Partial grants do nothing. Request code 1 shows the voice button, and any other fully
        // granted code opens the video capture screen.
        if (allGranted) {
            if (requestCode == 1) {
                mChatBottomView.showVoiceBtn();
            } else {
                mChatBottomPresenter.toVideoActivity();
            }
        }
    }

    @Override
    public void onPermissionsDenied (int requestCode, List<String> perms, boolean misPermissionAlert) {
        // deniedRequestPermissionsAgain chooses between a dialog that leads to app settings and a
        // plain toast. The permission name comes from the first denied entry only: [RECORD_AUDIO,
        // CAMERA] names the microphone.
        boolean deniedPermissions = PermissionUtil.deniedRequestPermissionsAgain(this, perms.toArray(new String[perms.size()]));
        String permissionName = "";
        if (perms.get(0).endsWith(Manifest.permission.RECORD_AUDIO)) {
            permissionName = getString(R.string.permission_microphone);
        } else if (perms.get(0).endsWith(Manifest.permission.CAMERA)) {
            permissionName = getString(R.string.permission_photo);
        }

        if (deniedPermissions) {
            TipDialog tipDialog = new TipDialog(this);
            final String finalPermissionName = permissionName;
            tipDialog.setmConfirmOnClickListener(getString(R.string.tip_reject_permission_place_holder, finalPermissionName), new TipDialog.ConfirmOnClickListener() {
                @Override
                public void confirm () {
                    // The settings page is opened with the matching request code, so
                    // onActivityResult rechecks the right permission on return.
                    if (requestCode == 1) {
                        PermissionUtil.startApplicationDetailsSettings(ChatActivity.this, REQUEST_MICROPHONE_CODE);
                    } else {
                        PermissionUtil.startApplicationDetailsSettings(ChatActivity.this, REQUEST_CAMERA_CODE);
                    }
                }
            });
            tipDialog.show();
        } else {
            ToastUtil.showToast(this, getString(R.string.tip_permission_reboot_place_holder, permissionName));
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtil receives this activity as its callbacks object, so the result reaches
        // onPermissionsGranted or onPermissionsDenied above.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void sendCards (List<Friend> cards) {
        // One card message per friend; a null list would throw here.
        for (int i = 0; i < cards.size(); i++) {
            mChatBottomPresenter.sendCard(cards.get(i));
        }
    }

    /*------------------- 聊天界面回调ACTION start ----------------------*/

    /**
     * 新消息回执处理
     *
     * @param fromUserId 消息发送人Id号
     * @param message    消息
     * @param isGroup    是否是群聊消息
     * @return 消息是否已被当前界面处理
     */
    @Override
    public boolean onNewMessage (String fromUserId, ChatMessage message, boolean isGroup) {

        // Group messages and null messages are left unhandled by returning false.
        if (isGroup || message == null) {
            return false;
        }

        // Type 10 resets the bottom bar's ban state and refreshes the other-session badge. This
        // runs before the partner check, so it happens for any sender.
        if (message.getType() == 10) {
            mChatBottomView.isBanned(false, 0);
            showTvNumLeft();
        }

        // 不是当前聊天，不处理
        if (!mFriend.getUserId().equals(fromUserId)) {
            return false;
        }

        //当消息列表停留在底部时，FloatButton不显示新消息提示
        if (isRecyclerviewOnTheBottom && !mChatContentView.isShowLongClickPpWindow()) {
            //无新消息
            mLlNewMsg.setVisibility(View.GONE);
        } else {
            // Away from the bottom, or with the long-press popup open, each arrival raises the
            // counter; three arrivals while scrolled up show 3 in the bubble.
            mNewMsgNum++;
            mDragBubbleView.setVisibility(View.VISIBLE);
            mDragBubbleView.setText(String.valueOf(mNewMsgNum));
            mLlNewMsg.setVisibility(View.VISIBLE);
        }

        //修改语音的状态
        updateVoiceSendAble();
        // Types 613 and 614 only change the friend status, 613 to 5 and 614 to 2. They are not
        // appended, and voice permission is recalculated from the new status.
        if (message.getType() == 613 || message.getType() == 614) {
            int friendStatus;
            if (message.getType() == 613) {
                friendStatus = 5;
            } else {
                friendStatus = 2;
            }
            mFriend.setStatus(friendStatus);
            updateVoiceSendAble();
            return false;
        }
        /** 阅后即焚 */
        if (message.getType() == 612) {
            // For type 612 from the partner, the friend is re-read from the local database by
            // mUserId to pick up its burn-after-read setting; the message itself is not shown.
            if (message.getFromUserId().equals(mFriend.getUserId())) {
                // 检测该好友是否开启阅后即焚并做处理
                Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mUserId);
                mFriend = friend;
                updateVoiceSendAble();
            }
            return false;
        }
        //正确的添加消息到消息列表
        if (fromUserId.equals(mLoginUserId) && !TextUtils.isEmpty
                (message.getToUserId()) && message.getToUserId().equals(mFriend.getUserId())) {
            //自己发的消息，发送状态满足默认值
            message.setMySend(true);
            // A message from the login user to this partner is forced to mySend with state 1
            // before it is appended, so it renders as an own, sent message.
            message.setMessageState(1);
            mChatMessageList.add(message);
            // Jumps to the bottom only when the content view says it should and no popup is open;
            // otherwise it refreshes in place using the new size.
            if (mChatContentView.shouldScrollToBottom() && !mChatContentView.isShowLongClickPpWindow()) {
                mChatContentView.notifyDataSetInvalidated(true);
            } else {
                mChatContentView.notifyDataSetInvalidated(mChatMessageList.size());
            }
            if (message.getType() == 84) {
                // Type 84 plays the shake animation; any non-zero argument selects shake_to.
                shakeAnimation(1);
            }
            return true;
        } else if (mFriend.getUserId().compareToIgnoreCase(fromUserId) == 0) { // 别人发送的消息
            mChatMessageList.add(message);
            if (isRecyclerviewOnTheBottom && !mChatContentView.isShowLongClickPpWindow()) {
                isRecyclerviewOnTheBottom = true;
                mChatContentView.notifyDataSetInvalidated(true);
            } else {
                mChatContentView.notifyDataSetInvalidated(mChatMessageList.size());
            }
            // 判断当前收到的消息是否是抖一抖的消息
            if (message.getType() == 84) {
                shakeAnimation(1);
            }
            return true;
        }
        return false;
    }

    private void updateVoiceSendAble () {
        // Voice is allowed for status 2 or 8, statusFriend 3, or partner id "10000". For example,
        // status 5 with statusFriend 0 disables it.
        if (mFriend.getStatus() == 2 ||
                mFriend.getStatus() == 8 ||
                mFriend.getStatusFriend() == 3 ||
                "10000".equals(mFriend.getUserId())) {
            mChatBottomView.updateCanSendVoice(true);
        } else {
            mChatBottomView.updateCanSendVoice(false);
        }
    }

    @Override
    public void onMessageSendStateChange (String toUserId, int messageState, String packetId) {
        // State 3 first creates a local type 10 tip from the partner, saves it under toUserId and
        // broadcasts for the session list; it is appended here only for this chat. Then the item
        // with packetId takes the new state and the list is re-sorted by timeSend. State 0 stops
        // at the match without any change.
        LogUtil.i("聊天界面收到的消息状态：" + messageState + "，" + packetId);
        if (TextUtils.isEmpty(packetId)) {
            return;
        }

        if (messageState == 3) {
            // 给出对方的警示即可
            ChatMessage message = new ChatMessage();
            message.setType(10);
            message.setFromUserId(toUserId);
            message.setContent("对方尚未回复你，你只能发送10条信息");
            message.setMessageState(messageState);
            message.setMySend(false);
            // The tip gets a dashless random UUID as packet id, so the loop below does not take it
            // for the message whose state changed.
            message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
            message.setTimeSend(TimeUtil.sk_time_current_time());

            ChatMessageDao.getInstance().saveNewSingleChatMessage(toUserId, message);

            AppBroadcast.broadcastMsgUiUpdate(ModuleIM.getContext());

            if (!toUserId.equals(mUserId)) {
                return;
            }

            mChatMessageList.add(message);
        }

        for (int i = 0; i < mChatMessageList.size(); i++) {
            ChatMessage message = mChatMessageList.get(i);
            if (packetId.equals(message.getPacketId())) {
                if (messageState == 0) {
                    return;
                }
                //更新该packetId的消息发送状态
                message.setMessageState(messageState);
                // There are two sort paths. With a type 95 newest item and a pending screenshot
                // notice, nulls are tolerated and the whole list rebinds. Otherwise the last index
                // is refreshed and pinned with a large negative offset.
                if (mChatMessageList.get(mChatMessageList.size() - 1).getType() == 95 && isSendScreenShotMsg) {
                    isSendScreenShotMsg = false;
                    //二次重新排序,
                    Collections.sort(mChatMessageList, new Comparator<ChatMessage>() {
                        @Override
                        public int compare (ChatMessage chatMessage, ChatMessage lastChatMessage) {
                            if (chatMessage != null && lastChatMessage != null) {
                                // Sorts by the sign of the timeSend difference: 1000 versus 2500
                                // gives -1500, so the older message comes first. Collections.sort
                                // is stable, so equal times keep their current order.
                                if ((chatMessage.getTimeSend() - lastChatMessage.getTimeSend()) < 0) {
                                    return -1;
                                } else if ((chatMessage.getTimeSend() - lastChatMessage.getTimeSend()) > 0) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            } else {
                                return 0;
                            }
                        }
                    });
                    mChatContentView.notifyDataSetChanged();
                } else {
                    //二次重新排序
                    Collections.sort(mChatMessageList, new Comparator<ChatMessage>() {
                        @Override
                        public int compare (ChatMessage chatMessage, ChatMessage lastChatMessage) {
                            if ((chatMessage.getTimeSend() - lastChatMessage.getTimeSend()) < 0) {
                                return -1;
                            } else if ((chatMessage.getTimeSend() - lastChatMessage.getTimeSend()) > 0) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    mChatContentView.notifyDataSetInvalidated(mChatMessageList.size() - 1);
                    ((LinearLayoutManager) mChatContentView.getLayoutManager()).scrollToPositionWithOffset(mChatMessageList.size() - 1, -10000);
                }
                break;
            }
        }
    }

    @Override
    public void onNewFriendSendStateChange (String userId, NewFriendMessage message, int sendState) {
        // Only send state 1 is forwarded, with the message's own packet id, to the presenter's
        // hello-message handling.
        if (sendState == 1) {
            mChatPresenter.onSendHelloMessageSuccess(message, message.getPacketId());
        }
    }

    @Override
    public boolean onNewFriend (NewFriendMessage message) {
        // Never claims new-friend messages, so they stay for other listeners.
        return false;
    }

    /*------------------- 聊天界面回调ACTION end ----------------------*/

    /**
     * 皮肤切换回调
     */
    @Override
    public void handle (boolean isReset, Drawable userDefined) {
        // ChangeBackgroundHelper calls this for the key registered in setBackground. Reset clears
        // the backdrop, calls setLightStatusBar(true) and applies colour backgrounds with the dark
        // chat style. Otherwise it applies drawables, the light style and userDefined as the
        // backdrop.
        Colorful.Builder builder = new Colorful.Builder(this)
                .textColor(R.id.tv_title_center, R.attr.chat_tv_title)
                .textColor(R.id.tv_online, R.attr.chat_tv_online)
                .imageViewbgDrawable(R.id.iv_title_left, R.attr.chat_iv_back)
                .imageViewbgDrawable(R.id.iv_title_right, R.attr.chat_iv_more)
                .backgroundColor(R.id.rl_chat_list, R.attr.chat_msg_list_bg)
                .imageViewbgDrawable(R.id.voice_img_btn, R.attr.chat_bottom_bar_voice)
                .imageViewbgDrawable(R.id.img_bottom_photo, R.attr.chat_bottom_bar_picture)
                .imageViewbgDrawable(R.id.img_bottom_camera, R.attr.chat_bottom_bar_camera)
                .imageViewbgDrawable(R.id.emotion_btn, R.attr.chat_bottom_bar_emoji)
                .imageViewbgDrawable(R.id.more_btn, R.attr.chat_bottom_bar_more)
                .imageViewbgDrawable(R.id.img_msg_send, R.attr.chat_bottom_bar_send);

        if (isReset) {
            LogUtil.d("isReset");
            StatusBarCompat.setLightStatusBar(getWindow(), true);
            builder
                    .backgroundColor(R.id.mergerStatus, R.attr.chat_toolbar_bg)
                    .backgroundColor(R.id.rl_chat_meun, R.attr.chat_bottom_bg)
                    .create().setTheme(R.style.chat_style_dark);
            ((ImageView) findViewById(R.id.chat_bg)).setImageDrawable(null);

        } else {
            StatusBarCompat.setLightStatusBar(getWindow(), false);
            builder
                    .backgroundDrawable(R.id.mergerStatus, R.attr.chat_toolbar_bg)
                    .backgroundDrawable(R.id.rl_chat_meun, R.attr.chat_bottom_bg)
                    .create().setTheme(R.style.chat_style_light);
            ((ImageView) findViewById(R.id.chat_bg)).setImageDrawable(userDefined);
        }

    }

    /*-------------------------- ChatContract.ChatView ACTION start----------------------------*/

    @Override
    public Friend getFriend () {
        return mFriend;
    }

    @Override
    public void setFriend (Friend friend) {
        mFriend = friend;
    }

    @Override
    public List<ChatMessage> getChatMessagesList () {
        // Returns the live list rather than a copy, so presenter changes appear once a notify call
        // reaches the content view.
        return mChatMessageList;
    }

    @Override
    public ChatMessage getReplayMessage () {
        return mReplayMessage;
    }

    @Override
    public void setReplayMessage (ChatMessage replayMessage) {
        mReplayMessage = replayMessage;
    }

    @Override
    public void onRefresh () {
        refreshView();
    }

    @Override
    public void onSwitchScreenShotNoice (boolean isOpen) {
        mChatPresenter.shouldOpenScreenShotNoticeWactherOrNot(isOpen);
    }

    @Override
    public void onShowUnReadView () {
        showTvNumLeft();
    }

    @Override
    public void onMoreSelect (boolean isSelected, int position) {
        moreSelected(isSelected, position);
    }

    @Override
    public void onBottomReset () {
        mChatBottomView.reset();
    }

    @Override
    public void onStartScreenShot () {
        // The flag picks the screenshot sort path in onMessageSendStateChange. If the list is
        // already at the bottom, it is refreshed and kept there so the notice stays visible.
        isSendScreenShotMsg = true;
        //判断当前是否能向下滚动,true表示可以向下滚动，即当前界面未展示到最底部,false表示当前界面处于界面的最底部
        if (!mChatContentView.canScrollVertically(1)) {
            //消息展示是处于最底部，即刚开始打开聊天就截屏，或推送过来就截屏
            mChatContentView.notifyDataSetInvalidated(true);
        }
    }

    @Override
    public void updateContent (final boolean isMoveToBottom) {
        // The refresh is delayed 200 ms and also reloads the partner's info, so callers that
        // append first and then call this see the new item.
        mChatContentView.postDelayed(new Runnable() {
            @Override
            public void run () {
                mChatContentView.notifyDataSetInvalidated(isMoveToBottom);
                mChatPresenter.loadOtherUserInfo(mUserId);
            }
        }, 200);
    }

    @Override
    public void updateContent (int position) {
        mChatContentView.notifyDataSetInvalidated(position);
    }

    @Override
    public void updateOnLineDescribe (String msg) {
        mTvOnline.setText(msg);
    }

    @Override
    public void onUpdateVoiceSendAble (boolean ableSend) {
        mChatBottomView.updateCanSendVoice(ableSend);
    }

    @Override
    public void changeOnLineState (boolean isOnline) {
        if (isOnline) {
            mTvOnline.setVisibility(View.VISIBLE);
        } else {
            mTvOnline.setVisibility(View.GONE);

        }
    }

    @Override
    public void changeChannelName (Friend friend) {
        mFriend = friend;
        if (mTvTitle.getText().toString().contains(InternationalizationHelper.getString("JX_OnLine"))) {
            // The title becomes the remark name, or the nickname when the remark is empty; remark
            // "" with nickname "Ann" shows Ann.
            mTvTitle.setText(TextUtils.isEmpty(mFriend.getRemarkName()) ? mFriend.getNickName() : mFriend.getRemarkName());

        } else {
            mTvTitle.setText(TextUtils.isEmpty(mFriend.getRemarkName()) ? mFriend.getNickName() : mFriend.getRemarkName());
        }
    }

    @Override
    public void showToastMsg (String msg) {
        ToastUtil.showToast(this, msg);
    }

    @Override
    public void finishActivity () {
        finish();
    }

    private boolean isShow;

    @Override
    public void moreSelected (boolean isSelected, int position) {
        // Entering multi-select hides back, badge and settings, shows Cancel and selects the
        // long-pressed message unless it is burn-after-read. Leaving restores them, the badge only
        // if it has text, and clears every selection. position is read only when entering, so
        // Cancel passes 0.
        isShow = isSelected;

        mChatBottomView.showMoreSelectMenu(isSelected);
        if (isSelected) {
            findViewById(R.id.iv_title_left).setVisibility(View.GONE);
            findViewById(R.id.tv_num_left).setVisibility(View.GONE);
            findViewById(R.id.iv_title_right).setVisibility(View.GONE);
            mTvTitleLeft.setVisibility(View.VISIBLE);
            if (mChatMessageList.get(position).getIsReadDel()) {
                // 如果是阅后即焚消息，逻辑上不给操作
            } else {
                mChatMessageList.get(position).setMoreSelected(true);
            }
        } else {
            findViewById(R.id.iv_title_left).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_title_right).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(((TextView) findViewById(R.id.tv_num_left)).getText().toString())) {
                findViewById(R.id.tv_num_left).setVisibility(View.VISIBLE);
            }
            mTvTitleLeft.setVisibility(View.GONE);
            // 如果不显示复选框，把集合中的数据取消选中状态
            for (int i = 0; i < mChatMessageList.size(); i++) {
                mChatMessageList.get(i).setMoreSelected(false);
            }
        }
        // 刷新列表显示复选框根据isSelected状态值转换
        mChatContentView.setIsShowMoreSelect(isSelected);
        // Keeps the list at the bottom if it was already there, so showing the checkboxes does not
        // shift the view.
        if (!mChatContentView.canScrollVertically(1)) {
            mChatContentView.notifyDataSetInvalidated(true);
        } else {
            mChatContentView.notifyDataSetInvalidated(false);
        }
    }

    @Override
    public void changeBackdrop (Object route) {
        // Accepts null to clear, a GifDrawable set directly, or a File or String loaded by Glide
        // with centre crop and the fez drawable on error. Any other type leaves the backdrop
        // unchanged.
        if (route == null) {
            mImgChatBg.setImageDrawable(null);
        } else if (route instanceof pl.droidsonroids.gif.GifDrawable) {
            mImgChatBg.setImageDrawable(((pl.droidsonroids.gif.GifDrawable) route));
        } else if (route instanceof File) {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.error(R.drawable.fez);
            requestOptions.centerCrop();
            Glide.with(this).load(((File) route)).apply(requestOptions).into(mImgChatBg);
        } else if (route instanceof String) {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.error(R.drawable.fez);
            requestOptions.centerCrop();
            Glide.with(this).load((String) route).apply(requestOptions).into(mImgChatBg);
        }
    }

    @Override
    public void onSendMessageReplay () {
        // Clears the pending reply after a send, so the next message does not quote the same one.
        mReplayMessage = null;
        mChatBottomView.resetReplay();
    }

    @Override
    public void showRedDialog (ChatMessage chatMessage) {
        RedDialogBean redBean = new RedDialogBean(chatMessage.getFromUserId(), chatMessage.getFromUserName(), chatMessage.getContent(), null);
        // Opening goes through the bottom presenter with the same message; the dialog is kept so
        // closeRedDialog can dismiss it.
        mRedDialog = new RedDialog(mContext, redBean, () -> mChatBottomPresenter.openRedPacket(chatMessage));
        mRedDialog.show();
    }

    @Override
    public void closeRedDialog () {
        if (mRedDialog != null) {
            mRedDialog.dismiss();
        }
    }

    @Override
    public void onShake (int shake) {
        shakeAnimation(shake);
    }

    @Override
    public void onHeaderRefreshingCompleted (boolean isDataSize) {
        // The header spinner always stops. When isDataSize is false, refresh and load-more are
        // re-enabled and the layout switches to SmartRefreshLayout's pure scroll mode.
        mRefreshLayout.finishRefresh();
        if (!isDataSize) {
            mRefreshLayout.setEnableRefresh(true);
            mRefreshLayout.setEnableLoadMore(true);
            mRefreshLayout.setEnablePureScrollMode(true);
        }
    }

    @Override
    public void onlyAllowAttentionSendMsg (boolean isOnly) {
        mIsOnlyAllowAttention = isOnly;
        // The follower-only rule reaches the bottom bar only when status is neither 5 nor 2.
        // Turning it off here does not reset the bar; refreshView does that.
        if (mIsOnlyAllowAttention) {
            //非关注好友，关注者
            if (mFriend.getStatus() != 5 && mFriend.getStatus() != 2) {
                mChatBottomView.isOnlyAllowAttentionSendMsg(isOnly);
            }
        }
    }

    @Override
    public void showOnlyAllowAttentionSendMsg (boolean isOnly) {
        mChatBottomView.isOnlyAllowAttentionSendMsg(isOnly);
    }

    @Override
    public void showBlackState (boolean isFriend) {
        mChatBottomView.updateBlack(isFriend);
    }

    @Override
    public boolean isOnlyAllowAttention () {
        return mIsOnlyAllowAttention;
    }

    /**
     * These sends go straight to the bottom presenter, which builds and sends the message.
     */
    @Override
    public void sendVideo (File video) {
        mChatBottomPresenter.sendVideo(video);
    }

    @Override
    public void sendImage (File file) {
        mChatBottomPresenter.sendImage(file);
    }

    @Override
    public void sendMessage (ChatMessage chatMessage) {
        mChatBottomPresenter.sendMessage(chatMessage);
    }

    @Override
    public void removeItemMessage (String packetId) {
        mChatContentView.removeItemMessage(packetId);
    }
    /*-------------------------- ChatContract.ChatView ACTION end----------------------------*/

    /*-------------------------- 回调ACTION start----------------------------*/

    /**
     * 聊天内容列表回复
     */
    @Override
    public void onContentReplay (ChatMessage content) {
        mChatBottomPresenter.clickReplay(content);
    }

    @Override
    public void onContentSetReplay (ChatMessage content) {
        mChatBottomView.setReplay(content);
    }

    /**
     * 重发
     */
    @Override
    public void onContentSendAgain (ChatMessage content) {
        // The presenter may refuse a resend; only allowed messages are sent again.
        if (!mChatBottomPresenter.isAllowSend(content)) {
            return;
        }
        mChatBottomPresenter.sendAgain(content);
    }

    /**
     * 撤回
     */
    @Override
    public void onContentMessageBack (ChatMessage chatMessage, int position) {
        mChatBottomPresenter.messageBack(chatMessage, position);
    }

    /**
     * 听筒/扬声器切换，更新标题图标并按需提示
     */
    @Override
    public void onSpeakphoneon (boolean isSpeakphoneOn, boolean showToast) {
        // The earpiece icon shows on the title only when the speaker is off: white over a custom
        // background, grey otherwise. Bounds must be set because setCompoundDrawables uses them as
        // given.
        boolean isSetBackground = ChangeBackgroundHelper.isSetBackground(mContext, mLoginUserId + mFriend.getUserId());
        Drawable drawable;
        if (!isSpeakphoneOn) {
            if (isSetBackground) {
                drawable = getResources().getDrawable(R.drawable.ic_ear_white);
            } else {
                drawable = getResources().getDrawable(R.drawable.ic_ear_gray);
            }
        } else {
            drawable = null;
        }
        if (drawable != null) {
            drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
        }
        mTvTitle.setCompoundDrawablePadding(0);
        mTvTitle.setCompoundDrawables(null, null, drawable, null);
        // Callers pass false for silent syncs such as refreshView, so the toast appears only on a
        // user switch.
        if (showToast) {
            Toast toast = Toast.makeText(mContext,
                    getResources().getString(isSpeakphoneOn ? R.string.toast_speakphone_on : R.string.toast_speakphone_off), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onContentChatVoiceReplay () {
        mChatBottomPresenter.onBottomClickVoice();
    }

    @Override
    public void offlineAll (int isRead) {
        // Retypes competitive game invites, meaning type 11000 with isCompeteGame 1, to 12001 and
        // prefixes the session preview. isRead 0 covers received invites plus own invites in a
        // temporary session; isRead 1 covers only own invites. The list rebinds once if any
        // competitive invite was seen.
        List<ChatMessage> chatMessages = mChatContentView.getmChatMessages();
        int flags = 0;
        for (int i = 0; i < chatMessages.size(); i++) {
            ChatMessage chatMsg = chatMessages.get(i);
            if (chatMsg.getType() == 11000) {
                GameInviteBean inviteBean = chatMsg.getObjectIdObject(GameInviteBean.class);
                if (inviteBean != null) {
                    // Compares as text, so isCompeteGame matches whether it yields the number 1 or
                    // the string "1".
                    if ("1".equals("" + inviteBean.getIsCompeteGame())) {
                        if (isRead == 0) {
                            if (chatMsg.isMySend() == false) {
                                updateChatMessageType(chatMsg.getPacketId(), 12001);
                                updateSession(inviteBean);
                            }
                            if (isTemporarySession()) {
                                if (chatMsg.isMySend()) {
                                    updateChatMessageType(chatMsg.getPacketId(), 12001);
                                    updateSession(inviteBean);
                                }
                            }
                        } else if (isRead == 1) {
                            if (chatMsg.isMySend()) {
                                updateChatMessageType(chatMsg.getPacketId(), 12001);
                                updateSession(inviteBean);
                            }
                        }

                        flags = 1;
                    }
                }
            }
        }
        if (flags != 0) {
            mChatContentView.notifyDataSetChanged();
        }

    }

    private void updateSession (GameInviteBean inviteBean) {
        // Uses the game name, or the title when the name is empty; name "" with title "Chess"
        // gives "[约玩失效]Chess" as the session preview.
        String content = inviteBean.getGameName();
        if (TextUtils.isEmpty(content)) {
            content = inviteBean.getTitle();
        }
        content = "[约玩失效]" + content;
        SessionDao.getInstance().updateContent(mFriend.getUserId(), content);
    }

    /**
     * 是否是临时会话
     */
    @Override
    public boolean isTemporarySession () {
        // statusFriend 0 or 1 counts as a temporary session, for example in offLineSendMessage and
        // offlineAll.
        return mFriend.getStatusFriend() == 0
                || mFriend.getStatusFriend() == 1;
    }

    @Override
    public boolean isOffLine () {
        return isLeave;
    }

    private void updateChatMessageType (String packetId, int type) {
        // Only messages already stored are retyped; the re-read copy is posted on EventBus so
        // listeners can refresh that item.
        if (ChatMessageDao.getInstance().hasSameMessage(packetId)) {
            ChatMessageDao.getInstance().updateMessageType(packetId, type);
            EventBus.getDefault().post(new EventMessageObj.EventUpdateChatMessage(ChatMessageDao.getInstance().getSingleMessage(packetId)));
        }
    }

    /**
     * 是否存在匹配中
     */
    public boolean isExistMatching () {
        List<ChatMessage> chatMessages = mChatContentView.getmChatMessages();
        for (int i = 0; i < chatMessages.size(); i++) {
            ChatMessage chatMsg = chatMessages.get(i);
            if (chatMsg.getType() == 11000) {
                GameInviteBean inviteBean = chatMsg.getObjectIdObject(GameInviteBean.class);
                if (inviteBean != null) {
                    int expiration = inviteBean.getExpiration();
                    // The offset is the time difference divided by 1000. A difference of 45000
                    // gives 45, which is below an expiration of 60, so the first such unexpired
                    // 11000 invite returns true.
                    int offset = (int) ((TimeUtil.sk_time_current_time() - chatMsg.getTimeSend()) / 1000);
                    // 判断匹配中
                    if (offset < expiration) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs on the main thread. Events for other partners are ignored, and a type 12001 from this
     * partner marks the partner as gone.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventInstantResult (EventMessageObj.EventInstantResult obj) {
        ChatMessage chatMessage = obj.getChatMessage();
        if (isOtherUserId(chatMessage) == false) {
            return;
        }
        if (chatMessage.getType() == 12001) {
            setLeave(true);
        }
    }

    private void updateInviteIngType () {
        List<ChatMessage> chatMessages = mChatContentView.getmChatMessages();
        for (int i = 0; i < chatMessages.size(); i++) {
            ChatMessage chatMsg = chatMessages.get(i);
            // Every type 740 message in the loaded list is retyped to 12001 as the screen closes.
            if (chatMsg.getType() == 740) {
                updateChatMessageType(chatMsg.getPacketId(), 12001);
            }
        }
    }

    /*-------------------------- 回调ACTION end----------------------------*/

    /*-------------------------- 自定义方法ACTION start----------------------------*/

    /**
     * 注册聊天背景变更监听，并根据底部栏位置调整主题
     */
    private void setBackground () {
        if (mFriend == null) {
            return;
        }
        // The listener key is the login user id followed by the partner id, the same key onDestroy
        // uses to unregister.
        String key = CoreManager.requireSelf((ModuleIM.getContext())).getUserId() + mFriend.getUserId();
        ChangeBackgroundHelper.registOnBackgroundChangeListener(getApplicationContext(), this, key);
        final RelativeLayout bootomChatMenu = findViewById(R.id.rl_chat_meun);
        // Global layout fires on every layout pass, keyboard show and hide included, so the bottom
        // bar theme is recomputed each time.
        bootomChatMenu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout () {
                int[] location = new int[2];
                bootomChatMenu.getLocationOnScreen(location);
                if (!once) {
                    once = true;
                }
                int y = ScreenUtil.getRealScreenHeight(mContext);// 重新获取屏幕高度，避免软键盘弹起影响高度
                Colorful.Builder builder = new Colorful.Builder(ChatActivity.this)
                        .imageViewbgDrawable(R.id.voice_img_btn, R.attr.chat_bottom_bar_voice)
                        .imageViewbgDrawable(R.id.img_bottom_photo, R.attr.chat_bottom_bar_picture)
                        .imageViewbgDrawable(R.id.img_bottom_camera, R.attr.chat_bottom_bar_camera)
                        .imageViewbgDrawable(R.id.emotion_btn, R.attr.chat_bottom_bar_emoji)
                        .imageViewbgDrawable(R.id.more_btn, R.attr.chat_bottom_bar_more)
                        .imageViewbgDrawable(R.id.img_msg_send, R.attr.chat_bottom_bar_send);

                // 底部控件最底端的y坐标 + 底部控件的高度 + 导航栏高度 == 屏幕高度,说明底部控件位于屏幕最底部
                // ----->全面屏导航栏会影响屏幕高度的获取，需要先判断是否开启了虚拟导航栏
                // ----->将导航栏的高度加上
                boolean[] booleen = ScreenUtil.isSystemUiVisible(getWindow());
                // For example, a bar top at 1700, height 120 and navigation bar 100 on a 1920-tall
                // screen sum to 1920, so the bar is docked. A raised keyboard moves the top and
                // breaks the equality.
                int navigationBarHeight = booleen[1] ? ScreenUtils.getNavigationBarHeight(mContext) : 0;
                //判断控件是否在同一平面
                if ((location[1] + bootomChatMenu.getHeight() + navigationBarHeight) != y) {
                    //不在同一平面  Edit光标被系统键盘遮挡，改变主题风格
                    if (ChangeBackgroundHelper.isSetBackground(mContext, CoreManager.requireSelf((ModuleIM.getContext())).getUserId() + mFriend.getUserId())) {
                        builder.backgroundColor(R.id.rl_chat_meun, R.attr.chat_bottom_bg).create().setTheme
                                (R.style.chat_style_dark);
                        //系统键盘弹起时，黑色主题时更换图片
                        Object tag = mChatBottomView.getTag();
                        // The bottom view's tag may hold a map from view id to drawable id. Only
                        // its first entry is applied because of the break.
                        if (tag != null && tag instanceof HashMap) {
                            HashMap<Integer, Integer> map = (HashMap<Integer, Integer>) tag;
                            if (map != null) {
                                for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                                    //代表View的resId
                                    Integer integer = entry.getKey();
                                    //代表的是drawable的resId
                                    Integer integer1 = entry.getValue();
                                    ((ImageView) mChatBottomView.findViewById(integer)).setImageDrawable(ContextCompat.getDrawable(mContext, integer1));
                                    break;
                                }
                            }
                        }
                    } else {
                        ((ImageView) findViewById(R.id.img_msg_send)).setImageResource(R.drawable.icon_chat_send_normal);
                    }
                } else {
                    // 在同一平面，恢复主题风格
                    if (ChangeBackgroundHelper.isSetBackground(mContext, CoreManager.requireSelf((ModuleIM.getContext())).getUserId() + mFriend.getUserId())) {
                        StatusBarCompat.setLightStatusBar(getWindow(), false);
                        builder
                                .backgroundDrawable(R.id.mergerStatus, R.attr.chat_toolbar_bg)
                                .backgroundDrawable(R.id.rl_chat_meun, R.attr.chat_bottom_bg)
                                .create().setTheme(R.style.chat_style_light);
                    } else {
                        ((ImageView) findViewById(R.id.img_msg_send)).setImageResource(R.drawable.icon_chat_send_normal);
                    }
                    // The tag is dropped once the bar is docked again, so the map does not return
                    // on the next keyboard pass.
                    mChatBottomView.setTag(null);
                }

                EditText editText = (EditText) findViewById(R.id.chat_edit);
                // A non-empty input always ends with the active send icon, whichever branch ran
                // above.
                if (editText != null && !TextUtils.isEmpty(editText.getText().toString())) {
                    ((ImageView) findViewById(R.id.img_msg_send)).setImageResource(R.drawable.icon_chat_send);
                }
            }
        });
    }

    /**
     * 初始化参数
     */
    private void initIntent () {
        // mUserId is overwritten with the "userId" extra, replacing what the injector set from
        // "mUserId".
        if (getIntent() != null) {
            //1v1聊天中，直接来自对方的用户id(可能不是好友)
            mUserId = getIntent().getStringExtra("userId");
            ModuleIM.setRingId(mUserId);
            isSearch = getIntent().getBooleanExtra("isserch", false);
            if (isSearch) {
                mSearchTime = getIntent().getLongExtra("jilu_id", 0);
                mSearchMessagePacketId = getIntent().getStringExtra("packetId");
            }
            isNotificationComing = getIntent().getBooleanExtra("is_notification_bar_coming", false);
            // A count above 20 shows the jump-to-top banner in initView.
            mUnReadMsgNum = getIntent().getIntExtra("new_msg_number", 0);
        }
        // 可能为null
        mFriend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mUserId);
        mSession = BaseHttpManager.getDBDao(SessionDao.class).getSession(mUserId);

    }

    /**
     * 初始化标题栏
     */
    private void initActionBar () {
        //头部左按钮
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        mTvNumLeft = (TextView) findViewById(R.id.tv_num_left);
        // Relies on mLoginUserId, already set because onCreate runs initData before this.
        showTvNumLeft();
        mImgTitleStatus = ((ImageView) findViewById(R.id.img_title_status));
        mTvTitleLeft = (TextView) findViewById(R.id.tv_title_left);
        mTvTitleLeft.setVisibility(View.GONE);
        mTvTitleLeft.setText(getString(R.string.cancel));
        mTvTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                moreSelected(false, 0);
            }
        });

        mTvOnline = (TextView) findViewById(R.id.tv_online);

        //中间标题
        mTvTitle = (TextView) findViewById(R.id.tv_title_center);
        load_more = findViewById(R.id.load_more);
        tvTitleBottom = findViewById(R.id.tv_title_bottom);

        mTvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Opens the partner's profile with userId and the two source-type extras.
                ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                        .withString("userId", userId)
                        .withString("KEY_FROM_ADD_TYPE", "6")
                        .withString("KEY_FROM_ADD_NEW_TYPE", "7").navigation();
            }
        });

        //右按钮
        ImageView imgSetting = (ImageView) findViewById(R.id.iv_title_right);
        imgSetting.setImageResource(R.drawable.ic_chat_more);
        imgSetting.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick (View v) {
                // The bottom bar is reset, and the settings screen opens 100 ms later. Its result
                // comes back under REQUEST_SETTING_CODE.
                mChatBottomView.reset();
                mChatBottomView.postDelayed(new Runnable() {
                    public void run () {
                        Intent intentPersonSetting = new Intent(ChatActivity.this, PersonSettingActivity.class);
                        intentPersonSetting.putExtra("ChatObjectId", mFriend.getUserId());
                        intentPersonSetting.putExtra("ReplyStatus", mFriend.getReplyStatus());
                        ChatActivity.this.startActivityForResult(intentPersonSetting, REQUEST_SETTING_CODE);
                    }
                }, 100);
            }
        });

        mImgChatBg = (ImageView) findViewById(R.id.chat_bg);
    }

    /**
     * Bottom padding of SizeUtils.dp2px(46f) applies only while the game button is visible and the last
     * message is own-sent. The adapter observer in initContentView re-runs this after every
     * change.
     */
    private void changeChatContentViewHeight () {
        if (imgGame.getVisibility() == View.VISIBLE) {
            if (mChatContentView.getLastChatMessage().isMySend()) {
                mChatContentView.setPadding(0, 0, 0, SizeUtils.dp2px(46f));
            } else {
                mChatContentView.setPadding(0, 0, 0, 0);
            }
        } else {
            mChatContentView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * 初始化控件
     */
    private void initView () {

        mLlUnRead = (LinearLayout) findViewById(R.id.msg_up_ll);
        mTvUnReadMsg = (TextView) findViewById(R.id.msg_up_tv);

        mLlNewMsg = (RelativeLayout) findViewById(R.id.msg_down_ll);
        mDragBubbleView = (DragBubbleView) findViewById(R.id.drag_bubble_view);
        mLayoutAttention = (RelativeLayout) findViewById(R.id.layout_chat_attention);
        mTvAttentionTitle = (TextView) findViewById(R.id.tv_chat_attention_title);
        mTvAttentionContent = (TextView) findViewById(R.id.tv_chat_attention_content);
        imgGame = (ImageView) findViewById(R.id.img_game);
        // Visible by default; refreshView hides it for partner id "10000" and recomputes the list
        // padding.
        imgGame.setVisibility(View.VISIBLE);
        imgGame.setOnClickListener(this);

        // msg_up_ll 控件是未读消息较多时的显示，提示有多少条新消息
        if (mUnReadMsgNum > 20) {
            // For example, 25 unread messages show the banner, while 20 or fewer do not.
            mTvUnReadMsg.setText(getString(R.string.new_message_count_place_holder, mUnReadMsgNum));
            mLlUnRead.setVisibility(View.VISIBLE);
        }
        // 新消息提示气泡的背景
        mDragBubbleView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_BDC2C8));
        // This drawable replaces the colour set on the line above as the bubble's background.
        mDragBubbleView.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.gray_bg));
        // initBottomView runs first because initContentView hands mChatBottomView to the content
        // view.
        initBottomView();
        initContentView();

        mLlNewMsg.setOnClickListener(this);

        mLlUnRead.setOnClickListener(this);

        findViewById(R.id.layout_chat_attention_btn).setOnClickListener(this);
        findViewById(R.id.img_chat_attention_del).setOnClickListener(this);
        // Registers for onNewMessage and send-state callbacks; onDestroy removes the listener.
        IMListenerManager.getInstance().addChatMessageListener(this);
    }

    /**
     * 聊天资源数据的初始化
     */
    private void initData () {
        mLoginUserId = CoreManager.requireSelf(ModuleIM.getContext()).getUserId();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The downloader root is the app dir, then the login user id, then the "Music" directory.
        Downloader.getInstance().init(ModuleBase.getAppDir() + File.separator + mLoginUserId + File.separator + Environment.DIRECTORY_MUSIC);
        // This is the only assignment. The list is shared by reference with the content view and
        // presenters, so it is cleared and refilled, never replaced.
        mChatMessageList = new ArrayList<>();
        mChatPresenter = new ChatPresenter(this);
        mChatPresenter.start();
        mChatContentPresenter = new ChatContentPresenter(this);
        mChatContentPresenter.start();
        mChatBottomPresenter = new ChatBottomPresenter(this);
        mChatBottomPresenter.start();

        /*-----本地没有该聊天对象时从服务器获取 start-----*/
        if (mFriend == null) {
            // Without a local friend record, the partner's info is requested through the presenter
            // instead.
            mChatPresenter.loadOtherUserInfo(mUserId);

        } else {
            if (isNotificationComing) {
                //从通知栏点击进入
                Intent intent = new Intent();
                // Opened from a notification: a broadcast carrying the friend is sent for other
                // components to handle.
                intent.putExtra("friend", mFriend);
                intent.setAction("com.evrinia.yueliao.module_basenotify_msg_subscript");
                sendBroadcast(intent);
            }
        }
        /*-----本地没有该聊天对象时从服务器获取 end-----*/
    }

    /**
     * 更新标题栏与相关的关注提示
     */
    private void updateHeadAttention () {
        //更新顶部标题与关注标记
        mFriend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mUserId);
        // Re-reads the friend; if there is no local record, the title icon and attention bar keep
        // their previous state.
        if (mFriend == null) {
            return;
        }
        //判断是否消息免打扰
        String changeBgKey = CoreManager.requireSelf(ModuleIM.getContext()).getUserId() + mFriend.getUserId();
        boolean configuration = ChangeBackgroundHelper.isSetBackground(mContext, changeBgKey);

        if (mFriend.getOfflineNoPushMsg() == 0) {
            mImgTitleStatus.setVisibility(View.GONE);
        } else {
            mImgTitleStatus.setVisibility(View.VISIBLE);
            if (configuration) {
                // 设置了背景 使用白色的
                mImgTitleStatus.setBackgroundResource(R.drawable.icon_no_disturbing_white);
            } else {
                // 未设置背景 使用灰色的
                mImgTitleStatus.setBackgroundResource(R.drawable.icon_no_disturbing_gray);
            }
        }
        //如果是非好友、且不是系统账号id，显示添加好友提示
        if (mFriend.getStatus() != 8 && mFriend.getStatusFriend() != 3 &&
                mFriend.getStatusFriend() != 4 &&
                mFriend.getStatusFriend() != 2 &&
                !"10000".equals(mFriend.getUserId())) {
            // Shown for all partners except status 8, statusFriend 2, 3 or 4, and id "10000".
            // Status 4 chooses the "they added you" wording.
            if (mFriend.getStatus() == 4) {
                mLayoutAttention.setVisibility(View.VISIBLE);
                mTvAttentionTitle.setText("对方添加了你，是否添加对方?");
                mTvAttentionContent.setText("成为好友后有机会听到对方的声音");
            } else {
                mLayoutAttention.setVisibility(View.VISIBLE);
                mTvAttentionTitle.setText("是否添加对方?");
                mTvAttentionContent.setText("成为好友才能使用语音功能");
            }
        } else {
            mLayoutAttention.setVisibility(View.GONE);
        }
    }

    /**
     * 设置顶部未读消息红点提醒标记
     */
    private void showTvNumLeft () {
        // 得到所有的未读数据
        int num_total = DatabaseHelper.getAllUnreadMessageNum(mLoginUserId);
        // 得到当前会话的未读数
        int num_total_session = SessionDao.getInstance().getSessionUnReadNumTotal(mUserId);
        // Other-session unread count is the total minus this session. Total 130 with 20 here gives
        // 110 and shows "99+"; 5 and 5 hide the badge. During multi-select, the text updates but
        // visibility is not forced.
        int unreadCount = num_total - num_total_session;
        if (unreadCount < 1) {
            mTvNumLeft.setVisibility(View.GONE);
        } else if (unreadCount > 99) {
            if (!isShow) {
                mTvNumLeft.setVisibility(View.VISIBLE);
            }
            mTvNumLeft.setText("99+");
        } else {
            if (!isShow) {
                mTvNumLeft.setVisibility(View.VISIBLE);
            }
            mTvNumLeft.setText(unreadCount + "");
        }
    }

    /**
     * 初始化聊天界面底部宫格
     */
    private void initBottomView () {
        mChatBottomView = (ChatBottomView) findViewById(R.id.chat_bottom_view);
        mChatBottomView.setChatBottomListener(mChatBottomPresenter);
        // The multi-select menu is created for this activity with false as its flag.
        mChatBottomView.setMoreSelectMenuListener(new ChatMoreSelectMenu(this, false));
        mChatBottomView.getmShotsLl().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                mChatBottomView.getmShotsLl().setVisibility(View.GONE);
                // Shots path comes from "screen_shots", defaulting to "No_Shots".
                String path = SPUtils.getString(mContext, "screen_shots", "No_Shots");
                // The tip hides itself once tapped, and the preview result is sent in
                // onActivityResult under REQUEST_CODE_QUICK_SEND.
                QuickSendPreviewActivity.startForResult(ChatActivity.this, path, ChatBottomPresenter.REQUEST_CODE_QUICK_SEND);
            }
        });
    }

    /**
     * 初始化聊天消息列表
     */
    private void initContentView () {
        mChatContentView = (ChatContentView) findViewById(R.id.chat_content_view);
        mChatContentView.setToUserId(mUserId);
        mChatContentView.setData(mChatMessageList);
        mChatContentView.setChatBottomView(mChatBottomView);
        mChatContentView.setMessageEventListener(mChatContentPresenter);
        // Every full data change re-runs the padding rule, so sending a message updates the space
        // kept for the game button.
        mChatContentView.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged () {
                super.onChanged();
                changeChatContentViewHeight();
            }
        });

        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_chat_content_layout);
        // 滑动阻尼设置1为无阻尼
        mRefreshLayout.setDragRate(1);
        mRefreshLayout.setEnableOverScrollBounce(false);//是否启用越界回弹
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh (@NonNull RefreshLayout refreshLayout) {
                // Pull-down loads older messages. isSearch is cleared so paging is no longer
                // anchored to the search target.
                isSearch = false;
                mChatContentPresenter.loadContentData(false, isSearch, mSearchTime, mSearchMessagePacketId, mUnReadMsgNum);
            }
        });
        mChatContentView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Reaching the first item hides the unread banner, because the user has scrolled
                // up past the unread messages.
                int firstCompletelyVisiblePos = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (firstCompletelyVisiblePos == 0) {
                    LogUtil.i("滑动到顶部");
                    if (mLlUnRead.getVisibility() == View.VISIBLE) {
                        mLlUnRead.setVisibility(View.GONE);
                    }
                }

                // 1:true表示可以向下滚动，即当前界面未展示到最底部,false表示当前界面处于界面的最底部
                if (!mChatContentView.canScrollVertically(1)) {// 滚到底部 false
                    LogUtil.i("滑动到底部");
                    // canScrollVertically(1) false means the list is at the bottom, so the
                    // new-message counter and bubble are reset.
                    isRecyclerviewOnTheBottom = true;
                    if (mLlNewMsg.getVisibility() == View.VISIBLE) {
                        mLlNewMsg.setVisibility(View.GONE);
                        mNewMsgNum = 0;
                        mDragBubbleView.setText("");
                        mDragBubbleView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Anywhere above the bottom, the down button shows even with no new messages,
                    // as a jump-to-latest control.
                    isRecyclerviewOnTheBottom = false;
                    if (mLlNewMsg.getVisibility() == View.GONE) {
                        mLlNewMsg.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged (@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtil.i("newState:" + newState);
                // mShouldScroll is only cleared when scrolling settles; nothing in this class sets
                // it.
                if (mShouldScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mShouldScroll = false;
                }
            }
        });

    }

    /**
     * 返回处理
     */
    private void doBack () {
        // Closes the keyboard, tells the session list to refresh, sends the leave notice once,
        // then finishes.
        mChatBottomView.closeKeyboard();
        AppBroadcast.broadcastMsgUiUpdate(mContext);
        offLineSendMessage();
        finish();
    }

    //-------------------------------------------------我的UI BEGIN-------------------------------------------------

    /**
     * 刷新聊天界面数据
     */
    private void refreshView () {
        // Re-reads the friend on each call; a local record is required here, because its fields
        // are used right away.
        mFriend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mUserId);
        String nickName = mFriend.getRemarkName();
        if (TextUtils.isEmpty(nickName)) {
            mTvTitle.setText(mFriend.getNickName());
        } else {
            mTvTitle.setText(nickName);
        }
        if (mFriend.getScreenShotNotice() != 0 && !mFriend.getUserId().equals("10000") && mFriend.getReplyStatus() == 2) {
            mFriend.getReplyStatus();
        }
        // Screenshot watching is switched off on every refresh; the settings result or
        // onSwitchScreenShotNoice turns it back on.
        mChatPresenter.shouldOpenScreenShotNoticeWactherOrNot(false);
        updateHeadAttention();
        // "SPEAKERPHONE_OFF" defaults to false, meaning speaker on; the icon is synced without a
        // toast.
        onSpeakphoneon(!SPUtils.getBoolean(mContext, "SPEAKERPHONE_OFF", false), false);
        //判断是否可发送语音
        updateVoiceSendAble();
        // With the follower-only rule on, sending is restricted when status is 0 or 1 or
        // statusFriend is not 0; otherwise the bar is unrestricted.
        if (mIsOnlyAllowAttention) {
            //非关注好友，关注者
            if (mFriend.getStatus() == 1 ||
                    mFriend.getStatus() == 0 ||
                    mFriend.getStatusFriend() != 0) {
                mChatBottomView.isOnlyAllowAttentionSendMsg(true);
            } else {
                mChatBottomView.isOnlyAllowAttentionSendMsg(false);
            }
        } else {
            mChatBottomView.isOnlyAllowAttentionSendMsg(false);
        }
        if (mFriend.getStatus() == 2
                || mFriend.getStatusFriend() == 3) {
            mChatBottomView.isFriend(true);
        } else {
            mChatBottomView.isFriend(false);
        }
        if ("10000".equals(mFriend.getUserId())) {
            mChatBottomView.isSystem(true);
        } else {
            mChatBottomView.isSystem(false);
        }
        // The burn-after-read setting is copied to the bottom presenter, so new messages follow
        // it.
        isReadDel = mFriend.getIsReadDestroy();
        // 设置阅后即焚状态
        mChatBottomPresenter.setReadDel(isReadDel);

        // 设置当前聊天对象id（通知栏提示音用到）
        ModuleIM.setRingId(mFriend.getUserId());

        // Partner id "10000" never gets the game button, so the list padding is recomputed at
        // once.
        if ("10000".equals(mFriend.getUserId())) {
            imgGame.setVisibility(View.GONE);
            changeChatContentViewHeight();
        }
        // Same strip logic as gameResult, but only when the strip already exists.
        if (mFriend.getStatusFriend() == 0) {
            //临时会话
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
                if (mDisposable != null) {
                    mDisposable.dispose();
                }
                mDisposable = BaseHttpManager.gameContentList().subscribe(result -> {
                    adapter.setNewData(result.getData());
                }, e -> {
                    LogUtil.i(e.getMessage());
                });
            }
        } else {
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * toggleSoftInput flips the current state, so the open path assumes the keyboard is hidden.
     * The 200 ms delay lets the restored text settle first.
     */
    private void softKeyboardControl (boolean isOpen) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm == null) {
            return;
        }

        if (isOpen) {
            // isOpen若返回true，则表示输入法打开
            mChatBottomView.postDelayed(new Runnable() {
                @Override
                public void run () {
                    // Skips the focus and toggle if the view was detached during the delay.
                    if (mChatBottomView.isAttachedToWindow()) {
                        mChatBottomView.getmChatEdit().requestFocus();
                        mChatBottomView.getmChatEdit().setSelection(mChatBottomView.getmChatEdit().getText().toString().length());
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); //打开软键盘
                    }
                }
            }, 200);
        } else {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); //关闭软件盘
        }
    }

    //--------------------------------------------------我的UI END-------------------------------------------------

    /*
     * 摇一摇效果
     */
    private void shakeAnimation (int time) {
        Animation operatingAnim = null;
        // Time 0 selects shake_from and any other value shake_to. One Animation instance runs on
        // the list, the bottom bar and the backdrop together.
        if (time == 0) {
            operatingAnim = AnimationUtils.loadAnimation(this, R.anim.shake_from);
        } else {
            operatingAnim = AnimationUtils.loadAnimation(this, R.anim.shake_to);
        }
        mChatContentView.startAnimation(operatingAnim);
        mChatBottomView.startAnimation(operatingAnim);
        mImgChatBg.startAnimation(operatingAnim);
    }

    private void offLineSendMessage () {
        // mOffLineSent makes this run once per instance, though back, doBack and onDestroy all
        // call it. It retypes own competitive invites, sends a type 12001 message to the partner,
        // and deletes a temporary session that had a game result.
        if (mOffLineSent) {
            return;
        }
        mOffLineSent = true;
        offlineAll(1);
        //发送离开通知给对方
        String userId = mFriend.getUserId();
        sendMessage(userId, 12001);
        if (isTemporarySession() == true) {
            if (TextUtils.isEmpty(gameResult) == false) {
                BaseHttpManager.getDBDao(SessionDao.class).deleteSession(userId);
                AppBroadcast.broadcastMsgUiUpdate(mContext);
            }
        }
    }

    private void sendMessage (String userId, int type) {
        // Builds an own-sent, state 1 message with a dashless UUID and the current time and hands
        // it to XChatHelper; it is not added to mChatMessageList.
        String meFriendUserId = UserInfoUtil.getCurrentUserInfo().getUserId();
        ChatMessage mChatMessage = new ChatMessage();
        mChatMessage.setFromUserId(meFriendUserId);
        mChatMessage.setFromUserName(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
        mChatMessage.setToUserId(userId);
        mChatMessage.setType(type);
        mChatMessage.setMySend(true);
        mChatMessage.setMessageState(1);
        mChatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        mChatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        XChatHelper.getInstance().sendChatMessage(mChatMessage);
    }
}
