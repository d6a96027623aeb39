package com.evrinia.yueliao.module_im.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.e_2;
import com.evrinia.yueliao.module_base.base.bean.ContentListBean;
import com.evrinia.yueliao.module_im.R;

/**
 * Single-type list: every row inflates item_message_list and binds only the item's content.
 */
public class MessageListAdapter extends BaseQuickAdapter<ContentListBean, e_2> {

    public MessageListAdapter() {
        super(R.layout.item_message_list);
    }

    @Override
    protected void convert(e_2 helper, ContentListBean item) {
        helper.a(R.id.content, item.getContent());
    }
}
