/*
 * Runs a group chat screen. It reads the room jid from the launching intent and loads the matching
 * group row from the local database, finishing at once if there is none. It then builds the title
 * bar, message list, input bar and pull-to-load layout. GroupChatPresenter, ChatBottomListener and
 * MessageEventListener are each built with this activity and call back into it to read or change
 * the shared messages list, group, own member record and reply state. Incoming XMPP messages,
 * send-status updates and room events are merged into messages, and then the content view is
 * redrawn. Listeners added in onCreate are removed in onDestroy, and the current-chat id set on
 * start and resume is replaced on pause and destroy.
 */
package com.sk.weichat.chat.groupchat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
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

import com.alibaba.fastjson.JSON;
import com.githang.statusbar.d;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.sk.thridsdk.cjt2325.cameralibrary.c.h;
import com.sk.thridsdk.net.http.api.result.ApiResponse;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.Reporter;
import com.sk.weichat.audio_x.AudioManagerHelper;
import com.sk.weichat.audio_x.AudioPlayManager;
import com.sk.weichat.bean.Contacts;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.Group;
import com.sk.weichat.bean.RoomMember;
import com.sk.weichat.bean.VideoFile;
import com.sk.weichat.bean.collection.CollectionEvery;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.MucRoom;
import com.sk.weichat.bean.redpacket.RedDialogBean;
import com.sk.weichat.broadcast.BroadcastHelper;
import com.sk.weichat.chat.groupchat.presenter.ChatBottomListener;
import com.sk.weichat.chat.groupchat.presenter.GroupChatPresenter;
import com.sk.weichat.chat.groupchat.presenter.MessageEventListener;
import com.sk.weichat.chat.view.ChatBottomView;
import com.sk.weichat.chat.view.ChatContentView;
import com.sk.weichat.downloader.DownloaderManager;
import com.sk.weichat.helper.GroupPermissionHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.contacts.SendContactsActivity;
import com.sk.weichat.ui.groupchat.SetOpenGroupActivity;
import com.sk.weichat.ui.message.QuickSendPreviewActivity;
import com.sk.weichat.ui.message.multi.RoomInfoActivity;
import com.sk.weichat.ui.tool.WebViewActivity;
import com.sk.weichat.util.ChatPrefUtils;
import com.sk.weichat.util.KeyboardUtils;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.util.PermissionUtils;
import com.sk.weichat.util.PreferenceHelper;
import com.sk.weichat.util.ScreenUtils2;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.util.skin.SkinThemeUtils;
import com.sk.weichat.video.VideoRecorderActivity;
import com.sk.weichat.view.ActionSheet;
import com.sk.weichat.view.DragBubbleView.DragBubbleView;
import com.sk.weichat.view.MemberSelectorPopup;
import com.sk.weichat.view.SelectionFrame;
import com.sk.weichat.view.TipDialog;
import com.sk.weichat.view.redDialog.RedDialog;
import com.sk.weichat.xmpp.XmppListenerManager;
import com.sk.weichat.xmpp.listener.XmppMessageListener;
import com.sk.weichat.xmpp.listener.XmppRoomListener;
import com.sk.weichat.yuewansdk.db.dao.ChatMessageDao;
import com.sk.weichat.yuewansdk.db.dao.GroupDao;
import com.sk.weichat.yuewansdk.db.dao.RoomMemberDao;
import com.sk.weichat.yuewansdk.db.dao.SessionDao;
import com.sk.weichat.yuewansdk.db.dao.UserHeadImageDao;
import com.sk.weichat.yuewansdk.db.helper.InternationalizationHelper;
import com.sk.weichat.yuewansdk.manager.YuewanSDK;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JVCideoPlayerStandardforchat;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * 一个群聊天
 */
