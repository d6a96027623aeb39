/*
 * Shows each topic string as a tappable label: the subject string resource from the base module
 * formats the text, a "#" is put in front, and taps on the label are reported as child clicks.
 */
package com.evrinia.yueliao.module_dynamic.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;

import java.util.List;

public class SelectSubjectItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public SelectSubjectItemAdapter(@Nullable List<String> data) {
        super(R.layout.layout_select_subject_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.addOnClickListener(new int[]{R.id.tv_subject});
        TextView textView = helper.getView(R.id.tv_subject);
        // The item fills the resource's format argument, and the "#" is added outside the
        // formatted text.
        textView.setText("#" + mContext.getString(R.string.subject,item));
    }
}
