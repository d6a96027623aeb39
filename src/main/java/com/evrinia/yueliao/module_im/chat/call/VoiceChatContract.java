/*
 * Declares the voice-call presenter type and the view callbacks it uses: friend, finishing,
 * numeric call state, displayed call time.
 */
package com.evrinia.yueliao.module_im.chat.call;

import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.mvp.presenter.BasePresenter;

public class VoiceChatContract {
    interface Presenter extends BasePresenter {

    }

    interface UIView{
        Friend getFriend();
        void finishActivity();
        int getVoiceState();
        String getCallTime();
    }
}
