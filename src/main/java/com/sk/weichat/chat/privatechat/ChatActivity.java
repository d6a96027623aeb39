/*
 * Runs a one-to-one chat screen. It loads the peer's Friend and Session rows for the "userId"
 * extra and builds three presenters that all take this activity as their view. It keeps one
 * in-memory messageList, which the content view renders and the presenters read and fill. onCreate
 * has to read the intent before it creates the presenters and binds the views, because both use
 * friend, chatUserId and messageList; history loading and the send presenter start only once the
 * views exist. XMPP messages and send-status updates arrive through the listener callbacks, which
 * append to or re-sort messageList and then either scroll to the bottom or raise the unread
 * bubble, depending on isAtBottom. onResume reloads the friend from the database and redraws the
 * title, attention bar, speaker icon and bottom-bar limits, and onDestroy removes the XMPP and
 * ChatPrefUtils listeners it added.
 */
package com.sk.weichat.chat.privatechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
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

import com.githang.statusbar.d;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.sk.thridsdk.cjt2325.cameralibrary.c.h;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.audio_x.AudioManagerHelper;
import com.sk.weichat.audio_x.AudioPlayManager;
import com.sk.weichat.bean.Contacts;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.Session;
import com.sk.weichat.bean.collection.CollectionEvery;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.bean.redpacket.RedDialogBean;
import com.sk.weichat.broadcast.BroadcastHelper;
import com.sk.weichat.chat.privatechat.presenter.ChatHistoryPresenter;
import com.sk.weichat.chat.privatechat.presenter.ChatPresenter;
import com.sk.weichat.chat.privatechat.presenter.ChatSendPresenter;
import com.sk.weichat.chat.view.ChatBottomView;
import com.sk.weichat.chat.view.ChatContentView;
import com.sk.weichat.downloader.DownloaderManager;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.contacts.SendContactsActivity;
import com.sk.weichat.ui.message.QuickSendPreviewActivity;
import com.sk.weichat.ui.message.single.PersonSettingActivity;
import com.sk.weichat.ui.webview.GameWebActivity;
import com.sk.weichat.util.ChatPrefUtils;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.util.PermissionUtils;
import com.sk.weichat.util.PreferenceHelper;
import com.sk.weichat.util.ScreenUtils2;
import com.sk.weichat.util.StringUtils;
import com.sk.weichat.util.TextEmojiUtils;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.util.skin.SkinThemeUtils;
import com.sk.weichat.view.BottomDialogFragment;
import com.sk.weichat.view.DragBubbleView.DragBubbleView;
import com.sk.weichat.view.SingleClickListener;
import com.sk.weichat.view.TipDialog;
import com.sk.weichat.view.redDialog.RedDialog;
import com.sk.weichat.xmpp.XmppListenerManager;
import com.sk.weichat.xmpp.listener.MessageHandler;
import com.sk.weichat.xmpp.listener.XmppMessageListener;
import com.sk.weichat.yuewansdk.db.dao.ChatMessageDao;
import com.sk.weichat.yuewansdk.db.dao.FriendDao;
import com.sk.weichat.yuewansdk.db.dao.SessionDao;
import com.sk.weichat.yuewansdk.db.helper.InternationalizationHelper;
import com.sk.weichat.yuewansdk.manager.YuewanSDK;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JVCideoPlayerStandardforchat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One object serves as the presenters' view, the permission callback, the chat-preference listener
 * and the XMPP message listener, so UI requests and network events all land on the same fields.
 */
