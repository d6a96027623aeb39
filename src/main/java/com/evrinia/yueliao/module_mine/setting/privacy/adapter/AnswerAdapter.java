/*
 * Binds each question entry to an item_answer row, showing the question as title and, for locked
 * entries, an answer plus the iv_sel icon.
 */
package com.evrinia.yueliao.module_mine.setting.privacy.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_mine.R;

import java.util.List;

public class AnswerAdapter extends BaseQuickAdapter<User.QuestionDTOList, BaseViewHolder> {
    public AnswerAdapter(@Nullable List<User.QuestionDTOList> data) {
        super(R.layout.item_answer, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, User.QuestionDTOList item) {
        TextView title = helper.getView(R.id.tv_title);
        title.setText(item.getQuestion());
        TextView answer = helper.getView(R.id.tv_answer);
        ImageView imageView = helper.getView(R.id.iv_sel);
        // 是否锁定：1 为锁定
        if (item.getIsLock() == 1) {
            // A non-empty answer in the nested UserQuestionSonDTO takes precedence over the
            // entry's own answer; in both cases the icon is shown.
            if (item.getUserQuestionSonDTO() != null && !TextUtils.isEmpty(item.getUserQuestionSonDTO().getAnswer())) {
                answer.setText(item.getUserQuestionSonDTO().getAnswer());
                imageView.setVisibility(View.VISIBLE);
            } else {
                answer.setText(item.getAnswer());
                imageView.setVisibility(View.VISIBLE);
            }
        } else {
            // Cleared explicitly because rows are recycled and would otherwise keep a previous
            // entry's answer and icon.
            answer.setText("");
            imageView.setVisibility(View.GONE);
        }
        // Registers the row layout as a child-click target so taps reach the adapter's item-child
        // click listener.
        helper.addOnClickListener(R.id.layout_privacy_addtype_answer);
    }
}
