package com.evrinia.yueliao.module_base.funtion.pay.transfer.bean;

/**
 * A transfer as the server reports it; no caller reads its fields.
 */
public class TransferBean {
}
