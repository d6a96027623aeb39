package com.evrinia.yueliao.module_dynamic.publish;

import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;

/**
 * Runs later on the UI thread, so the subject field is focused and the keyboard opens once the
 * field is ready.
 */
class PublishActivity$37 implements Runnable {
    final PublishActivity activity;

    PublishActivity$37(PublishActivity paramPublishActivity) {
        this.activity = paramPublishActivity;
    }

    @Override
    public void run() {
        this.activity.mEtitAddSubject.setFocusable(true);
        this.activity.mEtitAddSubject.setFocusableInTouchMode(true);
        // The field is made focusable, including in touch mode, first. Otherwise the focus request
        // is refused and the keyboard would have no field to attach to.
        this.activity.mEtitAddSubject.requestFocus();
        AppUtil.showSoftKeyboard(this.activity, this.activity.mEtitAddSubject);
    }
}
