package com.evrinia.yueliao.module_base.funtion.redpacket;

/**
 * One received red packet in the history list; no caller reads its fields.
 */
public class RedListItemReciveBean {
}
