/*
 * Copies the Friend stored under the "alt_userid" argument key into the mFriend field of the
 * GameBottomFragment passed to inject. This needs an arguments Bundle to be set. A missing key
 * leaves mFriend null.
 */
package com.evrinia.yueliao.module_game.bottom;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;

public class GameBottomFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    
      serializationService = ARouter.getInstance().navigation(SerializationService.class);
      GameBottomFragment substitute = (GameBottomFragment)target;
    
    
      // onCreate later reads mFriend from the "friend" key whenever arguments exist.
      substitute.mFriend = (Friend)substitute.getArguments().getSerializable("alt_userid");
    
  }
}
