/*
 * Lets the user choose which question fills one "by me" slot; the slot index comes from the
 * "position" extra. The options shown are that slot's option objects taken from CoreManager.
 * Picking a preset row locks it and writes its question into the CoreManager slot. Picking the
 * last (custom) row opens SetAnswerActivity, and the question it returns fills that row and the
 * slot. The "none" row clears every option and the slot. Back always returns RESULT_OK so the
 * caller re-checks its finish button.
 */
package com.evrinia.yueliao.module_mine.setting.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_mine.R;
import com.evrinia.yueliao.module_mine.setting.privacy.adapter.AnswerByMeAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddSetAnswerByMeActivity extends BaseActivity {

    private final int REQUEST_CODE = 1;
    private RecyclerView mMainRecyclerView;
    private List<User.QuestionDTOListByMe> list;
    private AnswerByMeAdapter answerAdapter;
    private RelativeLayout layout_none;
    /**
     * Check mark on the "none" row: shown when "none" is picked, hidden once any question is
     * chosen.
     */
    private ImageView iv_sel;
    /**
     * Slot index from the intent, default 0. Click lambdas have their own position parameter, so
     * they reach this one as this.position.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_setanswer);
        initView();


    }

    private void initView() {
        getSupportActionBar().hide();
        position = getIntent().getIntExtra("position",0);
        ((TextView) findViewById(R.id.tv_title_center)).setText(getResources().getString(R.string.privacy_select_question));

        findViewById(R.id.iv_title_left).setOnClickListener(v -> {
                setResult(RESULT_OK);
                finish();
            });


        iv_sel = (ImageView) findViewById(R.id.iv_sel);
        layout_none = (RelativeLayout) findViewById(R.id.layout_none);
        layout_none.setVisibility(View.VISIBLE);
        layout_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选中“无”：清空所有选中的问题
                iv_sel.setVisibility(View.VISIBLE);
                // list is assigned after this listener is set but before any click can arrive; the
                // guard only skips the loop when there are no options.
                if (list != null && list.size()>0){
                    for (int i = 0; i<list.size(); i++){
                        list.get(i).setIsLock(0);
                        list.get(i).getUserQuestionSonDTO().setQuestion("");
                        // Empties the slot question in CoreManager; it runs once per option, with
                        // the same effect each time.
                        CoreManager.getSelf(AddSetAnswerByMeActivity.this).getUserQuestionDTOListByMeClient().get(position).setQuestion("");
                    }
                }
                answerAdapter.notifyDataSetChanged();
            }
        });
        list = new ArrayList<>();
        // Same option objects as the CoreManager slot holds, so lock and question changes made
        // here also reach that slot's options.
        list.addAll(CoreManager.getSelf(this).getUserQuestionDTOListByMeClient().get(position).getUserQuestionDTOS());

        mMainRecyclerView = (RecyclerView) findViewById(R.id.recycler_select_answer);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mMainRecyclerView.setLayoutManager(layoutManager);
        answerAdapter = new AnswerByMeAdapter(list);
        mMainRecyclerView.setAdapter(answerAdapter);



        answerAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            //跳转编辑/列表页
            if (position == list.size() -1){
                Intent intent = new Intent(this, SetAnswerActivity.class);
                intent.putExtra("into","byme");
                intent.putExtra("type","sys");
                intent.putExtra("question",list.get(position).getUserQuestionSonDTO().getQuestion());
                startActivityForResult(intent, REQUEST_CODE);
            }else {
                iv_sel.setVisibility(View.GONE);
                for (int i = 0; i<list.size();i++) {
                    if (i == position) {
                        list.get(position).setIsLock(1);
                        // this.position is the slot being edited; position is the clicked row.
                        // Other rows are unlocked and their nested custom question is cleared.
                        CoreManager.getSelf(this).getUserQuestionDTOListByMeClient().get(this.position).setQuestion(list.get(position).getQuestion());
                    } else {
                        list.get(i).setIsLock(0);
                        list.get(i).getUserQuestionSonDTO().setQuestion("");
                    }
                    answerAdapter.notifyDataSetChanged();
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == RESULT_OK ) {
            // Fills the custom row with the returned question. Example with four options and "Q":
            // rows 0 to 2 get lock 0 and nested question "", row 3 gets "Q" and lock 1, and the
            // CoreManager slot question becomes "Q".
            if (data.hasExtra("question")){
                String question = data.getStringExtra("question");
                iv_sel.setVisibility(View.GONE);
                for (int i = 0; i<list.size();i++){

                    if (i==list.size()-1){
                        //自定义
                        list.get(i).getUserQuestionSonDTO().setQuestion(question);
                        list.get(i).setIsLock(1);
                        CoreManager.getSelf(this).getUserQuestionDTOListByMeClient().get(this.position).setQuestion(question);
                    }else {
                        list.get(i).getUserQuestionSonDTO().setQuestion("");
                        list.get(i).setIsLock(0);
                    }
                    answerAdapter.notifyDataSetChanged();
                }
            }

        }
    }
}
