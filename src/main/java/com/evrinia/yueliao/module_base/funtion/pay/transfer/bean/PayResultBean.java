package com.evrinia.yueliao.module_base.funtion.pay.transfer.bean;

/**
 * Outcome of an Alipay payment: resultFlag is true only for a paid order, resultStatus is Alipay's
 * status code ("9000" paid, "6001" cancelled by the user, others failed).
 */
public class PayResultBean {

    private boolean resultFlag;
    private String resultStatus;

    public PayResultBean(boolean resultFlag, String resultStatus) {
        this.resultFlag = resultFlag;
        this.resultStatus = resultStatus;
    }

    public boolean isResultFlag() {
        return resultFlag;
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
