package com.evrinia.yueliao.module_base.funtion.redpacket;

/**
 * Consumption record page; no caller reads its fields.
 */
public class ConsumeRecordBean {
}
