/*
 * Callback interface whose single method receives a web page's title string.
 */
package com.evrinia.yueliao.module_mine.report;

/**
 * 网页标题结果接口
*/

public interface WebTitleView {

	void onTitleResult(String title);
}
