/*
 * Lists questions in item_answer rows, titling each by its place in the list and putting the
 * question text in the answer slot.
 */
package com.evrinia.yueliao.module_mine.setting.privacy.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_mine.R;

import java.util.List;

public class AnswerWithConfirmAdapter extends BaseQuickAdapter<User.QuestionByMeList, BaseViewHolder> {
    public AnswerWithConfirmAdapter(@Nullable List<User.QuestionByMeList> data) {
        super(R.layout.item_answer, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, User.QuestionByMeList item) {
        TextView title = helper.getView(R.id.tv_title);
        // The number is one-based: the row at position 0 reads "问题1", the row at position 2 reads
        // "问题3".
        title.setText("问题" + (helper.getPosition() + 1));
        TextView answer = helper.getView(R.id.tv_answer);
        // The answer view holds the question here; this adapter shows no answer text.
        answer.setText(item.getQuestion());
        helper.addOnClickListener(R.id.layout_privacy_addtype_answer);
    }
}
