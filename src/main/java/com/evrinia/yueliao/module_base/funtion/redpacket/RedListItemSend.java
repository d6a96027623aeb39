package com.evrinia.yueliao.module_base.funtion.redpacket;

/**
 * One sent red packet in the history list; no caller reads its fields.
 */
public class RedListItemSend {
}
