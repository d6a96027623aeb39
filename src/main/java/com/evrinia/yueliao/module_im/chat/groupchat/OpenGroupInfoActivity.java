/*
 * Shows the public profile of an open group chat fetched by room id and lets the viewer ask to
 * join it. onCreate binds the views, reads the intent extras and then calls loadMembers, whose
 * result goes to updateRoomInfo. updateRoomInfo fills the header, description, notice and a grid
 * of owner/admin members, stores the group's switches in preferences, saves every member to the
 * local database on a background thread and broadcasts UI refreshes. The join button leads to
 * roomAutoJoin, whose result code decides whether to open the group chat, open the
 * join-application screen or show the server message. mucRoom stays null until a successful load,
 * so the notice and QR code handlers do nothing before then, and members is shared by the adapter,
 * the grid click handler and the management screen.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.GroupMessage;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.thread.AsyncUtils;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.group.MucgroupUpdateUtil;
import com.evrinia.yueliao.module_base.funtion.group.OpenGroupInfoBean;
import com.evrinia.yueliao.module_base.funtion.group.SearchUserAndRoomBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomMembereBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_im.ModuleIM;

import de.greenrobot.event.EventBus;


import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 群详情
 */

public class OpenGroupInfoActivity extends BaseActivity {

    /**
     * Empty-state container, shown instead of ll_group_info when the server reports the group as
     * dissolved or locked.
     */
    private LinearLayout ll_layout_empty;
    private TextView tv_empty;
    private RelativeLayout ll_group_info;
    private ImageView imgGroupAvatar;
    private TextView tvGroupName, tvGroupNumble, tvGroupManage, tvNoticeContent, tvNotice,
            tvRoomDesc;//群描述
    private GridView gridGroupManage;

    /**
     * Adapter over members, limited to the first five entries.
     */
    private GridViewAdapter mAdapter;
    private RelativeLayout roomQrcode;
    private Button btnAddGroup;//申请加入群聊

