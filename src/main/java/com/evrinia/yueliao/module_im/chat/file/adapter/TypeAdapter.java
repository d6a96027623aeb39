/*
 * Shows header rows for a file list, one per FileBean, each with the last path segment of its type
 * name and an arrow that reflects its expanded state. StickyLayoutHelper pins a header to the top
 * once it is scrolled past. Header taps go to a plain View.OnClickListener that receives only the
 * clicked view, so the caller must work out which header was tapped, update isExpand, and rebind.
 */
package com.evrinia.yueliao.module_im.chat.file.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.StickyLayoutHelper;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.bean.FileBean;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;

import java.util.List;

public class TypeAdapter extends DelegateAdapter.Adapter {


    Context context;
    List<FileBean> list;
    private View.OnClickListener listener;

    public List<FileBean> getData() {
        return list;
    }

    public void setOnTypeClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public TypeAdapter(Context context, List<FileBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new StickyLayoutHelper();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_media_file_type, null);
        return new TypeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The height is reset on every bind to 36 dp converted to pixels for the current density,
        // for example 108 px at density 3.
        holder.itemView.setLayoutParams(new VirtualLayoutManager.LayoutParams(VirtualLayoutManager.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(context, 36.0F)));
        if (!(holder instanceof TypeHolder)) return;
        TypeHolder typeHolder = (TypeHolder) holder;
        Drawable drawable;
        if (list.get(position).isExpand()) {
            drawable = context.getResources().getDrawable(R.mipmap.icon_group_arrow_open);
        } else {
            drawable = context.getResources().getDrawable(R.mipmap.icon_group_arrow_close);
        }

        // setCompoundDrawables draws a drawable only within its bounds, so the intrinsic size is
        // set first; without it, the arrow would not show.
        drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
        typeHolder.tvDir.setCompoundDrawables(drawable, null, null, null);

        String dir = list.get(position).getTypeName();
        // Keeps the part after the last slash, so "/sdcard/DCIM/Camera" gives "Camera". With no
        // slash, the whole name is shown.
        String name = dir.substring(dir.lastIndexOf("/") + 1, dir.length());

        typeHolder.tvDir.setText(name);

        typeHolder.tvDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Optional; without a listener, taps on the header are ignored.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class TypeHolder extends RecyclerView.ViewHolder {

        TextView tvDir;

        public TypeHolder(@NonNull View itemView) {
            super(itemView);
            tvDir = itemView.findViewById(R.id.tv_type);
        }
    }

}
