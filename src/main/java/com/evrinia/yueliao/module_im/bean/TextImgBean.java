/*
 * Plain holder for an image, a title and a url string.
 */
package com.evrinia.yueliao.module_im.bean;

public class TextImgBean {

	public String img;
	public String title;
	public String url;
}
