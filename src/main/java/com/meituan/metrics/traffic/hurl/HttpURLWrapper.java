/*
 * Puts URL connections behind a privacy gate and traffic tracking, unless traffic stats are turned
 * off in the Metrics config. wrapConnection asks PrivacyUtil about the URL, which may mark the
 * request forbidden or reopen it on a redirect URL. HTTP and HTTPS connections are then handed,
 * with that flag, to the gated wrapper classes. The fetch methods open a connection, wrap it and
 * read from it in one step, and any other kind of connection comes back unchanged.
 */
package com.meituan.metrics.traffic.hurl;

import com.meituan.metrics.Metrics;
import com.meituan.privacy.PrivacyUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public final class HttpURLWrapper {

    private static URLConnection wrapConnection(URLConnection u) {
        if (Metrics.getInstance().getConfig().isTrafficStatDisabled()) return u;
        // A connection already wrapped by PrivacyGatedHttpURLConnection is returned as is, so its
        // tracking is not layered a second time.
        if (u instanceof PrivacyGatedHttpURLConnection) {
            return u;
        }
        boolean forbidden = false;
        if (PrivacyUtil.isEnabled() && PrivacyUtil.shouldCheck(u.getURL())) {
            PrivacyUtil.Result result = PrivacyUtil.check(4, u.getURL());
            // 2: request forbidden, 1: request redirected to another URL
            if (result.action == 2) {
                forbidden = true;
            } else if (result.action == 1) {
                try {
                    // If the redirect URL is malformed or fails to open, the error is swallowed
                    // and the original connection is kept, wrapped with forbidden still false.
                    u = new URL(result.redirectUrl).openConnection();
                } catch (Throwable ignore) {
                }
            }
        }
        // HTTPS is tested first because HttpsURLConnection is a subclass of HttpURLConnection and
        // would otherwise match the plain HTTP branch.
        if (u instanceof HttpsURLConnection) {
            return new PrivacyGatedHttpsURLConnection((HttpsURLConnection) u, forbidden);
        } else if (u instanceof HttpURLConnection) {
            return new PrivacyGatedHttpURLConnection((HttpURLConnection) u, forbidden);
        } else {
            return u;
        }
    }

    public static Object fetchContent(URL url) throws IOException {
        return wrapConnection(url.openConnection()).getContent();
    }

    public static Object fetchContent(URL url, Class[] types) throws IOException {
        return wrapConnection(url.openConnection()).getContent(types);
    }

    public static InputStream fetchInputStream(URL url) throws IOException {
        return wrapConnection(url.openConnection()).getInputStream();
    }

    public static URLConnection wrap(URLConnection connection) {
        return wrapConnection(connection);
    }
}
