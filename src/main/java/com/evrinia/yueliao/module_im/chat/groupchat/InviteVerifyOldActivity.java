/*
 * Shows a stored group-join verification message and lets the viewer approve it by calling
 * inviteJoinRoom. onCreate reads the room jid, packet id, room id and inviter id from the intent,
 * loads the message by packet id, and parses its objectId as JSON. That JSON gives the user ids,
 * the names, the reason, and whether this is an invite or the person's own application. confirm()
 * sends the ids, records the confirmation in ChatMessageDao on success, returns RESULT_OK and
 * closes.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;


/**
 * 群聊中的进群验证提示：群主或管理员查看邀请（或申请）并确认，被邀请的人随后进群
 */
public class InviteVerifyOldActivity extends BaseActivity {
    private String mRoomJid;
    private String mPacketId;
    private String mRoomId;
    private String mInviterId;
    /**
     * Comma-separated ids sent to the server; replaced by the inviter id for applications or when
     * the JSON has none.
     */
    private String mUserIds;
    private TextView mSureTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_verify_old);
        mRoomJid = getIntent().getStringExtra("VERIFY_MESSAGE_FRIEND_ID");
        mPacketId = getIntent().getStringExtra("VERIFY_MESSAGE_PACKET");
        mRoomId = getIntent().getStringExtra("VERIFY_MESSAGE_ROOM_ID");
        mInviterId = getIntent().getStringExtra("VERIFY_MESSAGE_INVITE_ID");

        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.invite_detail);

        ChatMessage message = ChatMessageDao.getInstance().getSingleMessage(mPacketId);
        // No stored message for the packet id means nothing can be shown, so the screen closes
        // right away.
        if (message == null) {
            ToastUtil.showToast(mContext, getString(R.string.tip_program_error));
            finish();
            return;
        }
        String userNames = "";
        String reason = "";
        // These defaults stay in effect if parsing fails: isInvite true and no user ids, which the
        // check below turns into the inviter id.
        boolean isInvite = true;
        try {
            JSONObject json = JSON.parseObject(message.getObjectId());
            mUserIds = json.getString("userIds");
            userNames = json.getString("userNames");
            reason = json.getString("reason");
            // isInvite 为 0 表示邀请好友，其它为本人申请
            isInvite = TextUtils.isEmpty(json.getString("isInvite")) || "0".equals(json.getString("isInvite"));
        } catch (Exception e) {
            LogUtil.e("InviteVerifyOldActivity parse " + message.getObjectId(), e);
        }
        // For an application the person who asked is the one to admit, so the inviter id is sent;
        // e.g. isInvite "1" with userIds "a,b" still sends only the inviter id.
        if (!isInvite || TextUtils.isEmpty(mUserIds)) {
            mUserIds = mInviterId;
        }

        AvatarHelper.getInstance().displayPersonalAvatar(mInviterId, (ImageView) findViewById(R.id.invite_iv), false);
        ((TextView) findViewById(R.id.invite_name)).setText(message.getFromUserName());
        // Counts ids by commas, e.g. "u1,u2,u3" gives 3; a null or empty value gives 0.
        int count = TextUtils.isEmpty(mUserIds) ? 0 : mUserIds.split(",").length;
        ((TextView) findViewById(R.id.invite_number)).setText(isInvite
                ? getString(R.string.tip_invite_count_place_holder, count) : getString(R.string.apply_add_group));
        ((TextView) findViewById(R.id.tv_invite_names)).setText(userNames);
        ((TextView) findViewById(R.id.invite_reasonr)).setText(TextUtils.isEmpty(reason) ? "" : "\"" + reason + "\"");

        mSureTv = findViewById(R.id.sure_tv);
        if (message.isDownload()) {
            // 已被确认过
            setConfirmed();
        } else {
            // Only an unconfirmed request gets a click handler, so a handled one cannot be sent
            // again from here.
            mSureTv.setOnClickListener(v -> confirm());
        }
    }

    /**
     * Changes the button text, greys it out and disables it, so no further confirm can be started.
     */
    private void setConfirmed() {
        mSureTv.setText(R.string.has_confirm);
        mSureTv.setBackgroundResource(R.drawable.bg_border_btn_gray);
        mSureTv.setEnabled(false);
    }

    @SuppressLint("CheckResult")
    private void confirm() {
        // The progress dialog is shown on subscribe and dismissed first in both callbacks.
        BaseHttpManager.inviteJoinRoom(mRoomId, mUserIds)
                .doOnSubscribe(disposable -> showDefaultMessageProgressDialog())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        // Records the confirmation on the stored message, found by packet id,
                        // before the result is returned to the caller.
                        ChatMessageDao.getInstance().updateGroupVerifyMessageStatus(mPacketId, true);
                        ToastUtil.showToast(mContext, R.string.invite_success);
                        setConfirmed();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showToast(mContext, TextUtils.isEmpty(result.getResultMsg()) ? getString(R.string.tip_server_error) : result.getResultMsg());
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(mContext);
                });
    }
}
