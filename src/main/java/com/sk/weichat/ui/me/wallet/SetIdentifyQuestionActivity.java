/*
 * Lets the user pick a security question from a server-supplied list and submit an answer to it.
 * The list is fetched on the first tap of the question card and shown in a dropdown PopupWindow.
 * That popup's RecyclerView adapter reads the same questionList field, and later taps reuse the
 * loaded list. Picking an item marks it as the only selected question and updates the card. The
 * next button is enabled only while the answer field has text. A successful submit posts an
 * EventBus event, opens SetPayPwdActivity in ALIYUN_AUTH mode and closes this screen.
 */
package com.sk.weichat.ui.me.wallet;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sk.weichat.R;
import com.sk.weichat.bean.Question;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.DensityUtil;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class SetIdentifyQuestionActivity extends BaseActivity implements View.OnClickListener {

    ImageView clearButton;
    EditText answerInput;
    TextView questionText;
    /**
     * Shared with questionAdapter, so replacing its contents and calling notifyDataSetChanged is
     * enough to refresh the dropdown.
     */
    List<Question> questionList = new ArrayList<>();
    Button nextButton;
    /**
     * Binds each question's text and draws a check icon on the right of the one whose isSelected
     * flag is set.
     */
    BaseQuickAdapter questionAdapter = new BaseQuickAdapter<Question, BaseViewHolder>(R.layout.item_question, questionList) {
        @Override
        protected void convert(BaseViewHolder holder, Question question) {
            TextView questionText = holder.getView(R.id.tv_question);
            questionText.setText(question.getProblem());
            if (question.isSelected) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_checked);
                // setCompoundDrawables uses the drawable's current bounds, so without setBounds
                // the icon would have zero size and not appear.
                drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
                questionText.setCompoundDrawables(null, null, drawable, null);
            } else {
                questionText.setCompoundDrawables(null, null, null, null);
            }
        }
    };
    PopupWindow questionPopup;
    View dividerView;
    /**
     * Stays null until an item is picked, and the next button refuses to submit while it is null.
     */
    Question selectedQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_identify_question);

        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.set_identify_question_title));
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        dividerView = findViewById(R.id.divider);
        findViewById(R.id.tv_question).setOnClickListener(this);
        clearButton = findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(this);
        questionText = findViewById(R.id.tv_question);
        answerInput = findViewById(R.id.edt_answer);
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        answerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character, including a space, enables the next button. The answer is trimmed
                // only at submit time.
                if (s.toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    nextButton.setBackgroundResource(R.drawable.shape_corner_26dp_solid_primary);// 可用状态
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                    clearButton.setVisibility(View.GONE);
                    nextButton.setBackgroundResource(R.drawable.shape_corner_26_solid_gray_bdc2c8);//不可用状态
                }
            }
        });

        questionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                // Example: with three questions and position 1 tapped, items 0 and 2 are cleared
                // while item 1 is marked and stored, so at most one question is selected.
                for (int i = 0; i < questionList.size(); i++) {
                    if (position == i) {
                        selectedQuestion = questionList.get(position);
                        questionList.get(position).isSelected = true;
                    } else {
                        questionList.get(i).isSelected = false;
                    }
                }
                // Dismissing runs the popup's dismiss listener, which puts the normal arrow back
                // on the card.
                questionPopup.dismiss();
                questionText.setText(questionList.get(position).getProblem());
                // Redraws the list so the check icon shows on the new choice the next time it
                // opens.
                adapter.notifyDataSetChanged();
            }
        });

        // Built once here, so questionPopup is non-null before any click can reach
        // showQuestionDropdown.
        initQuestionPopup();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_question: // 问题卡片
                // An empty list means nothing has loaded yet, so a tap fetches it and
                // loadQuestions opens the dropdown on success. If the server returns no questions,
                // the next tap fetches again.
                if (questionList.size() > 0) {
                    showQuestionDropdown();
                } else {
                    loadQuestions(coreManager.getSelf().accessToken);
                }
                break;
            case R.id.iv_clear: // 清空输入框
                answerInput.setText("");
                break;
            case R.id.btn_next: // 下一步
                if (selectedQuestion == null) {
                    ToastUtil.showToast(this, R.string.please_check_question);
                    return;
                }
                // Sends the id of the chosen question and the trimmed answer.
                submitQuestion(selectedQuestion.getId(), answerInput.getText().toString().trim(), coreManager.getSelf().accessToken);
                break;
           default:
               break;
        }
    }

    private void showQuestionDropdown() {
        // The keyboard is hidden first so it does not cover the dropdown.
        com.sk.weichat.util.keyboard.KeyboardUtil.hideKeyboard(mContext, dividerView);
        // The popup is shifted up by 50dp converted to pixels, so its top sits that far above the
        // divider's bottom edge instead of just below it.
        int titleHeight = DensityUtil.dp2px(mContext, 50);
        questionPopup.showAsDropDown(dividerView, 0, -titleHeight);

        // Shows an up arrow while the list is open; the dismiss listener restores the normal
        // arrow.
        Drawable drawable = getResources().getDrawable(R.drawable.icon_arrow_up);
        drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
        questionText.setCompoundDrawables(null, null, drawable, null);
    }

    private void initQuestionPopup() {
        // The guard makes repeated calls do nothing, so there is one popup and one adapter
        // binding.
        if (questionPopup != null) {
            return;
        }
        // -1 and -2 are MATCH_PARENT for width and WRAP_CONTENT for height.
        questionPopup = new PopupWindow(-1, -2);
        questionPopup.setTouchable(true);
        questionPopup.setOutsideTouchable(true);
        // A background drawable, here fully transparent, lets outside touches dismiss the popup on
        // older Android versions.
        questionPopup.setBackgroundDrawable(new ColorDrawable(0));

        View view = LayoutInflater.from(mContext).inflate(R.layout.popu_dropdown_list, null, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(questionAdapter);

        // Tapping the view with id view inside the popup layout closes the list.
        view.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionPopup.dismiss();
            }
        });
        questionPopup.setContentView(view);

        // Runs on every dismissal, whether from an item pick, an outside touch or that view.
        questionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_arrow);
                drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
                questionText.setCompoundDrawables(null, null, drawable, null);
            }
        });
    }

    private void loadQuestions(String accessToken) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.request().url(coreManager.getConfig().questionListUrl)
                .params(params).build().execute(new com.xuan.xuanhttplibrary.okhttp.callback.ListCallback(Question.class) {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showToast(mContext, e.toString());
            }

            @Override
            public void onResponse(ArrayResult result) {
                // Requires both a success code of 1 and non-null data before the list is replaced.
                if (result.getResultCode() == 1 && result.getData() != null) {
                    questionList.clear();
                    questionList.addAll(result.getData());
                    questionAdapter.notifyDataSetChanged();
                    // Opens the dropdown right after the first load, so a single tap is enough.
                    showQuestionDropdown();
                } else {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                }
            }
        });
    }

    private void submitQuestion(String questionId, String answer, String accessToken) {
        // Avoids stacking a second progress dialog when one is already on screen.
        if (!ProgressDialogUtil.isShowing()) {
            ProgressDialogUtil.showProgressDialog(this);
        }
        Map<String, String> params = new HashMap();
        params.put("access_token", accessToken);
        params.put("problemBaseId", questionId);
        params.put("answer", answer);
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.request().url(coreManager.getConfig().questionAnswerUrl)
                .params(params).build().execute(new BaseCallback<Void>(Void.class) {
            @Override
            public void onError(Call call, Exception e) {
                // The progress dialog is dismissed in both callbacks, so it closes however the
                // request ends.
                ProgressDialogUtil.dismissProgressDialog();
                ToastUtil.showToast(mContext, e.toString());
            }

            @Override
            public void onResponse(ObjectResult<Void> result) {
                ProgressDialogUtil.dismissProgressDialog();
                if (result.getResultCode() == 1) {
                    // Posts the string event "set_question" on the default EventBus for
                    // subscribers elsewhere.
                    EventBus.getDefault().post("set_question");
                    // The PayPasswordType extra tells SetPayPwdActivity which verification path
                    // the user came through.
                    startActivity(new Intent(SetIdentifyQuestionActivity.this, SetPayPwdActivity.class)
                    .putExtra("PayPasswordType", "ALIYUN_AUTH"));
                    finish();
                } else {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A popup still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (questionPopup != null && questionPopup.isShowing()) {
            questionPopup.dismiss();
        }
        super.onDestroy();
    }

}
