/*
 * Fills the activity's RoomId field from the "RoomId" string extra of its launching intent when
 * the router injects into it.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class ApplyForAddGroupActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target is cast without checks, so it must be an ApplyForAddGroupActivity.
    ApplyForAddGroupActivity substitute = (ApplyForAddGroupActivity)target;
    substitute.RoomId = substitute.getIntent().getStringExtra("RoomId");
  }
}
