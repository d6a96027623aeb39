package com.evrinia.yueliao.module_base.funtion.other.permission;

/**
 * Leads the user to the app's permission settings.
 */
public interface SettingService {

    void execute();

    void cancel();
}
