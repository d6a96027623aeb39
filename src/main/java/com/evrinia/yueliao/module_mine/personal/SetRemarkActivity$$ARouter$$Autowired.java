/*
 * Router-side injector for SetRemarkActivity. inject first fetches the router's
 * SerializationService into a field, then casts the target to that activity and copies its
 * intent's "userId" string extra into mFriendId.
 */
package com.evrinia.yueliao.module_mine.personal;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class SetRemarkActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SetRemarkActivity substitute = (SetRemarkActivity)target;
    substitute.mFriendId = substitute.getIntent().getStringExtra("userId");
  }
}
