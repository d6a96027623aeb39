/*
 * Lists the system questions followed by one custom question, opens SetAnswerActivity to answer a
 * row, and applies the returned answer so only one row stays locked. initView copies the rows from
 * CoreManager into the adapter list. A click sends "into"="withoutme", a "type", the row's current
 * question and answer, and its position. onActivityResult decides from the returned "question"
 * extra whether the answer belongs to a system row or to the custom row, then clears the answers
 * and lock flags of the other rows.
 */
package com.evrinia.yueliao.module_mine.setting.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_mine.R;
import com.evrinia.yueliao.module_mine.setting.privacy.adapter.AnswerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddSetAnswerActivity extends BaseActivity {

    private final int REQUEST_CODE = 1;
    private RecyclerView mMainRecyclerView;
    private List<User.QuestionDTOList> list;
    private AnswerAdapter answerAdapter;
    /**
     * Row index taken from the latest result; it is used only inside onActivityResult.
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
        ((TextView) findViewById(R.id.tv_title_center)).setText(getResources().getString(R.string.privacy_addtype_answer));

        // Back closes without setting a result.
        findViewById(R.id.iv_title_left).setOnClickListener(v -> {finish();});

        list = new ArrayList<>();
        list.addAll(CoreManager.getSelf(this).getUserQuestionDTOListClient());

        mMainRecyclerView = (RecyclerView) findViewById(R.id.recycler_select_answer);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mMainRecyclerView.setLayoutManager(layoutManager);
        answerAdapter = new AnswerAdapter(list);
        mMainRecyclerView.setAdapter(answerAdapter);

        answerAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            //跳转编辑/列表页
            if (position == list.size() -1){
                Intent intent = new Intent(this, SetAnswerActivity.class);
                intent.putExtra("into","withoutme");
                intent.putExtra("type","define");
                intent.putExtra("question",list.get(position).getUserQuestionSonDTO().getQuestion());
                intent.putExtra("answer",list.get(position).getUserQuestionSonDTO().getAnswer());
                intent.putExtra("position",position);
                startActivityForResult(intent, REQUEST_CODE);
            }else {
                Intent intent = new Intent(this, SetAnswerActivity.class);
                intent.putExtra("into","withoutme");
                intent.putExtra("type","sys");
                intent.putExtra("question",list.get(position).getQuestion());
                intent.putExtra("answer",list.get(position).getAnswer());
                intent.putExtra("position",position);
                startActivityForResult(intent, REQUEST_CODE);
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; any OK result carrying data is applied.
        if (data != null && resultCode == RESULT_OK ) {
            // "position" and "answer" are required. "question" is optional, and its emptiness
            // selects the branch below.
            if (data.hasExtra("position") && data.hasExtra("answer")){
                position = data.getIntExtra("position", 0);
                String answer = data.getStringExtra("answer");
                String defQuestion = data.getStringExtra("question");

                // An empty or missing question means a system row was answered. Example with three
                // system rows plus custom, position 1: row 1 gets the answer and lock 1, rows 0
                // and 2 get "" and lock 0, and the custom row is unlocked and emptied.
                if (TextUtils.isEmpty(defQuestion)){
                        // The bound size-1 keeps the custom row out of the per-row loop; it is
                        // reset separately on every pass, which gives the same result as doing it
                        // once.
                        for (int i = 0; i < list.size() - 1; i++) {
                            //返回系统提问时其他置0 自定义清空
                                if (i == position) {
                                    list.get(position).setAnswer(answer);
                                    list.get(position).setIsLock(1);
                                } else {
                                    //其他设置
                                    list.get(i).setAnswer("");
                                    list.get(i).setIsLock(0);
                                }
                            Log.d("wesfsdf", "i=" + i + "sys:" + list.get(i).getIsLock());


                                list.get(list.size() - 1).setIsLock(0);
                                list.get(list.size() - 1).getUserQuestionSonDTO().setQuestion("");
                                list.get(list.size() - 1).getUserQuestionSonDTO().setAnswer("");
                            answerAdapter.notifyDataSetChanged();
                        }
                }else {

                    // Custom answer: all system rows are cleared and unlocked, and the custom row
                    // takes the returned question and answer with lock 1. The returned position is
                    // not used in this branch.
                    for (int i = 0; i < list.size() - 1; i++) {

                                //其他设置
                                list.get(i).setAnswer("");
                                list.get(i).setIsLock(0);
                                //自定义填充
                                list.get(list.size() - 1).getUserQuestionSonDTO().setQuestion(defQuestion);
                                list.get(list.size() - 1).getUserQuestionSonDTO().setAnswer(answer);
                                list.get(list.size() - 1).setIsLock(1);
                        Log.d("wesfsdf", "i=" + i + "sys:" + list.get(i).getIsLock() + "def:" + list.get(list.size() - 1).getUserQuestionSonDTO().getQuestion());
                            answerAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
