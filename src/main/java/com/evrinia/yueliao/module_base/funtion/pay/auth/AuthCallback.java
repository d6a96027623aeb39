/*
 * Callback through which an Alipay authorization hands back its auth code.
 */
package com.evrinia.yueliao.module_base.funtion.pay.auth;

public interface AuthCallback {
    void AlipayAuthCallbackResult(String authCode);
}
