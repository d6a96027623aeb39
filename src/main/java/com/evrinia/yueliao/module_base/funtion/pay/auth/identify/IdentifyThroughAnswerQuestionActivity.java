/*
 * Verifies identity through a security question fetched from PayManager and checks the answer the
 * user types. A correct answer opens ResetPayPwdNewActivity. When the reply carries the code in
 * Incorrect_Five_Times_Code, a dialog appears instead, and its confirm button starts SMS-code
 * verification keyed by this activity's hashCode string. A value posted on the LiveDataBus channel
 * with that same key opens VerifyRealNameInfoActivity. The screen closes when either follow-up
 * returns RESULT_OK or when the EventBus string "set_question" arrives.
 */
package com.evrinia.yueliao.module_base.funtion.pay.auth.identify;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.base.util.livedata.LiveDataBus;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.funtion.pay.auth.bean.QuestionBean;
import com.evrinia.yueliao.module_base.funtion.pay.auth.realname.VerifyRealNameInfoActivity;
import com.evrinia.yueliao.module_base.funtion.pay.password.ResetPayPwdNewActivity;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class IdentifyThroughAnswerQuestionActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivClear;
    private Button btnNext;
    private EditText edtAnswer;
    private TextView tvQuestion;
    private QuestionBean questionBean;
    private String type = "";
    /**
     * Server result code that switches postAnswerForIdentify from a plain toast to the dialog
     * offering SMS verification.
     */
    private static final int Incorrect_Five_Times_Code = 1040314;

    private String alipayname = "";

    /**
     * Request codes let onActivityResult tell the password-reset return apart from the real-name
     * verification return.
     */
    private static final int request_reset_pay_pswd = 3442;
    private static final int request_aliyun_auth = 0x237F;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_through_answer_question);
        // Falls back to an empty string when there is no intent; the extra itself may still be
        // null.
        this.alipayname = getIntent() != null ? getIntent().getStringExtra("AlipayName") : "";
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.set_identify_question_title));
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        ivClear.setOnClickListener(this);
        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        this.tvQuestion = (TextView) findViewById(R.id.tv_question);
        this.edtAnswer = (EditText) findViewById(R.id.edt_answer);
        getQuestion();
        this.edtAnswer.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Next is enabled only while the answer is non-empty.
                if (s.toString().length() > 0) {
                    IdentifyThroughAnswerQuestionActivity.this.ivClear.setVisibility(View.VISIBLE);
                    IdentifyThroughAnswerQuestionActivity.this.btnNext.setBackgroundResource(R.drawable.shape_corner_26dp_solid_primary);
                    IdentifyThroughAnswerQuestionActivity.this.btnNext.setEnabled(true);
                    return;
                }
                IdentifyThroughAnswerQuestionActivity.this.ivClear.setVisibility(View.GONE);
                IdentifyThroughAnswerQuestionActivity.this.btnNext.setBackgroundResource(R.drawable.shape_corner_26_solid_gray_bdc2c8);
                IdentifyThroughAnswerQuestionActivity.this.btnNext.setEnabled(false);
            }
        });
        // The channel key is this instance's hashCode as a string, the same key handed to
        // SmsCodeForIdentifyActivity in the dialog. Any value on that channel, whatever its
        // content, opens real-name verification. Observing with this as lifecycle owner ties the
        // subscription to this activity.
        LiveDataBus.get().with(hashCode()+"").observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                startActivityForResult(new Intent(mContext, VerifyRealNameInfoActivity.class), request_aliyun_auth);
            }
        });
        // Keeps the keyboard up so the answer can be typed at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @SuppressLint({"CheckResult"})
    private void getQuestion() {
        PayManager.getInstance().getIdentifyQuestion().subscribe(result -> {
            // A non-1 result leaves the question text unset and shows no message.
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                questionBean = result.getData();
                tvQuestion.setText(questionBean.getProblem());
            }
        }, e -> {
            ToastUtil.showToast(mContext, e.getMessage() != null ? e.getMessage() : e.toString());
        });
    }

    @SuppressLint({"CheckResult"})
    private void postAnswerForIdentify(String id, String answer, String accessToken) {
        PayManager.getInstance().verifyIdentifyQuestion(id, answer).subscribe(result -> {
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                startActivityForResult(new Intent(mContext, ResetPayPwdNewActivity.class), request_reset_pay_pswd);
            } else if (result.getResultCode() == Incorrect_Five_Times_Code) {
                // The server message is stored before the dialog is built, because
                // setupIncorrectDialog reads failedMsg as the dialog text.
                failedMsg = result.getResultMsg();
                setupIncorrectDialog();
                selectionFrame.show();
            } else {
                ToastUtil.showToast(mContext, result.getResultMsg());
            }
        }, e -> {
            ToastUtil.showToast(mContext, e.getMessage() != null ? e.getMessage() : e.toString());
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This screen closes only when either follow-up flow succeeds; a cancelled return keeps it
        // open.
        if (requestCode == request_reset_pay_pswd && resultCode == RESULT_OK) {
            finish();
        }
        if (requestCode == request_aliyun_auth && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Rebuilt each time the reply carries Incorrect_Five_Times_Code, so it always shows the latest
     * message.
     */
    SelectionFrameDialog selectionFrame;

    String failedMsg = "";

    /**
     * Builds a dialog with no title, failedMsg as its body, and cancel and "find password"
     * buttons.
     */
    private void setupIncorrectDialog() {
        selectionFrame = new SelectionFrameDialog(this);
        selectionFrame.setSomething(null, failedMsg, getResources().getString(R.string.cancel), getResources().getString(R.string.find_pwsd), new SelectionFrameDialog.OnSelectionFrameClickListener() {
            // Belongs to this listener instance, so confirm starts the SMS flow at most once per
            // dialog; later presses do nothing and the dialog stays open.
            boolean flag = true;

            public void cancelClick() {
                selectionFrame.dismiss();
            }

            public void confirmClick() {
                if (flag) {
                    flag = false;
                    SmsCodeForIdentifyActivity.startSmsCodeForIdentifyActivity(IdentifyThroughAnswerQuestionActivity.this.hashCode()+"", mContext);
                }
            }
        });
    }

    /**
     * The isRegistered check stops a second registration when onStart runs again after the screen
     * returns to the foreground.
     */
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregistering here matches the registration in onStart, so the bus stops delivering to a
     * destroyed activity.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        if (message.equals("set_question")) {
            finish();
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.iv_clear) {
            this.edtAnswer.setText("");
        } else if (id == R.id.btn_next && questionBean != null) {
            postAnswerForIdentify(questionBean.getId(), edtAnswer.getText().toString(), CoreManager.getSelfStatus(mContext).accessToken);
        }
    }
}
