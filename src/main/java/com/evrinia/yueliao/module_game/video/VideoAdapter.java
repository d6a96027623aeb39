/*
 * Quick adapter that binds DynamicBean items to rows inflated from the layout resource given to
 * the constructor; binding each row fetches its FullWindowVideoView by the video_view id.
 */
package com.evrinia.yueliao.module_game.video;

import android.content.Context;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_dynamic.R;

import java.util.List;

public class VideoAdapter extends BaseQuickAdapter<DynamicBean, BaseViewHolder> {
    private Context context;

    /**
     * The layout must hold a FullWindowVideoView with id video_view, or the cast in convert
     * throws.
     */
    public VideoAdapter(int layoutResId, Context context) {
        super(layoutResId);
        this.context = context;
    }

    @Override
    public void setNewData(@Nullable List<DynamicBean> data) {
        super.setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DynamicBean item) {
        FullWindowVideoView video_view = (FullWindowVideoView) helper.getView(R.id.video_view);
    }
}
