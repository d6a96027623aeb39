/*
 * Lets the user decline a pending verification message, identified by the "VERIFY_MESSAGE_PACKET"
 * extra, with an optional opinion text capped at 60. The "isPersonalInvite" extra picks the server
 * call: a group rejection through verifyreject, or a personal rejection through
 * verifyfriendreApply that also sends the accept switch as applyAgain. Both calls show a progress
 * dialog and dismiss it on any reply. On success or on certain listed result codes the screen
 * closes with RESULT_OK; on any other code it stays open with the server's message. A text watcher
 * drives the send button's state and the length counter.
 */
package com.sk.weichat.ui.groupchat;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.db.dao.VerifyMessageDao;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.ui.base.EditBaseActivity;
import com.sk.weichat.util.StringLengthUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.ClearEditText;
import com.sk.weichat.view.MaxLengthFilter;
import com.suke.widget.SwitchButton;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 群组、好友拒绝邀请处理
 */
public class RefuseInviteActivity extends EditBaseActivity implements View.OnClickListener {
    /**
     * Id of the verify message being rejected. Both calls send it as msgId, and a group success
     * also uses it to update the local record; it is null if the extra is absent.
     */
    String messageId;

    private TextView titleView, sendButton, lengthView;
    private ClearEditText contentEdit;
    private RelativeLayout acceptLayout;
    private SwitchButton acceptSwitch;
    /**
     * Read once in onCreate. It decides whether the accept switch row is shown and which endpoint
     * onClick calls.
     */
    private boolean isPersonalInvite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refuse_invite);
        getSupportActionBar().hide();
        messageId = getIntent().getStringExtra("VERIFY_MESSAGE_PACKET");
        isPersonalInvite = getIntent().getBooleanExtra("isPersonalInvite", false);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = findViewById(R.id.tv_title_center);
        titleView.setText(getString(R.string.refuse));

        sendButton = findViewById(R.id.tv_title_right);
        sendButton.setText(getString(R.string.send));
        sendButton.setOnClickListener(this);

        contentEdit = findViewById(R.id.edit_refuse_content);
        lengthView = findViewById(R.id.tv_input_length);
        contentEdit.addTextChangedListener(new InputLengthWatcher());
        // The limit 60 must stay in step with the literal 60 that InputLengthWatcher prints after
        // the slash in the counter.
        contentEdit.setFilters(new InputFilter[]{new MaxLengthFilter(60)});

        acceptLayout = findViewById(R.id.rt_sbtn);
        acceptSwitch = findViewById(R.id.sbtn_accept_invite);
        // The switch row only matters for personal invites, because only the refuseInviteAgain
        // branch reads acceptSwitch.
        if (isPersonalInvite) {
            acceptLayout.setVisibility(View.VISIBLE);
        } else {
            acceptLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only sendButton is registered with this listener; the back arrow has its own anonymous
        // listener.
        if (v == sendButton) {
            // Example: a personal invite with the switch on sends applyAgain=1, and with it off
            // sends 0. A group invite ignores the switch entirely.
            if (isPersonalInvite) {
                if (acceptSwitch.isChecked()) {
                    refuseInviteAgain(messageId, contentEdit.getText().toString(), 1);
                } else {
                    refuseInviteAgain(messageId, contentEdit.getText().toString(), 0);
                }
            } else {
                refuseInvite(messageId, contentEdit.getText().toString());
            }
        }
    }

    /**
     * 群组拒绝 接口
     */
    private void refuseInvite(final String messageId, String content) {
        // The dialog is dismissed in both onResponse and onError, so every outcome closes it.
        DialogHelper.showDefaulteMessageProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("msgId", messageId);
        params.put("opinion", content);
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.get()
                .url(coreManager.getConfig().verifyreject)
                .params(params)
                .build()
                .execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        DialogHelper.dismissProgressDialog();
                        // Result code 1 means success. The local VerifyMessageDao record for the
                        // current user and this msgId is set to state 2, and the caller gets
                        // RESULT_OK.
                        if (result.getResultCode() == 1) {
                            ToastUtil.showToast(RefuseInviteActivity.this, "该邀请已拒绝");
                            VerifyMessageDao.getInstance().updateState(coreManager.getSelf().getUserId(), messageId, 2);
                            setResult(RESULT_OK);
                            finish();
                        } else if (result.getResultCode() == 1040324 || result.getResultCode() == 1040325) {
                            ToastUtil.showToast(RefuseInviteActivity.this, result.getResultMsg());
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showToast(RefuseInviteActivity.this, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtil.showErrorNet(RefuseInviteActivity.this);
                    }
                });
    }

    /**
     * 个人再次拒绝 接口
     */
    private void refuseInviteAgain(String messageId, String content, int isAgain) {
        DialogHelper.showDefaulteMessageProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("msgId", messageId);
        params.put("opinion", content);
        // Carries the accept switch as the string "1" or "0".
        params.put("applyAgain", String.valueOf(isAgain));
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.get()
                .url(coreManager.getConfig().verifyfriendreApply)
                .params(params)
                .build()
                .execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        DialogHelper.dismissProgressDialog();
                        // Unlike refuseInvite, success here does not touch VerifyMessageDao; only
                        // the RESULT_OK tells the caller.
                        if (result.getResultCode() == 1) {
                            ToastUtil.showToast(RefuseInviteActivity.this, "该申请已拒绝");
                            setResult(RESULT_OK);
                            finish();
                        } else if (result.getResultCode() == 1040324
                                || result.getResultCode() == 1040325
                                || result.getResultCode() == 1040319
                                || result.getResultCode() == 1040322) {
                            ToastUtil.showToast(RefuseInviteActivity.this, result.getResultMsg());
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showToast(RefuseInviteActivity.this, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtil.showErrorNet(RefuseInviteActivity.this);
                    }
                });
    }

    /**
     * Only onTextChanged acts. On empty text it greys and disables send and shows "0/60";
     * otherwise it enables send and shows StringLengthUtil's count over 60.
     */
    private class InputLengthWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 0) {
                sendButton.setTextColor(getResources().getColor(R.color.color_FFBDC2C8));
                sendButton.setEnabled(false);
                lengthView.setText("0/" + 60);
            } else {
                sendButton.setTextColor(getResources().getColor(R.color.deep_purple));
                sendButton.setEnabled(true);

                lengthView.setText(StringLengthUtil.getLength(s.toString()) + "/" + 60);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
