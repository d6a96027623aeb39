/*
 * Lets the user choose how new members may join a chat room and sends that choice to the server.
 * onCreate reads the room id, current join status, invite flag and any saved question data from
 * the intent, then initView binds the views and restores the matching selection. Every selection
 * method rewrites the shared type_id field and toggles the same indicator and panel views, so the
 * last one called decides what is submitted. Tapping commit checks the text fields that type_id
 * requires and calls updateAddGroupType, which closes the screen on success; onDestroy disposes
 * that request.
 */
package com.evrinia.yueliao.module_im.contacts;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.filter.MaxTextTwoLengthFilter;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.contacts.adapter.CheckTypeAdapter;
import com.suke.widget.SwitchButton;

import io.reactivex.disposables.Disposable;

@Route(path = "/im/AddGroupTypeActivity")
public class AddGroupTypeActivity extends EditBaseActivity implements View.OnClickListener {

    /**
     * Join type code sent as authType: "0" is set by chooseAllNo, "1" by chooseAll, "2" by
     * chooseAllCheck and check, "3" by question, "4" by question_answer; commit uses it to decide
     * which text fields are required.
     */
    private String type_id = "1";
    private String choose_tag = "0";
    /**
     * Invite flag, "1" or "0", sent with every update; the switch listener keeps it in step with
     * the user, and chooseAll and chooseAllNo overwrite it.
     */
    private String allowInviteFriend = "1";
    RelativeLayout choose_all;
    ImageView choose_all_img;
    RelativeLayout choose_check;
    ImageView choose_check_img;
    RelativeLayout choose_all_no;
    ImageView choose_all_no_img;
    private CheckTypeAdapter checkTypeAdapter;
    private LinearLayoutManager centerLayoutManager;
    private String choose_tv;
    TextView commit;
    TextView cancel;
    RelativeLayout rl_check;
    RelativeLayout rl_question;
    RelativeLayout rl_question_answer;
    ImageView iv_rl_check;
    ImageView iv_rl_question;
    ImageView iv_rl_question_answer;
    LinearLayout answer_audit;
    LinearLayout answer_question;
    LinearLayout ll_show_check;
    EditText et_add_group;
    EditText et_add_group_qustion;
    EditText et_add_group_asnwer;
    SwitchButton sb_show_member;
    private String roomId;
    /**
     * Join type code from the intent, compared against "0" to "3"; any other value restores the
     * question-and-answer mode.
     */
    private String status;
    /**
     * "1" turns the invite switch on; any other value turns it off.
     */
    private String allowInvite;
    /**
     * Saved question and answer, used only to prefill the question-and-answer fields when status
     * restores mode 4.
     */
    private MucRoomBean.RoomQuestionDTO roomQuestionDTO;
    /**
     * Saved question, used only to prefill et_add_group when status is "3".
     */
    private MucRoomBean.RoomQuestionDTOByMe roomQuestionDTOByMe;
    private RelativeLayout rl_show_member;
    private TextView tv_show, tv_show_hide_permissions;
    private String add_answer, add_question, content;
    private Disposable updateDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group_type);
        // initView calls equals on status and allowInvite, so the caller must supply both extras;
        // the two question objects may be absent and are null-checked.
        roomId = getIntent().getStringExtra("roomId");
        status = getIntent().getStringExtra("status");
        allowInvite = getIntent().getStringExtra("allowInviteFriend");
        roomQuestionDTO = (MucRoomBean.RoomQuestionDTO) getIntent().getSerializableExtra("roomQuestionDTO");
        roomQuestionDTOByMe = (MucRoomBean.RoomQuestionDTOByMe) getIntent().getSerializableExtra("roomQuestionDTOByMe");
        initView();
    }

    private void initView() {
        commit = findViewById(R.id.commit);
        cancel = findViewById(R.id.cancel);
        rl_check = findViewById(R.id.rl_check);
        rl_question = findViewById(R.id.rl_question);
        rl_question_answer = findViewById(R.id.rl_question_answer);
        iv_rl_check = findViewById(R.id.iv_rl_check);
        iv_rl_question = findViewById(R.id.iv_rl_question);
        iv_rl_question_answer = findViewById(R.id.iv_rl_question_answer);
        answer_audit = findViewById(R.id.answer_audit);
        answer_question = findViewById(R.id.answer_question);
        ll_show_check = findViewById(R.id.ll_show_check);
        et_add_group = findViewById(R.id.et_add_group);
        et_add_group_qustion = findViewById(R.id.et_add_group_qustion);
        et_add_group_asnwer = findViewById(R.id.et_add_group_asnwer);
        sb_show_member = findViewById(R.id.sb_show_member);
        choose_all = findViewById(R.id.choose_all);
        choose_check = findViewById(R.id.choose_check);
        choose_all_no = findViewById(R.id.choose_all_no);
        choose_all_img = findViewById(R.id.choose_all_img);
        choose_check_img = findViewById(R.id.choose_check_img);
        choose_all_no_img = findViewById(R.id.choose_all_no_img);

        commit = findViewById(R.id.commit);
        cancel = findViewById(R.id.cancel);
        rl_check = findViewById(R.id.rl_check);
        rl_question = findViewById(R.id.rl_question);
        rl_question_answer = findViewById(R.id.rl_question_answer);
        iv_rl_check = findViewById(R.id.iv_rl_check);
        iv_rl_question = findViewById(R.id.iv_rl_question);
        iv_rl_question_answer = findViewById(R.id.iv_rl_question_answer);
        answer_audit = findViewById(R.id.answer_audit);
        answer_question = findViewById(R.id.answer_question);
        et_add_group = findViewById(R.id.et_add_group);
        et_add_group_qustion = findViewById(R.id.et_add_group_qustion);
        et_add_group_asnwer = findViewById(R.id.et_add_group_asnwer);
        rl_show_member = findViewById(R.id.rl_show_member);
        tv_show = findViewById(R.id.tv_show_hide);
        tv_show_hide_permissions = findViewById(R.id.tv_show_hide_permissions);

        // 监听
        choose_all.setOnClickListener(this);
        choose_check.setOnClickListener(this);
        choose_all_no.setOnClickListener(this);
        rl_check.setOnClickListener(this);
        rl_question.setOnClickListener(this);
        rl_question_answer.setOnClickListener(this);


        checkTypeAdapter = new CheckTypeAdapter(R.layout.check_type_item, AddGroupTypeActivity.this);

        choose_tv = getResources().getString(R.string.all_add);

        commit.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // Records the user's toggle so that commit sends the switch's current state.
        sb_show_member.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    allowInviteFriend = "1";
                } else {
                    allowInviteFriend = "0";
                }
            }
        });

        // Restores the saved selection: "1" and "0" map directly to the open and closed modes, and
        // any other status first selects the audit group with chooseAllCheck, then refines it with
        // one sub-option. For example, status "3" ends with type_id "3", the answer_audit panel
        // visible and et_add_group prefilled from roomQuestionDTOByMe.
        if (status.equals("1")) {
            chooseAll();
        } else if (status.equals("0")) {
            chooseAllNo();
        } else {
            chooseAllCheck();
            if (status.equals("2")) {
                check();
            } else if (status.equals("3")) {
                question();
                if (roomQuestionDTOByMe != null) {
                    et_add_group.setText(roomQuestionDTOByMe.getQuestion());
                }
            } else {
                question_answer();
                if (roomQuestionDTO != null) {
                    et_add_group_qustion.setText(roomQuestionDTO.getQuestion());
                    et_add_group_asnwer.setText(roomQuestionDTO.getAnswer());
                }
            }
        }
        // Runs after the status branch, so the passed-in flag overrides the defaults that
        // chooseAll ("1") or chooseAllNo ("0") just set. For example, status "1" with allowInvite
        // "0" ends with the switch off and allowInviteFriend "0".
        sb_show_member.setChecked(allowInvite.equals("1") ? true : false);
        allowInviteFriend = allowInvite.equals("1") ? "1" : "0";
        content = "大家好，我是" + CoreManager.requireSelf(ModuleBase.getContext()).getNickName() + "，欢迎大家随时撩我~";


        // All three inputs get the same MaxTextTwoLengthFilter limit of 60.
        et_add_group.setFilters(new InputFilter[]{new MaxTextTwoLengthFilter(60)});
        et_add_group_qustion.setFilters(new InputFilter[]{new MaxTextTwoLengthFilter(60)});
        et_add_group_asnwer.setFilters(new InputFilter[]{new MaxTextTwoLengthFilter(60)});
    }

    /**
     * Sends the join type, question, answer and the current allowInviteFriend. The progress dialog
     * opens on subscribe and is dismissed on both the result path and the error path. On
     * CODE_SUCCESS it shows a toast and finishes. Any other code shows a failure toast and leaves
     * the screen open, so the user can commit again. A thrown error shows the network-error toast.
     * The disposable is kept so onDestroy can cancel the request.
     */
    @SuppressLint("CheckResult")
    private void updateAddGroupType(String roomId, String authType, String add_question, String add_answer) {
        updateDisposable = BaseHttpManager.updateAddGroupType(roomId, authType, add_question, add_answer, allowInviteFriend)
                .doOnSubscribe((Disposable disposable) -> {
                    AddGroupTypeActivity.this.showDefaultMessageProgressDialog();
                })
                .subscribe((ObjectResult<Void> result) -> {
                    AddGroupTypeActivity.this.dismissProgressDialog();
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        Toast.makeText(mContext, R.string.modify_succ, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(mContext, R.string.modify_fail, Toast.LENGTH_SHORT).show();
                    }
                }, (Throwable e) -> {
                    AddGroupTypeActivity.this.dismissProgressDialog();
                    ToastUtil.showErrorNet(mContext);
                });
    }

    /**
     * Open mode: only choose_all_img is shown, all three sub-option checks are cleared, both
     * answer panels are hidden and the invite row is shown. Invite is reset to allowed, which
     * overrides whatever the user had toggled.
     */
    private void chooseAll() {
        choose_all_img.setVisibility(View.VISIBLE);
        choose_check_img.setVisibility(View.GONE);
        choose_all_no_img.setVisibility(View.GONE);
        iv_rl_check.setBackground(getResources().getDrawable(R.drawable.icon_check_no));
        iv_rl_question.setBackground(getResources().getDrawable(R.drawable.icon_check_no));
        iv_rl_question_answer.setBackground(getResources().getDrawable(R.drawable.icon_check_no));
        answer_audit.setVisibility(View.GONE);
        answer_question.setVisibility(View.GONE);
        type_id = "1";
        choose_tv = getResources().getString(R.string.all_add);
        rl_show_member.setVisibility(View.VISIBLE);
        tv_show.setVisibility(View.VISIBLE);
        tv_show_hide_permissions.setVisibility(View.VISIBLE);
        allowInviteFriend = "1";  // 1: 允许
        sb_show_member.setChecked(true);

    }

    /**
     * Closed mode: hides the invite row and both of its labels, and forces invite to "0" with the
     * switch off, so a closed room always submits "0".
     */
    private void chooseAllNo() {
        choose_all_img.setVisibility(View.GONE);
        choose_check_img.setVisibility(View.GONE);
        iv_rl_check.setBackground(getResources().getDrawable(R.drawable.icon_check_no));
        iv_rl_question.setBackground(getResources().getDrawable(R.drawable.icon_check_no));
        iv_rl_question_answer.setBackground(getResources().getDrawable(R.drawable.icon_check_no));
        choose_all_no_img.setVisibility(View.VISIBLE);
        answer_audit.setVisibility(View.GONE);
        answer_question.setVisibility(View.GONE);
        type_id = "0";
        choose_tv = getResources().getString(R.string.no_all_add);
        rl_show_member.setVisibility(View.GONE);
        tv_show.setVisibility(View.GONE);
        tv_show_hide_permissions.setVisibility(View.GONE);
        allowInviteFriend = "0";  //0: 不允许
        sb_show_member.setChecked(false);
    }

    /**
     * Audit mode: defaults to the plain-check sub-option (iv_rl_check checked, type "2"). It
     * leaves allowInviteFriend and the switch unchanged, so they keep their last value.
     */
    private void chooseAllCheck() {
        choose_all_img.setVisibility(View.GONE);
        choose_check_img.setVisibility(View.VISIBLE);
        choose_all_no_img.setVisibility(View.GONE);
        iv_rl_check.setBackground(getResources().getDrawable(R.drawable.icon_checked));
        iv_rl_question.setBackground(getResources().getDrawable(R.drawable.icon_check_no));
        iv_rl_question_answer.setBackground(getResources().getDrawable(R.drawable.icon_check_no));
        answer_audit.setVisibility(View.GONE);
        answer_question.setVisibility(View.GONE);
        choose_tv = getResources().getString(R.string.user_judge);
        rl_show_member.setVisibility(View.VISIBLE);
        tv_show.setVisibility(View.VISIBLE);
        tv_show_hide_permissions.setVisibility(View.VISIBLE);
        type_id = "2";
    }


    /**
     * Gives the same view state and type "2" as chooseAllCheck but leaves choose_tv unchanged.
     * Like question and question_answer, it also re-selects the audit row itself, so tapping a
     * sub-option while the open or closed mode is active switches to audit mode.
     */
    private void check() {
        iv_rl_check.setBackground(getResources().getDrawable(R.drawable.icon_checked));
        iv_rl_question.setBackground(getResources().getDrawable(R.drawable.icon_check_no));
        iv_rl_question_answer.setBackground(getResources().getDrawable(R.drawable.icon_check_no));
        answer_audit.setVisibility(View.GONE);
        answer_question.setVisibility(View.GONE);
        type_id = "2";

        choose_all_img.setVisibility(View.GONE);
        choose_check_img.setVisibility(View.VISIBLE);
        choose_all_no_img.setVisibility(View.GONE);
        rl_show_member.setVisibility(View.VISIBLE);
        tv_show.setVisibility(View.VISIBLE);
        tv_show_hide_permissions.setVisibility(View.VISIBLE);

    }


    /**
     * Shows only the answer_audit panel and sets type "3", for which commit requires et_add_group
     * to be non-empty.
     */
    private void question() {
        iv_rl_check.setBackground(getResources().getDrawable(R.drawable.icon_check_no));
        iv_rl_question.setBackground(getResources().getDrawable(R.drawable.icon_checked));
        iv_rl_question_answer.setBackground(getResources().getDrawable(R.drawable.icon_check_no));
        answer_audit.setVisibility(View.VISIBLE);
        answer_question.setVisibility(View.GONE);
        type_id = "3";
        choose_all_img.setVisibility(View.GONE);
        choose_check_img.setVisibility(View.VISIBLE);
        choose_all_no_img.setVisibility(View.GONE);
        rl_show_member.setVisibility(View.VISIBLE);
        tv_show.setVisibility(View.VISIBLE);
        tv_show_hide_permissions.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the answer_question panel and sets type "4", for which commit requires both the
     * question field and the answer field.
     */
    private void question_answer() {
        iv_rl_check.setBackground(getResources().getDrawable(R.drawable.icon_check_no));
        iv_rl_question.setBackground(getResources().getDrawable(R.drawable.icon_check_no));
        iv_rl_question_answer.setBackground(getResources().getDrawable(R.drawable.icon_checked));
        answer_audit.setVisibility(View.GONE);
        answer_question.setVisibility(View.VISIBLE);
        type_id = "4";
        choose_all_img.setVisibility(View.GONE);
        choose_check_img.setVisibility(View.VISIBLE);
        choose_all_no_img.setVisibility(View.GONE);
        rl_show_member.setVisibility(View.VISIBLE);
        tv_show.setVisibility(View.VISIBLE);
        tv_show_hide_permissions.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.choose_all) {
            chooseAll();

        } else if (v.getId() == R.id.choose_check) {
            chooseAllCheck();

        } else if (v.getId() == R.id.choose_all_no) {
            chooseAllNo();

        } else if (v.getId() == R.id.commit) {
            // Modes 0 to 2 need no text, so empty strings are sent. Text left in hidden fields is
            // ignored; for example, type "2" still sends "" even if et_add_group holds text.
            if (type_id.equals("0") || type_id.equals("1") || type_id.equals("2")) {
                updateAddGroupType(roomId, "" + type_id, "", "");
            }
            if (type_id.equals("3")) {
                // An empty field shows a toast and returns before any request is made.
                if (TextUtils.isEmpty(et_add_group.getText().toString())) {
                    Toast.makeText(AddGroupTypeActivity.this, R.string.set_question_type, Toast.LENGTH_SHORT).show();
                    return;
                }
                updateAddGroupType(roomId, "" + type_id, et_add_group.getText().toString(), "");
            }
            if (type_id.equals("4")) {
                // The question is checked before the answer, so when both are empty only the
                // question toast appears.
                if (TextUtils.isEmpty(et_add_group_qustion.getText().toString())) {
                    Toast.makeText(AddGroupTypeActivity.this, R.string.set_question, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(et_add_group_asnwer.getText().toString())) {
                    Toast.makeText(AddGroupTypeActivity.this, R.string.set_answer, Toast.LENGTH_SHORT).show();
                    return;
                }
                updateAddGroupType(roomId, "" + type_id, et_add_group_qustion.getText().toString(), et_add_group_asnwer.getText().toString());
            }

        } else if (v.getId() == R.id.cancel) {
            finish();

        } else if (v.getId() == R.id.rl_check) {
            check();

        } else if (v.getId() == R.id.rl_question) {
            question();

        } else if (v.getId() == R.id.rl_question_answer) {
            question_answer();

        }
    }

    @Override
    protected void onDestroy() {
        // Stops the pending request so its callbacks do not dismiss dialogs, show toasts or call
        // finish on a destroyed activity.
        if (updateDisposable != null && !updateDisposable.isDisposed()) {
            updateDisposable.dispose();
        }
        super.onDestroy();
    }
}
