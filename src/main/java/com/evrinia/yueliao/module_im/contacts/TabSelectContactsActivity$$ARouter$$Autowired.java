/*
 * Fills the Autowired fields of TabSelectContactsActivity from its launching Intent when inject is
 * called with that activity. The boolean comes straight from the "AltFriends" extra. The list is
 * parsed from the "alt_userid" string extra through the SerializationService looked up at call
 * time.
 */
package com.evrinia.yueliao.module_im.contacts;

import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.model.TypeWrapper;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import java.util.List;

public class TabSelectContactsActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    TabSelectContactsActivity substitute = (TabSelectContactsActivity)target;
    // The field's current value is the default, so a missing extra leaves it unchanged.
    substitute.isAltFriends = substitute.getIntent().getBooleanExtra("AltFriends", substitute.isAltFriends);

    // Without a registered SerializationService the list field keeps its value and only an error
    // is logged.
    if (null != serializationService) {
      substitute.mAltFriendList = (List<String>) serializationService.parseObject(substitute.getIntent().getStringExtra("alt_userid"), new TypeWrapper<List<String>>(){}.getType());
    } else {
      Log.e("ARouter::", "You want automatic inject the field 'mAltFriendList' in class 'TabSelectContactsActivity' , then you should implement 'SerializationService' to support object auto inject!");
    }
  }
}
