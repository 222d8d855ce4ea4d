/*
 * Builds the common risk-control parameters that go with outgoing requests: query parameters
 * appended to a URL, and header entries taken from two User objects and from device identifiers.
 * Both builders add a key only when the caller has not already supplied it, so values the caller
 * set are kept. mapToString merges two maps into "key:value" text. checkRiskStrategy refreshes the
 * RiskStrategyManager config and then asks whether a URL and method fall under risk strategy.
 */
package com.meituan.android.risk.mapi.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.risk.mapi.bean.User;
import com.meituan.android.risk.mapi.strategy.RiskStrategyManager;
import com.meituan.android.risk.mtretrofit.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RiskCommonParamUtils {
    public static final String epTokenKey = "eptoken";
    public static final String tokenName = "token";
    public static final String versionParam = "csecversion";
    public static final String versionNameParam = "csecversionname";
    public static final String uuidParam = "csecuuid";
    public static final String userIdParam = "csecuserid";
    public static final String epUserIdParam = "csecepuid";
    public static final String platformParam = "csecplatform";
    public static final String packageNameParam = "csecpkgname";
    public static final String dpIdParam = "csecdpid";

    private static String dianpingNamespace = "com.dianping.v1";

    /**
     * Returns url unchanged when context is null or url is empty. Otherwise it adds whichever of
     * the platform, version name, package name and version query parameters the URL does not
     * already carry. Version name and package name are skipped when AppUtils returns an empty
     * value.
     */
    public static String appendCommonParams(Context context, String url, User userInfo, User epUserInfo) {
        if (context == null || TextUtils.isEmpty(url)) {
            return url;
        }

        Uri uri = Uri.parse(url);
        if (uri == null) {
            return url;
        }

        Uri.Builder urlBuilder = Uri.parse(url).buildUpon();
        boolean isQueryEmpty = TextUtils.isEmpty(uri.getQuery());
        //是否以&作为parname 与 value 的结尾
        boolean isLastIsAn = !isQueryEmpty && uri.getEncodedQuery().endsWith("&");
        // Presence is checked against the parameter names of the original URL only, by exact name,
        // not against anything added to the builder.
        Set<String> keySet = uri.getQueryParameterNames();
        if (keySet == null || !keySet.contains(platformParam)) {
            if (isLastIsAn) {
                // In this branch the value is concatenated into the encoded query as it is,
                // whereas appendQueryParameter escapes it.
                urlBuilder.encodedQuery(new StringBuilder(uri.getEncodedQuery()).append(platformParam).append("=").append("1").toString());
                isLastIsAn = false;
            } else {
                urlBuilder.appendQueryParameter(platformParam, String.valueOf(1));
            }
        }
        if (keySet == null || !keySet.contains(versionNameParam)) {
            String versionName = AppUtils.getVersionName(context);
            if (!TextUtils.isEmpty(versionName)) {
                if (isLastIsAn) {
                    // This replaces the builder's whole query with the original query plus this
                    // pair. It is reached only while isLastIsAn is still true, which means no
                    // earlier parameter has been added to the builder yet.
                    urlBuilder.encodedQuery(new StringBuilder(uri.getEncodedQuery()).append(versionNameParam).append("=").append(versionName).toString());
                    isLastIsAn = false;
                } else {
                    urlBuilder.appendQueryParameter(versionNameParam, versionName);
                }
            }
        }
        if (keySet == null || !keySet.contains(packageNameParam)) {
            String pkgname = AppUtils.getPackageName(context);
            if (!TextUtils.isEmpty(pkgname)) {
                if (isLastIsAn) {
                    urlBuilder.encodedQuery(new StringBuilder(uri.getEncodedQuery()).append(packageNameParam).append("=").append(pkgname).toString());
                    isLastIsAn = false;
                } else {
                    urlBuilder.appendQueryParameter(packageNameParam, pkgname);
                }
            }
        }
        if (keySet == null || !keySet.contains(versionParam)) {
            // The version value is a fixed literal and is not read from the context.
            String version = "1.0.0.52";
            if (isLastIsAn) {
                // isLastIsAn is not cleared here because no parameter follows.
                urlBuilder.encodedQuery(new StringBuilder(uri.getEncodedQuery()).append(versionParam).append("=").append(version).toString());
            } else {
                urlBuilder.appendQueryParameter(versionParam, version);
            }
        }
        return urlBuilder.build().toString();
    }

    /**
     * Returns a new map holding only the entries to add; the caller's headers map is only read and
     * is never merged in. A null or empty headers map means every available value is added. A key
     * is skipped when headers already contains it by exact, case-sensitive match, except token,
     * which is matched ignoring case. A missing user or an empty userId, token, uuid or dpid
     * leaves that key out.
     */
    public static Map<String, String> buildCommonHeaders(Context context, Map<String, String> headers, User userInfo
            , User epUserInfo, int envInt) {
        Map<String, String> apiOptionMap = new HashMap<>();
        //追加userId到头部
        if (userInfo != null && !TextUtils.isEmpty(userInfo.userId)) {
            if (headers == null || headers.size() == 0) {
                apiOptionMap.put(userIdParam, userInfo.userId);
            } else if (!headers.containsKey(userIdParam)) {
                apiOptionMap.put(userIdParam, userInfo.userId);
            }
        }

        //追加uuid到头部
        if (headers == null || headers.size() == 0) {
            // The uuid is fetched from PassportUtils for the given envInt only when its header is
            // absent, so no lookup happens if the caller already set it.
            String uuid = PassportUtils.getUuid(context, envInt);
            if (!TextUtils.isEmpty(uuid)) {
                apiOptionMap.put(uuidParam, uuid);
            }
        } else if (!headers.containsKey(uuidParam)) {
            String uuid = PassportUtils.getUuid(context, envInt);
            if (!TextUtils.isEmpty(uuid)) {
                apiOptionMap.put(uuidParam, uuid);
            }
        }

        //追加dpid到头部
        if (ReflectUtil.isDpApp(context)) {
            if (headers == null || headers.size() == 0) {
                String dpid = PassportUtils.getDpid(context, envInt);
                if (!TextUtils.isEmpty(dpid)) {
                    apiOptionMap.put(dpIdParam, dpid);
                }
            } else if (!headers.containsKey(dpIdParam)) {
                String dpid = PassportUtils.getDpid(context, envInt);
                if (!TextUtils.isEmpty(dpid)) {
                    apiOptionMap.put(dpIdParam, dpid);
                }
            }
        }

        //追加epUserId到头部
        if (epUserInfo != null && !TextUtils.isEmpty(epUserInfo.userId)) {
            if (headers == null || headers.size() == 0) {
                apiOptionMap.put(epUserIdParam, epUserInfo.userId);
            } else if (!headers.containsKey(epUserIdParam)) {
                apiOptionMap.put(epUserIdParam, epUserInfo.userId);
            }
        }

        //追加token到头部
        if (userInfo != null && !TextUtils.isEmpty(userInfo.token)) {
            if (headers != null && headers.size() != 0) {
                boolean tokenFound = false;
                // The token lookup compares keys with equalsIgnoreCase, so "Token" or "TOKEN" in
                // headers also stops token from being added. The other keys use containsKey and do
                // not match such case variants.
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry == null) {
                        continue;
                    }
                    if (tokenName.equalsIgnoreCase(entry.getKey())) {
                        tokenFound = true;
                        break;
                    }

                }
                if (!tokenFound) {
                    apiOptionMap.put(tokenName, userInfo.token);
                }
            } else {
                apiOptionMap.put(tokenName, userInfo.token);
            }
        }

        //追加epToken 到头部
        if (epUserInfo != null && !TextUtils.isEmpty(epUserInfo.token)) {
            if (headers == null || headers.size() == 0) {
                apiOptionMap.put(epTokenKey, epUserInfo.token);
            } else if (!headers.containsKey(epTokenKey)) {
                apiOptionMap.put(epTokenKey, epUserInfo.token);
            }
        }
        return apiOptionMap;
    }


    /**
     * Merges secondMap into firstMap in place, so the caller's firstMap is changed and secondMap
     * wins on shared keys. Each entry is then rendered as "key:value,\n". Returns null when
     * firstMap is null or empty, even if secondMap has entries. Example: {a=1} and {b=2} give
     * "a:1,\nb:2,\n" in the map's iteration order, with the trailing separator included.
     */
    public static String mapToString(Map<String, String> firstMap, Map<String, String> secondMap) {
        String result = null;
        if (firstMap == null || firstMap.size() == 0) {
            return null;
        }
        if (secondMap != null) {
            firstMap.putAll(secondMap);
        }
        Set<Map.Entry<String, String>> entries = firstMap.entrySet();
        if (entries != null) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : entries) {
                // Entries with an empty key are dropped, and StringBuilder appends a null value as
                // the text "null".
                if (entry == null || TextUtils.isEmpty(entry.getKey())) {
                    continue;
                }
                sb.append(entry.getKey());
                sb.append(":");
                sb.append(entry.getValue());
                sb.append(",\n");
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Returns false for an empty URL, or when context is null and ReflectUtil.getSystemContext
     * also yields null. The config is refreshed on every call before the URL and method are
     * matched, so the check uses the manager's latest state.
     */
    public static boolean checkRiskStrategy(Context context, String requestUrl, String method) {
        if (TextUtils.isEmpty(requestUrl)) {
            return false;
        }
        if (context == null) {
            context = ReflectUtil.getSystemContext();
            if (context == null) {
                return false;
            }
        }
        RiskStrategyManager.getInstance().refreshConfig(context);
        return RiskStrategyManager.getInstance().isRiskDomainUrl(requestUrl, method);
    }

    public static final String contentTypeHeader = "Content-Type";
    public static final String utf8Charset = "UTF-8";
    public static final String nativeMarker = "native";
    public static final String yodaReadyKey = "yodaReady";
    public static final String yodaVersionKey = "yodaVersion";
    public static final String yodaCheckHeader = "sec-yoda-check";
    public static final String trueValue = "true";
    /**
     * Holds the same string as tokenName.
     */
    public static final String userTokenKey = "token";

}
