/*
 * Copies the "userId" and "statusFriend" intent extras into a PersonalCenterMoreActivity's public
 * fields when ARouter injects it. If the extra is absent, statusFriend keeps whatever value the
 * field already holds.
 */
package com.evrinia.yueliao.module_mine.personal;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class PersonalCenterMoreActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast throws ClassCastException if ARouter passes any other target type.
    PersonalCenterMoreActivity substitute = (PersonalCenterMoreActivity)target;
    substitute.mUserId = substitute.getIntent().getStringExtra("userId");
    substitute.statusFriend = substitute.getIntent().getIntExtra("statusFriend",substitute.statusFriend);
  }
}
