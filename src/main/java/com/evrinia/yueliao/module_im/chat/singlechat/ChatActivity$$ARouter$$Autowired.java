/*
 * Copies the launch Intent's extras into ChatActivity's public fields when ARouter's inject is
 * called with the activity, which ChatActivity.onCreate does first. Extra keys match field names.
 * Four fields are read as strings and mGameBean as a Serializable cast to GameBean, so any missing
 * key leaves its field null.
 */
package com.evrinia.yueliao.module_im.chat.singlechat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.evrinia.yueliao.module_base.funtion.game.GameBean;

public class ChatActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ChatActivity substitute = (ChatActivity)target;
    substitute.mUserId = substitute.getIntent().getStringExtra("mUserId");
    substitute.userId = substitute.getIntent().getStringExtra("userId");
    substitute.gameResult = substitute.getIntent().getStringExtra("gameResult");
    substitute.mGameBean = (GameBean) substitute.getIntent().getSerializableExtra("mGameBean");
    substitute.robotId = substitute.getIntent().getStringExtra("robotId");
	}
}
