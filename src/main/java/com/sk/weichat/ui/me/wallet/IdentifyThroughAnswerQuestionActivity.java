/*
 * Verifies the user by a security question before a payment password reset. The question is loaded
 * for the device language. The Next button is enabled only while the answer field has text. A
 * correct answer opens ResetPayPwdNewActivity. The server's wrong-answer code opens a dialog whose
 * confirm action starts SMS verification, keyed by this activity's hashCode. A post on the
 * LiveDataBus channel with that same key opens real-name verification. This screen closes when
 * either child screen returns RESULT_OK, or when the EventBus string "set_question" arrives.
 */
package com.sk.weichat.ui.me.wallet;

import android.app.Activity;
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

import com.sk.weichat.R;
import com.sk.weichat.bean.Question;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.me.SmsCodeForIdentifyActivity;
import com.sk.weichat.util.LiveDataBus;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.SelectionFrame;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

/**
 * 通过回答问题识别
 */
public class IdentifyThroughAnswerQuestionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Server result code for a wrong answer; it shows the find-password dialog instead of a plain
     * toast.
     */
    private static final int WRONG_ANSWER_CODE = 1040314;
    private EditText answerView;
    private ImageView clearView;
    private Button nextButton;
    private TextView questionView;

    private Question question; //问题

    private String accessToken = "";
    /**
     * Request codes that let onActivityResult tell the reset-password screen from the real-name
     * screen.
     */
    private static final int REQUEST_RESET_PWD = 3442;
    private static final int REQUEST_VERIFY_REAL_NAME = 9087;
    private  String alipayName = "";
    /**
     * Rebuilt by showFindPwdDialog on every wrong answer, so each dialog gets the latest server
     * message.
     */
    SelectionFrame selectionFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.sk.weichat.R.layout.activity_identify_through_answer_question);
        Intent intent = getIntent();
        alipayName = intent == null ? "" : intent.getStringExtra("AlipayName");
        TextView tvTitle = (TextView) findViewById(com.sk.weichat.R.id.tv_title_center);
        tvTitle.setText(getString(com.sk.weichat.R.string.set_identify_question_title));
        findViewById(com.sk.weichat.R.id.iv_title_left).setOnClickListener(this);

        clearView = (ImageView) findViewById(com.sk.weichat.R.id.iv_clear);
        clearView.setOnClickListener(this);

        nextButton = (Button) findViewById(com.sk.weichat.R.id.btn_next);
        nextButton.setOnClickListener(this);

        questionView = (TextView) findViewById(com.sk.weichat.R.id.tv_question);

        answerView = (EditText) findViewById(com.sk.weichat.R.id.edt_answer);

        // 加载问题
        loadQuestion(coreManager.getSelf().accessToken);

        // Keeps the clear icon and the Next button in step with whether the answer field is empty.
        answerView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, whitespace included, enables Next and shows the clear icon.
                if (s.toString().length() > 0) {
                    clearView.setVisibility(View.VISIBLE);
                    nextButton.setBackgroundResource(com.sk.weichat.R.drawable.shape_corner_26dp_solid_primary);
                    nextButton.setEnabled(true);
                } else {
                    clearView.setVisibility(View.GONE);
                    nextButton.setBackgroundResource(com.sk.weichat.R.drawable.shape_corner_26_solid_gray_bdc2c8);
                    nextButton.setEnabled(false);
                }
            }
        });
        // The channel key is this instance's hashCode as a decimal string. The dialog passes the
        // same string to SmsCodeForIdentifyActivity.start, so a post on it opens
        // VerifyRealNameInfoActivity.
        LiveDataBus.getInstance().with(hashCode()+"").observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                startActivityForResult(new Intent(mContext, VerifyRealNameInfoActivity.class),
                        REQUEST_VERIFY_REAL_NAME);
            }
        });


        // 始终显示软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 加载安全问题
     */
    private void loadQuestion(String accessToken) {
        // The language is the bare code of the default locale, for example "zh" or "en", so the
        // server can return the question in that language.
        Map<String, String> map = new HashMap<>();
        String language = Locale.getDefault().getLanguage();
        map.put("language", language);
        map.put("access_token", accessToken);
        HttpUtils.get()
                .url(coreManager.getConfig().questionUrl)
                .params(map)
                .build()
                .execute(new BaseCallback<Question>(Question.class) {

                    @Override
                    public void onResponse(ObjectResult<Question> result) {
                        // Only result code 1 stores the question; otherwise question stays null
                        // and the next tap on Next reloads instead of submitting.
                        if (result.getResultCode() == 1) {
                            question = result.getData();
                            questionView.setText(question.getProblem());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed load shows the raw exception text.
                        ToastUtil.show(mContext, e.toString());
                    }
                });
    }

    /**
     * 提交答案
     */
    private void submitAnswer(String id, String answer, String accessToken) {
        Map<String, String> map = new HashMap<>();
        String language = Locale.getDefault().getLanguage();
        map.put("problemBaseId", id);
        map.put("answer", answer);
        map.put("access_token", accessToken);
        HttpUtils.get()
                .url(coreManager.getConfig().checkAnswerUrl)
                .params(map)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {
                       @Override
                       public void onResponse(ObjectResult<Void> result) {
                           // A correct answer moves on to choosing a new payment password; its
                           // RESULT_OK later closes this screen.
                           if (result.getResultCode() == 1) {
                               startActivityForResult(new Intent(mContext, ResetPayPwdNewActivity.class),
                                       REQUEST_RESET_PWD);
                           } else if (result.getResultCode() == WRONG_ANSWER_CODE) {
                               // dialogMessage must be set before showFindPwdDialog runs, because
                               // the dialog is built from it.
                               dialogMessage = result.getResultMsg();
                               showFindPwdDialog();
                               selectionFrame.show();
                           } else {
                               ToastUtil.show(mContext, result.getResultMsg());
                           }

                       }

                       @Override
                       public void onError(Call call, Exception e) {
                       }
                   }
                );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each child screen closes this one only on RESULT_OK; a cancelled child leaves this
        // screen open for another attempt.
        if (requestCode == REQUEST_RESET_PWD && resultCode == Activity.RESULT_OK) {
            finish();
        }
        if (requestCode == REQUEST_VERIFY_REAL_NAME && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    String dialogMessage = "";
    private void showFindPwdDialog() {
        selectionFrame = new SelectionFrame(this);
        selectionFrame.setContentWithButtons(null, dialogMessage,
                getResources().getString(com.sk.weichat.R.string.cancel), getResources().getString(com.sk.weichat.R.string.find_pwsd),
                new SelectionFrame.OnSelectionActionListener() {
                    // Per dialog instance, only the first confirm starts the SMS screen; later
                    // taps on the same dialog do nothing.
                    boolean first = true;

                    @Override
                    public void onConfirm() {
                        if (first) {
                            first = false;
                            SmsCodeForIdentifyActivity.start(IdentifyThroughAnswerQuestionActivity.this.hashCode()+"",mContext);
                        }
                    }

                    @Override
                    public void onCancel() {
                        selectionFrame.dismiss();
                    }
                });
    }

    /**
     * 注册 eventbus
     */
    @Override
    public void onStart() {
        // Registered in onStart but released only in onDestroy; the isRegistered check stops a
        // double registration when onStart runs again after a child screen returns.
        super.onStart();
        // 是否已订阅事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 是否已订阅事件
        if (EventBus.getDefault().isRegistered(this)) {
            // 取消订阅
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Receives every String event on the main thread; only "set_question" closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onQuestionSet(String s) {
        if (s.equals("set_question")) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.sk.weichat.R.id.iv_clear:
                answerView.setText("");
                break;
            case com.sk.weichat.R.id.btn_next:
                // question is null while the load is pending or after it failed, so Next retries
                // the load.
                if (question == null) {
                    // 问题尚未加载，重新加载
                    loadQuestion(coreManager.getSelf().accessToken);
                    break;
                }
                // The answer is sent exactly as typed, without trimming.
                submitAnswer(question.getId(), answerView.getText().toString(), coreManager.getSelf().accessToken);
                break;
            case com.sk.weichat.R.id.iv_title_left:
                finish();
                break;
        }
    }
}
