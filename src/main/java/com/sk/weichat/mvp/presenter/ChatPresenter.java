/*
 * Presenter behind a chat screen. It keeps the friend, the logged-in user id and the message list
 * passed to setChatInfo, and a broadcast receiver edits that list in place and then asks the view
 * to redraw. setChatInfo must run before registerRefreshReceiver delivers anything and before
 * loadChatBackground, because both read those fields. A typing broadcast stores a timestamp that a
 * once-a-second timer polls, and the title returns to online once five seconds pass with no new
 * notice. release unregisters the receiver and stops that timer.
 */
package com.sk.weichat.mvp.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sk.weichat.R;
import com.sk.weichat.audio_x.VoicePlayer;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.LocalizedStrings;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.mvp.contract.ChatContract;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.BaseActivity2;
import com.sk.weichat.util.PrefUtil;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import pl.droidsonroids.gif.GifDrawable;

public class ChatPresenter implements ChatContract.Presenter {
    /**
     * Quiet period after the last typing notice before the title reverts; checkOnlineTimeout
     * compares elapsed milliseconds against it.
     */
    private static final int ONLINE_TIMEOUT_MS = 5 * 1000;
    private final ChatContract.View view;
    private Friend friend;
    private String loginUserId;
    /**
     * The reference from setChatInfo is stored as given, so every insert, removal and field change
     * made by the receiver lands in the caller's list.
     */
    private List<ChatMessage> messages;
    /**
     * Zero means no typing notice is pending; the typing branch sets it to the current time and
     * the timer resets it to zero when the title reverts.
     */
    private AtomicLong lastTypingTime = new AtomicLong(0);

    /**
     * 监听正在输入的消息
     */
    Disposable disposable;
    private RefreshBroadcastReceiver refreshReceiver;
    /**
     * Supplies the access token and delete URL for server calls and the own user id used for the
     * prompt message.
     */
    private BaseActivity2 session;

    public ChatPresenter(ChatContract.View view, BaseActivity2 session) {
        this.view = view;
        this.session = session;
    }

