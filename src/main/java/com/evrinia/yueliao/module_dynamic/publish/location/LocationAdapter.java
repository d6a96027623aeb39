/*
 * Single-choice list of places: each row shows a name and, except the first row, an address, with
 * a check box ticked only on the row whose adapter position is stored. Tapping the row or its box
 * stores that position and rebinds every row, which unticks the previous choice; tapping the
 * chosen row again leaves it chosen.
 */
package com.evrinia.yueliao.module_dynamic.publish.location;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;

import java.util.List;

public class LocationAdapter extends BaseQuickAdapter<LoactionBean.LoactionResult, BaseViewHolder> {

    /**
     * Adapter position of the chosen row; -1 means nothing has been chosen yet.
     */
    private int position = -1;

    public LocationAdapter(@Nullable List<LoactionBean.LoactionResult> data) {
        super(R.layout.layout_dynamic_location, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LoactionBean.LoactionResult item) {
        helper.setText(R.id.tv_address_title, item.getName());
        TextView tv_address_info = helper.getView(R.id.tv_address_info);
        CheckBox check_select = helper.getView(R.id.check_select);

        // Row 0 shows only its name; LocationListActivity puts a name-only entry there on the
        // first page.
        if (helper.getAdapterPosition() == 0) {
            tv_address_info.setVisibility(View.GONE);
        } else {
            tv_address_info.setVisibility(View.VISIBLE);
            tv_address_info.setText(item.getAddress());
        }
        if (helper.getAdapterPosition() == position) {
            check_select.setChecked(true);
        } else {
            check_select.setChecked(false);
        }

        check_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, not bind time, so the stored position stays right if rows
                // have shifted since binding.
                position = helper.getAdapterPosition();
                notifyDataSetChanged();
            }
        });

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position = helper.getAdapterPosition();
                notifyDataSetChanged();
            }
        });
    }

    public int getPosition() {
        return position;
    }

}
