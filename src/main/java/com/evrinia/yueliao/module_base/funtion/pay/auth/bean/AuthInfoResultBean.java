package com.evrinia.yueliao.module_base.funtion.pay.auth.bean;

/**
 * Answer of the Alipay authorisation info request; no caller reads its fields.
 */
public class AuthInfoResultBean {
}
