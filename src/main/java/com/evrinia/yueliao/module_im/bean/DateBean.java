/*
 * Holds one date string as an expandable list entry whose child items are MucFileBean objects; the
 * only behaviour is the fixed item type.
 */
package com.evrinia.yueliao.module_im.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.evrinia.yueliao.module_base.funtion.group.MucFileBean;

/**
 * 群文件列表中的日期行（类型1），其下是该日期的文件
 */
public class DateBean extends AbstractExpandableItem<MucFileBean> implements MultiItemEntity {
    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int getItemType() {
        // The value is the same for every instance, so all date rows share one view type.
        return 1;
    }
}
