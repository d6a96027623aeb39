/*
 * Screen where the user asks to join a group chat, driven entirely by intent extras. onCreate
 * reads the extras and turns the entry type into a source label, initView shows the join question
 * and prefills a greeting depending on status, and the send button checks the input and calls
 * roomApplyJoin. A successful direct join, or result code 1040319, stores the group locally if
 * needed, opens the group chat and posts the "cancle" event. Any other server result only shows a
 * toast and leaves the screen open.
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

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.filter.MaxTextTwoLengthFilter;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.base.view.define.ClearEditText;
import com.evrinia.yueliao.module_base.funtion.group.OpenGroupInfoBean;
import com.evrinia.yueliao.module_base.funtion.group.SearchUserAndRoomBean;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 申请加入群聊
 */
@Route(path = "/im/ApplyForAddGroupActivity")
public class ApplyForAddGroupActivity extends EditBaseActivity implements View.OnClickListener {
    /**
     * Also set from the same extra in onCreate, so it holds the intent value whether or not
     * injection ran.
     */
    @Autowired
    public String RoomId;
    /**
     * Join mode sent as addRoomStatus: "3" shows the question and needs non-empty input, and "4"
     * also needs the input to equal answer.
     */
    private String status;
    private String answer;
    private String question;
    private String type;
    private String type_name;
    private String roomName;
    /**
     * Null unless type maps to a label. roomApplyJoin then leaves out the source parameter.
     */
    private String source;
    /**
     * Empty or null picks roomsBean to open the chat; any other value picks room_open.
     */
    private String tag;
    private TextView tv_title_right;
    private ClearEditText edit_apply_content;
    private TextView tv_input_length;
    private RelativeLayout rl_question;
    /**
     * Default greeting built in initView, used as prefill and compared against in MyTextWatcher.
     */
    private String content;
    private TextView tv_question;
    private SearchUserAndRoomBean.RoomsBean roomsBean;
    private OpenGroupInfoBean room_open;
    private TextView mTitleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_for_add_group);
        getSupportActionBar().hide();

        // Every field below comes from the intent, so a missing extra leaves it null. The status
        // and type checks use TextUtils.isEmpty or constant-first equals to tolerate that.
        RoomId = getIntent().getStringExtra("RoomId");
        status = getIntent().getStringExtra("status");
        question = getIntent().getStringExtra("question");
        answer = getIntent().getStringExtra("answer");
        type = getIntent().getStringExtra("type");
        type_name = getIntent().getStringExtra("type_name");
        roomName = getIntent().getStringExtra("RoomName");
        tag = getIntent().getStringExtra("tag");
        roomsBean = (SearchUserAndRoomBean.RoomsBean) getIntent().getSerializableExtra("room");
        room_open = (OpenGroupInfoBean) getIntent().getSerializableExtra("room_open");

        // Unknown types, and "game" with an empty type_name, leave source null.
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("scann")) {
                source="二维码";
            } else if (type.equals("search")) {
                source="搜索群";
            } else if (type.equals("invitation")) {
                source="邀请进群";
            } else if (type.equals("notice")) {
                source="群通知";
            } else if(type.equals("game")){
                if(!TextUtils.isEmpty(type_name)){
                    source="小程序-"+type_name;
                }
            }
        }


        initView();
    }

    private void initView() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleTv = (TextView) findViewById(R.id.tv_title_center);
        mTitleTv.setText(getString(R.string.apply_add_group));

        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        tv_title_right.setText(getString(R.string.send));
        tv_title_right.setOnClickListener(this);

        edit_apply_content = (ClearEditText) findViewById(R.id.edit_apply_content);
        tv_input_length = (TextView) findViewById(R.id.tv_input_length);

        rl_question = (RelativeLayout) findViewById(R.id.rl_question);
        tv_question = (TextView) findViewById(R.id.tv_question);
        // A question already ending in an ASCII or full-width question mark is shown as is.
        // Otherwise "?" is appended, for example "你的职业" becomes "你的职业?".
        if (!TextUtils.isEmpty(question)) {
            if (question.contains("?") || question.contains("？")) {
                tv_question.setText(question);
            } else {
                tv_question.setText(question + "?");
            }
        }

        content = "大家好，我是" + CoreManager.requireSelf(ModuleBase.getContext()).getNickName() + "，欢迎大家随时撩我~";
        // The watcher is added before any setText below, so prefilling the greeting immediately
        // updates the counter and enables the send button.
        edit_apply_content.addTextChangedListener(new MyTextWatcher());

        // Question modes start empty with the cursor at 0. Any other non-empty status prefills the
        // greeting with the cursor at its end. A missing status hides the question and leaves the
        // field empty, which keeps the send button in its initial state.
        if (!TextUtils.isEmpty(status)) {
            if ("3".equals(status)) {
                rl_question.setVisibility(View.VISIBLE);
                edit_apply_content.setText("");
                edit_apply_content.setSelection(0);
            } else if ("4".equals(status)) {
                rl_question.setVisibility(View.VISIBLE);
                edit_apply_content.setText("");
                edit_apply_content.setSelection(0);
            } else {
                rl_question.setVisibility(View.GONE);
                edit_apply_content.setText(content);
                edit_apply_content.setSelection(content.length());
            }
        }else{
            rl_question.setVisibility(View.GONE);
        }

        // Input is capped through MaxTextTwoLengthFilter with 60, the same limit shown by the
        // counter.
        edit_apply_content.setFilters((new InputFilter[]{new MaxTextTwoLengthFilter(60)}));

    }

    @Override
    public void onClick(View v) {
        if (v == tv_title_right) {
            // Empty input never sends. Only modes "3" and "4" explain why with a toast.
            if (TextUtils.isEmpty(edit_apply_content.getText().toString())) {
                if ("3".equals(status)) {
                    ToastUtil.showToast(ApplyForAddGroupActivity.this, getResources().getString(R.string.not_null_question));
                }
                if ("4".equals(status)) {
                    ToastUtil.showToast(ApplyForAddGroupActivity.this, getResources().getString(R.string.not_null_question_answer));
                }
            } else {
                // For QR-scan entry only statuses "2", "3" and "4" send anything. Status "4" needs
                // an exact, case-sensitive match with the expected answer. Entry types other than
                // "scann" send whatever was typed.
                if (!TextUtils.isEmpty(type) && "scann".equals(type)) {
                    if ("4".equals(status)) {
                        if (answer.equals(edit_apply_content.getText().toString())) {
                            roomApplyJoin(RoomId, edit_apply_content.getText().toString(), question, status);
                        } else {
                            ToastUtil.showToast(ApplyForAddGroupActivity.this, getString(R.string.answer_error));
                        }
                    }
                    if ("3".equals(status)) {

                        roomApplyJoin(RoomId, edit_apply_content.getText().toString(), question, status);
                    }
                    if ("2".equals(status)) {
                        roomApplyJoin(RoomId, edit_apply_content.getText().toString(), question, status);

                    }
                } else {
                    roomApplyJoin(RoomId, edit_apply_content.getText().toString(), question, status);
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private void roomApplyJoin(String roomID, String reason, String question, final String status) {
        // 申请加入群聊
        Map<String, String> params = new HashMap<>();
        // The typed text goes out as both answer and reason, so one request serves both the
        // question and the plain-message modes.
        params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
        params.put("roomId", roomID);
        params.put("answer", reason);
        params.put("reason", reason);

        if (!TextUtils.isEmpty(question)) {
            params.put("question", question);
        }

        if(!TextUtils.isEmpty(source)){
            params.put("source",source);
        }

        params.put("addRoomStatus", status);

        HttpUtil.post().url(CoreManager.getConfig().ROOM_APPLY_JOIN)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        dismissProgressDialog();
                        // A status "4" success means the answer was accepted and the user is in
                        // the group, so the chat opens at once. Other successful statuses only
                        // mean the request was sent.
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            if ("4".equals(status)) {
                                if (TextUtils.isEmpty(tag)) {
                                    ToMucChatActivity(roomsBean);
                                } else {
                                    ToMucChatOpenActivity(room_open);
                                }
                                // The "cancle" string is broadcast on the default EventBus for
                                // other screens to react to the join.
                                EventBus.getDefault().post("cancle");
                                finish();
                            } else {
                                ToastUtil.showToast(ApplyForAddGroupActivity.this, getString(R.string.send_success));
                                finish();
                            }
                        }else if(result.getResultCode()==1040319){
                            if (TextUtils.isEmpty(tag)) {
                                ToMucChatActivity(roomsBean);
                            } else {
                                ToMucChatOpenActivity(room_open);
                            }
                            EventBus.getDefault().post("cancle");
                            finish();
                        } else {
                            // Other result codes keep the activity open so the user can edit and
                            // resend.
                            ToastUtil.showToast(ApplyForAddGroupActivity.this, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgressDialog();
                        // Transport failures only show the network error toast, and nothing is
                        // retried.
                        ToastUtil.showErrorNet(ApplyForAddGroupActivity.this);
                    }
                });
    }

    private class MyTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text greys out and disables send and shows 0/60. This is the only branch that
            // disables the button again after it has been enabled.
            if (s.length() == 0) {
                tv_title_right.setTextColor(getResources().getColor(R.color.color_FFBDC2C8));
                tv_title_right.setEnabled(false);
                tv_input_length.setText(0 + "/" + 60);
            } else {
                if (!s.equals(content)) {
                    tv_title_right.setTextColor(getResources().getColor(R.color.deep_purple));
                    tv_title_right.setEnabled(true);
                }

                // 刷新已输入字数
                tv_input_length.setText(AppUtil.judgeTextLength(s.toString()) + "/" + 60);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    private void ToMucChatActivity(SearchUserAndRoomBean.RoomsBean roomsBean) {
        GroupDao roomDao = BaseHttpManager.getDBDao(GroupDao.class);
        // The group is looked up by its jid. A new record with status 0 is saved only when none
        // exists, so an existing local record is left unchanged.
        Group room_ = roomDao.getGroup(roomsBean.getJid());
        if (room_ == null) {
            room_ = new Group();
            room_.setjId(roomsBean.getJid());
            room_.setRoomName(roomsBean.getName());
            room_.setDescribe(roomsBean.getDesc());
            room_.setRoomId(roomsBean.getId());
            room_.setRoomTalkTime(roomsBean.getTalkTime());
            room_.setStatus(0);
            roomDao.createOrUpdateFriend(room_);
        }

        // The chat screen receives the group jid under the "userId" key, the group name as
        // "nickName", and isGroupChat true.
        Intent intent = new Intent(this, MucChatActivity.class);
        intent.putExtra("userId", roomsBean.getJid());
        intent.putExtra("nickName", roomsBean.getName());
        intent.putExtra("isGroupChat", true);
        startActivity(intent);
    }

    /**
     * Same flow as ToMucChatActivity, but for an OpenGroupInfoBean.
     */
    private void ToMucChatOpenActivity(OpenGroupInfoBean room_open) {
        // Reads the same fields from room_open, so it needs a non-null room_open whenever tag is
        // set.
        GroupDao roomDao = BaseHttpManager.getDBDao(GroupDao.class);
        Group room_ = roomDao.getGroup(room_open.getJid());
        if (room_ == null) {
            room_ = new Group();
            room_.setjId(room_open.getJid());
            room_.setRoomName(room_open.getName());
            room_.setDescribe(room_open.getDesc());
            room_.setRoomId(room_open.getId());
            room_.setRoomTalkTime(room_open.getTalkTime());
            room_.setStatus(0);
            roomDao.createOrUpdateFriend(room_);
        }

        Intent intent = new Intent(this, MucChatActivity.class);
        intent.putExtra("userId", room_open.getJid());
        intent.putExtra("nickName", room_open.getName());
        intent.putExtra("isGroupChat", true);
        ApplyForAddGroupActivity.this.startActivity(intent);
    }


}
