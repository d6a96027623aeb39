/*
 * Copies the extras of the Intent that started an AddFriendIdentifyActivity into its @Autowired
 * fields, matching each field to the extra name given in its annotation.
 */
package com.evrinia.yueliao.module_mine.personal.identify;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class AddFriendIdentifyActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AddFriendIdentifyActivity substitute = (AddFriendIdentifyActivity)target;
    // The "userId" extra fills the field userid, and any string extra missing from the Intent
    // leaves its field null.
    substitute.userid = substitute.getIntent().getStringExtra("userId");
    substitute.source = substitute.getIntent().getStringExtra("source");
    substitute.roomname = substitute.getIntent().getStringExtra("roomname");
    substitute.title = substitute.getIntent().getStringExtra("title");
    // Primitive extras fall back to the field's current value, so a missing isAdd or
    // fromAddTypeNew keeps false or 0.
    substitute.isAdd = substitute.getIntent().getBooleanExtra("isAdd", substitute.isAdd);
    substitute.fromAddTypeNew = substitute.getIntent().getIntExtra("fromAddTypeNew", substitute.fromAddTypeNew);
  }
}
