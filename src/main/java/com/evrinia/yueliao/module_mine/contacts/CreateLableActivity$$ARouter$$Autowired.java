/*
 * Fills the activity's two Intent-backed fields when ARouter calls inject. The label is read as a
 * Parcelable extra and the original label list as a Serializable extra. Both use the same keys the
 * activity defines, and either field is null when its extra is absent.
 */
package com.evrinia.yueliao.module_mine.contacts;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.module_base.base.db.bean.Label;

import java.util.ArrayList;

public class CreateLableActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CreateLableActivity substitute = (CreateLableActivity)target;
    substitute.label = (Label) substitute.getIntent().getParcelableExtra("CreateLabelActivity2_LabelKey");
    substitute.originalLabels = (ArrayList) substitute.getIntent().getSerializableExtra("CreateLabelActivity2_originalLabels");
  }
}
