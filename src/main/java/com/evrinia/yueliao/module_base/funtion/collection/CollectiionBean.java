package com.evrinia.yueliao.module_base.funtion.collection;

/**
 * A collected emoji as the emoji list returns it; no caller reads its fields.
 */
public class CollectiionBean {
}
