/*
 * Writes the SSO ticket cookie into the shared WebView cookie store, so pages on the SSO host see
 * the login. Both response-specific setters reduce to setSsoCookie. The class is a lazily created
 * singleton and holds no state of its own.
 */
package com.meituan.ssologin.utils.business;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.meituan.ssologin.HostFactory;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.TgcLoginResponse;
import com.meituan.ssologin.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class CookieHelper {
    private static volatile CookieHelper instance = null;

    public static CookieHelper getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first check see a
        // fully built instance, and the lock makes sure only one instance is created.
        if (instance == null) {
            synchronized (CookieHelper.class) {
                if (instance == null) {
                    instance = new CookieHelper();
                }
            }
        }
        return instance;
    }

    private CookieHelper() {
    }

    public void setCookieFromLogin(LoginResponse.Data data) {
        setSsoCookie(data.getTgcCookieExpireTime(), data.getTgcCookieName(), data.getTgc());
    }

    public void setCookieFromTgc(TgcLoginResponse.Data data) {
        setSsoCookie(data.getTgcCookieExpireTime(), data.getTgcCookieName(), data.getTgc());
    }

    // expireSeconds is counted from now; the cookie is set for both http and https
    public void setSsoCookie(long expireSeconds, String cookieName, String cookieValue) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Turns a relative lifetime into an absolute expiry: an expireSeconds of 3600 adds
            // 3,600,000 ms to the current time. The product is computed as a long because
            // expireSeconds is long, and the date is rendered with Date.toString.
            String expires = "" + new Date(System.currentTimeMillis() + (1000 * expireSeconds));
            // The value is URL-encoded as UTF-8 so characters such as ';' or '=' cannot break the
            // cookie string. The callbacks only log whether each set succeeded.
            cookieManager.setCookie("http://" + HostFactory.getHosts().getSsoHost(), cookieName + "=" + URLEncoder.encode(cookieValue, "UTF-8") + ";Expires=" + expires, new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean bool) {
                    Utils.logDebug("CookieHelper", "renewalSsoid http setCookie  = " + bool);
                }
            });
            cookieManager.setCookie("https://" + HostFactory.getHosts().getSsoHost(), cookieName + "=" + URLEncoder.encode(cookieValue, "UTF-8") + ";Expires=" + expires, new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean bool) {
                    Utils.logDebug("CookieHelper", "renewalSsoid https setCookie  = " + bool);
                }
            });
            // Writes the cookies to persistent storage, so they do not live only in memory.
            cookieManager.flush();
        } catch (UnsupportedEncodingException e) {
            Utils.logException(e);
        }
    }
}
