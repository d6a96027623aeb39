package com.evrinia.yueliao.module_base.funtion.pay.password;

import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.view.define.BaseView;
import com.evrinia.yueliao.module_base.funtion.pay.alipay.IsBindAlipayBean;

/**
 * Screen side of choosing how to prove identity before setting a pay password; the view model
 * reports each Alipay request's result here.
 */
public interface SetpswAuthenticationView extends BaseView {
    void isBingAlipayResult(ObjectResult<IsBindAlipayBean> result);

    void AlipayAuthMsgResult(ObjectResult<String> result);

    void AlipayAutoCodeResult(ObjectResult<String> result);

    void CompareAlipayResult(ObjectResult<String> result);

    void showLoadFailMsg(String msg);
}
