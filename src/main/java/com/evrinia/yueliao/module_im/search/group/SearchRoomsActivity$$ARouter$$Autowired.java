/*
 * When the router calls inject, this copies the launching intent's search_user extra into the
 * search screen's public field, after first looking up the serialization service.
 */
package com.evrinia.yueliao.module_im.search.group;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class SearchRoomsActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SearchRoomsActivity substitute = (SearchRoomsActivity)target;
    substitute.search_user = substitute.getIntent().getStringExtra("search_user");
  }
}
