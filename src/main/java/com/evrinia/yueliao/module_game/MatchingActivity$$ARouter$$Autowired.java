/*
 * Copies launch extras into MatchingActivity's routed fields when ARouter injects the target. It
 * reads url, gameId, gameImgUrl and gameName as strings and isAutoMatching as a boolean.
 */
package com.evrinia.yueliao.module_game;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MatchingActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MatchingActivity substitute = (MatchingActivity)target;
    substitute.mUrl = substitute.getIntent().getStringExtra("url");
    substitute.mGameId = substitute.getIntent().getStringExtra("gameId");
    substitute.mGameImgUrl = substitute.getIntent().getStringExtra("gameImgUrl");
    substitute.mGameName = substitute.getIntent().getStringExtra("gameName");
    // The field's current value is the default, so a missing extra leaves isAutoMatching unchanged
    // (false unless set earlier).
    substitute.isAutoMatching = substitute.getIntent().getBooleanExtra("isAutoMatching", substitute.isAutoMatching);
  }
}
