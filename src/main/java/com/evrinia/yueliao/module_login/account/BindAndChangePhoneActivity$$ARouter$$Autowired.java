/*
 * Fills the activity's type and from fields from the launching intent's string extras with the
 * same keys. Each extra is read with getStringExtra, so an extra that is absent leaves its field
 * null.
 */
package com.evrinia.yueliao.module_login.account;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class BindAndChangePhoneActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    BindAndChangePhoneActivity substitute = (BindAndChangePhoneActivity)target;
    substitute.type = substitute.getIntent().getStringExtra("type");
    substitute.from = substitute.getIntent().getStringExtra("from");
  }
}
