/*
 * ARouter injector for MucChatActivity. inject casts the target to the activity and copies the
 * "mRoomJid" Intent string extra into its mRoomJid field. It also fetches the SerializationService
 * from ARouter and stores it in a field.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class MucChatActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MucChatActivity substitute = (MucChatActivity)target;
    substitute.mRoomJid = substitute.getIntent().getStringExtra("mRoomJid");
  }
}
