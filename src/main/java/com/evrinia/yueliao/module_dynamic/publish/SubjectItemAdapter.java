/*
 * Binds topic items into rows that show "#" followed by the topic name formatted into a string
 * resource, styled by whether the item is selected, and reports taps on the name as child clicks.
 */
package com.evrinia.yueliao.module_dynamic.publish;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_dynamic.bean.SubjectItemBean;

import java.util.List;

public class SubjectItemAdapter extends BaseQuickAdapter<SubjectItemBean, BaseViewHolder> {

    public SubjectItemAdapter(@Nullable List<SubjectItemBean> data) {
        super(R.layout.layout_subject_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SubjectItemBean item) {
        // Lets the listener set through setOnItemChildClickListener receive taps on tv_subject.
        helper.addOnClickListener(new int[]{R.id.tv_subject});
        TextView tv_subject = helper.getView(R.id.tv_subject);
        tv_subject.setText("#" + mContext.getString(R.string.subject, item.getTopicName()));
        // Both branches set background and colour, so a recycled row never keeps the previous
        // item's style.
        if (item.isSelect()) {
            tv_subject.setBackgroundResource(R.drawable.shape_corner_26dp_solid_eeebff);
            tv_subject.setTextColor(helper.itemView.getResources().getColor(R.color.color_8873FE));
        } else {
            tv_subject.setBackgroundResource(R.drawable.shape_corner_26dp_solid_edeff2);
            tv_subject.setTextColor(helper.itemView.getResources().getColor(R.color.color_8C8C8C));
        }
    }

}
