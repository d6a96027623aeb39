/*
 * Logout cleanup run as a Runnable: it clears the add-account flag, signs the Umeng profile out,
 * clears the device-lock password and the stored user info, resets the user's own status, releases
 * XMPP, and then broadcasts the logout using the manager's activity reference.
 */
package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.LoginHelper;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.util.sp.UserSP;
import com.evrinia.yueliao.module_base.funtion.other.lock.DeviceLockHelper;
import com.evrinia.yueliao.module_base.funtion.user.MultiAccountHelper;
import com.umeng.analytics.MobclickAgent;

class LogoutCleanupTask implements Runnable {
    final BaseHttpManager manager;

    LogoutCleanupTask(BaseHttpManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        MultiAccountHelper.setAddAccountFlag(false);
        MobclickAgent.onProfileSignOff();
        DeviceLockHelper.clearPassword();
        UserSP.getInstance(manager.mActivityRef.get()).clearUserInfo();
        // The status change and the XMPP release happen before broadcastLogout, so receivers run
        // after both.
        CoreManager.getSelfStatus(ModuleBase.getContext()).setUserStatus(LoginHelper.STATUS_USER_SIMPLE_TELPHONE);
        BaseHttpManager.releaseXMPP();
        // Runs last, so receivers also see the user data already cleared.
        LoginHelper.broadcastLogout(manager.mActivityRef.get());
    }
}
