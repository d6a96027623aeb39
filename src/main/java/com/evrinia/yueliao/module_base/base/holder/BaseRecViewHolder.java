/*
 * Plain RecyclerView holder that only wraps the item view and adds no state or lookups.
 */
package com.evrinia.yueliao.module_base.base.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseRecViewHolder extends RecyclerView.ViewHolder {

    public BaseRecViewHolder(View itemView) {
        super(itemView);
    }

}
