/*
 * Prepares the WebView cookie store before a web-page login and afterwards checks whether the
 * page's cookie string holds a session. The constructor must run before the cookie store is used
 * on old platforms, createCookiManger before the page loads, and valadateCooki on the cookie
 * string the page ends with.
 */
package com.lorrovia.social;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * Cookie helper of the web-page login (LoginWithFB).
 */
public class FBhelper {

    public FBhelper(Context context) {
        // Below Lollipop the WebView's cookies are only kept once a CookieSyncManager exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            CookieSyncManager.createInstance(context);
    }

    /**
     * Readies the WebView's cookies for a new login: cookies are accepted, and those of an
     * earlier session are cleared.
     */
    public void createCookiManger(Activity activity) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, clearing is asynchronous; the null callback means nothing waits
            // for it to finish.
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
    }

    /**
     * True only when the page's cookie holds a logged-in session: a sessionid and a ds_user_id.
     */
    public boolean valadateCooki(String cookie) {
        // For "csrftoken=a; sessionid=s; ds_user_id=9", both values are non-empty and the answer
        // is true; a missing cookie or an empty value makes it false.
        return !TextUtils.isEmpty(InstaProcessdvk.cookieValue(cookie, "sessionid"))
                && !TextUtils.isEmpty(InstaProcessdvk.cookieValue(cookie, "ds_user_id"));
    }
}
