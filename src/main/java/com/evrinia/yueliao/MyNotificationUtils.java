/*
 * Builds and posts the app's status-bar notifications for incoming chat messages and game invites,
 * and keeps the launcher badge count in step. Chat messages enter through notificationMessage,
 * which filters by foreground state, privacy and per-chat mute settings, turns the message type
 * into display text, picks a tap target from the pendingIntentFor* helpers and posts through the
 * shared mBuilder under a tag equal to the sender id. Game invites enter through
 * notificationMessageGame, which either opens an in-app dialog or calls
 * notificationMessageGameShow to post a two-button notification that a five-second timer later
 * removes. A later cancel message goes through notificationMessageGameCancel, which finds the
 * cached invite by message id, stops its timer and redraws the same notification id with
 * notificationMessageGameShowOption.
 */
package com.evrinia.yueliao;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.bean.GameInviteBean;
import com.evrinia.yueliao.module_base.base.bean.NotificationBean;
import com.evrinia.yueliao.module_base.base.config.AppConstant;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.db.helper.DatabaseHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.RxUtils;
import com.evrinia.yueliao.module_base.base.util.SmileyParserUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DeviceInfoUtil;
import com.evrinia.yueliao.module_base.base.view.activity.PendingIntentActivity;
import com.evrinia.yueliao.module_base.funtion.audio.player.NoticeVoicePlayer;
import com.evrinia.yueliao.module_base.funtion.user.utils.PrivacySettingUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_dynamic.notification.NotificationsActivity;
import com.evrinia.yueliao.module_game.GameWebActivity;
import com.evrinia.yueliao.module_game.MatchingActivity;
import com.evrinia.yueliao.module_im.chat.groupchat.MucChatActivity;
import com.evrinia.yueliao.module_im.chat.singlechat.ChatActivity;
import com.evrinia.yueliao.module_im.chat.singlechat.presenter.GameInvitePresenter;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyNotificationUtils {
    /**
     * Fixed id for every chat notification; since each one is posted with the sender id as tag,
     * each sender holds one slot and a newer message from the same sender replaces the older one.
     * cancelNotificationByTag must pass this same id to reach them.
     */
    private static final int notifyId = 1003020303;
    /**
     * Starts true and is set to false the first time setBadgeNum throws, after which EMUI badge
     * updates are no longer attempted for the rest of the process.
     */
    static boolean mIsSupportedBade = true;
    /**
     * Created lazily by createNotificationBuilder and reused for every chat notification;
     * notificationMessage sets each field it relies on before every build.
     */
    private static NotificationCompat.Builder mBuilder;
    /**
     * Filled by createNotificationBuilder or clearAllNotification; cancelNotificationByTag does
     * nothing while it is still null.
     */
    private static NotificationManager mNotificationManager;
    private static final String TAG = "MyNotificationUtils";
    /**
     * Maps a sender id, which is also the notification tag, to the packet id of the last message
     * posted under that tag, so a recall naming that packet id can find and cancel the
     * notification.
     */
    private static Map<String, String> notificationTagsCache = new HashMap<>();
    /**
     * Maps the packet id of a game invite to what is needed to redraw its notification and to its
     * timer; entries are added by notificationMessageGameShow and read by
     * notificationMessageGameCancel.
     */
    private static HashMap<String, NotificationBean> notificationsCache = new HashMap<>();

    /**
     * Only type 710 messages go on, and only while at least one invite is cached; the bean's
     * message id must equal the packet id an invite was cached under, otherwise nothing happens.
     */
    public static void notificationMessageGameCancel(ChatMessage chatMessage) {
        if (notificationsCache == null || notificationsCache.size() <= 0 ||
                chatMessage.getType() != 710) {
            return;
        }
        if (isNoShowNotification(chatMessage)) {
            return;
        }
        GameInviteBean bean = chatMessage.getObjectIdObject(GameInviteBean.class);
        String messageId = bean.getMessageId();
        NotificationBean notificationBean = notificationsCache.get(messageId);
        if (notificationBean == null) {
            return;
        }
        // Disposing the five-second timer first keeps it from cancelling the notification that is
        // about to be redrawn under the same id.
        Disposable disposable = notificationBean.getDisposable();
        if (disposable != null) {
            disposable.dispose();
        }
        String content = chatMessage.getContent();
        // Reusing the cached notification id makes notify replace the invite in place with the
        // cancel layout, keeping the original title, name and avatar but showing this message's
        // text.
        notificationMessageGameShowOption(notificationBean.getTitle(), notificationBean.getHeadBitmap(),
                notificationBean.getNickName(), content, notificationBean.getNotificationId());
    }

    /**
     * Returns true when a game notification should be suppressed: while the game download flag is
     * set, when the top screen is a chat with the same other user or a chat reporting an existing
     * match, a game web screen, or a matching screen whose state is 2 or 3. Any other top screen,
     * or none, gives false.
     */
    private static boolean isNoShowNotification(ChatMessage chatMessage) {
        // 是否下载游戏
        if (AppConstant.isDownloadGame) {
            return true;
        }
        // 是否正在聊天游戏邀请相关
        String otherUserId = UserInfoUtil.getOtherUserId(chatMessage);
        Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity != null && topActivity instanceof ChatActivity) {
            ChatActivity chatActivity = (ChatActivity) topActivity;
            String toUserId = chatActivity.getToUserId();
            if (TextUtils.equals(toUserId, otherUserId)) {
                // 在接收端已经处于该Activity了
                return true;
            }
            if (chatActivity.isExistMatching()) {
                return true;
            }
        }
        // 是否玩游戏
        if (topActivity != null && topActivity instanceof GameWebActivity) {
            return true;
        }
        // 是否在匹配中
        if (topActivity != null && topActivity instanceof MatchingActivity) {
            int state = ((MatchingActivity) topActivity).getState();
            if (state == 2 || state == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * 收到游戏邀请时，前台弹框，后台显示通知栏
     */
    public static void notificationMessageGame(ChatMessage chatMessage) {
        // The preference defaults to true, so invites are shown until the setting is turned off.
        boolean isShowGameInvite = SPUtils.getBoolean(ModuleBase.getContext(), AppConstant.KEY_IS_SHOW_GAME_INVITE, true);
        if (!isShowGameInvite) {
            return;
        }
        if (isNoShowNotification(chatMessage)) {
            return;
        }
        // 如果时间过了，则不弹
        if (GameInvitePresenter.isInviteFailure(chatMessage)) {
            return;
        }
        String otherUserId = UserInfoUtil.getOtherUserId(chatMessage);
        // The user info arrives in a callback; the avatar load then runs on a new thread because
        // Glide's future get() blocks until the image is ready.
        UserInfoUtil.getOtherUserInfo(otherUserId, user -> {
            // 弹框消息
            new Thread(() -> {
                Bitmap headBitmap = null;
                try {
                    // Loads the sender's avatar at 100 by 100 pixels and crops it round; if
                    // loading fails the exception is only printed and headBitmap stays null, so
                    // the layout gets a null image.
                    headBitmap = Glide.with(ModuleBase.getContext()).asBitmap()
                            .load(user.getHeadImgUrl())
                            .into(100, 100)
                            .get();
                    headBitmap = ImageUtils.toRound(headBitmap);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String nickName = UserInfoUtil.getNickName(user);
                // The foreground check is made here, after the image load, so the choice reflects
                // the app state at display time rather than when the invite arrived.
                boolean isAppForeground = AppUtil.isAppForeground(ModuleBase.getContext());
                // 如果在前台，则弹对话框
                if (isAppForeground) {
                    // 在前台拼接游戏名
                    String gameName = chatMessage.getObjectIdObject(GameInviteBean.class).getGameName();
                    // Falls back to the invite's title when the game name is empty; for example an
                    // empty name with title "X" gives "邀请你玩X".
                    String sss = "邀请你玩" + (TextUtils.isEmpty(gameName) ?
                            chatMessage.getObjectIdObject(GameInviteBean.class).getTitle() : gameName);
                    Activity topActivity = ActivityUtils.getTopActivity();
                    // Opens the notification dialog route over the current top activity with the
                    // display texts and avatar URL, passing the whole message as JSON under
                    // gameStr, with an upward slide transition.
                    ARouter.getInstance().build("/base/NotificationActivity")
                            .withString("title", "玩游戏交好友")
                            .withString("name", nickName)
                            .withString("content", sss)
                            .withString("headUrl", user.getHeadImgUrl())
                            .withString("gameStr", GsonUtils.toJson(chatMessage))
                            .withTransition(R.anim.anim_up_in, R.anim.anim_up_out)
                            .navigation(topActivity);
                } else {
                    // 在后台，显示通知栏
                    notificationMessageGameShow(chatMessage, headBitmap, nickName);
                }
            }).start();
        });

    }

    /**
     * 显示通知栏，并在5S后关闭
     */
    public static void notificationMessageGameShow(ChatMessage chatMessage, Bitmap headBitmap, String nickName) {
        // 1.新建RemoteViews
        Context context = ModuleBase.getContext();
        //判断app是否在前台
        boolean isAppForeground = AppUtil.isAppForeground(context);
        LogUtil.e("notificationMessage() called with: chatMessage = [" + chatMessage.getContent() + "], isAppForeground = [" + isAppForeground + "]");
        // Channel "default" is created on every call on API 26 and above; creating a channel whose
        // id already exists does not reset its importance or the user's settings for it.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建通知渠道
            String channelId = "default";
            String channelName = "默认通知";
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH));
        }
        String content = chatMessage.getContent();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_game_notification);

        remoteViews.setTextViewText(R.id.title, "玩游戏交好友");
        remoteViews.setTextViewText(R.id.name, nickName);
        remoteViews.setTextViewText(R.id.content, content);
        remoteViews.setImageViewBitmap(R.id.iv_head, headBitmap);

        // 2.用当前时间生成一个ID，用于取消通知等
        int notificationId = (int) System.currentTimeMillis();
        // 3.给按钮设置事件
        //set intent1
        Intent intent1 = new Intent(context, PendingIntentActivity.class);
        // The intent attached to the refused view carries type "0" and the one on the join view
        // carries "1"; both also carry the id and the serialized message.
        intent1.putExtra("type", "0");
        intent1.putExtra("notificationId", notificationId);
        intent1.putExtra("gameStr", GsonUtils.toJson(chatMessage));
        // Request codes derived from notificationId, even for refuse and odd for join, keep the
        // button PendingIntents of each invite distinct.
        // Extras do not count when PendingIntents are matched, so with equal codes and
        // FLAG_UPDATE_CURRENT both buttons would share one intent carrying the last extras.
        PendingIntent pIntent1 = PendingIntent.getActivity(context, 2 * notificationId, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        //为拒绝按钮设置点击效果
        remoteViews.setOnClickPendingIntent(R.id.refused, pIntent1);
        //set intent2
        Intent intent2 = new Intent(context, PendingIntentActivity.class);
        intent2.putExtra("type", "1");
        intent2.putExtra("notificationId", notificationId);
        intent2.putExtra("gameStr", GsonUtils.toJson(chatMessage));
        PendingIntent pIntent2 = PendingIntent.getActivity(context, 2 * notificationId + 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        //为加入按钮设置点击效果
        remoteViews.setOnClickPendingIntent(R.id.join, pIntent2);
        //4.创建通知对象
        Notification notification = new NotificationCompat.Builder(context, "default")
                .setContent(remoteViews)
                .setContentText("玩游戏交好友")
                .setContentTitle(content)
                .setSmallIcon(R.mipmap.ic_launcher)
                .build();
        // Posted without a tag, so it is kept apart from chat notifications, which use notifyId
        // together with a sender tag.
        notificationManager.notify(notificationId, notification);
        NotificationBean bean = new NotificationBean();
        bean.setTitle("玩游戏交好友");
        bean.setHeadBitmap(headBitmap);
        bean.setNickName(nickName);
        bean.setContent(content);
        bean.setNotificationId(notificationId);
        bean.setMessageId(chatMessage.getPacketId());
        // Cached under the packet id so notificationMessageGameCancel can look it up by the
        // message id a later cancel message carries.
        notificationsCache.put(chatMessage.getPacketId(), bean);
        // Only invites with a positive failure time get the five-second auto-dismiss; any other
        // value cancels the notification right after posting it.
        long inviteFailureTime = GameInvitePresenter.getInviteFailureTime(chatMessage);
        if (inviteFailureTime > 0) {
            // RxUtils.timer is given 5000 ms; the Disposable from onSubscribe is stored in the
            // bean so a cancel message can stop the timer, and both completion and error remove
            // the notification.
            RxUtils.timer(5 * 1000, new Observer() {
                @Override
                public void onSubscribe(Disposable d) {
                    bean.setDisposable(d);
                }

                @Override
                public void onNext(Object o) {
                    onTimerTick((Long) o);
                }

                @Override
                public void onError(Throwable e) {
                    if (notificationManager != null) notificationManager.cancel(notificationId);
                }

                @Override
                public void onComplete() {
                    if (notificationManager != null) notificationManager.cancel(notificationId);
                }

                // Receives each tick value and does nothing with it.
                public void onTimerTick(Long count) {
                }
            });
        } else {
            if (notificationManager != null) notificationManager.cancel(notificationId);
        }
    }

    /**
     * 显示游戏邀请取消后的通知
     */
    public static void notificationMessageGameShowOption(String title, Bitmap headBitmap, String nickName,
                                                         String content, int notificationId) {
        // 1.新建RemoteViews
        Context context = ModuleBase.getContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建通知渠道
            String channelId = "default";
            String channelName = "默认通知";
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH));
        }
        // The cancel layout carries no buttons; title, name and avatar come from the caller, which
        // passes the values cached for the original invite.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_game_notification_cancel);

        remoteViews.setTextViewText(R.id.title, title);
        remoteViews.setTextViewText(R.id.name, nickName);
        remoteViews.setTextViewText(R.id.content, content);
        remoteViews.setImageViewBitmap(R.id.iv_head, headBitmap);

        Notification notification = new NotificationCompat.Builder(context, "default")
                .setContent(remoteViews)
                .setContentText(title)
                .setContentTitle(content)
                .setSmallIcon(R.mipmap.ic_launcher)
                .build();
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Posts nothing while the app is in the foreground, when the new-message setting is 0, or when
     * the message's group has offline push or shielding set to 1, or its friend has offline push
     * set to 1; a missing group or friend record does not block.
     */
    public static void notificationMessage(EventMessageObj.EventNotifications eventNotifications) {
        Context context = ModuleBase.getContext();
        //判断app是否在前台
        boolean isAppForeground = AppUtil.isAppForeground(context);
        LogUtil.e("notificationMessage() called with: chatMessage = [" + eventNotifications.message.getContent() + "], isGroupChat = [" + eventNotifications.isGroupChat + "], isAppForeground = [" + isAppForeground + "]");

        // 应用处于前台，不必发送通知
        if (isAppForeground) {
            return;
        }
        // 检测新消息通知是否打开
        if (PrivacySettingUtil.getPrivacySettings(context).getIsNewNotice() == 0) {
            return;
        }
        if (eventNotifications.isGroupChat) {
            // 群聊
            Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(eventNotifications.message.getToUserId());
            if (room != null) {
                // 群组"不接受新消息"，"消息免打扰"
                if (room.getOfflineNoPushMsg() == 1 || room.getShieldGroup() == 1) {
                    return;
                }
            }
        } else {
            // 单聊
            Friend friend = FriendDao.getInstance().getFriend(eventNotifications.message.getFromUserId());
            if (friend != null) {
                if (friend.getOfflineNoPushMsg() == 1) {
                    // 会话"不接受新消息",则不显示通知
                    return;
                }
            }
        }
        String content = "";
        // 是否是朋友请求发消息
        boolean isFriendRequest = false;
        boolean isDynamic = false;
        // Turns the message type into display text; any type without a case returns at once, so
        // unknown types never produce a notification. Type 1 uses the body with smiley markup
        // turned into plain text, and types 94 and 202 use the body as is.
        switch (eventNotifications.message.getType()) {
            case 1:
                content = eventNotifications.message.getContent();
                content = SmileyParserUtil.getInstance(ModuleBase.getContext()).replaceSmileySpans(content).toString();
                break;
            case 2:
                content = context.getString(R.string.msg_picture);
                break;
            case 3:
                content = context.getString(R.string.msg_voice);
                break;
            case 11012:
                content = context.getString(R.string.tips_voice_call);
                break;
            case 4:
                content = context.getString(R.string.msg_location);
                break;
            case 5:
                content = context.getString(R.string.msg_animation);
                break;
            case 9:
                content = context.getString(R.string.msg_file);
                break;
            case 82:
            case 87:
                content = context.getString(R.string.msg_link);
                break;
            case 8:
                content = context.getString(R.string.msg_card);
                break;
            case 10:
                content = context.getString(R.string.msg_system);
                break;
            case 6:
                content = context.getString(R.string.msg_video);
                break;
            case 80:
            case 81:
                content = context.getString(R.string.msg_image_text);
                break;
            case 94:
            case 202:
                content = eventNotifications.message.getContent();
                break;
            case 500:
                content = context.getString(R.string.apply_to_add_me_as_a_friend);
                isFriendRequest = true;
                break;
            case 936:
                content = "邀请你加入群聊";
                break;
            case 100:
                content = context.getString(R.string.suffix_invite_you_voice);
                break;
            case 110:
                content = context.getString(R.string.suffix_invite_you_video);
                break;
            case 84:
                content = context.getString(R.string.msg_shake);
                break;
            case 28:
                content = context.getString(R.string.msg_red_packet);
                break;
            case 29:
                content = context.getString(R.string.tip_transfer_money);
                break;
            case 85:
                content = context.getString(R.string.msg_chat_history);
                break;
            case 88:
                content = context.getString(R.string.tip_transfer_money) + context.getString(R.string.transfer_friend_sure_save);
                break;
            case 89:
                content = context.getString(R.string.transfer_back);
                break;
            case 11000:
                // 邀请你玩游戏
                content = "邀请你玩" + JSONObject.parseObject(eventNotifications.message.getContent()).getString("title") + "游戏";
                break;
            case 11001:
                // 取消游戏邀请，还是用文本表示
                content = eventNotifications.message.getContent();
                break;
            case 301:
                content = "有人赞了你的动态";
                isDynamic = true;
                break;
            case 302:
                content = "你的动态有新的评论";
                isDynamic = true;
                break;
            case 304:
                content = "TA的动态@到你";
                isDynamic = true;
                break;
            case 305:
                content = "有人赞了你的评论";
                isDynamic = true;
                break;
            case 306:
                content = "你的评论有新的回复@到你";
                isDynamic = true;
                break;
            default:
                return;
        }
        // 阅后即焚消息
        if (eventNotifications.message.getIsReadDel()) {
            content = context.getString(R.string.delete_after_read);
        }
        String title = "";
        // Must run before mBuilder and mNotificationManager are used below, since it creates both
        // on first use.
        createNotificationBuilder();

        // Intent 可携带具体的数据传到目标intent
        PendingIntent resultPendingIntent = null;
        // Friend requests and dynamic updates have fixed titles and tap targets; every other
        // message takes its title and target from the group or friend record.
        if (isFriendRequest) {
            title = eventNotifications.message.getFromUserName();
            content = eventNotifications.message.getFromUserName() + content;
            resultPendingIntent = pendingIntentForSpecial();
        } else if (isDynamic) {
            title = "收到一条推送通知";
            resultPendingIntent = pendingIntentForDynamicNotification();
        } else {// 群聊
            if (eventNotifications.isGroupChat) {
                String toUserId = eventNotifications.message.getToUserId();
                Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(toUserId);
                Session session = BaseHttpManager.getDBDao(SessionDao.class).getSession(toUserId);
                if (eventNotifications.message.getType() != 202) {
                    // Group messages are shown as "sender：text"; type 202 instead cancels matching
                    // notifications and builds recall text.
                    content = eventNotifications.message.getFromUserName() + "：" + content;
                } else {
                    // 撤回消息是特殊的提示语
                    for (Map.Entry<String, String> entry : notificationTagsCache.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (!TextUtils.isEmpty(value) && value.equals(eventNotifications.message.getContent())) {
                            cancelNotificationByTag(key);
                        }
                    }
                    String revokeText = "";
                    String rolePrefix = "";
                    // Looks up the recalled message locally; if it is not found, revokeText and
                    // rolePrefix stay empty and content is only the sender name.
                    ChatMessage lastGroupChatMessage =
                            ChatMessageDao.getInstance().getSingleMessage(eventNotifications.message.getContent());

                    if (lastGroupChatMessage != null) {
                        // Role 1 prefixes the group_owner string and role 2 the group_manager
                        // string, and the text then names the original sender; any other role gets
                        // the plain recall text.
                        if (eventNotifications.message.getRole() == 1 || eventNotifications.message.getRole() == 2) {
                            // 如果是群主撤回或者管理员撤回的消息，前面加上身份
                            rolePrefix = context.getString(eventNotifications.message.getRole() == 1 ? R.string.group_owner : R.string.group_manager);
                            revokeText = context.getString(R.string.message_reback_group_menber, lastGroupChatMessage.getFromUserName());
                        } else {
                            revokeText = "撤回一条消息";
                        }
                    }
                    content = rolePrefix + eventNotifications.message.getFromUserName() + revokeText;
                }
                // A stored group gives the room name as title and opens the group chat; without
                // one, the sender name is the title and the tap opens the main screen.
                if (room != null) {
                    title = room.getRoomName();
                    resultPendingIntent = pendingIntentForMuc(room, session);
                } else {
                    title = eventNotifications.message.getFromUserName();
                    resultPendingIntent = pendingIntentForSpecial();
                }
            } else {// 单聊
                String fromUserId = eventNotifications.message.getFromUserId();
                Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(fromUserId);
                Session session = BaseHttpManager.getDBDao(SessionDao.class).getSession(fromUserId);
                if (eventNotifications.message.getType() == 202) {
                    content = eventNotifications.message.getFromUserName() + context.getString(R.string.message_back);
                }

                if (friend != null) {
                    // The remark name wins when set, otherwise the nickname is used.
                    title = TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName();
                    // For a friend whose status is neither 8 nor 2 and whose reply status is 1,
                    // the text becomes a greeting and the title addresses the current user by
                    // nickname.
                    if (friend.getStatus() != 8 && friend.getStatus() != 2 && friend.getReplyStatus() == 1) {
                        content = title + "向你发来招呼消息";
                        title = "Hi," + CoreManager.getSelf(ModuleBase.getContext()).getNickName() + ",有人找你啦";
                    }
                    resultPendingIntent = pendingIntentForSingle(friend, session);
                } else {
                    title = eventNotifications.message.getFromUserName();
                    resultPendingIntent = pendingIntentForSpecial();
                }
            }
        }
        if (resultPendingIntent == null) {
            return;
        }

        // The second setDefaults call replaces the first, so the notification uses the default
        // sound and lights; on API 26 and above the channel's importance governs rather than this
        // priority.
        mBuilder.setContentTitle(title)// 设置通知栏标题
                .setContentText(content) // 通知内容
                .setTicker(context.getString(R.string.tip_new_message)) // 通知首次出现在通知栏，带上升动画效果的
                .setWhen(System.currentTimeMillis()) // 通知产生的时间，会在通知信息里显示。一般是系统获取到的时间
                .setPriority(Notification.PRIORITY_HIGH) // 设置该通知优先级
                .setAutoCancel(true) // 设置这个标志当用户单击面板就可以让通知将自动取消
                .setOngoing(false) // true，设置他为一个正在进行的通知。
                .setDefaults(Notification.DEFAULT_SOUND) // 向通知添加声音、闪灯和振动效果的最简单、最一致的方式是使用当前的用户默认设置（使用defaults属性，可以组合）
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)// 如果发起者允许“呼吸灯”提示，默认通知的是使用白色灯光
                .setSmallIcon(R.mipmap.icon)// 设置通知小ICON
                .setContentIntent(resultPendingIntent);
        Notification notification = mBuilder.build();

        // The badge shows one more than the stored unread total for the current user; for example
        // 4 unread gives 5.
        int msgNum = DatabaseHelper.getAllUnreadMessageNum(CoreManager.getSelf(context).getUserId()) + 1;
        if (DeviceInfoUtil.isMiuiRom()) { // MIUI系统通知角标通用
            try {
                // On MIUI the count is set by reflection on the notification's extraNotification
                // field; a missing field or method is caught and printed, leaving the notification
                // without a count.
                Object extraNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
                Method setMessageCount = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
                setMessageCount.invoke(extraNotification, msgNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (DeviceInfoUtil.isEmuiRom()) { // 华为通知角标的处理
            if (mIsSupportedBade) {
                setBadgeNum(msgNum);
            }
        } else { // 其他系统使用ShortcutBadger处理角标
            // Other launchers get the count through ShortcutBadger, which attaches it to this
            // notification.
            ShortcutBadger.applyNotification(ModuleBase.getContext(), notification, msgNum);
        }
        // Records the packet id under the sender tag before posting so a later recall of this
        // message can find it; a newer message from the same sender overwrites the entry, just as
        // it replaces the notification.
        notificationTagsCache.put(eventNotifications.message.getFromUserId(), eventNotifications.message.getPacketId());
        mNotificationManager.notify(eventNotifications.message.getFromUserId(), notifyId, notification);
        // 是否为合法陌生人新消息
        if (isFriendRequest) {
            // 获取播放器单例对象
            NoticeVoicePlayer mNoticePlayer = NoticeVoicePlayer.getInstance();
            mNoticePlayer.start();
        }
    }

    // 创建Builder
    private static void createNotificationBuilder() {
        // The channel id "8099" is fixed when the builder is first created and stays the same for
        // later calls; on API 26 and above the channel is created with the builder.
        if (mNotificationManager == null) {
            // Both objects are created once and then reused; the manager is shared with
            // cancelNotificationByTag and clearAllNotification.
            mNotificationManager = (NotificationManager)
                    ModuleBase.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (mBuilder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager.createNotificationChannel(new NotificationChannel("8099", "新消息通知", NotificationManager.IMPORTANCE_HIGH));
                mBuilder = new NotificationCompat.Builder(ModuleBase.getContext(), "8099");
            } else {
                mBuilder = new NotificationCompat.Builder(ModuleBase.getContext());
            }
        }
    }

    // 删除通知栏正在显示的消息
    private static void cancelNotificationByTag(String tag) {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(tag, notifyId);
        }
    }

    /**
     * Event handler run on the main thread; it cancels every notification the app has posted, game
     * invites included, and empties the tag cache so later recalls find no stale entries, while
     * the game invite cache is left as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public static void clearAllNotification(EventMessageObj.EventCleanNotifications eventCleanNotifications) {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager)
                    ModuleBase.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        mNotificationManager.cancelAll();
        notificationTagsCache.clear();
    }

    /**
     * Opens the chat for the friend's session with its unread count, so session must be non-null
     * whenever friend is. The request code is the hash of the session id string, giving each
     * conversation its own PendingIntent so one chat's extras do not overwrite another's; with no
     * friend it opens the main screen with code 0.
     */
    public static PendingIntent pendingIntentForSingle(Friend friend, Session session) {
        Intent intent;
        if (friend != null) {
            // 通过Intent跳转
            intent = new Intent(ModuleBase.getContext(), ChatActivity.class);
            intent.putExtra("userId", session.getSessionId());
            intent.putExtra("new_msg_number", session.getUnReadCount());
        } else {
            intent = new Intent(ModuleBase.getContext(), MainActivity.class);
        }
        intent.putExtra("is_notification_bar_coming", true);
        // PendingIntent就是对Intent的包装
        return PendingIntent.getActivity(ModuleBase.getContext(),
                friend != null ? String.valueOf(session.getSessionId()).hashCode() : 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Request code 0 is also used by pendingIntentForSpecial, but the target components differ, so
     * the two PendingIntents stay separate.
     */
    public static PendingIntent pendingIntentForDynamicNotification() {
        Intent intent = new Intent(ModuleBase.getContext(), NotificationsActivity.class);
        return PendingIntent.getActivity(ModuleBase.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent pendingIntentForSpecial() {
        Intent intent = new Intent(ModuleBase.getContext(), MainActivity.class);// 通过Intent跳转
        // PendingIntent就是对Intent的包装
        return PendingIntent.getActivity(ModuleBase.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Same scheme as pendingIntentForSingle for a group chat, also passing the room name; session
     * must be non-null whenever room is.
     */
    public static PendingIntent pendingIntentForMuc(Group room, Session session) {
        Intent intent;
        if (room != null) {
            // 通过Intent跳转
            intent = new Intent(ModuleBase.getContext(), MucChatActivity.class);
            intent.putExtra("userId", session.getSessionId());
            intent.putExtra("nickName", room.getRoomName());
            intent.putExtra("new_msg_number", session.getUnReadCount());
        } else {
            intent = new Intent(ModuleBase.getContext(), MainActivity.class);
        }
        intent.putExtra("is_notification_bar_coming", true);
        return PendingIntent.getActivity(ModuleBase.getContext(),
                room != null ? String.valueOf(session.getSessionId()).hashCode() : 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // 华为设置角标 Badge num
    public static void setBadgeNum(int num) {
        // Asks the launcher's badge content provider, through ContentResolver.call with method
        // "change_badge", to show num, with the bundle naming the package and class to badge. Any
        // exception sets mIsSupportedBade to false, so later EMUI notifications skip badging.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("package", "com.test.badge");
            bundle.putString("class", "com.test.badge.MainActivity");
            bundle.putInt("badgenumber", num);
            ModuleBase.getContext().getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
        } catch (Exception e) {
            mIsSupportedBade = false;
        }
    }

}
