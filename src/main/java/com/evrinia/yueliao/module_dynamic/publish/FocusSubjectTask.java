/*
 * Makes the activity's mEtitAddSubject field focusable, including in touch mode, then gives it
 * focus and opens the soft keyboard on it; focusability comes first because requestFocus fails on
 * a view that cannot take focus.
 */
package com.evrinia.yueliao.module_dynamic.publish;

import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;

class FocusSubjectTask implements Runnable {
    final PublishActivity activity;

    FocusSubjectTask(PublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mEtitAddSubject.setFocusable(true);
        this.activity.mEtitAddSubject.setFocusableInTouchMode(true);
        this.activity.mEtitAddSubject.requestFocus();
        AppUtil.showSoftKeyboard(this.activity, this.activity.mEtitAddSubject);
    }
}