    /**
     * Ticks every second, counting on the io scheduler and delivering on the main thread, until
     * release disposes the subscription; the receiver starts it lazily on the first typing notice.
     */
    public void startOnlineCheck() {
        Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The receiver's null check and release both depend on this assignment, so
                        // the timer is started only once per presenter.
                        disposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Object o) {
                        // The tick count is ignored; only the elapsed time since the last notice
                        // matters.
                        checkOnlineTimeout((Long) o);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void checkOnlineTimeout(@NonNull Long l) {
                        long now = System.currentTimeMillis();
                        long w = lastTypingTime.get();
                        long diff = now - lastTypingTime.get();
                        // Example: a notice at 1000 ms and a tick at 6000 ms give a diff of 5000,
                        // so the title reverts; a tick at 5999 does not. The w != 0 test stops the
                        // revert from repeating on every later tick.
                        if (diff >= ONLINE_TIMEOUT_MS && w != 0) {
                            lastTypingTime.set(0);
                            view.updateTitleStatus(LocalizedStrings.getString("JX_OnLine"));
                        }
                    }
                });

    }


    /**
     * Must be called before broadcasts arrive and before loadChatBackground, since both use these
     * fields without null checks.
     */
    public void setChatInfo(Friend friend, String loginUserId, List<ChatMessage> messages) {
        this.friend = friend;
        this.loginUserId = loginUserId;
        this.messages = messages;
    }

    /**
     * 刷新消息界面用的广播
     */
    public void registerRefreshReceiver(Context context) {
        refreshReceiver = new RefreshBroadcastReceiver();
        // 注册刷新消息列表的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrinia.yueliaoIsRead");
        intentFilter.addAction("Refresh");
        intentFilter.addAction("com.evrinia.yueliaoTYPE_INPUT");
        intentFilter.addAction("com.evrinia.yueliaoMSG_BACK");
        intentFilter.addAction("com.evrinia.yueliaoNAME_CHANGE");
        intentFilter.addAction("com.evrinia.yueliaoMULTI_LOGIN_READ_DELETE");
        intentFilter.addAction("com.evrinia.yueliaochat_message_delete");
        intentFilter.addAction("com.evrinia.yueliaoshow_more_select_menu");
        intentFilter.addAction("com.evrinia.yueliaoTYPE_DELALL");
        intentFilter.addAction("com.evrinia.yueliaochat_history_empty");
        intentFilter.addAction("com.evrinia.yueliaoQC_FINISH");

        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(refreshReceiver, intentFilter);
        }
    }

    private void unregisterRefreshReceiver(Context context) {
        context.unregisterReceiver(refreshReceiver);
    }

    //加载并显示聊天背景
    public void loadChatBackground(Context context) {
        // Keys join the friend id and the login user id, so each chat pair keeps its own
        // background; both values default to "reset".
        String chatBackgroundPath = PrefUtil.getStringValue(context,
                "chat_background_path" + friend.getUserId() + loginUserId, "reset");
        String chatBackgroundBytes = PrefUtil.getStringValue(context,
                "chat_background" + friend.getUserId() + loginUserId, "reset");
        // A null result clears the background. The path default "reset" is not empty, so a missing
        // path with stored bytes still goes on to the file check.
        if (TextUtils.isEmpty(chatBackgroundPath) || chatBackgroundBytes.equals("reset")) {
            view.showChatBackground((Object) null);
        } else { //显示聊天背景
            File file = new File(chatBackgroundPath);
            if (file.exists()) {
                // The suffix test ignores case, so "BG.GIF" is decoded as an animated drawable; if
                // decoding throws, the stack trace is printed and the view is not called.
                if (chatBackgroundPath.toLowerCase().endsWith("gif")) {
                    try {
                        GifDrawable gifDrawable = new GifDrawable(file);
                        view.showChatBackground(gifDrawable);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    view.showChatBackground(file);
                }
            } else {
                // When no file exists at the path, the stored string value itself is handed to the
                // view.
                view.showChatBackground((Object) chatBackgroundBytes);
            }
        }
    }

    /**
     * 删除服务器端的消息
     */
    public void deleteMessageOnServer(String messageId) {
        // Both callbacks are empty, so the server result never reaches the view and does not
        // affect the local deletion that follows the call.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", session.getSelfStatus().accessToken);
        params.put("messageId", messageId);
        params.put("delete", "1");
        params.put("type", "1");
        HttpUtils.get()
                .url(session.getConfig().deleteMessageUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onError(Call arg0, Exception e) {
                    }

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                    }
                });
    }

    /**
     * Must follow registerRefreshReceiver with the same context, since Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered.
     */
    public void release(Context context) {
        unregisterRefreshReceiver(context);
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * onReceive runs on the main thread, the same thread the timer delivers on, so the list and
     * the typing timestamp are only touched there.
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.evrinia.yueliaoIsRead")) {
                // 已读标示
                Bundle bundle = intent.getExtras();
                String packetId = bundle.getString("packetId");
                boolean isBurn = bundle.getBoolean("isReadChange");
                // Index 0 is skipped; the history-empty branch places a prompt entry at that
                // position.
                int start = 1;
                int length = messages.size();
                for (int i = start; i < length; i++) {
                    ChatMessage message = messages.get(i);
                    // Only the first message with a matching packet id is handled, and the loop
                    // breaks after it.
                    if (message.getPacketId() != null && message.getPacketId().equals(packetId)) {
                        message.setSendRead(true);
                        // With isReadChange set, the row is rebuilt from its stored record. Before
                        // that, for type 3, the voice player is stopped if it is playing this
                        // packet id.
                        if (isBurn) {
                            ChatMessage message1 = ChatMessageDao.getInstance()
                                    .findMessage(loginUserId, friend.getUserId(),
                                            packetId);
                            if (message1 != null) {
                                if (message.getType() == 3) {
                                    if (!TextUtils.isEmpty(VoicePlayer.getInstance().getVoiceMsgId())
                                            && packetId.equals(VoicePlayer.getInstance().getVoiceMsgId())) {
                                        VoicePlayer.getInstance().stop();
                                    }
                                } else if (message.getType() == 6) {
                                    if (!TextUtils.isEmpty(fm.jiecao.jcvideoplayer_lib.b_2.f_3)
                                            && message.getContent().equals
                                            (fm.jiecao.jcvideoplayer_lib.b_2.f_3)) {
                                        JCVideoPlayer.v();
                                    }
                                }
                                // Type and content are copied from the database record so the view
                                // shows the stored state instead of the in-memory one.
                                message.setType(message1.getType());
                                message.setContent(message1.getContent());
                            }
                        }
                        // The view is refreshed only when a match was found.
                        view.notifyMessagesChanged(false);
                        view.refreshReadState(true);
                        break;
                    }
                }
            } else if (action.equals("Refresh")) {
                Bundle bundle = intent.getExtras();
                String friendId = bundle.getString("packetId");
                int start = 1;
                int length = messages.size();
                for (int i = start; i < length; i++) {
                    ChatMessage message = messages.get(i);
                    // The first message after index 0 with no packet id receives the id from the
                    // extra, is marked unread and gets the friend as sender.
                    if (message.getPacketId() == null) {
                        message.setSendRead(false);
                        message.setFromUserId(friend.getUserId());
                        message.setPacketId(friendId);
                        break;
                    }
                }
                view.notifyMessagesChanged(false);
            } else if (action.equals("com.evrinia.yueliaoTYPE_INPUT")) {
                // 正在输入
                String jid = intent.getStringExtra("fromId");
                // Only typing notices from this chat's friend count; each one restarts the
                // five-second window and starts the timer if it has never run.
                if (friend.getUserId().equals(jid)) {
                    view.updateTitleStatus(LocalizedStrings.getString("JX_Entering"));
                    lastTypingTime.set(System.currentTimeMillis());
                    if (disposable == null) {
                        startOnlineCheck();
                    }
                }
            } else if (action.equals("com.evrinia.yueliaoMSG_BACK")) {
                // 消息撤回
                String packetId = intent.getStringExtra("packetId");
                if (TextUtils.isEmpty(packetId)) {
                    return;
                }
                // Unlike the other loops, this one includes index 0 and stops at the first match.
                for (ChatMessage message : messages) {
                    if (!packetId.equals(message.getPacketId())) {
                        continue;
                    }
                    if (message.getType() == 3) {
                        if (!TextUtils.isEmpty(VoicePlayer.getInstance().getVoiceMsgId())
                                && packetId.equals(VoicePlayer.getInstance().getVoiceMsgId())) {
                            VoicePlayer.getInstance().stop();
                        }
                    }
                    ChatMessage message1 = ChatMessageDao.getInstance()
                            .findMessage(loginUserId, friend.getUserId(), packetId);
                    // With no stored record, the row becomes type 10 with a recall notice built
                    // from the sender's name; otherwise the stored type and content replace it.
                    if (message1 == null) {
                        message.setType(10);
                        message.setContent(message.getFromUserName() + "撤回了一条消息");
                    } else {
                        message.setType(message1.getType());
                        message.setContent(message1.getContent());
                    }
                    break;
                }
                // The view is notified even when no message matched.
                view.notifyMessagesChanged(true);
            } else if (action.equals("com.evrinia.yueliaoNAME_CHANGE")) {
                // 好友信息改变，重新加载
                friend = FriendDao.getInstance().getFriend(loginUserId, friend.getUserId());
                // The field now holds the reloaded friend, so later branches compare against the
                // fresh user id.
                view.updateFriend(friend);
            } else if (action.equals("com.evrinia.yueliaoMULTI_LOGIN_READ_DELETE")) {
                String needDeletePacket = intent.getStringExtra("MULTI_LOGIN_READ_DELETE_PACKET");
                if (TextUtils.isEmpty(needDeletePacket)) {
                    return;
                }
                //多端登陆删除列表
                int ll = messages.size();
                // The bound is read before the removal, which is safe only because the loop breaks
                // right after removing.
                for (int i = 1; i < ll; i++) {
                    ChatMessage message = messages.get(i);
                    if (needDeletePacket.equals(message.getPacketId())) {
                        messages.remove(i);
                        view.notifyMessagesChanged(true);
                        break;
                    }
                }
            } else if (action.equals("com.evrinia.yueliaochat_message_delete")) {
                // A size of 1 means only the index-0 entry remains, so there is nothing deletable.
                if (messages == null || messages.size() == 1) {
                    return;
                }
                int position = intent.getIntExtra("CHAT_REMOVE_MESSAGE_POSITION", -1);
                // Rejects the default -1, position 0 and anything past the end.
                if (position >= 1 && position < messages.size()) {
                    ChatMessage message = messages.get(position);
                    // The server request goes out before the local delete and whatever its
                    // outcome.
                    deleteMessageOnServer(message.getPacketId());
                    if (ChatMessageDao.getInstance()
                            .deleteMessage(loginUserId, friend.getUserId(), message)) {
                        messages.remove(position);
                        view.notifyMessagesChanged(true);
                        view.showToast(LocalizedStrings.getString("JXAlert_DeleteOK"));
                    } else {
                        // When the local delete reports false, the record is looked up again; if
                        // it is already gone, the removal still counts as success.
                        ChatMessage newMessage = ChatMessageDao.getInstance()
                                .findMessage(loginUserId, friend.getUserId(), message.getPacketId());
                        if (newMessage == null) {
                            messages.remove(position);
                            view.notifyMessagesChanged(true);
                            view.showToast(LocalizedStrings.getString("JXAlert_DeleteOK"));
                        } else {
                            view.showToast("删除失败");
                        }
                    }
                }
            } else if (action.equals("com.evrinia.yueliaoshow_more_select_menu")) {
                // Without the extra, position 0 is passed to the view.
                int position = intent.getIntExtra("CHAT_SHOW_MESSAGE_POSITION", 0);
                view.showMoreSelectMenu(true, position);
            } else if (action.equals("com.evrinia.yueliaoTYPE_DELALL")) {
                // 监听清空消息记录
                String userId = intent.getStringExtra("toUserId");

                // Objects.equals makes a missing toUserId extra a non-match instead of a
                // NullPointerException.
                if (Objects.equals(friend.getUserId(), userId)) {
                    String content = intent.getStringExtra("content");
                    if (!TextUtils.isEmpty(content)) {
                        ToastUtil.showToast(context, content);
                    }
                    // Opens the main screen first, then asks the view to close the chat.
                    Intent intent1 = new Intent(context, MainActivity.class);
                    context.startActivity(intent1);
                    view.finishChat();
                }
            } else if (action.equals("com.evrinia.yueliaochat_history_empty")) {
                // The list is replaced by one type-0 prompt with the own user id and mySend false;
                // this is the index-0 entry the other loops skip.
                messages.clear();
                ChatMessage prompt = new ChatMessage();
                prompt.setType(0);
                prompt.setFromUserId(session.getSelf().getUserId());
                prompt.setContent(context.getResources().getString(R.string.chat_encrypt_tips));
                prompt.setMySend(false);
                messages.add(prompt);
                view.notifyMessagesChanged(false);
            } else if (action.equals("com.evrinia.yueliaoQC_FINISH")) {
                int resultCode = intent.getIntExtra("Operation_Code", 0);
                // Only code 1 reloads the background; any other value, including the default 0,
                // closes the chat.
                if (resultCode == 1) {
                    loadChatBackground(context);
                } else {
                    view.finishChat();
                }
            }
        }
    }
}
