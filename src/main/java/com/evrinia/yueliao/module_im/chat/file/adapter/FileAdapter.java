/*
 * Binds a list of local files as selectable rows in a vlayout chain. Each row shows a check icon,
 * the name, a friendly modification time, a formatted size, and either a video frame or a type
 * icon. The FileBean list is held by reference and returned by getData, so a caller that changes
 * it or toggles isChecked must notify the adapter. Row taps are forwarded to the registered
 * listener with the bean and its position, and selection state is not changed here.
 */
package com.evrinia.yueliao.module_im.chat.file.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.bean.FileBean;
import com.evrinia.yueliao.module_base.base.util.file.GetFileSizeUtil;
import com.evrinia.yueliao.module_base.base.util.photo.GlideUtils;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;

import java.util.List;

public class FileAdapter extends DelegateAdapter.Adapter {

    Context context;
    private List<FileBean> fileBeanList;
    /**
     * Optional; when it is null, row taps are ignored.
     */
    private OnFileBeanClickListener listener;

    public void setOnFileBeanClickListener(OnFileBeanClickListener listener) {
        this.listener = listener;
    }

    public interface OnFileBeanClickListener {
        void onClick(FileBean fileBean, int position);
    }

    /**
     * Returns the same list instance the adapter renders.
     */
    public List<FileBean> getData() {
        return fileBeanList;
    }

    public FileAdapter(Context context, List<FileBean> list) {
        this.context = context;
        this.fileBeanList = list;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_media_file, null);
        // The item is inflated without a parent, so its width and height are set here: full width,
        // with the height taken from the content.
        view.setLayoutParams(new VirtualLayoutManager.LayoutParams(VirtualLayoutManager.LayoutParams.MATCH_PARENT, VirtualLayoutManager.LayoutParams.WRAP_CONTENT));
        return new FileHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        FileBean bean = fileBeanList.get(position);

        // A null entry is skipped, so the reused row keeps whatever it showed before.
        if (bean == null) return;

        if (!(holder instanceof FileHolder)) return;

        final FileHolder fileHolder = (FileHolder) holder;

        fileHolder.constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read again at click time, and the size check guards against a
                // position that no longer exists, for example position 5 after the list has shrunk
                // to 3 items.
                if (listener != null) {
                    if (fileBeanList != null && fileBeanList.size() > position)
                        listener.onClick(fileBeanList.get(position), position);
                }
            }
        });

        if (bean.isChecked()) {
            fileHolder.ivChecked.setImageResource(R.mipmap.icon_checked);
        } else {
            fileHolder.ivChecked.setImageResource(R.mipmap.icon_checkedbox_normal);
        }

        fileHolder.tvFileName.setText(bean.getFileName());

        // The time comes from the file's lastModified value on disk, not from a field stored in
        // the bean.
        fileHolder.tvTime.setText(TimeUtil.getFriendlyTimeDesc(context, bean.getFile().lastModified()));

        String size = GetFileSizeUtil.formatFileSize(bean.getFile().length());
        fileHolder.tvFileSize.setText(size);

        //文件类型
        String fileName = bean.getFileName();
        // Stays empty when the name is null, because the NullPointerException from the substring
        // call is caught and ignored.
        String landCode = "";
        try {
            // Takes the text after the last dot, so "report.PDF" gives "pdf". With no dot,
            // lastIndexOf returns -1 and the whole name is used, lowercased.
            landCode = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
        } catch (Exception ex) {
        }

        // Only mp4 and avi get a frame grabbed from the video file; every other extension,
        // including an empty one, goes to the icon lookup.
        if (landCode.equalsIgnoreCase("mp4") || landCode.equalsIgnoreCase("avi")) {
            GlideUtils.loadVideoScreenshot(context, bean.getFile().getAbsolutePath(), fileHolder.ivFileType, R.drawable.default_gray, new RequestListener<Drawable>() {
                // Both callbacks return false, so Glide still applies the result or the error
                // drawable to the target as usual.
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }, 0L);
        } else {
            AvatarHelper.getInstance().fillFileView(landCode, fileHolder.ivFileType);
        }
    }

    @Override
    public int getItemCount() {
        return fileBeanList == null ? 0 : fileBeanList.size();
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding does not search the view
     * hierarchy again.
     */
    class FileHolder extends RecyclerView.ViewHolder {

        ImageView ivChecked;
        ImageView ivFileType;
        TextView tvFileName;
        TextView tvTime;
        TextView tvFileSize;
        ConstraintLayout constraintLayout;

        public FileHolder(@NonNull View itemView) {
            super(itemView);
            ivChecked=itemView.findViewById(R.id.iv_check);
            ivFileType=itemView.findViewById(R.id.iv_file_type);
            tvFileName=itemView.findViewById(R.id.tv_file_name);
            tvTime=itemView.findViewById(R.id.tv_time);
            tvFileSize=itemView.findViewById(R.id.tv_file_size);
            constraintLayout=itemView.findViewById(R.id.content);
        }
    }
}
