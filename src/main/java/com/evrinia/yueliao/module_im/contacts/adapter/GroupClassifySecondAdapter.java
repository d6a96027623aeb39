/*
 * Binds each child GroupCategroy to a one-line title row showing its menu name, used inside
 * GroupClassifyAdapter's nested list.
 */
package com.evrinia.yueliao.module_im.contacts.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.base.db.bean.GroupCategroy;
import com.evrinia.yueliao.module_im.R;

public class GroupClassifySecondAdapter extends BaseQuickAdapter<GroupCategroy, BaseViewHolder> {
    private Context context;
    private TextView user_name;

    public GroupClassifySecondAdapter(int layoutResId, Context context) {
        super(layoutResId);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final GroupCategroy item) {
        helper.setText(R.id.tv_title, item.getMenuName());
        // Makes the title a child-click target; the listener GroupClassifyAdapter sets on this
        // adapter handles the tap.
        helper.addOnClickListener(R.id.tv_title);
    }
}
