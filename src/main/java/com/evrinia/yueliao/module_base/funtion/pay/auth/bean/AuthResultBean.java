package com.evrinia.yueliao.module_base.funtion.pay.auth.bean;

import android.text.TextUtils;

import java.util.Map;

/**
 * Reads the map an Alipay authorisation returns: resultStatus and result, where result is a
 * "key=value&key=value" string carrying result_code and auth_code.
 */
public class AuthResultBean {

    private String resultStatus;
    private String resultCode;
    private String authCode;

    /**
     * @param rawResult      the map of the auth call
     * @param removeBrackets true to drop the quotes or braces around each value of result
     */
    public AuthResultBean(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            int index = pair.indexOf('=');
            if (index <= 0) {
                continue;
            }
            String key = pair.substring(0, index);
            String value = pair.substring(index + 1);
            if (removeBrackets) {
                value = removeBrackets(value);
            }
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            }
        }
    }

    private static String removeBrackets(String value) {
        if (value.length() >= 2) {
            char first = value.charAt(0);
            char last = value.charAt(value.length() - 1);
            if ((first == '"' && last == '"') || (first == '{' && last == '}')) {
                return value.substring(1, value.length() - 1);
            }
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
