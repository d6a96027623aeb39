/*
 * Shows one group room's details fetched from the server and lets the user join it. onCreate binds
 * the views, reads the room id and an optional packet id from the launching intent, then calls
 * loadGroupInfo. Its callback stores the room in groupInfo and fills the shared members list,
 * updates the views and per-room settings, and saves every returned member to the local database
 * in the background. MemberAdapter draws the members list in the grid, and the same list is handed
 * to GroupManageActivity. joinGroup reads groupInfo, so it only works after a successful load; the
 * callback shows the join button when isLook is 0 and hides it otherwise.
 */
package com.sk.weichat.ui.groupchat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.OpenGroupInfoBean;
import com.sk.weichat.bean.RoomMember;
import com.sk.weichat.bean.message.GroupMessage;
import com.sk.weichat.bean.message.MucRoomMember;
import com.sk.weichat.broadcast.BroadcastActions;
import com.sk.weichat.broadcast.BroadcastHelper;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.db.LocalizedStrings;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.GroupMessageDao;
import com.sk.weichat.db.dao.RoomMemberDao;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.ui.message.MucChatActivity;
import com.sk.weichat.ui.message.multi.NoticeListActivity;
import com.sk.weichat.ui.other.QRcodeActivity;
import com.sk.weichat.util.AsyncLoader;
import com.sk.weichat.util.Constants;
import com.sk.weichat.util.PrefUtil;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Screen state lives in the fields below; groupInfo and members are written by the load callback
 * and read by the click handlers and the adapter.
 */
public class OpenGroupInfoActivity extends BaseActivity {

    private TextView manageView;
    private TextView groupNumberView;
    private TextView groupNameView;
    private GridView manageGrid;
    /**
     * Read from the "RoomId" intent extra and sent as the roomId parameter of the room query.
     */
    private String roomId;
    private ImageView groupAvatar;
    /**
     * Optional; when non-empty it selects the avatar from a stored group message, and it is always
     * forwarded to the QR code screen, even when null.
     */
    private String packetId;
    private LinearLayout groupInfoLayout;
    private LinearLayout emptyLayout;
    private TextView noticeContentView;
    private TextView roomDescView;
    private TextView noticeView;
    private RelativeLayout qrcodeLayout;
    private Button addGroupButton;

    /**
     * Stays null until a successful response arrives, which is why the notice and QR code click
     * handlers check it first.
     */
    private OpenGroupInfoBean groupInfo;

