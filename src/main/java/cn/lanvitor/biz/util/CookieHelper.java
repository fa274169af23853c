/*
 * Stores one cookie, as key=value, for a host in the shared WebView cookie store and then syncs
 * it.
 */
package cn.lanvitor.biz.util;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.lanvitor.app.NineGameClientApplication;

public class CookieHelper {
    public static void setCookie(String host, String key, String value) {
        // createInstance must run before CookieSyncManager.getInstance, which throws if no
        // instance exists yet.
        CookieSyncManager.createInstance(NineGameClientApplication.getInstance());
        
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The cookie string is just key=value with no attributes added.
        cookieManager.setCookie(host, key + '=' + value);
        CookieSyncManager.getInstance().sync();
    }
}
