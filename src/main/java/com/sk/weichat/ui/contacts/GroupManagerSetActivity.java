/*
 * Shows the detail of one stored group notice and lets the user follow it to related screens.
 * onCreate reads a packet id from the intent and loads the matching GroupMessage for the signed-in
 * user. Every later method reads that shared message field. initViews picks the title, content
 * text, avatar and handler row from the notice state. onClick then sends each tapped view to a
 * method that switches on the state again, opening a profile, the room info page or the open group
 * page, or sending a join request to the server.
 */
package com.sk.weichat.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.GroupMessage;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.GroupMessageDao;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.groupchat.ApplyForAddGroupActivity;
import com.sk.weichat.ui.groupchat.OpenGroupInfoActivity;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.ui.message.MucChatActivity;
import com.sk.weichat.ui.message.multi.RoomInfoActivity;
import com.sk.weichat.util.AppInstallUtil;
import com.sk.weichat.util.TimeUtil;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class GroupManagerSetActivity extends BaseActivity implements View.OnClickListener {
    private TextView contentText;
    private TextView nameText;
    private TextView timeText;
    private TextView handlerText;
    private TextView stateText;
    private TextView titleText;
    /**
     * Id of the notice, taken from the intent and passed on again to OpenGroupInfoActivity.
     */
    private String packetId;
    /**
     * Group name capped by limitLength at 24, used in the name row and inside the HTML content
     * text.
     */
    private String roomName;
    private LinearLayout handlerLayout;
    private ImageView avatarImage;
    /**
     * Loaded once in onCreate and never reloaded; display and all click routing read it.
     */
    private GroupMessage message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_message_layout);

        // This key is the one GroupMessageActivity.openGroupManage fills; the notice is looked up
        // under the signed-in user's id together with this packet id.
        packetId = getIntent().getStringExtra("VERIFY_MESSAGE_PACKET");
        message = GroupMessageDao.getInstance().getGroupMessage(coreManager.getSelf().getUserId(), packetId);
        // Must run before initViews, because every state branch there overwrites titleText.
        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTitleBar() {
        // The layout supplies its own title row, and its back arrow reaches finish() through
        // onClick.
        getSupportActionBar().hide();
        titleText = findViewById(R.id.tv_title_center);
        titleText.setText("设置管理员");

        View backView = findViewById(R.id.iv_title_left);
        backView.setOnClickListener(this);
    }

    private void initViews() {
        avatarImage = findViewById(R.id.img_group_message_avatar);
        nameText = findViewById(R.id.tv_group_message_name);
        contentText = findViewById(R.id.tv_group_message_content);
        timeText = findViewById(R.id.tv_group_message_time);
        handlerText = findViewById(R.id.tv_group_message_handler);
        stateText = findViewById(R.id.tv_group_message_state);
        handlerLayout = findViewById(R.id.ll_group_message_handler);

        timeText.setText(TimeUtil.formatTime(this, message.getTimeSend()));
        // The four clickable views share this activity as listener, and onClick tells them apart
        // by view id.
        stateText.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        contentText.setOnClickListener(this);
        handlerLayout.setOnClickListener(this);

        roomName = AppInstallUtil.limitLength(message.getRoomName(), 24);
        // A state not listed here only gets the time set, keeping the layout's default texts, but
        // its clicks are still routed by state.
        switch (message.getState()) {
            case 10:
                titleText.setText("设置管理员");
                nameText.setText(roomName);
                // When the owner id equals the target user id, the wording addresses the reader
                // directly. Otherwise the target's name is wrapped in a coloured font tag and
                // rendered through Html.fromHtml.
                String content10 = message.getOwnerId().equals(message.getToUserId()) ?
                        "将你设置为管理员" : "将 <font color=#27C4FF>" + message.getToUserName() + "<font/> 设置为管理员";
                contentText.setText(Html.fromHtml(content10));
                AvatarLoader.getInstance().displayGroupAvatar(message.getOwnerId(), message, avatarImage);
                handlerText.setText(message.getHandler());
                break;
            case 11:
                titleText.setText("取消管理员");
                nameText.setText(roomName);
                String content11 = message.getOwnerId().equals(message.getToUserId()) ?
                        "已取消你的管理员身份" : "已取消 <font color=#27C4FF>" + message.getToUserName() + "<font/> 的管理员身份";
                contentText.setText(Html.fromHtml(content11));
                AvatarLoader.getInstance().displayGroupAvatar(message.getOwnerId(), message, avatarImage);
                handlerText.setText(message.getHandler());
                break;
            case 12:
                titleText.setText("退出群");
                nameText.setText(roomName);
                String content12 = "你退出 <font color=#27C4FF>" + roomName + "<font/>";
                contentText.setText(Html.fromHtml(content12));
                AvatarLoader.getInstance().displayGroupAvatar(message.getOwnerId(), message, avatarImage);
                // No handler is shown for this state, so the handler row is removed;
                // openHandlerProfile also ignores 12.
                handlerLayout.setVisibility(View.GONE);
                break;
            case 13:
                titleText.setText("移出群");
                nameText.setText(roomName);
                String content13 = "已将你移出群";
                contentText.setText(Html.fromHtml(content13));
                AvatarLoader.getInstance().displayGroupAvatar(message.getOwnerId(), message, avatarImage);
                handlerText.setText(message.getHandler());
                // Only this state makes the state label visible. Tapping it calls
                // requestGroupAction, which posts to the room join endpoint.
                stateText.setVisibility(View.VISIBLE);
                break;
            case 14:
                titleText.setText("退出群");
                // Here the name row and the avatar show the user who left rather than the group.
                nameText.setText(message.getToUserName());
                String content14 = "已退出 <font color=#27C4FF>" + roomName + "<font/>";
                contentText.setText(Html.fromHtml(content14));
                AvatarLoader.getInstance().displayAvatar(message.getToUserId(), avatarImage, true);
                handlerLayout.setVisibility(View.GONE);
                break;
            case 15:
                titleText.setText("移出群");
                nameText.setText(roomName);
                String content15 = "已将 <font color=#27C4FF>" + message.getToUserName() + "<font/> 移出群";
                contentText.setText(Html.fromHtml(content15));
                AvatarLoader.getInstance().displayGroupAvatar(message.getOwnerId(), message, avatarImage);
                handlerText.setText(message.getHandler());
                break;
            case 18:
                titleText.setText("转让群");
                nameText.setText(roomName);
                String content16 = "已转让群给你";
                contentText.setText(Html.fromHtml(content16));
                AvatarLoader.getInstance().displayGroupAvatar(message.getOwnerId(), message, avatarImage);
                handlerText.setText(message.getHandler());
                break;
            case 19:
                titleText.setText("转让群");
                nameText.setText(roomName);
                String content19 = "已转让群给 <font color=#27C4FF>" + message.getToUserName() + "<font/>";
                contentText.setText(Html.fromHtml(content19));
                AvatarLoader.getInstance().displayGroupAvatar(message.getOwnerId(), message, avatarImage);
                // Only this branch prefixes the handler text with 处理人：.
                handlerText.setText("处理人：" + message.getHandler());
                break;
        }
    }

    /**
     * Sends the access token and room id to the ROOM_JOIN endpoint while a progress dialog is
     * shown. Both callbacks dismiss the dialog first.
     */
    private void requestGroupAction() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", message.getRoomId());
        ProgressDialogUtil.show(this);
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.builder()
                .url(coreManager.getConfig().ROOM_JOIN)
                .params(params)
                .build()
                .execute(new com.xuan.xuanhttplibrary.okhttp.callback.ObjectCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        ProgressDialogUtil.dismiss();
                        // Code 1 posts the string "cancle" on EventBus, opens the group chat and
                        // closes this screen. Code 1040319 does the same after toasting the server
                        // message. Code 1040320 opens ApplyForAddGroupActivity and keeps this
                        // screen open. Any other code only toasts the message.
                        if (result.getResultCode() == 1) {
                            EventBus.getDefault().post("cancle");
                            Intent intent = new Intent(GroupManagerSetActivity.this, MucChatActivity.class);
                            // The chat is keyed by the notice's userId field and titled with the
                            // full, uncut room name.
                            intent.putExtra("userId", message.getUserId());
                            intent.putExtra("nickName", message.getRoomName());
                            intent.putExtra("isGroupChat", true);
                            startActivity(intent);
                            finish();
                        } else if (result.getResultCode() == 1040320) {
                            // The room id travels under the key "RoomId", with a capital R.
                            startActivity(new Intent(GroupManagerSetActivity.this, ApplyForAddGroupActivity.class)
                                    .putExtra("RoomId", message.getRoomId()));
                        } else if (result.getResultCode() == 1040319) {
                            ToastUtil.showToast(GroupManagerSetActivity.this, result.getResultMsg());
                            EventBus.getDefault().post("cancle");
                            Intent intent = new Intent(GroupManagerSetActivity.this, MucChatActivity.class);
                            intent.putExtra("userId", message.getUserId());
                            intent.putExtra("nickName", message.getRoomName());
                            intent.putExtra("isGroupChat", true);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtil.showToast(GroupManagerSetActivity.this, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network failure the screen stays open, so the user can tap again.
                        ProgressDialogUtil.dismiss();
                        ToastUtil.showNetError(GroupManagerSetActivity.this);
                    }
                });
    }

    //跳转个人信息界面
    private void openHandlerProfile() {
        // Only states whose handler row stays visible open the handler's profile, by handler id.
        // States 12 and 14 hide the row, so they fall to the default that does nothing, as does
        // any unknown state.
        switch (message.getState()) {
            case 10:
            case 11:
            case 13:
            case 15:
            case 18:
            case 19:
                Intent intent = new Intent(context, PersonalCenterActivity.class);
                intent.putExtra("userId", message.getHandlerId());
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Tapping the content opens what the text names. For 10, 11, 15 and 19 it opens the target
     * user's profile. For 14 it opens the room info page, and for 12 the open group page. Other
     * states ignore the tap.
     */
    private void onContentClick() {
        switch (message.getState()) {
            case 10:
            case 11:
            case 15:
            case 19:
                // Same test initViews used for the wording: when the reader is the target, there
                // is no other person to open.
                if (!message.getOwnerId().equals(message.getToUserId())) {
                    // 进入该人信息界面。
                    Intent intent = new Intent(context, PersonalCenterActivity.class);
                    intent.putExtra("userId", message.getToUserId());
                    context.startActivity(intent);
                }
                break;
            case 14:
                // Unlike openTargetPage, this goes straight to RoomInfoActivity without checking
                // the friend record.
                Intent intent1 = new Intent(context, RoomInfoActivity.class);
                intent1.putExtra("userId", message.getUserId());
                intent1.putExtra("isGroupChat", true);
                context.startActivity(intent1);
                break;
            case 12:
                // 进入群聊详细界面
                Intent intent2 = new Intent(context, OpenGroupInfoActivity.class);
                intent2.putExtra("RoomId", message.getRoomId());
                intent2.putExtra("packetId", packetId);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View view) {
        // Ids not listed, such as the name or time views, have no listener set and never arrive
        // here.
        switch (view.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.img_group_message_avatar:
                onAvatarClick();
                break;
            case R.id.tv_group_message_content:
                onContentClick();
                break;
            case R.id.ll_group_message_handler:
                openHandlerProfile();
                break;
            case R.id.tv_group_message_state:
                requestGroupAction();
                break;
        }
    }

    /**
     * States 12 and 13 and the default all go through openTargetPage. Only 14, whose avatar shows
     * the departed user, opens that user's profile by toUserId.
     */
    private void onAvatarClick() {
        switch (message.getState()) {
            case 12:
            case 13:
                // 进入群聊详细界面
                openTargetPage(message);
                break;
            case 14:
                Intent intent3 = new Intent(context, PersonalCenterActivity.class);
                intent3.putExtra("userId", message.getToUserId());
                context.startActivity(intent3);
                break;
            default:
                openTargetPage(message);
                break;
        }
    }

    /**
     * Looks up the group as a friend entry keyed by the notice's owner id and the group's userId.
     * If that entry exists with group status 0, RoomInfoActivity opens for the group. Otherwise,
     * including when no entry is found, OpenGroupInfoActivity opens with the room id and this
     * screen's packet id.
     */
    private void openTargetPage(GroupMessage message) {
        Friend friend = FriendDao.getInstance().getFriend(message.getOwnerId(), message.getUserId());
        if (friend != null && friend.getGroupStatus() == 0) {
            Intent intent = new Intent(context, RoomInfoActivity.class);
            intent.putExtra("userId", message.getUserId());
            intent.putExtra("isGroupChat", true);
            context.startActivity(intent);
        } else {
            // 进入群聊详细界面
            Intent intent2 = new Intent(context, OpenGroupInfoActivity.class);
            intent2.putExtra("RoomId", message.getRoomId());
            intent2.putExtra("packetId", packetId);
            startActivity(intent2);
        }
    }
}