public class MucChatActivity extends BaseActivity implements View.OnClickListener, ChatPageView.ChatPageCallbacks,
        PermissionUtils.PermissionCallback, ChatPrefUtils.ChatInfoListener,
        ActionSheet.ActionSheetListener, MemberSelectorPopup.MemberSelectListener,
        XmppMessageListener, XmppRoomListener {
    /**
     * Request code that onActivityResult checks outside the RESULT_OK branch; the reply carries a
     * messageId that is loaded from the database and appended to messages.
     */
    public static final int SINGLE_MESSAGE_REQUEST = 0x71;
    // 群成员返回的结果码
    public static final int ALL_MEMBERS_REQUEST = 1010;
    public static final int COLLECTION_REQUEST = 4;
    public static final int LOCATION_REQUEST = 5;
    public static final int FILE_REQUEST = 7;
    public static final int FRIEND_CARD_REQUEST = 8;
    public static final int ROOM_MEMBER_REQUEST = 9;
    /**
     * Video recorder result code; its reply carries a JSON array of VideoFile under the key
     * video_list.
     */
    private static final int VIDEO_REQUEST = 3;
    /**
     * Quick-send preview result code; its reply holds a screenshot path that is sent as an image.
     */
    private static final int QUICK_SEND_REQUEST = 6;
    private static final int SEND_CONTACTS_REQUEST = 0x15;
    /**
     * These two codes are passed to PermissionUtils.openSettings, so returning from the settings
     * screen re-checks the permission in onActivityResult.
     */
    private static final int RECORD_AUDIO_PERMISSION_REQUEST = 1004;
    private static final int CAMERA_PERMISSION_REQUEST = 1009;
    /**
     * Room settings request; a reply with result code 122 reloads the room info.
     */
    private static final int ROOM_INFO_REQUEST = 1111;
    /**
     * Message list view, fed from messages and told to redraw after each change to that list.
     */
    private ChatContentView chatContentView;
    private ChatBottomView chatBottomView;
    //群信息
    private Group group;
    private TextView unreadNumText;
    private ImageView titleStatusImage;
    private TextView titleLeftText;
    private TextView titleCenterText;
    private TextView titleNumberText;
    private LinearLayout msgUpLayout;
    private RelativeLayout msgDownLayout;
    private DragBubbleView dragBubbleView;
    private RelativeLayout invitationWarmLayout;
    private TextView warnHintText;
    private LinearLayout noticeLayout;
    private TextView noticeText;
    /**
     * Kept so onRedPacketOpened can dismiss the dialog before handing the message to the
     * presenter.
     */
    private RedDialog customDialog;
    /**
     * Loaded and received messages in display order; several loops skip index 0 when its type is
     * 0.
     */
    private List<ChatMessage> messages;
    private RelativeLayout openGroupTipsLayout;
    /**
     * 是否从搜索界面过来
     */
    private boolean fromSearch;
    /**
     * 搜索界面消息记录的ID
     */
    private long searchRecordId;
    /**
     * 搜索界面PacketID
     */
    private String searchPacketId;
    /** 从通知栏来的 */
    private boolean fromNotificationBar;
    /** 未读消息量<=20 不显示查看更多新消息 */
    private int newMsgNumber;
    // 标识是否处于多选模式
    private boolean moreSelectMode;
    // 引用消息
    private ChatMessage replyMessage;
    // 标识用户是否正处于聊天页面的底端
    private boolean isAtBottom;

    // 未读消息量
    private int unreadCount;
    /**
     * Bottom menu container; its position on screen is measured to tell whether the soft keyboard
     * is open.
     */
    private View chatMenuView;
    private GroupChatPresenter chatPresenter;
    private ChatBottomListener chatBottomListener;
    private MessageEventListener messageEventListener;
    /**
     * Used only by the volume keys, which adjust the music stream.
     */
    private AudioManager audioManager;
    /**
     * Set when no group row exists for the room; onCreate and onDestroy then skip the rest of
     * their setup and cleanup.
     */
    private boolean exitedOnError = false;
    /**
     * Last member count shown, reused when only the room name changes.
     */
    private int memberCount;
    private String myUserId;
    /**
     * Room jid from the intent extra userId; incoming messages and room events are matched against
     * it.
     */
    private String toUserId;
    /**
     * Room id taken from the group row; it keys member lookups and the chat-preference listener.
     */
    private String roomId;
    // 群成员
    private RoomMember myMember;

    public MucChatActivity() {
        // Starts true, so messages that arrive before any scroll are appended with a forced
        // redraw.
        isAtBottom = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the room jid, own nickname in the room and a group flag; group must be non-null
        // here.
        super.onSaveInstanceState(outState);
        outState.putString("userId", toUserId);
        outState.putString("nickName", group.getRoomMyNickName());
        outState.putBoolean("isGroupChat", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);
        // Extras must be read first, because initData looks up the group by toUserId.
        readIntentExtras();
        initData();
        // initData has already called finish when the group is missing; returning here keeps views
        // and listeners from being built against a null group.
        if (exitedOnError) {
            return;
        }
        initTitleBar();
        initViews();
        // Own role and mute state come from the local member table before the presenter's
        // room-info and message loads run.
        loadRoomMemberState();
        chatPresenter.loadRoomInfo(roomId);
        chatPresenter.loadMessages(true);

        // 监听群消息
        XmppListenerManager.getInstance().addListener((XmppMessageListener) this);
        XmppListenerManager.getInstance().addListener((XmppRoomListener) this);
        // The key myUserId + roomId must match the key removed in onDestroy.
        ChatPrefUtils.addListener(getApplicationContext(), this, myUserId + roomId);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Pointer-down and pointer-up events of second and later fingers are consumed here and
        // never reach the views.
        if (ev.getActionIndex() > 0) {
            return true;
        } else {
            try {
                return super.dispatchTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                return true;
            }
        }
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> permissions, boolean isAllGranted) {
        // Acts only when every requested permission was granted: request code 1 starts voice
        // recording, and any other code opens the video recorder.
        if (isAllGranted) {
            if (requestCode == 1) {
                chatBottomView.startRecording();
            } else {
                openVideoRecorder();
            }
        }
    }

    @Override
    public void onPermissionDenied(final int requestCode, List<String> permissions, boolean hasPermanentlyDenied) {
        // When PermissionUtils reports the permissions as always denied, a dialog offers to open
        // the settings screen; otherwise a toast asks for the permission again.
        boolean rejectBefore = PermissionUtils.hasAlwaysDenied(this, permissions.toArray(new String[permissions.size()]));
        String name = "";
        // The label is chosen from the first denied permission only, by matching the end of its
        // manifest name against microphone or camera.
        if (permissions.get(0).endsWith(Manifest.permission.RECORD_AUDIO)) {
            name = getString(R.string.permission_microphone);
        } else if (permissions.get(0).endsWith(Manifest.permission.CAMERA)) {
            name = getString(R.string.permission_photo);
        }
        if (rejectBefore) {
            TipDialog tipDialog = new TipDialog(this);
            String name1 = name;
            tipDialog.setTip(getString(R.string.tip_reject_permission_place_holder, name1), new TipDialog.TipDialogConfirmListener() {
                @Override
                public void onConfirm() {
                    // Settings is opened with a code that onActivityResult uses to re-check the
                    // same permission on return.
                    if (requestCode == 1) {
                        PermissionUtils.openSettings(MucChatActivity.this, RECORD_AUDIO_PERMISSION_REQUEST);
                    } else {
                        PermissionUtils.openSettings(MucChatActivity.this, CAMERA_PERMISSION_REQUEST);
                    }
                }
            });
            tipDialog.show();
        } else {
            ToastUtils.show(this, getString(R.string.tip_permission_reboot_place_holder, name));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onBackPressed() {
        // The presenter handles back only when A() returns false; otherwise the press ends here
        // without calling super.
        if (!JVCideoPlayerStandardforchat.A()) {
            chatPresenter.onBack();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the music stream, showing the volume UI with a sound, and return true
        // so the default key handling does not run.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:// 返回键
                chatPresenter.onBack();
                break;
            case R.id.iv_title_right:// 群设置
                openRoomInfo();
                break;
            case R.id.btn_group_set: // 跳转至 公开群聊设置
                // Relies on mucRoom and myMember having been set by earlier loads.
                startActivity(new Intent(MucChatActivity.this, SetOpenGroupActivity.class)
                        .putExtra("RoomJid", mucRoom.getJid())
                        .putExtra("RoomId", myMember.getRoomId())
                );
                break;
            case R.id.msg_up_ll:
                // Jumps to the oldest loaded message.
                chatContentView.moveToPosition(0);
                break;
            case R.id.msg_down_ll:
                // Jumps to the last entry of messages.
                chatContentView.moveToPosition(messages.size() - 1);
                break;
            case R.id.tv_title_left:// 多选界面的取消
                setMoreSelectMode(false, 0);
                break;
            case R.id.tv_warn_details:
                WebViewActivity.start(mContext, LoginUserHelper.getConfig().warnDetailsUrl);
                break;
            case R.id.image_close:
                invitationWarmLayout.setVisibility(View.GONE);
                // Clearing the stored warning keeps onResume from showing it again.
                PreferenceHelper.putString(mContext, "WARN" + toUserId + myUserId, "");
                break;
            case R.id.llNotice:
                // Marks the current notice as read by saving its time; onNoticeReceived hides any
                // notice whose time is not newer than this.
                if (notice != null) {
                    YuewanSDK.getDBDao(GroupDao.class).updateGroupNoticeTime(group.getjId(), notice.getTime());
                    YuewanSDK.getDBDao(GroupDao.class).updateGroupNotice(group.getjId(), "");
                    group.setNoticeTime(notice.getTime());
                    noticeLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.img_close_open_group:
                openGroupTipsLayout.setVisibility(View.GONE);
                ToastUtils.show(mContext, "可到 群聊信息-群管理 设置公开群聊");
                // Persists the choice, so later room-info loads skip the open-group tip for this
                // room.
                GroupPermissionHelper.setShowOpenGroupTips(this, myMember.getRoomId(), false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK replies are dispatched by request code. Other results fall to the chain below,
        // where ALL_MEMBERS_REQUEST is compared with the result code, not the request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SEND_CONTACTS_REQUEST:
                    // A null parse result is treated as bad data, and only a toast is shown.
                    List<Contacts> list = SendContactsActivity.parseResult(data);
                    if (list == null) {
                        ToastUtils.show(mContext, R.string.simple_data_error);
                    } else {
                        chatBottomListener.sendContacts(list);
                    }
                    break;
                // 相册
                case 2:
                    if (data != null) {
                        // Request code 2 is the photo album; Matisse returns the chosen file
                        // paths, which are sent as images in one call.
                        List<String> listPhoto = com.zhihu.matisse.Matisse.obtainPathResult(data);
                        chatBottomListener.sendImages(listPhoto);
                    } else {
                        ToastUtils.show(this, R.string.c_photo_album_failed);
                    }
                    break;
                // 视频录制
                case VIDEO_REQUEST:
                    if (data == null) {
                        return;
                    }
                    // The recorder returns a JSON array of VideoFile; a null or empty list is
                    // reported and nothing is sent.
                    String json = data.getStringExtra("video_list");
                    List<VideoFile> videoFiles = JSON.parseArray(json, VideoFile.class);
                    if (videoFiles == null || videoFiles.size() == 0) {
                        Reporter.report();
                        return;
                    }
                    // Each entry is checked on its own: a blank path or a file that no longer
                    // exists is reported and skipped, so one bad entry does not stop the others.
                    for (VideoFile videoFile : videoFiles) {
                        String videoPath = videoFile.getFilePath();
                        if (TextUtils.isEmpty(videoPath)) {
                            Reporter.report();
                            continue;
                        }
                        File file = new File(videoPath);
                        if (file.exists()) {
                            sendVideo(file);
                        } else {
                            Reporter.report();
                        }
                    }
                    break;
                case FRIEND_CARD_REQUEST:
                    // The list is read as a serializable extra; sendFriendCards ignores a null
                    // list.
                    sendFriendCards((List<Friend>) data.getSerializableExtra("FriendCardList"));
                    break;
                case ROOM_MEMBER_REQUEST:
                    if (data == null) {
                        return;
                    }
                    // The picked member arrives as JSON and is inserted as an @mention at the
                    // cursor.
                    insertAtMember(JSON.parseObject(data.getStringExtra("roomMember"), RoomMember.class));
                    break;
                case COLLECTION_REQUEST:
                    // Each selected collection item is sent as its own message, in list order.
                    List<CollectionEvery> list2 = data.getParcelableArrayListExtra("SelectCollectionKey");
                    if (list2 != null) {
                        for (int i = 0; i < list2.size(); i++) {
                            chatBottomListener.sendCollection(list2.get(i));
                        }
                    }
                    break;
                case LOCATION_REQUEST: {
                    double latitude = data.getDoubleExtra("latitude", 0.0);
                    double longitude = data.getDoubleExtra("longitude", 0.0);
                    String address = data.getStringExtra("address");
                    String mapImagePath = data.getStringExtra("snapshot");
                    // A zero latitude or longitude, or an empty address or snapshot path, counts
                    // as a failed location; for example 0.0 and 120.1 shows the error toast and
                    // sends nothing.
                    if (latitude == 0 || longitude == 0 || TextUtils.isEmpty(address) || TextUtils.isEmpty(mapImagePath)) {
                        ToastUtils.show(mContext, InternationalizationHelper.getString("JXServer_CannotLocation"));
                    } else {
                        chatBottomListener.sendLocation(latitude, longitude, address, mapImagePath);
                    }
                    break;
                }
                case QUICK_SEND_REQUEST: {
                    // The preview returns the screenshot path, which sendFile passes on as an
                    // image.
                    String screenShot = QuickSendPreviewActivity.parseResult(data);
                    File file = new File(screenShot);
                    sendFile(file);
                    break;
                }
                case FILE_REQUEST:
                    // 将选择的文件进行发送
                    ArrayList<String> files = data.getStringArrayListExtra("AddMucFileActivity2_SELECT_FILES");
                    // Each selected path becomes its own file message.
                    if (files != null) {
                        for (int j = 0; j < files.size(); j++) {
                            File file1 = new File(files.get(j));
                            chatBottomListener.sendFile(file1);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == ALL_MEMBERS_REQUEST) {
            // 群成员列表返回
            insertAtAll("@全体成员 ");
        } else if (requestCode == ROOM_INFO_REQUEST && resultCode == 122) {// 退出的标记
            // Result 122 from the room settings screen triggers a fresh room-info load.
            chatPresenter.loadRoomInfo(roomId);
        } else if (requestCode == SINGLE_MESSAGE_REQUEST) {
            // A returned message id is looked up locally and appended at the end of messages, and
            // the list is then redrawn with true.
            if (data != null && data.getExtras() != null) {
                String messageId = data.getExtras().getString("messageId");
                ChatMessage message = ChatMessageDao.getInstance().getSingleMessage(messageId);
                if (message != null) {
                    messages.add(message);
                    chatContentView.notifyDataSetInvalidated(true);
                }
            }
        } else {
            switch (requestCode) {
                case RECORD_AUDIO_PERMISSION_REQUEST:
                    // On return from the settings screen the permission is checked again, and the
                    // blocked action resumes only if the permission is now held.
                    if (PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO})) {
                        chatBottomView.startRecording();
                    }
                    break;
                case CAMERA_PERMISSION_REQUEST:
                    if (PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
                        openVideoRecorder();
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setCurrentChatUserId(toUserId);// 设置为正在与此人聊天的人
        // A warning saved under WARN + room + user is shown again on each resume until the close
        // button clears it.
        String content = PreferenceHelper.getString(mContext, "WARN" + toUserId + myUserId, "");
        if (!TextUtils.isEmpty(content)) {
            invitationWarmLayout.setVisibility(View.VISIBLE);
            warnHintText.setText(content);
        }
        // The group is re-read from the database on each resume, so changes made elsewhere are
        // picked up; without a row the title icon is left as it was.
        chatPresenter.onResume();
        group = YuewanSDK.getDBDao(GroupDao.class).getGroup(toUserId);
        if (group == null) {
            return;
        }
        // 群消息屏蔽
        boolean isFollow = ChatPrefUtils.hasBackground(mContext, myUserId + roomId);
        String keyGroup = "shield_group_msg" + toUserId + LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId();
        if (PreferenceHelper.getBoolean(mContext, keyGroup)) {
            titleStatusImage.setVisibility(View.VISIBLE);
            if (isFollow) {
                titleStatusImage.setBackgroundResource(R.mipmap.icon_block_group_white);
            } else {
                titleStatusImage.setBackgroundResource(R.mipmap.icon_blockgroup_gray);
            }
        } else {
            if (group.getOfflineNoPushMsg() == 1) {
                titleStatusImage.setVisibility(View.VISIBLE);
                if (isFollow) {
                    titleStatusImage.setBackgroundResource(R.drawable.icon_no_disturbing_white);
                } else {
                    titleStatusImage.setBackgroundResource(R.drawable.icon_no_disturbing_gray);
                }
            } else {
                titleStatusImage.setVisibility(View.GONE);
            }
        }
        // The stored flag means speaker off, so it is negated; no toast is shown on resume.
        onSpeakerStateChanged(!PreferenceHelper.getBoolean(mContext, "SPEAKERPHONE_OFF", false), false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 没有文字才会clear()
        String prefKey = "WAIT_SEND" + toUserId + myUserId;
        if (TextUtils.isEmpty(chatBottomView.getmChatEdit().getText().toString())) {
            PreferenceHelper.putList(mContext, "WAIT_ALT_SEND" + toUserId, (List<String>) null);
            PreferenceHelper.putString(mContext, prefKey, "");
        }

        MyApplication.setCurrentChatUserId("Empty");// 释放此控制权

        // Any playing voice message stops when the screen is left.
        AudioPlayManager.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        MyApplication.setCurrentChatUserId("");// 释放此控制权
        ChatPrefUtils.removeListener(myUserId + roomId);
        // After an error exit, onCreate returned before the views and XMPP listeners were set up,
        // so only the lines above run before super.
        if (exitedOnError) {
            super.onDestroy();
            return;
        }
        JCVideoPlayer.v();
        if (chatBottomView != null) {
            chatBottomView.release();
        }
        chatPresenter.release();
        messageEventListener.release();
        chatBottomListener.release();
        // 释放xmpp消息监听
        XmppListenerManager.getInstance().removeListener((XmppMessageListener) this);
        XmppListenerManager.getInstance().removeListener((XmppRoomListener) this);
        super.onDestroy();
    }

    @Override
    public void applyChatTheme(boolean needClear, Drawable drawable) {
        // needClear restores the default look: opaque toolbar and bottom bar, the dark chat style
        // and no background image. Otherwise the two bars turn translucent over the given drawable
        // and the light style is used.
        if (needClear) {
            LogUtils.info("lzs", "恢复默认设置");
            d.c(getWindow(), true);
            themeBuilder()
                    .background(R.id.mergerStatus, R.attr.chat_toolbar_bg)
                    .background(R.id.rl_chat_meun, R.attr.chat_bottom_bg)
                    .build()
                    .applyStyle(R.style.chat_style_dark);
            ImageView chatBg = findViewById(R.id.chat_bg);
            chatBg.setImageDrawable(null);
        } else {
            LogUtils.debug("lzs", "setBackground");
            d.c(getWindow(), false);
            themeBuilder()
                    .translucentBackground(R.id.mergerStatus, R.attr.chat_toolbar_bg)
                    .translucentBackground(R.id.rl_chat_meun, R.attr.chat_bottom_bg)
                    .build()
                    .applyStyle(R.style.chat_style_light);
            ImageView chatBg = findViewById(R.id.chat_bg);
            chatBg.setImageDrawable(drawable);
        }
    }

    @Override
    public void insertAtMember(RoomMember member) {
        // Expects the cursor to sit after at least one character. The character just before it is
        // deleted and replaced by '@' + user name + a space, bound to the member's id; for example
        // "hi x" becomes "hi @Tom ". The cursor then moves to the end and the keyboard is shown.
        int index = chatBottomView.getmChatEdit().getSelectionStart();
        chatBottomView.getmChatEdit().getText().delete(index - 1, index);
        String name = "@" + member.getUserName() + " ";
        chatBottomView.getmChatEdit().insertAt(name, member.getUserId());
        chatBottomView.getmChatEdit().setSelection(chatBottomView.getmChatEdit().getText().toString().length());
        chatBottomView.getmChatEdit().setFocusable(true);
        chatBottomView.getmChatEdit().setFocusableInTouchMode(true);
        chatBottomView.getmChatEdit().requestFocus();
        KeyboardUtils.showSoftInput(this);
    }

    @Override
    public void insertAtAll(String name) {
        // Same steps as insertAtMember, but the mention is bound to the fixed key alt_all instead
        // of a user id.
        int index = chatBottomView.getmChatEdit().getSelectionStart();
        chatBottomView.getmChatEdit().getText().delete(index - 1, index);
        chatBottomView.getmChatEdit().insertAt(name, "alt_all");
        chatBottomView.getmChatEdit().setSelection(chatBottomView.getmChatEdit().getText().toString().length());
        chatBottomView.getmChatEdit().setFocusable(true);
        chatBottomView.getmChatEdit().setFocusableInTouchMode(true);
        chatBottomView.getmChatEdit().requestFocus();
        KeyboardUtils.showSoftInput(this);
    }

    @Override
    public void sendFile(File file) {
        // Forwarded as an image send; the quick-send screenshot path arrives here.
        chatBottomListener.sendImage(file);
    }

    @Override
    public void sendMessage(ChatMessage chatMessage) {
        chatBottomListener.sendMessage(chatMessage);
    }

    @Override
    public void sendVideo(File file) {
        chatBottomListener.sendVideo(file);
    }

    @Override
    public void sendFriendCards(List<Friend> list) {
        // A null list is ignored; each friend is sent as a separate card.
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            chatBottomListener.sendCard(list.get(i));
        }
    }

    @Override
    public void onMessageSendStatus(String fromUserId, int messageState, String packetId) {
        // Send-status updates without a packet id are ignored.
        if (TextUtils.isEmpty(packetId)) {
            return;
        }
        // State 3 adds a local type-10 message with a fixed notice to the single-chat history of
        // fromUserId and broadcasts the change. Processing continues past this block only when
        // that id is this room.
        if (messageState == 3) {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setType(10);
            chatMessage.setFromUserId(fromUserId);
            // A收到B signal为3时，提示：“对方尚未回复你，你只能发送10条信息”
            chatMessage.setContent("对方尚未回复你，你只能发送10条信息");
            chatMessage.setMessageState(messageState);
            chatMessage.setMySend(false);
            // 随机生成消息ID
            chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
            // 需要添加时间
            chatMessage.setTimeSend(TimeUtils.now());
            ChatMessageDao.getInstance().saveNewSingleChatMessage(fromUserId, chatMessage);
            BroadcastHelper.notifyMessageChanged(MyApplication.getContext());
            if (!fromUserId.equals(toUserId)) {
                return;
            }
        }
        // Finds the first loaded message with the same packet id, skipping index 0 when its type
        // is 0. State 0 leaves that message unchanged and ends the search.
        for (int i = 0; i < messages.size(); i++) {
            if (i == 0 && messages.get(i).getType() == 0) {
                continue;
            }
            ChatMessage message = messages.get(i);
            if (message != null && TextUtils.equals(packetId, message.getPacketId())) {
                if (messageState == 0) {
                    return;
                }
                message.setMessageState(messageState);

                // After the state change the list is sorted by send time, ascending; for example
                // times 200, 100, 150 become 100, 150, 200. A pair with a null entry compares as
                // equal.
                Collections.sort(messages, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareMessages((ChatMessage) o1, (ChatMessage) o2);
                    }

                    public int compareMessages(ChatMessage shopCart1, ChatMessage shopCart2) {
                        int flag = 0;
                        if (shopCart1 != null && shopCart2 != null) {
                            if (shopCart1.getTimeSend() - shopCart2.getTimeSend() < 0) {
                                flag = -1;
                            } else if (shopCart1.getTimeSend() - shopCart2.getTimeSend() > 0) {
                                flag = 1;
                            } else {
                                flag = 0;
                            }
                        }
                        return flag;
                    }
                });
                // Redraws up to the last entry, then scrolls to it with a large negative offset,
                // which pushes the item upward so the layout settles with the end of the list in
                // view.
                chatContentView.refreshToPosition(messages.size() - 1);
                LinearLayoutManager manager = (LinearLayoutManager) chatContentView.getLayoutManager();
                manager.scrollToPositionWithOffset(messages.size() - 1, -10000);
                break;
            }
        }
    }

    @Override
    public boolean onNewMessage(String fromUserId, ChatMessage message, boolean isGroupMessage) {
        // Returns false for a null message or a message from another chat.
        if (message == null) {
            return false;
        }
        if (!toUserId.equals(fromUserId)) {
            return false;
        }
        // Unread bubble: if the user is at the bottom but still scrolling, or is away from the
        // bottom, the count grows and the jump-down button shows; for example two messages while
        // reading history show 2. At the bottom and idle, the button hides.
        if (isAtBottom) {
            if (chatContentView.isUserScrolling()) {
                unreadCount++;
                dragBubbleView.setVisibility(View.VISIBLE);
                dragBubbleView.setText(String.valueOf(unreadCount));
                msgDownLayout.setVisibility(View.VISIBLE);
            } else {
                msgDownLayout.setVisibility(View.GONE);
            }
        } else {
            unreadCount++;
            dragBubbleView.setVisibility(View.VISIBLE);
            dragBubbleView.setText(String.valueOf(unreadCount));
            msgDownLayout.setVisibility(View.VISIBLE);
        }
        // A packet id already present from index 1 onward marks a duplicate; it returns true
        // without being added again.
        if (messages.size() > 1) {
            for (int i = 1; i < messages.size(); i++) {// 如果查询出重复的消息，不显示。
                if (messages.get(i) == null) {
                    continue;
                }
                if (TextUtils.equals(messages.get(i).getPacketId(), message.getPacketId())) {
                    return true;
                }
            }
        }

        // 将新消息的前置消息用正常消息顶替
        if (!TextUtils.isEmpty(message.getPreMessageId())) {
            // The preceding message is reloaded from the database and replaces each loaded entry
            // with that packet id, so the list shows its stored version.
            ChatMessage preMessage = ChatMessageDao.getInstance().getSingleMessage(message.getPreMessageId());
            if (preMessage != null) {
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i) == null) {
                        continue;
                    }
                    if (i == 0 && messages.get(i).getType() == 0) {
                        continue;
                    }
                    if (TextUtils.equals(messages.get(i).getPacketId(), message.getPreMessageId())) {
                        messages.set(i, preMessage);
                    }
                }
            }
        }
        if (toUserId.compareToIgnoreCase(fromUserId) == 0) {
            // At the bottom and idle, the message is appended and the list redrawn with true;
            // otherwise it is appended and refreshToPosition is called with the new list size.
            if (isAtBottom && !chatContentView.isUserScrolling()) {
                messages.add(message);
                isAtBottom = true;
                chatContentView.notifyDataSetInvalidated(true);
            } else {
                messages.add(message);
                chatContentView.refreshToPosition(messages.size());
            }
            return true;
        }
        return false;
    }

    @Override
    public void onMemberKicked(String jid) {
        // The jid is compared with this room's jid; on a match the user is told and the screen
        // closes.
        if (TextUtils.equals(jid, toUserId)) {
            Toast.makeText(this, R.string.tip_been_kick_self, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onGroupDisbanded(String toUserId, String destroyReason) {
        // If the event's first id is this user and the reason id is this room, the screen closes.
        // If only the reason id matches, input is disabled with the dismissed-group hint and the
        // screen stays open.
        if (TextUtils.equals(toUserId, myUserId) && TextUtils.equals(destroyReason, this.toUserId)) {
            Toast.makeText(this, R.string.tip_group_been_disbanded, Toast.LENGTH_SHORT).show();
            finish();
        } else if (TextUtils.equals(destroyReason, this.toUserId)) {
            onGroupDismissTip(true, R.string.tips_for_dismiss_group);
        }
    }

    @Override
    public void onMemberNameChanged(String roomId, String userId, String newName) {
        if (TextUtils.equals(roomId, this.toUserId)) {
            // The marker user id ROOMNAMECHANGE means the room itself was renamed; the title is
            // redrawn through updateMemberCount with the last known count.
            if (TextUtils.equals(userId, "ROOMNAMECHANGE")) {//改的群名
                group.setRoomName(newName);
                updateMemberCount(memberCount);
            } else {
                // A change to this user's own nickname is also passed to the content view through
                // setCurGroup.
                if (TextUtils.equals(userId, myUserId)) {
                    // 修改了自己的群昵称
                    group.setRoomMyNickName(newName);
                    chatContentView.setCurGroup(true, newName);
                }
                // Sender names are rewritten in each loaded message from that user, skipping index
                // 0 when its type is 0, before a single list refresh.
                for (int i = 0; i < messages.size(); i++) {
                    if (i == 0 && messages.get(i).getType() == 0) {
                        continue;
                    }
                    if (TextUtils.equals(messages.get(i).getFromUserId(), userId)) {
                        messages.get(i).setFromUserName(newName);
                    }
                }
                chatContentView.refreshList();
            }
        }
    }

    @Override
    public void onRoomTalkTimeChanged(String jid, long actualTalkTime) {
        // Only talk-time changes for this room update the group and recompute whether input is
        // allowed.
        if (jid == null) {
            return;
        }
        if (TextUtils.equals(jid, toUserId)) {
            group.setRoomTalkTime(actualTalkTime);
            updateSpeakPermission();
        }
    }

    @Override
    public Group getGroup2() {
        return group;
    }

    @Override
    public void setGroup(Group group) {
        // Replaces the group used by the title, mute and notice code; onResume overwrites it again
        // from the database.
        this.group = group;
    }

    @Override
    public void setMyMember(RoomMember member) {
        // Cached own member record; its role decides mute handling, manager checks and the member
        // selector.
        myMember = member;
    }

    @Override
    public RoomMember getMyMember() {
        return myMember;
    }

    @Override
    public Editable getChatInputText() {
        // Returns the input's Editable, so callers that edit it change the text shown in the
        // input.
        return chatBottomView.getmChatEdit().getText();
    }

    @Override
    public void setChatInputText(String text) {
        chatBottomView.getmChatEdit().setText(text);
    }

    @Override
    public void insertChatText(String text, String codeKey) {
        chatBottomView.getmChatEdit().insertAt(text, codeKey);
    }

    @Override
    public boolean isFromSearch() {
        return fromSearch;
    }

    @Override
    public void setFromSearch(boolean fromSearch) {
        this.fromSearch = fromSearch;
    }

    @Override
    public long getSearchRecordId() {
        // Record id from the jilu_id extra; it stays 0 when the screen was not opened from search.
        return searchRecordId;
    }

    @Override
    public int getNewMsgNumber() {
        // Count from the new_msg_number extra; a value above 20 shows the jump-up banner.
        return newMsgNumber;
    }

    @Override
    public String getSearchPacketId() {
        return searchPacketId;
    }

    @Override
    public ChatMessage getReplyMessage() {
        return replyMessage;
    }

    @Override
    public void setReplyMessage(ChatMessage replyMessage) {
        this.replyMessage = replyMessage;
        // A null reply only clears the field; the bottom view keeps its preview until
        // clearReplyMessage runs.
        if (replyMessage != null) {
            chatBottomView.setReplay(replyMessage);
        }
    }

    @Override
    public void clearReplyMessage() {
        this.replyMessage = null;
        chatBottomView.clearReply();
    }

    @Override
    public List<ChatMessage> getMessages() {
        // Returns the list itself, so callers that add or sort entries change what the content
        // view shows on its next refresh.
        return messages;
    }

    @Override
    public void showContentHint(String hint) {
        this.chatContentView.showHint(hint);
    }

    @Override
    public void setMoreSelectMode(boolean moreSelectMode, int position) {
        // Entering the mode hides the back arrow, unread badge and settings button, shows the
        // cancel text and marks the message at position as selected. Leaving restores them and
        // clears each selection, skipping index 0 when its type is 0; the badge returns only if it
        // still has text.
        chatBottomView.setMoreSelectMode(moreSelectMode);
        this.moreSelectMode = moreSelectMode;
        if (moreSelectMode) {
            findViewById(R.id.iv_title_left).setVisibility(View.GONE);
            findViewById(R.id.tv_num_left).setVisibility(View.GONE);
            titleLeftText.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_title_right).setVisibility(View.GONE);
            messages.get(position).setMoreSelected(true);
        } else {
            findViewById(R.id.iv_title_left).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(unreadNumText.getText().toString())) {
                findViewById(R.id.tv_num_left).setVisibility(View.VISIBLE);
            }
            titleLeftText.setVisibility(View.GONE);
            findViewById(R.id.iv_title_right).setVisibility(View.VISIBLE);
            for (int i = 0; i < messages.size(); i++) {
                if (i == 0 && messages.get(i).getType() == 0) {
                    continue;
                }
                messages.get(i).setMoreSelected(false);
            }
        }
        chatContentView.setIsShowMoreSelect(moreSelectMode);
        // The redraw flag depends on whether the list is already at its bottom, that is, cannot
        // scroll further down.
        if (!chatContentView.canScrollVertically(1)) {
            // 如果已经在最底端
            chatContentView.notifyDataSetInvalidated(true);
        } else {
            chatContentView.notifyDataSetInvalidated(false);
        }
    }

    @Override
    public void refreshUnreadCount() {
        loadUnreadCount();
    }

    @Override
    public void onRefreshFinished(boolean noMoreData) {
        refreshLayout.c();
        if (!noMoreData) { //重置状态
            refreshLayout.c(true);
            refreshLayout.b(true);
            refreshLayout.h(true);
        }
    }

    @Override
    public void setOpenGroupTipsVisible(boolean visible) {
        openGroupTipsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateTitle(boolean needFinishAllBubbles, String onlyFrom) {
        // needFinishAllBubbles only hides the open-group tip; the centre title always becomes
        // onlyFrom.
        if (needFinishAllBubbles) {
            openGroupTipsLayout.setVisibility(View.GONE);
        }
        titleCenterText.setText(onlyFrom);
    }

    @Override
    public void onRoomInfoLoaded(ApiResponse<MucRoom> response) {
        // Result code 1 with data means the room exists. A null member inside it means this user
        // was removed, so status 1 is stored and input is disabled.
        if (response.getResultCode() == 1 && response.getData() != null) {
            mucRoom = response.getData();
            if (mucRoom != null && mucRoom.getMember() != null) {

                UserHeadImageDao.getInstance().saveUserAvatar(mucRoom.getJid(),
                        mucRoom.getoGroupHeads(), mucRoom.gettGroupHeads());

                // The settings button is enabled only after a successful load that includes the
                // member.
                findViewById(R.id.iv_title_right).setEnabled(true);
                // 需要判断当前是否显示公开群聊的提示
                if (mucRoom.getMember().getRole() == 1
                        && mucRoom.getIsLook() == 1
                        && GroupPermissionHelper.shouldShowOpenGroupTips(this, roomId)) {
                    // The open-group tip shows only for role 1 in a room with isLook 1, and only
                    // while the tip has not been closed for this room.
                    chatPresenter.showOpenGroupTips();
                } else {
                    openGroupTipsLayout.setVisibility(View.GONE);
                }

                // When getS() returns -1, the rest of the update is skipped; the avatar, button
                // and tip changes above still apply.
                if (mucRoom.getS() == -1) {
                    return;
                }
                // Local status goes back to 0, and the member count and talk time are written
                // through GroupDao before onRoomTalkTimeChanged recomputes the input state.
                group.setRoomName(mucRoom.getName());
                chatPresenter.updateRoom(mucRoom, false);
                group.setStatus(0);
                YuewanSDK.getDBDao(GroupDao.class).updateGroupStatus(mucRoom.getJid(), 0);
                YuewanSDK.getDBDao(GroupDao.class).updateGroupMemberNum(mucRoom.getJid(), mucRoom.getMembers().size());
                YuewanSDK.getDBDao(GroupDao.class).updateRoomTalkTime(mucRoom.getJid(), mucRoom.getMember().getTalkTime());
                onRoomTalkTimeChanged(group.getjId(), mucRoom.getMember().getTalkTime());

                if (mucRoom.getMember() != null) {
                    // The shield flag from the room response overwrites the local preference that
                    // onResume reads.
                    String key = "shield_group_msg" + mucRoom.getJid() + LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId();
                    PreferenceHelper.putBoolean(MyApplication.getContext(), key, mucRoom.getMember().getShieldMsg() != 0);
                }
                // 更新数据库里我在该群的角色
                RoomMemberDao.getInstance().updateRoomMemberRole(mucRoom.getId(), myUserId, mucRoom.getMember().getRole());
                // The role is applied before updateSpeakPermission, so the mute check uses the
                // fresh role.
                applyMyRole(mucRoom.getMember().getRole());
                // 设置禁言情况
                updateSpeakPermission();
            } else {// 已被移出群组
                noticeLayout.setVisibility(View.GONE);
                YuewanSDK.getDBDao(GroupDao.class).updateGroupStatus(mucRoom.getJid(), 1);
                chatBottomView.disableInput(true, R.string.tips_for_remove_from_group);
            }
        } else if (response.getResultCode() == 104333) {// 群已被锁定
            // Code 104333 stores status 3, re-reads the group and takes the member count from the
            // local member table.
            noticeLayout.setVisibility(View.GONE);
            chatBottomView.disableInput(true, R.string.tips_for_group_be_locked);
            YuewanSDK.getDBDao(GroupDao.class).updateGroupStatus(toUserId, 3);
            group = YuewanSDK.getDBDao(GroupDao.class).getGroup(toUserId);
            int num = RoomMemberDao.getInstance().getRoomMember(group.getRoomId()).size();
            updateMemberCount(num);
        } else if (response.getResultCode() == 1040328) {// 群已解散
            // Code 1040328 stores status 2; any other code changes nothing.
            noticeLayout.setVisibility(View.GONE);
            group = YuewanSDK.getDBDao(GroupDao.class).getGroup(toUserId);
            YuewanSDK.getDBDao(GroupDao.class).updateGroupStatus(toUserId, 2);
            chatBottomView.disableInput(true, R.string.tips_for_dismiss_group);
        }
    }

    @Override
    public void hideBottomPanel() {
        chatBottomView.closePanels();
    }

    @Override
    public void onGroupDismissTip(boolean needFinishAllBubbles, int resId) {
        chatBottomView.disableInput(true, R.string.tips_for_dismiss_group);
    }

    @Override
    public void scrollToLatest(boolean force) {
        chatContentView.notifyDataSetInvalidated(force);
    }

    @Override
    public void scrollToMessage(int smoothToPosition) {
        chatContentView.refreshToPosition(smoothToPosition);
    }

    @Override
    public void onRoleChanged(int role) {
        chatContentView.setRole(role);
    }

    @Override
    public void updateSpeakPermission() {
        // The all-mute flag is a per-room preference. While it is on, only role 3 members are
        // muted and managers keep input; while it is off, an invisible member is blocked, and
        // otherwise talk time decides.
        String key = "group_all_shut_up" + toUserId;
        boolean isOpen = PreferenceHelper.getBoolean(mContext, key, false);
        if (isOpen) {
            if (myMember != null && myMember.getRole() == 3) {// 普通成员
                chatBottomView.setAllMuted(isOpen);
            } else { // 管理员和群主
                chatBottomView.setAllMuted(false);
            }
        } else {
            if (myMember != null && myMember.isInvisible()) {
                chatBottomView.disableInput(true, R.string.hint_invisible);
            } else {
                // Talk time is in seconds: with talkTime 5000 and now 4,000,000 ms, 4000 < 5000,
                // so input is disabled and the end time is shown as MM-dd HH:mm. At or past that
                // time, input is re-enabled.
                long talkTime = group.getRoomTalkTime();
                long now = System.currentTimeMillis();
                if (now / 1000 < talkTime) {
                    SimpleDateFormat fmt = new SimpleDateFormat("MM-dd HH:mm");
                    String talkTimeStr = fmt.format(new Date(talkTime * 1000));
                    chatBottomView.disableInput(true, getString(R.string.tips_for_menber_forbidden_words, talkTimeStr));
                } else {
                    chatBottomView.disableInput(false, "");
                }
            }
        }
    }

    @Override
    public void onNoticeUpdate(String content) {
        saveAndShowNotice(content);
    }

    @Override
    public void onNoticeReceived(MucRoom.Notice notice) {
        this.notice = notice;
        // Without a group, the read time counts as 0.
        long lastUpdateTime = group != null
                ? group.getNoticeTime()
                : 0; // 数据库里面存的最新的公告时间；也可以说是已读的
        // A notice shows only if it was posted within the last 7 days and is newer than the read
        // time; a notice at 1,000,000 s expires at 1,000,000,000 + 604,800,000 = 1,604,800,000 ms.
        // Otherwise the banner hides and the stored notice text is cleared.
        if (notice != null && TimeUnit.SECONDS.toMillis(notice.getTime()) + TimeUnit.DAYS.toMillis(7)
                > System.currentTimeMillis() && notice.getTime() > lastUpdateTime) {
            saveAndShowNotice(notice.getText());
        } else {
            noticeLayout.setVisibility(View.GONE);
            YuewanSDK.getDBDao(GroupDao.class).updateGroupNotice(group.getjId(), "");
        }
    }

    @Override
    public void onMemberCountChanged(int count) {
        updateMemberCount(count);
    }

    @Override
    public void onWarnMessage(String hint) {
        showWarnHint(hint);
    }

    @Override
    public void onRemovedFromGroup() {
        // Removed users lose the settings button and the input bar.
        findViewById(R.id.iv_title_right).setEnabled(false);
        chatBottomView.disableInput(true, R.string.tips_for_remove_from_group);
    }

    @Override
    public void showToast(String hint) {
        ToastUtils.show(MucChatActivity.this, hint);
    }

    @Override
    public void onFinishRequested() {
        MucChatActivity.this.finish();
    }

    @Override
    public void insertMentions(String mentionsName, String toUserId, List<String> ids) {
        chatBottomView.getmChatEdit().insertAt(mentionsName, toUserId, ids);
    }

    @Override
    public void showKeyboard(boolean show, long duration) {
        toggleKeyboard(show, duration);
    }

    @Override
    public void onSpeakerStateChanged(boolean speakerOn, boolean showToast) {
        // Speaker on removes the ear icon from the member-count text; speaker off shows it, in
        // white when the chat has its own background.
        boolean isFollow = ChatPrefUtils.hasBackground(mContext, myUserId + roomId);
        AudioManagerHelper.getInstance().setSpeakerphoneOn(speakerOn);
        Drawable speakerDrawable = null;
        if (!speakerOn) {
            if (isFollow) {
                speakerDrawable = getResources().getDrawable(R.drawable.ic_ear_white);
            } else {
                speakerDrawable = getResources().getDrawable(R.drawable.ic_ear_gray);
            }
        }
        if (speakerDrawable != null) {
            // setCompoundDrawables draws with the drawable's bounds, so the bounds are set to its
            // intrinsic size first.
            speakerDrawable.setBounds(new Rect(0, 0, speakerDrawable.getIntrinsicWidth(), speakerDrawable.getIntrinsicHeight()));
        }
        titleNumberText.setCompoundDrawablePadding(0);
        titleNumberText.setCompoundDrawables(null, null, speakerDrawable, null);

        if (showToast) {
            int tipId = speakerOn ? R.string.toast_speakphone_on : R.string.toast_speakphone_off;
            Toast toast = Toast.makeText(mContext, getResources().getString(tipId), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public boolean isManager() {
        // Roles 1 and 2 count as managers; a missing member record counts as not a manager.
        return myMember != null && (myMember.getRole() == 1 || myMember.getRole() == 2);
    }

    @Override
    public void showAlertMessage(String hintMsg) {
        // Alerts never close the screen on confirm.
        showSelectionFrame(hintMsg, false);
    }

    @Override
    public void showRedPacket(ChatMessage message) {
        // The dialog shows the sender id, name and message content. Opening it dismisses the
        // dialog and hands the message to the presenter.
        RedDialogBean dialogBean = new RedDialogBean(message.getFromUserId(), message.getFromUserName(), message.getContent(), null);
        customDialog = new RedDialog(mContext, dialogBean, () -> MucChatActivity.this.onRedPacketOpened(message));
        customDialog.show();
    }

    private void onRedPacketOpened(ChatMessage message) {
        if (customDialog != null) {
            customDialog.dismiss();
        }
        chatPresenter.openRedPacket(message);
    }

    @Override
    public void showMemberSelector(List<RoomMember> resultMember) {
        // Needs myMember to be loaded, because its role is passed to the popup.
        MemberSelectorPopup popup = new MemberSelectorPopup(this, this,
                resultMember, myMember.getRole());
        popup.showAtLocation(findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
    }

    private SkinThemeUtils.SkinThemeBuilder themeBuilder() {
        // Shared mapping of title and bottom bar views to theme attributes; applyChatTheme adds
        // the toolbar and bottom backgrounds to it.
        return new SkinThemeUtils.SkinThemeBuilder(this)
                .textColor(R.id.tv_title_center, R.attr.chat_tv_title)
                .textColor(R.id.tv_title_number, R.attr.chat_tv_title)
                .textColor(R.id.tv_online, R.attr.chat_tv_online)
                .imageResource(R.id.iv_title_left, R.attr.chat_iv_back)
                .imageResource(R.id.iv_title_right, R.attr.chat_iv_more)
                .background(R.id.rl_chat_list, R.attr.chat_msg_list_bg)
                .imageResource(R.id.voice_img_btn, R.attr.chat_bottom_bar_voice)
                .imageResource(R.id.img_bottom_photo, R.attr.chat_bottom_bar_picture)
                .imageResource(R.id.img_bottom_camera, R.attr.chat_bottom_bar_camera)
                .imageResource(R.id.emotion_btn, R.attr.chat_bottom_bar_emoji)
                .imageResource(R.id.more_btn, R.attr.chat_bottom_bar_more)
                .imageResource(R.id.img_msg_send, R.attr.chat_bottom_bar_send);
    }

    private void initData() {
        // The presenter and listeners are built before the group check, so they exist even on an
        // error exit.
        messages = new ArrayList<>();
        chatPresenter = new GroupChatPresenter(this);
        chatPresenter.init();
        chatBottomListener = new ChatBottomListener(this);
        chatBottomListener.init();
        messageEventListener = new MessageEventListener(this);
        messageEventListener.init();
        // toUserId comes from readIntentExtras, which must have run before this.
        group = YuewanSDK.getDBDao(GroupDao.class).getGroup(toUserId);
        //获取本地uid
        myUserId = LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId();
        // Without a local group row the screen cannot work; the flag makes onCreate stop early and
        // onDestroy skip most cleanup.
        if (group == null) {
            ToastUtils.show(mContext, getString(R.string.tip_program_error));
            exitedOnError = true;
            finish();
            return;
        }
        roomId = group.getRoomId();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Downloads for this user go under storage path / user id / Music.
        DownloaderManager.getInstance().setDownloadDir(MyApplication.getInstance().getStoragePath() + File.separator + myUserId + File.separator +
                Environment.DIRECTORY_MUSIC);
        // Opening from the notification sends a broadcast with this room's jid; otherwise the
        // session's unread count is reset directly.
        if (fromNotificationBar) {
            Intent messageNotify = new Intent();
            messageNotify.putExtra("userId", group.getjId());
            messageNotify.setAction("com.evrinia.yueliaonotify_msg_subscript");
            sendBroadcast(messageNotify);
        } else {
            YuewanSDK.getDBDao(SessionDao.class).resetUnReadCount(toUserId);
        }
        // 群组消息有被@时，将此标记值设为0
        if (group.getIsAtMe() != 0) {
            YuewanSDK.getDBDao(GroupDao.class).updateAtMeStatus(group.getjId(), 0);
        }
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            // userId is the room jid. It is marked as the current chat right away, and onResume
            // marks it again.
            toUserId = getIntent().getStringExtra("userId");
            MyApplication.setCurrentChatUserId(toUserId);
            fromSearch = getIntent().getBooleanExtra("isserch", false);
            // Search extras are read only when isserch is true; otherwise they keep 0 and null.
            if (fromSearch) {
                searchRecordId = getIntent().getLongExtra("jilu_id", 0);
                searchPacketId = getIntent().getStringExtra("packetId");
            }
            fromNotificationBar = getIntent().getBooleanExtra("is_notification_bar_coming", false);
            newMsgNumber = getIntent().getIntExtra("new_msg_number", 0);
        }
    }

    private void initViews() {
        // The bottom view comes first because the content view is given chatBottomView. Listeners
        // are bound last because they use the views found here.
        initBottomView();
        initContentView();
        initRefreshLayout();

        msgUpLayout = findViewById(R.id.msg_up_ll);
        TextView upText = findViewById(R.id.msg_up_tv);
        // The jump-up banner appears only for more than 20 new messages: 35 shows it, 20 does not.
        if (newMsgNumber > 20) {
            upText.setText(getString(R.string.new_message_count_place_holder, newMsgNumber));
            msgUpLayout.setVisibility(View.VISIBLE);
        }
        msgDownLayout = findViewById(R.id.msg_down_ll);
        dragBubbleView = findViewById(R.id.drag_bubble_view);
        dragBubbleView.setBackgroundColor(ContextCompat.getColor(MyApplication.getContext(), R.color.color_BDC2C8));
        dragBubbleView.setBackgroundDrawable(ContextCompat.getDrawable(MyApplication.getContext(), R.drawable.gray_bg));
        invitationWarmLayout = findViewById(R.id.ll_invitation_warm);
        warnHintText = findViewById(R.id.tv_warn_hint);
        noticeLayout = findViewById(R.id.llNotice);
        noticeText = findViewById(R.id.tvNotice);
        // Notice text cached in the group row is shown at once, before any onNoticeReceived call.
        if (group != null && !TextUtils.isEmpty(group.getNotice())) {
            noticeLayout.setVisibility(View.VISIBLE);
            noticeText.setText(group.getNotice());
            noticeText.setSelected(true);
        } else {
            noticeLayout.setVisibility(View.GONE);
        }
        // 打开公开群聊的提示
        openGroupTipsLayout = findViewById(R.id.rl_open_group_tips);

        chatMenuView = findViewById(R.id.rl_chat_meun);
        bindListeners();
    }

    private void bindListeners() {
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

        // Tapping the screenshot strip hides it and opens the preview with the saved path, or
        // No_Shots when none is saved; the reply comes back as QUICK_SEND_REQUEST.
        chatBottomView.getmShotsLl().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatBottomView.getmShotsLl().setVisibility(View.GONE);
                        String path = PreferenceHelper.getString(mContext, "screen_shots", "No_Shots");
                        QuickSendPreviewActivity.startForResult(MucChatActivity.this, path, QUICK_SEND_REQUEST);
                    }
                });

        chatContentView.a(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
                LogUtils.info("lzs", "onScrollStateChanged newState:" + newState + "   time:" + System.currentTimeMillis());
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LogUtils.info("lzs", "");
                // The jump-up banner hides once the first message is fully visible.
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition()
                        == 0 && msgUpLayout.getVisibility() == View.VISIBLE) {
                    msgUpLayout.setVisibility(View.GONE);
                }

                // When canScrollVertically(1) is false the bottom is reached: isAtBottom turns
                // true and the unread bubble resets to 0. Any position above the bottom shows the
                // jump-down button, and onNewMessage reads isAtBottom to decide how to append.
                if (!chatContentView.canScrollVertically(1)) {
                    isAtBottom = true;
                    if (msgDownLayout.getVisibility() == View.VISIBLE) {
                        msgDownLayout.setVisibility(View.GONE);
                        unreadCount = 0;
                        dragBubbleView.setText("");
                        dragBubbleView.setVisibility(View.INVISIBLE);
                    }

                } else {
                    isAtBottom = false;
                    if (msgDownLayout.getVisibility() == View.GONE) {
                        msgDownLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // 监听软键盘的打开与关闭
        chatMenuView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2]; // 如果软键盘未打开，左下角Y轴应该等于屏幕高度+虚拟按键的高度
                chatMenuView.getLocationOnScreen(location);
                int screenHeight = ScreenUtils2.getScreenHeight(mContext);
                SkinThemeUtils.SkinThemeBuilder builder = new SkinThemeUtils.SkinThemeBuilder(
                        MucChatActivity.this)
                        .imageResource(R.id.voice_img_btn, R.attr.chat_bottom_bar_voice)
                        .imageResource(R.id.img_bottom_photo, R.attr.chat_bottom_bar_picture)
                        .imageResource(R.id.img_bottom_camera, R.attr.chat_bottom_bar_camera)
                        .imageResource(R.id.emotion_btn, R.attr.chat_bottom_bar_emoji)
                        .imageResource(R.id.more_btn, R.attr.chat_bottom_bar_more)
                        .imageResource(R.id.img_msg_send, R.attr.chat_bottom_bar_send);
                int vkHeight = 0;
                // The navigation bar height is added only when the second flag from
                // getNavigationBarState is true.
                boolean[] res = ScreenUtils2.getNavigationBarState(MucChatActivity.this.getWindow());
                if (res[1]) {
                    vkHeight = h.c(mContext);
                }
                if (location[1] + chatMenuView.getHeight() + vkHeight == screenHeight) {// 此时为键盘消失
                    // While the keyboard is hidden, a chat with its own background gets
                    // translucent bars and the light style; the bottom view's tag is always
                    // cleared here.
                    if (!TextUtils.isEmpty(roomId) && ChatPrefUtils.hasBackground(mContext, myUserId + roomId)) {
                        d.c(getWindow(), false);
                        builder.translucentBackground(R.id.mergerStatus, R.attr.chat_toolbar_bg)
                                .translucentBackground(R.id.rl_chat_meun, R.attr.chat_bottom_bg)
                                .build()
                                .applyStyle(R.style.chat_style_light);
                    }
                    chatBottomView.setTag(null);
                } else {// 键盘弹起
                    // 动态背景中 软键盘弹起的时候，bottom View 的背景色重新定义
                    if (!TextUtils.isEmpty(roomId) && ChatPrefUtils.hasBackground(mContext, myUserId + roomId)) {
                        // While the keyboard is up, a chat with its own background gets an opaque
                        // bottom bar and the dark style. If the bottom view's tag is a HashMap of
                        // view id to drawable id, the first entry's image is set again after the
                        // restyle.
                        builder.background(R.id.rl_chat_meun, R.attr.chat_bottom_bg)
                                .build()
                                .applyStyle(R.style.chat_style_dark);
                        Object obj = chatBottomView.getTag();
                        if (obj != null && obj instanceof HashMap) {
                            HashMap<Integer, Integer> hashMap = (HashMap<Integer, Integer>) obj;
                            if (hashMap != null) {
                                Iterator<Map.Entry<Integer, Integer>> iterator = hashMap.entrySet().iterator();
                                if (iterator.hasNext()) {
                                    Map.Entry<Integer, Integer> entry = iterator.next();
                                    ImageView imgView = (ImageView) chatBottomView.findViewById(entry.getKey());
                                    imgView.setImageDrawable(ContextCompat.getDrawable(MyApplication.getContext(), entry.getValue()));
                                }
                            }
                        }
                    }
                }
                // After each layout pass, non-empty input sets the send button to icon_chat_send,
                // because the restyles above can set that button from the theme attribute.
                EditText mChatEdit = (EditText) findViewById(R.id.chat_edit);
                if (mChatEdit != null) {
                    if (!TextUtils.isEmpty(mChatEdit.getText().toString())) {
                        ImageView imageSend = findViewById(R.id.img_msg_send);
                        imageSend.setImageResource(R.drawable.icon_chat_send);
                    }
                }
            }
        });
    }

    private void initBottomView() {
        chatBottomView = findViewById(R.id.chat_bottom_view);
        chatBottomView.setChatBottomListener(chatBottomListener);
        chatBottomView.setGroup(true);
    }

    private void initContentView() {
        // The content view is given messages; the activity changes that list and then asks the
        // view to redraw.
        chatContentView = findViewById(R.id.chat_content_view);
        chatContentView.setToUserId(toUserId);
        chatContentView.setRoomId(group.getRoomId());
        chatContentView.setCurGroup(true, group.getRoomMyNickName());
        chatContentView.setData(messages);
        chatContentView.setChatBottomView(chatBottomView);
        chatContentView.setMessageEventListener(messageEventListener);
        // A null item animator turns off item animations when the list changes.
        chatContentView.setItemAnimator(null);
    }

    /**
     * Pull-to-load container around the message list.
     */
    private SmartRefreshLayout refreshLayout;

    private void initRefreshLayout() {
        refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.refresh_chat_content_layout);
        this.refreshLayout.h(1f);
        this.refreshLayout.g(false);
        this.refreshLayout.b(false);
        // The callback clears fromSearch and asks the presenter for the next page with
        // loadMessages(false), unlike the true passed at startup.
        this.refreshLayout.a(new com.scwang.smartrefresh.layout.b.d() {
            @Override
            public void b(@NonNull j layout) {
                fromSearch = false;
                chatPresenter.loadMessages(false);
            }
        });
    }

    private void loadRoomMemberState() {
        // Status 0 is a normal group: own member and role come from the local member table when it
        // has rows, and otherwise the presenter loads the members. Status 1 (removed) and 2
        // (dismissed) disable input; other statuses leave input as it is.
        if (group != null && group.getStatus() == 0) {
            // 看看群成员这表是否有数据
            if (RoomMemberDao.getInstance().getRoomMember(roomId).size() > 0) {
                // 优先判断自己的群成员状态
                myMember = RoomMemberDao.getInstance().getSingleRoomMember(roomId, myUserId);
                if (myMember != null) {
                    applyMyRole(myMember.getRole());
                    // 设置禁言
                    updateSpeakPermission();
                }
            } else {
                chatPresenter.loadMembers(roomId, false);
            }
        } else if (group != null && group.getStatus() == 1) {
            chatBottomView.disableInput(true, R.string.tips_for_remove_from_group);
        } else if (group != null && group.getStatus() == 2) {
            chatBottomView.disableInput(true, R.string.tips_for_dismiss_group);
        }
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        unreadNumText = findViewById(R.id.tv_num_left);
        loadUnreadCount();
        titleStatusImage = findViewById(R.id.img_title_status);
        titleLeftText = findViewById(R.id.tv_title_left);
        titleLeftText.setVisibility(View.GONE);
        titleLeftText.setText(getString(R.string.cancel));
        titleCenterText = findViewById(R.id.tv_title_center);
        titleNumberText = findViewById(R.id.tv_title_number);
        // The member count starts from the stored group value and is updated later by
        // onMemberCountChanged or by room-info results.
        updateMemberCount(group == null ? 0 : group.getGroupMemberNum());
        ((ImageView) findViewById(R.id.iv_title_right)).setImageResource(R.drawable.ic_chat_more);
    }

    @SuppressLint("CheckResult")
    private void loadUnreadCount() {
        // The count from getAllUnreadMessageNum goes to showUnreadCount; errors go to ignoreError,
        // which does nothing.
        YuewanSDK.getAllUnreadMessageNum()
                .subscribe((Consumer<Integer>) integer -> MucChatActivity.this.showUnreadCount(integer), MucChatActivity::ignoreError);
    }

    private static void ignoreError(Throwable e) throws Exception {
    }

    private void showUnreadCount(Integer integer) throws Exception {
        // Below 1 hides the badge, above 99 shows 99+, and anything else shows the number; for
        // example 150 shows 99+. In multi-select mode the text still updates but the badge is not
        // made visible.
        if (integer < 1) {
            unreadNumText.setVisibility(View.GONE);
        } else if (integer > 99) {
            if (!moreSelectMode) {
                unreadNumText.setVisibility(View.VISIBLE);
            }
            unreadNumText.setText("99+");
        } else {
            if (!moreSelectMode) {
                unreadNumText.setVisibility(View.VISIBLE);
            }
            unreadNumText.setText(integer + "");
        }
    }

    /**
     * Latest room from a successful room-info load; the open-group settings button reads it.
     */
    private MucRoom mucRoom;

    private void showWarnHint(String hint) {
        invitationWarmLayout.setVisibility(View.VISIBLE);
        warnHintText.setText(hint);
    }

    /**
     * Last notice received; its time is saved as read when the notice banner is tapped.
     */
    private MucRoom.Notice notice;

    private void saveAndShowNotice(String content) {
        // The content is written to the group row first, so initViews shows it again the next time
        // the screen opens.
        YuewanSDK.getDBDao(GroupDao.class).updateGroupNotice(group.getjId(), content);
        noticeLayout.setVisibility(View.VISIBLE);
        noticeText.setText(content);
        noticeText.setSelected(true);
    }

    @SuppressLint("SetTextI18n")
    public void updateMemberCount(int count) {
        // Stores the count for later name-only redraws; for 12 the number text reads "(12", then
        // the people string, then ")".
        memberCount = count;
        titleCenterText.setText(group.getRoomName());
        titleNumberText.setText("(" + count + getString(R.string.people) + ")");
        titleNumberText.setVisibility(View.VISIBLE);
    }


    private void toggleKeyboard(final boolean show, final long delay) {
        // Nothing happens if the input method service is unavailable.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (show) {
            // To show, it waits delay ms, focuses the input with the cursor at the end and toggles
            // the soft input. To hide, it toggles at once.
            chatBottomView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatBottomView.getmChatEdit().requestFocus();
                    chatBottomView.getmChatEdit().setSelection(
                            chatBottomView.getmChatEdit().getText().toString().length());
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, delay);
        } else {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void openVideoRecorder() {
        // Bottom panels close before the recorder starts; the recorder is started without a
        // request code.
        chatBottomView.closePanels();
        Intent intent = new Intent(MucChatActivity.this,
                VideoRecorderActivity.class);
        startActivity(intent);
    }

    private void showSelectionFrame(final String message, final boolean finishOnConfirm) {
        // A new frame is created on each call. Confirm closes the screen only when finishOnConfirm
        // is true, and cancel does nothing.
        SelectionFrame mSF = new SelectionFrame(this);
        if (mSF.isShowing()) {
            mSF.dismiss();
        }
        mSF.setContent(getString(R.string.dialog_title), message,
                new SelectionFrame.SelectionListener() {
                    @Override
                    public void onConfirm() {
                        if (finishOnConfirm) {
                            MucChatActivity.this.finish();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        mSF.show();
    }

    private void applyMyRole(int role) {
        // Both the cached member record, if any, and the content view get the new role.
        if (myMember != null) {
            myMember.setRole(role);
        }
        chatContentView.setRole(role);
    }

    private void openRoomInfo() {
        // Settings open only for a group with status 0. The bottom panels close first, the
        // settings screen starts 100 ms later, and it is started for result so that code 122 can
        // reload the room info.
        if (group.getStatus() == 0) {
            chatBottomView.closePanels();
            // 延迟100，打开群设置页面
            chatBottomView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MucChatActivity.this, RoomInfoActivity.class);
                    intent.putExtra("userId", toUserId);
                    intent.putExtra("isGroupChat", true);
                    startActivityForResult(intent, ROOM_INFO_REQUEST);
                }
            }, 100);
        }
    }
}
