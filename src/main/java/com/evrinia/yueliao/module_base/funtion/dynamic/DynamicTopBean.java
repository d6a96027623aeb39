package com.evrinia.yueliao.module_base.funtion.dynamic;

/**
 * The pinned posts of a circle; no caller reads its fields.
 */
public class DynamicTopBean {
}
