/*
 * Shows a group-management screen whose switches, rows and visibility are set up from intent
 * extras, and which sends each switch change to the server through YuewanSDK. onCreate reads the
 * room id, jid, role, a look flag and a ten-entry status array, then initViews binds the switches
 * to that array before attaching one shared listener. For role 1 it also fetches an outward-room
 * count and uses it to decide how the outward-group row looks. Successful switch updates post a
 * RoomSettingEvent and may mirror the value into PreferenceHelper under a key suffixed with the
 * room jid. The activity also listens for RoomSettingEvent itself, between onCreate and onDestroy.
 */
package com.sk.weichat.ui.message.multi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.thridsdk.network.http.api.model.ApiResponse;
import com.sk.weichat.R;
import com.sk.weichat.broadcast.BroadcastHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.groupchat.GroupMembersListActivity;
import com.sk.weichat.ui.groupchat.SetOpenGroupActivity;
import com.sk.weichat.util.PreferenceHelper;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.yuewansdk.manager.YuewanSDK;
import com.suke.widget.SwitchButton;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.Map;

public class GroupManagerActivity extends BaseActivity {
    private SwitchButton readSwitch;
    private SwitchButton bannedSwitch;
    private SwitchButton lookSwitch;
    private SwitchButton notifySwitch;
    private SwitchButton verifySwitch;
    private SwitchButton showMemberSwitch;
    private SwitchButton allowChatSwitch;
    private SwitchButton allowInviteSwitch;
    private SwitchButton allowUploadSwitch;
    private SwitchButton allowConferenceSwitch;
    private SwitchButton allowSendCourseSwitch;

    private RelativeLayout outwardGroupLayout;
    private RelativeLayout transferGroupLayout;
    private TextView groupStatusText;
    private TextView groupHintText;

    String settingValue;

    private String roomId;
    private String roomJid;
    /**
     * Only the value 1 is tested: it shows the manager, outward-group and transfer rows and starts
     * the outward-room count request.
     */
    private int role;
    /**
     * 0 makes the outward-group row appear disabled with the status text; any other value makes it
     * clickable with its hint and arrow.
     */
    private int roomIsLook;
    // Switch states by index: 0 showRead, 1 isLook, 2 isNeedVerify, 3 showMember, 4 allowSendCard,
    // 5 allowInviteFriend, 6 allowUploadFile, 7 allowConference, 8 allowSpeakCourse, 9 isAttritionNotice
    private int[] groupStatusList;

    /**
     * Server keys sent by changeSwitchSetting; each matches the switch at the same index as the
     * status-array comment above.
     */
    private final String showReadKey = "showRead";
    private final String isLookKey = "isLook";
    private final String isNeedVerifyKey = "isNeedVerify";
    private final String showMemberKey = "showMember";
    private final String allowSendCardKey = "allowSendCard";
    private final String allowInviteFriendKey = "allowInviteFriend";
    private final String allowUploadFileKey = "allowUploadFile";
    private final String allowConferenceKey = "allowConference";
    private final String allowSpeakCourseKey = "allowSpeakCourse";

