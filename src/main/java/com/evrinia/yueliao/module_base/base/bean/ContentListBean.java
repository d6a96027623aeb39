/*
 * Holds one content entry: a String id and text, an int sort value and two long times, each
 * reached only through its own setter and getter with no checks.
 */
package com.evrinia.yueliao.module_base.base.bean;

public class ContentListBean {

	private long addTime;
	private long updateTime;
	private String id;
	/**
	 * Stored as given; nothing in this class orders entries by it.
	 */
	private int sort;
	private String content;

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getAddTime() {
		return addTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public String getId() {
		return id;
	}

	public int getSort() {
		return sort;
	}

	public String getContent() {
		return content;
	}
}
