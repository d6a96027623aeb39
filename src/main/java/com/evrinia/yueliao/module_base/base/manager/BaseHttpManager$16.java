package com.evrinia.yueliao.module_base.base.manager;

import android.content.Context;

import com.evrinia.yueliao.module_base.LoginHelper;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.util.sp.UserSP;
import com.evrinia.yueliao.module_base.funtion.other.lock.DeviceLockHelper;
import com.evrinia.yueliao.module_base.funtion.user.MultiAccountHelper;
import com.umeng.analytics.MobclickAgent;

class BaseHttpManager$16 implements Runnable {
    final BaseHttpManager this$0;

    BaseHttpManager$16(BaseHttpManager manager) {
        this.this$0 = manager;
    }

    /**
     * Clears the signed-in state before the logout broadcast goes out.
     */
    @Override
    public void run() {
        MultiAccountHelper.setAddAccountFlag(false);
        MobclickAgent.onProfileSignOff();
        DeviceLockHelper.clearPassword();
        // If the activity has been collected, get() returns null here and in the broadcast below.
        UserSP.getInstance((Context) this$0.mActivityRef.get()).clearUserInfo();
        // Status 1 and the XMPP release happen before broadcastLogout, so receivers run after
        // both.
        CoreManager.getSelfStatus(ModuleBase.getContext()).setUserStatus(1);
        BaseHttpManager.releaseXMPP();
        LoginHelper.broadcastLogout((Context) this$0.mActivityRef.get());
    }
}
