/*
 * Copies launch extras from the Intent onto the GroupInfoActivity passed as target: the room
 * identifier from "userId", plus two boolean flags that keep their current field values when their
 * extras are absent.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class GroupInfoActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    GroupInfoActivity substitute = (GroupInfoActivity)target;
    // With no "userId" extra, getStringExtra returns null, and mRoomJid is overwritten with it.
    substitute.mRoomJid = substitute.getIntent().getStringExtra("userId");
    substitute.isMucChatComing = substitute.getIntent().getBooleanExtra("isGroupChat", substitute.isMucChatComing);
    substitute.isGrouMessageComing = substitute.getIntent().getBooleanExtra("group_message", substitute.isGrouMessageComing);
  }
}