    /**
     * Room id from the intent; loadMembers sends it to the server and it is forwarded unchanged to
     * the join-application screen.
     */
    private String RoomId;
    private String question;
    private String answer;
    /**
     * Join mode from the intent: "0" blocks joining with a toast, and "3" or "4" make roomAutoJoin
     * forward question and answer to the application screen.
     */
    private String status;
    /**
     * Id of a stored group message; when non-empty the avatar comes from that message's sender,
     * and it is also handed to the QR code screen.
     */
    private String packetId;
    /**
     * When non-empty it is sent as the "source" parameter of the join request and forwarded to the
     * application screen.
     */
    private String type;
    private SearchUserAndRoomBean.RoomsBean room;//群搜索跳转进来的
    /**
     * Only members whose role is 1 or 2, collected in updateRoomInfo; it stays empty until the
     * room loads.
     */
    private List<MucRoomMembereBean> members = new ArrayList<>();
    /**
     * Room returned by the last successful load, or null before that.
     */
    private OpenGroupInfoBean mucRoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_group_info);
        getSupportActionBar().hide();

        // Views must be bound before loadMembers, because its callback writes into them; the
        // listeners set here read the fields only when clicked, so the extras can be read
        // afterwards.
        initView();
        RoomId = getIntent().getStringExtra("RoomId");
        packetId = getIntent().getStringExtra("packetId");
        type = getIntent().getStringExtra("type");
        question = getIntent().getStringExtra("question");
        answer = getIntent().getStringExtra("answer");
        status = getIntent().getStringExtra("status");
        room = (SearchUserAndRoomBean.RoomsBean) getIntent().getSerializableExtra("room");
        // Runs last because the request needs RoomId from the extras above.
        loadMembers();

    }

    private void initView() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.tv_title_center);
        title.setText(R.string.room_info);
        ll_layout_empty = (LinearLayout) findViewById(R.id.ll_layout_empty);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        ll_group_info = (RelativeLayout) findViewById(R.id.ll_group_info);
        imgGroupAvatar = (ImageView) findViewById(R.id.img_group_avatar);
        tvGroupName = (TextView) findViewById(R.id.tv_group_name);
        tvGroupNumble = (TextView) findViewById(R.id.tv_group_numble);
        tvGroupManage = (TextView) findViewById(R.id.tv_group_manage);
        gridGroupManage = (GridView) findViewById(R.id.grid_group_manage);
        tvRoomDesc = (TextView) findViewById(R.id.tv_room_desc);
        tvNoticeContent = (TextView) findViewById(R.id.tv_notice_content);
        tvNotice = (TextView) findViewById(R.id.tv_notice);
        roomQrcode = (RelativeLayout) findViewById(R.id.room_qrcode);
        btnAddGroup = (Button) findViewById(R.id.btn_add_group);


        tvGroupManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, GroupManageActivity.class);
                // Sends the owner/admin list as collected so far; a click before the load finishes
                // sends an empty list.
                intent.putExtra("members", (Serializable) members);
                startActivity(intent);
            }
        });

        findViewById(R.id.notice_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the click until a room has loaded, since the notice list needs the room
                // id.
                if (mucRoom != null) {
                    Intent intent = new Intent(OpenGroupInfoActivity.this, NoticeListActivity.class);
                    intent.putExtra("mRoomId", mucRoom.getId());
                    startActivity(intent);
                }
            }
        });

        roomQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mucRoom == null) {
                    return;
                }

                // Opens the QR code screen as a group code for an open group, passing the room's
                // name, head image, id, jid and the packetId extra.
                ARouter.getInstance().build("/user/QRcodeActivity").
                        withBoolean("isgroup", true).
                        withBoolean("isopengroup", true).
                        withString("group_name", mucRoom.getName()).
                        withString("group_image", mucRoom.getTGroupHeads()).
                        withString("userid", mucRoom.getId()).
                        withString("roomJid", mucRoom.getJid()).
                        withString("packetId", packetId).
                        navigation();
            }
        });

        btnAddGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: a join mode of "0" refuses first, then a full room (for
                // example 500 of 500 users) refuses, and only otherwise is the join request sent.
                if (status.equals("0")) {
                    Toast.makeText(OpenGroupInfoActivity.this, "该群不允许任何人加入", Toast.LENGTH_SHORT).show();
                } else if (mucRoom.getUserSize() >= mucRoom.getMaxUserSize()) {
                    Toast.makeText(OpenGroupInfoActivity.this, "群人数已达上限，不能继续加入", Toast.LENGTH_SHORT).show();
                } else {
                    roomAutoJoin();
                }
            }
        });
        mAdapter = new GridViewAdapter();
        gridGroupManage.setAdapter(mAdapter);

        //GridView点击事件
        gridGroupManage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The grid shows members in list order, so the clicked position indexes members
                // directly to find the profile to open.
                ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy").
                        withString("userId", members.get(position).getUserId()).
                        withString("KEY_FROM_ADD_TYPE", "3").
                        withString("KEY_FROM_ADD_NEW_TYPE", "1").
                        navigation();
            }
        });


    }


    @SuppressLint("CheckResult")
    private void loadMembers() {
        // On success the result goes straight to updateRoomInfo; on failure only a network error
        // toast is shown and nothing is retried.
        BaseHttpManager.getOpenRoomMembers(RoomId).subscribe(result -> {
                    updateRoomInfo(result);
                }, e -> {
                    ToastUtil.showNetError(mContext);

                }
        );
    }

    /**
     * 更新群成员以及群组变线
     *
     * @param result
     */
    private void updateRoomInfo(ObjectResult<OpenGroupInfoBean> result) {
        // A success code alone is not enough; the data must also be non-null before any view is
        // filled.
        if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
            mucRoom = result.getData();

            // When isLook is 0, the owner's two head image URLs are cached under the owner's user
            // id, that avatar is shown and the join button appears; otherwise the avatar comes
            // from local data and the join button is hidden.
            if (mucRoom.getIsLook() == 0) {
                UserHeadImageDao.getInstance().saveUserAvatar(mucRoom.getUserId() + "", mucRoom.getoGroupHeads(), mucRoom.gettGroupHeads());
                AvatarHelper.getInstance().displayPersonalAvatarOpen(mucRoom.getUserId() + "", imgGroupAvatar, false);
                btnAddGroup.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(packetId)) {
                    // Looks up the stored message by the current user's id and packetId and shows
                    // the avatar for that message's user id.
                    GroupMessage groupMessage = GroupMessageDao.getInstance().getGroupMessage(CoreManager.requireSelf(ModuleBase.getContext()).getUserId(), packetId);
                    AvatarHelper.getInstance().displayGroupAvatar(groupMessage.getUserId(), imgGroupAvatar, false);
                } else {
                    // Without a packetId the avatar is taken from the local group with this jid,
                    // and nothing is shown if no such group is stored.
                    GroupDao dao = BaseHttpManager.getDBDao(GroupDao.class);
                    Group group = dao.getGroup(mucRoom.getJid());
                    if (group != null) {
                        AvatarHelper.getInstance().displayGroupAvatar(group.getjId(), imgGroupAvatar, false);
                    }
                }
                btnAddGroup.setVisibility(View.GONE);
            }

            tvGroupName.setText(mucRoom.getName());
            tvGroupNumble.setText(mucRoom.getUserSize() + "人");

            // The null check sits in the loop condition, so a null member list skips the loop;
            // roles 1 and 2 are kept, so roles [1, 2, 3, 3] add two entries and the label reads
            // "共2人".
            for (int i = 0; mucRoom.getMembers() != null && i < mucRoom.getMembers().size(); i++) {
                if (mucRoom.getMembers().get(i).getRole() == 1 || mucRoom.getMembers().get(i).getRole() == 2) {
                    members.add(mucRoom.getMembers().get(i));
                }
            }
            tvGroupManage.setText("共" + members.size() + "人");
            mAdapter.notifyDataSetChanged();

            OpenGroupInfoBean.NoticeBean notice = mucRoom.getNotice();
            // The description row is hidden when the text is empty or null.
            if (!TextUtils.isEmpty(mucRoom.getDesc())) {
                tvRoomDesc.setVisibility(View.VISIBLE);
                tvRoomDesc.setText(mucRoom.getDesc());
            } else {
                tvRoomDesc.setVisibility(View.GONE);
            }
            //群公告
            if (notice.getText() != null && !TextUtils.isEmpty(notice.getText())) {
                tvNoticeContent.setText(notice.getText());
                tvNoticeContent.setVisibility(View.VISIBLE);
                tvNotice.setVisibility(View.GONE);
            } else {
                tvNotice.setVisibility(View.VISIBLE);
                tvNotice.setText(InternationalizationHelper.getString("JX_NotAch"));
                tvNoticeContent.setVisibility(View.GONE);
            }

            //保存群聊的开关数据
            ModuleIM.saveGroupPartStatus(mucRoom.getJid(), mucRoom.getShowRead(), mucRoom.getAllowSendCard(), mucRoom.getAllowConference(), mucRoom.getAllowSpeakCourse(), mucRoom.getTalkTime());
            //保存群聊中 普通成员是否可以邀请好友的设置
            SPUtils.putBoolean(ModuleBase.getContext(), "is_need_owner_allow_normal_invite_friend" + mucRoom.getJid(), mucRoom.getIsNeedVerify() == 1);
            //保存群成员上传文件的设置
            SPUtils.putBoolean(ModuleBase.getContext(), "is_allow_normal_send_upload" + mucRoom.getJid(), mucRoom.getAllowUploadFile() == 1);

            // Unlike members, this copies every member regardless of role; the card name is the
            // remark name when one is set, otherwise the nickname.
            List<RoomMember> list = new ArrayList<>();
            if (mucRoom.getMembers() != null) {
                for (int i = 0; i < mucRoom.getMembers().size(); i++) {
                    RoomMember member = new RoomMember();
                    member.setRoomId(mucRoom.getId());
                    member.setUserId(mucRoom.getMembers().get(i).getUserId());
                    member.setUserName(mucRoom.getMembers().get(i).getNickName());
                    //判断备注是否为空
                    if (TextUtils.isEmpty(mucRoom.getMembers().get(i).getRemarkName())) {
                        member.setCardName(mucRoom.getMembers().get(i).getNickName());
                    } else {
                        member.setCardName(mucRoom.getMembers().get(i).getRemarkName());
                    }
                    member.setRole(mucRoom.getMembers().get(i).getRole());
                    member.setCreateTime(mucRoom.getMembers().get(i).getCreateTime());
                    list.add(member);
                }
            }

            // The list is fully built on the calling thread first, so the background task only
            // reads it while writing one row per member.
            AsyncUtils.doAsync(this, c -> {
                for (int i = 0; i < list.size(); i++) {
                    RoomMemberDao.getInstance().saveSingleRoomMember(mucRoom.getId(), list.get(i));
                }
            });

            // Sent after the local data is updated, so screens refreshing on these broadcasts read
            // the new state.
            AppBroadcast.broadcastMsgUiUpdate(this);// 更新聊天信息recyclerView
            MucgroupUpdateUtil.broadcastUpdateUi(this);//更新聊天详情信息

        } else if (result.getResultCode() == 1040328) {
            ll_layout_empty.setVisibility(View.VISIBLE);
            tv_empty.setText("该群已解散");
            ll_group_info.setVisibility(View.GONE);
        } else if (result.getResultCode() == 104333) {
            ll_layout_empty.setVisibility(View.VISIBLE);
            tv_empty.setText("该群聊已被系统管理员锁定");
            ll_group_info.setVisibility(View.GONE);
        } else {
            // For any other code the panel stays visible but the QR code row is disabled and the
            // server message is shown.
            roomQrcode.setEnabled(false);
            ToastUtil.showToast(OpenGroupInfoActivity.this, result.getResultMsg());
        }

    }

    @SuppressLint("CheckResult")
    private void roomAutoJoin() {
        // The join button can be clicked before the room loads; without a room there is no id to
        // send.
        if (mucRoom == null) {
            return;
        }
        LogUtil.i("开始网络请求：roomAutoJoin()");
        Map<String, String> map = new HashMap<>();
        // Authenticates with the current session's access token and the loaded room's id, not the
        // RoomId extra.
        map.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
        map.put("roomId", mucRoom.getId());
        if (!TextUtils.isEmpty(type)) {
            map.put("source", type);
        }
        HttpUtil.post().url(CoreManager.getConfig().ROOM_AUTO_JOIN)
                .params(map)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {

                        // Any progress dialog is dismissed first, so every result branch leaves it
                        // closed.
                        dismissProgressDialog();
                        // On success a "cancle" event is posted on EventBus, the group chat opens
                        // with the room jid as its user id, and this screen closes.
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            //接口调用成功
                            EventBus.getDefault().post("cancle");
                            Intent intent = new Intent(OpenGroupInfoActivity.this, MucChatActivity.class);
                            intent.putExtra("userId", mucRoom.getJid());
                            intent.putExtra("nickName", mucRoom.getName());
                            intent.putExtra("isGroupChat", true);
                            startActivity(intent);
                            finish();//结束自身

                        } else if (result.getResultCode() == 1040320) {

                            Intent intent = new Intent(OpenGroupInfoActivity.this, ApplyForAddGroupActivity.class);
                            intent.putExtra("RoomId", RoomId);
                            intent.putExtra("status", status);
                            intent.putExtra("room", room);
                            intent.putExtra("type", type);
                            // Question and answer are forwarded only for join modes "3" and "4".
                            if (status.equals("3")) {
                                intent.putExtra("question", question);
                                intent.putExtra("answer", answer);
                            }
                            if (status.equals("4")) {
                                intent.putExtra("question", question);
                                intent.putExtra("answer", answer);
                            }
                            startActivity(intent);

                        } else if (result.getResultCode() == 1040319) {
                            Intent intent = new Intent(OpenGroupInfoActivity.this, MucChatActivity.class);
                            intent.putExtra("userId", mucRoom.getJid());
                            intent.putExtra("nickName", mucRoom.getName());
                            intent.putExtra("isGroupChat", true);
                            startActivity(intent);
                            EventBus.getDefault().post("cancle");

                        } else {
                            ToastUtil.showToast(OpenGroupInfoActivity.this, result.getResultMsg());
                        }
                    }

                    // Network failures close the dialog and show an error toast; the user can tap
                    // join again.
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgressDialog();
                        ToastUtil.showErrorNet(OpenGroupInfoActivity.this);
                    }
                });

    }


    /**
     * Feeds the owner/admin grid from members and is refreshed by notifyDataSetChanged in
     * updateRoomInfo.
     */
    class GridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Caps the grid at five cells: seven members show five, three show three.
            if (members.size() > 5) {
                return 5;
            } else {
                return members.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if (members.size() > 5) {
                return 5;
            } else {
                return members.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // Positions are used as ids because the adapter holds no other stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder holder;
            // A new view is inflated only when there is none to reuse; the holder stored in its
            // tag saves repeated findViewById calls.
            if (convertView == null) {//如果缓存convertView为空，则需要创建View
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_room_info_view, parent, false);// 对应item_room_info_view的XML文件
                holder = new GridViewHolder(convertView);//新建一个储存单元，存放
                convertView.setTag(holder);//将convertView的标签设置为holder，之后复用convertView
            }

            holder = (GridViewHolder) convertView.getTag();//重新获取holder
            ImageView imageView = holder.imageView;
            TextView textview = holder.memberName;

            imageView.setVisibility(View.VISIBLE);

            // The shown name is the remark name when set, otherwise the nickname.
            MucRoomMembereBean member = members.get(position);
            String showName;//显示的名字
            if (TextUtils.isEmpty(member.getRemarkName())) {
                showName = member.getNickName();
            } else {
                showName = member.getRemarkName();
            }

            // Without a head image URL the avatar is drawn from the name and user id; otherwise
            // both URLs are cached under the user id before the avatar is loaded from them.
            if (TextUtils.isEmpty(members.get(position).getHeadImgUrl())) {
                AvatarHelper.getInstance().displayAvatar(showName, member.getUserId(), imageView, true);
            } else {
                UserHeadImageDao.getInstance().saveUserAvatar(member.getUserId(), members.get(position).getHeadImgUrl(), members.get(position).gettHeadImgUrl());
                AvatarHelper.getInstance().displayUrlAvatar(mContext, member.getUserId(), imageView, true);
            }
            textview.setText(showName);

            return convertView;
        }
    }

    /**
     * Holds the avatar and name views of one grid cell, found once when the cell is inflated.
     */
    class GridViewHolder {
        ImageView imageView;
        TextView memberName;

        GridViewHolder(View convertView) {
            imageView = (ImageView) convertView.findViewById(R.id.content);
            memberName = (TextView) convertView.findViewById(R.id.member_name);
        }
    }
}
