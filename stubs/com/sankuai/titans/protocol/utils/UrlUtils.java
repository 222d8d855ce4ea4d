// Stand-in for the web container's url helpers: white-list matching by host or by address prefix.
package com.sankuai.titans.protocol.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Set;

public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * Whether url's host is an entry of whiteList, or url (without its scheme) starts with one.
     */
    public static boolean isInWhiteList(String url, Set<String> whiteList) {
        if (TextUtils.isEmpty(url) || whiteList == null || whiteList.isEmpty()) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String address = uri.getScheme() == null ? url : url.substring(uri.getScheme().length() + 1).replaceFirst("^//", "");
        for (String entry : whiteList) {
            if (TextUtils.isEmpty(entry)) {
                continue;
            }
            if (entry.equalsIgnoreCase(host) || address.startsWith(entry)) {
                return true;
            }
        }
        return false;
    }
}
