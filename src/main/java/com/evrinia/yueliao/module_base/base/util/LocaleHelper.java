/*
 * Saves a chosen language code in its own private preferences file and applies it both to the
 * process default locale and to the resources of the given context.
 */
package com.evrinia.yueliao.module_base.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 应用语言设置
 */
public class LocaleHelper {

    private static final String PREFS_NAME = "locale_helper";
    private static final String KEY_LANGUAGE = "selected_language";

    /**
     * 保存的语言，没有保存时为系统语言，例如 "zh"
     */
    public static String getLanguage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Nothing is written here, so the result follows the system language until setLocale saves
        // one.
        return preferences.getString(KEY_LANGUAGE, Locale.getDefault().getLanguage());
    }

    /**
     * 保存并应用语言
     */
    public static void setLocale(Context context, String language) {
        // An empty code neither saves nor applies anything.
        if (TextUtils.isEmpty(language)) {
            return;
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_LANGUAGE, language).apply();
        // Built from a language code alone, such as "zh", with no country part.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Copies the current configuration so that only the locale changes; only the resources
        // reached through this context are updated.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
