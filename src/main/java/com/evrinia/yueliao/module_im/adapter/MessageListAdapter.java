/*
 * Shows a flat list of ContentListBean items: each item is bound into item_message_list by writing
 * its content string into the content TextView.
 */
package com.evrinia.yueliao.module_im.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.base.bean.ContentListBean;
import com.evrinia.yueliao.module_im.R;

public class MessageListAdapter extends BaseQuickAdapter<ContentListBean, BaseViewHolder> {

    public MessageListAdapter() {
        super(R.layout.item_message_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, ContentListBean item) {
        helper.setText(R.id.content, item.getContent());
    }
}
