/*
 * Callbacks a screen implements to receive the Alipay auth-info, auth-code upload and unbind
 * server results, plus a failure message.
 */
package com.evrinia.yueliao.module_base.funtion.pay.alipay;

import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.view.define.BaseView;

public interface AliPayView extends BaseView {
    void AlipayAuthMsgResult(ObjectResult<String> data);

    void AlipayAutoCodeResult(ObjectResult<String> data);

    void AlipayUnbindResult(ObjectResult<String> data);

    void showLoadFailMsg(String msg);

}
