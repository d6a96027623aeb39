package com.evrinia.yueliao.module_base.base.webview;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.evrinia.yueliao.module_base.ModuleBase;

/**
 * The app's web pages share one WebView store; clearCache forgets every page session in it.
 */
public class WebViewUtil {

    /**
     * Removes the cookies (and with them the sessions of the pages opened in the app) and the
     * cached page files. Runs on the main thread.
     */
    public static void clearCache() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
        new WebView(ModuleBase.getContext()).clearCache(true);
    }
}
