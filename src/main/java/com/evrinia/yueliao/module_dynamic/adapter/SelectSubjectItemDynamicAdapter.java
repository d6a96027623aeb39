/*
 * Binds each topic string to a row of the dynamic item layout: the subject string resource from
 * the base module formats the text with no "#" prefix, and taps on the label reach the adapter's
 * item-child click listener.
 */
package com.evrinia.yueliao.module_dynamic.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;

import java.util.List;

public class SelectSubjectItemDynamicAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public SelectSubjectItemDynamicAdapter(@Nullable List<String> data) {
        super(R.layout.layout_select_subject_dynamic_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.addOnClickListener(new int[]{R.id.tv_subject});
        TextView textView = (TextView) helper.getView(R.id.tv_subject);
        // The label shows only the formatted resource text, so whatever the resource adds around
        // the item is all the decoration it gets.
        textView.setText(mContext.getString(R.string.subject, item));
    }
}
