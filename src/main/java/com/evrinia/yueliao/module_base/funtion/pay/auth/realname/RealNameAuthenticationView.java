/*
 * Callbacks that a real-name screen implements to receive the responses to the Aliyun token
 * request and the authentication callback request.
 */
package com.evrinia.yueliao.module_base.funtion.pay.auth.realname;

import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.view.define.BaseView;

public interface RealNameAuthenticationView extends BaseView {
    void getAliyunTokenResult(ObjectResult<String> aliyunTokenBean);
    void AiyunAuthBackResult(ObjectResult<String> aliyunTokenBean);
    void showLoadFailMsg(String msg);
}
