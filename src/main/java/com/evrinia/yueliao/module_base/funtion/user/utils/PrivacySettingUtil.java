/*
 * Keeps the privacy settings in a static in-memory cache and also as JSON in a private preferences
 * file. Writes update the cache and persist asynchronously through apply. Reads return the cached
 * bean when there is one; otherwise they load and parse the stored JSON once and fall back to a
 * default bean, so the getter never returns null.
 */
package com.evrinia.yueliao.module_base.funtion.user.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.evrinia.yueliao.module_base.funtion.user.bean.PrivacySettingBean;

/**设置页、隐私设置，属性保存工具类
 *
 */
public class PrivacySettingUtil {
    public static final String KEY_PRIVACY_SETTINGS = "KEY_PRIVACY_SETTINGS";

    private static PrivacySettingBean  settings = null;

    private PrivacySettingUtil(){}

    private static SharedPreferences getSharedPreferences(Context context){
        return context.getSharedPreferences("privacy_settings",Context.MODE_PRIVATE);
    }
    public static void setPrivacySettings(Context context, PrivacySettingBean settings){
        PrivacySettingUtil.settings = settings;
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // Storing null also clears the cache, so the next read goes back to the preferences file.
        if (settings == null)
            editor.putString(KEY_PRIVACY_SETTINGS,"");
        else
            editor.putString(KEY_PRIVACY_SETTINGS, JSON.toJSONString(settings));
        editor.apply();
    }
    @NonNull
    public static PrivacySettingBean getPrivacySettings(Context context){
        if (settings != null)
            return settings;
        else
        synchronized (PrivacySettingUtil.class) {
            // Checked again under the class lock so that threads reading at the same time load the
            // file only once.
            if (settings != null) {
                return settings;
            }
            String str = getSharedPreferences(context).getString(KEY_PRIVACY_SETTINGS, null);
            try {
                settings = JSON.parseObject(str, PrivacySettingBean.class);
            } catch (Exception e) {
            }
            // A missing entry or a parse failure swallowed above both end here with a
            // default-constructed bean.
            if (settings == null) {
                settings = new PrivacySettingBean();
            }
        }
        return settings;
    }
}
