/*
 * Lets the user pick a security question from a server-supplied dropdown, type an answer and
 * submit the pair. The question list is fetched the first time the question field is tapped while
 * it is still empty, then shown in a PopupWindow whose RecyclerView adapter shares
 * questionBeanList with the activity. A row tap marks one entry selected, stores it in
 * questionBean and closes the popup. The answer field enables the next button, and a successful
 * submit broadcasts "set_question" on EventBus and moves on to SetPayPwdActivity.
 */
package com.evrinia.yueliao.module_base.funtion.pay.auth.identify;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.keyboard.KeyBoardUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.pay.auth.bean.QuestionBean;
import com.evrinia.yueliao.module_base.funtion.pay.password.SetPayPwdActivity;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置身份验证问题
 */
public class SetIdentifyQuestionActivity extends BaseActivity implements View.OnClickListener {

    View divider;
    TextView tvQuestion;
    ImageView ivClear;
    EditText edtAnswer;
    Button btnNext;
    PopupWindow popupWindow;
    QuestionBean questionBean;
    List<QuestionBean> questionBeanList = new ArrayList<>();
    /**
     * Adapter over questionBeanList itself, so clearing or refilling the list and then calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    BaseQuickAdapter adapter = new BaseQuickAdapter<QuestionBean, BaseViewHolder>(R.layout.item_question, questionBeanList) {
        @Override
        protected void convert(BaseViewHolder helper, QuestionBean item) {
            final TextView tvQuestion = (TextView) helper.getView(R.id.tv_question);
            tvQuestion.setText(item.getProblem());
            if (item.isSelected) {
                Drawable end = SetIdentifyQuestionActivity.this.getResources().getDrawable(R.mipmap.icon_checked);
                // setCompoundDrawables draws with the drawable's existing bounds, so without this
                // call the checkmark would have zero size and not appear.
                end.setBounds(new Rect(0, 0, end.getIntrinsicWidth(), end.getIntrinsicHeight()));
                tvQuestion.setCompoundDrawables(null, null, end, null);
            } else {
                // Rows are recycled, so the checkmark has to be removed explicitly or a reused
                // holder would keep showing it on an unselected question.
                tvQuestion.setCompoundDrawables(null, null, null, null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_identify_question);
        TextView tvTitle = findViewById(R.id.tv_title_center);
        tvTitle.setText(getString(R.string.set_identify_question_title));
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        divider = findViewById(R.id.divider);
        findViewById(R.id.tv_question).setOnClickListener(this);
        ivClear = findViewById(R.id.iv_clear);
        ivClear.setOnClickListener(this);
        tvQuestion = findViewById(R.id.tv_question);
        edtAnswer = findViewById(R.id.edt_answer);
        btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        edtAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The clear icon and the enabled button follow the raw text length, so an answer of
            // only spaces still enables the button even though it is trimmed before sending.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                    btnNext.setBackgroundResource(R.drawable.shape_corner_26dp_solid_primary);
                    btnNext.setEnabled(true);
                } else {
                    ivClear.setVisibility(View.GONE);
                    btnNext.setBackgroundResource(R.drawable.shape_corner_26_solid_gray_bdc2c8);
                    btnNext.setEnabled(false);
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Single-selection pass: the clicked index becomes selected and stored in
                // questionBean, and every other entry is unselected; e.g. tapping position 2 of 5
                // leaves only index 2 true.
                for (int i = 0; i < questionBeanList.size(); i++) {
                    if (position == i) {
                        questionBean = questionBeanList.get(position);
                        questionBeanList.get(position).isSelected = true;
                    } else {
                        questionBeanList.get(i).isSelected = false;
                    }
                }
                // Dismissing fires the OnDismissListener set in setupPopuwindow, which puts the
                // down arrow back on tvQuestion before the chosen text is set.
                popupWindow.dismiss();
                tvQuestion.setText(questionBeanList.get(position).getProblem());
                // Redraws all rows so the checkmark shows on the new choice the next time the
                // popup opens.
                adapter.notifyDataSetChanged();
            }
        });
        setupPopuwindow();
        // Opens the screen with the keyboard up; showPopuWindow hides it again whenever the list
        // is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.tv_question) {
            // An empty list means nothing has been loaded, so the tap fetches first, and
            // getQuestions opens the popup itself on success.
            if (questionBeanList.size() > 0) {
                showPopuWindow();
            } else {
                getQuestions();
            }
        } else if (id == R.id.btn_next) {
            // Submitting needs a chosen question, which only a row click in the popup sets.
            if (questionBean == null) {
                ToastUtil.showToast(this, R.string.please_check_question);
                return;
            }
            // The answer is trimmed before sending, e.g. "  blue " goes out as "blue".
            postAnswer(questionBean.getId(), edtAnswer.getText().toString().trim());
        } else if (id == R.id.iv_clear) {
            edtAnswer.setText("");
        }
    }

    private void showPopuWindow() {
        KeyBoardUtil.hideKeyBoard(mContext, divider);
        // Anchors the list below the divider but shifted up by 50dp converted to pixels for the
        // current screen density.
        popupWindow.showAsDropDown(divider, 0, -(ScreenUtil.dp2px(mContext, 50)));
        Drawable end = getResources().getDrawable(R.drawable.icon_arrow_up);
        end.setBounds(new Rect(0, 0, end.getIntrinsicWidth(), end.getIntrinsicHeight()));
        // The up arrow marks the list as open; the dismiss listener swaps it back to the down
        // arrow.
        tvQuestion.setCompoundDrawables(null, null, end, null);
    }

    @Override
    protected void onDestroy() {
        // Closing a still-visible popup before the activity goes away avoids a leaked-window error
        // from the window manager.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    private void setupPopuwindow() {
        // Builds the popup only once, so repeated calls keep the same window and adapter.
        if (popupWindow != null) {
            return;
        }
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true); //设置PopupWindow可触摸
        popupWindow.setOutsideTouchable(true);//设置非PopupWindow区域可触摸
        // Gives the popup a fully transparent background; together with setOutsideTouchable this
        // lets a touch outside the list close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0000));
        View popuView = LayoutInflater.from(mContext).inflate(R.layout.popu_dropdown_list, null, false);
        RecyclerView recyclerView = popuView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        // The view with id "view" in the popup layout also closes the list when tapped.
        popuView.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(popuView);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable end = getResources().getDrawable(R.drawable.icon_arrow);
                end.setBounds(new Rect(0, 0, end.getIntrinsicWidth(), end.getIntrinsicHeight()));
                tvQuestion.setCompoundDrawables(null, null, end, null);
            }
        });
    }

    //获取问题列表
    @SuppressLint("CheckResult")
    private void getQuestions() {
        PayManager.getInstance().getIdentifyQuestionList()
                .subscribe(result -> {
                    // A success code with non-null data replaces the whole list and opens the
                    // popup; if the server returns an empty list, the next tap fetches again.
                    if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                        questionBeanList.clear();
                        questionBeanList.addAll(result.getData());
                        adapter.notifyDataSetChanged();
                        showPopuWindow();
                    } else {
                        ToastUtil.showToast(mContext, result.getResultMsg());
                    }
                }, throwable -> {
                    ToastUtil.showToast(mContext, throwable.getMessage());
                });
    }

    @SuppressLint("CheckResult")
    private void postAnswer(String qId, String answer) {
        PayManager.getInstance().setIdentifyQuestion(qId, answer)
                .doOnSubscribe(d -> {
                    // The progress dialog appears at subscription, and both result paths below
                    // dismiss it.
                    DialogUtil.showDefaulteMessageProgressDialog(this);
                })
                .subscribe(result -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        // On success the "set_question" string is posted on EventBus, the
                        // pay-password screen opens with type "ALIYUN_AUTH", and this screen
                        // finishes so Back does not return to it.
                        EventBus.getDefault().post("set_question");
                        startActivity(new Intent(this, SetPayPwdActivity.class).putExtra("PayPasswordType", "ALIYUN_AUTH"));
                        finish();
                    } else {
                        ToastUtil.showToast(mContext, result.getResultMsg());
                    }

                }, throwable -> {
                    // A failed request dismisses the dialog and shows the throwable's message.
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    ToastUtil.showToast(mContext, throwable.getMessage());
                });
    }

}
