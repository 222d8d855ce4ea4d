// Stand-in for the IoT link SDK's URL helpers.
package com.meituan.banma.matrix.wifi.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

public final class UrlUtils {

    private UrlUtils() {
    }

    /** The URL with the parameters added to its query; keys it already has keep their value. */
    public static String appendQueryParameters(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null && uri.getQueryParameter(entry.getKey()) == null) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    /** The URL's path, or "" when it has none or cannot be read. */
    public static String getPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = Uri.parse(url).getPath();
        return path == null ? "" : path;
    }

    /** host + path, for example "example.com/api/report". */
    public static String getHostAndPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        return (host == null ? "" : host) + getPath(url);
    }

    /**
     * The base URL joined with the path (exactly one slash between them), with the parameters
     * added; a path that is a full URL is used as it is. Null when both are empty.
     */
    public static String buildUrl(String baseUrl, String path, Map<String, String> params) {
        String url;
        if (!TextUtils.isEmpty(path) && (path.startsWith("http://") || path.startsWith("https://"))) {
            url = path;
        } else if (TextUtils.isEmpty(baseUrl)) {
            url = path;
        } else if (TextUtils.isEmpty(path)) {
            url = baseUrl;
        } else {
            boolean baseSlash = baseUrl.endsWith("/");
            boolean pathSlash = path.startsWith("/");
            url = baseSlash && pathSlash ? baseUrl + path.substring(1)
                    : (baseSlash || pathSlash ? baseUrl + path : baseUrl + "/" + path);
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return appendQueryParameters(url, params);
    }
}
