/*
 * Adds risk-control common parameters to outgoing requests. checkRiskStrategy decides whether a
 * URL falls under the risk strategy, refreshing the strategy config on every check.
 * buildCommonParams returns dynamic per-user values (user id, uuid, dpid, tokens) that the
 * caller's parameters lack, and formatParams merges that map into the caller's parameters and
 * renders the result as text. appendCommonQuery separately adds static app details (platform,
 * version name, package name, SDK version) to a URL's query string, skipping any key already
 * present.
 */
package com.meituan.android.risk.mtretrofit.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.risk.mtretrofit.bean.User;
import com.meituan.android.risk.mtretrofit.strategy.RiskStrategyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RiskCommonParamUtils {

    public static final String NATIVE_MODE = "native";

    public static final String CONTENT_TYPE_HEADER = "Content-Type";
    public static final String CHARSET_UTF8        = "UTF-8";
    public static final String YODA_READY          = "yodaReady";
    public static final String YODA_VERSION        = "yodaVersion";

    public static final String YODA_CHECK_HEADER = "sec-yoda-check";
    public static final String TRUE_VALUE = "true";

    /**
     * 用户token
     */
    public static final String TOKEN_KEY = "token";
    /**
     * ep用户的token
     */
    public static final String EP_TOKEN_KEY = "eptoken";

    private static String NAMESPACE = "com.dianping.v1";
    /**
     * UserID
     */
    public static final String USER_ID_KEY = "csecuserid";
    public static final String TOKEN_FIELD_KEY = "token";
    /**
     * uuid
     */
    public static final String UUID_KEY = "csecuuid";
    /**
     * dpid
     */
    public static final String DPID_KEY = "csecdpid";
    /**
     * ep用户的UserID
     */
    public static final String EP_UID_KEY = "csecepuid";
    /**
     * 平台类型
     */
    public static final String PLATFORM_KEY = "csecplatform";
    /**
     * 应用的versionName
     */
    public static final String VERSION_NAME_KEY = "csecversionname";
    /**
     * 包名
     */
    public static final String PACKAGE_NAME_KEY = "csecpkgname";
    /**
     * sdk版本号
     */
    public static final String VERSION_KEY = "csecversion";

    /**
     * 判断url是否命中风控策略
     */
    public static boolean checkRiskStrategy(Context context, String url, String cookieString) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // A null context is not fatal: the system context fetched through ReflectUtil stands in,
        // and only if that is also null does the check give up with false.
        if (context == null) {
            context = ReflectUtil.getSystemContext();
            if (context == null) {
                return false;
            }
        }
        // The config is refreshed before every lookup, so isRiskDomainUrl always judges against
        // the strategy state refreshConfig leaves behind.
        RiskStrategyManager.getInstance().refreshConfig(context);
        return RiskStrategyManager.getInstance().isRiskDomainUrl(url, cookieString);
    }

    /**
     * 拼装动态参数(公参)
     * 如：userid、uuid、dpid、token、eptoken 等，已在请求参数中的不重复添加。
     */
    public static Map<String,String> buildCommonParams(Context context, Map<String, String> paramsMaps, User user, User epUser, int type) {
        // Holds only the keys to add, so the caller's map is never changed here. A null or empty
        // paramsMaps counts as "nothing present", so every available value is added.
        Map<String, String> commonParams = new HashMap<>();

        //User id
        if (null != user && !TextUtils.isEmpty(user.userId)) {
            // Example: if user.userId is "42" and paramsMaps already holds csecuserid, the entry
            // is skipped. If paramsMaps is null, csecuserid=42 is added.
            if (null == paramsMaps || paramsMaps.size() == 0) {
                commonParams.put(USER_ID_KEY, user.userId);
            } else if (!paramsMaps.containsKey(USER_ID_KEY)) {
                commonParams.put(USER_ID_KEY, user.userId);
            }
        }

        //UUID
        if (null != paramsMaps && paramsMaps.size() != 0) {
            if (!paramsMaps.containsKey(UUID_KEY)) {
                // The uuid lookup only runs when the key is missing. A null or empty uuid adds
                // nothing rather than an empty entry.
                String uuid = PassportUtils.getUuid(context, type);
                if (!TextUtils.isEmpty(uuid)) {
                    commonParams.put(UUID_KEY, uuid);
                }
            }
        } else {
            String uuid = PassportUtils.getUuid(context, type);
            if (!TextUtils.isEmpty(uuid)) {
                commonParams.put(UUID_KEY, uuid);
            }
        }

        //DPID
        if (ReflectUtil.isDianpingApp(context)) {
            if (null == paramsMaps || paramsMaps.size() == 0) {
                String dp = PassportUtils.getDpid(context, type);
                if (!TextUtils.isEmpty(dp)) {
                    commonParams.put(DPID_KEY, dp);
                }
            } else if (!paramsMaps.containsKey(DPID_KEY)) {
                String dp = PassportUtils.getDpid(context, type);
                if (!TextUtils.isEmpty(dp)) {
                    commonParams.put(DPID_KEY, dp);
                }
            }
        }

        //EP User id
        if (null != epUser && !TextUtils.isEmpty(epUser.userId)) {
            if (null == paramsMaps || paramsMaps.size() == 0) {
                commonParams.put(EP_UID_KEY, epUser.userId);
            } else if (!paramsMaps.containsKey(EP_UID_KEY)) {
                commonParams.put(EP_UID_KEY, epUser.userId);
            }
        }

        //token
        if (null != user && !TextUtils.isEmpty(user.token)) {
            if (null == paramsMaps || paramsMaps.size() == 0) {
                commonParams.put(TOKEN_KEY, user.token);
            } else {
                // Unlike the other keys, the token is matched case-insensitively by scanning the
                // entries. A caller key "Token" or "TOKEN" therefore suppresses the added token,
                // while a differently cased csecuserid would not suppress the user id.
                boolean hasToken = false;
                for (Map.Entry<String, String> entry : paramsMaps.entrySet()) {
                    // Null entries are skipped so an odd Map implementation cannot throw here.
                    if (entry == null) {
                        continue;
                    }
                    String key = entry.getKey();
                    if (TOKEN_FIELD_KEY.equalsIgnoreCase(key)) {
                        hasToken = true;
                        break;
                    }
                }
                if (!hasToken) {
                    commonParams.put(TOKEN_KEY, user.token);
                }
            }
        }

        //ep token
        if (null != epUser && !TextUtils.isEmpty(epUser.token)) {
            if (null == paramsMaps || paramsMaps.size() == 0) {
                commonParams.put(EP_TOKEN_KEY, epUser.token);
            } else if (!paramsMaps.containsKey(EP_TOKEN_KEY)) {
                commonParams.put(EP_TOKEN_KEY, epUser.token);
            }
        }

        //common params
        return commonParams;
    }

    /**
     * 拼装静态参数(公参)，多数为app版本信息。
     * 如：versionName，package，platform，sdk版本。
     */
    public static String appendCommonQuery(Context context, String url, User user, User epUser)
    {
        // Returns the input unchanged on a null context or empty URL, so callers can pass the
        // result straight through.
        if (context == null || TextUtils.isEmpty(url)) {
            return url;
        }

        Uri orignUri = Uri.parse(url);
        if (orignUri == null) {
            return url;
        }

        Uri.Builder builder = Uri.parse(url).buildUpon();
        // Set when the existing encoded query ends with "&", e.g. "a=1&". Appending through the
        // builder would then give "a=1&&csecplatform=1", so the first added pair is instead
        // concatenated onto the raw query as "a=1&csecplatform=1".
        boolean query_end_with = !TextUtils.isEmpty(orignUri.getQuery()) && orignUri.getEncodedQuery().endsWith("&");

        //platform 平台类型
        Set<String> queryParameterNames = orignUri.getQueryParameterNames();
        if (queryParameterNames == null || !queryParameterNames.contains(PLATFORM_KEY)) {
            if (query_end_with) {
                // This branch rebuilds the query from orignUri, which is only correct for the
                // first change. Clearing the flag afterwards sends every later key through
                // appendQueryParameter.
                builder.encodedQuery(new StringBuilder(orignUri.getEncodedQuery()).append(PLATFORM_KEY).append("=").append("1").toString());
                query_end_with = false;
            } else {
                builder.appendQueryParameter(PLATFORM_KEY, "1");
            }
        }

        //version name
        if (queryParameterNames == null || !queryParameterNames.contains(VERSION_NAME_KEY)) {
            // An empty or null version name leaves the key out entirely rather than adding an
            // empty value.
            String versionName = AppUtils.getVersionName(context);
            if (!TextUtils.isEmpty(versionName)) {
                if (query_end_with) {
                    builder.encodedQuery(new StringBuilder(orignUri.getEncodedQuery()).append(VERSION_NAME_KEY).append("=").append(versionName).toString());
                    query_end_with = false;
                } else {
                    builder.appendQueryParameter(VERSION_NAME_KEY, versionName);
                }
            }
        }

        //package name
        if (queryParameterNames == null || !queryParameterNames.contains(PACKAGE_NAME_KEY)) {
            String packageName = AppUtils.getPackageName(context);
            if (!TextUtils.isEmpty(packageName)) {
                if (query_end_with) {
                    builder.encodedQuery(new StringBuilder(orignUri.getEncodedQuery()).append(PACKAGE_NAME_KEY).append("=").append(packageName).toString());
                    query_end_with = false;
                } else {
                    builder.appendQueryParameter(PACKAGE_NAME_KEY, packageName);
                }
            }
        }

        //风控sdk版本
        if (queryParameterNames == null || !queryParameterNames.contains(VERSION_KEY)) {

            // As the last key, it needs no flag reset after the raw concatenation.
            if (query_end_with) {
                builder.encodedQuery(new StringBuilder(orignUri.getEncodedQuery()).append(VERSION_KEY).append("=").append("1.0.0.52").toString());
            } else {
                builder.appendQueryParameter(VERSION_KEY, "1.0.0.52");
            }
        }

        return builder.build().toString();
    }

    /**
     * 参数格式化
     */
    public static String formatParams(Map<String, String> paramsMap, Map<String, String> commonParams) {
        // A null paramsMap gives null even when commonParams has entries, since there is nothing
        // to merge into.
        if (null == paramsMap) {
            return null;
        }

        if (null != commonParams) {
            // This mutates the caller's map. Common values replace any caller value under the same
            // key.
            paramsMap.putAll(commonParams);
        }

        String result = null;

        Set<Map.Entry<String, String>> entrySet = paramsMap.entrySet();
        if (null != entrySet) {
            StringBuilder paramsBuilder = new StringBuilder();
            // Each entry with a non-empty key becomes "key:value,\n". For example {a=1} gives
            // "a:1,\n", a null value prints as "null", and an empty map yields "". Entry order is
            // whatever the map's iteration gives.
            for (Map.Entry<String, String> entry : entrySet) {
                if (entry == null) {
                    continue;
                }
                String key = entry.getKey();
                if (!TextUtils.isEmpty(key)) {
                    paramsBuilder.append(key);
                    paramsBuilder.append(":");
                    paramsBuilder.append(entry.getValue());
                    paramsBuilder.append(",\n");
                }
            }

            result = paramsBuilder.toString();

        }

        return result;
    }
}
