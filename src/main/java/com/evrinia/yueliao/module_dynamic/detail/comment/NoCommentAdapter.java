/*
 * Shows one placeholder row with the tip text given at construction, as its own section of a
 * vlayout DelegateAdapter. The row count is whatever setSize stored, and it starts at 0, so the
 * section stays empty until the caller sets a size and refreshes the adapter.
 */
package com.evrinia.yueliao.module_dynamic.detail.comment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.evrinia.yueliao.module_base.R;

public class NoCommentAdapter extends DelegateAdapter.Adapter
{
    Context context;
    private String noCommentTips = "";
    /**
     * Used directly as the item count; setSize only stores it and does not notify.
     */
    private int dataSize=0;

    public int getSize() {
        return dataSize;
    }

    public void setSize(int dataSize) {
        this.dataSize = dataSize;
    }



    /* 无评论 */
    public NoCommentAdapter(Context context, String noCommentTips)
    {
        this.context = context;
        this.noCommentTips = noCommentTips;
    }

    /**
     * Lays out a single item filling the section.
     */
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_no_comment, null);
        // Both -1 values are MATCH_PARENT, so the placeholder fills the available space; they are
        // set by hand because inflating without a parent drops the root's params.
        v.setLayoutParams(new VirtualLayoutManager.LayoutParams(-1, -1));
        return new NoCommentHolder(v);
    }

    /**
     * Every row gets the same tip; position is not used.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((NoCommentHolder) holder).tvNoComment.setText(noCommentTips);

    }

    @Override
    public int getItemCount() {
        return dataSize;
    }

    class NoCommentHolder extends RecyclerView.ViewHolder {
        public TextView tvNoComment;

        public NoCommentHolder(@NonNull View itemView) {
            super(itemView);
            tvNoComment = (TextView) itemView.findViewById(R.id.tv_no_comment);
        }
    }
}
