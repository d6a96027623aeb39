/*
 * Copies the string extras "title", "name", "content", "headUrl" and "gameStr" from the
 * MyNotificationActivity's launching intent into its same-named public fields when ARouter injects
 * it.
 */
package com.evrinia.yueliao.module_base.base.view.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class MyNotificationActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MyNotificationActivity substitute = (MyNotificationActivity)target;
    // getStringExtra returns null for an absent extra, so each field is simply left null rather
    // than failing.
    substitute.title = substitute.getIntent().getStringExtra("title");
    substitute.name = substitute.getIntent().getStringExtra("name");
    substitute.content = substitute.getIntent().getStringExtra("content");
    substitute.headUrl = substitute.getIntent().getStringExtra("headUrl");
    substitute.gameStr = substitute.getIntent().getStringExtra("gameStr");
  }
}
