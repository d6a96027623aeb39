/*
 * Renders search results with the name, passed through AppUtil.TextColorkeywordByBule when it
 * contains the current keyword, and the address beneath it; taps on rt_search_location reach the
 * activity as child clicks.
 */
package com.evrinia.yueliao.module_dynamic.publish.location;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;

import java.util.List;

public class SearchLocationListAdapter extends BaseQuickAdapter<LoactionBean.LoactionResult, BaseViewHolder> {

    /**
     * Must be set before rows bind, since convert tests every name against it;
     * SearchLocationListActivity sets it before each notifyDataSetChanged.
     */
    private String keyword;

    public SearchLocationListAdapter(@Nullable List<LoactionBean.LoactionResult> data) {
        super(R.layout.layout_search_location_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LoactionBean.LoactionResult item) {
        helper.addOnClickListener(new int[]{R.id.rt_search_location});

        TextView tv_address_title = helper.getView(R.id.tv_address_title);
        TextView tv_address_info = helper.getView(R.id.tv_address_info);
        tv_address_info.setVisibility(View.VISIBLE);
        // String.contains is case-sensitive, so a name that differs from the keyword only in case
        // is shown plain.
        if (item.getName().contains(keyword)) {
            tv_address_title.setText(AppUtil.TextColorkeywordByBule(mContext, item.getName(), keyword));
        } else {
            tv_address_title.setText(item.getName());
        }
        tv_address_info.setText(item.getAddress());

    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
