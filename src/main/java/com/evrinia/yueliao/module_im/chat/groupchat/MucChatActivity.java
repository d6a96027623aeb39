/*
 * Activity for a group chat room. It reads the room JID and flags from the launching Intent, loads
 * the Group row from the local database, and wires three presenters (room-level, bottom input and
 * message list) to a ChatBottomView and a ChatContentView. All of them work on the single
 * mChatMessageList. IM events arrive through the ChatMessageListener and MucListener callbacks
 * registered in onCreate and removed in onDestroy; they edit that list and the title and banner
 * views. Presenters call back through the MucChatContract.ChatView methods to read state (group,
 * member, draft, search target) and to refresh views. Results from picker screens come back in
 * onActivityResult and are forwarded to the bottom presenter for sending.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.githang.statusbar.StatusBarCompat;
import com.evrinia.yueliao.camera_lib.util.ScreenUtils;
import com.evrinia.yueliao.download.Downloader;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.db.bean.VideoFile;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.db.helper.DatabaseHelper;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.ChangeBackgroundHelper;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.peimisson.PermissionUtil;
import com.evrinia.yueliao.module_base.base.util.skin.Colorful;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.sp.SharedPreferenceUtil;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.NetWorkUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.base.view.dialog.TipDialog;
import com.evrinia.yueliao.module_base.base.webview.WebViewActivity;
import com.evrinia.yueliao.module_base.funtion.audio.AudioManagerUtil;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer;
import com.evrinia.yueliao.module_base.funtion.collection.CollectionEveryBean;
import com.evrinia.yueliao.module_base.funtion.contact.bean.ContactsBean;
import com.evrinia.yueliao.module_base.funtion.message.ChatMessageListener;
import com.evrinia.yueliao.module_base.funtion.message.IMListenerManager;
import com.evrinia.yueliao.module_base.funtion.message.MucListener;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.other.dragBubbleView.DragBubbleView;
import com.evrinia.yueliao.module_base.funtion.other.redDialog.RedDialog;
import com.evrinia.yueliao.module_base.funtion.redpacket.RedDialogBean;
import com.evrinia.yueliao.module_base.funtion.video.view.VideoRecorderActivity;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.groupchat.presenter.MulChatBottomPresenter;
import com.evrinia.yueliao.module_im.chat.groupchat.presenter.MulChatContentPresenter;
import com.evrinia.yueliao.module_im.chat.groupchat.presenter.MulChatPresenter;
import com.evrinia.yueliao.module_im.chat.view.ChatBottomView;
import com.evrinia.yueliao.module_im.chat.view.ChatContentView;
import com.evrinia.yueliao.module_im.chat.view.ChatMoreSelectMenu;
import com.evrinia.yueliao.module_im.chat.view.SendContactsActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JVCideoPlayerStandardforchat;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Registered with ARouter under "/im/MucChatActivity". Besides its own UI, it is the callback
 * target for the presenters (ChatView), the IM listener manager, the background helper,
 * PermissionUtil and the card and member popups.
 */
