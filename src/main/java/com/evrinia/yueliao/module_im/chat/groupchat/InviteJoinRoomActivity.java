/*
 * Sends an invitation for the selected users to join a group room, with a message typed by the
 * inviter. onCreate reads the roomId, userIds and type extras, builds the views, then loads the
 * room. The loaded roomBean and the question it yields are stored in fields that the send path
 * reads later. Tapping the right title item posts the text through inviteJoinRoomNeedVerify,
 * asking for confirmation first when the room is larger than the configured limit. A text watcher
 * keeps the send button and the length counter in step with the input.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.filter.MaxTextTwoLengthFilter;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.base.view.define.ClearEditText;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_im.chat.util.PromptDialog;
import com.evrinia.yueliao.module_im.contacts.TabSelectContactsActivity;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;

public class InviteJoinRoomActivity extends EditBaseActivity implements View.OnClickListener{

    private String userIds;
    private TextView mTitleTv;
    private TextView tv_title_right;
    private ClearEditText edit_apply_content;
    private TextView tv_input_length;
    private String content;
    private RelativeLayout rl_question;
    private TextView tv_question;
    /**
     * Stays null until initDate gets a successful response, so onClick refuses to send before
     * then.
     */
    private MucRoomBean roomBean;
    private String roomId;
    /**
     * Starts empty and is sent empty unless the loaded room's join status is 3 or 4.
     */
    private String question="";
    /**
     * Taken from the "type" extra and passed unchanged into the invite request.
     */
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_join_room);
        getSupportActionBar().hide();
        roomId = getIntent().getStringExtra("roomId");
        userIds = getIntent().getStringExtra("userIds");
        source=getIntent().getStringExtra("type");
        initView();
        // initView must run first because the load callback writes into rl_question, tv_question
        // and edit_apply_content.
        initDate(roomId);
    }
    private void initView(){
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleTv = (TextView) findViewById(R.id.tv_title_center);
        mTitleTv.setText(getString(R.string.invite_join_group));
        tv_title_right=findViewById(R.id.tv_title_right);
        tv_title_right.setText(getString(R.string.send));
        tv_title_right.setOnClickListener(this);
        edit_apply_content=findViewById(R.id.edit_apply_content);
        tv_input_length=findViewById(R.id.tv_input_length);
        content = getString(R.string.invite_join_group_auto_tips);
        // The watcher is attached before the preset tip is written, so setText already runs
        // onTextChanged and fills the counter for the initial text.
        edit_apply_content.addTextChangedListener(new MyTextWatcher());
        edit_apply_content.setText(content);
        edit_apply_content.setSelection(content.length());
        // The filter is set after the preset text, so it limits later edits; the limit of 60
        // matches the "/60" shown by the counter.
        edit_apply_content.setFilters(new InputFilter[]{new MaxTextTwoLengthFilter(60)});
        rl_question=findViewById(R.id.rl_question);
        tv_question=findViewById(R.id.tv_question);
    }
    private void initDate(String roomId){
        BaseHttpManager.loadRoomMembers(roomId)
                .subscribe(new Consumer<ObjectResult<MucRoomBean>>() {
                    @Override
                    public void accept(ObjectResult<MucRoomBean> result) throws Exception {
                        if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                           roomBean=result.getData();
                            // Statuses "0", "1" and any unlisted value hide the question row and
                            // keep question empty; "3" and "4" show a question, read from
                            // getRoomQuestionDTOByMe and getRoomQuestionDTO respectively.
                            if (roomBean.getAddRoomStatus().equals("1")) {
                                rl_question.setVisibility(View.GONE);
                                question="";
                            } else if (roomBean.getAddRoomStatus().equals("0")) {
                                rl_question.setVisibility(View.GONE);
                                question="";
                            } else  if (roomBean.getAddRoomStatus().equals("3")) {
                                    // The label gets a "?" appended, while the stored question
                                    // field keeps the text without it.
                                    tv_question.setText(roomBean.getRoomQuestionDTOByMe().getQuestion()+"?");
                                rl_question.setVisibility(View.VISIBLE);
                                // Clearing the box runs the watcher with empty text, which greys
                                // out and disables send and resets the counter to "0/60", so the
                                // user types a fresh answer.
                                edit_apply_content.setText("");
                                question=roomBean.getRoomQuestionDTOByMe().getQuestion();
                            } else  if (roomBean.getAddRoomStatus().equals("4")) {
                                tv_question.setText(roomBean.getRoomQuestionDTO().getQuestion()+"?");
                                rl_question.setVisibility(View.VISIBLE);
                                edit_apply_content.setText("");
                                question=roomBean.getRoomQuestionDTO().getQuestion();
                            }else {
                                rl_question.setVisibility(View.GONE);
                                question="";
                            }
                        } else {
                            // A non-success code or missing data leaves roomBean null, which keeps
                            // sending blocked.
                            ToastUtil.showErrorData(InviteJoinRoomActivity.this);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: empty text, then an unloaded room, then the size check, so roomBean
        // is known to be non-null before getMembers is read.
        if (v==tv_title_right){
            if (TextUtils.isEmpty(edit_apply_content.getText().toString())){
                ToastUtil.showToast(InviteJoinRoomActivity.this,"请输入内容");
            }else if (roomBean == null) {
                ToastUtil.showErrorData(InviteJoinRoomActivity.this);
            }else {

                // Compares the current member count with the configured maximum; with a maximum of
                // 200, a room of 201 members shows the prompt, while exactly 200 sends at once.
                if (roomBean.getMembers().size() > CoreManager.readConfigBean().getMaxInvitatSize()) {
                    PromptDialog promptDialog = new PromptDialog(InviteJoinRoomActivity.this);
                    promptDialog.show();
                    promptDialog.setOnClickBottomListener(new PromptDialog.OnClickBottomListener() {
                        @Override
                        public void onContinueClick() {
                            // Reads the box again when Continue is pressed, so it sends the text
                            // present at that moment.
                            roomInviteJoin(edit_apply_content.getText().toString());
                            promptDialog.dismiss();
                        }

                        @Override
                        public void onCancelClick() {
                            promptDialog.dismiss();
                        }
                    });

                } else {
                    roomInviteJoin(edit_apply_content.getText().toString());
                }

            }
        }
    }
    @SuppressLint("CheckResult")
    private void roomInviteJoin(String content) {
        // Sends the room's join status along with the typed text, the question and the source, so
        // the request matches the kind of room loaded.
        BaseHttpManager.inviteJoinRoomNeedVerify(roomId,userIds,content, question,roomBean.getAddRoomStatus(),source)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The progress dialog opens when the request is subscribed; both the
                        // success and error consumers close it.
                        DialogUtil.showDefaulteMessageProgressDialog(InviteJoinRoomActivity.this);
                    }
                })
                .subscribe(new Consumer<ObjectResult<String>>() {
                    @Override
                    public void accept(ObjectResult<String> stringObjectResult) throws Exception {
                        dismissProgressDialog();
                        if (stringObjectResult.getResultCode() == Result.CODE_SUCCESS) {
                            ToastUtil.showToast(InviteJoinRoomActivity.this, getString(R.string.tip_send_reason_success));
                            // On success, RESULT_OK tells the caller the invitation went out
                            // before this screen closes; on failure the server's message is shown
                            // and the screen stays open.
                            setResult(RESULT_OK, new Intent(InviteJoinRoomActivity.this, TabSelectContactsActivity.class));
                            finish();
                        } else {
                            ToastUtil.showToast(InviteJoinRoomActivity.this, stringObjectResult.getResultMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissProgressDialog();
                        ToastUtil.showErrorNet(InviteJoinRoomActivity.this);
                    }
                });
    }
    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty input greys out and disables the send item and shows "0/60".
            if (s.length() == 0) {
                tv_title_right.setTextColor(getResources().getColor(R.color.color_FFBDC2C8));
                tv_title_right.setEnabled(false);
                tv_input_length.setText("0/60");
            } else {
                // s is the editor's CharSequence and content is a String, so this test compares
                // objects of different types.
                if (!s.equals(content)) {
                    // Any non-empty text that passes the check above turns the send item purple
                    // and enables it; nothing in this branch disables it again.
                    tv_title_right.setTextColor(getResources().getColor(R.color.deep_purple));
                    tv_title_right.setEnabled(true);
                }
                // The count shown comes from AppUtil.judgeTextLength rather than s.length(), so it
                // follows that helper's own counting rule.
                tv_input_length.setText(AppUtil.judgeTextLength(s.toString()) + "/60");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
