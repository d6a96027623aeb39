/*
 * Fills a VerifyCodeActivity's public fields from the string extras of the Intent that started it,
 * one extra per field under the same key, when ARouter injects the activity.
 */
package com.evrinia.yueliao.module_login.verifycode;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class VerifyCodeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a VerifyCodeActivity; any other object makes this cast throw
    // ClassCastException.
    VerifyCodeActivity substitute = (VerifyCodeActivity)target;
    // getStringExtra returns null for an absent key, so a missing extra replaces the field's ""
    // default with null.
    substitute.openId = substitute.getIntent().getStringExtra("openId");
    substitute.type = substitute.getIntent().getStringExtra("type");
    substitute.loginType = substitute.getIntent().getStringExtra("loginType");
    substitute.phoneNum = substitute.getIntent().getStringExtra("phoneNum");
    substitute.areaCode = substitute.getIntent().getStringExtra("areaCode");
    substitute.verifyType = substitute.getIntent().getStringExtra("verifyType");
    substitute.isResetPsw = substitute.getIntent().getStringExtra("isResetPsw");
  }
}
