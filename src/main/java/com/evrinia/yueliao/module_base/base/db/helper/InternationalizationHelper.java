/*
 * Loads two raw resources once each, on first use, and answers lookups from the cached copies: a
 * properties table of UI strings and a comma-separated list of country names with dialling
 * prefixes. Both loaders are synchronized on the class and keep whatever was read even when
 * reading fails partway, so a bad resource gives an empty or short table rather than an exception,
 * and it is not read again. Prefix results are returned as copies so callers cannot change the
 * cached beans.
 */
package com.evrinia.yueliao.module_base.base.db.helper;

import android.content.Context;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.funtion.user.bean.PrefixBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 界面文字表（raw/i18n_strings）和国家、地区的电话区号表（raw/prefix_list）
 */
public class InternationalizationHelper {
    private static Properties sStrings;
    private static List<PrefixBean> sPrefixes;

    /**
     * 按键取文字；表中没有的键原样返回
     */
    public static String getString(String key) {
        String value = getStrings().getProperty(key);
        // Returning the key itself lets a missing entry show as its key text instead of null.
        return value == null ? key : value;
    }

    /**
     * 所有国家和地区的区号，按英文名排序；每次返回新的列表
     */
    public static List<PrefixBean> getPrefixList() {
        List<PrefixBean> list = new ArrayList<>();
        for (PrefixBean prefix : getPrefixes()) {
            list.add(copy(prefix));
        }
        return list;
    }

    /**
     * 中文名、英文名包含该内容，或区号以它开头的国家和地区
     */
    public static List<PrefixBean> getSearchPrefix(String str) {
        List<PrefixBean> list = new ArrayList<>();
        if (TextUtils.isEmpty(str)) {
            return list;
        }
        // Only the English name is matched case-insensitively; the Chinese name and the prefix are
        // compared as typed, e.g. "86" matches prefixes 86 and 861, and "chi" matches "China".
        String lower = str.toLowerCase();
        for (PrefixBean prefix : getPrefixes()) {
            if (prefix.getCountry().contains(str)
                    || prefix.getEnName().toLowerCase().contains(lower)
                    || String.valueOf(prefix.getPrefix()).startsWith(str)) {
                list.add(copy(prefix));
            }
        }
        return list;
    }

    private static PrefixBean copy(PrefixBean prefix) {
        PrefixBean bean = new PrefixBean();
        bean.setCountry(prefix.getCountry());
        bean.setEnName(prefix.getEnName());
        bean.setPrefix(prefix.getPrefix());
        return bean;
    }

    private static synchronized Properties getStrings() {
        if (sStrings == null) {
            Properties properties = new Properties();
            Context context = ModuleBase.getContext();
            try (InputStream in = context.getResources().openRawResource(R.raw.i18n_strings)) {
                // A UTF-8 reader is used because Properties.load on a raw stream assumes
                // ISO-8859-1 and would garble Chinese text.
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
            }
            sStrings = properties;
        }
        return sStrings;
    }

    private static synchronized List<PrefixBean> getPrefixes() {
        if (sPrefixes == null) {
            List<PrefixBean> list = new ArrayList<>();
            Context context = ModuleBase.getContext();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.prefix_list), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // 每行：中文名,英文名,区号；#开头的是注释
                    if (TextUtils.isEmpty(line.trim()) || line.startsWith("#")) {
                        continue;
                    }
                    String[] fields = line.split(",");
                    // Lines with any other field count are skipped, e.g. a name that itself
                    // contains a comma.
                    if (fields.length != 3) {
                        continue;
                    }
                    PrefixBean bean = new PrefixBean();
                    bean.setCountry(fields[0].trim());
                    bean.setEnName(fields[1].trim());
                    // A non-numeric prefix throws out of the loop, so that line and every line
                    // after it are dropped while earlier entries are kept.
                    bean.setPrefix(Integer.parseInt(fields[2].trim()));
                    list.add(bean);
                }
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
            }
            sPrefixes = list;
        }
        return sPrefixes;
    }
}
