/*
 * Shows the three "by me" question slots held by CoreManager, lets the user pick a question for
 * any slot, and uploads the three chosen questions. initView copies the slot objects into the
 * adapter's list and wires the title buttons. A row click opens AddSetAnswerByMeActivity, which
 * writes its choice back into the CoreManager slot. onResume and onActivityResult call refresh,
 * which enables the finish button once any of the first three slot questions is non-empty.
 * postData sends those same three questions. The upload subscription lives in mDisposables until
 * onDestroy clears it.
 */
package com.evrinia.yueliao.module_mine.setting.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_mine.R;
import com.evrinia.yueliao.module_mine.UserHttpManager;
import com.evrinia.yueliao.module_mine.setting.privacy.adapter.AnswerWithConfirmAdapter;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class AddAnswerWithConfirmActivity extends BaseActivity {
    /**
     * Request code for AddSetAnswerByMeActivity; onActivityResult checks only the result code, not
     * this value.
     */
    private final int REQUEST_CODE = 1;
    private RecyclerView mMainRecyclerView;
    /**
     * Rows shown by the adapter, filled once in initView from CoreManager.
     */
    private List<User.QuestionByMeList> list;
    private AnswerWithConfirmAdapter answerAdapter;
    /**
     * The "finish" title button: grey and disabled until refresh finds at least one chosen
     * question.
     */
    private TextView tvRight;
    /**
     * Holds the upload subscription so onDestroy can dispose it before its callbacks touch a
     * destroyed activity.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_setanswer);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (answerAdapter != null){
            // Redraws the rows, since slot data may have changed while another screen was on top.
            answerAdapter.notifyDataSetChanged();
        }
        // Runs after onCreate, so tvRight is already set when refresh uses it.
        refresh();
    }

    @Override
    protected void onDestroy() {
        // Disposing the pending upload means its toast, status update and finish never run after
        // destruction.
        mDisposables.clear();
        super.onDestroy();
    }

    private void initView() {
        getSupportActionBar().hide();
        ((TextView) findViewById(R.id.tv_title_center)).setText(getResources().getString(R.string.privacy_addtype_answer_with_me));
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back clears each slot's question and the lock flag of every option before
                // closing, so picks made here are dropped without being uploaded.
                for (int i = 0; i<list.size();i++){
                    list.get(i).setQuestion("");
                    List<User.QuestionDTOListByMe> userQuestionDTOS= list.get(i).getUserQuestionDTOS();

                    for (int j=0;j<userQuestionDTOS.size();j++){
                        // The last option of each slot is the custom one.
                        if (j==userQuestionDTOS.size()-1){
                            //自定义
                            userQuestionDTOS.get(j).setIsLock(0);
                        }else {

                            userQuestionDTOS.get(j).setIsLock(0);
                        }
                    }
                    answerAdapter.notifyDataSetChanged();
                }

                finish();
            }
        });

        list = new ArrayList<>();
        // addAll copies only the references, so the rows are the same objects the CoreManager
        // getter returned, and edits to them show in both lists.
        list.addAll(CoreManager.getSelf(this).getUserQuestionDTOListByMeClient());
        tvRight = findViewById(R.id.tv_title_right);
        tvRight.setText(getResources().getString(R.string.finish));
        tvRight.setTextColor(getResources().getColor(R.color.color_BDC2C8));
        // Starts disabled; the refresh in onResume enables it when a question is already set.
        tvRight.setEnabled(false);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postData();
            }
        });
        mMainRecyclerView = (RecyclerView) findViewById(R.id.recycler_select_answer);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mMainRecyclerView.setLayoutManager(layoutManager);
        answerAdapter = new AnswerWithConfirmAdapter(list);
        mMainRecyclerView.setAdapter(answerAdapter);
        // Passes the row index as "position"; AddSetAnswerByMeActivity uses it to pick the
        // CoreManager slot it edits.
        answerAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            //跳转编辑/列表页
            Intent intent = new Intent(this, AddSetAnswerByMeActivity.class);
            intent.putExtra("position",position);
            startActivityForResult(intent, REQUEST_CODE);
        });
    }


    /**
     * Reads indices 0 to 2 of the CoreManager list, so that list needs at least three entries or
     * get throws. Empty questions are sent as they are.
     */
    private void postData(){
        //请求接口
        String question1 = CoreManager.getSelf(ModuleBase.getContext()).getUserQuestionDTOListByMeClient().get(0).getQuestion();
        String question2 = CoreManager.getSelf(ModuleBase.getContext()).getUserQuestionDTOListByMeClient().get(1).getQuestion();
        String question3 = CoreManager.getSelf(ModuleBase.getContext()).getUserQuestionDTOListByMeClient().get(2).getQuestion();

        mDisposables.add(UserHttpManager.getInstance().modifyAddFriendInfoByMe(question1, question2, question3)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        DialogUtil.showDefaulteMessageProgressDialog(AddAnswerWithConfirmActivity.this);
                    }
                })
                .subscribe(new Consumer<ObjectResult<Void>>() {
                    @Override
                    public void accept(ObjectResult<Void> result) throws Exception {
                        DialogUtil.dismissProgressDialog(AddAnswerWithConfirmActivity.this.getSupportFragmentManager());
                        // On success the local add-friend status is set to 4 and the screen
                        // closes. Otherwise the server message is shown, or the generic
                        // server-error string if that message is empty.
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            ToastUtil.showToast(AddAnswerWithConfirmActivity.this,"设置成功");
                            CoreManager.getSelf(AddAnswerWithConfirmActivity.this).setAddFriendStatus(4);
                            finish();
                        } else {
                            if (!TextUtils.isEmpty(result.getResultMsg())) {
                                ToastUtil.showToast(mContext, result.getResultMsg());
                            } else {
                                ToastUtil.showToast(mContext, com.evrinia.yueliao.module_base.R.string.tip_server_error);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        DialogUtil.dismissProgressDialog(AddAnswerWithConfirmActivity.this.getSupportFragmentManager());
                        ToastUtil.showToast(AddAnswerWithConfirmActivity.this,"设置失败");
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK re-checks the button, whatever the request code or data.
        // AddSetAnswerByMeActivity's back button always returns RESULT_OK.
        if (resultCode == RESULT_OK) {
            refresh();
        }
    }

    /**
     * TextUtils.isEmpty treats null as empty. Questions ("", null, "X") enable the button in
     * purple; three empty ones leave it grey and disabled.
     */
    public void refresh(){
        String question1 = CoreManager.getSelf(ModuleBase.getContext()).getUserQuestionDTOListByMeClient().get(0).getQuestion();
        String question2 = CoreManager.getSelf(ModuleBase.getContext()).getUserQuestionDTOListByMeClient().get(1).getQuestion();
        String question3 = CoreManager.getSelf(ModuleBase.getContext()).getUserQuestionDTOListByMeClient().get(2).getQuestion();
        if (TextUtils.isEmpty(question1) && TextUtils.isEmpty(question2) && TextUtils.isEmpty(question3)) {
            tvRight.setTextColor(getResources().getColor(R.color.color_BDC2C8));
            tvRight.setEnabled(false);
        } else {
            tvRight.setTextColor(getResources().getColor(R.color.color_8873FE));
            tvRight.setEnabled(true);
        }
    }
}
