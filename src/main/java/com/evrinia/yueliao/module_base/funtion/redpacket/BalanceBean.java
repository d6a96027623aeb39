package com.evrinia.yueliao.module_base.funtion.redpacket;

/**
 * Wallet balance answer; no caller reads its fields.
 */
public class BalanceBean {
}
