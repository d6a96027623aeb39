/*
 * Wraps a GroupMessage with a caller-chosen item type, so a multi-type adapter can pick a row
 * layout.
 */
package com.evrinia.yueliao.module_im.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.evrinia.yueliao.module_base.base.db.bean.GroupMessage;

public class MultipleGroupMessageItemBean implements MultiItemEntity {

    /**
     * Type values offered to callers; the constructor accepts any int without checking it against
     * them.
     */
    public static final int ITEM_ROW_FOUR = 4;
    public static final int ITEM_ROW_THREE = 3;

    private int itemType;

    private GroupMessage data;

    public MultipleGroupMessageItemBean(int itemType, GroupMessage data) {
        this.itemType = itemType;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public GroupMessage getData() {
        return data;
    }
}