@SuppressWarnings("ALL")
@Route(path = "/im/MucChatActivity")
public class MucChatActivity extends BaseActivity implements View.OnClickListener,
        ChangeBackgroundHelper.OnBackgroundChangeListener, PermissionUtil.OnRequestPermissionsResultCallbacks,
        ChatMessageListener, MucListener, MucChatContract.ChatView, SelectCardPopupWindow.SendCardS, SelectRoomMemberPopupWindow.SendMember {
    /**
     * Request code passed to the app settings page when microphone permission can no longer be
     * requested; onActivityResult rechecks RECORD_AUDIO when that page returns.
     */
    private static final int REQUEST_MICROPHONE_CODE = 1004;
    /**
     * Same as the microphone code, but for the camera: on return, onActivityResult opens the video
     * recorder if CAMERA is now granted.
     */
    private static final int REQUEST_CAMERA_CODE = 1009;
    /**
     * Video picker result; its "video_list" extra is a JSON array of VideoFile entries, each sent
     * as its own message.
     */
    private static final int REQUEST_CODE_SELECT_VIDEO = 3;
    /**
     * Contacts picker result, parsed by SendContactsActivity.parseResult and sent as one batch.
     */
    private static final int REQUEST_CODE_SEND_CONTACT = 21;
    // 发红包
    public static final int REQUEST_CODE_SEND_RED = 113;
    /**
     * GroupInfoActivity is started with this code; a RESULT_ROOM_CHANGED reply makes the room info
     * load again.
     */
    private static final int REQUEST_CODE_FOR_SETTING = 1111;
    /**
     * Screenshot preview result; the returned file path is sent as an image.
     */
    private static final int REQUEST_CODE_QUICK_SEND = 6;
    //多人聊天转发收藏
    public static final int REQUEST_CODE_SEND_COLLECTION = 4;
    /**
     * Location picker result carrying latitude, longitude, address and snapshot extras.
     */
    public static final int REQUEST_CODE_SELECT_Locate = 5;
    /**
     * File picker result; its "AddMucFileActivity2_SELECT_FILES" extra lists the paths to send.
     */
    public static final int REQUEST_CODE_SELECT_FILE = 7;
    /**
     * Card picker result; "FriendCardList" holds the Friend list passed to sendCardS.
     */
    public static final int REQUEST_CODE_SEND_CARD = 8;
    /**
     * Member picker used for @ mentions; the chosen member comes back as JSON in "roomMember".
     */
    public static final int REQUEST_CODE_SEND_AT = 9;
    public static final int RESULT_ALL_MEMBER_CODE = 1010;
    // 多人presenter
    private MulChatPresenter mMulChatPresenter;
    // 底部输入框presenter
    private MulChatBottomPresenter mMulChatBottomPresenter;
    // 消息RecyclerView presenter
    private MulChatContentPresenter mMulChatContentPresenter;
    /**
     * Message currently being replied to. setReplayMessage sets it and shows it on the bottom bar;
     * onSendMessageReplay clears it.
     */
    private ChatMessage mReplayMessage;
    /**
     * Room data from the last successful room-info result. It is null until onUpdateRoomInfo
     * stores one, and the group settings button reads its JID.
     */
    private MucRoomBean mMucRoomBean;
    /**
     * Notice last passed to onGroupNoticeChange(Notice). Clicking the notice banner stores its
     * time as the read time.
     */
    private MucRoomBean.Notice mNotice;
    /**
     * Member count last written to the title; onNickNameChange reuses it when the room is renamed.
     */
    private int mCurrentMemberNum;
    // 是否是来自通知栏跳转至此
    private boolean mIsNotificationComing;
    // 是否是从搜索界面跳来，定位到此
    private boolean mIsSearch;
    // 上次保存的消息序号
    private long mSearchTime;
    /**
     * Packet id of the message to position on when opened from search. It is read only when the
     * "isserch" extra is true.
     */
    private String mSearchMessagePacketId;
    // 未读消息数量
    private int mUnReadMsgNum;
    // 聊天内容界面，未读浮窗已经左下角的数字
    private LinearLayout mLlUnRead;
    /**
     * Invitation warning banner. onResume shows it again while text is stored under "WARN" + room
     * JID + user id; the close button clears that text.
     */
    private RelativeLayout mLlInvitationWarm;
    /**
     * Bar that jumps to the newest message. It is visible while the list is away from the bottom.
     */
    private RelativeLayout mLlNewMsg;
    private LinearLayout mLlNotice;
    private SmartRefreshLayout mRefreshLayout;
    private ChatBottomView mChatBottomView;
    private ChatContentView mChatContentView;
    private TextView mTvNumLeft;
    private ImageView mImgTitleStatus;
    private TextView mTvTitleLeft;
    private TextView mTvTitle;
    private TextView mTvNotice;
    private TextView mTvTitleNumber;
    // 聊天信息列表显示数据
    private List<ChatMessage> mChatMessageList;
    /**
     * Bottom menu container. Its global layout callback infers from its screen position whether
     * the keyboard is open.
     */
    private View mBottomChatMenu;
    private RelativeLayout mRlOpenGroupTips;
    // 小红点
    private DragBubbleView mDragBubbleView;
    // 邀请警告
    private TextView mTvWarnHint;
    // 为true表示列表已滑到最底部
    private boolean isRecyclerviewOnTheBottom = true;
    /**
     * Set when initData finds no local Group and finishes. onDestroy then returns before stopping
     * presenters and removing listeners.
     */
    private boolean mIsFriendNull = false;
    /**
     * True while multi-select mode is on; showTvNumLeft then updates the unread text without
     * making the badge visible.
     */
    private boolean mIsMoreSelect;
    /**
     * Messages that arrived while the list was away from the bottom or a long-press popup was
     * open. The drag bubble shows it, and the scroll listener zeroes it once the bottom is
     * reached.
     */
    private int mNewMsgNum;
    /**
     * Room JID. The ARouter injector fills it from the "mRoomJid" extra, and initIntent assigns it
     * again from the "userId" extra. Every listener callback compares incoming ids against it.
     */
    @Autowired
    public String mRoomJid;
    /**
     * Room id taken from the Group row. It is used for member lookups and, joined with the login
     * user id, as the key for the chat background.
     */
    private String mRoomId;
    private String mLoginUserId;

    private Group mGroup;
    private RoomMember mRoomMember;
    /**
     * Pending five-second send-state check started in onMessageSendStateChange. A new check
     * disposes the previous one, and onDestroy disposes whatever is left.
     */
    private Disposable disposabvle;
    /**
     * Optional "type" extra, passed on to GroupInfoActivity when it is non-empty.
     */
    private String type;
    // 声音管理器
    private AudioManagerUtil audioManagerUtil;
    /**
     * System audio service used by onKeyDown for the music stream volume. initData sets it only
     * after a group is found.
     */
    private AudioManager mAudioManager;
    /**
     * Red packet dialog currently shown. The open callback dismisses it through this field before
     * asking the presenter to open the packet.
     */
    private RedDialog mRedDialog;

    /**
     * 网络监听广播接收器
     */
    private BroadcastReceiver mResendAfterOnNet = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (NetWorkUtil.isConnected(MucChatActivity.this)) {
                    //网络连接成功
                    if (mChatMessageList == null || mChatMessageList.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < mChatMessageList.size(); i++) {
                        ChatMessage chatMessage = mChatMessageList.get(i);
                        if (chatMessage.getMessageState() == 0) {
                            if (chatMessage.isMySend()) {
                                // 重发前先修改消息状态
                                chatMessage.setMessageState(1);
                                mMulChatBottomPresenter.sendAgain(chatMessage);
                                Log.i("005f", "mResendAfterOnNet");

                                LogUtil.d("tester========重新发送断网前的信息" + mChatMessageList.get(i).getContent());
                            } else {
                                // Received messages are never resent; only their new state is
                                // written to the database.
                                chatMessage.setMessageState(1);
                                ChatMessageDao.getInstance().update(chatMessage);
                                LogUtil.d("tester========重新发送断网前的信息,不是自己发送的消息,不重复只修改状态" + mChatMessageList.get(i).getContent());
                            }
                        }
                        // 表示接收端收的消息未设为已读
                        if (!chatMessage.isSendRead()) {
                            ChatMessageDao.getInstance().updateMessageRead(chatMessage.getPacketId(), true);
                        }
                    }
                    // A single broadcast after the loop rather than one per message.
                    AppBroadcast.broadcastUpdateUi(ModuleIM.getContext());
                }
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "userId", the same key initIntent reads the room JID from, together with the
        // user's room nickname and a group flag.
        outState.putString("userId", mRoomJid);
        outState.putString("nickName", mGroup.getRoomMyNickName());
        outState.putBoolean("isGroupChat", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);
        audioManagerUtil = new AudioManagerUtil(ModuleIM.getContext());
        // Order matters here. initIntent must set mRoomJid before initData looks up the group.
        // initData creates the presenters that initView hands to the views as listeners.
        // initActionBar and initView read mGroup for the title and notice.
        initIntent();
        initData();
        initActionBar();
        initView();
        initRoomMember();
        // Asks the server for room info, which comes back in onUpdateRoomInfo, and loads the first
        // page of messages into mChatMessageList.
        mMulChatPresenter.getRoomInfo(mRoomId);
        mMulChatPresenter.loadData(true);
        // From here IM events arrive in onNewMessage, onMessageSendStateChange and the MucListener
        // methods; onDestroy removes both registrations.
        IMListenerManager.getInstance().addChatMessageListener(this);
        IMListenerManager.getInstance().addMucListener(this);
        // 这里带上当前房间id, 标识这一次加载的是那个房间的背景
        ChangeBackgroundHelper.registOnBackgroundChangeListener(getApplicationContext(), this, mLoginUserId + mRoomId);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 解决双指聊天界面消失问题
        if (ev.getActionIndex() > 0) {
            return true;
        } else {
            // An IllegalArgumentException thrown by normal dispatch is caught, and the event is
            // reported as consumed instead of crashing the screen.
            try {
                return super.dispatchTouchEvent(ev);
            } catch (IllegalArgumentException ex) {
                return true;
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        // Partial grants do nothing. Request code 1 is the microphone path and shows the voice
        // button; any other fully granted code opens the video recorder.
        if (isAllGranted) {
            if (requestCode == 1) {
                mChatBottomView.showVoiceBtn();
            } else {
                openVideo();
            }
        }
    }

    @Override
    public void onPermissionsDenied(final int requestCode, List<String> perms, boolean isAllDenied) {
        // 是否勾选禁止后不再询问
        boolean rationale = PermissionUtil.deniedRequestPermissionsAgain(this, perms.toArray(new String[perms.size()]));
        String permissionName = "";
        // Only the first denied permission picks the display name, and only RECORD_AUDIO and
        // CAMERA are mapped to one.
        if (perms.get(0).endsWith("android.permission.RECORD_AUDIO")) {
            permissionName = getString(R.string.permission_microphone);
        } else if (perms.get(0).endsWith("android.permission.CAMERA")) {
            permissionName = getString(R.string.permission_photo);
        }
        // When the system will no longer ask, a dialog leads to the app settings page; otherwise a
        // toast explains the permission is needed.
        if (rationale) {
            // 提示用户到系统设置页面开启权限
            TipDialog dialog = new TipDialog(this);
            dialog.setmConfirmOnClickListener(getString(R.string.tip_reject_permission_place_holder, permissionName), new TipDialog.ConfirmOnClickListener() {
                @Override
                public void confirm() {
                    // Request code 1 means the microphone, as in onPermissionsGranted, and
                    // anything else the camera. The settings page later returns to
                    // onActivityResult with the matching REQUEST_*_CODE.
                    if (requestCode == 1) {
                        // 跳转到应用权限系统设置页面
                        PermissionUtil.startApplicationDetailsSettings(MucChatActivity.this, REQUEST_MICROPHONE_CODE);
                    } else {
                        // 跳转到应用权限系统设置页面
                        PermissionUtil.startApplicationDetailsSettings(MucChatActivity.this, REQUEST_CAMERA_CODE);
                    }
                }
            });
            dialog.show();
        } else {
            ToastUtil.showToast(this, getString(R.string.tip_permission_reboot_place_holder, permissionName));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 处理 Android 6.0 权限
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onBackPressed() {
        // 关闭小视频
        if (JVCideoPlayerStandardforchat.backPress()) {
            return;
        }
        // 点击返回做的操作
        mMulChatPresenter.doBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // 调整音量
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // 调高声音
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // 调低声音
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
                return true;
        }
        mChatBottomView.closeKeyboard();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Handles the views registered in initListener, dispatched by view id.
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            mMulChatPresenter.doBack();
        } else if (id == R.id.tv_title_left) {
            // The left title text is the Cancel button shown during multi-select; tapping it
            // leaves that mode.
            onMoreSelect(false, 0);
        } else if (id == R.id.iv_title_right) {
            enterRoomInfo();
        } else if (id == R.id.msg_up_ll) {
            // Jumps to the first loaded message, where the unread run starts.
            mChatContentView.moveToPosition(0);
        } else if (id == R.id.msg_down_ll) {
            // Jumps to the newest message and hides the new-message bar.
            mChatContentView.moveToPosition(mChatMessageList.size() - 1);
            mLlNewMsg.setVisibility(View.GONE);
        } else if (id == R.id.tv_warn_details) {
            WebViewActivity.start(mContext, CoreManager.getConfig().STANDAR_ROOM);
        } else if (id == R.id.image_close) {
            mLlInvitationWarm.setVisibility(View.GONE);
            // Storing empty text keeps onResume from showing the warning again.
            SPUtils.putString(mContext, "WARN" + mRoomJid + mLoginUserId, "");
        } else if (id == R.id.llNotice) {
            // 群公告
            BaseHttpManager.getDBDao(GroupDao.class).updateGroupNoticeTime(mGroup.getjId(), mNotice.getTime());
            // 将公告清空
            BaseHttpManager.getDBDao(GroupDao.class).updateGroupNotice(mGroup.getjId(), "");
            mGroup.setNoticeTime(mNotice.getTime());
            mLlNotice.setVisibility(View.GONE);
        } else if (id == R.id.btn_group_set) {
            // 设置群聊
            startActivity(new Intent(MucChatActivity.this, SetOpenGroupActivity.class)
                    .putExtra("RoomJid", mMucRoomBean.getJid())
                    .putExtra("RoomId", mRoomMember.getRoomId()));
        } else if (id == R.id.img_close_open_group) {
            // 关闭提示
            mRlOpenGroupTips.setVisibility(View.GONE);
            ToastUtil.showToast(mContext, "可到 群聊信息-群管理 设置公开群聊");
            // Dismissing the tip is remembered per room id, so onUpdateRoomInfo stops querying the
            // outward room count.
            SharedPreferenceUtil.setOpenGroupTips(MucChatActivity.this, mRoomMember.getRoomId(), false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK results are dispatched by request code. Other results are then checked in
        // order: the all-members result code, returns from the microphone and camera settings
        // pages, a changed room from group info, and the red packet screen. Anything else goes to
        // super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_VIDEO:
                    if (data == null) {
                        return;
                    }
                    String videoListJson = data.getStringExtra("video_list");
                    List<VideoFile> videoFiles = JSON.parseArray(videoListJson, VideoFile.class);
                    if (videoFiles != null && videoFiles.size() != 0) {
                        for (VideoFile video : videoFiles) {
                            // Each entry needs a non-empty path to an existing file. Bad entries
                            // are reported and skipped, and the rest are sent one by one. An empty
                            // or unparsable list is only reported.
                            String path = video.getFilePath();
                            if (TextUtils.isEmpty(path)) {
                                ReportUtil.unreachable();
                                continue;
                            }
                            File file = new File(path);
                            if (!file.exists()) {
                                ReportUtil.unreachable();
                                continue;
                            }
                            sendVideo(file);
                        }
                    } else {
                        ReportUtil.unreachable();
                    }
                    break;
                // Request code 2 is the photo album. Matisse returns the chosen paths, which are
                // sent in one call.
                case 2:
                    // 选择照片发送
                    if (data != null) {
                        List<String> mSelected = com.zhihu.matisse.Matisse.obtainPathResult(data);
                        mMulChatBottomPresenter.sendPhoneAndVidio(mSelected);
                    } else {
                        ToastUtil.showToast(this, R.string.c_photo_album_failed);
                    }
                    break;
                case REQUEST_CODE_SEND_COLLECTION:
                //发送收藏
                ArrayList<CollectionEveryBean> collectionEveryBeans = data.getParcelableArrayListExtra("SelectCollectionKey");
                if (collectionEveryBeans != null) {
                    for (int i = 0; i < collectionEveryBeans.size(); i++) {
                        mMulChatBottomPresenter.sendCollection(collectionEveryBeans.get(i));
                    }
                }
                break;
                case REQUEST_CODE_QUICK_SEND:
                    // 截屏/录屏预览页 发送
                    String filePath = QuickSendPreviewActivity.parseResult(data);
                    sendImage(new File(filePath));
                    break;
                case REQUEST_CODE_SELECT_Locate:
                    // 选中位置信息
                    double latitude = data.getDoubleExtra("latitude", 0);
                    double longitude = data.getDoubleExtra("longitude", 0);
                    String address = data.getStringExtra("address");
                    String snapshot = data.getStringExtra("snapshot");
                    // A zero latitude or longitude, or a missing address or snapshot, is treated
                    // as a failed location: a toast is shown and nothing is sent.
                    if (latitude == 0 || longitude == 0 || TextUtils.isEmpty(address) || TextUtils.isEmpty(snapshot)) {
                        ToastUtil.showToast(mContext, InternationalizationHelper.getString("JXServer_CannotLocation"));
                        return;
                    }
                    //发送位置信息
                    mMulChatBottomPresenter.sendLocate(latitude, longitude, address, snapshot);
                    break;
                case REQUEST_CODE_SELECT_FILE:
                    //发送文件
                    ArrayList<String> paths = data.getStringArrayListExtra("AddMucFileActivity2_SELECT_FILES");
                    if (paths != null) {
                        // Each selected path becomes a separate file message.
                        for (int i = 0; i < paths.size(); i++) {
                            mMulChatBottomPresenter.sendFile(new File(paths.get(i)));
                        }
                    }
                    break;
                case REQUEST_CODE_SEND_CARD:
                    //发送名片
                    sendCardS((List<Friend>) data.getSerializableExtra("FriendCardList"));
                    break;
                case REQUEST_CODE_SEND_AT:
                    if (data == null) {
                        return;
                    }
                    // The member arrives as JSON; sendAtContent replaces the typed @ with a span
                    // for that member.
                    RoomMember roomMember = JSON.parseObject(data.getStringExtra("roomMember"), RoomMember.class);
                    sendAtContent(roomMember);
                    break;
                case REQUEST_CODE_SEND_CONTACT:
                    // 通讯录
                    List<ContactsBean> mList = SendContactsActivity.parseResult(data);
                    // A null list from parseResult means the result could not be read, so a data
                    // error toast is shown instead.
                    if (mList == null) {
                        ToastUtil.showToast(mContext, R.string.simple_data_error);
                    } else {
                        mMulChatBottomPresenter.sendContacts(mList);
                    }
                    break;
            }
        } else if (resultCode == RESULT_ALL_MEMBER_CODE) {
            // Matched on the result code whatever the request code was; inserts the "@全体成员 " span
            // tagged "alt_all".
            sendEveryOne("@全体成员 ");
        } else if (requestCode == REQUEST_MICROPHONE_CODE) {
            // 检查授权
            if (PermissionUtil.checkSelfPermissions(this, "android.permission.RECORD_AUDIO")) {
                mChatBottomView.showVoiceBtn();
            }
        } else if (requestCode == REQUEST_CAMERA_CODE) {
            // 检查授权
            if (PermissionUtil.checkSelfPermissions(this, "android.permission.CAMERA")) {
                openVideo();
            }
        } else if (requestCode == REQUEST_CODE_FOR_SETTING && resultCode == GroupInfoActivity.RESULT_ROOM_CHANGED) {
            // Group info reported a changed room, so the room info is fetched again.
            mMulChatPresenter.getRoomInfo(mRoomId);
        } else if (requestCode == REQUEST_CODE_SEND_RED) {
            // 发送红包后的回调
            if (data != null && data.getExtras() != null) {
                // The red packet screen returns the packet id of the message it saved. That
                // message is read from the database, appended, and the list refreshed with
                // scrolling to the bottom.
                String packetId = data.getExtras().getString("messageId");
                ChatMessage mChatMsg = ChatMessageDao.getInstance().getSingleMessage(packetId);
                if (mChatMsg != null) {
                    mChatMessageList.add(mChatMsg);
                    mChatContentView.notifyDataSetInvalidated(true);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While the chat is visible ModuleIM holds this room as the ring id; onPause replaces it
        // with "Empty".
        ModuleIM.setRingId(mRoomJid);

        // An invitation warning stored for this room and user is shown again on every resume until
        // the close button clears it.
        String warn = SPUtils.getString(mContext, "WARN" + mRoomJid + mLoginUserId, "");
        if (!TextUtils.isEmpty(warn)) {
            mLlInvitationWarm.setVisibility(View.VISIBLE);
            mTvWarnHint.setText(warn);
        }

        // 加载草稿
        mMulChatPresenter.loadDraftContent();

        // The Group row is reloaded on each resume so its shield, do-not-disturb and notice data
        // are current. If the row is gone, the title icons and speaker mode are left as they were.
        mGroup = BaseHttpManager.getDBDao(GroupDao.class).getGroup(mRoomJid);
        if (mGroup == null) {
            return;
        }
        // A custom background selects the white icon variants; the default background selects the
        // gray ones.
        boolean isChanged = ChangeBackgroundHelper.isSetBackground(mContext, mLoginUserId + mRoomId);
        // 初始化标题栏的屏蔽和免打扰图标
        String shieldSp = "shield_group_msg" + mRoomJid + CoreManager.requireSelf(ModuleIM.getContext()).getUserId();
        // Shielding takes precedence: its icon hides the do-not-disturb one, which is used only
        // when getOfflineNoPushMsg() is 1.
        if (SPUtils.getBoolean(mContext, shieldSp)) {
            mImgTitleStatus.setVisibility(View.VISIBLE);
            if (isChanged) {
                mImgTitleStatus.setBackgroundResource(R.mipmap.icon_block_group_white);
            } else {
                mImgTitleStatus.setBackgroundResource(R.mipmap.icon_blockgroup_gray);
            }
        } else {
            if (mGroup.getOfflineNoPushMsg() == 1) {
                mImgTitleStatus.setVisibility(View.VISIBLE);
                if (isChanged) {
                    mImgTitleStatus.setBackgroundResource(R.drawable.icon_no_disturbing_white);
                } else {
                    mImgTitleStatus.setBackgroundResource(R.drawable.icon_no_disturbing_gray);
                }
            } else {
                mImgTitleStatus.setVisibility(View.GONE);
            }
        }

        // 设置声音播放模式
        boolean isSpeakerphoneOn = !SPUtils.getBoolean(mContext, "SPEAKERPHONE_OFF", false);
        onSpeakphoneon(isSpeakerphoneOn, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 输入框没有内容时清空保存的草稿数据
        if (TextUtils.isEmpty(mChatBottomView.getmChatEdit().getText().toString())) {
            SPUtils.putListData(mContext, "WAIT_ALT_SEND" + mRoomJid, null);
            SPUtils.putString(mContext, "WAIT_SEND" + mRoomJid + mLoginUserId, "");
        }
        ModuleIM.setRingId("Empty");
        // 停止语音播放
        VoicePlayer.instance().stop();
        audioManagerUtil.setSpeakerphoneOn(true);
    }

    @Override
    protected void onDestroy() {
        // These steps run before the mIsFriendNull check, so they happen even when initData
        // stopped early without a group.
        ModuleIM.setRingId("");
        ChangeBackgroundHelper.unRegistOnBackgroundChangeListener(mLoginUserId + mRoomId);
        audioManagerUtil.release();
        if (mIsFriendNull) {
            return;
        }
        // Full cleanup runs only with a valid group: videos are released, a running voice
        // recording is cancelled, all three presenters are stopped, both IM listeners are removed,
        // and the pending send-state check is disposed.
        JCVideoPlayer.releaseAllVideos();
        if (mChatBottomView != null) {
            mChatBottomView.recordCancel();
        }
        mMulChatPresenter.stop();
        mMulChatContentPresenter.stop();
        mMulChatBottomPresenter.stop();
        IMListenerManager.getInstance().removeChatMessageListener(this);
        IMListenerManager.getInstance().removeMucListener(this);
        if (disposabvle != null) {
            disposabvle.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void handle(boolean isDefault, Drawable drawable) {
        if (isDefault) {
            // 恢复默认设置
            LogUtil.i("恢复默认设置");
            StatusBarCompat.setLightStatusBar(getWindow(), true);
            getColorfulBuilder().backgroundColor(R.id.mergerStatus, R.attr.chat_toolbar_bg)
                    .backgroundColor(R.id.rl_chat_meun, R.attr.chat_bottom_bg)
                    .create()
                    .setTheme(R.style.chat_style_dark);
            ((ImageView) findViewById(R.id.chat_bg)).setImageDrawable(null);
            return;
        }
        LogUtil.d("setBackground");
        StatusBarCompat.setLightStatusBar(getWindow(), false);
        getColorfulBuilder()
                .backgroundDrawable(R.id.mergerStatus, R.attr.chat_toolbar_bg)
                .backgroundDrawable(R.id.rl_chat_meun, R.attr.chat_bottom_bg)
                .create()
                .setTheme(R.style.chat_style_light);
        ((ImageView) findViewById(R.id.chat_bg)).setImageDrawable(drawable);
    }

    @Override
    public void sendAtContent(RoomMember member) {
        int index = mChatBottomView.getmChatEdit().getSelectionStart();
        // 删除光标前输入的@字符
        mChatBottomView.getmChatEdit().getText().delete(index - 1, index);
        String name = "@" + member.getUserName() + " ";
        mChatBottomView.getmChatEdit().addSpan(name, member.getUserId());
        mChatBottomView.getmChatEdit().setSelection(mChatBottomView.getmChatEdit().getText().toString().length());
        mChatBottomView.getmChatEdit().setFocusable(true);
        mChatBottomView.getmChatEdit().setFocusableInTouchMode(true);
        mChatBottomView.getmChatEdit().requestFocus();
        AppUtil.openKeyboard(this);
    }

    @Override
    public void sendEveryOne(String name) {
        int index = mChatBottomView.getmChatEdit().getSelectionStart();
        mChatBottomView.getmChatEdit().getText().delete(index - 1, index);
        mChatBottomView.getmChatEdit().addSpan(name, "alt_all");
        mChatBottomView.getmChatEdit().setSelection(mChatBottomView.getmChatEdit().getText().toString().length());
        mChatBottomView.getmChatEdit().setFocusable(true);
        mChatBottomView.getmChatEdit().setFocusableInTouchMode(true);
        mChatBottomView.getmChatEdit().requestFocus();
        AppUtil.openKeyboard(this);
    }

    @Override
    public void sendImage(File imageFile) {
        mMulChatBottomPresenter.sendImage(imageFile);
    }

    @Override
    public void sendAgain(ChatMessage chatMessage) {
        // 重发
        mMulChatBottomPresenter.sendAgain(chatMessage);
    }

    @Override
    public void sendVideo(File file) {
        mMulChatBottomPresenter.sendVideo(file);
    }

    @Override
    public void sendCardS(List<Friend> mList) {
        if (mList == null) {
            return;
        }
        for (int i = 0; i < mList.size(); i++) {
            mMulChatBottomPresenter.sendCard(mList.get(i));
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onMessageSendStateChange(String toUserId, int messageState, String packetId) {
        // Events without a packet id cannot be matched to a message and are dropped.
        if (TextUtils.isEmpty(packetId)) {
            return;
        }

        // 对方尚未回复时，插入一条发送条数限制的提示消息
        if (messageState == 3) {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setType(10);
            chatMessage.setFromUserId(toUserId);
            chatMessage.setContent("对方尚未回复你，你只能发送10条信息");
            chatMessage.setMessageState(messageState);
            chatMessage.setMySend(false);
            // A random UUID with the dashes removed gives the notice its own packet id.
            chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
            chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
            ChatMessageDao.getInstance().saveNewSingleChatMessage(toUserId, chatMessage);
            AppBroadcast.broadcastMsgUiUpdate(ModuleIM.getContext());
            if (!toUserId.equals(mRoomJid)) {
                return;
            }
        }
        for (int i = 0; i < mChatMessageList.size(); i++) {
            // 跳过列表首条类型为0的消息
            if (i == 0 && mChatMessageList.get(i).getType() == 0) {
                continue;
            }
            ChatMessage chatMessage = mChatMessageList.get(i);
            if (chatMessage != null && TextUtils.equals(packetId, chatMessage.getPacketId())) {
                if (messageState == 0) {
                    // Only one check runs at a time: a new state-0 event cancels any earlier
                    // pending one.
                    if (disposabvle != null && !disposabvle.isDisposed()) {
                        disposabvle.dispose();
                    }
                    // 5秒后状态仍未变为1则标记为2
                    disposabvle = Single.just(0).delay(5, TimeUnit.SECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(tick -> {
                                // The state is read when the timer fires. A confirmation to state
                                // 1 within the five seconds prevents the change; otherwise the
                                // message is set to 2 in memory and in the database.
                                if (chatMessage.getMessageState() != 1) {
                                    chatMessage.setMessageState(2);
                                    ChatMessageDao.getInstance().updateMessageSendState(packetId, 2);
                                    mChatContentView.notifyDataSetInvalidated(mChatMessageList.size() - 1);
                                }
                            });
                    return;
                } else {
                    chatMessage.setMessageState(messageState);
                    // Sorts ascending by getTimeSend, and null entries compare as equal. The
                    // subtraction is used only for its sign: send times 100 and 250 give -1, so
                    // the earlier message comes first.
                    Collections.sort(mChatMessageList, new Comparator<ChatMessage>() {
                        @Override
                        public int compare(ChatMessage o1, ChatMessage o2) {
                            if (o1 != null && o2 != null) {
                                return (o1.getTimeSend() - o2.getTimeSend() < 0) ? -1 : (o1.getTimeSend() - o2.getTimeSend() > 0) ? 1 : 0;
                            } else {
                                return 0;
                            }
                        }
                    });
                    mChatContentView.notifyDataSetInvalidated(mChatMessageList.size() - 1);
                    ((LinearLayoutManager) mChatContentView.getLayoutManager()).scrollToPositionWithOffset(mChatMessageList.size() - 1, -10000);
                    return;
                }
            }
        }
    }

    @Override
    public boolean onNewMessage(String fromUserId, ChatMessage message, boolean isGroupMsg) {
        if (message == null) {
            return false;
        }
        if (!mRoomJid.equals(fromUserId)) {
            return false;
        }
        // At the bottom with no long-press popup open, the new-message bar is hidden. Otherwise
        // the arrival is counted in the bubble, even if the duplicate check below then drops it.
        if (isRecyclerviewOnTheBottom && !mChatContentView.isShowLongClickPpWindow()) {
            mLlNewMsg.setVisibility(View.GONE);
        } else {
            mNewMsgNum++;
            mDragBubbleView.setVisibility(View.VISIBLE);
            mDragBubbleView.setText(String.valueOf(mNewMsgNum));
            mLlNewMsg.setVisibility(View.VISIBLE);
        }
        // 列表中已有相同packetId的消息则不重复添加
        if (mChatMessageList.size() > 1) {
            for (int i = 1; i < mChatMessageList.size(); i++) {
                if (mChatMessageList.get(i) != null && TextUtils.equals(mChatMessageList.get(i).getPacketId(), message.getPacketId())) {
                    return true;
                }
            }
        }
        // When the message names a preMessageId, every listed entry with that packet id is
        // replaced by a fresh copy from the database. A type-0 entry at index 0 is skipped.
        if (!TextUtils.isEmpty(message.getPreMessageId())) {
            ChatMessage chatMessage = ChatMessageDao.getInstance().getSingleMessage(message.getPreMessageId());
            if (chatMessage != null) {
                for (int i = 0; i < mChatMessageList.size(); i++) {
                    if (mChatMessageList.get(i) != null && !(i == 0 && mChatMessageList.get(i).getType() == 0)) {
                        if (TextUtils.equals(mChatMessageList.get(i).getPacketId(), message.getPreMessageId())) {
                            mChatMessageList.set(i, chatMessage);
                        }
                    }
                }
            }
        }

        if (mRoomJid.compareToIgnoreCase(fromUserId) == 0) {
            // At the bottom, the message is appended and the list refreshed with scrolling to the
            // end. Otherwise it is appended and refreshed with the new list size as position,
            // without that scroll.
            if (isRecyclerviewOnTheBottom && !mChatContentView.isShowLongClickPpWindow()) {
                mChatMessageList.add(message);
                isRecyclerviewOnTheBottom = true;
                mChatContentView.notifyDataSetInvalidated(true);
            } else {
                mChatMessageList.add(message);
                mChatContentView.notifyDataSetInvalidated(mChatMessageList.size());
            }
            return true;
        }
        return false;
    }

    @Override
    public void onMyBeDelete(final String toUserId) {
        // 自己被踢出群聊
        if (TextUtils.equals(toUserId, mRoomJid)) {
            Toast.makeText(this, R.string.tip_been_kick_self, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onDeleteMucRoom(final String toUserId, final String nickName) {
        // 群主解散群
        if (TextUtils.equals(toUserId, mLoginUserId) && TextUtils.equals(nickName, mRoomJid)) {
            Toast.makeText(this, R.string.tip_group_been_disbanded, Toast.LENGTH_SHORT).show();
            finish();
        } else if (TextUtils.equals(nickName, mRoomJid)) {
            onBottomBanned(true, R.string.tips_for_dismiss_group);
        }
    }

    @Override
    public void onNickNameChange(String fromUserId, String nickName, String oldNickName) {
        if (TextUtils.equals(fromUserId, mRoomJid)) {
            if (TextUtils.equals(nickName, "ROOMNAMECHANGE")) {
                mGroup.setRoomName(oldNickName);
                updateMemberCount(mCurrentMemberNum);
            } else {
                if (TextUtils.equals(nickName, mLoginUserId)) {
                    mGroup.setRoomMyNickName(oldNickName);
                    mChatContentView.setCurGroup(true, oldNickName);
                }
                for (int i = 0; i < mChatMessageList.size(); i++) {
                    if (!(i == 0 && mChatMessageList.get(i).getType() == 0)) {

                        if (TextUtils.equals(mChatMessageList.get(i).getFromUserId(), nickName)) {
                            mChatMessageList.get(i).setFromUserName(oldNickName);
                        }
                    }
                }
                mChatContentView.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onMyVoiceBanned(String toUserId, long banTime) {
        if (toUserId == null || !TextUtils.equals(toUserId, mRoomJid)) {
            return;
        }
        mGroup.setRoomTalkTime(banTime);
        onUpdateBannedStatus();
    }

    @Override
    public Group getGroup() {
        return mGroup;
    }

    @Override
    public void setGroup(Group mGroup) {
        this.mGroup = mGroup;
    }

    @Override
    public void setRoomMember(RoomMember roomMember) {
        this.mRoomMember = roomMember;
    }

    @Override
    public RoomMember getRoomMember() {
        return mRoomMember;
    }

    @Override
    public Editable getChatEditable() {
        // Returns the live Editable of the input, so changes made through it show directly in the
        // text box.
        return mChatBottomView.getmChatEdit().getText();
    }

    @Override
    public void setChatEditContent(String content) {
        // Replaces the whole input text.
        mChatBottomView.getmChatEdit().setText(content);
    }

    @Override
    public void setChatEditContent(String content, String userId) {
        // Adds content as a span bound to userId through the edit's addSpan.
        mChatBottomView.getmChatEdit().addSpan(content, userId);
    }

    @Override
    public boolean isSearch() {
        return mIsSearch;
    }

    @Override
    public void setIsSearch(boolean isSearch) {
        this.mIsSearch = isSearch;
    }

    @Override
    public long getSearchTime() {
        return mSearchTime;
    }

    @Override
    public int getUnReadMsgNum() {
        return mUnReadMsgNum;
    }

    @Override
    public String getSearchMessagePacketId() {
        return mSearchMessagePacketId;
    }

    @Override
    public ChatMessage getReplayMessage() {
        return mReplayMessage;
    }

    @Override
    public void setReplayMessage(ChatMessage mReplayMessage) {
        this.mReplayMessage = mReplayMessage;
        if (mReplayMessage != null) {
            mChatBottomView.setReplay(mReplayMessage);
        }
    }

    @Override
    public void onSendMessageReplay() {
        mReplayMessage = null;
        mChatBottomView.resetReplay();
    }

    @Override
    public List<ChatMessage> getChatMessagesList() {
        return mChatMessageList;
    }

    @Override
    public void onReceiveMessageReadChange(String userId) {
        mChatContentView.notifyDataSetChangeRedMessageStatus(userId);
    }

    @Override
    public void onMoreSelect(boolean bool, int position) {
        mChatBottomView.showMoreSelectMenu(bool);
        mIsMoreSelect = bool;
        if (bool) {
            findViewById(R.id.iv_title_left).setVisibility(View.GONE);
            findViewById(R.id.tv_num_left).setVisibility(View.GONE);
            mTvTitleLeft.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_title_right).setVisibility(View.GONE);
            // position must be a valid index into mChatMessageList.
            mChatMessageList.get(position).setMoreSelected(true);
        } else {
            findViewById(R.id.iv_title_left).setVisibility(View.VISIBLE);
            TextView unRead = (TextView) findViewById(R.id.tv_num_left);
            if (!TextUtils.isEmpty(unRead.getText().toString())) {
                findViewById(R.id.tv_num_left).setVisibility(View.VISIBLE);
            }
            mTvTitleLeft.setVisibility(View.GONE);
            findViewById(R.id.iv_title_right).setVisibility(View.VISIBLE);
            for (int i = 0; i < mChatMessageList.size(); i++) {
                if (!(i == 0 && mChatMessageList.get(i).getType() == 0)) {
                    mChatMessageList.get(i).setMoreSelected(false);
                }
            }
        }
        mChatContentView.setIsShowMoreSelect(bool);
        if (!mChatContentView.canScrollVertically(1)) {
            // 第一个参数是是否滚动到最底部
            mChatContentView.notifyDataSetInvalidated(true);
        } else {
            mChatContentView.notifyDataSetInvalidated(false);
        }
    }

    @Override
    public void onShowUnReadView() {
        showTvNumLeft();
    }

    @Override
    public void onRefreshCompleted(boolean isEnd) {
        mRefreshLayout.finishRefresh();
        if (!isEnd) {
            mRefreshLayout.setEnableRefresh(true);
            mRefreshLayout.setEnableLoadMore(true);
            mRefreshLayout.setEnablePureScrollMode(true);
        }
    }

    @Override
    public void onSetGroupOpenSuccess(boolean initData, String name) {
        // 设置群聊成功
        if (initData == true) {
            mRlOpenGroupTips.setVisibility(View.GONE);
        }
        mTvTitle.setText(name);
    }

    @Override
    public void onUpdateRoomInfo(ObjectResult<MucRoomBean> result) {

        if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
            mMucRoomBean = result.getData();
            if (mMucRoomBean == null || mMucRoomBean.getMember() == null) {
                mLlNotice.setVisibility(View.GONE);
                BaseHttpManager.getDBDao(GroupDao.class).updateGroupStatus(mMucRoomBean.getJid(), 1);
                mChatBottomView.isBanned(true, R.string.tips_for_remove_from_group);
                return;
            }

            UserHeadImageDao.getInstance().saveUserAvatar(mMucRoomBean.getJid(), mMucRoomBean.getoGroupHeads(), mMucRoomBean.gettGroupHeads());
            findViewById(R.id.iv_title_right).setEnabled(true);
            // 群主且满足条件时，查询是否需要显示公开群聊提示
            if (mMucRoomBean.getMember().getRole() == 1 && mMucRoomBean.getIsLook() == 1 && SharedPreferenceUtil.getOpenGroupTips
                    (MucChatActivity.this, mRoomId)) {
                mMulChatPresenter.queryOutwardRoomCount();
            } else {
                mRlOpenGroupTips.setVisibility(View.GONE);
            }

            // getS() equal to -1 stops after the avatars and tip, before any name, status, ban or
            // role update.
            if (mMucRoomBean.getS() == -1) {
                return;
            }

            mGroup.setRoomName(mMucRoomBean.getName());
            mMulChatPresenter.updateRoomMember(mMucRoomBean, false);

            mGroup.setStatus(0);
            BaseHttpManager.getDBDao(GroupDao.class).updateGroupStatus(mMucRoomBean.getJid(), 0);
            // 更新我的禁言时间
            BaseHttpManager.getDBDao(GroupDao.class).updateRoomTalkTime(mMucRoomBean.getJid(), mMucRoomBean.getMember().getTalkTime());

            // Going through onMyVoiceBanned updates the in-memory talk time and the input bar
            // together.
            onMyVoiceBanned(mGroup.getjId(), mMucRoomBean.getMember().getTalkTime());

            if (mMucRoomBean.getMember() != null) {
                // Saved under "shield_group_msg" + JID + user id, the key onResume reads for the
                // title icon. Any non-zero getShieldMsg() counts as shielded.
                SPUtils.putBoolean(ModuleIM.getContext(), "shield_group_msg"
                        + mMucRoomBean.getJid() + CoreManager.requireSelf(ModuleIM.getContext()).getUserId(), mMucRoomBean.getMember().getShieldMsg() == 0 ? false : true);
            }
            // The role is written to the database, then applied to the cached member and the
            // content view.
            RoomMemberDao.getInstance().updateRoomMemberRole(mMucRoomBean.getId(), mLoginUserId, mMucRoomBean.getMember().getRole());
            onRoleChanged(mMucRoomBean.getMember().getRole());
            onUpdateBannedStatus();

        } else if (result.getResultCode() == 104333) {
            // 群为不可聊天
            mLlNotice.setVisibility(View.GONE);
            mChatBottomView.isBanned(true, R.string.tips_for_group_be_locked);
            BaseHttpManager.getDBDao(GroupDao.class).updateGroupStatus(mRoomJid, 3);
            mGroup = BaseHttpManager.getDBDao(GroupDao.class).getGroup(mRoomJid);
            // The freshly loaded Group supplies the room id used to count locally stored members
            // for the title.
            updateMemberCount(RoomMemberDao.getInstance().getRoomMember(mGroup.getRoomId()).size());

        } else if (result.getResultCode() == 1040328) {
            mLlNotice.setVisibility(View.GONE);
            mGroup = BaseHttpManager.getDBDao(GroupDao.class).getGroup(mRoomJid);
            BaseHttpManager.getDBDao(GroupDao.class).updateGroupStatus(mRoomJid, 2);
            mChatBottomView.isBanned(true, R.string.tips_for_dismiss_group);
        }
    }

    @Override
    public void onBottomReset() {
        mChatBottomView.reset();
    }

    @Override
    public void onBottomBanned(boolean destroy, int rid) {
        mChatBottomView.isBanned(true, R.string.tips_for_dismiss_group);
    }

    @Override
    public void onUpdateContent(boolean bool) {
        mChatContentView.notifyDataSetInvalidated(bool);
    }

    @Override
    public void onUpdateContent(int position) {
        mChatContentView.notifyDataSetInvalidated(position);
    }

    @Override
    public void onContentRoleChange(int role) {
        mChatContentView.setRole(role);
    }

    @Override
    public void onUpdateBannedStatus() {
        // 是否已经开启禁言模式
        boolean isGroupShutUp = SPUtils.getBoolean(mContext, "group_all_shut_up"
                + mRoomJid, false);
        if (isGroupShutUp) {
            if (mRoomMember != null && mRoomMember.getRole() == 3) {
                mChatBottomView.isAllBanned(isGroupShutUp);
            } else {
                mChatBottomView.isAllBanned(false);
            }
        } else {
            if (mRoomMember != null && mRoomMember.isInvisible()) {
                mChatBottomView.isBanned(true, R.string.hint_invisible);
            } else {
                long banTime = mGroup.getRoomTalkTime();
                // 判断是否有禁言
                if (System.currentTimeMillis() / 1000 < banTime) {
                    // 有禁言
                    SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                    mChatBottomView.isBanned(true, getString(R.string
                            .tips_for_menber_forbidden_words, format.format(new Date
                            (banTime * 1000))));
                } else {
                    mChatBottomView.isBanned(false, "");
                }
            }
        }
    }

    @Override
    public void onGroupNoticeChange(String notice) {
        setLastNotice(notice);
    }

    @Override
    public void onGroupNoticeChange(MucRoomBean.Notice notice) {
        // Notice times are seconds. A notice is shown only if it is under 7 days old and newer
        // than the group's read time: a 3-day-old notice newer than the read time is shown. One 8
        // days old, or at or before the read time, hides the banner and clears the stored text.
        mNotice = notice;
        // 公告7天内有效，且需比已读公告新才显示
        long oldNoticeTime = mGroup != null ? mGroup.getNoticeTime() : 0;
        if (notice != null && TimeUnit.SECONDS.toMillis(notice.getTime()) + TimeUnit.DAYS.toMillis(7) > System.currentTimeMillis()
                && notice.getTime() > oldNoticeTime) {
            setLastNotice(notice.getText());
        } else {
            mLlNotice.setVisibility(View.GONE);
            BaseHttpManager.getDBDao(GroupDao.class).updateGroupNotice(mGroup.getjId(), "");
        }
    }

    @Override
    public void onUpdateMemberCount(int listSize) {
        updateMemberCount(listSize);
    }

    @Override
    public void onWarnNoticeChange(String warnNotice) {
        showWarnNotice(warnNotice);
    }

    @Override
    public void onGroupMemberBeRemove() {
        findViewById(R.id.iv_title_right).setEnabled(false);
        mChatBottomView.isBanned(true, R.string.tips_for_remove_from_group);
    }

    @Override
    public void showToastMsg(String msg) {
        ToastUtil.showToast(this, msg);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void setChatEditContent(String atUserName, String serverAtText, List<String> atNameList) {
        mChatBottomView.getmChatEdit().addSpan(atUserName, serverAtText, atNameList);
    }

    @Override
    public void onSoftKeyboardControl(boolean show, long whenMillis) {
        softKeyboardControl(show, whenMillis);
    }

    @Override
    public void onSpeakphoneon(boolean isSpeakerphoneOn, boolean isChange) {
        Drawable drawable = null;
        boolean isChanged = ChangeBackgroundHelper.isSetBackground(mContext, mLoginUserId + mRoomId);
        if (!isSpeakerphoneOn) {
            audioManagerUtil.setSpeakerphoneOn(false);
            if (isChanged) {
                drawable = getResources().getDrawable(R.drawable.ic_ear_white);
            } else {
                drawable = getResources().getDrawable(R.drawable.ic_ear_gray);
            }
        } else {
            audioManagerUtil.setSpeakerphoneOn(true);
        }
        // 这一步必须要有，否则不会显示图片
        if (drawable != null) {
            // setCompoundDrawables, unlike its WithIntrinsicBounds variant, uses the drawable's
            // bounds as they are.
            drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
        }

        mTvTitleNumber.setCompoundDrawablePadding(0);
        mTvTitleNumber.setCompoundDrawables(null, null, drawable, null );
        if (isChange) {
            Toast toast = Toast.makeText(mContext, getResources().getString(
                    isSpeakerphoneOn == true ? R.string.toast_speakphone_on : R.string.toast_speakphone_off), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onOpenGroupTips(boolean isOpenTips) {
    }

    /**
     * 是否是群主或者管理员
     *
     * @return
     */
    @Override
    public boolean isGroupManager() {
        // Roles 1 and 2 count as managers; without member data the answer is false.
        if (mRoomMember == null) {
            return false;
        }

        return mRoomMember.getRole() == 1 || mRoomMember.getRole() == 2 ? true : false;
    }

    @Override
    public void showTipDialog(String msg) {
        // Confirming this dialog does not close the activity.
        showTipDialog(msg, false);
    }

    @Override
    public void showRedDialog(ChatMessage message) {
        RedDialogBean redDialogBean = new RedDialogBean(message.getFromUserId(),
                message.getFromUserName(), message.getContent(), null);
        // The open action dismisses the dialog, then asks the presenter to open the packet for
        // this message.
        mRedDialog = new RedDialog(mContext, redDialogBean, () -> {
            // 开红包
            if (mRedDialog != null) {
                mRedDialog.dismiss();
            }
            mMulChatPresenter.openRedPacket(message);
        });
        mRedDialog.show();
    }

    @Override
    public void onSelectRoomMemberDialog(List<RoomMember> memberList) {
        // The caller's role goes to the popup, and this activity is its callback for the member
        // choice.
        SelectRoomMemberPopupWindow selectCardPopupWindow = new SelectRoomMemberPopupWindow(this, this, memberList, mRoomMember.getRole());
        selectCardPopupWindow.showAtLocation((View) findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
    }

    /**
     * Shared theme mapping for the title texts and icons, list background and bottom bar icons.
     * handle adds the toolbar and bottom backgrounds before create().
     */
    private Colorful.Builder getColorfulBuilder() {
        return new Colorful.Builder(this)
                .textColor(R.id.tv_title_center, R.attr.chat_tv_title)
                .textColor(R.id.tv_title_number, R.attr.chat_tv_title)
                .textColor(R.id.tv_online, R.attr.chat_tv_online)
                .imageViewbgDrawable(R.id.iv_title_left, R.attr.chat_iv_back)
                .imageViewbgDrawable(R.id.iv_title_right, R.attr.chat_iv_more)
                .backgroundColor(R.id.rl_chat_list, R.attr.chat_msg_list_bg)
                // 底部输入栏
                .imageViewbgDrawable(R.id.voice_img_btn, R.attr.chat_bottom_bar_voice)
                .imageViewbgDrawable(R.id.img_bottom_photo, R.attr.chat_bottom_bar_picture)
                .imageViewbgDrawable(R.id.img_bottom_camera, R.attr.chat_bottom_bar_camera)
                .imageViewbgDrawable(R.id.emotion_btn, R.attr.chat_bottom_bar_emoji)
                .imageViewbgDrawable(R.id.more_btn, R.attr.chat_bottom_bar_more)
                .imageViewbgDrawable(R.id.img_msg_send, R.attr.chat_bottom_bar_send);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The presenters are created and started before the group lookup, so they exist even when
        // the activity finishes below.
        mChatMessageList = new ArrayList<>();
        mMulChatPresenter = new MulChatPresenter(this);
        mMulChatPresenter.start();

        mMulChatBottomPresenter = new MulChatBottomPresenter(this);
        mMulChatBottomPresenter.start();

        mMulChatContentPresenter = new MulChatContentPresenter(this);
        mMulChatContentPresenter.start();
        mGroup = BaseHttpManager.getDBDao(GroupDao.class).getGroup(this.mRoomJid);
        mLoginUserId = CoreManager.requireSelf(ModuleIM.getContext()).getUserId();
        // With no local Group an error toast is shown, mIsFriendNull is set for onDestroy and the
        // activity finishes; onCreate still runs its remaining setup.
        if (mGroup == null) {
            ToastUtil.showToast(mContext, getString(R.string.tip_program_error));
            mIsFriendNull = true;
            finish();
            return;
        }
        mRoomId = mGroup.getRoomId();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Downloads for this user go under the app directory in <userId>/Music.
        Downloader.getInstance().init(ModuleBase.getAppDir() + File.separator + mLoginUserId + File.separator + Environment.DIRECTORY_MUSIC);
        // When opened from a notification, a broadcast carrying the room JID is sent instead of
        // resetting the session's unread count here.
        if (mIsNotificationComing) {
            Intent mIntent = new Intent();
            mIntent.putExtra("userId", mGroup.getjId());
            mIntent.setAction("com.evrinia.yueliao.module_basenotify_msg_subscript");
            sendBroadcast(mIntent);
        } else {
            BaseHttpManager.getDBDao(SessionDao.class).resetUnReadCount(mRoomJid);
        }
        // 清除@我的状态
        if (mGroup.getIsAtMe() != 0) {
            BaseHttpManager.getDBDao(GroupDao.class).updateAtMeStatus(mGroup.getjId(), 0);
        }
    }

    /**
     * 解析Intent携带的信息
     */
    private void initIntent() {
        // Reads the room JID from "userId", plus "type", the notification flag and
        // "new_msg_number". The search time and packet id are read only when "isserch" is true.
        if (getIntent() != null) {
            mRoomJid = getIntent().getStringExtra("userId");
            type = getIntent().getStringExtra("type");
            ModuleIM.setRingId(mRoomJid);
            mIsSearch = getIntent().getBooleanExtra("isserch", false);
            if (mIsSearch) {
                mSearchTime = getIntent().getLongExtra("jilu_id", 0);
                mSearchMessagePacketId = getIntent().getStringExtra("packetId");
            }
            mIsNotificationComing = getIntent().getBooleanExtra("is_notification_bar_coming", false);
            mUnReadMsgNum = getIntent().getIntExtra("new_msg_number", 0);
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        initChatBottomView();
        initChatContentView();

        initRefreshLayout();
        mLlUnRead = (LinearLayout) findViewById(R.id.msg_up_ll);
        TextView mTvUnReadNum = (TextView) findViewById(R.id.msg_up_tv);
        // The unread count label is filled only when more than 20 messages are unread.
        if (mUnReadMsgNum > 20) {
            mTvUnReadNum.setText(getString(R.string.new_message_count_place_holder, mUnReadMsgNum));
            mLlUnRead.setVisibility(View.GONE);
        }
        mLlNewMsg = (RelativeLayout) findViewById(R.id.msg_down_ll);
        mDragBubbleView = (DragBubbleView) findViewById(R.id.drag_bubble_view);
        mDragBubbleView.setBackgroundColor(ContextCompat.getColor(ModuleIM.getContext(), R.color.color_BDC2C8));
        mDragBubbleView.setBackgroundDrawable(ContextCompat.getDrawable(ModuleIM.getContext(), R.drawable.gray_bg));
        mLlInvitationWarm = (RelativeLayout) findViewById(R.id.ll_invitation_warm);
        mTvWarnHint = (TextView) findViewById(R.id.tv_warn_hint);
        mLlNotice = (LinearLayout) findViewById(R.id.llNotice);
        mTvNotice = (TextView) findViewById(R.id.tvNotice);
        // The stored group notice is shown when present; an empty notice hides the banner.
        if (mGroup != null && !TextUtils.isEmpty(mGroup.getNotice())) {
            mLlNotice.setVisibility(View.VISIBLE);
            mTvNotice.setText(mGroup.getNotice());
            mTvNotice.setSelected(true);
        } else {
            mLlNotice.setVisibility(View.GONE);
        }
        mRlOpenGroupTips = (RelativeLayout) findViewById(R.id.rl_open_group_tips);

        mBottomChatMenu = findViewById(R.id.rl_chat_meun);

        // Listeners are attached last, after every view they touch has been looked up.
        initListener();
    }

    /**
     * 初始化View的监听
     */
    private void initListener() {
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.tv_title_left).setOnClickListener(this);
        findViewById(R.id.iv_title_right).setOnClickListener(this);
        findViewById(R.id.msg_up_ll).setOnClickListener(this);
        findViewById(R.id.msg_down_ll).setOnClickListener(this);
        findViewById(R.id.tv_warn_details).setOnClickListener(this);
        findViewById(R.id.image_close).setOnClickListener(this);
        findViewById(R.id.llNotice).setOnClickListener(this);
        findViewById(R.id.btn_group_set).setOnClickListener(this);
        findViewById(R.id.img_close_open_group).setOnClickListener(this);
        // Tapping the screenshot shortcut hides it and opens the preview with the stored path, or
        // "No_Shots" if none is stored. The result returns as REQUEST_CODE_QUICK_SEND.
        mChatBottomView.getmShotsLl().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChatBottomView.getmShotsLl().setVisibility(View.GONE);
                String screenShotsPath = SPUtils.getString(mContext, "screen_shots", "No_Shots");
                QuickSendPreviewActivity.startForResult(MucChatActivity.this, screenShotsPath, REQUEST_CODE_QUICK_SEND);
            }
        });

        mChatContentView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtil.i("onScrollStateChanged newState:" + newState + "   time:" + System.currentTimeMillis());
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Once the first item is fully visible, the jump-to-unread bar is hidden.
                int visibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                if (visibleItemPosition == 0 && mLlUnRead.getVisibility() == View.VISIBLE) {
                    mLlUnRead.setVisibility(View.GONE);
                }
                // canScrollVertically(1) false means the list is at the bottom. That sets the flag
                // used by onNewMessage and clears the new-message bar and bubble; any other
                // position shows the bar.
                if (!mChatContentView.canScrollVertically(1)) {
                    isRecyclerviewOnTheBottom = true;
                    if (mLlNewMsg.getVisibility() == View.VISIBLE) {
                        mLlNewMsg.setVisibility(View.GONE);
                        mNewMsgNum = 0;
                        mDragBubbleView.setText("");
                        mDragBubbleView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    isRecyclerviewOnTheBottom = false;
                    if (mLlNewMsg.getVisibility() == View.GONE) {
                        mLlNewMsg.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Runs on every layout pass of the bottom menu and infers the keyboard state from
        // geometry. The keyboard counts as closed when the menu's top plus its height plus the
        // navigation bar height equals the real screen height. Example: screen 2340, no navigation
        // bar, menu top 2200 and height 140 gives 2340, so closed. With the keyboard up the menu
        // sits higher and the sum is smaller.
        mBottomChatMenu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                mBottomChatMenu.getLocationOnScreen(location);

                int screenHeight = ScreenUtil.getRealScreenHeight(mContext);
                Colorful.Builder builder = new Colorful.Builder(MucChatActivity.this)
                        // 底部输入栏
                        .imageViewbgDrawable(R.id.voice_img_btn, R.attr.chat_bottom_bar_voice)
                        .imageViewbgDrawable(R.id.img_bottom_photo, R.attr.chat_bottom_bar_picture)
                        .imageViewbgDrawable(R.id.img_bottom_camera, R.attr.chat_bottom_bar_camera)
                        .imageViewbgDrawable(R.id.emotion_btn, R.attr.chat_bottom_bar_emoji)
                        .imageViewbgDrawable(R.id.more_btn, R.attr.chat_bottom_bar_more)
                        .imageViewbgDrawable(R.id.img_msg_send, R.attr.chat_bottom_bar_send);
                int navigationBarHeight = 0;
                boolean[] nav = ScreenUtil.isSystemUiVisible(getWindow());
                // The navigation bar height is added only when nav[1] is true.
                if (nav[1]) {
                    navigationBarHeight = ScreenUtils.getNavigationBarHeight(mContext);
                }
                if (location[1] + mBottomChatMenu.getHeight() + navigationBarHeight == screenHeight) {
                    // 键盘被收起
                    if (!TextUtils.isEmpty(mRoomId) && ChangeBackgroundHelper.isSetBackground(mContext, mLoginUserId + mRoomId)) {
                        // 恢复成图片状态栏
                        StatusBarCompat.setLightStatusBar(getWindow(), false);
                        builder
                                .backgroundDrawable(R.id.mergerStatus, R.attr.chat_toolbar_bg)
                                .backgroundDrawable(R.id.rl_chat_meun, R.attr.chat_bottom_bg)
                                .create()
                                .setTheme(R.style.chat_style_light);
                    }
                    mChatBottomView.setTag(null);
                } else {
                    // 键盘被打开
                    if (!TextUtils.isEmpty(mRoomId) && ChangeBackgroundHelper.isSetBackground(mContext, mLoginUserId + mRoomId)) {
                        builder.backgroundColor(R.id.rl_chat_meun, R.attr.chat_bottom_bg)
                                .create()
                                .setTheme(R.style.chat_style_dark);
                        // 将之前的背景恢复
                        Object tag = mChatBottomView.getTag();
                        if (tag != null && (tag instanceof HashMap)) {
                            HashMap<Integer, Integer> map = (HashMap<Integer, Integer>) tag;
                            if (map != null) {
                                for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                                    ImageView imageView = (ImageView) mChatBottomView.findViewById(entry.getKey());
                                    imageView.setImageDrawable(ContextCompat.getDrawable(ModuleIM.getContext(), entry.getValue()));
                                    break;
                                }
                            }
                        }
                    }
                }

                // 输入框有内容时显示发送图标
                EditText mChatEdit = (EditText) findViewById(R.id.chat_edit);
                if (mChatEdit != null && !TextUtils.isEmpty(mChatEdit.getText().toString())) {
                    ((ImageView) findViewById(R.id.img_msg_send)).setImageResource(R.drawable.icon_chat_send);
                }
            }
        });
    }

    /**
     * 初始化ChatBottomView，底部输入框
     */
    private void initChatBottomView() {
        // The bottom presenter becomes the input listener, so this must run after initData created
        // it.
        mChatBottomView = (ChatBottomView) findViewById(R.id.chat_bottom_view);
        mChatBottomView.setChatBottomListener(mMulChatBottomPresenter);
        mChatBottomView.setMoreSelectMenuListener(new ChatMoreSelectMenu(this, true));
        mChatBottomView.setGroup(true);
    }

    /**
     * 初始化ChatContentView，聊天内容列表界面
     */
    private void initChatContentView() {
        // Binds the room JID, room id and the user's room nickname, then hands over
        // mChatMessageList itself. Later changes to that list show after a notify call. Item
        // animations are turned off.
        mChatContentView = (ChatContentView) findViewById(R.id.chat_content_view);

        mChatContentView.setToUserId(mRoomJid);
        mChatContentView.setRoomId(mGroup.getRoomId());
        mChatContentView.setCurGroup(true, mGroup.getRoomMyNickName());

        mChatContentView.setData(mChatMessageList);

        mChatContentView.setChatBottomView(mChatBottomView);

        mChatContentView.setMessageEventListener(mMulChatContentPresenter);
        mChatContentView.setItemAnimator(null);
    }

    private void initRefreshLayout() {
        // Pull-down loads another page through loadData(false) and clears mIsSearch, so the
        // presenter's isSearch() reports false from then on. Load-more stays off until
        // onRefreshCompleted enables it.
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_chat_content_layout);
        // 滑动比率
        mRefreshLayout.setDragRate(1);
        // 弹性越界关闭
        mRefreshLayout.setEnableOverScrollBounce(false);
        mRefreshLayout.setEnableLoadMore(false);

        mRefreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mIsSearch = false;
                mMulChatPresenter.loadData(false);
            }
        });
    }

    /*
        初始化群成员信息，如果没有群成员数据，则通过网络请求获取
     */
    private void initRoomMember() {
        //如果是群的形式，要看用户是否被封禁
        if (mGroup != null && mGroup.getStatus() == 0) {
            if (RoomMemberDao.getInstance().getRoomMember(mRoomId).size() > 0) {
                mRoomMember = RoomMemberDao.getInstance().getSingleRoomMember(mRoomId, mLoginUserId);
                if (mRoomMember != null) {
                    onRoleChanged(mRoomMember.getRole());
                    onUpdateBannedStatus();
                }
            } else {
                mMulChatPresenter.loadMembers(mRoomId, false);
            }
        } else if (mGroup != null && mGroup.getStatus() == 1) {
            mChatBottomView.isBanned(true, R.string.tips_for_remove_from_group);
        } else if (mGroup != null && mGroup.getStatus() == 2) {
            mChatBottomView.isBanned(true, R.string.tips_for_dismiss_group);
        }
    }

    /**
     * 初始化标题栏的内容
     */
    private void initActionBar() {
        // Hides the action bar in favor of the layout's title row. The title starts with the
        // stored member count, or 0 without a group.
        getSupportActionBar().hide();
        mTvNumLeft = (TextView) findViewById(R.id.tv_num_left);
        showTvNumLeft();
        mImgTitleStatus = (ImageView) findViewById(R.id.img_title_status);

        mTvTitleLeft = (TextView) findViewById(R.id.tv_title_left);
        mTvTitleLeft.setVisibility(View.GONE);
        mTvTitleLeft.setText(getString(R.string.cancel));
        mTvTitle = (TextView) findViewById(R.id.tv_title_center);

        mTvTitleNumber = (TextView) findViewById(R.id.tv_title_number);
        updateMemberCount(mGroup == null ? 0 : mGroup.getGroupMemberNum());
        ((ImageView) findViewById(R.id.iv_title_right)).setImageResource(R.drawable.ic_chat_more);
    }

    /**
     * 改变未读数显示
     */
    private void showTvNumLeft() {
        // Counts unread messages across all chats for the login user. Zero hides the badge, 1 to
        // 99 shows the number, and over 99 shows "99+": 150 gives "99+". In multi-select the text
        // still updates but the badge is not made visible.
        int AllUnreadMessageNum = DatabaseHelper.getAllUnreadMessageNum(mLoginUserId);
        if (AllUnreadMessageNum < 1) {
            mTvNumLeft.setVisibility(View.GONE);
        } else if (AllUnreadMessageNum > 99) {
            // 大于99的显示99+
            if (!mIsMoreSelect) {
                mTvNumLeft.setVisibility(View.VISIBLE);
            }
            mTvNumLeft.setText("99+");
        } else {
            if (!mIsMoreSelect) {
                mTvNumLeft.setVisibility(View.VISIBLE);
            }
            mTvNumLeft.setText("" + AllUnreadMessageNum);
        }
    }

    /**
     * 显示邀请警告提示
     */
    private void showWarnNotice(String warnNotice) {
        // Shows the given warning immediately; unlike the close button, it writes nothing to
        // preferences.
        mLlInvitationWarm.setVisibility(View.VISIBLE);
        mTvWarnHint.setText(warnNotice);
    }

    /**
     * 通知修改后，刷新标题栏
     *
     * @param notice 最后一条 「群通知」的内容
     */
    private void setLastNotice(String notice) {
        // Also saves the text as the group's notice, so initView shows it on the next open.
        BaseHttpManager.getDBDao(GroupDao.class).updateGroupNotice(mGroup.getjId(), notice);
        mLlNotice.setVisibility(View.VISIBLE);
        mTvNotice.setText(notice);
        mTvNotice.setSelected(true);
    }

    /**
     * 更新群人数
     *
     * @param count 群成员人数
     */
    @SuppressLint("SetTextI18n")
    public void updateMemberCount(int count) {
        // With a room name, the title becomes its first 12 characters plus "(count people)": a
        // 15-character name loses its last 3 characters. Without a name, the count goes to the
        // separate number view instead. The number view is made visible in both cases.
        mCurrentMemberNum = count;
        if (mGroup != null && !TextUtils.isEmpty(mGroup.getRoomName())) {
            if (mGroup.getRoomName().length() > 12) {
                mTvTitle.setText(mGroup.getRoomName().substring(0, 12) + "(" + count + getString(R.string.people) + ")");
            } else {
                mTvTitle.setText(mGroup.getRoomName() + "(" + count + getString(R.string.people) + ")");
            }
        } else {
            mTvTitleNumber.setText("(" + count + getString(R.string.people) + ")");
        }
        mTvTitleNumber.setVisibility(View.VISIBLE);
    }

    /**
     * 软键盘控制逻辑
     *
     * @param open
     */
    private void softKeyboardControl(boolean open, long time) {
        // Both branches call toggleSoftInput, which flips the current keyboard state rather than
        // forcing one. Opening waits the given delay, then focuses the input and moves the cursor
        // to the end before toggling.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (open) {
            mChatBottomView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mChatBottomView.getmChatEdit().requestFocus();
                    mChatBottomView.getmChatEdit().setSelection(mChatBottomView.getmChatEdit().getText().toString().length());
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, time);
        } else {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 打开小视频
    private void openVideo() {
        // Resets the bottom bar, then starts the recorder; it is reached once camera permission is
        // granted.
        mChatBottomView.reset();
        startActivity(new Intent(this, VideoRecorderActivity.class));
    }

    /**
     * @param hint     提示文字
     * @param isFinish 是否退出
     */
    private void showTipDialog(String hint, final boolean isFinish) {
        SelectionFrameDialog mMaskDialog = new SelectionFrameDialog(this);
        if (mMaskDialog.isShowing()) {
            mMaskDialog.dismiss();
        }
        // Confirm closes the activity only when isFinish is true; cancel does nothing.
        mMaskDialog.setSomething(getString(R.string.dialog_title), hint, new SelectionFrameDialog.OnSelectionFrameClickListener() {
            @Override
            public void confirmClick() {
                if (isFinish) {
                    MucChatActivity.this.finish();
                }
            }

            @Override
            public void cancelClick() {
            }
        });
        mMaskDialog.show();
    }

    private void onRoleChanged(int role) {
        // Updates the cached member's role when there is one, and passes the role to the content
        // view in every case.
        if (mRoomMember != null) {
            mRoomMember.setRole(role);
        }
        mChatContentView.setRole(role);
    }

    /**
     * 进入房间信息界面
     */
    private void enterRoomInfo() {

        // Only a group with status 0 opens room info. The bottom bar is reset, and 100 ms later
        // GroupInfoActivity starts for REQUEST_CODE_FOR_SETTING with the room JID and, if set, the
        // type.
        if (mGroup.getStatus() == 0) {
            mChatBottomView.reset();
            mChatBottomView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MucChatActivity.this, GroupInfoActivity.class);
                    intent.putExtra("userId", mRoomJid);
                    intent.putExtra("isGroupChat", true);
                    if (!TextUtils.isEmpty(type)) {
                        intent.putExtra("type", type);
                    }
                    startActivityForResult(intent, REQUEST_CODE_FOR_SETTING);
                }
            }, 100);
        }
    }
}
