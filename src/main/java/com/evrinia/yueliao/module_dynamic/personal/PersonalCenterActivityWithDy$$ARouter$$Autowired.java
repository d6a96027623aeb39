/*
 * Copies the "userId", "KEY_FROM_ADD_TYPE" and "KEY_FROM_ADD_NEW_TYPE" string extras of the target
 * activity's launching intent into its matching public fields. It also looks up ARouter's
 * SerializationService first. A missing extra leaves its field null.
 */
package com.evrinia.yueliao.module_dynamic.personal;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class PersonalCenterActivityWithDy$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PersonalCenterActivityWithDy substitute = (PersonalCenterActivityWithDy)target;
    substitute.mUserId = substitute.getIntent().getStringExtra("userId");
    substitute.mFromAddType = substitute.getIntent().getStringExtra("KEY_FROM_ADD_TYPE");
    substitute.fromAddTypeNew = substitute.getIntent().getStringExtra("KEY_FROM_ADD_NEW_TYPE");
  }
}
