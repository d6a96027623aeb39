package com.evrinia.yueliao.module_base.funtion.pay.transfer.bean;

/**
 * Transfer records with one user; the server's data part is DataBean. No caller reads their fields.
 */
public class TransferRecordBean {

    /**
     * One page of transfer records.
     */
    public static class DataBean {
    }
}
