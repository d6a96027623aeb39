/*
 * Splits a URL's query string into a name-to-value map and reads one value from it. Values are
 * kept as they appear, with no percent-decoding, and a repeated name keeps its last value.
 */
package com.evrinia.yueliao.module_base.base.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 链接参数工具类
 */
public class UrlUtils {

    /**
     * 解析链接 "?" 之后的参数，例如 "http://a/b?x=1&y=2" 得到 {x=1, y=2}；
     * 没有 "=" 的参数值为 ""
     */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        // Only the first '?' starts the query; any later '?' stays part of a value.
        int index = url.indexOf('?');
        if (index < 0) {
            return params;
        }
        String query = url.substring(index + 1);
        // A fragment is not part of the parameters.
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            // Empty pieces, such as those from "&&" or a leading "&", are skipped.
            if (TextUtils.isEmpty(pair)) {
                continue;
            }
            // Splitting at the first '=' keeps any later '=' in the value: "a=b=c" maps a to
            // "b=c".
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(pair, "");
            } else {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    /**
     * 链接中某个参数的值，没有时返回 null
     */
    public static String getUrlValue(String name, String url) {
        // Null means the name is absent. A name written without '=' returns an empty value
        // instead.
        return URLRequest(url).get(name);
    }
}
