/*
 * Base RecyclerView adapter that turns BaseQuickAdapter's item-based convert into a position-based
 * one for subclasses.
 */
package com.evrinia.yueliao.module_base.base.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class CommonRecyclerAdapter<T> extends BaseQuickAdapter<Object,BaseViewHolder> {

    public CommonRecyclerAdapter(int layoutResId,  List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // The item argument is dropped; subclasses get only the holder's adapter position and must
        // read their data from it.
        convert(holder,holder.getAdapterPosition());
    }

    public abstract void convert(BaseViewHolder holder, int position);
}
