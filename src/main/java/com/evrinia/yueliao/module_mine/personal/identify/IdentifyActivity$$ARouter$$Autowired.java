/*
 * Copies the "userid", "fromAddType" and "fromAddTypeNew" extras of the launch intent into the
 * matching fields of IdentifyActivity when ARouter injects it; the unchecked cast means the target
 * must be an IdentifyActivity.
 */
package com.evrinia.yueliao.module_mine.personal.identify;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class IdentifyActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    IdentifyActivity substitute = (IdentifyActivity)target;
    substitute.userId = substitute.getIntent().getStringExtra("userid");
    substitute.fromAddType = substitute.getIntent().getStringExtra("fromAddType");
    substitute.fromAddTypeNew = substitute.getIntent().getStringExtra("fromAddTypeNew");
  }
}
