/*
 * Copies the route extras of a ReportWebActivity intent into its public fields: five strings and
 * pageType. A string extra that is missing leaves its field null.
 */
package com.evrinia.yueliao.module_mine.report;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class ReportWebActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ReportWebActivity substitute = (ReportWebActivity)target;
    substitute.reportType = substitute.getIntent().getStringExtra("reportType");
    substitute.webUrl = substitute.getIntent().getStringExtra("webUrl");
    substitute.msgId = substitute.getIntent().getStringExtra("msgId");
    substitute.msgCommentId = substitute.getIntent().getStringExtra("msgCommentId");
    substitute.toUserId = substitute.getIntent().getStringExtra("toUserId");
    // The field's own value is the default, so an absent extra leaves pageType unchanged, for
    // example 0 on a newly created activity.
    substitute.pageType = substitute.getIntent().getIntExtra("pageType", substitute.pageType);
  }
}
