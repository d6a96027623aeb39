/*
 * Draws a two-level list of group categories. Each outer row shows a parent name, an image and an
 * arrow, and holds a nested RecyclerView of child categories. A tap on rl_show_more is reported to
 * the host as a child click, and the row's expanded state follows the category's check flag on the
 * next bind. A tap on a child title starts CreateClassifyGroupActivity with that child category.
 * The view fields and the nested adapter are replaced on every bind, so each holds only the
 * objects of the last bound row.
 */
package com.evrinia.yueliao.module_im.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.base.db.bean.GroupClassify;
import com.evrinia.yueliao.module_base.base.view.define.CircleImageView;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.contacts.CreateClassifyGroupActivity;

import java.io.Serializable;

public class GroupClassifyAdapter extends BaseQuickAdapter<GroupClassify, BaseViewHolder> {
    private Context context;
    private CircleImageView user_image;
    private TextView user_name;
    private GroupClassifySecondAdapter adapter;
    private RecyclerView rv_classify_secend;
    private ImageView iv_classify_image;
    private ImageView iv_classify_image_arrow;

    public GroupClassifyAdapter(int layoutResId, Context context) {
        super(layoutResId);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final GroupClassify item) {
        iv_classify_image = helper.getView(R.id.iv_classify_image);
        iv_classify_image_arrow = helper.getView(R.id.iv_classify_image_arrow);
        rv_classify_secend = helper.getView(R.id.rv_classify_secend);
        helper.setText(R.id.tv_title, item.getGroupCategroy().getParentName());
        // A checked category counts as collapsed: the arrow points up and the child list is
        // hidden, while an unchecked one shows the down arrow and the list.
        if (item.getGroupCategroy().getCheck()) {
            iv_classify_image_arrow.setBackground(context.getResources().getDrawable(R.drawable.arrow_top));
            rv_classify_secend.setVisibility(View.GONE);
        } else {
            iv_classify_image_arrow.setBackground(context.getResources().getDrawable(R.drawable.arrow_down_classify));
            rv_classify_secend.setVisibility(View.VISIBLE);
        }
        com.bumptech.glide.Glide.with(context).load(item.getGroupCategroy().getGroupImg()).error(R.drawable.pic_error).into(iv_classify_image);
        helper.addOnClickListener(R.id.rl_show_more);
        rv_classify_secend.setLayoutManager(new LinearLayoutManager(context));
        rv_classify_secend.setHasFixedSize(true);
        // A new inner adapter is built on each bind, so the child data and the click handler
        // always belong to the item bound to this row now.
        adapter = new GroupClassifySecondAdapter(R.layout.group_classify_second_item, context);
        rv_classify_secend.setAdapter(adapter);
        adapter.setNewData(item.getGroupCategroys());
        adapter.notifyDataSetChanged();
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(context, CreateClassifyGroupActivity.class);
                intent.putExtra("classify", "classify");
                // position comes from the inner adapter, whose data is this same getGroupCategroys
                // list, so the index picks the tapped child; the cast throws ClassCastException
                // unless that element implements Serializable.
                intent.putExtra("groupClassify",(Serializable) item.getGroupCategroys().get(position));
                context.startActivity(intent);
            }
        });
    }
}
