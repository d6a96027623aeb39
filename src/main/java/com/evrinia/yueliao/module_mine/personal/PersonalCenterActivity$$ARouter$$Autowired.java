/*
 * Copies the launch-intent string extras "userId", "KEY_FROM_ADD_TYPE" and "KEY_FROM_ADD_NEW_TYPE"
 * into the matching public fields of the profile screen when ARouter calls inject. A missing extra
 * leaves its field null.
 */
package com.evrinia.yueliao.module_mine.personal;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class PersonalCenterActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast throws ClassCastException if the target is not a PersonalCenterActivity.
    PersonalCenterActivity substitute = (PersonalCenterActivity)target;
    substitute.mUserId = substitute.getIntent().getStringExtra("userId");
    substitute.mFromAddType = substitute.getIntent().getStringExtra("KEY_FROM_ADD_TYPE");
    substitute.fromAddTypeNew = substitute.getIntent().getStringExtra("KEY_FROM_ADD_NEW_TYPE");
  }
}