public class ChatActivity
        extends BaseActivity implements View.OnClickListener,
        ChatContract.ChatView,
        PermissionUtils.PermissionCallback,
        ChatPrefUtils.ChatInfoListener,
        XmppMessageListener, MessageHandler {

    /**
     * Type given to the local tip message that onSendStatusChanged builds when a send status of 3
     * arrives.
     */
    public static final int TYPE_REPLY_LIMIT_TIP = 10;
    public static final int MESSAGE_TYPE_TIP = 11;
    public static final int MESSAGE_TYPE_NOTICE = 12;
    /**
     * Request code for picking contacts; onActivityResult reads the result with
     * SendContactsActivity.parseResult.
     */
    public static final int REQUEST_SEND_CONTACTS = 0x15;

    /**
     * Request code for the person settings screen; its result may carry a "screen_shots" flag that
     * updates the screenshot notice.
     */
    private static final int REQUEST_PERSON_SETTING = 8676;
    /**
     * These codes are passed to the app settings screen after a permission is permanently denied.
     * They come back without RESULT_OK, so onActivityResult checks the permission again for them.
     */
    private static final int REQUEST_RECORD_AUDIO = 0x3ed;
    private static final int REQUEST_CAMERA = 0x3f0;

    /**
     * Static hook run when the game page finishes. It is set from outside through
     * setFinishCallback, and every instance of this activity shares it.
     */
    static FinishCallback finishCallback;

    private RelativeLayout attentionLayout;
    private RedDialog redDialog;
    private TextView attentionTitle;
    private TextView attentionContent;
    private TextView onlineStatusView;
    private TextView unreadCountView;
    private AudioManager audioManager;


    /**
     * Search-jump state. While isSearchMode is true, history loads get the record id and packet id
     * to locate; onNewIntent can set it again, and pull-to-refresh turns it off.
     */
    private boolean isSearchMode;
    private long searchRecordId;
    private String searchPacketId;

    /**
     * Number shown in the drag bubble for peer messages that arrived while the list was scrolled
     * up or locked. It returns to 0 when the scroll listener finds the list at the bottom.
     */
    private int unreadBubbleCount = 0;
    /**
     * Unread count handed over by the launching intent. A value above 20 shows the jump-to-top
     * banner, and it is passed to every history load.
     */
    private int newMsgNumber;
    /**
     * Copied from the friend on each refreshChatState and forwarded to the send presenter.
     */
    private int isReadDestroy;

    /**
     * Taken from the "is_notification_bar_coming" extra. When it is true and the friend row
     * exists, initPresenters sends a broadcast carrying the friend.
     */
    private boolean isFromNotification;

    /**
     * Set through setCallActive. Together with the friend status, it decides whether
     * refreshChatState shows the bottom view's call bar.
     */
    private boolean isCallActive = false;
    /**
     * Peer id from the "userId" extra; every Friend and Session lookup in this class uses it as
     * the key.
     */
    private String chatUserId;

    /**
     * Read when request code 1 returns OK; a null value makes that result send nothing.
     */
    private Uri photoUri;
    private boolean layoutInitialized = false;

    /**
     * True while the list is in multi-select mode. Badge updates then change the text but do not
     * make the badge visible.
     */
    private boolean isMultiSelectMode;

    private Friend friend;
    private Session session;

    private boolean isAutoScrolling;

    private int pendingCount;
    /**
     * True when the list cannot scroll further down. The scroll listener updates it, and
     * onNewMessage uses it to choose between auto-scrolling and counting in the bubble. It starts
     * true so the first incoming messages scroll into view.
     */
    private boolean isAtBottom = true;
    /**
     * Set by markNeedsSort. The next matched send-status update whose last list item has type 95
     * sorts once and fully refreshes the list, then clears the flag.
     */
    boolean needsSortAfterSend = false;

    /**
     * Message currently quoted in the input. It is sent along with contact and collection sends
     * and cleared by clearReplyMessage.
     */
    private ChatMessage replyMessage;
    /**
     * The one list shared with contentView through setData and with the presenters through
     * getMessageList. Any insert or sort here needs a notify or refresh on contentView, or the
     * screen shows stale rows.
     */
    private List<ChatMessage> messageList;
    private ChatContentView contentView;
    private ChatBottomView bottomView;
    private ChatPresenter chatPresenter;
    private ChatSendPresenter messagePresenter;
    private ChatHistoryPresenter historyPresenter;

    private SmartRefreshLayout refreshLayout;

    private String myUserId;

    private ImageView titleStatusIcon;
    private TextView cancelButton;
    private TextView titleView;
    private ImageView chatBackground;
    private LinearLayout msgUpLayout;
    private TextView msgUpText;
    private RelativeLayout msgDownLayout;
    private DragBubbleView dragBubbleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);
        // Must run first: it fills chatUserId, friend, session, the search fields and
        // newMsgNumber, which every later step reads.
        loadChatData();
        // Creates messageList and the presenters before any view is bound, because initChatViews
        // gives the send presenter to the bottom view and the history presenter and list to the
        // content view.
        initPresenters();
        initTitleBar();
        initChatViews();
        // Registers the preference listener and the bottom-bar layout observer; it returns early
        // when no friend row was found.
        setupLayoutListener();
        // The game page's callback is static, so this registration replaces any earlier one.
        // Finishing the game page notifies finishCallback and then closes this chat.
        GameWebActivity.setCallback(new GameWebActivity.GameCallback() {
            @Override
            public void onFinish() {
                finishCallback.onFinish();
                finish();
            }
        });
        // First history load, with the first argument true. It runs only after the adapter is
        // bound, and the search parameters let it jump to a found record.
        historyPresenter.loadMessages(true,isSearchMode,searchRecordId,searchPacketId,newMsgNumber);
        messagePresenter.start();
    }

    /**
     * Because the field is static, the last caller's callback is the one every chat screen uses.
     */
    public static void setFinishCallback(FinishCallback callback) {
        finishCallback = callback;
    }

    @Override
    protected void onNewIntent(final Intent newIntent) {
        super.onNewIntent(newIntent);
        // Deferred onto the bottom view's message queue, so the new extras are handled after the
        // current event finishes.
        bottomView.post(new Runnable() {
            @Override
            public void run() {
                // Only an intent that names a peer is handled; any other intent is ignored.
                if (newIntent != null && newIntent.hasExtra("userId")) {
                    searchRecordId = newIntent.getLongExtra("jilu_id", 0L);
                    isSearchMode = newIntent.getBooleanExtra("isserch", false);
                    searchPacketId = newIntent.getStringExtra("packetId");
                    String toLoginUserId = newIntent.getStringExtra("userId");
                    // A different peer closes this screen and opens a fresh chat for that id
                    // instead of reusing the loaded list.
                    if (!toLoginUserId.equals(friend.getUserId())) {
                        finish();
                        Intent intent = new Intent(mContext, ChatActivity.class);
                        intent.putExtra("userId", toLoginUserId);
                        startActivity(intent);
                    }
                    // For a search jump, the current list is emptied and history is reloaded
                    // around the found record, so the old rows do not mix with the new ones.
                    if (isSearchMode) {
                        if (messageList.size() > 0) {
                            messageList.clear();
                        }
                        historyPresenter.loadMessages(true,isSearchMode,searchRecordId,searchPacketId,newMsgNumber);
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys adjust the music stream and show the volume UI with a sound, and they
        // consume the event; every other key goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // When JVCideoPlayerStandardforchat.A() returns true the press is dropped; otherwise
        // exitChat saves the draft and closes.
        if (JVCideoPlayerStandardforchat.A()) {
            return;
        }
        exitChat();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the friend and redraws the title, screenshot notice, attention bar, speaker
        // icon, bottom-bar limits and call bar.
        refreshChatState();

        // The draft key is "WAIT_SEND" + peer id + own id, so each account keeps a separate draft
        // per peer. An empty stored value means there is no draft.
        String waitSendText = PreferenceHelper.getString(mContext, "WAIT_SEND" + friend.getUserId() + myUserId, "");
        if (!TextUtils.isEmpty(waitSendText)) {
            waitSendText = StringUtils.restoreText(waitSendText);
            // Line breaks become "\r\n" before the emoji conversion, and the input is then focused
            // so the restored text can be edited straight away.
            CharSequence chatSearch = TextEmojiUtils.toEmojiText(waitSendText.replaceAll("\n", "\r\n"), true);
            bottomView.getmChatEdit().setText(chatSearch);
            toggleKeyboard(true);
        }
        // A stored SPEAKERPHONE_OFF of true means earpiece mode. Passing updatePref false only
        // redraws the title icon, with no audio switch and no toast.
        boolean incallIsMuteMode = PreferenceHelper.getBoolean(mContext, "SPEAKERPHONE_OFF", false);
        setSpeakerPhone(!incallIsMuteMode, false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // An empty input clears the stored draft. A non-empty one is not written here; exitChat
        // saves it through the presenter.
        if (TextUtils.isEmpty(bottomView.getmChatEdit().getText().toString())) {
            PreferenceHelper.putString(mContext, "WAIT_SEND" + friend.getUserId() + myUserId, "");
        }
        // Marks no chat as being in the foreground while paused. refreshChatState sets the peer id
        // back on resume, and onDestroy sets the empty string.
        MyApplication.setChatUserId("Empty");
        AudioPlayManager.getInstance().stop();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // Deletes this peer's stored read-destroy messages when the screen is destroyed.
        ChatMessageDao.getInstance().deleteReadDestroyChatMessage(friend.getUserId());

        // Uses the same own-id + peer-id key that setupLayoutListener registered with, so the
        // listener it added is the one removed.
        ChatPrefUtils.removeListener(LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId() + friend.getUserId());
        JCVideoPlayer.v();
        bottomView.release();
        contentView.release();
        XmppListenerManager.getInstance().removeListener((XmppMessageListener) this);

        MyApplication.setChatUserId("");

        // The chat presenter is destroyed before super.onDestroy, while the views it may still
        // touch are present.
        chatPresenter.destroy();

        super.onDestroy();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Follow: sets the attention tag to 1 locally, asks the presenter to follow the peer
            // and hides the bar at once.
            case R.id.layout_chat_attention_btn:
                FriendDao.getInstance().updateFriendAttentionTag(friend.getUserId(), 1);
                chatPresenter.addAttention();
                attentionLayout.setVisibility(View.GONE);
                break;
            // Closing the bar sets the same tag to 1 without following, so refreshAttentionState
            // keeps the bar hidden on later resumes.
            case R.id.img_chat_attention_del:
                FriendDao.getInstance().updateFriendAttentionTag(friend.getUserId(), 1);
                attentionLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_title_left:
                exitChat();
                break;
            case R.id.img_game:
                // The game dialog gets the whole Friend as a serializable argument.
                Bundle bundle = new Bundle();
                bundle.putSerializable("friend", friend);
                BottomDialogFragment bottomDialog = BottomDialogFragment.newInstance(bundle);
                bottomDialog.show(getSupportFragmentManager(), "bottomDialog");
                break;
            case R.id.msg_up_ll:
                // The arrows jump to the first or last row of the shared list.
                contentView.moveToPosition(0);
                break;
            case R.id.msg_down_ll:
                contentView.moveToPosition(messageList.size() - 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK still matter. Returning from app settings checks the
        // permission again and resumes recording or the camera, and request 13 with a "messageId"
        // appends that stored message and scrolls down.
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_RECORD_AUDIO) {
                if (PermissionUtils.hasPermissions(this, new String[]{"android.permission.RECORD_AUDIO"})) {
                    bottomView.startRecord();
                }
            } else if (requestCode == REQUEST_CAMERA) {
                if (PermissionUtils.hasPermissions(this, new String[]{"android.permission.CAMERA"})) {
                    messagePresenter.openCamera();
                }
            } else if (requestCode == 13 && data != null && data.getExtras() != null) {
                String messageId = data.getExtras().getString("messageId");
                ChatMessage message = ChatMessageDao.getInstance().getSingleMessage(messageId);
                // A message id that is not found in the database adds nothing.
                if (message != null) {
                    messageList.add(message);
                    scrollToBottom(true);
                }
            }

            // Every non-OK result reaches super here and returns, so the switch below only ever
            // sees RESULT_OK.
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case REQUEST_SEND_CONTACTS:
                List<Contacts> friendList = SendContactsActivity.parseResult(data);
                // A null parse result shows a data-error toast and sends nothing.
                if (friendList == null) {
                    ToastUtils.showToast(mContext, R.string.simple_data_error);
                    break;
                }
                messagePresenter.sendContacts(friendList,replyMessage);
                break;
            case 8:
                List<Friend> friends = (List<Friend>) data.getSerializableExtra("FriendCardList");
                sendFriendCards(friends);
                break;
            case 1:
                // The camera result carries no data here; the photo is read from the path of
                // photoUri.
                if (photoUri != null) {
                    messagePresenter.sendCameraPhoto(new File(photoUri.getPath()));
                }
                break;
            case 4:
                List<CollectionEvery> collectionList = data.getParcelableArrayListExtra("SelectCollectionKey");
                // Each selected collection item is sent as its own message, and each one quotes
                // replyMessage.
                if (collectionList != null) {
                    for (int i = 0; i < collectionList.size(); i++) {
                        messagePresenter.sendCollection(collectionList.get(i),replyMessage);
                    }
                }
                break;
            case 5:
                messagePresenter.handleChooseResult(data);
                break;
            case REQUEST_PERSON_SETTING:
                // Only a result carrying "screen_shots" changes the notice setting; without it the
                // setting is left as it was.
                if (data != null && data.hasExtra("screen_shots")) {
                    boolean isScreenShot = data.getBooleanExtra("screen_shots", false);
                    chatPresenter.setScreenShotNotice(isScreenShot);
                }
                break;
            case 3:
                messagePresenter.handleSelectResult(data);
                break;
            case 6:
                // The preview screen started from the screenshot strip returns one file path,
                // which is sent as an image file.
                String filePath = QuickSendPreviewActivity.parseResult(data);
                messagePresenter.sendImageFile(new File(filePath));
                break;
            case 7:
                ArrayList<String> filePathList = data.getStringArrayListExtra("AddMucFileActivity2_SELECT_FILES");
                // Each picked file path is sent as a separate file message; a missing list sends
                // nothing.
                if (filePathList != null) {
                    for (int i = 0; i < filePathList.size(); i++) {
                        messagePresenter.sendFile(new File(filePathList.get(i)));
                    }
                }
                break;
            case 2:
                // With a result intent, the selected media paths are sent together; a null intent
                // shows an album-failure toast instead.
                if (data != null) {
                    List<String> selectedMedia = com.zhihu.matisse.b_2.b(data);
                    messagePresenter.sendAlbumMedia(selectedMedia);
                } else {
                    ToastUtils.showToast(this, R.string.c_photo_album_failed);
                }
                break;
            default:
                // Unknown codes go to super and return here, so super is not called a second time
                // below.
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean allGranted) {
        // A partial grant does nothing. Request code 1 starts recording, and any other code opens
        // the camera.
        if (!allGranted) {
            return;
        }
        if (requestCode == 1) {
            bottomView.startRecord();
        } else {
            messagePresenter.openCamera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean hasForeverDenied) {
        // The first permission in the list picks the name shown in the message; if it is neither
        // microphone nor camera, the name stays empty.
        boolean alwaysReject = PermissionUtils.isAlwaysDenied(this, perms.toArray(new String[perms.size()]));
        String permissionName = "";
        if (perms.get(0).endsWith("android.permission.RECORD_AUDIO")) {
            permissionName = getString(R.string.permission_microphone);
        } else if (perms.get(0).endsWith("android.permission.CAMERA")) {
            permissionName = getString(R.string.permission_photo);
        }
        // When permanently denied, a dialog offers app settings, using the code that
        // onActivityResult checks again on return. Otherwise only a toast is shown.
        if (alwaysReject) {
            TipDialog tipDialog = new TipDialog(this);
            final String tip = getString(R.string.tip_reject_permission_place_holder, permissionName);
            tipDialog.setTip(tip, new TipDialog.TipDialogConfirmListener() {
                @Override
                public void confirm() {
                    if (requestCode == 1) {
                        PermissionUtils.startAppSettings(ChatActivity.this, REQUEST_RECORD_AUDIO);
                    } else {
                        PermissionUtils.startAppSettings(ChatActivity.this, REQUEST_CAMERA);
                    }
                }
            });
            tipDialog.show();
        } else {
            final String reTip = getString(R.string.tip_permission_reboot_place_holder, permissionName);
            ToastUtils.showToast(this, reTip);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils receives this activity as the callback, so the result comes back through
        // onPermissionsGranted or onPermissionsDenied.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void sendFriendCards(List<Friend> friends) {
        // Sends one card message per selected friend, in list order.
        for (int i = 0; i < friends.size(); i++) {
            messagePresenter.sendFriendCard(friends.get(i));
        }
    }

    @Override
    public boolean onNewMessage(String fromUserId, ChatMessage message, boolean isGroupMsg) {
        LogUtils.i(TAG, "onNewMessage()fromUserId=" + fromUserId + "...friendId=" + friend.getUserId());
        if (isGroupMsg || message == null) {
            return false;
        }
        if (!friend.getUserId().equals(fromUserId)) {
            return false;
        }
        // This check runs before any type check, so status messages from the peer count too. For
        // example, three messages arriving while scrolled up show "3" in the bubble. At the
        // bottom, the down arrow is hidden instead.
        if (!isAtBottom || contentView.isScrollLocked()) {
            unreadBubbleCount++;
            dragBubbleView.setVisibility(View.VISIBLE);
            dragBubbleView.setText(String.valueOf(unreadBubbleCount));
            msgDownLayout.setVisibility(View.VISIBLE);
        } else {
            msgDownLayout.setVisibility(View.GONE);
        }

        // Types 613 and 614 only set the friend's status, to 5 and 2 respectively, and recompute
        // the bottom-bar limit mode; they never enter the list.
        if (message.getType() == 613
                || message.getType() == 614) {
            int shiftedStatus;
            if (message.getType() == 613) {
                shiftedStatus = 5;
            } else {
                shiftedStatus = 2;
            }
            friend.setStatus(shiftedStatus);
            refreshFriendStatusView();
            return false;
        } else if (message.getType() == 612) {
            // Type 612 from this peer reloads the friend row from the database before the limit
            // mode is recomputed.
            if (message.getFromUserId().equals(friend.getUserId())) {
                friend = YuewanSDK.getDBDao(FriendDao.class).
                        getFriend(chatUserId);
                refreshFriendStatusView();
            }
            return false;
        } else if (fromUserId.equals(myUserId) &&
                !TextUtils.isEmpty(message.getToUserId()) &&
                message.getToUserId().equals(friend.getUserId())) {
            // When the sender is the logged-in user and the target is this peer, the message is
            // shown as our own, with state 1.
            message.setMySend(true);
            message.setMessageState(1);
            messageList.add(message);
            // Scrolls only if the content view wants to scroll and is not locked; otherwise it
            // just notifies the new last position.
            if (contentView.shouldScrollToBottom() && !contentView.isScrollLocked()) {
                contentView.scrollToBottom(true);
            } else {
                contentView.notifyDataChanged(messageList.size());
            }
            // Type 84 also shakes the content, bottom bar and background, using direction 1.
            if (message.getType() == 84) {
                shakeViews(1);
            }
            return true;
        } else {
            // Compares the ids case-insensitively before appending, and auto-scrolls only when the
            // list is at the bottom and not locked.
            if (friend.getUserId().compareToIgnoreCase(fromUserId) == 0) {
                messageList.add(message);
                if (isAtBottom && !contentView.isScrollLocked()) {
                    isAtBottom = true;
                    contentView.scrollToBottom(true);
                } else {
                    contentView.notifyDataChanged(messageList.size());
                }
                if (message.getType() == 84) {
                    shakeViews(1);
                }
                return true;
            } else {
                return false;
            }
        }
    }

    private void refreshFriendStatusView() {
        // Statuses 2 and 8 put the bottom bar in limit mode; any other status lifts it.
        if (friend.getStatus() == 2 || friend.getStatus() == 8) {
            bottomView.setLimitMode(true);
        } else {
            bottomView.setLimitMode(false);
        }
    }

    @Override
    public boolean onFriendMessage(NewFriendMessage message) {
        return false;
    }

    @Override
    public void onSendStatusChanged(String fromUserId, int status, String packetId) {
        LogUtils.i("zq", status + "，" + packetId);
        // An update without a packet id cannot be matched and is ignored.
        if (TextUtils.isEmpty(packetId)) {
            return;
        }
        // Status 3 first builds a local tip with TYPE_REPLY_LIMIT_TIP, saying only 10 messages can
        // be sent until the peer replies. It gets a fresh 32-character hex packet id, is saved for
        // the sender and triggers a refresh broadcast, and it is listed only when the sender is
        // the open peer.
        if (status == 3) {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setType(TYPE_REPLY_LIMIT_TIP);
            chatMessage.setFromUserId(fromUserId);
            chatMessage.setContent("对方尚未回复你，你只能发送10条信息");
            chatMessage.setMessageState(status);
            chatMessage.setMySend(false);
            chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
            chatMessage.setTimeSend(TimeUtils.getCurrentTime());
            ChatMessageDao.getInstance().saveNewSingleChatMessage(fromUserId, chatMessage);
            BroadcastHelper.sendRefreshBroadcast(MyApplication.getContext());
            if (!fromUserId.equals(chatUserId)) {
                return;
            }
            messageList.add(chatMessage);
        }

        // Linear scan over the list; only the first message with the matching packet id is
        // updated.
        for (int i = 0; i < messageList.size(); i++) {
            final ChatMessage message = messageList.get(i);
            if (packetId.equals(message.getPacketId())) {
                // Status 0 leaves the state unchanged and stops without sorting.
                if (status == 0) {
                    return;
                }
                message.setMessageState(status);
                // Both branches sort by timeSend in ascending order. Collections.sort is stable,
                // so equal times keep their order; for example, times 200, 100, 100 become 100,
                // 100, 200. This first comparator treats a null message as equal to anything.
                if (messageList.get(messageList.size() - 1).getType() == 95 && needsSortAfterSend) {
                    needsSortAfterSend = false;
                    Collections.sort(messageList, new Comparator() {
                        @Override
                        public int compare(Object object1, Object object2) {
                            ChatMessage iMessage = (ChatMessage) object1;
                            ChatMessage iMessage1 = (ChatMessage) object2;
                            return compareSendTime(iMessage, iMessage1);
                        }

                        public int compareSendTime(final ChatMessage message1, final ChatMessage message2) {
                            if (message1 != null && message2 != null) {
                                if (message1.getTimeSend() - message2.getTimeSend() < 0) {
                                    return -1;
                                } else if (message1.getTimeSend() - message2.getTimeSend() > 0) {
                                    return 1;
                                }
                                return 0;
                            } else {
                                return 0;
                            }
                        }
                    });
                    // After the one-off sort the whole list is refreshed, because rows may have
                    // moved anywhere.
                    contentView.refreshList();
                } else {
                    Collections.sort(messageList, new Comparator() {
                        @Override
                        public int compare(Object object1, Object object2) {
                            ChatMessage iMessage = (ChatMessage) object1;
                            ChatMessage iMessage1 = (ChatMessage) object2;
                            return compareSendTime(iMessage, iMessage1);
                        }

                        public int compareSendTime(final ChatMessage message1, final ChatMessage message2) {
                            if (message1.getTimeSend() - message2.getTimeSend() < 0) {
                                return -1;
                            } else if (message1.getTimeSend() - message2.getTimeSend() > 0) {
                                return 1;
                            }
                            return 0;
                        }
                    });
                    // The usual path notifies the last position and then moves the layout to the
                    // last item, using a large negative offset.
                    contentView.notifyDataChanged(messageList.size() - 1);
                    ((LinearLayoutManager) contentView.getLayoutManager()).scrollToPositionWithOffset(messageList.size() - 1, -10000);
                }
                break;
            }
        }
    }

    @Override
    public void onFriendRequestResult(final String fromUserId, final NewFriendMessage message, final int type) {
        // Only type 1 results are handed to the presenter, together with the message's own packet
        // id.
        if (type == 1) {
            chatPresenter.handleFriendMessage(message,message.getPacketId());
        }
    }

    @Override
    @Deprecated
    public void onCallback(Object result) {

    }

    @Override
    public void onThemeChanged(boolean isDarkTheme, Drawable themeBackground) {
        // Maps the title, list and bottom-bar views to theme attributes. The dark branch uses
        // background(), applies the dark style and clears the wallpaper; the light branch uses
        // plainBackground(), applies the light style and shows the given drawable as the
        // wallpaper.
        SkinThemeUtils.SkinThemeBuilder skinTheme = new SkinThemeUtils.SkinThemeBuilder(this)
                .textColor(R.id.tv_title_center, R.attr.chat_tv_title)
                .textColor(R.id.tv_online, R.attr.chat_tv_online)
                .imageSrc(R.id.iv_title_left, R.attr.chat_iv_back)
                .imageSrc(R.id.iv_title_right, R.attr.chat_iv_more)
                .background(R.id.rl_chat_list, R.attr.chat_msg_list_bg)
                .imageSrc(R.id.voice_img_btn, R.attr.chat_bottom_bar_voice)
                .imageSrc(R.id.img_bottom_photo, R.attr.chat_bottom_bar_picture)
                .imageSrc(R.id.img_bottom_camera, R.attr.chat_bottom_bar_camera)
                .imageSrc(R.id.emotion_btn, R.attr.chat_bottom_bar_emoji)
                .imageSrc(R.id.more_btn, R.attr.chat_bottom_bar_more)
                .imageSrc(R.id.img_msg_send, R.attr.chat_bottom_bar_send);
        if (isDarkTheme) {
            LogUtils.d("lzs", "isReset");
            d.c(getWindow(), true);
            skinTheme.background(R.id.mergerStatus, R.attr.chat_toolbar_bg)
                    .background(R.id.rl_chat_meun, R.attr.chat_bottom_bg)
                    .build()
                    .apply(R.style.chat_style_dark);
            ImageView bgView = (ImageView) findViewById(R.id.chat_bg);
            bgView.setImageDrawable(null);
        } else {
            d.c(getWindow(), false);
            skinTheme.plainBackground(R.id.mergerStatus, R.attr.chat_toolbar_bg)
                    .plainBackground(R.id.rl_chat_meun, R.attr.chat_bottom_bg)
                    .build()
                    .apply(R.style.chat_style_light);
            ImageView bgView = (ImageView) findViewById(R.id.chat_bg);
            bgView.setImageDrawable(themeBackground);
        }
    }

    @Override
    public Friend getFriend() {
        return friend;
    }

    @Override
    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    @Override
    public List<ChatMessage> getMessageList() {
        return messageList;
    }

    @Override
    public ChatMessage getReplyMessage() {
        return replyMessage;
    }

    @Override
    public void setReplyMessage(ChatMessage replyMessage) {
        this.replyMessage = replyMessage;
    }

    @Override
    public void onRefreshRequest() {
        refreshChatState();
    }

    @Override
    public void setScreenShotNotice(boolean isScreenShot) {
        chatPresenter.setScreenShotNotice(isScreenShot);
    }

    @Override
    public void refreshUnreadCount() {
        loadUnreadCount();
    }

    @Override
    public void onMultiSelectChanged(boolean isMultiMode, int index) {
        toggleMultiSelect(isMultiMode, index);
    }

    @Override
    public void hideBottomView() {
        bottomView.closePanels();
    }

    @Override
    public void markNeedsSort() {
        // Flags the next matched status update to re-sort; if the list is already at the bottom,
        // it also scrolls there smoothly.
        needsSortAfterSend = true;
        if (!contentView.canScrollVertically(1)) {
            contentView.scrollToBottom(true);
        }
    }

    @Override
    public void scrollToBottom(boolean smooth) {
        // The scroll runs 200 ms later on the content view's queue, not at once.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentView.scrollToBottom(smooth);
            }
        }, 200);
    }

    @Override
    public void scrollToPosition(int position) {
        contentView.notifyDataChanged(position);
    }

    @Override
    public void setOnlineStatus(String status) {
        onlineStatusView.setText(status);
    }

    @Override
    public void setBottomEnabled(boolean enabled) {
        bottomView.setLimitMode(enabled);
    }

    @Override
    public void setOnlineStatusVisible(boolean visible) {
        if (visible) {
            onlineStatusView.setVisibility(View.VISIBLE);
        } else {
            onlineStatusView.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateFriend(Friend friend) {
        // The title shows the remark name, or the nickname when the remark is empty.
        this.friend = friend;
        if (titleView.getText().toString().contains(InternationalizationHelper.getString("JX_OnLine"))) {
            titleView.setText(
                    TextUtils.isEmpty(this.friend.getRemarkName()) ? this.friend.getNickName() : this.friend.getRemarkName());
        } else {
            titleView.setText(
                    TextUtils.isEmpty(this.friend.getRemarkName()) ? this.friend.getNickName() : this.friend.getRemarkName());
        }
    }

    @Override
    public void showToast(String message) {
        ToastUtils.showToast(this, message);
    }

    @Override
    public void closeChat() {
        finish();
    }

    @Override
    public void toggleMultiSelect(boolean isMultiMode, int index) {
        isMultiSelectMode = isMultiMode;
        bottomView.setMoreSelectMode(isMultiMode);
        // Entering hides back, badge and more, shows Cancel, and preselects the pressed message
        // unless it is marked read-delete. Leaving restores them, showing the badge only when it
        // has text, and clears every row's selection flag.
        if (isMultiMode) {
            findViewById(R.id.iv_title_left).setVisibility(View.GONE);
            findViewById(R.id.tv_num_left).setVisibility(View.GONE);
            findViewById(R.id.iv_title_right).setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);

            if (!messageList.get(index).getIsReadDel()) {
                messageList.get(index).setMoreSelected(true);
            }
        } else {
            findViewById(R.id.iv_title_left).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_title_right).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(((TextView) findViewById(R.id.tv_num_left)).getText().toString())) {
                findViewById(R.id.tv_num_left).setVisibility(View.VISIBLE);
            }
            cancelButton.setVisibility(View.GONE);

            for (int i = 0; i < messageList.size(); i++) {
                messageList.get(i).setMoreSelected(false);
            }
        }
        contentView.setIsShowMoreSelect(isMultiMode);
        // Already at the bottom means a smooth scroll; otherwise the list jumps to the bottom
        // without animation, so the changed row layout stays anchored at the end.
        if (!contentView.canScrollVertically(1)) {
            contentView.scrollToBottom(true);
        } else {
            contentView.scrollToBottom(false);
        }
    }

    @Override
    public void clearReplyMessage() {
        replyMessage = null;
        bottomView.clearReply();
    }

    @Override
    public void showRedPacket(final ChatMessage chatMessage) {
        // The dialog is built from the sender id, name and content. Its confirm action asks the
        // send presenter to receive the packet, and the dialog is kept so dismissRedDialog can
        // close it later.
        RedDialogBean data = new RedDialogBean(chatMessage.getFromUserId(), chatMessage.getFromUserName(), chatMessage.getContent(),
                null);
        redDialog = new RedDialog(mContext, data, () -> openRedPacket(chatMessage));
        redDialog.show();
    }

    private void openRedPacket(ChatMessage message) {
        messagePresenter.receiveRedPacket(message);
    }

    @Override
    public void dismissRedDialog() {
        if (redDialog != null) {
            redDialog.dismiss();
        }
    }

    @Override
    public void shakeBubbles(int direction) {
        shakeViews(direction);
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.c();
        if (!enabled) {
            refreshLayout.c(true);
            refreshLayout.b(true);
            refreshLayout.h(true);
        }
    }

    @Override
    public void setCallActive(boolean active) {
        // A true value shows the call bar unless the friend status is 5 or 2. A false value only
        // records the flag, and refreshChatState or setCallBarVisible hide the bar.
        isCallActive = active;
        if (isCallActive) {
            if (friend.getStatus() != 5 && friend.getStatus() != 2) {
                bottomView.showCallBar(active);
            }
        }
    }

    @Override
    public void setCallBarVisible(boolean visible) {
        bottomView.showCallBar(visible);
    }

    @Override
    public void setBottomBlocked(boolean blocked) {
        bottomView.setBlocked(blocked);
    }

    @Override
    public boolean isCallActive() {
        return isCallActive;
    }

    private void toggleKeyboard(boolean show) {
        // Showing waits 200 ms. Then, only if the bottom view is still attached, it focuses the
        // input, moves the cursor to the end and toggles the soft keyboard. Hiding toggles at
        // once, so both paths depend on the keyboard's current state.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (show) {
            bottomView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bottomView.isAttachedToWindow()) {
                        bottomView.getmChatEdit().requestFocus();
                        bottomView.getmChatEdit().setSelection(bottomView.getmChatEdit().getText().toString().length());
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }, 200);
        } else {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void sendPhotoFile(File photoFile) {
        messagePresenter.sendPhoto(photoFile);
    }

    @Override
    public void sendOtherFile(File data) {
        messagePresenter.sendImageFile(data);
    }

    @Override
    public void resendMessage(ChatMessage notificationMessage) {
        messagePresenter.resendMessage(notificationMessage);
    }

    @Override
    public void highlightMessage(String packetId) {
        contentView.locateMessage(packetId);
    }

    @Override
    public void deleteMessage(ChatMessage message) {
        messagePresenter.deleteMessage(message);
    }

    @Override
    public void setReplyTarget(ChatMessage message) {
        bottomView.setReplay(message);
    }

    @Override
    public void forwardMessage(ChatMessage message) {
        messagePresenter.forwardMessage(message);
    }

    @Override
    public void handleMessageAction(ChatMessage message, int action) {
        messagePresenter.handleMessageAction(message,action);
    }

    @Override
    public void setSpeakerPhone(boolean enabled, boolean updatePref) {
        // The background key is own id + peer id, which picks a white or gray ear icon. With
        // updatePref true the audio route is switched and a centred toast confirms it; false only
        // redraws the icon.
        boolean isDarkTheme = ChatPrefUtils.isDarkBackground(mContext, myUserId + friend.getUserId());
        if (updatePref) {
            AudioManagerHelper.getInstance().setSpeakerOn(enabled);
        }

        Drawable drawable = null;
        // The ear icon appears only when the speaker is off; with the speaker on, drawable stays
        // null and the title's right icon is removed.
        if (!enabled) {
            if (isDarkTheme) {
                drawable = getResources().getDrawable(R.drawable.ic_ear_white);
            } else {
                drawable = getResources().getDrawable(R.drawable.ic_ear_gray);
            }
        }

        if (drawable != null) {
            // setCompoundDrawables uses the drawable's existing bounds, so they are set to its
            // intrinsic size first.
            drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
        }
        titleView.setCompoundDrawablePadding(0);
        titleView.setCompoundDrawables(null, null, drawable, null);

        if (updatePref) {
            Toast toast = Toast.makeText(mContext, getResources().getString(
                    enabled ? R.string.toast_speakphone_on : R.string.toast_speakphone_off), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void cancelSend() {
        messagePresenter.cancelSend();
    }

    private void setupLayoutListener() {
        if (friend == null) {
            return;
        }

        // Registered under own id + peer id; onDestroy removes it with the same key.
        ChatPrefUtils.addListener(getApplicationContext(), this,
                LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId() + friend.getUserId());

        final RelativeLayout chatMenuLayout = (RelativeLayout) findViewById(R.id.rl_chat_meun);
        // Runs on every global layout pass, so it restyles the bottom bar each time the bar's
        // position or size changes.
        chatMenuLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final int[] location = new int[2];
                chatMenuLayout.getLocationOnScreen(location);
                if (!layoutInitialized) {
                    layoutInitialized = true;
                }

                int screenHeight = ScreenUtils2.getScreenHeight(mContext);
                SkinThemeUtils.SkinThemeBuilder skinTheme = new SkinThemeUtils.SkinThemeBuilder(ChatActivity.this)
                        .imageSrc(R.id.voice_img_btn, R.attr.chat_bottom_bar_voice)
                        .imageSrc(R.id.img_bottom_photo, R.attr.chat_bottom_bar_picture)
                        .imageSrc(R.id.img_bottom_camera, R.attr.chat_bottom_bar_camera)
                        .imageSrc(R.id.emotion_btn, R.attr.chat_bottom_bar_emoji)
                        .imageSrc(R.id.more_btn, R.attr.chat_bottom_bar_more)
                        .imageSrc(R.id.img_msg_send, R.attr.chat_bottom_bar_send);

                int navigationBarHeight = 0;
                boolean[] haveNavBar = ScreenUtils2.getNavigationBarState(getWindow());
                if (haveNavBar[1]) { // 底部导航栏
                    navigationBarHeight = h.c(mContext);
                }
                // Bottom edge of the menu plus navigationBarHeight, which stays 0 unless
                // haveNavBar[1] is true. For example, a top of 1700, a height of 100 and 120 give
                // 1920, which on a 1920 screen counts as sitting at the screen bottom.
                int lastViewLost = location[1] + chatMenuLayout.getHeight() + navigationBarHeight;
                boolean isSystemChatMenu = (lastViewLost == screenHeight);
                // At the screen bottom, a dark background gets the light chat style on the bar and
                // status area, while a light background only resets the send icon. The bottom
                // view's tag is then cleared.
                if (isSystemChatMenu) {
                    boolean isDarkTheme = ChatPrefUtils.isDarkBackground(mContext, LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId() + friend.getUserId());
                    if (isDarkTheme) {
                        d.c(getWindow(), false);
                        skinTheme.plainBackground(R.id.mergerStatus, R.attr.chat_toolbar_bg)
                                .plainBackground(R.id.rl_chat_meun, R.attr.chat_bottom_bg)
                                .build()
                                .apply(R.style.chat_style_light);
                    } else {
                        ImageView sendView = (ImageView) findViewById(R.id.img_msg_send);
                        sendView.setImageResource(R.drawable.icon_chat_send_normal);
                    }
                    bottomView.setTag(null);
                } else {
                    boolean isDarkTheme = ChatPrefUtils.isDarkBackground(mContext, LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId() + friend.getUserId());
                    // Raised with a dark background: the dark style is applied, and only the first
                    // entry of the tag map (view id to drawable id) is applied to its image view.
                    if (isDarkTheme) {
                        skinTheme.background(R.id.rl_chat_meun, R.attr.chat_bottom_bg)
                                .build()
                                .apply(R.style.chat_style_dark);
                        Object obj = bottomView.getTag();
                        if (obj != null && obj instanceof HashMap) {
                            HashMap<Integer, Integer> hashMap = (HashMap<Integer, Integer>) obj;
                            if (hashMap != null) {
                                for (Map.Entry<Integer, Integer> entry : hashMap.entrySet()) {
                                    ImageView tempView = (ImageView) bottomView.findViewById(entry.getKey());
                                    tempView.setImageDrawable(ContextCompat.getDrawable(mContext, entry.getValue()));
                                    break;
                                }
                            }
                        }
                    } else {
                        ImageView sendView = (ImageView) findViewById(R.id.img_msg_send);
                        sendView.setImageResource(R.drawable.icon_chat_send_normal);
                    }
                }
                // Runs last, so a non-empty input always ends with the active send icon, whatever
                // the branches above reset.
                EditText editText = (EditText) findViewById(R.id.chat_edit);
                if (editText != null && !TextUtils.isEmpty(editText.getText().toString())) {
                    ImageView sendView = (ImageView) findViewById(R.id.img_msg_send);
                    sendView.setImageResource(R.drawable.icon_chat_send);
                }
            }
        });
    }

    private void loadChatData() {
        if (getIntent() != null) {
            chatUserId = getIntent().getStringExtra("userId");
            MyApplication.setChatUserId(chatUserId);
            isSearchMode = getIntent().getBooleanExtra("isserch", false);
            // The record id and packet id are read only when "isserch" is true.
            if (isSearchMode) {
                searchRecordId = getIntent().getLongExtra("jilu_id", 0L);
                searchPacketId = getIntent().getStringExtra("packetId");
            }

            isFromNotification = getIntent().getBooleanExtra("is_notification_bar_coming", false);
            newMsgNumber = getIntent().getIntExtra("new_msg_number", 0);
        }

        // friend is null when no row exists for the id; initPresenters then asks the chat
        // presenter to load it.
        friend = YuewanSDK.getDBDao(FriendDao.class).getFriend(chatUserId);
        session = YuewanSDK.getDBDao(SessionDao.class).getSession(chatUserId);
    }

    private void initTitleBar() {
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        unreadCountView = (TextView) findViewById(R.id.tv_num_left);
        // Clears this peer's unread count in the session table before the total badge is
        // requested.
        YuewanSDK.getDBDao(SessionDao.class).resetUnReadCount(chatUserId);
        loadUnreadCount();
        titleStatusIcon = (ImageView) findViewById(R.id.img_title_status);

        cancelButton = (TextView) findViewById(R.id.tv_title_left);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setText(getString(R.string.cancel));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel always leaves multi-select mode; index 0 is ignored on that path.
                toggleMultiSelect(false, 0);
            }
        });

        onlineStatusView = (TextView) findViewById(R.id.tv_online);
        titleView = (TextView) findViewById(R.id.tv_title_center);

        ImageView rightButton = (ImageView) findViewById(R.id.iv_title_right);
        rightButton.setImageResource(R.drawable.ic_chat_more);
        rightButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Panels close first, and the settings screen opens 100 ms later with the peer id
                // and reply status. Its result comes back under REQUEST_PERSON_SETTING.
                bottomView.closePanels();

                bottomView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ChatActivity.this, PersonSettingActivity.class);
                        intent.putExtra("ChatObjectId", friend.getUserId());
                        intent.putExtra("ReplyStatus", friend.getReplyStatus());
                        startActivityForResult(intent, REQUEST_PERSON_SETTING);
                    }
                }, 100);
            }
        });

        chatBackground = (ImageView) findViewById(R.id.chat_bg);
    }

    private void initChatViews() {
        msgUpLayout = (LinearLayout) findViewById(R.id.msg_up_ll);
        msgUpText = (TextView) findViewById(R.id.msg_up_tv);
        msgDownLayout = (RelativeLayout) findViewById(R.id.msg_down_ll);
        dragBubbleView = (DragBubbleView) findViewById(R.id.drag_bubble_view);
        attentionLayout = (RelativeLayout) findViewById(R.id.layout_chat_attention);
        attentionTitle = (TextView) findViewById(R.id.tv_chat_attention_title);
        attentionContent = (TextView) findViewById(R.id.tv_chat_attention_content);

        View gameButton = findViewById(R.id.img_game);
        gameButton.setVisibility(View.VISIBLE);

        // More than 20 new messages shows the count banner; tapping it jumps to the first row.
        if (newMsgNumber > 20) {
            msgUpText.setText(getString(R.string.new_message_count_place_holder, newMsgNumber));
            msgUpLayout.setVisibility(View.VISIBLE);
        }

        dragBubbleView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_BDC2C8));
        dragBubbleView.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.gray_bg));

        // The bottom view is bound first because initContentView passes it to the content view.
        initBottomView();
        initContentView();
        gameButton.setOnClickListener(this);
        msgDownLayout.setOnClickListener(this);
        msgUpLayout.setOnClickListener(this);
        findViewById(R.id.layout_chat_attention_btn).setOnClickListener(this);
        findViewById(R.id.img_chat_attention_del).setOnClickListener(this);

        // XMPP callbacks start only after the views and messageList exist; onDestroy removes this
        // listener.
        XmppListenerManager.getInstance().addListener((XmppMessageListener) this);
    }

    private void initPresenters() {
        myUserId = LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId();

        audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        // Downloads go to the app directory / own user id / the music directory name.
        DownloaderManager.getInstance().setDownloadDir(MyApplication.getInstance().getAppDir()
                + File.separator + myUserId + File.separator + Environment.DIRECTORY_MUSIC);

        messageList = new ArrayList<>();
        // All three presenters take this activity as their view and are initialised in this order.
        chatPresenter = new ChatPresenter(this);
        chatPresenter.init();
        historyPresenter = new ChatHistoryPresenter(this);
        historyPresenter.init();
        messagePresenter = new ChatSendPresenter(this);
        messagePresenter.init();

        // With no friend row, the presenter loads it by id. Otherwise, when opened from a
        // notification, a broadcast carrying the friend is sent.
        if (friend == null) {
            chatPresenter.loadFriend(chatUserId);
        } else if (isFromNotification) {
            Intent intent = new Intent();
            intent.putExtra("friend", friend);
            intent.setAction("com.evrinia.yueliaonotify_msg_subscript");
            sendBroadcast(intent);
        }
    }

    private void refreshAttentionState() {
        // Reloads the friend; a missing row leaves the title icon and attention bar untouched.
        friend = YuewanSDK.getDBDao(FriendDao.class).getFriend(chatUserId);
        if (friend == null) {
            return;
        }

        final boolean isDarkTheme = ChatPrefUtils.isDarkBackground(mContext,
                LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId() + friend.getUserId());
        // A non-zero offline-no-push value shows the do-not-disturb icon, white on a dark
        // background and gray otherwise.
        if (friend.getOfflineNoPushMsg() == 0) {
            titleStatusIcon.setVisibility(View.GONE);
        } else {
            titleStatusIcon.setVisibility(View.VISIBLE);
            if (isDarkTheme) {
                titleStatusIcon.setBackgroundResource(R.drawable.icon_no_disturbing_white);
            } else {
                titleStatusIcon.setBackgroundResource(R.drawable.icon_no_disturbing_gray);
            }
        }

        // The attention bar is hidden when the tag is 1 or the status is 1, 2 or 8. Status 5 shows
        // a prompt that the peer follows you, asking whether to follow back; any other status asks
        // whether to follow.
        if (friend.getAttentionTag() == 1 ||
                friend.getStatus() == 2 ||
                friend.getStatus() == 8|| friend.getStatus() == 1) {
            attentionLayout.setVisibility(View.GONE);
        } else if (friend.getStatus() == 5) {
            attentionLayout.setVisibility(View.VISIBLE);
            attentionTitle.setText("对方关注了你，是否关注对方?");
            attentionContent.setText("关注后彼此有机会听到对方的声音");
        } else {
            attentionLayout.setVisibility(View.VISIBLE);
            attentionTitle.setText("是否关注对方?");
            attentionContent.setText("相互关注才能成为好友");
        }
    }

    private void loadUnreadCount() {
        // Asynchronous total across sessions. The count handler is updateUnreadBadge, and errors
        // go to ignoreError, which drops them.
        YuewanSDK.getAllUnreadMessageNum()
                .b(integer -> updateUnreadBadge(integer), throwable -> ignoreError(throwable));
    }

    private void updateUnreadBadge(Integer integer) throws Exception {
        // A value of 0 or less hides the badge. Values from 1 to 99 show the number, and anything
        // larger shows "99+"; for example, 150 shows "99+".
        if (integer < 1) {
            unreadCountView.setVisibility(View.GONE);
        } else if (integer > 99) {
            if (!isMultiSelectMode) {
                unreadCountView.setVisibility(View.VISIBLE);
            }
            unreadCountView.setText("99+");
        } else {
            if (!isMultiSelectMode) {
                unreadCountView.setVisibility(View.VISIBLE);
            }
            unreadCountView.setText(integer + "");
        }
    }

    private static void ignoreError(Throwable throwable) throws Exception {
    }

    private void initBottomView() {
        bottomView = (ChatBottomView) findViewById(R.id.chat_bottom_view);
        // Bottom-bar events go straight to the send presenter.
        bottomView.setChatBottomListener(messagePresenter);
        bottomView.getmShotsLl().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the screenshot strip hides it and previews the stored "screen_shots"
                // path with request code 6, which onActivityResult sends as an image file.
                bottomView.getmShotsLl().setVisibility(View.GONE);
                String path = PreferenceHelper.getString(mContext, "screen_shots", "No_Shots");
                QuickSendPreviewActivity.start(ChatActivity.this, path, 6);
            }
        });
    }

    private void initContentView() {
        contentView = (ChatContentView) findViewById(R.id.chat_content_view);
        contentView.setToUserId(chatUserId);
        // Binds the shared list, the bottom view and the history presenter as the content view's
        // message-event listener.
        contentView.setData(messageList);
        contentView.setChatBottomView(bottomView);
        contentView.setMessageEventListener(historyPresenter);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_chat_content_layout);
        refreshLayout.h((float) 1.0);
        refreshLayout.g(false);
        refreshLayout.b(false);
        refreshLayout.a(new com.scwang.smartrefresh.layout.b.d() {
            @Override
            public void b(@NonNull j refreshlayout) {
                // Pull-to-refresh turns off search mode and loads history with the first argument
                // false.
                isSearchMode = false;
                ChatActivity.this.historyPresenter.loadMessages(false, isSearchMode, searchRecordId, searchPacketId, newMsgNumber);
            }
        });

        contentView.a(new RecyclerView.j() {
            @Override
            public void a(RecyclerView recyclerView, int dx, int dy) {
                super.a(recyclerView, dx, dy);
                // With the first row fully visible, the jump-to-top banner is hidden.
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                    // 此时在顶部
                    LogUtils.i(TAG, "滑动到顶部");
                    if (msgUpLayout.getVisibility() == View.VISIBLE) {
                        msgUpLayout.setVisibility(View.GONE);
                    }
                }

                // Unable to scroll down means at the bottom: isAtBottom is set, and the arrow,
                // bubble text and count are cleared. Otherwise isAtBottom is cleared and the arrow
                // is shown.
                if (!contentView.canScrollVertically(1)) {
                    LogUtils.i(TAG, "滑动到底部");
                    isAtBottom = true;
                    if (msgDownLayout.getVisibility() == View.VISIBLE) {
                        msgDownLayout.setVisibility(View.GONE);
                        unreadBubbleCount = 0;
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

            @Override
            public void a(@NonNull RecyclerView recyclerView, int newState) {
                super.a(recyclerView, newState);
                LogUtils.i(TAG, "newState:" + newState);
                // Scroll state 0 clears isAutoScrolling.
                if (isAutoScrolling && newState == 0) {
                    isAutoScrolling = false;
                }
            }
        });
    }

    private void exitChat() {
        friend = YuewanSDK.getDBDao(FriendDao.class).getFriend(chatUserId);
        // Saves the trimmed input through the presenter and broadcasts a refresh before finishing.
        String draft = bottomView.getmChatEdit().getText().toString().trim();
        messagePresenter.saveDraft(draft);
        BroadcastHelper.sendRefreshBroadcast(mContext);
        finish();
    }

    private void refreshChatState() {
        friend = YuewanSDK.getDBDao(FriendDao.class).getFriend(chatUserId);
        String remark = friend.getRemarkName();
        if (TextUtils.isEmpty(remark)) {
            titleView.setText(friend.getNickName());
        } else {
            titleView.setText(remark);
        }
        // The screenshot notice is on only when the friend's setting is non-zero, the peer id is
        // not "10000" and the reply status is 2.
        boolean isscreenShots = (friend.getScreenShotNotice() != 0)
                && (!friend.getUserId().equals("10000"))
                && (friend.getReplyStatus() == 2)
                && (friend.getReplyStatus() != 1);
        chatPresenter.setScreenShotNotice(isscreenShots);
        refreshAttentionState();
        boolean isMute = PreferenceHelper.getBoolean(mContext, "SPEAKERPHONE_OFF", false);
        setSpeakerPhone(!isMute, false);
        refreshFriendStatusView();
        // The call bar shows only while a call is active and the status is 1 or 0. Otherwise it is
        // hidden, and the bottom is blocked when the status is -1 or getIsBeBlack() is 1.
        if (isCallActive && (friend.getStatus() == 1
                || friend.getStatus() == 0)) {
            bottomView.showCallBar(true);
        } else {
            bottomView.showCallBar(false);
            if (friend.getStatus() != -1 && friend.getIsBeBlack() != 1) {
                bottomView.setBlocked(false);
            } else {
                bottomView.setBlocked(true);
            }
        }
        bottomView.setFriendStatus(friend.getStatus());
        isReadDestroy = friend.getIsReadDestroy();
        messagePresenter.setReadDestroy(isReadDestroy);
        // Marks this peer as the foreground chat again, replacing the "Empty" that onPause set.
        MyApplication.setChatUserId(friend.getUserId());
    }

    private void shakeViews(int direction) {
        Animation shake;
        // Direction 0 uses shake_from and any other value uses shake_to. The same Animation runs
        // on the list, bottom bar and background so they move together.
        if (direction == 0) {
            shake = AnimationUtils.loadAnimation(this, R.anim.shake_from);
        } else {
            shake = AnimationUtils.loadAnimation(this, R.anim.shake_to);
        }
        contentView.startAnimation(shake);
        bottomView.startAnimation(shake);
        chatBackground.startAnimation(shake);
    }

    /**
     * Run just before this chat closes because the game page finished.
     */
    public interface FinishCallback {
        void onFinish();
    }
}
