/*
 * Shows one stored group notice, such as an admin change, a removal, an owner transfer or a member
 * leaving, and routes the user's taps to related screens. onCreate reads the packet id from the
 * launching intent and loads the matching GroupMessage for the signed-in user. initView then fills
 * the title, room name, HTML content, avatar and handler for that message's state. The message is
 * kept in mGroupMessage, which the click handlers read. Depending on the state, taps open a user's
 * profile via ARouter, a group info screen, or run the room auto-join request.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.GroupMessage;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupMessageDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import de.greenrobot.event.EventBus;


/**
 * One OnClickListener serves the back arrow and the four notice views, and onClick dispatches on
 * the view id.
 */
public class GroupManagerSetActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvTitle;
    private ImageView mImgAvatar;
    private TextView mTvName;
    private TextView mTvContent;
    private TextView mTvTime;
    private TextView mTvHandler;
    private TextView mTvState;
    private LinearLayout mLlHandler;
    /**
     * Loaded once in onCreate; initView and every click method dereference it directly, so it must
     * be set before initView runs.
     */
    private GroupMessage mGroupMessage;
    /**
     * Read from the intent extra "VERIFY_MESSAGE_PACKET" and forwarded as "packetId" whenever
     * OpenGroupInfoActivity is started.
     */
    private String packetId;
    /**
     * Set in initView from AppUtil.handleText(roomName, 24) and used in the name and content text
     * of several states.
     */
    private String roomName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_message_layout);
        packetId = getIntent().getStringExtra("VERIFY_MESSAGE_PACKET");
        // The lookup is keyed by both the current user's id and the packet id, so the same packet
        // id under another account does not match this row.
        mGroupMessage = GroupMessageDao.getInstance().getGroupMessage(CoreManager.requireSelf(ModuleIM.getContext()).getUserId(), packetId);
        // initActionBar must run before initView, because it assigns mTvTitle and initView then
        // overwrites its text per state; in the reverse order mTvTitle would still be null.
        initActionBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initActionBar() {
        // The platform action bar is hidden because the layout supplies its own title bar with a
        // centred title and a left back icon.
        getSupportActionBar().hide();
        mTvTitle = findViewById(R.id.tv_title_center);
        // This default title stays only when the message state matches none of the cases in
        // initView.
        mTvTitle.setText("设置管理员");
        findViewById(R.id.iv_title_left).setOnClickListener(this);
    }

    private void initView() {
        mImgAvatar = findViewById(R.id.img_group_message_avatar);
        mTvName = findViewById(R.id.tv_group_message_name);
        mTvContent = findViewById(R.id.tv_group_message_content);
        mTvTime = findViewById(R.id.tv_group_message_time);
        mTvHandler = findViewById(R.id.tv_group_message_handler);
        mTvState = findViewById(R.id.tv_group_message_state);
        mLlHandler = findViewById(R.id.ll_group_message_handler);
        // The send time is shown for every state, before and outside the state switch.
        mTvTime.setText(TimeUtil.getFriendlyTimeDesc(this, mGroupMessage.getTimeSend()));
        // All four listeners are attached whatever the state; each click method then decides per
        // state, and a state it does not list does nothing.
        mTvState.setOnClickListener(this);
        mImgAvatar.setOnClickListener(this);
        mTvContent.setOnClickListener(this);
        mLlHandler.setOnClickListener(this);
        roomName = AppUtil.handleText(mGroupMessage.getRoomName(),24);
        String html = null;
        Group group =null;
        Friend friend = null;
        // A state not listed here leaves the name, content, avatar and handler views unset, though
        // the time is already shown.
        switch (mGroupMessage.getState()) {
            case 10://设置管理员
                mTvTitle.setText("设置管理员");
                mTvName.setText(roomName);
                // When the owner id equals the target user id, the second-person wording is used;
                // otherwise the target's name is highlighted. For example, with ownerId "a" and
                // toUserId "a" the text is "将你设置为管理员".
                html = mGroupMessage.getOwnerId().equals(mGroupMessage.getToUserId()) ?
                        "将你设置为管理员" : "将 <font color=#27C4FF>" + mGroupMessage.getToUserName() + "<font/> 设置为管理员";
                mTvContent.setText(Html.fromHtml(html));
                // The message's userId is the key for the local group row. When that row exists,
                // the group avatar is shown by its jid; otherwise the owner's avatar is shown from
                // the message.
                group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(mGroupMessage.getUserId());
                if (group != null) {
                    AvatarHelper.getInstance().displayGroupAvatar(group.getjId(), mImgAvatar, false);
                } else {
                    AvatarHelper.getInstance().displayAvatar(mGroupMessage.getOwnerId(), mGroupMessage, mImgAvatar);
                }
                // The handler text is filled here, and clickHandler opens the profile for
                // getHandlerId when this row is tapped.
                mTvHandler.setText(mGroupMessage.getHandler());
                break;
            case 11://取消管理
                mTvTitle.setText("取消管理员");
                mTvName.setText(roomName);
                html = mGroupMessage.getOwnerId().equals(mGroupMessage.getToUserId()) ?
                        "已取消你的管理员身份" : "已取消 <font color=#27C4FF>" + mGroupMessage.getToUserName() + "<font/> 的管理员身份";
                mTvContent.setText(Html.fromHtml(html));
                group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(mGroupMessage.getUserId());
                if (group != null) {
                    AvatarHelper.getInstance().displayGroupAvatar(group.getjId(), mImgAvatar, false);
                } else {
                    AvatarHelper.getInstance().displayAvatar(mGroupMessage.getOwnerId(), mGroupMessage, mImgAvatar);
                }
                mTvHandler.setText(mGroupMessage.getHandler());
                break;

            case 15://移出群
                mTvTitle.setText("移出群");
                mTvName.setText(roomName);
                html = "已将 <font color=#27C4FF>" + mGroupMessage.getToUserName() + "<font/> 移出群";
                mTvContent.setText(Html.fromHtml(html));
                group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(mGroupMessage.getUserId());
                if (group != null) {
                    AvatarHelper.getInstance().displayGroupAvatar(group.getjId(), mImgAvatar, false);
                } else {
                    AvatarHelper.getInstance().displayAvatar(mGroupMessage.getOwnerId(), mGroupMessage, mImgAvatar);
                }
                mTvHandler.setText(mGroupMessage.getHandler());
                break;
            case 13://移出群
                mTvTitle.setText("移出群");
                mTvName.setText(roomName);
                html = "已将你移出群";
                mTvContent.setText(Html.fromHtml(html));
                group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(mGroupMessage.getUserId());
                if (group != null) {
                    AvatarHelper.getInstance().displayGroupAvatar(group.getjId(), mImgAvatar, false);
                } else {
                    // Unlike the other group branches, this fallback avatar uses the message's
                    // userId instead of ownerId.
                    AvatarHelper.getInstance().displayAvatar(mGroupMessage.getUserId(), mGroupMessage, mImgAvatar);
                }
                mTvHandler.setText(mGroupMessage.getHandler());
                // Only this branch makes the state view visible in code, and tapping that view
                // calls roomAutoJoin.
                mTvState.setVisibility(View.VISIBLE);
                break;
            case 18://设置群主
                mTvTitle.setText("转让群");
                mTvName.setText(roomName);
                html = "已转让群给你";
                mTvContent.setText(Html.fromHtml(html));
                group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(mGroupMessage.getUserId());
                if (group != null) {
                    AvatarHelper.getInstance().displayGroupAvatar(group.getjId(), mImgAvatar, false);
                } else {
                    AvatarHelper.getInstance().displayAvatar(mGroupMessage.getOwnerId(), mGroupMessage, mImgAvatar);
                }
                mTvHandler.setText(mGroupMessage.getHandler());
                break;
            case 19://取消群主
                mTvTitle.setText("转让群");
                mTvName.setText(roomName);
                html = "已转让群给 <font color=#27C4FF>" + mGroupMessage.getToUserName() + "<font/>";
                mTvContent.setText(Html.fromHtml(html));
                group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(mGroupMessage.getUserId());
                if (group != null) {
                    AvatarHelper.getInstance().displayGroupAvatar(group.getjId(), mImgAvatar, false);
                } else {
                    AvatarHelper.getInstance().displayAvatar(mGroupMessage.getOwnerId(), mGroupMessage, mImgAvatar);
                }
                mTvHandler.setText(mGroupMessage.getHandler());
                break;
            case 14://成员退出了群
                mTvTitle.setText("退出群");
                // For a member leaving, the name line shows the member's name and the room name
                // moves into the content text.
                mTvName.setText(mGroupMessage.getToUserName());
                html = "已退出 <font color=#27C4FF>" + roomName + "<font/>";
                mTvContent.setText(Html.fromHtml(html));
                // The local friend row and the fallback avatar both use toUserId.
                friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mGroupMessage.getToUserId());
                if (friend != null) {
                    AvatarHelper.getInstance().displayPersonalAvatar(friend.getUserId(), mImgAvatar, false);
                } else {
                    AvatarHelper.getInstance().displayAvatar(mGroupMessage.getToUserId(), mImgAvatar, true);
                }
                // The handler row is hidden for states 14 and 12, and clickHandler has no case for
                // either state.
                mLlHandler.setVisibility(View.GONE);
                break;
            case 12://我退出了群
                mTvTitle.setText("退出群");
                mTvName.setText(roomName);
                html = "你退出 <font color=#27C4FF>" + roomName + "<font/>";
                mTvContent.setText(Html.fromHtml(html));
                // For state 12 the friend lookup still uses toUserId, but the fallback avatar is
                // the owner's, drawn from the message.
                friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mGroupMessage.getToUserId());
                if (friend != null) {
                    AvatarHelper.getInstance().displayPersonalAvatar(friend.getUserId(), mImgAvatar, false);
                } else {
                    AvatarHelper.getInstance().displayAvatar(mGroupMessage.getOwnerId(), mGroupMessage, mImgAvatar);
                }
                mLlHandler.setVisibility(View.GONE);
                break;
        }
    }


    @SuppressLint("CheckResult")
    private void roomAutoJoin() {
        BaseHttpManager.roomAutoJoin(mGroupMessage.getRoomId(), "").doOnSubscribe(disposable -> {
            showDefaultMessageProgressDialog();
        }).subscribe(result -> {
            dismissProgressDialog();
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                // The event is a plain String, so any subscriber that handles String events
                // receives it before the chat screen opens.
                EventBus.getDefault().post("cancle");
                Intent intent = new Intent(GroupManagerSetActivity.this, MucChatActivity.class);
                intent.putExtra("userId", mGroupMessage.getUserId());
                intent.putExtra("nickName", mGroupMessage.getRoomName());
                intent.putExtra("isGroupChat", true);
                startActivity(intent);
                finish();
            } else if (result.getResultCode() == 1040320) {
                startActivity(new Intent(GroupManagerSetActivity.this, ApplyForAddGroupActivity.class).putExtra("RoomId", mGroupMessage.getRoomId()));
            } else if (result.getResultCode() == 1040319) {
                ToastUtil.showToast(GroupManagerSetActivity.this, result.getResultMsg());
                EventBus.getDefault().post("cancle");
                Intent intent = new Intent(GroupManagerSetActivity.this, MucChatActivity.class);
                intent.putExtra("userId", mGroupMessage.getUserId());
                intent.putExtra("nickName", mGroupMessage.getRoomName());
                intent.putExtra("isGroupChat", true);
                startActivity(intent);
                finish();
            } else {
                // Any other result code shows only the server message and leaves the user on this
                // screen.
                ToastUtil.showToast(GroupManagerSetActivity.this, result.getResultMsg());
            }
        }, throwable -> {
            dismissProgressDialog();
            // The error callback dismisses the dialog first, so a network failure does not leave
            // the progress dialog showing.
            ToastUtil.showErrorNet(GroupManagerSetActivity.this);

        });

    }

    @Override
    public void onClick(View v) {
        // Ids that match none of the branches are ignored.
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.tv_group_message_state) {
            roomAutoJoin();
        } else if (id == R.id.img_group_message_avatar) {
            clickAvatar();
        } else if (id == R.id.tv_group_message_content) {
            clickContent();
        } else if (id == R.id.ll_group_message_handler) {
            clickHandler();
        }
    }

    /**
     * Opens the handler's profile for states 10, 11, 13, 15, 18 and 19; states 12 and 14 fall
     * through with no action, matching the hidden handler row.
     */
    private void clickHandler() {
        switch (mGroupMessage.getState()) {
            case 19:
            case 18:
            case 11:
            case 10:
            case 13:
            case 15:
                // The same route and the same two extras, "3" and "1", are used by all three
                // profile jumps in this class; only the userId differs.
                ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                        .withString("userId",mGroupMessage.getHandlerId())
                        .withString("KEY_FROM_ADD_TYPE","3").withString("KEY_FROM_ADD_NEW_TYPE","1").navigation();
                break;
        }
    }

    /**
     * For states 10, 11, 15 and 19, tapping opens the target user's profile unless the target is
     * the owner. States 13 and 18 do nothing. State 14 opens GroupInfoActivity without the local
     * group check that jumpGroupInfo makes. State 12 opens the public group info screen by room
     * id.
     */
    private void clickContent() {
        switch (mGroupMessage.getState()) {
            case 10:
            case 11:
            case 19:
            case 15:
                // This is the same owner-equals-target test that chose the "you" wording in
                // initView, so for states 10 and 11 a tap on "you" text does nothing.
                if(!mGroupMessage.getOwnerId().equals(mGroupMessage.getToUserId())) {
                    ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                            .withString("KEY_FROM_ADD_NEW_TYPE","1")
                            .withString("KEY_FROM_ADD_TYPE","3")
                            .withString("userId", mGroupMessage.getToUserId()).navigation();
                }
                break;
            case 14:
                Intent intent = new Intent(mContext, GroupInfoActivity.class);
                intent.putExtra("userId", mGroupMessage.getUserId());
                intent.putExtra("isGroupChat", true);
                intent.putExtra("group_message", true);
                mContext.startActivity(intent);
                break;
            case 12:
                startActivity(new Intent(mContext, OpenGroupInfoActivity.class).putExtra("RoomId", mGroupMessage.getRoomId()).putExtra("packetId", packetId));
                break;
        }

    }

    /**
     * State 14 shows the leaving member's avatar, so a tap opens that member's profile; every
     * other state, 12 and 13 included, goes through jumpGroupInfo.
     */
    private void clickAvatar() {
        switch (mGroupMessage.getState()) {
            case 12:
            case 13:
                jumpGroupInfo(mGroupMessage);
                break;
            case 14:
                ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                        .withString("userId", mGroupMessage.getToUserId())
                        .withString("KEY_FROM_ADD_NEW_TYPE","1")
                        .withString("KEY_FROM_ADD_TYPE","3")
                        .navigation();
                break;
            default:
                jumpGroupInfo(mGroupMessage);
                break;
        }

    }

    /**
     * Chooses the group screen from the local group row. A row with status 0 opens
     * GroupInfoActivity keyed by the group's userId. A missing row or any other status, for
     * example 1, opens OpenGroupInfoActivity by room id and passes packetId along.
     */
    private void jumpGroupInfo(GroupMessage message) {
        Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(message.getUserId());
        if (group != null && group.getStatus() == 0) {
            Intent intent = new Intent(mContext, GroupInfoActivity.class);
            intent.putExtra("userId", message.getUserId());
            intent.putExtra("isGroupChat", true);
            intent.putExtra("group_message", true);
            mContext.startActivity(intent);
        } else {
            startActivity(new Intent(mContext, OpenGroupInfoActivity.class).putExtra("RoomId", message.getRoomId()).putExtra("packetId", packetId));
        }

    }
}
