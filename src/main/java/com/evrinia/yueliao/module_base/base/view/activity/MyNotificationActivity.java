/*
 * Shows an incoming game invitation as a transparent banner at the top of the screen, 20% of the
 * display height, and closes it after 5 seconds; touches outside it pass to the window behind. The
 * invitation arrives as a JSON ChatMessage in the gameStr extra, and that message's objectId is
 * parsed again as a GameInviteBean. Refuse posts a refusal and marks the stored message 711. Join
 * either opens the chat for a message already typed 710, marking it 12001, or posts an acceptance,
 * marks it 740 and starts the game through DownloadPresenter.
 */
package com.evrinia.yueliao.module_base.base.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.GsonUtils;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.bean.GameInviteBean;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.dialog.DownloadPresenter;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.RxUtils;
import com.evrinia.yueliao.module_base.base.util.photo.GlideUtils;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import de.greenrobot.event.EventBus;


@Route(path = "/base/NotificationActivity")
public class MyNotificationActivity extends Activity {

    /**
     * Filled by the generated injector, which assigns each field directly from the intent extra of
     * the same name, so names and visibility must match those keys.
     */
    @Autowired
    public String title;
    @Autowired
    public String name;
    @Autowired
    public String content;
    @Autowired
    public String headUrl;
    @Autowired
    public String gameStr;

