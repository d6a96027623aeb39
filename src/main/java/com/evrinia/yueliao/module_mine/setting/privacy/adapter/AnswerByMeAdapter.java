/*
 * Binds the user's own question entries to item_answer rows: the question as title, an arrow for
 * the custom-question entry, and the iv_sel icon for locked entries.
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

public class AnswerByMeAdapter extends BaseQuickAdapter<User.QuestionDTOListByMe, BaseViewHolder> {
    public AnswerByMeAdapter(@Nullable List<User.QuestionDTOListByMe> data) {
        super(R.layout.item_answer, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, User.QuestionDTOListByMe item) {
        helper.getAdapterPosition();
        TextView title = helper.getView(R.id.tv_title);
        // Both branches set the title, so a recycled row never keeps the previous entry's text
        // when this question is null or empty.
        if (!TextUtils.isEmpty(item.getQuestion())) {
            title.setText(item.getQuestion());
        } else {
            title.setText("");
        }
        TextView answer = helper.getView(R.id.tv_answer);
        ImageView imageView = helper.getView(R.id.iv_sel);
        // 问题为“自定义问题”时显示右箭头
        ImageView ivNext = helper.getView(R.id.iv_next);
        // Only an exact match of that text shows the arrow; any other text, null included, hides
        // it, since the constant is the receiver of equals.
        if ("自定义问题".equals(item.getQuestion())) {
            ivNext.setVisibility(View.VISIBLE);
        } else {
            ivNext.setVisibility(View.GONE);
        }
        // 是否锁定：1 为锁定
        if (item.getIsLock() == 1) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        // Row taps arrive as child clicks on this layout through the adapter's item-child click
        // listener.
        helper.addOnClickListener(R.id.layout_privacy_addtype_answer);
    }
}
