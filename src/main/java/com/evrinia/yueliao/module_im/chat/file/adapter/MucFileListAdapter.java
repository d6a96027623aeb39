/*
 * Renders a file list that mixes two kinds of rows: file entries (view type 0, MucFileBean) and
 * date headers (view type 1, DateBean). The base adapter picks the layout from each item's type
 * and calls convert, which casts the item by that type, so an item's type must match its class.
 * File rows show the uploader's avatar and nickname, a preview or type icon, the name, size and
 * date, and download controls driven by the bean's state and progress. Taps on the registered
 * child views reach the base adapter's child-click listener.
 */
package com.evrinia.yueliao.module_im.chat.file.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.file.GetFileSizeUtil;
import com.evrinia.yueliao.module_base.funtion.group.MucFileBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_im.bean.DateBean;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.text.SimpleDateFormat;
import java.util.List;

public class MucFileListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Static, so all instances share one formatter. The pattern gives the month without a leading
     * zero and the day with one, so 5 March gives "3/05".
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("M/dd");

    public MucFileListAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.item_muc_file);
        addItemType(1, R.layout.item_muc_file_date);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Registers these child views so their taps reach the adapter's child-click listener
        // together with the row position.
        helper.addOnClickListener(new int[]{R.id.iv_avatar, R.id.iv_doc_type_icon, R.id.tv_doc_name, R.id.tv_bg, R.id.tv_doc_size, R.id.iv_delete, R.id.iv_download, R.id.progressBar});
        switch (helper.getItemViewType()) {
            case 0:
                MucFileBean fileBean = (MucFileBean) item;
                AvatarHelper.getInstance().displayPersonalAvatar(fileBean.getUserId(), (ImageView) helper.getView(R.id.iv_avatar), false);
                helper.setText(R.id.tv_name, fileBean.getNickname());
                //文件类型
                String landCode = "";
                String fileName = fileBean.getName();
                try {
                    // Takes the extension after the last dot, lowercased, so "Photo.JPG" gives
                    // "jpg". A null name leaves it empty, because the exception is swallowed.
                    landCode = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
                } catch (Exception ex) {
                }

                // Only these three extensions load a preview from the bean's URL; everything else
                // gets a type icon chosen by extension.
                if (landCode.equals("jpg") || landCode.equals("jpeg") || landCode.equals("png")) {
                    RequestOptions options = new RequestOptions();
                    options.placeholder(R.mipmap.default_error);
                    options.error(R.mipmap.default_error);
                    options.dontAnimate();
                    options.centerCrop();
                    Glide.with(mContext).load(fileBean.getUrl()).apply(options).into((ImageView) helper.getView(R.id.iv_doc_type_icon));
                } else {
                    AvatarHelper.getInstance().fillFileView(landCode, (ImageView) helper.getView(R.id.iv_doc_type_icon));
                }

                try {
                    // Keeps only the part after the last slash, so "docs/a.txt" gives "a.txt".
                    // Without a slash, the name is used as is.
                    fileName = fileBean.getName().substring(fileBean.getName().lastIndexOf("/") + 1);
                } catch (Exception ex) {
                }
                helper.setText(R.id.tv_doc_name, fileName);
                String size = GetFileSizeUtil.formatFileSize(fileBean.getSize());
                helper.setText(R.id.tv_doc_size, size);
                CircularProgressBar progressBar = (CircularProgressBar) helper.getView(R.id.progressBar);
                // The maximum is the file size, so progress must use the same unit for the ring to
                // be full when progress reaches the size.
                progressBar.setProgressMax(fileBean.getSize());
                progressBar.setProgress(fileBean.getProgress());
                // The stored time is multiplied by 1000, so it is taken as seconds and converted
                // to the milliseconds the formatter needs.
                helper.setText(R.id.tv_time, sdf.format(fileBean.getTime() * 1000L));
                // States 0, 3 and 4 hide all three controls. States 1 and 2 show the ring and the
                // button with different icons, and state 5 shows only the finished mark. Any other
                // value leaves these views as the recycled row had them.
                switch (fileBean.getState()) {
                    case 0:
                    case 3:
                    case 4:
                        helper.getView(R.id.iv_download_finish).setVisibility(View.GONE);
                        helper.getView(R.id.iv_download).setVisibility(View.GONE);
                        helper.getView(R.id.progressBar).setVisibility(View.GONE);
                        break;
                    case 1:
                        helper.getView(R.id.iv_download_finish).setVisibility(View.GONE);
                        helper.getView(R.id.progressBar).setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_download).setVisibility(View.VISIBLE);
                        helper.setImageResource(R.id.iv_download, R.mipmap.icon_group_suspend);
                        break;
                    case 2:
                        helper.getView(R.id.iv_download_finish).setVisibility(View.GONE);
                        helper.getView(R.id.progressBar).setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_download).setVisibility(View.VISIBLE);
                        helper.setImageResource(R.id.iv_download, R.mipmap.icon_group_renewal);
                        break;
                    case 5:
                        helper.getView(R.id.iv_download_finish).setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_download).setVisibility(View.GONE);
                        helper.getView(R.id.progressBar).setVisibility(View.GONE);
                        break;
                }
                break;
            case 1:
                DateBean dateBean = (DateBean) item;
                helper.setText(R.id.tv_date, dateBean.getDate());
                break;
        }
    }
}
