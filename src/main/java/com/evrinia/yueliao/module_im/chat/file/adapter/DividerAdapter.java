/*
 * Supplies one full-width, one-pixel-high row for a vlayout DelegateAdapter chain, placed between
 * the sections around it. The item is a bare View built in code, and its height is fixed when it
 * is bound, not when it is created.
 */
package com.evrinia.yueliao.module_im.chat.file.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;

public class DividerAdapter extends DelegateAdapter.Adapter {

    Context context;

    public DividerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // SingleLayoutHelper lays out exactly one item, which matches the fixed count of 1
        // returned below.
        return new SingleLayoutHelper();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = new View(context);
        return new DividerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The height of 1 is in pixels, so the line stays one physical pixel thick at any screen
        // density.
        holder.itemView.setLayoutParams(new VirtualLayoutManager.LayoutParams(
                VirtualLayoutManager.LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    protected void onBindViewHolderWithOffset(RecyclerView.ViewHolder holder, int position, int offsetTotal) {
        super.onBindViewHolderWithOffset(holder, position, offsetTotal);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    class DividerHolder extends RecyclerView.ViewHolder {
        public DividerHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
