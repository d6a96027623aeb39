package com.evrinia.yueliao.module_base.funtion.dynamic;

/**
 * One like of a post in the like list; no caller reads its fields.
 */
public class PraiseBean {
}
