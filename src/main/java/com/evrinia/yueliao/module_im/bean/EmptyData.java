/*
 * Placeholder list item carrying a message text; it always reports item type 66 to a multi-type
 * adapter.
 */
package com.evrinia.yueliao.module_im.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class EmptyData implements MultiItemEntity {

	public static final int EmptyDataType = 66;

	public String emptyText = "";

	public EmptyData() {

	}

	public EmptyData(String empty) {

		this.emptyText = empty;
	}

	@Override
	public int getItemType() {

		return EmptyDataType;
	}
}
