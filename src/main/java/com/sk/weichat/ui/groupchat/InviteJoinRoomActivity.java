/*
 * Collects a reason for a group invitation and sends it to the server together with the room id
 * and the invited user ids. onCreate reads roomId and userIds from the intent. initViews then
 * prefills the reason with a default tip, caps input with a 60-length filter, and attaches a
 * watcher that toggles the send button and updates the counter. Tapping send with non-empty text
 * calls submitReason, which issues the request with the access token. Result code 1 closes the
 * screen with RESULT_OK; any other code shows the server message.
 */
package com.sk.weichat.ui.groupchat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.ui.base.EditBaseActivity;
import com.sk.weichat.util.AppInstallUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.ClearEditText;
import com.sk.weichat.view.MaxLengthFilter;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/*
 *   邀请入群申请 填写理由界面
 *
 * */
public class InviteJoinRoomActivity extends EditBaseActivity implements View.OnClickListener {

    private TextView sendButton;
    private ClearEditText reasonEdit;
    /**
     * defaultReason holds the prefilled tip text; roomId and userIds are passed through to the
     * request unchanged.
     */
    private String defaultReason, roomId, userIds;
    private TextView titleText;
    private TextView lengthText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_join_room);
        getSupportActionBar().hide();

        roomId = getIntent().getStringExtra("roomId");
        userIds = getIntent().getStringExtra("userIds");
        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_title_center);
        titleText.setText(getString(R.string.invite_join_group));

        sendButton = (TextView) findViewById(R.id.tv_title_right);
        sendButton.setText(getString(R.string.send));
        sendButton.setOnClickListener(this);
        reasonEdit = (ClearEditText) findViewById(R.id.edit_apply_content);
        lengthText = (TextView) findViewById(R.id.tv_input_length);
        defaultReason = getString(R.string.invite_join_group_auto_tips);
        // Attached before setText, so the prefilled reason already drives the counter and the send
        // button state.
        reasonEdit.addTextChangedListener(new ReasonLengthWatcher());
        reasonEdit.setText(defaultReason);
        // Places the cursor after the prefilled text so the user can append to it.
        reasonEdit.setSelection(defaultReason.length());
        // 限制输入长度
        reasonEdit.setFilters(new InputFilter[]{new MaxLengthFilter(60)});
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            // Guards against sending empty text, which the watcher also covers by disabling the
            // button.
            if (TextUtils.isEmpty(reasonEdit.getText().toString())) {
                ToastUtil.showToast(this, "请输入内容");
            } else {
                submitReason(reasonEdit.getText().toString());
            }
        }
    }

    private void submitReason(String reason) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", roomId);
        params.put("userIds", userIds);
        params.put("reason", reason);
        ProgressDialogUtil.show(InviteJoinRoomActivity.this);
        // Sent as a GET to roomInviteJoinUrl from the config; the progress dialog is dismissed in
        // both the response and the error callback.
        HttpUtils.get().url(coreManager.getConfig().roomInviteJoinUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        ProgressDialogUtil.dismiss();
                        // Only result code 1 counts as success; any other code shows the server's
                        // result message and keeps the screen open.
                        if (result.getResultCode() == 1) {
                            ToastUtil.showToast(InviteJoinRoomActivity.this, getString(R.string.tip_send_reason_success));
                            // The intent serves only as the result container; setResult hands its
                            // data back to the caller and does not start
                            // TabSelectContactsActivity.
                            Intent intent = new Intent(InviteJoinRoomActivity.this, TabSelectContactsActivity.class);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtil.showToast(InviteJoinRoomActivity.this, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                        ToastUtil.showNetError(InviteJoinRoomActivity.this);
                    }
                });
    }

    private class ReasonLengthWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty input greys out and disables send, and resets the counter to 0/60.
            if (s.length() == 0) {
                sendButton.setTextColor(getResources().getColor(R.color.color_FFBDC2C8));
                sendButton.setEnabled(false);
                lengthText.setText("0/60");
            } else {
                if (!s.equals(defaultReason)) {
                    sendButton.setTextColor(getResources().getColor(R.color.deep_purple));
                    sendButton.setEnabled(true);
                }
                // The counter uses AppInstallUtil.getTextLength on the text rather than the raw
                // character count.
                lengthText.setText(AppInstallUtil.getTextLength(s.toString()) + "/60");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
