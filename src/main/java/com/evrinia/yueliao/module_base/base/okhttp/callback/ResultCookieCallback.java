/*
 * Callback variant that also receives the response cookies as strings.
 */
package com.evrinia.yueliao.module_base.base.okhttp.callback;

import java.util.ArrayList;

public interface ResultCookieCallback extends ResultCallback {
    void onCookie(ArrayList<String> cookies);
}
