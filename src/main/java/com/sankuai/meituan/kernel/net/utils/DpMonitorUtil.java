package com.sankuai.meituan.kernel.net.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sankuai.meituan.kernel.net.base.NetAnalyseInfoSingleton;

import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * The network kernel's monitor helpers: the business code that a response body carries (read
 * as the app's API monitor reads it), the headers that the long-connection gateway wants, and the
 * extra data of a request's report.
 */
public final class DpMonitorUtil {

    private DpMonitorUtil() {
    }

    /**
     * Looks the URL's host up ahead of the call, so that the lookup is done (and cached by the
     * resolver) before the request needs it. A name that does not resolve is left to the call.
     */
    public static void resolveDns(String url) {
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return;
        }
        try {
            InetAddress.getAllByName(host);
        } catch (Exception ignore) {
        }
    }

    /**
     * The gateway's os header carries the kernel's user agent.
     */
    public static String getPragmaOs(String userAgent) {
        return userAgent == null ? "" : userAgent;
    }

    /**
     * The device's id as the app's analyse info gives it.
     */
    public static String getMtid(Context context) {
        String uuid = NetAnalyseInfoSingleton.getAnalyseInfos().getUuid();
        return uuid == null ? "" : uuid;
    }

    public static Map<String, String> buildCatExtendMap(String tunnel, int statusCode, String nativeErrorCode, String url) {
        Map<String, String> map = new HashMap<>();
        map.put("tunnel", tunnel);
        map.put("statusCode", String.valueOf(statusCode));
        map.put("nativeErrorCode", nativeErrorCode);
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            map.put("command", uri.getHost() + uri.getPath());
        }
        return map;
    }

    public static int getEmptyBodyCode() {
        return com.sankuai.reco.android.network.monitor.DpMonitorUtil.getNoDataCode();
    }

    public static int parseBusinessCode(byte[] body, Charset charset, String contentEncoding) {
        return com.sankuai.reco.android.network.monitor.DpMonitorUtil.getResponseCode(body, charset, contentEncoding);
    }
}
