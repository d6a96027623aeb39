/*
 * Lets the user decline a group-chat invitation and sends the refusal to the server, with an
 * optional reason of up to 60 units. The launching intent supplies the packet id and whether the
 * invite is personal. The personal flag decides whether the accept-all switch row is shown and
 * which of the two refuse requests the send button fires. Each request shows a progress dialog
 * while subscribed. A success or one of the listed result codes returns RESULT_OK to the caller
 * and closes the screen; any other code shows the server message and leaves the screen open for
 * another try.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.dao.GroupMessageDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.filter.MaxTextTwoLengthFilter;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.base.view.define.ClearEditText;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.suke.widget.SwitchButton;


public class RefuseInviteActivity extends EditBaseActivity implements View.OnClickListener {
    /**
     * Identifier of the verification message being answered; it is sent to the server and, on the
     * group-invite path, used as the key when updating the stored message state.
     */
    String packet;
    private ClearEditText edit_refuse_content;
    private TextView tv_title_right;
    private TextView tv_input_length;
    private RelativeLayout rt_sbtn;
    private SwitchButton sbtn_accept_invite;
    /**
     * Read once in onCreate; it is false when the extra is absent, which selects the group-invite
     * path.
     */
    private boolean isPersonalInvite;
    private TextView mTitleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refuse_invite);
        getSupportActionBar().hide();

        // Extras are read before initView because initView uses isPersonalInvite to show or hide
        // the switch row.
        packet = getIntent().getStringExtra("VERIFY_MESSAGE_PACKET");
        isPersonalInvite = getIntent().getBooleanExtra("isPersonalInvite", false);

        initView();
    }

    private void initView() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTitleTv = (TextView) findViewById(R.id.tv_title_center);
        mTitleTv.setText(getString(R.string.refuse));
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        tv_title_right.setText(getString(R.string.send));
        tv_title_right.setOnClickListener(this);
        edit_refuse_content = (ClearEditText) findViewById(R.id.edit_refuse_content);
        tv_input_length = (TextView) findViewById(R.id.tv_input_length);
        edit_refuse_content.addTextChangedListener(new MyTextWatcher());
        // The counter texts in MyTextWatcher use the same 60 limit as this filter, so the two must
        // change together.
        edit_refuse_content.setFilters(new InputFilter[]{new MaxTextTwoLengthFilter(60)});
        rt_sbtn = (RelativeLayout) findViewById(R.id.rt_sbtn);
        sbtn_accept_invite = (SwitchButton) findViewById(R.id.sbtn_accept_invite);
        if (isPersonalInvite) {
            rt_sbtn.setVisibility(View.VISIBLE);
        } else {
            rt_sbtn.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == tv_title_right) {
            if (isPersonalInvite) {
                // A checked switch sends 1 and an unchecked one sends 0; the text is sent as
                // typed, without trimming.
                if (sbtn_accept_invite.isChecked()) {
                    refuseRoomInviteFromPersonal(packet, this.edit_refuse_content.getText().toString(), 1);

                } else {
                    refuseRoomInviteFromPersonal(packet, this.edit_refuse_content.getText().toString(), 0);
                }
            } else {
                refuseRoomInvite(packet, this.edit_refuse_content.getText().toString());
            }

        }
    }

    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty input greys out and disables the send button, and any other text re-enables
            // it; the counter shows AppUtil.judgeTextLength of the text over 60.
            if (s.length() == 0) {
                tv_title_right.setTextColor(getResources().getColor(R.color.color_FFBDC2C8));
                tv_title_right.setEnabled(false);
                tv_input_length.setText("0/60");
            } else {
                tv_title_right.setTextColor(getResources().getColor(R.color.deep_purple));
                tv_title_right.setEnabled(true);
                tv_input_length.setText(AppUtil.judgeTextLength(s.toString()) + "/60");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @SuppressLint("CheckResult")
    private void refuseRoomInvite(String packet, String content) {
        // doOnSubscribe shows the dialog before the request starts, and both the result and error
        // callbacks dismiss it, so each way the request ends hides it.
        BaseHttpManager.refuseRoomInvite(packet, content)
                .doOnSubscribe(disposable -> {
                    showDefaultMessageProgressDialog();
                })
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        ToastUtil.showToast(RefuseInviteActivity.this, "该邀请已拒绝");
                        // Only the plain success path marks the stored message for this packet
                        // with msgState 2; the two other closing codes finish without touching the
                        // database.
                        GroupMessageDao.getInstance().updateColumnValue(packet, "msgState", Integer.valueOf(2));
                        setResult(RESULT_OK);
                        finish();
                    } else if (result.getResultCode() == 1040324 ||
                            result.getResultCode() == 1040325) {
                        ToastUtil.showToast(RefuseInviteActivity.this, result.getResultMsg());
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Any other code leaves the screen open so the user can edit the reason
                        // and send again.
                        ToastUtil.showToast(RefuseInviteActivity.this, result.getResultMsg());
                    }

                }, e -> {
                    // A failed request only dismisses the dialog and shows the network error
                    // toast; the activity stays open.
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(RefuseInviteActivity.this);
                });
    }


    @SuppressLint("CheckResult")
    private void refuseRoomInviteFromPersonal(String packet, String content, int acceptAllF) {
        // The switch state travels to the server as text: for example, a checked switch gives
        // acceptAllF 1 and acceptAllFriend "1".
        String acceptAllFriend = String.valueOf(acceptAllF);
        BaseHttpManager.refuseRoomInviteFromPersonal(packet, content,acceptAllFriend)
                .doOnSubscribe(disposable -> {
                    showDefaultMessageProgressDialog();
                })
                .subscribe(result -> {
                    dismissProgressDialog();
                    // Unlike refuseRoomInvite, success here returns RESULT_OK without updating
                    // GroupMessageDao, and four other codes also close the screen with RESULT_OK.
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        ToastUtil.showToast(RefuseInviteActivity.this, "该申请已拒绝");
                        setResult(RESULT_OK);
                        finish();
                    } else if (result.getResultCode() == 1040324 ||
                            result.getResultCode() == 1040325 ||result.getResultCode() == 1040319 ||
                            result.getResultCode() == 1040322) {
                        ToastUtil.showToast(RefuseInviteActivity.this, result.getResultMsg());
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showToast(RefuseInviteActivity.this, result.getResultMsg());
                    }

                }, e -> {
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(RefuseInviteActivity.this);
                });
    }
}
