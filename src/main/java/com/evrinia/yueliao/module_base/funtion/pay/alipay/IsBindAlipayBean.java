package com.evrinia.yueliao.module_base.funtion.pay.alipay;

/**
 * Whether an Alipay account is bound: state is "BINDING" when bound, aliName the bound account's
 * name.
 */
public class IsBindAlipayBean {

    private String state;
    private String aliName;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAliName() {
        return aliName;
    }

    public void setAliName(String aliName) {
        this.aliName = aliName;
    }

}