    /**
     * Holds only members whose role is 1 or 2; it is shared by the adapter, the grid click handler
     * and the manage view, so all three see the same indexes.
     */
    private List<MucRoomMember> members = new ArrayList<>();
    private MemberAdapter memberAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_group_info);
        // The back button and title come from views inside the layout, set up in initViews.
        getSupportActionBar().hide();
        // Must run before loadGroupInfo, because the response callback calls notifyDataSetChanged
        // on the adapter created here.
        initViews();
        roomId = getIntent().getStringExtra("RoomId");
        packetId = getIntent().getStringExtra("packetId");
        // Runs after the extras are read, since the request sends roomId.
        loadGroupInfo();
    }

    private void initViews() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mTvTitle = (TextView) findViewById(R.id.tv_title_center);
        mTvTitle.setText(R.string.room_info);

        emptyLayout = findViewById(R.id.ll_layout_empty);
        groupInfoLayout = findViewById(R.id.ll_group_info);
        groupAvatar = findViewById(R.id.img_group_avatar);
        groupNameView = findViewById(R.id.tv_group_name);
        groupNumberView = findViewById(R.id.tv_group_numble);
        manageView = findViewById(R.id.tv_group_manage);
        manageGrid = findViewById(R.id.grid_group_manage);
        roomDescView = findViewById(R.id.tv_room_desc);
        noticeContentView = findViewById(R.id.tv_notice_content);
        noticeView = findViewById(R.id.tv_notice);
        qrcodeLayout = findViewById(R.id.room_qrcode);
        addGroupButton = findViewById(R.id.btn_add_group);

        // The ArrayList is passed as a Serializable extra; before the load returns it is still
        // empty.
        manageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, GroupManageActivity.class);
                intent.putExtra("members", (Serializable) members);
                startActivity(intent);
            }
        });

        // 群公告
        findViewById(R.id.notice_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the room has loaded does nothing.
                if (groupInfo != null) {
                    Intent intent = new Intent(OpenGroupInfoActivity.this, NoticeListActivity.class);
                    intent.putExtra("", groupInfo.getId());
                    startActivity(intent);
                }
            }
        });

        //群二维码
        qrcodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the notice row: nothing happens before the load succeeds.
                if (groupInfo == null) {
                    return;
                }
                Log.e("", "mucRoom.getTGroupHeads():" + groupInfo.getTGroupHeads());
                Intent intent = new Intent(OpenGroupInfoActivity.this, QRcodeActivity.class);
                intent.putExtra("isgroup", true);
                intent.putExtra("isopengroup", true);
                intent.putExtra("group_name", groupInfo.getName());
                intent.putExtra("group_image", groupInfo.getTGroupHeads());
                intent.putExtra("userid", groupInfo.getId());
                intent.putExtra("", groupInfo.getJid());
                intent.putExtra("packetId", packetId);
                startActivity(intent);
            }
        });

        addGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinGroup();
            }
        });

        // The adapter starts with the empty members list and is refreshed from the load callback.
        memberAdapter = new MemberAdapter();
        manageGrid.setAdapter(memberAdapter);

        manageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                // Grid positions match list indexes because getCount returns members.size().
                intent.putExtra("userId", members.get(position).getUserId());
                intent.putExtra("KEY_FROM_ADD_TYPE", "3");
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 获取群成员
     */
    private void loadGroupInfo() {
        // Builds a GET request for the room, sending the token, the room id and the member page
        // size from Constants.
        Map<String, String> params = new HashMap<>();

        params.put("access_token", coreManager.getSelfStatus().accessToken);
        Log.e("", "loadMembers:" + roomId);
        params.put("roomId", roomId);
        params.put("pageSize", Constants.MUC_MEMBER_PAGE_SIZE);
        HttpUtils.get().url(coreManager.getConfig().ROOM_GET)
                .params(params)
                .build()
                .execute(new BaseCallback<OpenGroupInfoBean>(OpenGroupInfoBean.class) {
                    @Override
                    public void onResponse(ObjectResult<OpenGroupInfoBean> result) {
                        // Success needs both code 1 and non-null data; code 1 with null data falls
                        // through to the toast branch at the end.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            groupInfo = result.getData();
                            // With isLook 0 the avatar URL is the avatar download base joined to
                            // TGroupHeads, with groupdefault as the fallback image, and the join
                            // button is shown. Any other value takes the avatar from local data
                            // and hides the button.
                            if (groupInfo.getIsLook() == 0) {
                                AvatarLoader.getInstance().displayUrl(coreManager.getAvatarConfig().getDownloadAvatarUrl() + groupInfo.getTGroupHeads(), groupAvatar, R.drawable.groupdefault);
                                addGroupButton.setVisibility(View.VISIBLE);
                            } else {
                                // With a packet id, the stored group message for the current user
                                // and that packet supplies the owner's avatar. Otherwise a local
                                // friend entry matching the room jid is used, and if there is none
                                // the avatar is left unchanged.
                                if (!TextUtils.isEmpty(packetId)) {
                                    GroupMessage groupMessage = GroupMessageDao.getInstance()
                                            .getGroupMessage(coreManager.getSelf().getUserId(), packetId);
                                    AvatarLoader.getInstance().displayGroupMessageAvatar(groupMessage.getOwnerId(), groupMessage, groupAvatar);
                                } else {
                                    Friend friend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), groupInfo.getJid());
                                    if (friend != null) {
                                        AvatarLoader.getInstance().displayFriendAvatar(coreManager.getSelf().getUserId(), friend, groupAvatar);
                                    }
                                }
                                addGroupButton.setVisibility(View.GONE);
                            }

                            groupNameView.setText(groupInfo.getName());
                            // Appending to a string makes setText receive text; an int argument
                            // would be read as a string resource id.
                            groupNumberView.setText(groupInfo.getUserSize() + "");
                            // The null check sits in the loop condition, so a missing member list
                            // adds nothing. Example: roles 1, 3, 2, 3 keep the first and third
                            // entries, and the manage view then shows 2.
                            for (int i = 0; groupInfo.getMembers() != null && i < groupInfo.getMembers().size(); i++) {
                                if (groupInfo.getMembers().get(i).getRole() == 1 || groupInfo.getMembers().get(i).getRole() == 2) {
                                    members.add(groupInfo.getMembers().get(i));
                                }
                            }
                            // Shows the count of kept members, not userSize.
                            manageView.setText(members.size() + "");
                            memberAdapter.notifyDataSetChanged();
                            //获取描述信息
                            if (!TextUtils.isEmpty(groupInfo.getDesc())) {
                                roomDescView.setVisibility(View.VISIBLE);
                                roomDescView.setText(groupInfo.getDesc());
                            } else {
                                roomDescView.setVisibility(View.GONE);
                            }
                            //公告
                            OpenGroupInfoBean.NoticeBean notice = groupInfo.getNotice();
                            // With no notice text, the placeholder view shows a localized string
                            // and the content view is hidden; otherwise the two views swap.
                            if (notice.getText() == null || TextUtils.isEmpty(notice.getText())) {
                                noticeView.setVisibility(View.VISIBLE);
                                noticeView.setText(LocalizedStrings.getString(""));
                                noticeContentView.setVisibility(View.GONE);
                            } else {
                                noticeContentView.setText(notice.getText());
                                noticeContentView.setVisibility(View.VISIBLE);
                                noticeView.setVisibility(View.GONE);
                            }
                            //群Config
                            MyApplication.getInstance().saveGroupConfig(groupInfo.getJid(), groupInfo.getShowRead(), groupInfo.getAllowSendCard(), groupInfo.getAllowConference(), groupInfo.getAllowSpeakCourse(), groupInfo.getTalkTime());
                            // Each key joins a fixed prefix with the jid, so every room gets its
                            // own flag. The value is true only when the server field equals 1.
                            PrefUtil.putBoolean(MyApplication.getContext(), "is_need_owner_allow_normal_invite_friend" + groupInfo.getJid(), groupInfo.getIsNeedVerify() == 1);
                            PrefUtil.putBoolean(MyApplication.getContext(), "is_allow_normal_send_upload" + groupInfo.getJid(), groupInfo.getAllowUploadFile() == 1);

                            // 在后台把群成员存入本地数据库
                            AsyncLoader.doInBackground(this, callback -> {
                                for (int i = 0; groupInfo.getMembers() != null && i < groupInfo.getMembers().size(); i++) {
                                    RoomMember roomMember = new RoomMember();
                                    roomMember.setRoomId(groupInfo.getId());
                                    roomMember.setUserId(groupInfo.getMembers().get(i).getUserId());
                                    roomMember.setUserName(groupInfo.getMembers().get(i).getNickName());
                                    // The card name is the remark name when one is set, and falls
                                    // back to the nickname.
                                    if (TextUtils.isEmpty(groupInfo.getMembers().get(i).getRemarkName())) {
                                        roomMember.setCardName(groupInfo.getMembers().get(i).getNickName());
                                    } else {
                                        roomMember.setCardName(groupInfo.getMembers().get(i).getRemarkName());
                                    }
                                    roomMember.setRole(groupInfo.getMembers().get(i).getRole());
                                    roomMember.setCreateTime(groupInfo.getMembers().get(i).getCreateTime());
                                    RoomMemberDao.getInstance().saveRoomMember(groupInfo.getId(), roomMember);
                                }
                            });

                            // Both broadcasts are sent only on the success path, after the views
                            // and settings are updated.
                            BroadcastHelper.send(OpenGroupInfoActivity.this);
                            BroadcastActions.send(OpenGroupInfoActivity.this);

                        } else if (result.getResultCode() == 1040328) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            groupInfoLayout.setVisibility(View.GONE);
                        } else {
                            // Any other result code only shows the server's message and leaves the
                            // views as laid out.
                            ToastUtil.showToast(OpenGroupInfoActivity.this, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure shows a toast and leaves groupInfo null, so the notice
                        // and QR code rows stay inactive.
                        ToastUtil.showNetError(OpenGroupInfoActivity.this);
                    }
                });
    }

    /**
     * Reads the activity's members list directly, so adding to that list and calling
     * notifyDataSetChanged is enough to refresh the grid.
     */
    class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled view is offered and stores a holder in its tag, so
            // later binds skip the view lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_room_info_view, parent, false);
                convertView.setTag(new MemberViewHolder(convertView));
            }

            MemberViewHolder holder = (MemberViewHolder) convertView.getTag();
            ImageView mAvatarView = holder.avatarView;
            TextView mNameView = holder.nameView;

            // Set visible on every bind, whatever state the inflated or recycled view was in.
            mAvatarView.setVisibility(View.VISIBLE);
            MucRoomMember member = members.get(position);
            // The remark name wins over the nickname, and the chosen name feeds both the avatar
            // loader and the label.
            String userName = TextUtils.isEmpty(member.getRemarkName()) ? member.getNickName() : member.getRemarkName();
            AvatarLoader.getInstance().displayAvatar(userName, member.getUserId(), mAvatarView, true);
            mNameView.setText(userName);
            return convertView;
        }
    }

    /**
     * Caches the avatar and name views of one row; each inflated row builds its holder once.
     */
    class MemberViewHolder {

        ImageView avatarView;
        TextView nameView;

        MemberViewHolder(View view) {
            avatarView = view.findViewById(R.id.content);
            nameView = view.findViewById(R.id.member_name);
        }
    }

    /**
     * Sends the id from the loaded groupInfo, not the intent's roomId, so it needs a finished
     * load. A progress dialog covers the request and is dismissed first in both callbacks.
     */
    private void joinGroup() {

        Map<String, String> params = new HashMap<>();

        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", groupInfo.getId());

        ProgressDialogUtil.show(this);
        HttpUtils.post().url(coreManager.getConfig().ROOM_JOIN)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        ProgressDialogUtil.dismiss();
                        // On success it posts the "cancle" string event to EventBus subscribers,
                        // opens the group chat with the room jid as userId, and closes this
                        // screen.
                        if (result.getResultCode() == 1) {
                            //加群成功
                            EventBus.getDefault().post("cancle");
                            Intent intent = new Intent(OpenGroupInfoActivity.this, MucChatActivity.class);
                            intent.putExtra("userId", groupInfo.getJid());
                            intent.putExtra("nickName", groupInfo.getName());
                            intent.putExtra("isGroupChat", true);
                            startActivity(intent);
                            finish();
                        } else if (result.getResultCode() == 1040320) {
                            //加群需验证
                            startActivity(new Intent(OpenGroupInfoActivity.this, ApplyForAddGroupActivity.class)
                                    .putExtra("RoomId", groupInfo.getId()));
                        } else if (result.getResultCode() == 1040319) {
                            // Shows the server's message, then opens the chat the same way as on
                            // success, but this screen stays open and the event is posted after
                            // the chat starts.
                            ToastUtil.showToast(OpenGroupInfoActivity.this, result.getResultMsg());
                            Intent intent = new Intent(OpenGroupInfoActivity.this, MucChatActivity.class);
                            intent.putExtra("userId", groupInfo.getJid());
                            intent.putExtra("nickName", groupInfo.getName());
                            intent.putExtra("isGroupChat", true);
                            startActivity(intent);
                            EventBus.getDefault().post("cancle");
                        } else {
                            // Any other code only shows the server's message, and the user stays
                            // on this screen.
                            ToastUtil.showToast(OpenGroupInfoActivity.this, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The dialog is dismissed on network failure too, so it never stays on
                        // screen after a failed request.
                        ProgressDialogUtil.dismiss();
                        ToastUtil.showNetError(OpenGroupInfoActivity.this);
                    }
                });

    }
}
