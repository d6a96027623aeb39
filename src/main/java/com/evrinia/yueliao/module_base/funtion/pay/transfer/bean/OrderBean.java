package com.evrinia.yueliao.module_base.funtion.pay.transfer.bean;

/**
 * A recharge order: the signed order string handed to Alipay.
 */
public class OrderBean {

    private String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

}