    private Button btnRefused;
    private Button btnJoin;
    private RoundedImageView ivHead;
    private TextView tvName;
    private TextView tvContent;
    private TextView tvTitle;
    GameInviteBean gameInvitationBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notification);
        // Injection runs before the fields are read below; calling it later would leave title,
        // content and gameStr null when the views and the invite are set up.
        ARouter.getInstance().inject(this);

        //屏幕的宽高
        Display d = this.getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
        //属性宽高
        p.height = (int) (d.getHeight() * 0.2);
        p.width = d.getWidth() * 1;
        //窗口的透明度
        p.alpha = 1.0f;
        //背景的透明度
        p.dimAmount = 0.0f;
        getWindow().setAttributes(p);
        //窗口显示在顶部
        this.getWindow().setGravity(Gravity.TOP);
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        //窗口外的触摸事件交给后面的窗口处理
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        tvTitle = (TextView) findViewById(R.id.title);
        tvName = (TextView) findViewById(R.id.name);
        tvContent = (TextView) findViewById(R.id.content);
        ivHead = (RoundedImageView) findViewById(R.id.iv_head);
        btnRefused = (Button) findViewById(R.id.refused);
        btnJoin = (Button) findViewById(R.id.join);

        tvTitle.setText(title);
        tvName.setText(name);
        tvContent.setText(content);
        GlideUtils.loadImage(headUrl, ivHead);
        // Hands finish() to RxUtils.timer with 5000 ms, so the banner is dismissed on that timer
        // even if neither button is pressed.
        RxUtils.timer(5000L,()-> {finish();});

        // The parsed message is captured by both click lambdas, which take its packetId and
        // fromUserId; the invite itself is JSON nested in its objectId string.
        ChatMessage message = GsonUtils.fromJson(gameStr, ChatMessage.class);
        gameInvitationBean = GsonUtils.fromJson(message.getObjectId(), GameInviteBean.class);


        btnRefused.setOnClickListener(v -> {
            //拒绝邀请
            if (gameInvitationBean == null) {
                finish();
                return;
            }
            gameRefuseJoin(gameInvitationBean.getGameId(), message.getPacketId(), message.getFromUserId());
        });

        btnJoin.setOnClickListener(v -> {
            //接受游戏邀请
            if (gameInvitationBean == null) {
                finish();
                return;
            }
            gameAgreeJoin(gameInvitationBean.getGameId(), message.getPacketId(), message.getFromUserId());
        });

    }

    /**
     * Sends the refusal for this game and packet; a success code marks the stored message 711 and
     * updates its session preview, another code shows the server's message, a network error shows
     * the network toast, and each outcome closes the banner.
     */
    public void gameRefuseJoin(String id, String packetId, String fromUserId) {
        BaseHttpManager.gameRefuse(id, packetId, fromUserId)
                .subscribe(result -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        updateChatMessageType(packetId, 711);
                    } else {
                        ToastUtil.showToast(MyNotificationActivity.this, result.getResultMsg());
                    }
                    finish();
                }, throwable -> {
                    ToastUtil.showErrorNet(MyNotificationActivity.this);
                    finish();
                });
    }

    public void gameAgreeJoin(String id, String packetId, String toUserId) {
        if (ChatMessageDao.getInstance().getSingleMessage(packetId).getType() == 710) {
            // 转发的邀请，直接打开聊天界面
            ChatMessageDao.getInstance().updateMessageType(packetId, 12001);
            // A known friend gets the chat opened at once; otherwise the user's info is fetched
            // first and the chat opens only if that succeeds, while a failure just closes the
            // banner.
            if (FriendDao.getInstance().getFriend(toUserId) != null) {
                ARouter.getInstance().build("/im/ChatActivity")
                        .withString("userId", toUserId)
                        .navigation();
                finish();
            } else {
                UserInfoUtil.getOtherUserInfo(toUserId, new UserInfoUtil.OnUserInfoCallback() {
                    @Override
                    public void result(User user) {
                        ARouter.getInstance().build("/im/ChatActivity")
                                .withString("userId", toUserId)
                                .navigation();
                        finish();
                    }

                    @Override
                    public void fail() {
                        finish();
                    }
                });
            }
            return;
        }
        BaseHttpManager.gameAgreeJoin(id, packetId, toUserId)
                .subscribe(result -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        // The server returns a message whose objectId holds the invite with the
                        // room to join; without it there is no room, so the banner closes.
                        GameInviteBean bean = GsonUtils.fromJson(result.getData().getObjectId(), GameInviteBean.class);
                        if (bean != null) {
                            // The message is marked 740 before the game starts; this branch does
                            // not call finish itself.
                            updateChatMessageType(packetId, 740);
                            loadGameData(id, bean.getRoomId(), packetId);
                        } else {
                            finish();
                        }
                    } else {
                        ToastUtil.showToast(MyNotificationActivity.this, result.getResultMsg());
                        finish();
                    }
                }, throwable -> {
                    ToastUtil.showErrorNet(MyNotificationActivity.this);
                    finish();
                });
    }



    /**
     * Starts the game for this id, room and packet through DownloadPresenter, with null as its
     * second argument.
     */
    public void loadGameData(String id, String roomId, String packId) {
        //读游戏资源文件
        DownloadPresenter.startGame(this, null, id, roomId, packId);
    }


    /**
     * Does nothing unless a message with this packet id is stored. Otherwise it saves the new
     * type, posts an EventBus update, rewrites the other user's session preview for types 710 and
     * 711, and broadcasts a message UI refresh; for 740 only the preview step is skipped.
     */
    private void updateChatMessageType(String packId, int type) {
        if (!ChatMessageDao.getInstance().hasSameMessage(packId)) {
            return;
        }
        // After saving, the message is read back for the event, so listeners receive the new type.
        ChatMessageDao.getInstance().updateMessageType(packId, type);
        //通知聊天界面, 消息已更新
        EventBus.getDefault().post(new EventMessageObj.EventUpdateChatMessage(ChatMessageDao.getInstance().getSingleMessage(packId)));
        ChatMessage chatMessage = ChatMessageDao.getInstance().getSingleMessage(packId);
        GameInviteBean gameInvitationBean = chatMessage.getObjectIdObject(GameInviteBean.class);
        String gameName = gameInvitationBean.getGameName();
        // Falls back to the invite title when the game name is null or empty; for type 711, an
        // empty name and the title "Chess" give the preview "[约玩取消]Chess".
        if (TextUtils.isEmpty(gameName)) {
            gameName = gameInvitationBean.getTitle();
        }
        String otherUserId = UserInfoUtil.getOtherUserId(chatMessage);
        if (type == 710) {
            SessionDao.getInstance().updateContent(otherUserId, "[约玩取消]" + gameName);
        } else if (type == 711) {
            SessionDao.getInstance().updateContent(otherUserId, "[约玩取消]" + gameName);
        }
        AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
    }



}
