package com.meituan.msi.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.util.Map;

import okhttp3.Request;

public class OkHttpUtil {
    private static final String TAG = "OkHttpUtil";

    /**
     * mmp 发起 HTTP 请求时，使用每个小程序的 appId 和页面 pageId 生成 URL，用来区分请求的来源。
     */
    public static final String SERVICE_URL_FORMAT = "https://mmp.example/%s/%s/service";

    private OkHttpUtil() {
    }

    /**
     * 为内部的 HTTP 请求添加 Referer 请求头。
     *
     * @param builder Request.Builder 对象
     * @param appId   小程序的 ID
     * @param pageId  页面的 ID
     * @return Request.Builder 对象
     */
    public static Request.Builder addRefererHeader(Request.Builder builder, String appId, String pageId) {
        // An empty or null pageId becomes "0", so appId a1 with no page fills the format with a1
        // and 0.
        String referer =
                String.format(SERVICE_URL_FORMAT, appId,
                        TextUtils.isEmpty(pageId) ? "0" : pageId);
        // header() replaces any existing referer value instead of adding a second one.
        return builder.header("referer", referer);
    }

    /**
     * 为指定的 HTTP 请求 URL 添加一个键值对 Query 参数。
     *
     * @param url   URL 字符串
     * @param key   待添加的 key
     * @param value 待添加的 value
     * @return 已添加指定的 key-value 参数键值对的 URL 字符串
     */
    public static String appendQueryParam(String url, String key, String value) {
        // A URL that is not http or https, or an empty key or value, is returned unchanged.
        if (URLUtil.isNetworkUrl(url) && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            Uri originalUri = Uri.parse(url);
            Uri.Builder builder = originalUri.buildUpon();
            // Appends without checking whether the key is already in the URL.
            builder.appendQueryParameter(key, value);
            url = builder.build().toString();
        }
        return url;
    }

    /**
     * 为指定的 HTTP 请求 URL 添加默认 Query 参数。如果已存在相同 key 的 Query 参数，则不会添加。
     *
     * @param url    URL 字符串
     * @param params Query 参数键值对集合
     * @return 已添加指定的默认 Query 参数键值对的 URL 字符串
     */
    public static String appendQueryParams(String url, Map<String, String> params) {
        // A null or empty map, or a URL that is not http or https, leaves the URL unchanged.
        if (URLUtil.isNetworkUrl(url) && params != null && !(params.size() == 0)) {
            Uri originalUri = Uri.parse(url);
            Uri.Builder builder = originalUri.buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // 只在没有相同Query参数时才添加，（存在key相同，但参数值不相同的情况，属于需要更改的特例，不在该方法的支持范围内）
                if (TextUtils.isEmpty(originalUri.getQueryParameter(entry.getKey()))) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            url = builder.build().toString();
        }
        return url;
    }
}
