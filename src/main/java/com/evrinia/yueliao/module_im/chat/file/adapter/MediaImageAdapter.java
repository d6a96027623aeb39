/*
 * Lays out local image files as a four-column thumbnail grid in a vlayout chain, with each cell
 * showing the image center-cropped and a check icon over it. A tap on either the image or the
 * check icon hands the same FileBean to the registered listener, which owns any change to the
 * selection. The adapter only reflects isChecked when it rebinds, and the list is kept by
 * reference, so changes made through getData need an adapter notify to appear.
 */
package com.evrinia.yueliao.module_im.chat.file.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.bean.FileBean;

import java.util.List;

public class MediaImageAdapter extends DelegateAdapter.Adapter {

    Context context;
    List<FileBean> list;
    private OnImageClickListener listener;

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    public interface OnImageClickListener {
        void onClick(FileBean fileBean);
    }

    public List<FileBean> getData() {
        return list;
    }

    public MediaImageAdapter(Context context, List<FileBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // four-column grid without gaps
        GridLayoutHelper layoutHelper = new GridLayoutHelper(4);
        layoutHelper.setHGap(0);
        layoutHelper.setVGap(0);
        // With auto-expand off, the cells in a short last row keep one column's width instead of
        // stretching across the row.
        layoutHelper.setAutoExpand(false);
        return layoutHelper;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_media_image, null);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ImageHolder holder1 = (ImageHolder) holder;
        // The same default image is the placeholder while loading and the error image when the
        // file cannot be loaded.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        requestOptions.placeholder(R.mipmap.default_error);
        requestOptions.error(R.mipmap.default_error);

        // Glide loads straight from the File object, off the main thread, and sets the result on
        // the cell when it is ready.
        Glide.with(context).load(list.get(position).getFile()).apply(requestOptions).apply(requestOptions).into(holder1.ivImage);

        if (list.get(position).isChecked()) {
            holder1.ivCheck.setImageResource(R.mipmap.icon_checked);
        } else {
            holder1.ivCheck.setImageResource(R.mipmap.icon_checkedbox_normal);
        }

        // The listener is called without a null check, so it must be registered before the grid
        // can be tapped.
        holder1.ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) listener.onClick(list.get(position));
            }
        });

        // This is the same callback as the check icon, so a tap on the image and a tap on the box
        // are handled alike.
        holder1.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) listener.onClick(list.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        ImageView ivCheck;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            ivCheck = itemView.findViewById(R.id.iv_check);
        }
    }

}
