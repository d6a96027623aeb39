/*
 * Lets the user enter an answer, a question with its answer, or a bare custom question, depending
 * on the "into" and "type" intent extras, and returns the result to the launching screen. init
 * reads the extras, shows the matching fields and attaches text watchers that enable the title-bar
 * finish button only while each required field holds non-blank text. In custom-question mode the
 * finish tap just returns the typed question. Otherwise postData sends question and answer through
 * UserHttpManager under a progress dialog and, on success, returns them with the list position as
 * RESULT_OK.
 */
package com.evrinia.yueliao.module_mine.setting.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.filter.MaxTextTwoLengthFilter;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.StringUtils;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_mine.R;
import com.evrinia.yueliao.module_mine.UserHttpManager;

import io.reactivex.disposables.Disposable;

public class SetAnswerActivity extends BaseActivity {
    private TextView tv_question;
    private EditText ed_question;
    private EditText et_answer;
    private TextView tvRight;
    /**
     * Equal to "define" when the question is editable along with the answer; any other value shows
     * the intent's question as fixed text and only the answer is typed. Not read in
     * custom-question mode.
     */
    private String type;
    /**
     * Prefill values from the intent; a null extra leaves its field empty, and the matching
     * setSelection call in init then throws and is caught and logged.
     */
    private String question;
    private String answer;
    private String into;   // byme：标识自定义问题界面
    /**
     * Row index from the caller, 0 when absent, passed back unchanged in the success result.
     */
    private int position;
    /**
     * Subscription of the running postData request; disposed in onDestroy so its callbacks, which
     * touch views and call finish, stop with the activity.
     */
    private Disposable postDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_answer);
        init();
    }

    @Override
    protected void onDestroy() {
        if (postDisposable != null) {
            postDisposable.dispose();
        }
        super.onDestroy();
    }

    private void init() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // into and type are compared with equals on the raw extras, so the launcher supplies into
        // always and type whenever into is not "byme".
        into = getIntent().getStringExtra("into");
        type = getIntent().getStringExtra("type");
        question = getIntent().getStringExtra("question");
        answer = getIntent().getStringExtra("answer");
        position = getIntent().getIntExtra("position", 0);
        tv_question = (TextView) findViewById(R.id.tv_question);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        ed_question = (EditText) findViewById(R.id.edit_question);
        et_answer = (EditText) findViewById(R.id.edit_answer);
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvRight = (TextView) findViewById(R.id.tv_title_right);
        tvRight.setText(getResources().getString(R.string.finish));
        // Starts disabled; the watchers attached below decide when it turns on, including for text
        // prefilled by setText.
        tvRight.setEnabled(false);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 自定义问题界面不请求接口，将question传回问题列表界面
                if (into.equals("byme")) {
                    Intent intent = new Intent();
                    intent.putExtra("question", ed_question.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    postData();
                }
            }
        });
        if (into.equals("byme")) {
            tvTitle.setText(getResources().getString(R.string.privacy_answer_define));
            tv_question.setText(getResources().getString(R.string.privacy_set_question));
            findViewById(R.id.layout_question).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_answer).setVisibility(View.GONE);
            // Attached before setText so the prefilled question already runs the enable check; a
            // prefill of "  " trims to empty and leaves the button disabled.
            ed_question.addTextChangedListener(new QuestionTextWatcher());
            ed_question.setText(question);
            try {
                ed_question.setSelection(question.length());
            } catch (Exception e) {
                LogUtil.i("e:" + e.getMessage());
            }
            // Installed after the prefill, so the 60 limit governs later edits, not the text
            // loaded from the intent.
            ed_question.setFilters(new InputFilter[]{new MaxTextTwoLengthFilter(60)});  // 设置长度过滤器
        } else {
            if (type.equals("define")) {
                tvTitle.setText(getResources().getString(R.string.privacy_answer_define));
                tv_question.setText(getResources().getString(R.string.privacy_set_question_and_answer));
                findViewById(R.id.layout_question).setVisibility(View.VISIBLE);
                ed_question.addTextChangedListener(new QuestionTextWatcher());
                ed_question.setText(question);
                try {
                    ed_question.setSelection(question.length());
                } catch (Exception e) {
                    LogUtil.i("e:" + e.getMessage());
                }
                ed_question.setFilters(new InputFilter[]{new MaxTextTwoLengthFilter(60)});  // 设置长度过滤器
            } else {
                tvTitle.setText(getResources().getString(R.string.privacy_set_answer));
                tv_question.setText(question);
                findViewById(R.id.layout_question).setVisibility(View.GONE);
            }
            // In define mode setText(question) above ran while the answer was still empty, so this
            // answer prefill is the step that re-checks both fields and can enable the button.
            et_answer.addTextChangedListener(new AnswerTextWatcher());
            et_answer.setText(answer);
            try {
                et_answer.setSelection(answer.length());
            } catch (Exception e) {
                LogUtil.i("e:" + e.getMessage());
            }
            et_answer.setFilters(new InputFilter[]{new MaxTextTwoLengthFilter(60)});  // 设置长度过滤器
        }
    }

    /**
     * Enable rule for the question field: in custom-question mode the question alone must be
     * non-blank; in define mode the trimmed answer field must be non-blank too.
     */
    private class QuestionTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (into.equals("byme")) {
                // The trim check rejects whitespace-only input, so " a " enables the button while
                // "   " does not.
                if (s.length() > 0 && !TextUtils.isEmpty(s.toString().trim())) {
                    tvRight.setTextColor(getResources().getColor(R.color.color_8873FE));
                    tvRight.setEnabled(true);
                } else {
                    tvRight.setTextColor(getResources().getColor(R.color.color_FFBDC2C8));
                    tvRight.setEnabled(false);
                }
            } else {
                if (s.length() > 0 && !TextUtils.isEmpty(s.toString().trim()) && !TextUtils.isEmpty(StringUtils.getViewContentTrim(et_answer))) {
                    tvRight.setTextColor(getResources().getColor(R.color.color_8873FE));
                    tvRight.setEnabled(true);
                } else {
                    tvRight.setTextColor(getResources().getColor(R.color.color_FFBDC2C8));
                    tvRight.setEnabled(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Mirror of QuestionTextWatcher for the answer field, attached only outside custom-question
     * mode; in define mode it also needs a non-blank question, so an edit to either field gives
     * the same verdict.
     */
    private class AnswerTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (type.equals("define")) {
                if (s.length() > 0 && !TextUtils.isEmpty(s.toString().trim()) && !TextUtils.isEmpty(StringUtils.getViewContentTrim(ed_question))) {
                    tvRight.setTextColor(getResources().getColor(R.color.color_8873FE));
                    tvRight.setEnabled(true);
                } else {
                    tvRight.setTextColor(getResources().getColor(R.color.color_FFBDC2C8));
                    tvRight.setEnabled(false);
                }
            } else {
                if (s.length() > 0 && !TextUtils.isEmpty(s.toString().trim())) {
                    tvRight.setTextColor(getResources().getColor(R.color.color_8873FE));
                    tvRight.setEnabled(true);
                } else {
                    tvRight.setTextColor(getResources().getColor(R.color.color_FFBDC2C8));
                    tvRight.setEnabled(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * The question comes from the edit field in define mode and from the read-only label
     * otherwise; both values are trimmed.
     */
    private void postData() {
        String question;
        String answer;
        if (type.equals("define")) {
            question = StringUtils.getViewContentTrim(ed_question);
            answer = StringUtils.getViewContentTrim(et_answer);
        } else {
            question = StringUtils.getViewContentTrim(tv_question);
            answer = StringUtils.getViewContentTrim(et_answer);
        }
        SetAnswerActivity activity = SetAnswerActivity.this;
        // The progress dialog opens on subscription and is dismissed in both the result and error
        // callbacks, so either outcome closes it.
        postDisposable = UserHttpManager.getInstance()
                .modifyAddFriendInfo(question, answer)
                .doOnSubscribe(disposable -> DialogUtil.showDefaulteMessageProgressDialog(activity))
                .subscribe(result -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    // Only CODE_SUCCESS closes the screen; it records add-friend status 3 on the
                    // current user and returns the trimmed text of both edit fields plus position.
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        ToastUtil.showToast(activity, "设置成功");
                        CoreManager.getSelf(activity).setAddFriendStatus(3);
                        Intent intent = new Intent();
                        intent.putExtra("question", StringUtils.getViewContentTrim(ed_question));
                        intent.putExtra("answer", StringUtils.getViewContentTrim(et_answer));
                        intent.putExtra("position", position);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // A non-success code keeps the screen open, showing the server's message,
                        // or a generic server-error string when that message is empty.
                        if (!TextUtils.isEmpty(result.getResultMsg())) {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        } else {
                            ToastUtil.showToast(mContext, com.evrinia.yueliao.module_base.R.string.tip_server_error);
                        }
                    }
                }, e -> {
                    // After a failed request the dialog is dismissed and init runs again,
                    // reloading the fields from the intent's extras and so replacing what the user
                    // typed.
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    ToastUtil.showToast(activity, "设置失败");
                    init();
                });
    }
}
