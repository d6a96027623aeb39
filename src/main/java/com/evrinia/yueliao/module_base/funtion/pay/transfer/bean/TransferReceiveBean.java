package com.evrinia.yueliao.module_base.funtion.pay.transfer.bean;

/**
 * Answer to receiving a transfer; no caller reads its fields.
 */
public class TransferReceiveBean {
}