    private final String isAttritionNoticeKey = "isAttritionNotice";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manager);

        roomId = getIntent().getStringExtra("roomId");
        roomJid = getIntent().getStringExtra("roomJid");
        role = getIntent().getIntExtra("role", 0);
        roomIsLook = getIntent().getIntExtra("roomIsLook", 0);
        // The caller must pass an array of at least ten ints, because initViews reads indexes 0
        // through 9 without a length check.
        groupStatusList = getIntent().getIntArrayExtra("GROUP_STATUS_LIST");

        initTitleBar();
        // Views must be bound before the count request, since handleOutwardRoomCount writes to
        // outwardGroupLayout and the text fields.
        initViews();
        if (role == 1){
            loadOutwardRoomCount();
        }
        // Registered here and unregistered in onDestroy, so onRoomSettingEvent only runs while
        // this screen exists.
        EventBus.getDefault().register(this);
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(view -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.group_management));
    }

    @SuppressLint("CheckResult")
    private void loadOutwardRoomCount(){
        // The loading dialog opens on subscribe and is closed in both the success and the error
        // handler, so it never stays open after a reply.
        YuewanSDK.queryOutwardRoomCount()
                .doOnSubscribe(this::onOutwardRoomCountStart)
                .subscribe(this::handleOutwardRoomCount,this::onOutwardRoomCountError);
    }

    private void onOutwardRoomCountStart(io.reactivex.disposables.Disposable disposable) throws Exception {
        showLoadingDialog();
    }

    private void handleOutwardRoomCount(ApiResponse response) throws Exception {
        dismissLoadingDialog();
        // A result code other than 1 leaves the row in the state initViews gave it and only shows
        // a failure toast.
        if (response.getResultCode()==1){
            String limitStr = (String)response.getData();
            // The data is expected to be a numeric string; for example "2" gives limit 2, which is
            // below 3, so the outward-group row is shown.
            int limit = Integer.parseInt(limitStr);
            if (limit<3){
                outwardGroupLayout.setVisibility(View.VISIBLE);
                // This branch matches the disabled state that onRoomSettingEvent applies when it
                // gets type 111111 with value 0.
                if (roomIsLook == 0){
                    outwardGroupLayout.setEnabled(false);
                    groupStatusText.setVisibility(View.VISIBLE);
                    groupHintText.setVisibility(View.GONE);
                    findViewById(R.id.set_outward_group_iv).setVisibility(View.GONE);
                    findViewById(R.id.tv_set_outward_group_tips).setVisibility(View.GONE);
                }else {
                    outwardGroupLayout.setEnabled(true);
                    groupStatusText.setVisibility(View.GONE);
                    groupHintText.setVisibility(View.VISIBLE);
                    findViewById(R.id.set_outward_group_iv).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_set_outward_group_tips).setVisibility(View.VISIBLE);
                }
            }else {
                // At a count of 3 or more the row is hidden even though initViews made it visible
                // for role 1.
                outwardGroupLayout.setVisibility(View.GONE);
                findViewById(R.id.tv_set_outward_group_tips).setVisibility(View.GONE);
            }
        }else {
            ToastUtils.showOperationFailed(context);
        }
    }

    private void onOutwardRoomCountError(Throwable throwable) throws Exception {
        dismissLoadingDialog();
        ToastUtils.showRequestError(context);
    }

    @SuppressLint("CheckResult")
    private void updateRoomSetting(String key, String talkTime){
        // Used only for the mute-all switch; the value is sent as is and also passed on so the
        // success handler can update local state.
        YuewanSDK.updateRoomSet(roomId,key,talkTime)
                .doOnSubscribe(this::onUpdateRoomSettingStart)
                .subscribe(response->handleUpdateRoomSetting(key,talkTime,response),this::onUpdateRoomSettingError);
    }

    private void onUpdateRoomSettingStart(io.reactivex.disposables.Disposable disposable) throws Exception {
        showLoadingDialog();
    }

    private void handleUpdateRoomSetting(String key,String talkTime,ApiResponse response) throws Exception {
        dismissLoadingDialog();
        if (response.getResultCode()==1){
            Toast.makeText(context,R.string.modify_succ,Toast.LENGTH_SHORT).show();
            switch (key){
                case "talkTime":
                    // Any positive timestamp counts as muted, so "0" from switching off stores
                    // false and the switch starts off next time.
                    if (Long.parseLong(talkTime)>0){
                        // This preference is the only source of the mute switch's starting state
                        // in initViews, so it is written only once the server confirms the change.
                        PreferenceHelper.putBoolean(context,"group_all_shut_up"+roomJid,true);
                    }else {
                        PreferenceHelper.putBoolean(context,"group_all_shut_up"+roomJid,false);
                    }
                    break;
            }
        }else {
            Toast.makeText(context,R.string.modify_fail,Toast.LENGTH_SHORT).show();
        }
    }

    private void onUpdateRoomSettingError(Throwable throwable) throws Exception {
        dismissLoadingDialog();
        ToastUtils.showNetworkError(context);
    }

    private void initViews() {
        outwardGroupLayout = findViewById(R.id.set_outward_group_rl);
        groupStatusText = findViewById(R.id.tv_group_status);
        groupHintText = findViewById(R.id.tv_group_hint);

        findViewById(R.id.banned_voice_rl).setOnClickListener(view -> {
            Intent intent = new Intent(context, GroupMembersListActivity.class);
            intent.putExtra("roomId", roomId);
            intent.putExtra("roomJid", roomJid);
            intent.putExtra("isBanned", true);
            intent.putExtra("role", role);
            startActivity(intent);
        });

        readSwitch =  findViewById(R.id.sb_read);
        bannedSwitch = findViewById(R.id.sb_banned);
        lookSwitch =  findViewById(R.id.sb_look);
        verifySwitch = findViewById(R.id.sb_verify);

        showMemberSwitch = findViewById(R.id.sb_show_member);
        allowChatSwitch = findViewById(R.id.sb_allow_chat);
        allowInviteSwitch = findViewById(R.id.sb_allow_invite);
        allowUploadSwitch = findViewById(R.id.sb_allow_upload);

        allowConferenceSwitch = findViewById(R.id.sb_allow_conference);

        allowSendCourseSwitch = findViewById(R.id.sb_allow_send_course);
        notifySwitch = findViewById(R.id.sb_notify);

        // Each switch is on only when its array entry is exactly 1; any other value shows it off.
        readSwitch.setChecked(groupStatusList[0]==1);
        // The mute-all state is kept locally rather than in the status list
        boolean isAllShutUp = PreferenceHelper.getBoolean(context, "group_all_shut_up"+roomJid, false);
        bannedSwitch.setChecked(isAllShutUp);
        lookSwitch.setChecked(groupStatusList[1]==1);
        verifySwitch.setChecked(groupStatusList[2]==1);
        showMemberSwitch.setChecked(groupStatusList[3]==1);
        allowChatSwitch.setChecked(groupStatusList[4]==1);
        allowInviteSwitch.setChecked(groupStatusList[5]==1);
        allowUploadSwitch.setChecked(groupStatusList[6]==1);

        allowConferenceSwitch.setChecked(groupStatusList[7]==1);
        allowSendCourseSwitch.setChecked(groupStatusList[8]==1);
        notifySwitch.setChecked(groupStatusList[9]==1);

        // Listeners are attached after the initial setChecked calls, so filling in the saved
        // states sends no update to the server.
        readSwitch.setOnCheckedChangeListener(switchListener);
        bannedSwitch.setOnCheckedChangeListener(switchListener);
        lookSwitch.setOnCheckedChangeListener(switchListener);
        verifySwitch.setOnCheckedChangeListener(switchListener);
        showMemberSwitch.setOnCheckedChangeListener(switchListener);
        allowChatSwitch.setOnCheckedChangeListener(switchListener);
        allowInviteSwitch.setOnCheckedChangeListener(switchListener);
        allowUploadSwitch.setOnCheckedChangeListener(switchListener);
        allowConferenceSwitch.setOnCheckedChangeListener(switchListener);
        allowSendCourseSwitch.setOnCheckedChangeListener(switchListener);
        notifySwitch.setOnCheckedChangeListener(switchListener);

        // Opening this row passes the keys "RoomJid" and "RoomId", capitalised unlike the other
        // rows' extras.
        outwardGroupLayout.setOnClickListener(view -> startActivity(new Intent(GroupManagerActivity.this, SetOpenGroupActivity.class)
                .putExtra("RoomJid", roomJid).putExtra("RoomId", roomId)));

        // Layout id -> member role type opened in SetManagerActivity
        Map<Integer, Integer> map = new HashMap<>();
        // Each entry pairs a row with the type SetManagerActivity is opened with, so one loop can
        // set the three click listeners.
        map.put(R.id.set_manager_rl, 2);
        map.put(R.id.set_invisible_rl, 4);
        map.put(R.id.set_guardian_rl, 5);

        for (Integer integer : map.keySet()) {
            // The lambda captures that pass's key, so each row opens SetManagerActivity with its
            // own type from the map.
            findViewById(integer).setOnClickListener(view -> openManagerSetting(map, integer, view));
        }
        findViewById(R.id.set_remarks_rl).setOnClickListener(view -> {
            Intent intent = new Intent(GroupManagerActivity.this, GroupMembersListActivity.class);
            intent.putExtra("roomId", roomId);
            intent.putExtra("roomJid", roomJid);
            intent.putExtra("isSetRemark", true);
            intent.putExtra("role", role);
            startActivity(intent);
        });
        transferGroupLayout = findViewById(R.id.transfer_group_rl);
        // Only role 1 sees the manager, outward-group and transfer rows; the invisible, guardian
        // and remark rows keep their layout visibility for every role.
        if (role == 1) {
            findViewById(R.id.set_manager_rl).setVisibility(View.VISIBLE);
            outwardGroupLayout.setVisibility(View.VISIBLE);
            groupHintText.setVisibility(View.VISIBLE);
            transferGroupLayout.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.set_manager_rl).setVisibility(View.GONE);
            outwardGroupLayout.setVisibility(View.GONE);
            groupHintText.setVisibility(View.GONE);
            transferGroupLayout.setVisibility(View.GONE);
        }
        // The listener is set for every role, but only a visible row can be clicked.
        transferGroupLayout.setOnClickListener(view -> {
            Intent intent = new Intent(GroupManagerActivity.this, GroupTransferActivity.class);
            intent.putExtra("roomId", roomId);
            intent.putExtra("roomJid", roomJid);
            startActivity(intent);
        });
    }

    private void openManagerSetting(Map<Integer, Integer> map, Integer integer, View view) {
        // The row view is not used; the type comes from the map entry for the clicked row's id.
        SetManagerActivity.start(GroupManagerActivity.this, roomId, roomJid, map.get(integer));
    }

    SwitchButton.OnCheckedChangeListener switchListener = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            // Dispatches by switch id so one listener can serve all eleven switches; the mute
            // switch goes through updateRoomSetting, the rest through changeSwitchSetting.
            switch (view.getId()) {
                case R.id.sb_banned:
                    if (isChecked){
                        // Mute all members for 15 days
                        long time  = (TimeUtils.currentTimeMillis() / 1000) + (3600 * 24 * 15);
                        updateRoomSetting("talkTime", String.valueOf(time));
                    }else {
                        // A time of 0 switches the mute off, and handleUpdateRoomSetting stores
                        // false for it.
                        long time  = 0;
                        updateRoomSetting("talkTime", String.valueOf(time));
                    }
                    break;
                case R.id.sb_read:
                    // The first argument is the status-array index and becomes the type of the
                    // posted RoomSettingEvent.
                    changeSwitchSetting(0,showReadKey, isChecked);
                    break;
                case R.id.sb_look:
                    changeSwitchSetting(1,isLookKey, isChecked);
                    break;
                case R.id.sb_verify:
                    changeSwitchSetting(2,isNeedVerifyKey, isChecked);
                    break;
                case R.id.sb_show_member:
                    changeSwitchSetting(3,showMemberKey,isChecked);
                    break;
                    case R.id.sb_allow_chat:
                        changeSwitchSetting(4, allowSendCardKey, isChecked);
                        break;
                    case R.id.sb_allow_invite:
                        changeSwitchSetting(5, allowInviteFriendKey, isChecked);
                        break;
                    case R.id.sb_allow_upload:
                        changeSwitchSetting(6, allowUploadFileKey, isChecked);
                        break;
                    case R.id.sb_allow_conference:
                        changeSwitchSetting(7, allowConferenceKey, isChecked);
                        break;
                    case R.id.sb_allow_send_course:
                        changeSwitchSetting(8, allowSpeakCourseKey, isChecked);
                        break;
                    case R.id.sb_notify:
                        changeSwitchSetting(9, isAttritionNoticeKey, isChecked);
                        break;
            }
        }
    };

    /**
     * Sends a switch setting of the room to the server.
     *
     * @param settingType index of the setting in the group status list
     */
    @SuppressLint("CheckResult")
    private void changeSwitchSetting(int settingType,final String type, final boolean setting) {
        // Kept in a field; handleChangeSetting takes 1 or 0 for the event from its own argument.
        settingValue = setting ? "1" : "0";
        // The same endpoint as the mute switch, but the value is "1" or "0" instead of a
        // timestamp.
        YuewanSDK.updateRoomSet(roomId, type, settingValue)
                .doOnSubscribe(this::onChangeSettingStart)
                .subscribe(response -> handleChangeSetting(settingType, setting, response), this::onChangeSettingError);
    }

    private void onChangeSettingStart(io.reactivex.disposables.Disposable disposable) throws Exception {
        showLoadingDialog();
    }

    private void handleChangeSetting(int settingType, boolean setting, ApiResponse response) throws Exception {
        dismissLoadingDialog();
        if (response.getResultCode()==1) {
            // The event carries the index and 1 or 0. This activity gets it back too, but indexes
            // 0 to 9 match neither type it acts on, so it ignores them.
            EventBus.getDefault().post(new RoomSettingEvent(settingType, setting ? 1 : 0));
            String on = setting ? getString(R.string.is_open) : getString(R.string.is_close);
            // Only indexes 0, 4, 7 and 8 are copied to local preferences; the other settings are
            // only sent to the server and posted as events.
            if (settingType == 0){
                PreferenceHelper.putBoolean(context,"is_show_read" + roomJid, setting);
                // The broadcast follows the preference write, so anything refreshed by it reads
                // the new read-display value.
                BroadcastHelper.broadcastRefresh(context);
            }else if (settingType == 4){
                PreferenceHelper.putBoolean(context,"is_send_card" + roomJid, setting);
            }else if (settingType == 7){
                PreferenceHelper.putBoolean(context,"is_allow_normal_conference" + roomJid, setting);
            }else if (settingType == 8){
                PreferenceHelper.putBoolean(context,"is_allow_normal_send_course" + roomJid, setting);
            }
            // The toast shows only the open or close wording, not which setting changed.
            showToast(on);
        }else {
            // On failure the switch stays in its new position; nothing moves it back to the value
            // the server kept.
            ToastUtils.showOperationFailed(context);
        }

    }

    private void onChangeSettingError(Throwable throwable) throws Exception {
        dismissLoadingDialog();
        // As with a failed result code, the switch is left as the user set it.
        ToastUtils.showNetworkError(context);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onRoomSettingEvent(RoomSettingEvent event) {
        // An event of type 10002 closes this screen whatever its value.
        if (event.getType() == 10002) {
            finish();
        } else if (event.getType() == 111111) {
            // Type 111111 with value 0 disables the outward-group row and also hides the transfer
            // row; any other value changes nothing.
            if (event.getValue() == 0) {
                outwardGroupLayout.setEnabled(false);
                groupStatusText.setVisibility(View.VISIBLE);
                groupHintText.setVisibility(View.GONE);
                findViewById(R.id.set_outward_group_iv).setVisibility(View.GONE);
                transferGroupLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering after super.onDestroy still happens in this call, so EventBus does not
        // keep a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    public void showToast(String text) {
        // Uses the base context rather than the activity, so the toast is not tied to this window.
        ToastUtils.showToast(getBaseContext(),text);
    }
}
