/*
 * Fills an AddFriendApplyActivity's public fields from its launch Intent, each under the extra key
 * named in that field's @Autowired annotation. String extras come back null when the key is
 * absent, while int extras fall back to the field's current value, so a missing key leaves the
 * field's default in place.
 */
package com.evrinia.yueliao.module_mine.personal.identify;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class AddFriendApplyActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast throws ClassCastException unless the target is an AddFriendApplyActivity.
    AddFriendApplyActivity substitute = (AddFriendApplyActivity)target;
    // The key is "userId" with a capital I, while the field is userid.
    substitute.userid = substitute.getIntent().getStringExtra("userId");
    substitute.source = substitute.getIntent().getStringExtra("source");
    substitute.roomname = substitute.getIntent().getStringExtra("roomname");
    substitute.roomid = substitute.getIntent().getStringExtra("roomid");
    substitute.title = substitute.getIntent().getStringExtra("title");
    // Passing the field itself as the default keeps 0, or any value set earlier, when the extra is
    // missing.
    substitute.isAdd = substitute.getIntent().getIntExtra("isAdd", substitute.isAdd);
    substitute.addFriendStatus = substitute.getIntent().getIntExtra("addFriendStatus", substitute.addFriendStatus);
    substitute.fromAddTypeNew = substitute.getIntent().getIntExtra("fromAddTypeNew", substitute.fromAddTypeNew);
    substitute.oUrl = substitute.getIntent().getStringExtra("oUrl");
    substitute.length = substitute.getIntent().getIntExtra("length", substitute.length);
    substitute.size = substitute.getIntent().getIntExtra("size", substitute.size);
    substitute.question1 = substitute.getIntent().getStringExtra("question1");
    substitute.question2 = substitute.getIntent().getStringExtra("question2");
    substitute.question3 = substitute.getIntent().getStringExtra("question3");
    substitute.answer1 = substitute.getIntent().getStringExtra("answer1");
    substitute.answer2 = substitute.getIntent().getStringExtra("answer2");
    substitute.answer3 = substitute.getIntent().getStringExtra("answer3");
  }
}
